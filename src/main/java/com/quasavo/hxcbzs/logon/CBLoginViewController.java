/*
 * Signs the user in with mobile and password and, after a successful login, may warn that the
 * installed version differs from the latest version kept in preferences before closing with result
 * 1. Registration is opened for a result, and its success (result 1) closes this screen the same
 * way; password recovery is opened without waiting for a result.
 */
package com.quasavo.hxcbzs.logon;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.uilayer.CBLoginBaseViewController;

public class CBLoginViewController extends CBLoginBaseViewController {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mobileTextField.setText(CBBusinessUtil.getUserSessionMobile());
		// The cursor is put after the prefilled mobile so typing continues at its end.
		mobileTextField.setSelection(mobileTextField.getText().toString().length());
	}

	@Override
	protected void clickLogin() {
		super.clickLogin();
		
		final String moblie = getMobile();
		if(moblie.length() == 0) {
			showAlertWithMessage("请输入手机号码", "提示");
			return;
		} else
		{
			
			String password = getPassword();
			if(password.length() == 0) {
				showAlertWithMessage("请输入密码", "提示");
				return;
			} 		
			
			startIndicatorWithMessage("正在登录");
			
			mCBTrans.reqTransUserLogin(moblie, password, new CBTransRequest.TransListener() {
				
				@Override
				public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
					stopIndicator();
					
					if (isSuccess) {
						// With no stored preference the reminder defaults to 1, meaning on; it is
						// switched off below by a zero version prefix or by the alert's other
						// button.
						int nVersionReminder = HXCBCommonJNI.share().prefsGetInt(CBGlobal.PREF_LATEST_VERSION_REMINDER, 1);
						String strLatestVersion = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_LATEST_VERSION, "");
						String nowVersionNum = getVersionNum();
						
						// An empty version name or one starting with "0", such as "0.9.1", never
						// shows the reminder.
						if (nowVersionNum.length() == 0 || nowVersionNum.substring(0,1).equalsIgnoreCase("0")) {
							nVersionReminder = 0;
						}
						
						// Any difference from the stored latest version string triggers the alert,
						// not only an older version; no stored latest version counts as up to date.
						boolean equalVersion = strLatestVersion.length() == 0 || nowVersionNum.equalsIgnoreCase(strLatestVersion);
						
						if (nVersionReminder == 1 && !equalVersion) {
							showAlertWithMessage("亲，有新版本了，请到设置页面下载更新。", "提示", "知道了", "不再提醒",
									new UIAlertView.AlertViewInterface() {
										@Override
										public void buttonWithIndex(int buttonIndex) {
											// any button other than the first turns the reminder off
											if (buttonIndex != 1) {
												HXCBCommonJNI.share().prefsSetInt(CBGlobal.PREF_LATEST_VERSION_REMINDER, 0);
											}
											// The screen closes with result 1 whichever button is
											// pressed, after the preference is updated.
											dismissView(1, null);
										}
									});
						} else {
							dismissView(1, null);
						}
						
					} else {
						showAlertWithMessage(error.localizedErrorMessage());
					}
				}
			});
		}		
	}

	@Override
	protected void clickRegister() {
		super.clickRegister();
		presentView(CBRegisterViewController.class, INTENT_CODE_REGISTER);
	}
	
	@Override
	protected void clickForgetPassword() {
		super.clickForgetPassword();
		presentView(CBForgetPasswordVC.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful registration is passed on; the base class still sees every result
		// afterwards.
		if(requestCode == INTENT_CODE_REGISTER && resultCode == 1) {
			dismissView(resultCode, null);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public String getVersionNum() {
		String versionNum = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// On lookup failure the exception is printed and the empty string is returned, which
			// the login check treats like a "0" prefix.
			versionNum = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionNum;
	}
}
