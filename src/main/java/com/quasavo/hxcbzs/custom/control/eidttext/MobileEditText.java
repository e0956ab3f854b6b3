/*
 * Phone-number edit field: it switches to the phone input type before the base setup runs, and its
 * getDigits override returns only the ten decimal digits for the base class.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 手机号输入框
 */
public class MobileEditText extends BasicEditText {

    public MobileEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MobileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initBasic(Context context, AttributeSet attrs) {
        setInputType(InputType.TYPE_CLASS_PHONE);
        super.initBasic(context, attrs);
    }

    @Override
    protected String getDigits() {
        return "0123456789";
    }

}
