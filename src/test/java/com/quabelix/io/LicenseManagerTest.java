/*
 * Checks the free licence's processed count, kept in the data directory under a temporary home,
 * against a limit of 2, and the log message given when the limit is reached. Two managers built
 * from two separate models stand for two runs of the program, the second reading back the count
 * the first left.
 */
package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.model.ModelTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The free licence: the count kept across runs, the limit message. */
class LicenseManagerTest {

	@TempDir
	Path home;

	@Test
	void freeLicenseTellsWhenTheCountKeptAcrossRunsReachesTheLimit() {
		System.setProperty("user.home", home.toString());
		// The limit is set before any manager is made, so both runs use 2.
		LicenseManager.setFreeProcessedLimit(2);
		Model model = new Model(new ModelTest.Program());
		LicenseManager licence = LicenseManager.getLicenseManager(model);
		assertTrue(licence.isFreeLicense());
		licence.increaseProcessed();
		// One image of 2: the limit is not reached.
		assertFalse(licence.isLimitReached(false));

		// Next run: the count is read back from the data directory
		LicenseManager nextRun = LicenseManager.getLicenseManager(new Model(new ModelTest.Program()));
		// This manager reads 1 back from the data directory and raises it to 2, the limit.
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
			// With true, the check also logs its message, which the handler collects.
			assertTrue(nextRun.isLimitReached(true));
		} finally {
			// Removed in finally, so the handler does not stay on the shared logger when the
			// assertion fails.
			Logger.getLogger("com.quabelix").removeHandler(handler);
		}
		assertTrue(messages.stream().anyMatch(m -> m.contains("limit of 2 processed images")), messages.toString());
	}
}
