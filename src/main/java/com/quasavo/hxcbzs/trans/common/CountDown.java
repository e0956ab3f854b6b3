package com.quasavo.hxcbzs.trans.common;

import android.os.CountDownTimer;

/**
 * A countdown reporting each tick and the end to its listener on the main thread.
 */
public class CountDown {

	private CountDownTimer mTimer;

	public interface CountDownListener {
		public void onTick(long millisUntilFinished);

		public void onFinish();
	}

	/**
	 * The timer only runs after start. The listener must not be null, as both callbacks call it.
	 */
	public CountDown(long millisInFuture, long countDownInterval, final CountDownListener listener) {
		mTimer = new CountDownTimer(millisInFuture, countDownInterval) {

			@Override
			public void onTick(long millisUntilFinished) {
				listener.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		};
	}

	public void start() {
		mTimer.start();
	}

	public void cancel() {
		// After cancel no further onTick or onFinish arrives.
		mTimer.cancel();
	}
}
