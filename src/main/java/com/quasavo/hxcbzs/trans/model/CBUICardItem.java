/*
 * Base for every row shown in a UI card: it holds the row kind, tags, index path, visibility,
 * separator, height delta and click action. It also declares the enums its subclasses use for
 * note, button, accessory and edit box styles. Subclasses pass a kind to this constructor, most of
 * them a fixed one. CBUICard reads hidden when counting and indexing visible rows.
 */
package com.quasavo.hxcbzs.trans.model;

import android.view.View;

public class CBUICardItem {	
	public enum CBUICardItemType{
		CBUICardItemType_SuccessMessage,
		CBUICardItemType_ErrorMessage,
		CBUICardItemType_AlertMessage,
		CBUICardItemType_NoteMessage,
		CBUICardItemType_Header,
		CBUICardItemType_Label,
		CBUICardItemType_EditBox,
		CBUICardItemType_CheckBox,
		CBUICardItemType_Button,
		CBUICardItemType_Image,
		CBUICardItemType_Custom,
	};
	
	public enum CBUINoteStyle {
		CBUINoteStyle_Normal,
		CBUINoteStyle_Alert,
	};
	
	public enum CBUIButtonType {
		CBUIButtonType_OK,
		CBUIButtonType_Cancel,
	};
	
	public enum CBUICardItemAccessoryType {
		CBUICardItemAccessory_None,
		CBUICardItemAccessory_DisclosureIndicator,
	};


	public enum CBUIEditBoxType {

		CBUIEditBox_Normal,
		CBUIEditBox_Amount,//金额输入用
		CBUIEditBox_Amount_Number,//金额输入用
		CBUIEditBox_Number,//端口号输入，非留空带输入限制
		CBUIEditBox_CardNumber,//卡号输入
		CBUIEditBox_IDNumber,//身份证输入
		CBUIEditBox_Password,//密码输入
		CBUIEditBox_Phone,//联系电话输入
		CBUIEditBox_DigitPassword,//6位数字密码输入
		CBUIEditBox_DigitPassword_Pinpad,//用于6位数字密码输入controller滑动判断
		CBUIEditBox_Pinpad,

		CBUIEditBox_Verification,//验证码输入

		CBUIEditBox_DateTimePicker,//日期时间选择
		CBUIEditBox_DatePicker,//日期选择
		CBUIEditBox_TimePicker,//时间选择

		CBUIEditBox_ListView,//列表选择框
		CBUIEditBox_SignlePicker,//单列选择器

	};

    public NSIndexPath indexPath;
	public boolean hidden;	
	public CBUICardItemType type;
	public int tag;
	public int cardTag;
	public boolean separateLine;
	public float deltaHeight;
	public boolean emphasised;
	public CBUICardItemAccessoryType accessoryType;
		
	public Object objectHolder;
	public View.OnClickListener selectAction;
	
	/**
	 * Defaults are a separator line, no height delta, no accessory and no select action; hidden
	 * and emphasised start false and cardTag starts at 0.
	 */
	public CBUICardItem(int tag,CBUICardItemType type)
	{
		// NSIndexPath is an inner class, so each item creates its own, starting at section 0, row
		// 0.
		indexPath = new NSIndexPath();
		this.type = type;
		this.tag = tag;
		this.separateLine = true;
		this.deltaHeight = 0;
		this.accessoryType = CBUICardItemAccessoryType.CBUICardItemAccessory_None;
		this.selectAction = null;
	}


	/**
	 * section 为第几节，row 为某一节中的第几行
	 */
    public class NSIndexPath {
		public int section;
		public int row;
	}
}
