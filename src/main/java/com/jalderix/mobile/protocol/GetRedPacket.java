/*
 * Sends the request that claims red packet rpid for the user given by uid and password. The
 * constructor builds the parameters, getURL points at PATH_GET_RED_PACKET, and onResponse parses
 * the reply into a RedPacketPojo and hands it to setResult.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.RedPacketPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class GetRedPacket extends BasePostEntityProvider<RedPacketPojo> {
    /**
     * Built in the constructor from getBaseParams() plus the call's own fields and returned
     * unchanged by getParams.
     */
    private Map<String, String> mParams;

    public GetRedPacket(String uid, String pwd, String rpid, IProviderCallback<RedPacketPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        // The password is sent as Encrypt.getMD5Str(pwd), not as the caller gave it.
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        mParams.put("rpid", rpid);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GET_RED_PACKET);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            RedPacketPojo pojo = new Gson().fromJson(resp, RedPacketPojo.class);
            setResult(pojo);
        } catch (Exception e) {
            // On a parse exception only the trace is printed; setResult is not reached.
            e.printStackTrace();
        }
    }
}
