/*
 * Carries a transfer into a payee account: the paying card's data, the payee's card, name and
 * amount, chip data from the load and transfer steps, keys, a PIN block, and which recovery step
 * to run after a failure. The three getEnc methods return an empty string whatever the fields
 * hold.
 */
package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

public class CBGJTPayeeObject implements Serializable {
	
	public enum CBGJTPayeeRecoverAction {
		CBGJTRecoverAction_Nothing,				//充值后继续交易
		CBGJTRecoverAction_Reverse,				//通讯失败后冲正
		CBGJTRecoverAction_PayeeInAccount,		//写入账户失败冲正
		CBGJTRecoverAction_WriteConfirm,		//断电时，写确认交易
		CBGJTRecoverAction_IcScript,    	    //断电时，发送转入账户回应脚本
		CBGJTRecoverAction_IcDetail,        	//断点时，查询明细

	}
	public String pan;
	public String panSeqNo;
	public String holderName;
	public String idType;
	public String idNo;
	public int cardType;
	public String track2;
	public String track3;
	public double balance;
	public String field55;

	public String payeeCardNo;
	public String payeeHolderName;
	/**
	 * The amount is kept as text, while realFee and balance are doubles.
	 */
	public String payeeAmount;	
	public int payeeDay;
	public double realFee;
	public boolean icScript;
	public String payeeField55;		//55域或中间点交易明细
	public String cardOutField55;	//来自圈存的明细	
	
	public  String tranKey;
	public  String tranInfo;
	public  String payeeTranKey;
	public  CBGJTPayeeRecoverAction recoverAction;
	public  String pinBlock;
	
	
	public String getEncPayeeName() {
		return "";
	}
	
	public String getEncPayeeCardNo() {
		return "";
	}
	
	public String getEncPayCardNo() {
		return "";
	}
	
	/**
	 * Same mapping as in CBGJTBalanceObject: cardType 1 gives 0, 2 gives 1, and anything else
	 * gives 1.
	 */
	public int getPayeeCardType() {
		int retCardType = 1;
		switch(cardType) {
		case 1:
			retCardType = 0;
			break;
		case 2:
			retCardType = 1;
			break;
		}
		return retCardType;		
	}
}
