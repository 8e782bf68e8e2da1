/*
 * Sends the group-kick request that removes member from group gid, on behalf of the user given by
 * uid and password. The constructor fills the parameters, getURL points at PATH_GROUP_KICK, and
 * onResponse parses the reply into a BasePojo and hands it to setResult.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class GroupKickProtocol extends BasePostEntityProvider<BasePojo> {
    /**
     * Built in the constructor from getBaseParams() and returned unchanged by getParams.
     */
    private Map<String, String> mParams;

    public GroupKickProtocol(String uid, String pwd, String gid, String member, IProviderCallback<BasePojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        // The password is sent as Encrypt.getMD5Str(pwd), not as passed in.
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        mParams.put("gid", gid);
        mParams.put("member", member);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GROUP_KICK);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            BasePojo pojo = new Gson().fromJson(resp,BasePojo.class);
            setResult(pojo);
        } catch (Exception e) {
            // On a parse exception only the trace is printed, and setResult is skipped.
            e.printStackTrace();
        }
    }
}
