/*
 * Carries one code to a background thread and there passes it to the shared MessageDispatcher.
 */
package com.evvevik.ayers.accountpage.task;

import com.evvevik.ayers.accountpage.dispatch.MessageDispatcher;

public final class DispatchTask implements Runnable {

	private int code = -1;
	
	public DispatchTask(int code) {
		super();
		this.code = code;
	}

	@Override
	public final void run() {
		MessageDispatcher.getInstance().dispatch(code);
	}
}
