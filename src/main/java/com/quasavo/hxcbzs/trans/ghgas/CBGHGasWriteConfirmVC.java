/*
 * Asks the user to reinsert the gas card after writing, shows the purchase details, and on confirm
 * reads the card again to decide whether the write took effect. writeConfirm chains a reader
 * connect, a card read and a write notification whose second argument is 1 when the card balance
 * rose and 0 when it did not. It then pushes CBGHGasWriteOKVC or CBGHGasWriteFailVC with the
 * serialised purchase object, whose newBalance has already been set from the card. Back navigation
 * is disabled, and the home button leaves only while confirmOK is true.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGHGasWriteConfirmVC extends CBTransBaseActivity{

	/**
	 * Checked by homeBarButtonClicked: while false, the home button shows a retry prompt instead
	 * of leaving.
	 */
	private boolean confirmOK = false;
	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		GHGasTran = getGHGasObject(0);
		
		setTitleText("燃气充值");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createAlertWithTitle("写卡确认", 1, "请重新插⼊原燃⽓卡确认写卡是否成功。");
		
		createCardWithTitle("充值信息", 2);
		createLabelFieldWithTitle("燃气账号", 1, 2, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 2, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 2, GHGasTran.userType, null, null);
		// Volume and amount are stored in hundredths, so a volume of 1500 reaches
		// CBMoney.convertFromDouble as 15.0 and is shown with the unit 方.
		createLabelFieldWithTitle("购气量", 4, 2, "" + CBMoney.convertFromDouble(GHGasTran.volume.doubleValue()/100.0), "方", null);
		createLabelFieldWithTitle("购气金额", 5, 2, "" + CBMoney.convertFromDouble(GHGasTran.realAmount.doubleValue()/100.0), "元", null);
		setEmphasisedWithTag(5, true);
		
		createButtonWithTitle("确认", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				writeConfirm();
			}
		});
		
		canGoBack = false;
		
		refreshPage();
	}

	@Override
	protected void homeBarButtonClicked() {
		if ( confirmOK ) {
			super.homeBarButtonClicked();
		}else {
			// Index 1 (重试) reruns writeConfirm, and other indexes do nothing here.
			showAlertWithMessage("尚未确认写卡是否成功，请不要退出。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface() {
				@Override
				public void buttonWithIndex(int index) {
					if ( index == 1 ) {
						writeConfirm();
					}
				}
			});
		}
	}
	
	private void writeConfirm() {
		startIndicatorWithMessage("写卡确认中");
		mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
			@Override
			public void transReqResult(boolean isSuccess, Object object,
					HXCBCommonError error) {
				if ( isSuccess ) {
					// 和设备建立连接成功
					String userId = CBBusinessUtil.getUserSessionUserId();
					mCBTrans.reqTransGHGASReadInfo(userId, new CBTransRequest.TransListener() {
						@Override
						public void transReqResult(boolean isSuccess, Object object,
								HXCBCommonError error) {
							stopIndicator();
							if ( isSuccess ) {
								// 读燃气卡成功
								if ( object instanceof CBGHGasObject ) {
									CBGHGasObject gasObj = (CBGHGasObject)object;
									// A different accountId means another card was inserted.
									// GHGasTran.accountId must be non-null for equals.
									if ( GHGasTran.accountId.equals(gasObj.accountId) ) {
										// 判断余额是否有增量 （是否有写卡操作）
										GHGasTran.newBalance = gasObj.balance;
										// Both values are unboxed for the comparison, so neither
										// may be null. For example, a balance of 200 with the card
										// now at 700 takes the success path with flag 1, while a
										// card still at 200 sends flag 0 and opens the fail
										// screen.
										if ( GHGasTran.newBalance > GHGasTran.balance ) {
											mCBTrans.reqTransGHGASWriteNotification(CBBusinessUtil.getUserSessionUserId(), 1, new CBTransRequest.TransListener() {
												@Override
												public void transReqResult(boolean isSuccess, Object object,
														HXCBCommonError error) {
													stopIndicator();
													// The screen opens whatever the notification
													// callback reports, with GHGasTran now carrying
													// newBalance for display.
													push(CBGHGasWriteOKVC.class, new String[]{CBGlobal.objectToString(GHGasTran)});
												}
											});
										}else {
											mCBTrans.reqTransGHGASWriteNotification(CBBusinessUtil.getUserSessionUserId(), 0, new CBTransRequest.TransListener() {
												@Override
												public void transReqResult(boolean isSuccess, Object object,
														HXCBCommonError error) {
													stopIndicator();
													// The second entry becomes failedReason on the fail
													// screen and prefixes its cancel message.
													push(CBGHGasWriteFailVC.class, new String[]{CBGlobal.objectToString(GHGasTran), "写卡失败"});
												}
											});
										}
									}else {
										// 不是原来的IC卡
										showAlertWithMessage("这不是原来的燃气卡，请换卡重试。", "写卡确认失败", "重试", "取消", new UIAlertView.AlertViewInterface(){
											@Override
											public void buttonWithIndex(int index) {
												if ( index == 1 ) {
													writeConfirm();
												}
											}
										});
									}
								}
							}else{
								handleError(error);
							}
						}
					});
				}else {
					// 和设备连接失败
					stopIndicator();
					handleError(error);
				}
			}
		});
	}
}
