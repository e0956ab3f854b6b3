/*
 * A custom row that shows a list of title and value pairs, each with its own colors; the public
 * constructor fixes the kind to Custom.
 */
package com.quasavo.hxcbzs.trans.model;

import android.graphics.Color;

import java.util.List;

/**
 * 自定义
 */
public class CBUICardItemCustom extends CBUICardItem{


	public List<CustomObject> listData;


	private CBUICardItemCustom(int tag,CBUICardItemType type)
	{
		super(tag,type);
		listData = null;
	}

	public CBUICardItemCustom(int tag, List<CustomObject> listData) {
		super(tag,CBUICardItemType.CBUICardItemType_Custom);
		// Keeps the given list reference as it is.
		this.listData = listData;
	}
	public static class CustomObject{
		public String title;
		public String value;
		/**
		 * Both colors stay black unless the caller sets them.
		 */
		public int titleColor = Color.BLACK;
		public int valueColor = Color.BLACK;


	}

	public enum CBBankCardCustomType {
		CBBankCardCustomType_Entry,
		CBBankCardCustomType_Expend,

	};


}
