/*
 * Shows the signed-in user's IM conversations as a list, one row per conversation, each row joined
 * with the friend or group record that FriendAgent holds for it. initData reads the conversation
 * service's list and rebuilds the shared data list that the adapter draws from. Conversations with
 * no matching record get no row and are deleted about 1.5 s later. initData runs again on
 * pull-to-refresh, on conversation-listener updates, on friend and group events, and once after
 * login if the service was not yet available. Tapping a row opens its chat screen and cancels its
 * notification; a long press offers pin or unpin and delete.
 */
package com.jalderix.mobile.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.FriendDelEvent;
import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.GroupEvent;
import com.quabevia.im.data.IMStatusEvent;
import com.quabevia.im.data.NewCountEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.util.YXTimeUtil;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.PullToRefreshView;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers as a conversation listener inside initData and as an event subscriber in onCreate;
 * onDestroy undoes both.
 */
public class MessageFragment2 extends BaseFragment implements IYWConversationListener, Subscriber<BaseEvent> {

    private static final String TAG = "MessageFragment";

    private View rootView;
    private View vLoading;
    private ListView lvMessage;
    private MyAdapter mAdapter;
    /**
     * Rows shown by MyAdapter, rebuilt in the service's list order on each initData; a list
     * position is used directly as an index here by the click handlers.
     */
    private List<ImMessage> data = new ArrayList<ImMessage>();
    private PullToRefreshView mPullToRefreshView;
    /**
     * Null until UMIMAgent hands one out; the click, dialog and delete code below use it directly,
     * so they rely on initData having set it.
     */
    private IYWConversationService conversationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three subscriptions are matched by the unsubscribes in onDestroy, and all their
        // events arrive in onEvent.
        FriendAgent.getInstance().subscribe(this);
        NotificationCenter.defaultCenter().subscribe(FriendDelEvent.class, this);
        NotificationCenter.defaultCenter().subscribe(GroupEvent.class, this);
        // Runs before any view exists, so vLoading and mAdapter are still null here; initData's
        // null checks cover that first call.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view outlives view recreation; a reused view is detached from its old
        // parent first, because Android throws if a view that still has a parent is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_message, null);
            vLoading = rootView.findViewById(R.id.tv_loading_msg);
            lvMessage = rootView.findViewById(R.id.lv_chat_record);
            mAdapter = new MyAdapter();
            lvMessage.setAdapter(mAdapter);
            // A transparent selector hides the default pressed highlight on rows.
            lvMessage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ImMessage m = data.get(position);
                        Intent intent = null;
                        // If type is none of 0, 1 or 2, intent stays null and this default id is
                        // kept.
                        int notifyId = 999;
                        switch (m.type) {
                            case 0:
                                intent = new Intent(getActivity(), NoticeActivity.class);
                                intent.putExtra("servicer", m.nickname);
                                intent.putExtra("servicer_id", m.uid);
                                // A uid longer than 10 characters loses its first two before
                                // parsing, e.g. "1234" gives 1234. A parse failure jumps to the
                                // catch, so navigation, unread reset and notification cancel are
                                // all skipped.
                                notifyId = Integer.parseInt(m.uid.length() > 10 ? m.uid.substring(2) : m.uid);
                                break;
                            case 1:
                                intent = UMIMAgent.getInstance().getIMKit().getChattingActivityIntent(m.imid);
                                intent.putExtra(YWAccountType.class.getSimpleName(), 2);
                                // The id keeps every character of uid after the first two, so that
                                // remainder must fit an int.
                                notifyId = Integer.parseInt(m.uid.substring(2));
                                break;
                            case 2:
                                // Group rows keep the group's numeric id in imid, so
                                // Long.parseLong must succeed here.
                                intent = UMIMAgent.getInstance().getIMKit().getTribeChattingActivityIntent(Long.parseLong(m.imid));
                                intent.putExtra(YWAccountType.class.getSimpleName(), 2);
                                notifyId = Integer.parseInt(m.imid.substring(2));
                                break;
                        }

                        // After opening the screen, the row's unread badge is cleared locally; the
                        // value from the service returns on the next initData.
                        gotoActivity(intent);
                        m.unreadCount = 0;
                        mAdapter.notifyDataSetChanged();
                        // Cancels the system notification whose id was derived in the switch
                        // above.
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifyId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Declared final so the dialog's click listeners can read the same row.
                    final ImMessage m = data.get(position);
                    final CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setNoTitle();
                    // The layout must be set before findViewById, or the buttons below would not
                    // exist yet.
                    dialog.setContentLayout(R.layout.dialog_item_frdlist);
                    Button btTop = dialog.findViewById(R.id.btn_top);
                    // The label follows the row's current pin state.
                    btTop.setText(m.isTop ? R.string.msg_top_cancel : R.string.msg_top);
                    dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Group rows are looked up by numeric id, type 0 rows by "custom" plus
                            // uid, and others by user id; delConversation repeats this lookup.
                            YWConversation conversation;
                            if (m.type == 2) {
                                conversation = conversationService.getTribeConversation(Long.parseLong(m.imid));
                            } else {
                                conversation = m.type == 0 ? conversationService.getConversationByConversationId("custom" + m.uid)
                                        : conversationService.getConversationByUserId(m.imid);
                            }
                            // Only the service state changes here; the row's isTop and its place
                            // in the list update when initData next runs.
                            if (m.isTop) {
                                conversationService.removeTopConversation(conversation);
                            } else {
                                conversationService.setTopConversation(conversation);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delConversation(m.type, m.uid, m.imid);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press so the normal item click does not
                    // also fire.
                    return true;
                }
            });
        }

        // Done on every view creation, including when rootView is reused, so the listener always
        // belongs to the current fragment instance.
        mPullToRefreshView = rootView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initData reads the list synchronously, so the refresh indicator can be stopped
                // right after it returns.
                initData();
                mPullToRefreshView.setRefreshing(false);
            }
        });

        // Covers the case where initData already got the service in onCreate, before vLoading
        // existed to be hidden.
        if (conversationService != null) {
            vLoading.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        FriendAgent.getInstance().unsubscribe(this);
        NotificationCenter.defaultCenter().unsubscribe(FriendDelEvent.class, this);
        NotificationCenter.defaultCenter().unsubscribe(GroupEvent.class, this);
        if (conversationService != null) {
            // The listener is only registered once a service exists, so removal is skipped when
            // there is none.
            conversationService.removeConversationListener(this);
        }
        super.onDestroy();
    }

    private void initData() {
        // When the service is still missing, a one-shot login callback is installed and the method
        // returns without touching data; the callback clears itself, adds the custom conversation,
        // and re-enters initData.
        if (conversationService == null) {
            conversationService = UMIMAgent.getInstance().getConversationService();
            if (conversationService == null) {
                NLog.d(TAG, "-----conversationService null");
                UMIMAgent.getInstance().setLoginCallBack(new UMIMAgent.LoginCallBack() {
                    @Override
                    public void onLoginSuccess() {
                        NLog.d(TAG, "-----onLoginSuccess");
                        UMIMAgent.getInstance().setLoginCallBack(null);
                        UMIMAgent.getInstance().addCustomConversation();
                        initData();
                    }
                });
                return;
            }
        }
        if (vLoading != null) {
            vLoading.setVisibility(View.GONE);
        }
        // A null list leaves the existing rows unchanged, but the listener is still registered
        // below.
        final List<YWConversation> list = conversationService.getConversationList();
        if (list != null) {
            NLog.d(TAG, "-----ConversationList %s", list.size());
            // Rows are rebuilt from scratch on each call, so the result does not depend on the
            // previous contents.
            data.clear();
            final List<YWConversation> listDel = new ArrayList<YWConversation>();
            for (YWConversation c : list) {
                ImMessage m = new ImMessage();
                YWConversationType type = c.getConversationType();
                String cid = c.getConversationId();
                m.isTop = c.isTop();
                m.content = c.getLatestContent();
                YWMessage message = c.getLastestMessage();
                // Only when the last message has a body and subtype 66 or 17 does the body's
                // summary replace the stored latest content.
                if (message != null && message.getMessageBody() != null &&
                        (message.getSubType() == 66
                                || (message.getSubType() == 17))) {
                    m.content = message.getMessageBody().getSummary();
                }
                m.time = YXTimeUtil.getChatTime(getActivity(), c.getLatestTimeInMillisecond());
                m.unreadCount = c.getUnreadCount();
                Friends f;
                if (type == YWConversationType.Custom) {
                    // Drops six leading characters, the length of the "custom" prefix used in
                    // lookups, e.g. "custom123" looks up imid "123".
                    f = FriendAgent.getInstance().getFrdByImid(cid.substring(6));
                    if (f == null) {
                        // A conversation without a matching friend is queued for deletion and gets
                        // no row.
                        listDel.add(c);
                        continue;
                    }
                    m.nickname = f.nickname;
                    m.head = f.head;
                    m.imid = f.imid;
                    m.uid = f.uid;
                    m.type = 0;
                } else if (type == YWConversationType.P2P) {
                    // P2P ids have their first eight characters dropped before the friend lookup.
                    f = FriendAgent.getInstance().getFrdByImid(cid.substring(8));
                    if (f == null) {
                        listDel.add(c);
                        continue;
                    }
                    m.nickname = f.nickname;
                    m.head = f.head;
                    m.imid = f.imid;
                    m.uid = f.uid;
                    m.type = 1;
                } else if (type == YWConversationType.Tribe) {
                    // Group ids have their first five characters dropped before the group lookup.
                    f = FriendAgent.getInstance().getGroup(cid.substring(5));
                    if (f == null) {
                        listDel.add(c);
                        continue;
                    }
                    m.nickname = f.nickname;
                    m.head = f.head;
                    m.imid = f.imid;
                    m.uid = f.uid;
                    m.type = 2;
                    m.groupHeads = f.groupHeads;
                    // For groups, the latest content is replaced by author plus text. A known
                    // member gets their group nickname as prefix, the current user gets a fixed
                    // self label, and anyone else gets the plain text. This overrides the summary
                    // chosen above.
                    String userid = c.getLatestMessageAuthorId();
                    String content = c.getLatestContent();
                    f = FriendAgent.getInstance().getGroupMeb(f, userid);
                    if (f != null) {
                        m.content = f.nickname + "：" + content;
                    } else if (TextUtils.equals(userid, UserConfApp.getImid(getActivity()))) {
                        m.content = "我：" + content;
                    } else {
                        m.content = content;
                    }
                }
                // A conversation of any other type is added with only the common fields set,
                // keeping type 0 and null names.
                data.add(m);
            }

            NLog.d(TAG, "-----ImMessage %s delList:%s", data.size(), listDel.size());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            if (mPullToRefreshView != null) {
                mPullToRefreshView.setRefreshing(false);
            }
            // Unmatched conversations are deleted 1500 ms later, through a Handler tied to the
            // looper of the thread running initData.
            if (listDel.size() > 0) {
                //del conversation
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delConversation(listDel);
                    }
                }, (long) (1.5 * 1000));
            } else {
                listDel.clear();
            }
        }
        // Called at the end of every initData that gets this far; onDestroy removes it.
        conversationService.addConversationListener(this);
    }

    class MyAdapter extends BaseAdapter {
        /**
         * Holds the collage view built for each group imid, so later binds re-add it instead of
         * building it again.
         */
        private Map<String, View> headsView = new HashMap<>();

        /**
         * Single-avatar options show the default head while loading, on an empty URI and on
         * failure.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageOnLoading(R.drawable.aliwx_head_default)
                .resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.aliwx_head_default)
                .showImageOnFail(R.drawable.aliwx_head_default)
                .build();

        /**
         * Collage tiles stay transparent while loading but fall back to the default head on an
         * empty URI or failure.
         */
        private DisplayImageOptions optionsGH = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageOnLoading(R.drawable.transparent)
                .resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.aliwx_head_default)
                .showImageOnFail(R.drawable.aliwx_head_default)
                .build();

        private int contentWidth;
        private IMSmilyCache smilyManager = IMSmilyCache.getInstance();
        private int defaultSmilySize = (int) getResources().getDimension(R.dimen.aliwx_smily_column_width);

        /**
         * Text width for ellipsizing is the screen width minus two column margins, the head size
         * and the right margin; e.g. 1080 − 2×20 − 100 − 40 = 900 px.
         */
        public MyAdapter() {
            int width = MessageFragment2.this.getResources().getDisplayMetrics().widthPixels;
            contentWidth = width - MessageFragment2.this.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin) * 2
                    - MessageFragment2.this.getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size)
                    - MessageFragment2.this.getResources().getDimensionPixelSize(R.dimen.aliwx_message_content_margin_right);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, matching how the click handlers index data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = RelativeLayout.inflate(MessageFragment2.this.getActivity(), R.layout.item_list_immsg, null);
                holder = new ViewHolder();
                holder.ivHead = convertView.findViewById(R.id.iv_head);
                holder.tvNickName = convertView.findViewById(R.id.tv_frd_name);
                holder.tvSortName = convertView.findViewById(R.id.tv_frd_sortname);
                holder.tvMsgDes = convertView.findViewById(R.id.tv_msg_des);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.tvUnRead = convertView.findViewById(R.id.tv_unread);
                holder.vGroupHead = convertView.findViewById(R.id.fl_group_head);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImMessage msg = data.get(position);

            // An avatar URL wins; a group without one gets a member collage; anything else gets a
            // text avatar on a background chosen by position.
            if (!TextUtils.isEmpty(msg.head)) {
                holder.ivHead.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(msg.head, holder.ivHead, options);
                holder.tvSortName.setText("");
                holder.tvSortName.setBackgroundResource(0);
                holder.vGroupHead.setVisibility(View.GONE);
            } else if (msg.type == 2) {
                holder.tvSortName.setText("");
                holder.tvSortName.setBackgroundResource(0);
                if (TextUtils.isEmpty(msg.head)) {
                    holder.ivHead.setVisibility(View.INVISIBLE);
                    holder.vGroupHead.setVisibility(View.VISIBLE);
                    initGroupHead(holder.vGroupHead, msg, optionsGH);
                } else {
                    holder.ivHead.setVisibility(View.VISIBLE);
                    holder.vGroupHead.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(msg.head, holder.ivHead, options);
                }
            } else {
                // Cancels any load still pending for this recycled view, so a late image cannot
                // overwrite the text avatar.
                ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
                holder.ivHead.setImageResource(0);
                holder.tvSortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
                // Shows the last two characters of the nickname, e.g. "Alexander" gives "er", and
                // a one-character name is shown whole.
                holder.tvSortName.setText(msg.nickname.substring(msg.nickname.length() < 2 ? 0 : msg.nickname.length() - 2));
                holder.vGroupHead.setVisibility(View.GONE);
            }
            holder.tvNickName.setText(msg.nickname);

            //内容
            holder.tvMsgDes.setText(msg.content);

            //显示内容
            if (msg.content != null && holder.tvMsgDes.getPaint() != null) {
                // The text is truncated to contentWidth before smiley spans are applied, so the
                // cut is measured on the raw text.
                CharSequence text = TextUtils.ellipsize(msg.content, holder.tvMsgDes.getPaint(),
                        contentWidth, holder.tvMsgDes.getEllipsize());
                holder.tvMsgDes.setText(smilyManager.getSmilySpan(MessageFragment2.this.getActivity(),
                        String.valueOf(text), defaultSmilySize, false));
            } else {
                holder.tvMsgDes.setText(smilyManager.getSmilySpan(MessageFragment2.this.getActivity(),
                        msg.content, defaultSmilySize, false));
            }

            holder.tvTime.setText(msg.time);
            // The badge is shown only for a positive count and hidden otherwise, so recycled rows
            // do not keep a stale number.
            if (msg.unreadCount > 0) {
                holder.tvUnRead.setVisibility(View.VISIBLE);
                holder.tvUnRead.setText(msg.unreadCount + "");
            } else {
                holder.tvUnRead.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void initGroupHead(FrameLayout vGroupHead, ImMessage frd, DisplayImageOptions options) {
            // Cleared first so the frame never holds two collages. A cached view is re-added; if
            // adding throws, the trace is printed and a new collage is built below.
            vGroupHead.removeAllViews();
            if (headsView.containsKey(frd.imid)) {
                try {
                    View v = headsView.get(frd.imid);
                    vGroupHead.removeView(v);
                    vGroupHead.addView(v);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int index = 0;
            // When a row has no head list, one is built from at most nine non-empty member heads
            // joined by commas, e.g. heads a, "", b give "a,b". With none, it becomes "".
            if (frd.groupHeads == null) {
                Friends group = FriendAgent.getInstance().getGroup(frd.imid);
                if (group == null) return;
                List<Friends> data = FriendAgent.getInstance().getGroupMebs(group);
                if (data == null) return;
                StringBuilder sb = new StringBuilder();
                for (Friends f : data) {
                    if (TextUtils.isEmpty(f.head) || index >= 9) continue;
                    sb.append(",").append(f.head);
                    index++;
                }
                if (index > 0) {
                    frd.groupHeads = sb.substring(1);
                } else {
                    frd.groupHeads = "";
                }
            }

            // Splitting "" gives one empty entry, so a group with no heads gets the one-tile
            // layout; counts other than 2 to 9 also keep that layout.
            String[] heads = frd.groupHeads.split(",");
            int resId = R.layout.item_group_head_1;
            index = heads.length;
            switch (index) {
                case 9:
                    resId = R.layout.item_group_head_9;
                    break;
                case 8:
                    resId = R.layout.item_group_head_8;
                    break;
                case 7:
                    resId = R.layout.item_group_head_7;
                    break;
                case 6:
                    resId = R.layout.item_group_head_6;
                    break;
                case 5:
                    resId = R.layout.item_group_head_5;
                    break;
                case 4:
                    resId = R.layout.item_group_head_4;
                    break;
                case 3:
                    resId = R.layout.item_group_head_3;
                    break;
                case 2:
                    resId = R.layout.item_group_head_2;
                    break;
            }
            RelativeLayout contentView = (RelativeLayout) RelativeLayout.inflate(vGroupHead.getContext(), resId, null);
            int count = contentView.getChildCount();
            // Walks the inflated layout's children and indexes heads by the same i, so each layout
            // must have exactly as many children as its head count.
            for (int i = 0; i < count; i++) {
                RoundedImageView iv = (RoundedImageView) contentView.getChildAt(i);
                String head = heads[i];
                if (TextUtils.isEmpty(head)) {
                    if (index < 2) {
                        // With a single empty head, the default group avatar is picked by imid mod
                        // 4, e.g. 1006 gives offset 2. This needs the four drawable ids to be
                        // consecutive after f0.
                        int pos = (int) (Long.parseLong(frd.imid) % 4);
                        iv.setImageResource(R.drawable.aliwx_default_group_avatar_f0 + pos);
                    } else {
                        iv.setImageResource(R.drawable.aliwx_head_default);
                    }
                } else {
                    ImageLoader.getInstance().displayImage(head, iv, options);
                }
            }
            // Cached before being attached, so the next bind for this group takes the early
            // return.
            headsView.put(frd.imid, contentView);
            vGroupHead.addView(contentView);
        }

        class ViewHolder {
            RoundedImageView ivHead;
            TextView tvNickName;
            TextView tvSortName;
            TextView tvMsgDes;
            TextView tvTime;
            TextView tvUnRead;
            FrameLayout vGroupHead;
        }

    }

    /**
     * Plain row record filled by initData and read by the adapter and click handlers.
     */
    class ImMessage {
        public String nickname;
        public String imid;
        public String uid;
        public String content;
        public String time;
        public String head;
        public String groupHeads;
        public int type; //0平台 1用户 2群
        public boolean isTop;
        public int unreadCount;
    }

    @Override
    public void onItemUpdated() {
        NLog.d(TAG, "-----onItemUpdated");
        // Any conversation change reported by the service triggers a full rebuild of the rows.
        initData();
    }

    @Override
    public void onEvent(BaseEvent event) {
        NLog.d(TAG, "onEvent %s", event);
        // Friend and group events rebuild all rows; an IMStatusEvent only redraws the existing
        // ones.
        if (event instanceof FriendEvent) {
            initData();
        } else if (event instanceof IMStatusEvent) {
            mAdapter.notifyDataSetChanged();
        } else if (event instanceof FriendDelEvent) {
            FriendDelEvent frd = (FriendDelEvent) event;
            // Deletes the conversation named by the event, then redraws; its row stays in data
            // until the next initData.
            delConversation(frd.type, frd.uid, frd.imid);
            mAdapter.notifyDataSetChanged();
        } else if (event instanceof GroupEvent) {
            initData();
        }
    }

    /**
     * 删除对话
     * @param uid
     * @param imid
     */
    private void delConversation(int type, String uid, String imid) {
        // Derives the notification id and looks up the conversation as the tap handler does, then
        // deletes it, cancels the notification and announces a NewCountEvent. Any failure, such as
        // a parse error, is printed and skips the remaining steps.
        try {
            int notifyId;
            YWConversation conversation;
            if (type == 2) {
                notifyId = Integer.parseInt(imid.substring(2));
                conversation = conversationService.getTribeConversation(Long.parseLong(imid));
            } else {
                notifyId = Integer.parseInt(uid.length() > 10 ? uid.substring(2) : uid);
                conversation = type == 0 ? conversationService.getConversationByConversationId("custom" + uid)
                        : conversationService.getConversationByUserId(imid);
            }
            conversationService.deleteConversation(conversation);
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
            NotificationCenter.defaultCenter().publish(new NewCountEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除对话
     * @param listDel
     */
    private void delConversation(List<YWConversation> listDel) {
        // A single try wraps the loop, so one failed delete stops the conversations after it from
        // being deleted.
        try {
            for (YWConversation conversation : listDel) {
                conversationService.deleteConversation(conversation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
