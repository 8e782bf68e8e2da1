/*
 * Lists the subscription accounts returned by FriendAgent.getFrdsSub. Each row shows an avatar,
 * or, without one, a coloured badge holding the end of the nickname. Tapping a row opens
 * NoticeActivity for that account, passing its nickname and uid. The list is read once in onCreate
 * and is never reloaded while the screen is open.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.List;

public class FriendSubActivity extends BaseActivity {
    private ListView lvFrdSub;
    private FrdsSubAdapter mAdapter;
    /**
     * Shared by the adapter and the item listener; both index it by list position, since getItemId
     * returns the position.
     */
    private List<Friends> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_sub);
        setTitle(R.string.frd_subscription, R.drawable.ic_back, 0, this);
        data = FriendAgent.getInstance().getFrdsSub();
        lvFrdSub = findViewById(R.id.lv_frd_sub);
        lvFrdSub.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvFrdSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the list behind the view is still this same data list, so position maps
                // straight to an account.
                Friends account = data.get(position);
                Intent intent = new Intent(FriendSubActivity.this, NoticeActivity.class);
                intent.putExtra("servicer", account.nickname);
                intent.putExtra("servicer_id", account.uid);
                startActivity(intent);
            }
        });
        mAdapter = new FrdsSubAdapter();
        lvFrdSub.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        // The title bar is given this activity as its listener, and this handler closes the screen
        // for any click it gets.
        finish();
    }

    class FrdsSubAdapter extends BaseAdapter {
        /**
         * A missing or failed avatar URL falls back to the default head picture; images are cached
         * both in memory and on disk.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.aliwx_head_default)
                .showImageOnFail(R.drawable.aliwx_head_default)
                .build();

        @Override
        public int getCount() {
            // A null list shows as empty instead of failing.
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
            // Rows are recycled: a new row inflates the layout and stores its views in a
            // ViewHolder tag, and a reused row reads them back.
            if (convertView == null) {
                convertView = RelativeLayout.inflate(FriendSubActivity.this, R.layout.item_list_frd_sub, null);
                holder = new ViewHolder();
                holder.photoImageView = convertView.findViewById(R.id.iv_frd_photo);
                holder.nameTextView = convertView.findViewById(R.id.tv_frd_name);
                holder.sortName = convertView.findViewById(R.id.tv_frd_sortname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Friends f = getItem(position);
            if (!TextUtils.isEmpty(f.head)) {
                ImageLoader.getInstance().displayImage(f.head, holder.photoImageView, options);
                // The badge is cleared here because a recycled row may still carry the text and
                // colour set by the branch below.
                holder.sortName.setText("");
                holder.sortName.setBackgroundResource(0);
            } else {
                // A load still pending for the row's previous use would put its avatar here later.
                ImageLoader.getInstance().cancelDisplayTask(holder.photoImageView);
                holder.photoImageView.setImageResource(0);
                holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
                // Shows the last two characters of the nickname, or all of it when shorter:
                // "Alexander" gives "er", "A" gives "A", and "" gives "".
                holder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
            }
            holder.nameTextView.setText(f.nickname);

            return convertView;
        }

        private class ViewHolder {
            RoundedImageView photoImageView;
            TextView nameTextView;
            TextView sortName;

        }
    }
}
