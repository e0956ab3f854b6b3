/*
 * Card details kept in public fields; transReadCardInfo receives an instance to fill.
 */
package com.quasavo.hxcb.common;

public class HXCBGJTCardObject {
	public int      cardType;
	public double	balance;
	public String	pan;
	public String	holderName;
	public String	idType;
	public String	idNo;
	public String	panSeqNo;
	public String	track2;
	public String	track3;
	public String	field55;
	
	/**
	 * String fields start as "" rather than null, while cardType and balance keep Java's default
	 * of 0.
	 */
	public HXCBGJTCardObject() {
		this.pan = "";
		this.holderName = "";
		this.idType = "";
		this.idNo = "";
		this.panSeqNo = "";
		this.track2 = "";
		this.track3 = "";
		this.field55 = "";
	}
}
