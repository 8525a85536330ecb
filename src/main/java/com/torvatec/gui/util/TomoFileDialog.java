/*
 * Shows a file or directory selection dialog during construction and exposes the choice through
 * getters afterwards. The directory-only constructors, and the init path on every system not named
 * "window", delegate to SunFileChooser; for that one system name init shows an AWT FileDialog
 * instead. setFilterName splits a ";"-separated type string into extension and name-pattern
 * arrays, which drive the chooser filter and the default suffix that checkFileExtension appends.
 * The static directory field carries the last used folder from one dialog to the next, and
 * approved choices rewrite recentfile.txt in the project directory.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class TomoFileDialog {

	/**
	 * Set when the Swing chooser is used; getFile and getFileName read from whichever of this and
	 * fileDialog was set.
	 */
	private SunFileChooser fileChooser;

	private FileDialog fileDialog;

	/**
	 * Holds the message from the last isComplete run; it is null until isComplete or
	 * getIncompleteReason runs.
	 */
	private String incompleteReason;

	/**
	 * Lets getIncompleteReason run isComplete itself when no check has been made yet.
	 */
	private boolean completeChecked = false;

	// last used directory
	public static String directory = null;

	/**
	 * Stays 0 (open/load) unless a constructor or init sets it; isComplete chooses read or write
	 * checks from it.
	 */
	private int dialogMode;

	/**
	 * setFilterName clears this when a type token has no dot, and it stays cleared for later calls
	 * on the same instance.
	 */
	private boolean hasExtension = true;

	/**
	 * Holds the extension for each type token, e.g. "txt" for "*.txt"; it is null when the type is
	 * null or contains a "*.*" token.
	 */
	private String filterName[];
	/**
	 * Holds the name pattern for each token: the text between the asterisks, with one leading ".",
	 * "*" or "_" and one trailing "_" removed. SunFileChooser receives it as the description
	 * array.
	 */
	private String filterName2[];

	public TomoFileDialog() {
	}

	/**
	 * for get root directory and recent file
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param given
	 * @param dirOnly
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, String given, boolean dirOnly) {

		// Replaces the shared last-used directory, so later dialogs of any instance also start
		// there.
		directory = given;
		fileChooser = new SunFileChooser(parent, directory, dialogTitle, dirOnly);
	}

	/**
	 * for get root directory and recent file
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param given
	 * @param dirOnly
	 */
	public TomoFileDialog(JDialog parent, String dialogTitle, String given, boolean dirOnly) {

		directory = given;
		fileChooser = new SunFileChooser(parent, directory, dialogTitle, dirOnly);
	}

	/**
	 * for load prev files
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param filetype
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, String filetype) {

		// With mode -1, non-Windows runs pass no dialog type to the chooser, and Windows runs fall
		// back to LOAD in init.
		hasExtension = false;
		init(parent, null, dialogTitle, -1, filetype);
	}

	/**
	 * call the sunfilechooser
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param fileName
	 * @param fileType
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, String fileName, String fileType) {

		// The filters must be parsed before the chooser is built, because SunFileChooser shows its
		// dialog inside its constructor.
		setFilterName(fileType);
		dialogMode = JFileChooser.SAVE_DIALOG;
		fileChooser = new SunFileChooser(parent, directory, dialogTitle, dialogMode, filterName,
				filterName2, hasExtension, fileName);
		// A non-null name means a selection was approved; only then is the shared directory moved,
		// with a trailing separator, and written to the recent file.
		if (fileChooser.getFileName() != null) {
			directory = fileChooser.getDirectory() + File.separatorChar;
			saveRecentFile(directory);
		}
	}

	/**
	 * for call the sunfilechooser
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param givenName
	 * @param mode
	 * @param fileType
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, String givenName, int mode,
			String fileType) {

		setFilterName(fileType);
		// FileDialog and JFileChooser use the same values 0 and 1, so this mapping keeps the
		// number and only records it in dialogMode.
		if (mode == FileDialog.SAVE) {
			dialogMode = JFileChooser.SAVE_DIALOG;
		} else if (mode == FileDialog.LOAD) {
			dialogMode = JFileChooser.OPEN_DIALOG;
		}

		fileChooser = new SunFileChooser(parent, directory, dialogTitle, mode, filterName,
				filterName2, hasExtension, givenName);

		if (fileChooser.getFileName() != null) {
			directory = fileChooser.getDirectory() + File.separatorChar;
			saveRecentFile(directory);
		}
	}

	/**
	 * for call the sunfilechooser
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param givenName
	 * @param mode
	 * @param fileType
	 */
	public TomoFileDialog(JDialog parent, String dialogTitle, String givenName, int mode,
			String fileType) {

		setFilterName(fileType);
		if (mode == FileDialog.SAVE) {
			dialogMode = JFileChooser.SAVE_DIALOG;
		} else if (mode == FileDialog.LOAD) {
			dialogMode = JFileChooser.OPEN_DIALOG;
		}

		fileChooser = new SunFileChooser(parent, directory, dialogTitle, mode, filterName,
				filterName2, hasExtension, givenName);

		if (fileChooser.getFileName() != null) {
			directory = fileChooser.getDirectory() + File.separatorChar;
			saveRecentFile(directory);
		}
	}

	/**
	 * call sunfilechooser without extension filter
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param dirOnly
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, boolean dirOnly) {
		// Starts in the shared last-used directory, or in the working directory when none is set,
		// and leaves the shared value unchanged afterwards.
		fileChooser = new SunFileChooser(parent, directory, dialogTitle, dirOnly);
	}

	/**
	 * call sunfilechooser without extension filter
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param dirOnly
	 */
	public TomoFileDialog(JDialog parent, String dialogTitle, boolean dirOnly) {
		fileChooser = new SunFileChooser(parent, directory, dialogTitle, dirOnly);
	}

	/**
	 * for any number of extension
	 * 
	 * @param parent
	 * @param dialogTitle
	 * @param dialogMode
	 * @param fileType
	 */
	public TomoFileDialog(Frame parent, String dialogTitle, int dialogMode, String fileType) {

		init(parent, null, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(Frame parent, String dialogTitle, int dialogMode, String fileType,
			FilenameFilter filenameFilter) {

		init(parent, null, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(Frame parent, String dialogTitle, int dialogMode, String fileType,
			File directory) {

		// Overrides the shared last-used directory with the given folder before the dialog opens.
		TomoFileDialog.directory = directory.getAbsolutePath();
		init(parent, null, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(Frame parent, String dialogTitle, int dialogMode) {

		init(parent, null, dialogTitle, dialogMode, null);
	}

	public TomoFileDialog(JDialog parent, String dialogTitle, int dialogMode, String fileType) {

		init(null, parent, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(JDialog parent, String dialogTitle, int dialogMode, String fileType,
			FilenameFilter filenameFilter) {

		init(null, parent, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(JDialog parent, String dialogTitle, int dialogMode, String fileType,
			File directory) {

		TomoFileDialog.directory = directory.getAbsolutePath();
		init(null, parent, dialogTitle, dialogMode, fileType);
	}

	public TomoFileDialog(JDialog parent, String dialogTitle, int dialogMode) {

		init(null, parent, dialogTitle, dialogMode, null);
	}

	/**
	 * Uses the Swing chooser unless running on Windows, where the AWT file
	 * dialog is shown.
	 * 
	 * @param frame
	 * @param dialog
	 * @param dialogTitle
	 * @param dialogMode
	 * @param fileType
	 */
	private void init(Frame frame, JDialog dialog, String dialogTitle, int dialogMode,
			String fileType) {

		fileDialog = null;
		fileChooser = null;
		// Every system name except "window" takes the Swing path and returns here; the AWT dialog
		// below is built only for that one name.
		if (!FileNameManager.osName.equalsIgnoreCase("window")) {

			Component parent = null;
			if (frame != null) {
				parent = frame;
			} else if (dialog != null) {
				parent = dialog;
			}
			setSunFileChooser(parent, dialogTitle, dialogMode, fileType);
			return;
		}

		// The types are parsed here too, so that checkFileExtension can append a default suffix to
		// names typed in the AWT dialog.
		setFilterName(fileType);
		// Any mode other than SAVE, including -1, becomes LOAD, because FileDialog accepts only
		// these two modes.
		if (dialogMode != FileDialog.SAVE) {
			dialogMode = FileDialog.LOAD;
		}
		this.dialogMode = dialogMode;
		if (frame != null) {
			fileDialog = new FileDialog(frame, dialogTitle, dialogMode);
		} else if (dialog != null) {
			fileDialog = new FileDialog(dialog, dialogTitle, dialogMode);
		}

		// The type pattern is shown as the initial name, and TomoFileFilter hides names that do
		// not end with its suffix.
		if (fileType != null) {
			fileDialog.setFile(fileType);
			fileDialog.setFilenameFilter(new TomoFileFilter(fileType));
		} else {
			fileDialog.setFile("*.*");
		}

		if (directory != null) {
			fileDialog.setDirectory(directory);
		}
		// FileDialog is modal, so this call returns only after the dialog closes; the directory
		// read next is the last one shown.
		fileDialog.setVisible(true);
		directory = fileDialog.getDirectory();
	}

	private void setFilterName(String fileType) {

		// A null type is treated as "*.*", which leaves both filter arrays null.
		if (fileType == null) {
			fileType = "*.*";
		}
		StringTokenizer tokenizer = new StringTokenizer(fileType, ";");

		int n = tokenizer.countTokens();
		filterName = new String[n];
		filterName2 = new String[n];
		for (int i = 0; i < n; i++) {
			String token = tokenizer.nextToken().trim();
			// A "*.*" token anywhere disables filtering for every token, including tokens already
			// parsed.
			if (token.compareTo("*.*") == 0) {
				filterName = null;
				filterName2 = null;
				break;
			}

			int start = token.lastIndexOf('.');
			// A token with no dot, e.g. "txt", is taken whole as the extension.
			if (start < 0) {
				start = 0;
				hasExtension = false;
			}
			int end = token.length();

			if (token.indexOf(".") >= 0) {
				filterName[i] = token.substring(start + 1, end);
			} else {
				filterName[i] = token.substring(start, end);
			}

			// For example, "*data.csv" has one asterisk at index 0, so start equals end and the
			// whole token is kept; the leading "*" is stripped below, giving "data.csv".
			start = token.indexOf('*');
			if (start < 0) {
				start = 0;
			}
			end = token.lastIndexOf('*');
			if (end < 0) {
				end = token.length();
			}
			if (start == end) {
				start = 0;
				end = token.length();
			}
			// For ".txt", both start and end cover the whole token, so skipping the first
			// character gives "txt".
			if (token.indexOf(".") == 0) {
				filterName2[i] = token.substring(start + 1, end);
			} else {
				filterName2[i] = token.substring(start, end);
			}
			if (filterName2[i].startsWith(".") || filterName2[i].startsWith("*")
					|| filterName2[i].startsWith("_")) {
				filterName2[i] = filterName2[i].substring(1);
			}
			if (filterName2[i].endsWith("_")) {
				filterName2[i] = filterName2[i].substring(0, filterName2[i].length() - 1);
			}
		}
	}

	private void setSunFileChooser(Component parent, String dialogTitle, int mode, String fileType) {

		setFilterName(fileType);

		if (mode == FileDialog.SAVE) {
			dialogMode = JFileChooser.SAVE_DIALOG;
		} else if (mode == FileDialog.LOAD) {
			dialogMode = JFileChooser.OPEN_DIALOG;
		}

		fileChooser = new SunFileChooser(parent, directory, dialogTitle, mode, filterName,
				filterName2, hasExtension);

		if (fileChooser.getFileName() != null) {
			directory = fileChooser.getDirectory() + File.separatorChar;
			saveRecentFile(directory);
		}
	}

	/**
	 * getFile, getFileName and checkFileExtension share this field; each getter fills it, and
	 * checkFileExtension may then append a suffix in place.
	 */
	private String fileName = null;

	/**
	 * Returns only the last path element, with any default extension appended, or null when
	 * nothing was chosen or the name is blank.
	 */
	public String getFile() {

		if (fileChooser != null) {
			fileName = fileChooser.getTheFileName();
		} else {
			fileName = fileDialog.getFile();
		}
		if (!checkFileExtension())
			return null;
		return fileName;
	}

	/**
	 * Returns the last used directory and records it as the recent file.
	 * 
	 * @return the last used directory
	 */
	public String getDirectory() {
		saveRecentFile(directory);
		return directory;
	}

	public String getFileName() {

		if (fileChooser != null) {
			fileName = fileChooser.getFileName();
			// In directory-only mode the chosen folder is the result itself, so the shared
			// directory becomes its parent.
			if (fileName != null && fileChooser.dirOnly) {
				File file = new File(fileName);
				directory = file.getParent();
			}
		} else {
			if (fileDialog.getFile() == null) {
				fileName = null;
			} else {
				// The folder and the name are joined by plain concatenation, with no separator
				// inserted.
				fileName = fileDialog.getDirectory() + fileDialog.getFile();
			}
		}
		if (!checkFileExtension())
			return null;
		// Each successful call rewrites recentfile.txt, including the repeated calls made by
		// isComplete.
		saveRecentFile(directory);
		return fileName;
	}

	/**
	 * Returns false only for a null or blank name. A name without a dot gets a suffix from the
	 * first token: with "*data.csv", "run1" becomes "run1_data.csv"; with "*.txt" the pattern
	 * ".txt" starts with a dot, so only the extension step runs and "report" becomes "report.txt".
	 */
	private boolean checkFileExtension() {

		if (fileName == null || fileName.trim().length() == 0)
			return false;
		else {
			fileName = fileName.trim();
			String noPathFileName = new File(fileName).getName();
			// Only the name is checked, so a dot in a folder name does not count as an extension.
			if (noPathFileName.contains(".")) {
				// has extension
				return true;
			}
			if (filterName != null && filterName.length != 0) {
				if (filterName2[0].startsWith("_")) {
					fileName += filterName2[0].toLowerCase();
				} else if (filterName2[0].contains(".") && !filterName2[0].startsWith(".")) {
					fileName += "_" + filterName2[0].toLowerCase();
				}
				if (!new File(fileName).getName().contains(".")) {
					fileName += "." + filterName[0].toLowerCase();
				}
			}
			return true;
		}
	}

	/**
	 * check if the file is ok to open. This method distinguish between
	 * FileDialog.LOAD and FileDialog.SAVE
	 * 
	 * @return true, if file can be opened <br>
	 *         false, otherwise. Reason is returned by getIncompleteReason()
	 */
	public boolean isComplete() {

		// Set first, so that getIncompleteReason does not rerun the check afterwards.
		completeChecked = true;
		incompleteReason = "File name is complete.";
		if (getFileName() == null) {
			incompleteReason = "File name is not specified.";
			return false;
		}
		// Made absolute, so that getParent below yields a folder even for a bare relative name.
		File file = new File(getFileName());
		file = new File(file.getAbsolutePath());
		try {
			if (file.isDirectory()) {
				incompleteReason = "File " + getFileName() + "\n" + "is a directory.";
				return false;
			}
			// dialogMode holds a JFileChooser or FileDialog constant; OPEN_DIALOG equals LOAD.
			// Open dialogs therefore take the read checks, and all other modes take the write
			// checks.
			if (dialogMode == FileDialog.LOAD) {
				if (!file.exists()) {
					incompleteReason = "File " + getFileName() + "\n" + "does not exist.";
					return false;
				}
				if (!file.canRead()) {
					incompleteReason = "No permission to read file\n" + getFileName() + ".";
					return false;
				}
			} else {
				// A new file needs a writable parent folder; an existing file must itself be
				// writable.
				if (!file.exists()) {
					String parentName = file.getParent();
					File parent = new File(parentName);

					if (!parent.canWrite()) {
						incompleteReason = "No write permission for directory\n" + parent.getPath()
								+ ".";
						return false;
					}
				} else {
					if (!file.canWrite()) {
						incompleteReason = "No permission to write file\n" + getFileName() + ".";
						return false;
					}
				}
			}
		} catch (SecurityException se) {
			incompleteReason = "Access denied to file " + getFileName() + ". Reason:\n" + se;
			return false;
		}
		return true;
	}

	/**
	 * @return reason why isComplete() returned false
	 */
	public String getIncompleteReason() {

		// Runs the check on first use, so the reason reflects the selection at that moment.
		if (!completeChecked) {
			isComplete();
		}
		return incompleteReason;
	}

	public void saveRecentFile(String fileName) {

		String name = FileNameManager.getProjectDir() + "recentfile.txt";
		FileOutputStream stream;
		// Failures in opening or writing are caught and ignored, so callers are not told when the
		// recent file was not saved.
		try {
			// Opened without append, so the file holds only this entry plus the optional
			// StaticsSetting line.
			stream = new FileOutputStream(name);
			PrintWriter writer = new PrintWriter(stream);
			writer.println(fileName);
			if (FileNameManager.getLastStaticsSettingFile() != null) {
				writer.println("StaticsSetting="
						+ FileNameManager.getLastStaticsSettingFile().getAbsolutePath());
			}
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
		}
	}
}
