/*
 * Base password-reset screen: it loads the forget-password layout in portrait, binds the phone,
 * code and two new-password fields, and routes taps on the code and submit buttons to overridable
 * click methods. Requesting a code disables that button and starts a 60-second countdown whose
 * ticks relabel it with the seconds left. The finish callback or stopRefreshGetAuthCodeButton
 * enables it again. Back, home and close all dismiss the view, and the getters return the current
 * field text.
 */
package com.quasavo.hxcbzs.uilayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.CountDown;
import com.quasavo.hxcbzs.trans.common.Navigation;

public class CBForgetPasswordBaseVC extends CBBaseActivity {

    protected EditText mobileTextField;
    protected EditText passwordTextField;
    protected EditText passwordTextField2;
    protected EditText authCodeTextField;
    protected Button getAuthCodeButton;
    private CountDown mCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forget_pswd);

        mobileTextField = (EditText) findViewById(R.id.phone_edittext);
        authCodeTextField = (EditText) findViewById(R.id.captcha_edittext);
        passwordTextField = (EditText) findViewById(R.id.password_edittext);
        passwordTextField.setHint("请输入新密码");
        passwordTextField2 = (EditText) findViewById(R.id.password_again_edittext);
        passwordTextField2.setHint("请再次输入新密码");

        getAuthCodeButton = (Button) findViewById(R.id.request_captcha_button);
        getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetAuthCodeButton();
            }
        });

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegisterButton();
            }
        });
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds by integer
        // division, so 59400 ms shows as 59s.
        mCountDown = new CountDown(60000L, 1000L, new CountDown.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                getAuthCodeButton.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
            }

            @Override
            public void onFinish() {
                getAuthCodeButton.setText("重新获取");
                getAuthCodeButton.setEnabled(true);
            }
        });
    }

    protected void clickGetAuthCodeButton() {
        // Disabled first so repeated taps cannot restart a running countdown; only onFinish or
        // stopRefreshGetAuthCodeButton enable it again.
        getAuthCodeButton.setEnabled(false);
        mCountDown.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the base teardown so the countdown stops updating the button of a
        // destroyed activity.
        mCountDown.cancel();
        super.onDestroy();
    }

    protected void clickRegisterButton() {
        // Only ends text editing; nothing is submitted from this class.
        stopEditing();
    }

    protected void clickClose() {
        dismissView();
    }

    @Override
    protected void backBarButtonClicked() {
        dismissView();
    }

    @Override
    protected void homeBarButtonClicked() {
        dismissView(rootClass);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // result starts true, so when isCanBack is false a back press is reported as handled
        // without reaching the base class and the screen stays. When back is allowed, a dismiss
        // pop style is set first, and every other key goes straight to the base class.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCanBack) {
                popStyle = Navigation.NavigationPopStyle.NavigationPopStyle_Dismiss;
                result = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected String getMobile() { return mobileTextField.getText().toString(); }
    protected String getPassword() { return passwordTextField.getText().toString(); }
    protected String getPassword2() { return passwordTextField2.getText().toString(); }
    protected String getAuthCode() { return authCodeTextField.getText().toString(); }

    protected void stopRefreshGetAuthCodeButton() {
        // Null check guards the countdown; the button then gets its initial label back rather than
        // the retry text that onFinish sets.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        getAuthCodeButton.setText("获取验证码");
        getAuthCodeButton.setEnabled(true);
    }
}
