/*
 * Mutable holder whose public value field is how a call can hand a String back.
 */
package com.quasavo.hxcb.common;

public class HXCBCommonString {
	public String value;
}
