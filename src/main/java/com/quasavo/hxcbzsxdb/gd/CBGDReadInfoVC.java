/*
 * Builds the cable TV top-up page from the transaction object handed to the activity. It shows the
 * customer, the arrears and the wallet balance, works out the largest allowed top-up, and then
 * either leaves the amount free (no arrears) or raises the arrears to a payable floor. The amount
 * box keeps the amount field current through valueChangedWithTag. The next button runs
 * checkValidation; if it passes, payment info is requested through the native layer on a worker
 * thread, and on the main thread the fee and key are copied into the transaction before the
 * payment page is pushed.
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

public class CBGDReadInfoVC extends CBTransBaseActivity {
	
	/**
	 * Raw text of the amount box (tag 21), kept current by valueChangedWithTag; in the arrears
	 * case it starts as the rounded arrears.
	 */
	private String amount;
	/**
	 * Room left under the 5000 wallet cap, e.g. a balance of 4200 gives 800; checkValidation
	 * rejects any amount above it.
	 */
	private double maxAmount;
	private CBGDTranObject tran = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no transaction object the page is never built.
		tran =(CBGDTranObject)getTranObject(0);
		if(null != tran) {
			this.setContentView(R.layout.activity_tableview);
			this.setTitleText("广电充值");
			this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
			this.createCardWithTitle("客户信息", 1);
			this.createLabelFieldWithTitle("客户编号", 11, 1, tran.customNo, null, null);
			this.createLabelFieldWithTitle("客户姓名", 12, 1, tran.customName, null, null);
			this.createLabelFieldWithTitle("客户地址", 13, 1, tran.customAddr, null, null);
			this.createLabelFieldWithTitle("欠费总额", 14, 1, CBMoney.convertFromDouble(tran.totalArrears), "元",null);
			this.setEmphasisedWithTag(14, true);
			this.createLabelFieldWithTitle("钱袋余额", 15, 1, CBMoney.convertFromDouble(tran.balance), "元",null);
			this.setEmphasisedWithTag(15, true);
			maxAmount = 5000 - tran.balance;
			this.createLabelFieldWithTitle("最大充值金额", 16, 1, CBMoney.convertFromDouble(maxAmount), "元",null);
			this.setEmphasisedWithTag(16, true);
			this.createCardWithTitle(null, 2);
			// Only an exact zero picks the free top-up layout; any other value, negative included,
			// goes to the arrears branch, where values below 50 become 50.
			if(0 == tran.totalArrears) {
				this.createEditBoxWithTitle("充值金额", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Amount_Number, 2, "请输入预存金额", "元", null);
				this.setEditBoxWithTagAmountMultiple(21, 10);
				this.createNoteWithTitle(null, 101, "广电预存缴费, 金额必须为10的倍数并且大于50,钱袋余额最大为5000!");
				this.setDeltaHeightWithTag(101, -dpToPx(50));
			} else {
				// round the arrears up to a multiple of 10, at least 50
				if(tran.totalArrears < 50) {
					tran.totalArrears = 50;
				} else {
					// Example: arrears of 123.45 give 12345 cents and a remainder of 345, so the
					// arrears become 12*10+10 = 130; 120.00 leaves remainder 0 and stays as it is.
					// The int cast drops any fraction of a cent.
					int arrearsCents = (int)(tran.totalArrears * 100);
					if(0 != arrearsCents % 1000) {
						tran.totalArrears = (arrearsCents / 1000) * 10 + 10;
					}
				}
				this.createEditBoxWithTitle("充值金额", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Amount_Number, 2, "请输入预存金额", "元", null);
				this.setEditBoxWithTagAmountMultiple(21, 10);
				this.createErrorWithTitle(null, 101, "当前账户已欠费,需充值"+CBMoney.convertFromDouble(tran.totalArrears)+"元及以上!");
				this.setDeltaHeightWithTag(101, -dpToPx(60));
				// Prefills amount with the rounded arrears, so pressing next without typing
				// validates that value.
				amount = CBMoney.convertFromDouble(tran.totalArrears);
			}
			this.createButtonWithTitle("下一步", 2, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next();
				}
			});
			
			this.setCardTitleWidthWithTag(1, dpToPx(110));
			this.setCardTitleWidthWithTag(2, dpToPx(110));
			this.refreshPage();
		}
	}
	
	private void next() {
		stopEditing();
		if(checkValidation()) {
			startIndicatorWithMessage("请求中");
			dispatch_async_thread(new CBBaseActivity.ThreadListener(){
				public void onThreadRun() {
					HXCBCommonError error = new HXCBCommonError();
					// Holders that the native call fills in: the real fee, the transaction key and
					// the error.
					Double realFee = new Double(0);
					HXCBCommonString tranKey = new HXCBCommonString();
					int paymentType = 0;
					//欠费为0广电预存缴费
					if (tran.totalArrears > 0)
						paymentType = 1;
					// The amount is passed scaled by 100, the same cents scale checkValidation
					// uses; ret is the inherited result field, and zero means success.
					ret = commonJNI.transGDPaymentInfo(CBBusinessUtil.getUserSessionUserId(),tran.customNo,paymentType,CBMoney.convertScaleFromString(amount, 100),
							null, 21, realFee, tranKey, error);
					// UI work goes back to the main thread; on success the transaction gains the
					// fee, key and amount and is passed serialised to the payment page.
					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener(){
						public void onMainThreadRun() {
							stopIndicator();
							if(0 == ret) {
								tran.realFee = realFee;
								tran.tranKey = tranKey.value;
								tran.amount = amount;
								push(CBGDPaymentPayVC.class,CBGlobal.objectToString(tran));
							} else {
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * 检查充值金额输入
	 * @return 输入正确为true，否则为false
	 */
	private boolean checkValidation() {
		// Checks run in order, and the first failure writes its alert under box 21: empty or zero,
		// below 50, above maxAmount, not a multiple of 10, below the arrears. Example: "55" gives
		// 5500 cents with remainder 500, so the multiple-of-10 alert; "60" with arrears of 130
		// gives 6000 < 13000, so the arrears alert.
		boolean  bRet = false;
		if((amount == null) || (amount.length()==0)||(CBMoney.convertFromString(amount)==0)) {
			this.setEditBoxWithTag(21, "请输入充值金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else if(CBMoney.convertFromString(amount)<50) {
			this.setEditBoxWithTag(21, "请输入50元及以上金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else if(CBMoney.convertFromString(amount) > maxAmount) {
			this.setEditBoxWithTag(21, "金额超出最大限额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else {
			int centAmount = (int)CBMoney.convertScaleFromString(amount, 100);
			if(centAmount % 1000 > 0) {
				this.setEditBoxWithTag(21, "请输入10的整数倍金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			} else if(centAmount < tran.totalArrears * 100) {
				this.setEditBoxWithTag(21, "充值金额应大于欠费金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			} else {
				// A null note clears any earlier alert on the box.
				this.setEditBoxWithTag(21, null, CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
				bRet = true;
			}			
		}
		return bRet;
	}
	
	/**
	 * 监听充值金额输入框
	 * @param tag 输入框的控件TAG
	 * @param value 输入金额
	 */
	@Override
	protected void valueChangedWithTag(int tag, String value) {
		// Only the amount box is tracked; other tags are ignored.
		if(21 == tag) {
			amount = value;
		}
	}
}
