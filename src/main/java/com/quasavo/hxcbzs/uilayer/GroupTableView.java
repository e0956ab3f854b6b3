package com.quasavo.hxcbzs.uilayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组列表：每个分组是一张卡片，分组始终展开，点击分组头不会收起。
 * The cells draw their own rounded backgrounds, so the list itself has no group indicator, no
 * dividers and a transparent selector.
 */
public class GroupTableView extends ExpandableListView {

	public GroupTableView(Context context) {
		super(context);

		initGroupTableView();
	}

	public GroupTableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initGroupTableView();
	}

	public GroupTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initGroupTableView();
	}

	private void initGroupTableView() {
		// No expand arrow, as groups never collapse.
		setGroupIndicator(null);
		setDivider(null);
		setDividerHeight(0);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A transparent cache hint stops the list painting a solid colour behind rows while
		// scrolling.
		setCacheColorHint(Color.TRANSPARENT);

		// Returning true consumes the header click, so a section never collapses.
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * 展开全部分组 (groups 0 to groupCount - 1)
	 */
	public void setAllExpandGroup(int groupCount) {
		// Does nothing for 0 or less. New groups start collapsed, so call it again whenever the
		// count grows.
		for (int i = 0; i < groupCount; i++) {
			expandGroup(i);
		}
	}
}
