// Stand-in for the Landi M35/M36 reader SDK: result of starting a PBOC trade.
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
	private byte[] pwdData;
	private byte[] iCCardData;
	private StartPBOCResultOption option;

	public enum StartPBOCResultOption {
		APPROVE, DENIAL, IC_FALL_BACK, ONLINE_REQUEST
	}

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public byte[] getICCardData() {
		return iCCardData;
	}

	public void setICCardData(byte[] iCCardData) {
		this.iCCardData = iCCardData;
	}

	public StartPBOCResultOption getOption() {
		return option;
	}

	public void setOption(StartPBOCResultOption option) {
		this.option = option;
	}
}
