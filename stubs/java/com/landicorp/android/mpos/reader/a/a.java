// Stand-in for the Landi M35/M36 reader SDK: builders of reader request objects.
package com.landicorp.android.mpos.reader.a;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class a {

	/**
	 * PIN 输入请求；金额不影响 PIN 块（格式 0 只用卡号）
	 */
	public static MPosInputPinDataIn a(byte mode, byte flag, byte timeout, byte[] amount, String pan) {
		MPosInputPinDataIn in = new MPosInputPinDataIn();
		in.pan = pan;
		in.timeout = timeout;
		return in;
	}

	public static MPosAID a(byte[] id, byte[] data) {
		return new MPosAID();
	}

	public static MPosAddPublicKeyParameter b(byte[] id, byte[] data) {
		return new MPosAddPublicKeyParameter();
	}
}
