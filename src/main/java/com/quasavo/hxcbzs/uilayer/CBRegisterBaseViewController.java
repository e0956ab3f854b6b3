/*
 * Base sign-up screen: it loads the register layout in portrait, binds the phone, code and two
 * password fields, and routes taps on the code and register buttons to overridable click methods.
 * Asking for a code disables that button and starts a 60-second countdown that relabels it every
 * second. The countdown's finish or stopRefreshGetAuthCodeButton restores the button. Back, home
 * and close dismiss the view, and back is ignored while isCanBack is false.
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

public class CBRegisterBaseViewController extends CBBaseActivity {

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
        setContentView(R.layout.activity_register);

        mobileTextField = (EditText) findViewById(R.id.phone_edittext);
        authCodeTextField = (EditText) findViewById(R.id.captcha_edittext);
        // Unlike the reset screen, no hints are set on the password fields here.
        passwordTextField = (EditText) findViewById(R.id.password_edittext);
        passwordTextField2 = (EditText) findViewById(R.id.password_again_edittext);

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

        // 60000 ms in total with a 1000 ms tick; the seconds shown are millisUntilFinished / 1000,
        // truncated, so 30999 ms shows as 30s.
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
        // Stays disabled until onFinish or stopRefreshGetAuthCodeButton, so another tap cannot
        // restart a running countdown.
        getAuthCodeButton.setEnabled(false);
        mCountDown.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the base teardown so no tick updates the button of a destroyed
        // activity.
        mCountDown.cancel();
        super.onDestroy();
    }

    protected void clickRegisterButton() {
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
        // Passes rootClass to dismissView, while back and close dismiss with no target.
        dismissView(rootClass);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // result starts true, so a blocked back press is reported as handled and the base class
        // never sees it.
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
        // Null check guards the countdown; the label then returns to its initial text rather than
        // the retry text that onFinish sets.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        getAuthCodeButton.setText("获取验证码");
        getAuthCodeButton.setEnabled(true);
    }
}
