/*
 * Feeds a contact-picker list. onDataChanged turns a sorted contact list into rows, marks the
 * first contact of each run of equal alpha as a letter-header row, and records that row's position
 * for getAlphaIndexed. getView binds each row's header, divider, photo or initials, and selection
 * mark; the mark's state comes from selectPhones, which changeState edits. setSearchMode switches
 * every row to a flat layout with a phone line and the matched text passed to setShortText. The
 * listener from setCheckLis goes on each selection icon, which carries the row's ContactInfo as
 * its tag.
 */
package com.jalderix.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactChooseAdapter extends BaseAdapter {

    /**
     * Null until the first onDataChanged, so getCount reports 0 before then.
     */
    private ArrayList<ViewItem> mItems;
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    /**
     * Only membership matters: present keys are selected, and every stored value is true.
     */
    private HashMap<String, Boolean> selectPhones = new HashMap<String, Boolean>();

    private boolean mIsSearch;

    private OnClickListener listener;

    /**
     * getView attaches the listener only when it inflates a new row, not on reuse, so this must be
     * called before rows are created.
     */
    public void setCheckLis(OnClickListener lis) {
        listener = lis;
    }

    /**
     * Adding a present key or removing an absent one leaves the set unchanged, but the list still
     * redraws. getView looks rows up by info.id, so a row shows selected only when num is that
     * contact's id.
     */
    public void changeState(String num, boolean add) {
        if (add)
            selectPhones.put(num, true);
        else
            selectPhones.remove(num);
        this.notifyDataSetChanged();
    }

    public ContactChooseAdapter() {
    }

    /**
     * Expects contacts with equal alpha to sit together, because only a change from the previous
     * contact starts a header. For alphas A, A, B the rows become header, info, header, and the
     * index maps A to 0 and B to 2. A letter that comes back in a later separate run has its index
     * overwritten by that run.
     */
    public void onDataChanged(List<ContactInfo> info) {
        mItems = new ArrayList<ViewItem>();
        alphaIndexer.clear();

        ViewItem item;
        int size = info.size();
        // Starting at a space makes the first contact a header unless its own alpha is a space.
        char lastAlpha = ' ';
        ContactInfo contactInfo;
        for (int i = 0; i < size; i++) {
            contactInfo = info.get(i);
            if (contactInfo.alpha != lastAlpha) {
                alphaIndexer.put(String.valueOf(contactInfo.alpha), i);
                lastAlpha = contactInfo.alpha;
                item = new ViewItem(contactInfo, ViewItem.TYPE_ALPHA);
            } else {
                item = new ViewItem(contactInfo, ViewItem.TYPE_INFO);
            }
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty key leaves search mode and any other key enters it; no redraw happens here.
     */
    public void setSearchMode(String key) {
        this.mIsSearch = !TextUtils.isEmpty(key);
    }

    /**
     * Returns -10 for a letter that has no header row, such as Q when no contact's alpha is Q.
     */
    public int getAlphaIndexed(String alpha) {
        if (alphaIndexer != null) {
            if (alphaIndexer.containsKey(alpha)) {
                return alphaIndexer.get(alpha);
            } else {
                return -10;
            }
        } else {
            return -10;
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return mItems.get(position).info;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_contact_choose, null);
            holder = new ViewHolder();
            holder.alphaTextView = convertView
                    .findViewById(R.id.tv_letter);
            holder.lineLetter = convertView.findViewById(R.id.line_letter);
            holder.lineList = convertView.findViewById(R.id.line_list);
            holder.photoImageView = convertView
                    .findViewById(R.id.iv_contact_photo);
            holder.nameTextView = convertView
                    .findViewById(R.id.tv_contact_name);
            holder.phoneTextView = convertView
                    .findViewById(R.id.tv_contact_phone);
            holder.sortName = convertView
                    .findViewById(R.id.tv_contact_sortname);
            holder.ivSelect = convertView
                    .findViewById(R.id.iv_select);
            holder.ivSelect.setOnClickListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewItem item = mItems.get(position);
        ContactInfo info = item.info;

        holder.ivSelect.setVisibility(View.VISIBLE);
        // The listener set through setCheckLis reads the contact from this tag.
        holder.ivSelect.setTag(info);
        holder.ivSelect.setSelected(selectPhones.containsKey(info.id));

        // In search mode every row is drawn as a plain row, so headers never show; the divider is
        // hidden only above the first row.
        if (mIsSearch || item.viewType == ViewItem.TYPE_INFO) {
            holder.alphaTextView.setVisibility(View.GONE);
            holder.lineLetter.setVisibility(View.GONE);

            if (position == 0) {
                holder.lineList.setVisibility(View.GONE);
            } else {
                holder.lineList.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lineLetter.setVisibility(View.VISIBLE);
            holder.lineList.setVisibility(View.GONE);
            holder.alphaTextView.setVisibility(View.VISIBLE);
            holder.alphaTextView.setText(info.alpha + "");
        }

        try {
            if (info.photoId > 0) {
                // A non-numeric id throws here, and the catch below then skips the rest of this
                // row's binding.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(info.id));

                ImageLoader.getInstance().displayImage(uri.toString(),
                        holder.photoImageView, options);
                holder.sortName.setText("");
            } else {
                // Without a photo the default head chosen by position is shown with the name's
                // last two characters: Alice shows ce, and a one-letter name shows whole.
                holder.photoImageView.setImageResource(ContactManager
                        .getInstance().getDefaultHead(position));
                holder.sortName.setText(info.displayName.substring(info.displayName.length() < 2 ? 0
                        : info.displayName.length() - 2));
            }

            // searchType picks which field goes to setShortText with the search key, and the phone
            // line is shown; outside search only the name shows.
            if (mIsSearch) {
                switch (info.searchType) {
                    case SearchByNull:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                    case SearchByName:
                        holder.nameTextView.setShortText(info.displayName,
                                info.searchKey);
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                    case SearchByPhoneNumber:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setShortText(info.displayPhone, info.searchKey);
                        break;
                }
                holder.phoneTextView.setVisibility(View.VISIBLE);
            } else {
                holder.nameTextView.setText(info.displayName);
                holder.phoneTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * One row: the contact, and whether it is drawn as a letter header (TYPE_ALPHA) or a plain row
     * (TYPE_INFO).
     */
    private static class ViewItem {
        ContactInfo info;
        int viewType;

        ViewItem(ContactInfo info, int type) {
            this.info = info;
            this.viewType = type;
        }

        static final int TYPE_ALPHA = 1;
        static final int TYPE_INFO = 2;
    }

    private class ViewHolder {
        TextView alphaTextView;
        RoundedImageView photoImageView;
        ColorTextView nameTextView;
        ColorTextView phoneTextView;
        View lineLetter;
        View lineList;
        TextView sortName;
        ImageView ivSelect;
    }

    /**
     * Used for every photo load: caches in memory and on disk, and shows ic_direct_photo for an
     * empty URI or a failed load.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_direct_photo)
            .showImageOnFail(R.drawable.ic_direct_photo).build();
}
