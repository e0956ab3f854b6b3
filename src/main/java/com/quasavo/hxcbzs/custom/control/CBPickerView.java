/*
 * Bottom popup list picker. The constructor builds a white vertical layout with a 40dp button bar
 * (cancel, plus a hidden OK) above a single-choice ListView, and wraps it in a 200dp-high
 * focusable PopupWindow. Callers fill the public array and call show. show dims the activity
 * window to alpha 0.7, loads the rows from array, checks the given index and shows the popup at
 * the bottom. Tapping a row stores its position, dismisses the popup and reports the position to
 * the listener. The dismiss listener resets alpha to 1 on every close.
 */
package com.quasavo.hxcbzs.custom.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.BasicActivity;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.util.List;

public class CBPickerView
{
    public interface PickerViewListener
    {
        public void selectIndex(int selectIndex);
    }

    /**
     * Read again on every show call, so changes take effect the next time the picker opens; null
     * or empty shows no rows.
     */
    public List<String> array;

    private Context context = null;

    private PickerViewListener listener = null;

    private PopupWindow popupWindow = null;

    private ListView listView = null;

    /**
     * Index into array, since the adapter is built straight from it; written on row tap and
     * reported by both the row handler and the OK button.
     */
    private int currentSelectIndex;

    /**
     * context must be an Activity, because show and the dismiss listener cast it to reach the
     * window; any other Context fails there with a ClassCastException.
     */
    public CBPickerView(Context context)
    {
        this.context = context;

        initView();
    }

    private void initView()
    {
        // 显示view
        LinearLayout showView = new LinearLayout(context);
        showView.setBackgroundColor(Color.WHITE);
        showView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams showViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        showView.setLayoutParams(showViewLp);

        // 按钮组合view
        RelativeLayout buttonView = new RelativeLayout(context);
        LayoutParams buttonViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(40));
        buttonView.setLayoutParams(buttonViewLp);
        buttonView.setBackgroundColor(Color.argb(255, 245, 245, 245));

        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setBackgroundResource(0);
        btnCancel.setTextColor(Color.argb(255, 153, 153, 153));
        btnCancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only dismisses: the listener is not called, and the dismiss listener
                // still restores the window alpha.
                popupWindow.dismiss();
            }
        });
        RelativeLayout.LayoutParams btnCancelLp = new RelativeLayout.LayoutParams(dpToPx(100),LayoutParams.MATCH_PARENT);
        btnCancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        btnCancel.setLayoutParams(btnCancelLp);

        Button btnOk = new Button(context);
        btnOk.setText("确定");
        btnOk.setPadding(0, 0, 0, 0);
        btnOk.setGravity(Gravity.CENTER);
        // With OK hidden, a choice is made only by tapping a row.
        btnOk.setVisibility(View.INVISIBLE);
        btnOk.setBackgroundResource(0);
        btnOk.setTextColor(Color.argb(255, 89, 164, 244));
        btnOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();

                    // Uses the listener from the most recent show call.
                    listener.selectIndex(currentSelectIndex);
                }
            }
        });
        RelativeLayout.LayoutParams btnOkLp = new RelativeLayout.LayoutParams(dpToPx(100),LayoutParams.MATCH_PARENT);
        btnOkLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btnOk.setLayoutParams(btnOkLp);

        buttonView.addView(btnCancel);
        buttonView.addView(btnOk);
        showView.addView(buttonView);

        // list view
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        LayoutParams lvLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lvLp);
        // A transparent selector hides the default press highlight on rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
            {
                // The position is stored first so the value passed to the listener is the tapped
                // row.
                currentSelectIndex = postion;
                
                // Reports only while the popup is open, so a tap arriving after dismissal does not
                // call the listener.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();

                    listener.selectIndex(currentSelectIndex);
                }
            }
        });
        
        showView.addView(listView);

        popupView(showView);
    }

    private int dpToPx(int dp)
    {
        // Delegates to BasicActivity's conversion; used for the 40dp bar, the 100dp buttons and
        // the 200dp popup height.
        return BasicActivity.dpToPx(dp);
    }

    private void popupView(View view)
    {
        DLog.d("popupView", "popupView");

        // Full width, fixed 200dp height; focusable so the popup takes focus and key input while
        // shown.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, dpToPx(200));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Every close path, whether cancel, row tap, OK or back, ends here, which undoes
                // the 0.7 dimming set in show.
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();

                lp.alpha = 1;

                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Does nothing if the popup is already showing, though the listener is still replaced before
     * that check.
     */
    public void show(View view, int selectIndex, PickerViewListener listener)
    {
        this.listener = listener;

        if (popupWindow != null && !popupWindow.isShowing())
        {
            DLog.d("show", "show pickerView");

            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();

            // Dims the whole activity window while the picker is open.
            lp.alpha = 0.7f;

            ((Activity) context).getWindow().setAttributes(lp);

            DLog.d("array","array = " + array);
            
            if(array != null && array.size() > 0)
            {
                // A new adapter is built on each show from a String[] copy of array, with rows
                // drawn by the picker_cell layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        context,R.layout.picker_cell,array.toArray(new String[array.size()]));
                
                listView.setAdapter(adapter);
                
                // Marks selectIndex as checked in the single-choice list, so the current value is
                // shown when the picker opens.
                listView.setItemChecked(selectIndex, true);
            }
            else
            {
                // Clears rows left from an earlier show when array is null or empty.
                listView.setAdapter(null);
            }

            // The anchor view only supplies the window; Gravity.BOTTOM with zero offsets places
            // the popup at the bottom of the window.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }
}
