/*
 * Shows data-plan goods for the typed phone number, filtered to the carrier code that
 * PhoneUtil.checkISP derives from its first three digits. The goods come from a JSON array string
 * held by OtherConfApp, reparsed on each qualifying edit and rendered by FlowGoodsAdapter. Tapping
 * a row checks the number with PhoneUtil.isMobilePhone. If it passes, RechargeWayActivity opens
 * with the row's goodsid, price divided by 100, description, pay type and the number.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.pojo.ConfPojo.FlowGoods;
import com.jalderix.mobile.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowActivity extends BaseActivity {
	/**
	 * initFlowGoods replaces this list wholesale. The adapter reads the field directly, so it sees
	 * the new list once notifyDataSetChanged runs.
	 */
	private List<FlowGoods> mFlowGoods = new ArrayList<FlowGoods>();
	private FlowGoodsAdapter flowAdapter;
	private TextView ispTextView;
	private EditText etPhone;
	
	/**
	 * Holds the carrier code from the last initISP call that had at least three characters. Until
	 * such a call, it is empty and no goods match the filter.
	 */
	private String ispType = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		setTitle(R.string.flow_recharge, R.drawable.ic_back, 0, this);
		etPhone = findViewById(R.id.et_phone);
		// The watcher is added after setText, so this prefill triggers no reload. onCreate calls
		// initFlowGoods explicitly at its end instead.
		etPhone.setText(UserConfApp.getPhone(this));
		etPhone.addTextChangedListener(mTextWatcher);
		etPhone.setSelection(etPhone.length());
		ispTextView = findViewById(R.id.tv_isp);
		
		ListView lvFlow = findViewById(R.id.lv_flow_item);
		flowAdapter = new FlowGoodsAdapter();
		lvFlow.setAdapter(flowAdapter);
		lvFlow.setOnItemClickListener(listener);
		
		initFlowGoods();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
	
	
	/**
	 * Does nothing when no JSON is stored. Otherwise it refreshes ispType, parses each array
	 * element into FlowGoods and keeps those whose isp equals ispType. For example, with ispType
	 * "ct", elements with isp "ct", "cu" and "ct" keep two entries. A parse exception is printed,
	 * leaving mFlowGoods partly filled and skipping notifyDataSetChanged.
	 */
	private void initFlowGoods(){
		try {
			String data = OtherConfApp.getFlowGoods(this);
			if(!TextUtils.isEmpty(data)) {
				initISP();
				// A fresh list drops the goods of the previously detected carrier.
				mFlowGoods = new ArrayList<FlowGoods>();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(data).getAsJsonArray();
				for(JsonElement element : array){
					FlowGoods flowGoods = gson.fromJson(element, FlowGoods.class);
					if(ispType.equals(flowGoods.isp)){
						mFlowGoods.add(flowGoods);
					}
				}
				flowAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initISP(){
		String phNumStr = etPhone.getText().toString();
		
		// For fewer than three characters, only the label is cleared. ispType keeps its previous
		// value, so it is still what initFlowGoods filters by.
		if(TextUtils.isEmpty(phNumStr) || phNumStr.length() < 3) {
			ispTextView.setText("");
			return;
		}
		ispType = PhoneUtil.checkISP(phNumStr.substring(0, 3));
		// Each of the three known codes maps to its own label string. Any other code leaves the
		// label blank.
		if ("cu".equals(ispType)) {
			ispTextView.setText(R.string.cu);
		} else if ("ct".equals(ispType)) {
			ispTextView.setText(R.string.ct);
		} else if ("cmcc".equals(ispType)) {
			ispTextView.setText(R.string.cmcc);
		} else {
			ispTextView.setText("");
		}
	}
	
	class FlowGoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty list or null gives zero rows.
			return mFlowGoods == null ? 0:mFlowGoods.size();
		}

		@Override
		public FlowGoods getItem(int position) {
			return mFlowGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder viewHolder;
			if (convertView == null) {
				viewHolder = new Holder();
				convertView = RelativeLayout.inflate(FlowActivity.this, R.layout.item_list_flow, null);
				viewHolder.tvPrice = convertView.findViewById(R.id.tv_flow_price);
				viewHolder.tvName = convertView.findViewById(R.id.tv_flow_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Holder) convertView.getTag();
			}
			FlowGoods f = getItem(position);
			// Prices are stored in hundredths and displayed divided by 100.0, so 1000 shows as
			// "￥10.0".
			viewHolder.tvPrice.setText("￥" + f.price/100.0);
			viewHolder.tvName.setText(f.name);
			// Rows alternate backgrounds by position: even rows use bg_money1 and odd rows use
			// bg_money2.
			if(position%2 == 0){
				viewHolder.tvPrice.setBackgroundResource(R.drawable.bg_money1);
			}else{
				viewHolder.tvPrice.setBackgroundResource(R.drawable.bg_money2);
			}
			return convertView;
		}
		
		private final class Holder{
			public TextView tvName;
			public TextView tvPrice;
		}
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A number that fails isMobilePhone opens nothing and only shows the login_phone_pro
			// toast.
			if(PhoneUtil.isMobilePhone(etPhone.getText().toString())) {
				FlowGoods currFlowGoods = mFlowGoods.get(position);
				Intent intent = new Intent(FlowActivity.this, RechargeWayActivity.class);
				intent.putExtra("goodsid", currFlowGoods.goodsid);
				// The money extra is sent as a double, so a price of 1000 becomes 10.0.
				intent.putExtra("money", currFlowGoods.price/100d);
				intent.putExtra("detail", currFlowGoods.des);
				intent.putExtra("paytype", currFlowGoods.paytype);
				intent.putExtra("account", etPhone.getText().toString());
				intent.putExtra("isflow", true);
				gotoActivity(intent);
				// The event value joins the carrier code and the raw price, so "cmcc" and 1000
				// give "cmcc1000".
				UEManager.onClickEvent("flow2", currFlowGoods.isp + currFlowGoods.price);
			}else {
				showToast(R.string.login_phone_pro);
			}
		}
	};
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit that leaves three or more characters reparses the stored JSON and
			// refilters the goods.
			if(s.toString().length() >= 3){
				initFlowGoods();
			}else if(s.toString().length() < 3){
				ispTextView.setText("");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
