/*
 * Shows the success page of a broadcast-TV top-up: a success block, a card with the customer
 * number, name, amount and fee taken from the transaction object at index 0, and an OK button that
 * calls homeBarButtonClicked. If that object is null, no layout is set and the page stays blank.
 */
package com.quasavo.hxcbzsxdb.gd;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBGDPaymentOKVC extends CBTransBaseActivity {
    private CBGDTranObject tran = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tran = (CBGDTranObject)getTranObject(0);
        if (tran != null) {
            setContentView(R.layout.activity_tableview);
            setTitleText("广电充值");
            createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
            
            createSuccessWithTitle(null, 1, "充值成功");
            
            createCardWithTitle("充值信息", 2);
            createLabelFieldWithTitle("客户编号", 21, 2, tran.customNo, null, null);
            createLabelFieldWithTitle("客户姓名", 22, 2, tran.customName, null, null);
            createLabelFieldWithTitle("充值金额", 23, 2, tran.amount, "元", null);
            // realFee is a double, so it goes through CBMoney.convertFromDouble, while amount is
            // already a string.
            createLabelFieldWithTitle("手续费", 24, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
            createButtonWithTitle("确定", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next
                    next();
                }
            });
            
            // Clears the inherited canGoBack flag; the button is the only exit this class wires
            // up.
            canGoBack = false;
            
            setCardTitleWidthWithTag(1, dpToPx(110));
            setCardTitleWidthWithTag(2, dpToPx(110));
            
            refreshPage();
        }
    }
    
    private void next() {
        homeBarButtonClicked(); 
    }

}
