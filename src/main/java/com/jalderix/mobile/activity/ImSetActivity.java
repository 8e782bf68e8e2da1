/*
 * Lets the user set chat do-not-disturb, the notification sound and the vibration pattern, storing
 * each choice through OtherConfApp. onCreate loads the saved values into the toggle and the two
 * summary texts, and it builds the sound list once. Tapping the sound row or the vibration row
 * opens one shared list dialog. In that dialog a tap previews the item and keeps it on the
 * ListView's tag; only OK writes it back, and cancel drops it. curChoosed carries the highlighted
 * title between the row click, the dialog taps and the adapter.
 */
package com.jalderix.mobile.activity;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯设置
 */
public class ImSetActivity extends BaseActivity {

	private ToggleButton tbQuiet;
	private TextView tvSoundCur;
	private TextView tvVibCur;
	private View vForbid;
	/**
	 * Title of the item to mark as chosen in the open dialog; the adapter compares each row's
	 * title to it, so rows that share a title are all marked.
	 */
	private String curChoosed;
	/**
	 * Notification sounds, filled once by initAudioData, with the silent and system entries placed
	 * in front.
	 */
	private List<SetInfo> dataSounds = new ArrayList<SetInfo>();
	private Vibrator vibrator;

	/**
	 * One row in either dialog. audioId >= 0 is a media-store sound id, -1 and -2 are the system
	 * and silent sound entries, and -10 marks a vibration row. vibrator is a pattern of
	 * alternating off and on durations in milliseconds, and it is null for the none and system
	 * rows.
	 */
	class SetInfo {
		int audioId = -10;// -10 表示振动项
		String title;
		long[] vibrator;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_set);
		setTitle(R.string.set_title, R.drawable.ic_back, 0, this);
		vForbid=findViewById(R.id.v_forbid);
		// Clicks on vForbid reach onClick, which has no case for its id, so they do nothing; it is
		// visible only while quiet mode is on.
		vForbid.setOnClickListener(this);
		tbQuiet = findViewById(R.id.toggle_button_quiet);
		tvSoundCur = findViewById(R.id.tv_sound_cur);
		tvVibCur = findViewById(R.id.tv_vib_cur);

		if (OtherConfApp.getNeedQuiet(this)) {
			tbQuiet.setToggleOn();
			vForbid.setVisibility(View.VISIBLE);
		} else {
			tbQuiet.setToggleOff();
			vForbid.setVisibility(View.GONE);
		}
		tvSoundCur.setText(OtherConfApp.getSoundTitle(this));
		tvVibCur.setText(OtherConfApp.getVibTitle(this));

		// ChangeLis stores the new quiet flag and shows or hides vForbid whenever the toggle
		// changes.
		tbQuiet.setOnToggleChanged(new ChangeLis(R.id.toggle_button_quiet));
		findViewById(R.id.rlyt_quiet).setOnClickListener(this);
		findViewById(R.id.rlyt_sound).setOnClickListener(this);
		findViewById(R.id.rlyt_vibrator).setOnClickListener(this);
		initAudioData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.rlyt_quiet:// 勿扰模式
			// Selection is set to the inverse of the stored quiet flag and then drives the toggle;
			// this branch stores nothing itself, because storing is done in ChangeLis.onToggle.
			v.setSelected(!OtherConfApp.getNeedQuiet(this));
			if (v.isSelected()) {
				tbQuiet.setToggleOn();
			} else {
				tbQuiet.setToggleOff();
			}
			break;
		case R.id.rlyt_sound:// 按下设置铃声
			// Resetting curChoosed to the saved title before each dialog drops any highlight left
			// over from an earlier dialog that was cancelled.
			curChoosed = OtherConfApp.getSoundTitle(this);
			showSetDialog(R.string.im_set_sound, dataSounds);
			break;
		case R.id.rlyt_vibrator:// 按下设置振动
			curChoosed = OtherConfApp.getVibTitle(this);
			// The vibration list is rebuilt on every open, unlike dataSounds.
			showSetDialog(R.string.im_set_vibrator, initVibrator());
			break;
		default:
			break;
		}
	}

	/*
	 * 显示声音、振动设置列表对话框
	 */
	private void showSetDialog(int title, List<SetInfo> data) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(title);
		dialog.setContentLayout(R.layout.dialog_listview2);
		final ListView lv = dialog.findViewById(R.id.lv_item_list);
		final MyAdapter adapter = new MyAdapter(data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row view's tag is the SetInfo bound in getView, so the tapped item is read
				// from the view rather than looked up by position.
				SetInfo ai = (SetInfo) v.getTag();
				// The ListView's tag holds the pending choice until OK; it starts unset, so
				// pressing OK without tapping a row saves nothing.
				lv.setTag(ai);
				curChoosed = ai.title;
				adapter.notifyDataSetChanged();
				// Only real media-store sounds play a preview; the silent and system rows
				// (negative ids) and the none and system vibration rows (null pattern) play
				// nothing. A repeat index of -1 plays the pattern once.
				if (ai.audioId >= 0) {
					Ringtone r = RingtoneManager.getRingtone(ImSetActivity.this,
							Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ai.audioId + ""));
					r.play();
				} else if (ai.vibrator != null) {
					if (vibrator == null) {
						vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					}
					vibrator.vibrate(ai.vibrator, -1);
				}
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetInfo ai = (SetInfo) lv.getTag();
				if (ai == null) {// 未选择任何项
					dialog.dismiss();
					return;
				}
				// Vibration rows are saved either as a keyword or as the pattern joined with
				// commas: for 模式1, {0, 600} builds ",0,600", and substring(1) stores "0,600".
				if (ai.audioId == -10) {// 振动
					if (TextUtils.equals(ai.title, "无")) {
						OtherConfApp.setVibrator(ImSetActivity.this, "none");
					} else if (TextUtils.equals(ai.title, "系统")) {
						OtherConfApp.setVibrator(ImSetActivity.this, "default");
					} else if (ai.vibrator != null) {
						StringBuilder sb = new StringBuilder();
						for (long l : ai.vibrator) {
							sb.append(",").append(l);
						}
						OtherConfApp.setVibrator(ImSetActivity.this, sb.substring(1));
					}
					OtherConfApp.setVibTitle(ImSetActivity.this, ai.title);
					tvVibCur.setText(ai.title);
				} else {// 铃声
					// Sound rows, including silent (-2) and system (-1), store their id and title.
					OtherConfApp.setSoundId(ImSetActivity.this, ai.audioId);
					OtherConfApp.setSoundTitle(ImSetActivity.this, ai.title);
					tvSoundCur.setText(ai.title);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*
	 * 初始化声音数据，系统为id=-1，静音为id=-2
	 */
	private void initAudioData() {
		try {
			// The query lists only internal-storage sounds flagged as notifications; the two fixed
			// entries are then inserted at positions 0 and 1 ahead of them. A failure before those
			// inserts leaves them out.
			Cursor cursor = getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					new String[] {
							"_id",
							"title" },
					"is_notification=1",
					null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SetInfo ai = new SetInfo();
					ai.audioId = cursor.getInt(0);
					ai.title = cursor.getString(1);
					dataSounds.add(ai);
				}
				cursor.close();
			}
			SetInfo silentInfo = new SetInfo();
			silentInfo.audioId = -2;// 静音
			silentInfo.title = "静音";
			dataSounds.add(0, silentInfo);
			SetInfo systemInfo = new SetInfo();
			systemInfo.audioId = -1;// 系统
			systemInfo.title = "系统";
			dataSounds.add(1, systemInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/*
	 * 初始化振动数组
	 */
	private List<SetInfo> initVibrator() {
		// Builds a fresh list on each call: two rows with no pattern (none and system), then five
		// fixed patterns; every row keeps audioId -10.
		List<SetInfo> data = new ArrayList<SetInfo>();
		SetInfo noneInfo = new SetInfo();
		noneInfo.title = "无";
		data.add(noneInfo);
		SetInfo systemInfo = new SetInfo();
		systemInfo.title = "系统";
		data.add(systemInfo);
		SetInfo mode1Info = new SetInfo();
		mode1Info.title = "模式1";
		mode1Info.vibrator = new long[] { 0, 600 };
		data.add(mode1Info);
		SetInfo mode2Info = new SetInfo();
		mode2Info.title = "模式2";
		mode2Info.vibrator = new long[] { 0, 300, 200, 300, 200, 300 };
		data.add(mode2Info);
		SetInfo mode3Info = new SetInfo();
		mode3Info.title = "模式3";
		mode3Info.vibrator = new long[] { 0, 100, 200, 100, 200, 300, 200, 100, 200, 100, 200, 400 };
		data.add(mode3Info);
		SetInfo mode4Info = new SetInfo();
		mode4Info.title = "模式4";
		mode4Info.vibrator = new long[] { 0, 300, 200, 100, 200, 100, 300, 300, 200, 100, 200, 100, 200, 100 };
		data.add(mode4Info);
		SetInfo mode5Info = new SetInfo();
		mode5Info.title = "模式5";
		mode5Info.vibrator = new long[] { 0, 100, 200, 200, 200, 300, 300, 300, 200, 200, 200, 100 };
		data.add(mode5Info);
		return data;
	}

	/*
	 * 设置监听
	 */
	class ChangeLis implements ToggleButton.OnToggleChanged {
		/**
		 * Names the toggle this listener serves; only the quiet toggle id has a case.
		 */
		private int res_id;

		public ChangeLis(int id) {
			res_id = id;
		}

		@Override
		public void onToggle(boolean on) {
			switch (res_id) {
			case R.id.toggle_button_quiet:// 勿扰模式设置
				OtherConfApp.setNeedQuiet(ImSetActivity.this, on);
				vForbid.setVisibility(on ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 声音、振动设置列表适配器
	 */
	class MyAdapter extends BaseAdapter {
		private List<SetInfo> data;

		public MyAdapter(List<SetInfo> data) {
			// Keeps the list object it is given, so dataSounds is shown directly.
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(ImSetActivity.this, R.layout.item_list_choose_sound, null);
			}
			TextView tvSound = convertView.findViewById(R.id.tv_sound);
			View vSelect = convertView.findViewById(R.id.iv_select);
			SetInfo ai = data.get(position);
			tvSound.setText(ai.title);
			// Marks the row whose title equals curChoosed; notifyDataSetChanged after each tap
			// moves the mark.
			vSelect.setSelected(TextUtils.equals(curChoosed, ai.title));
			// This tag is what the dialog's item listener reads back.
			convertView.setTag(ai);
			return convertView;
		}
	}
}
