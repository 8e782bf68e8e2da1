/*
 * Backs a friend-picker list that has letter section headers and two selection modes.
 * onDataChanged supplies the full list and the friends chosen earlier, and rebuilds the
 * letter-to-row index that getAlphaIndexed reads. In the default multi-select mode, the shared
 * click listener adds or removes the tapped row's Friends in dataChoose, which getChoose exposes.
 * After setAssign, clicks instead record a single row position in curPosition, and getAssign reads
 * that row back as a uid. getView reads both lists and curPosition each time a row is bound, so
 * the selection shown always follows this state and not any leftover state of a recycled view.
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
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FrdsChooseAdapter extends BaseAdapter {

    /**
     * Rows shown in order; getItem and getAssign need onDataChanged to have supplied it first,
     * while getCount treats null as empty.
     */
    private List<Friends> data;

    /**
     * Friends chosen before this screen; getView shows their rows as selected and locked.
     */
    private List<Friends> dataChosen;

    /**
     * Friends ticked in this session, created on the first multi-select click, so getChoose
     * returns null until a row is clicked.
     */
    private List<Friends> dataChoose;

    /**
     * Single-pick mode; nothing in this class sets it back to false.
     */
    private boolean isAssign;

    /**
     * Picked row in single-pick mode; 0 means no pick, because row 0 is disabled in that mode and
     * can never be clicked.
     */
    private int curPosition;

    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    /**
     * Images are cached in memory and on disk, and the default head is shown for an empty URI or a
     * failed load.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .cacheInMemory(true).showImageForEmptyUri(R.drawable.ic_default_head)
            .showImageOnFail(R.drawable.ic_default_head).build();

    /**
     * Keeps the given lists themselves. Only rows whose alpha is not a space are indexed, and a
     * repeated letter maps to the last row that carries it. Entries from earlier calls are dropped.
     */
    public void onDataChanged(List<Friends> list, List<Friends> listCh) {
        data = list;
        dataChosen = listCh;
        alphaIndexer.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Friends info = list.get(i);
            if (info.alpha != ' ') {
                alphaIndexer.put(String.valueOf(info.alpha), i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -10 for a letter that has no header row, for example a letter that no friend's alpha
     * carries.
     */
    public int getAlphaIndexed(String alpha) {
        if (alphaIndexer != null && alphaIndexer.containsKey(alpha)) {
            return alphaIndexer.get(alpha);
        } else {
            return -10;
        }
    }

    public void setAssign() {
        isAssign = true;
    }

    /**
     * Returns null until a row other than 0 has been clicked in single-pick mode.
     */
    public String getAssign() {
        return curPosition == 0 ? null : data.get(curPosition).uid;
    }

    public List<Friends> getChoose() {
        return dataChoose;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder and the click listener are set up only when a view is inflated; recycled
        // views reuse them through the tag.
        if (convertView == null) {
            convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_frd_choose,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.superior = convertView.findViewById(R.id.tv_superior);
            viewHolder.lineSuperior = convertView.findViewById(R.id.line_superior);
            viewHolder.alphaTextView = (TextView) convertView.findViewById(R.id.tv_letter);
            viewHolder.lineLetter = convertView.findViewById(R.id.line_letter);
            viewHolder.lineList = convertView.findViewById(R.id.line_list);
            viewHolder.photoImageView = (RoundedImageView) convertView
                    .findViewById(R.id.iv_frd_photo);
            viewHolder.nameTextView = (ColorTextView) convertView.findViewById(R.id.tv_frd_name);
            viewHolder.sortName = (TextView) convertView.findViewById(R.id.tv_frd_sortname);
            viewHolder.choose = convertView.findViewById(R.id.iv_frd_choose);
            viewHolder.item = convertView.findViewById(R.id.rlyt_item);
            viewHolder.item.setOnClickListener(clickLis);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Friends f = getItem(position);
        // The tag is the Integer position in single-pick mode and the Friends otherwise, matching
        // how clickLis reads it; setAssign must therefore run before rows are bound.
        viewHolder.item.setTag(isAssign ? position : f);
        // A father-type friend in the first row gets the superior header instead of a letter
        // header.
        if (position == 0 && f.type == FieldFriends.TYPE_FATHER) {
            viewHolder.superior.setVisibility(View.VISIBLE);
            viewHolder.lineSuperior.setVisibility(View.VISIBLE);
            viewHolder.lineLetter.setVisibility(View.GONE);
            viewHolder.alphaTextView.setVisibility(View.GONE);
            viewHolder.lineList.setVisibility(View.GONE);
        } else {
            // A space alpha marks a row with no header, which shows the list divider instead.
            if (f.alpha == ' ') {
                viewHolder.lineSuperior.setVisibility(View.GONE);
                viewHolder.superior.setVisibility(View.GONE);
                viewHolder.lineLetter.setVisibility(View.GONE);
                viewHolder.alphaTextView.setVisibility(View.GONE);
                viewHolder.lineList.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineSuperior.setVisibility(View.GONE);
                viewHolder.superior.setVisibility(View.GONE);
                viewHolder.lineLetter.setVisibility(View.VISIBLE);
                viewHolder.alphaTextView.setVisibility(View.VISIBLE);
                viewHolder.lineList.setVisibility(View.GONE);
                viewHolder.alphaTextView.setText(String.valueOf(f.alpha));
            }
        }
        if (!TextUtils.isEmpty(f.head)) {
            ImageLoader.getInstance().displayImage(f.head, viewHolder.photoImageView, options);
            viewHolder.sortName.setText("");
            viewHolder.sortName.setBackgroundResource(0);
        } else {
            // Clears any image left on a recycled view and shows a colored background chosen by
            // position, with the last two characters of the nickname as text: "abcd" shows "cd",
            // and "a" shows "a".
            viewHolder.photoImageView.setImageResource(0);
            viewHolder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(
                    position));
            viewHolder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname
                    .length() - 2));
        }
        viewHolder.nameTextView.setText(f.nickname);
        if (isAssign) {
            // Row 0 is never pickable in single-pick mode.
            if (position == 0) {
                viewHolder.item.setEnabled(false);
                viewHolder.choose.setEnabled(false);
                viewHolder.choose.setSelected(false);
            } else {
                viewHolder.item.setEnabled(true);
                viewHolder.choose.setEnabled(true);
                viewHolder.choose.setSelected(curPosition == position);
            }
        } else {
            // Friends already in dataChosen, matched by uid, show as selected and are disabled so
            // they cannot be toggled.
            if (isChosen(f)) {
                viewHolder.item.setEnabled(false);
                viewHolder.choose.setEnabled(false);
                viewHolder.choose.setSelected(true);
            } else {
                viewHolder.item.setEnabled(true);
                viewHolder.choose.setEnabled(true);
                // The click toggles the row's own selected state, so a recycled row takes this
                // friend's state too.
                viewHolder.item.setSelected(isChoosing(f));
                viewHolder.choose.setSelected(isChoosing(f));
            }
        }
        return convertView;
    }

    /**
     * One listener instance is shared by every row; it tells the two modes apart by isAssign and
     * by the kind of tag.
     */
    View.OnClickListener clickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAssign) {
                v.setSelected(true);
                int temp = Integer.parseInt(String.valueOf(v.getTag()));
                // Redraws only when the pick moves, so the previously picked row is rebound and
                // loses its selected state.
                if (temp != curPosition) {
                    curPosition = temp;
                    notifyDataSetChanged();
                }
            } else {
                // The view's selected state is toggled first, and then the list follows it: the
                // tapped friend is added when the row becomes selected and removed when it is
                // cleared.
                v.setSelected(!v.isSelected());
                if (dataChoose == null) {
                    dataChoose = new ArrayList<Friends>();
                }
                if (v.isSelected()) {
                    dataChoose.add((Friends) v.getTag());
                } else {
                    dataChoose.remove((Friends) v.getTag());
                }
            }
        }
    };

    /**
     * Linear scan by uid; returns false when dataChosen is null.
     */
    private boolean isChosen(Friends fr) {
        boolean result = false;
        if (dataChosen != null) {
            Iterator<Friends> iterator = dataChosen.iterator();
            while (iterator.hasNext()) {
                Friends f = iterator.next();
                if (f.uid.equals(fr.uid)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same uid scan over dataChoose; returns false when nothing has been clicked yet.
     */
    private boolean isChoosing(Friends fr) {
        boolean result = false;
        if (dataChoose != null) {
            Iterator<Friends> iterator = dataChoose.iterator();
            while (iterator.hasNext()) {
                Friends f = iterator.next();
                if (f.uid.equals(fr.uid)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Caches a row's child views so that findViewById runs only once per inflated view.
     */
    private static class ViewHolder {
        View superior;
        View lineSuperior;
        TextView alphaTextView;
        View lineLetter;
        View lineList;
        RoundedImageView photoImageView;
        ColorTextView nameTextView;
        TextView sortName;
        View choose;
        View item;
    }
}
