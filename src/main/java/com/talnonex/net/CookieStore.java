package com.talnonex.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies of one HttpSession by name, whatever their domain or path.
 */
public class CookieStore {
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/** The value of the cookie, or null if none was set. */
	public synchronized String get(String name) {
		return cookies.get(name);
	}

	public synchronized void setCookie(String name, String value) {
		cookies.put(name, value);
	}

	/** Keeps the name and value of one Set-Cookie header. */
	synchronized void parse(String setCookie) {
		String pair = setCookie.split(";", 2)[0];
		int eq = pair.indexOf('=');
		if (eq > 0) {
			cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}

	synchronized String toHeader() {
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		return header.toString();
	}
}
