/*
 * Resets a forgotten password by mobile number in two steps. Requesting an auth code first looks
 * the number up on a worker thread, then on the main thread decides whether to ask, on a second
 * worker thread, for a code sent to that number; results travel between the threads through the
 * inherited ret field. Submitting checks mobile, auth code and both passwords, then sends them
 * through mCBTrans and, on success, offers a way back to the previous screen.
 */
package com.quasavo.hxcbzs.logon;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBForgetPasswordBaseVC;

public class CBForgetPasswordVC extends CBForgetPasswordBaseVC {

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		setRightBg(-1);
		setLeftBg(R.drawable.navigation_back_bg);
		setTitleText("重设密码");
	}
	
	@Override
	protected void clickGetAuthCodeButton() {
		final String mobile = getMobile();
		// Only the length is checked, so the base handler is reached only with an 11-character
		// number, whatever its characters are.
		if(mobile.length() == 0) {
			showAlertWithMessage("请先输入手机号码", "提示");
			return;
		} else if(mobile.length() != 11) {
			showAlertWithMessage("请输入长度为11的手机号码", "提示");
			return;
		}
		
		super.clickGetAuthCodeButton();
		
		
		startIndicatorWithMessage("获取验证码");
		
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {		
			@Override
			public void onThreadRun() {
				
				final HXCBCommonError error = new HXCBCommonError();
				final HXCBCommonString userId = new HXCBCommonString();
				
				// ret is written here on the worker and read in the main-thread callback, which is
				// queued only after this call returns.
				ret = commonJNI.transGetUserId(mobile, userId, error);
				
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {				
					@Override
					public void onMainThreadRun() {
						
						if (ret == 0) {
							// only a registered user can get a reset auth code
							if(userId.value != null && userId.value.length() != 0) {
								dispatch_async_thread(new CBBaseActivity.ThreadListener() {							
									@Override
									public void onThreadRun() {
										
										final HXCBCommonError error = new HXCBCommonError();
										final Integer seconds = new Integer(0);
										
										// The second argument is 2 here, where registration passes
										// 1 for the same call.
										ret = commonJNI.transGetMobileAuthCode(mobile, 2, seconds, error);
										
										dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {								
											@Override
											public void onMainThreadRun() {
												stopIndicator();
												// On success the get-code button is left refreshing;
												// it is stopped only when the request fails.
												if (ret != 0) {
													stopRefreshGetAuthCodeButton();
													showAlertWithMessage(error.localizedErrorMessage());
												}
											}
										});
									}
								});
							}
						} else {					
							stopIndicator();
							stopRefreshGetAuthCodeButton();
							
							// Error code 32 gets a fixed not-registered message instead of the
							// error's own localized text.
							if(error.errorCode == 32) {
								showAlertWithMessage("该用户未注册");
							} else {							
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void clickRegisterButton() {
		super.clickRegisterButton();
		
		final String mobile = getMobile();
		// Unlike the auth-code handler, submission only checks that the mobile is non-empty, not
		// that it has 11 characters.
		if(mobile.length() == 0) {
			showAlertWithMessage("请输入手机号码", "提示");
			return;
		} 
		
		final String authCode = getAuthCode();
		if(authCode.length() == 0) {
			showAlertWithMessage("请输入验证码", "提示");
			return;
		}
		
		final String password = getPassword();
		if(password.length() == 0) {
			showAlertWithMessage("请输入新密码", "提示");
			return;
		}
		
		final String password2 = getPassword2();
		if(!password.equals(password2)) {
			showAlertWithMessage("两次密码输入不一致，请重新输入", "提示");
			return;
		}
		
		startIndicatorWithMessage("正在处理");
		
		mCBTrans.reqTransUserResetPassword(mobile, password, authCode, 
				new CBTransRequest.TransListener()
				{
					@Override
					public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
						stopIndicator();
						
						if (isSuccess) {
							showAlertWithMessage("密码设置成功，请重新登录。", "提示", "重新登陆", null, new UIAlertView.AlertViewInterface() {
								@Override
								public void buttonWithIndex(int buttonIndex) {
									// Only button index 1 pops back; any other index leaves this
									// screen open.
									if(buttonIndex == 1) {
										pop();
									}
								}
							});
						} else {
							showAlertWithMessage(error.localizedErrorMessage());
						}
					}
				});
	}

}
