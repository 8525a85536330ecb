/*
 * Collects an input travel time file, an output file name and a maximum source–receiver distance.
 * On Apply, it runs either the reciprocal-error calculation (type 1) or reciprocal-time creation
 * (any other type) on a background thread. Apply calls reciprocity(), which validates the form
 * through ReciprocityPanel.isComplete() and shows the failure reason, or calls start() to disable
 * Apply and launch RunTask. RunTask picks the engine by type, sends progress to the status bar,
 * reports the outcome in a message dialog, and in its finally block re-enables Apply and clears
 * the status bar. Only a successful reciprocal-time run fires the "New_TravelTime" property change
 * with the output file name.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for calculating reciprocal errors or creating reciprocal times.
 */
class ReciprocityDialog extends JDialog  {

	TravelTimeView view;
    private ActionPanel actionPanel;
	private ReciprocityPanel reciprocityPanel;
	private String inputFileName;
	private Frame frame;
	/**
	 * Selects the engine in RunTask.run: 1 runs Reciprocity, any other value runs Recipdat; it
	 * also picks the title.
	 */
	private int type;
	private StatusBar statusBar;
	private boolean completeChecked;
	
	/**
	 * Create reciprocity dialog 
	 * @param view: TravelTimeView
	 * @param frame: Parent frame
	 * @param inputFileName: Input travel time file name
	 * @param type: Reciprocal errors (1) or reciprocal times (otherwise)
	 */
	public ReciprocityDialog(TravelTimeView view, 
							 Frame frame, 
							 String inputFileName,
							 int type) {
		// A false modal flag makes the dialog non-modal, so the parent frame stays usable while
		// RunTask works.
		super(frame, false);
		this.view = view;
		
		this.inputFileName = inputFileName;
		this.frame = frame;
		this.type = type;
		
		if (type == 1)
			setTitle("Calculate Reciprocal Errors");
		else
			setTitle("Create Reciprocal Times");
		// init() needs frame and inputFileName already assigned, because ReciprocityPanel is built
		// from them.
		init();
	}

	/**
	 * These getters read the panel's current field contents at call time, so edits the user makes
	 * after construction are what RunTask passes to the engines.
	 */
	public String getIncompleteReason() {
		return reciprocityPanel.getIncompleteReason();
	}
	
	public String getOutputFileName() {
		return reciprocityPanel.getOutputFileName();
	}

	public String getInputFileName() {
		return reciprocityPanel.getInputFileName();
	}
		
	/**
	 * Gives 0 after showing a message when the distance text is not a number.
	 */
	public float getdmax() {
		return reciprocityPanel.getdmax();
	}
	
	/**
	 * Create this panel.
	 */
	private void init() {
		                	    
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        
        actionPanel = new ActionPanel();
        reciprocityPanel = new ReciprocityPanel(frame, inputFileName);
        
        // Row 0 holds the form and takes all extra space in both directions (weights 1.0, fill
        // BOTH).
        c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
	    c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
	    layout.setConstraints(reciprocityPanel, c);
	    contentPane.add(reciprocityPanel); 

	    // Row 1 keeps the buttons at their preferred size, centred with 10 px margins.
	    c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
	    c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
	    layout.setConstraints(actionPanel, c);
	    contentPane.add(actionPanel);
	    
	    // Row 2 stretches the status bar horizontally; the constraint object is reused, so every
	    // field that matters is set again here.
	    statusBar = new StatusBar();
        
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar); 

        // Apply runs validation and then the task; Close hides and disposes the dialog.
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reciprocity();
            }
        };
        this.actionPanel.getOkButton().addActionListener(l);
        
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        this.actionPanel.getCancelButton().addActionListener(l);        
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public boolean isComplete() {
    	    	
    	// The flag is set before delegating, so it is true after any validation attempt, whatever
    	// the result.
    	completeChecked = true;
    	return reciprocityPanel.isComplete();
    }

    private void reciprocity() {
    	    	
    	// Validation happens on the event thread before any worker is created; a failed check
    	// shows the panel's reason and starts nothing.
    	if (!isComplete()) {
			JOptionPane.showMessageDialog(frame, getIncompleteReason(), "Error",
		    							  JOptionPane.ERROR_MESSAGE);
			return;
		}	
    	
    	start();
	}

	/**
	 * Start reciprocity.
	 */
	public void start() {
				
		// Disabling Apply stops a second concurrent run; RunTask's finally block is the only place
		// that enables it again.
		actionPanel.getOkButton().setEnabled(false);
		RunTask runTask = new RunTask();
		runTask.start() ;						
	}

	class RunTask extends Thread implements Reciprocity.IterationListener {
		
		/**
		 * Constructor
		 */
		public RunTask() {
			
		}
		
		@Override
		public void run() {
			
			try {
			    			    
			    // A 100 ms pause comes before the work; an interruption of this sleep is ignored.
			    try {Thread.sleep(100);} catch(Exception e) {}
			   			   			        
		        if (type == 1) {
		        	
		        	statusBar.setText("Calculating Reciprocal Errors ...");
		        	
		        	Reciprocity runner = new Reciprocity() ;
		        	
			        runner.addIterationListener(this);
			        
			        // A non-zero status means failure, and the engine's error text is added to the
			        // message; zero means success.
			        int status = runner.run(getInputFileName(), getOutputFileName());
			        
			        if (status != 0) {
			        	// The native error text is trimmed and followed by " !", then logged
			        	// through MsgLog and shown.
			        	String msg = "Calculating Reciprocity errors has been terminated.\n" 
			        		          + runner.getErrorMessage().trim() + " !";
				    	MsgLog.appWrite(msg);				    	
				        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
				        			    
				    } else {
				    	
		    		    String msg = "Calculating Reciprocity errors has been completed.\n\n";
					    // The pair count is read from the same runner instance, after a successful
					    // run.
					    int nrp =  runner.getNumRecPair();
					    msg += "Number of reciprocal pairs found: " + nrp + "\n";				    
					    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);				
					    
					}							        	
		        	
		        } else {
		        	
		        	statusBar.setText("Creating Reciprocal Times ...");
		        			        	
		        	// Recipdat receives the status bar so it can report its own progress during
		        	// the run.
		        	Recipdat recip = new Recipdat(statusBar);
		        	
		        	int status = recip.run(getInputFileName(), getOutputFileName());		        
		        	
		        	if (status != 0) {
			        	statusBar.setText("");
			        			        	
			        	String msg = "Creating Reciprocal Times has been terminated.\n";
				    	MsgLog.appWrite(msg);				    	
				        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
				        			    
				    } else {
				    	
				    	statusBar.setText("");		    			        	
				    	
		    		    String msg = "Creating Reciprocal Times has been completed.\n\n";
					    // Unlike the Reciprocity path, the pair count comes from a static call on
					    // Recipdat.
					    int nrp =  Recipdat.getNumRecPair();
					    msg += "Number of reciprocal pairs found: " + nrp + "\n";				    
					    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);				
		        	
					    // Listeners learn of the new travel time file only here, after a
					    // successful reciprocal-time run.
					    firePropertyChange("New_TravelTime", null, getOutputFileName());
					}			        	
		        }
		        
		    } catch (Exception e) {

		    	// Any exception from either path is logged and shown with its message, which may
		    	// be null.
		    	MsgLog.appWrite(e.getMessage());

		        JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		        
		    } finally {

				// The finally block runs on success, failure and exception alike, so Apply is
				// always restored and the progress bar reset to 0.
				actionPanel.getOkButton().setEnabled(true);			
								
		        statusBar.setProgressValue(0f);	        
		        statusBar.setText("");
		    }			
		}

		/**
		 * Notify iterationListener of a completed iteration.
		 */
		@Override
		public void iterationComplete(int iteration, int sum) {
															        
		    // Progress is a fraction: iteration 5 of sum 20 gives 0.25. With sum 0, float division
		    // yields NaN or Infinity instead of throwing.
		    statusBar.setProgressValue((float)iteration/(float)sum);	
		}		
	}

	class ActionPanel extends JPanel {
        
        private JButton cancelButton;
        private JButton okButton;
        
        public ActionPanel() {
        	
        	init();
        }
        
        /**
	     * Create and layout this panel.
		 */			
		private void init() {
			
			GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Apply and Close sit at columns 0 and 1, because col++ hands out 0 and then 1.
            this.okButton = new JButton("Apply");
            this.okButton.setMnemonic('A');
            
            int col = 0;

            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0 ;
            c.weighty = 0.0 ;
            c.fill = GridBagConstraints.NONE ;
            c.anchor = GridBagConstraints.EAST ;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(this.okButton, c);
            add(this.okButton);            
            
            
            this.cancelButton = new JButton("Close");
            this.cancelButton.setMnemonic('C');
            
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0 ;
            c.weighty = 0.0 ;
            c.fill = GridBagConstraints.NONE ;
            c.anchor = GridBagConstraints.EAST ;
            // The 10 px left inset separates Close from Apply.
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(this.cancelButton, c);
            add(this.cancelButton);
            
		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public JButton getOkButton() {
			return okButton;
		}
    }
	
    /**
     * Holds the input file, distance and output file fields, and decides whether they are complete
     * enough to run.
     */
    class ReciprocityPanel extends FormPanel {
    	
    	private Frame parentFrame;
    	private FilePanel inputField;
        private FilePanel outputField;
        private JLabel label;
        private Field dmax;
        
        private String fileName;
    	    	
    	/**
    	 * Constructor
    	 * @param parentFrame: Parent frame
    	 * @param fileName: Input travel time file name
    	 */
    	public ReciprocityPanel(Frame parentFrame, String fileName) {
    		
    		this.parentFrame = parentFrame;    		    	
    		this.fileName    = fileName;
    		
    		init();
    	}

    	public String getOutputFileName() {
    		
	    	return outputField.getFileName();
	    }

    	public String getInputFileName() {
    		
	    	return inputField.getFileName();
	    }
    	
	    /**
	     * Parses the distance text; on a parse failure it shows "Wrong Input Data" and returns 0.
	     */
	    public float getdmax() {
	    	float f = 0f;
	    	try {
	    		
	    		f = Float.valueOf(dmax.getText()).floatValue();	    		
	    		
	    	} catch (Exception e) {
	    		
	    		JOptionPane.showMessageDialog(null, "Wrong Input Data");
	    	}		    	
	    	
	    	return f;
	    }
    	
    	/**
    	 * Create and layout this panel.
    	 */
    	private void init() {
    		
    		GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Input panel

            inputField = new FilePanel("Input Travel Time File", "Input Travel Time File", JFileChooser.OPEN_DIALOG,
                    true,
                    "*.tt");
            inputField.setColumns(30);
            // The input field starts with the file name given to the dialog.
            inputField.setFileName(fileName);
            
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0 ;
            c.weighty = 0.0 ;
            c.fill = GridBagConstraints.HORIZONTAL ;
            c.anchor = GridBagConstraints.NORTHWEST ;
            c.insets = new Insets(10, 0, 0, 10);
            layout.setConstraints(inputField, c);
            add(inputField);
            
            JLabel label = new JLabel("Max Distance Between Source and Receiver Pair: ");
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(20, 0, 0, 10);
            layout.setConstraints(label, c);
            
            try {
            	dmax = new Field(null,null);
            }
            catch (Exception e) {
            	
            }
            
            dmax.setColumns(5);
            // The distance field starts at 10, so the numeric check passes unless the user edits
            // it.
            dmax.setText("10");
            
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(14, 270, 0, 10);
            layout.setConstraints(dmax, c);

            // Output panel

            outputField = new FilePanel("Output File", "Output File", JFileChooser.SAVE_DIALOG,
                                        true,
                                        "*.tt");
            outputField.setColumns(30);
            
            // The output field starts with a name from FileNameManager.getNewFileName for the
            // ".tt" extension.
            String name = FileNameManager.getNewFileName(".tt");
            outputField.setFileName(name);
            
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(13, 0, 0, 10);
            layout.setConstraints(outputField, c);
            add(outputField);
    	}
	    
    	@Override
    	public boolean isComplete() {
			
			// The generic reason is replaced by a specific one when the input or output check
			// fails. The checks run in order: input file, then output name, then distance.
			incompleteReason = "Panel is incomplete";
			
			if (!inputField.isComplete()) {
				
			    incompleteReason = "Input " + inputField.getIncompleteReason();
			    return false;

			}
			
			String outputName = getOutputFileName();
			
			if (outputName == null) {
				
				incompleteReason = "Output travel time file name must be specified.";
				return false;
			}
			
			try {
				  
				  // The parsed value is thrown away; parsing only checks that the text is numeric,
				  // and null text also ends in the catch.
				  Float.valueOf(dmax.getText()).floatValue();
				  			
			} catch (Exception e) {
				
				// A non-numeric distance leaves the reason as "Panel is incomplete", which is what
				// the error dialog then shows.
				return false;
			}		    			        

			return true;
		}
    }
}
