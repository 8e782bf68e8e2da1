/*
 * Wraps the IM SDK kit as a single process-wide instance. initUMSDK prepares the SDK at app start
 * and creates a kit when an IM id is stored. initIMKit builds the kit from stored credentials,
 * registers the connection, push and tribe listeners, and logs in with the MD5 string of the
 * stored password. isLogin is set by the login callback and cleared by setNeedLogin or a failed
 * login, while isChattingUI, set from outside, suppresses notifications. Incoming pushes become
 * system notifications and count events, tribe events update the group records kept by
 * FriendAgent, and a disconnect with code -3 sends the user back to the login screen.
 */
package com.quabevia.im;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.IMStatusEvent;
import com.quabevia.im.data.NewCountEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.openim.OpenIMAgent;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.BaseActivity;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.PushManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.FriendsProtocol;
import com.jalderix.mobile.util.Encrypt;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UMIMAgent {

    private final static String TAG = "UMIMAgent";

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String UM_APP_KEY = "YOUR_UM_APP_KEY";
    /**
     * When true, notification() returns at once, with no count event and no notification; only
     * setChatingUI changes it.
     */
    private boolean             isChattingUI;
    /**
     * Set true only in the login success callback; cleared by setNeedLogin and by a login error,
     * but not by loginOut.
     */
    private boolean             isLogin;
    /**
     * Null until initUMSDK or initIMKit finds a stored IM id or setIMKit is called; most methods
     * check it and do nothing while it is null.
     */
    private YWIMKit             mIMKit;
    /**
     * Holds one callback at a time; it runs before isLogin is set to true.
     */
    private LoginCallBack       mLoginCallBack;
    private YWConnectionListenerImpl mYWConnectionListenerImpl;
    private IYWTribeChangeListenerImpl mYWTribeChangeListenerImpl;
    private IYWPushListenerImpl mYWPushListenerImpl;

    /**
     * The listeners are built once, so addUMIMListener can remove and re-add the same objects on
     * each login instead of stacking new ones.
     */
    private UMIMAgent() {
        mYWConnectionListenerImpl     = new YWConnectionListenerImpl();
        mYWTribeChangeListenerImpl    = new IYWTribeChangeListenerImpl();
        mYWPushListenerImpl           = new IYWPushListenerImpl();
    }

    public boolean isLogin(){
        return isLogin;
    }
    /**
     * Only clears the flag; the SDK session is not logged out.
     */
    public void setNeedLogin() {
        isLogin = false;
    }

    public void setChatingUI(boolean chatting){
        isChattingUI = chatting;
    }

    public YWIMKit getIMKit(){
        return mIMKit;
    }

    public void setIMKit(YWIMKit imkit) { mIMKit = imkit; }

    /**
     * Runs the custom UI setup before the SDK init and creates a kit only when an IM id is stored,
     * with no listeners and no login. Any exception is printed and swallowed, leaving mIMKit as it
     * was.
     */
    public void initUMSDK(Application context) {
        try {
            UMIMCustom.initCustom();
            OpenIMAgent.getInstance(context).init();

            String userId = UserConfApp.getImid(context);
            if(!TextUtils.isEmpty(userId)) {
                mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
                // SDK notifications are switched off; pushes reach the user through
                // IYWPushListenerImpl.notification instead.
                mIMKit.setEnableNotification(false);
            }
            YWAPI.enableSDKLogOutput(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a stored IM id and password; if either is empty nothing happens and any existing
     * kit is kept. Listeners are registered before the login request, so connection events during
     * login reach them.
     */
    public void initIMKit() {
        String userId = UserConfApp.getImid(AppConfigure.getAppContext());
        String pwd    = UserConfApp.getPwd(AppConfigure.getAppContext());
        NLog.d(TAG, "-----initIMKit %s", userId);
        if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pwd)) {
            mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
            mIMKit.setEnableNotification(false);
            addUMIMListener();
            loginUMIM(userId, Encrypt.getMD5Str(pwd));
        }
    }

    /**
     * Removing each listener before adding it keeps repeated calls from registering the same
     * object twice with a service.
     */
    private void addUMIMListener() {
        if(mIMKit != null) {
            YWIMCore imCore = mIMKit.getIMCore();
            imCore.removeConnectionListener(mYWConnectionListenerImpl);
            imCore.addConnectionListener(mYWConnectionListenerImpl);

            IYWConversationService conversationService = mIMKit.getConversationService();
            conversationService.removePushListener(mYWPushListenerImpl);
            conversationService.addPushListener(mYWPushListenerImpl);

            IYWTribeService tribeService = mIMKit.getTribeService();
            tribeService.removeTribeListener(mYWTribeChangeListenerImpl);
            tribeService.addTribeListener(mYWTribeChangeListenerImpl);
        }
    }

    /**
     * Skipped while the account is marked invalid, which onDisconnect does on code -3, so no login
     * is tried after that until the flag is set valid again elsewhere. Push is started before the
     * login request, whatever its outcome.
     */
    private void loginUMIM(String userId, String password) {
        if(mIMKit != null && UserConfApp.getAccountValid(AppConfigure.getAppContext())) {
            PushManager.getInstance().startUM(AppConfigure.getAppContext());
            YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
            IYWLoginService loginService = mIMKit.getLoginService();
            loginService.login(loginParam, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    NLog.d(TAG, "-----onSuccess");
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onLoginSuccess();
                    }
                    isLogin = true;
                }

                @Override
                public void onProgress(int progress) {
                    NLog.d(TAG, "-----onProgress %s", progress);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed login is only logged; no retry is made here.
                    isLogin = false;
                    NLog.d(TAG, "-----onError %s:%s", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Only asks the SDK to log out and logs the outcome; isLogin, the listeners and mIMKit stay
     * unchanged.
     */
    public void loginOut() {
        if(mIMKit != null) {
            IYWLoginService loginService = mIMKit.getLoginService();
            loginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    NLog.d(TAG, "-----logout onSuccess");
                }

                @Override
                public void onProgress(int i) {
                    NLog.d(TAG, "-----logout onProgress");
                }

                @Override
                public void onError(int i, String s) {
                    NLog.d(TAG, "-----logout onError:%s", s);
                }
            });
        }
    }

    /**
     * Turns each pending service message from FriendAgent into a custom conversation keyed by its
     * uid, stamped with the current time. Extra data packs head and nickname as "head,nickname",
     * e.g. "a.png,Ann", which UMIMConversationListUI splits at the first comma. The pending list
     * is cleared only after every entry was passed to the SDK. If the kit is null the list stays
     * for a later call, and an exception skips the clear.
     */
    public void addCustomConversation() {
        try {
            List<Friends> data = FriendAgent.getInstance().getServiceMsg();
            NLog.d(TAG, "-----addCustomConversation %s %s", data, mIMKit);
            if (data != null && mIMKit != null) {
                IYWConversationService conversationService = mIMKit.getConversationService();
                for (Friends serviceMsg : data) {
                    YWCustomConversationUpdateModel customConversation = new YWCustomConversationUpdateModel();
                    customConversation.setIdentity(serviceMsg.uid);
                    customConversation.setContent(serviceMsg.reply_flag);
                    customConversation.setLastestTime(new Date().getTime());
                    customConversation.setExtraData(serviceMsg.head + "," + serviceMsg.nickname);

                    // The result is only logged; a false result does not stop the loop or the
                    // clear.
                    boolean result = conversationService.updateOrCreateCustomConversation(customConversation);
                    NLog.d(TAG, "-----addCustomConversation %s:%s", serviceMsg.nickname, result);
                }
                FriendAgent.getInstance().clearServiceMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IYWConversationService getConversationService() {
        // Callers must handle null when no kit exists yet.
        return mIMKit == null ? null : mIMKit.getConversationService();
    }

    public void setLoginCallBack(LoginCallBack callBack) {
        this.mLoginCallBack = callBack;
    }

    /**
     * Fills the caller's statusMap asynchronously: on success each returned uid maps to true when
     * its online status is 0 and to false otherwise, then an IMStatusEvent is published. Errors
     * and a null result leave the map untouched and publish nothing.
     */
    public void syncContactsOnlineStatus(List<IYWContact> contacts, final Map<String, Boolean> statusMap) {
        if(mIMKit != null && contacts != null) {
            IYWContactService contactService = mIMKit.getContactService();
            contactService.syncContactsOnlineStatus(contacts, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // The SDK passes the uid-to-contact map as the first result argument.
                    Map<String, IYWOnlineContact> contacts = (Map<String, IYWOnlineContact>) result[0];
                    if (contacts != null) {
                        Iterator<Map.Entry<String, IYWOnlineContact>> iterator = contacts.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, IYWOnlineContact> entry = iterator.next();
                            IYWOnlineContact ct = entry.getValue();
                            String uid = entry.getKey();
                            statusMap.put(uid, ct.getOnlineStatus() == 0);
                        }
                        NotificationCenter.defaultCenter().publish(new IMStatusEvent());
                    }
                }

                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    public interface LoginCallBack {
        public void onLoginSuccess();
    }

    /**
     * Only onDisconnect acts; reconnect events are logged.
     */
    private class YWConnectionListenerImpl implements IYWConnectionListener{
        @Override
        public void onReConnecting() {
            NLog.d(TAG, "-----onReConnecting");

        }

        @Override
        public void onReConnected() {
            NLog.d(TAG, "-----onReConnected");

        }

        @Override
        public void onDisconnect(int code, String info) {
            NLog.d(TAG, "-----onDisconnect %s:%s", code, info);
            // Only code -3 is acted on. The account is marked invalid so loginUMIM will not log in
            // again, every activity is finished, the login screen opens with kickoff=true, and
            // push is stopped.
            if(code == -3) {
                UserConfApp.setAccountValid(AppConfigure.getAppContext(), false);
                Activity activity = BaseActivity.topActivity();
                NLog.d(TAG, "-----topActivity %s", activity);
                if(activity != null) {
                    NLog.d(TAG, "-----isFinishing %s", activity.isFinishing());
                    // If the login screen is already on top and not finishing, the stack is left
                    // alone; returning here also skips stopUM.
                    if(activity.getClass() == LoginActivity.class && !activity.isFinishing()) {
                        return;
                    }
                    BaseActivity.finishActivityStack();
                    Intent intent = new Intent(AppConfigure.getAppContext(), LoginActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("kickoff", true);
                    AppConfigure.getAppContext().startActivity(intent);
                }
                // Runs even when there is no top activity, so push stops although no screen is
                // opened.
                PushManager.getInstance().stopUM();
            }
        }
    }

    /**
     * Handles pushes from single chats and from tribes. Both log the message and then go through
     * notification.
     */
    private class IYWPushListenerImpl implements IYWPushListener{
        /**
         * Single-chat push: logs the sender and message, then notifies with a null tribe.
         */
        @Override
        public void onPushMessage(IYWContact user, YWMessage message) {
            StringBuilder sb = new StringBuilder();
            sb.append(" getAvatarPath:").append(user.getAvatarPath());
            sb.append(" getShowName:").append(user.getShowName());
            sb.append(" getUserId:").append(user.getUserId());
            NLog.d(TAG, "-----onPushMessage IYWContact=%s", sb.toString());
            logMsg(message);
            notification(user, null, message);
        }

        @Override
        public void onPushMessage(YWTribe tribe, YWMessage message) {
            StringBuilder sb = new StringBuilder();
            sb.append("getMasterId:").append(tribe.getMasterId());
            sb.append(" getTribeIcon:").append(tribe.getTribeIcon());
            sb.append(" getTribeId:").append(tribe.getTribeId());
            sb.append(" getTribeName:").append(tribe.getTribeName());
            sb.append(" getTribeNotice:").append(tribe.getTribeNotice());
            sb.append(" getTribeType:").append(tribe.getTribeType());
            NLog.d(TAG, "-----onPushMessage tribe=%s", sb.toString());
            logMsg(message);
            notification(null, tribe, message);
        }

        /**
         * Debug output only; nothing here changes state.
         */
        private void logMsg(YWMessage message) {
            StringBuilder sb = new StringBuilder();
            sb.append("getAtFlag:").append(message.getAtFlag());
            sb.append(" getAtMsgAckUid:").append(message.getAtMsgAckUid());
            sb.append(" getAtMsgAckUUid:").append(message.getAtMsgAckUUid());
            sb.append(" getAuthorAppkey:").append(message.getAuthorAppkey());
            sb.append(" getAuthorId:").append(message.getAuthorId());
            sb.append(" getAuthorUserId:").append(message.getAuthorUserId());
            sb.append(" getContent:").append(message.getContent());
            sb.append(" getConversationId:").append(message.getConversationId());
            sb.append(" getMsgId:").append(message.getMsgId());
            sb.append(" getReadCount:").append(message.getReadCount());
            sb.append(" getSubType:").append(message.getSubType());
            sb.append(" getTime:").append(message.getTime());
            sb.append(" getTimeInMillisecond:").append(message.getTimeInMillisecond());
            sb.append(" getUnreadCount:").append(message.getUnreadCount());
            sb.append(" getHasSend:").append(message.getHasSend().getValue());
            sb.append(" MessageBody:").append(message.getMessageBody().getContent());
            NLog.d(TAG, "-----onPushMessage message=%s", sb.toString());
        }

        /**
         * Time of the last push that got sound and vibration. It starts at 0, so the first push
         * always passes the 10 s check.
         */
        private long notifyTime;
        /**
         * Publishes a NewCountEvent, looks up the local friend or group for the push, and posts
         * one notification per conversation. Any exception from the lookups, id parsing or posting
         * is printed, and that push then shows no notification.
         */
        private void notification(IYWContact user, YWTribe tribe, YWMessage message) {
            try {
                if (!isChattingUI) {
                    NotificationCenter.defaultCenter().publish(new NewCountEvent());

                    Context context = AppConfigure.getAppContext();
                    Intent notifyIntent = null;
                    Friends f = null;
                    String groupMebName = "";
                    // If neither user nor tribe is given, f stays null and nothing is posted.
                    int notifyId = 999;
                    if (user != null) {
                        f = FriendAgent.getInstance().getFrdByImid(user.getUserId());
                        notifyIntent = mIMKit.getChattingActivityIntent(f.imid);
                        notifyIntent.putExtra(YWAccountType.class.getSimpleName(), 2);
                        // The id is the uid without its first two characters, parsed as an int;
                        // e.g. "ab42" gives 42, so later messages from the same friend replace
                        // that notification.
                        notifyId = Integer.parseInt(f.uid.substring(2));
                    } else if (tribe != null) {
                        f = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
                        Friends meb = FriendAgent.getInstance().getGroupMeb(f, message.getAuthorUserId());
                        if (meb != null) {
                            // Tribe messages get the sender's nickname and a full-width colon as a
                            // prefix, e.g. "Ann：hello"; an unknown sender gets no prefix.
                            groupMebName = meb.nickname+"：";
                        }
                        notifyIntent = mIMKit.getTribeChattingActivityIntent(tribe.getTribeId());
                        notifyIntent.putExtra(YWAccountType.class.getSimpleName(), 2);
                        // Tribe ids come from the group's imid the same way, dropping two
                        // characters and parsing the rest.
                        notifyId = Integer.parseInt(f.imid.substring(2));
                    }

                    if (f != null) {
                        String msg;
                        // Subtypes 1 and 2 show fixed bracketed labels instead of content, 17 and
                        // 66 use the body summary, and any other subtype shows getContent().
                        switch (message.getSubType()) {
                            case 1:
                                msg = "[图片]";
                                break;
                            case 2:
                                msg = "[语音]";
                                break;
                            case 17:
                            case 66:
                                msg = message.getMessageBody().getSummary();
                                break;
                            default:
                                msg = message.getContent();
                                break;
                        }
                        PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The title is the friend or group nickname; the text is the sender prefix
                        // (tribes only) followed by msg.
                        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).setContentTitle(f.nickname).setContentText(groupMebName + msg).setContentIntent(appIntent).build();
                        if (!TextUtils.isEmpty(f.head)) {
                            try {
                                // The avatar is loaded synchronously on the calling thread before
                                // the notification is posted.
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(f.head);
                                if (bitmap != null) {
                                    // The platform's internal icon view id is read by reflection
                                    // to place the avatar in the notification's default layout. A
                                    // failure here is caught on its own, so the notification still
                                    // posts without the avatar.
                                    Class<?> clazz       = Class.forName("com.android.internal.R$id");
                                    Field field          = clazz.getField("icon");
                                    field.setAccessible(true);
                                    int id_icon          = field.getInt(null);
                                    notification.contentView.setImageViewBitmap(id_icon, bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (!OtherConfApp.getNeedQuiet(context)) {
                            // Sound and vibration fire at most once per 10 s across all chats. For
                            // example, pushes at 0 s, 4 s and 12 s alert at 0 s and 12 s, and the
                            // 4 s push posts silently. Quiet mode skips them without touching
                            // notifyTime.
                            if(System.currentTimeMillis() - notifyTime > 10*1000) {
                                notifyTime = System.currentTimeMillis();
                                int soundId = OtherConfApp.getSoundId(context);
                                // -2: sound off, -1: system default sound
                                if (soundId != -2) {
                                    if (soundId == -1) {
                                        notification.defaults |= Notification.DEFAULT_SOUND;
                                    } else {
                                        // Any other value is taken as an id in the internal audio
                                        // media store, e.g. 7 gives the internal audio content URI
                                        // with "/7" appended.
                                        notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, soundId + "");
                                    }
                                }

                                // The setting is "none", "default", or comma-separated durations
                                // in milliseconds such as "0,200,100,200", which become the
                                // vibrate pattern. A non-numeric entry throws, and the outer catch
                                // then drops the whole notification.
                                String vib = OtherConfApp.getVibrator(context);
                                if (!TextUtils.equals(vib, "none")) {
                                    if (TextUtils.equals(vib, "default")) {
                                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                                    } else {
                                        String[] vibs = vib.split(",");
                                        long[] pattern = new long[vibs.length];
                                        for (int i = 0; i < vibs.length; i++) {
                                            pattern[i] = Long.parseLong(vibs[i]);
                                        }
                                        notification.vibrate = pattern;
                                    }
                                }
                            }
                        }

                        // Lights are set on every push, outside the quiet and 10 s checks.
                        notification.ledARGB = Color.GREEN;
                        notification.ledOnMS = 1;
                        notification.ledOffMS = 0;
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                        // Auto-cancel removes the notification once it is tapped.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posting with an id already shown replaces that notification.
                        notificationManager.notify(notifyId, notification);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the group records held by FriendAgent in step with tribe events; a group not found
     * locally is ignored.
     */
    private class IYWTribeChangeListenerImpl implements IYWTribeChangeListener {

        @Override
        public void onInvite(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onInvite %s:%s", tribe.getTribeName(), user.getShowName());
        }

        @Override
        public void onUserJoin(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onUserJoin %s:%s", tribe.getTribeName(), user.getShowName());
            // Joins are debounced: each join cancels the pending message and schedules a new one 2
            // s later, so a burst of joins less than 2 s apart triggers one request.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000);
        }

        @Override
        public void onUserQuit(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onUserQuit %s:%s", tribe.getTribeName(), user.getUserId());
            Friends group = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
            if(group != null) {
                // When the stored IM id is the one leaving, the whole group is dropped locally;
                // otherwise only that member is removed and groupHeads is cleared.
                if(TextUtils.equals(user.getUserId(), UserConfApp.getImid(AppConfigure.getAppContext()))) {
                    FriendAgent.getInstance().delGroup(group);
                } else {
                    group.groupHeads = null;
                    FriendAgent.getInstance().delGroupMeb(group, user.getUserId());
                }
            }
        }

        @Override
        public void onUserRemoved(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onUserRemoved %s:%s", tribe.getTribeName(), user.getShowName());
            Friends group = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
            if(group != null) {
                // The local group is deleted whichever member was removed.
                FriendAgent.getInstance().delGroup(group);
            }
        }

        @Override
        public void onTribeDestroyed(YWTribe tribe) {
            NLog.d(TAG, "-----onTribeDestroyed %s", tribe.getTribeName());
            Friends group = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
            if(group != null) {
                FriendAgent.getInstance().delGroup(group);
            }
        }

        @Override
        public void onTribeInfoUpdated(YWTribe tribe) {
            NLog.d(TAG, "-----onTribeInfoUpdated %s", tribe.getTribeName());
            Friends group = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
            if(group != null) {
                // Only the name is copied from the tribe into the local group before it is saved.
                group.nickname = tribe.getTribeName();
                FriendAgent.getInstance().updateGroup(group);
            }
        }

        @Override
        public void onTribeManagerChanged(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onTribeManagerChanged %s:%s", tribe.getTribeName(), user.getShowName());
            Friends group = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
            Friends frd = FriendAgent.getInstance().getFrdByImid(user.getUserId());
            if(group != null && frd != null) {
                // Needs both the group and the new manager in local data; the group is then
                // assigned to that friend's uid.
                FriendAgent.getInstance().assignGroup(group, frd.uid);
            }
        }

        @Override
        public void onTribeRoleChanged(YWTribe tribe, YWTribeMember user) {
            NLog.d(TAG, "-----onTribeRoleChanged %s:%s", tribe.getTribeName(), user.getShowName());

        }

        /**
         * Built with the no-argument constructor, so it binds to the looper of the thread that
         * first calls getInstance, which must have one.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message sends a FriendsProtocol request built from the stored uid and
                // password; the message contents are ignored.
                new FriendsProtocol(UserConfApp.getUid(AppConfigure.getAppContext()), UserConfApp.getPwd(AppConfigure.getAppContext()), null).send();
            }
        };
    }

    public static UMIMAgent getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * The holder class is initialized on the first getInstance call, so the agent and its
     * listeners are created once, lazily, under the JVM's class-init locking.
     */
    private static class InstanceHolder {
        public static volatile UMIMAgent INSTANCE = new UMIMAgent();
    }
}
