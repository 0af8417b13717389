/*
 * Static helpers that drive a web chat service over HTTP through a shared HttpSession: logging in
 * by QR code, reading profile, friend and group data, polling for events and sending messages.
 * Several methods read cookies such as ptwebqq and skey from the session, so they depend on
 * earlier requests in the same session having set them. Tokens returned by the server (ptwebqq,
 * vfwebqq, psessionId, uin) are stored in the caller's UserInfo and passed back into later calls.
 * Most methods catch their own exceptions and signal failure with null, an empty string, false, -1
 * or 404 instead of throwing.
 */
package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talnonex.model.GroupInfo;
import com.talnonex.model.GroupMember;
import com.talnonex.net.HttpSession;
import com.talnonex.setqq.Client;
import com.talnonex.setqq.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.core.RandomDigits;
import app.protocol.ProtocolJson;
import app.token.Checksum;

/**
 * Holds no state of its own; every call works only on the session, UserInfo or GroupInfo passed
 * in.
 */
public class QqApi {

	
	/**
	 * Requests the given URL and reports whether the server answered with 302.
	 */
	public static final boolean isRedirect(HttpSession session, String url) {
		// Any exception during the request counts as "not a redirect", so a network failure and a
		// non-302 answer both give false.
		try {
			session.getBytes(url, false, 3000, 15000);
		}catch (Exception e) {
			return false;
		}
		// The status is read from the session after the call, so it reflects the request just
		// made.
		return session.getResponseCode() == 302;
	}
	
	
	/**
	 * Downloads the login QR code image.
	 */
	public static final Bitmap getQrCode(HttpSession session, int appid)
			throws IOException {
		// The t parameter gets a fresh 16-digit random string on every call, so two calls never
		// request the same URL.
		byte[] bytes = session.getBytes(
				"https://ssl.ptlogin2.qq.com/ptqrshow?appid="
						+ appid
						+ "&e=2&l=M&s=3&d=72&v=4&t=0."
						+ RandomDigits.randomDigits(16),
				true,
				3000,
				15000,
				"Referer:https://ui.ptlogin2.qq.com/cgi-bin/login?daid=164&target=self&style=16&mibao_css=m_webqq&appid="
						+ appid
						+ "&enable_qlogin=0&no_verifyimg=1&s_url=http%3A%2F%2Fw.qq.com%2Fproxy.html&f_url=loginerroralert&strong_login=1&login_state=10&t=20131024001");
		// BitmapFactory returns null instead of throwing when the bytes are not a decodable image,
		// so callers must handle a null Bitmap.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Checks the login state. On status 0 the redirect address is stored in the user info.
	 * 
	 * @return the status code from the response, or 404 if none could be read.
	 */
	public static final int checkLoginResult(HttpSession session, int appid, UserInfo info) {
		String url = "https://ssl.ptlogin2.qq.com/ptqrlogin?webqq_type=10&remember_uin=1&login2qq=1&aid=" + appid + "&u1=http%3A%2F%2Fw.qq.com%2Fproxy.html%3Flogin2qq%3D1%26webqq_type%3D10"
				+ "&ptredirect=0&ptlang=2052&daid=164&from_ui=1&pttype=1&dumy=&fp=loginerroralert&action="
				+Checksum.versionString()
				+ "&mibao_css=m_webqq&t=undefined&g=1&js_type=0&js_ver=10135&login_sig=&pt_randsalt=0";
		String referer = "Referer:https://ui.ptlogin2.qq.com/cgi-bin/login?daid=164&target=self&style=16&mibao_css=m_webqq&appid=" + appid + "&enable_qlogin=0&no_verifyimg=1&s_url=http%3A%2F%2Fw.qq.com%2Fproxy.html&f_url=loginerroralert&strong_login=1&login_state=10&t=20131024001";
		try {
			String page = new String(session.getBytes(
					url, true, 1000,
					15000,
					referer));
			// The first quoted argument of the ptuiCB(...) callback is the numeric status, and the
			// third is the value copied into info.ptwebqq on success. The other four are skipped.
			// The last separator must be a comma followed by a space, or nothing matches.
			Pattern qrRegex = Pattern.compile("ptuiCB\\('(.*?)','.*?','(.*?)','.*?','.*?', '.*?'\\);");
			Matcher match = qrRegex.matcher(page);
			if (match.find()) {
				// A non-numeric first argument throws NumberFormatException, which the catch below
				// turns into 404.
				int status = Integer.parseInt(match.group(1));
				if(status == 0)
					info.ptwebqq = match.group(2);
				return status;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 404 covers both a failed request and a response without the ptuiCB callback.
		return 404;
	}
	

	public static final String requestLoginPage(HttpSession session, int appid){
		try {
			// The response body is discarded. The method returns an empty string whether or not
			// this request succeeds.
			session.getBytes(
					"https://ui.ptlogin2.qq.com/cgi-bin/login?daid=164&target=self&style=16&mibao_css=m_webqq&appid=" + appid
							+ "&enable_qlogin=0&no_verifyimg=1&s_url=http%3A%2F%2Fw.qq.com%2Fproxy.html&f_url=loginerroralert&strong_login=1&login_state=10&t=20131024001", true, 3000, 15000, "Referer:http://w.qq.com/");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	/**
	 * @return the raw response, or null on failure.
	 */
	public static final String getSelfInfo(HttpSession session) {
		String response = null;
		try {
			response = session.get("http://s.web2.qq.com/api/get_self_info2?t="+System.currentTimeMillis(), true, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	
	/**
	 * @return the account number from the response, or -1 if none was found.
	 */
	public static long getAccount(long uin, HttpSession session, String vfwebqq, boolean group) {
		
		String url = "http://s.web2.qq.com/api/get_friend_uin2?tuin=" + uin + "&type=" + (group?"4":"1") + "&vfwebqq=" + vfwebqq 
				+ "&t=" + System.currentTimeMillis();
		long account = -1L;
		try {
			String response = session.get(url, true, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
			
			// String.matches needs the whole response to match, and '.' does not cross line
			// breaks, so a response with a newline gives -1. For
			// {"retcode":0,"result":{"account":12345,"uin":99}} the lazy digit group captures
			// 12345 up to the next comma.
			if(response.matches(".*account\":([0-9]*?),.*")){
				// If the account value has no digits, parseLong("") throws. The catch then leaves
				// account at -1.
				account = Long.parseLong(response.replaceAll(".*account\":([0-9]*?),.*", "$1"));
				return account;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
		
	}
	
	/**
	 * Loads the head image of the given account unless skip is set.
	 * 
	 * @return the image, or null if it was skipped or could not be loaded.
	 */
	public static Bitmap getHeadImage(HttpSession session, long uin, boolean skip) {
		Bitmap bmp = null;
		if (!skip) {
			try {
				String response = session.get("http://ptlogin2.qq.com/getface?appid=11000101&imgtype=3&encrytype=0&devtype=0&keytpye=0&uin="
						+ uin, true);
				// The whole response must be one pt.setHeader({"key":"url"}); call. The captured
				// value is the image address.
				if (response.matches("pt\\.setHeader\\(\\{\".*?\":\"(.*?)\"\\}\\);")) {
					// Backslashes are stripped because the address comes JSON-escaped (for example
					// "\/"). The image is fetched with a plain URL stream, not through the
					// session.
					try (InputStream in = new URL(response.replaceAll("pt\\.setHeader\\(\\{\".*?\":\"(.*?)\"\\}\\);",
							"$1").replaceAll("\\\\", "")).openStream()) {
						bmp = BitmapFactory.decodeStream(in);
					}
				}
			} catch (Exception e) {
			}
		}
		return bmp;
	}
	
	/**
	 * @return the nick from the last match of the portrait callback, or an empty string.
	 */
	public static String getNick(long uin) {
		String result;
		if (uin == -1L) {
			result = "";
		} else {
			// This request uses its own DefaultHttpClient, not the HttpSession, so none of the
			// session's cookies or headers are sent.
			List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("mask", "7"));
			list.add(new BasicNameValuePair("uins", String.valueOf(uin)));
			String query = URLEncodedUtils.format(list, "UTF-8");
			HttpGet get = new HttpGet("http://r.qzone.qq.com/fcg-bin/cgi_get_portrait.fcg" + "?" + query);
			HttpClient client = new DefaultHttpClient();
			result = "";
			try {
				String response = EntityUtils.toString(client.execute(get).getEntity(), "utf-8");
				// The pattern skips the first six array elements and captures the seventh, which
				// must be a quoted string.
				Matcher match = Pattern.compile("portraitCallBack\\(\\{\".*?\":\\[\".*?\",.*?,.*?,.*?,.*?,.*?,\"(.*?)\",.*?,.*?,.*?\\]\\}\\);")
						.matcher(response);
				result = "";
				// Every match overwrites result, so with several callbacks in the response the
				// last one wins. With no match the result stays empty.
				while (match.find()) {
					result = match.group(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The client is shut down after both success and failure, because this line sits
			// outside the try.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
 
	/**
	 * @return the raw response, or null on failure.
	 */
	public static final String getOnlineBuddies(HttpSession session, int cid,
			String psid, String vfwebqq) {
		String response = null;
		try {
			response = session.get(
					"http://d1.web2.qq.com/channel/get_online_buddies2?vfwebqq="+vfwebqq+"&clientid="
							+ cid + "&psessionid=" + psid + ""
							+System.currentTimeMillis(), true, "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}
	
	/**
	 * Sets or clears the mute of all members of a group.
	 */
	public static boolean setGroupShutup(HttpSession session, long gid, boolean shutup) {

		// bkn is derived from the session's skey cookie. The method needs that cookie to exist
		// before the call, since hashString gets whatever getCookies() returns for it. A true
		// shutup sends 4294967295, and false sends 0.
		String post = "all_shutup="+ (shutup ? 4294967295L : 0) + "&gc=" + gid + "&bkn=" + Checksum.hashString(session.getCookies().get("skey"))
				+ "&src=qinfo_v3";
		String response = "";
		try {
			response = new String(session.postBytes("http://qinfo.clt.qq.com/cgi-bin/qun_info/set_group_shutup", post, 3000, 15000));
			return response.contains("");
		}catch (Exception e){
		}
		return false;

	}

	/**
	 * Sends a message to a buddy.
	 * 
	 * @return false if the request failed.
	 */
	public static final boolean sendBuddyMessage(HttpSession session, UserInfo info,
			int cid, Long to, String font, int size, String color,
			boolean bold, boolean italic, boolean underline, String...messages) {
		// Locking on info serialises nextSeq() and the post, so concurrent senders sharing one
		// UserInfo send in sequence-number order.
		synchronized (info) {
			boolean success = false;
			try {
				// URLEncoder writes spaces as '+'. The replaceAll turns them into %20 so spaces
				// inside the JSON payload arrive as spaces.
				String response = session.post(
						"http://d1.web2.qq.com/channel/send_buddy_msg2", "r="
								+ URLEncoder.encode(ProtocolJson
										.buildSessMessage(to.longValue(), 522, info.nextSeq(),
												cid, info.psessionId, font, size, color,
												bold, italic, underline,
												messages), "UTF-8").replaceAll("\\+", "%20"), "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
				success = response.contains("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}
	}
	
	
	/**
	 * Sends a message to a group. If the first three parts are an empty marker, a group number
	 * and a number, the group's mute is changed first and those parts are not sent.
	 * 
	 * @return false if there is nothing to send or the request failed.
	 */
	public static final boolean sendGroupMessage(HttpSession session, UserInfo user, int cid, Long to, String font, int size, String color,
					boolean bold, boolean italic, boolean underline, String... message) {
		// The lock is the same UserInfo monitor used by sendBuddyMessage, so buddy and group sends
		// for one user share a single sequence.
		synchronized (user) {
			boolean success = false;
			// An empty or null message array returns false before any request or sequence number
			// is used.
			if (message == null || message.length <= 0)
				return success;
			// The marker needs more than three parts, so at least one remains to send. For {"",
			// "12345", "0", "hi"}, group 12345 is muted (because message[2] is "0") and only
			// {"hi"} is sent. Any other number clears the mute. An array of exactly three parts is
			// sent unchanged.
			if(message.length > 3 && message[0].equals("") && message[1].matches("[0-9]+") && message[2].matches("[0-9]+")){
				// The mute result is ignored. The message is still sent if this call fails.
				setGroupShutup(session, Long.parseLong(message[1]), message[2].equals("0"));
				String[] nmessage = new String[message.length - 3];
				System.arraycopy(message, 3, nmessage, 0, nmessage.length);
				message = nmessage;
			}
			try {
				String response = session.post(
						"http://d1.web2.qq.com/channel/send_qun_msg2", "r="
								+ URLEncoder.encode(ProtocolJson
										.buildGroupMessage(to.longValue(), 522, user.nextSeq(),
												cid, user.psessionId, font, size, color,
												bold, italic, underline,
												message), "UTF-8").replaceAll("\\+", "%20"), "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
				success = response.contains("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

	}
	
	/**
	 * @return the raw response, or null on failure.
	 */
	public static final String getDiscusList(HttpSession session, int cid, String psid, String vfwebqq) {
		String response = null;
		try {
			response = session.get(
					"http://s.web2.qq.com/api/get_discus_list?clientid="
							+ cid + "&psessionid=" + psid + ""+ vfwebqq +""
							+ System.currentTimeMillis(), true, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * @return the raw response, or null on failure.
	 */
	public static final String getUserFriends(HttpSession session,
			String vfwebqq, long uin) {
		String response = null;
		try {
			JSONObject body = new JSONObject();
			body.put("vfwebqq", vfwebqq);
			// The hash combines the account number with the session's ptwebqq cookie, so that
			// cookie must already be set.
			body.put("hash", Checksum.encodeWithKey(uin + "", session.getCookies().get("ptwebqq")));
			response = session.post(
					"http://s.web2.qq.com/api/get_user_friends2", "r="
							+ URLEncoder.encode(body.toString(), "utf-8"), "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1"
							);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static ArrayList getGroupNameList(HttpSession session, long uin, String vfwebqq){
		ArrayList list = new ArrayList<GroupInfo>();
		// This line runs outside the try, so an exception from encodeWithKey propagates to the
		// caller.
		String hash = Checksum.encodeWithKey(uin + "", session.getCookies().get("ptwebqq"));
		String params = "r=" + ProtocolJson.buildHashRequest(vfwebqq, hash);
		try {
			String response = session.post(
					"http://s.web2.qq.com/api/get_group_name_list_mask2", params
					, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
			Log.v("Protocol.getGroupNameList", response);
			JSONObject json = new JSONObject(response);
			int retcode = json.getInt("retcode");
			// Both retcode 0 and 100003 are treated as usable results containing a gnamelist.
			if(retcode == 0 || retcode == 100003){
				JSONObject result = json.getJSONObject("result");
				JSONArray glist = result.getJSONArray("gnamelist");
				for(int i = 0; i < glist.length(); ++i){
					JSONObject g = glist.getJSONObject(i);
					GroupInfo gi = new GroupInfo();
					gi.name = g.getString("name");
					gi.code = g.getLong("code");
					gi.uin = g.getLong("gid");
					// This makes one extra request per group to resolve its account number. N
					// groups cost N+1 requests, and a failed lookup stores -1.
					gi.account = getAccount(gi.code, session, vfwebqq, true);
					list.add(gi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// updateGroups runs after failures too. It receives whatever was collected: empty on an
		// early error, or the groups read before an exception part-way through the loop.
		Client.updateGroups(list);
		return list;
		
	}

		
	
	
	/**
	 * Fills the group's members and details from the server.
	 * 
	 * @return the group's member map, or null on failure.
	 */
	public static Map fillGroupMembers(GroupInfo group, HttpSession session, String vfwebqq){
		String url = "http://s.web2.qq.com/api/get_group_info_ext2?gcode=" + group.code + 
				"&vfwebqq=" + vfwebqq + "&t=" + System.currentTimeMillis();
		try {
			String response = session.get(url, true, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
			JSONObject json = new JSONObject(response);
			int retcode = json.getInt("retcode");
			if(retcode == 0){
				JSONObject result = json.getJSONObject("result");
				JSONArray stats = result.getJSONArray("stats"); 
				for(int i = 0; i < stats.length(); ++i) {
					JSONObject sub = stats.getJSONObject(i);
					long uin = sub.getLong("uin");
					// The server data is merged into the existing member map rather than replacing
					// it. Members missing from this response keep their old entries.
					GroupMember member = group.members.get(uin);
					if(member == null) {
						member = new GroupMember();
						group.members.put(uin, member);
					}
					member.id = uin;
					member.clientType = sub.getInt("client_type");
					member.stat = sub.getInt("stat");
				}
				JSONArray minfo = result.getJSONArray("minfo");
				for(int i = 0; i < minfo.length(); ++i) {
					JSONObject m = minfo.getJSONObject(i);
					long uin = m.getLong("uin");
					GroupMember member = group.members.get(uin);
					if(member == null) {
						member = new GroupMember();
						group.members.put(uin, member);
					}
					member.id = uin;
					member.city = m.getString("city");
					member.country = m.getString("country");
					member.gender = m.getString("gender");
					member.province = m.getString("province");
					member.nick = m.getString("nick");
				}
				JSONArray vipinfo = result.getJSONArray("vipinfo");
				for(int i = 0; i < vipinfo.length(); ++i) {
					JSONObject vi = vipinfo.getJSONObject(i);
					long uin = vi.getLong("u");
					GroupMember member = group.members.get(uin);
					if(member == null) {
						member = new GroupMember();
						group.members.put(uin, member);
					}
					member.id = uin;
					member.vipLevel = vi.getInt("vip_level");
					member.isVip = vi.getInt("is_vip") != 0;
				}
				JSONObject ginfo = result.getJSONObject("ginfo");
				group.memo = ginfo.getString("memo");
				group.createTime = ginfo.getLong("createtime");
				group.owner = ginfo.getLong("owner");
				
				// Cards are applied last and only to members already created by the three blocks
				// above. A card for an unknown uin is dropped.
				JSONArray cards = result.getJSONArray("cards");
				for(int i = 0; i < cards.length(); ++i) {
					JSONObject card = cards.getJSONObject(i);
					long uin = card.getLong("muin");
					GroupMember member = group.members.get(uin);
					if(member != null)
						member.card = card.getString("card");
				}
				// The group's own map is returned, not a copy. A missing JSON key after changes
				// have started returns null, but the changes made so far stay in the group.
				return group.members;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	public static final String pollMessages(HttpSession session, int cid,
			UserInfo info){
		// The request body is built from the ptwebqq cookie, the client id and the psessionId
		// stored by loginChannel.
		String params = "r=" + ProtocolJson.buildChannelRequest(session.getCookies().get("ptwebqq"), cid, info.psessionId);
		String response = "";
		try {
			response = session.post(
					"http://d1.web2.qq.com/channel/poll2", params, "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
			Log.v("Poll2", "" + response);
		} catch (Exception e) {
			// On failure the reachability result is only logged. The method still returns an empty
			// string, not null.
			Log.v("Ping", "" + pingServer(session));
			e.printStackTrace();
		}
		return response;
	}

	public static final String getRecentList(HttpSession s, int cid, String psid, String vfwebqq){
		try {
			JSONObject post = new JSONObject();
			post.put("", vfwebqq);
			post.put("clientid", cid);
			post.put("psessionid", psid);
			String params = "" + URLEncoder.encode(post.toString(), "utf-8");
			return s.post(
					"http://d1.web2.qq.com/channel/get_recent_list2", params, "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static final boolean loginChannel(HttpSession session, int cid,
			UserInfo info) {
		boolean success = false;
		// The request body uses info.psessionId as it stands before this call. The fields below
		// are replaced from the response.
		String params = "r=" + ProtocolJson.buildStatusRequest(session.getCookies().get("ptwebqq"), cid, info.psessionId);
		try {
			// The proxy page is requested before login2 in the same session, and its response is
			// not checked.
			session.get("http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2", true, "Referer:http://w.qq.com/");
			String response = session.post(
					"http://d1.web2.qq.com/channel/login2", params, "Referer:http://d1.web2.qq.com/proxy.html?v=20151105001&callback=1&id=2");
			JSONObject json = new JSONObject(response);
			if (json.getInt("retcode") == 0) {
				JSONObject obj = json.getJSONObject("result");
				// These four fields are written whenever retcode is 0, even when the status is not
				// "online" and the method returns false.
				info.uin = obj.getLong("uin");
				info.vfwebqq = obj.getString("vfwebqq");
				info.psessionId = obj.getString("psessionid");
				info.status = obj.getString("status");
				success = info.status.equals("online");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	public static boolean pingServer(HttpSession session){
		String surl = "" + new Random().nextInt(9000) + "1000";
		try {
			// Success means only that the request completed without an exception. The response is
			// ignored.
			session.getBytes(surl, true, 5000, 10000, "Referer:http://w.qq.com/");
			return true;
		}catch (Exception e){
			return false;
		}
	}
	
	public static final boolean fetchVfWebQq(HttpSession session, int cid, UserInfo info) {
		boolean success = false;
		// The psessionid parameter is sent empty, so this call can be made before loginChannel has
		// stored a session id.
		String url = "http://s.web2.qq.com/api/getvfwebqq?ptwebqq=" + session.getCookies().get("ptwebqq") + "&clientid=" + cid + "&psessionid=&t=" + System.currentTimeMillis();
		try {
			String response = session.get(url, true, "Referer:http://s.web2.qq.com/proxy.html?v=20130916001&callback=1&id=1");
			JSONObject json = new JSONObject(response);
			if (json.getInt("retcode") == 0) {
				// Only vfwebqq is updated. A missing result or key throws JSONException, which is
				// caught, and the method returns false.
				info.vfwebqq = json.getJSONObject("result").getString("vfwebqq");
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	
}
