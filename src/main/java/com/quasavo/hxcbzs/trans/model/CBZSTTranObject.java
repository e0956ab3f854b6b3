/*
 * Holds the state of a card load transaction, including balances, card identity, a transaction
 * counter and the recovery step to take. getTranInfo builds a fixed-width GBK record from these
 * values, laying each field into a space-filled buffer and decoding it back to a string with the
 * same charset.
 */
package com.quasavo.hxcbzs.trans.model;

import android.annotation.SuppressLint;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CBZSTTranObject implements Serializable {
	
	public static enum CBZSTRecoverAction{
		CBZSTRecoverAction_Nothing,
		CBZSTRecoverAction_WriteNotification,
		CBZSTRecoverAction_Reverse,
	}
	
	public double amount;
	
	public double balance; // 当前金额
	public double newBalance; // 圈存后余额
	public double balanceMax;
	
	public String cardId;
	public String cardName;
	public String cardNo; // 卡号

	public String cardType; // 卡类型

	public int tranCount;
	public String tranKey;
	public String tranInfo; // 需要写卡的信息
	public String tranPayInfo;

	public String expireDate; // 格式为yyyymmdd
	public String issueDate;
	public int writeResult;
	public CBZSTRecoverAction recoverAction;
	public double realFee;

	/**
	 * Charset used both to encode the card number and to decode the finished record.
	 */
	private String encode = "gbk";

	@SuppressLint("DefaultLocale")
	public String getTranInfo() {
		byte[] buff = new byte[256];
		Arrays.fill(buff, (byte) 0x20);
		int len = 0;
		try {
			// Layout: card number padded to 30 bytes; amount, real fee, '1' and balance, where
			// each amount is 15 digits scaled by 100; transaction count as 12 digits; card type as
			// 2 bytes; expiry as 8 bytes. That is 98 bytes in all. cardType and expireDate must
			// supply at least 2 and 8 bytes, or arraycopy throws.
			byte[] data = cardNo.getBytes(encode);
			System.arraycopy(data, 0, buff, len, data.length);
			len += 30;
			System.arraycopy(String.format("%015.0f",
					CBMoney.convertScaleFromDouble(amount, 100)).getBytes(), 0, buff,
					len, 15);
			len += 15;
			System.arraycopy(String.format("%015.0f",
					CBMoney.convertScaleFromDouble(realFee, 100)).getBytes(), 0, buff, len, 15);
			len += 15;
			System.arraycopy("1".getBytes(), 0, buff, len, 1);
			len += 1;
			System.arraycopy(String.format("%015.0f",
					CBMoney.convertScaleFromDouble(balance, 100)).getBytes(), 0, buff, len, 15);
			len += 15;

			System.arraycopy(String.format("%012d", tranCount).getBytes(), 0, buff,
					len, 12);
			len += 12;

			System.arraycopy(cardType.getBytes(), 0, buff, len, 2);
			len += 2;

			System.arraycopy(expireDate.getBytes(), 0, buff, len, 8);
			len += 8;
			DLog.d("TranInfo", "TranInfo = "
					+ new String(buff, 0, len));
			return new String(buff, 0, len, encode);
		} catch (UnsupportedEncodingException e) {
			// Returns an empty string only if the runtime lacks the GBK charset.
			return "";
		}
	}

}
