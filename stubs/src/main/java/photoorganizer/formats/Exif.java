package photoorganizer.formats;

import com.drew.metadata.Directory;

/**
 * Stand-in for PhotoOrganizer's Exif (not served by any registry): the tag lookup the decoration filters
 * call, over a metadata-extractor directory.
 */
public class Exif {

	private final Directory directory;

	Exif(Directory directory) {
		this.directory = directory;
	}

	/** The entry of the tag in the main image directory, or null when the tag is absent. */
	public Entry getTagValue(int tag, boolean main) {
		Object value = directory.getObject(tag);
		return value == null ? null : new Entry(value);
	}
}
