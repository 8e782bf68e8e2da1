/*
 * Gson target for the configuration reply. It holds the server settings in data, the goods lists,
 * the dial-test parameters and the key background images, next to the code and msg from BasePojo.
 */
package com.jalderix.mobile.protocol.pojo;

import java.util.List;

public class ConfPojo extends BasePojo {
	public String etag;
	public Data data;
	public List<Object> goods;
	public List<FlowGoods> flow_goods;
	public DialTest dial_test;
	/**
	 * Declared as Object, so Gson keeps whatever JSON arrives as maps, lists or primitives rather
	 * than a typed class.
	 */
	public Object dial_msg;
	public List<KeyBgPojo> keybg;

	public static class Data {
		public String explain_url;
		public String wap;
		public String cs_phone;
		public String cs_qq;
		/**
		 * Every setting arrives as a string, even numbers such as sip_port, so readers must parse
		 * the values themselves.
		 */
		public String direct_dial;
		public String msg;
		public String sip_lib;
		public String sip_proxy;
		public String sip_proxy_bk;
		public String sip_realm;
		public String sip_port;
		public String sip_exiire;
		public String sip_protocol;
		public String show_prefix;
		public String hide_prefix;
		public String p2p_prefix;
		public String wifitoggle;
		public String company;
		public String copyright;
		public String kefu_name;
		public String kefu_phones;
	}

	public static class DialTest {
		public String url;
		public int interval;
		public int timeout;
	}

	public static class FlowGoods {
		public String goodsid;
		public String name;
		/** In fen. */
		public int price;
		public String des;
		public String paytype;
		public String isp;
	}
}
