/*
 * Shows the gas top-up order for confirmation, then pays it with the contracted card and writes
 * the purchased gas onto the gas card. onCreate builds a read-only order card, a check-code box
 * (tag 21) and a pay button that calls next(). next() validates the input, saves a recovery
 * snapshot under PREF_GHGAS_RECOVER_TRAN and pays on a worker thread. A paid order goes to
 * writeCard(), which re-saves the snapshot with a write-confirm action before the card write, and
 * handleWriteCard() then picks the result page. A failed payment starts a reversal, and the
 * snapshot is removed only when that reversal succeeds.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 燃气充值交易 - 签约卡支付信息
 * 
 */
public class CBGHGasConfirmPurchaseVC extends CBTransBaseActivity {
	// this activity
	private Activity mActivity = null;
	//交易对象
	private CBGHGasObject GHGasTran;

	/**
	 * Builds the page from the object passed in by the volume page. Items are found later by their
	 * numeric tags, so tag 21 must stay in step with checkValidation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		mActivity = this;

		// 获取当前交易对象
		GHGasTran = getGHGasObject(0);

		setTitleText("燃气充值");
		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Confirmation);

		// 订单详情
		createCardWithTitle("订单详情", 1);
		createLabelFieldWithTitle("燃气账号", 1, 1, GHGasTran.accountId, null, null);
		setSeparateLineWithTag(1, false);
		createLabelFieldWithTitle("用户姓名", 2, 1, GHGasTran.userName, null, null);
		// Volume, fee and amount are stored in hundredths and divided by 100 for display, so a
		// volume of 1250 is passed to convertFromDouble as 12.5.
		createLabelFieldWithTitle("实际购气量", 3, 1, CBMoney.convertFromDouble(GHGasTran.volume / 100.00) + "", "方", null);
		setSeparateLineWithTag(3, false);
		createLabelFieldWithTitle("手续费", 4, 1, CBMoney.convertFromDouble(GHGasTran.realFee / 100.00) + "", "元/方", null);
		setSeparateLineWithTag(4, false);
		createLabelFieldWithTitle("订单金额", 5, 1, CBMoney.convertFromDouble(GHGasTran.realAmount / 100.00) + "", "元",null);

		// 输入
		createCardWithTitle(null, 2);
		createEditBoxWithTitle("支付验证码", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Phone, 2, "签约手机号码", null, null);
		setEmphasisedWithTag(21, true);

		// 下一步
		createButtonWithTitle("签约卡支付", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		refreshPage();
	}

	/**
	 * 验证输入 
	 */
	private boolean checkValidation() {
		// Copies the box text into GHGasTran.payCheckCode as a side effect, so next() sends
		// whatever was typed. The value is accepted only when it is non-null and exactly 11
		// characters long; anything else shows an alert on tag 21 and returns false.
		boolean ret = true;

		// 支付验证码 
		CBUICardItemEditBox editItem = (CBUICardItemEditBox) getCardItemWithTag(21);
		GHGasTran.payCheckCode = editItem.value;
		if (GHGasTran.payCheckCode != null && GHGasTran.payCheckCode.length() == 11) {
			setEditBoxWithTag(21, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		} else {
			setEditBoxWithTag(21, "输入签约手机号", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			ret = false;
		}

		return ret;
	}

	/**
	 * 签约卡扣费支付
	 * 
	 * 步骤：
	 * 1.签约卡支付 
	 * 2.写卡	   
	 * 3.写卡成功，跳转到写卡完成页面
	 */
	private void next() {
		// 验证输入 
		if (checkValidation() == false)
			return;

		// 保存恢复交易数据  PREF_GHGAS_RECOVER_TRAN
		GHGasTran.recoverAction = CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_Reverse;
		// The snapshot is stored before the payment request starts, so it already carries the
		// Reverse action while the request is in flight.
		HXCBCommonJNI.share().prefsSetData(CBGlobal.PREF_GHGAS_RECOVER_TRAN, CBGlobal.objectToString(GHGasTran).getBytes());

		// 签约卡支付，返回支付流水号
		startIndicatorWithMessage("支付请求");
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {
			// These two objects are fields of the worker listener, so the main-thread callback
			// below reads what transCGBPay filled into them.
			HXCBCommonError error = new HXCBCommonError();
			HXCBCommonString tranPayInfo = new HXCBCommonString();
			@Override
			public void onThreadRun() {
				ret = commonJNI.transCGBPay(CBBusinessUtil.getUserSessionUserId(), GHGasTran.payCheckCode, GHGasTran.tranKey, GHGasTran.getTranInfo(),
						tranPayInfo, error);
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {

					@Override
					public void onMainThreadRun() {
						stopIndicator();
						// Error code 93 also leads to the card write, but it skips the split of
						// the pay info and the result record, which run only when ret is 0.
						if (ret == 0 || error.errorCode == 93) {
							// 获取支付流水号
							if (ret == 0) {
								// The pay info must be at least 20 characters long: the first 20
								// become the pay card id and the rest the pay reference. A shorter
								// value makes substring throw.
								GHGasTran.payCardId = tranPayInfo.value.substring(0, 20);
								GHGasTran.paySysRefId = tranPayInfo.value.substring(20, tranPayInfo.value.length());
								// 记录交易结果
								HXCBCommonError commonError = new HXCBCommonError();
								// The outcome left in commonError is not read, and writeCard runs
								// whatever it holds.
								commonJNI.transGHGASRecover(CBBusinessUtil.getUserSessionUserId(),
										GHGasTran.accountId, // 燃气账号
										GHGasTran.userId, // 用户编号
										GHGasTran.userName, // 用户姓名
										GHGasTran.userType, // 账户类型
										GHGasTran.balance, // 余额   卡内余额
										GHGasTran.price, // 单价
										GHGasTran.maxPurchase, // 最大购气量
										GHGasTran.realAmount, // 实际交易金额 用户燃气充值金额
										GHGasTran.realVolume, // 实际交易气量 用户实际燃气充值量
										GHGasTran.realFee, // 交易手续费
										GHGasTran.busiLineId, // 业务系统日志流水号
										GHGasTran.tranLineId, // 交易日志流水号
										GHGasTran.tranKey, // 交易标识
										GHGasTran.payCardId, // 付款卡号
										GHGasTran.paySysRefId, // 付款流水号
										commonError);
							}
							writeCard();
						} else {
							// 启动冲正补偿
							startIndicatorWithMessage("冲正");
							dispatch_async_thread(new CBBaseActivity.ThreadListener() {
								HXCBCommonError reserveError = new HXCBCommonError();
								@Override
								public void onThreadRun() {
									// The reversal uses the same tranKey and transaction info that
									// were sent with the payment.
									ret = commonJNI.transCGBReserve(CBBusinessUtil.getUserSessionUserId(), GHGasTran.tranKey, GHGasTran.getTranInfo(),
											reserveError);
									dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
										@Override
										public void onMainThreadRun() {
											stopIndicator();
											// 冲正结束
											if (ret == 0) {
												// 冲正成功，移除恢复标志
												HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
												// Shows the error from the original payment, not
												// from the reversal.
												showAlertWithMessage(error.localizedErrorMessage());
											} else {
												// If the reversal fails, the snapshot stays stored
												// and the fail page opens with "支付失败".
												push(CBGHGasWriteFailVC.class, CBGlobal.objectToString(GHGasTran), "支付失败");
											}
										}
									});
								}
							});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Object 转 byte[]
	 */
    protected final byte[] objectToByte(Object obj) {
    	// Returns an empty array instead of throwing when serialization fails, so callers cannot
    	// tell a failure from an empty result.
    	byte[] bytes = new byte[]{};
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
    	try {
    		ObjectOutputStream oo = new ObjectOutputStream(bo);
    		oo.writeObject(obj);
            bytes = bo.toByteArray();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}		
        return bytes;
    }

    /**
     * byte[] 转 Object
     */
    protected final Object byteToOjbect(byte[] objByte) {
        // Any read or class error falls through to return "", so a caller must check the type of
        // the result before casting it.
        ByteArrayInputStream bi = new ByteArrayInputStream(objByte);
        try {
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (oi.readObject());
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

	private void writeCard() {
	   // Overwrites the stored snapshot, replacing the Reverse action with WriteConfirm before the
	   // card write begins.
	   GHGasTran.recoverAction = CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_WriteConfirm;
	   HXCBCommonJNI.share().prefsSetData(CBGlobal.PREF_GHGAS_RECOVER_TRAN, CBGlobal.objectToString(GHGasTran).getBytes());

		startIndicatorWithMessage("正在写卡,请不要拔卡");
		// On success the new card balance is copied in, and a notification with flag 1 is sent. On
		// failure a notification with flag 0 is sent, except for -113. In both cases the page
		// choice waits until the notification answers.
		mCBTrans.reqTransGHGASWritePurchase(CBBusinessUtil.getUserSessionUserId(), new CBTransRequest.TransListener() {
			@Override
			public void transReqResult(final boolean isSuccess, Object object, final HXCBCommonError error) {
				if (isSuccess) {
					if (object instanceof CBGHGasObject) {
						CBGHGasObject gasObj = (CBGHGasObject) object;
						GHGasTran.newBalance = gasObj.newBalance;  

						mCBTrans.reqTransGHGASWriteNotification(CBBusinessUtil.getUserSessionUserId(), 1, new CBTransRequest.TransListener() {
							@Override
							public void transReqResult(boolean notifySuccess, Object object, HXCBCommonError notifyError) {
								stopIndicator();
								// The notification's own result is ignored. The outcome of the
								// write decides which page opens.
								handleWriteCard(isSuccess, error);
							}
						});
					}
				} else {
					// -113 (no card present) skips the failure notification; the indicator
					// stops before the confirm page opens.
					if (error.ret == -113) {
					    stopIndicator();
					    handleWriteCard(isSuccess, error);
					} else {

						mCBTrans.reqTransGHGASWriteNotification(CBBusinessUtil.getUserSessionUserId(), 0, new CBTransRequest.TransListener() {
							@Override
							public void transReqResult(boolean notifySuccess, Object object, HXCBCommonError notifyError) {
								stopIndicator();
								handleWriteCard(isSuccess, error);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Success opens the write-OK page. -113 opens the write-confirm page to wait for a card. Any
	 * other error opens the fail page with "写卡失败". Each page receives the serialized transaction.
	 */
	private void handleWriteCard(boolean isSuccess, HXCBCommonError error) {
		if (isSuccess) {
			// 跳转到写卡完成页面

			push(CBGHGasWriteOKVC.class, CBGlobal.objectToString(GHGasTran));
		} else {
			if (error.ret == -113) {
				// 没有插入燃气卡
				// 启动写卡验证等待
				push(CBGHGasWriteConfirmVC.class, CBGlobal.objectToString(GHGasTran));
			} else {
				// 写卡失败，请插卡重试
				push(CBGHGasWriteFailVC.class, CBGlobal.objectToString(GHGasTran), "写卡失败");
			}
		}
	}

}
