/*
 * Builds a styled dialog from view_custom_dialog. Setters fill or hide the title, message and
 * content areas. The two button setters each rebuild the whole button row from the stored cancel
 * text and other texts. Each button is a weighted TextView. A click first dismisses the dialog,
 * then reports the button's index to whatever listener is set at that moment.
 */
package com.jalderix.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderix.mobile.R;

/**
 * Dialog with a title, a message or a content layout, and a row of buttons. The cancel button is
 * index 0 and the other buttons are 1, 2, … in the order given; any button dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public interface ActionListener {
		void onClick(CustomDialog dialog, int buttonIndex);
	}

	private final TextView tvTitle;
	private final TextView tvMessage;
	private final ViewGroup content;
	private final ViewGroup buttonBar;
	/**
	 * A string resource id, or 0 for no cancel button. With 0 the cancel button is left out, but
	 * the other buttons still take indexes from 1.
	 */
	private int cancelButton;
	private int[] otherButtons = new int[0];
	private ActionListener listener;

	public CustomDialog(Context context) {
		super(context, R.style.ViewCustomDialog);
		setContentView(R.layout.view_custom_dialog);
		tvTitle = findViewById(R.id.view_dialog_title);
		tvMessage = findViewById(R.id.view_dialog_message);
		content = findViewById(R.id.view_dialog_content);
		buttonBar = findViewById(R.id.view_dialog_buttons);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void setJustTitle(String title) {
		setTitle(title);
		tvMessage.setVisibility(View.GONE);
	}

	public void setNoTitle() {
		tvTitle.setVisibility(View.GONE);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
	}

	public void setContentLayout(int layoutId) {
		content.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, content, true);
		content.setVisibility(View.VISIBLE);
	}

	public void setCancelButton(int textId) {
		cancelButton = textId;
		buildButtons();
	}

	public void setOtherButtons(int[] textIds) {
		otherButtons = textIds;
		buildButtons();
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	private void buildButtons() {
		buttonBar.removeAllViews();
		if (cancelButton != 0) {
			addButton(cancelButton, 0);
		}
		for (int i = 0; i < otherButtons.length; i++) {
			addButton(otherButtons[i], i + 1);
		}
		// With neither a cancel text nor other texts there are no buttons, so the row is hidden
		// rather than left empty.
		buttonBar.setVisibility(buttonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private void addButton(int textId, final int index) {
		TextView button = new TextView(getContext());
		button.setText(textId);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(getContext().getResources().getColor(R.color.view_text_dark));
		button.setBackgroundResource(R.drawable.view_dialog_button);
		// 12 dp converted to pixels, e.g. at density 2.0 the padding is 24 px on each side.
		int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		// Width 0 with weight 1 splits the row equally, so three buttons each get a third of it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(1, 1, 1, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so a listener that calls
				// show() again leaves it open.
				dismiss();
				if (listener != null) {
					listener.onClick(CustomDialog.this, index);
				}
			}
		});
		buttonBar.addView(button, lp);
	}
}
