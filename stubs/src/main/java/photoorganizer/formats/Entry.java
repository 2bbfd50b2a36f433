package photoorganizer.formats;

import java.lang.reflect.Array;

/**
 * Stand-in for PhotoOrganizer's Entry (not served by any registry): the value of an EXIF tag.
 */
public class Entry {

	private final Object value;

	Entry(Object value) {
		this.value = value;
	}

	/** The index-th value of the tag (an Integer for numeric tags). */
	public Object getValue(int index) {
		Object v = value.getClass().isArray() ? Array.get(value, index) : value;
		return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : v;
	}
}
