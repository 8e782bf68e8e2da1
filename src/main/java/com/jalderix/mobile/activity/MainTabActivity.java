package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.ConfProtocol;
import com.jalderix.mobile.protocol.FriendsProtocol;
import com.jalderix.mobile.protocol.RcmdUserInfoProtocol;
import com.jalderix.mobile.protocol.ServiceMsgProtocol;

/**
 * The main screen: the messages and friends tabs, and the "more" row that opens adding a friend,
 * a new group chat, the notification settings, the dial-pad background and the data top-up.
 * "frdAuth" (from a friend notification) shows the friends tab. The configuration is fetched when
 * the screen starts; the friend list after a new login or when older than REFRESH_INTERVAL, the
 * user's statistics when older than that or reset to 0 by the login, and the service messages when
 * their last fetch is older than that.
 */
public class MainTabActivity extends BaseActivity {
	private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;
	private static final String[] TAGS = { "msg", "frd" };

	private final Fragment[] tabs = new Fragment[2];
	private TextView[] tabViews;
	private View vMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		FragmentManager fm = getSupportFragmentManager();
		tabs[0] = fm.findFragmentByTag(TAGS[0]);
		tabs[1] = fm.findFragmentByTag(TAGS[1]);
		if (tabs[0] == null) {
			tabs[0] = new MessageFragment2();
			tabs[1] = new FriendsFragment2();
			fm.beginTransaction().add(R.id.fl_main_content, tabs[0], TAGS[0])
					.add(R.id.fl_main_content, tabs[1], TAGS[1]).commit();
		}
		tabViews = new TextView[] { (TextView) findViewById(R.id.tv_main_msg),
				(TextView) findViewById(R.id.tv_main_frd) };
		vMore = findViewById(R.id.ll_main_more);
		int[] ids = new int[] { R.id.tv_main_msg, R.id.tv_main_frd, R.id.tv_main_more,
				R.id.tv_main_add_frd, R.id.tv_main_group_chat, R.id.tv_main_im_set,
				R.id.tv_main_keyboard_bg, R.id.tv_main_flow };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(getIntent().getBooleanExtra("frdAuth", false) ? 1 : 0);

		new ConfProtocol(UserConfApp.getUid(this), null).send();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getBooleanExtra("frdAuth", false)) {
			showTab(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String uid = UserConfApp.getUid(this);
		String pwd = UserConfApp.getPwd(this);
		long now = System.currentTimeMillis();
		if (OtherConfApp.switchLogin || now - OtherConfApp.frdrefreshTime > REFRESH_INTERVAL) {
			OtherConfApp.switchLogin = false;
			new FriendsProtocol(uid, pwd, null).send();
		}
		if (now - OtherConfApp.refreshTime > REFRESH_INTERVAL) {
			new RcmdUserInfoProtocol(uid, pwd, null).send();
		}
		if (now - OtherConfApp.getSMGQueryTime(this) > REFRESH_INTERVAL) {
			new ServiceMsgProtocol(uid, OtherConfApp.getSMGLastTime(this), null).send();
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				ft.show(tabs[i]);
			} else {
				ft.hide(tabs[i]);
			}
			tabViews[i].setSelected(i == index);
			tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.act_tab_on : R.color.act_tab_off));
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_msg:
			showTab(0);
			break;
		case R.id.tv_main_frd:
			showTab(1);
			break;
		case R.id.tv_main_more:
			vMore.setVisibility(vMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_main_add_frd:
			openFromMore(FrdAddActivity.class);
			break;
		case R.id.tv_main_group_chat:
			openFromMore(FrdChooseActivity.class);
			break;
		case R.id.tv_main_im_set:
			openFromMore(ImSetActivity.class);
			break;
		case R.id.tv_main_keyboard_bg:
			openFromMore(KeyboardBgActivity.class);
			break;
		case R.id.tv_main_flow:
			openFromMore(FlowActivity.class);
			break;
		default:
			break;
		}
	}

	private void openFromMore(Class<?> clazz) {
		vMore.setVisibility(View.GONE);
		gotoActivity(clazz);
	}
}
