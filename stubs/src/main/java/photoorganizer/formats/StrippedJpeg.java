package photoorganizer.formats;

import java.io.BufferedInputStream;
import java.io.InputStream;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

/**
 * Stand-in for PhotoOrganizer's StrippedJpeg (not served by any registry): only the members the decoration
 * filters call. It reads the JPEG's EXIF through metadata-extractor when it is created.
 */
public class StrippedJpeg {

	private Object imageInfo;

	public StrippedJpeg(InputStream in) {
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(new BufferedInputStream(in));
			ExifIFD0Directory ifd0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (ifd0 != null) {
				imageInfo = new Exif(ifd0);
			}
		} catch (Exception e) {
			// Not a JPEG or no readable EXIF: no image info
		}
	}

	/** The EXIF is read by the constructor already. */
	public void read() {
	}

	/** The image information: an {@link Exif} when the JPEG has an EXIF IFD0, otherwise null. */
	public Object getImageInfo() {
		return imageInfo;
	}
}
