// Stand-in for the Landi M35/M36 reader SDK: one line of a printed slip.
package com.landicorp.mpos.reader.model;

public class MPosPrintLine {

	public enum AlignPosition {
		MID, LEFT
	}

	public enum Font {
		NORMAL, ZOME2X2, ZOME3X3
	}
}
