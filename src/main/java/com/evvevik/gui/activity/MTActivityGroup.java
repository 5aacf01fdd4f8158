/*
 * Base for activity groups that also listen to sensor events. onCreate hands layout to the
 * subclass through initLayout. onStart applies the stored language to the app locale and the API
 * settings. onResume calls refreshData and then refreshContent. Orientation changes past fixed
 * angles show a toast.
 */
package com.evvevik.gui.activity;

import com.evvevik.util.common.PreferenceStore;
import android.app.ActivityGroup;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

public abstract class MTActivityGroup extends ActivityGroup implements
		SensorEventListener {

	/**
	 * Set by the subclass constructor; nothing shown here reads it.
	 */
	private short screenId = -1;
	private byte pendingCode = -1;

	public MTActivityGroup(short screenId) {
		this.screenId = screenId;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();
	}

	/**
	 * Unlike MTActivity, the system locale plays no part: a missing LANG reads as 0, which is
	 * English. The preference is rewritten only for an unknown value, which is reset to 0.
	 */
	@Override
	public void onStart() {
		// Localize the application
		switch (PreferenceStore.getInt(this, SessionToken.token,
				"LANG",
				0)) {
		case 1:
			AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this);
			ApiSettings.language = "tc";
			break;

		case 2:
			AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this);
			ApiSettings.language = "sc";
			break;

		case 0:
			AndroidHelper.setLocale(Locale.ENGLISH, this);
			ApiSettings.language = "en";
			break;

		case 3:
			AndroidHelper.setLocale(Locale.JAPANESE, this);
			ApiSettings.language = "jp";
			break;

		default:
			AndroidHelper.setLocale(Locale.ENGLISH, this);
			ApiSettings.language = "en";
			PreferenceStore.putInt(this, SessionToken.token, "LANG", 0);
			break;
		}

		super.onStart();
	}


	/**
	 * Called when the activity is created
	 */
	protected abstract void initLayout();

	/**
	 * Called when the activity resumes, after refreshData()
	 */
	protected abstract void refreshContent();

	/**
	 * Called first when the activity resumes
	 */
	protected abstract void refreshData();

	@Override
	public void onResume() {
		// Data is refreshed before the content that shows it.
		refreshData();
		refreshContent();

		super.onResume();
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		// Consumes every trackball event so none reach the views.
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Orientation values are in degrees, with index 1 as pitch and index 2 as roll. Roll is
		// tested first, so roll 50 with pitch -90 shows only the roll toast. The pitch toast
		// appears only when roll is between -45 and 45 and pitch lies strictly between -135 and
		// -45.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float pitch = event.values[1];
			float roll = event.values[2];

			if (roll > 45) {
				Toast.makeText(this, "roll > 45", Toast.LENGTH_LONG).show();
			} else if (roll < -45) {
				Toast.makeText(this, "roll < -45", Toast.LENGTH_LONG).show();
			} else if (pitch < -45 && pitch > -135) {
				Toast.makeText(this, "pitch < -45 && pitch > -135",
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
