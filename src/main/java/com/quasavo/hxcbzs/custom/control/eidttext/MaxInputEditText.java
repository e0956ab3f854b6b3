package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 可输入小数的输入框，输入的数字与设置的最大值比较后通过回调通知
 */
public class MaxInputEditText extends BasicEditText {
    private float mMaxNum = 0;
    private MaxInputListener mMaxInputListener = null;

    public MaxInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initBasic(Context context, AttributeSet attrs) {
        // TYPE_NUMBER_FLAG_DECIMAL is set without a number class, and the typed characters are
        // limited by getDigits.
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        super.initBasic(context, attrs);
    }

    @Override
    protected String getDigits() {
        return "0123456789.";
    }

    /**
     * 设置最大值: 如实际数字大于设置的最大值，回调参数hasMax为false。
     * 
     * @param maxNum
     */
    public void setMaxNum(float maxNum) {
        // 设置最大值的长度
        this.mMaxNum = maxNum;
        // The allowed length is the integer digits of the maximum plus a dot and two decimals,
        // e.g. 100f gives "100.00", so 6 characters.
        setMaxInputLength(String.valueOf((long) mMaxNum).length() + 3);
    }

    /**
     * 设置监听器： 如果回调参数为true，代表你正在输入的小数小于或等于自己设置的最大值; 如果为false，则超过了最大值、为0或无法解析。
     * 
     * @param maxInputListener
     */
    public void setMaxInputListener(MaxInputListener maxInputListener) {
        this.mMaxInputListener = maxInputListener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        maxInput(s);
    }

    private void maxInput(Editable s) {
        if (mMaxInputListener != null) {
            try {
                // The dot typed here is always the decimal mark, whatever the device language; only
                // the leading number is parsed, so "12.5abc" gives 12.5 and an empty string throws
                // ParseException.
                Number number = NumberFormat.getNumberInstance(Locale.US).parse(s.toString());

                float f = number.floatValue();
                // A zero value always reports false with "0", whatever the limit is.
                if (f == 0) {
                    // 当输入0或00000000这样的数字的时候，统一回调字符串0
                    mMaxInputListener.afterInputText(false, "0");
                } else {
                    // Values equal to the limit count as within it, e.g. a limit of 100 and an
                    // input of 100.0 reports true.
                    mMaxInputListener.afterInputText(f <= mMaxNum, s.toString());
                }
            } catch (ParseException e) {
                // 无法解析为数字，不符合要求
                mMaxInputListener.afterInputText(false, s.toString());
            }
        }
    }

    public interface MaxInputListener {
        /**
         * 输入内容变化后回调
         * 
         * @param hasMax 是否不超过最大值
         * @param s 输入的内容
         */
        void afterInputText(boolean hasMax, String s);
    }

}
