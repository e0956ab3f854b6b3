/*
 * Shows a bottom PopupWindow with a DatePicker, a TimePicker or both, depending on SelectType. The
 * pickers are prefilled from the bound EditText, or from the current time when it is empty, and OK
 * writes back "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "HH:mm". The constructor needs an Activity
 * context: it takes the first child of the content frame as the view to shift and wires both
 * buttons. show() creates the popup once and, when the popup would cover the field, slides the
 * root view up. Dismissing puts the root back at the top-left origin.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CBDateTimeSelect {
	/****
	 * CBDateTimeSelect()
	 * 日期时间选择弹出框，根据SelectType显示日期和/或时间选择器，
	 * 确定后将所选值按格式写入对应输入框
	 * */

	private Context context = null;
	/**
	 * First child of the activity's content frame, moved up while the popup is open.
	 */
	private View rootView = null;
	private View selectView = null;
	private PopupWindow popupWindow = null;
	private EditText edittext = null;
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;
	private DateTimeEditText.SelectType selectType;
	
	@SuppressLint("InflateParams")
	public CBDateTimeSelect(final Context aCtx, final EditText edittext, DateTimeEditText.SelectType type) {
		context = aCtx;
		this.edittext = edittext;
		selectType = type;
		
        // A Context that is not an Activity makes this cast throw ClassCastException.
        Activity act = (Activity) aCtx;  
        ViewGroup contentView = (ViewGroup) act.findViewById(android.R.id.content);  
        rootView = contentView.getChildAt(0);
        
        LayoutInflater inflate = LayoutInflater.from(aCtx);
        selectView = inflate.inflate(R.layout.date_time_select, null);
        
        if (selectView != null) {
        	datePicker = (DatePicker)selectView.findViewById(R.id.datePicker);
        	//阻断弹出键盘
        	datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        	timePicker = (TimePicker)selectView.findViewById(R.id.timePicker);
        	timePicker.setIs24HourView(true);//设置为24小时
        	//阻断弹出键盘
        	timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        	TextView title = (TextView)this.selectView.findViewById(R.id.select_title);
        
        	switch (type) {
			case SelectType_DateTime:{
                title.setText("请选择日期和时间");
                
                DisplayMetrics metrics = act.getResources().getDisplayMetrics();
                // Each NumberPicker found gets one fifth of the screen width less 120 pixels.
                // Example: a 1080-pixel-wide screen gives (1080 - 120) / 5 = 192 pixels per
                // column.
                int width = (metrics.widthPixels - 120)/5;
                DLog.println("width = " + width + " " + metrics.widthPixels);
                resizePikcer(datePicker, width);
                resizePikcer(timePicker, width);
			}
				break;
			case SelectType_Date:{
				timePicker.setVisibility(View.GONE);
				title.setText("请选择日期");
			}
				break;
			case SelectType_Time:{
				datePicker.setVisibility(View.GONE);
				title.setText("请选择时间");
			}
				break;
			default:
				break;
			}

        	this.selectView.findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CBDateTimeSelect.this.hide();
				}
			});

        	this.selectView.findViewById(R.id.select_ok).setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v) {
					switch (CBDateTimeSelect.this.selectType) {
					case SelectType_DateTime:{
						// DatePicker months are 0-based, hence the +1. %04d pads the year to four
						// digits and %02d pads every other part to two.
						String value = String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d", 
								CBDateTimeSelect.this.datePicker.getYear(), 
								CBDateTimeSelect.this.datePicker.getMonth() + 1, 
								CBDateTimeSelect.this.datePicker.getDayOfMonth(),
								CBDateTimeSelect.this.timePicker.getCurrentHour(),
								CBDateTimeSelect.this.timePicker.getCurrentMinute());
						edittext.setText(value);
					}
						break;
					case SelectType_Date:{
						String value = String.format("%1$04d-%2$02d-%3$02d", 
								CBDateTimeSelect.this.datePicker.getYear(), 
								CBDateTimeSelect.this.datePicker.getMonth() + 1, 
								CBDateTimeSelect.this.datePicker.getDayOfMonth());
						edittext.setText(value);
					}
						break;
					case SelectType_Time:{
						String value = String.format("%1$02d:%2$02d",
								CBDateTimeSelect.this.timePicker.getCurrentHour(),
								CBDateTimeSelect.this.timePicker.getCurrentMinute());
						edittext.setText(value);
					}
						break;
					default:
						break;
					}
					
					CBDateTimeSelect.this.hide();
				}
			});
        }

	}
	
	/**
	 * Only dismisses the popup; moving rootView back happens in the OnDismissListener set in
	 * show().
	 */
	public void hide() {
		if ((popupWindow != null) && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	public void show() {
		// Returns silently if the constructor could not find the root view or the inflated
		// pickers.
		if ((rootView == null)||(selectView == null)||(datePicker== null)||(timePicker == null)) {
			return;
		}
		
		Calendar cal = Calendar.getInstance();
		// Empty text prefills the current date and time. Otherwise the text is parsed by fixed
		// character positions that match what the OK button writes.
		if (edittext.getText().toString().length() == 0) {
			datePicker.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		}
		else {
			switch (selectType) {
			case SelectType_DateTime:{
				String datetime = edittext.getText().toString();
				//2012-04-01 09:35
				String year = datetime.substring(0,4);
				String month = datetime.substring(5,7);
				String day = datetime.substring(8,10);
				String hour = datetime.substring(11,13);
				String minute = datetime.substring(14, 16);

				// The month in the text is 1-based, so one is subtracted for DatePicker.
				datePicker.updateDate(Integer.parseInt(year), 
						Integer.parseInt(month) - 1, 
						Integer.parseInt(day));
				timePicker.setCurrentHour(Integer.parseInt(hour));
				timePicker.setCurrentMinute(Integer.parseInt(minute));
			}
				break;
			case SelectType_Date:{
				String datetime = edittext.getText().toString();
				//2012-04-01
				String year = datetime.substring(0,4);
				String month = datetime.substring(5,7);
				String day = datetime.substring(8,10);

				datePicker.updateDate(Integer.parseInt(year), 
						Integer.parseInt(month) - 1, 
						Integer.parseInt(day));
			}
				break;
			case SelectType_Time:{
				String datetime = edittext.getText().toString();
				//09:35
				String hour = datetime.substring(0,2);
				String minute = datetime.substring(3,5);

				timePicker.setCurrentHour(Integer.parseInt(hour));
				timePicker.setCurrentMinute(Integer.parseInt(minute));
			}
				break;
			default:
				break;
			}
		}
		
        // The popup is built once and reused, so the dismiss listener is attached only here.
        if (popupWindow == null) {

            popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            // A non-null background, together with setOutsideTouchable, lets a touch outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new PaintDrawable()); 
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
	            	// Undoes the upward shift from onAnimationEnd by laying the root out at 0,0
	            	// with its current size.
	            	rootView.layout(
	            			0, 
	            			0, 
	            			rootView.getWidth(), 
	            			rootView.getHeight());
				}
			});
        }
        
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, 
            		Gravity.BOTTOM, 
            		0, 
            		0);

    		// measure(0, 0) passes UNSPECIFIED specs, which yields the content's natural height
    		// before it has been laid out.
    		popupWindow.getContentView().measure(0, 0);

    		int popHeight = popupWindow.getContentView().getMeasuredHeight();

    		int[] point = new int[2];
    		edittext.getLocationInWindow(point);
            
    		// containY compares the bottom of the field plus the popup height with the display
    		// height.
    		int dY = 
    				containY(point[1] + edittext.getHeight() + popHeight);
    		
    		// The shift leaves the field's bottom 30 pixels above the popup, and happens even when
    		// the popup would already clear the field by less than 30. Example: field top 1500,
    		// height 100, popup 600 on a 1920-pixel display gives containY(2200) = 280, so the
    		// root slides up 310.
    		if (dY + 30> 0) {
            	TranslateAnimation moveAnimation = new TranslateAnimation(
            			Animation.ABSOLUTE,
            			0.0f, 
            			Animation.ABSOLUTE,
            			0.0f, 
            			Animation.ABSOLUTE, 
            			0.0f, 
            			Animation.ABSOLUTE, 
            			-dY-30); 
            	moveAnimation.setDuration(200);
            	
            	moveAnimation.setAnimationListener(new Animation.AnimationListener() {
    		
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						int x = rootView.getLeft();
		            	int y = rootView.getTop() - dY - 30;
		            	int width = rootView.getWidth();
		            	int height = rootView.getHeight();
		            	// A view animation only moves the drawing. Clearing it and calling layout
		            	// with the offset makes the view actually stay moved and receive touches
		            	// there.
		            	rootView.clearAnimation();
		            	rootView.layout(x, y, x + width, y + height);
					}
				});
            	
            	rootView.startAnimation(moveAnimation);
            }
        }
	}
	
	/*****
	 * containY()
	 * 判断弹出页面是否完全覆盖，对于未能完全显示在屏幕中的部份做整体上移处理
	 * */
	private int containY(int aY) {
		// Returns 0 for non-positive input. Otherwise it returns how far aY passes the display
		// height, which is negative when it fits.
		int result = 0;
		
		if (aY > 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity act = (Activity) context;  
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int deviceHeight = metrics.heightPixels;
			
			result = aY - deviceHeight;
		}
		return result;
	}

	private void resizePikcer(FrameLayout tp, int width) {
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np, width);
		}
	}
	
	/**
	 * Searches only direct NumberPicker children and nested LinearLayouts, in order. The first
	 * non-empty list found inside a nested LinearLayout is returned at once, without pickers from
	 * the current level or from later siblings.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<>();
		List<NumberPicker> result = npList;
		
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {

				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				}
				else if (child instanceof LinearLayout) {
					result = findNumberPicker((ViewGroup) child);
					
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		
		return npList;
	}

	private void resizeNumberPicker(NumberPicker np, int width) {
		// Width is in pixels, with 10-pixel margins on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		np.setLayoutParams(params);
	}
}
