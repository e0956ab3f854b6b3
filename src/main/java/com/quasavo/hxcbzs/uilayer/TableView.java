package com.quasavo.hxcbzs.uilayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 卡片式列表：分组为卡片（section），子项为行（row）。
 * The content comes from one object that is both the data source and the delegate, through an
 * internal adapter. Every section is always expanded.
 */
public class TableView extends GroupTableView {

	/**
	 * Supplies the sections, the rows and their views. Each section and each row may have its own
	 * view type, so a recycled view only comes back for the same type.
	 */
	public interface TableViewDataSource {
		public int numberOfSectionsInTableView(TableView tableView);

		public int numberOfRowsInSection(TableView tableView, int section);

		public View cellForRowAtIndexPath(TableView tableView, int section,
				int row, boolean isLastChild, View convertView, ViewGroup parent,
				int height);

		public View viewForHeaderInSection(TableView tableView, int section,
				boolean isExpanded, View convertView, ViewGroup parent, int height);

		public int sectionType(TableView tableView, int section);

		public int sectionTypeCount(TableView tableView);

		public int cellType(TableView tableView, int section, int row);

		public int cellTypeCount(TableView tableView);
	}

	/**
	 * Gives the heights of headers and rows and handles row selection.
	 */
	public interface TableViewDelegate {
		public int heightForHeaderInSection(TableView tableView, int section);

		public int heightForRowAtIndexPath(TableView tableView, int section,
				int row);

		public boolean didSelectRowAtIndexPath(TableView tableView,
				View convertView, int section, int row, long id);

		public boolean isChildSelectable(TableView tableView, int section,
				int row);
	}

	private TableViewDelegate mDelegate = null;
	private TableViewDataSource mDataSource = null;
	private TableAdapter mAdapter = null;

	public TableView(Context context) {
		super(context);

		initTableView();
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initTableView();
	}

	public TableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initTableView();
	}

	private void initTableView() {
		setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Without a delegate the click is not consumed, and the list handles it its usual
				// way.
				if (mDelegate == null)
					return false;
				return mDelegate.didSelectRowAtIndexPath(TableView.this, v,
						groupPosition, childPosition, id);
			}
		});
	}

	/**
	 * Installs one object as both delegate and data source. It can be called again: a new adapter
	 * is set each time, which also drops the recycled views, and all sections are expanded.
	 */
	public <T extends TableViewDelegate & TableViewDataSource> void setDelegate(T delegate) {
		// Both fields are set before the adapter is made, as the adapter and the expand below call
		// into them at once.
		mDelegate = delegate;
		mDataSource = delegate;

		mAdapter = new TableAdapter();
		setAdapter(mAdapter);
		// A new adapter starts with every group collapsed.
		setAllExpandGroup(mAdapter.getGroupCount());
	}

	/**
	 * 刷新数据，并展开全部分组
	 */
	public void reload() {
		if (mAdapter != null) {
			// Sections the data source has added start collapsed; this opens them too.
			mAdapter.notifyDataSetChanged();
			setAllExpandGroup(mAdapter.getGroupCount());
		}
	}

	/**
	 * Adds a transparent, non-selectable footer of the given height in pixels, so the last card
	 * can scroll up above a keyboard.
	 */
	public void addOffsetView(int height) {
		View offsetView = new View(getContext());
		offsetView.setBackgroundColor(Color.TRANSPARENT);
		offsetView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		// Null data and false keep the footer out of clicks and selection. On older platforms a
		// footer must be added before setDelegate sets the adapter.
		addFooterView(offsetView, null, false);
	}

	//
	// Adapter
	//
	private class TableAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// The adapter is only made in setDelegate, so mDataSource is set by the time any of
			// these run.
			return mDataSource.numberOfSectionsInTableView(TableView.this);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mDataSource.numberOfRowsInSection(TableView.this, groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			// No items are kept here; views come from the data source by position.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		/**
		 * Ids are positions.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids restart at 0 in each section, so the id given to didSelectRowAtIndexPath
			// equals the row: row 2 of section 1 has id 2.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * The data source may give no header view; an empty view of the header height stands in
		 * for it.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The height is fetched first so the data source can size the view it returns.
			int height = mDelegate.heightForHeaderInSection(TableView.this, groupPosition);
			View view = mDataSource.viewForHeaderInSection(TableView.this,
					groupPosition, isExpanded, convertView, parent, height);
			if (view == null) {
				view = new View(getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			int height = mDelegate.heightForRowAtIndexPath(TableView.this,
					groupPosition, childPosition);
			return mDataSource.cellForRowAtIndexPath(TableView.this,
					groupPosition, childPosition, isLastChild, convertView,
					parent, height);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return mDelegate.isChildSelectable(TableView.this, groupPosition,
					childPosition);
		}

		@Override
		public int getGroupType(int groupPosition) {
			// Types must lie from 0 to sectionTypeCount - 1, and cell types from 0 to
			// cellTypeCount - 1, as the list's recycler indexes its views by them.
			return mDataSource.sectionType(TableView.this, groupPosition);
		}

		@Override
		public int getGroupTypeCount() {
			return mDataSource.sectionTypeCount(TableView.this);
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return mDataSource.cellType(TableView.this, groupPosition, childPosition);
		}

		@Override
		public int getChildTypeCount() {
			return mDataSource.cellTypeCount(TableView.this);
		}
	}
}
