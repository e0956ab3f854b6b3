/*
 * Base login screen: it loads the logon layout in portrait and routes taps on the login, register,
 * forget-password and back buttons to overridable click methods. Login, register and
 * forget-password only end text editing here, and close dismisses the view. The getters return the
 * current phone and password text.
 */
package com.quasavo.hxcbzs.uilayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.Navigation;

public class CBLoginBaseViewController extends CBBaseActivity {
    /**
     * Null until onCreate binds them, so the getters and click handlers rely on onCreate having
     * run.
     */
    protected Button loginButton = null;
    protected Button registerButton = null;
    protected EditText mobileTextField = null;
    protected EditText passwordTextField = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_logon);

        mobileTextField = (EditText) findViewById(R.id.phone_edittext);
        passwordTextField = (EditText) findViewById(R.id.password_edittext);
        loginButton = (Button) findViewById(R.id.logon_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });

        registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegister();
            }
        });

        findViewById(R.id.forget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickForgetPassword();
            }
        });

        findViewById(R.id.logon_back_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClose();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always gets a dismiss pop style and is never blocked, unlike the register and reset
        // screens; every key, back included, is then passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popStyle = Navigation.NavigationPopStyle.NavigationPopStyle_Dismiss;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void clickLogin() {
        // Only ends text editing; nothing is sent from this class.
        stopEditing();
    }

    protected void clickRegister() {
        stopEditing();
    }

    protected void clickForgetPassword() {
        stopEditing();
    }

    protected void clickClose() {
        dismissView();
    }

    protected String getMobile() {
        return mobileTextField.getText().toString();
    }
    protected String getPassword() {
        return passwordTextField.getText().toString();
    }
}
