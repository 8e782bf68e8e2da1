/*
 * Shows the settings screen for one chat group, named by the "groupId" intent extra, and lets the
 * user open the member list, add members, transfer ownership, rename the group, change its
 * picture, dissolve it or leave it. initGroup loads the group from FriendAgent, fills the member
 * strip, and picks the owner or member layout by comparing the group's uid with the current user's
 * id. The isAdmin flag set there gates the rename and picture rows, and it is cleared again when
 * ownership is handed over. Rename and transfer start other screens with request codes 20 and 11,
 * and their results return through onActivityResult. Dissolve, quit and picture upload each show a
 * loading dialog, send a request with the stored uid and password, and dismiss that dialog in
 * every callback.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.GroupDismissProtocol;
import com.jalderix.mobile.protocol.GroupQuitProtocol;
import com.jalderix.mobile.protocol.PhotoGroupProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.PhotoPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 群设置
 */
public class GroupSetActivity extends BasePhotoActivity {

    // 群组信息
    private Friends group;

    // 群成员信息
    private List<Friends> data;

    // 是否是管理员
    private boolean isAdmin;

    // 群标题，群头像
    private TextView tvGroupName;
    /**
     * The clickable rows for renaming and for changing the picture; they are enabled only while
     * the current user owns the group.
     */
    private View vGroupName, vGroupHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent or a non-empty groupId there is no group to show, so the screen closes
        // before its layout is inflated.
        Intent intent = getIntent();
        if (intent == null) {
            showToast("intent is null");
            finish();
            return;
        }

        String groupId = intent.getStringExtra("groupId");
        if (TextUtils.isEmpty(groupId)) {
            showToast("groupId is null");
            finish();
            return;
        }

        setContentView(R.layout.activity_group_set);

        // ivPhoto is not declared in this class; it is inherited, and initGroup loads the group
        // picture into it.
        ivPhoto = findViewById(R.id.iv_group_icon);
        tvGroupName = findViewById(R.id.tv_groupname);
        vGroupName = findViewById(R.id.rlyt_groupname);
        vGroupHead = findViewById(R.id.rlyt_photo);

        // Must run after the view lookups above, because initGroup writes to tvGroupName,
        // vGroupName and vGroupHead.
        initGroup(groupId);

        // 注册事件
        int[] ids = new int[]{R.id.rl_group_list, R.id.tv_add_group_meb,
                R.id.tv_group_transfer, R.id.tv_group_dissolve,
                R.id.tv_group_clear, R.id.bt_exit_group, R.id.rlyt_groupname,
                R.id.rlyt_photo};
        // Each id is routed to onClick below. rlyt_photo has no case there, so its click is left
        // to super.onClick. A disabled row does not deliver clicks, which keeps renaming
        // owner-only.
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        // A tap on the hsl_ view is told apart from a drag by the horizontal travel between down
        // and up. For example, down at x=100 and up at x=106 moves 6 pixels and opens the member
        // list, while up at x=130 does nothing. Returning false leaves the event unconsumed, so
        // the view's own touch handling still runs.
        findViewById(R.id.hsl_).setOnTouchListener(new View.OnTouchListener() {
            // Holds the ACTION_DOWN position until the matching ACTION_UP arrives.
            float x;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getX() - x) < 10) {
                            if (GroupSetActivity.this.group != null) {
                                Intent membersIntent = new Intent(GroupSetActivity.this,
                                        GroupMebActivity.class);
                                membersIntent.putExtra("group", GroupSetActivity.this.group);
                                gotoActivity(membersIntent);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        initView();
    }

    /**
     * Fetches the members into the data field, shows the full member count, and inflates one head
     * cell per member into ll_group. A member with a picture URL gets it loaded; otherwise the
     * cell shows a default background chosen by position and the end of the nickname. Any
     * exception is logged, and the cells added so far stay in place.
     */
    private void initGroupHead() {
        try {
            data = FriendAgent.getInstance().getGroupMebs(group);
            // With a null or empty member list the method returns before the count is set, so the
            // count label keeps its layout text.
            if (data == null || data.size() == 0) {
                return;
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.aliwx_head_default)
                    .showImageOnFail(R.drawable.aliwx_head_default).build();

            TextView tvGroupCount = findViewById(R.id.tv_group_count);
            tvGroupCount.setText(data.size() + "");

            LinearLayout llGroupHead = findViewById(R.id.ll_group);
            ImageView ivHead;
            View v;
            int index = 0;
            String head;
            TextView tv;
            for (Friends f : data) {
                v = RelativeLayout.inflate(this, R.layout.item_confrence, null);
                ivHead = v.findViewById(R.id.iv_head);
                head = f.head;
                if (!TextUtils.isEmpty(head)) {
                    ImageLoader.getInstance().displayImage(head, ivHead, options);
                } else {
                    // Clears any image so that the name text underneath is what shows.
                    ivHead.setImageResource(0);
                    tv = v.findViewById(R.id.tv_name);
                    tv.setBackgroundResource(ContactManager.getInstance().getDefaultHead(index));
                    // Shows the last two characters of the nickname: "Alexander" (length 9) gives
                    // substring(7) = "er", while a one-character name is shown whole.
                    tv.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
                }

                llGroupHead.addView(v);
                // The check comes after addView and before the increment, so cells for index 0
                // through 9 are added: at most ten heads, even when the count label shows more.
                if (index > 8) {
                    break;
                }
                index++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the group is not found, nothing is filled, no title is set and group stays null. The null
     * checks in onClick and in the touch listener rely on this.
     */
    private void initGroup(String groupId) {
        group = FriendAgent.getInstance().getGroup(groupId);
        if (group != null) {
            initGroupHead();

            tvGroupName.setText(group.nickname);
            // The group's uid is taken as the owner id, so the current user counts as admin only
            // when it matches their own id.
            if (TextUtils.equals(group.uid, UserConfApp.getUid(this))) {
                isAdmin = true;
                // ll_group_set holds the owner-only actions; onActivityResult hides it again after
                // a transfer.
                findViewById(R.id.ll_group_set).setVisibility(View.VISIBLE);
                setTitle(R.string.group_set, R.drawable.ic_back, 0, this);
                vGroupName.setEnabled(true);
                vGroupHead.setEnabled(true);
            } else {
                isAdmin = false;
                setTitle(R.string.group_info, R.drawable.ic_back, 0, this);
                vGroupName.setEnabled(false);
                vGroupHead.setEnabled(false);
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.aliwx_tribe_head_default)
                    .showImageOnFail(R.drawable.aliwx_tribe_head_default).build();
            ImageLoader.getInstance().displayImage(group.head, ivPhoto, options);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its click first; the cases below cover only this screen's ids.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_title_left:
                onBackPressed();
                break;
            // Three ids share this case; of them, only rl_group_list is registered in onCreate.
            case R.id.rl_group_list:
            case R.id.hsl_:
            case R.id.ll_group:
                if (group != null) {
                    Intent membersIntent = new Intent(this, GroupMebActivity.class);
                    membersIntent.putExtra("group", group);
                    gotoActivity(membersIntent);
                }
                break;
            case R.id.tv_add_group_meb:
                if (group != null) {
                    Intent intent = new Intent(this, FrdChooseActivity.class);
                    intent.putExtra("group", group);
                    // The same chooser screen opens with type 10 here and type 11 for transfer;
                    // only the transfer is started for a result.
                    intent.putExtra("type", 10);
                    gotoActivity(intent);
                }
                break;
            case R.id.rlyt_groupname:
                if (group != null && isAdmin) {
                    Intent profileIntent = new Intent(this, ProfileUpdateActivity.class);
                    profileIntent.putExtra("gid", group.imid);
                    profileIntent.putExtra("profile", tvGroupName.getText());
                    profileIntent.putExtra("profileType", 20);
                    // Request code 20 matches the case in onActivityResult that copies the
                    // returned "profile" into the name label.
                    gotoActivity(profileIntent, 20);
                }
                break;
            case R.id.tv_group_transfer:
                if (group != null) {
                    Intent transferIntent = new Intent(this, FrdChooseActivity.class);
                    transferIntent.putExtra("group", group);
                    transferIntent.putExtra("type", 11);
                    // Request code 11 matches the case in onActivityResult that switches this
                    // screen to the member view.
                    gotoActivity(transferIntent, 11);
                }
                break;
            case R.id.tv_group_dissolve:
                CustomDialog dialog = new CustomDialog(this);
                dialog.setJustTitle(getString(R.string.group_dimiss, group.nickname));
                dialog.setCancelButton(R.string.com_cancel);
                dialog.setOtherButtons(new int[]{R.string.com_ok});
                dialog.setListener(new CustomDialog.ActionListener() {

                    @Override
                    public void onClick(CustomDialog dialog, int buttonIndex) {
                        // Only buttonIndex 1 sends the dissolve request; any other index just lets
                        // the dialog close.
                        if (buttonIndex == 1) {
                            groupDismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.bt_exit_group:
                CustomDialog quitDialog = new CustomDialog(this);
                // Owner and member see different confirmation texts, and the flag is passed on to
                // groupQuit.
                if (isAdmin) {
                    quitDialog.setJustTitle(getString(R.string.group_quit_));
                } else {
                    quitDialog.setJustTitle(getString(R.string.group_quit));
                }
                quitDialog.setCancelButton(R.string.com_cancel);
                quitDialog.setOtherButtons(new int[]{R.string.com_ok});
                quitDialog.setListener(new CustomDialog.ActionListener() {

                    @Override
                    public void onClick(CustomDialog dialog, int buttonIndex) {
                        if (buttonIndex == 1) {
                            groupQuit(isAdmin);
                        }
                    }
                });
                quitDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, and results without data, are ignored for both request codes.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Ownership was handed over. The owner controls are turned off, and group.uid
                // takes the returned "admin" id so that the group object names the new owner.
                case 11:
                    isAdmin = false;
                    vGroupName.setEnabled(false);
                    vGroupHead.setEnabled(false);
                    findViewById(R.id.ll_group_set).setVisibility(View.GONE);
                    setTitle(R.string.group_info, R.drawable.ic_back, 0, this);
                    group.uid = data.getStringExtra("admin");
                    break;
                case 20:
                    tvGroupName.setText(data.getStringExtra("profile"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解散群组
     */
    private void groupDismiss() {
        // Stored in the inherited loadingDialog field so that each callback below can close it.
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.group_dismiss_loading));
        loadingDialog.show();

        // The group is identified by group.imid here, while groupQuit sends the groupId intent
        // extra instead.
        new GroupDismissProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), group.imid,
                new IProviderCallback<BasePojo>() {

                    @Override
                    public void onSuccess(BasePojo pojo) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }

                        String reason = null;
                        if (pojo != null) {
                            reason = pojo.msg;
                            // Code 0 is success and closes the activity stack except
                            // MainTabActivity. On any code, the server's msg is toasted; a null
                            // response shows the generic request error instead.
                            if (pojo.code == 0) {
                                BaseActivity.finishActivityStackExcept(MainTabActivity.class);
                            }
                        } else {
                            reason = getString(R.string.net_request_err);
                        }

                        showToast(reason);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object obj) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }

                        // Code -6 gets the network-error text; every other failure code gets the
                        // request-error text.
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
                    }
                }).send();
    }

    /**
     * 退出群
     *
     * @param isManager 是否是管理员
     */
    private void groupQuit(boolean isManager) {
        // Follows the same dialog, result and error handling as groupDismiss, using the quit
        // request instead.
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.group_quit_loading));
        loadingDialog.show();

        // The group id comes from the launching intent's "groupId" extra, not from the loaded
        // group object.
        new GroupQuitProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), getIntent().getStringExtra("groupId"),
                new IProviderCallback<BasePojo>() {

                    @Override
                    public void onSuccess(BasePojo pojo) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }

                        String reason = null;
                        if (pojo != null) {
                            reason = pojo.msg;
                            if (pojo.code == 0) {
                                BaseActivity.finishActivityStackExcept(MainTabActivity.class);
                            }
                        } else {
                            reason = getString(R.string.net_request_err);
                        }

                        showToast(reason);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object obj) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog.cancel();
                        }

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
                    }
                }).send();
    }

    /**
     * Receives the picked picture's result intent, PNG-encodes the bitmap in its "data" extra, and
     * writes it to yz_photo.png in the cache directory. That fixed name means each upload
     * overwrites the previous file. The file is then sent; on code 0, the inherited save(file,
     * pic) decides whether the returned URL is stored in group.head and pushed to FriendAgent.
     */
    @Override
    protected void upload(Intent picdata) {
        Bundle extras = picdata.getExtras();
        // With no extras nothing happens, and no loading dialog is shown.
        if (extras != null) {
            try {
                loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
                loadingDialog.show();

                Bitmap photo = extras.getParcelable("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] data = stream.toByteArray();

                final File file = new File(AppConfigure.getDir("cache") + "/yz_photo.png");
                FileOutputStream out = new FileOutputStream(file);
                // The finally block closes the stream even when the write fails; that exception
                // then reaches the catch below, which closes the dialog.
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }

                // Starts the "photog" event, which each callback ends with the response code or
                // with "null", "fail" or "cancel".
                UEManager.onHttpEvent("photog");

                new PhotoGroupProtocol(UserConfApp.getUid(this),
                        UserConfApp.getPwd(this), group.imid, file,
                        new IProviderCallback<PhotoPojo>() {

                            @Override
                            public void onSuccess(PhotoPojo obj) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialog.cancel();
                                }

                                String reason = null;
                                if (obj != null) {
                                    reason = obj.msg;
                                    if (obj.code == 0) {
                                        // 修改头像成功
                                        if (GroupSetActivity.this.save(file, obj.pic)) {
                                            group.head = obj.pic;
                                            FriendAgent.getInstance().updateGroup(group);
                                        }
                                    }
                                    UEManager.onEventEnd("photog", obj.code);
                                } else {
                                    showToast(R.string.net_request_err);
                                    UEManager.onEventEnd("photog", "null");
                                }

                                showToast(reason);
                            }

                            @Override
                            public void onFailed(int code, String msg, Object obj) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialog.cancel();
                                }

                                if (code == -6) {
                                    showToast(R.string.net_error);
                                } else {
                                    // Unlike dissolve and quit, a failure other than -6 here shows
                                    // the convert-error text.
                                    showToast(R.string.convert_error);
                                }
                                UEManager.onEventEnd("photog", "fail");
                            }

                            @Override
                            public void onCancel() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialog.cancel();
                                }
                                UEManager.onEventEnd("photog", "cancel");
                            }
                        }).send();
            } catch (OutOfMemoryError e) {
                loadingDialog.dismiss();
                showToast(R.string.convert_error);
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                showToast(R.string.convert_error);
            }
        }
    }
}
