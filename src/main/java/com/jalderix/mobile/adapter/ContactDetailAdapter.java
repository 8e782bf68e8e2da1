/*
 * Lists one row per phone number of a single contact and handles taps on each row. onDataChanged
 * stores the contact, looks up each number with FriendAgent to find an IM id, and returns the
 * numbers that have none. Tapping a row checks the number and the network, then opens
 * CallWaitActivity for that number. Tapping the message icon opens an IM chat when the number has
 * an IM id, or else an SMS invitation. onDataChanged must run before any row tap, since that path
 * writes to mContactInfo.
 */
package com.jalderix.mobile.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccountType;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;

import java.util.ArrayList;

public class ContactDetailAdapter extends BaseAdapter {

    /**
     * Set by onDataChanged; a row tap overwrites its displayPhone with the tapped number before
     * handing it to the call screen.
     */
    public ContactInfo mContactInfo;

    private ArrayList<ViewItem> mItems = new ArrayList<>();

    /**
     * imid stays null when no friend matches the number, and that null selects the invite path on
     * a message tap.
     */
    class ViewItem {
        String phone;
        String imid;
    }

    /**
     * Returns every number with no friend entry, each preceded by a comma: for p1 and p2 where
     * only p2 is a friend, the result is ",p1". The result is empty when every number is a friend
     * or there are no numbers.
     */
    public String onDataChanged(ContactInfo info) {
        mContactInfo = info;
        StringBuilder sb = new StringBuilder();
        mItems.clear();

        ViewItem item;
        for (String p : info.phones) {
            item = new ViewItem();
            item.phone = p;
            Friends f = FriendAgent.getInstance().getFriendByUid(p);
            if (f != null) {
                item.imid = f.imid;
            } else {
                sb.append("," + p);
            }
            mItems.add(item);
        }
        notifyDataSetChanged();

        return sb.toString();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.item_list_contact_detail_phone, null);

            holder = new ViewHolder();
            holder.tvPhone = convertView
                    .findViewById(R.id.tv_phone);
            holder.tvArea = convertView.findViewById(R.id.tv_area);
            holder.rlItem = convertView.findViewById(R.id.rlyt_item);
            // Both clickable views share clickLis, which tells them apart by view id.
            holder.rlItem.setOnClickListener(clickLis);
            holder.ivMsg = convertView.findViewById(R.id.iv_msg);
            holder.ivMsg.setOnClickListener(clickLis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewItem item = mItems.get(position);

        // The share icon marks numbers without an IM id and the message icon marks those with one.
        holder.ivMsg.setImageResource(TextUtils.isEmpty(item.imid) ? R.drawable.ic_share
                : R.drawable.ic_msg_item);
        // clickLis reads the whole ViewItem from the icon, but only the number string from the
        // row.
        holder.ivMsg.setTag(item);
        holder.rlItem.setTag(item.phone);
        holder.tvPhone.setText(item.phone);
        holder.tvArea.setText(LocatHelper.getInstance().getArea(item.phone));

        return convertView;
    }

    private static class ViewHolder {
        View rlItem;

        TextView tvPhone;
        TextView tvArea;
        ImageView ivMsg;
    }

    /**
     * Created with the adapter and shared by every row.
     */
    OnClickListener clickLis = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlyt_item:
                    String phone = String.valueOf(v.getTag());
                    // An invalid number shows tip_errorphone and a missing network shows
                    // net_error; only a valid number with a network starts the call screen.
                    if (PhoneUtil.checkPhone(phone)) {
                        if (SystemUtil.isNetworkAvailable()) {
                            Intent intent = new Intent(v.getContext(),
                                    CallWaitActivity.class);
                            mContactInfo.displayPhone = phone;
                            intent.putExtra("conatct", mContactInfo);
                            v.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(v.getContext(), R.string.net_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(v.getContext(), R.string.tip_errorphone,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_msg:
                    ViewItem item = (ViewItem) v.getTag();
                    try {
                        if (!TextUtils.isEmpty(item.imid)) {
                            // The chat intent gets the YWAccountType extra set to 2 before it is
                            // started.
                            Intent chatIntent = UMIMAgent.getInstance().getIMKit()
                                    .getChattingActivityIntent(item.imid);
                            chatIntent.putExtra(
                                    YWAccountType.class.getSimpleName(), 2);
                            v.getContext().startActivity(chatIntent);
                        } else {
                            // With no invite text, the invite URL is only shown as a toast;
                            // otherwise an SMS composer opens to this number with the invite text
                            // as its body.
                            String msg = OtherConfApp.rcmdPojo.invite_msg;
                            if (TextUtils.isEmpty(msg)) {
                                msg = OtherConfApp.rcmdPojo.invite_url;
                                Toast.makeText(v.getContext(), msg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Uri smsToUri = Uri.parse("smsto:" + item.phone);
                                Intent smsIntent = new Intent(
                                        Intent.ACTION_SENDTO, smsToUri);
                                smsIntent.putExtra("sms_body", msg);
                                v.getContext().startActivity(smsIntent);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while building or starting either intent is printed, and
                        // the tap then does nothing more.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
