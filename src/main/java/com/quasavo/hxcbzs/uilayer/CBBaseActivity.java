/*
 * Common base for the app's screens, layered on Navigation. It fetches the shared transaction
 * requester and a progress HUD in onCreate. It offers alert helpers, keyboard dismissal and
 * login-session checks. It decodes serialized objects passed in the intent's Values string array,
 * and it can run work on a new background thread or post it back to the main thread through one
 * Handler.
 */
package com.quasavo.hxcbzs.uilayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.MBProgressHUD;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.common.DLog;
import com.quasavo.hxcbzs.trans.common.Navigation;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBMLSTranObject;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;

public class CBBaseActivity extends Navigation {
	/**
	 * Static, so it is shared by every screen; homeBarButtonClicked does nothing until some code
	 * assigns it.
	 */
	protected static Class<?> rootClass;
	protected static int INTENT_CODE_LOGON = 1000;
	protected static int INTENT_CODE_REGISTER = 1001;
	/**
	 * Set in onCreate from CBTransRequest.getInstance(), so it is null until super.onCreate has
	 * run.
	 */
	protected CBTransRequest mCBTrans = null;
	private MBProgressHUD mHud = null;
	protected int ret = 0;
	protected HXCBCommonJNI commonJNI = HXCBCommonJNI.share();


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCBTrans = CBTransRequest.getInstance();
		mHud = new MBProgressHUD(this);
	}
	
	@Override
	public void setContentView(View view) {
		DLog.d("CBBaseActivity", "setContentView");
		// Requires the view to be a LinearLayout whose first child is also a LinearLayout; any
		// other layout throws ClassCastException here.
		LinearLayout mainView = (LinearLayout) ((LinearLayout) view).getChildAt(0);
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				stopEditing();
				DLog.d("CBBaseActivity", "stopEditing");
				// Returning false leaves the touch unconsumed, so normal touch handling continues
				// after the keyboard is hidden.
				return false;
			}
		});
		super.setContentView(view);
	}

	protected void backBarButtonClicked(){
		pop();
	}

	protected void homeBarButtonClicked(){
		if (rootClass != null) {
			pop(rootClass);
		}
	}

	public final void startIndicatorWithMessage(String message) {
		if (mHud != null) {
			mHud.showWaitDialog(message);
		}
	}
	
	public final void cancelIndicator() {
		if (mHud != null) {
			mHud.dismiss();
		}
	}
	
	public final void stopIndicator() {
		if (mHud != null) {
			mHud.dismiss();
		}
	}
	
	public final void showAlertWithMessage(String message) {
		// A null or empty message shows nothing; the five-argument form below has no such check.
		if(message != null && message.length() > 0) {
			showAlertWithMessage(message, null, "确认", null, null);
		}
	}
	
	public final void showAlertWithMessage(String message, String title) {
		if(message != null && message.length() > 0) {
			showAlertWithMessage(message, title, "确认", null, null);
		}
	}
	
	public final void showAlertWithMessage(String message, String title, String okText, String cancelText, final UIAlertView.AlertViewInterface listener) {
		UIAlertView alertView = new UIAlertView(this, R.style.loading_dialog);
		// Note the argument order: cancelText is passed before okText.
		alertView.setTitleWithMessage(title, message, cancelText, okText, listener);
		alertView.show();
	}
	
	public final void handleError(HXCBCommonError error) {
		// error must be non-null. Its localized message goes through the one-argument form, so an
		// empty message produces no alert.
		showAlertWithMessage(error.localizedErrorMessage());
		switch (error.ret) {
			default:
			break;
		}
	}
	
	public final void stopEditing() {
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The keyboard is hidden only when an input method is active and some view holds focus;
		// that focused view supplies the window token.
		if (input.isActive() && getCurrentFocus() != null) {
			input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	protected void viewAppear() {
		super.viewAppear();
	}
	
	/**
	 * Returns false at once, without waiting for the user's choice, when no session mobile is
	 * stored or the session has expired. In either case the prompt shown offers a login.
	 */
	protected boolean sessionIsValid() {
		boolean result = true;
		if (CBBusinessUtil.getUserSessionMobile().length() == 0) {//未登录
			result = false;
			showAlertWithMessage("你还没有登录，是否需要继续操作？", "提示", "登录", "退出", new UIAlertView.AlertViewInterface()
			{
				@Override
				public void buttonWithIndex(int index)
				{
					// Only button index 1 opens the login screen with INTENT_CODE_LOGON; any other
					// index does nothing here.
					if (index == 1) {
						presentView(CBLoginViewController.class, INTENT_CODE_LOGON);
					}
				}
			});
		} else if (CBBusinessUtil.userSessionExpired()) {//登录过，但已超时
			result = false;
			showAlertWithMessage("会话超时，是否需要继续操作？", "提示", "重新登录", "退出", new UIAlertView.AlertViewInterface()
			{
				@Override
				public void buttonWithIndex(int index)
				{
					if (index == 1) {
						presentView(CBLoginViewController.class, INTENT_CODE_LOGON);
					}
				}
			});
		}
		return result;
	}
	
	/**
	 * Makes the same two checks as above, but shows the caller's message with a single button, and
	 * any button index opens the login screen.
	 */
	protected boolean sessionIsValid(String alertMsg) {
		boolean result = true;
		if (CBBusinessUtil.getUserSessionMobile().length() == 0) {//未登录
			result = false;
			showAlertWithMessage(alertMsg, null, "登录", null, new UIAlertView.AlertViewInterface()
			{
				@Override
				public void buttonWithIndex(int index)
				{
					presentView(CBLoginViewController.class, INTENT_CODE_LOGON);
				}
			});
		} else if (CBBusinessUtil.userSessionExpired()) {//登录过，但已超时
			result = false;
			showAlertWithMessage(alertMsg, null, "重新登录", null, new UIAlertView.AlertViewInterface()
			{
				@Override
				public void buttonWithIndex(int index)
				{
					presentView(CBLoginViewController.class, INTENT_CODE_LOGON);
				}
			});
		}
		return result;
	}
	
	/**
	 * Never returns null. A missing extra, an index past the array end, or an entry that does not
	 * decode to CBGHGasObject all yield a freshly constructed object. The ZST, PBOC and MLS
	 * getters below follow the same rule.
	 */
	protected final CBGHGasObject getGHGasObject(int index) {
		String[] values = getIntent().getStringArrayExtra("Values");
		CBGHGasObject object = new CBGHGasObject();
		if(values != null && values.length > index) {
			Object gasObject = CBGlobal.StringToOjbect(values[index]);
			if (gasObject instanceof CBGHGasObject) {
				object = (CBGHGasObject)gasObject;
			}
		}
		return object;
	}
	
	protected final CBZSTTranObject getZSTTranObject(int index) {
		String[] values = getIntent().getStringArrayExtra("Values");
		CBZSTTranObject object = new CBZSTTranObject();
		if(values != null && values.length > index) {
			Object zstObject = CBGlobal.StringToOjbect(values[index]);
			if (zstObject instanceof CBZSTTranObject) {
				object = (CBZSTTranObject)zstObject;
			}
		}
		return object;
	}
	
	protected final CBPbocTranObject getPbocTranObject(int index) {
		String[] values = getIntent().getStringArrayExtra("Values");
		CBPbocTranObject object = new CBPbocTranObject();
		if(values != null && values.length > index) {
			Object pbocObject = CBGlobal.StringToOjbect(values[index]);
			if (pbocObject instanceof CBPbocTranObject) {
				object = (CBPbocTranObject)pbocObject;
			}
		}
		return object;
	}
	
	protected final CBMLSTranObject getCBMLSTranObject(int index) {
		String[] values = getIntent().getStringArrayExtra("Values");
		CBMLSTranObject object = new CBMLSTranObject();
		if(values != null && values.length > index) {
			Object CBMLSObject = CBGlobal.StringToOjbect(values[index]);
			if (CBMLSObject instanceof CBMLSTranObject) {
				object = (CBMLSTranObject)CBMLSObject;
			}
		}
		return object;
	}
	
	/**
	 * Unlike the typed getters, this returns null when the entry is absent or decodes to null, and
	 * it applies no type check.
	 */
	protected final Object getTranObject(int index) {
		String[] values = getIntent().getStringArrayExtra("Values");
		Object object = null;
		if (values != null && values.length > index) {
			object = CBGlobal.StringToOjbect(values[index]);
			if(object != null){
				return object;
			}
		}
		return null;
	}
	
	/**
	 * Starts a new Thread on each call. The listener runs off the main thread, so it must not
	 * touch views directly.
	 */
	protected final void dispatch_async_thread(final ThreadListener listener) {
		new Thread(){
			public void run() {
				listener.onThreadRun();
			}
		}.start();
	}
	
	/**
	 * Queues the listener on mainHandler with what = 1, which handleMessage requires before
	 * running it.
	 */
	protected final void dispatch_async_main_thread(MainThreadListener listener) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = listener;
		mainHandler.sendMessage(msg);
	}
	
	protected interface ThreadListener {
		public void onThreadRun();
	}
	
	protected interface MainThreadListener {
		public void onMainThreadRun();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			Object object = msg.obj;
			if(object instanceof MainThreadListener && msg.what == 1){
				MainThreadListener listener = (MainThreadListener)object;
				listener.onMainThreadRun();
			} 
			super.handleMessage(msg);
		}
	};
}
