// Stand-in for the Landi M35/M36 reader SDK: a reader found by the device search.
package com.landicorp.robert.comm.api;

public class DeviceInfo {
	private final String name;
	private final String identifier;

	public DeviceInfo(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}
}
