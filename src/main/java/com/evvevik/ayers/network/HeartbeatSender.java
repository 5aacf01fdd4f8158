/*
 * Every intervalMillis (30000 ms) while running is true, encodes a new HeartbeatMessage and writes
 * it through a SendTask on a new thread if ServerConnection reports a connection, otherwise logs
 * an error. stop() takes effect after the current sleep; an interrupt during the sleep ends the
 * loop at once.
 */
package com.evvevik.ayers.network;

import android.util.Log;

import com.evvevik.ayers.message.request.HeartbeatMessage;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;

public final class HeartbeatSender implements Runnable {

	private long intervalMillis = 0;
	private boolean running = true;
	
	/**
	 * Class constructor.
	 */
	public HeartbeatSender() {
		this.intervalMillis = 30000;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		while (running) {
			RequestSender.getInstance();

			if (ServerConnection.getInstance().isConnected()) {
				HeartbeatMessage hbm = new HeartbeatMessage();
				SendTask sendTask = new SendTask(ServerConnection.getInstance().getOutputStream(),
						hbm.encode());
				new Thread(sendTask).start();
			} else {
				Log.e("SEND", "Connection to trading platform server is not yet established.");
			}

			try {
				Thread.sleep(intervalMillis);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	public final void stop() {
		running = false;
	}
	
	/**
	 * Only sets the flag; once run() has returned, the loop restarts only if run() is called
	 * again.
	 */
	public final void resume() {
		running = true;
	}
}
