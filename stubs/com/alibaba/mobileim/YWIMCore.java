// Stand-in for the IM kit (closed vendor SDK): the connection core, holding the connection listeners.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMCore {
	private final List<IYWConnectionListener> listeners = new CopyOnWriteArrayList<IYWConnectionListener>();

	public void addConnectionListener(IYWConnectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeConnectionListener(IYWConnectionListener listener) {
		listeners.remove(listener);
	}

	void disconnect(final int code, final String info) {
		IMServerStandIn.postToMain(new Runnable() {
			@Override
			public void run() {
				for (IYWConnectionListener listener : listeners) {
					listener.onDisconnect(code, info);
				}
			}
		});
	}
}
