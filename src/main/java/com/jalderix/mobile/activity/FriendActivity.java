/*
 * Shows one contact passed in the launching intent as a serialized Friends under "friends": its
 * nickname, its uid shown as a phone number, an area line, a header colour and an ad strip.
 * Tapping the row starts a call screen for that uid. The message icon either opens an IM chat or
 * sends an add-friend request, chosen once in init from reply_flag. The area text can be filled in
 * later by a LocatHelper subscription made in queryArea. onDestroy drops that subscription and
 * tears down the ad view.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.data.LocatEvent;
import com.jalderix.mobile.protocol.AddFrdProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AdsViewFliper;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.Random;

public class FriendActivity extends BaseActivity {

    public static final String TAG = "FriendActivity";
    private Friends mFriend;
    /**
     * Set once in init: true unless reply_flag equals "-1". It picks what the message icon's click
     * does.
     */
    private boolean isFriend;
    private AdsViewFliper adsview;
    /**
     * Kept only so onDestroy can unsubscribe it; stays null when the area was already known.
     */
    private Subscriber<LocatEvent> areaSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        if (it == null) {
            finish();
        } else {
            if (it.hasExtra("friends")) {
                try {
                    // A failed cast or read is only printed, which leaves mFriend null so that the
                    // check below closes the screen.
                    mFriend = (Friends) it.getSerializableExtra("friends");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFriend == null) {
                    finish();
                    return;
                }
            }
            setContentView(R.layout.activity_friend);
            init();
        }
    }


    private void init() {
        RoundedImageView mIvIcon = findViewById(R.id.iv_header_icon);
        TextView mTvName = findViewById(R.id.tv_nickname);
        TextView mTvPhone = findViewById(R.id.tv_phone);
        final TextView mTvArea = findViewById(R.id.tv_area);
        queryArea(mTvArea);
        ImageView mIvMsg = findViewById(R.id.iv_msg);
        mTvName.setText(mFriend.nickname);
        mTvPhone.setText(mFriend.uid);
        mTvArea.setText(LocatHelper.getInstance().getArea(mFriend.uid));
        // TextUtils.equals is null-safe, so a missing reply_flag counts as a friend; only the
        // exact string "-1" switches the icon to the add picture and routes clicks to addFrd.
        isFriend = !TextUtils.equals(mFriend.reply_flag, "-1");
        if (!isFriend) {
            mIvMsg.setImageResource(R.drawable.ic_add_frd);
        }
        mIvMsg.setOnClickListener(this);
        if (!TextUtils.isEmpty(mFriend.head)) {
            ImageLoader.getInstance().displayImage(mFriend.head, mIvIcon);
        }

        // nextInt(9) yields 0 to 8, so the header colour is one of the nine indices passed to
        // getDefaultHeadColor, drawn anew on each create.
        findViewById(R.id.rl_head).setBackgroundResource(ContactManager.getInstance().getDefaultHeadColor(new Random().nextInt(9)));
        View adParent = findViewById(R.id.ad_friend);
        adsview = adParent.findViewById(R.id.vf_ads);
        // The ad strip lives inside adParent, and the parent is handed to initAd as well as the
        // flipper itself.
        adsview.initAd("007", this, adParent);
        findViewById(R.id.rlyt_item).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                onBackPressed();
                break;
            case R.id.rlyt_item:
                // Checks run in order: first that the uid passes the phone check, then the
                // network. Only when both pass is a call screen started.
                if (!PhoneUtil.checkPhone(mFriend.uid)) {
                    showToast(R.string.tip_errorphone);
                } else if (!SystemUtil.isNetworkAvailable()) {
                    showToast(R.string.net_error);
                } else {
                    Intent intent = new Intent(this, CallWaitActivity.class);
                    // A matching local contact is sent whole under "conatct"; otherwise only the
                    // raw number goes under "phone", so the receiving screen must handle either
                    // key.
                    ContactInfo mContactInfo = ContactManager.getInstance().getContactByPhone(mFriend.uid);
                    if (mContactInfo != null) {
                        intent.putExtra("conatct", mContactInfo);
                    } else {
                        intent.putExtra("phone", mFriend.uid);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.iv_msg:
                // Any exception from the IM kit or from addFrd is printed, and the click then does
                // nothing.
                try {
                    if (isFriend) {
                        // The chat is opened by the friend's imid, not by the uid used for calls.
                        // The extra's key is the simple class name of YWAccountType.
                        Intent intent = UMIMAgent.getInstance().getIMKit().getChattingActivityIntent(mFriend.imid);
                        intent.putExtra(YWAccountType.class.getSimpleName(), 2);
                        startActivity(intent);
                    } else {
                        addFrd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void queryArea(final TextView mTvArea) {
        String area = LocatHelper.getInstance().getArea(mFriend.uid);
        // LocatHelper returns a single space when the area is unknown. The listener removes itself
        // after the first LocatEvent, so it updates the text only once; onDestroy removes it if
        // none came.
        if (" ".equals(area)) {
            LocatHelper.getInstance().subscribe(areaSubscriber = new Subscriber<LocatEvent>() {
                @Override
                public void onEvent(LocatEvent e) {
                    mTvArea.setText(e.locatArea);
                    LocatHelper.getInstance().unsubscribe(this);
                }
            });
        }
        mTvArea.setText(area);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocatHelper.getInstance().unsubscribe(areaSubscriber);
        // adsview is null when onCreate finished early without running init.
        if (adsview != null) {
            adsview.onDestroy();
        }
    }

    /**
     * 添加朋友
     */
    private void addFrd() {
        // loadingDialog is an inherited field. Each of the three callbacks below closes it before
        // showing its toast, so the spinner ends whatever the outcome.
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.add_frd_loading));
        loadingDialog.show();

        new AddFrdProtocol(UserConfApp.getUid(this),
                UserConfApp.getPwd(this), mFriend.uid,
                new IProviderCallback<BasePojo>() {
                    @Override
                    public void onSuccess(BasePojo pojo) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        String reason;
                        // On success, the server's own msg is shown as is, whatever it says. A
                        // null body falls back to the generic request-error text.
                        if (pojo != null) {
                            reason = pojo.msg;
                        } else {
                            reason = getString(R.string.net_request_err);
                        }

                        showToast(reason);
                    }

                    @Override
                    public void onFailed(int code, String message, Object extra) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        // -6: network unavailable
                        if (code == -6) {
                            showToast(R.string.net_error);
                        } else {
                            showToast(R.string.net_request_err);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }
                        showToast(getString(R.string.net_request_cancel));
                    }
                }).send();
    }
}
