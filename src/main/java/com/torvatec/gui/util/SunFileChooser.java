package com.torvatec.gui.util;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * show a sun file selection dialog
 * 
 */
public class SunFileChooser {

	/**
	 * The dialog is shown from inside the constructor, and results are read afterwards through the
	 * getters. They stay null when the user cancels.
	 */
	private Component frame = null;
	private String filterName[] = null;
	private String descName[] = null;
	private JFileChooser chooser = null;
	private String fileName = null;
	private File theFile = null;
	private File directory = null;
	private String title = null;
	private int dialogType;
	private boolean hasExtension = true;
	//get dir only
	boolean dirOnly = false;

	/**
	 * Like the constructor without textFile, but a non-null textFile is preselected as the file in
	 * the chooser.
	 */
	public SunFileChooser(Component frame, String dir, String title, int type,
			String theFile[], String desc[], boolean hasExtension, String textFile) {

		this.frame = frame;
		if (dir != null) {
			directory = new File(dir);
		}
		this.title = title;
		dialogType = type;
		filterName = theFile;
		descName = desc;
		this.hasExtension = hasExtension;
		init(textFile);
	}

	/**
	 * p1 - frame, title, get directory only
	 * 
	 * @param frame
	 * @param givendir
	 * @param title
	 * @param dir
	 */
	public SunFileChooser(Component frame, String givendir, String title, boolean dir) {
		// Chooser with no filters. With dir false it still opens a plain file chooser, and
		// dialogType stays 0, so the chooser keeps its open type.
		this.frame = frame;
		if (givendir != null) {
			directory = new File(givendir);
		}
		this.title = title;
		hasExtension = false;
		dirOnly = dir;
		init(null);
	}

	public SunFileChooser(Component frame, String dir, String title, int type,
			String theFile[], String desc[], boolean hasExtension) {

		this.frame = frame;
		if (dir != null) {
			directory = new File(dir);
		}
		this.title = title;
		dialogType = type;
		filterName = theFile;
		descName = desc;
		this.hasExtension = hasExtension;
		init(null);
	}

	private void init(String textFile) {

		chooser = new JFileChooser();
		if (directory == null) {
			String address = System.getProperty("user.dir");
			directory = new File(address);
		}

		chooser.setCurrentDirectory(directory);
		if (dirOnly) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle(title);
		// Only positive types are applied; 0 and negative values keep the chooser's default open
		// type.
		if (dialogType > 0) {
			chooser.setDialogType(dialogType);
		}

		if (filterName != null) {
			// The filter description is the extensions joined with a trailing space, so
			// {"txt","dat"} gives "txt dat ". SunFileFilter then appends the pattern list in
			// brackets.
			String msg = "";
			for (int i = 0; i < filterName.length; i++) {
				msg += filterName[i] + " ";
			}
			SunFileFilter myFilter = new SunFileFilter(filterName, msg);
			chooser.addChoosableFileFilter(myFilter);
			// The filter is selected as well as added, so it is active when the dialog opens
			// instead of the accept-all filter.
			chooser.setFileFilter(myFilter);
		}
		if (textFile != null) {
			chooser.setSelectedFile(new File(textFile));
		}
		// run() blocks on the modal dialog, so the constructor returns only after the user closes
		// it.
		run();
	}

	private void run() {

		// A null button text makes the chooser use the default text for its dialog type.
		int retval = chooser.showDialog(frame, null);
		if (retval == JFileChooser.APPROVE_OPTION) {
			theFile = chooser.getSelectedFile();
			if (theFile == null) {
				fileName = null;
			} else {
				fileName = theFile.getPath();
			}
			// An empty path counts as no selection.
			if (fileName != null && fileName.length() < 1) {
				fileName = null;
			}
			// Overwrite check for save dialogs. No reopens the chooser by recursion, and the
			// choice made there replaces this one; Yes or closing the prompt keeps the existing
			// file.
			if (dialogType == JFileChooser.SAVE_DIALOG) {
				if (fileName != null) {

					File file = new File(fileName);
					if (file.exists()) {
						String msg = fileName + "\n"
								+ "Already exists, Do you want to replace it?";
						int answer = JOptionPane.showConfirmDialog(frame, msg,
								"Confirm", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.NO_OPTION) {
							run();
						}
					}
				}
			}
		} else {
			theFile = null;
			fileName = null;
		}

		// Recorded even on cancel, so getDirectory() reports the folder the user last browsed.
		directory = chooser.getCurrentDirectory();
		return;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return theFile;
	}

	public String getTheFileName() {
		if (theFile == null) {
			return null;
		}
		return theFile.getName();
	}

	public String getDirectory() {
		return directory.getAbsolutePath();
	}

	/**
	 * Non-static inner class: accept() and getDescription() read the enclosing chooser's descName
	 * and filterName, not only the extensions given here.
	 */
	class SunFileFilter extends FileFilter {

		// Used to filter based on file type
		private ArrayList<String> filters = null;

		// A description, typically just the filename extension
		private String description = null;

		// A full description that includes a list of file extensions.
		private String fullDescription = null;

		// Whether to include the file extension list in the description. Some
		// applications
		// may wish to show file extensions on each file as it is shown in the
		// dialog.
		// In this case they would not want the file extensions shown in the
		// descrption.
		private boolean useExtensionsInDescription = true;

		/**
		 * Creates an instance of SunFileFilter with no file extensions
		 * specified.
		 */
		public SunFileFilter() {
			this.filters = new ArrayList<String>();
		}

		/**
		 * Creates an instance of SunFileFilter with a single file extension
		 * specified.
		 */
		public SunFileFilter(String extension) {
			this(extension, null);
		}

		/**
		 * Creates an instance of SunFileFilter with a single file extension
		 * specified and the given description.
		 */
		public SunFileFilter(String extension, String description) {
			this();
			if (extension != null) {
				addExtension(extension);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		/**
		 * Creates an instance of SunFileFilter with the given file extensions.
		 */
		public SunFileFilter(String[] filters) {
			this(filters, null);
		}

		/**
		 * Creates an instance of SunFileFilter with the given file extensions
		 * and the given description.
		 */
		public SunFileFilter(String[] filters, String description) {
			this();
			for (int i = 0; i < filters.length; i++) {
				// add filters one by one
				addExtension(filters[i]);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		/**
		 * Accepts directories and files matching the description or the
		 * extension list; names containing "_copy" are rejected.
		 */
		public boolean accept(File f) {
			// Directories always pass so the user can navigate. Names containing "_copy" are
			// rejected before any pattern is tried.
			if (f != null) {
				if (f.isDirectory()) {
					return true;
				}
				if (f.getName().contains("_copy")) {
					return false;
				}
				// check file extension by description from outside
				if (descName != null) {
					// A descName entry matches as a name ending on its own; found elsewhere in the
					// name, it also needs one of the extensions. The name is compared as given,
					// while the extensions are stored lower-case.
					String name = f.getName();
					for (int i = 0; i < descName.length; i++) {

						if (name.endsWith(descName[i])) {
							return true;
						} else if (name.indexOf(descName[i]) >= 0) {
							for (int j = 0; j < filters.size(); j++) {
								if (name.endsWith("." + filters.get(j))) {
									return true;
								}
							}
						}
					}
				} else {
					// no description, check file extension by filter
					String extension = getExtension(f);
					for (int i = 0; i < filters.size(); i++) {
						if (extension.equals(filters.get(i))) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Return the extension portion of the file's name .
		 */
		public String getExtension(File f) {
			if (f != null) {
				String filename = f.getName();
				// With no dot the whole name is returned: "Data.TXT" gives "txt", "README" gives
				// "readme".
				int i = filename.lastIndexOf('.');
				if (i < 0) {
					return filename.toLowerCase();
				} else {
					return filename.substring(i + 1).toLowerCase();
				}
			}
			return null;
		}

		/**
		 * Adds a file type "dot" extension to filter against.
		 */
		public void addExtension(String extension) {
			if (filters == null) {
				filters = new ArrayList<String>(5);
			}
			// Stored lower-case. Clearing fullDescription makes getDescription() rebuild its text.
			filters.add(extension.toLowerCase());
			fullDescription = null;
		}

		/**
		 * Returns the human readable description of this filter.
		 */
		public String getDescription() {
			// Built once and cached until a setter clears it. descName and filterName are read
			// pairwise, so filterName needs at least descName's length. With descName ".txt",
			// filterName "txt" and description "txt ", the result is "txt  (*.txt)".
			if (fullDescription == null) {
				if (description == null || isExtensionListInDescription()) {
					fullDescription = description == null ? "(" : description + " (";
					// build the description from the extension list

					if (descName != null && filterName != null) {

						for (int k = 0; k < descName.length; k++) {
							// descName[k]="name" "name.xx" none "*.xx"
							// filterName[k]="xx" "xx" "xx" "none"
							if (descName[k].endsWith(filterName[k])) {
								String str = "*";
								fullDescription += (descName[k].indexOf('.') < 0 ? str + "."
										: str + descName[k]);
							} else if (!descName[k].equalsIgnoreCase(filterName[k])) {
								fullDescription += descName[k] + "*." + filterName[k];

							} else {
								fullDescription += "*." + filterName[k];
							}
							if (k < descName.length - 1)
								fullDescription += ",";
						}
					} else {
						// Without the outer arrays, the description's words become the pattern:
						// "txt dat" gives "txt dat (*.txt,dat)".
						fullDescription += "*.";
						fullDescription += description == null ? "*" : description.trim()
								.replace(" ", ",");
					}
					fullDescription += ")";
				} else {
					fullDescription = description;
				}
			}
			return fullDescription;
		}

		/**
		 * Sets the human readable description of this filter. For example:
		 * filter.setDescription("Gif and JPG Images");
		 */
		public void setDescription(String description) {
			this.description = description;
			fullDescription = null;
		}

		/**
		 * Determines whether the extension list (.jpg, .gif, etc) should show
		 * up in the human readable description. Only relevent if a description
		 * was provided in the constructor or using setDescription();
		 */
		public void setExtensionListInDescription(boolean useExtension) {
			useExtensionsInDescription = useExtension;
			fullDescription = null;
		}

		/**
		 * Returns whether the extension list (.jpg, .gif, etc) should show up
		 * in the human readable description. Only relevent if a description was
		 * provided in the constructor or using setDescription();
		 */
		public boolean isExtensionListInDescription() {
			return useExtensionsInDescription;
		}
	}

}
