/*
 * Base screen for changing a password. It locks portrait orientation, binds the mobile label and
 * three password fields from activity_change_pswd, and routes the submit button to
 * clickChangeButton, which subclasses can override. The getters return each field's current text.
 */
package com.quasavo.hxcbzs.uilayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;

public class CBChangePasswordBaseVC extends CBBaseActivity {
	protected EditText oldPasswordTextField;
	protected EditText passwordTextField;
	protected EditText passwordTextField2;
	protected TextView mobileLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_change_pswd);
		
		mobileLabel = (TextView) findViewById(R.id.mobileLabel);
		//原密码
		oldPasswordTextField = (EditText) findViewById(R.id.old_password).findViewById(R.id.password_edittext);
		oldPasswordTextField.setHint("请输入原密码");
		//新密码
		passwordTextField = (EditText) findViewById(R.id.new_password).findViewById(R.id.password_edittext);
		// The new-password field and the repeat field below are both found inside the new_password
		// include, under different ids.
		passwordTextField.setHint("请输入新密码");
		//重复密码
		passwordTextField2 = (EditText) findViewById(R.id.new_password).findViewById(R.id.password_again_edittext);
		passwordTextField2.setHint("请再次输入新密码");
		//提交按钮
		findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickChangeButton();
			}
		});
	}
	
	/**
	 * Here this only hides the keyboard; an override can read the entered values through the
	 * getters below.
	 */
	protected void clickChangeButton() {
		stopEditing();
	}
	
	protected void clickClose() {
		pop();
	}
	
	protected String getMobile() {
		return mobileLabel.getText().toString();
	}
	
	protected String getOldPassword() {
		return oldPasswordTextField.getText().toString();
	}
	
	protected String getNewPassword() {
		return passwordTextField.getText().toString();
	}
	
	protected String getNewPassword2() {
		return passwordTextField2.getText().toString();
	}
}
