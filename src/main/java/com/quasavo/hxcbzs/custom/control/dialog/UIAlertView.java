/*
 * Builds a modal dialog with a title, a message and up to two buttons, each drawn with a
 * rounded-corner background. Callers store the texts and listener with setTitleWithMessage before
 * show(), because onCreate reads them when the dialog is first created. Each button first
 * dismisses the dialog and then reports index 0 for Cancel or 1 for OK. An empty or null button
 * label hides that button and the separator, and the remaining button gets rounded corners at both
 * bottom positions.
 */
package com.quasavo.hxcbzs.custom.control.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.uilayer.RadiusDrawable;

/***
 * UIAlertView提示框类，自定义提示框，设定标题、内容等自定义内容
 * */
public class UIAlertView extends Dialog {
	/**
	 * Colour strings read by Color.parseColor for the panel and for the buttons' normal and
	 * pressed states; they are static, so every instance shares them.
	 */
	private static String sBackground = "#e0e0e0";
	private static String sBtnNormal = "#e0e0e0";
	private static String sBtnLighit = "#cccccc";

    private String mTitleStr = "";
    private String mMessageStr = "";
    private String mCancelStr = "";
    private String mOKStr = "";

    private AlertViewInterface listener;
	private Context context;
	
	/**
	 * Private, so outside callers must choose a theme through the other constructor.
	 */
	private UIAlertView(Context context){  
        super(context);  
        this.context=context;  
    } 
	
	public UIAlertView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	  
    @SuppressLint("InflateParams")
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = LayoutInflater.from(context);
		View currentView = inflater.inflate(R.layout.alert_view, null);
		setContentView(currentView);
		// Back-key cancel is off, so the dialog closes only through the buttons.
		setCancelable(false);
		
		TextView alertTitle = (TextView)currentView.findViewById(R.id.alert_title);
		TextView alertMessage = (TextView)currentView.findViewById(R.id.alert_message);
		Button alertCancel = (Button)currentView.findViewById(R.id.alert_cancel);
		alertCancel.setOnClickListener(new View.OnClickListener() {
        	
            @Override  
            public void onClick(View v) {
            	// The dialog is already closed when the listener runs.
            	dismiss();
            	if (listener != null) {
            		listener.buttonWithIndex(0);
				}
            }
        });
		Button alertOK = (Button)currentView.findViewById(R.id.alert_ok);
		alertOK.setOnClickListener(new View.OnClickListener() {
        	
            @Override  
            public void onClick(View v) {
            	dismiss();
            	if (listener != null) {
            		listener.buttonWithIndex(1);
				}
            }
        });
		ImageView alert_view_v = (ImageView)currentView.findViewById(R.id.alert_view_v);

		// The root of alert_view must be a LinearLayout. Radii go to RadiusDrawable in its
		// constructor order: the panel gets 12 at all four positions, Cancel only at the third and
		// OK only at the fourth.
		setViewRaidus(
				((LinearLayout)currentView).getChildAt(0), 
				Color.parseColor(sBackground), 
				Color.parseColor(sBackground),
				new float[]{12.0f,12.0f,12.0f,12.0f});
		setViewRaidus(
				alertCancel, 
				Color.parseColor(sBtnNormal), 
				Color.parseColor(sBtnLighit),
				new float[]{0.0f,0.0f,12.0f,0.0f});
		setViewRaidus(
				alertOK, 
				Color.parseColor(sBtnNormal), 
				Color.parseColor(sBtnLighit),
				new float[]{0.0f,0.0f,0.0f,12.0f});

		alertTitle.setText(mTitleStr);
		alertMessage.setText(mMessageStr);

		// Example: acancel "" with aok "OK" hides Cancel and the separator, then redraws OK with
		// 12 at positions three and four so it spans the row alone.
		if ((mCancelStr != null) && (!mCancelStr.equals(""))) {
			alertCancel.setText(mCancelStr);
		}
		else {
			alertCancel.setVisibility(View.GONE);
			alert_view_v.setVisibility(View.GONE);
			setViewRaidus(
					alertOK, 
					Color.parseColor(sBtnNormal), 
					Color.parseColor(sBtnLighit),
					new float[]{0.0f,0.0f,12.0f,12.0f});
		}
		// If both labels are null or empty, both buttons are hidden. With setCancelable(false),
		// the dialog then has no built-in way to close.
		if ((mOKStr != null) && (!mOKStr.equals(""))) {
			alertOK.setText(mOKStr);
		}
		else {
			alertOK.setVisibility(View.GONE);
			alert_view_v.setVisibility(View.GONE);
			setViewRaidus(
					alertCancel, 
					Color.parseColor(sBtnNormal), 
					Color.parseColor(sBtnLighit),
					new float[]{0.0f,0.0f,12.0f,12.0f});
		}
       
    }

    /**
     * Only stores the values. onCreate runs once per Dialog instance, so calling this after the
     * first show() does not change the visible texts.
     */
    public void setTitleWithMessage(String atitle, String amsg, String acancel, String aok, AlertViewInterface alisten) {
    	mTitleStr = atitle;
    	mMessageStr = amsg;
    	mCancelStr = acancel;
    	mOKStr = aok;
    	listener = alisten;
    }
    
    /**
     * Uses the same colour at both array entries for the normal and pressed states, so each state
     * is a flat fill. The result is wrapped in a zero-inset InsetDrawable and set as the view's
     * background.
     */
    private void setViewRaidus(View v, int bgColor, int lighitColor, float[] radies) {  
        int[] defaultColor = new int[]{bgColor,bgColor};  
        int[] pressColor = new int[]{lighitColor,lighitColor};  
        int stoke = Color.parseColor("#00000000");
   
        Drawable drawable = new RadiusDrawable(  
        		radies[0],  
        		radies[1],  
        		radies[2],  
        		radies[3],  
                defaultColor,  
                pressColor,  
                stoke);  
   
        // View.setBackground exists only from API 16 (Jelly Bean), so older releases use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
            v.setBackgroundDrawable(new InsetDrawable(drawable, 0, 0, 0, 0));  
        } else {  
        	v.setBackground(new InsetDrawable(drawable, 0, 0, 0, 0));
        }  
    }
    
	public interface AlertViewInterface{
		 /***
		  * buttonWithIndex()
		  * 按钮点击回调，提示框关闭后调用，
		  * index为0表示取消按钮，1表示确定按钮
		  * */
		 public void buttonWithIndex(int index);
	}
	
}
