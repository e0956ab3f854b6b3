/*
 * Turns the system's screen-on and screen-off broadcasts into calls on one listener.
 * startScreenBroadcastReceiver registers a receiver on the given context and stopScreenStateUpdate
 * unregisters it. The listener is read when each broadcast arrives, so it can be set or replaced
 * at any time, and broadcasts that come while none is set are dropped.
 */
package com.quasavo.hxcbzs.trans.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen turning on and off and tells the listener, when one is set.
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver;

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void startScreenBroadcastReceiver() {
		// Starting again while registered does nothing, so the receiver is never registered twice.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (mListener == null) {
					return;
				}
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					mListener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					mListener.onScreenOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void setScreenStateListener(ScreenStateListener listener) {
		mListener = listener;
	}

	public void stopScreenStateUpdate() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Clearing the field lets a later start register afresh, and a repeated stop then does
			// nothing.
			mReceiver = null;
		}
	}
}
