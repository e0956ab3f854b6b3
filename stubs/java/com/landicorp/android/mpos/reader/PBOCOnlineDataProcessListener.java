// Stand-in for the Landi M35/M36 reader SDK: callback of LandiMPos.onlineDataProcess.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;

public interface PBOCOnlineDataProcessListener {
	void onPBOCOnlineDataProcess(OnlineDataProcessResult result);

	void onError(int errorCode, String message);
}
