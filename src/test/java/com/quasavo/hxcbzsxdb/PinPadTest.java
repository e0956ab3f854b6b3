/*
 * Checks PIN blocks, MACs and encryption from the app's PIN library, SafePinEditText, the reader's
 * JSON bridge, the JNI pinpad calls and LandiMPos against expected values computed here with
 * javax.crypto. crypt, x919, clearPinBlock and encrypted build those values from three fixed keys.
 * landiWithKeys connects the type 1 reader and loads MASTER, then PIN_KEY and MAC_KEY encrypted
 * under it, before the reader is asked for blocks or MACs. PAN, JNI, hex and bytes come from
 * ReaderTest.
 */
package com.quasavo.hxcbzsxdb;

import static com.quasavo.hxcbzsxdb.ReaderTest.JNI;
import static com.quasavo.hxcbzsxdb.ReaderTest.PAN;
import static com.quasavo.hxcbzsxdb.ReaderTest.bytes;
import static com.quasavo.hxcbzsxdb.ReaderTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCBPinPad;
import com.quasavo.pinkb.SafePinEditText;
import com.valravex.icrinterface.BluetoothThread;
import com.valravex.icrinterface.LandiBlueThread;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN blocks, MACs and encryption: the app's own PIN library (HXCBPinPad, SafePinEditText) and the
 * Landi reader's keypad, each checked against javax.crypto.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

	/**
	 * Three double-length (16-byte) keys. PIN_KEY and MAC_KEY reach the reader only encrypted
	 * under MASTER, so matching results show that the reader decrypted them with the master key.
	 */
	static final byte[] MASTER = bytes("00112233445566778899AABBCCDDEEFF");
	static final byte[] PIN_KEY = bytes("0123456789ABCDEFFEDCBA9876543210");
	static final byte[] MAC_KEY = bytes("89ABCDEF0123456776543210FEDCBA98");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs one JCE cipher over the data; a null iv means a mode with no IV, such as ECB.
	 */
	static byte[] crypt(String algorithm, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		// A 16-byte key becomes a 24-byte K1K2K1 key, since DESede here takes 24 bytes; 8-byte DES
		// keys pass unchanged.
		if (key.length == 16) {
			key = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, key, 16, 8);
		}
		Cipher cipher = Cipher.getInstance(algorithm);
		// The key algorithm is the part before the first slash, so "DESede/ECB/NoPadding" gives
		// "DESede".
		SecretKeySpec spec = new SecretKeySpec(key, algorithm.substring(0, algorithm.indexOf('/')));
		if (iv == null) {
			cipher.init(mode, spec);
		} else {
			cipher.init(mode, spec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	/**
	 * ANSI X9.19: DES CBC under the left key, the last block decrypted under the right key and
	 * encrypted under the left.
	 */
	static byte[] x919(byte[] key, byte[] iv, byte[] data) throws Exception {
		byte[] left = Arrays.copyOf(key, 8);
		// The data is zero-padded to whole 8-byte blocks: 37 bytes become (37 + 7) / 8 * 8 = 40.
		byte[] chain = crypt("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, left, iv, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		byte[] last = crypt("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16), null, Arrays.copyOfRange(chain, chain.length - 8, chain.length));
		return crypt("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, left, null, last);
	}

	/**
	 * ANSI X9.8 format 0 clear PIN block: the PIN field XOR the 12 PAN digits before the check digit.
	 */
	static byte[] clearPinBlock(String pin, String pan) {
		// PIN 123456 gives "06123456FFFFFFFF": the length, the digits, then F fill cut to 16 hex
		// digits.
		byte[] block = bytes(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		// For the test PAN of 19 digits this takes characters 6 to 17, "020000000000", and puts
		// four zeros in front.
		byte[] account = bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			block[i] ^= account[i];
		}
		return block;
	}

	static byte[] encrypted(byte[] key) throws Exception {
		// Encrypts a working key under MASTER with triple DES in ECB, the form the download calls
		// take.
		return crypt("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, MASTER, null, key);
	}

	/**
	 * The Landi reader connected, with its master key and, under it, its PIN and MAC keys loaded.
	 */
	Screens landiWithKeys() throws Exception {
		// A new folder per call, so a test can also build another reader in the same run.
		Screens app = new Screens(tmp.newFolder());
		Screens.connect(1);
		HXCBCommonError error = new HXCBCommonError();
		// The JNI calls return 0 on success, while the direct Pinpad_DownloadMACKey call returns
		// 1.
		assertEquals(0, JNI.transPinpadDownloadMasterKey(0, 1, MASTER, error));
		assertEquals(0, JNI.transPinpadDownloadWorkingKey(0, 0, 1, encrypted(PIN_KEY), error));
		assertEquals(1, LandiBlueThread.getInstance().Pinpad_DownloadMACKey(1, 0, encrypted(MAC_KEY), 16));
		return app;
	}

	@Test
	public void hxcbPinPadMacsAndEncryptsUnderTheWorkingKey() throws Exception {
		new Screens(tmp.getRoot());
		String key = JNI.getPinKey();
		byte[] div = bytes(JNI.getKeyDiv());
		byte[] data = "0200|6222020200000000001|000000001000".getBytes();
		byte[] mac = new byte[16];
		// The 16-byte output holds the 8-byte MAC as uppercase hex text, so it is compared with
		// hex() of the reference MAC.
		assertEquals(16, HXCBPinPad.calMac(data, data.length, key, JNI.getKeyDiv(), mac));
		assertEquals(hex(x919(bytes(key), div, data)), new String(mac));
		byte[] encrypted = new byte[80];
		// 37 data bytes padded to 40 encrypt to 40 bytes, 80 hex characters, with the key div as
		// the CBC IV.
		assertEquals(80, HXCBPinPad.encrypt(data, data.length, key, JNI.getKeyDiv(), encrypted));
		assertEquals(hex(crypt("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, bytes(key), div, Arrays.copyOf(data, 40))), new String(encrypted));
	}

	@Test
	public void safePinEditTextMakesThePinBlockOfTheTypedPin() throws Exception {
		new Screens(tmp.getRoot());
		SafePinEditText pin = new SafePinEditText(RuntimeEnvironment.getApplication());
		pin.setText("123456");
		byte[] block = clearPinBlock("123456", PAN);
		byte[] div = bytes(JNI.getKeyDiv());
		// The reference XORs the key div into the clear block before triple DES ECB under the PIN
		// key.
		for (int i = 0; i < 8; i++) {
			block[i] ^= div[i];
		}
		assertEquals(hex(crypt("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, bytes(JNI.getPinKey()), null, block)),
				pin.getPinBlock(JNI.getPinKey(), JNI.getKeyDiv(), PAN));
	}

	@Test
	public void theLandiReadersKeypadGivesPinBlocksAndMacsTheIcrHasNone() throws Exception {
		landiWithKeys();
		// Expected under PIN_KEY itself, not MASTER, so a match shows that the reader decrypted
		// the downloaded working key.
		byte[] pinBlock = crypt("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, PIN_KEY, null, clearPinBlock("123456", PAN));
		// bridge takes the method name, then name and value pairs, and returns the JSON answer.
		JSONObject entered = Screens.bridge("Pinpad_InputPinblockWithAmount", "is3des", 1, "isAutoReturn", 1, "masterIndex", 0, "workingIndex", 0, "pinLength", 6,
				"timeout", 20, "amount", 1500, "cardNo", PAN.getBytes());
		assertArrayEquals(pinBlock, Screens.base64(entered, "pinblock"));
		HXCBCommonString value = new HXCBCommonString();
		HXCBCommonError error = new HXCBCommonError();
		assertEquals(0, JNI.transPinpadInputPinblock(1, 1, 0, 0, -1, PAN, 6, 20, value, error));
		assertEquals(hex(pinBlock), value.value);

		byte[] data = bytes("0200702406C020C09A111962220202000000000010");
		JSONObject mac = Screens.bridge("Pinpad_Mac", "is3des", 1, "masterIndex", 0, "workingIndex", 0, "dataLength", data.length, "data", data);
		// The reader's MAC is X9.19 under MAC_KEY with a zero IV.
		assertArrayEquals(x919(MAC_KEY, new byte[8], data), Screens.base64(mac, "mac"));
		assertEquals(0, JNI.transPinpadMac(1, 0, 0, hex(data), value, error));
		assertEquals(hex(x919(MAC_KEY, new byte[8], data)), value.value);

		// the iCR reader has no keypad of its own
		new Screens(tmp.newFolder());
		// After switching to the type 0 reader, the same MAC call fails with -200 and 不支持该设备, and
		// the raw bridge call returns -999.
		Screens.connect(0);
		assertEquals(-200, JNI.transPinpadMac(1, 0, 0, hex(data), value, error));
		assertEquals("不支持该设备", error.localizedErrorMessage());
		assertEquals(-999, BluetoothThread.getInstance().javaBrige("{\"methodName\":\"Pinpad_Reset\"}", 0, new byte[64]));
	}

	@Test
	public void aPinEntryNobodyTypesEndsAtItsTimeoutOrACancel() throws Exception {
		landiWithKeys();
		// An empty PIN property means no PIN is typed, so entry can end only on timeout or cancel.
		System.setProperty("hxcb.reader.pin", "");
		HXCBCommonError error = new HXCBCommonError();
		long start = System.currentTimeMillis();
		// A timeout of 1 gives -204 after at least 1000 ms.
		assertEquals(-204, JNI.transPinpadInputPinblock(1, 1, 0, 0, -1, PAN, 6, 1, new HXCBCommonString(), error));
		assertTrue(System.currentTimeMillis() - start >= 1000);

		// a cancel after a MAC does not answer the MAC as the PIN block
		Screens.bridge("Pinpad_Mac", "is3des", 1, "masterIndex", 0, "workingIndex", 0, "dataLength", 8, "data", new byte[8]);
		final JSONObject[] entered = new JSONObject[1];
		Thread entry = new Thread(() -> {
			try {
				entered[0] = Screens.bridge("Pinpad_InputPinblock", "is3des", 1, "isAutoReturn", 1, "masterIndex", 0, "workingIndex", 0, "pinLength", 6,
						"timeout", 60, "cardNo", PAN.getBytes());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		entry.start();
		// Cancels every 100 ms for up to 5 s while entry runs, so a cancel still lands if it
		// arrives before entry is waiting.
		for (int i = 0; i < 50 && entry.isAlive(); i++) {
			Thread.sleep(100);
			BluetoothThread.getInstance().cancel();
		}
		entry.join(1000);
		// The cancelled entry returns code 0 but no pinblock field, so the earlier MAC answer is
		// not handed back as a block.
		assertEquals(0, entered[0].getInt("methodReturnCode"));
		assertFalse(entered[0].has("pinblock"));
	}

	@Test
	public void aPbocTradeThroughLandiMPos() throws Exception {
		Screens app = landiWithKeys();
		LandiMPos mpos = LandiMPos.getInstance(null);
		// Slots: 0 the PAN, 1 the start result or error message, 2 the online result or error
		// message, 3 the stop mark. The assertions run right after each call, so each callback
		// must have run before that call returns.
		final Object[] results = new Object[4];
		StartPBOCParam param = new StartPBOCParam();
		param.setAuthorizedAmount("000000001000");
		param.setOtherAmount("000000000000");
		param.setDate("250101");
		param.setTime("120000");
		BasicReaderListeners.EMVProcessListener process = new BasicReaderListeners.EMVProcessListener() {
			public void onError(int errorCode, String message) {
			}

			public void onEMVProcessSucc(MPosEMVProcessResult result) {
				results[0] = result.getPan();
			}
		};
		PBOCStartListener started = new PBOCStartListener() {
			public void onError(int errorCode, String message) {
				results[1] = message;
			}

			public void onPBOCStartSuccess(StartPBOCResult result) {
				results[1] = result;
			}
		};
		mpos.startPBOC(param, process, started);
		assertEquals(PAN, results[0]);
		StartPBOCResult start = (StartPBOCResult) results[1];
		assertEquals(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST, start.getOption());
		assertArrayEquals(crypt("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, PIN_KEY, null, clearPinBlock("123456", PAN)), start.getPwdData());
		// The IC data must start with tag 9F26 holding 8 bytes, then 9F27 set to 80, and later
		// carry 9F02 with the authorized amount set above.
		assertTrue(hex(start.getICCardData()), hex(start.getICCardData()).matches("9F2608\\w{16}9F270180.*9F0206000000001000.*"));

		PBOCOnlineDataProcessListener completed = new PBOCOnlineDataProcessListener() {
			public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
				results[2] = result;
			}

			public void onError(int errorCode, String message) {
				results[2] = message;
			}
		};
		// 05 is answered with DENIAL and 9F27 00, then 00 with APPROVE and 9F27 40, in one trade.
		String[] codes = { "05", "00" };
		for (String code : codes) {
			PBOCOnlineData online = new PBOCOnlineData();
			online.setAuthRespCode(code.getBytes());
			mpos.onlineDataProcess(online, completed);
			OnlineDataProcessResult result = (OnlineDataProcessResult) results[2];
			assertEquals(code.equals("00") ? "APPROVE" : "DENIAL", result.getOnlineDataProcessOption().name());
			assertTrue(hex(result.getICCardData()).contains(code.equals("00") ? "9F270140" : "9F270100"));
		}
		mpos.PBOCStop(new PBOCStopListener() {
			public void onError(int errorCode, String message) {
			}

			public void onPBOCStopSuccess() {
				results[3] = "stopped";
			}
		});
		assertEquals("stopped", results[3]);
		// Once the trade is stopped, online processing reports Ic 卡交易失败 through onError.
		mpos.onlineDataProcess(new PBOCOnlineData(), completed);
		assertEquals("Ic 卡交易失败", results[2]);

		// With no card, startPBOC reports 卡片不在位 through the start listener's onError.
		app.removeCard();
		mpos.startPBOC(param, process, started);
		assertEquals("卡片不在位", results[1]);
	}
}
