/*
 * Shows the result page for a failed broadcast-TV top-up: an error block with the failure message,
 * a card repeating the customer number, name, amount and fee from the transaction object at index
 * 0, and one OK button that leaves through homeBarButtonClicked. If that object is null, no layout
 * is set and the screen stays empty.
 */
package com.quasavo.hxcbzsxdb.gd;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBGDPaymentFailVC extends CBTransBaseActivity {
    private String failedReason = "";
    private CBGDTranObject tran = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tran = (CBGDTranObject)getTranObject(0);
        if (tran != null) {
            // get string param
            String[] params = getIntent().getStringArrayExtra("Values");
            // The caller must supply a "Values" string array with at least two entries; the second
            // is shown as the failure text.
            failedReason = params[1];
            
            // content view
            setContentView(R.layout.activity_tableview);
            setTitleText("广电充值");
            createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
            
            // Tag 1 is this error block, whose title width is set below alongside card 2.
            createErrorWithTitle(null, 1, failedReason);
            
            createCardWithTitle("充值信息", 2);
            createLabelFieldWithTitle("客户编号", 21, 2, tran.customNo, null, null);
            createLabelFieldWithTitle("客户姓名", 22, 2, tran.customName, null, null);
            createLabelFieldWithTitle("充值金额", 23, 2, tran.amount, "元", null);
            createLabelFieldWithTitle("手续费", 24, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
            createButtonWithTitle("确定", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next
                    next();
                }
            });
            
            canGoBack = false;
            
            setCardTitleWidthWithTag(1, dpToPx(110));
            setCardTitleWidthWithTag(2, dpToPx(110));
            
            // Runs last, once every item and title width is in place.
            refreshPage();
        }
    }
    
    private void next() {
        homeBarButtonClicked(); 
    }

}
