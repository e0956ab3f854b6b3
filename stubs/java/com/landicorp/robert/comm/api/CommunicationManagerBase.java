// Stand-in for the Landi M35/M36 reader SDK: device search callback and communication mode.
package com.landicorp.robert.comm.api;

public class CommunicationManagerBase {

	public enum CommunicationMode {
		MODE_DUPLEX
	}

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo deviceInfo);

		void discoverComplete();
	}
}
