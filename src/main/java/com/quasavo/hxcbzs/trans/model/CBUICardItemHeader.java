/*
 * A section header row holding a title; unlike the base default, it draws no separator line.
 */
package com.quasavo.hxcbzs.trans.model;

public class CBUICardItemHeader extends CBUICardItem {
	public String title;
	
	private CBUICardItemHeader(int tag,CBUICardItemType type)
	{
		super(tag,type);
	}
	
	public CBUICardItemHeader(int tag, String title)
	{
		super(tag,CBUICardItemType.CBUICardItemType_Header);
		this.title = title;
		separateLine = false;
	}
}
