/*
 * Builds a labelled file-name text field with a Browse button, lays them out on a grid, and
 * reports a chosen or typed name to one registered listener together with its buttonID. Browse
 * walks up to the nearest enclosing Frame or JDialog and opens a TomoFileDialog on it, in file or
 * directory mode depending on browseDir at click time. The extension held in myFile is copied into
 * fileExtent just before each file query. isComplete checks the trimmed name against LOAD or SAVE
 * rules and stores a reason that getIncompleteReason returns.
 */
package com.torvatec.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilePanel extends JPanel implements Complete {
    /**
     * File mode selection constant.
     *
     */
    public static final int LOAD = 0;

    /**
     * File mode selection constant.
     *
     */
    public static final int SAVE = 1;

    private JButton    browseButton;
    public JTextField  textField;
    private String     dialogTitle;
    private int	       dialogMode;
    /**
     * Written by isComplete: a success text or the first failed check, with the file name
     * embedded.
     */
    private String     incompleteReason;
    /**
     * Set on the first isComplete call and never reset, so later getIncompleteReason calls return
     * the last computed reason even after the text changes.
     */
    private boolean    completeChecked = false;
    private boolean     browseDir = false;
    /**
     * Extension passed on to the file dialog: null from the constructors without an extent, ""
     * from the browseDir constructor, or whatever a setter last stored.
     */
    private String     myFile = null;
    /**
     * Working copy of myFile handed to TomoFileDialog; cleared only after a successful file pick.
     */
    private String fileExtent = null;
    private BrowseButtonListener listener = null;
    private int buttonID = 0;
    private JLabel	theLabel;

	public interface BrowseButtonListener {
        void BrowseButton(String fileName, int buttonID);
    }

    /**
     * Only one listener is held; a second call replaces both the listener and its ID.
     */
    public void addBrowseButtonListener(BrowseButtonListener l, int buttonID) {
        this.listener = l;
	this.buttonID = buttonID;
    }

	public FilePanel(String fieldlabel, String dialogTitle, int dialogMode) {
	init(fieldlabel, dialogTitle, dialogMode, false);
    }

	public FilePanel(String fieldlabel, String dialogTitle, int dialogMode, 
                            String extent) {
        myFile = extent;
	    init(fieldlabel, dialogTitle, dialogMode,false);
    }

    /**
         * Constructs file name panel.
     *
     * @param fieldlabel Label associated with the field.
	 * @param dialogTitle Title for the file dialog.
	 * @param dialogMode Dialog mode (LOAD or SAVE).
	 */
	public FilePanel(String fieldlabel, String dialogTitle, int dialogMode, 
                            boolean buttonRight) {
	init(fieldlabel, dialogTitle, dialogMode, buttonRight);
    }

    /**
     * Constructs file name panel.
     *
     * @param fieldlabel Label associated with the field.
     * @param dialogTitle Title for the file dialog.
     * @param dialogMode Dialog mode (LOAD or SAVE).
     */
    public FilePanel(String fieldlabel, String dialogTitle, int dialogMode, 
                            boolean buttonRight, String extent) {
        myFile = extent;
        init(fieldlabel, dialogTitle, dialogMode, buttonRight);
    }

	public FilePanel(String fieldlabel, String dialogTitle, int dialogMode, 
                            boolean buttonRight, String extent, boolean browseDir) {
        this.browseDir = browseDir;
        myFile = extent;
	    init(fieldlabel, dialogTitle, dialogMode, buttonRight);
    }

    /**
     * Constructs file name panel.
     *
     * @param fieldlabel Label associated with the field.
     * @param dialogTitle Title for the file dialog.
     * @param dialogMode Dialog mode (LOAD or SAVE).
     */
    public FilePanel (String fieldlabel, String dialogTitle, int dialogMode, 
                            boolean buttonRight, boolean browseDir) {
        this.browseDir = browseDir;
        myFile = "";
        init(fieldlabel, dialogTitle, dialogMode, buttonRight);
    }

	public void setParameters (String fieldlabel, String dialogTitle, String ext) {
		this.dialogTitle = dialogTitle;
		myFile = ext;
   		theLabel.setText(fieldlabel);
	}

    /**
     * Label sits at (0,0) and the field at (0,1). With buttonRight the button goes to (1,1) beside
     * the field; otherwise row is bumped again and it lands at (0,2) below.
     */
    private void init(String fieldlabel, String dialogTitle, int dialogMode, 
		boolean buttonRight)
    {
		int col = 0;
		int row = 0;
		this.dialogTitle = dialogTitle;
		this.dialogMode = dialogMode;
	        	
		GridBagLayout     constr = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(constr);

		theLabel = new JLabel(fieldlabel);
		constraints.gridx = col;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constr.setConstraints(theLabel,constraints);
		add(theLabel);

		textField = new JTextField();
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		// Insets are reset here because the same constraints object is reused for every component.
		constraints.insets = new Insets(0,0,0,0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constr.setConstraints(textField,constraints);
		add(textField);
		// Pressing Enter in the field reports the typed text to the listener directly, with no
		// dialog and no completeness check.
		textField.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
			if (listener != null)
				listener.BrowseButton(textField.getText(), buttonID);
	    }
		});

		browseButton = new JButton("Browse");
		if (buttonRight) {
			col++;
			constraints.insets = new Insets(0,5,0,0);
		} else {
			row++;
			constraints.insets = new Insets(0,0,0,0);
		}
		constraints.gridx = col;
		constraints.gridy = row++;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constr.setConstraints(browseButton,constraints);

		ActionListener l = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
			// browseDir is read on each click, so setBrowseDir changes the behaviour of later
			// clicks.
			if (browseDir == true) {
				queryWorkingDirectoryName();
			} else {
	        	queryFileName();
			}
	    	}
		};
		browseButton.addActionListener(l);
		add(browseButton);
    }
    
    public void setID (int ID) {
		this.buttonID = ID;
	}

    /**
     * @return The name of the selected file.
     *
     */
    public String getFileName(){
		// Surrounding blanks are trimmed and an all-blank entry becomes null, e.g. "  a.x " gives
		// "a.x" and "   " gives null.
		String fileName = textField.getText();
		if (fileName != null) {
		    fileName = fileName.trim();

		    if (fileName.length() == 0) {
				fileName = null;
		    }
		}
		return fileName;
    }

    public void setMinSize(int x,int y) {
	textField.setMinimumSize(new Dimension(x,y));
    }

    public JPanel getThis() {
	return this;
    }

    /**
     * Check if the file panel is complete.
     *
     * @return True if the file name is usable for the dialog mode and
     *         False if not.
     */
    public boolean isComplete(){
		// Checks run in order: missing name, directory, then mode-specific access; the first
		// failure sets the reason and returns false.
		completeChecked = true;

		incompleteReason = "File name is complete.";
		if (getFileName() == null) {
		    incompleteReason = "File name is not specified.";
		    return false;
		}

		File file = new File(getFileName());
		// Resolving to an absolute path makes getParent return the enclosing directory even for a
		// bare name such as "out.s".
		file = new File(file.getAbsolutePath());
		try {
		    if (file.isDirectory()) {
				incompleteReason = "File " + getFileName() + "\nis a directory.";
				return false;
		    }
		    // Only LOAD demands an existing readable file; every other mode is checked like SAVE.
		    if (dialogMode == LOAD) {
			if (! file.exists()) {
			    incompleteReason = "File " + getFileName() + "\ndoes not exist.";
			    return false;
			} else if (file.exists() && ! file.canRead()){
			    incompleteReason = "No permission to read file\n" +
				getFileName() + ".";
			    return false;
			}
	    	}
			else {
			    // An existing file must be writable; a new file instead needs a writable parent
			    // directory.
			    if (file.exists()) {
					if (! file.canWrite()) {
					    incompleteReason = "No permission to write file\n" +
					    	getFileName() + ".";
					    return false;
					}
				}
				else {
				    // Get the parent directory.
					String parentName = file.getParent();
				    File parent = new File(parentName);
				    if (! parent.canWrite()) {
				    	incompleteReason = "No write permission for directory\n" +
				    	    parent.getPath() + ".";
				    	return false;
				    }
				}
		    }
		}
		catch(SecurityException e) {
	    	incompleteReason = "Access denied to file " + getFileName() + ". Reason:\n" + e;
	    	return false;
		}

		return true;
    }
    
    /**
	* Return the string indicating whether the contents is complete.
	*
	* @return The reason for being incomplete.
	* @see #isComplete
	*/
	public String getIncompleteReason() {
		// Runs the check only if it never ran, so the reason may describe an earlier name.
		if (! completeChecked) isComplete();
		return incompleteReason;
    }

    public void setColumns (int n) {
		textField.setColumns (n);
    }

    /**
     * Enable or disable the label, textField and browse button.
     *
     * @param enable Whether to enable or disable the components.
	 */
	public void setEnabled(boolean enable) {
		// Only the three child components change; the panel's own enabled flag is left as it was.
		browseButton.setEnabled(enable);
		textField.setEnabled(enable);
		theLabel.setEnabled(enable);
    }

    /**
     * Set text string of file name.
     *
     * @param fileName The string.
     */
    public void setFileName(String fileName) {
    		// null is ignored, so passing "" is the way to clear the field.
    		if (fileName != null) textField.setText(fileName);
    }

    public void setFieldLabel(String str) {
    		if (str != null) theLabel.setText(str);
    }

    public void setFieldLabel2(String str) {
    		// Despite the name, this replaces the title used by the next Browse dialog.
    		if (str != null) dialogTitle = str;
    }

	public void setBrowseDir(boolean s) {
		browseDir = s;
	}

    public void setFileExtention (String s) {
		myFile = s;
    }

    /**
     * Both overloads differ only in the owner type; a null result from the dialog is turned into
     * "".
     */
    private String queryFileName(Frame parent, String title, int mode) {
		TomoFileDialog fileDialog = new TomoFileDialog(parent, title, mode, fileExtent);
		String fileName = fileDialog.getFileName ();
        if (fileName != null) {
	        return fileName;
		}
		return "";

    }

    private String queryFileName(JDialog parent, String title, int mode) {
		TomoFileDialog fileDialog = new TomoFileDialog(parent, title, mode, fileExtent);
		String fileName = fileDialog.getFileName ();
		if (fileName != null) {
			return fileName;
		}
		return "";

    }

    public void queryFileName () {
	
		Frame parent = null;
		JDialog parentD = null;
		// Climbs the container chain and stops at the first Frame or JDialog, which becomes the
		// dialog owner.
		Object anchorpoint = getParent(); 
		while (true) {
	    	if (anchorpoint instanceof Frame) {
				parent = (Frame) anchorpoint;
		    	break;  
	        } else if (anchorpoint instanceof JDialog) {
	    		parentD = (JDialog) anchorpoint;
		    	break;
			} else {
		    	anchorpoint = ((Component)anchorpoint).getParent();
			}
		}

		String fileName = null;
		// Copied here so an extension set after construction is used by this query.
		fileExtent = myFile;
		if (parent != null) {
			fileName = queryFileName(parent, dialogTitle, dialogMode);
		} else if (parentD != null) {
			fileName = queryFileName(parentD, dialogTitle, dialogMode);
    	}
		// A result shorter than two characters, including the "" returned when nothing is chosen,
		// leaves the field and listener untouched.
		if (fileName != null && fileName.length() >= 2) {
		    textField.setText (fileName);
			// Cleared only on success; the next query copies myFile in again anyway.
			fileExtent = null;
			if (listener != null)
				listener.BrowseButton(fileName, buttonID);
		} else {
			return;
		}
    }
	
	private void queryWorkingDirectoryName() {
		
		Frame parent = null;
		JDialog parentD = null;
		Object anchorpoint = getParent(); 
		while (true) {
			if (anchorpoint instanceof Frame) {
				parent = (Frame) anchorpoint;
				break;  
			} else if (anchorpoint instanceof JDialog) {
				parentD = (JDialog) anchorpoint;
				break;
			} else {
				anchorpoint = ((Component)anchorpoint).getParent();
			}
		}
		
		String fileName = null;
		if (parent != null) {
			// The boolean constructor argument selects directory browsing; no extension is passed
			// in this mode.
			TomoFileDialog fileDialog = new TomoFileDialog(parent, dialogTitle, true);
			fileName = fileDialog.getFileName ();
		} else if (parentD != null) {
			TomoFileDialog fileDialog = new TomoFileDialog(parentD, dialogTitle, true);
			fileName = fileDialog.getFileName ();
    	}
		if (fileName != null && fileName.length() >= 2) {
		    textField.setText (fileName);
			if (listener != null)
				listener.BrowseButton(fileName, buttonID);
		} else {
			return;
		}
    }

	public void setExtensionName(String str) {
		myFile = str;
	}

	public JButton getBrowseButton() {
		return browseButton;
	}
	
	/**
	 * Only the text field is recoloured, not the panel behind it.
	 */
	public void setBackground (Color c) {
	if (textField != null) {
	    textField.setBackground(c);
	}
	}

	public void setForeground (Color c) {
	if (textField != null) {
	    textField.setForeground(c);
	}
	}
	
}
