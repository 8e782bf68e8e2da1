// Stand-in for the app's own HTTP server, which can't be had here. It answers the form posts of the
// protocol classes in com.jalderix.mobile.protocol with JSON computed from what it holds: the
// starting data of stubs/server/data.json, changed in memory. "{base}" in any answer becomes this
// server's address. Pushes go to the push stand-in, which hands them to the app whose alias is the
// addressed uid, and group changes go to the IM server stand-in as tribe changes.
package server;

import com.alibaba.mobileim.IMServerStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.umeng.message.PushAgent;

public class StandInServer {
	/** The alias type under which PushManager names the logged-in uid. */
	private static final String PUSH_ALIAS_TYPE = "YZDH";

	public static class Call {
		public String uid, phone;
		public long start, end;
	}

	public static class Order {
		public String orderid, uid, goodsid, account, paytype;
		public int price;
	}

	public static final String DATA = "stubs/server/data.json";

	private static final int NOT_FOUND = 1, BAD_PWD = 2, MISSING = 3, REFUSED = 4, NO_MONEY = 5, BAD_CODE = 6,
			NO_PATH = 404;

	static class User {
		String uid, phone, imid, pwd, nickname, head, father, vcode;
	}

	static class Sub {
		String uid, imid, nickname, head, reply_flag;
		List<String> followers = new ArrayList<>();
		List<Msg> messages = new ArrayList<>();
	}

	static class Msg {
		String time, type;
		JsonObject body;
		transient long seq;
	}

	static class Group {
		String gid, gname, head, admin;
		List<String> members = new ArrayList<>();
	}

	static class Packet {
		String sender, gid, frdUid, name;
		List<Long> shares = new ArrayList<>();
		Map<String, Long> opened = new LinkedHashMap<>();
	}

	static class Data {
		List<User> users;
		List<List<String>> friends, requests;
		List<Sub> subscriptions;
		List<Group> groups;
		JsonObject conf, pay;
		List<JsonObject> keybg;
		String pwd_key, invite;
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static class TribeEvent {
		String action, gid, gname, owner;
		List<String> members, changed;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	/** addressee uid → uids that asked to be friends */
	private final Map<String, Set<String>> requests = new HashMap<>();
	/** {seq, uid, uid of the former friend} */
	private final List<String[]> deleted = new ArrayList<>();
	private final Map<String, Sub> subs = new LinkedHashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Packet> packets = new HashMap<>();
	private final Map<String, Long> balances = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final List<Call> calls = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final Object delivery = new Object();
	private List<String[]> pushes = new ArrayList<>();
	private List<TribeEvent> tribes = new ArrayList<>();
	private final JsonObject conf, pay;
	private final List<JsonObject> keybg;
	private final String pwdKey, invite;
	private final Random random = new Random();
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private long seq, lastGid;
	private String privateKey;
	private HttpServer http;
	private ExecutorService pool;

	public StandInServer() throws IOException {
		this(DATA);
	}

	public StandInServer(String dataFile) throws IOException {
		Data d;
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		for (User u : d.users) {
			users.put(u.uid, u);
		}
		for (List<String> f : d.friends) {
			set(friends, f.get(0)).add(f.get(1));
			set(friends, f.get(1)).add(f.get(0));
		}
		for (List<String> r : d.requests) {
			set(requests, r.get(1)).add(r.get(0));
		}
		for (Sub s : d.subscriptions) {
			subs.put(s.uid, s);
			for (Msg m : s.messages) {
				m.seq = ++seq;
			}
		}
		for (Group g : d.groups) {
			groups.put(g.gid, g);
			lastGid = Math.max(lastGid, Long.parseLong(g.gid));
		}
		conf = d.conf;
		pay = d.pay;
		keybg = d.keybg;
		pwdKey = d.pwd_key;
		invite = d.invite;
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer();
		server.start(8900);
		System.out.println("server stand-in at " + server.base());
	}

	/** Binds 127.0.0.1:port (0 = a free port). */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
		synchronized (this) {
			for (Group g : groups.values()) {
				tribe("create", g, g.members);
			}
		}
		flush();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Only a test gives an account money; every account starts at 0. */
	public synchronized void setBalance(String uid, long fen) {
		balances.put(find(uid).uid, fen);
	}

	public synchronized long getBalance(String uid) {
		Long b = balances.get(uid);
		return b == null ? 0 : b;
	}

	/** The last code sent by reg_code or reset_code to phone (what the SMS would carry). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<Call> getCalls() {
		return new ArrayList<>(calls);
	}

	public synchronized List<Order> getOrders() {
		return new ArrayList<>(orders);
	}

	/** A subscription account sends a text message: its followers get a "subscription" push. */
	public void postServiceMsg(String subUid, String text) {
		synchronized (this) {
			Sub s = subs.get(subUid);
			Msg m = new Msg();
			m.time = time.format(new Date());
			m.type = "text";
			m.body = new JsonObject();
			m.body.addProperty("msg", text);
			m.seq = ++seq;
			s.messages.add(m);
			for (String f : s.followers) {
				push(f, "subscription", sub(s));
			}
		}
		flush();
	}

	private String base() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		int status = 200;
		String ctype = "application/json; charset=UTF-8";
		byte[] out;
		synchronized (this) {
			if (path.startsWith("img/") || path.startsWith("kb/")) {
				out = image(path);
				ctype = path.endsWith(".png") ? "image/png" : URLConnection.guessContentTypeFromName(path);
			} else if (path.equals("red_packet") && packets.containsKey(p.get("rpid"))) {
				out = packetPage(packets.get(p.get("rpid"))).getBytes(StandardCharsets.UTF_8);
				ctype = "text/html; charset=UTF-8";
			} else {
				JsonObject answer;
				try {
					answer = answer(path, p, files);
				} catch (Fail f) {
					answer = result(f.code, f.getMessage());
					status = f.code == NO_PATH ? 404 : 200;
				}
				out = answer.toString().replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
			}
		}
		flush();
		ex.getResponseHeaders().set("Content-Type", ctype == null ? "application/octet-stream" : ctype);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private JsonObject answer(String path, Map<String, String> p, Map<String, byte[]> files) {
		switch (path) {
		case "user_login":
			return login(auth(p));
		case "frd_data":
			return friendData(auth(p), p);
		case "get_user_stat":
			return userStat(auth(p));
		case "conf":
			return conf(p);
		case "query_frd":
			return queryFrd(auth(p), p);
		case "add_frd":
			return addFrd(auth(p), p);
		case "frd_auth_confirm":
			return confirmFrd(auth(p), p);
		case "del_frd":
			return delFrd(auth(p), p);
		case "service_msg":
			return serviceMsg(find(req(p, "uid")), p);
		case "group_create":
			return groupCreate(auth(p), p);
		case "group_invite":
			return groupInvite(auth(p), p);
		case "group_kick":
			return groupKick(auth(p), p);
		case "group_quit":
			return groupQuit(auth(p), p);
		case "group_dismiss":
			return groupDismiss(auth(p), p);
		case "group_assign":
			return groupAssign(auth(p), p);
		case "set_gname":
			return groupName(auth(p), p);
		case "set_ghead":
			return groupHead(auth(p), p, files);
		case "put_red_packet":
			return putRedPacket(auth(p), p);
		case "get_red_packet":
			return getRedPacket(auth(p), p);
		case "reg_code":
			return sendCode(p, true);
		case "reset_code":
			return sendCode(p, false);
		case "reg_submit":
			return regSubmit(p);
		case "reset_submit":
			return resetSubmit(p);
		case "dial":
			return dial(auth(p), p);
		case "hangup":
			return hangup(auth(p), p);
		case "flow_pay":
			return flowPay(auth(p), p);
		default:
			throw new Fail(NO_PATH, "未知接口 " + path);
		}
	}

	private JsonObject login(User u) {
		JsonObject o = result(0, "登录成功");
		o.addProperty("imid", u.imid);
		o.addProperty("vcode", u.vcode == null ? "n" : u.vcode);
		return o;
	}

	private JsonObject friendData(User u, Map<String, String> p) {
		JsonObject o = result(0, "ok");
		o.addProperty("img_server", "{base}img/");
		User father = u.father == null ? null : users.get(u.father);
		if (father != null) {
			o.add("father", frd(father));
		}
		JsonArray friend = new JsonArray(), child = new JsonArray(), sub = new JsonArray(), group = new JsonArray(),
				auth = new JsonArray(), del = new JsonArray();
		for (String f : set(friends, u.uid)) {
			friend.add(frd(users.get(f)));
		}
		for (User c : users.values()) {
			if (u.uid.equals(c.father)) {
				child.add(frd(c));
			}
		}
		for (Sub s : subs.values()) {
			if (s.followers.contains(u.uid)) {
				sub.add(sub(s));
			}
		}
		for (Group g : groups.values()) {
			if (g.members.contains(u.uid)) {
				JsonObject j = new JsonObject();
				j.addProperty("gid", g.gid);
				j.addProperty("gname", g.gname);
				j.addProperty("head", g.head);
				j.addProperty("admin", g.admin);
				JsonArray m = new JsonArray();
				for (String uid : g.members) {
					m.add(frd(users.get(uid)));
				}
				j.add("members", m);
				group.add(j);
			}
		}
		for (String r : set(requests, u.uid)) {
			auth.add(frd(users.get(r)));
		}
		long last = lenient(p.get("last_time"));
		for (String[] d : deleted) {
			if (d[1].equals(u.uid) && Long.parseLong(d[0]) > last && !set(friends, u.uid).contains(d[2])) {
				del.add(frd(users.get(d[2])));
			}
		}
		o.add("friend", friend);
		o.add("child", child);
		o.add("subscription", sub);
		o.add("group", group);
		o.add("friend_auth", auth);
		o.add("friend_del", del);
		o.addProperty("last_time", String.valueOf(seq));
		return o;
	}

	private JsonObject userStat(User u) {
		JsonObject o = result(0, "ok");
		o.addProperty("nickname", u.nickname);
		o.addProperty("head", u.head);
		o.addProperty("invite_msg", String.format(invite, u.nickname));
		o.addProperty("invite_url", "{base}invite?uid=" + u.uid);
		return o;
	}

	private JsonObject conf(Map<String, String> p) {
		JsonArray kb = new JsonArray();
		for (JsonObject k : keybg) {
			JsonObject c = k.deepCopy();
			int size = image(c.get("url").getAsString().replace("{base}", "")).length;
			c.addProperty("size", String.format(Locale.US, "%.1fK", size / 1024f));
			kb.add(c);
		}
		String etag = md5(conf.toString() + kb);
		JsonObject o = result(0, "ok");
		o.addProperty("etag", etag);
		if (!etag.equals(p.get("etag"))) {
			for (Map.Entry<String, JsonElement> e : conf.entrySet()) {
				o.add(e.getKey(), e.getValue().deepCopy());
			}
			o.add("keybg", kb);
		}
		return o;
	}

	private JsonObject queryFrd(User u, Map<String, String> p) {
		User f = find(req(p, "frd_uid"));
		JsonObject o = result(0, "ok");
		o.addProperty("frd_uid", f.uid);
		o.addProperty("imid", f.imid);
		o.addProperty("nickname", f.nickname);
		o.addProperty("head", f.head);
		return o;
	}

	private JsonObject addFrd(User u, Map<String, String> p) {
		User f = find(req(p, "frd_uid"));
		if (f == u) {
			throw new Fail(REFUSED, "不能添加自己为好友");
		}
		if (set(friends, u.uid).contains(f.uid)) {
			throw new Fail(REFUSED, "对方已经是你的好友");
		}
		set(requests, f.uid).add(u.uid);
		push(f.uid, "auth_request", frd(u));
		return result(0, "好友请求已发送");
	}

	private JsonObject confirmFrd(User u, Map<String, String> p) {
		User f = find(req(p, "frd_uid"));
		if (!set(requests, u.uid).remove(f.uid)) {
			throw new Fail(REFUSED, "没有这个好友请求");
		}
		set(requests, f.uid).remove(u.uid);
		set(friends, u.uid).add(f.uid);
		set(friends, f.uid).add(u.uid);
		push(f.uid, "auth_pass", frd(u));
		return result(0, "已添加为好友");
	}

	private JsonObject delFrd(User u, Map<String, String> p) {
		User f = find(req(p, "frd_uid"));
		boolean was = set(friends, u.uid).remove(f.uid) | set(friends, f.uid).remove(u.uid)
				| set(requests, u.uid).remove(f.uid) | set(requests, f.uid).remove(u.uid);
		if (!was) {
			throw new Fail(REFUSED, "对方不是你的好友");
		}
		String at = String.valueOf(++seq);
		deleted.add(new String[] { at, u.uid, f.uid });
		deleted.add(new String[] { at, f.uid, u.uid });
		push(f.uid, "del_frd", frd(u));
		return result(0, "已删除好友");
	}

	private JsonObject serviceMsg(User u, Map<String, String> p) {
		long last = lenient(p.get("lasttime"));
		TreeMap<Long, JsonObject> news = new TreeMap<>();
		for (Sub s : subs.values()) {
			if (s.followers.contains(u.uid)) {
				for (Msg m : s.messages) {
					if (m.seq > last) {
						JsonObject j = new JsonObject();
						j.addProperty("time", m.time);
						j.addProperty("type", m.type);
						j.addProperty("from", s.uid);
						j.add("body", m.body.deepCopy());
						news.put(m.seq, j);
					}
				}
			}
		}
		JsonObject o = result(0, "ok");
		o.addProperty("lasttime", String.valueOf(seq));
		JsonArray list = new JsonArray();
		for (JsonObject j : news.values()) {
			list.add(j);
		}
		o.add("service_msg", list);
		return o;
	}

	private JsonObject groupCreate(User u, Map<String, String> p) {
		List<String> members = uids(p, "members");
		members.remove(u.uid);
		members.add(0, u.uid);
		if (members.size() < 2) {
			throw new Fail(REFUSED, "请选择群成员");
		}
		Group g = new Group();
		g.gid = String.valueOf(++lastGid);
		g.admin = u.uid;
		g.head = "";
		g.members = members;
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < members.size() && i < 3; i++) {
			name.append(i > 0 ? "、" : "").append(users.get(members.get(i)).nickname);
		}
		g.gname = name.toString();
		groups.put(g.gid, g);
		tribe("create", g, members);
		JsonObject o = result(0, "群已创建");
		o.addProperty("gid", g.gid);
		o.addProperty("gname", g.gname);
		o.addProperty("head", g.head);
		o.addProperty("admin", g.admin);
		return o;
	}

	private JsonObject groupInvite(User u, Map<String, String> p) {
		Group g = group(u, p, false);
		List<String> added = uids(p, "members");
		added.removeAll(g.members);
		if (added.isEmpty()) {
			throw new Fail(REFUSED, "他们已经在群里了");
		}
		g.members.addAll(added);
		tribe("invite", g, added);
		return result(0, "已邀请入群");
	}

	private JsonObject groupKick(User u, Map<String, String> p) {
		Group g = group(u, p, true);
		String m = find(req(p, "member")).uid;
		if (m.equals(g.admin) || !g.members.remove(m)) {
			throw new Fail(REFUSED, "不能移除这个成员");
		}
		tribe("kick", g, Collections.singletonList(m));
		return result(0, "已移出群");
	}

	private JsonObject groupQuit(User u, Map<String, String> p) {
		Group g = group(u, p, false);
		g.members.remove(u.uid);
		boolean owner = u.uid.equals(g.admin);
		if (g.members.isEmpty()) {
			groups.remove(g.gid);
		} else if (owner) {
			g.admin = g.members.get(0);
		}
		tribe("quit", g, Collections.singletonList(u.uid));
		if (owner && !g.members.isEmpty()) {
			tribe("assign", g, Collections.singletonList(g.admin));
		}
		return result(0, "已退出群");
	}

	private JsonObject groupDismiss(User u, Map<String, String> p) {
		Group g = group(u, p, true);
		groups.remove(g.gid);
		tribe("dismiss", g, g.members);
		return result(0, "群已解散");
	}

	private JsonObject groupAssign(User u, Map<String, String> p) {
		Group g = group(u, p, true);
		String m = find(req(p, "member")).uid;
		if (m.equals(u.uid) || !g.members.contains(m)) {
			throw new Fail(REFUSED, "只能转让给其他群成员");
		}
		g.admin = m;
		tribe("assign", g, Collections.singletonList(m));
		return result(0, "群已转让");
	}

	private JsonObject groupName(User u, Map<String, String> p) {
		Group g = group(u, p, true);
		g.gname = req(p, "gname");
		tribe("rename", g, Collections.<String>emptyList());
		return result(0, "群名称已修改");
	}

	private JsonObject groupHead(User u, Map<String, String> p, Map<String, byte[]> files) {
		Group g = group(u, p, true);
		byte[] pic = files.get("pic");
		if (pic == null || pic.length == 0) {
			throw new Fail(MISSING, "缺少参数pic");
		}
		String path = "img/g" + g.gid + "_" + (++seq) + ".jpg";
		images.put(path, pic);
		g.head = "{base}" + path;
		tribe("head", g, Collections.<String>emptyList());
		JsonObject o = result(0, "群头像已修改");
		o.addProperty("pic", g.head);
		return o;
	}

	private JsonObject putRedPacket(User u, Map<String, String> p) {
		String type = req(p, "type");
		int number = reqInt(p, "number");
		long money = reqInt(p, "money");
		if (!type.equals("normal") && !type.equals("random")) {
			throw new Fail(REFUSED, "红包类型不对");
		}
		Packet k = new Packet();
		k.sender = u.uid;
		k.name = p.get("name");
		if (p.get("gid") != null && !p.get("gid").isEmpty()) {
			k.gid = group(u, p, false).gid;
		} else {
			k.frdUid = find(req(p, "frd_uid")).uid;
		}
		long total = type.equals("normal") ? money * number : money;
		if (number < 1 || number > 100 || money < 1 || total < number) {
			throw new Fail(REFUSED, "红包个数或金额不对");
		}
		long balance = getBalance(u.uid);
		if (balance < total) {
			throw new Fail(NO_MONEY, "余额不足，请先充值");
		}
		balances.put(u.uid, balance - total);
		if (type.equals("normal")) {
			for (int i = 0; i < number; i++) {
				k.shares.add(money);
			}
		} else {
			// number - 1 random cuts of what is left after one fen each
			long[] cut = new long[number + 1];
			cut[number] = total - number;
			for (int i = 1; i < number; i++) {
				cut[i] = (long) (random.nextDouble() * (total - number + 1));
			}
			Arrays.sort(cut, 1, number);
			for (int i = 0; i < number; i++) {
				k.shares.add(cut[i + 1] - cut[i] + 1);
			}
		}
		String rpid = String.valueOf(++seq);
		packets.put(rpid, k);
		JsonObject o = result(0, "红包已发出");
		o.addProperty("rpid", rpid);
		o.addProperty("money", String.valueOf(total));
		return o;
	}

	private JsonObject getRedPacket(User u, Map<String, String> p) {
		String rpid = req(p, "rpid");
		Packet k = packets.get(rpid);
		if (k == null) {
			throw new Fail(NOT_FOUND, "红包不存在");
		}
		boolean forMe = k.gid != null ? groups.containsKey(k.gid) && groups.get(k.gid).members.contains(u.uid)
				: u.uid.equals(k.frdUid);
		JsonObject o = result(0, "ok");
		o.addProperty("result_url", "{base}red_packet?rpid=" + rpid);
		if (k.opened.containsKey(u.uid) || (!forMe && u.uid.equals(k.sender))) {
			o.addProperty("in_flag", "y");
			o.addProperty("money", String.valueOf(k.opened.containsKey(u.uid) ? k.opened.get(u.uid) : 0));
		} else if (!forMe) {
			throw new Fail(REFUSED, "这个红包不是发给你的");
		} else if (k.opened.size() == k.shares.size()) {
			o.addProperty("in_flag", "n");
			o.addProperty("money", "0");
			o.addProperty("msg", "手慢了，红包派完了");
		} else {
			long share = k.shares.get(k.opened.size());
			k.opened.put(u.uid, share);
			balances.put(u.uid, getBalance(u.uid) + share);
			o.addProperty("in_flag", "n");
			o.addProperty("money", String.valueOf(share));
			o.addProperty("msg", "恭喜发财");
		}
		return o;
	}

	private String packetPage(Packet k) {
		long sum = 0;
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, Long> e : k.opened.entrySet()) {
			sum += e.getValue();
			list.append("<li>").append(esc(users.get(e.getKey()).nickname))
					.append(String.format(Locale.US, " %.2f元", e.getValue() / 100d)).append("</li>");
		}
		long total = 0;
		for (long s : k.shares) {
			total += s;
		}
		return "<html><head><meta charset=\"utf-8\"><title>红包</title></head><body><h3>"
				+ esc(users.get(k.sender).nickname) + "的红包</h3><p>" + esc(k.name == null ? "" : k.name)
				+ String.format(Locale.US, "</p><p>已领取 %d/%d 个，%.2f/%.2f元</p><ul>", k.opened.size(),
						k.shares.size(), sum / 100d, total / 100d)
				+ list + "</ul></body></html>";
	}

	private JsonObject sendCode(Map<String, String> p, boolean reg) {
		String phone = req(p, "phone");
		User u = byPhone(phone);
		if (reg && u != null && !"y".equals(u.vcode)) {
			throw new Fail(REFUSED, "该号码已注册，请直接登录");
		}
		if (!reg && u == null) {
			throw new Fail(NOT_FOUND, "该号码还没有注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("server stand-in SMS to " + phone + ": " + code);
		return result(0, "验证码已发送");
	}

	private void checkCode(Map<String, String> p) {
		String phone = req(p, "phone");
		if (!req(p, "code").equals(codes.get(phone))) {
			throw new Fail(BAD_CODE, "验证码不正确");
		}
		codes.remove(phone);
	}

	private JsonObject regSubmit(Map<String, String> p) {
		String phone = req(p, "phone"), pwd = req(p, "pwd");
		User u = byPhone(phone);
		if (u != null && !"y".equals(u.vcode)) {
			throw new Fail(REFUSED, "该号码已注册，请直接登录");
		}
		checkCode(p);
		if (u == null) {
			u = new User();
			u.uid = u.phone = u.nickname = phone;
			u.imid = "im" + phone;
			u.head = "";
			users.put(u.uid, u);
		}
		u.pwd = pwd;
		u.vcode = null;
		return result(0, "注册成功");
	}

	/** Gives each account of the phone a new password and lists them, RC4-encrypted with pwd_key. */
	private JsonObject resetSubmit(Map<String, String> p) {
		checkCode(p);
		JsonArray data = new JsonArray();
		for (User u : users.values()) {
			if (u.phone.equals(p.get("phone"))) {
				String pwd = String.format("%06d", random.nextInt(1000000));
				u.pwd = md5(pwd);
				JsonObject a = new JsonObject();
				a.addProperty("uid", rc4Hex(u.uid, pwdKey));
				a.addProperty("pwd", rc4Hex(pwd, pwdKey));
				data.add(a);
			}
		}
		JsonObject o = result(0, "密码已重置");
		o.add("data", data);
		return o;
	}

	private JsonObject dial(User u, Map<String, String> p) {
		Call c = new Call();
		c.uid = u.uid;
		c.phone = req(p, "phone");
		c.start = System.currentTimeMillis();
		calls.add(c);
		return result(0, "正在呼叫 " + c.phone);
	}

	private JsonObject hangup(User u, Map<String, String> p) {
		String phone = req(p, "phone");
		for (int i = calls.size() - 1; i >= 0; i--) {
			Call c = calls.get(i);
			if (c.uid.equals(u.uid) && c.phone.equals(phone) && c.end == 0) {
				c.end = System.currentTimeMillis();
				return result(0, "通话已结束");
			}
		}
		throw new Fail(REFUSED, "没有正在进行的通话");
	}

	/** An order and the payment service's parameters for it; no payment happens here. */
	private JsonObject flowPay(User u, Map<String, String> p) {
		String goodsid = req(p, "goodsid");
		JsonObject goods = null;
		for (JsonElement e : conf.getAsJsonArray("flow_goods")) {
			if (goodsid.equals(e.getAsJsonObject().get("goodsid").getAsString())) {
				goods = e.getAsJsonObject();
			}
		}
		if (goods == null) {
			throw new Fail(NOT_FOUND, "没有这个商品");
		}
		Order order = new Order();
		order.orderid = "F" + System.currentTimeMillis() + (++seq);
		order.uid = u.uid;
		order.goodsid = goodsid;
		order.account = req(p, "account");
		order.paytype = p.get("paytype");
		order.price = goods.get("price").getAsInt();
		orders.add(order);
		if (privateKey == null) {
			try {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(1024);
				privateKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		JsonObject o = result(0, "订单已生成");
		o.addProperty("orderid", order.orderid);
		o.addProperty("acctId", pay.get("acctId").getAsString());
		o.addProperty("sellerId", pay.get("sellerId").getAsString());
		o.addProperty("privateKey", privateKey);
		o.addProperty("notify_url", "{base}flow_notify");
		return o;
	}

	private Group group(User u, Map<String, String> p, boolean ownerOnly) {
		Group g = groups.get(req(p, "gid"));
		if (g == null || !g.members.contains(u.uid)) {
			throw new Fail(NOT_FOUND, "群不存在或你已不在群中");
		}
		if (ownerOnly && !u.uid.equals(g.admin)) {
			throw new Fail(REFUSED, "只有群主可以这样做");
		}
		return g;
	}

	private List<String> uids(Map<String, String> p, String key) {
		Set<String> out = new LinkedHashSet<>();
		for (String id : req(p, key).split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(find(id.trim()).uid);
			}
		}
		return new ArrayList<>(out);
	}

	private void tribe(String action, Group g, List<String> changed) {
		TribeEvent t = new TribeEvent();
		t.action = action;
		t.gid = g.gid;
		t.gname = g.gname;
		t.owner = users.get(g.admin).imid;
		t.members = imids(g.members);
		t.changed = imids(changed);
		tribes.add(t);
	}

	private List<String> imids(List<String> uids) {
		List<String> out = new ArrayList<>();
		for (String uid : uids) {
			out.add(users.get(uid).imid);
		}
		return out;
	}

	private void push(String uid, String type, JsonObject body) {
		JsonObject custom = new JsonObject();
		custom.addProperty("type", type);
		custom.addProperty("body", body.toString());
		pushes.add(new String[] { uid, custom.toString().replace("{base}", base()) });
	}

	/**
	 * Hands the pushes and group changes on in the order they happened, outside the data
	 * lock and before the answer goes out.
	 */
	private void flush() {
		synchronized (delivery) {
			List<String[]> ps;
			List<TribeEvent> ts;
			synchronized (this) {
				ps = pushes;
				ts = tribes;
				pushes = new ArrayList<>();
				tribes = new ArrayList<>();
			}
			for (String[] push : ps) {
				PushAgent.deliverCustomMessage(push[0], PUSH_ALIAS_TYPE, push[1]);
			}
			for (TribeEvent t : ts) {
				tellIM(t);
			}
		}
	}

	/** Hands a group change to the IM server stand-in, whose tribe id is the group's gid. */
	private static void tellIM(TribeEvent t) {
		long id = Long.parseLong(t.gid);
		switch (t.action) {
		case "create":
			IMServerStandIn.createTribe(id, t.gname, t.owner, t.members);
			break;
		case "rename":
			IMServerStandIn.renameTribe(id, t.gname);
			break;
		case "assign":
			IMServerStandIn.changeTribeOwner(id, t.owner);
			break;
		case "dismiss":
			IMServerStandIn.dismissTribe(id);
			break;
		default:
			for (String imid : t.changed) {
				if ("invite".equals(t.action)) {
					IMServerStandIn.addTribeMember(id, imid);
				} else if ("kick".equals(t.action)) {
					IMServerStandIn.removeTribeMember(id, imid);
				} else if ("quit".equals(t.action)) {
					IMServerStandIn.quitTribe(id, imid);
				}
			}
		}
	}

	private User auth(Map<String, String> p) {
		String uid = req(p, "uid"), pwd = req(p, "pwd");
		User u = find(uid);
		if (!pwd.equalsIgnoreCase(u.pwd)) {
			throw new Fail(BAD_PWD, "密码错误");
		}
		return u;
	}

	/** A user by uid or phone. */
	private User find(String id) {
		User u = users.containsKey(id) ? users.get(id) : byPhone(id);
		if (u == null) {
			throw new Fail(NOT_FOUND, "用户不存在");
		}
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject frd(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("imid", u.imid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("head", u.head);
		return o;
	}

	private static JsonObject sub(Sub s) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", s.uid);
		o.addProperty("imid", s.imid);
		o.addProperty("nickname", s.nickname);
		o.addProperty("head", s.head);
		o.addProperty("reply_flag", s.reply_flag);
		return o;
	}

	private static JsonObject result(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(MISSING, "缺少参数" + key);
		}
		return v.trim();
	}

	private static int reqInt(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(req(p, key));
		} catch (NumberFormatException e) {
			throw new Fail(MISSING, "参数" + key + "不是数字");
		}
	}

	/** The last-time marks the app sends back: anything else than a number counts as 0. */
	private static long lenient(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> s = map.get(key);
		if (s == null) {
			s = new LinkedHashSet<>();
			map.put(key, s);
		}
		return s;
	}

	/** A picture uploaded under path, or a plain one-colour placeholder for any other name. */
	private byte[] image(String path) {
		byte[] b = images.get(path);
		if (b == null) {
			boolean big = path.startsWith("kb/") && !path.contains("_s");
			BufferedImage img = new BufferedImage(big ? 240 : 96, big ? 400 : 96, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			for (int x = 0; x < img.getWidth(); x++) {
				for (int y = 0; y < img.getHeight(); y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			b = out.toByteArray();
			images.put(path, b);
		}
		return b;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** RC4 over the UTF-8 bytes with the UTF-8 key, as lower-case hex. */
	private static String rc4Hex(String data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8), d = data.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		StringBuilder sb = new StringBuilder();
		for (int n = 0, i = 0, j = 0; n < d.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			sb.append(String.format("%02x", (d[n] ^ s[(s[i] + s[j]) & 0xff]) & 0xff));
		}
		return sb.toString();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file != null) {
				files.put(name, content);
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
