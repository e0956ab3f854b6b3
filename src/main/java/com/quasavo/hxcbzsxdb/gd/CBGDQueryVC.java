/*
 * Collects a query type and number for a broadcast-TV top-up, checks them, and looks up the
 * customer through commonJNI.transGDQuery on a worker thread. The picker (tag 11) sets queryType
 * as row + 1, which also switches the input type and the integer setting of the number box (tag
 * 12); valueChangedWithTag keeps queryNo in step with that box. next() needs a valid session and a
 * passing checkValidation. On a zero return it builds a CBGDTranObject from the outputs and pushes
 * it, serialized, to CBGDReadInfoVC; otherwise it shows the error message. After a logon screen
 * returns with result code 1, next() runs again.
 */
package com.quasavo.hxcbzsxdb.gd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CBGDQueryVC extends CBTransBaseActivity {
    /**
     * The values are 1 for ID card, 2 for mobile number, 3 for customer number and 4 for smart
     * card number, matching picker rows 0 to 3.
     */
    private int queryType;
    private String queryNo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // content view
        setContentView(R.layout.activity_tableview);
        setTitleText("广电充值");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
        
        createCardWithTitle("缴费查询", 1);
        
        createEditBoxWithTitle("查询类型", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_SignlePicker, 1, "选择查询类型", null, null);
        setEditBoxWithTagPicker(11, new ArrayList<>(Arrays.asList("身份证号码", "手机号码", "客户编号", "智能卡号")));
        setAccessaryTypeWithTag(11, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, null);
        // Starts as 2 (mobile) to match setEditBoxWithTagPicker(11, 1) below, since pickerChanged
        // maps row 1 to type 2.
        queryType = 2;
        setEditBoxWithTagPicker(11, 1);
        
        createEditBoxWithTitle("查询号码", 12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_CardNumber, 1, "请输入查询号码", null, null);
        setEditBoxWithTag(12, 11);
        // The note (tag 101) asks users to type '.' in place of X for ID numbers; its height is
        // reduced by 50 dp further down.
        createNoteWithTitle(null, 101, "当查询类型为身份证时, 用.代替X输入!");
        
        createButtonWithTitle("下一步", 2, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next
                next();
            }
        });
        
        setCardTitleWidthWithTag(1, dpToPx(90));
        
        setDeltaHeightWithTag(101, -dpToPx(50));
        
        refreshPage();
    }
    
    protected void next() {
        stopEditing();
        
        // sessionIsValid is checked first, so validation runs only with a live session.
        if (sessionIsValid() && checkValidation()) {
            startIndicatorWithMessage("查询中");
            dispatch_async_thread(new CBBaseActivity.ThreadListener() {

                @Override
                public void onThreadRun() {
                    HXCBCommonError error = new HXCBCommonError();
                    
                    // These are zero-initialised outputs for the call below; their values are
                    // divided by 100 when copied into the transaction.
                    Double totalArrears = new Double(0);
                    Double balance = new Double(0);                    
                    HXCBCommonString customNo = new HXCBCommonString();
                    HXCBCommonString customName = new HXCBCommonString();
                    HXCBCommonString customAddr = new HXCBCommonString();
                    
                    ret = commonJNI.transGDQuery(CBBusinessUtil.getUserSessionUserId(), queryType, queryNo, totalArrears, balance, customNo, customName, customAddr, error);
                    
                    dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {

                        @Override
                        public void onMainThreadRun() {
                            stopIndicator();
                            if (ret == 0) {
                                // success
                                CBGDTranObject tran = new CBGDTranObject();
                                // Both amounts are divided by 100, so a returned 12345 becomes
                                // 123.45.
                                tran.totalArrears = totalArrears / 100;
                                tran.balance = balance / 100;
                                tran.customNo = customNo.value;
                                tran.customName = customName.value;
                                tran.customAddr = customAddr.value;
                                
                                push(CBGDReadInfoVC.class, new String[]{CBGlobal.objectToString(tran)});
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
        boolean result = true;
        String errorHint;
        String mobileHint = "请输入11位手机号码";
        String customNoHint = "请输入客户编号";
        String idNoHint = "请输入证件号码";
        
        // Each case sets errorHint for the shared alert below, except that case 1 returns early
        // with its own wrong-length message.
        switch (queryType) {
        case 1:
            if (queryNo == null || queryNo.length() == 0) {
                errorHint = idNoHint;
                result = false;
            } else if (queryNo.length() != 15 && queryNo.length() != 18) {
                setEditBoxWithTag(12, "请输入正确长度的身份证号码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
                return false;
            } else {
                errorHint = null;
            }
            break;
        case 2:
            if (queryNo == null || queryNo.length() != 11) {
                errorHint = mobileHint;
                result = false;
            } else {
                errorHint = null;
            }
            break;
        case 3:
            if (queryNo == null || queryNo.length() == 0) {
                errorHint = customNoHint;
                result = false;
            } else {
                errorHint = null;
            }
            break;
        // Type 4 (smart card) and any other value get no check, so even a null queryNo passes.
        default:
            errorHint = null;
        }
        
        // A null hint clears any earlier alert on the number box.
        if (errorHint != null) {
            setEditBoxWithTag(12, errorHint, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
        } else {
            setEditBoxWithTag(12, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
        }
        
        return result;
    }
    
    @Override
    protected void valueChangedWithTag(int tag, String value) {
        if (tag == 12) {
            queryNo = value;
        }
    }
    
    @Override
    protected void pickerChanged(int tag, int section, int row) {
        if (tag == 11) {
            // Rows 0 to 3 map to types 1 to 4. ID numbers get the ID input type with 18, mobile
            // numbers get 11, and the rest get 0.
            queryType = row + 1;
            switch (queryType) {
            case 1:
                setEditBoxWithTag(12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_IDNumber);
                setEditBoxWithTag(12, 18);
                break;
            case 2:
                setEditBoxWithTag(12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_CardNumber);
                setEditBoxWithTag(12, 11);
                break;
            default:
                setEditBoxWithTag(12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_CardNumber);
                setEditBoxWithTag(12, 0);
                break;
            }
        }
    }
    
    @Override 
    protected void onActivityResult(int requestCode , int resultCode , Intent data){
        // Repeats the query when the logon request comes back with result code 1; super still runs
        // for every result.
        if (requestCode == INTENT_CODE_LOGON && resultCode == 1) {
            // next
            next();
        }
        
        super.onActivityResult(requestCode , resultCode , data); 
    }
}
