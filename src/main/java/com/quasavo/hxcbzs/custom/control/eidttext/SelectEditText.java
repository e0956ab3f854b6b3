/*
 * Composite view that pairs an edit field with an arrow button opening a drop-down list of
 * entries, each a map whose "text" value is shown. Clicking the arrow flips isShowList through
 * handleList, which rotates the arrow and opens or closes a popup anchored under this view. The
 * popup, adapter and listeners are built on the first open from the current list and reused until
 * setListData replaces the list. Picking an entry copies its text into the field, and an entry's
 * delete icon removes it from the list.
 */
package com.quasavo.hxcbzs.custom.control.eidttext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 带有下拉框的edittext
 */
@SuppressLint("InflateParams")
public class SelectEditText extends RelativeLayout {
    /**
     * Comes from R.layout.select_edittext inflated into this layout; callers reach it through
     * getEditText.
     */
    private BasicEditText edittext = null;
    private ImageView imageView = null;

    private PopupWindow popupWindow = null;
    private ListView listView = null;
    /**
     * Held by reference, so removals made from the popup change the very list that was passed to
     * setListData.
     */
    private List<Map<String, Object>> listData = null;
    /**
     * Inflated once without a parent and reused as the content of every popup that is built.
     */
    private View selectView = null;

    /**
     * Whether the list is meant to be open; the arrow click reads it, and every dismissal of the
     * popup resets it.
     */
    private boolean isShowList = false;

    public BasicEditText getEditText() {
        return edittext;
    }

    public SelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectEditText(Context context) {
        super(context);
        init(context);
    }

    public void setListData(List<Map<String, Object>> listData) {
        this.listData = listData;
        // A popup built for an earlier list is closed and dropped, so the next opening builds it
        // for this list.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The arrow is shown only for a non-empty list; a null or empty list leaves its visibility
        // as it was.
        if (this.listData != null && this.listData.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public SelectEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_edittext, this);
        this.edittext = (BasicEditText) view.findViewById(R.id.edittext);
        this.imageView = (ImageView) view.findViewById(R.id.imageView);
        this.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowList) {
                    handleList(true);
                } else {
                    handleList(false);
                }
            }
        });

        this.selectView = inflater.inflate(R.layout.select_edittext_list, null);
    }

    private void hideSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * 显示或隐藏下拉列表，并旋转箭头图标
     * 
     * @param isShow
     */
    private void handleList(boolean isShow) {
        isShowList = isShow;
        hideSoftInputMethod();
        if (isShowList) {
            // A rotation with zero duration and fillAfter keeps the arrow turned 180 degrees about
            // its centre while the list is open.
            RotateAnimation ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(0);
            ra.setFillAfter(true);
            imageView.clearAnimation();
            imageView.setAnimation(ra);
            showListView();
        } else {
            // Dismissing here fires the dismiss listener, which calls this method again with
            // false.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            RotateAnimation ra = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(0);
            ra.setFillAfter(true);
            imageView.clearAnimation();
            imageView.setAnimation(ra);
        }
    }

    private void showListView() {
        // The popup, adapter and click listeners are built with the data at that moment; a list
        // set later drops them, so they are built again.
        if (popupWindow == null) {
            // The width is this view's width at the first open; the true argument makes the popup
            // focusable.
            popupWindow = new PopupWindow(selectView, getWidth(), LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Keeps isShowList and the arrow in step however the popup closes, not only
                    // when the arrow is used.
                    handleList(false);
                }
            });

            final CBBaseAdapter adapter = new CBBaseAdapter(listData, new CBBaseAdapter.CBBaseInterface() {
                @SuppressLint("InflateParams")
                @Override
                public View Item(final CBBaseAdapter adapter, View view, final int position) {
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.select_edittext_item, null);
                    }
                    Map<String, Object> mMap = (Map<String, Object>) adapter.getItem(position);

                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    // Each entry needs a non-null "text" value; it is both the label shown and the
                    // text copied on selection.
                    textView.setText(mMap.get("text").toString());

                    view.findViewById(R.id.del_imageView).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes from the shared list using the row position captured when
                            // this row was bound, then has the adapter redraw.
                            listData.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    return view;
                }
            });

            listView = (ListView) selectView.findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the tapped entry straight from listData, copies its text into the
                    // field and closes the list.
                    Map<String, Object> mMap = listData.get(position);
                    edittext.setText(mMap.get("text").toString());
                    handleList(false);
                }
            });
        }
        if (!popupWindow.isShowing()) {
            // Each opening scrolls back to the first entry; the popup sits under this view,
            // shifted 3 pixels up so it overlaps the bottom edge.
            listView.setSelection(0);
            popupWindow.showAsDropDown(this, 0, -3);
        }
    }

}
