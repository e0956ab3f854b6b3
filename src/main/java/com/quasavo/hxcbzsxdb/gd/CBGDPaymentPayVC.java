/*
 * Confirms a broadcast-TV top-up order and pays it. onCreate lays out the order card from the
 * transaction object at index 0 plus one input box (tag 21), and valueChangedWithTag copies that
 * input into payChk. next() validates payChk, then calls commonJNI.transCGBPay on a worker thread
 * and handles the outcome on the main thread. On success, and also when the error code is 93, the
 * transaction is serialized with CBGlobal.objectToString and pushed to CBGDPaymentOKVC; other
 * failures show an alert.
 */
package com.quasavo.hxcbzsxdb.gd;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBGDPaymentPayVC extends CBTransBaseActivity {
    private CBGDTranObject tran = null;
    /**
     * Holds the latest text of edit box 21; null until the user types.
     */
    private String payChk = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tran = (CBGDTranObject)getTranObject(0);
        if (tran != null) {
            setContentView(R.layout.activity_tableview);
            setTitleText("广电充值");
            createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Confirmation);
            
            createCardWithTitle("订单详情", 1);
            createLabelFieldWithTitle("客户编号", 11, 1, tran.customNo, null, null);
            createLabelFieldWithTitle("客户姓名", 12, 1, tran.customName, null, null);
            createLabelFieldWithTitle("充值金额", 13, 1, tran.amount, "元", null);
            setSeparateLineWithTag(13, false);
            setEmphasisedWithTag(13, true);
            
            createLabelFieldWithTitle("手续费", 14, 1, CBMoney.convertFromDouble(tran.realFee), "元", null);
            setSeparateLineWithTag(14, false);
            
            // The order total parses tran.amount, adds realFee and formats the sum; for example,
            // an amount of 100.00 with a fee of 1.5 gives 101.5 before formatting.
            createLabelFieldWithTitle("订单金额", 15, 1, CBMoney.convertFromDouble(CBMoney.convertFromString(tran.amount) + tran.realFee), "元", null);
            setEmphasisedWithTag(15, true);
            
            createCardWithTitle(null, 2);
            createEditBoxWithTitle("支付验证码", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_CardNumber, 2, "签约手机号码", null, null);
            setEmphasisedWithTag(21, true);
            
            createButtonWithTitle("签约卡支付", 2, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next
                    next();
                }
            });
            
            setCardTitleWidthWithTag(1, dpToPx(110));
            setCardTitleWidthWithTag(2, dpToPx(110));
            
            refreshPage();
        }
    }
    
    private void next() {
        // Ends any active edit before checkValidation reads payChk, which changes only through
        // valueChangedWithTag.
        stopEditing();
        
        if (checkValidation()) {
            startIndicatorWithMessage("支付中");
            dispatch_async_thread(new CBBaseActivity.ThreadListener() {

                @Override
                public void onThreadRun() {
                    HXCBCommonError error = new HXCBCommonError();
                    HXCBCommonString tranPayInfo = new HXCBCommonString();
                    
                    // Sends the session user id, payChk, tran.tranKey and tran.getTranInfo();
                    // tranPayInfo and error are filled as outputs.
                    ret = commonJNI.transCGBPay(CBBusinessUtil.getUserSessionUserId(), payChk, tran.tranKey, tran.getTranInfo(), tranPayInfo, error);
                    
                    dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
                        @Override
                        public void onMainThreadRun() {
                            stopIndicator();
                            
                            // error code 93 still goes on to the result page
                            if (ret == 0 || error.errorCode == 93) {
                                // Only a zero return stores the pay info, so on code 93 the pushed
                                // object keeps its earlier payTranInfo.
                                if (ret == 0) {
                                    tran.payTranInfo = tranPayInfo.value;
                                }
                                push(CBGDPaymentOKVC.class, new String[]{CBGlobal.objectToString(tran)});
                            } else {
                                // show error
                                showAlertWithMessage(error.localizedErrorMessage());
                            }
                        }
                    });
                }
            });
        }
    }
    
    private boolean checkValidation() {
        boolean ret = true;
        
        // payChk must be exactly 11 characters. Null or any other length puts an alert note on tag
        // 21, while a valid value clears the note.
        if (payChk == null || payChk.length() != 11) {
            setEditBoxWithTag(21, "输入签约手机号", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
            ret = false;
        } else {
            setEditBoxWithTag(21, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
        }
        
        return ret;
    }
    
    @Override
    protected void valueChangedWithTag(int tag, String value) {
        // Only tag 21 is tracked; other tags are ignored.
        if (tag == 21) {
            payChk = value;
        }
    }
}
