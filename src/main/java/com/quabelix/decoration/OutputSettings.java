/*
 * Holds the options for writing processed images: output directory, rename suffix, EXIF and
 * rotation flags, quality, format, and what to do when a file already exists. resolveTarget
 * applies the overwrite policy to one target file, asking the user in a dialog under ASK, and
 * reports the outcome in a WriteDecision. The deco name used in output suffixes is static, so all
 * instances share the one value set through setDecoRoot.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.component.ComponentPaths;

import java.io.File;
import java.io.Serializable;

import javax.swing.JOptionPane;

public final class OutputSettings implements Serializable {

	public static enum OverwritePolicy {
		ASK, ALWAYS, NEVER, RENAME
	};

	public static enum SaveFormat {
		AS_ORIGINAL, JPEG, PNG, BMP
	};

	/**
	 * Static and shared by every instance; getOutputSuffix puts it in place of %DECO%.
	 */
	private static String decoRoot = "";

	/**
	 * Kept as a string; getOutputDir wraps it in a new File on each call.
	 */
	private String outputDir = ComponentPaths.getDefaultDirectory().getAbsolutePath();
	private String renameSuffix = "";
	private boolean keepExif = false;
	private OverwritePolicy overwritePolicy = OverwritePolicy.ASK;
	private boolean rotateIfNeeded = false;
	private float outputQuality = 80.0f;
	private SaveFormat saveFormat = SaveFormat.AS_ORIGINAL;
	private boolean batchInDirectories = false;

	public final boolean getKeepExif() {
		return keepExif;
	}

	public final void setKeepExif(boolean keepExif) {
		this.keepExif = keepExif;
	}

	public final File getOutputDir() {
		return new File(outputDir);
	}

	public final void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public final float getOutputQuality() {
		return outputQuality;
	}

	public final void setOutputQuality(float outputQuality) {
		this.outputQuality = outputQuality;
	}

	/**
	 * Set the name of the .deco file that can be used in the rename method
	 *
	 * @param decoRoot
	 *            Name of a .deco file
	 */
	public static void setDecoRoot(String decoRoot) {
		OutputSettings.decoRoot = decoRoot;
	}

	public final String getRenameSuffix() {
		return renameSuffix;
	}

	/** The suffix of the output file names: the rename suffix with %DECO% replaced by the .deco name */
	public final String getOutputSuffix() {
		// With suffix _%DECO% and deco root frame, the result is _frame; a suffix without the
		// token is returned unchanged.
		return renameSuffix.replace("%DECO%", decoRoot);
	}

	public final void setRenameSuffix(String renameSuffix) {
		this.renameSuffix = renameSuffix;
	}

	public final OverwritePolicy getOverwritePolicy() {
		return overwritePolicy;
	}

	public final void setOverwritePolicy(OverwritePolicy overwritePolicy) {
		this.overwritePolicy = overwritePolicy;
	}

	public final boolean getRotateIfNeeded() {
		return rotateIfNeeded;
	}

	public final void setRotateIfNeeded(boolean rotateIfNeeded) {
		this.rotateIfNeeded = rotateIfNeeded;
	}

	public final SaveFormat getSaveFormat() {
		return saveFormat;
	}

	public final void setSaveFormat(SaveFormat saveFormat) {
		this.saveFormat = saveFormat;
	}

	public final boolean getBatchInDirectories() {
		return batchInDirectories;
	}

	public final void setBatchInDirectories(boolean batchInDirectories) {
		this.batchInDirectories = batchInDirectories;
	}

	/** Same as {@link #setOutputDir(String)} */
	public final void setOutputDirectory(String outputDirectory) {
		setOutputDir(outputDirectory);
	}

	/**
	 * Decide whether and where the target file is written, asking the user
	 * when the policy requires it
	 */
	public final WriteDecision resolveTarget(File target, DecorationModel model) {
		WriteDecision result = new WriteDecision();
		// The dialog appears only under ASK and only for an existing file; any other case goes
		// straight to the second stage below.
		if (overwritePolicy == OverwritePolicy.ASK && target.exists()) {
			String yes = model.getRscString("Yes");
			String no = model.getRscString("No");
			String rename = model.getRscString("OutputOptionsPanel.Rename");
			String always = model.getRscString("OutputOptionsPanel.Always");
			String never = model.getRscString("OutputOptionsPanel.Never");
			String alwaysRename = model.getRscString("OutputOptionsPanel.AlwaysRename");
			String cancel = model.getRscString("OutputOptionsPanel.Cancel");
			String[] options = new String[]{yes, no, rename, always, never, alwaysRename, cancel};
			String msg = model.getRscString("OutputOptionsPanel.Overwrite.text");
			int rep = JOptionPane.showOptionDialog(model.getApp().getMainFrame(), msg + " " + target.getPath() + " ?", msg,
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// rep is the index of the chosen option, or -1 when the dialog is closed; -1 changes
			// nothing and leaves overwrite false.
			if (rep == 0) {
				result.setOverwrite(true);
			} else if (rep == 1) {
				result.setOverwrite(false);
			} else if (rep == 2) {
				// Rename
				String msgRename = model.getRscString("OutputOptionsPanel.RenameFile");
				String newName = JOptionPane.showInputDialog(model.getApp().getMainFrame(), msgRename, target.getName());
				// Cancelling the name prompt returns null and sets nothing, so overwrite stays
				// false.
				if (newName != null) {
					result.setTarget(new File(target.getParentFile(), newName));
				}
			} else if (rep == 3) {
				// Always
				overwritePolicy = OutputSettings.OverwritePolicy.ALWAYS;
			} else if (rep == 4) {
				// Never
				overwritePolicy = OutputSettings.OverwritePolicy.NEVER;
			} else if (rep == 5) {
				// Always Rename
				overwritePolicy = OutputSettings.OverwritePolicy.RENAME;
			} else if (rep == 6) {
				result.cancel(true);
			}
		}
		// Second stage: a target that does not exist is always written. Otherwise the policy
		// decides, possibly just changed by choices 3 to 5, which also persist for later calls.
		// Under ASK the answer from the dialog stands.
		if (!target.exists()) {
			result.setOverwrite(true);
		} else if (overwritePolicy == OverwritePolicy.ALWAYS) {
			// Always
			result.setOverwrite(true);
		} else if (overwritePolicy == OverwritePolicy.NEVER) {
			// Never
			result.setOverwrite(false);
		} else if (overwritePolicy == OverwritePolicy.RENAME) {
			// Always Rename
			File newTarget = target;
			String name = target.getName();
			// dot is the index of the last period, or the name length when there is none. So
			// photo.jpg tries photo-1.jpg, then photo-2.jpg and so on until a name is free, and
			// photo tries photo-1.
			int dot = name.lastIndexOf('.') == -1 ? name.length() : name.lastIndexOf('.');
			int i = 1;
			while (newTarget.exists()) {
				newTarget = new File(target.getParentFile(), name.substring(0, dot) + "-" + i
						+ name.substring(dot));
				i++;
			}
			result.setTarget(newTarget);
		}
		return result;
	}

	/**
	 * Result of resolveTarget: overwrite tells whether to write, and target is set only when a new
	 * file name was chosen.
	 */
	public final static class WriteDecision {
		private boolean overwrite;
		private boolean renamed;
		private boolean cancelled;
		private File target;

		public final boolean isCancelled() {
			return cancelled;
		}

		public final void cancel(boolean b) {
			this.cancelled = true;
		}

		public final boolean isOverwrite() {
			return overwrite;
		}

		public final void setOverwrite(boolean overwrite) {
			this.overwrite = overwrite;
		}

		public final boolean isRenamed() {
			return renamed;
		}

		public final File getTarget() {
			return target;
		}

		/**
		 * A new target also marks the decision as renamed and allowed to write.
		 */
		public final void setTarget(File target) {
			this.target = target;
			renamed = true;
			overwrite = true;
		}
	}
}
