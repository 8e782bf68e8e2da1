/*
 * Shows keyboard background choices in a grid: a built-in default first, then entries parsed from
 * a JSON array stored in OtherConfApp. A downloaded entry is shown with a switch that applies it.
 * An entry not yet downloaded is shown with a label that fetches the full image through
 * ImageLoader into the cell. Tapping a downloaded cell opens a preview whose start button applies
 * it. Applying saves the URL with OtherConfApp.saveKeyBoardBg and refreshes the grid so the
 * matching switch is selected, and currKeyboardBg and checkChanged are shared between the click
 * handlers and the adapter.
 */
package com.jalderix.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.protocol.pojo.KeyBgPojo;
import com.jalderix.mobile.view.CircularProgressView;
import com.jalderix.mobile.view.DynamicImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyboardBgActivity extends BaseActivity {
	private List<KeyBgPojo> listBgs;
	private GridView gridView;
	private KeyboardBgAdapter keyboardBgAdapter;
	private RelativeLayout previewLayout;
	/**
	 * URL of the applied background; a cell's switch is selected when its entry's url equals this
	 * value.
	 */
	private String currKeyboardBg;
	private DynamicImageView previewImageView;
	/**
	 * Set once anything is applied or downloaded, and never cleared; from then on getView skips
	 * reloading thumbnails for cells still bound to the same position.
	 */
	private boolean checkChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard_bg);
		setTitle(R.string.keyboard_bg_title, R.drawable.ic_back, 0, this);
		init();
	}

	private void init() {
		previewLayout = findViewById(R.id.rl_preview);
		previewLayout.setOnClickListener(this);
		findViewById(R.id.bt_start).setOnClickListener(this);
		findViewById(R.id.bt_dismiss).setOnClickListener(this);

		previewImageView = findViewById(R.id.iv_keyboard_theme_big);
		gridView = findViewById(R.id.gv_keyboard);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(itemlis);
		keyboardBgAdapter = new KeyboardBgAdapter();
		gridView.setAdapter(keyboardBgAdapter);

		initData();
	}

	private void initData() {
		// Stored list of backgrounds as a JSON array string; when it is empty, only the default
		// entry is shown.
		String data = OtherConfApp.getKeyBg(this);
		try {
			currKeyboardBg = OtherConfApp.getKeyBoardBg(this);

			listBgs = new ArrayList<KeyBgPojo>();

			// 默认背景，始终视为已下载
			KeyBgPojo kb = new KeyBgPojo();
			kb.thumb = "drawable://2130837878";
			// The default uses the same drawable string as both thumbnail and url, so applying it
			// stores that string.
			kb.url = kb.thumb;
			kb.downed = true;
			listBgs.add(kb);

			if (!TextUtils.isEmpty(data)) {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(data).getAsJsonArray();
				for (JsonElement element : array) {
					KeyBgPojo entry = gson.fromJson(element, KeyBgPojo.class);
					// An entry counts as downloaded when a non-empty file exists in the image
					// directory under the name ADManager generates from its url.
					File file = new File(AppConfigure.getDir("image") + File.separator + ADManager.getInstance().generate(entry.url));
					entry.downed = file.exists() && file.length() > 0;
					listBgs.add(entry);
				}
			}
		} catch (Exception e) {
			// A parse failure stops adding entries but keeps those already added; if it happens
			// before listBgs is assigned, the null list gives an empty grid through getCount.
			e.printStackTrace();
		}

		keyboardBgAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.rl_preview:
		// Tapping the preview area or the dismiss button closes the preview without applying
		// anything.
		case R.id.bt_dismiss:
			previewImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
			previewLayout.setVisibility(View.GONE);
			break;
		case R.id.bt_start:
			// The tag is the url set on this button when the preview was opened in itemlis.
			currKeyboardBg = String.valueOf(v.getTag());
			OtherConfApp.saveKeyBoardBg(this, currKeyboardBg);
			previewLayout.setVisibility(View.GONE);
			previewImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
			keyboardBgAdapter.notifyDataSetChanged();
			checkChanged = true;
			showToast(R.string.has_used);
			break;
		default:
			break;
		}
	}

	class KeyboardBgAdapter extends BaseAdapter {
		/**
		 * Thumbnails show a placeholder while loading, on failure and for an empty URI;
		 * optionsDown shows none, so the cell keeps its thumbnail while the full image downloads.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(false)
				.showImageForEmptyUri(R.drawable.bg_default_banner).showImageOnFail(R.drawable.bg_default_banner).showImageOnLoading(R.drawable.bg_default_banner).build();
		DisplayImageOptions optionsDown = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(false).build();

		public KeyboardBgAdapter() {
		}

		@Override
		public int getCount() {
			return listBgs == null ? 0 : listBgs.size();
		}

		@Override
		public Integer getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = RelativeLayout.inflate(KeyboardBgActivity.this, R.layout.item_keyboard_bg, null);
				holder.ivIcon = convertView.findViewById(R.id.iv_keyboard_theme);
				holder.ivSwitch = convertView.findViewById(R.id.iv_keyboard_switch);
				holder.tvDown = convertView.findViewById(R.id.tv_keyboard_down);
				holder.pbv = convertView.findViewById(R.id.progress_view_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final KeyBgPojo kb = listBgs.get(position);
			// After any change, refreshes stop reloading the thumbnail of a cell that still shows
			// the same entry, so a full image just loaded into the icon is not replaced.
			if (!checkChanged || holder.position != position) {
				ImageLoader.getInstance().displayImage(kb.thumb, holder.ivIcon, options);
			}
			// Records which position this recycled holder now shows, for the check above on the
			// next refresh.
			holder.position = position;

			if (kb.downed) {
				holder.tvDown.setVisibility(View.GONE);
				holder.ivSwitch.setVisibility(View.VISIBLE);
				holder.ivSwitch.setSelected(kb.url.equals(currKeyboardBg));
			} else {
				holder.tvDown.setVisibility(View.VISIBLE);
				// The entry's size text is shown on the download label.
				holder.tvDown.setText(kb.size);
				holder.ivSwitch.setVisibility(View.GONE);
			}
			// Listeners are set on every bind so they act on this position's entry, not on
			// whatever the recycled view showed before.
			holder.ivSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currKeyboardBg = kb.url;
					OtherConfApp.saveKeyBoardBg(KeyboardBgActivity.this, currKeyboardBg);
					keyboardBgAdapter.notifyDataSetChanged();
					checkChanged = true;
					showToast(R.string.has_used);
				}
			});

			// Final copy so the listener below can reach this holder's views.
			final ViewHolder holder1 = holder;
			holder.tvDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Downloading loads the full url into the cell's icon. On completion the entry
					// is marked downloaded, and the refresh swaps the label for the switch, with
					// checkChanged keeping the loaded image in place.
					ImageLoader.getInstance().displayImage(kb.url, holder1.ivIcon, optionsDown
							, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// The progress view is shown only on Honeycomb and later.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										holder1.pbv.setVisibility(View.VISIBLE);
										holder1.pbv.startAnimation();
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder1.pbv.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									holder1.pbv.setVisibility(View.GONE);
									kb.downed = true;
									keyboardBgAdapter.notifyDataSetChanged();
									checkChanged = true;
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									holder1.pbv.setVisibility(View.GONE);
								}
							});
				}
			});

			return convertView;
		}

		class ViewHolder {
			int position = -1;
			ImageView ivIcon;
			ImageView ivSwitch;
			TextView tvDown;
			CircularProgressView pbv;
		}

	}

	AdapterView.OnItemClickListener itemlis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			try {
				KeyBgPojo kb = listBgs.get(position);
				// A cell that is not yet downloaded is handled as a tap on its download label.
				if (!kb.downed) {
					view.findViewById(R.id.tv_keyboard_down).performClick();
				} else {
					previewLayout.setVisibility(View.VISIBLE);
					previewImageView.startAnimation(AnimationUtils.loadAnimation(KeyboardBgActivity.this, R.anim.translucent_enter));
					String url = kb.url;
					// Position 0 previews a drawable different from its thumbnail; every other
					// position previews its url.
					ImageLoader.getInstance().displayImage(position == 0 ? "drawable://2130837877" : url, previewImageView);
					// The url waits on the start button's tag until that button is pressed.
					previewLayout.findViewById(R.id.bt_start).setTag(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
