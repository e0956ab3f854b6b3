// Stand-in for the Landi M35/M36 reader SDK: result of processing the host's online answer.
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {
	private byte[] iCCardData;
	private OnlineDataProcessOption onlineDataProcessOption;

	public enum OnlineDataProcessOption {
		APPROVE, DENIAL, IC_TRADE_FAILED
	}

	public byte[] getICCardData() {
		return iCCardData;
	}

	public void setICCardData(byte[] iCCardData) {
		this.iCCardData = iCCardData;
	}

	public OnlineDataProcessOption getOnlineDataProcessOption() {
		return onlineDataProcessOption;
	}

	public void setOnlineDataProcessOption(OnlineDataProcessOption onlineDataProcessOption) {
		this.onlineDataProcessOption = onlineDataProcessOption;
	}
}
