/*
 * Shows a form for sending a group red packet. The user picks random or normal mode, enters a
 * packet count and an amount, and submits them as a string map to the listener given at
 * construction. The current mode lives in the tag of the change button. Both text watchers read
 * that tag together with the other field to decide whether the submit button is enabled. init sets
 * up the views and random mode before attaching the watchers, and onStop detaches them.
 */
package com.quabevia.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderix.mobile.R;

import java.util.HashMap;
import java.util.Locale;

public class ChatingTribeMoneyDialog extends BaseChatingDialog implements View.OnClickListener {

    /**
     * Upper limit in yuan for one packet: in normal mode the entered amount itself, in random mode
     * the total divided by the count.
     */
    private static final int MAX_VALUE = 200;//200元

    /**
     * Tag stored on mBtnChange in random mode, where the amount field holds the total; it is also
     * sent as the type entry of the result.
     */
    private final String TYPE_MONEY_RANDOM = "random";

    /**
     * Tag stored on mBtnChange in normal mode, where the amount field holds the amount of each
     * packet.
     */
    private final String TYPE_MONEY_NORMAL = "normal";

    /**
     * Packet count; both watchers parse it as an int and require it to be between 1 and 100.
     */
    private EditText      mEtNumber;

    /**
     * Amount in yuan, total or per packet depending on mode; its watcher normalises a leading dot
     * and trims it to two decimals.
     */
    private EditText      mEtAmount;

    private TextView      mTvAmount;

    private TextView      mTvChange;

    private Button        mBtnChange;

    private EditText      mEtDesc;

    private Button        mBtnSubmit;

    public ChatingTribeMoneyDialog(Context context, OnChatingDialogListener listener) {
        super(context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating_tribe_money);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching the watchers stops later text changes from running the validation against the
        // views.
        mEtAmount.removeTextChangedListener(mAmountWatcher);
        mEtNumber.removeTextChangedListener(mNumberWatcher);
    }

    private void init() {
        RelativeLayout rlTop = findViewById(R.id.rl_top);
        rlTop.findViewById(R.id.iv_title).setBackgroundColor(0xFFDD2727);
        ImageView ivLeft = rlTop.findViewById(R.id.iv_title_left);
        ivLeft.setImageResource(R.drawable.ic_back_white);
        ivLeft.setOnClickListener(this);
        ImageView ivRight1 = rlTop.findViewById(R.id.iv_title_right1);
        ImageView ivRight2 = rlTop.findViewById(R.id.iv_title_right2);
        ivRight1.setVisibility(View.GONE);
        ivRight2.setVisibility(View.GONE);
        TextView tvTitle = rlTop.findViewById(R.id.tv_title);
        tvTitle.setText("易赚红包              ");
        tvTitle.setTextColor(Color.WHITE);
        
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mEtNumber = findViewById(R.id.et_num);
        mTvAmount = findViewById(R.id.tv_amount);
        mEtAmount = findViewById(R.id.et_amount);
        mTvChange = findViewById(R.id.tv_change);
        mBtnChange = findViewById(R.id.btn_change);
        mEtDesc = findViewById(R.id.et_desc);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        // Starts disabled; in this class only the watchers call setEnabled(true), after both
        // fields pass their checks.
        mBtnSubmit.setEnabled(false);
        mBtnChange.setOnClickListener(this);
        
        // Runs before the watchers are attached, so clearing the fields here sets up random mode
        // and its tag without running validation; the watchers later read this tag.
        changeToRandom();
        mEtAmount.addTextChangedListener(mAmountWatcher);
        mEtNumber.addTextChangedListener(mNumberWatcher);
    }

    private void changeType() {
        // The tag holds the current mode; any value other than normal, including a null tag,
        // switches to normal.
        String type = (String) mBtnChange.getTag();
        if (TYPE_MONEY_NORMAL.equals(type)) {
            changeToRandom();
        } else {
            changeToNormal();
        }
    }

    private void changeToRandom() {
        mTvAmount.setText("总金额");
        mTvChange.setText("当前为拼手气红包，");
        mBtnChange.setText("改为普通红包");
        mBtnChange.setTag(TYPE_MONEY_RANDOM);
        // Clearing both fields fires the attached watchers, which fail on the empty text and
        // disable submit, so an old amount cannot be sent under the new mode's meaning.
        mEtAmount.setText("");
        mEtNumber.setText("");
    }

    private void changeToNormal() {
        mTvAmount.setText("单个金额");
        mTvChange.setText("当前为普通红包，");
        mBtnChange.setText("改为拼手气红包");
        mBtnChange.setTag(TYPE_MONEY_NORMAL);
        mEtAmount.setText("");
        mEtNumber.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.iv_title_left:
            dismiss();
            break;
        case R.id.btn_change:
            changeType();
            break;
        case R.id.btn_submit:
            if (mListener != null) {
                String number = mEtNumber.getText().toString();
                String amount = mEtAmount.getText().toString();
                String desc = mEtDesc.getText().toString();
                // An empty description falls back to the field's hint text.
                if (TextUtils.isEmpty(desc)) desc = mEtDesc.getHint().toString();
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("type", String.valueOf(mBtnChange.getTag()));
                result.put("number", number);
                // Submit is enabled only after the watchers parsed this amount; Locale.US forces a
                // dot separator and two decimals, e.g. 5 becomes 5.00 and 0.5 becomes 0.50.
                result.put("amount", String.format(Locale.US, "%.2f", Double.parseDouble(amount)));
                result.put("desc", desc);
                // The listener receives this dialog together with the map.
                mListener.onListener(this, result);
            }
            break;
        }
    }

    /**
     * Runs on every edit of the amount. It enables submit only when the amount, the count and the
     * mode limits all hold; a failure disables submit, and some failures also show a toast.
     */
    private TextWatcher mAmountWatcher = new TextWatcher() {

                                          @Override
                                          public void onTextChanged(CharSequence s, int start, int before, int count) {}

                                          @Override
                                          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                                          @Override
                                          public void afterTextChanged(Editable s) {
                                              if (s == null) {
                                                  mBtnSubmit.setEnabled(false);
                                                  return;
                                              }
                                              String text = s.toString();
                                              if (TextUtils.isEmpty(text)) {
                                                  mBtnSubmit.setEnabled(false);
                                                  return;
                                              }
                                              // Trimming catches whitespace-only input, which
                                              // would otherwise reach parseDouble.
                                              text = text.trim();
                                              if (TextUtils.isEmpty(text)) {
                                                  mBtnSubmit.setEnabled(false);
                                                  return;
                                              } else {
                                                  // A leading dot gets a zero in front, e.g. .5
                                                  // becomes 0.5. setText re-enters this watcher with
                                                  // the fixed text, so this pass returns and the next
                                                  // pass validates; the cursor is moved to the end.
                                                  if (text.startsWith(".")) {
                                                      text = "0" + text;
                                                      mEtAmount.setText(text);
                                                      mEtAmount.setSelection(mEtAmount.getText().length());
                                                      return;
                                                  }
                                              }
                                              try {
                                                  double num = Double.parseDouble(text);
                                                  // Zero and negative amounts are rejected without a
                                                  // toast.
                                                  if (num <= 0) {
                                                      mBtnSubmit.setEnabled(false);
                                                      return;
                                                  } else {
                                                      String type = (String) mBtnChange.getTag();
                                                      // Normal mode: the amount is per packet, so it must
                                                      // be at most 200 and amount times count at most
                                                      // 5000, e.g. 100 with 60 packets gives 6000 and is
                                                      // blocked. An empty count makes parseInt throw, and
                                                      // the catch disables submit.
                                                      if (TYPE_MONEY_NORMAL.equals(type)) {
                                                          if (Double.parseDouble(text) > MAX_VALUE) {
                                                              Toast.makeText(getContext(), "单个金额不能超过200元", Toast.LENGTH_SHORT).show();
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          } else if (num * Integer.parseInt(mEtNumber.getText().toString()) > 5000) {
                                                              Toast.makeText(getContext(), "单次支付总额不可超过5000元", Toast.LENGTH_SHORT).show();
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          }
                                                      } else {
                                                          // Random mode: the amount is the total, so its share
                                                          // per packet must be at most 200 and the total at
                                                          // most 5000, e.g. 1000 over 4 packets averages 250
                                                          // and is blocked. A count of zero gives an infinite
                                                          // average and is blocked as well.
                                                          double amount = Double.parseDouble(mEtAmount.getText().toString());
                                                          int number = Integer.parseInt(mEtNumber.getText().toString());
                                                          if (amount / number > MAX_VALUE) {
                                                              Toast.makeText(getContext(), "单个金额不能超过200元", Toast.LENGTH_SHORT).show();
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          } else if (amount > 5000) {
                                                              Toast.makeText(getContext(), "单次支付总额不可超过5000元", Toast.LENGTH_SHORT).show();
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          }
                                                      }
                                                  }
                                                  // The count must also be between 1 and 100 before
                                                  // submit is enabled.
                                                  int number = Integer.parseInt(mEtNumber.getText().toString());
                                                  if (number <= 0 || number > 100) {
                                                      mBtnSubmit.setEnabled(false);
                                                  } else {
                                                      mBtnSubmit.setEnabled(true);
                                                      // Extra decimals are removed one at a time: for
                                                      // 1.234, posDot is 1 and three digits follow, so
                                                      // delete(4, 5) drops the 4. That edit re-enters this
                                                      // watcher, which then validates 1.23.
                                                      int posDot = text.indexOf(".");
                                                      if (posDot <= 0) return;
                                                      if (text.length() - posDot - 1 > 2) {
                                                          s.delete(posDot + 3, posDot + 4);
                                                      }
                                                  }
                                              } catch (Exception e) {
                                                  mBtnSubmit.setEnabled(false);
                                              }
                                          }
                                      };

    /**
     * Re-runs the limits whenever the count changes, so editing either field re-evaluates the
     * submit button.
     */
    private TextWatcher mNumberWatcher = new TextWatcher() {

                                          @Override
                                          public void onTextChanged(CharSequence s, int start, int before, int count) {}

                                          @Override
                                          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                                          @Override
                                          public void afterTextChanged(Editable s) {
                                              try {
                                                  int num = Integer.parseInt(mEtNumber.getText().toString());
                                                  if (num <= 0) {
                                                      mBtnSubmit.setEnabled(false);
                                                      return;
                                                  } else if (num > 100) {
                                                      Toast.makeText(getContext(), "一次最大发100个红包", Toast.LENGTH_SHORT).show();
                                                      mBtnSubmit.setEnabled(false);
                                                      return;
                                                  } else {
                                                      String type = (String) mBtnChange.getTag();
                                                      double amount = Double.parseDouble(mEtAmount.getText().toString());
                                                      // Applies the same mode rules as the amount watcher,
                                                      // but without toasts: normal mode checks the amount
                                                      // per packet and amount times count, random mode
                                                      // checks the average per packet and the total. An
                                                      // empty or unparsable amount throws, and the catch
                                                      // disables submit.
                                                      if (TYPE_MONEY_NORMAL.equals(type)) {
                                                          if (amount <= 0 || amount > MAX_VALUE || amount * num > 5000) {
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          }
                                                      } else {
                                                          int number = Integer.parseInt(mEtNumber.getText().toString());
                                                          if (amount / number > MAX_VALUE) {
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          } else if (amount <= 0 || amount > 5000) {
                                                              mBtnSubmit.setEnabled(false);
                                                              return;
                                                          }
                                                      }
                                                      mBtnSubmit.setEnabled(true);
                                                  }
                                              } catch (Exception e) {
                                                  mBtnSubmit.setEnabled(false);
                                              }
                                          }
                                      };
}
