/*
 * Checks that CBGlobal.objectToString and StringToOjbect turn a gas transaction object into text
 * and back, and that text which does not decode yields null instead of an exception.
 */
package com.quasavo.hxcbzs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavo.hxcbzs.trans.model.CBGHGasObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CBGlobalTest {

	@Test
	public void transactionObjectsRoundTripAsAsciiText() {
		CBGHGasObject gas = new CBGHGasObject();
		gas.accountId = "1234567890";
		gas.userName = "李四";
		gas.balance = 1250d;
		gas.recoverAction = CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_WriteConfirm;

		String text = CBGlobal.objectToString(gas);
		// The user name is Chinese, so requiring pure ASCII shows the encoding escapes it and the
		// round trip through the platform charset below cannot change it.
		assertTrue(text.matches("\\p{ASCII}+"));
		// saved as bytes and read back with the platform charset, as the recovery records are
		CBGHGasObject back = (CBGHGasObject) CBGlobal.StringToOjbect(new String(text.getBytes()));
		assertEquals("李四", back.userName);
		assertEquals(1250d, back.balance, 0);
		assertEquals(CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_WriteConfirm, back.recoverAction);
	}

	@Test
	public void badTextGivesNull() {
		// Null and empty input give null, so a caller reading a record that was never saved gets
		// null back.
		assertNull(CBGlobal.StringToOjbect(null));
		assertNull(CBGlobal.StringToOjbect(""));
		assertNull(CBGlobal.StringToOjbect("not an object"));
		assertNull(CBGlobal.StringToOjbect(CBGlobal.objectToString(new Object())));
	}
}
