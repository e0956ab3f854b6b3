// Stand-in for the Landi M35/M36 reader SDK: the reader's device information.
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
	public String deviceSN;
	public String clientSN;
	public String hardwareVer;
	public String userSoftVer;
}
