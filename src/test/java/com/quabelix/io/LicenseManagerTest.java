package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.model.ModelTest;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The free licence: a watermark on every output image, the count kept across runs, the limit message. */
class LicenseManagerTest {

	@TempDir
	Path home;

	@Test
	void freeLicenseWatermarksEveryImageAndTellsWhenTheCountKeptAcrossRunsReachesTheLimit() {
		System.setProperty("user.home", home.toString());
		LicenseManager.setFreeProcessedLimit(2);
		Model model = new Model(new ModelTest.Program());
		LicenseManager licence = LicenseManager.getLicenseManager(model);
		assertTrue(licence.isFreeLicense());
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);

		BufferedImage marked = licence.applyWatermark(image);
		assertNotSame(image, marked);
		assertTrue(hasNonBlackPixel(marked), "watermark drawn");
		assertFalse(hasNonBlackPixel(image), "original left as it was");
		licence.increaseProcessed();
		assertFalse(licence.isLimitReached(false));

		// Next run: the count is read back from the data directory
		LicenseManager nextRun = LicenseManager.getLicenseManager(new Model(new ModelTest.Program()));
		nextRun.increaseProcessed();
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("com.quabelix").addHandler(handler);
		try {
			assertTrue(nextRun.isLimitReached(true));
		} finally {
			Logger.getLogger("com.quabelix").removeHandler(handler);
		}
		assertTrue(messages.stream().anyMatch(m -> m.contains("limit of 2 processed images")), messages.toString());
	}

	private static boolean hasNonBlackPixel(BufferedImage image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if ((image.getRGB(x, y) & 0xffffff) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
