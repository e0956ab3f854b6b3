/*
 * Holds one customer's bill payment data and builds a fixed-width, GBK-encoded record from it in
 * getTranInfo; the other fields are plain carriers set and read by callers.
 */
package com.quasavo.hxcbzs.trans.model;

import android.annotation.SuppressLint;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CBGDTranObject implements Serializable {
	/**
	 * Charset used to encode the text fields and to decode the finished record.
	 */
	private String encode = "gbk";
	public String tranKey;
	public String customNo;			//客户号
	public String customName;		//户名
	public String amount;			//金额
	public String customAddr;		//地址
	
	public String payTranInfo;		//支付信息
	public String tranInfo;			//查询信息
	
	public double totalArrears;		//累计欠费（元）
	public double realFee;			//手续费
	public double balance;			//余额
	
	/**
	 * Builds a 115-byte record: customNo in 25 bytes, then amount and realFee as 15 digits each,
	 * then customAddr in 60 bytes. Text fields are left-aligned and padded with spaces. customNo
	 * and customAddr must be non-null and must fit their widths. Only UnsupportedEncodingException
	 * is caught, and in that case the method returns an empty string.
	 */
	@SuppressLint("DefaultLocale") public String getTranInfo() {
		String info = "";
		int pos = 0;
		byte[] buff = new byte[256];
		Arrays.fill(buff,(byte)0x20); 
		try {
			byte[] data = customNo.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);		
			pos += 25;
			// %015.0f rounds the number to a whole value and zero-pads it to 15 characters, so
			// 1234.0 becomes 000000000001234; exactly 15 bytes are copied.
			data = String.format("%015.0f", CBMoney.convertScaleFromString(amount,100)).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);	
			pos += 15;			
			data = String.format("%015.0f", CBMoney.convertScaleFromDouble(realFee,100)).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;	
			data = customAddr.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);		
			pos += 60;
			DLog.d("TranInfo", "TranInfo = " + new String(buff,0,pos,encode));
			// The string is decoded from the first pos bytes only, so the unused tail of the
			// 256-byte buffer is left out.
			info = new String(buff,0,pos,encode);			
		}
		catch(UnsupportedEncodingException ex) {
			
		}
		return info;
	}	
	
}
