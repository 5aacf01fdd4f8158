/*
 * Plays the video whose URL SessionStore holds under "VIDEO_URL", in a VideoView with a
 * MediaController. Each onResume reapplies the saved UI language, registers with EventBus until
 * onPause, shows a progress dialog when connected and starts playback; onPrepared dismisses that
 * dialog. If the player reports that the stream is not valid for progressive playback, onError
 * starts VideoPlaybackStarter, which downloads the file with downloadToTempFile and plays it from
 * disk.
 */
package com.evvevik.bs.freeapp.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.ConnectionMonitor;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ActivityCloseListener{
	private ProgressDialog progressDialog = null;
	private VideoView videoView = null;
	/**
	 * Written in onResume and read by VideoPlaybackStarter on its own thread.
	 */
	String _url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart(){
		setContentView(R.layout.video_view_layout);
		videoView = (VideoView)findViewById(R.id.VideoView);
		
		super.onStart();
	}
	
	@Override
    public void onStop(){
    	try {
    		// Exceptions from recycling are swallowed so that super.onStop, which Android
    		// requires, is still reached.
    		ViewRecycler.recycle(findViewById(R.id.VideoView));
    	} catch (Exception e) {
		}
    	System.gc();
		
    	super.onStop();
	}
    
	@Override
	public void onResume(){
		super.onResume();
		//UI Language
        short currentLang = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);

        // LANG 1 selects Traditional Chinese and 2 Simplified Chinese; any other value, including
        // the default 0, selects English. ApiSettings.language is set to match, and code such as
        // DisclaimerLoader reads it.
        if( currentLang == 1 ){
        	AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this);
        	ApiSettings.language = "tc";
        }else if( currentLang == 2 ){
        	AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this);
        	ApiSettings.language = "sc";
        }else{
        	AndroidHelper.setLocale(Locale.ENGLISH, this);
        	ApiSettings.language = "en";
        }
        
    	EventBus.getInstance().register(Short.valueOf((short) 10011), this);
        
	    String url = (String)SessionStore.getInstance().get("VIDEO_URL");
		
		// The dialog is shown only when connected. Any earlier dialog is dismissed first so that
		// only one stays open.
		if( ConnectionMonitor.ConnectionState.CONNECTED == ConnectionMonitor.getInstance().getState() ){
			AndroidHelper.dismissDialog(progressDialog);
			progressDialog = AndroidHelper.showProgressDialog(this, this.getText(R.string.data_loading_message).toString());
		}
		
		_url = url;

		MediaController mediaController = new MediaController(this);
		
		mediaController.setAnchorView(videoView);
		
		Uri video = Uri.parse(url);

        videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
	    videoView.setMediaController(mediaController);
	    videoView.setVideoURI(video);
	    videoView.setKeepScreenOn(true);
	    videoView.setOnErrorListener(this);
	    
	    videoView.requestFocus();
	    videoView.start();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
    	EventBus.getInstance().unregister(Short.valueOf((short) 10011));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	// Downloads a network URL into a temporary file and returns its path; other URLs are returned unchanged
	static String downloadToTempFile(String url) throws IOException
    {
		String result = url;
        if (URLUtil.isNetworkUrl(url))
        {
            URLConnection cn = new URL(url).openConnection(); 
            cn.connect();
            InputStream stream = cn.getInputStream();
            if (stream == null)
                throw new RuntimeException("stream is null");
            // The file is only marked for deletion when the process exits. If the copy throws, the
            // exception propagates and no path is returned.
            File temp = File.createTempFile("mediaplayertmp", "dat");
            temp.deleteOnExit();
            result = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            byte buf[] = new byte[128];
            try {
                do {
                    // read returns -1 at end of stream, which ends the loop; data is copied at
                    // most 128 bytes at a time.
                    int numread = stream.read(buf);
                    if (numread <= 0)
                        break;
                    out.write(buf, 0, numread);
                } while (true);
            } finally {
                // The output file is closed even if a read or write fails. The input stream is
                // closed only after a successful copy, and errors while closing it are ignored.
                out.close();
            }
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
        return result;
    }
	
	@Override
	public void onCompletion(MediaPlayer mp) {}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		AndroidHelper.dismissDialog(progressDialog);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean isErrorCaught = false;
		
		// Only this error is handled. Returning false for any other error lets MediaPlayer go on
		// to call onCompletion, which does nothing here.
		if(what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK){
			if(progressDialog != null)
				progressDialog.setMessage(this.getText(R.string.video_downloading_message));
			// A new thread is used because downloadToTempFile does blocking network I/O.
			new Thread(new VideoPlaybackStarter(this, mp)).start();
			isErrorCaught = true;
		}
		
		return isErrorCaught;
	}

	@Override
	public final void closeActivity() {
		finish();
	}

}
