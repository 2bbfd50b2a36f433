package com.quabelix.decoration.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.DecorationXml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** RotateIfNeededFilter turns a JPEG upright following its EXIF orientation (read through the photoorganizer stand-in) */
public class RotateIfNeededTest {

	@TempDir
	Path dir;

	/** A 60x40 JPEG, blue with a red top-left corner, carrying an APP1 EXIF segment with the orientation tag */
	public static byte[] jpeg(int orientation) throws Exception {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 60, 40);
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		byte[] plain = out.toByteArray();
		// As cameras write it: the JFIF APP0 segment replaced by an APP1 "Exif\0\0" segment, big-endian TIFF header,
		// IFD0 with one SHORT entry 0x0112 (orientation), no next IFD
		byte[] app1 = { (byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
				0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Keeps only the SOI marker, so the new segment comes first after it.
		jpeg.write(plain, 0, 2);
		jpeg.write(app1);
		// The two bytes at 4 and 5 are the first segment's length, counting themselves but not its
		// marker; adding 4 for the SOI and segment markers gives where the next segment starts, so
		// a length of 16 gives 20.
		int app0 = 4 + ((plain[4] & 0xff) << 8 | plain[5] & 0xff);
		jpeg.write(plain, app0, plain.length - app0);
		return jpeg.toByteArray();
	}

	@ParameterizedTest
	@CsvSource({ "6, 40, 39, 0", "8, 40, 0, 59", "2, 60, 59, 0", "3, 60, 59, 39", "4, 60, 0, 39", "5, 40, 0, 0", "7, 40, 39, 59" })
	void turnsTheJpegByItsOrientation(int orientation, int width, int redX, int redY) throws Exception {
		File file = dir.resolve("photo" + orientation + ".jpg").toFile();
		Files.write(file.toPath(), jpeg(orientation));
		ImageFilter filter = DecorationXml.parseFilter("RotateIfNeededFilter");
		BufferedImage photo = ImageIO.read(file);
		// ImageIO ignores the EXIF orientation, so the photo is still read 60 wide before the
		// filter runs.
		assertEquals(60, photo.getWidth());
		BufferedImage out = FilterMenuTest.apply(filter, photo, file.toURI().toURL());
		assertEquals(width, out.getWidth());
		assertEquals(100 - width, out.getHeight());
		// The red corner of the top-left ends top-right (6, turned clockwise), bottom-left (8, anticlockwise), or where
		// the mirrored (2, 4), upside-down (3) or diagonally mirrored (5, 7) photo was taken with it
		Color corner = new Color(out.getRGB(redX, redY));
		// Loose bounds allow for JPEG loss around the red corner.
		assertTrue(corner.getRed() > 200 && corner.getBlue() < 60, corner.toString());
	}
}
