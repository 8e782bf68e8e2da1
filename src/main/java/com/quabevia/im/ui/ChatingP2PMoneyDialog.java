/*
 * Form for entering a money amount and an optional description. A TextWatcher on the amount field
 * enables submit only while the text parses to a number above 0 and at most MAX_VALUE. It also
 * cuts any digits past the second decimal. Submit hands the listener a map holding the amount,
 * formatted to two decimals, and the description. The back icon dismisses the dialog.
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

public class ChatingP2PMoneyDialog extends BaseChatingDialog implements View.OnClickListener {

    private EditText mEtDesc;
    private EditText mEtAmount;
    private Button mBtnSubmit;

    public ChatingP2PMoneyDialog(Context context, OnChatingDialogListener listener) {
        super(context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating_p2p_money);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the watcher that init attached to the amount field.
        mEtAmount.removeTextChangedListener(mTextWatcher);
    }

    private void init() {
        RelativeLayout rlTop = findViewById(R.id.rl_top);
        rlTop.findViewById(R.id.iv_title).setBackgroundColor(0xFFDD2727);
        ImageView ivLeft = rlTop.findViewById(R.id.iv_title_left);
        ivLeft.setImageResource(R.drawable.ic_back_white);
        ImageView ivRight1 = rlTop.findViewById(R.id.iv_title_right1);
        ImageView ivRight2 = rlTop.findViewById(R.id.iv_title_right2);

        ivRight1.setVisibility(View.GONE);
        ivRight2.setVisibility(View.GONE);
        TextView tvTitle = rlTop.findViewById(R.id.tv_title);
        tvTitle.setText("易赚红包              ");
        tvTitle.setTextColor(Color.WHITE);

        mEtAmount = findViewById(R.id.et_amount);
        mEtDesc = findViewById(R.id.et_desc);
        mBtnSubmit = findViewById(R.id.btn_submit);
        // Submit starts disabled, and only the watcher turns it on.
        mBtnSubmit.setEnabled(false);
        mEtAmount.addTextChangedListener(mTextWatcher);
        ivLeft.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }


    // 金额栏限定输入小数点后2位
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Null, empty and blank text all leave submit disabled.
            if (s == null) {
                mBtnSubmit.setEnabled(false);
                return;
            }

            String text = s.toString();
            if (TextUtils.isEmpty(text)) {
                mBtnSubmit.setEnabled(false);
                return;
            }

            text = text.trim();
            if (TextUtils.isEmpty(text)) {
                mBtnSubmit.setEnabled(false);
                return;
            }

            // ".5" becomes "0.5". setText runs this watcher again, which checks the new text, so
            // this call only puts the cursor back at the end and stops.
            if (text.startsWith(".")) {
                text = "0" + text;
                mEtAmount.setText(text);
                mEtAmount.setSelection(mEtAmount.getText().length());
                return;
            }

            // Text that fails to parse, such as "1.2.3", lands in the catch. Clearing the field
            // runs this watcher again, and that pass stops at the empty check.
            try {
                if (Double.parseDouble(text) <= 0) {
                    mBtnSubmit.setEnabled(false);
                } else {
                    // The bound is inclusive: "200" enables submit, while "200.01" shows a toast
                    // and disables it, again on each further change.
                    if (Double.parseDouble(text) > MAX_VALUE) {
                        Toast.makeText(getContext(), "最大金额不能超过200元", Toast.LENGTH_SHORT).show();
                        mBtnSubmit.setEnabled(false);
                    } else {
                        mBtnSubmit.setEnabled(true);
                        int posDot = text.indexOf(".");
                        // -1 means there is no dot, so a whole number needs no trimming.
                        if (posDot <= 0) {
                            return;
                        } else {
                            // Counts the digits after the dot. For "12.345" the dot is at 2 and 6
                            // - 2 - 1 = 3, so the char at 5 is deleted, giving "12.34". The delete
                            // fires this watcher again, so a longer tail loses one digit per pass.
                            if (text.length() - posDot - 1 > 2) {
                                s.delete(posDot + 3, posDot + 4);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                mEtAmount.setText("");
                mBtnSubmit.setEnabled(false);
            }

        }
    };

    /**
     * Largest amount accepted, inclusive.
     */
    private static final int MAX_VALUE = 200;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_submit:
                if (mListener != null) {
                    String amount = mEtAmount.getText().toString();
                    // A trailing dot is completed, so "5." becomes "5.0".
                    if (amount.endsWith(".")) {
                        amount += "0";
                    }
                    String desc = mEtDesc.getText().toString();
                    // An empty description falls back to the field's hint text.
                    if (TextUtils.isEmpty(desc)) {
                        desc = mEtDesc.getHint().toString();
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Locale.US keeps a dot as the decimal separator on any device, so "12.3" is
                    // sent as "12.30".
                    map.put("amount", String.format(Locale.US, "%.2f", Double.parseDouble(amount)));
                    map.put("desc", desc);
                    // The dialog stays open; the listener receives it as the DialogInterface and
                    // can dismiss it.
                    mListener.onListener(this, map);
                }
                break;
            case R.id.iv_title_left:
                dismiss();
                break;
            default:
                break;
        }
    }
}
