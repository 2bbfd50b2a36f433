package com.quabelix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Null-safe string helpers. */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean equalsAny(String s, String... candidates) {
		// Matching uses equals, so a null s is false even when candidates holds null.
		return s != null && Arrays.asList(candidates).contains(s);
	}

	public static boolean containsAny(String s, String... parts) {
		// An empty part matches any non-null s, since every string contains "".
		return s != null && Arrays.stream(parts).anyMatch(s::contains);
	}

	/** Case-insensitive suffix test (file extensions in URLs). */
	public static boolean endsWithAny(String s, String... suffixes) {
		// An empty suffix matches any non-null s.
		return s != null && Arrays.stream(suffixes).anyMatch(suffix -> s.toLowerCase().endsWith(suffix.toLowerCase()));
	}

	/** The text after the last separator, or the whole text without one. */
	public static String stringAfterLast(String s, String separator) {
		// An empty separator is found at s.length(), so the result is "". Example: "a/b/c" with
		// "/" gives "c".
		int index = s.lastIndexOf(separator);
		return index < 0 ? s : s.substring(index + separator.length());
	}

	/** The part between two separators that holds the character at position. */
	public static String stringBetween(String s, int position, String separator) {
		// Positions outside the text are clamped, so a negative one takes the first part and one
		// past the end takes the last.
		int pos = Math.max(0, Math.min(position, s.length()));
		// Searching from pos - 1 leaves a separator that starts at pos to end this part. At pos 0
		// the search starts at -1 and finds nothing.
		int start = s.lastIndexOf(separator, pos - 1);
		start = start < 0 || start + separator.length() > pos ? 0 : start + separator.length();
		int end = s.indexOf(separator, pos);
		// Example: "ab\ncd\nef" with position 4 or 5 gives "cd"; position 5 is the separator
		// itself, which ends the part before it.
		return s.substring(start, end < 0 ? s.length() : end);
	}

	/** The line that holds the character at position. */
	public static String getLine(String s, int position) {
		return stringBetween(s, position, "\n");
	}

	/** Split on a literal separator; empty parts are kept only when keepEmpty. */
	public static List<String> toList(String s, String separator, boolean keepEmpty) {
		List<String> list = new ArrayList<>();
		// The limit -1 keeps trailing empty parts. Example: "a,,b," with "," gives [a, "", b, ""],
		// or [a, b] without keepEmpty.
		for (String part : s.split(Pattern.quote(separator), -1)) {
			if (keepEmpty || !part.isEmpty()) {
				list.add(part);
			}
		}
		return list;
	}

	/** Split on a literal separator (not a regular expression). */
	public static String[] toStringArray(String s, String separator) {
		// With no limit, trailing empty parts are dropped: "a,b,," gives [a, b]. An empty s still
		// gives one empty element.
		return s.split(Pattern.quote(separator));
	}
}
