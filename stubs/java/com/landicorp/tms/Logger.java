// Stand-in for the Landi TMS library's logger: prints to standard output.
package com.landicorp.tms;

public class Logger {

	public static void error(String tag, String msg) {
		System.out.println("E/" + tag + ": " + msg);
	}

	public static void info(String tag, String msg) {
		System.out.println("I/" + tag + ": " + msg);
	}
}
