/*
 * Starts process-wide services when the app launches. onCreate registers a screen broadcast
 * receiver through ScreenObserver, then sets up the native layer with a log file, a preferences
 * file and the transaction environment. setScreenStateListener and onTerminate both use the
 * observer made in onCreate, so they need onCreate to have run first. The remaining callbacks only
 * write a debug line.
 */
package com.quasavo.hxcbzs;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.main.CBUtil;
import com.quasavo.hxcbzs.trans.common.DLog;
import com.quasavo.hxcbzs.trans.common.ScreenObserver;

@SuppressLint("NewApi")
public class CBApplication extends Application {
	/**
	 * Stays null until onCreate assigns it.
	 */
	private ScreenObserver mScreenObserver = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DLog.d(this.toString(), "onConfigurationChanged");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DLog.d(this.toString(), "onCreate");
		//初始化屏幕锁监听
		mScreenObserver = new ScreenObserver(getApplicationContext());
		mScreenObserver.startScreenBroadcastReceiver();
		
		initTrans();
	}
	
	private void initTrans() {
		HXCBCommonJNI cbJNI = HXCBCommonJNI.share();
		cbJNI.logTurnedOn(true);
		//初始化log、saved preference、初始化环境变量
		cbJNI.logInit(CBUtil.documentFilePath() + "output2.log");
		cbJNI.logClear();
		cbJNI.prefsInit(CBUtil.libraryFilePath(getApplicationContext(), "prefs.data"));
		cbJNI.transInit(getApplicationContext());
	}
	
	public void setScreenStateListener(ScreenObserver.ScreenStateListener l) {
		mScreenObserver.setScreenStateListener(l);
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
		DLog.d(this.toString(), "onTerminate");
		mScreenObserver.stopScreenStateUpdate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DLog.d(this.toString(), "onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		DLog.d(this.toString(), "level");
	}

}
