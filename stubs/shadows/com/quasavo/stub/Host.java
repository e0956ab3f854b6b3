// Stand-in for the bank's back end that the native library libjavaHXCBCommon talks to: registered
// users, signed bank cards, gas accounts, cable-TV customers, transit cards, fees and orders. It
// starts from stubs/bank.data and keeps its state in the file named by the system property
// hxcb.bank (default target/bank.data), so users and orders survive restarts of the app.
package com.quasavo.stub;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCardReader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {

	public static final String SEED = "stubs/bank.data";

	static final int FAIL = -101;
	static final int HOST_FAIL = -109;
	static final int NO_CARD = -111;
	static final int WRITE_FAIL = -112;
	static final int WRITE_CONFIRM = -113;
	static final int WRONG_AUTHCODE = -120;
	static final int WRONG_MOBILE = -121;
	static final int WRONG_PASSWORD = -122;
	static final int WRONG_MOBILE_OR_PASSWORD = -123;
	static final int READER_FAIL = -200;
	static final int PBOC_FAIL = -201;
	static final int GAS_CARD_FAIL = -202;
	static final int ZST_FAIL = -206;

	/** Host answer codes under HOST_FAIL. */
	static final int NOT_REGISTERED = 32;
	static final int NOT_SIGNED = 33;
	static final int WRONG_PASSWORD_CODE = 34;
	static final int WRONG_PAY_CODE = 35;
	static final int NO_ORIGINAL = 39;
	static final int NO_DATA = 40;
	static final int OVER_LIMIT = 42;
	static final int NOT_SUPPORTED = 43;
	static final int LOW_BALANCE = 45;
	static final int MISMATCH = 46;
	static final int DUPLICATE = 93;

	static class User {
		String mobile, password, id, payCard, gasOrder, zstOrder;
	}

	static class Account {
		String pan, pin;
		long balance, available;
	}

	static class Gas {
		String account, userId, name, type;
		long price, maxPurchase;
	}

	static class Customer {
		String no, name, address, idNo, mobile, smartCard;
		long arrears, balance;
	}

	static class Transit {
		String cardNo, type;
		long max;
	}

	static class Order {
		String key, kind, userId, target;
		long amount, fee, volume;
		String state, payCard, ref;
		int written;
	}

	private static Host sHost;

	private File mFile;
	private Map<String, String> mSettings = new HashMap<String, String>();
	private Map<String, Long> mFees = new HashMap<String, Long>();
	private Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private Map<String, Gas> mGas = new LinkedHashMap<String, Gas>();
	private List<Customer> mCustomers = new ArrayList<Customer>();
	private Map<String, Transit> mTransit = new LinkedHashMap<String, Transit>();
	private Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
	private long mSeq;
	private Map<String, String> mAuthCodes = new HashMap<String, String>();
	private Map<String, Reader.Card> mReadCards = new HashMap<String, Reader.Card>();
	private SecureRandom mRandom = new SecureRandom();

	public static synchronized Host get() {
		if (sHost == null) {
			sHost = new Host(new File(System.getProperty("hxcb.bank", "target/bank.data")));
		}
		return sHost;
	}

	/**
	 * Forgets what is in memory, as a restart of the app does; the state file stays.
	 */
	public static synchronized void reset() {
		sHost = null;
	}

	private Host(File file) {
		mFile = file;
		File from = file.exists() ? file : new File(SEED);
		try {
			for (String line : Files.readAllLines(from.toPath(), StandardCharsets.UTF_8)) {
				load(line.trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("bank data " + from, e);
		}
	}

	private void load(String line) {
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		String[] f = line.split("\\|", -1);
		if (f[0].equals("user")) {
			User u = new User();
			u.mobile = f[1];
			u.password = f[2];
			u.id = f[3];
			u.payCard = f[4];
			u.gasOrder = f[5];
			u.zstOrder = f[6];
			mUsers.put(u.mobile, u);
		} else if (f[0].equals("account")) {
			Account a = new Account();
			a.pan = f[1];
			a.pin = f[2];
			a.balance = Long.parseLong(f[3]);
			a.available = Long.parseLong(f[4]);
			mAccounts.put(a.pan, a);
		} else if (f[0].equals("gas")) {
			Gas g = new Gas();
			g.account = f[1];
			g.userId = f[2];
			g.name = f[3];
			g.type = f[4];
			g.price = Long.parseLong(f[5]);
			g.maxPurchase = Long.parseLong(f[6]);
			mGas.put(g.account, g);
		} else if (f[0].equals("gd")) {
			Customer c = new Customer();
			c.no = f[1];
			c.name = f[2];
			c.address = f[3];
			c.idNo = f[4];
			c.mobile = f[5];
			c.smartCard = f[6];
			c.arrears = Long.parseLong(f[7]);
			c.balance = Long.parseLong(f[8]);
			mCustomers.add(c);
		} else if (f[0].equals("zst")) {
			Transit t = new Transit();
			t.cardNo = f[1];
			t.type = f[2];
			t.max = Long.parseLong(f[3]);
			mTransit.put(t.cardNo, t);
		} else if (f[0].equals("order")) {
			Order o = new Order();
			o.key = f[1];
			o.kind = f[2];
			o.userId = f[3];
			o.target = f[4];
			o.amount = Long.parseLong(f[5]);
			o.fee = Long.parseLong(f[6]);
			o.volume = Long.parseLong(f[7]);
			o.state = f[8];
			o.payCard = f[9];
			o.ref = f[10];
			o.written = Integer.parseInt(f[11]);
			mOrders.put(o.key, o);
		} else if (f[0].equals("fee")) {
			mFees.put(f[1], Long.parseLong(f[2]));
		} else if (f[0].equals("seq")) {
			mSeq = Long.parseLong(f[1]);
		} else {
			mSettings.put(f[0], f.length > 2 ? f[1] + "|" + f[2] : f[1]);
		}
	}

	private void save() {
		StringBuilder out = new StringBuilder("# 后台的当前数据，由 " + SEED + " 开始\n");
		for (Map.Entry<String, String> s : mSettings.entrySet()) {
			line(out, s.getKey(), s.getValue());
		}
		for (Map.Entry<String, Long> fee : mFees.entrySet()) {
			line(out, "fee", fee.getKey(), fee.getValue());
		}
		line(out, "seq", mSeq);
		for (User u : mUsers.values()) {
			line(out, "user", u.mobile, u.password, u.id, u.payCard, u.gasOrder, u.zstOrder);
		}
		for (Account a : mAccounts.values()) {
			line(out, "account", a.pan, a.pin, a.balance, a.available);
		}
		for (Gas g : mGas.values()) {
			line(out, "gas", g.account, g.userId, g.name, g.type, g.price, g.maxPurchase);
		}
		for (Customer c : mCustomers) {
			line(out, "gd", c.no, c.name, c.address, c.idNo, c.mobile, c.smartCard, c.arrears, c.balance);
		}
		for (Transit t : mTransit.values()) {
			line(out, "zst", t.cardNo, t.type, t.max);
		}
		for (Order o : mOrders.values()) {
			line(out, "order", o.key, o.kind, o.userId, o.target, o.amount, o.fee, o.volume, o.state, o.payCard, o.ref, o.written);
		}
		try {
			if (mFile.getAbsoluteFile().getParentFile() != null) {
				mFile.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.write(mFile.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("bank data " + mFile, e);
		}
	}

	private static void line(StringBuilder out, Object... fields) {
		for (int i = 0; i < fields.length; i++) {
			out.append(i == 0 ? "" : "|").append(fields[i] == null ? "" : fields[i]);
		}
		out.append('\n');
	}

	static int fail(HXCBCommonError error, int ret, int code) {
		error.ret = ret;
		error.errorCode = code;
		return ret;
	}

	/**
	 * Writes a boxed out-parameter in place, as the native library does.
	 */
	static void put(Object box, Object value) {
		try {
			Field field = box.getClass().getDeclaredField("value");
			field.setAccessible(true);
			field.set(box, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	String setting(String name) {
		return mSettings.get(name);
	}

	private User userById(String id) {
		for (User u : mUsers.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * A fresh id: never one that a user or an order in the bank's data already has, whatever the
	 * data file's seq says.
	 */
	private String next(String prefix) {
		String id;
		do {
			mSeq++;
			id = String.format("%s%011d", prefix, mSeq);
		} while (userById(id) != null || mOrders.containsKey(id));
		return id;
	}

	// ---- users ----

	public synchronized int getUserId(String mobile, HXCBCommonString userId, HXCBCommonError error) {
		User u = mUsers.get(mobile);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		userId.value = u.id;
		return 0;
	}

	/**
	 * A fresh six-digit code for the mobile, "sent" as a line of the log: type 1 registers a new
	 * user, type 2 resets a registered user's password.
	 */
	public synchronized int authCode(String mobile, int type, Integer interval, HXCBCommonError error) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail(error, WRONG_MOBILE, 0);
		}
		if (type == 1 && mUsers.containsKey(mobile)) {
			return fail(error, HOST_FAIL, DUPLICATE);
		}
		if (type != 1 && !mUsers.containsKey(mobile)) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mAuthCodes.put(mobile, code);
		NativeLog.write("SMS " + mobile + ": " + code);
		put(interval, 60);
		return 0;
	}

	private boolean useAuthCode(String mobile, String code) {
		if (code == null || !code.equals(mAuthCodes.get(mobile))) {
			return false;
		}
		mAuthCodes.remove(mobile);
		return true;
	}

	public synchronized int register(String mobile, String authCode, String password, HXCBCommonString userId, Integer interval, HXCBCommonError error) {
		if (mUsers.containsKey(mobile)) {
			return fail(error, HOST_FAIL, DUPLICATE);
		}
		if (password == null || password.length() == 0) {
			return fail(error, WRONG_PASSWORD, 0);
		}
		if (!useAuthCode(mobile, authCode)) {
			return fail(error, WRONG_AUTHCODE, 0);
		}
		User u = new User();
		u.mobile = mobile;
		u.password = password;
		u.id = next("U");
		u.payCard = "";
		u.gasOrder = "";
		u.zstOrder = "";
		mUsers.put(mobile, u);
		save();
		userId.value = u.id;
		put(interval, Integer.parseInt(setting("session")));
		return 0;
	}

	public synchronized int login(String mobile, String password, HXCBCommonString userId, Integer interval, HXCBCommonString version, HXCBCommonError error) {
		User u = mUsers.get(mobile);
		if (u == null || !u.password.equals(password)) {
			return fail(error, WRONG_MOBILE_OR_PASSWORD, 0);
		}
		userId.value = u.id;
		put(interval, Integer.parseInt(setting("session")));
		version.value = setting("version");
		return 0;
	}

	public synchronized int resetPassword(String mobile, String authCode, String password, HXCBCommonError error) {
		User u = mUsers.get(mobile);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		if (password == null || password.length() == 0) {
			return fail(error, WRONG_PASSWORD, 0);
		}
		if (!useAuthCode(mobile, authCode)) {
			return fail(error, WRONG_AUTHCODE, 0);
		}
		u.password = password;
		save();
		return 0;
	}

	public synchronized int changePassword(String userId, String oldPassword, String newPassword, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		if (!u.password.equals(oldPassword)) {
			return fail(error, HOST_FAIL, WRONG_PASSWORD_CODE);
		}
		if (newPassword == null || newPassword.length() == 0) {
			return fail(error, WRONG_PASSWORD, 0);
		}
		u.password = newPassword;
		save();
		return 0;
	}

	// ---- cards and orders ----

	private long fee(String kind) {
		Long fee = mFees.get(kind);
		return fee == null ? 0 : fee;
	}

	private Order order(String kind, User u, String target) {
		Order o = new Order();
		o.key = next("K");
		o.kind = kind;
		o.userId = u.id;
		o.target = target;
		o.fee = fee(kind);
		o.state = "created";
		o.payCard = "";
		o.ref = "";
		mOrders.put(o.key, o);
		return o;
	}

	/**
	 * The reader's failure as the app's codes: no reader, no card, or another card.
	 */
	private static int cardFail(Reader reader, HXCBCommonError error, int ret, int noCard, int otherCard) {
		if (reader.error == Reader.NO_READER) {
			return fail(error, READER_FAIL, HXCardReader.HXCardReaderStatusDisconnected);
		}
		return fail(error, ret, reader.error == Reader.NO_CARD ? noCard : otherCard);
	}

	/**
	 * The order's amount in the fixed-width record the app sends with it: the gas record holds the
	 * amount in fen after the two 30-byte account fields, the cable-TV one after the 25-byte
	 * customer number, the transit one after the 30-byte card number.
	 */
	private static boolean sameAmount(Order o, String tranInfo) {
		int at = o.kind.equals("gas") ? 60 : o.kind.equals("gd") ? 25 : 30;
		try {
			byte[] record = tranInfo.getBytes("GBK");
			return record.length >= at + 15 && Long.parseLong(new String(record, at, 15, "GBK").trim()) == o.amount;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private Order userOrder(User u, String key, HXCBCommonError error) {
		Order o = key == null ? null : mOrders.get(key);
		if (o == null || !o.userId.equals(u.id)) {
			fail(error, HOST_FAIL, NO_ORIGINAL);
			return null;
		}
		return o;
	}

	/**
	 * Pays the order from the user's signed bank card; the pay code is the mobile number the card
	 * is signed with. Answers the 20-character card id and the reference number.
	 */
	public synchronized int pay(String userId, String payCode, String tranKey, String tranInfo, HXCBCommonString payInfo, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Order o = userOrder(u, tranKey, error);
		if (o == null) {
			return error.ret;
		}
		if (o.state.equals("paid")) {
			return fail(error, HOST_FAIL, DUPLICATE);
		}
		if (o.state.equals("reversed")) {
			return fail(error, HOST_FAIL, NO_ORIGINAL);
		}
		if (!sameAmount(o, tranInfo)) {
			return fail(error, HOST_FAIL, MISMATCH);
		}
		Account a = mAccounts.get(u.payCard);
		if (a == null) {
			return fail(error, HOST_FAIL, NOT_SIGNED);
		}
		if (!u.mobile.equals(payCode)) {
			return fail(error, HOST_FAIL, WRONG_PAY_CODE);
		}
		long total = o.amount + o.fee;
		if (total > a.available) {
			return fail(error, HOST_FAIL, LOW_BALANCE);
		}
		a.balance -= total;
		a.available -= total;
		if (o.kind.equals("gd")) {
			Customer c = customer(3, o.target);
			// The arrears are paid first; volume keeps what was paid of them, for a reversal.
			o.volume = Math.min(o.amount, c.arrears);
			c.arrears -= o.volume;
			c.balance += o.amount - o.volume;
		}
		o.state = "paid";
		o.payCard = String.format("%-20s", a.pan);
		o.ref = String.format("%012d", ++mSeq);
		save();
		payInfo.value = o.payCard + o.ref;
		return 0;
	}

	/**
	 * Undoes the payment of the order; a reversed or unpaid order answers success again, and an
	 * unpaid one stays open to pay.
	 */
	public synchronized int reverse(String userId, String tranKey, String tranInfo, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Order o = userOrder(u, tranKey, error);
		if (o == null) {
			return error.ret;
		}
		if (o.state.equals("paid")) {
			Account a = mAccounts.get(o.payCard.trim());
			a.balance += o.amount + o.fee;
			a.available += o.amount + o.fee;
			if (o.kind.equals("gd")) {
				Customer c = customer(3, o.target);
				c.arrears += o.volume;
				c.balance -= o.amount - o.volume;
			}
			o.state = "reversed";
		}
		save();
		return 0;
	}

	// ---- bank card ----

	public synchronized int pbocReadInfo(HXCBCommonString pan, HXCBCommonString panSeqNo, HXCBCommonString track2, HXCBCommonString field55, HXCBCommonString holderName,
			HXCBCommonString idType, HXCBCommonString idNo, Double balance, HXCBCommonError error) {
		Reader reader = new Reader();
		Reader.Card card = reader.readBankCard();
		if (card == null) {
			return cardFail(reader, error, PBOC_FAIL, 2, reader.error == Reader.NO_APP ? 3 : 4);
		}
		pan.value = card.pan;
		panSeqNo.value = card.seq;
		track2.value = card.track2;
		field55.value = String.format("9F7906%012d5F3401%s", card.balance, card.seq);
		holderName.value = card.name;
		// 9F61 holds an identity card number, type 00 in the card's terms
		idType.value = "00";
		idNo.value = card.id;
		put(balance, card.balance / 100.0);
		return 0;
	}

	/**
	 * Balances of the card's account, in yuan, once the PIN block opens to the account's PIN.
	 */
	public synchronized int pbocBalance(String userId, String pan, String pinBlock, Double balance, Double available, HXCBCommonError error) {
		if (userById(userId) == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Account a = mAccounts.get(pan);
		if (a == null) {
			return fail(error, HOST_FAIL, NOT_SUPPORTED);
		}
		String[] key = setting("pinkey").split("\\|");
		String pin = pinBlock == null ? null : PinCrypto.pinFromBlock(pinBlock, pan, key[0], key[1]);
		if (pin == null && pinBlock != null) {
			// the Landi reader's keypad mixes no diversifier into its block
			pin = PinCrypto.pinFromBlock(pinBlock, pan, key[0], null);
		}
		if (!a.pin.equals(pin)) {
			return fail(error, HOST_FAIL, WRONG_PASSWORD_CODE);
		}
		put(balance, a.balance / 100.0);
		put(available, a.available / 100.0);
		return 0;
	}

	// ---- gas ----

	private Reader.Card readGas(Reader reader, HXCBCommonError error) {
		if (!reader.open(Reader.AID_GAS)) {
			cardFail(reader, error, GAS_CARD_FAIL, 21, 31);
			return null;
		}
		Reader.Card card = reader.read();
		if (card == null) {
			cardFail(reader, error, GAS_CARD_FAIL, 21, 31);
		} else if (!mGas.containsKey(card.pan)) {
			fail(error, GAS_CARD_FAIL, 31);
			return null;
		}
		return card;
	}

	public synchronized int gasReadInfo(String userId, HXCBCommonString accountId, HXCBCommonString gasUserId, HXCBCommonString userName, HXCBCommonString userType,
			Double balance, Double price, Double maxPurchase, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Reader.Card card = readGas(new Reader(), error);
		if (card == null) {
			return error.ret;
		}
		Gas g = mGas.get(card.pan);
		mReadCards.put(u.id + "/gas", card);
		accountId.value = g.account;
		gasUserId.value = g.userId;
		userName.value = g.name;
		userType.value = g.type;
		put(balance, (double) card.balance);
		put(price, (double) g.price);
		put(maxPurchase, (double) g.maxPurchase);
		return 0;
	}

	/**
	 * An order for volume hundredths of a cubic metre of gas for the card read last.
	 */
	public synchronized int gasConfirmPurchase(String userId, double volume, Double realAmount, Double realVolume, Double realFee, HXCBCommonString busiLineId,
			HXCBCommonString tranLineId, HXCBCommonString tranKey, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Reader.Card card = mReadCards.get(u.id + "/gas");
		if (card == null) {
			return fail(error, HOST_FAIL, NO_ORIGINAL);
		}
		Gas g = mGas.get(card.pan);
		long v = Math.round(volume);
		if (v <= 0 || v > g.maxPurchase) {
			return fail(error, HOST_FAIL, OVER_LIMIT);
		}
		Order o = order("gas", u, g.account);
		o.volume = v;
		o.amount = Math.round(v * g.price / 100.0);
		u.gasOrder = o.key;
		save();
		put(realAmount, (double) o.amount);
		put(realVolume, (double) o.volume);
		put(realFee, (double) o.fee);
		busiLineId.value = "B" + o.key.substring(1);
		tranLineId.value = "L" + o.key.substring(1);
		tranKey.value = o.key;
		return 0;
	}

	/**
	 * Takes up a stored gas order again, after a restart, as the user's current one.
	 */
	public synchronized int gasRecover(String userId, String accountId, double balance, String tranKey, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		if (userOrder(u, tranKey, error) == null) {
			return error.ret;
		}
		Reader.Card card = new Reader.Card();
		card.pan = accountId;
		card.balance = Math.round(balance);
		mReadCards.put(u.id + "/gas", card);
		u.gasOrder = tranKey;
		save();
		return 0;
	}

	/**
	 * Writes the paid gas order onto the card it was bought for; the new gas on the card.
	 */
	public synchronized int gasWritePurchase(String userId, Double newBalance, HXCBCommonError error) {
		User u = userById(userId);
		return u == null ? fail(error, HOST_FAIL, NOT_REGISTERED) : writeOrder(u, u.gasOrder, Reader.AID_GAS, newBalance, error);
	}

	/**
	 * A paid order is written once: its gas or its amount goes onto the card, whose new balance
	 * is answered.
	 */
	private int writeOrder(User u, String key, String aid, Double newBalance, HXCBCommonError error) {
		Order o = userOrder(u, key, error);
		if (o == null) {
			return error.ret;
		}
		if (!o.state.equals("paid")) {
			return fail(error, HOST_FAIL, NO_ORIGINAL);
		}
		if (o.written == 1) {
			return fail(error, HOST_FAIL, DUPLICATE);
		}
		long written = write(o, aid, o.kind.equals("gas") ? o.volume : o.amount, error);
		if (written < 0) {
			return error.ret;
		}
		put(newBalance, (double) written);
		return 0;
	}

	/**
	 * Credits the order's card: no card or another card fails before writing; a write without a
	 * clear answer needs the card to be checked.
	 */
	private long write(Order o, String aid, long amount, HXCBCommonError error) {
		Reader reader = new Reader();
		if (!reader.open(aid)) {
			return reader.error == Reader.NO_READER ? fail(error, READER_FAIL, HXCardReader.HXCardReaderStatusDisconnected) : fail(error, reader.error == Reader.NO_CARD ? NO_CARD : WRITE_FAIL, 0);
		}
		Reader.Card card = reader.read();
		if (card == null || !card.pan.equals(o.target)) {
			return fail(error, WRITE_FAIL, 0);
		}
		long written = reader.credit(amount);
		if (written < 0) {
			return fail(error, WRITE_CONFIRM, 0);
		}
		o.written = 1;
		save();
		return written;
	}

	public synchronized int gasWriteNotification(String userId, int written, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Order o = userOrder(u, u.gasOrder, error);
		if (o == null) {
			return error.ret;
		}
		if (written == 1) {
			o.written = 1;
			save();
		}
		return 0;
	}

	/**
	 * The demo reads a gas card without a user: gas in cubic metres, price in yuan.
	 */
	public synchronized int gasDemoReadInfo(HXCBCommonString accountId, HXCBCommonString userName, HXCBCommonString userType, Double balance, Double price, HXCBCommonError error) {
		Reader.Card card = readGas(new Reader(), error);
		if (card == null) {
			return error.ret;
		}
		Gas g = mGas.get(card.pan);
		accountId.value = g.account;
		userName.value = g.name;
		userType.value = g.type;
		put(balance, card.balance / 100.0);
		put(price, g.price / 100.0);
		return 0;
	}

	public synchronized int gasDemoWritePurchase(double volume, Double newBalance, HXCBCommonError error) {
		Reader reader = new Reader();
		if (readGas(reader, error) == null) {
			return error.ret;
		}
		long written = reader.credit(Math.round(volume * 100));
		if (written < 0) {
			return fail(error, WRITE_CONFIRM, 0);
		}
		put(newBalance, written / 100.0);
		return 0;
	}

	// ---- transit card ----

	private Reader.Card readTransit(HXCBCommonError error) {
		Reader reader = new Reader();
		if (!reader.open(Reader.AID_TRANSIT)) {
			cardFail(reader, error, ZST_FAIL, 21, 21);
			return null;
		}
		Reader.Card card = reader.read();
		if (card == null) {
			error.errorMessage = "读卡无应答";
			fail(error, ZST_FAIL, 98);
		} else if (!mTransit.containsKey(card.pan)) {
			fail(error, ZST_FAIL, 31);
			return null;
		}
		return card;
	}

	public synchronized int zstReadInfo(String userId, HXCBCommonString cardType, HXCBCommonString cardNo, HXCBCommonString cardName, Double balance, Double balanceMax,
			HXCBCommonString expireDate, Integer tranCount, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Reader.Card card = readTransit(error);
		if (card == null) {
			return error.ret;
		}
		mReadCards.put(u.id + "/zst", card);
		cardType.value = mTransit.get(card.pan).type;
		cardNo.value = card.pan;
		cardName.value = card.name;
		put(balance, (double) card.balance);
		put(balanceMax, (double) mTransit.get(card.pan).max);
		expireDate.value = "20" + card.expiry;
		put(tranCount, card.count);
		return 0;
	}

	public synchronized int zstDemoReadInfo(HXCBCommonString cardType, HXCBCommonString cardId, HXCBCommonString issueDate, HXCBCommonError error) {
		Reader.Card card = readTransit(error);
		if (card == null) {
			return error.ret;
		}
		cardType.value = mTransit.get(card.pan).type;
		cardId.value = card.pan;
		issueDate.value = "20" + card.issue;
		return 0;
	}

	/**
	 * An order topping the card read last up by amount fen; a card without a maximum takes up to
	 * 1000 yuan.
	 */
	public synchronized int zstPayReq(String userId, String cardNo, double amount, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Reader.Card card = mReadCards.get(u.id + "/zst");
		if (card == null || !card.pan.equals(cardNo)) {
			return fail(error, HOST_FAIL, NO_ORIGINAL);
		}
		long max = mTransit.get(cardNo).max;
		long a = Math.round(amount);
		if (a <= 0 || a > (max == 0 ? 100000 : max) - card.balance) {
			return fail(error, HOST_FAIL, OVER_LIMIT);
		}
		Order o = order("zst", u, cardNo);
		o.amount = a;
		u.zstOrder = o.key;
		save();
		put(realFee, (double) o.fee);
		tranKey.value = o.key;
		return 0;
	}

	public synchronized int zstWriteCard(String userId, Double newBalance, HXCBCommonError error) {
		User u = userById(userId);
		return u == null ? fail(error, HOST_FAIL, NOT_REGISTERED) : writeOrder(u, u.zstOrder, Reader.AID_TRANSIT, newBalance, error);
	}

	/**
	 * The app reports whether the card was written; a report that does not fit the order fails.
	 */
	public synchronized int zstWriteNotification(String userId, String cardNo, double amount, int written, String tranKey, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Order o = userOrder(u, tranKey, error);
		if (o == null) {
			return error.ret;
		}
		if (!o.target.equals(cardNo) || o.amount != Math.round(amount) || written != o.written) {
			return fail(error, HOST_FAIL, MISMATCH);
		}
		return 0;
	}

	// ---- cable TV ----

	/**
	 * The customer found by type: 1 identity card (a dot stands for X), 2 mobile, 3 customer
	 * number, 4 smart card number.
	 */
	private Customer customer(int type, String number) {
		for (Customer c : mCustomers) {
			String key = type == 1 ? c.idNo : type == 2 ? c.mobile : type == 3 ? c.no : type == 4 ? c.smartCard : null;
			if (key != null && number != null && key.equalsIgnoreCase(number.replace('.', 'X'))) {
				return c;
			}
		}
		return null;
	}

	public synchronized int gdQuery(String userId, int type, String number, Double totalArrears, Double balance, HXCBCommonString customNo, HXCBCommonString customName,
			HXCBCommonString customAddr, HXCBCommonError error) {
		if (userById(userId) == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		Customer c = customer(type, number);
		if (c == null) {
			return fail(error, HOST_FAIL, NO_DATA);
		}
		put(totalArrears, (double) c.arrears);
		put(balance, (double) c.balance);
		customNo.value = c.no;
		customName.value = c.name;
		customAddr.value = c.address;
		return 0;
	}

	/**
	 * An order paying amount fen to the customer; the fee is answered in yuan.
	 */
	public synchronized int gdPaymentInfo(String userId, String customNo, double amount, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		User u = userById(userId);
		if (u == null) {
			return fail(error, HOST_FAIL, NOT_REGISTERED);
		}
		if (customer(3, customNo) == null) {
			return fail(error, HOST_FAIL, NO_DATA);
		}
		Order o = order("gd", u, customNo);
		o.amount = Math.round(amount);
		save();
		put(realFee, o.fee / 100.0);
		tranKey.value = o.key;
		return 0;
	}
}
