/*
 * Customises the SDK conversation list for custom conversations, whose extra data is
 * "head,nickname" as written by UMIMAgent.addCustomConversation. The text before the first comma
 * is the avatar path and the text after it is the display name. Clicking such a conversation marks
 * it read and opens NoticeActivity with that name and id.
 */
package com.quabevia.im;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.NoticeActivity;

import java.util.ArrayList;

public class UMIMConversationListUI extends IMConversationListOperation {

	public UMIMConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public String getConversationHeadPath(Fragment fragment,
			YWConversation conversation) {
		String head = "";
		if (conversation.getConversationType() == YWConversationType.Custom) {
			if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
				YWCustomConversationBody customConversationBody = (YWCustomConversationBody) conversation
						.getConversationBody();
				String extraData = customConversationBody.getExtraData();
				// E.g. "a.png,Ann" gives "a.png"; non-custom conversations get "".
				head = extraData.substring(0, extraData.indexOf(","));
			}
		} 
		return head;
	}

	@Override
	public int getConversationDefaultHead(Fragment fragment,
			YWConversation conversation) {
		// Custom conversations get the tribe default image; other types get 0.
		int defaultHead = 0;
		if (conversation.getConversationType() == YWConversationType.Custom) {
			defaultHead = R.drawable.aliwx_tribe_head_default;
		}
		return defaultHead;
	}

	@Override
	public String getConversationName(Fragment fragment,
			YWConversation conversation) {
		String name = null;
		if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
			YWCustomConversationBody customConversationBody = (YWCustomConversationBody) conversation
					.getConversationBody();
			String extraData = customConversationBody.getExtraData();
			// E.g. "a.png,Ann" gives "Ann"; non-custom bodies give null.
			name = extraData.substring(extraData.indexOf(",") + 1);
		}
		return name;
	}

	@Override
	public void onConversationItemClick(Fragment fragment,
			YWConversation conversation) {
		// Every clicked conversation is marked read, before the custom check.
		WXAPI.getInstance().getConversationManager().markReaded(conversation);
		if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
			Intent intent = new Intent(fragment.getActivity(), NoticeActivity.class);
			YWCustomConversationBody customConversationBody = (YWCustomConversationBody) conversation
					.getConversationBody();
			String extraData = customConversationBody.getExtraData();
			intent.putExtra("servicer", extraData.substring(extraData.indexOf(",") + 1));
			// replace removes every "custom" in the id, e.g. "custom42" gives "42".
			intent.putExtra("servicer_id", conversation.getConversationId().replace("custom", ""));
			fragment.getActivity().startActivity(intent);
		}

	}

	@Override
	public ArrayList<String> getLongClickMenuList(Fragment fragment,
			YWConversation conversation) {
		// The long-click menu is always empty.
		ArrayList<String> menuList = new ArrayList<String>();
		return menuList;
	}

	@Override
	public boolean onConversationItemLongClick(Fragment fragment,
			YWConversation conversation) {
		return false;
	}

	@Override
	public void onConversationItemLongClick(Fragment fragment,
			YWConversation conversation, String clickMenuItem) {
		Toast.makeText(fragment.getActivity(), "onLongClick " + clickMenuItem,
				Toast.LENGTH_LONG).show();
		
	}
}
