/*
 * Carries a card's identity, track and chip data together with the amount and balance figures of a
 * balance query.
 */
package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

public class CBGJTBalanceObject implements Serializable {
	public String pan;
	public String panSeqNo;
	public String holderName;
	public String idType;
	public String idNo;
	public int cardType;
	public String track2;
	public String track3;
	public String field55;
	public String tranTime;
	
	public Double amount;
	public Double accountAvailableBalance;
	public Double accountBalance;
	
	public Double balance;
	
	/**
	 * Maps cardType 1 to 0 and 2 to 1; any other value also yields 1.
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
