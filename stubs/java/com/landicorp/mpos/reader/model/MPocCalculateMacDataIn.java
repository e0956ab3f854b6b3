// Stand-in for the Landi M35/M36 reader SDK: data for a MAC calculation.
package com.landicorp.mpos.reader.model;

public class MPocCalculateMacDataIn {
	private byte macKeyIndex;
	private byte[] macDataIn;
	private byte manufacturerCode;

	public void setMacKeyIndex(byte macKeyIndex) {
		this.macKeyIndex = macKeyIndex;
	}

	public byte[] getMacDataIn() {
		return macDataIn;
	}

	public void setMacDataIn(byte[] macDataIn) {
		this.macDataIn = macDataIn;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
}
