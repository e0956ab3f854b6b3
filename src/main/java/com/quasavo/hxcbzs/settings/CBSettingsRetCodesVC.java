/*
 * Edits seven per-step return codes, which are stored together as one JSON object under
 * PREF_TEST_RETCODES with keys "1" to "7". onCreate loads that object through initMap and fills
 * edit boxes tagged 11 to 17. Each edit updates the matching key, writes the whole object back and
 * sends all seven codes to the native layer again.
 */
package com.quasavo.hxcbzs.settings;

import android.os.Bundle;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CBSettingsRetCodesVC extends CBTransBaseActivity {
    /**
     * Holds the codes as strings keyed by step number. initMap builds it once, and later edits
     * change it in place.
     */
    private JSONObject mTransCodeJSON = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        setTitleText("设置返回码");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);

        createCardWithTitle(null, 1);
        setCardTopMarginWithTag(1, dpToPx(20));

        try {
            initMap();

            // Step i gets tag i + 10, so step 1 is tag 11 and step 7 is tag 17, the mapping
            // valueChangedWithTag's switch depends on. If the stored JSON lacks a key, getString
            // throws, the loop stops at that step and the later boxes are never created.
            for (int i = 1; i <= 7; i++) {
                int tag = i + 10;
                createEditBoxWithTitle("第" + i + "步", tag, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Normal, 1,
                        "返回码", null, null);
                setEditBoxWithTag(tag, 4);
                setEditBoxWithTag(tag, mTransCodeJSON.getString(String.valueOf(i)));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        canGoHome = false;
        refreshPage();
    }

    /**
     * Stored bytes are decoded with the platform default charset. With nothing stored, every step
     * defaults to "0", and that default is only saved once the first edit happens.
     */
    private void initMap() throws JSONException {
        byte[] data = HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_TEST_RETCODES);
        if (data != null) {
            String jsonStr = new String(data);
            mTransCodeJSON = new JSONObject(jsonStr);
        }
        else {
            mTransCodeJSON = new JSONObject();
            for (int i = 0; i < 7; i++) {
                mTransCodeJSON.put(String.valueOf(i + 1), "0");
            }
        }
    }

    @Override
    protected void valueChangedWithTag(int tag, String newValue) {
        super.valueChangedWithTag(tag, newValue);
        try {
            switch (tag) {
            case 11: {
                mTransCodeJSON.put("1", newValue);
            }
                break;
            case 12: {
                mTransCodeJSON.put("2", newValue);
            }
                break;
            case 13: {
                mTransCodeJSON.put("3", newValue);
            }
                break;
            case 14: {
                mTransCodeJSON.put("4", newValue);
            }
                break;
            case 15: {
                mTransCodeJSON.put("5", newValue);
            }
                break;
            case 16: {
                mTransCodeJSON.put("6", newValue);
            }
                break;
            case 17: {
                mTransCodeJSON.put("7", newValue);
            }
                break;
            }

            // The full object is saved on every call, even for a tag outside 11 to 17, which
            // leaves it unchanged.
            HXCBCommonJNI.share().prefsSetData(CBGlobal.PREF_TEST_RETCODES, mTransCodeJSON.toString().getBytes());

            // A non-numeric value such as "" or "abc" is sent as 0, as an unset step is.
            for (int i = 0; i < 7; i++) {
                // For example, typing "05" in the third box stores "05" under "3" and sends step 3
                // with code 5.
                HXCBCommonJNI.share().transExpectRetCode(i + 1, mTransCodeJSON.optInt(String.valueOf(i + 1)), 0);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
