// Stand-in for the IM kit (closed vendor SDK): the kit of one user, with its services and chat intents.
package com.alibaba.mobileim;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.umeng.openim.OpenIMAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMKit {
	private final String userId;
	private final String appKey;
	private final YWIMCore imCore = new YWIMCore();
	final ConversationStore conversations;
	final List<IYWTribeChangeListener> tribeListeners = new CopyOnWriteArrayList<IYWTribeChangeListener>();
	volatile boolean loggedIn;

	private final IYWTribeService tribeService = new IYWTribeService() {
		@Override
		public void addTribeListener(IYWTribeChangeListener listener) {
			if (!tribeListeners.contains(listener)) {
				tribeListeners.add(listener);
			}
		}

		@Override
		public void removeTribeListener(IYWTribeChangeListener listener) {
			tribeListeners.remove(listener);
		}
	};

	/** Stands in for the sign-in service: every login is accepted. */
	private final IYWLoginService loginService = new IYWLoginService() {
		@Override
		public void login(YWLoginParam param, IWxCallback callback) {
			loggedIn = true;
			WXAPI.getInstance().setIMKit(YWIMKit.this);
			succeed(callback);
		}

		@Override
		public void logout(IWxCallback callback) {
			loggedIn = false;
			succeed(callback);
		}
	};

	/** Status 0 for users whose kit in this process is logged in, 1 for the others. */
	private final IYWContactService contactService = new IYWContactService() {
		@Override
		public void syncContactsOnlineStatus(List<IYWContact> contacts, IWxCallback callback) {
			Map<String, IYWOnlineContact> result = new HashMap<String, IYWOnlineContact>();
			for (IYWContact contact : contacts) {
				YWIMKit kit = YWAPI.existingKit(contact.getUserId());
				// The real kit asks its server for online status; this stub looks only at kits in
				// this process, so a contact whose kit was never made, or is logged out, counts as
				// offline (1).
				final int status = kit != null && kit.loggedIn ? 0 : 1;
				result.put(contact.getUserId(), new IYWOnlineContact() {
					@Override
					public int getOnlineStatus() {
						return status;
					}
				});
			}
			succeed(callback, result);
		}
	};

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		conversations = new ConversationStore(userId, appKey);
	}

	private static void succeed(final IWxCallback callback, final Object... result) {
		IMServerStandIn.postToMain(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	public String getUserId() {
		return userId;
	}

	/** The stand-in posts no notifications of its own, whatever is set here. */
	public void setEnableNotification(boolean enable) {
	}

	public YWIMCore getIMCore() {
		return imCore;
	}

	public IYWConversationService getConversationService() {
		return conversations;
	}

	public IYWTribeService getTribeService() {
		return tribeService;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	public IYWContactService getContactService() {
		return contactService;
	}

	public Intent getChattingActivityIntent(String peerUserId) {
		Intent intent = chatIntent(ConversationStore.P2P_PREFIX + peerUserId);
		intent.putExtra(ChattingActivity.EXTRA_PEER, peerUserId);
		return intent;
	}

	public Intent getTribeChattingActivityIntent(long tribeId) {
		Intent intent = chatIntent(ConversationStore.TRIBE_PREFIX + tribeId);
		intent.putExtra(ChattingActivity.EXTRA_TRIBE, tribeId);
		return intent;
	}

	/**
	 * The data names the chat, so that pending intents of two chats are never taken for one.
	 */
	private Intent chatIntent(String conversationId) {
		Intent intent = new Intent(OpenIMAgent.getApplication(), ChattingActivity.class);
		intent.setData(Uri.fromParts("ywchat", userId + "/" + conversationId, null));
		intent.putExtra(ChattingActivity.EXTRA_USER, userId);
		intent.putExtra(ChattingActivity.EXTRA_APP_KEY, appKey);
		return intent;
	}
}
