/*
 * Runs requests on a thread pool of its own, apart from the one in SessionManager. submitRequest
 * builds a LogoutRequest from a broker id and user id, wraps it in a ResponseTask and hands it to
 * the pool. SessionManager.requestNewsData calls it.
 */
package com.evvevik.f.manager;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.net.ResponseTask;
import com.evvevik.core.protocol.UrlRequest;
import com.evvevik.request.LogoutRequest;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor
{
	private static final TaskExecutor instance = new TaskExecutor();
	
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> taskQueue = null;
	
	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	private final long keepAliveSeconds = 10;
	
	private TaskExecutor()
	{
		this.taskQueue = new SynchronousQueue<Runnable>(true);
		// The fair SynchronousQueue holds no tasks, so each execute goes straight to an idle
		// thread or a new one. With the maximum at Integer.MAX_VALUE, the pool never refuses a
		// task for size, and threads beyond the core one end after 10*60 = 600 idle seconds.
		this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds * 60, TimeUnit.SECONDS, this.taskQueue);
	}
	
	public static final TaskExecutor getInstance()
	{
		return instance;
	}
	
	public final synchronized void submitRequest(final int brokerId, final String userId) throws LibraryNotLoadedException
	{
		final LogoutRequest logoutRequest = new LogoutRequest(brokerId, userId);
		sendRequest(logoutRequest);
	}
	
	private synchronized void sendRequest(final UrlRequest request)
	{
		final ResponseTask task = new ResponseTask(request);
		executor.execute(task);
	}
}
