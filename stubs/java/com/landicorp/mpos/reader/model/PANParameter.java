// Stand-in for the Landi M35/M36 reader SDK: parameters of a card number read.
package com.landicorp.mpos.reader.model;

public class PANParameter {
	private byte manufacturerCode;
	private byte forceSwipe;
	private byte dataKeyIndex;

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public void setForceSwipe(byte forceSwipe) {
		this.forceSwipe = forceSwipe;
	}

	public void setDataKeyIndex(byte dataKeyIndex) {
		this.dataKeyIndex = dataKeyIndex;
	}
}
