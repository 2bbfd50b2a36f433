package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Data, temp and file-name helpers. */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * The program's data directory: ${user.home}/.quabelix/&lt;program class simple name&gt;. Created when missing.
	 */
	public static File getDataDirectory(Model model) {
		String base = System.getProperty("user.home") + File.separator + ".quabelix";
		String name = model == null || model.getApp() == null ? "Application" : model.getApp().getClass().getSimpleName();
		File dir = new File(base, name);
		// The mkdirs result is not checked. The directory is returned even when it could not be
		// created.
		dir.mkdirs();
		return dir;
	}

	/** The temp directory java.io.tmpdir/quabelix, created when missing. */
	public static File getTempDirectory(Model model) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "quabelix");
		dir.mkdirs();
		return dir;
	}

	public static File createTempFile(Model model, String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix, getTempDirectory(model));
	}

	/** The text with the characters that no file name may hold replaced by '_'; a valid name is returned as is. */
	public static String toFileName(String text) {
		// Backslash, slash, colon, * ? " < > | and control characters become '_'. For example
		// "a/b:c" becomes "a_b_c".
		return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	public static void copyFile(File from, File to) throws IOException {
		// An existing target is overwritten.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
