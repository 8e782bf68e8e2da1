/*
 * Lists the accounts passed in the "data" extra as a serialized ArrayList<UserInfo>. Each row
 * shows an entry's uid and pwd after RC4 decryption with the key from SystemConfApp.getPwdKey. A
 * missing or empty list closes the screen at once. The inner adapter reads the activity's users
 * field directly. Every click routed to onClick, such as the title icon registered through
 * setTitle, closes the activity.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.SystemConfApp;
import com.jalderix.mobile.protocol.pojo.UserInfo;
import com.jalderix.mobile.util.Encrypt;

import java.util.ArrayList;

public class FindResultActivity extends BaseActivity {
	private ArrayList<UserInfo> users;
	private MyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_findresult);
		
		setTitle(R.string.find_title, R.drawable.ic_back, 0, this);
		ListView lvFind = findViewById(R.id.lv_find);
		
		// This is an unchecked cast, so the caller must put an ArrayList<UserInfo> under "data".
		users = (ArrayList<UserInfo>) getIntent().getSerializableExtra("data");
		// The adapter is bound only for a non-empty list. Otherwise the activity finishes with the
		// list still empty.
		if(users != null && users.size() > 0) {
			adapter = new MyAdapter();
			lvFind.setAdapter(adapter);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates item_list_find and caches both text views in a ViewHolder tag. A
			// recycled row reuses that tag instead of looking the views up again.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = RelativeLayout.inflate(FindResultActivity.this, R.layout.item_list_find, null);
				holder.tvAct = convertView.findViewById(R.id.tv_act);
				holder.tvPwd = convertView.findViewById(R.id.tv_pwd);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			UserInfo user = users.get(position);
			// The key is fetched again for every row that is bound.
			String key = SystemConfApp.getPwdKey(AppConfigure.getAppContext());
			// A decryption exception is only printed. If the first call throws, both views keep
			// whatever text the recycled row held before. If only the second throws, the new uid
			// appears next to the old password text.
			try {
				holder.tvAct.setText(Encrypt.decryptRC4(user.uid, key));
				holder.tvPwd.setText(Encrypt.decryptRC4(user.pwd, key));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	/**
	 * Caches one row's two text views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		TextView tvAct;
		TextView tvPwd;
	}
}
