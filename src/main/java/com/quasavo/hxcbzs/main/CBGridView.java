/*
 * Inflates a layout whose root must be a GridView, as the cast requires. Depending on the
 * constructor, it leaves the grid without an adapter, attaches a given CBBaseAdapter, or builds a
 * SimpleAdapter. That SimpleAdapter copies each map's values under the from keys into the item
 * views with the matching to ids.
 */
package com.quasavo.hxcbzs.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CBGridView {

	private GridView gridView;
	public CBGridView(Context ctx, int gridViewLayout) {
		gridView = (GridView) LayoutInflater.from(ctx).inflate(gridViewLayout, null);
		
	}
	public CBGridView(Context ctx, int gridViewLayout, CBBaseAdapter adapter) {
		gridView = (GridView) LayoutInflater.from(ctx).inflate(gridViewLayout, null);
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
	}
	
	public CBGridView(Context ctx, int gridViewLayout, int gridviewItem, ArrayList<Map<String, Object>> data, String[] from, int[] to) {
		gridView = (GridView) LayoutInflater.from(ctx).inflate(gridViewLayout, null);
		if (gridView != null) {
			gridView.setAdapter(new SimpleAdapter(ctx, data, gridviewItem, from, to));
		}
	}
	
	
	public GridView getGridView() {
		return gridView;
	}
}
