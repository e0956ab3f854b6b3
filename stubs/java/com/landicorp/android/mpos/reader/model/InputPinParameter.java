// Stand-in for the Landi M35/M36 reader SDK: a PIN entry request.
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
	private String cardNO;
	private byte timeout;
	private String amount;

	public String getCardNO() {
		return cardNO;
	}

	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}

	public byte getTimeout() {
		return timeout;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
