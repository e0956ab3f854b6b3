/*
 * An edit field that takes no typed input and opens a date/time selector instead. The selector
 * opens when a touch is released or when the field gains focus, and the system keyboard is hidden
 * first each time. The selector is created once, on first need, from the selectType value at that
 * moment.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quasavo.hxcbzs.trans.common.DLog;

/**
 * 点击后弹出选择框，可以指定只选择日期、只选择时间或日期和时间都选择
 */
@SuppressLint("ClickableViewAccessibility")
public class DateTimeEditText extends BasicEditText {
    /**
     * Built on the first show and reused afterwards, so changing selectType after that no longer
     * affects it.
     */
    private CBDateTimeSelect dateTimeSelect = null;

    public enum SelectType {
        SelectType_DateTime, SelectType_Date, SelectType_Time
    }
    public SelectType selectType = SelectType.SelectType_DateTime;

    public DateTimeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DateTimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeEditText(Context context) {
        super(context);
    }

    @Override
    protected void initBasic(Context context, AttributeSet attrs) {
        // TYPE_NULL stops the system keyboard from editing the field; the selector is handed this
        // field when it is created.
        setInputType(InputType.TYPE_NULL);
        super.initBasic(context, attrs);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // Only the release of a touch opens the selector, and every event still goes on to the
        // base class handler.
        case MotionEvent.ACTION_UP:
            showSelectView();
            DLog.println("ACTION_UP");
            break;
        default:
            break;
        }
        DLog.println("event " + event.getAction());
        return super.onTouch(v, event);
    }

    private void showSelectView() {
        // 隐藏软键盘
        hideSoftInputMethod();
        // Gaining focus through a tap can also open it, so show may be called on the same instance
        // more than once.
        if (dateTimeSelect == null) {
            dateTimeSelect = new CBDateTimeSelect(getContext(), this, this.selectType);
        }
        dateTimeSelect.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            hideSoftInputMethod();
            showSelectView();
        }
        super.onFocusChange(v, hasFocus);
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

    /** 不显示图标 */
    @Override
    public void setDrawable() {}

}
