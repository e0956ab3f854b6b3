// Stand-in for the Landi M35/M36 reader SDK: user data kept in the reader.
package com.landicorp.mpos.reader.model;

public class UserData {
	private String batchNo;
	private String traceNo;

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
}
