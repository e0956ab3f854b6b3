/*
 * An input row: title, unit, note, placeholder, edit style, the bound EditText and its current
 * value, plus pin pad and picker data. Both public constructors fix the kind to EditBox and set
 * selectIndex to 0 and encrypted to false. The six-argument one leaves noteStyle null.
 */
package com.quasavo.hxcbzs.trans.model;

import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

public class CBUICardItemEditBox extends CBUICardItem {
	public String title;
	public EditText editText;
	public String value;
	public String placeHolder;
	public String unit;
	public String note;
	public int fixedLength;
    public boolean encrypted;
	public CBUIEditBoxType editType;
	public CBUINoteStyle noteStyle;


	public String pinpadPinblock;
	public String pinpadWorkingKey;
	public String pinpadPan;
	public String pinpadKeyDiv;
    public int amountMultiple;

	/**
	 * Options for the single-column picker style; no constructor sets this field.
	 */
	public List<String> signleArray;
	/**
	 * Private, so only this class can choose another kind.
	 */
	private CBUICardItemEditBox(int tag,CBUICardItemType type)
	{
		super(tag,type);
		this.fixedLength = 0;
	}

	public CBUICardItemEditBox(int tag, String title, CBUIEditBoxType editType, String placeHolder, String unit, String note) {
		super(tag,CBUICardItemType.CBUICardItemType_EditBox);
		selectIndex = 0;
		this.title = title;
		this.editType = editType;
		this.placeHolder = placeHolder;
		this.unit = unit;
		this.note = note;
        this.encrypted = false;
	}
    public CBUICardItemEditBox(int tag, String title, CBUIEditBoxType editType, String placeHolder, String unit, String note,CBUINoteStyle noteStyle) {
        super(tag,CBUICardItemType.CBUICardItemType_EditBox);
        selectIndex = 0;
        this.title = title;
        this.editType = editType;
        this.placeHolder = placeHolder;
        this.unit = unit;
        this.note = note;
        this.noteStyle = noteStyle;
        this.encrypted = false;
    }




	public int selectIndex;
	public TextWatcher mTextWatcher = null;

}
