/*
 * Describes one signed payment for several service types and converts between it and fixed-width
 * text. setPaymentType must run first: it records the type and picks the transaction code. setInfo
 * then reads that type to decide how to cut an info string into typed fields. getTranInfo
 * separately packs the card number, amount and fee into a GBK-encoded record.
 */
package com.quasavo.hxcbzs.trans.model;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CBSignPaymentObject implements Serializable  {
	
	
	/**
	 * Charset used to encode cardNo and to decode the finished record.
	 */
	String encode = "gbk";
	
	public enum SignPaymentType {
		SignPayment_ZSGHGAS,	//众山通沼石盛源			
		SignPayment_GD,			//光大水电煤气费
		SignPayment_ZSDXT,		//众山通电信通
		SignPayment_ZSSYZ,		//众山通手游证
		SignPayment_ZST,		//众山通乘车卡
		SignPayment_ZSMLS		//众山通地铁卡
	}		
	
	public String tranKey;
	public String tranInfo;

	public String cardNo;			//卡号
	public String amount;			//金额
	public double realFee;			//手续费
	
	public String tranPayInfo;		//支付信息
	public String ghgasCardName;	//燃气户名
	public String ghgasUserType;	//燃气类型
	public double ghgasPrice;		//燃气单价
	public int	  ghgasMaxPurchase;//燃气最大购气量
	public String zsmlsCardNo;		//众山通地铁卡卡面卡号
	public String zsmlsWorkId;		//众山通地铁卡卡面工号
	public String zsmlsName;		//众山通地铁卡卡面姓名
	public int	  zsmlsCardStatus;	//众山通地铁卡卡面状态		
	public double zsmlsMaxAmount;	//众山通地铁卡累加金额	
	
	public double zstMaxAmount;
	
	public String phone;
	public String title;
	private String info;
	public String signRecord;		//扣费记录	

	public  int recordNum;
	
	private SignPaymentType paymentType;
	private String transCode;
	
	/**
	 * Every enum value has a case here; ZSGHGAS and ZSDXT share the same transaction code.
	 */
	public void setPaymentType(SignPaymentType type) {
		paymentType = type;
		switch(type) {
		case SignPayment_ZSGHGAS:
			transCode = "02010001";
			break;
		case SignPayment_GD:
			transCode = "02020000";
			break;
		case SignPayment_ZSDXT:
			transCode = "02010001";
			break;
		case SignPayment_ZSSYZ:			
			transCode = "02030002";
			break;
		case SignPayment_ZST:
			transCode = "02040001";
			break;
		case SignPayment_ZSMLS:
			transCode = "02040003";
			break;		
		}		
	}
	
	public String getTransCode(){
		return transCode;
	}

	
	/**
	 * Throws NullPointerException if setPaymentType was never called, because the switch reads
	 * paymentType. Offsets count characters, not GBK bytes. The string must be at least as long as
	 * the layout for its type: 92 for ZSGHGAS, 15 for ZST and 136 for ZSMLS. For GD, ZSDXT and
	 * ZSSYZ the string is only stored.
	 */
	public void setInfo(String inInfo) {
		info = inInfo;
		switch(paymentType) {
		case SignPayment_ZSGHGAS:			
		{
			int pos = 0;
			// substring takes the old pos as its start and pos += 60 as its end, so each call
			// reads one field and moves pos past it.
			this.ghgasCardName = info.substring(pos, pos += 60).trim();
			this.ghgasUserType = info.substring(pos, pos += 2);
			// The parsed number is divided by 100, so a parsed 350 gives a price of 3.5; the next
			// field is kept unscaled as a whole count.
			this.ghgasPrice = CBMoney.convertFromString(info.substring(pos, pos += 15)) / 100.0;
			this.ghgasMaxPurchase = (int) CBMoney.convertFromString(info.substring(pos, pos += 15));
		}
			break;
		case SignPayment_ZST:				
		{
			int pos = 0;
			zstMaxAmount = CBMoney.convertFromString(info.substring(pos, pos += 15)) / 100.0;
		}
			break;
		case SignPayment_ZSMLS:			
		{
			int pos = 0;
			zsmlsWorkId = info.substring(pos, pos += 30).trim();
			zsmlsCardNo = info.substring(pos, pos += 30).trim();
			zsmlsName	= info.substring(pos, pos += 60).trim();
			// The status is a single character parsed as a number.
			zsmlsCardStatus = (int) CBMoney.convertFromString(info.substring(pos, pos += 1));
			zsmlsMaxAmount  = CBMoney.convertFromString(info.substring(pos, pos += 15)) / 100.0;			
		}
			break;	
		default:
			break;
		}		
	}
	
	
	
	/**
	 * Builds a 63-byte record: cardNo padded with spaces to 32 bytes, amount and realFee as 15
	 * zero-padded digits each, then the literal 2. The local info hides the field set by setInfo,
	 * which plays no part here. Only UnsupportedEncodingException is caught, and in that case the
	 * method returns an empty string.
	 */
	public String getTranInfo() {
		String info = "";
		int pos = 0;
		byte[] buff = new byte[256];
		Arrays.fill(buff,(byte)0x20); 
		try {
			byte[] data = cardNo.getBytes(encode);
			System.arraycopy(data, 0, buff, pos, data.length);		
			pos += 32;
			// The number from CBMoney is rounded to a whole value and zero-padded, so 1234.0
			// becomes 000000000001234.
			data = String.format("%015.0f", CBMoney.convertScaleFromString(amount,100)).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);	
			pos += 15;			
			data = String.format("%015.0f", CBMoney.convertScaleFromDouble(realFee,100)).getBytes();
			System.arraycopy(data, 0, buff, pos, 15);
			pos += 15;			
			data = "2".getBytes();
			System.arraycopy(data, 0, buff, pos, 1);
			pos += 1;			
			DLog.d("TranInfo", "TranInfo = " + new String(buff,0,pos,encode));
			info = new String(buff,0,pos,encode);			
		}
		catch(UnsupportedEncodingException ex) {
			
		}
		return info;
	}	
}
