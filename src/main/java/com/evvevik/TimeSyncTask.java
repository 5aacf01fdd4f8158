package com.evvevik;

import com.evvevik.bs.parser.TimeParser;

/**
 * <p>This task is used to sync the local time to server time when application launches</p>
 */

final class TimeSyncTask implements Runnable {

	final BrightSmart_MT app;
	
    TimeSyncTask(BrightSmart_MT app) {
    	this.app = app;
    }
    
	/**
	 * Runs on the thread started in onCreate, so the blocking fetch and parse stay off the main
	 * thread.
	 */
	@Override
	public final void run() {
		String url = "http://xml.example/Xml/StaticInfo/GetTime.ashx";
		
		// Call our parsing method
		TimeParser.getInstance().parse(url);
	}
}
