/*
 * A check box row with a title, a note and a click listener; the public constructor fixes the kind
 * to CheckBox and starts the box unchecked.
 */
package com.quasavo.hxcbzs.trans.model;

import android.view.View;

public class CBUICardItemCheckBox extends CBUICardItem {


	public String  note;
	public boolean checked;

	public View.OnClickListener listener;
	public String title;

	private CBUICardItemCheckBox(int tag,CBUICardItemType type)
	{
		super(tag,type);
	}

	public CBUICardItemCheckBox(int tag, String title, String note, View.OnClickListener listener) {
		super(tag,CBUICardItemType.CBUICardItemType_CheckBox);
		this.title = title;
		this.note = note;
		this.listener = listener;
		checked = false;
	}
}
