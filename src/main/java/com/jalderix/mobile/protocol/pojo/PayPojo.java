/*
 * Payment reply carrying the account, seller and order ids and a key string, along with the
 * BasePojo status.
 */
package com.jalderix.mobile.protocol.pojo;

public class PayPojo extends BasePojo {
	public String acctId;
	public String sellerId;
	public String orderid;
	public String privateKey;
}
