/*
 * Exercises both reader types, 0 and 1, at four levels: BluetoothThread methods, the JSON bridge
 * through Screens.bridge, HXCardReader.waitEvent and the JNI trans calls. Each test connects a
 * reader in a new Screens folder, where the helper keeps the card in a file that tests rewrite
 * with app.card() and read with app.cardField(). Tests cover connecting, swiping and reading
 * cards, APDUs, printing to printer.txt, switching models and sending folders with TmsSender. PAN,
 * TRACK2, JNI, hex and bytes are shared with PinPadTest.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.landicorp.tms.TmsSender;
import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcb.common.HXCardReader;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadInfoVC;
import com.valravex.icrinterface.ApduExchangeData;
import com.valravex.icrinterface.BluetoothThread;
import com.valravex.icrinterface.IcCardData;
import com.valravex.icrinterface.LandiBlueThread;
import com.valravex.icrinterface.MagCardData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.UUID;

/**
 * The card readers as the native library drives them: the iCR reader (type 0) and the Landi
 * reader (type 1) through HXCardReader, BluetoothThread and its JSON bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReaderTest {

	/**
	 * TRACK2 is the PAN, a separator and 16 digits, 36 characters in all, which the length checks
	 * below rely on.
	 */
	static final String PAN = "6222020200000000001";
	static final String TRACK2 = PAN + "=3012101000000000";
	static final HXCBCommonJNI JNI = HXCBCommonJNI.share();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new process whose reader of that type is connected, with the bank card in it.
	 */
	Screens reader(int type) throws Exception {
		// A new folder each call, so each loop pass gets its own process state and card file.
		Screens app = new Screens(tmp.newFolder());
		Screens.connect(type);
		return app;
	}

	/**
	 * Gives uppercase hex; bytes parses either case.
	 */
	static String hex(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	static byte[] bytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	@Test
	public void startUpAndWaitCardScreensReachTheIcrReaderAndTellThereIsNoCard() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		// After start-up the app is connecting to the type 0 reader, whose identity connect(0)
		// returns.
		app.waitFor(() -> HXCardReader.bluetoothThread != null && HXCardReader.bluetoothThread.deviceIsConnecting(), "the start-up connect");
		assertEquals(BluetoothThread.DEVICE_HXSMARTIMATE, HXCardReader.bluetoothThread.GetDevice());
		assertEquals("HXICR00000001", Screens.connect(0));
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.removeCard();
		// Each pair is a tile and the message it shows with no card; back returns to the main
		// screen before the next tile.
		String[][] screens = { { "燃气充值", "未检测到燃气卡" }, { "中山通充值", "未检测到中山通卡" }, { "银行卡查询", "未检测到卡" } };
		for (String[] screen : screens) {
			app.click(screen[0]);
			app.click("下一步");
			assertEquals(screen[1], app.answer("确认"));
			app.back();
		}
	}

	@Test
	public void afterTransConnectDeviceOneTheAppRunsOverTheLandiReader() throws Exception {
		Screens app = new Screens(tmp.getRoot());
		// Called before start, so the app comes up on the type 1 reader and not the default type
		// 0.
		JNI.transConnectDevice(1);
		app.start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.removeCard();
		app.click("银行卡查询");
		app.click("下一步");
		assertEquals("未检测到卡", app.answer("确认"));
		// After inserting the bank card the same 下一步 succeeds without leaving the screen.
		app.insert("bank");
		app.click("下一步");
		app.waitForScreen(CBPbocReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains(PAN));
		assertEquals(BluetoothThread.DEVICE_LANDIREADER, BluetoothThread.getInstance().GetDevice());
		assertTrue(LandiBlueThread.getInstance().isAlive() && BluetoothThread.getInstance().deviceIsConnecting());
		assertEquals("M36A0000001;C0000001", Screens.connect(1));
	}

	@Test
	public void withBluetoothOffTheReaderDoesNotConnectInTime() throws Exception {
		for (int type = 0; type < 2; type++) {
			new Screens(tmp.newFolder());
			// With Bluetooth off, neither reader type connects: the wait gives -200 after at least
			// one second.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
			HXCardReader.mContext = org.robolectric.RuntimeEnvironment.getApplication();
			JNI.transConnectDevice(type);
			HXCBCommonError error = new HXCBCommonError();
			long start = System.currentTimeMillis();
			assertEquals(-200, JNI.transICRWaitConnect(1, new HXCBCommonString(), error));
			assertTrue(System.currentTimeMillis() - start >= 1000);
			assertEquals("ICR连接断开", error.localizedErrorMessage());
		}
		HXCBCommonError error = new HXCBCommonError();
		// Printing with no connected reader fails with -204 and 设备未连接.
		assertEquals(-204, JNI.transPrint("小店宝", "", error));
		assertEquals("设备未连接", error.localizedErrorMessage());
	}

	@Test
	public void swipeACardOnEitherReader() throws Exception {
		for (int type = 0; type < 2; type++) {
			Screens app = reader(type);
			MagCardData swiped = new MagCardData();
			assertEquals(0, BluetoothThread.getInstance().swipeCard(swiped, 10000));
			assertEquals(TRACK2, swiped.getTrack2String());
			JSONObject answer = Screens.bridge("swipeCard", "timeout", 10000);
			assertEquals(TRACK2, new String(Screens.base64(answer, "track2")));
			HXCardReader reader = new HXCardReader();
			assertEquals(0, reader.waitEvent(1, 10000));
			assertEquals(1, reader.cardType);
			// The 36 bytes of TRACK2 give 72 lowercase hex characters, plus one "20" byte, so 74
			// characters are compared.
			assertEquals(hex(TRACK2.getBytes()).toLowerCase() + "20", reader.cardData.substring(0, 74));
			HXCBGJTCardObject card = new HXCBGJTCardObject();
			assertEquals(0, JNI.transReadCardInfo(1, 10000, card, new HXCBCommonError()));
			assertEquals(PAN + "|" + TRACK2, card.pan + "|" + card.track2);
			// a track 2 that ends in its end sentinel '?' (3F) before the FF padding
			Files.write(app.card().toPath(), ("track2=" + TRACK2 + "?").getBytes());
			assertEquals(0, reader.waitEvent(1, 10000));
			// The 37 bytes of TRACK2 plus '?' give 74 hex characters, followed by two "20" bytes,
			// 78 in all.
			assertEquals(hex((TRACK2 + "?").getBytes()).toLowerCase() + "2020", reader.cardData.substring(0, 78));

			// A gas card makes a swipe return 2, as does no card, and the JNI read then fails with
			// -111 and 未插卡.
			app.insert("gas");
			assertEquals(2, Screens.bridge("swipeCard", "timeout", 10000).getInt("methodReturnCode"));
			app.removeCard();
			assertEquals(2, BluetoothThread.getInstance().swipeCard(new MagCardData(), 10000));
			HXCBCommonError error = new HXCBCommonError();
			assertEquals(-111, JNI.transReadCardInfo(1, 10000, new HXCBGJTCardObject(), error));
			assertEquals("未插卡", error.localizedErrorMessage());
		}
	}

	@Test
	public void readAnIcCardOnEitherReader() throws Exception {
		for (int type = 0; type < 2; type++) {
			Screens app = reader(type);
			IcCardData read = new IcCardData();
			assertEquals(0, BluetoothThread.getInstance().readIcCard(read, 10000));
			// The IC read gives track 2 with 'd' where the magnetic track has '='.
			assertEquals(PAN + "|01|张三|440101199001011234|301231|" + TRACK2.replace('=', 'd'), read.getCardNoString() + "|" + read.getPanSequenceNoString() + "|"
					+ read.getHolderNameString() + "|" + read.getHolderIdString() + "|" + read.getExpireDateString() + "|" + read.getTrack2String());
			HXCardReader reader = new HXCardReader();
			// Events 2 and 4 are both answered with the bank card, and cardType echoes the event
			// asked for.
			for (int event : new int[] { 2, 4 }) {
				assertEquals(0, reader.waitEvent(event, 10000));
				assertEquals(event, reader.cardType);
			}
			HXCBGJTCardObject card = new HXCBGJTCardObject();
			assertEquals(0, JNI.transReadCardInfo(2, 10000, card, new HXCBCommonError()));
			assertEquals(PAN + "|张三|12.34", card.pan + "|" + card.holderName + "|" + card.balance);

			app.removeCard();
			// With the card gone, both the read and waitEvent return 2.
			assertEquals(2, BluetoothThread.getInstance().readIcCard(new IcCardData(), 10000));
			assertEquals(2, reader.waitEvent(2, 10000));
		}
	}

	@Test
	public void aReaderBuiltAfterTheModelIsSwitchedIsOfThatModel() throws Exception {
		Screens app = reader(1);
		// Switching to type 0 does not change the running thread, which stays on the type 1 reader
		// and rejects the sendReceive frame with -1.
		JNI.transConnectDevice(0);
		assertEquals(BluetoothThread.DEVICE_LANDIREADER, BluetoothThread.getInstance().GetDevice());
		assertEquals(-1, Screens.bridge("sendReceive", "sendBytes", bytes("020580CA9F790003AF"), "sendLength", 9, "timeout", 5000).getInt("methodReturnCode"));
		for (int type = 0; type < 2; type++) {
			JNI.transConnectDevice(type);
			// The old thread is stopped and a new one built; the assertion shows the new thread
			// becomes getInstance() and takes the last model set.
			BluetoothThread.getInstance().exitThread();
			BluetoothThread built = new BluetoothThread(org.robolectric.RuntimeEnvironment.getApplication(), BluetoothAdapter.getDefaultAdapter());
			built.start();
			app.waitFor(() -> built.deviceIsConnecting(), "the reader of type " + type);
			assertTrue(built == BluetoothThread.getInstance() && built.GetDevice() == type);
		}
	}

	/**
	 * The answer of the card to one APDU through BluetoothThread.pbocApdu: data and status word.
	 */
	static String apdu(String command) {
		ApduExchangeData apdu = new ApduExchangeData();
		// The command is copied into a 300-byte buffer, with the input length set to its byte
		// count, two hex characters per byte.
		apdu.setAuduInBytes(Arrays.copyOf(bytes(command), 300));
		apdu.setInLength(command.length() / 2);
		int ret = BluetoothThread.getInstance().pbocApdu(apdu);
		// Failures give "ret" and the code; otherwise the output data (if any) in hex, then the
		// status word.
		return ret != 0 ? "ret " + ret : (apdu.getOutLength() == 0 ? "" : hex(apdu.getAuduOutBytes())) + hex(apdu.getStatus());
	}

	@Test
	public void exchangeApdusOnEitherReader() throws Exception {
		for (int type = 0; type < 2; type++) {
			Screens app = reader(type);
			// An APDU sent before pbocReset fails with 2.
			assertEquals("ret 2", apdu("00A4040007A0000003330101"));
			assertEquals(0, BluetoothThread.getInstance().pbocReset(new ApduExchangeData(), 10000));
			assertEquals("6F098407A00000033301019000", apdu("00A4040007A0000003330101"));
			// The balance data reads 1234 before the credit and 1334 in the card file after it.
			assertEquals("9F79060000000012349000", apdu("80CA9F7900"));
			// a credit of 1.00 is kept by the card
			assertEquals("000005369000", apdu("805200000400000064"));
			assertEquals("1334", app.cardField("balance"));
			// An unknown command still returns, with status 6D00 and no data.
			assertEquals("6D00", apdu("00000000"));

			String answer;
			if (type == 0) {
				// Type 0 takes a raw frame through sendReceive; type 1 uses the slot calls, with a
				// reset, a select, the read and then a close.
				answer = hex(Screens.base64(Screens.bridge("sendReceive", "sendBytes", bytes("020580CA9F790003AF"), "sendLength", 9, "timeout", 5000), "receivedBytes"));
			} else {
				assertEquals(12, Screens.bridge("LianDiResetCard", "slot", 0).getInt("methodReturnCode"));
				Screens.bridge("LianDiExchangeApdu", "slot", 0, "inLen", 7, "inData", bytes("00A4040002A000"));
				answer = hex(Screens.base64(Screens.bridge("LianDiExchangeApdu", "slot", 0, "inLen", 5, "inData", bytes("80CA9F7900")), "outData"));
				assertEquals(0, Screens.bridge("LianDiCloseCard", "slot", 0).getInt("methodReturnCode"));
				// After LianDiCloseCard the exchange returns 0.
				assertEquals(0, Screens.bridge("LianDiExchangeApdu", "slot", 0, "inLen", 5, "inData", bytes("80CA9F7900")).getInt("methodReturnCode"));
			}
			// Both paths read the 1334 balance left by the credit.
			assertTrue(answer, answer.contains("9F79060000000013349000"));
		}
	}

	@Test
	public void printATitleAndTextOnEitherReader() throws Exception {
		for (int type = 0; type < 2; type++) {
			Screens app = reader(type);
			// Each print writes its title, its text and a 32-dash line, in that order, to
			// printer.txt.
			assertEquals(0, new HXCardReader().printTitle("小店宝", "燃气充值 100.00 元"));
			HXCBCommonError error = new HXCBCommonError();
			assertEquals(0, JNI.transPrint("收据", "谢谢惠顾", error));
			File printer = new File(app.dir, "printer.txt");
			assertEquals(Arrays.asList("小店宝", "燃气充值 100.00 元", "--------------------------------", "收据", "谢谢惠顾", "--------------------------------"),
					Files.readAllLines(printer.toPath(), StandardCharsets.UTF_8));
			if (type == 1) {
				JSONObject page = new JSONObject().put("title", "页").put("text", "文字").put("textsize", "1");
				// Only the type 1 reader takes a page through Pinpad_Printer.
				assertEquals(0, Screens.bridge("Pinpad_Printer", "page1", page).getInt("methodReturnCode"));
				assertTrue(Files.readAllLines(printer.toPath(), StandardCharsets.UTF_8).contains("文字"));
			}
			// a printer that cannot print
			System.setProperty("hxcb.printer", app.dir.getPath());
			assertEquals(-205, JNI.transPrint("收据", "谢谢惠顾", error));
			assertEquals("打印机错误", error.localizedErrorMessage());
		}
	}

	@Test
	public void tmsSenderSendsTheFilesOfAFolder() throws Exception {
		File folder = tmp.newFolder("tms");
		Files.write(new File(folder, "a.par").toPath(), "参数".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "b.bin").toPath(), "固件".getBytes(StandardCharsets.UTF_8));
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0D:18:A0:00:01").createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The constructor sends every file of the folder at once, so failed and resultMessage are
		// ready when it returns.
		TmsSender sent = new TmsSender(socket, folder.getPath());
		assertEquals(0, sent.failed);
		// The success message is added once per file, so two files give it twice.
		assertEquals("tmsSend successfultmsSend successful", sent.resultMessage);
		byte[] received = new byte[64];
		String text = new String(received, 0, shadowOf(socket).getOutputStreamSink().read(received), StandardCharsets.UTF_8);
		// Either order is accepted, since the test does not fix the order the files are sent in.
		assertTrue(text, text.equals("参数固件") || text.equals("固件参数"));

		// A folder that does not exist gives one failure and "path error".
		TmsSender missing = new TmsSender(socket, new File(folder, "none").getPath());
		assertEquals(1, missing.failed);
		assertEquals("path error", missing.resultMessage);
	}
}
