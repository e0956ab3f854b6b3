/*
 * Builds a fixed contact page with a single card. The card holds two read-only label rows, an
 * email address and a phone number, and a note paragraph follows it. Nothing on the page is
 * editable or reacts to input, so the activity only overrides onCreate.
 */
package com.quasavo.hxcbzs.settings;

import android.os.Bundle;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBSettingsContactUsVC extends CBTransBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        setTitleText("联系我们");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);

        createCardWithTitle("联系我们", 1);
        createLabelFieldWithTitle("邮箱地址", 1, 1, "contact@company.example", null, null);
        createLabelFieldWithTitle("联系电话", 2, 1, "0000-00000000", null, null);
        final String contactText = "亲爱的用户您好，感谢您使用本App，在使用过程中遇到任何问题，我们都会尽心尽力地帮助您解决，欢迎通过上面的方式与我们取得联系。";
        createNoteWithTitle(null, 10, contactText);
        canGoHome = false;
        refreshPage();
    }

}
