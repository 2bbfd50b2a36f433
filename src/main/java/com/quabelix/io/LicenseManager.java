package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.DialogUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;

/**
 * The maker's licence check. No key exists and none is accepted: every run is on the free licence, so every output
 * image (saved or copied) carries a watermark. The images processed are counted in the program's data directory
 * across runs; once the count reaches the free limit, isLimitReached(true) tells the user at start-up.
 */
public final class LicenseManager {

	private static final String COUNT_FILE = "processed.count";

	/**
	 * This limit is static, so it is shared by every LicenseManager.
	 */
	private static int freeProcessedLimit = 30;

	private final Model model;

	private LicenseManager(Model model) {
		this.model = model;
	}

	/** The number of images the free licence processes before the user is told the limit is reached. */
	public static void setFreeProcessedLimit(int limit) {
		freeProcessedLimit = limit;
	}

	public static LicenseManager getLicenseManager(Model model) {
		return new LicenseManager(model);
	}

	/** Always true: there is no paid licence. */
	public boolean isFreeLicense() {
		return true;
	}

	/** Count one more processed image (kept in the data directory). */
	public void increaseProcessed() {
		// The class lock makes read, add and write one step across all instances in this JVM, so
		// concurrent counts are not lost.
		synchronized (LicenseManager.class) {
			try {
				Files.write(countFile().toPath(), String.valueOf(getProcessed() + 1).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
	}

	/** True when the free limit is reached; with showMessage, the user is told (message FreeLimitReached). */
	public boolean isLimitReached(boolean showMessage) {
		// The limit is reached at equality: with 30, the 30th counted image reaches it.
		boolean reached = getProcessed() >= freeProcessedLimit;
		if (reached && showMessage) {
			DialogUtils.showMessage(model, "FreeLimitReached",
					new String[] { String.valueOf(freeProcessedLimit), programName() });
		}
		return reached;
	}

	/** The image to output: on the free licence, a copy with a visible watermark. */
	public BufferedImage applyWatermark(BufferedImage image) {
		if (!isFreeLicense()) {
			return image;
		}
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are copied
		// as ARGB.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage marked = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = marked.createGraphics();
		g.drawImage(image, 0, 0, null);
		String pattern = model.getRscString("LicenseManager.Watermark");
		// An empty pattern shows the program name alone. In MessageFormat, apostrophes in the
		// pattern quote text.
		String text = MessageFormat.format(pattern.isEmpty() ? "{0}" : pattern, programName());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The font size is a twentieth of the width, at least 10. An 800 px wide image gets 40.
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, image.getWidth() / 20)));
		int width = g.getFontMetrics().stringWidth(text);
		// The text is centred, but starts at least 2 px from the left edge when it is wider than
		// the image.
		int x = Math.max(2, (image.getWidth() - width) / 2);
		// The baseline sits a twentieth of the height above the bottom, at least 4 px. For a
		// height of 600 this gives y = 570.
		int y = image.getHeight() - Math.max(4, image.getHeight() / 20);
		g.setColor(Color.BLACK);
		// A black copy one pixel down and right keeps the white text readable on light
		// backgrounds.
		g.drawString(text, x + 1, y + 1);
		g.setColor(Color.WHITE);
		g.drawString(text, x, y);
		g.dispose();
		return marked;
	}

	private int getProcessed() {
		try {
			File file = countFile();
			// A missing file counts 0. An unreadable or non-numeric file is logged and also counts
			// 0.
			return file.exists() ? Integer.parseInt(Files.readString(file.toPath()).trim()) : 0;
		} catch (IOException | NumberFormatException e) {
			LogManager.logError(e);
			return 0;
		}
	}

	private File countFile() {
		return new File(IOUtils.getDataDirectory(model), COUNT_FILE);
	}

	private String programName() {
		String name = model.getRscString("Application.FullName");
		return name.isEmpty() ? model.getName() : name;
	}
}
