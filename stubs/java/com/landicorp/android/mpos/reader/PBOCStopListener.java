// Stand-in for the Landi M35/M36 reader SDK: callback of LandiMPos.PBOCStop.
package com.landicorp.android.mpos.reader;

public interface PBOCStopListener {
	void onError(int errorCode, String message);

	void onPBOCStopSuccess();
}
