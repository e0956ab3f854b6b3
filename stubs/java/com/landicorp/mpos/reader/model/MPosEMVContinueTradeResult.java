// Stand-in for the Landi M35/M36 reader SDK: result of the first card action analysis.
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {
	private final byte[] dol;
	private final EMVContinueTradeOption option;

	public enum EMVContinueTradeOption {
		APPROVE, DENIAL, IC_FALL_BACK, ONLINE_REQUEST
	}

	/**
	 * @param dol 一个前导字节，后接联机数据元的 TLV
	 */
	public MPosEMVContinueTradeResult(byte[] dol, EMVContinueTradeOption option) {
		this.dol = dol;
		this.option = option;
	}

	public byte[] getDol() {
		return dol;
	}

	public EMVContinueTradeOption getOption() {
		return option;
	}
}
