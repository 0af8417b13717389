/*
 * Builds the JSON bodies sent to the server and parses poll responses into Message2 objects.
 * buildGroupMessage and buildSessMessage differ only in the recipient key, group_uin versus to,
 * and both nest the string from buildContent under content. Every builder catches JSONException,
 * prints it and returns an empty string instead of throwing. parseMessages branches first on
 * retcode and then, for each result item, on poll_type, filling different Message2 fields for each
 * kind.
 */
package app.protocol;

import app.message.CustomFace;
import app.message.Message2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolJson {
	public static String buildContent(String family, int size,
			String fontColor, boolean isBold, boolean isItalic,
			boolean isUnderline, String... contents) {
		// Example: contents ("hi", "face14") with only bold set yields
		// ["hi",["face",14],["font",{name,size,style:[1,0,0],color}]].
		JSONArray contentText = new JSONArray();
		int pos = contents.length;
		try {
			for (int i = 0; i < contents.length; i++) {
				// matches needs the whole item to fit, so "face14x" stays plain text. A digit run
				// beyond int range throws NumberFormatException, which the JSONException handler
				// does not catch.
				if (contents[i].matches("face[0-9]+")) {
					JSONArray face = new JSONArray();
					face.put(0, "face").put(1,
							Integer.parseInt(contents[i].replace("face", "")));
					contentText.put(i, face);
				} else {
					contentText.put(i, contents[i]);
				}
			}
			JSONArray font = new JSONArray().put(0, "font");
			JSONObject fontParams = new JSONObject();
			fontParams.put("name", family).put("size", size);
			fontParams
					.put("style",
							new JSONArray().put(0, isBold ? 1 : 0)
									.put(1, isItalic ? 1 : 0)
									.put(2, isUnderline ? 1 : 0))
					// 设置字体样式,这里依次代表是否加粗，是否倾斜，是否带下划线
					.put("color", fontColor);
			font.put(1, fontParams);
			// pos is contents.length, so the font entry always comes after the last item. With no
			// contents the result is just the font entry.
			contentText.put(pos, font);
			return contentText.toString().replaceAll("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String buildGroupMessage(long groupUin, int faceIndex, int msgId,
			int clientId, String sessionId, String family, int size,
			String fontColor, boolean isBold, boolean isItalic,
			boolean isUnderline, String... contents) {
		JSONObject json = new JSONObject();
		try {
			json.put("group_uin", groupUin);
			// content is put as a String, so the array is escaped into a quoted string value
			// rather than nested as JSON.
			json.put("content", buildContent(family, size, fontColor, isBold,
					isItalic, isUnderline, contents));
			json.put("face", faceIndex);
			json.put("clientid", clientId);
			json.put("msg_id", msgId);
			json.put("psessionid", sessionId);
			System.out.println(json.toString());
			return json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String buildSessMessage(long to, int faceIndex, int msgId,
			int clientId, String sessionId, String family, int size,
			String fontColor, boolean isBold, boolean isItalic,
			boolean isUnderline, String... contents) {
		JSONObject json = new JSONObject();
		try {
			json.put("to", to);
			json.put("content", buildContent(family, size, fontColor, isBold,
					isItalic, isUnderline, contents));
			json.put("face", faceIndex);
			json.put("clientid", clientId);
			json.put("msg_id", msgId);
			json.put("psessionid", sessionId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return "";
	}

	public static String buildHashRequest(String vfwebqq, String hash) {
		JSONObject json = new JSONObject();
		try {
			json.put("vfwebqq", vfwebqq);
			json.put("hash", hash);
			return json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return "";
	}

	public static String buildChannelRequest(String ptwebqq, int clientId,
			String sessionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("ptwebqq", ptwebqq);
			json.put("clientid", clientId);
			json.put("psessionid", sessionId);
			json.put("key", "");
			return json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return "";
	}

	/**
	 * Same fields as buildChannelRequest except the fourth key, which here is status fixed to
	 * online.
	 */
	public static String buildStatusRequest(String ptwebqq, int clientId,
			String sessionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("ptwebqq", ptwebqq);
			json.put("clientid", clientId);
			json.put("psessionid", sessionId);
			json.put("status", "online");
			return json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns null for null or empty input, and also when retcode 0 comes without a result array.
	 * Otherwise it returns a list, which is empty for unhandled retcodes. On a JSONException
	 * partway through, the list holds only the items parsed before it.
	 */
	public static ArrayList parseMessages(String in) {
		if (in == null || in.equals(""))
			return null;
		in = in.replaceAll("", "");
		ArrayList list = new ArrayList();
		try {

			JSONObject response = new JSONObject(in);
			// A missing retcode throws JSONException, which is caught below, so the result is an
			// empty list.
			int retCode = response.getInt("retcode");

			if (retCode == 0) {
				JSONArray result = null;
				try {
					// Returning null here keeps a missing result apart from an empty one, which
					// yields an empty list.
					result = response.getJSONArray("result");
				} catch (Exception e) {
					return null;
				}

				for (int i = 0; i < result.length(); i++) {
					Message2 message = new Message2();
					JSONObject resultItem = result.getJSONObject(i);

					// getString and getJSONObject throw when a key is absent, ending the loop for
					// all later items.
					message.pollType = resultItem.getString("poll_type");
					JSONObject msgValue = resultItem.getJSONObject("value");
					// optLong gives 0 for an absent key, so senderUin is 0 then.
					message.senderUin = msgValue.optLong("from_uin");
					message.memberUin = msgValue.optLong("");
					if (message.pollType.equals("system_message")) {
						message.subType = msgValue.optString("type");
						message.account = msgValue.optLong("account");
						message.text = msgValue.optString("sin");
					} else if (message.pollType.equals("input_notify")) {
						msgValue.getInt("msg_id");

					} else if (message.pollType.equals("buddies_status_change")) {
						message.senderUin = msgValue.getLong("");
					} else if (message.pollType.equals("kick_message")) {
						message.text = msgValue.getString("reason");
					}

					else if (message.pollType.equals("sys_g_msg")) {
						message.groupCode = msgValue.getLong("gcode");
						message.targetGroupCode = msgValue.optLong("t_gcode");
						message.subType = msgValue.optString("type");

						// The three subType checks are separate ifs on one value, so at most one
						// runs. Other subtypes leave text unset unless content below fills it.
						if ("group_request_join".equals(message.subType)) {
							// 有人申请加群
							message.targetUin = msgValue.optLong("request_uin");
							message.text = "";
						}

						if ("group_leave".equals(message.subType)) {
							// 有人退群
							message.memberUin = msgValue.optLong("old_member");
							message.targetUin = msgValue.optLong("admin_uin");
							message.nick = msgValue.optString("admin_nick");
							message.text = "("
									+ message.memberUin + "" + message.targetGroupCode
									+ ")";
						}

						if ("group_admin_op".equals(message.subType)) {
							// 有人成为或者取消管理员
							int op_type = msgValue.optInt("op_type");// 1：被设置为管理，其他：被解除管理
							message.targetUin = msgValue.optLong("");
							message.account = msgValue.optLong("uin");
							// op_type 1 picks the became-admin suffix; any other value picks the
							// removed suffix.
							message.text = message.account
									+ (op_type == 1 ? "成为了管理员" : "被解除了管理员");

						}

					} else if (message.pollType.equals("group_web_message")) {
						message.groupCode = msgValue.getLong("group_code");
						message.targetUin = msgValue.getLong("");
					} else if (message.pollType.equals("sess_message")) {
						// This order is required: from_uin is copied into targetUin before
						// senderUin is replaced by id.
						message.targetUin = message.senderUin;
						message.senderUin = msgValue.getLong("id");

					} else if (message.pollType.equals("group_message")) {
						message.groupCode = msgValue.getLong("group_code");
						message.targetUin = msgValue.getLong("send_uin");
					} else if (message.pollType.equals("message")) {
					}
					// Converts seconds to milliseconds; for example, time 5 gives 5000.
					message.timestamp = 1000L * msgValue.optLong("time");

					JSONArray content = msgValue.optJSONArray("content");
					if (content != null) {
						StringBuilder newContent = new StringBuilder();
						// Starts at index 1, so element 0 of content never reaches the text.
						for (int j = 1; j < content.length(); j++) {
							Object txt = content.get(j);
							// An array element adds text only when tagged face or cface; other
							// tags add nothing.
							if (txt instanceof JSONArray) {
								JSONArray face = content.getJSONArray(j);
								if (face.getString(0).equals("face"))
									newContent.append("")
											.append(face.getInt(1))
											.append("]");
								else if (face.getString(0).equals(
										"cface")) {
									JSONObject cface = face
											.getJSONObject(1);
									CustomFace customFace = new CustomFace();
									customFace.faceName = cface.getString("name");
									customFace.fileId = cface.getLong("file_id");
									String server = cface.getString("server");
									// For server "srv:80", host is srv and port 80. Without a
									// colon, substring throws StringIndexOutOfBoundsException,
									// which is not caught here.
									customFace.host = server.substring(0, server.indexOf(":"));
									customFace.port = Integer.parseInt(server.replaceAll(
											"(.*?):([0-9]+)", "$2"));
									newContent
											.append("" + cface.getString("name"))
											.append("]");
									// Each cface overwrites the field, so only the last one in a
									// message is kept.
									message.customFace = customFace;
								}
							} else {
								newContent.append(content.getString(j));
							}

						}
						// Replaces any text set by the branches above, such as sin or reason,
						// whenever a content array is present.
						message.text = newContent.toString();
					}
					list.add(message);
				}

			} else if (retCode == 116) {
				// Retcode 116 yields one message carrying the new ptwebqq. Its pollType makes
				// toEventCode return 3.
				Message2 message = new Message2();
				message.pollType = "";
				message.ptwebqq = response.getString("");
				list.add(message);
			} else if (retCode == 121 || retCode == 103) {// [retcode=121]与[retcode=103]
				// Both codes become one drop_online event, code 9, and keep retCode so callers can
				// tell them apart.
				Message2 message = new Message2();
				message.retCode = retCode;
				message.pollType = "drop_online";
				list.add(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}
}
