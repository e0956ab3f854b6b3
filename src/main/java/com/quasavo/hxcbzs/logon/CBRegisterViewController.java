/*
 * Registers a new user by mobile number. Requesting an auth code first looks the number up on a
 * worker thread; a found user id ends with an alert, while error code 32 leads, on a second worker
 * thread, to requesting a code for that number, and the inherited ret field carries each result
 * back to the main thread. Submitting checks mobile, auth code and both passwords, registers
 * through mCBTrans and closes with result 1 on success, which the login screen passes on.
 */
package com.quasavo.hxcbzs.logon;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBRegisterBaseViewController;

public class CBRegisterViewController extends CBRegisterBaseViewController {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		setRightBg(-1);
		setLeftBg(R.drawable.navigation_back_bg);
		setTitleText("用户注册");
	}
	
	@Override
	protected void clickGetAuthCodeButton() {
		final String mobile = getMobile();
		// Both checks run before the base handler, so an empty or wrong-length number never
		// reaches it; "12345" fails the second check.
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
				
				ret = commonJNI.transGetUserId(mobile, userId, error);
				
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {				
					@Override
					public void onMainThreadRun() {
						
						if (ret == 0) {
							// Only a non-empty user id counts as an existing account.
							if(userId.value != null && userId.value.length() != 0) {
								stopIndicator();
								stopRefreshGetAuthCodeButton();
								showAlertWithMessage("该用户已经注册");
							}
						} else {
							
							// error code 32: no user with this mobile yet, so request the auth code
							if(error.errorCode == 32) {
								dispatch_async_thread(new CBBaseActivity.ThreadListener() {							
									@Override
									public void onThreadRun() {
										
										// This error shadows the outer one, so the alert below
										// reports the auth-code request, not the lookup.
										final HXCBCommonError error = new HXCBCommonError();
										final Integer seconds = new Integer(0);
										
										// The second argument is 1 here, where the password-reset
										// screen passes 2.
										ret = commonJNI.transGetMobileAuthCode(mobile, 1, seconds, error);
										
										dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {								
											@Override
											public void onMainThreadRun() {
												stopIndicator();
												if (ret != 0) {
													stopRefreshGetAuthCodeButton();
													showAlertWithMessage(error.localizedErrorMessage());
												}
											}
										});
									}
								});
							} else {							
								stopIndicator();
								stopRefreshGetAuthCodeButton();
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
			showAlertWithMessage("请输入密码", "提示");
			return;
		}
		
		final String password2 = getPassword2();
		// String.equals is case-sensitive and does no trimming, so "abc" and "abc " do not match.
		if(!password.equals(password2)) {
			showAlertWithMessage("两次密码输入不一致，请重新输入", "提示");
			return;
		}
		
		startIndicatorWithMessage("正在注册");
		
		mCBTrans.reqTransUserRegister(mobile, password, authCode, new CBTransRequest.TransListener() {
			
			@Override
			public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
				stopIndicator();
				
				if (isSuccess) {
					// Result 1 is the value the login screen's onActivityResult checks to close
					// itself as well.
					dismissView(1, null);
				} else {
					showAlertWithMessage(error.localizedErrorMessage());
				}
			}
		});
	}

}
