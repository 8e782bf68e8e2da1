// Stand-in for the IM kit (closed vendor SDK): chat-page look advice; each method returns the kit's default.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMChattingPageUI {

	public IMChattingPageUI(Pointcut pointcut) {
	}

	/** 0: no bubble background of the app's own. */
	public int getLeftTextMsgBackgroundResId() {
		return 0;
	}

	public int getLeftImageMsgBackgroundResId() {
		return 0;
	}

	public int getRightTextMsgBackgroundResId() {
		return 0;
	}

	public int getRightImageMsgBackgroundResId() {
		return 0;
	}

	public boolean needRoundChattingImage() {
		return false;
	}

	public float getRoundRadiusDps() {
		return 0;
	}

	public int getChattingBackgroundResId() {
		return 0;
	}

	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		return false;
	}

	/** null: the kit's own title. */
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
		return null;
	}

	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
		return false;
	}
}
