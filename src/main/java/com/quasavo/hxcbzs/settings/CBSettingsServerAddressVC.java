/*
 * Edits the server address preference through one edit box, tagged 11. The box shows the stored
 * value when one exists, and each non-empty change is saved straight back to
 * PREF_TEST_SERVERADDRESS.
 */
package com.quasavo.hxcbzs.settings;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBSettingsServerAddressVC extends CBTransBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        setTitleText("修改服务器地址");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);

        createCardWithTitle(null, 1);
        setCardTopMarginWithTag(1, dpToPx(40));
        createEditBoxWithTitle("服务器地址", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Normal, 1, "服务器地址",
                null, null);

        String serverAddress = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_TEST_SERVERADDRESS, "");
        // The empty default also covers a preference that was never set, which leaves the box
        // blank.
        if (serverAddress.length() > 0) {
            setEditBoxWithTag(11, serverAddress);
        }

        canGoHome = false;
        refreshPage();
    }

    @Override
    protected void valueChangedWithTag(int tag, String newValue) {
        // An empty value is ignored, so clearing the box keeps the previously saved address
        // instead of erasing it.
        if (tag == 11 && newValue.length() > 0) {
            HXCBCommonJNI.share().prefsSetString(CBGlobal.PREF_TEST_SERVERADDRESS, newValue);
        }
    }

}
