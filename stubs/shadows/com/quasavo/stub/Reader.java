// Stand-in for the card access of the native library libjavaHXCBCommon: it reaches the reader only
// through the project's own card stack (HXCardReader, BluetoothThread) and speaks APDUs to the
// card in it.
package com.quasavo.stub;

import com.quasavo.hxcb.common.HXCardReader;
import com.valravex.icrinterface.ApduExchangeData;
import com.valravex.icrinterface.BluetoothThread;
import com.valravex.icrinterface.IcCardData;

import java.io.UnsupportedEncodingException;

public class Reader {

	public static final String AID_BANK = "A0000003330101";
	public static final String AID_TRANSIT = "A000000632010105";
	public static final String AID_GAS = "F04741530001";

	/** Reading went wrong: no reader, no card, another application, or a bad answer. */
	public static final int NO_READER = 1;
	public static final int NO_CARD = 2;
	public static final int NO_APP = 3;
	public static final int CARD_ERROR = 4;

	/**
	 * What READ RECORD and GET DATA gave of a card.
	 */
	public static class Card {
		public String pan;
		public String name;
		public String id;
		public String expiry;
		public String issue;
		public String seq;
		public String track2;
		public long balance;
		public int count;
	}

	public int error;
	private BluetoothThread mThread;

	/**
	 * Connects the reader through HXCardReader, waiting timeoutMillis at most; the device's serial
	 * number, or null when it did not connect.
	 */
	public static String connect(int timeoutMillis) {
		HXCardReader reader = new HXCardReader();
		if (reader.connect(timeoutMillis) != 0) {
			return null;
		}
		return reader.deviceSerialNumber();
	}

	/**
	 * Powers the card up and selects the application aid; false with error set when that fails.
	 */
	public boolean open(String aid) {
		mThread = BluetoothThread.getInstance();
		if (mThread == null || !mThread.deviceIsConnecting()) {
			error = NO_READER;
			return false;
		}
		if (mThread.pbocReset(new ApduExchangeData(), 10000) != 0) {
			error = NO_CARD;
			return false;
		}
		byte[] select = PinCrypto.hexToBytes(aid);
		if (send("00A40400" + PinCrypto.bytesToHex(new byte[] { (byte) select.length }) + aid) == null) {
			error = error == CARD_ERROR ? NO_APP : error;
			return false;
		}
		return true;
	}

	/**
	 * Reads the bank card with the reader's own IC-card reading; the electronic cash balance
	 * comes from GET DATA afterwards.
	 */
	public Card readBankCard() {
		mThread = BluetoothThread.getInstance();
		if (mThread == null || !mThread.deviceIsConnecting()) {
			error = NO_READER;
			return null;
		}
		if (mThread.pbocReset(new ApduExchangeData(), 10000) != 0) {
			error = NO_CARD;
			return null;
		}
		IcCardData data = new IcCardData();
		if (mThread.readIcCard(data, 10000) != 0 || data.getCardNoString() == null) {
			error = NO_APP;
			return null;
		}
		Card card = new Card();
		card.pan = data.getCardNoString();
		card.name = data.getHolderNameString();
		card.id = data.getHolderIdString();
		card.expiry = data.getExpireDateString();
		card.seq = data.getPanSequenceNoString();
		card.track2 = data.getTrack2String();
		byte[] balance = getData("9F79");
		if (balance == null) {
			return null;
		}
		card.balance = Long.parseLong(PinCrypto.bytesToHex(balance));
		return card;
	}

	/**
	 * READ RECORD 1 of SFI 1 and the balance and counter of the selected application.
	 */
	public Card read() {
		byte[] record = send("00B2010C00");
		byte[] balance = getData("9F79");
		byte[] count = getData("9F36");
		if (record == null || balance == null || count == null) {
			return null;
		}
		Card card = new Card();
		card.pan = digits(tag(record, 0x5A));
		card.name = gbk(tag(record, 0x5F20));
		card.id = new String(tag(record, 0x9F61));
		card.expiry = PinCrypto.bytesToHex(tag(record, 0x5F24));
		card.issue = PinCrypto.bytesToHex(tag(record, 0x5F25));
		card.seq = PinCrypto.bytesToHex(tag(record, 0x5F34));
		card.track2 = digits(tag(record, 0x57));
		card.balance = Long.parseLong(PinCrypto.bytesToHex(balance));
		card.count = Integer.parseInt(PinCrypto.bytesToHex(count), 16);
		return card;
	}

	/**
	 * Adds amount to the balance of the selected application; the new balance, or -1.
	 */
	public long credit(long amount) {
		byte[] answer = send("8052000004" + String.format("%08X", amount));
		if (answer == null || answer.length < 4) {
			return -1;
		}
		return Long.parseLong(PinCrypto.bytesToHex(answer), 16);
	}

	private byte[] getData(String tag) {
		byte[] answer = send("80CA" + tag + "00");
		if (answer == null || answer.length < 3) {
			return null;
		}
		byte[] value = new byte[answer.length - 3];
		System.arraycopy(answer, 3, value, 0, value.length);
		return value;
	}

	/**
	 * The answer data of a command that ends in 90 00, or null with error set.
	 */
	private byte[] send(String command) {
		ApduExchangeData apdu = new ApduExchangeData();
		byte[] bytes = PinCrypto.hexToBytes(command);
		apdu.setAuduInBytes(bytes);
		apdu.setInLength(bytes.length);
		if (mThread.pbocApdu(apdu) != 0) {
			error = NO_CARD;
			return null;
		}
		byte[] status = apdu.getStatus();
		if (status == null || status[0] != (byte) 0x90) {
			error = CARD_ERROR;
			return null;
		}
		return apdu.getOutLength() == 0 ? new byte[0] : apdu.getAuduOutBytes();
	}

	private static byte[] tag(byte[] record, int tag) {
		byte[] value = BluetoothThread.getTlvTagValue(record, record.length, tag);
		return value == null ? new byte[0] : value;
	}

	/**
	 * Packed digits up to the first F of the padding; D becomes the track separator d.
	 */
	private static String digits(byte[] packed) {
		String text = PinCrypto.bytesToHex(packed).toLowerCase();
		int end = text.indexOf('f');
		return end < 0 ? text : text.substring(0, end);
	}

	private static String gbk(byte[] bytes) {
		try {
			return new String(bytes, "GBK").trim();
		} catch (UnsupportedEncodingException e) {
			return new String(bytes).trim();
		}
	}
}
