/*
 * Carries a card account transaction: card and holder identity, amount, balance, fee and status.
 * It also holds lists of account card ids, serial numbers, balances and statuses.
 */
package com.quasavo.hxcbzs.trans.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CBMLSTranObject implements Serializable {
	public String tranKey;
	public String paySysRefId;
	public String payCardId;
	public String payCheckCode;
	
	public String cardId;
	public String cardSerialNo;
	public String name;
	public String identityCardNo;
	public String workId;
	public String chargedCardId;
	public Double amount;
	public Double balance;
	public int cardType;
	public int accountStatus;
	public Double fee;
	
	public ArrayList<Object> accountCardIds;
	public ArrayList<Object> accountCardSerailNoes;
	public ArrayList<Object> accountBalances;
	public ArrayList<Object> accountStatuses;
	
	/**
	 * Creates all four lists empty, so callers can add to them without a null check; nothing here
	 * keeps their sizes in step.
	 */
	public CBMLSTranObject() {
		accountCardIds = new ArrayList<Object>();
		accountCardSerailNoes = new ArrayList<Object>();
		accountBalances = new ArrayList<Object>();
		accountStatuses = new ArrayList<Object>();	
	}

}
