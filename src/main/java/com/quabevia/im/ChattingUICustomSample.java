/*
 * Customizes the chat page: plain background colors, no rounded images, and a title bar built from
 * R.layout.include_activity_chating_top. getCustomTitleView() fills the title and the right-hand
 * buttons according to the conversation type, and ties a subscription to InfoChangedEvent to the
 * title view's window attachment. While subscribed, onEvent() either renames the title or, for the
 * title "finish", closes the hosting activity. The fragment and tvTitle fields come from the last
 * getCustomTitleView() call and are what onEvent() acts on.
 */
package com.quabevia.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.InfoChangedEvent;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.FriendActivity;
import com.jalderix.mobile.activity.GroupSetActivity;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;

public class ChattingUICustomSample extends IMChattingPageUI implements Subscriber<InfoChangedEvent> {

	/**
	 * Set in getCustomTitleView(); null until then, which onEvent() checks before finishing.
	 */
	private Fragment fragment;
	private TextView tvTitle;
    public ChattingUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    //返回您想为左边文本消息设置的背景id
    @Override
    public int getLeftTextMsgBackgroundResId() {
        // All four bubble-background hooks return the same transparent color, so left and right,
        // text and image messages get no distinct bubble color.
        return R.color.transparent;
    }

    //返回您想为左边图片消息设置的背景id
    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.color.transparent;
    }

    //返回您想为右边文本消息设置的背景id
    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.color.transparent;
    }

    //返回您想为右边图片消息设置的背景id
    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.color.transparent;
    }

    //是否需要圆角显示聊天图片(true:是  false:否)
    @Override
    public boolean needRoundChattingImage() {
        return false;
    }

    //如果needRoundChattingImage()返回true，请指定圆角半径
    @Override
    public float getRoundRadiusDps() {
        return 0;
    }

    //返回您想自定义的聊天界面（包括聊天的Activity和输入框等所有外部的背景色）
    @Override
    public int getChattingBackgroundResId() {
        return R.color.white;
    }

    //返回true：隐藏聊天界面顶部标题栏   false:使用默认的聊天标题  或者使用返回的自定义顶部view
    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    //如果needHideTitleView返回false,则返回指定的title view
    @Override
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        //自定义标题栏布局
    	this.fragment = fragment;
    	
    	// A throwaway RelativeLayout is passed as parent with attach false only so the root's
    	// layout params are resolved; the view is returned, not attached here.
    	View view = inflater.inflate(R.layout.include_activity_chating_top, new RelativeLayout(context), false);
    	view.findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			fragment.getActivity().finish();
    		}
    	});
    	tvTitle = (TextView)view.findViewById(R.id.tv_title);
    	// The subscription follows the title view: attaching subscribes and marks the chat UI as
    	// shown via UMIMAgent, detaching undoes both, so onEvent() runs only while tvTitle is
    	// attached.
    	tvTitle.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
    		
    		@Override
    		public void onViewDetachedFromWindow(View v) {
    			NotificationCenter.defaultCenter().unsubscribe(InfoChangedEvent.class, ChattingUICustomSample.this);
    			UMIMAgent.getInstance().setChatingUI(false);
    		}
    		
    		@Override
    		public void onViewAttachedToWindow(View v) {
    			NotificationCenter.defaultCenter().subscribe(InfoChangedEvent.class, ChattingUICustomSample.this);
    			UMIMAgent.getInstance().setChatingUI(true);
    		}
    	});
    	
    	ImageView ivRight1 = (ImageView)view.findViewById(R.id.iv_title_right1);
    	ImageView ivRight2 = (ImageView)view.findViewById(R.id.iv_title_right2);

    	YWConversationType type = conversation.getConversationType();
    	//用户名（单聊会话）
        if (type == YWConversationType.P2P) {
            YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();        
            String name =  conversationBody.getContact().getShowName();
            // The friend is looked up by the contact's IM user id; without one, the call button is
            // removed (GONE), the details button is hidden but keeps its space (INVISIBLE), and
            // the contact's show name becomes the title.
            final Friends frd = FriendAgent.getInstance().getFrdByImid(conversationBody.getContact().getUserId());
            
            if (frd == null){
            	ivRight1.setVisibility(View.GONE);
            	ivRight2.setVisibility(View.INVISIBLE);
            	tvTitle.setText(name);
            }else {
            	tvTitle.setText(frd.nickname);
            	
            	ivRight1.setOnClickListener(new View.OnClickListener() {
            		
            		@Override
            		public void onClick(View v) {
            			 // frd.uid is used as the number to call; a failed phone check or no
            			 // network stops with a toast before any activity starts.
            			 if (!PhoneUtil.checkPhone(frd.uid)) {
         					Toast.makeText(context, R.string.tip_errorphone,
         							Toast.LENGTH_SHORT).show();

         					return;
         				}
         				if (!SystemUtil.isNetworkAvailable()) {
         					Toast.makeText(context,
         							R.string.net_error, Toast.LENGTH_SHORT)
         							.show();
         					return;
         				}

         				Intent i = new Intent(context,
         						CallWaitActivity.class);
         				ContactInfo contactInfo = ContactManager.getInstance().getContactByPhone(frd.uid);
         				// A saved contact goes under the extra key "conatct", otherwise only the
         				// number under "phone".
         				if (contactInfo != null)
         					i.putExtra("conatct", contactInfo);
         				else
         					i.putExtra("phone", frd.uid);
         				
         				context.startActivity(i);
            				}
            		});
            	
            	ivRight2.setOnClickListener(new View.OnClickListener() {
            		
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent(context, FriendActivity.class);
                		intent.putExtra("friends", frd);
                		context.startActivity(intent);
            		}
            	});
            }

            //群名
        } else if (type == YWConversationType.Tribe) {
        	// Group chats never offer the call button; the details button works only when
        	// FriendAgent knows the group by its tribe id, turned into a string.
        	ivRight1.setVisibility(View.GONE);
        	
        	 // A tribe conversation whose body is not a YWTribeConversationBody keeps the layout's
        	 // default title and buttons.
        	 if (!(conversation.getConversationBody() instanceof YWTribeConversationBody)) {
        		 
        		 }else {
		            YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation.getConversationBody();
		            YWTribe tribe = conversationBody.getTribe();
		            String name = tribe.getTribeName();

		            final Friends frd = FriendAgent.getInstance().getGroup(tribe.getTribeId()+"");
		            if (frd == null){
		            	ivRight2.setVisibility(View.INVISIBLE);
		            	tvTitle.setText(name);
		            	
		            }else {
		            	tvTitle.setText(frd.nickname);
		            	ivRight2.setImageResource(R.drawable.ic_chating_detail2);
		            	
		            	ivRight2.setOnClickListener(new View.OnClickListener() {
		            		
		            		@Override
		            		public void onClick(View v) {
		            			Intent intent = new Intent(fragment.getActivity(), GroupSetActivity.class);
		            			// The group id is the conversation id with its first five
		            			// characters cut off; substring(5) throws if the id is shorter
		            			// than that.
		            			intent.putExtra("groupId", conversation.getConversationId().substring(5));
		              			fragment.getActivity().startActivity(intent);
		            		}
		            	});
		            }
        		 }
        	} else if (type == YWConversationType.SHOP) {
            //客服
           String title = AccountUtils.getShortUserID(conversation.getConversationId());
            // Customer-service chats show the short form of the conversation's user id; any other
            // conversation type keeps the layout's default title.
            tvTitle.setText(title);
        }
        return view;
    }

    //自定义选择器中的图片预览点击右上角的按钮事件
    @Override
    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
     return false;
    }

	@Override
	public void onEvent(InfoChangedEvent event) {
		// "finish" acts as a control value, not a title: it closes the activity hosting the last
		// built title view. Any other value replaces the title text; tvTitle is set whenever this
		// runs, since the subscription exists only while it is attached.
		if (TextUtils.equals("finish", event.title)){
			if (fragment != null)
				fragment.getActivity().finish();
		}else {
			tvTitle.setText(event.title);
		}
	}
}
