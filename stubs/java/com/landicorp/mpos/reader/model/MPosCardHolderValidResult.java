// Stand-in for the Landi M35/M36 reader SDK: result of cardholder verification.
package com.landicorp.mpos.reader.model;

public class MPosCardHolderValidResult {
	private CardHolderValidationStep step;
	private MPosEMVProcessResult.CardHolderAuthentication way;

	public void setStep(CardHolderValidationStep step) {
		this.step = step;
	}

	public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
		this.way = way;
	}
}
