/*
 * Extends the instant-messaging SDK's chat page with two custom message kinds, locations and red
 * envelopes, adding reply-bar entries that create them, views that render them, and click and
 * long-click handling that opens or deletes them. Both kinds are sent as custom messages whose
 * content is a JSON object with an integer type (MSG_TYPE_GEO or MSG_TYPE_MONEY) and a nested data
 * object. createGeoMessageBody and createMoneyMessageBody write this shape, and parseMessage reads
 * it back for getCustomMessageView and onCustomMessageClick. Sending a red envelope chains a
 * compose dialog, a pay dialog and a PutRedPacketProtocol request, and the message is posted only
 * after the server answers with code 0. Every network request shares the one mLoadingDialog field
 * through showLoadingDialog and dismissLoadingDialog.
 */
package com.quabevia.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.data.BaseData;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.Location;
import com.quabevia.im.data.RedEnvelope;
import com.quabevia.im.ui.BaseChatingDialog;
import com.quabevia.im.ui.ChatingOpenMoneyDialog;
import com.quabevia.im.ui.ChatingP2PMoneyDialog;
import com.quabevia.im.ui.ChatingPayMoneyDialog;
import com.quabevia.im.ui.ChatingTribeMoneyDialog;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.LocationMap;
import com.jalderix.mobile.activity.WebViewActivity;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.GetRedPacket;
import com.jalderix.mobile.protocol.PutRedPacketProtocol;
import com.jalderix.mobile.protocol.pojo.RedPacketPojo;
import com.jalderix.mobile.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 聊天页面的扩展：位置消息、红包消息及消息的删除。
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {

	/**
	 * Item ids returned by getReplybarItems and compared with == in onReplyBarItemClick; they only
	 * need to differ from each other.
	 */
	private static int ITEM_GEO_ID = 1;
	private static int ITEM_MONEY_ID = 2;

	/**
	 * Values written to the "type" key of a custom message's JSON content; parseMessage uses them
	 * to choose between building a RedEnvelope and a Location, and any other value yields null.
	 */
	private static int MSG_TYPE_MONEY = 100;
	private static int MSG_TYPE_GEO = 101;
	/**
	 * Single loading dialog shared by every request in this class; showLoadingDialog replaces it
	 * and dismissLoadingDialog clears it, so overlapping requests share one spinner and the first
	 * reply to arrive hides it.
	 */
	private Dialog mLoadingDialog;

	public ChattingOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 点击消息中的超链接时的回调，用系统浏览器打开该链接。
	 */
	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage ywMessage, String url, YWConversation conversation) {
		// Hands the tapped URL to an activity that handles ACTION_VIEW for it; if no such activity
		// exists, startActivity throws ActivityNotFoundException, which is not caught here.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		fragment.startActivity(it);
		return false;
	}

	/**
	 * 获取在Chatting界面回复栏中的入口：位置和红包。
	 */
	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
		// Builds a new list on each call, holding the two entries whose ids onReplyBarItemClick
		// dispatches on.
		List<ReplyBarItem> items = new ArrayList<ReplyBarItem>();

		ReplyBarItem replyBarItem = new ReplyBarItem();
		replyBarItem.setItemId(ITEM_GEO_ID);
		replyBarItem.setItemImageRes(R.drawable.ic_chating_pos);
		replyBarItem.setItemLabel("位置");
		ReplyBarItem replyBarItem2 = new ReplyBarItem();
		replyBarItem2.setItemId(ITEM_MONEY_ID);
		replyBarItem2.setItemImageRes(R.drawable.ic_chating_money);
		replyBarItem2.setItemLabel("红包");

		items.add(replyBarItem);
		items.add(replyBarItem2);
		return items;
	}

	/**
	 * 宫格按钮的点击回调，可以通过item的getItemId来过滤。
	 */
	@Override
	public void onReplyBarItemClick(final Fragment fragment, ReplyBarItem item, final YWConversation conversation) {
		if (item.getItemId() == ITEM_GEO_ID) {
			try {
				// The callback is set on the LocationHelper singleton before the map opens, so the
				// result delivered through it becomes a location message for this conversation;
				// its Intent must carry location_geo as [latitude, longitude] plus location_name
				// and location_address extras.
				LocationHelper.getInstance().setLocationCallback(new LocationHelper.LocationCallback() {
					@Override
					public void onCallback(Object data) {
						Intent it = (Intent) data;

						double[] geoInfo = it.getDoubleArrayExtra("location_geo");
						Location location = new Location();
						location.latitude = geoInfo[0];
						location.longitude = geoInfo[1];
						location.name = it.getStringExtra("location_name");
						location.address = it.getStringExtra("location_address");
						sendGeoMessage(location, conversation);
					}
				});
				// Opens LocationMap with zero coordinates and location_chat 0;
				// onCustomMessageClick opens the same screen with a message's stored coordinates
				// and -1.
				gotoLocationMap(fragment.getActivity(), 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (item.getItemId() == ITEM_MONEY_ID) {
			// Runs the dialog chain in sendMoneyMessage(Context, YWConversation), which ends in a
			// sent red-envelope message.
			sendMoneyMessage(fragment.getActivity(), conversation);
		}
	}

	/**
	 * 语音录制资源Id，返回0。
	 */
	@Override
	public int getRecordResId(YWConversation conversation) {
		return 0;
	}

	/**
	 * 语音按钮的点击回调。
	 */
	@Override
	public boolean onRecordItemClick(Fragment fragment, YWConversation ywConversation) {
		return false;
	}

	/**
	 * 快捷回复按钮资源ID。
	 */
	@Override
	public int getFastReplyResId(YWConversation conversation) {
		return R.drawable.aliwx_reply_bar_face_bg;
	}

	/**
	 * 快捷回复按钮的点击回调。
	 */
	@Override
	public boolean onFastReplyClick(Fragment fragment, YWConversation ywConversation) {

		return false;
	}

	@Override
	public View getCustomGeoMessageView(Fragment fragment, YWMessage ywMessage) {
		return null;
	}

	/**
	 * 自定义消息项的布局，当消息为您自定义的类时所展示的布局
	 */
	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage ywMessage) {
		// Stays null when parseMessage fails or returns neither a Location nor a RedEnvelope.
		View ret = null;
		BaseData data = parseMessage(ywMessage);
		if (data != null) {
			if (data instanceof Location) {
				ret = getGeoMessageView(fragment, (Location) data);
			} else if (data instanceof RedEnvelope) {
				ret = getMoneyMessageView(fragment, (RedEnvelope) data);
			}
		}
		return ret;
	}

	/**
	 * 自定义消息项点击方法
	 */
	@Override
	public void onCustomMessageClick(final Fragment fragment, YWMessage ywMessage) {
		// The content is parsed again on each click rather than reused from getCustomMessageView.
		BaseData data = parseMessage(ywMessage);
		if (data != null) {
			if (data instanceof Location) {
				Location location = (Location) data;
				gotoLocationMap(fragment.getActivity(), location.latitude, location.longitude, -1);
			}
			if (data instanceof RedEnvelope) {

				final Context context = fragment.getActivity();
				final RedEnvelope envelope = (RedEnvelope) data;
				// Shown before the request; whichever of onSuccess, onFailed or onCancel runs
				// dismisses it.
				showLoadingDialog(context, "加载中...");
				new GetRedPacket(UserConfApp.getUid(context), UserConfApp.getPwd(context), envelope.rid,
						new IProviderCallback<RedPacketPojo>() {

							@Override
							public void onSuccess(final RedPacketPojo result) {
								dismissLoadingDialog();
								// A non-zero code shows the server's msg text and opens nothing
								// else.
								if (result.code != 0) {
									Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
								} else {
									// An in_flag of "y", in any case, skips the dialog and opens
									// result_url directly in WebViewActivity.
									if ("y".equalsIgnoreCase(result.in_flag)) {
										gotoWeb(fragment.getActivity(), result.result_url);
									} else {
										// money is parsed as an integer; when positive it is
										// divided by 100 and shown with two decimals, so "1234"
										// becomes "12.34元" with type 1, while zero or less keeps
										// type 0 and puts the server's msg in the amount field. A
										// non-integer money string throws NumberFormatException
										// inside this callback.
										int type = 0;
										if (Integer.parseInt(result.money) > 0) {
											type = 1;
											String amount = String.format("%.2f",
													Double.parseDouble(result.money) / 100d) + "元";
											envelope.amount = amount;
										} else {
											type = 0;
											envelope.amount = result.msg;
										}

										// The dialog's listener opens result_url and then
										// dismisses the dialog; it can be closed with back but not
										// by touching outside.
										final ChatingOpenMoneyDialog dialog = new ChatingOpenMoneyDialog(context, type,
												envelope, new BaseChatingDialog.OnChatingDialogListener() {
													@Override
													public void onListener(DialogInterface dialog, Object data) {
														gotoWeb(fragment.getActivity(), result.result_url);
														dialog.dismiss();
													}
												});
										dialog.setCanceledOnTouchOutside(false);
										dialog.setCancelable(true);
										dialog.show();
									}
								}
							}

							@Override
							public void onFailed(int errNo, String err, Object tag) {
								dismissLoadingDialog();
								// Only errNo -6 maps to net_error; every other failure shows
								// net_request_err.
								if (errNo == -6) {
									Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.net_request_err, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancel() {
								dismissLoadingDialog();
								Toast.makeText(context, R.string.net_request_cancel, Toast.LENGTH_SHORT).show();
							}
						}).send();
			}
		}
	}

	@Override
	public View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage ywMessage, YWConversation conversation) {
		return null;
	}

	/**
	 * 长按自定义消息项的回调
	 */
	@Override
	public void onCustomMessageLongClick(Fragment fragment, YWMessage ywMessage) {

		// A long press on any custom message offers deletion; the title comes from getShowName,
		// which returns an empty string if the id no longer resolves to a conversation.
		alertDelete(fragment.getActivity(),
				getShowName(WXAPI.getInstance().getConversationManager()
						.getConversationByConversationId(ywMessage.getConversationId())), ywMessage);
	}

	@Override
	public void onGeoMessageClick(Fragment fragment, YWMessage ywMessage) {
	}

	@Override
	public void onGeoMessageLongClick(Fragment fragment, YWMessage ywMessage) {
	}

	@Override
	public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation ywConversation) {
		return null;
	}

	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage ywMessage, String url,
			YWConversation ywConversation) {
		return null;
	}

	/**
	 * 消息项点击回调
	 */
	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
		return false;
	}

	/**
	 * 消息项长按回调，子类型为1或4的消息弹出删除对话框
	 */
	@Override
	public boolean onMessageLongClick(Fragment fragment, YWMessage ywMessage) {
		boolean ret = false;
		// Only sub types 1 and 4 open the delete dialog and return true; all others return false.
		// A message has one sub type, so at most one dialog opens.
		if (ywMessage.getSubType() == 1) {
			ret = true;
			alertDelete(
					fragment.getActivity(),
					getShowName(WXAPI.getInstance().getConversationManager()
							.getConversationByConversationId(ywMessage.getConversationId())), ywMessage);
		}
		if (ywMessage.getSubType() == 4) {
			ret = true;
			alertDelete(
					fragment.getActivity(),
					getShowName(WXAPI.getInstance().getConversationManager()
							.getConversationByConversationId(ywMessage.getConversationId())), ywMessage);
		}
		return ret;
	}

	@Override
	public boolean useInCallMode(Fragment fragment, YWMessage ywMessage) {
		return false;
	}

	/**
	 * 初次进入聊天页面时，不发送消息
	 */
	@Override
	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
		return null;
	}

	/**
	 * 初次进入聊天页面时，不发送消息
	 */
	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
		return null;
	}

	private void sendMoneyMessage(final Context context, final YWConversation conversation) {

		// "normal" is the packet type the P2P branch sends; the tribe listener declares its own
		// type from the dialog values, which hides this one.
		final String type = "normal";
		// Any non-P2P conversation takes the tribe path, which reads count, type, amount and desc
		// from the compose dialog; the P2P path reads only amount and desc.
		if (conversation.getConversationType() != YWConversationType.P2P) {

			ChatingTribeMoneyDialog dialog = new ChatingTribeMoneyDialog(context, new BaseChatingDialog.OnChatingDialogListener() {
				@Override
				public void onListener(final DialogInterface dialog, Object data) {
					// The compose dialog returns a HashMap of strings; amount, and number for type
					// "normal", must parse, or the listener throws before the pay dialog opens.
					HashMap<String, String> values = (HashMap<String, String>) data;
					final String type = values.get("type");
					final String number = values.get("number");
					final String amount = values.get("amount");
					final String desc = values.get("desc");

					// For type "normal" the entered amount is per packet and is multiplied by the
					// count: amount "1.5" with number "3" gives 4.5, shown as "4.50" on the pay
					// dialog. Any other type treats the entered amount as the total.
					double total = Double.parseDouble(amount);

					if ("normal".equals(type)) {
						total *= Integer.parseInt(number);
					}
					final double amount_ = total;
					// The group id is the conversation id without its first five characters;
					// getGroup's result is first used inside the pay listener, where group.imid is
					// read.
					String imid = conversation.getConversationId().substring(5);
					final Friends group = FriendAgent.getInstance().getGroup(imid);

					ChatingPayMoneyDialog payDialog = new ChatingPayMoneyDialog(context, String.format("%.2f", total),
							new BaseChatingDialog.OnChatingDialogListener() {

								@Override
								public void onListener(final DialogInterface dialog_, Object data) {

									// Runs after the pay dialog confirms; its data is passed to
									// the protocol as a string.
									showLoadingDialog(context, "正在发送...");

									// The request gets the entered amount rather than the
									// multiplied total, the parsed count, the group id and an
									// empty recipient uid.
									new PutRedPacketProtocol(type, Integer.parseInt(number), Double
											.parseDouble(amount), group.imid, "", desc, UserConfApp.getUid(context),
											String.valueOf(data), new IProviderCallback<RedPacketPojo>() {

												@Override
												public void onSuccess(RedPacketPojo result) {
													dismissLoadingDialog();
													// A null result counts as a request error. Only code
													// 0 closes both dialogs, so on any other outcome the
													// pay dialog stays open.
													if (result == null) {
														Toast.makeText(context, R.string.net_request_err,
																Toast.LENGTH_SHORT).show();
													} else {
														if (result.code != 0) {
															Toast.makeText(context, result.msg, Toast.LENGTH_SHORT)
																	.show();
														} else {
															dialog_.dismiss();
															dialog.dismiss();

															RedEnvelope envelope = new RedEnvelope();
															envelope.rid = result.rpid;
															envelope.type = type;
															envelope.desc = desc;
															// The message carries the total formatted with
															// Locale.US, so its decimal separator is always a
															// dot, while the pay dialog got a default-locale
															// string. The sender's nick and avatar come from
															// OtherConfApp.rcmdPojo.
															envelope.amount = String.format(Locale.US, "%.2f", amount_);
															envelope.nick = OtherConfApp.rcmdPojo.nickname;
															envelope.headUrl = OtherConfApp.rcmdPojo.head;

															sendMoneyMessage(conversation, envelope);
														}
													}
												}

												@Override
												public void onFailed(int errNo, String err, Object tag) {
													dismissLoadingDialog();
													if (errNo == -6) {
														Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(context, R.string.net_request_err,
																Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onCancel() {
													dismissLoadingDialog();
													Toast.makeText(context, R.string.net_request_cancel,
															Toast.LENGTH_SHORT).show();
												}
											}).send();

								}
							});
					// Each dialog in the chain ignores outside touches but can still be closed
					// with back.
					payDialog.setCanceledOnTouchOutside(false);
					payDialog.setCancelable(true);
					payDialog.show();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
		} else {

			ChatingP2PMoneyDialog dialog = new ChatingP2PMoneyDialog(context, new BaseChatingDialog.OnChatingDialogListener() {

				@Override
				public void onListener(final DialogInterface dialog, Object data) {

					// The P2P compose dialog supplies only amount and desc; amount goes to the pay
					// dialog and into the message exactly as typed.
					HashMap<String, String> values = (HashMap<String, String>) data;
					final String amount = values.get("amount");
					final String desc = values.get("desc");

					ChatingPayMoneyDialog payDialog = new ChatingPayMoneyDialog(context, amount,
							new BaseChatingDialog.OnChatingDialogListener() {

								@Override
								public void onListener(final DialogInterface dialog_, Object data) {
									// The pay dialog's result is cast to String here, whereas the
									// tribe branch converts it with String.valueOf.
									String pwd = (String) data;
									showLoadingDialog(context, "正在发送...");
									YWP2PConversationBody p2p = (YWP2PConversationBody) conversation
											.getConversationBody();
									// The recipient is found by mapping the contact's user id to a
									// friend through FriendAgent; the request then sends count 1,
									// an empty group id and that friend's uid.
									Friends frd = FriendAgent.getInstance().getFrdByImid(
											p2p.getContact().getUserId());
									new PutRedPacketProtocol(type, 1, Double.parseDouble(amount), "", frd.uid, desc,
											UserConfApp.getUid(context), pwd, new IProviderCallback<RedPacketPojo>() {

												@Override
												public void onSuccess(RedPacketPojo result) {
													dismissLoadingDialog();
													if (result == null) {
														Toast.makeText(context, R.string.net_request_err,
																Toast.LENGTH_SHORT).show();
													} else {
														if (result.code != 0) {
															Toast.makeText(context, result.msg, Toast.LENGTH_SHORT)
																	.show();
														} else {
															dialog_.dismiss();
															dialog.dismiss();

															RedEnvelope envelope = new RedEnvelope();
															envelope.rid = result.rpid;
															envelope.type = type;
															envelope.desc = desc;
															// Stored unformatted, so an entered "5" stays "5"
															// rather than becoming "5.00".
															envelope.amount = amount;
															envelope.nick = OtherConfApp.rcmdPojo.nickname;
															envelope.headUrl = OtherConfApp.rcmdPojo.head;

															sendMoneyMessage(conversation, envelope);
														}
													}
												}

												@Override
												public void onFailed(int errNo, String err, Object tag) {
													dismissLoadingDialog();
													if (errNo == -6) {
														Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(context, R.string.net_request_err,
																Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onCancel() {
													dismissLoadingDialog();
													Toast.makeText(context, R.string.net_request_cancel,
															Toast.LENGTH_SHORT).show();
												}
											}).send();
								}
							});
					payDialog.setCanceledOnTouchOutside(false);
					payDialog.setCancelable(true);
					payDialog.show();

				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	private BaseData parseMessage(YWMessage message) {
		// Expects content like {"type":...,"data":{...}}. getString on "type" also accepts the
		// integer the create methods write, and "data" is read as a string and parsed again, which
		// works for a nested object or a JSON string. Missing or empty data, an unknown type and
		// any exception all return null.
		try {
			JSONObject jsonObj = new JSONObject(message.getMessageBody().getContent());
			String strType = jsonObj.getString("type");
			int type = Integer.parseInt(strType);

			if (!jsonObj.has("data")) {
				return null;
			}

			String content = jsonObj.getString("data");

			if (TextUtils.isEmpty(content)) {
				return null;
			}

			JSONObject data = new JSONObject(content);

			// Every field is optional; absent keys leave the object's defaults in place.
			if (type == MSG_TYPE_GEO) {
				Location location = new Location();
				if (data.has("name")) {
					location.name = data.getString("name");
				}
				if (data.has("address")) {
					location.address = data.getString("address");
				}
				if (data.has("longitude")) {
					location.longitude = data.getDouble("longitude");
				}
				if (data.has("latitude")) {
					location.latitude = data.getDouble("latitude");
				}
				if (data.has("imageUri")) {
					location.imageUri = data.getString("imageUri");
				}
				return location;
			} else if (type == MSG_TYPE_MONEY) {
				RedEnvelope envelope = new RedEnvelope();

				if (data.has("rid")) {
					envelope.rid = data.getString("rid");
				}
				if (data.has("type")) {
					envelope.type = data.getString("type");
				}
				if (data.has("desc")) {
					envelope.desc = data.getString("desc");
				}
				if (data.has("amount")) {
					envelope.amount = data.getString("amount");
				}
				if (data.has("nick")) {
					envelope.nick = data.getString("nick");
				}
				if (data.has("headUrl")) {
					envelope.headUrl = data.getString("headUrl");
				}

				return envelope;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private YWMessageBody createGeoMessageBody(Location location) {
		// Builds the content that parseMessage reads back under MSG_TYPE_GEO. Exceptions from put
		// are swallowed, so whatever jsonObj held at that point, possibly nothing, is still set as
		// the content.
		YWMessageBody messageBody = new YWMessageBody();
		JSONObject jsonObj = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("name", location.name);
			data.put("address", location.address);
			data.put("latitude", location.latitude);
			data.put("longitude", location.longitude);
			data.put("imageUri", location.imageUri);

			jsonObj.put("data", data);
			jsonObj.put("code", "0");
			jsonObj.put("msg", "0");
			jsonObj.put("type", MSG_TYPE_GEO);
		} catch (Exception e) {
		}
		messageBody.setContent(jsonObj.toString());
		// 消息摘要
		messageBody.setSummary("[位置]");
		return messageBody;
	}

	private YWMessageBody createMoneyMessageBody(RedEnvelope envelope) {
		// Builds the same content shape for red envelopes, with the keys parseMessage reads under
		// MSG_TYPE_MONEY; amount is written as the string the sender prepared.
		YWMessageBody messageBody = new YWMessageBody();
		JSONObject jsonObj = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("rid", envelope.rid);
			data.put("type", envelope.type);
			data.put("desc", envelope.desc);
			data.put("amount", envelope.amount);
			data.put("nick", envelope.nick);
			data.put("headUrl", envelope.headUrl);

			jsonObj.put("data", data);
			jsonObj.put("code", "0");
			jsonObj.put("msg", "0");
			jsonObj.put("type", MSG_TYPE_MONEY);
		} catch (Exception e) {
		}
		messageBody.setContent(jsonObj.toString());
		// 消息摘要
		messageBody.setSummary("[易赚红包]");
		return messageBody;
	}

	private View getGeoMessageView(Fragment fragment, Location location) {
		// Only address and name are displayed; coordinates and imageUri are not used in this view.
		View layout = View.inflate(fragment.getActivity(), R.layout.item_chating_detail_location, null);
		TextView tvAddress = (TextView) layout.findViewById(R.id.tv_address);
		TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
		tvAddress.setText(location.address);
		tvName.setText(location.name);
		return layout;
	}

	private View getMoneyMessageView(Fragment fragment, RedEnvelope envelope) {
		// The bubble shows only desc; the amount is not displayed here.
		View layout = View.inflate(fragment.getActivity(), R.layout.item_chating_detail_money, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		tvTitle.setText(envelope.desc);
		return layout;
	}

	private void sendMoneyMessage(YWConversation conversation, RedEnvelope envelope) {
		// Any non-P2P conversation gets a tribe custom message, P2P a plain custom message; both
		// pass 120 and a null callback to sendMessage, so the send result is not observed here.
		if (conversation.getConversationType() != YWConversationType.P2P) {
			YWMessage message = YWMessageChannel.createTribeCustomMessage(createMoneyMessageBody(envelope));
			conversation.getMessageSender().sendMessage(message, 120, null);
		} else {
			YWMessage message = YWMessageChannel.createCustomMessage(createMoneyMessageBody(envelope));
			conversation.getMessageSender().sendMessage(message, 120, null);
		}
	}

	private void sendGeoMessage(Location location, YWConversation conversation) {
		// Same dispatch as the red-envelope sender, using the location body.
		if (conversation.getConversationType() != YWConversationType.P2P) {
			YWMessage message = YWMessageChannel.createTribeCustomMessage(createGeoMessageBody(location));
			conversation.getMessageSender().sendMessage(message, 120, null);
		} else {
			YWMessage message = YWMessageChannel.createCustomMessage(createGeoMessageBody(location));
			conversation.getMessageSender().sendMessage(message, 120, null);
		}
	}

	/**
	 * 删除对话框。
	 */
	private void alertDelete(Context context, String title, final YWMessage ywMessage) {
		// Picking the single item deletes through the conversation's message loader, looked up
		// again by id when tapped; the negative button only cancels the dialog.
		new WxAlertDialog.Builder(context)
				.setTitle(title)
				.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						WXAPI.getInstance().getConversationManager()
								.getConversationByConversationId(ywMessage.getConversationId()).getMessageLoader()
								.deleteMessage(ywMessage);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 展现名称
	 */
	private String getShowName(YWConversation conversation) {
		// Falls back in order: the tribe name for tribes; for P2P, the user id, replaced by the
		// first non-empty show name from the cross-app callback (with the contact's app key) or
		// else the plain profile callback, and finally the SDK's own contact record. A null
		// conversation gives "".
		String showName = "";
		if (conversation == null) {
			return showName;
		}
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			showName = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
		} else {
			IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
			showName = contact.getUserId();
			String appkey = contact.getAppKey();
			// 如果是跨帐号向其他应用账号发消息
			IYWCrossContactProfileCallback crossProfile = WXAPI.getInstance().getCrossContactProfileCallback();
			// When a cross callback is registered the plain profile callback is never consulted,
			// even if the cross lookup finds nothing.
			if (crossProfile != null) {
				IYWContact foundContact = crossProfile.onFetchContactInfo(showName, appkey);
				if (foundContact != null && !TextUtils.isEmpty(foundContact.getShowName())) {
					showName = foundContact.getShowName();
					return showName;
				}
			} else {
				IYWContactProfileCallback profile = WXAPI.getInstance().getContactProfileCallback();
				if (profile != null) {
					IYWContact foundContact = profile.onFetchContactInfo(showName);
					if (foundContact != null && !TextUtils.isEmpty(foundContact.getShowName())) {
						showName = foundContact.getShowName();
						return showName;
					}
				}
			}

			// 获取指定userid的联系人，不存在时返回null
			IYWContact foundContact = WXAPI.getInstance().getWXIMContact(showName);
			if (foundContact != null && !TextUtils.isEmpty(foundContact.getShowName())) {
				showName = foundContact.getShowName();
			}
		}
		return showName;
	}

	private void showLoadingDialog(Context context, String message) {
		// Dismisses any current dialog first so only one is tracked; exceptions from creating or
		// showing are printed, not thrown.
		try {
			dismissLoadingDialog();
			mLoadingDialog = SystemUtil.createLoadingDialog(context, message);
			mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoadingDialog() {
		// The field is cleared only when the dialog was showing; one that is not showing stays
		// referenced until the next showLoadingDialog replaces it.
		try {
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					mLoadingDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void gotoLocationMap(Context context, double latitude, double longitude, int type) {
		// Coordinates go into location_geo as [latitude, longitude], the layout the reply-bar
		// callback reads back; type is passed as location_chat.
		Intent intent = new Intent(context, LocationMap.class);
		double[] geo = new double[2];
		geo[0] = latitude;
		geo[1] = longitude;
		intent.putExtra("location_geo", geo);
		intent.putExtra("location_chat", type);
		context.startActivity(intent);
	}

	private void gotoWeb(Context context, String url) {
		// Opens WebViewActivity with titleType 101 and the given URL.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("titleType", 101);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
