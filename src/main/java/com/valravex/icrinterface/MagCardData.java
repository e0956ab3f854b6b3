/*
 * Holds what was read from a magnetic stripe card as Strings, card number, track 2 and track 3
 * data and an error text; a field never set stays null.
 */
package com.valravex.icrinterface;

/**
 * 磁条卡数据
 */
public class MagCardData {
	private String errorString;
	private String cardNoString;
	private String track2String;
	private String track3String;

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public void setCardNoString(String cardNoString) {
		this.cardNoString = cardNoString;
	}

	public String getTrack2String() {
		return track2String;
	}

	public void setTrack2String(String track2String) {
		this.track2String = track2String;
	}

	public String getTrack3String() {
		return track3String;
	}

	public void setTrack3String(String track3String) {
		this.track3String = track3String;
	}
}
