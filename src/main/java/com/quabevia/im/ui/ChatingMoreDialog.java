/*
 * Pop-up menu dialog whose layout is chosen by the caller. It has a title, a right icon and four
 * items that share one click listener. init runs in onCreate: it fills in the title and the fourth
 * item's text, then wires the listener to the title icons and to every item. A touch that starts
 * outside the ll_pop_more view dismisses the dialog.
 */
package com.quabevia.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderix.mobile.R;

public class ChatingMoreDialog extends BaseChatingDialog {
    private String mTitle, mItem4Text;
    private int mLayoutResId;

    public ChatingMoreDialog(Context context, String title, String item4Text, int layoutResId) {
        super(context);
        mLayoutResId = layoutResId;
        mTitle = title;
        mItem4Text = item4Text;
    }

    /**
     * This field hides the inherited mListener, so in this class mListener means this
     * View.OnClickListener and not the dialog callback.
     */
    private View.OnClickListener mListener;

    /**
     * Set this before the dialog is first shown: init reads the listener only once, in onCreate.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResId);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        findViewById(R.id.iv_title_right1).setVisibility(View.GONE);
        ImageView ivRight = findViewById(R.id.iv_title_right2);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.ic_more1);
        // With no listener, nothing here is clickable and the fourth item keeps the layout's own
        // text.
        if (mListener != null) {
            ivRight.setOnClickListener(mListener);
            findViewById(R.id.iv_title_left).setOnClickListener(mListener);
            findViewById(R.id.tv_item1).setOnClickListener(mListener);
            findViewById(R.id.tv_item2).setOnClickListener(mListener);
            findViewById(R.id.tv_item3).setOnClickListener(mListener);
            TextView tvItem4 = findViewById(R.id.tv_item4);
            tvItem4.setText(mItem4Text);
            tvItem4.setOnClickListener(mListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;

        // Only ACTION_DOWN is tested. A down outside the menu dismisses the dialog and is
        // consumed; every other action passes on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (inRangeOfView(findViewById(R.id.ll_pop_more), ev)) {
                handled = super.dispatchTouchEvent(ev);
            } else {
                dismiss();
                return true;
            }
        } else {
            handled = super.dispatchTouchEvent(ev);
        }

        return handled;
    }
    
    /**
     * Compares the event's x and y with the view's rectangle in window coordinates, edges
     * included. For a view at (100, 200) sized 300 by 50, a touch at (150, 260) is below 250 and
     * counts as outside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];

        view.getLocationInWindow(location);

        int x = location[0];
        int y = location[1];

        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }

        return true;
    }
}
