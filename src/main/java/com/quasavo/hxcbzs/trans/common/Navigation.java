/*
 * Base screen that wires a shared title bar into any layout that has one, and routes hardware key
 * presses. setContentView must run first: it looks up the left button, right button and title
 * view, and forwards button clicks to the two abstract handlers that subclasses supply. The text
 * and background setters, and setTitleText, only touch views found by that lookup. The back key
 * goes to the custom keyboard first, then pops or dismisses according to popStyle, unless
 * isCanBack has been cleared.
 */
package com.quasavo.hxcbzs.trans.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.keyboard.CBSafeKeyBoard;

public abstract class Navigation extends BasicActivity {

	/**
	 * These three stay null when the layout lacks the matching id, or before setContentView runs;
	 * every setter checks for null and quietly does nothing in that case.
	 */
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleTv;
	protected boolean isCanBack = true;
	protected enum NavigationPopStyle {
		NavigationPopStyle_Normal, NavigationPopStyle_Dismiss,
	}
	/**
	 * Chooses what the back key does: Normal calls pop() and Dismiss calls dismissView().
	 */
	protected NavigationPopStyle popStyle = NavigationPopStyle.NavigationPopStyle_Normal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The lookups must follow super.setContentView, because findViewById only sees the views once
	 * the layout is inflated.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		leftBtn = (Button)findViewById(R.id.left_button);
		if (leftBtn != null) {
			leftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					backBarButtonClicked();
				}
			});
		}
		
		rightBtn = (Button)findViewById(R.id.right_button);
		if (rightBtn != null) {
			rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					homeBarButtonClicked();
				}
			});
		}
		
		titleTv = (TextView)findViewById(R.id.title_textview);
		
	}
	
	protected void setLeftText(String text) {
		if (leftBtn != null) {
			leftBtn.setText(text);
		}
	}
	/**
	 * Passing -1 hides the left button and also turns off the back key through isCanBack; any
	 * other id is shown as its left compound drawable.
	 */
	protected void setLeftBg(int drawableId) {
		if (leftBtn != null) {
			if (drawableId == -1) {
				isCanBack = false;
				leftBtn.setVisibility(View.INVISIBLE);
			} else {
				Drawable drawable = getResources().getDrawable(drawableId);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				leftBtn.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}
	
	protected void setRightText(String text) {
		if (rightBtn != null) {
			rightBtn.setText(text);
		}
	}
	/**
	 * Here -1 only hides the right button; unlike setLeftBg, it leaves back-key handling alone.
	 */
	protected void setRightBg(int drawableId) {
		if (rightBtn != null) {
			if (drawableId == -1) {
				rightBtn.setVisibility(View.INVISIBLE);
			} else {
				Drawable drawable = getResources().getDrawable(drawableId);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				rightBtn.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The custom keyboard sees every key first; if it consumes the key, the screen does not
		// react to it.
		if (CBSafeKeyBoard.onKeyDown(keyCode, event)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// The back key is consumed even when going back is disabled
			if (isCanBack) {
				switch (popStyle) {
				case NavigationPopStyle_Normal:
					pop();
					break;
				case NavigationPopStyle_Dismiss:
					dismissView();
					break;
				default:
					// Only reached if popStyle holds no known value; the key is then reported as
					// not handled.
					return false;
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setTitleText(String text) {
		if (titleTv != null) {
			titleTv.setText(text);
		}

	}
	
	/**
	 * Called when the left title-bar button is tapped, provided the layout has one.
	 */
	protected abstract void backBarButtonClicked();

	protected abstract void homeBarButtonClicked();
}
