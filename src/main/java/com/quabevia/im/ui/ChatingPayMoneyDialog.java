/*
 * Asks for a password to confirm paying the amount given at construction, which is shown with a
 * fixed suffix. The confirm button is enabled only while the password field holds non-blank text.
 * Pressing it passes the password string to the listener without dismissing the dialog. The exit
 * icon dismisses it.
 */
package com.quabevia.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderix.mobile.R;

public class ChatingPayMoneyDialog extends BaseChatingDialog implements View.OnClickListener {
    private ImageView mIvExit;
    private TextView mTvMoney;
    private Button mBtnConfirm;
    private EditText mEtPwd;
    private String mMoney;

    public ChatingPayMoneyDialog(Context context, String money, OnChatingDialogListener listener) {
        super(context, listener);
        mMoney = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating_pay_money);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the watcher attached in init.
        mEtPwd.removeTextChangedListener(mTextWatcher);
    }

    private void init() {
        mIvExit = findViewById(R.id.iv_exit);
        mTvMoney = findViewById(R.id.tv_money);
        mEtPwd = findViewById(R.id.et_psw);
        mBtnConfirm = findViewById(R.id.btn_confirm);

        mBtnConfirm.setOnClickListener(this);
        mIvExit.setOnClickListener(this);
        mTvMoney.setText(mMoney + "元");
        mEtPwd.addTextChangedListener(mTextWatcher);
        // Setting empty text after the watcher is attached runs it once, so confirm starts
        // disabled.
        mEtPwd.setText("");
    }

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
            String text = s.toString();
            // Text made only of spaces counts as blank and disables confirm.
            if (TextUtils.isEmpty(text.trim())) {
                mBtnConfirm.setEnabled(false);
            } else {
                mBtnConfirm.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_exit:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (mListener != null) {
                    String pwd = mEtPwd.getText().toString();
                    // The check uses the untrimmed text, which the watcher has already required to
                    // be non-blank; the password is passed as typed, spaces included.
                    if (!TextUtils.isEmpty(pwd)) {
                        mListener.onListener(this, pwd);
                    }
                }
                break;
            default:
                break;
        }
    }
}
