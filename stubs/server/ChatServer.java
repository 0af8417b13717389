/*
 * Stand-in for the chat web service that the app was written for, which no longer exists. It
 * speaks the old web protocol as far as the app uses it: HTTP on 80 and HTTPS
 * on 443 of 127.0.0.1, with a TLS key that it makes with keytool. It keeps real state: the tokens
 * it issues and checks, a roster of groups, members and friends (roster.txt beside it), a queue of
 * incoming events for poll2 and a log of what the app sent. Its /ctl/ paths play the phone and the
 * other members.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {
	static final String PASSWORD = "changeit";
	static final long HOLD_MILLIS = 3000;

	static class Member {
		long uin, number;
		String nick, gender, country, province, city, card;
	}

	static class Group {
		long gid, code, number, owner, createTime;
		String name, memo;
		final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
	}

	private static ChatServer running;

	private final SecureRandom random = new SecureRandom();
	private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	private final Map<Long, Member> people = new HashMap<Long, Member>();
	private final Map<Long, Member> friends = new LinkedHashMap<Long, Member>();
	private Member self;
	private final Map<String, Integer> qrStates = new HashMap<String, Integer>();
	private String newestQr, ticket, ptwebqq, skey, vfwebqq, psessionid;
	private boolean refusing, dropped;
	private final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<JSONObject>();
	private final StringBuffer sent = new StringBuffer();
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) throws Exception {
		new ChatServer(args.length > 0 ? args[0] : "stubs/server/roster.txt").start(80, 443);
		System.out.println("stand-in chat server on 127.0.0.1:80 and :443");
	}

	/** Starts one server for the tests of this JVM; it stops when the JVM ends. */
	public static synchronized void startOnce() throws Exception {
		if (running == null) {
			running = new ChatServer("stubs/server/roster.txt");
			running.start(80, 443);
			Runtime.getRuntime().addShutdownHook(new Thread(running::stop));
		}
	}

	public ChatServer(String rosterFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(rosterFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("self")) {
				self = person(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]);
			} else if (f[0].equals("group")) {
				Group g = new Group();
				g.gid = Long.parseLong(f[1]);
				g.code = Long.parseLong(f[2]);
				g.number = Long.parseLong(f[3]);
				g.owner = Long.parseLong(f[4]);
				g.createTime = Long.parseLong(f[5]);
				g.name = f[6];
				g.memo = f[7];
				groups.put(g.gid, g);
			} else if (f[0].equals("member")) {
				Member m = person(Long.parseLong(f[2]), Long.parseLong(f[3]), f[4]);
				m.gender = f[5];
				m.country = f[6];
				m.province = f[7];
				m.city = f[8];
				Member inGroup = copy(m);
				inGroup.card = f[9].equals("-") ? null : f[9];
				groups.get(Long.parseLong(f[1])).members.put(m.uin, inGroup);
			} else if (f[0].equals("friend")) {
				Member m = person(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]);
				friends.put(m.uin, m);
			}
		}
	}

	private Member person(long uin, long number, String nick) {
		Member m = people.get(uin);
		if (m == null) {
			m = new Member();
			m.uin = uin;
			m.number = number;
			m.nick = nick;
			m.gender = "male";
			m.country = m.province = m.city = "";
			people.put(uin, m);
		}
		return m;
	}

	private static Member copy(Member m) {
		Member c = new Member();
		c.uin = m.uin;
		c.number = m.number;
		c.nick = m.nick;
		c.gender = m.gender;
		c.country = m.country;
		c.province = m.province;
		c.city = m.city;
		return c;
	}

	public void start(int httpPort, int httpsPort) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	// The key lives where the JVMs that talk to this server trust it (javax.net.ssl.trustStore).
	private SSLContext tlsContext() throws Exception {
		File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin.jks"));
		if (!store.exists()) {
			store.getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=ssl.ptlogin2.qq.com", "-ext",
					"SAN=dns:ssl.ptlogin2.qq.com,dns:ui.ptlogin2.qq.com,dns:ptlogin2.qq.com,ip:127.0.0.1",
					"-keystore", store.getPath(), "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD)
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private String token() {
		return new BigInteger(128, random).toString(16);
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static Map<String, String> cookies(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String pair : header.split(";\\s*")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return values;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> post = form(body);
			JSONObject r = post.containsKey("r") ? new JSONObject(post.get("r")) : new JSONObject();
			if (path.startsWith("/ctl/")) {
				reply(exchange, 200, "text/plain", control(path.substring(5), query).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".png")) {
				reply(exchange, 200, "image/png", picture(path.hashCode(), false));
			} else {
				String text = answer(exchange, path, query, r, post);
				if (text != null) {
					reply(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String ok(Object result) throws JSONException {
		return new JSONObject().put("retcode", 0).put("result", result).toString();
	}

	private static final String REFUSED = "{\"retcode\":100001}";

	/** The service's own paths; null when the answer was sent already. */
	private String answer(HttpExchange exchange, String path, Map<String, String> query, JSONObject r,
			Map<String, String> post) throws Exception {
		synchronized (this) {
			switch (path) {
			case "/cgi-bin/login":
			case "/proxy.html":
				return "<html></html>";
			case "/ptqrshow":
				String qr = token();
				qrStates.put(qr, 66);
				newestQr = qr;
				exchange.getResponseHeaders().add("Set-Cookie", "qrsig=" + qr + "; Path=/");
				reply(exchange, 200, "image/png", picture(qr.hashCode(), true));
				return null;
			case "/ptqrlogin":
				Integer state = qrStates.get(cookies(exchange).get("qrsig"));
				state = state == null ? 65 : state;
				String url = state == 0 ? "http://ptlogin2.qq.com/check_sig?ticket=" + ticket : "";
				String text = state == 66 ? "二维码未失效" : state == 67 ? "二维码认证中" : state == 0 ? "登录成功" : "二维码已失效";
				return "ptuiCB('" + state + "','0','" + url + "','0','" + text + "', '" + (state == 0 ? self.nick : "") + "');";
			case "/check_sig":
				if (ticket == null || !ticket.equals(query.get("ticket"))) {
					return "invalid ticket";
				}
				ticket = null;
				events.clear();
				ptwebqq = token();
				skey = "@" + token().substring(0, 9);
				exchange.getResponseHeaders().add("Set-Cookie", "ptwebqq=" + ptwebqq + "; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "skey=" + skey + "; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "uin=o" + self.number + "; Path=/");
				exchange.getResponseHeaders().set("Location", "http://w.qq.com/proxy.html");
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return null;
			case "/api/getvfwebqq":
				if (refusing || ptwebqq == null || !ptwebqq.equals(query.get("ptwebqq"))) {
					return REFUSED;
				}
				vfwebqq = token();
				return ok(new JSONObject().put("vfwebqq", vfwebqq));
			case "/channel/login2":
				if (refusing || ptwebqq == null || !ptwebqq.equals(r.optString("ptwebqq")) || vfwebqq == null) {
					return REFUSED;
				}
				psessionid = token();
				dropped = false;
				return ok(new JSONObject().put("uin", self.uin).put("psessionid", psessionid).put("status", "online")
						.put("vfwebqq", vfwebqq));
			case "/api/get_group_name_list_mask2":
				if (!issued(vfwebqq, r.optString("vfwebqq"))) {
					return REFUSED;
				}
				JSONArray list = new JSONArray();
				for (Group g : groups.values()) {
					list.put(new JSONObject().put("gid", g.gid).put("code", g.code).put("name", g.name));
				}
				return ok(new JSONObject().put("gnamelist", list));
			case "/api/get_friend_uin2":
				if (!issued(vfwebqq, query.get("vfwebqq"))) {
					return REFUSED;
				}
				long tuin = Long.parseLong(query.get("tuin"));
				Long number = null;
				if ("4".equals(query.get("type"))) {
					for (Group g : groups.values()) {
						number = g.code == tuin ? Long.valueOf(g.number) : number;
					}
				} else if (people.containsKey(tuin)) {
					number = people.get(tuin).number;
				}
				if (number == null) {
					return "{\"retcode\":100001}";
				}
				return "{\"retcode\":0,\"result\":{\"uiuin\":\"\",\"account\":" + number + ",\"uin\":" + tuin + "}}";
			case "/api/get_group_info_ext2":
				Group group = null;
				for (Group g : groups.values()) {
					group = String.valueOf(g.code).equals(query.get("gcode")) ? g : group;
				}
				if (!issued(vfwebqq, query.get("vfwebqq")) || group == null) {
					return REFUSED;
				}
				return ok(groupInfo(group));
			case "/fcg-bin/cgi_get_portrait.fcg":
				long uins = Long.parseLong(query.get("uins"));
				String nick = "";
				for (Member m : people.values()) {
					nick = m.number == uins ? m.nick : nick;
				}
				return "portraitCallBack({\"" + uins + "\":[\"http://ptlogin2.qq.com/face/" + uins + ".png\",0,0,0,0,0,\""
						+ nick + "\",0,0,0]});";
			case "/getface":
				return "pt.setHeader({\"" + query.get("uin") + "\":\"http:\\/\\/ptlogin2.qq.com\\/face\\/" + query.get("uin")
						+ ".png\"});";
			case "/channel/send_qun_msg2":
			case "/channel/send_buddy_msg2":
				if (!issued(psessionid, r.optString("psessionid"))) {
					return REFUSED;
				}
				StringBuilder said = new StringBuilder(path.contains("qun") ? "group " + r.optLong("group_uin") : "buddy " + r.optLong("to"));
				said.append(':');
				JSONArray content = new JSONArray(r.getString("content"));
				for (int i = 0; i < content.length(); i++) {
					Object part = content.get(i);
					if (part instanceof String) {
						said.append(' ').append(part);
					} else if (((JSONArray) part).getString(0).equals("face")) {
						said.append(" face").append(((JSONArray) part).getInt(1));
					}
				}
				sent.append(said).append('\n');
				return ok("ok");
			case "/cgi-bin/qun_info/set_group_shutup":
				if (skey == null || !String.valueOf(hash(skey)).equals(post.get("bkn"))) {
					return "{\"ec\":1}";
				}
				sent.append("mute ").append(post.get("gc")).append(": ").append(post.get("all_shutup").equals("0") ? "off" : "on")
						.append('\n');
				return "{\"ec\":0}";
			case "/channel/poll2":
				break;
			default:
				// The lists whose results the app does not read: any issued token will do.
				String request = exchange.getRequestURI() + " " + r + " " + exchange.getRequestHeaders().getFirst("Cookie");
				boolean known = vfwebqq != null && request.contains(vfwebqq) || psessionid != null && request.contains(psessionid)
						|| ptwebqq != null && request.contains(ptwebqq);
				return known ? ok(new JSONArray()) : REFUSED;
			}
		}
		return poll(r.optString("psessionid"));
	}

	private static boolean issued(String token, String given) {
		return token != null && token.equals(given);
	}

	private String poll(String session) throws InterruptedException, JSONException {
		synchronized (this) {
			if (!issued(psessionid, session)) {
				wait(1000);
				return REFUSED;
			}
			if (dropped) {
				dropped = false;
				psessionid = null;
				return "{\"retcode\":121,\"t\":\"0\"}";
			}
		}
		JSONObject first = events.poll(HOLD_MILLIS, TimeUnit.MILLISECONDS);
		if (first == null) {
			return "{\"retcode\":102,\"errmsg\":\"\"}";
		}
		JSONArray result = new JSONArray().put(first);
		for (JSONObject next; (next = events.poll()) != null;) {
			result.put(next);
		}
		return ok(result);
	}

	private JSONObject groupInfo(Group group) throws JSONException {
		JSONArray stats = new JSONArray(), minfo = new JSONArray(), vipinfo = new JSONArray(), cards = new JSONArray();
		for (Member m : group.members.values()) {
			stats.put(new JSONObject().put("uin", m.uin).put("client_type", 1).put("stat", 10));
			minfo.put(new JSONObject().put("uin", m.uin).put("nick", m.nick).put("gender", m.gender).put("country", m.country)
					.put("province", m.province).put("city", m.city));
			vipinfo.put(new JSONObject().put("u", m.uin).put("vip_level", 0).put("is_vip", 0));
			if (m.card != null) {
				cards.put(new JSONObject().put("muin", m.uin).put("card", m.card));
			}
		}
		JSONObject ginfo = new JSONObject().put("gid", group.gid).put("code", group.code).put("name", group.name)
				.put("memo", group.memo).put("createtime", group.createTime).put("owner", group.owner);
		return new JSONObject().put("stats", stats).put("minfo", minfo).put("vipinfo", vipinfo).put("ginfo", ginfo)
				.put("cards", cards);
	}

	/** The bkn of set_group_shutup: the string hash of the skey. */
	static int hash(String text) {
		int seed = 5381;
		for (int i = 0; i < text.length(); i++) {
			seed += (seed << 5) + text.charAt(i);
		}
		return seed & 0x7FFFFFFF;
	}

	private static byte[] picture(int seed, boolean pattern) throws IOException {
		BufferedImage image = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (seed & 0xBFBFBF);
		for (int x = 0; x < 84; x++) {
			for (int y = 0; y < 84; y++) {
				// The code image is a grid of 12-pixel blocks whose dark cells come from the bits
				// of seed. It is not a scannable QR code like the one the real service sends.
				boolean dark = pattern && ((seed >>> ((x / 12 * 7 + y / 12) % 31)) & 1) == 1;
				image.setRGB(x, y, pattern ? (dark ? 0x000000 : 0xFFFFFF) : colour);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	private Group groupByNumber(String number) {
		for (Group g : groups.values()) {
			if (String.valueOf(g.number).equals(number)) {
				return g;
			}
		}
		throw new IllegalArgumentException("no group " + number);
	}

	private Member memberByNumber(Group group, String number) {
		for (Member m : group == null ? friends.values() : group.members.values()) {
			if (String.valueOf(m.number).equals(number)) {
				return m;
			}
		}
		throw new IllegalArgumentException("no member " + number);
	}

	private static JSONArray content(String text) throws JSONException {
		return new JSONArray().put(new JSONArray().put("font").put(new JSONObject().put("name", "宋体").put("size", 10)))
				.put(text);
	}

	private void event(String type, JSONObject value) throws JSONException {
		events.add(new JSONObject().put("poll_type", type).put("value",
				value.put("msg_id", random.nextInt(60000)).put("to_uin", self.uin).put("time", System.currentTimeMillis() / 1000)));
	}

	/** The control paths, which play the phone and the other members. */
	private synchronized String control(String what, Map<String, String> q) throws JSONException {
		switch (what) {
		case "scan":
		case "confirm":
		case "expire":
			if (newestQr == null) {
				return "no QR code";
			}
			int state = what.equals("scan") ? 67 : what.equals("confirm") ? 0 : 65;
			qrStates.put(newestQr, state);
			ticket = state == 0 ? token() : ticket;
			return what + " " + newestQr;
		case "refuse":
			refusing = !"0".equals(q.get("on"));
			return "refusing logins: " + refusing;
		case "say":
			if (q.containsKey("group")) {
				Group g = groupByNumber(q.get("group"));
				Member m = memberByNumber(g, q.get("from"));
				event("group_message", new JSONObject().put("from_uin", g.gid).put("group_code", g.code).put("send_uin", m.uin)
						.put("content", content(q.get("text"))));
			} else {
				Member m = memberByNumber(null, q.get("from"));
				event("message", new JSONObject().put("from_uin", m.uin).put("content", content(q.get("text"))));
			}
			return "queued";
		case "sess":
			Group sg = groupByNumber(q.get("group"));
			Member sm = memberByNumber(sg, q.get("from"));
			event("sess_message", new JSONObject().put("from_uin", sm.uin).put("id", sg.gid).put("content", content(q.get("text"))));
			return "queued";
		case "join":
			Group jg = groupByNumber(q.get("group"));
			long uin = Long.parseLong(q.get("uin"));
			Member joined = copy(person(uin, q.containsKey("number") ? Long.parseLong(q.get("number")) : uin, q.get("nick")));
			joined.gender = q.containsKey("gender") ? q.get("gender") : joined.gender;
			jg.members.put(uin, joined);
			event("sys_g_msg", new JSONObject().put("from_uin", jg.gid).put("gcode", jg.code).put("t_gcode", jg.number)
					.put("type", "group_request_join").put("request_uin", uin));
			return "joined " + jg.number;
		case "leave":
			Group lg = groupByNumber(q.get("group"));
			long left = Long.parseLong(q.get("uin"));
			if (lg.members.remove(left) == null) {
				return "not a member";
			}
			event("sys_g_msg", new JSONObject().put("from_uin", lg.gid).put("gcode", lg.code).put("t_gcode", lg.number)
					.put("type", "group_leave").put("old_member", left).put("admin_uin", lg.owner).put("admin_nick", ""));
			return "left " + lg.number;
		case "card":
			Member carded = groupByNumber(q.get("group")).members.get(Long.parseLong(q.get("uin")));
			carded.card = q.get("card");
			return "card " + carded.card;
		case "addgroup":
			Group added = new Group();
			added.gid = 1001 + groups.size();
			added.code = 2001 + groups.size();
			added.number = 300001 + groups.size();
			added.owner = 6001;
			added.createTime = System.currentTimeMillis() / 1000;
			added.name = q.get("name");
			added.memo = "";
			added.members.put(self.uin, copy(self));
			groups.put(added.gid, added);
			return "added " + added.number;
		case "kick":
			event("kick_message", new JSONObject().put("reason", q.get("reason")));
			return "queued";
		case "drop":
			dropped = true;
			return "dropped";
		case "sent":
			return sent.toString();
		default:
			return "unknown control " + what;
		}
	}

	/** Calls a control path of the running stand-in, as the tests and a user's shell do. */
	public static String ctl(String pathAndQuery) throws IOException {
		String[] parts = pathAndQuery.split("\\?", 2);
		java.net.HttpURLConnection conn;
		try {
			conn = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI("http", "127.0.0.1", "/ctl/" + parts[0],
					parts.length > 1 ? parts[1] : null, null).toASCIIString()).openConnection();
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
		try {
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
