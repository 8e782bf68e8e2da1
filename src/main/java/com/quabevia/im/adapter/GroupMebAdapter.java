/*
 * Backs a contact list with a list of Friends. Rows get one of three headers: the first row shows
 * the group header, rows with a letter in alpha show a letter header, and rows whose alpha is a
 * space show a plain divider. onDataChanged replaces the list, rebuilds a letter-to-position index
 * and refreshes the view; getAlphaIndexed reads that index so a caller can jump to a letter.
 * getView recycles rows through a ViewHolder kept as the view tag, and loads avatars through
 * ImageLoader.
 */
package com.quabevia.im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GroupMebAdapter extends BaseAdapter {

    /**
     * 存放存在的汉语拼音首字母和与之对应的列表位置
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    private List<Friends> data;
    private DisplayImageOptions options;

    public GroupMebAdapter() {
        // Avatars are cached in memory and on disk, and the default head drawable stands in for an
        // empty URL or a failed load.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.aliwx_head_default).showImageOnFail(R.drawable.aliwx_head_default).build();
    }

    /**
     * ary must not be null, because its iterator is read at once; the adapter keeps this reference
     * as its list.
     */
    public void onDataChanged(List<Friends> ary) {
        this.data = ary;
        alphaIndexer.clear();

        // i counts every item, skipped ones included, so stored values are real list positions.
        // Because put overwrites, a repeated letter keeps its last position: for alphas ' ', 'A',
        // 'A', 'B' the index becomes A→2, B→3.
        int i = 0;

        for (Iterator<Friends> iterator = data.iterator(); iterator
                .hasNext(); i++) {
            Friends item = iterator.next();
            if (item.alpha == ' ') {
                continue;
            }
            alphaIndexer.put(String.valueOf(item.alpha), i);
        }
        notifyDataSetChanged();
    }

    public int getAlphaIndexed(String alpha) {
        if (alphaIndexer == null || !alphaIndexer.containsKey(alpha)) {
            // -10 means no row carries that letter, so callers must check for it before using the
            // result as a position.
            return -10;
        }
        return alphaIndexer.get(alpha);
    }

    @Override
    public int getCount() {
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; the holder caches its child
        // views and is stored as the view tag.
        if (convertView == null) {
            convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_group_meb, null);
            viewHolder = new ViewHolder();
            viewHolder.groupline = convertView.findViewById(R.id.line_list_gl);
            viewHolder.groupl = convertView.findViewById(R.id.tv_groupl);
            viewHolder.alphaTextView = (TextView) convertView
                    .findViewById(R.id.tv_letter);
            viewHolder.lineLetter = convertView
                    .findViewById(R.id.line_letter);
            viewHolder.lineList = convertView.findViewById(R.id.line_list);
            viewHolder.photoImageView = (RoundedImageView) convertView
                    .findViewById(R.id.iv_frd_photo);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.tv_frd_name);
            viewHolder.sortName = (TextView) convertView.findViewById(R.id.tv_frd_sortname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Friends f = getItem(position);
        // Every branch sets all five header and divider views, so a recycled row never keeps the
        // layout of the row it showed before. Row 0 shows the group header whatever its alpha is.
        if (position == 0) {
            viewHolder.groupl.setVisibility(View.VISIBLE);
            viewHolder.groupline.setVisibility(View.VISIBLE);
            viewHolder.lineLetter.setVisibility(View.GONE);
            viewHolder.alphaTextView.setVisibility(View.GONE);
            viewHolder.lineList.setVisibility(View.GONE);
        } else {
            if (f.alpha == ' ') {
                viewHolder.groupl.setVisibility(View.GONE);
                viewHolder.groupline.setVisibility(View.GONE);
                viewHolder.lineLetter.setVisibility(View.GONE);
                viewHolder.alphaTextView.setVisibility(View.GONE);
                viewHolder.lineList.setVisibility(View.VISIBLE);
            } else {
                viewHolder.groupl.setVisibility(View.GONE);
                viewHolder.groupline.setVisibility(View.GONE);
                viewHolder.lineLetter.setVisibility(View.VISIBLE);
                viewHolder.alphaTextView.setVisibility(View.VISIBLE);
                viewHolder.lineList.setVisibility(View.GONE);
                viewHolder.alphaTextView.setText(String.valueOf(f.alpha));
            }
        }

        // With no head URL the image is cleared and the nickname's last two characters are drawn
        // on a background chosen by position: "Alice" shows "ce" and "A" shows "A". Otherwise the
        // text and background are cleared, so a recycled row shows only the loaded image.
        if(TextUtils.isEmpty(f.head)) {
            viewHolder.photoImageView.setImageResource(0);
            viewHolder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
            viewHolder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
        } else {
            ImageLoader.getInstance().displayImage(f.head,viewHolder.photoImageView, options);
            viewHolder.sortName.setText("");
            viewHolder.sortName.setBackgroundResource(0);
        }
        viewHolder.nameTextView.setText(f.nickname);
        return convertView;
    }


    private static class ViewHolder {
        TextView alphaTextView;
        View groupl;
        View groupline;
        TextView nameTextView;
        RoundedImageView photoImageView;
        View lineLetter;
        View lineList;
        TextView sortName;

    }

    /**
     * Flips the clicked view's selected state on each click.
     */
    View.OnClickListener clickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };
}
