/*
 * Runs off the UI thread to reset the given MediaPlayer, point it at a local copy of the
 * activity's video URL, and prepare and play it synchronously.
 */
package com.evvevik.bs.freeapp.activity;

import android.media.MediaPlayer;

import java.io.IOException;

final class VideoPlaybackStarter implements Runnable{
	final VideoActivity activity;
	private final MediaPlayer mp;

	VideoPlaybackStarter(VideoActivity activity, MediaPlayer mp) {
		this.activity = activity;
		this.mp = mp;
	}

	@Override
	public final void run(){
		try {
			// reset returns the player to its idle state, which setDataSource requires.
			mp.reset();
			mp.setDataSource(VideoActivity.downloadToTempFile(activity._url));
			mp.prepare();
	        mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
