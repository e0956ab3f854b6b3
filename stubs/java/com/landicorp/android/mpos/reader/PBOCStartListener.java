// Stand-in for the Landi M35/M36 reader SDK: callback of LandiMPos.startPBOC.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;

public interface PBOCStartListener {
	void onError(int errorCode, String message);

	void onPBOCStartSuccess(StartPBOCResult result);
}
