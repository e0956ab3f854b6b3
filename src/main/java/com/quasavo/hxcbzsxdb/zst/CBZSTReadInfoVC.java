/*
 * Shows the card details passed in as the transaction object, works out the largest allowed
 * top-up, and takes an amount. Edits to tag 21 update amount; next() checks it, sends the pay
 * request on a worker thread, and on success pushes the serialized transaction to CBZSTPayVC,
 * otherwise shows the error.
 */
package com.quasavo.hxcbzsxdb.zst;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBZSTReadInfoVC extends CBTransBaseActivity {
	private CBZSTTranObject tran;
	/**
	 * Entered top-up amount, updated on each edit of tag 21; it stays 0 until the user types.
	 */
	private double amount;
	private double maxAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		this.tran = (CBZSTTranObject)this.getTranObject(0);
		if (this.tran != null) {
			this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
			
			this.createCardWithTitle("中山通卡信息", 1);
			this.createLabelFieldWithTitle("卡号", 11, 1, this.tran.cardNo, null, null);
			this.createLabelFieldWithTitle("卡名称", 12, 1, this.tran.cardName, null, null);
			this.createLabelFieldWithTitle("余额", 13, 1, CBMoney.convertFromDouble(this.tran.balance), "元", null);
			this.setEmphasisedWithTag(13, true);
			if (this.tran.balanceMax != 0) {
				// Headroom is the card's ceiling minus its balance, floored at 0; for example, a
				// ceiling of 500 and a balance of 320 give 180.
				this.maxAmount = this.tran.balanceMax - this.tran.balance;
				if (this.maxAmount < 0) {
					this.maxAmount = 0;
				}
				this.createLabelFieldWithTitle("最大充值金额", 14, 1, CBMoney.convertFromDouble(this.maxAmount), "元", null);
				this.setEmphasisedWithTag(14, true);
			} else {
				// A zero ceiling falls back to 1000; a balance of 950 leaves 50, and a balance
				// above 1000 clamps to 0.
				this.maxAmount = 1000.00 - this.tran.balance;
				if (this.maxAmount < 0) {
					this.maxAmount = 0;
				}
				this.createLabelFieldWithTitle("最大充值金额", 14, 1, CBMoney.convertFromDouble(this.maxAmount), "元", null);
				this.setEmphasisedWithTag(14, true);
			}
			this.createLabelFieldWithTitle("卡有限期", 15, 1, this.tran.expireDate, null, null);
			
			this.createCardWithTitle(null, 2);
			this.createEditBoxWithTitle("充值金额", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Amount_Number, 2, "请输入充值金额", "元", null);
			this.createNoteWithTitle(null, 101, "充值金额为10的整数倍!");
			this.setEditBoxWithTagAmountMultiple(21, 10);
			
			this.createButtonWithTitle("下一步", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next();
				}
			});
			this.setTitleText("中山通充值");
			this.setCardTitleWidthWithTag(1, dpToPx(120));
			this.setCardTitleWidthWithTag(2, dpToPx(120));
			this.refreshPage();
		}
	}
	
	private void next() {
		this.stopEditing();
		if (this.checkValidation()) {
			this.startIndicatorWithMessage("请求中");
			this.dispatch_async_thread(new CBBaseActivity.ThreadListener() {
				@Override
				public void onThreadRun() {
					HXCBCommonString tranKey = new HXCBCommonString();
					HXCBCommonError error = new HXCBCommonError();
					Double realFee = 0.00;
					// The amount is sent scaled by 100, with tag 21 also passed; ret, tranKey and
					// error are read by the main-thread callback below.
					ret = commonJNI.transZSTPayReq(CBBusinessUtil.getUserSessionUserId(), tran.cardNo, CBMoney.convertScaleFromDouble(amount, 100), 21, realFee, tranKey, error);
					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
						@Override
						public void onMainThreadRun() {
							stopIndicator();
							if (ret == 0) {
								tran.realFee = realFee / 100.00;
								tran.amount = amount;
								tran.tranKey = tranKey.value;
								// The whole transaction object travels to the pay screen as a
								// single serialized string.
								push(CBZSTPayVC.class, new String[]{CBGlobal.objectToString(tran)});
							} else {
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					});
				}
			});
		}
	}

	private boolean checkValidation() {
		boolean valid = false;
		// Checks run in order: zero, above maxAmount, then multiple of ten; only the first failing
		// one shows its alert.
		if (this.amount == 0) {
			this.setEditBoxWithTag(21, "请输入充值金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else if (this.amount > this.maxAmount) {
			this.setEditBoxWithTag(21, "金额超出最大限额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else {
			// amount scaled by 100; must be a multiple of 10
			int centAmount = (int)CBMoney.convertScaleFromDouble(this.amount, 100);
			// With 100 cents per unit, ten units are 1000: 30 gives 3000 and passes, while 25
			// gives 2500 with remainder 500 and is rejected.
			if (centAmount % 1000 > 0) {
				this.setEditBoxWithTag(21, "请输入10的整数倍金额", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			} else {
				this.setEditBoxWithTag(21, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
				valid = true;
			}
		}
		return valid;
	}
	
	@Override
	protected void valueChangedWithTag(int tag, String value) {
		// Only the amount field, tag 21, is tracked; other tags are ignored.
		if (tag == 21) {
			this.amount = CBMoney.convertScaleFromString(value, 1);
		}
	}
}
