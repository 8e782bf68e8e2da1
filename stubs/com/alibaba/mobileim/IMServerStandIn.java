// Stand-in for the IM kit (closed vendor SDK): the IM server, in process.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries messages between the kits of different users, keeps the tribes with their members and tells the
 * members' kits of tribe changes and of disconnects. The public static methods are the entry for the HTTP
 * server stand-in and for tests.
 */
public final class IMServerStandIn {
	private static final Map<Long, YWTribe> TRIBES = new HashMap<Long, YWTribe>();
	private static final Map<Long, List<String>> MEMBERS = new HashMap<Long, List<String>>();

	private IMServerStandIn() {
	}

	private interface TribeEvent {
		void tell(IYWTribeChangeListener listener);
	}

	/** Sends a text from one user to another, as if typed on the sender's chat page. */
	public static void sendText(String fromUserId, String toUserId, String text) {
		YWConversation c = YWAPI.kitOf(fromUserId).conversations.openP2PConversation(toUserId);
		c.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
	}

	/** Sends a text from a member to a tribe. */
	public static void sendTribeText(String fromUserId, long tribeId, String text) {
		YWConversation c = YWAPI.kitOf(fromUserId).conversations.openTribeConversation(tribeId);
		c.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
	}

	/** Creates the tribe; the owner and then each member join it (see addTribeMember). */
	public static void createTribe(long tribeId, String name, String ownerId, List<String> memberIds) {
		synchronized (IMServerStandIn.class) {
			TRIBES.put(tribeId, new YWTribe(tribeId, name, ownerId));
			MEMBERS.put(tribeId, new ArrayList<String>());
		}
		addTribeMember(tribeId, ownerId);
		for (String memberId : memberIds) {
			addTribeMember(tribeId, memberId);
		}
	}

	/** Every member, the new one too, hears onUserJoin. */
	public static void addTribeMember(long tribeId, String userId) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.get(tribeId);
			if (tribe == null || MEMBERS.get(tribeId).contains(userId)) {
				return;
			}
			MEMBERS.get(tribeId).add(userId);
			members = new ArrayList<String>(MEMBERS.get(tribeId));
		}
		final YWTribeMember member = new YWTribeMember(userId);
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onUserJoin(tribe, member);
			}
		});
	}

	/** A member removed by the owner hears onUserRemoved, the members left hear onUserQuit. */
	public static void removeTribeMember(long tribeId, String userId) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.get(tribeId);
			if (tribe == null || !MEMBERS.get(tribeId).remove(userId)) {
				return;
			}
			members = new ArrayList<String>(MEMBERS.get(tribeId));
		}
		final YWTribeMember member = new YWTribeMember(userId);
		List<String> removed = new ArrayList<String>();
		removed.add(userId);
		tell(removed, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onUserRemoved(tribe, member);
			}
		});
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onUserQuit(tribe, member);
			}
		});
	}

	/** Every member, the one leaving too, hears onUserQuit. */
	public static void quitTribe(long tribeId, String userId) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.get(tribeId);
			if (tribe == null || !MEMBERS.get(tribeId).contains(userId)) {
				return;
			}
			members = new ArrayList<String>(MEMBERS.get(tribeId));
			MEMBERS.get(tribeId).remove(userId);
		}
		final YWTribeMember member = new YWTribeMember(userId);
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onUserQuit(tribe, member);
			}
		});
	}

	public static void renameTribe(long tribeId, String name) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.get(tribeId);
			if (tribe == null) {
				return;
			}
			tribe.setTribeName(name);
			members = new ArrayList<String>(MEMBERS.get(tribeId));
		}
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onTribeInfoUpdated(tribe);
			}
		});
	}

	public static void changeTribeOwner(long tribeId, String ownerId) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.get(tribeId);
			if (tribe == null) {
				return;
			}
			tribe.setMasterId(ownerId);
			members = new ArrayList<String>(MEMBERS.get(tribeId));
		}
		final YWTribeMember owner = new YWTribeMember(ownerId);
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onTribeManagerChanged(tribe, owner);
			}
		});
	}

	public static void dismissTribe(long tribeId) {
		final YWTribe tribe;
		List<String> members;
		synchronized (IMServerStandIn.class) {
			tribe = TRIBES.remove(tribeId);
			if (tribe == null) {
				return;
			}
			members = MEMBERS.remove(tribeId);
		}
		tell(members, new TribeEvent() {
			@Override
			public void tell(IYWTribeChangeListener listener) {
				listener.onTribeDestroyed(tribe);
			}
		});
	}

	/** Tells the connection listeners of the user's kit; code -3 is a kick-off. The kit is logged out. */
	public static void disconnect(String userId, int code, String info) {
		YWIMKit kit = YWAPI.existingKit(userId);
		if (kit != null) {
			kit.loggedIn = false;
			kit.getIMCore().disconnect(code, info);
		}
	}

	/** Forgets every kit and tribe (between tests). */
	public static void reset() {
		synchronized (IMServerStandIn.class) {
			TRIBES.clear();
			MEMBERS.clear();
		}
		YWAPI.clear();
		WXAPI.getInstance().setIMKit(null);
	}

	public static synchronized YWTribe getTribe(long tribeId) {
		return TRIBES.get(tribeId);
	}

	public static synchronized boolean isMember(long tribeId, String userId) {
		List<String> members = MEMBERS.get(tribeId);
		return members != null && members.contains(userId);
	}

	/** Used by the kits: a P2P message to the receiver's kit. */
	public static void deliverP2P(String toUserId, YWMessage message) {
		YWAPI.kitOf(toUserId).conversations.receiveP2P(message);
	}

	/** Used by the kits: a tribe message to every other member's kit. */
	public static void deliverTribe(long tribeId, YWMessage message) {
		List<String> members;
		synchronized (IMServerStandIn.class) {
			List<String> current = MEMBERS.get(tribeId);
			if (current == null) {
				return;
			}
			members = new ArrayList<String>(current);
		}
		for (String memberId : members) {
			if (!memberId.equals(message.getAuthorUserId())) {
				YWAPI.kitOf(memberId).conversations.receiveTribe(tribeId, message);
			}
		}
	}

	/** Kit callbacks run on the main thread, after the call that caused them. */
	public static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void tell(List<String> memberIds, final TribeEvent event) {
		for (String memberId : memberIds) {
			final YWIMKit kit = YWAPI.existingKit(memberId);
			if (kit == null) {
				continue;
			}
			postToMain(new Runnable() {
				@Override
				public void run() {
					for (IYWTribeChangeListener listener : kit.tribeListeners) {
						event.tell(listener);
					}
				}
			});
		}
	}
}
