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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel for removing shot data from a travel time file.
 */
class CutShotPanel extends FormPanel{
	
	/**
	 * This panel fills idArray and number when validated, and its worker thread passes them with
	 * the two file names to RmShots. It also fires the output name through the dialog after a
	 * successful run.
	 */
	private CutShotDialog dialog = null;
	private Frame         frame  = null;
	
	  //=================================================
	  // Components on the panel
	
	private JLabel        label;
	
	private Field ksidField;
    private FilePanel outputFileBrowsePanel;      // Panel for saving the result file.
    private FilePanel inputFileBrowsePanel;       // Panel for inputting of the travel time file.


	/**
	 * Only getVal writes these two fields, and isComplete calls getVal. The worker thread reads
	 * them later without parsing again, so they hold the text as it was when Apply was validated.
	 */
	private int[] idArray;
	private int number;
    
    private StatusBar statusBar;                  // The status bar.
    private RunPanel  runPanel;                   // The panel for buttons etc.

	/**
	 * Construct a new CutShotPanel.
	 * @param dialog          the parent dialog enclosing this panel.
	 * @param travelTimeFile  the initial input travel time file name.
	 */
	public CutShotPanel(CutShotDialog dialog, String travelTimeFile) {
		super();
		this.dialog = dialog;
		// The parent frame is read from the dialog before init. It later owns the message boxes
		// the worker thread shows.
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
	
	    // One GridBagConstraints object is reused for every child. setConstraints stores a copy,
	    // so each change affects only the components set after it. row++ gives every component its
	    // own row in column 0.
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
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 0, 0, 10);     // Padding added to top and right.
        layout.setConstraints(inputFileBrowsePanel, c);
        add(inputFileBrowsePanel);
        
        //-----------------------------------------
        

	    ksidField = new Field(Field.LEFT, "Shots To Be Removed:  ");
	    ksidField.setColumns(10);

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 1, 0, 10);     // Padding added to top, left and right.
        layout.setConstraints(ksidField, c);
        add(ksidField);
        
        label = new JLabel("( List Shot IDs, for example: 10,15,26 )");        
        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 1, 0, 10);     // Padding added to top, left and right.
        layout.setConstraints(label, c);
        add(label);


        //-----------------------------------------

	    outputFileBrowsePanel = new FilePanel("Output Travel Time File", "Output Travel Time File", FilePanel.SAVE, true, "*.tt");

        c.gridx      = 0;
        c.gridy      = row++;
        c.weightx    = 1.0;
        c.weighty    = 0.0;
        c.gridwidth  = 1;
        c.fill       = c.NONE;
        c.anchor     = c.WEST;
        c.insets     = new Insets(10, 0, 0, 10);     // Padding added to top and right.

	    outputFileBrowsePanel.setColumns(30);
	    // The output name is prefilled from FileNameManager with the same .tt extension both file
	    // choosers filter on.
	    String name = FileNameManager.getNewFileName(".tt");
	    outputFileBrowsePanel.setFileName(name);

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

        // Apply runs cutShot on the event thread. The removal itself happens on RemoveShotThread.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	cutShot();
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
	 * Set the values of the shotIDs we want to remove.
	 * @param data the shot IDs as Integer values.
	 */
	public void setShotID(Vector data) {
		// Builds the comma list that getVal parses back. For example, IDs 10, 15 and 26 give
		// "10,15,26". Every element must be an Integer or the cast throws ClassCastException. An
		// empty Vector leaves the field empty.
		StringBuffer shotID=new StringBuffer();
		
		for (int i=0; i< data.size(); i++){
			Integer  ID = (Integer) data.get(i);
			int id = ID.intValue();
			
			if (i > 0)
			    shotID.append(",");

			shotID.append(id);
		}
		
		ksidField.setText(shotID.toString());
	}
	
	/**
	 * Parse the comma separated shot IDs provided by the user.
	 * @throws InvalidFieldException if an ID is missing or not an integer.
	 */
	public void getVal() throws InvalidFieldException {
		
		String text = ksidField.getText().trim();
		
        int k=0;
        int start=0;

		// The array is sized by counting commas first: n commas mean n+1 slots.
		number = 1;
		for (int i=0; i<text.length(); i++){
			if (text.charAt(i) == ',')
				number++;
		}


		idArray = new int[number];

		// A token ends at a comma or at the last character of the text, and whitespace is never a
		// cut point. For "10,15,26" the commas at 2 and 5 cut "10" and "15", and the last index 7
		// cuts "26" from index 6 to the end.
		for (int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			if (Character.isWhitespace(c))
                continue;
			
			if (c != ',' &&
			 	i != text.length() -1 )
			    continue;

		    String s;
			if (c == ',')             
				s = text.substring(start, i);
			else
				s = text.substring(start);
			
			int val;		
			try {
			     // Any token parseInt rejects becomes InvalidFieldException, which isComplete
			     // records as the incomplete reason.
			     val=Integer.parseInt(s);
		    } catch (NumberFormatException nfe) {
		        throw new InvalidFieldException("Wrong Input data");
		    }
			
			idArray[k] = val;				
			k++;
			// The next token starts just after the comma.
			start = i+1;
			
		}

		if (k < number)
		    throw new InvalidFieldException("Wrong Input data");
	}


    /**
     * Close the panel... dispose the enclosing dialog.
     */
	public void close() {
		dialog.close();
	}



    /**
     * Cut the shots.
     */
	private void cutShot() {

		// Why this is here, check LicenseMgr.validateLicense method!
        if( LicenseMgr.getKey() == 1){
            LicenseMgr.validateLicense();
        }

        // isComplete must run before the thread starts, because it is what fills idArray and
        // number for RmShots.
        if (isComplete()==false) {
            String msg = "Unable to process, the input is incomplete.\n\n" +
            getIncompleteReason();

            JOptionPane.showMessageDialog(dialog, msg, "Error",
                  JOptionPane.ERROR_MESSAGE);

            return;
        }

        statusBar.setText("Removing Shots ...");
        
        runPanel.getRunButton().setEnabled(false);    // Disable the button so that it can't be pushed before the run is finished.
        (new RemoveShotThread()).start();
	}


    /**
     * A tread for removing shots.
     */
    private class RemoveShotThread extends Thread{
    
        /** Specify the name of this thread */
        RemoveShotThread() {
            super("RemoveShotThread");
        }
    
        /** Thread entry point. */
        public void run() {
            try{
                RmShots removeShot = new RmShots(statusBar);
                // number is the count of entries passed with idArray. Both come from the last
                // isComplete call, not from the field as it is now.
                int status = removeShot.run(getTravelTimeName(), getOutputFileName(), number, idArray);
                
                // A nonzero status means the run failed. The message is logged and shown, and no
                // new-file notice is fired.
                if (status != 0){
                	statusBar.setText("");
                	String msg = "Removing Shots has been terminated.\n" + CutTime.getErrorMessage();
                    MsgLog.appWrite(msg);
                	JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    statusBar.setText("");    	
                    String msg = "Removing Shots has been completed.\n";
            	    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            	    // showMessageDialog blocks this thread until the user dismisses it. Listeners
            	    // therefore hear about the new file only after the completion message is
            	    // closed.
            	    dialog.firePropertyChange(getOutputFileName());
                }
            } catch (Exception e) {
                MsgLog.appWrite(e.getMessage());
                JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            finally {
                // This runs on success, failure and exception alike, including after the return in
                // the catch, so Apply is always enabled again once a run ends.
                runPanel.getRunButton().setEnabled(true);
                statusBar.setProgressValue(0);      // Clear the progress bar when the run is complete.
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
        // Each call resets the reason, and the first failure overwrites it. Shot IDs are checked
        // before the output file, so their error is the one reported when both are wrong.
        completeChecked = true;
        incompleteReason = "Panel is complete.";
        
    	try{
    	    getVal();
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
        /**
         * Apply sits in column 0 and Close in column 1, with 10 pixels of left padding on Close.
         */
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
