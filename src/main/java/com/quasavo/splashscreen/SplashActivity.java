package com.quasavo.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quasavo.hxcbzs.R;

/**
 * Shows the splash screen for SplashScreenDelay milliseconds, then starts the main screen and
 * closes, so back from the main screen does not return here.
 */
public abstract class SplashActivity extends Activity {

	private Handler mHandler = new Handler();
	private Runnable mStartMain = new Runnable() {

		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, getMainClass()));
			finish();
		}
	};

	protected abstract Class<?> getMainClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// The delay resource must hold a whole number of milliseconds; any other text makes
		// parseLong throw here and the splash never opens.
		mHandler.postDelayed(mStartMain, Long.parseLong(getString(R.string.SplashScreenDelay)));
	}

	@Override
	protected void onDestroy() {
		// Without this, leaving the splash early would still open the main screen once the delay
		// ran out.
		mHandler.removeCallbacks(mStartMain);
		super.onDestroy();
	}
}
