// Stand-in for the IM kit (closed vendor SDK): the chat screen that the kit's chat intents open.
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ChattingActivity extends FragmentActivity {
	public static final String EXTRA_USER = "ywstub_user";
	public static final String EXTRA_APP_KEY = "ywstub_app_key";
	public static final String EXTRA_PEER = "ywstub_peer";
	public static final String EXTRA_TRIBE = "ywstub_tribe";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ChattingFragment fragment = new ChattingFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
