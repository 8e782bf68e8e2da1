/*
 * Wraps the Umeng PushAgent in one shared instance that registers the device, binds the stored
 * user id as a push alias and turns custom push messages into system notifications. startUM sets
 * the agent and its handler; once registration succeeds, updateStatus binds the alias on a worker
 * thread and saves the registration id that getPushId later reads back through OtherConfApp. Each
 * custom message carries a JSON type: three friend types update FriendAgent and notify with the
 * sender's nickname, while "subscription" fetches service messages and notifies with
 * NoticeActivity as the target.
 */
package com.jalderix.mobile.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;
import com.google.gson.Gson;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.NoticeActivity;
import com.jalderix.mobile.protocol.ServiceMsgProtocol;
import com.jalderix.mobile.protocol.pojo.ServiceMsgPojo;

import org.json.JSONObject;

public class PushManager {
    private final static String TAG = "YZPushManager";

    private PushManager() {
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call; JVM class initialisation makes that happen once.
         */
        public static volatile PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passed with the user's uid to addExclusiveAlias, so pushes can be addressed to that uid
     * under this alias type.
     */
    private final static String ALIAS_TYPE = "YZDH";

    /**
     * Stays null until startUM runs; stopUM checks for that, and updateStatus runs only from the
     * registration callback, after it is set.
     */
    private PushAgent mPushAgent;

    /**
     * Each call fetches the agent again, re-enables it and re-installs the handler; the log line
     * shows the previous agent, which is null on the first call.
     */
    public void startUM(final Context context) {
        NLog.i(TAG, "-----startUM %s", mPushAgent);
        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDebugMode(false);

        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                NLog.i(TAG, "-----onRegistered %s", registrationId);
                updateStatus(context);
            }
        });
        mPushAgent.setMergeNotificaiton(false);
        mPushAgent.setMessageHandler(messageHandler);
    }

    public void stopUM() {
        if (null != mPushAgent) {
            mPushAgent.disable();
        }
    }

    /**
     * Handles custom (payload) messages rather than ready-made notifications, and owns the helpers
     * that fetch service messages and build notifications.
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {

        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // The no-argument Handler is tied to the looper of the thread that calls
            // dealWithCustomMessage, so the parsing below runs later on that thread.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The flag is fixed to true, so every custom message is reported to UTrack as
                    // clicked.
                    boolean isClickOrDismissed = true;
                    if (isClickOrDismissed) {
                        UTrack.getInstance(AppConfigure.getAppContext()).trackMsgClick(msg);
                    } else {
                        UTrack.getInstance(AppConfigure.getAppContext()).trackMsgDismissed(msg);
                    }

                    NLog.d(TAG, "-------dealWithCustomMessage=%s", msg.custom);
                    try {
                        // msg.custom must be a JSON object with string fields "type" and "body";
                        // bad JSON or a missing field throws, is caught below and drops the
                        // message after a stack trace.
                        JSONObject user = new JSONObject(msg.custom);
                        String type = user.getString("type");
                        String body = user.getString("body");
                        if (TextUtils.equals("auth_request", type)) {
                            // For the three friend types the body is itself JSON for a Friends
                            // object; a notification is shown only when FriendAgent returns a
                            // value above zero.
                            Friends fd = new Gson().fromJson(body, Friends.class);
                            if (FriendAgent.getInstance().authFrd(fd) > 0)
                                showNotification(context, fd, "请求加你为好友");
                        } else if (TextUtils.equals("auth_pass", type)) {
                            Friends fd = new Gson().fromJson(body, Friends.class);
                            if (FriendAgent.getInstance().authFrdPass(fd) > 0)
                                showNotification(context, fd, "已添加你为好友");
                        } else if (TextUtils.equals("del_frd", type)) {
                            Friends fd = new Gson().fromJson(body, Friends.class);
                            if (FriendAgent.getInstance().delFrdAuto(fd) > 0)
                                showNotification(context, fd, "已删除你为好友");
                        } else if (TextUtils.equals("subscription", type)) {
                            // This type ignores the body; the content comes from the server fetch
                            // instead.
                            pullServerMsg(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 拉取服务器信息
         * @param context
         */
        private void pullServerMsg(final Context context) {
            // Requests service messages for the stored uid, starting from the last saved
            // service-message time; failure and cancel are ignored, so nothing is shown in those
            // cases.
            new ServiceMsgProtocol(UserConfApp.getUid(context),
                    OtherConfApp.getSMGLastTime(context),
                    new IProviderCallback<ServiceMsgPojo>() {
                        @Override
                        public void onSuccess(ServiceMsgPojo pojo) {
                            if (pojo != null) {
                                // The custom conversation is added to the list before the
                                // notification is posted.
                                UMIMAgent.getInstance().addCustomConversation();//添加入会话列表
                                // lasttime carries three parts joined by the section sign, used as
                                // title, uid and text; for example "News§1001§Hi" gives title
                                // News, uid 1001, text Hi.
                                String[] lasts = pojo.lasttime.split("\u00a7");
                                showNotification(context, lasts[0], lasts[1], lasts[2], NoticeActivity.class);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message, Object extra) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).send();
        }

        // Friend notifications use the nickname as title and the friend's uid as id and extra, and
        // open MainTabActivity.
        private void showNotification(Context context, Friends fd, String msgContent) {
            showNotification(context, fd.nickname, fd.uid, msgContent, MainTabActivity.class);
        }

        private void showNotification(Context context, String msgTitle, String uid, String msgContent, Class<?> activityClass) {
            try {
                // This first Notification only supplies its creation time to the builder below.
                Notification notification = new Notification(R.drawable.logo, null, System.currentTimeMillis());

                Intent appIntent = new Intent(context, activityClass);
                // The target activity reads these extras; both targets get the same keys.
                appIntent.putExtra("frdAuth", true);//标记来自消息通知
                appIntent.putExtra("servicer", msgTitle).putExtra("servicer_id", uid);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The uid must parse as an int: a 12-digit uid like 100123456789 loses its first
                // two digits, becoming 0123456789, then 123456789; a parse failure is caught below
                // and shows nothing.
                int id = Integer.parseInt(uid.length() > 10 ? uid.substring(2) : uid);
                // The same id serves as request code and notification id, so a newer notification
                // for the same uid replaces the older one, and FLAG_CANCEL_CURRENT swaps in the
                // new intent extras.
                PendingIntent contentUI = PendingIntent.getActivity(context, id, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setWhen(notification.when).setContentTitle(msgTitle).setContentText(msgContent).setContentIntent(contentUI).build();

                // Adds default sound, vibration and lights, and removes the notification once
                // tapped.
                notification.defaults |= Notification.DEFAULT_ALL;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on a new thread so the alias call does not block the registration callback; it binds
     * the currently stored uid and saves the registration id for getPushId.
     */
    private void updateStatus(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean result = mPushAgent.addExclusiveAlias(UserConfApp.getUid(context), ALIAS_TYPE);
                    NLog.i(TAG, "isRegistered:%s; DeviceToken:%s; addExclusiveAlias:%s-%s",
                            mPushAgent.isRegistered(), mPushAgent.getRegistrationId(), UserConfApp.getUid(context), result);
                    OtherConfApp.savePushToken(context, mPushAgent.getRegistrationId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the registration id saved by updateStatus; before the first successful registration it
     * returns whatever OtherConfApp gives by default.
     */
    public static String getPushId(Context context) {
        return OtherConfApp.getPushToken(context);
    }
}
