/*
 * Lets a signed-in user change their password: the screen shows the session's mobile number, and
 * the change button checks the three password fields in order before sending the session user id
 * with the old and new passwords through the shared mCBTrans request object, reporting the outcome
 * in an alert.
 */
package com.quasavo.hxcbzs.logon;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.uilayer.CBChangePasswordBaseVC;

public class CBChangePasswordVC extends CBChangePasswordBaseVC {

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		mobileLabel.setText(CBBusinessUtil.getUserSessionMobile());
		
		setRightBg(-1);
		setLeftBg(R.drawable.navigation_back_bg);
		setTitleText("修改密码");
	}
	
	@Override
	protected void clickChangeButton() {
		super.clickChangeButton();
		
		final String oldPassword = getOldPassword();
		if(oldPassword.length() == 0) {
			showAlertWithMessage("请输入原密码", "提示");
			return;
		} 
		
		final String password = getNewPassword();
		if(password.length() == 0) {
			showAlertWithMessage("请输入新密码", "提示");
			return;
		}
		
		final String password2 = getNewPassword2();
		// An empty confirmation with a filled new password fails this check, so the confirmation
		// needs no separate emptiness test.
		if(!password.equals(password2)) {
			showAlertWithMessage("两次密码输入不一致，请重新输入", "提示");
			return;
		}
		
		startIndicatorWithMessage("正在处理");
		
		mCBTrans.reqTransChangePassword(CBBusinessUtil.getUserSessionUserId(),
				oldPassword, password, new CBTransRequest.TransListener()
				{
					@Override
					public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
						// The indicator is stopped first on both paths so it does not stay over
						// the result alert.
						stopIndicator();
						
						if (isSuccess) {
							showAlertWithMessage("密码修改成功。", "提示", "OK", null, new UIAlertView.AlertViewInterface() {
								@Override
								public void buttonWithIndex(int buttonIndex) {
									// The screen closes whichever button of the success alert is
									// pressed.
									clickClose();
								}
							});
						} else {
							showAlertWithMessage(error.localizedErrorMessage());
						}
					}
				});
	}

}
