/*
 * Lets the user pick friends for one of three group actions, chosen by the launching intent: with
 * no "type" extra it creates a group, with type 11 it transfers a group's ownership, and with any
 * other value it adds members. onCreate sets the mode and fills FrdsChooseAdapter. onClick checks
 * the selection when the title's right action is pressed and calls createGroup, assignGroup or
 * addGroup. Each of those shows a loading dialog and sends a protocol request whose callbacks
 * close that dialog. The AlphaView letter ruler scrolls the list to the first entry for a letter.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.adapter.FrdsChooseAdapter;
import com.quabevia.im.data.Friends;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.GroupAddMProtocol;
import com.jalderix.mobile.protocol.GroupAssignProtocol;
import com.jalderix.mobile.protocol.GroupCreateProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.GroupPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AlphaView;

import java.util.List;

public class FrdChooseActivity extends BaseActivity {

    private FrdsChooseAdapter mAdapter;
    private ListView lvFrds;
    private AlphaView alphaView;

    private TextView tvLetter;

    // 0: add members, 1: transfer group, 2: create group
    private int type;
    /**
     * Read from the serializable "group" extra in the transfer and add modes; it stays null in
     * create mode, where it is never used.
     */
    private Friends group;

    private List<Friends> frdsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frd_choose);

        Intent intent = getIntent();
        // Finishing before any view setup means the later getIntent reads never see null.
        if (intent == null) {
            finish();
            return;
        }

        String title;

        tvLetter = findViewById(R.id.tv_alpha);
        alphaView = findViewById(R.id.alpha);
        alphaView.setOnRulerChangedListener(rulerLis);

        lvFrds = findViewById(R.id.lv_frd_choose);
        mAdapter = new FrdsChooseAdapter();
        lvFrds.setAdapter(mAdapter);

        // The branch sets type to match the codes above. Only transfer mode calls setAssign, and
        // only transfer mode lists the group's members instead of the friend list. Add mode passes
        // the current members as the adapter's second argument.
        if (!intent.hasExtra("type")) {
            type = 2;
            title = getString(R.string.group_chat);
            frdsList = FriendAgent.getInstance().getGroupList();
            mAdapter.onDataChanged(frdsList, null);
        } else if (intent.getIntExtra("type", 0) == 11) {
            type = 1;
            group = (Friends) intent.getSerializableExtra("group");
            title = getString(R.string.group_transfer);
            frdsList = FriendAgent.getInstance().getGroupMebs(group);
            mAdapter.setAssign();
            mAdapter.onDataChanged(frdsList, null);
        } else {
            type = 0;
            group = (Friends) intent.getSerializableExtra("group");
            title = getString(R.string.group_add_meb);
            frdsList = FriendAgent.getInstance().getGroupList();
            List<Friends> groupMebs = FriendAgent.getInstance().getGroupMebs(group);
            mAdapter.onDataChanged(frdsList, groupMebs);
        }

        // The right title action labelled OK arrives in onClick as tv_title_right, and the back
        // icon arrives as iv_title_left.
        setTitle(title, R.drawable.ic_back, getString(R.string.com_ok), this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_title_left:
                onBackPressed();
                break;
            case R.id.tv_title_right:
                // Transfer needs exactly one chosen uid. The other modes need a non-empty list,
                // and create also rejects a single pick with choose_le, so a new group always has
                // at least two chosen friends.
                if (type == 1) {

                    String uid = mAdapter.getAssign();
                    if (uid == null) {
                        showToast(R.string.choose_null);
                        return;
                    }

                    assignGroup(uid);
                } else {

                    List<Friends> data = mAdapter.getChoose();
                    if (data == null || data.size() == 0) {
                        showToast(R.string.choose_null);
                        return;
                    }

                    if (type == 2) {

                        if (data.size() == 1) {
                            showToast(R.string.choose_le);
                            return;
                        }
                        createGroup(data);
                    } else if (type == 0) {

                        addGroup(data);
                    }
                }
                break;
        }
    }

    AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {
        @Override
        public void onTextChanged(char text) {

            // The keyboard is closed on each letter change, so it does not cover the list while
            // the list jumps.
            AndroidUtil.closeKeyBoard(FrdChooseActivity.this);

            if (mAdapter != null) {
                String key = text + "";
                int position = mAdapter.getAlphaIndexed(key);
                // -10: no entry for this letter
                if (position != -10) {
                    tvLetter.setText(key);
                    tvLetter.setVisibility(View.VISIBLE);
                    lvFrds.setSelection(position);
                }
            }
        }

        @Override
        public void onActionChanged(boolean start) {

            // When the finger lifts, the letter overlay stays for 500 ms and is then hidden.
            if (!start)
                tvLetter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvLetter.setVisibility(View.GONE);
                    }
                }, 500);
        }

        @Override
        public void onSearchPressed() {

        }
    };

    private void createGroup(List<Friends> data) {

        // The uids are joined with a leading comma that substring(1) removes: "u1" and "u2" give
        // ",u1,u2", which becomes "u1,u2". An empty list would make substring(1) throw, which the
        // non-empty check in onClick prevents.
        StringBuilder sb = new StringBuilder();
        for (Friends f : data)
            sb.append("," + f.uid);

        loadingDialog = SystemUtil.createLoadingDialog(this,
                getString(R.string.group_create_loading));
        loadingDialog.show();
        new GroupCreateProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),
                sb.substring(1), new IProviderCallback<GroupPojo>() {

            @Override
            public void onSuccess(GroupPojo pojo) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }

                String reason = null;
                if (pojo != null) {
                    reason = pojo.msg;
                    // On code 0, the returned gid is parsed as a long to open that tribe's chat
                    // screen. This activity finishes so Back does not return to the picker.
                    if (pojo.code == 0) {

                        YWIMKit imKit = UMIMAgent.getInstance().getIMKit();
                        Intent intent = imKit.getTribeChattingActivityIntent(Long.parseLong(pojo.gid));
                        intent.putExtra(YWAccountType.class.getSimpleName(), 2);
                        FrdChooseActivity.this.startActivity(intent);
                        FrdChooseActivity.this.finish();
                    }
                }

                // The server msg is shown on success and on error codes; when pojo is null, reason
                // stays null and is passed to showToast as it is.
                showToast(reason);
            }

            @Override
            public void onFailed(int code, String message, Object extra) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }

                // The same split as in the other requests: -6 shows the no-network text, and every
                // other failure code shows the generic request error.
                if (code == -6)
                    showToast(R.string.net_error);
                else showToast(R.string.net_request_err);
            }

            @Override
            public void onCancel() {

                // Cancellation just closes the dialog, leaving the selection in place for another
                // try.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        }).send();
    }

    private void addGroup(List<Friends> data) {

        // The same comma join as in createGroup, sent with group.imid so the server knows which
        // group receives the new members.
        StringBuilder sb = new StringBuilder();
        for (Friends f : data)
            sb.append("," + f.uid);

        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.group_add_loading));
        loadingDialog.show();
        new GroupAddMProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),
                group.imid, sb.substring(1), new IProviderCallback<BasePojo>() {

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
                        // The screen closes only on code 0, so after a server error the selection
                        // stays in place for another try.
                        FrdChooseActivity.this.finish();
                    }
                }

                showToast(reason);
            }

            @Override
            public void onFailed(int code, String message, Object extra) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }

                if (code == -6)
                    showToast(R.string.net_error);
                else showToast(R.string.net_request_err);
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

    private void assignGroup(final String uid) {

        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.group_assign_loading));
        loadingDialog.show();
        // Sends the ownership transfer for group.imid to the single uid taken from the adapter.
        new GroupAssignProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),
                group.imid, uid, new IProviderCallback<BasePojo>() {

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

                        // The local agent is updated first. The result then carries type 11 and
                        // the new admin uid. setResult runs before finish, so the caller receives
                        // the result through its activity-result callback.
                        FriendAgent.getInstance().assignGroup(group, uid);
                        Intent intent = new Intent();
                        intent.putExtra("type", 11);
                        intent.putExtra("admin", uid);
                        FrdChooseActivity.this.setResult(RESULT_OK, intent);

                        FrdChooseActivity.this.finish();
                    }
                }

                showToast(reason);
            }

            @Override
            public void onFailed(int code, String message, Object extra) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }

                if (code == -6)
                    showToast(R.string.net_error);
                else showToast(R.string.net_request_err);
            }

            // Cancellation only closes the dialog, so no result is set and the caller sees no
            // RESULT_OK from this path.
            @Override
            public void onCancel() {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        }).send();
    }
}
