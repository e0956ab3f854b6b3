/*
 * Shows fixed contact details and a greeting with the business name fetched through the native
 * layer. A non-empty name is cached in preferences under "BusinessName"; a null or empty one falls
 * back to that cached value, or to "用户" if nothing is cached.
 */
package com.quasavo.hxcbzsxdb.settings;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBSettingsContactUsVC extends CBTransBaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_tableview);
		
		this.setTitleText("联系我们");
		
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);
		
		this.createCardWithTitle("联系我们", 1);
		this.createLabelFieldWithTitle("邮箱地址", 1, 1, "support@contact.example", null, null);
		this.createLabelFieldWithTitle("联系电话", 2, 1, "000-00000000", null, null);
		
		HXCBCommonString businessName = new HXCBCommonString();
		HXCBCommonJNI.share().transGetBusinessName(businessName);
		if (null != businessName.value && 0 != businessName.value.length()) {
			HXCBCommonJNI.share().prefsSetString("BusinessName", businessName.value);
		} else {
			businessName.value = HXCBCommonJNI.share().prefsGetString("BusinessName", "用户");
		}
		createNoteWithTitle(null, 10, "亲爱的" + businessName.value +"您好，感谢您使用小店宝App，在使用过程中遇到任何问题，我们都会尽心尽力地帮助您解决，欢迎通过上面的方式与我们取得联系。");
		
		canGoHome = false;
		this.refreshPage();
	}

}
