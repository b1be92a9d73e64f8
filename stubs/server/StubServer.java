/*
 * Stand-in for the app's backend HTTP API, which can't be had: a small server on the JDK's HttpServer
 * with its state in memory. Each call is one handler for an app+class pair that the app posts;
 * every reply is {status, msg, data} shaped as the app's callers read it.
 * Seeded only with what screens need before anyone has written anything: need/offer categories,
 * regions, and the about and help pages.
 * Run: java server.StubServer [port]   (default port 8088, the one Md5Tools.url names)
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bm.pleaseservice.utils.Md5Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int DEFAULT_PORT = 8088;

	/** A call's handler: returns the reply's data, or throws Fail for a non-zero status. */
	interface Call {
		Object handle(Map<String, String> p) throws Exception;
	}

	static class Fail extends Exception {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}

		Fail(String msg) {
			this(1, msg);
		}
	}

	private final Map<String, Call> calls = new HashMap<String, Call>();
	private HttpServer http;

	public final List<JSONObject> users = new ArrayList<JSONObject>();
	public final List<JSONObject> themes = new ArrayList<JSONObject>();
	/** Sign-ups for themes, each with the applicant's user_id. */
	public final List<JSONObject> applies = new ArrayList<JSONObject>();
	/** Message records, contacts and gold history, each row with the owner's id. */
	public final List<JSONObject> msgRecords = new ArrayList<JSONObject>();
	public final List<JSONObject> contacts = new ArrayList<JSONObject>();
	public final List<JSONObject> goldDetails = new ArrayList<JSONObject>();
	/** Comments and ratings: theme_id, user_id (the writer), parent_id (the one rated), type, user_type, com_lv. */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Complaints about users: self_id (who complains), user_id, reason. */
	public final List<JSONObject> complaints = new ArrayList<JSONObject>();
	/** Collected themes and reports about themes: theme_id, user_id (and a report's reason). */
	public final List<JSONObject> collects = new ArrayList<JSONObject>();
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** Blacklisted users: user_id (who blacklists), black_id. */
	public final List<JSONObject> blacklist = new ArrayList<JSONObject>();
	public final JSONArray needItems = new JSONArray();
	public final JSONArray offerItems = new JSONArray();
	public final JSONArray regions = new JSONArray();
	public final Map<String, JSONObject> pages = new HashMap<String, JSONObject>();
	/** Uploaded files by their path under the server's root ("upload/1.jpg"), served back by GET. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** SMS codes by phone and action ("13800000000/register"). */
	public final Map<String, String> vcodes = new HashMap<String, String>();
	/** Uploaded photos' paths by attachment id. */
	public final Map<String, String> attachments = new HashMap<String, String>();
	public final java.util.Random random = new java.util.Random();

	public StubServer() {
		try {
			seed();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Cas.register(this);
		Catalog.register(this);
		Messages.register(this);
		Publish.register(this);
		Details.register(this);
		Signups.register(this);
		Me.register(this);
		Gold.register(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer server = new StubServer();
		server.start(port);
		System.out.println("stand-in server on http://localhost:" + server.port() + "/api");
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/api", this::serve);
		http.createContext("/upload/", this::download);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The full URL of an uploaded file's path. */
	String url(String path) {
		return "http://localhost:" + port() + "/" + path;
	}

	public void stop() {
		http.stop(0);
	}

	void on(String app, String cls, Call call) {
		calls.put(app + cls, call);
	}

	private void seed() throws JSONException {
		String[] needs = { "全部", "约会", "运动", "家政", "维修", "跑腿" };
		String[] offers = { "全部", "陪练", "家教", "摄影", "搬家", "维修" };
		for (int i = 0; i < needs.length; i++) {
			needItems.put(new JSONObject().put("item_id", i).put("name", needs[i]).put("type", "need"));
		}
		for (int i = 0; i < offers.length; i++) {
			offerItems.put(new JSONObject().put("item_id", i == 0 ? 0 : 100 + i).put("name", offers[i]).put("type", "offer"));
		}
		String[][] provinces = { { "上海", "上海市" }, { "北京", "北京市" }, { "广东省", "广州市", "深圳市" },
				{ "浙江省", "杭州市", "宁波市" } };
		int id = 1;
		for (String[] p : provinces) {
			JSONArray cities = new JSONArray();
			JSONObject province = new JSONObject().put("region_id", id++).put("region_name", p[0]);
			for (int i = 1; i < p.length; i++) {
				cities.put(new JSONObject().put("region_id", id++).put("region_name", p[i]));
			}
			regions.put(province.put("city", cities));
		}
		pages.put("1", new JSONObject().put("title", "关于我们").put("body", "这是一个本地生活服务平台：发布需要，提供服务，互相帮助。"));
		pages.put("2", new JSONObject().put("title", "使用帮助").put("body", "在“发布”页发布需要或提供的服务，在“当铺”和“附近”浏览，报名后可在“消息”里聊天。"));
	}

	public JSONObject user(String userid) throws Fail {
		for (JSONObject u : users) {
			if (u.optString("userid").equals(userid)) {
				return u;
			}
		}
		throw new Fail("用户不存在");
	}

	JSONObject userByPhone(String phone) {
		for (JSONObject u : users) {
			if (u.optString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	JSONObject theme(String themeId) throws Fail {
		for (JSONObject t : themes) {
			if (t.optString("theme_id").equals(themeId)) {
				return t;
			}
		}
		throw new Fail("主题不存在");
	}

	/** A user as the theme rows' user_info: the avatar as a full URL. */
	JSONObject userInfo(JSONObject u) throws JSONException {
		JSONObject info = new JSONObject();
		for (String k : new String[] { "userid", "username", "nickname", "realname", "age", "constellation", "user_lv_name" }) {
			info.put(k, u.optString(k));
		}
		String avatar = u.optString("avatar");
		return info.put("avatar", avatar.length() == 0 || avatar.startsWith("http") ? avatar : url(avatar));
	}

	/** A theme as the lists read it: with its owner's user_info and the distance from the request's lng and lat. */
	JSONObject themeRow(JSONObject t, Map<String, String> p) throws Exception {
		JSONObject row = new JSONObject(t.toString());
		row.put("user_info", userInfo(user(t.getString("user_id"))));
		return row.put("distance", distance(t, p));
	}

	/** The share, in whole percent, of the ratings a user received that are good (com_lv 1); 0 with none. */
	String goodComment(JSONObject u) throws JSONException {
		int all = 0, good = 0;
		for (JSONObject c : mine(comments, "parent_id", u)) {
			if (c.optString("com_lv").length() > 0) {
				all++;
				good += "1".equals(c.optString("com_lv")) ? 1 : 0;
			}
		}
		return String.valueOf(all == 0 ? 0 : good * 100 / all);
	}

	/** Writes a message record for the user's 消息 tab: type "1" system, "2" from admin_id. */
	public void record(String userId, String type, JSONObject from, String content) throws JSONException {
		msgRecords.add(new JSONObject().put("msg_record_id", msgRecords.size() + 1).put("user_id", userId).put("type", type)
				.put("admin_id", from.getString("userid")).put("avatar", userInfo(from).getString("avatar"))
				.put("username", from.getString("nickname")).put("ctime", now()).put("content", content));
	}

	/**
	 * Changes the user's gold by amount (negative: taken) and writes the history row, newest first;
	 * refuses to go below zero.
	 */
	void gold(JSONObject u, java.math.BigDecimal amount, String remark) throws Exception {
		java.math.BigDecimal gold = new java.math.BigDecimal(u.getString("gold")).add(amount);
		if (gold.signum() < 0) {
			throw new Fail("金币不足");
		}
		u.put("gold", gold.setScale(2).toPlainString());
		String value = (amount.signum() < 0 ? "-" : "+") + amount.abs().setScale(2).toPlainString();
		goldDetails.add(0, new JSONObject().put("user_id", u.getString("userid")).put("value", value).put("time", now())
				.put("remark", remark));
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Whole metres from the request's lng and lat to the theme, or "" without them. */
	static String distance(JSONObject t, Map<String, String> p) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(p.get("lat"))), lat2 = Math.toRadians(t.getDouble("maplat"));
			double dLng = Math.toRadians(t.getDouble("maplng") - Double.parseDouble(p.get("lng")));
			double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
			return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
		} catch (Exception e) {
			return "";
		}
	}

	/** Refuses a code that Cas/GetVcode did not send to this phone for this action. */
	void checkVcode(String phone, String action, String vcode) throws Fail {
		if (vcode == null || !vcode.equals(vcodes.get(phone + "/" + action))) {
			throw new Fail("验证码错误");
		}
	}

	/** The rows whose field holds the user's id. */
	static List<JSONObject> mine(List<JSONObject> rows, String field, JSONObject user) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(field).equals(user.getString("userid"))) {
				out.add(row);
			}
		}
		return out;
	}

	static String need(Map<String, String> p, String name) throws Fail {
		String v = p.get(name);
		if (v == null || v.trim().length() == 0) {
			throw new Fail("缺少参数 " + name);
		}
		return v.trim();
	}

	static int intParam(Map<String, String> p, String name, int dflt) {
		try {
			return Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** One page of a list, as {pageCount, content: {data: [...]}}. */
	static JSONObject page(List<JSONObject> all, Map<String, String> p) throws JSONException {
		int perpage = Math.max(1, intParam(p, "perpage", 8));
		int pageNo = Math.max(1, intParam(p, "page", 1));
		JSONArray rows = new JSONArray();
		for (int i = (pageNo - 1) * perpage; i < all.size() && i < pageNo * perpage; i++) {
			rows.put(all.get(i));
		}
		int pageCount = (all.size() + perpage - 1) / perpage;
		return new JSONObject().put("pageCount", pageCount).put("content", new JSONObject().put("data", rows));
	}

	private void serve(HttpExchange ex) throws IOException {
		String reply;
		try {
			reply = answer(form(ex)).toString();
		} catch (JSONException e) {
			reply = "{\"status\":1,\"msg\":\"服务器错误\",\"data\":\"\"}";
		}
		// several callers URL-decode the whole body: keep '%' and '+' out of it
		reply = reply.replace("%", "\\u0025").replace("+", "\\u002b");
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public JSONObject answer(Map<String, String> p) throws JSONException {
		String app = p.get("app"), cls = p.get("class");
		JSONObject reply = new JSONObject();
		Call call = calls.get(app + cls);
		try {
			if (call == null) {
				throw new Fail("接口不存在: " + app + "/" + cls);
			}
			if (!Md5Tools.encryption(app + cls + Md5Tools.MD5).equals(p.get("sign"))) {
				throw new Fail("签名错误");
			}
			Object data;
			synchronized (this) {
				data = call.handle(p);
			}
			reply.put("status", 0).put("msg", "成功").put("data", data == null ? "" : data);
		} catch (Fail f) {
			reply.put("status", f.status).put("msg", f.getMessage()).put("data", "");
		} catch (Exception e) {
			reply.put("status", 1).put("msg", "服务器错误: " + e.getMessage()).put("data", "");
		}
		return reply;
	}

	private void download(HttpExchange ex) throws IOException {
		byte[] body = files.get(ex.getRequestURI().getPath().substring(1));
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/**
	 * The request's form fields: url-encoded, or multipart, where each file part is kept in files
	 * and its field holds the kept file's path.
	 */
	private Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(buf.toByteArray(), "--" + type.substring(type.indexOf("boundary=") + 9), p);
			return p;
		}
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private void multipart(byte[] body, String boundary, Map<String, String> p) {
		// ISO-8859-1 keeps one char per byte, so a part's bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			int file = part.indexOf("filename=\"");
			if (file >= 0 && file < head) {
				String fileName = part.substring(file + 10, part.indexOf('"', file + 10));
				synchronized (this) {
					String path = "upload/" + (files.size() + 1) + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
					files.put(path, value);
					p.put(field, path);
				}
			} else {
				p.put(field, new String(value, StandardCharsets.UTF_8));
			}
		}
	}
}
