/*
 * Single-line EditText base class with long-press disabled, IME action Done and a clear icon in
 * the right compound-drawable slot. It registers itself as its own touch and text-change listener.
 * The icon is shown only while the text is non-empty, and a touch released over the icon's strip
 * empties the field. Subclasses override getDigits to limit accepted characters through
 * DigitsKeyListener, and can cap the length with setMaxInputLength.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;

import java.lang.reflect.Field;

/***
 * 主要用于输入框有限制格式数据，主要支持：
 * 不支持长按显示“全选或粘贴” 
 * 输入法动作为完成
 * 输入框清除数据选定方法
 * 文本数据变化动态调整输入框右侧显示方法
 * */

public class BasicEditText extends EditText implements 
										View.OnTouchListener,
										TextWatcher,
										OnFocusChangeListener {

	private String mDigits = null;
	/**
	 * Compound drawables (left, top, right, bottom) taken at init, with index 2 replaced by the
	 * clear icon. setDrawable reapplies slots 0, 1 and 3 from this array and toggles slot 2.
	 */
	private Drawable[] drawableLTRB = null;
	
	public BasicEditText(Context context) {
		super(context);
		
		initBasic(context, null);
	}
	
	public BasicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initBasic(context, attrs);
	}
	
	public BasicEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initBasic(context, attrs);
	}
	
    /**
     * Replaces all existing filters with this single LengthFilter, so any filter set earlier is
     * dropped.
     */
    protected void setMaxInputLength(int maxlen) {
    	InputFilter[] fArray = new InputFilter[1];  
       
        fArray[0] = new InputFilter.LengthFilter(maxlen);  
        this.setFilters(fArray);
    }
    
    
    /**
     * Reads the limit by reflection from LengthFilter's private mMax field. Returns -1 when there
     * is no LengthFilter or the field can't be read; with several LengthFilters, the last readable
     * one wins.
     */
    public static int getMaxLengthForTextView(TextView textView) {
        int maxLength = -1;
        for (InputFilter filter : textView.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                try {
                    Field mMaxField = filter.getClass().getDeclaredField("mMax");
                    mMaxField.setAccessible(true);
                    if (mMaxField.isAccessible()) {                      
                        maxLength = mMaxField.getInt(filter);                       
                    }
                } catch (IllegalAccessException e) {                 
                } catch (IllegalArgumentException e) {
                } catch (NoSuchFieldException e) {
                }
            }
        }
        return maxLength;
    }
  
    @SuppressLint("ClickableViewAccessibility")
	protected void initBasic(Context context, AttributeSet attrs) {
        //设置单行模式
    	setSingleLine(true);
		//设置不可长按
    	setLongClickable(false);
    	//设置触摸监听，用于点击右侧图标清除数据
		setOnTouchListener(this);
		//加入数据变化监听器
		addTextChangedListener(this);    	
    	//设置输入法动作为完成
		setImeOptions(EditorInfo.IME_ACTION_DONE);

		//获取设置前的drawable属性，并加入对应drawable（在右侧加入）
		drawableLTRB = this.getCompoundDrawables();
   		// The clear icon takes the right slot, replacing any right drawable set in XML.
   		drawableLTRB[2] = context.getResources().getDrawable(R.drawable.edittext_del_bg);
   		
   		//设置对应drawable（无数据不显示，有数据显示）
   		setDrawable();

   		// This runs inside the base constructor, before a subclass's field initializers. A
   		// getDigits override must therefore return a value that does not depend on subclass
   		// fields.
   		mDigits = getDigits();
		if (mDigits != null) {
			//获取数据输入格式，并设置对应格式键盘
			this.setKeyListener(
					DigitsKeyListener.getInstance(mDigits));
		}
	}

	protected String getDigits() {
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.getCompoundDrawables()[2] != null) {
		   		// A touch counts as on the icon when x lies between width minus totalPaddingRight
		   		// and width minus paddingRight. Example: width 400, paddingRight 10 and
		   		// totalPaddingRight 60 give the range 340 to 390 exclusive.
		   		boolean isInnerWidth = (event.getX() > (this.getWidth() 
		   				        - this.getTotalPaddingRight()) ) &&
		   				         (event.getX() < 
		   				        		 (this.getWidth() 
		   				        		  - this.getPaddingRight()));
		   		if (isInnerWidth) {
		   			// Clearing the text also fires afterTextChanged, which hides the icon again.
		   			this.setText("");
		   			setDrawable();
		   		}
			}
	   	}
	   	
		// Returning false lets EditText still handle the touch for focus and cursor placement.
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		setDrawable();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == true) {
			setDrawable();
		}
		else {
			// On focus loss the icon is hidden whatever the content.
			this.setCompoundDrawablesWithIntrinsicBounds(
					drawableLTRB[0],
					drawableLTRB[1],
					null,
					drawableLTRB[3]);			
		}
	}

	/**
	 * Called from init, touch, text and focus callbacks, so the icon tracks whether length() is
	 * zero.
	 */
	public void setDrawable() {
		if (this.length() == 0) {
			this.setCompoundDrawablesWithIntrinsicBounds(
					drawableLTRB[0],
					drawableLTRB[1],
					null,
					drawableLTRB[3]);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(
					drawableLTRB[0],
					drawableLTRB[1],
					drawableLTRB[2],
					drawableLTRB[3]);
		}
	} 
	
}
