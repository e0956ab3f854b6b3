/*
 * A card row of kind Button that carries a title, an OK or Cancel style and a click listener.
 */
package com.quasavo.hxcbzs.trans.model;

import android.view.View;

public class CBUICardItemButton extends CBUICardItem {
	public CBUIButtonType buttonType;
	public String title;
	public View.OnClickListener listener;
	
	/**
	 * Private, so outside code must use the public constructor, which fixes the kind to Button.
	 */
	private CBUICardItemButton(int tag,CBUICardItemType type)
	{
		super(tag,type);
	}
	
	public CBUICardItemButton(int tag, String title, CBUIButtonType buttonType, View.OnClickListener listener)
	{
		super(tag,CBUICardItemType.CBUICardItemType_Button);
		this.title = title;
		this.buttonType = buttonType;
		this.listener = listener;		
	}
}
