// Stand-in for the Landi M35/M36 reader SDK: the key pressed on the reader's keypad.
package com.landicorp.mpos.reader.model;

public class MPosKeyBoardData {
	private final boolean inputConfirm;
	private final boolean inputCancle;

	public MPosKeyBoardData(boolean inputConfirm, boolean inputCancle) {
		this.inputConfirm = inputConfirm;
		this.inputCancle = inputCancle;
	}

	public boolean isInputConfirm() {
		return inputConfirm;
	}

	public boolean isInputCancle() {
		return inputCancle;
	}
}
