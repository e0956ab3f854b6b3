/*
 * Supplies the base main screen with its ad images, two pages of service tiles with their titles,
 * and the screen each tile tap opens. It also finishes gas and ZST transactions that were left
 * pending. At start-up it configures the shared JNI instance and issues a wait-for-connect
 * request. recoverTran reads a serialized gas or ZST record from JNI-backed preferences and, based
 * on its recoverAction, shows a prompt that resumes it. The ZST write notification makes its JNI
 * call on a worker thread and puts the code in the inherited ret field. It then reacts on the main
 * thread, where it rewrites or deletes the stored record.
 */
package com.quasavo.hxcbzsxdb;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMainViewController;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.common.DLog;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWaitCardVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteConfirmVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteFailVC;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBMainLogo;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.trans.pboc.CBPbocWaitCardVC;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzsxdb.gd.CBGDQueryVC;
import com.quasavo.hxcbzsxdb.settings.CBSettingsViewController;
import com.quasavo.hxcbzsxdb.zst.CBZSTPayFailVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTPayOKVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTWaitCardVC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDBMainViewController extends CBMainViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitleText("小店宝");

        // The user type and pin-pad mode are set on the shared JNI instance before waitConnect, so
        // the connect request is issued only after that configuration is in place.
        DLog.DEBUG = true;
        HXCBCommonJNI.share().transUserType(2);
        HXCBCommonJNI.share().transPinPadMode(2);
        waitConnect();
    }

    private void waitConnect()
    {
        // The listener body is empty, so whatever this request returns does not change the screen.
        CBTransRequest.getInstance().reqTransICRWaitConnect(0, new CBTransRequest.TransListener() {
            @Override
            public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
            }
        });
    }


    /**
     * Three drawable ids, shown in list order. They are wrapped in a new ArrayList, so the caller
     * gets a list it can resize.
     */
    protected List<Integer> getAdvsData() {
        return new ArrayList<Integer>
                (Arrays.asList
                        (
                                R.drawable.ad_01,
                                R.drawable.ad_02,
                                R.drawable.ad_03
                        )
                );
    }

    /**
     * The outer list index is the page and the inner index is the tile position. onItemClick
     * switches on those same two indexes, so adding or reordering tiles here needs the matching
     * case there.
     */
    protected List<List<Map<String, Object>>> getListData() {
        List<List<CBMainLogo>> listCB = new ArrayList<List<CBMainLogo>>();
        List<CBMainLogo> list = new ArrayList<CBMainLogo>(Arrays.asList(
                new CBMainLogo("燃气充值", R.drawable.gas_recharge),
                new CBMainLogo("广电充值", R.drawable.television_shopping),
                new CBMainLogo("中山通充值", R.drawable.zhong_shan)
        ));
        listCB.add(list);

        List<CBMainLogo> pbocList = new ArrayList<CBMainLogo>(Arrays.asList(
                new CBMainLogo("银行卡查询", R.drawable.pboc_query)
        ));
        listCB.add(pbocList);


        List<List<Map<String, Object>>> listData = new ArrayList<List<Map<String, Object>>>();
        // Each CBMainLogo becomes a map holding its name under ITEM_TEXT and its drawable id under
        // ITEM_ICON. The group nesting is kept, so two groups give two inner lists.
        for (List<CBMainLogo> listcb : listCB) {
            List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
            for (CBMainLogo mainLogo : listcb) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(ITEM_TEXT, mainLogo.getName());
                map.put(ITEM_ICON, mainLogo.getImageId());
                listMap.add(map);
            }
            listData.add(listMap);
        }

        return listData;
    }

    /**
     * The back bar button opens the settings screen instead of leaving this one.
     */
    protected void backBarButtonClicked() {
        push(CBSettingsViewController.class);
    }


    /**
     * One title per group built in getListData, in the same order: first the three service tiles,
     * then the bank card tile.
     */
    protected List<String> getViewPagerTitle() {
        return new ArrayList<String>(Arrays.asList("生活服务", "金融服务"));
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The outer case is the view id and the inner case is the tap position. For example, id 0
        // with position 2 opens the ZST wait-card screen, and id 1 with position 0 opens the bank
        // card screen. Any position without its own case falls to uncompleted().
        switch (parent.getId()) {
            case 0: {
                switch (position) {
                    case 0: {
                        push(CBGHGasWaitCardVC.class);
                    }
                    break;
                    case 1: {
                        push(CBGDQueryVC.class);
                    }
                    break;
                    case 2: {
                        push(CBZSTWaitCardVC.class);
                    }
                    break;
                    default: {
                        uncompleted();
                    }
                    break;
                }
            }
            break;
            case 1: {
                switch (position) {
                    case 0: {
                        push(CBPbocWaitCardVC.class);
                    }
                    break;
                    default: {
                        uncompleted();
                    }
                    break;
                }
            }
        }
    }

    private void recoverGHGas(final CBGHGasObject tran)
    {
        // With no valid session this returns without prompting. Nothing here removes the stored
        // record, so it stays in preferences.
        if (!sessionIsValid()) {
            return;
        }
        // The alert has only a continue button, and its handler ignores the index, so dismissing
        // it always starts the recovery request.
        showAlertWithMessage("有未完成的燃气充值交易，请按继续键将交易做完。", "提示", "继续", null, new UIAlertView.AlertViewInterface() {
            @Override
            public void buttonWithIndex(int index) {
                startIndicatorWithMessage("正在处理未完成交易");
                // Every stored field of tran is sent together with the current session user id.
                // tran is final because the nested listeners read recoverAction after the request
                // returns.
                mCBTrans.reqTransGHGASRecover(CBBusinessUtil.getUserSessionUserId(), tran.accountId, tran.userId,
                        tran.userName, tran.userType, tran.balance, tran.price, tran.maxPurchase, tran.realAmount,
                        tran.realVolume, tran.realFee, tran.busiLineId, tran.tranLineId, tran.tranKey, tran.payCardId, tran.paySysRefId, new CBTransRequest.TransListener() {
                    @Override
                    public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
                        stopIndicator();
                        // Which screen opens depends on the recoverAction stored in tran. The write
                        // is confirmed only after a recovery that succeeded; a failed one shows its
                        // error and the stored record is offered again when this screen next
                        // appears. Any other action closes the indicator and stays on this screen.
                        if (tran.recoverAction == CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_Reverse) {
                            // 写卡失败被冲正，交易要报错
                            push(CBGHGasWriteFailVC.class, CBGlobal.objectToString(tran), "支付失败");
                        } else if (!isSuccess) {
                            handleError(error);
                        } else if (tran.recoverAction == CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_WriteConfirm) {
                            // 成功，进入写卡确认
                            push(CBGHGasWriteConfirmVC.class, new String[]{CBGlobal.objectToString(tran)});
                        }
                    }
                });
            }
        });
    }

    private void recoverZST(final CBZSTTranObject tran)
    {
        if (!sessionIsValid()) {
            return;
        }
        showAlertWithMessage("中山通交易未取消，请按继续键将交易做完。", "提示", "继续", null, new UIAlertView.AlertViewInterface() {
            @Override
            public void buttonWithIndex(int index) {
                // WriteNotification resends the card-write result to the backend. Reverse goes
                // straight to the ZST failure screen with the serialized record. Any other action
                // closes the alert and does nothing more.
                switch (tran.recoverAction) {
                    case CBZSTRecoverAction_WriteNotification:
                        zstWriteNotification(tran);
                        break;
                    case CBZSTRecoverAction_Reverse:
                        push(CBZSTPayFailVC.class, CBGlobal.objectToString(tran), "写卡失败");
                        break;
                    default:
                        break;

                }
            }
        });
    }



    private void zstWriteNotification(final CBZSTTranObject tran) {

        // The indicator is started on the calling thread. The callbacks below stop it on the main
        // thread once the JNI call returns.
        startIndicatorWithMessage("写卡结果通知");
        dispatch_async_thread(new CBBaseActivity.ThreadListener() {
           @Override
           public void onThreadRun() {

           // The JNI call fills this error object. The main-thread callback reads it to build the
           // retry message.
           HXCBCommonError error = new HXCBCommonError();

           ret = commonJNI.transZSTWriteNotification(
               CBBusinessUtil.getUserSessionUserId(),
               tran.cardNo,
               CBMoney.convertScaleFromDouble(tran.amount, 100),
               CBMoney.convertScaleFromDouble(tran.balance, 100),
               tran.tranCount,tran.cardType, tran.expireDate,
               tran.writeResult, tran.tranKey, error);
           dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
               @Override
               public void onMainThreadRun() {
                   stopIndicator();
                   // Return codes 0 and -109 both go on to check writeResult. Any other code, such
                   // as -1, shows the error with a retry button. Retrying calls this method again
                   // with the same tran, and the stored record is left unchanged.
                   if (ret != 0 && ret != -109) {
                       showAlertWithMessage(error.localizedErrorMessage(),
                               null,
                               "重试", null, new UIAlertView.AlertViewInterface() {
                                   @Override
                                   public void buttonWithIndex(int index) {
                                       // 重新写卡通知
                                       zstWriteNotification(tran);
                                   }
                               });
                       return;
                   }
                   // A writeResult of 1 deletes the ZST record and shows success. Any other value
                   // marks the record as Reverse and saves it again. The next recoverTran then
                   // takes the Reverse branch of recoverZST and goes straight to the failure
                   // screen instead of resending the notification.
                   if (tran.writeResult == 1) {
                       // 写卡成功
                       // 删除交易缓存
                       commonJNI.prefsRemove(CBGlobal.PREF_ZST_RECOVER_TRAN);
                       // 进入交易成功
                       push(CBZSTPayOKVC.class, new String[]{CBGlobal.objectToString(tran)});
                   } else {
                       // 写卡失败
                       tran.recoverAction = CBZSTTranObject.CBZSTRecoverAction.CBZSTRecoverAction_Reverse;
                       // The record is saved as the bytes of its string form, which recoverTran
                       // turns back into an object with new String(data) and
                       // CBGlobal.StringToOjbect.
                       commonJNI.prefsSetData(CBGlobal.PREF_ZST_RECOVER_TRAN, CBGlobal.objectToString(tran).getBytes());
                       push(CBZSTPayFailVC.class, CBGlobal.objectToString(tran), "写卡失败");
                   }
               }
           });
           }
       });
    }

    private void zstReserve(final CBZSTTranObject tran) {
        startIndicatorWithMessage("正在取消交易");
        dispatch_async_thread(new CBBaseActivity.ThreadListener() {
            @Override
            public void onThreadRun() {
                HXCBCommonError error = new HXCBCommonError();
                ret = commonJNI.transCGBReserve(CBBusinessUtil.getUserSessionUserId(),
                        tran.tranKey, tran.getTranInfo(), error);
                dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
                    @Override
                    public void onMainThreadRun() {
                        stopIndicator();
                        if (ret != 0 && ret != -109) {
                            push(CBZSTPayFailVC.class, new String[]{CBGlobal.objectToString(tran)});
                            return ;
                        }
                        // 删除交易缓存
                        HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_ZST_RECOVER_TRAN);
                        showAlertWithMessage("交易已取消");
                    }
                });
            }
        });
    }

    /**
     * The gas record is checked before the ZST record. Finding a pending gas record returns early,
     * so at most one recovery prompt is shown per call.
     */
    protected void recoverTran() {
        byte[] data = HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
        if (data != null) {
            Object object = CBGlobal.StringToOjbect(new String(data));
            if (object != null && object instanceof CBGHGasObject) {
                CBGHGasObject tran = (CBGHGasObject)object;
                // A record whose action is Nothing needs no recovery and is deleted. A record that
                // decodes to null or to another type is left in preferences.
                if (tran.recoverAction != CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_Nothing) {
                    recoverGHGas(tran);
                    return;
                } else {
                    HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
                }
            }
        }
        data = HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_ZST_RECOVER_TRAN);
        if (data != null) {
            Object object = CBGlobal.StringToOjbect(new String(data));
            if (object != null && object instanceof CBZSTTranObject) {
                CBZSTTranObject cbzstTranObject = (CBZSTTranObject)object;
                // The same rule as for gas applies here: a pending action opens the ZST prompt,
                // and Nothing deletes the stored record.
                if (cbzstTranObject.recoverAction != CBZSTTranObject.CBZSTRecoverAction.CBZSTRecoverAction_Nothing) {
                    recoverZST(cbzstTranObject);
                    return;
                } else {
                    HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_ZST_RECOVER_TRAN);
                }
            }
        }
    }
}
