package com.torvatec.prep;

import com.torvatec.gui.util.Complete;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel to contain the fields to set a file name,
 * and a Browse button to allow selection using TomoFileDialog.
 */
public class PTypeOutputFilePanel extends JPanel implements Complete {
    static final int LOAD = FileDialog.LOAD;
    static final int SAVE = FileDialog.SAVE;
    private PTypeDialog parent = null;
    
    private JButton browseButton;
    private JTextField textField;
    private String dialogTitle, directory;
    private int dialogMode;
    
    /** Set by all "complete check" functions to allow later query of the 
     * reason why something is incomplete. */
    private String incompleteReason;
    /** Set by isComplete.  Used by getIncompleteReason so that we know to
     * actually do a check of completeness if none has been done yet. */
    private boolean completeChecked = false;
    /**
     * Holds the extension filter, not a file name. It is copied into fileExtent only for a Browse
     * query.
     */
    private String myFile = null;
    /**
     * Set for the length of a file query and reset to null after it.
     */
    private String fileExtent = null;
    private FilePanel.BrowseButtonListener listener = null;
    private int buttonID = 0;
    private JLabel theLabel;
    /**
     * Never changed, so the label always sits left of the text field on the same row.
     */
    private boolean horizon = true;
    
    public void addBrowseButtonListener(FilePanel.BrowseButtonListener listener, int id) {
    	this.listener = listener;
    	buttonID = id;
    }
    
    /**
     * Creates a new PTypeOutputFilePanel with the specified string label for the field,
     * dialog title (in the browse box), dialog mode (LOAD or SAVE), 
     * boolean indicating whether the browse button should be to the right (if false,
     * it is under), and the file extension filter for the browse box
     */
    public PTypeOutputFilePanel(PTypeDialog parent, String fieldLabel, String dialogTitle, int dialogMode, boolean buttonRight, String extent) {
    	this.parent = parent;
    	this.myFile = extent;
        init(fieldLabel,dialogTitle, dialogMode, buttonRight);
    }

    /**
     * Leaves dialogMode as set in the constructor.
     */
    public void setParameters(String fieldLabel, String dialogTitle, String extent) {
        this.dialogTitle = dialogTitle;
    	myFile = extent;
    	theLabel.setText(fieldLabel);
    }
    
    /**
     * Performs the initialization for this panel.
     */
    private void init(String fieldLabel, String dialogTitle, int dialogMode, boolean buttonRight) {
        this.dialogTitle = dialogTitle;
        this.dialogMode = dialogMode;
        
        GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);
        
		int col = 0;
		int row = 0;
		theLabel = new JLabel(fieldLabel);
		
		// 1. Label of the field
		if(horizon) {
		c.gridx = col++;
		c.gridy = row;
		} else {
			c.gridx = col;
			c.gridy = row++;
		}
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(theLabel, c);
		add(theLabel);

		// 2. The text field
		textField = new JTextField();
		c.gridx = col;
		c.gridy = row;
		// The text field takes the spare width of the row.
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL; 
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(textField, c);
		add(textField);
		
		// 3. The button
		browseButton = new JButton("Browse");
		// If true, the button goes in the next column; otherwise it goes in the row below, under
		// the text field.
		if (buttonRight) {
			col++;
			c.insets = new Insets(0, 5, 0, 0);
		} else {
			row++;
			c.insets = new Insets(0, 0, 0, 0);
		}

		c.gridx = col;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(browseButton, c);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryFileName();
			}
		};
		browseButton.addActionListener(l);
		add(browseButton);
    }    

    public void setID(int id) {
    	this.buttonID = id;
    }

    /** Returns the value of the text field. */    
    public String getFileName() {
    	String name = textField.getText();
    	// Empty or whitespace-only text counts as no file and gives null.
    	if(name != null) name = name.trim();
		if (name.length() == 0)
			name = null;
        return name;
    }
    /** Sets the minimum size of the text field. */    
    public void setMinSize(int w, int h) {
    	textField.setMinimumSize(new Dimension(w, h));
    }
  
    public JPanel getThis() {
        return this;
    }

    /**
     * LOAD needs an existing, readable non-directory. SAVE needs a writable existing file or, for
     * a new file, a writable parent directory.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "File name is complete.";
        if (getFileName() == null) {
            incompleteReason = "File name is not specified.";
            return false;
        }

    	File file = new File(getFileName());
        // An absolute path gives a bare name like "out.dat" a parent directory; otherwise
        // getParent is null and new File(null) throws.
        file = new File(file.getAbsolutePath());
    	try {        
            if (file.isDirectory()) {
            	incompleteReason = "File " + getFileName() + "\nis a directory.";
                return false;
            }
            if (dialogMode == LOAD) {
        		if(!file.exists()) {
                	incompleteReason = "File " + getFileName() + "\ndoes not exist.";
                    return false;
        		}
                if (!file.canRead()) {
                	incompleteReason = "No permission to read file\n" + getFileName() + ".";
                    return false;
                
                }
            	return true;
            } else {
                if (file.exists()) {
                    if (!file.canWrite()) {
                    	incompleteReason = "No permission to write file\n" + getFileName() + ".";
                        return false;
                    }
                	return true;
                } else {
                	String parentName = file.getParent();
                	File parent = new File(parentName);
                	if(parent.canWrite()) return true;
                	incompleteReason = "No write permission for directory\n" + parent.getPath() + ".";
                	return false;
                }
            }
       } catch (SecurityException se) {
           incompleteReason = "Access denied to file " + getFileName() + ". Reason:\n" + se;
           return false;
       }
    }

    /**
     * Checks only once; later calls return the last reason, even if the field has changed since.
     */
    public String getIncompleteReason() {
        if (!completeChecked)
            isComplete();
        return incompleteReason;
    }
    public void setColumns(int width) {
    	textField.setColumns(width);
    }
      
    /**
     * Enables or disables the three children; the panel's own enabled state is left as is.
     */
    public void setEnabled(boolean enabled) {
        browseButton.setEnabled(enabled);
        textField.setEnabled(enabled);
        theLabel.setEnabled(enabled);
    }
  
    public void setFileName(String name) {
        // A null name leaves the current text in place.
        if (name != null)
            textField.setText(name);
    }

    public void setFieldLabel(String label) {
        if (label != null)
            theLabel.setText(label);
    }
    
    /**
     * Shows a file dialog and returns the path of the selected file,
     * or an empty path if none was selected.
     */
    public String queryFileName(Frame frame, String dialogTitle, int dialogMode) {
        TomoFileDialog fileDialog =	new TomoFileDialog(frame, dialogTitle, dialogMode, fileExtent);
		String fileName = fileDialog.getFile();
		String dir = fileDialog.getDirectory();
        File file = null;
        if (fileName != null && dir != null)
			file = new File(dir, fileName);
		else
			file = new File("");
        // Only this overload records the chosen directory.
        directory = dir;
        return file.getPath();
    }

    /**
     * Shows a file dialog filtered by the given extension and returns the path
     * of the selected file, or an empty path if none was selected.
     */
    public String queryFileName(Frame frame, String dialogTitle, int dialogMode, String extent) {
        fileExtent = extent;
        TomoFileDialog fileDialog =	new TomoFileDialog(frame, dialogTitle, dialogMode, fileExtent);
		String fileName = fileDialog.getFile();
		String dir = fileDialog.getDirectory();
        File file = null;
        if (fileName != null && dir != null)
			file = new File(dir, fileName);
		else
			file = new File("");
        // Cleared so the filter does not carry over into a later query.
        fileExtent = null;
        return file.getPath();
    }

    public void queryFileName() {
        fileExtent = myFile;
        Frame frame = JOptionPane.getFrameForComponent(getThis());
        String fileName = queryFileName(frame, dialogTitle, dialogMode);
        // A cancelled dialog returns new File("").getPath(), which is "", so this returns. Paths
        // shorter than 2 characters are also ignored, and fileExtent stays set until the next
        // query.
        if(fileName == null || fileName.length() < 2) return;
        textField.setText(fileName);
        fileExtent = null;
        // The listener is told only after the text field shows the new path.
        if(listener != null) listener.BrowseButton(fileName, buttonID);
    }
    
    public void setExtention(String extent) {
    	myFile = extent;
    }
    public void setExtentionName(String extent) {
    	myFile = extent;
    }
    public void setExtensionName(String extent) {
    	myFile = extent;
    }
    public JButton getBrowseButton() {
    	return browseButton;
    }
	/**
	 * The null check is needed because the JPanel constructor sets colours before textField
	 * exists. Only the text field is recoloured, not the panel.
	 */
	public void setBackground(Color color) {
		if (textField != null)
			textField.setBackground(color);
	}
	public void setForeground(Color color) {
		if (textField != null)
			textField.setForeground(color);
	}
}
