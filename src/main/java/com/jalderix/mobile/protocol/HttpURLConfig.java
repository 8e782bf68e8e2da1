/*
 * Holds the endpoint names that request classes in this package hand to
 * HttpURLManager.getInstance().getURLPath, whose return value they use as their request URL. Each
 * constant is only a short relative name, so the host and any prefix come from that manager, not
 * from here. The class has no state and no methods, so endpoints can be read from any thread at
 * any time.
 */
package com.jalderix.mobile.protocol;

/**
 * Only static final String constants live here. Several values differ from their constant names:
 * PATH_FRIEND_QUERY is "query_frd", PATH_GET_USER is "get_user_stat" and PATH_USER_ACCOUNT is
 * "list_user_bank". Match on the value the server expects, and add a new endpoint as a new
 * constant passed to getURLPath from its request class.
 */
public class HttpURLConfig {
	/**
	 * 注册手机号接口
	 */
	public static final String PATH_REG_UID = "reg_uid";
	
	/**
	 * 获取注册短信验证码接口
	 */
	public static final String PATH_REG_CODE = "reg_code";
	
	/**
	 * 用户注册提交接口
	 */
	public static final String PATH_REG_SUBMIT = "reg_submit";
	
	/**
	 * 绑定手机提交接口
	 */
	public static final String PATH_BIND_SUBMIT = "bind_submit";
	
	/**
	 * 修改绑定手机接口
	 */
	public static final String PATH_CHANGE_BIND = "change_bind";
	
	/**
	 * 获取重置密码验证码接口
	 */
	public static final String PATH_RESET_CODE = "reset_code";
	
	/**
	 * 重置密码提交接口
	 */
	public static final String PATH_RESET_SUBMIT = "reset_submit";
	
	/**
	 * 用户登录接口
	 */
	public static final String PATH_USER_LOGIN = "user_login";
	
	/**
	 * 查询用户接口
	 */
	public static final String PATH_QUERY_USER = "query_user";
	
	/**
	 * 获取红包接口
	 */
	public static final String PATH_GET_RED_PACKET = "get_red_packet";
	
	/**
	 * 发红包接口
	 */
	public static final String PATH_PUT_RED_PACKET = "put_red_packet";
	
	/**
	 * 设置用户昵称接口
	 */
	public static final String PATH_NICKNAME_SET = "set_nickname";
	
	/**
	 * 设置用户头像接口地址
	 */
	public static final String PATH_HEAD_SET = "set_head";
	
	/**
	 * 修改密码接口
	 */
	public static final String PATH_CHANGE_PWD = "change_pwd";
	
	/**
	 * 问题反馈接口
	 */
	public static final String PATH_BUG_REPORT = "bug_report";
	
	/**
	 * 查询好友接口
	 */
	public static final String PATH_FRIEND_QUERY = "query_frd";
	
	/**
	 * 添加好友接口
	 */
	public static final String PATH_FRIEND_ADD  = "add_frd";
	
	/**
	 * 删除好友接口
	 */
	public static final String PATH_FRIEND_DEL  = "del_frd";
	
	/**
	 * 通过好友验证
	 */
	public static final String PATH_FRIEND_AUTH  = "frd_auth_confirm";
	
	/**
	 * 获取发现界面图片链接接口
	 */
	public static final String PATH_FIND  = "find";
	
	/**
	 * 获取会议列表接口
	 */
	public static final String PATH_CONFERENCE  = "conference";
	
	/**
	 * 检查更新地址接口
	 */
	public static final String PATH_UPDATE  = "update";
	
	/**
	 * 拨打电话接口
	 */
	public static final String PATH_DIAL  = "dial";
	
	/**
	 * 查看资金接口
	 */
	public static final String PATH_MONEY  = "money";
	
	/**
	 * 获取提现验证码
	 */
	public static final String PATH_CASH_CODE  = "pay_cash_code";
	
	/**
	 * 提现接口提交接口
	 */
	public static final String PATH_CASH_SUBMIT  = "pay_cash_submit";
	
	/**
	 * 云兴支付提交接口
	 */
	public static final String PATH_YX_PAY  = "yx_pay";
	
	/**
	 * 点卡支付提交接口
	 */
	public static final String PATH_CARD_PAY  = "card_pay";
	
	/**
	 * 流量支付提交接口
	 */
	public static final String PATH_FLOW_PAY  = "flow_pay";
	
	/**
	 * 获取帐户账号接口
	 */
	public static final String PATH_USER_ACCOUNT  = "list_user_bank";
	
	/**
	 * 添加用户账户接口
	 */
	public static final String PATH_ADD_USER_BANK  = "add_user_bank";
	
	/**
	 * 更新用户账户接口
	 */
	public static final String PATH_UPDATE_USER_BANK  = "update_user_bank";
	
	/**
	 * 删除用户账户接口
	 */
	public static final String PATH_DEL_USER_BANK  = "del_user_bank";
	
	/**
	 * 获取广告信息接口
	 */
	public static final String PATH_ADS_CONF  = "ads_conf";
	
	/**
	 * 创建群接口
	 */
	public static final String PATH_GROUP_CREATE  = "group_create";
	
	/**
	 * 群踢人接口
	 */
	public static final String PATH_GROUP_KICK  = "group_kick";
	
	/**
	 * 群邀请接口
	 */
	public static final String PATH_GROUP_INVITE  = "group_invite";
	
	/**
	 * 退出群接口
	 */
	public static final String PATH_GROUP_QUIT  = "group_quit";
	
	/**
	 * 解散群接口
	 */
	public static final String PATH_GROUP_DISMISS  = "group_dismiss";
	
	/**
	 * 群移交接口
	 */
	public static final String PATH_GROUP_ASSIGN  = "group_assign";
	
	/**
	 * 设置群名称接口
	 */
	public static final String PATH_GROUP_SETNAME  = "set_gname";
	
	/**
	 * 设置群头像接口
	 */
	public static final String PATH_GROUP_SETHEAD  = "set_ghead";
	
	/**
	 * 获取用户统计信息接口
	 */
	public static final String PATH_GET_USER  = "get_user_stat";
	
	/**
	 * 创建
	 */
	public static final String PATH_CONF  = "conf";
	
	/**
	 * 挂断
	 */
	public static final String PATH_HANGUP  = "hangup";
	
	/**
	 * ServiceMsgProtocol uses this endpoint, sending only uid and a lasttime marker without a
	 * password, and it saves the lasttime from each successful reply.
	 */
	public static final String PATH_SERVICE_MSG = "service_msg";
	
	public static final String PATH_MSG = "msg";
	/**
	 * The value is "frd_data", while the friend query, add and delete endpoints use the "_frd"
	 * suffix form, so copy the exact value when building a request for it.
	 */
	public static final String PATH_FRIEND_LIST = "frd_data";
}
