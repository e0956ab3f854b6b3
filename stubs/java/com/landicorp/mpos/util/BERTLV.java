// Stand-in for the Landi M35/M36 reader SDK: one BER-TLV data object.
package com.landicorp.mpos.util;

public class BERTLV {
	private final String tag;
	private final byte[] value;

	public BERTLV(String tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public byte[] getValueBytes() {
		return value;
	}
}
