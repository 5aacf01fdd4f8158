/*
 * Singleton that turns caller arguments into ApiRequest subclasses and submits each one, wrapped
 * in a SnapshotQuoteTask, to a shared thread pool. The pool has one core thread, no practical
 * upper bound and a SynchronousQueue that stores nothing. As a result, each submitted task is
 * handed to an idle thread or to a newly created one at once. The send methods are synchronized on
 * the instance, which serialises building and submitting requests but not the work the tasks do.
 */
package com.evvevik.dispatch;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.net.request.ApiRequest;
import com.evvevik.net.request.query.DetailRequest;
import com.evvevik.net.request.query.MarketInfoRequest;
import com.evvevik.net.request.query.MarketRequest;
import com.evvevik.net.request.query.PriceRequest;
import com.evvevik.net.request.query.QuoteRequest;
import com.evvevik.net.request.query.TargetRequest;
import com.evvevik.snapshot.SnapshotQuoteTask;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestDispatcher {

    private static RequestDispatcher instance = new RequestDispatcher();

    private ThreadPoolExecutor executor = null;
    /**
     * A SynchronousQueue has no capacity. A task is only accepted if a pool thread is waiting to
     * take it; otherwise the executor starts a new thread.
     */
    private SynchronousQueue<Runnable> requestQueue = null;

    private final int minThreads = 1;
    /**
     * With this maximum the executor keeps adding threads rather than rejecting tasks, so a burst
     * of N overlapping requests can create up to N threads.
     */
    private final int maxThreads = Integer.MAX_VALUE;
    private final long keepAliveSeconds = 10L;

    private RequestDispatcher() {
        // The fairness flag makes waiting threads receive tasks in FIFO order.
        this.requestQueue = new SynchronousQueue<Runnable>(true);
        // 10 * 60 = 600 is passed with TimeUnit.SECONDS, so threads above the single core thread
        // end after ten idle minutes.
        executor = new ThreadPoolExecutor(minThreads, maxThreads, keepAliveSeconds * 60, TimeUnit.SECONDS,
                requestQueue);
    }

    public static RequestDispatcher getInstance() {
        return instance;
    }

    /**
     * Wraps the raw request string in a MarketInfoRequest and submits it.
     */
    public synchronized void sendRequest(String request) throws LibraryNotLoadedException {
        MarketInfoRequest req = new MarketInfoRequest(request);
        this.enqueue(req);
    }

    /**
     * Any IllegalArgumentException comes from the TargetRequest constructor, in which case nothing
     * is submitted.
     */
    public synchronized void sendQuoteRequest(int type, String user, String request)
            throws IllegalArgumentException, LibraryNotLoadedException {
        TargetRequest req = new TargetRequest(type, user, request);
        this.enqueue(req);
    }

    /**
     * Passes all eight arguments straight to QuoteRequest. Argument checks and the declared
     * exceptions come from that constructor.
     */
    @Deprecated
    public synchronized void sendExtendedQuoteRequest(int type, String user, String request, String exchange,
                                                      ArrayList<String> codes, ArrayList<String> codesMsb, boolean procReply, ArrayList<String> stockTypes)
            throws IllegalArgumentException, LibraryNotLoadedException {
        QuoteRequest req = new QuoteRequest(type, user, request, exchange, codes, codesMsb, procReply, stockTypes);
        enqueue(req);
    }

    @Deprecated
    public synchronized void sendBasicQuoteRequest(int type, String user, String request, String exchange,
                                                   ArrayList<String> codes)
            throws IllegalArgumentException, LibraryNotLoadedException {
        DetailRequest req = new DetailRequest(type, user, request, exchange, codes);
        enqueue(req);
    }

    public synchronized void sendNameSearchRequest(String request) throws LibraryNotLoadedException {
        MarketRequest req = new MarketRequest(request);
        this.enqueue(req);
    }

    /**
     * Leaves the PriceRequest status at whatever its constructor sets; the WithType variant below
     * overrides it.
     */
    public synchronized void sendCodeListRequest(int type, String user, ArrayList<String> codes,
                                                 ArrayList<String> stockTypes, String sessionId)
            throws IllegalArgumentException, LibraryNotLoadedException {
        PriceRequest req = new PriceRequest(type, user, codes, stockTypes, sessionId);
        this.enqueue(req);
    }

    public synchronized void sendCodeListRequestWithType(int type, String user, ArrayList<String> codes,
                                                         ArrayList<String> stockTypes, byte status, String sessionId)
            throws IllegalArgumentException, LibraryNotLoadedException {
        PriceRequest req = new PriceRequest(type, user, codes, stockTypes, sessionId);
        // The status is set before submission, so the task sees it from its first step.
        req.setStatus(status);
        this.enqueue(req);
    }

    private void enqueue(ApiRequest request) {
        // execute returns immediately. An exception thrown while the task runs surfaces on the
        // pool thread and never reaches the sender.
        executor.execute(new SnapshotQuoteTask(request));
    }

}
