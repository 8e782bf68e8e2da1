/*
 * Data holder whose fields ChatingOpenMoneyDialog reads to fill its nickname, description, amount
 * and avatar.
 */
package com.quabevia.im.data;

public class RedEnvelope extends BaseData {
    public String type;// e.g. random
    public String desc;
    public String rid;
    public String amount;

    public String nick;
    public String headUrl;
}
