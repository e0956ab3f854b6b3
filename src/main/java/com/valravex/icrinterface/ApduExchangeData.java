/*
 * Carries one exchange of APDU bytes with a card as a plain holder: the command bytes and their
 * length go in, and the response bytes, their length, the status bytes and an error text come back
 * out. Setters store the given arrays by reference and getters return those same arrays, so a
 * caller that changes an array afterwards changes what this object holds.
 */
package com.valravex.icrinterface;

/**
 * APDU 指令交互数据：发送的指令、卡片返回的数据和状态字
 */
public class ApduExchangeData {
	private int slot;
	private int cardType;
	private byte[] auduInBytes;
	private int inLength;
	private byte[] auduOutBytes;
	private int outLength;
	private byte[] status;
	private String errorString;
	private byte[] resetDataBytes;

	/**
	 * Puts every field back to 0 or null, so one instance can serve the next exchange without
	 * keeping an earlier response, status or error.
	 */
	public void reset() {
		slot = 0;
		cardType = 0;
		auduInBytes = null;
		inLength = 0;
		auduOutBytes = null;
		outLength = 0;
		status = null;
		errorString = null;
		resetDataBytes = null;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public byte[] getAuduInBytes() {
		return auduInBytes;
	}

	public void setAuduInBytes(byte[] auduInBytes) {
		this.auduInBytes = auduInBytes;
	}

	public int getInLength() {
		return inLength;
	}

	public void setInLength(int inLength) {
		this.inLength = inLength;
	}

	public byte[] getAuduOutBytes() {
		return auduOutBytes;
	}

	public void setAuduOutBytes(byte[] auduOutBytes) {
		this.auduOutBytes = auduOutBytes;
	}

	public int getOutLength() {
		return outLength;
	}

	public void setOutLength(int outLength) {
		this.outLength = outLength;
	}

	public byte[] getStatus() {
		return status;
	}

	public void setStatus(byte[] status) {
		this.status = status;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public void setResetDataBytes(byte[] resetDataBytes) {
		this.resetDataBytes = resetDataBytes;
	}
}
