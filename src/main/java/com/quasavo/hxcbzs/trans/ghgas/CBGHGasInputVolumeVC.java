/*
 * Collects the gas volume for a top-up, checks it on every edit, shows the resulting amount and
 * asks the server to confirm the order. valueChangedWithTag sets isValidInput and
 * GHGasTran.volume, and confirmPurchase reads both when the button is pressed. A confirmed order
 * has its server-side amounts copied into the shared object, which is then passed on to the
 * payment page.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 燃气充值交易 - 购气流程：输入购气量、是否有效
 * 
 */
public class CBGHGasInputVolumeVC extends CBTransBaseActivity {
	// 交易对象
	private CBGHGasObject GHGasTran;
	// 购气量是否有效
	private boolean isValidInput = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		setTitleText("燃气充值");

		// 获取当前交易对象
		GHGasTran = getGHGasObject(0);

		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Normal);
		// 卡内信息
		createCardWithTitle("输入购气量", 1);
		createLabelFieldWithTitle("燃气账号", 11, 1, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 12, 1, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 13, 1, GHGasTran.userType, null, null);
		// Balance, price and maximum are kept in hundredths, so a balance of 530 is shown from
		// 5.3.
		createLabelFieldWithTitle("卡内剩余⽓量", 14, 1, CBMoney.convertFromDouble(GHGasTran.balance / 100.00), "方", null);
		setEmphasisedWithTag(14, true);

		// 气价信息
		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("当前燃⽓价格", 15, 2, CBMoney.convertFromDouble(GHGasTran.price / 100.00), "元/方", null);
		createLabelFieldWithTitle("最⼤购气气量", 16, 2, CBMoney.convertFromDouble(GHGasTran.maxPurchase / 100.00), "方", null);

		// 输入购气量
		createCardWithTitle(null, 3);
		createEditBoxWithTitle("购气量", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Number, 3, "请输入购气量", "(方)", null);
		setEmphasisedWithTag(21, true);

		// 金额
		createCardWithTitle(null, 4);
		createLabelFieldWithTitle("金额", 22, 4, null, "元", null);
		setEmphasisedWithTag(22, true);

		// 下一步
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPurchase();
			}
		});

		refreshPage();
	}

	/**
	 * 验证输入
	 */
	@Override
	protected void valueChangedWithTag(int tag, String value) {
		try {
			if (tag == 21) {
				// Cleared first, so every early exit, including a parse failure, leaves the input
				// marked invalid.
				isValidInput = false;// 输入是否有效标识置为false

				NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
				// The box takes a decimal point whatever the phone's language; the parse accepts a
				// leading number followed by other text, such as "12abc" giving 12.
				Number number = formatter.parse(value);
				double purchaseVolume = number.doubleValue();
				// Stored in hundredths to match maxPurchase. Input "12.5" becomes 1250.0, and 1250
				// is accepted only if maxPurchase is at least 1250.
				GHGasTran.volume = purchaseVolume * 100;// 设置购气量
				// Over the maximum, the amount label keeps its previous text while the alert
				// shows.
				if (GHGasTran.volume > GHGasTran.maxPurchase) {// 购气量 大于 最大购气量
					setEditBoxWithTag(tag, "不能大于最大购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
				} else if (purchaseVolume < 0.01) {// 购气量 小于 最小值 0.01
					setEditBoxWithTag(tag, "请输入购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
					setLabelWithTag(22, "");// 显示Label：金额 重置
				} else {
					isValidInput = true;// 输入是否有效标识置为true
					// 金额 = 购气量 * 价格
					setLabelWithTag(22, CBMoney.convertFromDouble((GHGasTran.volume / 100) * (GHGasTran.price / 100)));// 显示Label：金额==购气量 * 价格
					setEditBoxWithTag(tag, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
				}
			}
		} catch (ParseException e) {
			setLabelWithTag(22, "");// 显示Label：金额 重置
			setEditBoxWithTag(tag, "请输入正确购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		}
	}
	
	/**
	 * 购气量确认
	 */
	private void confirmPurchase() {
		stopEditing();
		// Relies on the flag from the last edit, so a value that failed validation never reaches
		// the server.
		if (isValidInput == false) {
			setEditBoxWithTag(21, "请输入正确购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			return;
		}

		startIndicatorWithMessage("确认订单");

		// The volume is sent in hundredths, the same unit used for the check against maxPurchase.
		mCBTrans.reqTransGHGASConfirmPurchase(CBBusinessUtil.getUserSessionUserId(), GHGasTran.volume, 21, new CBTransRequest.TransListener() {
			@Override
			public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
				stopIndicator();
				if (isSuccess) {
					if (object instanceof CBGHGasObject) {
						CBGHGasObject gasObj = (CBGHGasObject) object;
						// The server's amount, volume, fee and identifiers replace the local ones.
						// The payment page shows and sends these values, not the locally computed
						// amount.
						GHGasTran.realAmount = gasObj.realAmount;
						GHGasTran.realVolume = gasObj.realVolume;
						GHGasTran.realFee = gasObj.realFee;
						GHGasTran.busiLineId = gasObj.busiLineId;
						GHGasTran.tranLineId = gasObj.tranLineId;
						GHGasTran.tranKey = gasObj.tranKey;

						// 跳转到签约卡支付信息页面
						push(CBGHGasConfirmPurchaseVC.class, CBGlobal.objectToString(GHGasTran));
					}
				} else {
					handleError(error);
				}
			}
		});
	}
}
