/*
 * Collects an input travel time file, a statics file and an output travel time file, then applies
 * the statics on a background thread through the native AddStatics.runStatics call. The
 * constructor builds the form in init, stacking the three file panels, the Apply/Close button
 * panel and a status bar one per grid row. Apply goes through ok, which validates with isComplete
 * and only then disables Apply and starts ApplyStaticsThread. That thread reports the outcome,
 * announces the new output file through a property change, and in every case re-enables Apply and
 * resets the status bar.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** 
*   Enter parameters for adding statics.
*/
public class AddStaticsDialog extends Dialog {

    private FilePanel inputFileIBrowsePanel;
    private FilePanel inputFileIIBrowsePanel;
    private FilePanel outputFileBrowsePanel;
    /**
     * Shared by the form and the worker thread: the thread hands it to AddStatics for progress and
     * clears its text and progress value when the run ends.
     */
    private StatusBar statusBar;
    private ActionPanel action;
    /**
     * Parent frame, used as owner of every message dialog shown from ok and from the worker
     * thread.
     */
    private Frame frame;

    /**
     *  Initializes panel.
     *  @param fileName name of input file
     */
    public AddStaticsDialog(Frame parent,String fileName) {
        super(parent,false);
        frame = parent;
        init(fileName);
    }


    /**
     *  Initializes GUI.
     */
    private void init(String fileName) {
        setTitle("Apply Statics");

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        getContentPane().setLayout(layout);
        int row = 0;

        inputFileIBrowsePanel = new FilePanel("Input Travel Time File",
                                              "Input Travel Time File",
                                              FilePanel.LOAD,
                                              true,"*.tt");                          
        inputFileIBrowsePanel.setFileName(fileName);
        
        // Each component takes the next grid row through row++, so the form reads top to bottom in
        // the order of the add calls; weightx 1.0 widens the cell while fill NONE keeps the panel
        // at its preferred size, centred by the anchor.
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10,10,0,10);
        inputFileIBrowsePanel.setColumns(20);
        layout.setConstraints(inputFileIBrowsePanel,c);
        getContentPane().add(inputFileIBrowsePanel);

        inputFileIIBrowsePanel = new FilePanel("Input Statics File",
                                              "Input Statics File",
                                              FilePanel.LOAD,
                                              true,"*.sts");                          
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10,10,0,10);
        inputFileIIBrowsePanel.setColumns(20);
        layout.setConstraints(inputFileIIBrowsePanel,c);
        getContentPane().add(inputFileIIBrowsePanel);

        outputFileBrowsePanel = new FilePanel("Output Travel Time File",
                                              "Output Travel Time File",
                                              FilePanel.SAVE,
                                              true,"*.tt");                          
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Only the last file panel has a bottom inset, and the action panel adds a top inset of
        // 20, which separates the file entries from the buttons.
        c.insets = new Insets(10,10,10,10);
        outputFileBrowsePanel.setColumns(20);
        // The output field starts with a name from FileNameManager for the .tt extension, so the
        // user need not type one.
        String name = FileNameManager.getNewFileName(".tt");
        outputFileBrowsePanel.setFileName(name);
        layout.setConstraints(outputFileBrowsePanel,c);
        getContentPane().add(outputFileBrowsePanel);
        
        action = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20,0,10,0);
        layout.setConstraints(action,c);

        // Close only closes the dialog; Apply goes through ok, which validates before any work
        // starts.
        ActionListener l;
        l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        close();
                    }
                };
        action.getCloseButton().addActionListener(l);

        l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ok();
                    }
                };
        action.getRunButton().addActionListener(l);

        getContentPane().add(action);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0,10,10,10);
        layout.setConstraints(statusBar,c);
        getContentPane().add(statusBar);
    }


    /**
     *  Closes dialog.
     */
    public void close() {
        super.close();
    }


    /**
     *  Checks that all entries are valid,
     *  then generates travel time file.
     */
    public void ok() {
        // isComplete sets incompleteReason as it checks, so the message shown here names the first
        // invalid file panel.
        if (!isComplete()) {
            JOptionPane.showMessageDialog
                (frame, incompleteReason,
                 "Error",
                 JOptionPane.ERROR_MESSAGE);
            return;
        }
        statusBar.setText("Applying Statics ...");
        // Apply is disabled before the worker starts so a second click cannot launch another run
        // while one is in progress; the thread's finally block is where it is enabled again.
        action.getRunButton().setEnabled(false);
        // The native run happens off the event thread, so the event thread is not blocked while
        // the statics are applied.
        new ApplyStaticsThread().start();
    }


    /**
     *  Thread for applying statics to travel times.
     */
    private class ApplyStaticsThread extends Thread {

        ApplyStaticsThread() {
            super("ApplyStaticsThread");
        }

        public void run() {
            try {
                // The status bar is handed to AddStatics so its iterationComplete callback sets
                // progress to iteration/iterationCount, for example 3 of 10 gives 0.3.
                AddStatics as = new AddStatics(statusBar);
                // Arguments follow runStatics' order of statics file, input travel time file,
                // output file; a status of 0 means success.
                int status = as.runStatics(getInputFileIIName(),
                                       getInputFileIName(),
                                       getOutputFileName());
                if (status!=0) {
                    // On failure the status text is cleared before the error dialog, and the
                    // message appends the last error text from the native getErrorMessage.
                    statusBar.setText("");
                    String msg = "Applying Statics has been terminated.\n" 
                               + AddStatics.getErrorMessage();
                    JOptionPane.showMessageDialog
                        (frame, msg, "Error",
                         JOptionPane.ERROR_MESSAGE);
                }
                else {
                    String msg = "Applying Statics has been completed.";
                    JOptionPane.showMessageDialog
                            (frame, msg,
                             "Info",
                              JOptionPane.INFORMATION_MESSAGE);
                    // Only a successful run announces the output file name under New_TravelTime;
                    // with a null old value the event is not suppressed as unchanged.
                    firePropertyChange("New_TravelTime",null,getOutputFileName());
                }
            }
            catch (Exception e) {
                // Any exception from constructing AddStatics or from the native call is shown with
                // its message, and the finally block still restores the controls.
                JOptionPane.showMessageDialog
                    (frame, e.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            finally {
                // Runs after success, failure and exception alike, enabling Apply again and
                // returning the status text and progress to empty and 0.
                action.getRunButton().setEnabled(true);
                statusBar.setText("");
                statusBar.setProgressValue(0);
            }
        }
    }


    /**
     *  Returns the output filename.
     */
    public String getOutputFileName() {
        return outputFileBrowsePanel.getFileName();
    }

  
    /**
     *  Returns the input travel time filename.
     */
    public String getInputFileIName() {
        return inputFileIBrowsePanel.getFileName();
    }

    /**
     *  Returns the input statics filename.
     */
    public String getInputFileIIName() {
        return inputFileIIBrowsePanel.getFileName();
    }

    /**
     *  Returns whether value of all entries are valid.
     */
    public boolean isComplete() {

        // completeChecked and incompleteReason are inherited fields; the reason is reset to a
        // success text on each call and overwritten by the first failing check.
        completeChecked = true;
        incompleteReason = "Panel is complete.";
                                           
        // Checks run in form order and stop at the first incomplete panel, so one reason is
        // reported at a time; what counts as complete is decided by each FilePanel.
        if (!inputFileIBrowsePanel.isComplete()) {
            incompleteReason = "Input travel file name is invalid.\n";
            return false;
        }
        if (!inputFileIIBrowsePanel.isComplete()) {
            incompleteReason = "Input statics file name is invalid.\n";
            return false;
        }
        if (!outputFileBrowsePanel.isComplete()) {
            incompleteReason = "Output file name is invalid.\n";
            return false;
        }
   
        return true;
    }


        /**
         *  Panel with proceed buttons.
         */
        class ActionPanel extends JPanel 
        {
            /**
             * Created in init; the dialog reaches them through the getters to attach its
             * listeners.
             */
            private JButton runButton,closeButton;

            /**
             *  Initialize panel.
             */
            public ActionPanel() {
                init();
            } 
            
            /**
             *  Initialize GUI.
             */
            private void init() {
                GridBagLayout layout = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                setLayout(layout);
                int col = 0;

                // Apply takes the first column and Close the second, 10 pixels to its right
                // through the left inset; A and C are their keyboard mnemonics.
                runButton = new JButton("Apply");
                runButton.setMnemonic('A');
                c.gridx = col++;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.insets = new Insets(0,0,0,0);
                layout.setConstraints(runButton,c);
                add(runButton);
            
                closeButton = new JButton("Close");
                closeButton.setMnemonic('C');
                c.gridx = col++;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.insets = new Insets(0,10,0,0);
                layout.setConstraints(closeButton,c);
                add(closeButton);
            } 
        
            public JButton getCloseButton() {
                return closeButton;
            }
           
            public JButton getRunButton() {
                return runButton;
            } 
        }
}
