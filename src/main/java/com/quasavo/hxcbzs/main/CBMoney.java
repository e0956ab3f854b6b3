/*
 * Converts money between doubles and strings, doing scaling in BigDecimal.
 */
package com.quasavo.hxcbzs.main;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CBMoney {

	public static String convertFromDouble(double money) {

		// Always two decimals, so 0.5 gives "0.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(money);
	}

	public static double convertFromString(String money) {

		double result = 0;

		// Unparsable or null text yields 0 instead of throwing.
		try {

			result = Double.valueOf(money);

		} catch (Exception e) {

		}
		return result;

	}

	// 转为单位
	public static double convertScaleFromString(String money, int scale) {

		// Throws NumberFormatException for non-numeric text; "12.34" with scale 100 gives 1234.0.
		BigDecimal malMoney = new BigDecimal(money);
		BigDecimal malScale = new BigDecimal(scale);
		return malMoney.multiply(malScale).doubleValue();
	}

	public static double convertScaleFromDouble(double money, int scale) {

		// Goes through Double.toString, so 0.1 is scaled as the decimal 0.1.
		return convertScaleFromString(money + "", scale);
	}
}
