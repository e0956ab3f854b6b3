/*
 * Holds the text fields read from an IC card: card number, PAN sequence number, holder name and
 * ID, expiry date and track 2 data, plus an error text. Each is a plain String property set and
 * read in pairs, and a field never set stays null, so readers must check for null before use.
 */
package com.valravex.icrinterface;

/**
 * IC卡数据，未读到的字段为 null
 */
public class IcCardData {
	private String errorString;
	private String cardNoString;
	private String panSequenceNoString;
	private String holderNameString;
	private String holderIdString;
	private String expireDateString;
	/**
	 * Kept as text exactly as set; no format or length is checked here.
	 */
	private String track2String;

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getCardNoString() {
		return cardNoString;
	}

	public void setCardNoString(String cardNoString) {
		this.cardNoString = cardNoString;
	}

	public String getPanSequenceNoString() {
		return panSequenceNoString;
	}

	public void setPanSequenceNoString(String panSequenceNoString) {
		this.panSequenceNoString = panSequenceNoString;
	}

	public String getHolderNameString() {
		return holderNameString;
	}

	public void setHolderNameString(String holderNameString) {
		this.holderNameString = holderNameString;
	}

	public String getHolderIdString() {
		return holderIdString;
	}

	public void setHolderIdString(String holderIdString) {
		this.holderIdString = holderIdString;
	}

	public String getExpireDateString() {
		return expireDateString;
	}

	public void setExpireDateString(String expireDateString) {
		this.expireDateString = expireDateString;
	}

	public String getTrack2String() {
		return track2String;
	}

	public void setTrack2String(String track2String) {
		this.track2String = track2String;
	}
}
