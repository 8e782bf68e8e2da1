// Stand-in for the IM kit (closed vendor SDK): the chat screen that the kit's chat intents open.
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.IMServerStandIn;

public class ChattingActivity extends FragmentActivity {
	public static final String EXTRA_USER = "ywstub_user";
	public static final String EXTRA_APP_KEY = "ywstub_app_key";
	public static final String EXTRA_PEER = "ywstub_peer";
	public static final String EXTRA_TRIBE = "ywstub_tribe";

	private boolean inTribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inTribe = inTribe();
		if (savedInstanceState == null) {
			ChattingFragment fragment = new ChattingFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/** A tribe chat closes once the user has left the tribe (quit, removed or dismissed). */
	@Override
	protected void onResume() {
		super.onResume();
		if (inTribe && !inTribe()) {
			finish();
		}
	}

	private boolean inTribe() {
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.containsKey(EXTRA_TRIBE)
				&& IMServerStandIn.isMember(extras.getLong(EXTRA_TRIBE), extras.getString(EXTRA_USER));
	}
}
