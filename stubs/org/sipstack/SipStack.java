/*
 * Stand-in for the SIP calling stack, a native library that can't be had here. It loads
 * nothing and places no call: it keeps the library name, the server settings and the account
 * it is given, for the app's code and tests to read.
 */
package org.sipstack;

public class SipStack {
	public static String library;

	public static String server;
	public static String port;
	public static String realm;
	public static String expire;
	/** 1 for TCP, 0 for UDP. */
	public static int transport;

	public static String user;
	public static String password;

	public static synchronized void loadLibrary(String name) {
		library = name;
	}

	/** Sets the stack up for a server; the account given before is dropped. */
	public static synchronized void init(String server, String port, String realm, String expire, int transport) {
		SipStack.server = server;
		SipStack.port = port;
		SipStack.realm = realm;
		SipStack.expire = expire;
		SipStack.transport = transport;
		user = null;
		password = null;
	}

	public static synchronized void addAccount(String user, String password) {
		SipStack.user = user;
		SipStack.password = password;
	}
}
