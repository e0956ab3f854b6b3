// Stand-in for the Landi M35/M36 reader SDK: a text line of a printed slip.
package com.landicorp.mpos.reader.model;

public class MPosPrintTextLine extends MPosPrintLine {
	private final AlignPosition align;
	private final Font font;
	private final byte page;
	private final String text;

	public MPosPrintTextLine(AlignPosition align, Font font, byte page, String text) {
		this.align = align;
		this.font = font;
		this.page = page;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
