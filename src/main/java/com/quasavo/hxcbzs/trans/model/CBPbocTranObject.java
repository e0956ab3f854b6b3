/*
 * Plain data holder for a chip card transaction: card number, holder identity, track 2, time,
 * amounts, balances and field 55 data.
 */
package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;

public class CBPbocTranObject implements Serializable {
	public String pan;
	public String panSeqNo;
	public String holderName;
	public String idType;
	public String idNo;
	public String track2;

	public String tranTime;
	public Double amount;
	public Double accountAvailableBalance;
	public Double accountBalance;
	public Double balance;
	public String field55;
	
}
