/*
 * Holds the fields of a card top-up transaction; getTranInfo packs the card number, amount and
 * real fee into one fixed-width, space-padded text record that is logged and returned.
 */
package com.quasavo.hxcbzs.trans.model;

import android.annotation.SuppressLint;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.Serializable;
import java.util.Arrays;

public class CBXYTTranObject implements Serializable {

	public double balance; //余额
	public double balanceMax; //余额上限
	
	public String cardName;

	public String cardNo;

	public String phone;

	public String signRecord; 
	
	public int recordNum;

	public String tranKey;
	public String tranInfo; //需要写卡的信息
	public String tranPayInfo;

	public String amount;

	public double realFee;

	@SuppressLint("DefaultLocale")
	public String getTranInfo() {
		// Layout: card number at offset 0 padded to 32 bytes, then amount at 32 and real fee at
		// 47, each scaled by 100 and written as 15 zero-padded digits (1234 becomes
		// 000000000001234), then '2' at 62, giving 63 bytes.
		byte[] buff = new byte[100];
		Arrays.fill(buff, (byte) 0x20);
		int len = 0;
		System.arraycopy(this.cardNo.getBytes(), 0, buff, len, this.cardNo
				.getBytes().length);
		len += 32;
		System.arraycopy(String.format("%015.0f", CBMoney.convertScaleFromString(amount, 100)).getBytes(), 0,
				buff, len, 15);
		len += 15;
		System.arraycopy(String.format("%015.0f",CBMoney.convertScaleFromDouble(realFee, 100)).getBytes(), 0, buff,
				len, 15);
		len += 15;
		System.arraycopy("2".getBytes(), 0, buff, len, 1);
		len += 1;
		DLog.d("TranInfo", "TranInfo = " + new String(buff, 0, len));
		return new String(buff, 0, len);
	}
}
