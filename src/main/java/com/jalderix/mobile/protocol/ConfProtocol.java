/*
 * Fetches the remote configuration for a user and writes each part of a successful reply into
 * local settings. The request carries the etag that the last successful reply saved. onResponse
 * saves the new etag and the data fields into OtherConfApp and SipConfApp. It re-initialises SIP
 * when the chosen server changed and stores the goods, flow_goods, keybg and dial_msg sections as
 * raw JSON text. Last, it sets the result and publishes a ConfEvent.
 */
package com.jalderix.mobile.protocol;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.google.gson.Gson;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.data.ConfEvent;
import com.jalderix.mobile.protocol.pojo.ConfPojo;

import java.util.Map;

import org.json.JSONObject;

public class ConfProtocol extends BasePostEntityProvider<ConfPojo> {

    private Map<String, String> mParams;

    public ConfProtocol(String uid, IProviderCallback<ConfPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        // The etag sent here is the one onResponse saved from the previous reply whose code was 0.
        mParams.put("etag", OtherConfApp.getConfEtag(AppConfigure.getAppContext()));
        mParams.put("uid", uid);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONF);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            ConfPojo pojo = new Gson().fromJson(resp, ConfPojo.class);
            // Only code 0 is acted on; any other code leaves every setting untouched and sets no
            // result and no event.
            if (pojo.code == 0) {
                OtherConfApp.saveConfEtag(AppConfigure.getAppContext(), pojo.etag);
                if (pojo.data != null) {
                    // Fields of data are mostly saved as given. direct_dial is stored as true only
                    // for the exact string "y". The SIP library is loaded and the current server
                    // is read before any server value is overwritten.
                    OtherConfApp.saveExplainUrl(AppConfigure.getAppContext(), pojo.data.explain_url);
                    // wap url
                    OtherConfApp.saveWapUrl(AppConfigure.getAppContext(), pojo.data.wap);
                    // 客服电话
                    OtherConfApp.saveServicePhone(AppConfigure.getAppContext(), pojo.data.cs_phone);
                    // 客服QQ
                    OtherConfApp.saveQQ(AppConfigure.getAppContext(), pojo.data.cs_qq);
                    // 是否支持直拨
                    OtherConfApp.saveOpenDirect(AppConfigure.getAppContext(), "y".equals(pojo.data.direct_dial));
                    // 电话标题的提示语
                    OtherConfApp.saveTitleMsg(AppConfigure.getAppContext(), pojo.data.msg);

                    // SIP配置信息
                    // 加载语音通话服务的库名称
                    SipManager.loadSo(pojo.data.sip_lib);
                    // 保存sip服务器
                    String curServer = SipConfApp.getServer(AppConfigure.getAppContext());
                    // curServer was read just before this write and before the spare pick below,
                    // so the later check compares the final server with the one in use before this
                    // reply.
                    SipConfApp.saveServer(AppConfigure.getAppContext(), pojo.data.sip_proxy);
                    // sip服务器的domain
                    SipConfApp.saveRealm(AppConfigure.getAppContext(), pojo.data.sip_realm);
                    // sip服务器的端口
                    SipConfApp.savePort(AppConfigure.getAppContext(), pojo.data.sip_port);
                    SipConfApp.saveExpire(AppConfigure.getAppContext(), pojo.data.sip_exiire);
                    // 保存传输协议 1为TCP方式 其他为0
                    SipConfApp.saveTranstype(AppConfigure.getAppContext(), "tcp".equals(pojo.data.sip_protocol) ? 1 : 0);

                    // 备用
                    if (pojo.data.sip_proxy_bk != null && pojo.data.sip_proxy_bk.length() > 5) {
                        // Spares are a comma-separated list, used only when longer than 5
                        // characters. For example, "a,b,c" (length 5) is skipped, while
                        // "srvA,srvB" splits into two entries.
                        String[] spareServers = pojo.data.sip_proxy_bk.split(",");
                        int chosen = 0;
                        if (spareServers.length > 1) {
                            // Math.random() lies in [0, 1), so the cast gives an index from 0 to
                            // length-1: with two entries, 0 or 1. A single entry keeps index 0.
                            chosen = (int) (Math.random() * spareServers.length);
                        }
                        // The picked spare overwrites the sip_proxy value just saved, and the full
                        // list is kept as the backup setting.
                        SipConfApp.saveServer(AppConfigure.getAppContext(), spareServers[chosen]);
                        SipConfApp.saveServerBk(AppConfigure.getAppContext(), pojo.data.sip_proxy_bk);
                    }
                    // SIP is re-initialised only when the stored server now differs from
                    // curServer, whether sip_proxy or a spare pick changed it.
                    if (!SipConfApp.getServer(AppConfigure.getAppContext()).equals(curServer)) {
                        // 重新初始化sip
                        SipManager.initSip();
                    }
                    // 拨号盘显示的前缀
                    SipConfApp.savePrefixDisplay(AppConfigure.getAppContext(), pojo.data.show_prefix);
                    // 拨号盘不显示的前缀
                    SipConfApp.savePrefixHide(AppConfigure.getAppContext(), pojo.data.hide_prefix);
                    // p2p前缀
                    SipConfApp.savePrefixP2P(AppConfigure.getAppContext(), pojo.data.p2p_prefix);

                    // 是否开启wifi开关的toogle
                    if ("1".equals(pojo.data.wifitoggle)) {
                        // The toggle is on only for the exact string "1"; any other value, null
                        // included, turns it off.
                        OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), true);
                    } else {
                        OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), false);
                    }
                    // 开通企业的名称
                    OtherConfApp.saveCompanyName(AppConfigure.getAppContext(), pojo.data.company);
                    // 保存版权信息
                    OtherConfApp.saveCopyright(AppConfigure.getAppContext(), pojo.data.copyright);

                    //客服电话
                    if (!TextUtils.isEmpty(pojo.data.kefu_phones) && !TextUtils.isEmpty(pojo.data.kefu_name)) {
                        ContactManager.addKefu(pojo.data.kefu_name, pojo.data.kefu_phones);
                    }
                }
                // The reply is parsed again with org.json so that these sections can be stored as
                // raw JSON text. Each one is stored only when Gson found it non-null.
                JSONObject respJson = new JSONObject(resp);
                if (pojo.goods != null) {
                    String goods = respJson.getJSONArray("goods").toString();
                    OtherConfApp.saveGoods(AppConfigure.getAppContext(), goods);
                }
                if (pojo.flow_goods != null) {
                    String flowGoods = respJson.getJSONArray("flow_goods").toString();
                    OtherConfApp.saveFlowGoods(AppConfigure.getAppContext(), flowGoods);
                }
                if (pojo.keybg != null) {
                    OtherConfApp.saveKeyBg(AppConfigure.getAppContext(), respJson.getJSONArray("keybg").toString());
                }
                if (pojo.dial_test != null) {
                    OtherConfApp.setDialTest(AppConfigure.getAppContext(),
                            pojo.dial_test.url, pojo.dial_test.interval, pojo.dial_test.timeout);
                }
                // 拨号页面引导语
                if (pojo.dial_msg != null) {
                    String dialmsg = respJson.getJSONObject("dial_msg").toString();
                    OtherConfApp.saveDialMsg(AppConfigure.getAppContext(), dialmsg);
                }
                // The result and the ConfEvent come only after every setting above is saved, so
                // listeners reading the stores get the new values.
                setResult(pojo);
                NotificationCenter.defaultCenter().publish(new ConfEvent());
            }
        } catch (Exception e) {
            // Any exception from either parser or a store call is printed and stops processing;
            // settings saved before it stay, and no result is set.
            e.printStackTrace();
        }
    }
}
