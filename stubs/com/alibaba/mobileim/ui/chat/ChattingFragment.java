// Stand-in for the IM kit (closed vendor SDK): the chat page.
package com.alibaba.mobileim.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.jalderix.mobile.R;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Builds the advice classes bound to the chat-page pointcuts and calls them as the kit's page does: title,
 * background, bubbles, message views, clicks, links and the reply-bar items. The text field sends text messages;
 * a long press that the advice does not handle opens the kit's own menu (delete).
 */
public class ChattingFragment extends Fragment implements IYWConversationListener {
	private YWIMKit kit;
	private ConversationStore store;
	private YWConversation conversation;
	private IMChattingPageUI ui;
	private IMChattingPageOperateion operation;
	private LinearLayout messageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		kit = YWAPI.getIMKitInstance(args.getString(ChattingActivity.EXTRA_USER), args.getString(ChattingActivity.EXTRA_APP_KEY));
		store = (ConversationStore) kit.getConversationService();
		if (args.containsKey(ChattingActivity.EXTRA_TRIBE)) {
			conversation = store.openTribeConversation(args.getLong(ChattingActivity.EXTRA_TRIBE));
		} else {
			conversation = store.openP2PConversation(args.getString(ChattingActivity.EXTRA_PEER));
		}
		WXAPI.getInstance().setIMKit(kit);

		Object advice = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
		ui = advice != null ? (IMChattingPageUI) advice : new IMChattingPageUI(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
		advice = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
		operation = advice != null ? (IMChattingPageOperateion) advice
				: new IMChattingPageOperateion(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);

		store.addConversationListener(this);
		if (savedInstanceState == null) {
			String text = operation.messageToSendWhenOpenChatting(this, conversation);
			if (!TextUtils.isEmpty(text)) {
				send(YWMessageChannel.createTextMessage(text));
			}
			YWMessage message = operation.ywMessageToSendWhenOpenChatting(this, conversation);
			if (message != null) {
				send(message);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		View root = inflater.inflate(R.layout.ywstub_chatting, container, false);
		if (ui.getChattingBackgroundResId() != 0) {
			root.setBackgroundResource(ui.getChattingBackgroundResId());
		}

		ViewGroup titleArea = (ViewGroup) root.findViewById(R.id.ywstub_title_area);
		if (ui.needHideTitleView(this, conversation)) {
			titleArea.setVisibility(View.GONE);
		} else {
			View title = ui.getCustomTitleView(this, context, inflater, conversation);
			if (title == null) {
				TextView name = new TextView(context);
				name.setText(conversationName());
				title = name;
			}
			titleArea.addView(title);
		}

		messageList = (LinearLayout) root.findViewById(R.id.ywstub_messages);

		ViewGroup itemsView = (ViewGroup) root.findViewById(R.id.ywstub_reply_items);
		List<ReplyBarItem> items = operation.getReplybarItems(this, conversation);
		if (items != null) {
			for (final ReplyBarItem item : items) {
				TextView itemView = new TextView(context);
				itemView.setText(item.getItemLabel());
				itemView.setGravity(Gravity.CENTER);
				itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						operation.onReplyBarItemClick(ChattingFragment.this, item, conversation);
					}
				});
				itemsView.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		final EditText input = (EditText) root.findViewById(R.id.ywstub_input);
		root.findViewById(R.id.ywstub_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.trim().length() > 0) {
					send(YWMessageChannel.createTextMessage(text));
					input.setText("");
				}
			}
		});

		showMessages();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		WXAPI.getInstance().setIMKit(kit);
		store.markReaded(conversation);
	}

	@Override
	public void onDestroy() {
		store.removeConversationListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemUpdated() {
		if (isResumed()) {
			store.markReaded(conversation);
		}
		if (getView() != null) {
			showMessages();
		}
	}

	private void send(YWMessage message) {
		conversation.getMessageSender().sendMessage(message, 120, null);
	}

	private String conversationName() {
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			return ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
		}
		return ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getShowName();
	}

	private void showMessages() {
		messageList.removeAllViews();
		for (YWMessage message : conversation.getMessageLoader().getLoadedMessages()) {
			messageList.addView(messageRow(message));
		}
	}

	/**
	 * Shows each message that is not custom as its text, with web addresses turned into links, and
	 * shows a custom message that has no custom view as its summary. This stub draws no picture or
	 * voice rows, unlike the kit's chat page, which shows image and audio messages in views of
	 * their own.
	 */
	private View messageRow(final YWMessage message) {
		Context context = getActivity();
		boolean mine = TextUtils.equals(message.getAuthorUserId(), kit.getUserId());
		final boolean custom = message.getSubType() == YWMessage.SUB_TYPE_P2P_CUSTOM
				|| message.getSubType() == YWMessage.SUB_TYPE_TRIBE_CUSTOM;

		View content = custom ? operation.getCustomMessageView(this, message) : null;
		if (content == null) {
			TextView text = new TextView(context);
			if (custom) {
				text.setText(message.getMessageBody().getSummary());
			} else {
				setTextWithLinks(text, message);
			}
			int bubble = mine ? ui.getRightTextMsgBackgroundResId() : ui.getLeftTextMsgBackgroundResId();
			if (bubble != 0) {
				text.setBackgroundResource(bubble);
			}
			content = text;
		}
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (custom) {
					operation.onCustomMessageClick(ChattingFragment.this, message);
				} else {
					operation.onMessageClick(ChattingFragment.this, message);
				}
			}
		});
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (custom) {
					operation.onCustomMessageLongClick(ChattingFragment.this, message);
					return true;
				}
				if (!operation.onMessageLongClick(ChattingFragment.this, message)) {
					showMessageMenu(message);
				}
				return true;
			}
		});

		LinearLayout row = new LinearLayout(context);
		row.setGravity(mine ? Gravity.END : Gravity.START);
		row.addView(content);
		return row;
	}

	/**
	 * The kit's own long-press menu, for a message the advice leaves: delete it from the conversation.
	 */
	private void showMessageMenu(final YWMessage message) {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				conversation.getMessageLoader().deleteMessage(message);
			}
		}).show();
	}

	/**
	 * Each web address in the text becomes a link that goes to onUrlClick.
	 */
	private void setTextWithLinks(TextView view, final YWMessage message) {
		String text = message.getContent() == null ? "" : message.getContent();
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		boolean links = false;
		while (matcher.find()) {
			links = true;
			final String url = matcher.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					operation.onUrlClick(ChattingFragment.this, message, url, conversation);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable);
		if (links) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
