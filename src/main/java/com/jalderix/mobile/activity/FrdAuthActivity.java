/*
 * Shows the friend requests held by FriendAgent and lets the user approve each one with a single
 * button per row. The activity subscribes to FriendAuthEvent in onCreate and unsubscribes in
 * onDestroy. Each event makes onEvent re-read the list into data and refresh the adapter. A tap on
 * a row's approve button goes through clickLis to authPass, which sends AuthFrdProtocol. On a
 * success code, authPass marks that entry as added, hands it to FriendAgent and cancels its
 * pending notification.
 */
package com.jalderix.mobile.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.FriendAuthEvent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.AuthFrdProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.List;

public class FrdAuthActivity extends BaseActivity implements Subscriber<FriendAuthEvent> {

    private ListView lvFrdAuth;
    private FrdsAuthAdapter mAdapter;

    /**
     * The list the adapter reads. onEvent replaces the whole reference rather than editing it, so
     * the adapter always reads whatever FriendAgent returned last.
     */
    private List<Friends> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribing here is paired with the unsubscribe in onDestroy, so events only reach this
        // activity while it exists.
        NotificationCenter.defaultCenter().subscribe(FriendAuthEvent.class, this);

        setContentView(R.layout.activity_frd_auth);
        setTitle(R.string.frd_auth, R.drawable.ic_back, 0, this);

        data = FriendAgent.getInstance().getFrdsAuth();
        lvFrdAuth = findViewById(R.id.lv_friends_auth);
        // The transparent selector keeps rows from highlighting when touched; rows have no click
        // handling of their own, only the approve button does.
        lvFrdAuth.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new FrdsAuthAdapter();
        lvFrdAuth.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {

        NotificationCenter.defaultCenter().unsubscribe(FriendAuthEvent.class, this);

        super.onDestroy();
    }

    @Override
    public void onEvent(FriendAuthEvent event) {

        NLog.d(getClass().getSimpleName(), "onEvent %s", event);

        data = FriendAgent.getInstance().getFrdsAuth();
        mAdapter.notifyDataSetChanged();
    }
    class FrdsAuthAdapter extends BaseAdapter {

        private DisplayImageOptions options;

        public FrdsAuthAdapter() {
            // Avatars are cached on disk and in memory, and the default head drawable is shown
            // both for an empty URI and for a failed load.
            options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.aliwx_head_default)
                    .showImageOnFail(R.drawable.aliwx_head_default).build();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Friends getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // clickLis is attached once, when the row is inflated. Because of that, every bind
            // must store the row's current position in the button's tag.
            if (convertView == null) {
                convertView = RelativeLayout.inflate(FrdAuthActivity.this, R.layout.item_list_frd_auth, null);
                holder = new ViewHolder();
                holder.photoImageView = convertView.findViewById(R.id.iv_frd_photo);
                holder.nameTextView = convertView.findViewById(R.id.tv_frd_name);
                holder.sortName = convertView.findViewById(R.id.tv_frd_sortname);
                holder.tvAuth = convertView.findViewById(R.id.tv_frd_auth);
                holder.tvAuth.setOnClickListener(clickLis);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Friends f = getItem(position);
            // With a head URL, the initials badge is cleared so a recycled row shows no stale
            // text. Without one, the photo is cleared and the badge gets a background picked by
            // position and the last two characters of the nickname: "Alexander" gives "er", and
            // "A" gives "A".
            if (!TextUtils.isEmpty(f.head)) {
                ImageLoader.getInstance().displayImage(f.head, holder.photoImageView,
                        options);
                holder.sortName.setText("");
                holder.sortName.setBackgroundResource(0);
            } else {
                holder.photoImageView.setImageResource(0);
                holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
                holder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
            }
            holder.nameTextView.setText(f.nickname);

            // -1: already added, -12: waiting for the other side
            if (f.type == FieldFriends.TYPE_FRIEND_AUTH_Y) {
                holder.tvAuth.setEnabled(false);
                holder.tvAuth.setText(R.string.auth_added);
            } else if (f.type == FieldFriends.TYPE_FRIEND_AUTH_W) {
                holder.tvAuth.setEnabled(false);
                holder.tvAuth.setText(R.string.auth_wait);
                holder.tvAuth.setTag(position);
            } else {
                holder.tvAuth.setEnabled(true);
                holder.tvAuth.setText(R.string.auth_pass);
                holder.tvAuth.setTag(position);
            }

            return convertView;
        }

        View.OnClickListener clickLis = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag holds a boxed Integer, and String.valueOf plus parseInt turn it back
                // into the row index.
                authPass(Integer.parseInt(String.valueOf(v.getTag())));
            }
        };

        /**
         * Shows a loading dialog and sends the approval for the requester's uid, together with the
         * stored uid and password. frd is taken at tap time, so the callback updates that same
         * object even if onEvent swaps data before the reply arrives.
         */
        private void authPass(int position) {

            final Dialog loadingDialog = SystemUtil.createLoadingDialog(FrdAuthActivity.this
                    , FrdAuthActivity.this.getString(R.string.auth_frd_loading));
            loadingDialog.show();
            final Friends frd = data.get(position);
            new AuthFrdProtocol(UserConfApp.getUid(FrdAuthActivity.this)
                    , UserConfApp.getPwd(FrdAuthActivity.this), frd.uid, new IProviderCallback<BasePojo>() {
                @Override
                public void onSuccess(BasePojo pojo) {
                    // Every callback dismisses the dialog before doing anything else, so a failed
                    // or cancelled request never leaves it on screen.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }

                    String reason;
                    if (pojo != null) {
                        reason = pojo.msg;
                        if (pojo.code == 0) {
                            // The type is set before notifyDataSetChanged, so the rebind shows the
                            // disabled added state right away.
                            frd.type = FieldFriends.TYPE_FRIEND_AUTH_Y;

                            FrdsAuthAdapter.this.notifyDataSetChanged();

                            FriendAgent.getInstance().addAuthFrd(frd);

                            // the pending request notification is keyed by the uid without its two-character prefix
                            NotificationManager notificationManager = (NotificationManager) FrdAuthActivity.this
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // For a uid such as "ab12345", substring(2) gives "12345", and
                            // notification 12345 is cancelled. If the remainder is not a decimal
                            // int, parseInt throws NumberFormatException.
                            notificationManager.cancel(Integer.parseInt(frd.uid.substring(2)));
                        }
                    } else
                        reason = getString(R.string.net_request_err);
                    // The server's msg is shown whether or not the code was 0; only a null pojo
                    // falls back to the generic request-error text.
                    showToast(reason);

                }

                @Override
                public void onFailed(int code, String message, Object extra) {

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }

                    // -6: no network
                    if (code == -6)
                        showToast(R.string.net_error);
                    else showToast(R.string.net_request_err);
                }

                @Override
                public void onCancel() {

                    // Cancellation only removes the dialog and shows no toast.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                }
            }).send();
        }

        /**
         * Caches the row's child views on the row itself, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView nameTextView;
            RoundedImageView photoImageView;
            TextView sortName;
            TextView tvAuth;
        }
    }
}
