/*
 * Password field that keeps the system keyboard hidden and shows a custom keyboard instead. That
 * keyboard is built from a layout id and a key XML id read from attributes, with keys optionally
 * in random order. During setup the layout's input type is saved and the field is set to
 * TYPE_NULL. A touch or gaining focus opens the custom keyboard, and losing focus closes it; the
 * keyboard is created on first need and then kept.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.keyboard.CBKeyBoard;
import com.quasavo.hxcbzs.trans.common.BasicActivity;

/**
 * 使用自定义键盘的密码输入框
 */
public class PassWordEditText extends BasicEditText {

    /**
     * 自定义键盘
     */
    private CBKeyBoard mPswdKeyBoard = null;
    /**
     * Both ids default to 0; if either stays 0, no keyboard is built and showing or hiding does
     * nothing.
     */
    private int mKeyboardLayoutId;
    private int mKeyboardXmlId;
    private boolean mIsUnordered;
    /**
     * Input type taken from the layout before TYPE_NULL replaces it; it is put back on the field
     * after each touch.
     */
    private int mInputType;

    public PassWordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 读取键盘相关属性
     */
    @Override
    protected void initBasic(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PassWordEditText);
        mKeyboardLayoutId = a.getResourceId(R.styleable.PassWordEditText_keyboard_layout, 0);
        mKeyboardXmlId = a.getResourceId(R.styleable.PassWordEditText_keyboard_xml, 0);
        mIsUnordered = a.getBoolean(R.styleable.PassWordEditText_unordered, false);
        a.recycle();
        mInputType = getInputType();
        setInputType(InputType.TYPE_NULL);
        super.initBasic(context, attrs);
    }

    @Override
    protected String getDigits() {
        return "0123456789";
    }

    /** 显示或者隐藏键盘 */
    private void isShowKeyBoard(boolean is) {
        if (mPswdKeyBoard == null) {
            // Retried on every call while it yields null, so a field lacking either id never gets
            // a keyboard.
            mPswdKeyBoard = getLYMKeyBoard();
        }
        if (mPswdKeyBoard == null) {
            return;
        }
        if (is) {
            mPswdKeyBoard.showKeyboard();
        } else {
            mPswdKeyBoard.hideKeyboard();
        }
    }

    /** 获得乱序或者顺序排列的键盘 */
    private CBKeyBoard getLYMKeyBoard() {
        CBKeyBoard keyBoard = null;
        if (mKeyboardLayoutId != 0 && mKeyboardXmlId != 0) {
            if (mIsUnordered) {
                keyBoard = new CBKeyBoard(getContext(), mKeyboardLayoutId, mKeyboardXmlId, this, true);
            } else {
                keyBoard = new CBKeyBoard(getContext(), mKeyboardLayoutId, mKeyboardXmlId, this);
            }
        }
        return keyBoard;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /****** 隐藏默认键盘 ******/
        InputMethodManager imm = (InputMethodManager) BasicActivity.g_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system keyboard is dismissed through the activity held in BasicActivity.g_activity,
        // not through this view's context.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        EditText edittext = (EditText) v;
        edittext.requestFocus();
        // TYPE_NULL is in force only while the custom keyboard is being shown; the saved type is
        // set back right after, so that is the type the field is left with.
        edittext.setInputType(InputType.TYPE_NULL);

        isShowKeyBoard(true);

        // 还原输入类型
        edittext.setInputType(mInputType);

        /****** 光标移到末尾 ******/
        if (!edittext.getText().toString().equals("")) {
            // Puts the cursor after the last character, e.g. text 1234 gives position 4; empty
            // text is left alone.
            int position = edittext.getText().toString().length();
            edittext.setSelection(position);
        }

        return super.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus hides the system keyboard and opens the custom one, and losing focus
        // closes the custom one.
        if (hasFocus) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) BasicActivity.g_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // 打开键盘
            isShowKeyBoard(true);
        } else {
            // 关闭键盘
            isShowKeyBoard(false);
        }
        super.onFocusChange(v, hasFocus);
    }
}
