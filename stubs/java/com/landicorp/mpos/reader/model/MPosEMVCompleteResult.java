// Stand-in for the Landi M35/M36 reader SDK: result of completing an EMV/PBOC trade.
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {
	private final byte[] responDOL;
	private final AC ac;

	public enum AC {
		AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
	}

	/**
	 * @param responDOL 一个前导字节，后接响应数据元的 TLV
	 */
	public MPosEMVCompleteResult(byte[] responDOL, AC ac) {
		this.responDOL = responDOL;
		this.ac = ac;
	}

	public byte[] getResponDOL() {
		return responDOL;
	}

	public AC getAc() {
		return ac;
	}
}
