/*
 * Performs HTTP GET and POST requests over HttpURLConnection that share one CookieStore, so
 * cookies from any response go out with later requests, including across redirect hops. All four
 * public calls funnel into request, which opens a connection per hop, adds the caller's headers
 * and the stored cookies, and writes a form body if given. It then records the status code and
 * absorbs Set-Cookie headers. Finally it either follows a 3xx Location or reads the whole body
 * into bytes. The String variants decode that body as UTF-8.
 */
package com.talnonex.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One browser-like session shared by several threads: it keeps the cookies of every response and
 * sends them with every request. A header is given as "Name:value".
 */
public class HttpSession {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;
	private static final int MAX_REDIRECTS = 10;

	private final CookieStore cookies = new CookieStore();
	/**
	 * Stays -1 until the first request gets a status; volatile so a status written on one thread
	 * is seen on others.
	 */
	private volatile int responseCode = -1;

	public CookieStore getCookies() {
		return cookies;
	}

	/** The status of the last request that got an answer. */
	public int getResponseCode() {
		return responseCode;
	}

	public byte[] getBytes(String url, boolean follow, int connectTimeout, int readTimeout, String... headers)
			throws IOException {
		return request(url, null, follow, connectTimeout, readTimeout, headers);
	}

	public String get(String url, boolean follow, String... headers) throws IOException {
		return new String(request(url, null, follow, CONNECT_TIMEOUT, READ_TIMEOUT, headers), "UTF-8");
	}

	public String post(String url, String body, String... headers) throws IOException {
		return new String(request(url, body, true, CONNECT_TIMEOUT, READ_TIMEOUT, headers), "UTF-8");
	}

	public byte[] postBytes(String url, String body, int connectTimeout, int readTimeout) throws IOException {
		return request(url, body, true, connectTimeout, readTimeout);
	}

	// Redirects are followed here rather than by the connection, so that a 302's cookies are kept.
	private byte[] request(String url, String body, boolean follow, int connectTimeout, int readTimeout,
			String... headers) throws IOException {
		for (int hops = 0;; hops++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			for (String header : headers) {
				int colon = header.indexOf(':');
				// Each header must contain a colon; the name is the text before the first colon
				// and the value is everything after it.
				conn.setRequestProperty(header.substring(0, colon), header.substring(colon + 1));
			}
			String cookieHeader = cookies.toHeader();
			if (!cookieHeader.isEmpty()) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int code = conn.getResponseCode();
			responseCode = code;
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String setCookie : header.getValue()) {
						cookies.parse(setCookie);
					}
				}
			}
			String location = conn.getHeaderField("Location");
			// Follows only when asked, only for 3xx codes that carry a Location, and for at most
			// MAX_REDIRECTS hops; a 3xx after the tenth hop has its own body read instead.
			if (follow && code / 100 == 3 && location != null && hops < MAX_REDIRECTS) {
				conn.disconnect();
				// Location may be relative, so it is resolved against the current URL and keeps
				// its host.
				url = new URL(new URL(url), location).toString();
				// Later hops are sent as GET, so a redirected form is not posted again.
				body = null;
				continue;
			}
			// For codes of 400 and up, getInputStream throws IOException, so the caller gets an
			// exception rather than an error body.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			}
		}
	}
}
