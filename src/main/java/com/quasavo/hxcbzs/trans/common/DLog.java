/*
 * Thin static wrappers over console printing and the Android Log calls that do nothing unless the
 * shared DEBUG switch is on.
 */
package com.quasavo.hxcbzs.trans.common;

import android.util.Log;

public class DLog {
	private DLog (){}

	/**
	 * Public and non-final, so any code can flip it at run time; every method reads it on each
	 * call, and a change takes effect on the next log line.
	 */
	public static boolean DEBUG = false;
	public static final void println() {
		if (DEBUG) {
			System.out.println();
		}
	}
	public static final void println(String log) {
		if (DEBUG) {
			System.out.println(log);
		}
	}
	public static final void print(String log) {
		if (DEBUG) {
			System.out.print(log);
		}
	}
	
	public static final void v(String tag, String log) {
		if (DEBUG) {
			Log.v(tag, log);
		}
	}
	public static final void d(String tag, String log) {
		if (DEBUG) {
			Log.d(tag, log);
		}
	}
	public static final void i(String tag, String log) {
		if (DEBUG) {
			Log.i(tag, log);
		}
	}
	public static final void w(String tag, String log) {
		if (DEBUG) {
			Log.w(tag, log);
		}
	}
	public static final void e(String tag, String log) {
		if (DEBUG) {
			Log.e(tag, log);
		}
	}
	
	
}
