// Stand-in for the IM kit (closed vendor SDK): the in-memory conversation service of one kit.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IMServerStandIn;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContact;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listeners are called on the main thread; messages go out and come in through IMServerStandIn.
 */
public class ConversationStore implements IYWConversationService, YWConversationManager {
	/** Conversation ids: P2P_PREFIX + user id, TRIBE_PREFIX + tribe id, CUSTOM_PREFIX + identity. */
	public static final String P2P_PREFIX = "p2p_user";
	public static final String TRIBE_PREFIX = "tribe";
	public static final String CUSTOM_PREFIX = "custom";

	private static final AtomicLong MESSAGE_IDS = new AtomicLong();

	private final String userId;
	private final String appKey;
	private final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
	private final List<IYWConversationListener> conversationListeners = new CopyOnWriteArrayList<IYWConversationListener>();
	private final List<IYWPushListener> pushListeners = new CopyOnWriteArrayList<IYWPushListener>();

	public ConversationStore(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	@Override
	public void addPushListener(IYWPushListener listener) {
		if (!pushListeners.contains(listener)) {
			pushListeners.add(listener);
		}
	}

	@Override
	public void removePushListener(IYWPushListener listener) {
		pushListeners.remove(listener);
	}

	@Override
	public void addConversationListener(IYWConversationListener listener) {
		if (!conversationListeners.contains(listener)) {
			conversationListeners.add(listener);
		}
	}

	@Override
	public void removeConversationListener(IYWConversationListener listener) {
		conversationListeners.remove(listener);
	}

	/**
	 * Conversations that hold a message, and custom ones: pinned first, then the newest first.
	 */
	@Override
	public synchronized List<YWConversation> getConversationList() {
		List<YWConversation> list = new ArrayList<YWConversation>();
		for (YWConversation c : conversations.values()) {
			if (c.listed) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation a, YWConversation b) {
				if (a.top != b.top) {
					return a.top ? -1 : 1;
				}
				return Long.compare(b.getLatestTimeInMillisecond(), a.getLatestTimeInMillisecond());
			}
		});
		return list;
	}

	@Override
	public synchronized YWConversation getConversationByUserId(String userId) {
		return conversations.get(P2P_PREFIX + userId);
	}

	@Override
	public synchronized YWConversation getTribeConversation(long tribeId) {
		return conversations.get(TRIBE_PREFIX + tribeId);
	}

	@Override
	public synchronized YWConversation getConversationByConversationId(String conversationId) {
		return conversations.get(conversationId);
	}

	@Override
	public void setTopConversation(YWConversation conversation) {
		setTop(conversation, true);
	}

	@Override
	public void removeTopConversation(YWConversation conversation) {
		setTop(conversation, false);
	}

	private void setTop(YWConversation conversation, boolean top) {
		if (conversation == null) {
			return;
		}
		synchronized (this) {
			conversation.top = top;
		}
		changed();
	}

	/**
	 * Drops the conversation from the list with its messages; a later message lists it again.
	 */
	@Override
	public void deleteConversation(YWConversation conversation) {
		if (conversation == null) {
			return;
		}
		synchronized (this) {
			conversation.listed = false;
			conversation.top = false;
			conversation.messages.clear();
			conversation.unreadCount = 0;
		}
		changed();
	}

	@Override
	public void markReaded(YWConversation conversation) {
		if (conversation == null) {
			return;
		}
		synchronized (this) {
			if (conversation.unreadCount == 0) {
				return;
			}
			conversation.unreadCount = 0;
			for (YWMessage m : conversation.messages) {
				m.markRead();
			}
		}
		changed();
	}

	@Override
	public boolean updateOrCreateCustomConversation(YWCustomConversationUpdateModel model) {
		synchronized (this) {
			String id = CUSTOM_PREFIX + model.getIdentity();
			YWConversation c = conversations.get(id);
			if (c == null) {
				c = new YWConversation(this, id, YWConversationType.Custom, new YWCustomConversationBody(model.getExtraData()));
				conversations.put(id, c);
			} else {
				((YWCustomConversationBody) c.getConversationBody()).setExtraData(model.getExtraData());
			}
			c.customContent = model.getContent();
			c.customTime = model.getLastestTime();
			c.listed = true;
		}
		changed();
		return true;
	}

	/**
	 * The P2P conversation with the user, made when missing; it is listed once it holds a message.
	 */
	public synchronized YWConversation openP2PConversation(String peerUserId) {
		String id = P2P_PREFIX + peerUserId;
		YWConversation c = conversations.get(id);
		if (c == null) {
			c = new YWConversation(this, id, YWConversationType.P2P, new YWP2PConversationBody(new YWContact(peerUserId, appKey)));
			conversations.put(id, c);
		}
		return c;
	}

	/**
	 * The tribe's conversation, made when missing; a tribe the server does not know gets an empty name.
	 */
	public synchronized YWConversation openTribeConversation(long tribeId) {
		String id = TRIBE_PREFIX + tribeId;
		YWConversation c = conversations.get(id);
		if (c == null) {
			YWTribe tribe = IMServerStandIn.getTribe(tribeId);
			if (tribe == null) {
				tribe = new YWTribe(tribeId, "", null);
			}
			c = new YWConversation(this, id, YWConversationType.Tribe, new YWTribeConversationBody(tribe));
			conversations.put(id, c);
		}
		return c;
	}

	void send(YWConversation conversation, YWMessage message, final IWxCallback callback) {
		synchronized (this) {
			message.markSent(conversation.getConversationId(), userId, appKey, MESSAGE_IDS.incrementAndGet(), System.currentTimeMillis());
			conversation.messages.add(message);
			conversation.listed = true;
		}
		changed();
		if (conversation.getConversationType() == YWConversationType.P2P) {
			IMServerStandIn.deliverP2P(((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId(), message);
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			IMServerStandIn.deliverTribe(((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId(), message);
		}
		// In this stub the callback only ever gets onSuccess, with no result arguments and no
		// onProgress calls, because delivery is an in-process call that cannot fail; the real kit
		// sends over the network and can report a failed send through onError.
		if (callback != null) {
			IMServerStandIn.postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	void deleteMessage(YWConversation conversation, YWMessage message) {
		synchronized (this) {
			if (!conversation.messages.remove(message)) {
				return;
			}
		}
		changed();
	}

	/**
	 * A message another user sent to this kit's user.
	 */
	public void receiveP2P(YWMessage sent) {
		final YWConversation c;
		final YWMessage copy;
		synchronized (this) {
			c = openP2PConversation(sent.getAuthorUserId());
			copy = receive(c, sent);
		}
		changed();
		final IYWContact author = ((YWP2PConversationBody) c.getConversationBody()).getContact();
		IMServerStandIn.postToMain(new Runnable() {
			@Override
			public void run() {
				for (IYWPushListener listener : pushListeners) {
					listener.onPushMessage(author, copy);
				}
			}
		});
	}

	/**
	 * A message another member sent to a tribe of this kit's user.
	 */
	public void receiveTribe(long tribeId, YWMessage sent) {
		final YWConversation c;
		final YWMessage copy;
		synchronized (this) {
			c = openTribeConversation(tribeId);
			copy = receive(c, sent);
		}
		changed();
		final YWTribe tribe = ((YWTribeConversationBody) c.getConversationBody()).getTribe();
		IMServerStandIn.postToMain(new Runnable() {
			@Override
			public void run() {
				for (IYWPushListener listener : pushListeners) {
					listener.onPushMessage(tribe, copy);
				}
			}
		});
	}

	private YWMessage receive(YWConversation c, YWMessage sent) {
		YWMessage copy = sent.copyFor(c.getConversationId());
		c.messages.add(copy);
		c.listed = true;
		c.unreadCount++;
		return copy;
	}

	private void changed() {
		IMServerStandIn.postToMain(new Runnable() {
			@Override
			public void run() {
				for (IYWConversationListener listener : conversationListeners) {
					listener.onItemUpdated();
				}
			}
		});
	}
}
