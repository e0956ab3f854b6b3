/*
 * A read-only row that shows a title, value, unit and note.
 */
package com.quasavo.hxcbzs.trans.model;

public class CBUICardItemLabel extends CBUICardItem {
	public String title;
	public String value;
	public String unit;
	public String note;
	public CBUINoteStyle noteStyle;
	
	private CBUICardItemLabel(int tag,CBUICardItemType type)
	{
		super(tag,type);
	}
	
	/**
	 * Same as the six-argument form but uses CBUINoteStyle_Normal.
	 */
	public CBUICardItemLabel(int tag, String title, String value, String unit, String note) {
		super(tag,CBUICardItemType.CBUICardItemType_Label);
		this.title = title;
		this.value = value;
		this.unit = unit;
		this.note = note;
		this.noteStyle = CBUINoteStyle.CBUINoteStyle_Normal;
	}	
	
	/**
	 * Takes the note style from the caller instead of defaulting to Normal.
	 */
	public CBUICardItemLabel(int tag, String title, String value, String unit, String note, CBUINoteStyle noteStyle) {
		super(tag,CBUICardItemType.CBUICardItemType_Label);
		this.title = title;
		this.value = value;
		this.unit = unit;
		this.note = note;
		this.noteStyle = noteStyle;
	}	
}
