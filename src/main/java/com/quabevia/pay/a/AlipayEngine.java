/*
 * Wraps the Alipay SDK for payments. pay builds a quoted key-value order string from the PayPojo
 * fields and the caller's arguments, signs it through SignUtils, URL-encodes only the signature
 * and appends the sign type. It then runs PayTask.pay on a new thread and posts a localized result
 * string to the caller's Handler. check runs the account check the same way and posts a Boolean,
 * while getSDKVersion runs on the calling thread.
 */
package com.quabevia.pay.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jalderix.mobile.R;
import com.jalderix.mobile.protocol.pojo.PayPojo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayEngine {

    /**
     * Private constructor; every member of the class is static.
     */
    private AlipayEngine() {}

    public static void pay(final Activity context, PayPojo pay, String subject, String body, String price, String notifyUrl, final Handler handler) {

        String orderInfo = getOrderInfo(pay, subject, body, price, notifyUrl);
        // The unencoded order string is signed; encoding is applied to the signature afterwards,
        // so the signature covers the raw text.
        String sign = sign(pay.privateKey, orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the unencoded signature is appended; every Java platform must
            // support UTF-8.
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        // PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread and the
        // outcome reaches the caller through the Handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                String result = result(context, alipay.pay(payInfo));
                // msg.obj carries the localized status text produced by result, not the raw SDK
                // string.
                Message msg = handler.obtainMessage();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在后台线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * create the order info. 创建订单信息
     * 
     */
    private static String getOrderInfo(PayPojo pay, String subject, String body, String price, String notifyUrl) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + pay.acctId + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + pay.sellerId + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + pay.orderid + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额 元
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Values are inserted as given between double quotes; total_fee is the caller's price
        // string, in yuan.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public static String sign(String privateKey, String content) {
        // The arguments are swapped here: SignUtils takes the content first and the key second.
        return SignUtils.sign(content, privateKey);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public static String getSignType() {
        // Declares RSA as the signature type; pay appends it after the sign field.
        return "sign_type=\"RSA\"";
    }

    public static void check(final Activity context, final Handler handler) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(context);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = handler.obtainMessage();
                // isExist is autoboxed to Boolean, so the handler must cast msg.obj to Boolean.
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public static String getSDKVersion(Activity context) {
        // Unlike pay and check, this runs on the calling thread.
        PayTask payTask = new PayTask(context);
        return payTask.getVersion();
    }

    /**
     * @param rawResult
     *            支付宝支付结果信息
     * @return 支付宝支付结果描述
     */
    private static String result(Context context, String rawResult) {
        PayResult result = new PayResult(rawResult);
        String resultStatus = result.getResultStatus();
        // Status 9000 maps to pay_success, 8000 to pay_sure, and anything else, including a null
        // status, to pay_fail; TextUtils.equals accepts null.
        return TextUtils.equals(resultStatus, "9000") ? context.getString(R.string.pay_success)
                : TextUtils.equals(resultStatus, "8000") ? context.getString(R.string.pay_sure) : context
                        .getString(R.string.pay_fail);
    }
}
