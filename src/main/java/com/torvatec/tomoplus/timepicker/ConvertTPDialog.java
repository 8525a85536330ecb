package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Class define a dialog is used to Import Picks to Project File
 * 
 */
public class ConvertTPDialog extends JDialog {

    private TimePickerView view;
    private Frame parent;
    public InputPanel input;
    private ActionPanel action;
    private JRadioButton r1Btn;
    private JRadioButton r2Btn;
    public JButton okButton;
    private JButton cancelButton;
    private StatusBar statusBar;
    
    /**
     * Construct an ConvertTPDialog with specified Time Picker View and frame 
     * 
     * @param view a Time Picker View
     * @param parent a frame 
     */
    public ConvertTPDialog(TimePickerView view, Frame parent) {
        // Modal, so the parent frame is blocked while the dialog is open.
        super(parent, true);
        setTitle("Import Picks to Project");
        this.view = view;
        this.parent = parent;
        init();
        
        // FileNameManager.projectName takes priority over the view document's project file.
        if (FileNameManager.projectName != null) {
	        input.projectFile.setFileName(FileNameManager.projectName);
        }else if (view.doc.projectFileName != null) {
	        input.projectFile.setFileName(view.doc.projectFileName);
        }
    }

    /**
     * Create user interface
     */
    private void init() {
        Container contentPane = getContentPane();

        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Input panel
        input = new InputPanel(this);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(input, c);
        contentPane.add(input);
        
        // Selected by default; it makes getRemovePickedTime return true, so all picks are cleared
        // before import.
        r1Btn = new JRadioButton("Replace All Existing Picks",true);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        contentLayout.setConstraints(r1Btn, c);
        contentPane.add(r1Btn);
        
        // Keeps existing picks on traces for which the file gives no non-negative time.
        r2Btn = new JRadioButton("Replace with New Picks");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 10, 10);
        contentLayout.setConstraints(r2Btn, c);
        contentPane.add(r2Btn);
        
        ButtonGroup g = new ButtonGroup();
        g.add(r1Btn);
        g.add(r2Btn);
        
        // Action panel
        action = new ActionPanel();
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(action, c);
        contentPane.add(action);

        // Button
        okButton = action.getOkButton();
        cancelButton = action.getCancelButton();

        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(l);

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(l);

        // Progress bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 0, 0);
        contentLayout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * Get Remove Picked-Time
     */
    public boolean getRemovePickedTime() {
    	// True means ConvertTP clears every pick before applying the file.
    	return r1Btn.isSelected();
    }
    
    /**
     * Get Progress Bar
     */
    public StatusBar getStatusBar() {
    	return statusBar;
    }
    
    /**
     * Get name of travel time file
     * 
     */
    public String getTravelTimeFileName() {
        return input.getTravelTimeFile();
    }

    /**
     * Get project file name
     * 
     */
    public String getProjectFileName() {
        return input.getProjectFile();
    }

    /**
     * Perform when user click OK button
     * 
     */
    public void ok() {
        if (!isComplete()) {
            return;
        }

        doConvert();
    }

    /**
     * Perform when user click Close button
     * 
     */
    public void cancel() {
        setVisible(false);
        dispose();
    }

    /**
     * Check if user had entered infomations
     * 
     * @return True if user had entered infomations and vice versa
     */
    public boolean isComplete() {
        String travelTimeFile = getTravelTimeFileName();
        String projectFile = getProjectFileName();
        // Only a null name counts as missing.
        if (travelTimeFile == null || projectFile == null) {
            String msg = "The input is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Start the import in a background thread
     * 
     */
    private void doConvert() {
        // File names are read at click time; the remove option is read when the thread starts.
        // Apply is off from the click on, so a second click cannot start a second import.
        okButton.setEnabled(false);
        RunTask task = new RunTask(input.getTravelTimeFile(), input.getProjectFile(), parent, view, this);
        task.start();
    }
    
    /**
     * Class define a run task thread is used to convert travel time file
     */
    private class RunTask extends Thread {

        String timeFile, projectFile;
        Frame frame;
        TimePickerView view; ConvertTPDialog parent;

        public RunTask(String timeFile, String projectFile, Frame frame,
                        TimePickerView view, ConvertTPDialog parent) {
            this.timeFile = timeFile;
            this.projectFile = projectFile;
            this.frame = frame;
            this.view = view;
            this.parent = parent;
        }

        public void run() {
            // This dialog is passed to ConvertTP as its parent, so an unrecognised file type
            // disposes it.
            ConvertTP convertTimePick
                    = new ConvertTP(timeFile, projectFile, frame, view, parent, parent.getStatusBar(), parent.getRemovePickedTime());

            // Disable the button
            okButton.setEnabled(false);
            
            // The same status bar is given to ConvertTP for progress.
            statusBar.setText("Importing Picks to Project ...");

            // Import picks from the travel time file
            convertTimePick.run();

            // Enable the button
            okButton.setEnabled(true);
 
            // Closes the dialog after every run, whether the import succeeded or failed.
            parent.cancel();
        }
    }


    /**
     * Class define a panel is used to input information for converting travel time file
     */
    class InputPanel extends JPanel {

        FilePanel travelTimeFile, projectFile;

        /**
         * Contruct an InputPanel
         * 
         */
        public InputPanel(JDialog dialog) {
            init();
        }

        /**
         * Create UI
         */
        private void init() {
            // Set layout
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int row = 0;

            // Travel time file
            travelTimeFile = new FilePanel("Input Travel Time File", "Input Travel Time File", FilePanel.LOAD, true, "*.tt;*.3dtt;*.3dttb");
            travelTimeFile.setColumns(28);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(travelTimeFile, c);
            add(travelTimeFile);
            
            // Project file
            projectFile = new FilePanel("Input Existing Project File", "Input Project File", FilePanel.LOAD, true, "*.prj");
            projectFile.setColumns(28);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 0, 0, 0);
            layout.setConstraints(projectFile, c);
            add(projectFile);
            
        }

        /**
         * Get name of travel time file
         * 
         */
        public String getTravelTimeFile() {
            return travelTimeFile.getFileName();
        }

        /**
         * Get project file name
         * 
         */
        public String getProjectFile() {
            return projectFile.getFileName();
        }
    }

    /**
     * Class define a panel is used to action perform
     */
    class ActionPanel extends JPanel {

        private JButton cancelButton;
        private JButton okButton;

        /**
         * Contruct an Action panel
         */
        public ActionPanel() {
            init();
        }

        /**
         * Create UI
         */
        private void init() {
            // Set layout
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Add ok Button
            okButton = new JButton("Apply");
            okButton.setMnemonic('C');
            int col = 0;
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(okButton, c);
            add(okButton);

            cancelButton = new JButton("Close");
            cancelButton.setMnemonic('C');
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }

        /**
         * Get cancel button
         */
        public JButton getCancelButton() {
            return cancelButton;
        }

        /**
         * Get ok button
         */
        public JButton getOkButton() {
            return okButton;
        }
    }
}
