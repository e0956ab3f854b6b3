// Stand-in for the Landi M35/M36 reader SDK: parameters of a track read.
package com.landicorp.mpos.reader.model;

public class MPosTrackParameter {
	private byte panCache;
	private byte timeout;
	private byte trackKeyIndex;
	private byte manufacturerCode;

	public void setPanCache(byte panCache) {
		this.panCache = panCache;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public void setTrackKeyIndex(byte trackKeyIndex) {
		this.trackKeyIndex = trackKeyIndex;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
}
