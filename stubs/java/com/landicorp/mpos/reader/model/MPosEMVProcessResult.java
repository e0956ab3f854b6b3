// Stand-in for the Landi M35/M36 reader SDK: result of reading the card's application data.
package com.landicorp.mpos.reader.model;

public class MPosEMVProcessResult {
	private final String pan;

	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH
	}

	public MPosEMVProcessResult(String pan) {
		this.pan = pan;
	}

	public String getPan() {
		return pan;
	}
}
