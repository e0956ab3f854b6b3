// Stand-in for the Landi M35/M36 reader SDK: the host's answer to an online request.
package com.landicorp.mpos.reader.model;

public class MPosPBOCOnlineData {
	private byte[] issuerAuthentication;
	private byte[] authorizationRespCode;
	private byte[] script71;
	private byte[] script72;

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public byte[] getAuthorizationRespCode() {
		return authorizationRespCode;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}
}
