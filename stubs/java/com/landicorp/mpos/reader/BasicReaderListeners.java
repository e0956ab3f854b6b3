// Stand-in for the Landi M35/M36 reader SDK: the reader's card types and callback interfaces.
// Listeners the project only passes along have no methods here.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public class BasicReaderListeners {

	public enum WaitCardType {
		MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD, RF_CARD, MAGNETIC_IC_CARD_RFCARD
	}

	public enum CardType {
		MAGNETIC_CARD, IC_CARD, RF_CARD
	}

	public enum DeviceElectricity {
		NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY
	}

	public interface PowerUpICCardListener {
		void onError(int errorCode, String message);

		void onPowerUpICCardSucc(String atr);
	}

	public interface LoadMasterKeyListener {
		void onError(int errorCode, String message);

		void onLoadMasterKeySucc();
	}

	public interface LoadPinKeyListener {
		void onError(int errorCode, String message);

		void onLoadPinKeySucc();
	}

	public interface LoadMacKeyListener {
		void onError(int errorCode, String message);

		void onLoadMacKeySucc();
	}

	public interface InputPinListener {
		void onError(int errorCode, String message);

		void onInputPinSucc(byte[] pinBlock);
	}

	public interface CalcMacListener {
		void onError(int errorCode, String message);

		void onCalcMacSucc(byte[] mac);
	}

	public interface WaitingCardListener {
		void onError(int errorCode, String message);

		void onWaitingCardSucc(CardType cardType);
	}

	public interface GetTrackDataPlainListener {
		void onError(int errorCode, String message);

		void onGetTrackDataPlainSucc(String track1, String track2, String track3);
	}

	public interface GetDeviceElectricityListener {
		void onError(int errorCode, String message);

		void onGetDeviceElectricitySucc(DeviceElectricity electricity);
	}

	public interface SendAPDUListener {
		void onError(int errorCode, String message);

		void onSendAPDUSucc(byte[] response);
	}

	public interface DisplayLinesListener {
		void onError(int errorCode, String message);

		void onDisplayLinesSucc();
	}

	public interface GetDeviceKeyBoardListener {
		void onError(int errorCode, String message);

		void onGetDeviceKeyBoardSucc(MPosKeyBoardData data);
	}

	public interface WaitForInputDataListener {
		void onError(int errorCode, String message);

		void onWaitForInputDataSucc(String data);
	}

	public interface PrintListener {
		void onError(int errorCode, String message);

		void onPrintSucc();
	}

	public interface GetDeviceInfoListener {
		void onError(int errorCode, String message);

		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}

	public interface ConfigDolListener {
		void onError(int errorCode, String message);

		void onConfigDolSucc();
	}

	public interface StartEmvTradeListener {
		void onError(int errorCode, String message);

		void onStartEmvTradeSucc(MPosSelectApplicationResult result);
	}

	public interface EMVProcessListener {
		void onError(int errorCode, String message);

		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	public interface EMVContinueTradeListener {
		void onError(int errorCode, String message);

		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
	}

	public interface EMVCompleteListener {
		void onError(int errorCode, String message);

		void onEMVCompleteSucc(MPosEMVCompleteResult result);
	}

	public interface EMVStopListener {
		void onError(int errorCode, String message);

		void onEMVStopSucc();
	}

	public interface OpenDeviceListener {
		void openSucc();

		void openFail();
	}

	public interface CloseDeviceListener {
		void closeSucc();
	}

	public interface GetUserDataListener {
		void onError(int errorCode, String message);

		void onGetUserDataSucc(String data);
	}

	public interface PowerDownICCardListener {
	}

	public interface GetDateTimeListener {
	}

	public interface GetDeviceCapabilityListener {
	}

	public interface QuerryKeyInfoListener {
	}

	public interface LoadTrackKeyListener {
	}

	public interface LoadSessionKeyListener {
	}

	public interface AddAidListener {
	}

	public interface AddPubKeyListener {
	}

	public interface ClearAidsListener {
	}

	public interface ClearPubKeysListener {
	}

	public interface QpbocStartListener {
	}

	public interface ReadOfflineFlowListener {
	}

	public interface DeleteOfflineFlowListener {
	}

	public interface GetOfflineFlowNumListener {
	}

	public interface DeleteAllOfflineFlowListener {
	}

	public interface GetTrackDataCipherListener {
	}

	public interface GetPANListener {
	}

	public interface GetPANCipherListener {
	}

	public interface EnterFirmwareUpdateModeListener {
	}

	public interface SetUserDataListener {
	}

	public interface LoadQrCodePublicKeyListener {
	}

	public interface CreateQrCodeImageListener {
	}

	public interface GetSignImageListener {
	}
}
