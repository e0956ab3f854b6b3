/*
 * Groups UI card items under a title, with layout widths and margins. Callers can count and index
 * only the items not marked hidden, separately from the card's own hidden flag.
 */
package com.quasavo.hxcbzs.trans.model;

import java.util.ArrayList;
import java.util.List;

public class CBUICard {
	private List<CBUICardItem> mItems = null;
	public boolean hidden;
	public String title;
	public int tag;
	
	public float titleWidth;		
	public float unitWidth;

	public float leftMargin     = 0;
	public float rightMargin	= 0;
	public float topMargin		= 0;
	public float bottomMargin	= 0;
	
	public CBUICard(String title)
	{
		this.title = title;
		this.hidden = false;		
		mItems = new ArrayList<CBUICardItem>();
	}
	
	public CBUICard(String title, int inTag) {
		this.title = title;
		this.hidden = false;
		this.tag = inTag;
		mItems = new ArrayList<CBUICardItem>();
	}

	/**
	 * Null items are ignored.
	 */
	public void addItem(CBUICardItem aItem)
	{
		if (aItem != null) {
			mItems.add(aItem);
		}		
	}
	
	/**
	 * Returns the internal list itself, so changes made through it affect the card and skip
	 * addItem's null check.
	 */
	public List<CBUICardItem> getItems() {
		return mItems;
	}	
	
	public int visibleItemCount()
	{
		int count = 0;
		for (CBUICardItem item : mItems)
		{
			if (item.hidden == false)
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * location counts visible items only. With A visible, B hidden and C visible, 0 gives A and 1
	 * gives C; 2 or a negative value gives null.
	 */
	public CBUICardItem getVisibleItem(int location)
	{
		CBUICardItem resultItem = null;
		int count = 0;
		for (int i = 0; i < mItems.size(); i++) {
			CBUICardItem item = mItems.get(i);
			if (item.hidden == false) {
				if (location == count) {
					resultItem = item;
					break;
				}
				count++;
			}
		}
		return resultItem;
	}
}
