// Stand-in for the Landi M35/M36 reader SDK: BER-TLV parsing.
package com.landicorp.mpos.util;

import java.util.Arrays;
import java.util.Hashtable;

public class TlvUtils {

	/**
	 * 解析一层 TLV，以大写十六进制标签为键，例如 "91"、"9F36"；null 得到空表
	 */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> tlvs = new Hashtable<String, BERTLV>();
		int i = 0;
		while (data != null && i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F)
				while ((data[i++] & 0x80) != 0)
					;
			StringBuilder tag = new StringBuilder();
			for (int j = start; j < i; j++)
				tag.append(String.format("%02X", data[j]));
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0)
					len = (len << 8) | (data[i++] & 0xFF);
			}
			tlvs.put(tag.toString(), new BERTLV(tag.toString(), Arrays.copyOfRange(data, i, i + len)));
			i += len;
		}
		return tlvs;
	}
}
