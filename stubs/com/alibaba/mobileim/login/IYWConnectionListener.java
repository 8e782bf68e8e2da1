// Stand-in for the IM kit (closed vendor SDK): connection-state listener.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
	void onReConnecting();

	void onReConnected();

	/** code -3: kicked off or the account is no longer valid. */
	void onDisconnect(int code, String info);
}
