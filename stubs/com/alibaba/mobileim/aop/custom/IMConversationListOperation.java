// Stand-in for the IM kit (closed vendor SDK): conversation-list advice (the stand-in has no list screen of its own; the app binds none).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;

public class IMConversationListOperation {

	public IMConversationListOperation(Pointcut pointcut) {
	}

	public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
		return null;
	}

	public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
		return 0;
	}

	public String getConversationName(Fragment fragment, YWConversation conversation) {
		return null;
	}

	public void onConversationItemClick(Fragment fragment, YWConversation conversation) {
	}

	public ArrayList<String> getLongClickMenuList(Fragment fragment, YWConversation conversation) {
		return null;
	}

	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	public void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuItem) {
	}
}
