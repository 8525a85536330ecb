package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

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
 * A panel for limiting the traveltime range of a travel time file.
 */
class CutTimePanel extends FormPanel {
	
	private CutTimeDialog dialog = null;
	private Frame         frame  = null;
	
	/**
	 * xMinField holds the minimum and rangeField the maximum travel time, both in ms according to
	 * their labels.
	 */
	private Field xMinField;
	private Field rangeField;
	
    private FilePanel outputFileBrowsePanel;      // Panel for saving the result file.
    private FilePanel inputFileBrowsePanel;       // Panel for inputting of the travel time file.
   
    private StatusBar statusBar;                  // The status bar.
    private RunPanel  runPanel;                   // The panel for buttons etc.

	/**
	 * Construct a new CutTimePanel.
	 * @param dialog          the parent dialog enclosing this panel.
	 * @param travelTimeFile  the initial input travel time file name.
	 */
	public CutTimePanel(CutTimeDialog dialog, String travelTimeFile) {
		super();
		this.dialog = dialog;
		// The frame is taken from the dialog before init. It later owns the message boxes shown by
		// the worker thread.
		frame       = dialog.getParentFrame();
		
		init(frame, travelTimeFile);
	}


	/**
	 * This function returns the input travel time file name.
	 */
	private String getTravelTimeName() {
		return inputFileBrowsePanel.getFileName();
	}
	

	/**
	 * Initialize the panel.
	 * @param frame           the parent frame which contains this panel.
	 * @param travelTimeFile  the initial travel time file name.
	 */
	private void init(Frame frame, String travelTimeFile) {
	    // Create the grid bag layout for this panel.
	    int row=0;
	
	    // The constraints object is reused for every child because setConstraints stores a copy.
	    // row++ places each component on its own row in column 0.
	    GridBagLayout       		    layout       = new GridBagLayout();
	    GridBagConstraints          c            = new GridBagConstraints();
	
	    ActionListener              l            = null;


	    setLayout(layout);

	    //---------------------------

	    inputFileBrowsePanel = new FilePanel("Input Travel Time File", "Input Travel Time File", FilePanel.LOAD, true, "*.tt");
	    inputFileBrowsePanel.setColumns(30);
	    inputFileBrowsePanel.setFileName(travelTimeFile);

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 1, 0, 10);     // Padding added to top, left and right.
        layout.setConstraints(inputFileBrowsePanel, c);
        add(inputFileBrowsePanel);
        
        //-----------------------------------------
	    
	    xMinField = new Field(Field.LEFT, "Min Travel Time Allowed (ms):   ");
	    xMinField.setColumns(8);

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 1, 0, 10);     // Padding added to top, left and right.
        layout.setConstraints(xMinField, c);
        add(xMinField);

		//-----------------------------------------
        
	    rangeField = new Field(Field.LEFT, "Max Travel Time Allowed (ms):  ");
	    rangeField.setColumns(8);

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 1, 0, 10);      // Padding added to top, left and right.
        layout.setConstraints(rangeField, c);
        add(rangeField);


        //-----------------------------------------

	    outputFileBrowsePanel = new FilePanel("Output Travel Time File", "Output Travel Time File", FilePanel.SAVE, true, "*.tt");
	    outputFileBrowsePanel.setColumns(30);
	    
	    // The output name is prefilled from FileNameManager with the .tt extension the choosers
	    // filter on.
	    String name = FileNameManager.getNewFileName(".tt");
	    outputFileBrowsePanel.setFileName(name);

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.gridwidth  = 1;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 0, 0, 10);     // Padding added to top and right.
        layout.setConstraints(outputFileBrowsePanel, c);
        add(outputFileBrowsePanel);

        //-----------------------------------------
        // Add the panel containing the buttons
        // for activating the program.
        
        runPanel = new RunPanel();
        
        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.gridwidth  = 1;
        c.fill       = c.HORIZONTAL;
        c.anchor     = c.CENTER;
        c.insets     = new Insets(10, 0, 0, 0);       // Padding added to top.
        layout.setConstraints(runPanel, c);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
                close();
            }
        };
        runPanel.getCloseButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	cutTime();
            }
        };
        runPanel.getRunButton().addActionListener(l);

        add(runPanel);

        //-----------------------------------------
        // Add the status bar panel at the bottom.
        
        statusBar = new StatusBar();
        
        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.gridwidth  = 1;
        c.fill       = c.HORIZONTAL;
        c.anchor     = c.CENTER;
        c.insets     = new Insets(10, 0, 0, 0);       // Padding added to top.
        layout.setConstraints(statusBar, c);
        add(statusBar);
		
	}
	
	
	/**
	 * Get the value of the xMax
	 * @return the value of the xMax.
	 */
	public float getxMax() throws InvalidFieldException {
		// Float.valueOf ignores surrounding whitespace and also accepts forms such as "1e3" or
		// "NaN". Empty or other non-numeric text is reported as InvalidFieldException.
		String text = rangeField.getText();
		float val = 0f;
        
		try{
            val=Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
			throw new InvalidFieldException("Max travel Time must be a decimal number.");
        }
        
        return val;
	}
	
	/**
	 * Get the values of the xMin provided by the user.
	 * @return the value of the xMin provided by the user.
	 */
	public float getxMin() throws InvalidFieldException {
		// This uses the same parsing rules as getxMax.
		String text = xMinField.getText();
		float val = 0f;
        
		try{
            val=Float.valueOf(text).floatValue();
        } catch (NumberFormatException nfe) {
			throw new InvalidFieldException("Min travel Time must be a decimal number.");
        }
        
        return val;
	}


    /**
     * Close the panel... dispose the enclosing dialog.
     */
	public void close() {
		dialog.close();
	}



    /**
     * Cut the time.
     */
	public void cutTime() {

	    // Why this is here, check LicenseMgr.validateLicense method!
        if( LicenseMgr.getKey() == 1){
            LicenseMgr.validateLicense();
        }


        // isComplete only validates here. The two times are parsed again inside the thread.
        if (isComplete()==false) {
            String msg = "Unable to process, the input is incomplete.\n\n" +
            getIncompleteReason();

            JOptionPane.showMessageDialog(dialog, msg, "Error",
                  JOptionPane.ERROR_MESSAGE);

            return;
        }


        statusBar.setText("Limiting Traveltime Range...");
        runPanel.getRunButton().setEnabled(false);    // Disable the button so that it can't be pushed before the run is finished.
        
        (new LimitTTimeRange()).start();
	}


    /**
     * A tread for cutting the time.
     */
    private class LimitTTimeRange extends Thread{
    
        /** Specify the name of this thread */
        LimitTTimeRange() {
            super("LimitTTimeRange");
        }
    
        /** Thread entry point. */
        public void run() {
			try{
			    // statusBar is handed to CutTime so that setProgress callbacks from run update
			    // this panel's bar.
			    CutTime cutTime = new CutTime(statusBar);
			    // getxMin and getxMax reread the fields on this thread, so any edit made after
			    // Apply is what the run uses. A parse error here is caught below and shown like
			    // any other exception.
			    int status = cutTime.run(getTravelTimeName(),getOutputFileName(), getxMin(), getxMax());
			    
			    // A nonzero status means the run failed. The native error text is logged and
			    // shown, and no new-file notice is fired.
			    if (status != 0){
			    	statusBar.setText("");
			    	String msg = "Limiting Traveltime Range has been terminated.\n" + CutTime.getErrorMessage();
			        MsgLog.appWrite(msg);
			        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
			    } else {
			        statusBar.setText("");
			    	String msg = "Limiting Traveltime Range has been completed.\n";
			        JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
			        // The notice is fired only after the user closes the completion message, since
			        // showMessageDialog blocks this thread.
			        dialog.firePropertyChange(getOutputFileName());
			    }
			} catch (Exception e) {
			    MsgLog.appWrite(e.getMessage());
			    JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			    return;
			}
            finally {
                // This runs on every path, including the return in the catch. It re-enables Apply
                // and clears any text or progress left by setProgress.
                runPanel.getRunButton().setEnabled(true);
                statusBar.setText("");             // Clear the status bar when the run is complete.
                statusBar.setProgressValue(0);
            }
        }
    }



    /**
     * Get the name of the finally produced output file name.
     * @return the name of the finally produced output file name.
     */
    public String getOutputFileName() {
        return outputFileBrowsePanel.getFileName();
    }


	/**
     * This method checks to see if the panel contains all
     * the required fields.
     * @return true if all required fields are present, false otherwise.
     */
    public boolean isComplete() {
        // Max is checked before min, so when both fields are invalid the max error is reported.
        // Either failure returns before the output file is checked.
        completeChecked = true;
        incompleteReason = "Panel is complete.";
        
    	try{
    	    getxMax();
    	    getxMin();
	    } catch (InvalidFieldException ife){
	    	incompleteReason = ife.getMessage();
	    	return false;	
	    }
        
        if (outputFileBrowsePanel.isComplete() == false) {
            incompleteReason = "Output File name is not valid.\n" +
                               outputFileBrowsePanel.getIncompleteReason();
            return false;
        }

        return true;
    }



    /**
     * A panel containing the buttons for running and terminating the program.
     */
    class RunPanel extends JPanel {
        private JButton      runButton;
        private JButton      closeButton;

        /**
         * Construct the run panel.
         */
        public RunPanel() {
            init();
        }



        /**
         * Initialize the panel.
         */
        private void init() {

            // Create the grid bag constraints for this panel.
            GridBagLayout       		    layout       = new GridBagLayout();
            // Apply sits in column 0 and Close in column 1, with 10 pixels of left padding on
            // Close.
            GridBagConstraints          c            = new GridBagConstraints();

            setLayout(layout);

            //-----------------------------------------

            runButton = new JButton("Apply");
            runButton.setMnemonic('A');
            c.gridx      = 0;
            c.gridy      = 0;
            c.weightx    = 0.0;
            c.weighty    = 0.0;
            c.fill       = c.NONE;
            c.anchor     = c.EAST;
            c.insets     = new Insets(0, 0, 0, 0);

            layout.setConstraints(runButton, c);
            add(runButton);

            //-----------------------------------------

            closeButton = new JButton("Close");
            closeButton.setMnemonic('C');
            c.gridx      = 1;
            c.gridy      = 0;
            c.weightx    = 0.0;
            c.weighty    = 0.0;
            c.fill       = c.NONE;
            c.anchor     = c.EAST;
            c.insets     = new Insets(0, 10, 0, 0);        // Padding to the left.

            layout.setConstraints(closeButton, c);
            add(closeButton);
        }



        /**
         * Get the closeButton component.
         * @return the closeButton component.
         */
        public JButton getCloseButton() {
            return closeButton;
        }



        /**
         * Get the runButton component.
         * @return the runButton component.
         */
        public JButton getRunButton() {
            return runButton;
        }

    } // end of RunPanel class
}
