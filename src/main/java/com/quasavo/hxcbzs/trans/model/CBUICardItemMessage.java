/*
 * A message row with a title and text; the caller passes the kind, and it is not checked against
 * the four message kinds.
 */
package com.quasavo.hxcbzs.trans.model;

public class CBUICardItemMessage extends CBUICardItem {
	public String title;
	public String message;
	
	private CBUICardItemMessage(int tag,CBUICardItemType type)
	{
		super(tag,type);
	}

	public CBUICardItemMessage(int tag, String title, String message, CBUICardItemType type)
	{
		super(tag,type);
		this.title = title;
		this.message = message;
	}
}
