package com.quasavo.hxcbzs.trans.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.keyboard.CBSafeKeyBoard;

/**
 * Base of every screen: a navigation stack over activities. push/pop slide sideways, presentView
 * and dismissView slide up and down; values travel as the "Values" string-array extra.
 */
public class BasicActivity extends Activity {

	/**
	 * The screen in the foreground; set on create and again on every resume, so it follows pops.
	 */
	public static BasicActivity g_activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		g_activity = this;
		viewAppear();
	}

	@Override
	protected void onDestroy() {
		// Only cleared when no newer screen has taken the reference, since the next screen's
		// onCreate and onResume can run before this onDestroy.
		if (g_activity == this) {
			g_activity = null;
		}
		CBSafeKeyBoard.release(this);
		super.onDestroy();
	}

	/**
	 * Called each time the screen comes to the foreground, the first time included.
	 */
	protected void viewAppear() {

	}

	public void push(Class<?> cls, String... values) {
		Intent intent = new Intent(this, cls);
		// No extra is put for zero values, so the next screen finds no "Values" extra rather than
		// an empty array.
		if (values != null && values.length > 0) {
			intent.putExtra("Values", values);
		}
		startActivity(intent);
		// Must follow startActivity or finish directly for the transition to apply.
		overridePendingTransition(R.anim.navigation_push_in, R.anim.navigation_push_out);
	}

	public void pop() {
		finish();
		overridePendingTransition(R.anim.navigation_pop_in, R.anim.navigation_pop_out);
	}

	/**
	 * Goes back to the screen of class cls lower in the stack, closing every screen above it.
	 */
	public void pop(Class<?> cls) {
		if (cls == null) {
			// Null means a plain pop of this screen only.
			pop();
			return;
		}
		backTo(cls);
		overridePendingTransition(R.anim.navigation_pop_in, R.anim.navigation_pop_out);
	}

	public void presentView(Class<?> cls) {
		startActivity(new Intent(this, cls));
		overridePendingTransition(R.anim.present_show_in, R.anim.present_show_out);
	}

	public void presentView(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
		overridePendingTransition(R.anim.present_show_in, R.anim.present_show_out);
	}

	public void dismissView() {
		finish();
		overridePendingTransition(R.anim.present_dismiss_in, R.anim.present_dismiss_out);
	}

	public void dismissView(Class<?> cls) {
		if (cls == null) {
			dismissView();
			return;
		}
		backTo(cls);
		overridePendingTransition(R.anim.present_dismiss_in, R.anim.present_dismiss_out);
	}

	public void dismissView(int resultCode, Intent data) {
		// The result is set before finish so the caller of presentView(cls, requestCode) receives
		// it.
		setResult(resultCode, data);
		dismissView();
	}

	private void backTo(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// CLEAR_TOP closes every screen above cls; SINGLE_TOP hands the intent to the existing
		// instance through onNewIntent instead of recreating it. With no such screen in the stack,
		// a new one starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public static LayoutInflater getMainLayoutInflater() {
		// Requires a foreground screen; g_activity is null before the first screen is created and
		// after the last one is destroyed.
		return g_activity.getLayoutInflater();
	}

	/**
	 * The first child of the foreground screen's content view, the view a popup keyboard moves.
	 */
	public static View getRootView() {
		return ((ViewGroup) g_activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * How many pixels the given bottom y lies below the screen: zero or less when it fits, and
	 * zero for any input of 0 or less.
	 */
	public static int containY(int bottomY) {
		int dY = 0;
		if (bottomY > 0) {
			DisplayMetrics dm = new DisplayMetrics();
			if (g_activity != null) {
				// The foreground window's metrics when a screen exists, otherwise the system's.
				g_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			} else {
				dm = Resources.getSystem().getDisplayMetrics();
			}
			// Example: bottom 2000 on a display 1920 pixels high gives 80.
			dY = bottomY - dm.heightPixels;
		}
		return dY;
	}

	/**
	 * Uses the system density, since field initialisers call it before the screen has a context.
	 */
	public static int dpToPx(int dp) {
		// Rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5, giving 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
