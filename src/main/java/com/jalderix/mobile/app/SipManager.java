package com.jalderix.mobile.app;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;

import org.sipstack.SipStack;

/**
 * Hands the SIP stack its library, the server from SipConfApp and the account from UserConfApp.
 */
public class SipManager {

	public static void loadSo(String libName) {
		SipStack.loadLibrary(libName);
	}

	/** Sets the stack up again for the saved server and registers the saved account on it. */
	public static void initSip() {
		Context context = AppConfigure.getAppContext();
		SipStack.init(SipConfApp.getServer(context), SipConfApp.getPort(context), SipConfApp.getRealm(context),
				SipConfApp.getExpire(context), SipConfApp.getTranstype(context));
		addSipAccount(context);
	}

	public static void addSipAccount(Context context) {
		SipStack.addAccount(UserConfApp.getUid(context), UserConfApp.getPwd(context));
	}
}
