/*
 * Carries a gas purchase: order data, price and volume figures, customer and branch identifiers,
 * and the recovery step to take if the transaction is interrupted. getTranInfo packs the account,
 * customer, amount, volume, price, fee and branch fields into one GBK-encoded, space-padded,
 * fixed-width record.
 */
package com.quasavo.hxcbzs.trans.model;

import android.annotation.SuppressLint;

import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CBGHGasObject implements Serializable {
	/**
	 * Charset used for the text fields and for decoding the finished record.
	 */
	private String encode = "gbk";
	public enum CBGHGasRecoverAction {
		CBGHGasRecoverAction_Nothing,		//正常完成流程
		CBGHGasRecoverAction_Reverse,		//通讯失败冲正流程
		CBGHGasRecoverAction_WriteConfirm,	//断电后写确认指令
	}
	
	public String tranKey;
	public String paySysRefId;
	public String payCardId;
	public String payCheckCode;
	
	public String orderId;              //订单号
	public Double orderAmount;          //订单金额
	public String orderDesc;	        //订单描述
	public String orderTime;			//交易时间
	
	public Double price;             //单价
	public Double volume;            //气量
	public Double amount;             //账户欠费金额
	public Double realVolume;          //应付气量
	public Double realFee;             //应付手续费
	public Double realAmount;         //应付总金额
	public Double balance;           //账户剩余金额
	public Double newBalance;          //写的处理标识
	
	public String userName;      	   //用户名称
	public String userId;              //客户编号
	public String accountId;           // 账户编号
	public String userType;            //客户类型
	
	public String busiLineId;          //营业网点
	public String tranLineId;          //操作网点
	public Double maxPurchase;         //最大购气量
		
	public CBGHGasRecoverAction recoverAction;
	
	/**
	 * Builds a 160-byte record: accountId and userId in 30 bytes each, then realAmount,
	 * realVolume, price and realFee as 15 zero-padded digits each, then busiLineId and tranLineId
	 * in 20 bytes each. Every text field must be non-null and must encode within its width. Only
	 * UnsupportedEncodingException is caught, and in that case the method returns an empty string.
	 */
	@SuppressLint("DefaultLocale") public String getTranInfo() {
		String info = "";
		int pos = 0;
		byte[] buff = new byte[256];
		Arrays.fill(buff,(byte)0x20);
		try {
			byte[] data = accountId.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);		
			pos += 30;
			data = userId.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);		
			pos += 30;
			// No CBMoney scaling is applied here; the Double is formatted as it stands, so any
			// fraction is rounded off and 12.0 becomes 000000000000012.
			data = String.format("%015.0f", realAmount).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;
			data = String.format("%015.0f", realVolume).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;
			data = String.format("%015.0f", price).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;
			data = String.format("%015.0f", realFee).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;
			data = busiLineId.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);	
			pos += 20;
			data = tranLineId.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);			
			pos += 20;
			DLog.d("TranInfo", "TranInfo = " + new String(buff,0,pos,encode));
			// Only the first pos bytes are decoded, so the record ends at 160 bytes rather than
			// 256.
			info = new String(buff,0,pos,encode);		
		}
		catch(UnsupportedEncodingException ex) {
			
		}
		return info;
	}
	
}
