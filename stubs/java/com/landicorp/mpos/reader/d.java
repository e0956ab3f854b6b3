// Stand-in for the Landi M35/M36 reader SDK's basic reader (class d): one simulated reader whose
// card slot holds the card of CardFile, whose keypad "types" the keys of system property
// hxcb.reader.pin (default 123456; empty: nobody types, so the entry waits until its timeout or a
// cancel) and whose printer is the PrinterFile. The PIN and MAC keys are loaded encrypted under the
// master key; PIN blocks (ANSI X9.8 format 0) and MACs (ANSI X9.19) are computed under them with
// javax.crypto. Each call answers exactly one callback, synchronously on the caller's thread;
// members the project never reaches throw UnsupportedOperationException.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.valravex.icrinterface.CardFile;
import com.valravex.icrinterface.PrinterFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class d {
	// 卡片的应用密文密钥
	private static final String CARD_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String DEVICE_SN = "M36A0000001";

	protected volatile boolean connected;
	protected volatile boolean searching;
	// 已上电的卡片
	private CardFile card;
	private byte[] masterKey;
	private byte[] pinKey;
	private byte[] macKey;
	// 等待按键的操作及其是否被取消
	private boolean waiting;
	private boolean cancelled;
	// EMV/PBOC 交易
	private List<String> onlineDol = new ArrayList<String>();
	private List<String> responseDol = new ArrayList<String>();
	private MPosEMVStartParameter emvStart;
	private Hashtable<String, BERTLV> emvRecord;
	private byte[] unpredictableNumber;
	private int tradeCounter;

	protected d() {
	}

	public static d s() {
		return new b();
	}

	public static String q() {
		return "1.0";
	}

	public void c() {
		searching = false;
	}

	public void d() {
	}

	public boolean e() {
		return connected;
	}

	/**
	 * 取消正在等待按键的操作
	 */
	public synchronized void f() {
		if (waiting) {
			cancelled = true;
			notifyAll();
		}
	}

	public void a(BasicReaderListeners.GetDateTimeListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.GetDeviceCapabilityListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.GetDeviceElectricityListener listener) {
		// The level is always HIGH_BATTERY here, while the SDK reports the reader's actual charge.
		listener.onGetDeviceElectricitySucc(BasicReaderListeners.DeviceElectricity.HIGH_BATTERY);
	}

	public void a(BasicReaderListeners.GetDeviceInfoListener listener, byte select) {
		// Every field is a fixed value and select is ignored; the SDK reads these from the
		// connected reader.
		MPosDeviceInfo info = new MPosDeviceInfo();
		info.deviceSN = DEVICE_SN;
		info.clientSN = "C0000001";
		info.hardwareVer = "M36-HW1.0";
		info.userSoftVer = "1.0.0";
		listener.onGetDeviceInfoSucc(info);
	}

	public void a(int formatId, int row, String text, boolean clearScreen, int mode, BasicReaderListeners.DisplayLinesListener listener) {
		// The text, row, format and mode are ignored and nothing is shown; the SDK puts the lines
		// on the reader's display.
		listener.onDisplayLinesSucc();
	}

	public void a(int count, ArrayList<MPosPrintLine> lines, int timeout, BasicReaderListeners.PrintListener listener) {
		// Only MPosPrintTextLine lines reach PrinterFile and other kinds are dropped; count and
		// timeout are ignored, whereas the SDK prints on the reader's printer.
		List<String> texts = new ArrayList<String>();
		for (MPosPrintLine line : lines) {
			if (line instanceof MPosPrintTextLine)
				texts.add(((MPosPrintTextLine) line).getText());
		}
		try {
			PrinterFile.print(texts);
		} catch (IOException e) {
			listener.onError(0x8E00, "读卡器通用错误");
			return;
		}
		listener.onPrintSucc();
	}

	public void a(BasicReaderListeners.QuerryKeyInfoListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(LoadKeyParameter param, BasicReaderListeners.LoadMacKeyListener listener) {
		try {
			macKey = workingKey(param.getKey());
		} catch (GeneralSecurityException e) {
			listener.onError(0xCA03, "下装密钥失败");
			return;
		}
		listener.onLoadMacKeySucc();
	}

	public void a(LoadKeyParameter param, BasicReaderListeners.LoadPinKeyListener listener) {
		try {
			pinKey = workingKey(param.getKey());
		} catch (GeneralSecurityException e) {
			listener.onError(0xCA03, "下装密钥失败");
			return;
		}
		listener.onLoadPinKeySucc();
	}

	public void a(LoadKeyParameter param, BasicReaderListeners.LoadTrackKeyListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(LoadKeyParameter param, BasicReaderListeners.LoadSessionKeyListener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 只要求磁条卡时报告 MAGNETIC_CARD，只要求射频卡时报告 RF_CARD，其余报告 IC_CARD
	 */
	public void a(BasicReaderListeners.WaitCardType type, String title, String msg, int timeout, BasicReaderListeners.WaitingCardListener listener) {
		// The answer comes at once, without waiting for the timeout or showing title and msg, and
		// the card type follows the requested type, not the card in CardFile; the SDK waits up to
		// the timeout and reports the kind of card presented.
		if (type == null) {
			listener.onError(0x8E04, "非法参数(P1、P2 错误)");
		} else if (CardFile.read() == null) {
			listener.onError(0x8E50, "卡片不在位");
		} else if (type == BasicReaderListeners.WaitCardType.MAGNETIC_CARD) {
			listener.onWaitingCardSucc(BasicReaderListeners.CardType.MAGNETIC_CARD);
		} else if (type == BasicReaderListeners.WaitCardType.RF_CARD) {
			listener.onWaitingCardSucc(BasicReaderListeners.CardType.RF_CARD);
		} else {
			listener.onWaitingCardSucc(BasicReaderListeners.CardType.IC_CARD);
		}
	}

	public void a(MPosInputPinDataIn in, BasicReaderListeners.InputPinListener listener) {
		if (pinKey == null) {
			listener.onError(0xCA04, "选择密钥出错");
			return;
		}
		String pin = keys(in.timeout & 0xFF);
		if (pin == null) {
			listener.onError(keysError(), keysErrorMessage());
			return;
		}
		byte[] pinBlock;
		try {
			pinBlock = pinBlock(pin, in.pan);
		} catch (GeneralSecurityException e) {
			listener.onError(0xCA01, "密码键盘出错");
			return;
		}
		listener.onInputPinSucc(pinBlock);
	}

	public void a(MPosAID aid, BasicReaderListeners.AddAidListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(MPosAddPublicKeyParameter param, BasicReaderListeners.AddPubKeyListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.ClearAidsListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(byte select, BasicReaderListeners.ClearPubKeysListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(DOLType type, List<String> tags, BasicReaderListeners.ConfigDolListener listener) {
		if (type == DOLType.ONLINE_DOL)
			onlineDol = new ArrayList<String>(tags);
		else
			responseDol = new ArrayList<String>(tags);
		listener.onConfigDolSucc();
	}

	/**
	 * 交易开始：卡片上电并选择借记/贷记应用
	 */
	public void a(MPosEMVStartParameter param, BasicReaderListeners.StartEmvTradeListener listener) {
		card = CardFile.read();
		if (card == null) {
			listener.onError(0x8E50, "卡片不在位");
			return;
		}
		if (!ok(card.exchange(CardFile.bytes("00A4040007" + CardFile.AID_BANK)))) {
			card = null;
			listener.onError(0x015, "Ic 卡交易失败");
			return;
		}
		emvStart = param;
		unpredictableNumber = new byte[4];
		new SecureRandom().nextBytes(unpredictableNumber);
		tradeCounter++;
		listener.onStartEmvTradeSucc(new MPosSelectApplicationResult());
	}

	/**
	 * 读应用数据（SFI 1 记录 1），返回卡号
	 */
	public void a(MPosSelectApplicationResult selected, BasicReaderListeners.EMVProcessListener listener) {
		byte[] out = card == null ? null : card.exchange(CardFile.bytes("00B2010C00"));
		if (out == null || !ok(out)) {
			listener.onError(0x015, "Ic 卡交易失败");
			return;
		}
		emvRecord = TlvUtils.parseTLV(TlvUtils.parseTLV(Arrays.copyOf(out, out.length - 2)).get("70").getValueBytes());
		String pan = CardFile.hex(emvRecord.get("5A").getValueBytes(), 0, emvRecord.get("5A").getValueBytes().length);
		if (pan.indexOf('F') >= 0)
			pan = pan.substring(0, pan.indexOf('F'));
		listener.onEMVProcessSucc(new MPosEMVProcessResult(pan));
	}

	/**
	 * 持卡人验证后请求联机（ARQC），返回联机数据元
	 */
	public void a(MPosCardHolderValidResult result, BasicReaderListeners.EMVContinueTradeListener listener) {
		byte[] dol;
		try {
			dol = card == null || emvRecord == null ? null : dol(onlineDol, (byte) 0x80);
		} catch (GeneralSecurityException e) {
			dol = null;
		}
		if (dol == null) {
			listener.onError(0x015, "Ic 卡交易失败");
			return;
		}
		listener.onEMVContinueTradeSucc(new MPosEMVContinueTradeResult(dol, MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST));
	}

	/**
	 * 联机应答码为 "00" 时批准（TC），否则拒绝（AAC）
	 */
	public void a(MPosPBOCOnlineData data, BasicReaderListeners.EMVCompleteListener listener) {
		// Only the response code decides here, and the online data with its issuer authentication
		// and scripts never reaches the card, whereas the SDK hands it to the card for the second
		// cryptogram.
		boolean approve = Arrays.equals(data.getAuthorizationRespCode(), "00".getBytes());
		byte[] dol;
		try {
			dol = card == null || emvRecord == null ? null : dol(responseDol, approve ? (byte) 0x40 : (byte) 0x00);
		} catch (GeneralSecurityException e) {
			dol = null;
		}
		if (dol == null) {
			listener.onError(0x015, "Ic 卡交易失败");
			return;
		}
		listener.onEMVCompleteSucc(new MPosEMVCompleteResult(dol, approve ? MPosEMVCompleteResult.AC.AC_APPROVE : MPosEMVCompleteResult.AC.AC_DENIAL));
	}

	public void a(BasicReaderListeners.EMVStopListener listener) {
		card = null;
		emvStart = null;
		emvRecord = null;
		listener.onEMVStopSucc();
	}

	public void a(MPosQPBOCStartTradeParameter param, BasicReaderListeners.QpbocStartListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(int index, BasicReaderListeners.ReadOfflineFlowListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(int index, BasicReaderListeners.DeleteOfflineFlowListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.GetOfflineFlowNumListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(MPosTrackParameter param, BasicReaderListeners.GetTrackDataCipherListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(MPosTrackParameter param, BasicReaderListeners.GetTrackDataPlainListener listener) {
		CardFile swiped = CardFile.read();
		if (swiped == null) {
			listener.onError(0x8E50, "卡片不在位");
		} else if (swiped.getTrack2() == null) {
			listener.onError(0x8E40, "磁条卡数据错误");
		} else {
			// Track 1 is always empty and param is ignored; the SDK returns the tracks read from
			// the card.
			listener.onGetTrackDataPlainSucc("", swiped.getTrack2(), swiped.getTrack3());
		}
	}

	public void a(MPocCalculateMacDataIn in, BasicReaderListeners.CalcMacListener listener) {
		if (macKey == null) {
			listener.onError(0xCA04, "选择密钥出错");
			return;
		}
		byte[] mac;
		try {
			mac = mac919(macKey, in.getMacDataIn());
		} catch (GeneralSecurityException e) {
			listener.onError(0xC203, "整体指令计算Mac错");
			return;
		}
		listener.onCalcMacSucc(mac);
	}

	public void a(PANParameter param, BasicReaderListeners.GetPANListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(PANParameter param, BasicReaderListeners.GetPANCipherListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(UserData data, BasicReaderListeners.SetUserDataListener listener, int timeout) {
		throw new UnsupportedOperationException();
	}

	public void a(int infoType, BasicReaderListeners.GetUserDataListener listener, int timeout) {
		throw new UnsupportedOperationException();
	}

	public void a(byte slot, byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
		if (card == null) {
			listener.onError(0x8E53, "卡片未上电");
			return;
		}
		listener.onSendAPDUSucc(card.exchange(apdu));
	}

	/**
	 * 卡片上电：重新读取卡文件，返回 ATR
	 */
	public void a(byte slot, BasicReaderListeners.PowerUpICCardListener listener) {
		card = CardFile.read();
		if (card == null) {
			listener.onError(0x8E50, "卡片不在位");
			return;
		}
		// The ATR is the fixed CardFile.ATR, not one reported by the card, and slot is ignored.
		listener.onPowerUpICCardSucc(CardFile.ATR);
	}

	public void a(byte slot, BasicReaderListeners.PowerDownICCardListener listener) {
		card = null;
	}

	public void a(Byte keyIndex, byte[] key, BasicReaderListeners.LoadMasterKeyListener listener) {
		if (!validKey(key)) {
			listener.onError(0xCA03, "下装密钥失败");
			return;
		}
		// keyIndex is ignored and only one master key is held, so each load replaces the one
		// before; the SDK keeps master keys by index.
		masterKey = key;
		listener.onLoadMasterKeySucc();
	}

	/**
	 * 有人按键时按的是确认键
	 */
	public void a(String msg, List<String> keys, byte mode, byte flag, BasicReaderListeners.GetDeviceKeyBoardListener listener, int timeout) {
		if (keys(timeout) == null) {
			listener.onError(keysError(), keysErrorMessage());
			return;
		}
		listener.onGetDeviceKeyBoardSucc(new MPosKeyBoardData(true, false));
	}

	/**
	 * 键盘上输入的数字串，最长 length 位
	 */
	public void a(String msg, byte mode, byte flag, byte length, int timeout, BasicReaderListeners.WaitForInputDataListener listener) {
		String input = keys(timeout);
		if (input == null) {
			listener.onError(keysError(), keysErrorMessage());
			return;
		}
		if (length > 0 && input.length() > length)
			input = input.substring(0, length);
		listener.onWaitForInputDataSucc(input);
	}

	public void a(byte[] key, BasicReaderListeners.LoadQrCodePublicKeyListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(String content, byte length, BasicReaderListeners.CreateQrCodeImageListener listener) {
		throw new UnsupportedOperationException();
	}

	public void a(byte[] template, byte length, BasicReaderListeners.GetSignImageListener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 键盘上按的键；没有人按键时等到超时（秒）或取消，返回 null
	 */
	private synchronized String keys(int timeoutSeconds) {
		String keys = System.getProperty("hxcb.reader.pin", "123456");
		if (keys.length() > 0)
			return keys;
		waiting = true;
		cancelled = false;
		long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
		long left;
		try {
			while (!cancelled && (left = end - System.currentTimeMillis()) > 0)
				wait(left);
		} catch (InterruptedException e) {
			cancelled = true;
		}
		waiting = false;
		return null;
	}

	private synchronized int keysError() {
		return cancelled ? 0x8E12 : 0x8E10;
	}

	private synchronized String keysErrorMessage() {
		return cancelled ? "收到取消指令后返回的错误码" : "用户操作超时";
	}

	private static boolean ok(byte[] response) {
		return response.length >= 2 && response[response.length - 2] == (byte) 0x90 && response[response.length - 1] == 0x00;
	}

	/**
	 * 按数据元列表组装 TLV，前面加一个前导字节（调用方会去掉）；读卡器不知道的标签略过
	 */
	private byte[] dol(List<String> tags, byte cid) throws GeneralSecurityException {
		byte[] atc = card.exchange(CardFile.bytes("80CA9F3600"));
		Map<String, byte[]> values = new HashMap<String, byte[]>();
		values.put("9F02", StringUtil.hexStringToBytes(emvStart.getAuthorizedAmount()));
		values.put("9F03", StringUtil.hexStringToBytes(emvStart.getOtherAmount() != null ? emvStart.getOtherAmount() : "000000000000"));
		values.put("9A", StringUtil.hexStringToBytes(emvStart.getDate()));
		values.put("9C", new byte[] { emvStart.getTransactionType() });
		values.put("5F2A", CardFile.bytes("0156"));
		values.put("9F1A", CardFile.bytes("0156"));
		// TVR, AIP and TSI are fixed values here, with TVR all zero, rather than results from the
		// card and the terminal's risk management as in EMV.
		values.put("95", new byte[5]);
		values.put("82", CardFile.bytes("7C00"));
		values.put("9F37", unpredictableNumber);
		values.put("9F36", ok(atc) ? Arrays.copyOfRange(atc, 3, 5) : null);
		values.put("9F27", new byte[] { cid });
		values.put("84", CardFile.bytes(CardFile.AID_BANK));
		values.put("4F", CardFile.bytes(CardFile.AID_BANK));
		values.put("5F34", emvRecord.containsKey("5F34") ? emvRecord.get("5F34").getValueBytes() : null);
		values.put("9F33", CardFile.bytes("E0E1C8"));
		values.put("9F34", CardFile.bytes("420300"));
		values.put("9F35", CardFile.bytes("22"));
		values.put("9F1E", DEVICE_SN.substring(DEVICE_SN.length() - 8).getBytes());
		values.put("9F09", CardFile.bytes("0030"));
		values.put("9F41", CardFile.bytes(String.format("%08d", tradeCounter)));
		values.put("9B", CardFile.bytes("E800"));
		// 应用密文：对交易数据计算 MAC（卡片密钥用测试密钥代替）
		ByteArrayOutputStream cdol = new ByteArrayOutputStream();
		for (String tag : new String[] { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36", "9F27" }) {
			if (values.get(tag) != null)
				cdol.write(values.get(tag), 0, values.get(tag).length);
		}
		// The cryptogram is computed in the reader under a fixed key and no GENERATE AC command
		// goes to the card, whereas in EMV the card itself produces 9F26.
		values.put("9F26", mac919(CardFile.bytes(CARD_KEY), cdol.toByteArray()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		for (String tag : tags) {
			byte[] value = values.get(tag);
			if (value == null)
				continue;
			byte[] t = CardFile.bytes(tag);
			out.write(t, 0, t.length);
			out.write(value.length);
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	/**
	 * 用主密钥解密下载的工作密钥
	 */
	private byte[] workingKey(byte[] key) throws GeneralSecurityException {
		if (masterKey == null || !validKey(key))
			throw new GeneralSecurityException("下装密钥失败");
		return tdes(Cipher.DECRYPT_MODE, masterKey, key);
	}

	private static boolean validKey(byte[] key) {
		return key != null && (key.length == 8 || key.length == 16 || key.length == 24);
	}

	/**
	 * ANSI X9.8 格式 0 的 PIN 块，用 PIN 密钥 3DES 加密
	 */
	private byte[] pinBlock(String pin, String pan) throws GeneralSecurityException {
		byte[] block = CardFile.bytes(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		String account = "000000000000" + (pan == null || pan.length() < 1 ? "" : pan.substring(0, pan.length() - 1));
		byte[] panField = CardFile.bytes("0000" + account.substring(account.length() - 12));
		for (int i = 0; i < 8; i++)
			block[i] ^= panField[i];
		return tdes(Cipher.ENCRYPT_MODE, pinKey, block);
	}

	/**
	 * 3DES ECB；8、16 字节的密钥扩展为 K1K1K1、K1K2K1
	 */
	private static byte[] tdes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		byte[] k = new byte[24];
		for (int i = 0; i < 24; i++)
			k[i] = key[key.length == 24 ? i : i % 16 % key.length];
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	/**
	 * ANSI X9.19 MAC：数据补 0 到 8 字节倍数，左半密钥 DES CBC，末块用右半密钥解密、左半密钥加密；
	 * 8 字节密钥时只做 DES CBC
	 */
	private static byte[] mac919(byte[] key, byte[] data) throws GeneralSecurityException {
		byte[] block = new byte[8];
		int blocks = Math.max(1, (data.length + 7) / 8);
		for (int i = 0; i < blocks; i++) {
			for (int j = 0; j < 8; j++)
				block[j] ^= i * 8 + j < data.length ? data[i * 8 + j] : 0;
			block = des(Cipher.ENCRYPT_MODE, key, 0, block);
		}
		if (key.length >= 16) {
			block = des(Cipher.DECRYPT_MODE, key, 8, block);
			block = des(Cipher.ENCRYPT_MODE, key, 0, block);
		}
		return block;
	}

	private static byte[] des(int mode, byte[] key, int offset, byte[] block) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, offset, 8, "DES"));
		return cipher.doFinal(block);
	}
}
