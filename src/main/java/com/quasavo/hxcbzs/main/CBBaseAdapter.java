/*
 * Shows a list of string-keyed maps in an Android list or grid, one row per map. Building each
 * row's view is left to a CBBaseInterface callback. getView asks the callback for a new view when
 * nothing is recycled, and has it refill a recycled one, so the callback alone decides the row
 * layout.
 */
package com.quasavo.hxcbzs.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class CBBaseAdapter extends BaseAdapter {
	
	/**
	 * Implemented by a screen to build or refill the row for position; convertView is null when a
	 * new view is wanted.
	 */
	public interface CBBaseInterface {
		
		public View Item(CBBaseAdapter adapter, View convertView, int position);
	}
	
	private List<Map<String, Object>> mData;
	private Context mContext;
	private CBBaseInterface mBaseInterface;
	
	/**
	 * The list is kept by reference, so later edits by the caller appear after
	 * notifyDataSetChanged.
	 */
	public CBBaseAdapter(Context ctx, List<Map<String, Object>> data, CBBaseInterface baseInterface) {
		mData = data;
		mContext =ctx;
		mBaseInterface = baseInterface;
	}
	
	/**
	 * Without an interface here, setLYMBaseInterface supplies the callback before rows are drawn.
	 */
	public CBBaseAdapter(List<Map<String, Object>> data, CBBaseInterface baseInterface) {
		mData = data;
		mBaseInterface = baseInterface;
	}
	
	public CBBaseAdapter(Context ctx, List<Map<String, Object>> data) {
		mData = data;
		mContext =ctx;
	}
	public CBBaseAdapter(List<Map<String, Object>> data) {
		mData = data;
	}
	
	public void setLYMBaseInterface(CBBaseInterface baseInterface) {
		
		mBaseInterface = baseInterface;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mBaseInterface != null) {
			if (convertView == null) {
				view = convertView = mBaseInterface.Item(this, null, position);
			} else {
				// A recycled view is refilled in place; its returned value is not used.
				mBaseInterface.Item(this, convertView, position);
				view = convertView;
			}
		}
		return view;
	}
}
