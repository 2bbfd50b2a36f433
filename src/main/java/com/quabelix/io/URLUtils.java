package com.quabelix.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** URL helpers. */
public final class URLUtils {

	private URLUtils() {
	}

	/** Short name: the decoded text of a text:/ URL, else the last path segment without its extension. */
	public static String getDisplayName(String url) {
		if (url.startsWith("text:/")) {
			return decode(url.substring("text:/".length()), true);
		}
		String name = decode(url.replaceAll("[?#].*", ""), false);
		// Both '/' and '\' count as separators.
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot, such as ".profile", whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getDisplayName(URL url) {
		return getDisplayName(url.toString());
	}

	/** Long name: the path of a file URL, the text of a text:/ URL, else the decoded URL. */
	public static String getFullDisplayName(String url) {
		if (url.startsWith("text:/")) {
			return getDisplayName(url);
		}
		if (url.startsWith("file:")) {
			try {
				// File(URI) rejects file URIs with an authority, query or fragment. Those fall
				// back to the decoded text.
				return new File(new URI(url)).getPath();
			} catch (Exception e) {
				// Not a plain file URI: show it decoded
			}
		}
		return decode(url, false);
	}

	/** True when the text is a URL of a known protocol (http:, file:, jar:...) rather than a local path. */
	public static boolean isFullUrl(String s) {
		if (s == null) {
			return false;
		}
		try {
			// Text with no protocol, or one unknown to java.net.URL, such as a plain path
			// "/tmp/a", gives false.
			new URL(s);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** URL decoding; '+' is a space only in text:/ URLs (written with URLEncoder). */
	private static String decode(String s, boolean plusIsSpace) {
		try {
			// Outside text:/ URLs, '+' is escaped first so it stays a plus. Malformed escapes
			// return the text undecoded.
			return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
