/*
 * onCreate reads the account's name and uid from the extras, and loadNotices fills the notices
 * list from the message provider, oldest first, with each time already formatted. Every matching
 * row is then marked read, using the same WHERE clause and arguments, and the list is shown
 * scrolled to the newest entry. The notices list is filled once, before the adapter is attached,
 * and is not changed afterwards. A tap on a row that has a URL opens WebViewActivity with it.
 */
package com.jalderix.mobile.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one subscription account ("servicer" its name, "servicer_id" its uid) to the
 * logged-in user, newest last; opening the screen marks them read. A message with an action URL
 * opens it in WebViewActivity.
 */
public class NoticeActivity extends BaseActivity {
	/**
	 * FIELD_DATA must hold the account's uid and FIELD_ACCOUNT_ID the logged-in user; the query
	 * and the update both pass their arguments in that order.
	 */
	private static final String WHERE = FieldMessage.FIELD_DATA + "=? AND " + FieldMessage.FIELD_ACCOUNT_ID + "=?";

	private final List<Notice> notices = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// The title resource is replaced by the account name on the next line; passing this makes
		// the back icon call onClick, which finishes the screen.
		setTitle(R.string.frd_subscription, R.drawable.ic_back, 0, this);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("servicer"));

		String[] args = new String[] { getIntent().getStringExtra("servicer_id"), UserConfApp.getUid(this) };
		loadNotices(args);
		ContentValues values = new ContentValues();
		values.put(FieldMessage.FIELD_READ, 1);
		// This runs after loading and marks read every message of this account for this user,
		// including those just loaded.
		getContentResolver().update(FieldMessage.CONTENT_URI, values, WHERE, args);

		ListView lvNotice = findViewById(R.id.lv_notice);
		lvNotice.setAdapter(new NoticeAdapter());
		// The list is ordered oldest first, so its last position is the newest message.
		lvNotice.setSelection(notices.size() - 1);
		lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = notices.get(position).actionUrl;
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(NoticeActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					gotoActivity(intent);
				}
			}
		});
	}

	private void loadNotices(String[] args) {
		// Sorting by date with the id breaking ties keeps messages with the same date in insertion
		// order, so the last row is the newest.
		Cursor c = getContentResolver().query(FieldMessage.CONTENT_URI,
				new String[] { FieldMessage.FIELD_TITLE, FieldMessage.FIELD_DESCRIBE, FieldMessage.FIELD_ACTION_URL,
						FieldMessage.FIELD_DATE2, FieldMessage.FIELD_DATE },
				WHERE, args, FieldMessage.FIELD_DATE + " ASC, " + FieldMessage.FIELD_ID + " ASC");
		if (c == null) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		while (c.moveToNext()) {
			Notice n = new Notice();
			n.title = c.getString(0);
			n.describe = c.getString(1);
			n.actionUrl = c.getString(2);
			// FIELD_DATE2 is used when it is present and FIELD_DATE otherwise; the millisecond
			// value is shown as "yyyy-MM-dd HH:mm" in the default locale.
			n.time = sdf.format(new Date(c.isNull(3) ? c.getLong(4) : c.getLong(3)));
			notices.add(n);
		}
		c.close();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private static class Notice {
		String title;
		String describe;
		String actionUrl;
		String time;
	}

	/**
	 * An inner class, so it reads the activity's notices list directly.
	 */
	class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Notice getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled through convertView and built on the platform's two-line item
				// layout.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			Notice n = getItem(position);
			// With a title, the first line shows the title and the second the description and then
			// the time on a new line; without one, the description moves up and the second line
			// shows only the time.
			boolean hasTitle = !TextUtils.isEmpty(n.title);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(hasTitle ? n.title : n.describe);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(hasTitle ? n.describe + "\n" + n.time : n.time);
			return convertView;
		}
	}
}
