/*
 * Keeps an in-memory copy of the current account's contacts, groups, friend requests and
 * subscriptions, loaded from two content-provider tables, and writes changes back to them. A
 * background reload reads every negative-type relation row joined to its info row, sorts each into
 * one of four lists and publishes events through NotificationCenter so subscribers can redraw. The
 * write methods change the tables first, then patch the same lists and publish the matching event.
 * The contact list is kept in pinyin order with a per-letter index that must be rebuilt after each
 * change, and group members are cached per group behind soft references. Writes are bracketed by
 * setAuto(false) and setAuto(true) so the content observer does not forward changes made here.
 */
package com.quabevia.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.data.FriendAuthEvent;
import com.quabevia.im.data.FriendDelEvent;
import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.GroupEvent;
import com.quabevia.im.data.InfoChangedEvent;
import com.quabevia.im.data.NewCountEvent;
import com.pinyinsearch.util.PinyinUtil;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.db.FieldFrdInfo;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.pojo.GroupPojo;
import com.jalderix.mobile.util.PinYinUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FriendAgent {

	private static final String TAG = "FriendAgent";
	
	/**
	 * Entries of the three request types (TYPE_FRIEND_AUTH_Y, _N and _W); addSearchFrd and authFrd
	 * put new entries at index 0.
	 */
	private List<Friends> frdsAuth = new ArrayList<Friends>();

	/**
	 * Subscription entries of both subscription types, in cursor order; getFriendByUid searches it
	 * first and getServiceMsg takes names and heads from it.
	 */
	private List<Friends> frdsSub = new ArrayList<Friends>();

	/**
	 * Group entries; setFriends() inserts each at index 0, so they end up in reverse cursor order,
	 * and addGroupToDB also prepends.
	 */
	private List<Friends> frdsGroup = new ArrayList<Friends>();

	/**
	 * Contacts in pinyin order, with the pinned TYPE_FATHER entry at index 0 when there is one;
	 * alphaIndexer holds positions into this list, so every insert or removal must be followed by
	 * initAlpha().
	 */
	private List<Friends> frdsList = new ArrayList<Friends>();

	/**
	 * Maps a section letter to the index of its first entry in frdsList; only initAlpha() rebuilds
	 * it.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	/**
	 * Pending service messages, one Friends per message with the text in reply_flag;
	 * clearServiceMsg sets it to null and addServiceMsg recreates it.
	 */
	private List<Friends> serviceMsg = new ArrayList<Friends>(2);
	
	/**
	 * Created lazily by getGroupMebs and keyed by group imid; once the system reclaims a
	 * soft-referenced list, the next lookup reloads it from the provider.
	 */
	private HashMap<String, SoftReference<List<Friends>>> groupMebs = null;

	/**
	 * Count of TYPE_FRIEND_AUTH_N entries; setFriends() resets and recounts it, and authFrd raises
	 * it.
	 */
	public int frdAuthCount;

	/**
	 * False while a write from this class is running, so the observer's onChange does not forward
	 * that change.
	 */
	private boolean autoUpdate = true;

	/**
	 * Built with no Handler, so onChange runs on whichever thread delivers the notification.
	 */
	private ContentObserver mFriendObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			NLog.d(TAG, "-----onChange Friend %s", autoUpdate);
			if (autoUpdate) {
				super.onChange(selfChange);
			}
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}
	};

	public void subscribe(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().subscribe(FriendEvent.class,
				subscriber);
	}

	public void unsubscribe(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(FriendEvent.class,
				subscriber);
	}

	/**
	 * One observer watches both URIs and their descendants. destroy unregisters it from both.
	 */
	public void register() {
		AppConfigure
				.getAppContext()
				.getContentResolver()
				.registerContentObserver(FieldFrdInfo.CONTENT_URI, true,
						mFriendObserver);
		AppConfigure
				.getAppContext()
				.getContentResolver()
				.registerContentObserver(FieldFriends.CONTENT_URI, true,
						mFriendObserver);
	}

	public void destroy() {
		AppConfigure.getAppContext().getContentResolver()
				.unregisterContentObserver(mFriendObserver);
	}

	/**
	 * Reports every id as online; the argument is not read.
	 */
	public boolean onLine(String imid) {
		return true;
	}

	public List<Friends> getGroup() {
		return frdsGroup;
	}

	public List<Friends> getFrdsAuth() {
		return frdsAuth;
	}

	public List<Friends> getFriends() {
		return frdsList;
	}

	/**
	 * Returns -10 when no entry of frdsList starts that letter section, for example before the
	 * first load or after the last contact of that letter is removed.
	 */
	public int getFrdIndex(String alpha) {
		return alphaIndexer.containsKey(alpha) ? alphaIndexer.get(alpha) : -10;
	}

	public List<Friends> getFrdsSub() {
		return frdsSub;
	}

	/**
	 * Returns the contact list, the same one as getFriends(), not frdsGroup.
	 */
	public List<Friends> getGroupList() {
		return frdsList;
	}

	/**
	 * The first load runs on a background thread, so the lists are usually still empty when init()
	 * returns; the observer is registered at once.
	 */
	public void init() {
		queryFriend(FieldFriends.TYPE_FRIENDALL);
		register();
	}

	/**
	 * TYPE_FRIENDALL reloads every list; any other type goes through setFriends(int).
	 */
	public void update(int type) {
		queryFriend(type);
	}

	/**
	 * Each call starts its own new thread and returns at once; results reach callers only through
	 * the events the loaders publish.
	 */
	private void queryFriend(final int type) {

		new Thread() {
			public void run() {
				if (type == FieldFriends.TYPE_FRIENDALL) {
					setFriends();
				} else {
					setFriends(type);
				}
			}
		}.start();
	}

	/**
	 * Reloads the relation rows of one exact type for the current account, joined to their info
	 * rows through friends.uid = friendinfo._id. Only TYPE_GROUP has a target: frdsGroup is
	 * replaced in cursor order and a GroupEvent is published, while rows of any other type are
	 * read and dropped. Unlike setFriends(), this neither refreshes the member cache nor sets
	 * groupHeads.
	 */
	private void setFriends(int type) {

		String[] projection = new String[] { // friendinfo
		"friendinfo.imid", "friendinfo.uid", "friendinfo.name",
				"friendinfo.head", "friends.type", "friendinfo._id",
				"friends._id" };
		String selection = " friends.act=? and friends.type=?"
				+ " and friends.uid=friendinfo._id";

		// The account id as act and the type, both as strings, bound to the two placeholders in
		// selection.
		String[] selectionArgs = new String[] {
				UserConfApp.getAccountID(AppConfigure.getAppContext()) + "",
				type + "" };
		Cursor cursor = null;
		try {
			ContentResolver cr = AppConfigure.getAppContext()
					.getContentResolver();
			Uri uri = Uri.withAppendedPath(FieldFriends.CONTENT_URI,
					"friendinfo");
			cursor = cr.query(uri, projection, selection, selectionArgs, null);
			// A null cursor returns early and leaves the lists as they were.
			if (cursor == null)
				return;
			NLog.d(TAG, "------FieldFrdInfo=%s:type", cursor.getCount(), type);
			Friends f = null;
			List<Friends> temp = new ArrayList<Friends>();
			while (cursor.moveToNext()) {
				f = new Friends();
				f.imid = cursor.getString(0);
				f.uid = cursor.getString(1);
				f.nickname = cursor.getString(2);
				// The nickname is split into pinyin units; their first letter becomes the section
				// alpha that initAlpha and PinyinComparator read.
				PinyinUtil.chineseStringToPinyinUnit(f.nickname, f.pinyinUnits);
				String firstLetter = PinyinUtil.getFirstLetter(f.pinyinUnits);
				f.alpha = PinYinUtil.getAlpha(firstLetter);
				f.head = cursor.getString(3);
				f.type = cursor.getInt(4);
				f.id = cursor.getInt(5);
				f.u_id = cursor.getInt(6);
				temp.add(f);
			}
			switch (type) {
			case FieldFriends.TYPE_GROUP:
				frdsGroup.clear();
				frdsGroup.addAll(temp);
				NotificationCenter.defaultCenter().publish(new GroupEvent());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Full reload of every list. The type<0 filter keeps out group-member rows, which carry a
	 * group's info-row _id as their type (see addGroupToDB).
	 */
	private void setFriends() {

		String[] projection = new String[] { // friendinfo
		"friendinfo.imid", "friendinfo.uid", "friendinfo.name",
				"friendinfo.head", "friends.type", "friendinfo._id",
				"friends._id" };
		String selection = " friends.act=? and friends.type<0"
				+ " and friends.uid=friendinfo._id";

		String[] selectionArgs = new String[] { UserConfApp
				.getAccountID(AppConfigure.getAppContext()) + "" };
		Cursor cursor = null;
		try {
			ContentResolver cr = AppConfigure.getAppContext()
					.getContentResolver();
			Uri uri = Uri.withAppendedPath(FieldFriends.CONTENT_URI,
					"friendinfo");
			cursor = cr.query(uri, projection, selection, selectionArgs, null);
			if (cursor == null)
				return;
			NLog.d(TAG, "------FieldFrdInfo=%s:%s",
					selectionArgs[0], cursor.getCount());
			// The lists are cleared and rebuilt from whatever comes back, an empty result too.
			frdsAuth.clear();
			frdsGroup.clear();
			frdsList.clear();
			// This FriendEvent goes out while the lists are empty, before the loop refills them;
			// the FriendEvent with eventCode TYPE_FRIENDALL follows once the rows are sorted.
			NotificationCenter.defaultCenter().publish(new FriendEvent());

			frdsSub.clear();
			frdAuthCount = 0;

			// Holds the last TYPE_FATHER row seen; it stays out of the sort and is pinned at index
			// 0 afterwards.
			Friends frdFather = null;
			Friends f = null;
			while (cursor.moveToNext()) {
				f = new Friends();
				f.imid = cursor.getString(0);
				f.uid = cursor.getString(1);
				f.nickname = cursor.getString(2);
				PinyinUtil.chineseStringToPinyinUnit(f.nickname,
						f.pinyinUnits);
				String firstLetter = PinyinUtil
						.getFirstLetter(f.pinyinUnits);
				f.alpha = PinYinUtil.getAlpha(firstLetter);
				f.head = cursor.getString(3);
				f.type = cursor.getInt(4);
				f.id = cursor.getInt(5);
				f.u_id = cursor.getInt(6);
				// Rows whose type is not listed in this switch are read and dropped.
				switch (f.type) {
				case FieldFriends.TYPE_FRIEND_AUTH_Y:
					frdsAuth.add(f);
					break;
				case FieldFriends.TYPE_FRIEND_AUTH_N:
					// Only unanswered requests count toward frdAuthCount and the NewCountEvent
					// below.
					frdAuthCount++;
					frdsAuth.add(f);
					break;
				case FieldFriends.TYPE_SUBSCRIPTION_N:
					frdsSub.add(f);
					break;
				case FieldFriends.TYPE_SUBSCRIPTION_Y:
					frdsSub.add(f);
					break;
				case FieldFriends.TYPE_GROUP:
					frdsGroup.add(0, f);
					// The cached members are dropped first so that getGroupMebs queries the
					// provider again and sets this group's groupHeads; each group costs one more
					// query on this thread.
					if (groupMebs != null) groupMebs.remove(f.imid);
					getGroupMebs(f);
					break;
				case FieldFriends.TYPE_CHILD:
					frdsList.add(f);
					break;
				case FieldFriends.TYPE_FRIEND:
					frdsList.add(f);
					break;
				case FieldFriends.TYPE_FATHER:
					frdFather = f;
					// '★' is also the letter PinyinComparator ranks first, and initAlpha indexes
					// it at 0 once this entry is pinned, so getFrdIndex("★") returns 0.
					frdFather.alpha = '★';
					break;
				case FieldFriends.TYPE_FRIEND_AUTH_W:
					frdsAuth.add(f);
					break;
				default:
					break;
				}
			}
			
			// frdsList is sorted first and the -8 entry is inserted at index 0 afterwards.
			// addAuthFrd and authFrdPass take a -8 entry at index 0 out before re-sorting and
			// put it back.
			Collections.sort(frdsList, new PinyinComparator());
			if(frdFather != null){
				frdsList.add(0, frdFather);
			}
			initAlpha();
			
			FriendEvent event = new FriendEvent();
			event.eventCode = FieldFriends.TYPE_FRIENDALL;
			NotificationCenter.defaultCenter().publish(event);
			NotificationCenter.defaultCenter().publish(new GroupEvent());
			NotificationCenter.defaultCenter().publish(new FriendAuthEvent());
			// The count travels in eventCode, and the event is skipped when no request is
			// unanswered.
			if (frdAuthCount > 0) {
				NewCountEvent newCountEvent = new NewCountEvent();
				newCountEvent.eventCode = frdAuthCount;
				NotificationCenter.defaultCenter().publish(newCountEvent);
			}
			
			// Runs after every successful load: when UMIMAgent reports no login, its IM kit is
			// initialised.
			if (!UMIMAgent.getInstance().isLogin()) {
				UMIMAgent.getInstance().initIMKit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Keeps the letter only on the first entry of each run and maps that letter to its position.
	 * For example, alphas A,A,B become A,' ',B with {A:0, B:2}. At the start a space already
	 * matches lastAlpha, so a leading entry whose alpha is a space is never indexed.
	 */
	private void initAlpha() {
		alphaIndexer.clear();
		int i = 0;
		char lastAlpha = ' ';
		for (Friends f : frdsList) {
			if (f.alpha == lastAlpha)
				f.alpha = ' ';
			else {
				lastAlpha = f.alpha;
				alphaIndexer.put(String.valueOf(lastAlpha), i);
			}
			i++;
		}
	}

	/**
	 * A removed entry that heads its letter hands the letter on to the next entry of that letter.
	 */
	private void removeFriend(Friends fd) {
		// fd must be in frdsList; both callers pass an entry they have just found there by uid.
		// Example: alphas A,' ',B with fd at 0 turns the space into A, removal leaves A,B, and
		// initAlpha gives {A:0, B:1}.
		int i = frdsList.indexOf(fd);
		if (i + 1 < frdsList.size() && frdsList.get(i + 1).alpha == ' ') {
			frdsList.get(i + 1).alpha = fd.alpha;
		}
		frdsList.remove(i);
		initAlpha();
	}

	/**
	 * Returns a group's members, admin first, from the soft-reference cache while the list is
	 * still held. On a miss it queries the relation rows whose type equals group.id, caches the
	 * sorted result and, as a side effect, writes group.groupHeads. Returns null when the provider
	 * gives no cursor; after an exception it returns the partly built list or null, and that
	 * result is not cached.
	 */
	public List<Friends> getGroupMebs(Friends group) {
		if(groupMebs != null){
			if (groupMebs.containsKey(group.imid)) {
				SoftReference<List<Friends>> reference = groupMebs.get(group.imid);
				List<Friends> temp = reference.get();
				if(temp != null){
					return temp;
				}
			}
		}else{
			groupMebs = new HashMap<String, SoftReference<List<Friends>>>();
		}
		
		String[] projection = new String[] { // friendinfo
		"friendinfo.imid", "friendinfo.uid", "friendinfo.name",
				"friendinfo.head", "friendinfo._id" };
		String selection = " friends.act=? and friends.type=?"
				+ " and friends.uid=friendinfo._id";

		String[] selectionArgs = new String[] {
				UserConfApp.getAccountID(AppConfigure.getAppContext()) + "",
				group.id + "" };

		Cursor cursor = null;
		List<Friends> temp = null;
		try {
			ContentResolver cr = AppConfigure.getAppContext()
					.getContentResolver();
			Uri uri = Uri.withAppendedPath(FieldFriends.CONTENT_URI,
					"friendinfo");
			cursor = cr.query(uri, projection, selection, selectionArgs, null);
			if (cursor == null)
				return null;
			NLog.d(TAG, "------groupMebs %s:%s", group.imid,
					cursor.getCount());
			Friends f = null;
			Friends admin = null;
			temp = new ArrayList<Friends>();
			StringBuilder sb = new StringBuilder();
			int headnum =0;
			while (cursor.moveToNext()) {
				f = new Friends();
				f.imid = cursor.getString(0);
				f.uid = cursor.getString(1);
				f.nickname = cursor.getString(2);
				PinyinUtil.chineseStringToPinyinUnit(f.nickname, f.pinyinUnits);
				String firstLetter = PinyinUtil.getFirstLetter(f.pinyinUnits);
				f.alpha = PinYinUtil.getAlpha(firstLetter);
				f.head = cursor.getString(3);
				f.id = cursor.getInt(4);
				// A member whose uid equals the group's uid is the admin. After the others are
				// sorted, the admin, when one is found, is placed at index 0 and tagged with the
				// group imid in reply_flag.
				if (TextUtils.equals(f.uid, group.uid)) {
					admin = f;
					admin.reply_flag = group.imid;
				} else {
					temp.add(f);
				}
				// Heads come from up to nine members, the admin included, in cursor order rather
				// than sorted order. Example: heads h1 and h2 build ",h1,h2", and substring(1)
				// below yields "h1,h2".
				if (!TextUtils.isEmpty(f.head) && headnum < 9) {
					sb.append(",").append(f.head);
					headnum++;
				}
			}
			//群成员排序
			Collections.sort(temp, new PinyinComparator());
			if (admin != null) temp.add(0, admin);
			groupMebs.put(group.imid, new SoftReference<List<Friends>>(temp));
			if (headnum > 0) {
				group.groupHeads = sb.substring(1);
			} else {
				// An empty string, not null, when no member has a head.
				group.groupHeads = "";
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return temp;
	}

	/**
	 * Falls back to the info table when the imid is not in the group's member list; the object
	 * built there has only its nickname set. Returns null when neither source has the imid.
	 */
	public Friends getGroupMeb(Friends group, String imid) {
		List<Friends> list = getGroupMebs(group);
		if (list != null) {
			for (Friends f : list) {
				if (TextUtils.equals(f.imid, imid)) {
					return f;
				}
			}
		}
		ContentResolver cr = AppConfigure.getAppContext().getContentResolver();
		Cursor cursor = cr.query(FieldFrdInfo.CONTENT_URI, null, "imid=?",
				new String[] { imid }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Friends friends = new Friends();
				friends.nickname = cursor.getString(cursor
						.getColumnIndex("name"));
				cursor.close();
				return friends;
			} else {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns 0 when uid is the logged-in user, 1 for a subordinate (-6) and 2 for another entry
	 * of frdsList, and -1 otherwise.
	 */
	public int isFriend(String uid) {
		if (!TextUtils.equals(UserConfApp.getUid(AppConfigure.getAppContext()),
				uid)) {
			for (Friends f : frdsList) {
				if (TextUtils.equals(f.uid, uid)) {
					return f.type == FieldFriends.TYPE_CHILD ? 1 : 2;
				}
			}
			return -1;
		}
		return 0;
	}

	/**
	 * frdsSub is searched before frdsList, so a uid present in both resolves to the subscription
	 * entry.
	 */
	public Friends getFriendByUid(String uid) {
		for (Friends f : frdsSub) {
			if (TextUtils.equals(f.uid, uid)) {
				return f;
			}
		}
		for (Friends f : frdsList) {
			if (TextUtils.equals(f.uid, uid)) {
				return f;
			}
		}
		return null;
	}

	public Friends getGroup(String imid) {
		for (Friends f : frdsGroup) {
			if (TextUtils.equals(f.imid, imid))
				return f;
		}
		return null;
	}

	/**
	 * The frdsSub loop matches each entry's uid against the given imid, while the frdsList loop
	 * matches imid against imid.
	 */
	public Friends getFrdByImid(String imid) {
		for (Friends f : frdsSub) {
			if (TextUtils.equals(f.uid, imid))
				return f;
		}
		for (Friends f : frdsList) {
			if (TextUtils.equals(f.imid, imid))
				return f;
		}
		return null;
	}

	/**
	 * Records a request found by search. Nothing is written when frdsAuth already holds the uid.
	 * Because addToDB returns update + 1 and update starts at 0, the entry is prepended and a
	 * FriendAuthEvent published whenever addToDB returns.
	 */
	public void addSearchFrd(Friends frd) {
		for (Friends f : frdsAuth) {
			if (TextUtils.equals(frd.uid, f.uid)) {
				return;
			}
		}
		setAuto(false);
		int update = 0;
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		frd.type = FieldFriends.TYPE_FRIEND_AUTH_W;
		update = addToDB(resolver, update, frd, uid);
		setAuto(true);
		NLog.d(TAG, "-----addSearchFrd frd:%s update:%s", frd.uid, update);
		if (update > 0) {
			frdsAuth.add(0, frd);
			NotificationCenter.defaultCenter().publish(new FriendAuthEvent());
		}
	}

	/**
	 * Accepts a request. The relation row frd.u_id is first rewritten to type -1, then addToDB
	 * stores the contact as TYPE_FRIEND. The contact joins frdsList only when its uid is not there
	 * yet. Afterwards frd.type is set to TYPE_FRIEND_AUTH_Y in memory only; the stored rows keep
	 * the types written above.
	 */
	public void addAuthFrd(Friends frd) {
		setAuto(false);
		int update = 0;
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();

		update = resolver.update(FieldFriends.CONTENT_URI,
				FieldFriends.getContentValues(uid, frd.id + "", "-1"),
				"_id=?", new String[] { frd.u_id + "" });
		NLog.d(TAG, "-----addAuthFrd frd:%s update:%s", frd.uid, update);

		frd.type = FieldFriends.TYPE_FRIEND;
		update = addToDB(resolver, update, frd, uid);
		setAuto(true);
		NLog.d(TAG, "-----addAuthFrd frd:%s update:%s", frd.uid, update);
		if (update > 0) {
			boolean isFrd = false;
			for (Friends f : frdsList) {
				if (TextUtils.equals(frd.uid, f.uid)) {
					isFrd = true;
					break;
				}
			}
			if (!isFrd) {
				// A pinned -8 entry at index 0 is set aside so the sort and the re-insert keep it
				// first, as setFriends() does.
				Friends fa = !frdsList.isEmpty() && frdsList.get(0).type == FieldFriends.TYPE_FATHER ? frdsList.remove(0) : null;
				frdsList.add(frd);
                Collections.sort(frdsList, new PinyinComparator());		
				if (fa != null) frdsList.add(0, fa);
				initAlpha();
				NotificationCenter.defaultCenter().publish(new FriendEvent());
			}
			frd.type = FieldFriends.TYPE_FRIEND_AUTH_Y;
			// Published with its default eventCode, unlike the counted one in setFriends().
			NotificationCenter.defaultCenter().publish(new NewCountEvent());
		}
	}

	/**
	 * Records an incoming request as TYPE_FRIEND_AUTH_N and returns addToDB's result. An entry
	 * already in frdsAuth takes the new type in place; a new one gets its pinyin alpha and goes to
	 * index 0. pending keeps a repeat request from counting twice: a new uid raises frdAuthCount
	 * from 2 to 3, while a second request from a uid already pending leaves it at 3.
	 */
	public int authFrd(Friends frd) {
		setAuto(false);
		int update = 0;
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		frd.type = FieldFriends.TYPE_FRIEND_AUTH_N;
		update = addToDB(resolver, update, frd, uid);
		setAuto(true);
		NLog.d(TAG, "-----authFrd frd:%s update:%s", frd.uid, update);
		if (update > 0) {
			boolean have = false;
			boolean pending = false;
			for (Friends f : frdsAuth) {
				if (TextUtils.equals(frd.uid, f.uid)) {
					have = true;
					pending = f.type == FieldFriends.TYPE_FRIEND_AUTH_N;
					f.type = frd.type;
					break;
				}
			}
			if (!have) {
				PinyinUtil.chineseStringToPinyinUnit(frd.nickname,
						frd.pinyinUnits);
				String firstLetter = PinyinUtil
						.getFirstLetter(frd.pinyinUnits);
				frd.alpha = PinYinUtil.getAlpha(firstLetter);
				frdsAuth.add(0, frd);
			}
			if (!pending) frdAuthCount++;
			NotificationCenter.defaultCenter().publish(new FriendAuthEvent());
			NotificationCenter.defaultCenter().publish(new NewCountEvent());
			return update;
		}
		return update;
	}

	/**
	 * Accepts a request as TYPE_FRIEND. Returns -2 when the uid is already in frdsList, with no
	 * list change. Otherwise the contact is sorted into frdsList, the matching frdsAuth entry is
	 * marked TYPE_FRIEND_AUTH_Y and lends its u_id, and the request's relation row of type -12 is
	 * rewritten to type -1. The result is the row count of that last update, or 1 when that row
	 * cannot be found.
	 */
	public int authFrdPass(Friends frd) {
		setAuto(false);
		int update = 0;
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		frd.type = FieldFriends.TYPE_FRIEND;
		update = addToDB(resolver, update, frd, uid);
		setAuto(true);
		NLog.d(TAG, "-----authFrdPass frd:%s update:%s", frd.uid, update);
		if (update > 0) {
			// 在联系人列表里
			boolean have = false;
			for (Friends f : frdsList) {
				if (TextUtils.equals(frd.uid, f.uid)) {
					have = true;
					update = -2;
					break;
				}
			}
			if (!have) {
				Friends fa = !frdsList.isEmpty() && frdsList.get(0).type == FieldFriends.TYPE_FATHER ? frdsList.remove(0) : null;

				PinyinUtil.chineseStringToPinyinUnit(frd.nickname,
						frd.pinyinUnits);
				String firstLetter = PinyinUtil
						.getFirstLetter(frd.pinyinUnits);
				frd.alpha = PinYinUtil.getAlpha(firstLetter);

				frdsList.add(frd);
                Collections.sort(frdsList, new PinyinComparator());
				if (fa != null) frdsList.add(0, fa);
				initAlpha();
				NotificationCenter.defaultCenter().publish(new FriendEvent());

				for (Friends f : frdsAuth) {
					if (TextUtils.equals(f.uid, frd.uid)) {
						frd.u_id = f.u_id;
						f.type = FieldFriends.TYPE_FRIEND_AUTH_Y;
						NotificationCenter.defaultCenter().publish(
								new FriendAuthEvent());
						break;
					}
				}

				// -1 means no relation row id is known yet, so this account's -12 row for the
				// contact is looked up.
				if (frd.u_id == -1) {
					Cursor cursor = resolver.query(
							FieldFriends.CONTENT_URI,
							new String[] { "_id" },
							"act=? and uid=? and type=?",
							new String[] { uid + "",
									frd.id + "",
									"-12" },
							null);
					if (cursor == null) {
						NLog.d(TAG, "-----authFrdPass_auth_w frd:%s null cursor",
								frd.uid);
						return 1;
					} else if (cursor.moveToFirst()) {
						frd.u_id = cursor.getInt(0);
						cursor.close();
					} else {
						cursor.close();
						NLog.d(TAG, "-----authFrdPass_auth_w frd:%s cursor no id",
								frd.uid);
						return 1;
					}
				}
				update = resolver.update(FieldFriends.CONTENT_URI,
						FieldFriends.getContentValues(uid, frd.id + "", "-1"),
						"_id=? and type=?",
						new String[] { frd.u_id + "", "-12" });
				NLog.d(TAG, "-----authFrdPass_auth_w frd:%s update:%s", frd.uid,
						update);
				return update;
			}
		}
		return update;
	}

	/**
	 * Deletes the account's relation rows of the four listed types for this contact, then removes
	 * it from frdsAuth and frdsList. An id of -1 is first resolved from the info table by imid,
	 * and the method returns early when that fails. FriendDelEvent(1, uid, imid) is published
	 * before the in-memory lists change.
	 */
	public void delFrd(Friends frd) {
		setAuto(false);
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver cr = AppConfigure.getAppContext().getContentResolver();

		if (frd.id == -1) {
			Cursor cursor = cr.query(FieldFrdInfo.CONTENT_URI,
					new String[] { "_id" }, "imid=?", new String[] { frd.imid },
					null);
			if (cursor == null) {
				NLog.d(TAG, "-----delFrd frd:%s null cursor", frd.uid);
				return;
			} else if (cursor.moveToFirst()) {
				frd.id = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				NLog.d(TAG, "-----delFrd frd:%s cursor no id", frd.uid);
				return;
			}
		}
		int update = cr.delete(
				FieldFriends.CONTENT_URI,
				" act=? and (type=? or type=? or type=? or type=?) and uid=? ",
				new String[] { uid + "", "-7", "-1", "-2", "-12", frd.id + "" });
		NLog.d(TAG, "-----delFrd frd:%s result:%s", frd.uid, update);
		setAuto(true);
		NotificationCenter.defaultCenter().publish(
				new FriendDelEvent(1, frd.uid,
						frd.imid));

		Friends fd = null;
		for (Friends f : frdsAuth) {
			if (TextUtils.equals(f.uid, frd.uid)) {
				fd = f;
				break;
			}
		}
		if (fd != null) {
			frdsAuth.remove(fd);
			NotificationCenter.defaultCenter().publish(new FriendAuthEvent());
		}

		fd = null;
		for (Friends f : frdsList) {
			if (TextUtils.equals(frd.uid, f.uid)) {
				fd = f;
				break;
			}
		}
		if (fd != null) {
			removeFriend(fd);
			NotificationCenter.defaultCenter().publish(new FriendEvent());
		}
	}

	/**
	 * Same removal as delFrd, but the info row is found by uid rather than by id or imid. Returns
	 * the number of deleted rows, or -1 when the lookup finds nothing; the events and list
	 * removals run in every case.
	 */
	public int delFrdAuto(Friends frd) {
		setAuto(false);
		int update = -1;
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver cr = AppConfigure.getAppContext().getContentResolver();

		Cursor cursor = cr.query(FieldFrdInfo.CONTENT_URI,
				new String[] { "_id" }, "uid=?", new String[] { frd.uid }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int u_id = cursor.getInt(0);
				update = cr.delete(
						FieldFriends.CONTENT_URI,
						" act=? and (type=? or type=? or type=? or type=?) and uid=? ",
						new String[] { uid + "", "-7", "-1", "-2", "-12",
								u_id + "" });
				NLog.d(TAG, "-----delFrdAuto frd:%s result:%s", frd.uid, update);
			} else {
				NLog.d(TAG, "-----delFrdAuto frd:%s result:%s", frd.uid,
						"cursor have no uid");
			}
			cursor.close();
		} else {
			NLog.d(TAG, "-----delFrdAuto frd:%s result:%s", frd.uid,
					"cursor is null");
		}
		setAuto(true);

		// An InfoChangedEvent titled "finish" goes out on every call, before the FriendDelEvent.
		InfoChangedEvent event = new InfoChangedEvent();
		event.title = "finish";
		NotificationCenter.defaultCenter().publish(event);
		NotificationCenter.defaultCenter().publish(
				new FriendDelEvent(1, frd.uid,
						frd.imid));

		Friends fd = null;
		for (Friends f : frdsAuth) {
			if (TextUtils.equals(frd.uid, f.uid)) {
				fd = f;
				break;
			}
		}
		if (fd != null) {
			frdsAuth.remove(fd);
			NotificationCenter.defaultCenter().publish(new FriendAuthEvent());
		}

		fd = null;
		for (Friends f : frdsList) {
			if (TextUtils.equals(frd.uid, f.uid)) {
				fd = f;
				break;
			}
		}
		if (fd != null) {
			removeFriend(fd);
			NotificationCenter.defaultCenter().publish(new FriendEvent());
		}
		return update;
	}

	/**
	 * Writes the group's info row selected by group.id; the InfoChangedEvent titled with the new
	 * name and the GroupEvent go out only when a row changed. frdsGroup itself is not touched.
	 */
	public void updateGroup(Friends group) {
		setAuto(false);
		ContentResolver cr = AppConfigure.getAppContext().getContentResolver();
		int update = cr.update(FieldFrdInfo.CONTENT_URI,
				FieldFrdInfo.getContentValues(group), " _id=? ",
				new String[] { group.id + "" });
		setAuto(true);
		NLog.d(TAG, "-----updateGroup name:%s head:%s update:%s",
				group.nickname, group.head, update);
		if (update > 0) {
			InfoChangedEvent event = new InfoChangedEvent();
			event.title = group.nickname;
			NotificationCenter.defaultCenter().publish(event);
			NotificationCenter.defaultCenter().publish(new GroupEvent());
		}
	}

	/**
	 * Stores a new group and its members. The group row is written first because addToDB assigns
	 * fa.id, and each member's relation row then uses that id as its type, the key getGroupMebs
	 * queries by. The group is prepended to frdsGroup without a duplicate check, and the member
	 * cache is left as it is.
	 */
	public void addGroupToDB(GroupPojo g, List<Friends> data) {
		Friends fa = new Friends();
		fa.type = FieldFriends.TYPE_GROUP;
		fa.imid = g.gid;
		fa.uid = g.admin;
		fa.head = g.head;
		fa.nickname = g.gname;
		int update = 0;
		setAuto(false);
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		update = addToDB(resolver, update, fa, uid);
		for (Friends f : data) {
			// Overwrites the type on the caller's own member objects with the group id.
			f.type = fa.id;
			update = addToDB(resolver, update, f, uid);
		}
		setAuto(true);
		NLog.d(TAG, "-----addGroupToDB gid:%s size:%s update:%s", g.gid,
				data.size(), update);

		frdsGroup.add(0, fa);
		NotificationCenter.defaultCenter().publish(new GroupEvent());
	}

	/**
	 * Inserts relation rows only, typed with group.id, so each f.id must already be an info-row
	 * _id. update counts the inserts that returned a URI; neither the member cache nor any event
	 * is touched.
	 */
	public void addGroupMebsToDB(Friends group, List<Friends> data) {
		int update = 0;
		setAuto(false);
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		Uri uri = null;
		for (Friends f : data) {
			uri = resolver.insert(FieldFriends.CONTENT_URI,
					FieldFriends.getContentValues(uid, f.id + "", group.id + ""));
			if (uri != null)
				update++;
		}
		setAuto(true);
		NLog.d(TAG, "-----addGroupMebsToDB gid:%s size:%s update:%s",
				group.imid, data.size(), update);
	}

	/**
	 * Deletes by group id and f.id without the act filter; unlike the imid overload, it neither
	 * drops the member cache nor publishes an event.
	 */
	public void delGroupMeb(Friends group, Friends f) {
		setAuto(false);
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		int update = resolver.delete(FieldFriends.CONTENT_URI,
				" type=? and uid=? ",
				new String[] { group.id + "", f.id + "" });
		setAuto(true);
		NLog.d(TAG, "-----delGroupMeb gid:%s meb_uid:%s result:%s",
				group.imid, f.uid, update);
	}

	/**
	 * Resolves the member's info-row _id from its imid and deletes its membership row, then drops
	 * and reloads the group's cached members, which also refreshes group.groupHeads, before
	 * publishing GroupEvent. update stays -1 when the imid is unknown.
	 */
	public void delGroupMeb(Friends group, String frd_imid) {
		setAuto(false);
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		int update = -1;
		Cursor cursor = resolver.query(FieldFrdInfo.CONTENT_URI,
				new String[] { "_id" }, "imid=?",
				new String[] { frd_imid }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int u_id = cursor.getInt(0);
				update = resolver.delete(FieldFriends.CONTENT_URI,
						" type=? and uid=? ",
						new String[] { group.id + "", u_id + "" });
			} else {
				NLog.d(TAG, "-----delGroupMeb gid:%s meb_imid:%s result:%s",
						group.imid, frd_imid, "cursor have no imid");
			}
			cursor.close();
		} else {
			NLog.d(TAG, "-----delGroupMeb gid:%s meb_imid:%s result:%s",
					group.imid, frd_imid, "cursor is null");
		}
		setAuto(true);
		NLog.d(TAG, "-----delGroupMeb gid:%s meb_imid:%s result:%s",
				group.imid, frd_imid, update);
		if (groupMebs != null && groupMebs.containsKey(group.imid)) {
			groupMebs.remove(group.imid);
		} 
		getGroupMebs(group);
		NotificationCenter.defaultCenter().publish(new GroupEvent());
	}

	/**
	 * Deletes only this account's relation row of type -5 for the group and is not bracketed by
	 * setAuto, so the observer sees this change. FriendDelEvent(2, imid, imid) is published only
	 * when the group was in frdsGroup.
	 */
	public void delGroup(Friends group) {
		int uid = UserConfApp.getAccountID(AppConfigure.getAppContext());
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		int update = resolver.delete(FieldFriends.CONTENT_URI,
				" act=? and type=? and uid=? ",
				new String[] { uid + "", "-5",
						group.id + "" });
		NLog.d(TAG, "-----delGroup gid:%s result:%s", group.imid, update);
		Friends gr = null;
		for (Friends f : frdsGroup) {
			if (TextUtils.equals(f.imid, group.imid)) {
				gr = f;
				break;
			}
		}
		if (gr != null) {
			frdsGroup.remove(gr);
			NotificationCenter.defaultCenter().publish(
					new FriendDelEvent(2, group.imid,
							group.imid));
		}
	}

	/**
	 * Writes uid into the group's info row. getGroupMebs picks as admin the member whose uid
	 * equals group.uid, so the cached members are dropped to be regrouped on the next lookup; the
	 * in-memory group.uid is left unchanged.
	 */
	public void assignGroup(Friends group, String uid) {
		setAuto(false);
		ContentResolver resolver = AppConfigure.getAppContext()
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		int update = resolver.update(FieldFrdInfo.CONTENT_URI, values,
				" _id=? ", new String[] { group.id + "" });
		setAuto(true);
		NLog.d(TAG, "-----assignGroup gid:%s meb:%s result:%s", group.imid,
				uid, update);
		if (groupMebs != null && groupMebs.containsKey(group.imid)) {
			groupMebs.remove(group.imid);
		} 
	}

	/**
	 * Upserts the info row by imid and then the account's relation row. It fills f.id with the
	 * info _id and, when a relation row is inserted, f.u_id from the last path segment of the
	 * returned URI: a path ending in "/42" gives 42. The return value is update + 1 on every path,
	 * whether or not a row changed.
	 */
	public int addToDB(ContentResolver resolver, int update, Friends f, int uid) {
		Cursor exist = resolver.query(FieldFrdInfo.CONTENT_URI,
				new String[] { "_id" }, " imid=? ", new String[] { f.imid },
				null);
		if (exist != null && exist.moveToFirst()) {
			int result = resolver.update(FieldFrdInfo.CONTENT_URI,
					FieldFrdInfo.getContentValues(f), " imid=? ",
					new String[] { f.imid });
			// When the info update changes no row, f.id and the relation row are left as they
			// were.
			if (result > 0) {
				// update f.id
				f.id = exist.getInt(0);
				// look up the existing relation row for this friend
				Cursor c;
				// For an incoming request, an existing row of any of three types is reused and its
				// type replaced; other types reuse only a row of the same type.
				if (f.type == FieldFriends.TYPE_FRIEND_AUTH_N) {
					c = resolver.query(FieldFriends.CONTENT_URI,
							new String[] { "_id" },
							" (type=? or type=? or type=?) and act=? and uid=? ",
							new String[] { "-1", "-2", "-12", uid + "", f.id + "" },
							null);
				} else {
					c = resolver.query(FieldFriends.CONTENT_URI,
							new String[] { "_id" }, " act=? and type=? and uid=? ",
							new String[] { uid + "", f.type + "", f.id + "" },
							null);
				}
				if (c != null && c.moveToFirst()) {
					resolver.update(FieldFriends.CONTENT_URI,
							FieldFriends.getContentValues(uid, f.id + "", f.type + ""),
							"_id=?", new String[] { c.getInt(0) + "" });
				} else {
					Uri uri = resolver.insert(FieldFriends.CONTENT_URI,
							FieldFriends.getContentValues(uid, f.id + "", f.type
									+ ""));
					if (uri != null) {
						String rowid = uri.getPath();
						f.u_id = Integer.parseInt(
								rowid.substring(rowid.lastIndexOf("/") + 1));
					}
				}
				if (c != null){
					c.close();
				}
			}
		} else {
			Uri uri = resolver.insert(FieldFrdInfo.CONTENT_URI,
					FieldFrdInfo.getContentValues(f));
			if (uri != null) {
				String rowid = uri.getPath();
				rowid = rowid.substring(rowid.lastIndexOf("/") + 1);
				// The new info row's id becomes f.id and also the uid of the relation row inserted
				// next.
				f.id = Integer.parseInt(rowid);
				uri = resolver.insert(FieldFriends.CONTENT_URI,
						FieldFriends.getContentValues(uid, rowid, f.type + ""));
				if (uri != null) {
					rowid = uri.getPath();
					f.u_id = Integer.parseInt(
							rowid.substring(rowid.lastIndexOf("/") + 1));
				}
			}
		}
		if (exist != null){
			exist.close();
		}
		return update + 1;
	}

	private void setAuto(boolean bool) {
		if (bool) {
			autoUpdate = true;
		} else {
			autoUpdate = false;
		}
	}

	/**
	 * Private; the one instance comes from getInstance().
	 */
	private FriendAgent() {}

	/**
	 * Returns null when no message is pending, else a new list holding the same Friends objects.
	 * Each stored message is renamed on every call: first to a fixed default nickname, then to the
	 * head and nickname of the frdsSub entry with the same uid, if there is one.
	 */
	public List<Friends> getServiceMsg() {
		List<Friends> temp = null;
		if (serviceMsg != null && serviceMsg.size() != 0
				&& (frdsSub != null || frdsSub.size() != 0)) {
			temp = new ArrayList<Friends>();
			for (Friends service : serviceMsg) {
				service.nickname = "易赚小秘书";
				for (Friends sub : frdsSub) {
					if (TextUtils.equals(sub.uid, service.uid)) {
						service.head = sub.head;
						service.nickname = sub.nickname;
						break;
					}
				}
			}
			temp.addAll(serviceMsg);
			NLog.d(TAG, "-----getServiceMsg %s", temp);
		}
		return temp;
	}

	/**
	 * Recreates the list after clearServiceMsg() has set it to null.
	 */
	public void addServiceMsg(String uid, String msg) {
		if (serviceMsg == null) {
			serviceMsg = new ArrayList<Friends>();
		}
		Friends service = new Friends();
		service.uid = uid;
		service.reply_flag = msg;
		serviceMsg.add(service);
	}

	public void clearServiceMsg() {
		serviceMsg = null;
	}

	/**
	 * The holder class is loaded on the first getInstance() call, so class loading creates the
	 * agent lazily and only once.
	 */
	private static class InstanceHolder {
		public static volatile FriendAgent INSTANCE = new FriendAgent();
	}

	public static FriendAgent getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Puts '★' entries before everything and '#' entries after everything. All others, and entries
	 * of the same one of these two, are ordered by their pinyin sort key.
	 */
	private class PinyinComparator implements Comparator<Friends> {

        public int compare(Friends o1, Friends o2) {

            // Example: '#' against 'K' returns 1, so '#' sorts after; two '#' entries fall through
            // to the sort-key comparison.
            if (o1.alpha != o2.alpha && ('#' == o1.alpha || '★' == o2.alpha)) {
                return 1;
            } else if (o1.alpha != o2.alpha && ('#' == o2.alpha || '★' == o1.alpha)) {
                return -1;
            } else {
                return PinyinUtil.getSortKey(o1.pinyinUnits).compareTo(
                        PinyinUtil.getSortKey(o2.pinyinUnits));
            }

        }
    }
}
