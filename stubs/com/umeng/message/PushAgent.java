// Stand-in for the push SDK's agent: the push service is this process, and a server stand-in in it
// hands custom messages to deliverCustomMessage, which routes them by the exclusive alias.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
	private static final String PREFS = "push_agent";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static PushAgent instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> aliases = new ConcurrentHashMap<String, String>();
	private volatile boolean enabled;
	private volatile String registrationId;
	private volatile UmengMessageHandler messageHandler;
	private boolean debugMode;
	private boolean mergeNotification = true;

	private PushAgent(Context context) {
		this.context = context;
		registrationId = prefs().getString(KEY_REGISTRATION_ID, null);
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	/**
	 * Delivers a custom (pass-through) message, on the main thread, to the handler of the device
	 * whose exclusive alias of aliasType is alias, when push is enabled there. Returns false when
	 * no such device takes it.
	 */
	public static boolean deliverCustomMessage(String alias, String aliasType, String custom) {
		final PushAgent agent;
		synchronized (PushAgent.class) {
			agent = instance;
		}
		if (agent == null || !agent.enabled || alias == null || !alias.equals(agent.aliases.get(aliasType))) {
			return false;
		}
		final UmengMessageHandler handler = agent.messageHandler;
		if (handler == null) {
			return false;
		}
		final UMessage msg = new UMessage(custom);
		agent.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.dealWithCustomMessage(agent.context, msg);
			}
		});
		return true;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setMergeNotificaiton(boolean merge) {
		mergeNotification = merge;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
			prefs().edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
		}
		final String id = registrationId;
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(id);
				}
			});
		}
	}

	public void disable() {
		enabled = false;
	}

	public boolean isRegistered() {
		return registrationId != null;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public boolean addExclusiveAlias(String alias, String aliasType) {
		if (!enabled || registrationId == null || alias == null || aliasType == null) {
			return false;
		}
		aliases.put(aliasType, alias);
		return true;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
