// Stand-in for the Landi M35/M36 reader SDK: which data object list is configured.
package com.landicorp.mpos.reader.model;

public enum DOLType {
	ONLINE_DOL, RESPONSE_DOL
}
