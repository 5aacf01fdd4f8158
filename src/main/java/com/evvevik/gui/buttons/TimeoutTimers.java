/*
 * Runs one idle countdown at a time under the fixed key 101, ticking once a second and calling the
 * registered ExpiryListener when time runs out. startTimer cancels any stored countdown and stores
 * a new one of the given length. restartTimer cancels the stored one and starts it again,
 * resetTimer only cancels it, and removeTimer cancels it and drops it. All listener maps use that
 * same key, so each holds at most one listener.
 */
package com.evvevik.gui.buttons;

import android.os.CountDownTimer;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public final class TimeoutTimers {
	private static final byte TIMER_ID = 101;
	
	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static TimeoutTimers instance = new TimeoutTimers();
	
	private boolean debugEnabled = false;
	
	private ConcurrentHashMap<Byte, IdleCountDown> countDownTimers = null;
	private ConcurrentHashMap<Byte, IdleTimeoutWarningListener> warningListeners = null;
	private ConcurrentHashMap<Byte, IdleTimeoutCountDownListener> countDownListeners = null;
	private ConcurrentHashMap<Byte, ExpiryListener> expiryListeners = null;
	
	public interface ExpiryListener {
		public void onExpire();
	}
	
	/**
	 * Kept per timer for a warning before the timeout; declares no methods.
	 */
	public interface IdleTimeoutWarningListener {
	}

	/**
	 * Kept per timer for the countdown ticks; declares no methods.
	 */
	public interface IdleTimeoutCountDownListener {
	}

	private TimeoutTimers() {
		countDownTimers = new ConcurrentHashMap<Byte, IdleCountDown>();
		warningListeners = new ConcurrentHashMap<Byte, IdleTimeoutWarningListener>();
		countDownListeners = new ConcurrentHashMap<Byte, IdleTimeoutCountDownListener>();
		expiryListeners = new ConcurrentHashMap<Byte, ExpiryListener>();
	}
	
	/**
	 * Replaces any earlier listener. A null listener throws, since ConcurrentHashMap rejects null
	 * values.
	 */
	public final void setExpiryListener(ExpiryListener expiryListener) {
		expiryListeners.put(TIMER_ID, expiryListener);
	}
	
	public final void removeExpiryListener() {
		expiryListeners.remove(TIMER_ID);
	}
	
	public final static TimeoutTimers getInstance() {
		return instance;
	}
	
	/**
	 * As an inner class, each countdown reads the outer maps when it finishes, so a listener set
	 * after start is still called.
	 */
	final class IdleCountDown extends CountDownTimer {
		
		private byte timerId = -1;
		private long timeoutMillis = -1;
		private long warningMillis = -1;
		
		/**
		 * Set true by the first tick and false only in onFinish, and cancel leaves it unchanged.
		 */
		private boolean running = false;
		private boolean warned = false;
		
		public IdleCountDown(long timeoutMillis) {
			super(timeoutMillis, 1000);
			this.timerId = TIMER_ID;
			this.timeoutMillis = timeoutMillis;
			this.warningMillis = 0;
		}
		
		@Override
		public final void onTick(long millisUntilFinished) {
			if (debugEnabled) Log.e("TimeoutManager", "onTick(id="+timerId+"): "+(millisUntilFinished/1000));
			
			if (!running) {
				running = true;
			}
			if (countDownListeners.containsKey(Byte.valueOf(timerId))) {
				try {
					countDownListeners.get(Byte.valueOf(timerId));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (millisUntilFinished <= warningMillis && warningListeners.containsKey(Byte.valueOf(timerId))) {
				try {
					warningListeners.get(Byte.valueOf(timerId));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public final void onFinish() {
			running = false;
			if (debugEnabled) Log.e("TimeoutManager", "onFinish(id="+timerId+")");
			
			// Exceptions from onExpire are printed and swallowed, so they stay inside the timer
			// callback.
			if (expiryListeners.containsKey(Byte.valueOf(timerId))) {
				try {
					expiryListeners.get(Byte.valueOf(timerId)).onExpire();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public final boolean isRunning() {
			return running;
		}
	}
	
	public final synchronized void startTimer(long timeoutMillis) {
		if (debugEnabled) Log.e("TimeoutManager", "Start Timer(id="+TIMER_ID+"): Timeout - " +timeoutMillis+ ", Warning: " + 0);
		if (debugEnabled) Log.e("TimeoutManager", "Init Timer(id="+TIMER_ID+"): Timeout - " +timeoutMillis+ ", Warning: " + 0);
		// Cancelling first keeps the replaced countdown from finishing later and calling the
		// expiry listener.
		if (countDownTimers.containsKey(TIMER_ID)) {
			resetTimer();
		}
		final IdleCountDown timer = new IdleCountDown(timeoutMillis);
		countDownTimers.put(TIMER_ID, timer);
		countDownTimers.get(TIMER_ID).start();
	}
	
	public final void restartTimer() throws Exception {
		if (countDownTimers.containsKey(TIMER_ID)) {
			resetTimer();
			// CountDownTimer.start runs again from the full timeoutMillis given at construction.
			countDownTimers.get(TIMER_ID).start();
		} else {
			// Callers must have called startTimer first.
			throw new Exception("No such Timer");
		}
	}
	
	public final void resetTimer() {
		if (countDownTimers.containsKey(TIMER_ID)) {
			if (debugEnabled) Log.e("TimeoutManager", "Reset Timer(id="+TIMER_ID+")");
			try {
				countDownTimers.get(TIMER_ID).cancel();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
	}
	
	public final void removeTimer() {
		if (countDownTimers.containsKey(TIMER_ID)) {
			if (debugEnabled) Log.e("TimeoutManager", "Remove Timer(id="+TIMER_ID+")");
			try {
		    	resetTimer();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    try {
			    countDownTimers.remove(TIMER_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final boolean isTimerRunning() {
		// False when no countdown is stored, as after removeTimer.
		return countDownTimers.containsKey(TIMER_ID) ? countDownTimers.get(TIMER_ID).isRunning() : false;
	}
}
