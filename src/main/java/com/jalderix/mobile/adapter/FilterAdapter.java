/*
 * Shows a flat list of contact search results. onDataChanged keeps the caller's list and redraws.
 * getView binds each row's photo or initials placeholder, then uses searchType to pick which field
 * goes to setShortText with the search key. Unlike ContactChooseAdapter, it has no letter headers,
 * dividers or selection state.
 */
package com.jalderix.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself, not a copy; it is null until onDataChanged, and getCount
	 * reports 0 until then.
	 */
	private List<ContactInfo> mListData;

	public void onDataChanged(List<ContactInfo> data) {
		mListData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public ContactInfo getItem(int location) {
		return mListData.get(location);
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
					R.layout.item_list_filter, null);
			holder = new ViewHolder();

			holder.ivHead = convertView
					.findViewById(R.id.iv_head);
			holder.nameTextView = convertView
					.findViewById(R.id.tv_filter_name);
			holder.phoneTextView = convertView
					.findViewById(R.id.tv_filter_phone);
			holder.sortName = convertView
					.findViewById(R.id.tv_contact_sortname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactInfo info = getItem(position);

		try {
			// Only a numeric contact id can address the photo; any other id shows the placeholder.
			if (info.photoId > 0 && String.valueOf(info.id).matches("\\d+")) {
				// The photo loads through the shared ImageLoader with the options below.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(info.id));

				ImageLoader.getInstance().displayImage(uri.toString(),
						holder.ivHead, options);
				// Clears the initials and placeholder background that a recycled row may still
				// carry from a contact without a photo.
				holder.sortName.setText("");
				holder.sortName.setBackgroundResource(0);
			} else {
				// Drops the photo left by a recycled row, or still loading for it, so the
				// placeholder background and text show through.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
				holder.ivHead.setImageResource(0);
				// The drawable chosen by position becomes the text view's background behind the
				// initials.
				holder.sortName.setBackgroundResource(ContactManager
						.getInstance().getDefaultHead(position));
				// Shows the last two characters of the name, or the whole name if it is shorter. A
				// null name shows no text.
				holder.sortName.setText(info.displayName == null ? "" : info.displayName
						.substring(info.displayName.length() < 2 ? 0
								: info.displayName.length() - 2));
			}

			// The matched field goes to setShortText with the search key, and the other field gets
			// plain text.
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
				holder.phoneTextView.setShortText(info.displayPhone,
						info.searchKey);
				break;
			}
		} catch (Exception e) {
			// An exception is printed, and the row is returned as far as it was bound.
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		RoundedImageView ivHead;
		ColorTextView nameTextView;
		ColorTextView phoneTextView;
		TextView sortName;
	}

	/**
	 * Caches photos in memory and on disk, and shows ic_direct_photo for an empty URI or a failed
	 * load.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_direct_photo)
			.showImageOnFail(R.drawable.ic_direct_photo).build();
}
