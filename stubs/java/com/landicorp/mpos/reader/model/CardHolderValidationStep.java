// Stand-in for the Landi M35/M36 reader SDK: cardholder verification step.
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
	COMPLETE
}
