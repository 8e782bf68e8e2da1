/*
 * Sends the group-create request with the members in groupUids, on behalf of the user given by uid
 * and password. The constructor fills the parameters, getURL points at PATH_GROUP_CREATE, and
 * onResponse parses the reply into a GroupPojo for setResult.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.GroupPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class GroupCreateProtocol extends BasePostEntityProvider<GroupPojo> {

    /**
     * Built once in the constructor on top of getBaseParams() and returned by getParams.
     */
    private Map<String, String> mParams;

    public GroupCreateProtocol(String uid, String pwd, String groupUids, IProviderCallback<GroupPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        // No gid is sent here, unlike the other group requests; groupUids goes out unchanged as
        // "members".
        mParams.put("members", groupUids);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GROUP_CREATE);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            GroupPojo pojo = new Gson().fromJson(resp,GroupPojo.class);
            setResult(pojo);
        } catch (Exception e) {
            // If parsing throws, the trace is printed and no result is set.
            e.printStackTrace();
        }
    }
}
