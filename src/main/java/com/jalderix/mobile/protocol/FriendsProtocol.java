/*
 * Downloads the friend list for a user and writes it into the local friends store through
 * FriendAgent. The request carries the last_time saved by the previous successful reply. On code
 * 0, onResponse stops the agent and adds the father, friends, subscriptions, children, groups with
 * their members and pending auth entries. It then deletes the friend_del entries, signals an
 * update if any add counted, registers the agent again and saves the new last_time before setting
 * the result.
 */
package com.jalderix.mobile.protocol;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.pojo.FriendsPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class FriendsProtocol extends BasePostEntityProvider<FriendsPojo> {

    private Map<String, String> mParams;

    public FriendsProtocol(String uid, String pwd, IProviderCallback<FriendsPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        // This is the value saved at the end of the previous successful onResponse.
        mParams.put("last_time", OtherConfApp.getFrdLastTime(AppConfigure.getAppContext()));
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FRIEND_LIST);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            FriendsPojo pojo = new Gson().fromJson(resp, FriendsPojo.class);
            // Stamped before the code check, so a reply with a non-zero code still updates the
            // refresh time.
            OtherConfApp.frdrefreshTime = System.currentTimeMillis();
            if (pojo.code == 0) {
                int account = UserConfApp.getAccountID(AppConfigure.getAppContext());
                OtherConfApp.savePicUrl(AppConfigure.getAppContext(), pojo.img_server);
                ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
                int update = 0;
                // The agent is destroyed before the writes and registered again only after them;
                // an exception in between skips register.
                FriendAgent.getInstance().destroy();

                Friends father = pojo.father;
                if (father != null && !TextUtils.isEmpty(father.uid)) {
                    father.type = FieldFriends.TYPE_FATHER;
                    update = addToDB(resolver, update, father, account);
                }
                //好友
                if (pojo.friend != null) {
                    for (Friends f : pojo.friend) {
                        f.type = FieldFriends.TYPE_FRIEND;
                        update = addToDB(resolver, update, f, account);
                    }
                }
                //公众号
                if (pojo.subscription != null) {
                    for (Friends f : pojo.subscription) {
                        // The Y type is given only when reply_flag is exactly "y"; any other
                        // value, null included, gives the N type.
                        f.type = TextUtils.equals(f.reply_flag, "y") ? FieldFriends.TYPE_SUBSCRIPTION_Y : FieldFriends.TYPE_SUBSCRIPTION_N;
                        update = addToDB(resolver, update, f, account);
                    }
                }
                //子账号
                if (pojo.child != null) {
                    for (Friends f : pojo.child) {
                        f.type = FieldFriends.TYPE_CHILD;
                        update = addToDB(resolver, update, f, account);
                    }
                }

                //群组
                if (pojo.group != null) {
                    for (FriendsPojo.Group g : pojo.group) {
                        // Each group becomes a Friends row: gid goes to imid, admin to uid, gname
                        // to nickname.
                        Friends groupFriend = new Friends();
                        groupFriend.type = FieldFriends.TYPE_GROUP;
                        groupFriend.imid = g.gid;
                        groupFriend.uid = g.admin;
                        groupFriend.head = g.head;
                        groupFriend.nickname = g.gname;
                        update = addToDB(resolver, update, groupFriend, account);
                        // 群成员的type为所属群在库中的id
                        if (groupFriend.id > 0 && g.members != null) {
                            for (Friends f : g.members) {
                                f.type = groupFriend.id;
                                update = addToDB(resolver, update, f, account);
                            }
                        }
                    }
                }
                //待好友认证数据
                if (pojo.friend_auth != null) {
                    for (Friends f : pojo.friend_auth) {
                        f.type = FieldFriends.TYPE_FRIEND_AUTH_N;
                        update = addToDB(resolver, update, f, account);
                    }
                }
                if (pojo.friend_del != null) {
                    for (Friends f : pojo.friend_del) {
                        FriendAgent.getInstance().delFrd(f);
                    }
                }
                // update is passed into and taken back from every addToDB call, so a single
                // notification covers all rows added from this reply.
                if (update > 0) {
                    FriendAgent.getInstance().update(FieldFriends.TYPE_FRIENDALL);
                }

                FriendAgent.getInstance().register();
                // Saved only after all writes, so a reply that throws part-way leaves the old
                // last_time for the next request.
                OtherConfApp.saveFrdLastTime(AppConfigure.getAppContext(), pojo.last_time);
                setResult(pojo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes straight to FriendAgent.addToDB, whose return value becomes the running update count.
     */
    private int addToDB(ContentResolver resolver, int update, Friends f, int accountId) {
        return FriendAgent.getInstance().addToDB(resolver, update, f, accountId);
    }

}
