/*
 * Edit field that suppresses the system keyboard and uses a safe keyboard built from a layout id,
 * with keys optionally shuffled for numeric input. Its settings come either from XML attributes or
 * from the constructor that takes them directly. Releasing a touch restores the saved input type
 * and opens the keyboard, gaining focus opens it too, and losing focus closes it. The keyboard is
 * built lazily and dropped on an orientation change, so it is rebuilt on its next show.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.keyboard.CBSafeKeyBoard;
import com.quasavo.hxcbzs.trans.common.DLog;

/**
 * 使用安全键盘的输入框
 */
public class SafeEditText extends BasicEditText {

    private CBSafeKeyBoard mSafeKeyBoard = null;
    /**
     * 安全键盘的布局Id
     */
    private int mKeyboardLayoutId;
    /**
     * 安全键盘上的按键是否乱序
     */
    private boolean mIsUnordered;
    private int mInputType;

    /**
     * For fields built in code, the three settings are stored after the base constructor returns;
     * initBasic skips the attribute reads when attrs is null, so it does not replace them.
     */
    public SafeEditText(Context context, int mKeyboardLayoutId, boolean mIsUnordered, int mInputType) {
        super(context);
        this.mKeyboardLayoutId = mKeyboardLayoutId;
        this.mIsUnordered = mIsUnordered;
        this.mInputType = mInputType;
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 读取键盘相关属性
     */
    @Override
    protected void initBasic(Context context, AttributeSet attrs) {
        DLog.e("initBasic", "attrs = " + attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SafeEditText);
            // The unordered flag defaults to true.
            mKeyboardLayoutId = a.getResourceId(R.styleable.SafeEditText_safe_kb_layout, 0);
            mIsUnordered = a.getBoolean(R.styleable.SafeEditText_safe_kb_unordered, true);
            a.recycle();
            // Kept so touch handling can set the type back and getSafeKeyBoard can choose which
            // keyboard kind to build.
            mInputType = getInputType();
        }
        hideSoftInputMethod();
        super.initBasic(context, attrs);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** 显示或者隐藏安全键盘 */
    private void isShowKeyBoard(boolean is) {
        hideSoftInputMethod();
        if (mSafeKeyBoard == null) {
            // Stays null while the layout id is 0, so every call then returns without showing or
            // hiding anything.
            mSafeKeyBoard = getSafeKeyBoard();

        }
        if (mSafeKeyBoard == null) {
            return;
        }
        if (is) {
            mSafeKeyBoard.showKeyboard();
        } else {
            mSafeKeyBoard.hideKeyboard();
        }
    }

    /** 获得安全键盘，数字类型的输入可以指定按键是否乱序 */
    private CBSafeKeyBoard getSafeKeyBoard() {
        CBSafeKeyBoard keyBoard = null;
        if (mKeyboardLayoutId != 0) {
            // Matches the whole type exactly: only plain TYPE_CLASS_NUMBER or a number password
            // passes mIsUnordered. A number type with another flag, such as decimal, or any text
            // type, gets the constructor without it.
            switch (mInputType) {
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_VARIATION_PASSWORD:
                    keyBoard = new CBSafeKeyBoard(getContext(), mKeyboardLayoutId, this, mIsUnordered);
                    break;
                default:
                    keyBoard = new CBSafeKeyBoard(getContext(), mKeyboardLayoutId, this);
                    break;
            }
        }
        return keyBoard;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                EditText edittext = (EditText) v;
                // The saved type is applied and the text made selectable before the keyboard
                // opens; non-empty text then gets the cursor at its end, e.g. length 6 gives
                // position 6.
                edittext.setInputType(mInputType);
                edittext.setTextIsSelectable(true);
                isShowKeyBoard(true);
                if (!edittext.getText().toString().equals("")) {
                    int position = edittext.getText().toString().length();
                    edittext.setSelection(position);
                }
                break;
            default:
                break;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            //隐藏软键盘
            hideSoftInputMethod();
            // 打开安全键盘
            isShowKeyBoard(true);
        } else {
            // 关闭安全键盘
            isShowKeyBoard(false);
        }
        super.onFocusChange(v, hasFocus);

    }

    /** 屏幕方向改变时丢弃键盘，下次显示时重新创建 **/
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // Both orientations clear the keyboard, so after a portrait or landscape change the next
        // show builds a fresh one for the new configuration.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSafeKeyBoard = null;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSafeKeyBoard = null;
        }
    }
}
