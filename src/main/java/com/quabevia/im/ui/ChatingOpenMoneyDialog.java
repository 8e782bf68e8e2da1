/*
 * Shows an opened envelope from the RedEnvelope given at construction: an avatar loaded through
 * ImageLoader, then the nickname, description and amount. A type of "random" adds a tag drawable
 * to the right of the nickname. The exit icon dismisses the dialog. The detail link calls the
 * listener with null data and leaves the dialog open.
 */
package com.quabevia.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabevia.im.data.RedEnvelope;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.view.RoundedImageView;

public class ChatingOpenMoneyDialog extends BaseChatingDialog implements View.OnClickListener {
    private int mDescType;

    /**
     * envelope must not be null, because init reads its fields in onCreate.
     */
    public ChatingOpenMoneyDialog(Context context, int type, RedEnvelope envelope, OnChatingDialogListener listener) {
        super(context, listener);
        mEnvelope = envelope;
        mDescType = type;
    }

    public RedEnvelope mEnvelope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating_open_money);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {
        RoundedImageView ivIcon = findViewById(R.id.iv_icon);
        ImageLoader.getInstance().displayImage(mEnvelope.headUrl, ivIcon);
        TextView tvNick = findViewById(R.id.tv_nick);

        if ("random".equals(mEnvelope.type)) {
            tvNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open_money_tag_p, 0);
        }

        tvNick.setText(mEnvelope.nick);
        ((TextView) findViewById(R.id.tv_desc)).setText(mEnvelope.desc);
        TextView tvAmount = findViewById(R.id.tv_amount);
        tvAmount.setText(mEnvelope.amount);

        // Only a type of 0 turns the amount white; other values keep the layout's color.
        if (mDescType == 0) {
            tvAmount.setTextColor(Color.WHITE);
        }

        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_exit:
                dismiss();
                break;
            case R.id.tv_detail:
                // With no listener the detail link does nothing.
                if (mListener != null) {
                    mListener.onListener(this, null);
                }
                break;
            default:
                break;
        }
    }
}
