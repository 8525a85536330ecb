/*
 * Provides a dialog that collects the input gathers, output statics, mode, iteration count and
 * maximum time shift for a refraction stack residual run, and then starts it on a background
 * thread. The constructor builds the menu and the form and restores the last saved parameters.
 * Unless buttonType is 3, it also queues a quiet attempt to display the existing CSG and CRG stack
 * files. OK validates the fields, writes them to two .parm files and starts a RunTask. That task
 * drives RefractionStackResidualApp, serves as its IterationListener to update the status bar, and
 * sends display requests to the caller's Listener. The Listener must be set through addListener
 * before any display path runs.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RefractionStackResidualDialog extends JDialog {
	private JRadioButton automaticRBtn, interactiveRBtn;
	private FilePanel 	inputFileBrowsePanel, outputFileBrowsePanel;
	private JTextField 	iterationField, maxTimeShiftField;
	private StatusBar 	statusBar;
	/**
	 * Receives every display request. showSegy(String,String), RunTask.run and RunTask.updateStack
	 * call it without a null check.
	 */
	private Listener 	listener;
	
	public void addListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Parameters are loaded before the output name is set, so when getNewFileName returns a name
	 * it replaces the output name restored from the .parm file.
	 */
	public RefractionStackResidualDialog(Frame parent, int buttonType) {
		super(parent, false);
		
		setTitle("Refraction Stack Residual");
		setMenu();
		init();
		pack();
		
		loadParameters(FileNameManager.getFileName("_stats_refraction_stack_residual.parm"));
		String outputFile = FileNameManager.getNewFileName("_res.sts");
		if (outputFile != null)
			this.outputFileBrowsePanel.setFileName(outputFile);
		
		// Put off until the constructing event is done, so the listener the caller sets through
		// addListener is in place before the display thread starts and uses it.
		if (buttonType != 3)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {	autoShowSegy();	}
			});
	}
	
	/**
	 * Save Parameters As runs through the same validation as OK, by way of save and ok(false).
	 */
	private void setMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
	  JMenu file = new JMenu("File");
	  mb.add(file);
		
		JMenuItem showItem = new JMenuItem("Open CSG and CRG Stack File");
		file.add(showItem);
		file.addSeparator();
		
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		file.add(loadItem);
		JMenuItem saveItem = new JMenuItem("Save Parameters As");
		file.add(saveItem);
		file.addSeparator();
		
		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);
		
		ActionListener l;
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	showSegy();
	        }
	    };
		showItem.addActionListener(l);
		
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	load();
	        }
	    };
		loadItem.addActionListener(l);
		
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	save();
	        }
	    };
	    saveItem.addActionListener(l);
	    
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	close();
	        }
	    };
		exitFile.addActionListener(l);
	}
	
	private void init() {
		Container contentPane = getContentPane();
		
		GridBagLayout   layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		// Each visual line is one grid row in column 0. A second control on the same line reuses
		// that row and is pushed right by a larger left inset instead of taking a second column,
		// and only that second control advances row.
		int row = 0;
		automaticRBtn = new JRadioButton("Automatic");
		// Automatic is the starting mode, which matches the text fields being enabled when they
		// are created.
		automaticRBtn.setSelected(true);
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(automaticRBtn, c);
		contentPane.add(automaticRBtn);
		
		ActionListener l;
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	automaticOn();
	        }
	    };
		automaticRBtn.addActionListener(l);
		
		interactiveRBtn = new JRadioButton("Interactive");
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(interactiveRBtn, c);
		contentPane.add(interactiveRBtn);
		
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	interactiveOn();
	        }
	    };
		interactiveRBtn.addActionListener(l);
		
		// The group only makes the two choices exclusive. Field enabling is done by the action
		// listeners, which also fire from doClick in loadParameters.
		ButtonGroup group = new ButtonGroup();
		group.add(automaticRBtn); group.add(interactiveRBtn);
		
		inputFileBrowsePanel = new FilePanel("Input Refraction LMO Gathers", "Input Refraction LMO Gathers", 0, true, "*.sgy");
		inputFileBrowsePanel.setColumns(26);
		c.gridx = 0; c.gridy=row++; c.weightx=1; c.weighty = 0; c.gridwidth = 1; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputFileBrowsePanel, c);
		contentPane.add(inputFileBrowsePanel);
		
		JLabel label = new JLabel("Iterations : ");
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		iterationField = new JTextField();
		iterationField.setColumns(6);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(iterationField, c);
		contentPane.add(iterationField);
		
		label = new JLabel("Max Time Shift (ms): ");
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		maxTimeShiftField = new JTextField();
		maxTimeShiftField.setColumns(6);
		c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(maxTimeShiftField, c);
		contentPane.add(maxTimeShiftField);
		
		outputFileBrowsePanel = new FilePanel("Output Residual Statics", "Output Residual Statics", 1,  true, "*.sts");
		outputFileBrowsePanel.setColumns(26);
		c.gridx = 0; c.gridy=row++; c.weightx=1; c.weighty = 0; c.gridwidth = 1; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputFileBrowsePanel, c);
		contentPane.add(outputFileBrowsePanel);
		
		ActionPanel action = new ActionPanel();
		c.gridx = 0; c.gridy=row++; c.weightx=0; c.weighty = 0; c.gridwidth = 1; c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(action, c);
		contentPane.add(action);
		
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	close();
	        }
	    };
		action.getCancelButton().addActionListener(l);
		
		l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	ok(true);
	        }
	    };
		action.getOkButton().addActionListener(l);
		
		statusBar = new StatusBar();
		c.gridx = 0; c.gridy=row++; c.weightx=0; c.weighty = 0; c.gridwidth = 1; c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}
	
	private void automaticOn() {
		iterationField.setEnabled(true);
		maxTimeShiftField.setEnabled(true);
	}
	
	/**
	 * The iteration and time shift fields are only disabled here. ok still reads them in
	 * interactive mode and still requires a positive iteration count.
	 */
	private void interactiveOn() {
		iterationField.setEnabled(false);
		maxTimeShiftField.setEnabled(false);
	}
	
	/**
	 * When no input name is set, this asks for a *_stack.sgy file and removes its _csg_stack or
	 * _crg_stack suffix to get the input name, so that a chosen "line_csg_stack.sgy" becomes
	 * "line.sgy".
	 */
	private void showSegy() {
		String inFileName = inputFileBrowsePanel.getFileName();
		if (inFileName == null) {
			TomoFileDialog fileDialog = new TomoFileDialog(this, "Load SEGY File", FileDialog.LOAD, "*_stack.sgy");
	        String fileName = fileDialog.getFileName();
	        if (fileName == null || fileName.length() < 1) return;
	        
	        if (fileName.contains("_csg_stack.sgy"))
	        	inFileName = fileName.replace("_csg_stack.sgy", ".sgy");
	        else if (fileName.contains("_crg_stack.sgy"))
	        	inFileName = fileName.replace("_crg_stack.sgy", ".sgy");
		}
        
        String outFileName = this.outputFileBrowsePanel.getFileName();
        // Falls back to a name built from the input name with the _res.sts suffix.
        if (outFileName == null)
        	outFileName = FileNameManager.getFileName(inFileName, "_res.sts");
        
        // The existence check and the display run on a separate thread, and the dialog closes
        // right away without waiting for that thread.
        RunShowSegyTask task = new RunShowSegyTask(inFileName, outFileName);
        task.start();
       
		close();
	}
	
	/**
	 * Runs silently on the event thread just after construction. It starts only when both names
	 * are set and both stack files already exist; no error is shown otherwise.
	 */
	private void autoShowSegy() {
		// Nothing is shown here unless both names are set and both derived stack files exist.
		String inFileName = inputFileBrowsePanel.getFileName();
		if (inFileName == null)
			return;
		
        String outFileName = this.outputFileBrowsePanel.getFileName();
        if (outFileName == null)
        	return;
        
        // Both stack file names come from the input name plus a fixed suffix, the same rule used
        // by showSegy(String,String) and RunTask.updateStack.
        String segyFileName1 = FileNameManager.getFileName(inFileName, "_csg_stack.sgy");
        String segyFileName2 = FileNameManager.getFileName(inFileName, "_crg_stack.sgy");
        
        File file1 = new File(segyFileName1);
        File file2 = new File(segyFileName2);
        if (!file1.exists()) return;
        if (!file2.exists()) return;
        
        RunShowSegyTask task = new RunShowSegyTask(inFileName, outFileName);
        task.start();
	}
	
	/**
	 * Carries the two names onto a new thread and calls showSegy(String,String) from it.
	 */
	private class RunShowSegyTask extends Thread	{
		String inFileName, outFileName;
		
		public RunShowSegyTask(String inFileName,
				  			   String outFileName)	{
			this.inFileName = inFileName;
			this.outFileName = outFileName;
		}
		
		public void run() {	showSegy(inFileName, outFileName);	}
	}
	
	/**
	 * Builds both stack names and gathers a line for each missing file into a single error
	 * message. If any file is missing it shows that message and returns. Otherwise it hands both
	 * stack names and the output name to the listener. It is used by RunShowSegyTask and, after an
	 * interactive run, by RunTask.
	 */
	private void showSegy(String inFileName, String outFileName) {
		String segyFileName1 = FileNameManager.getFileName(inFileName, "_csg_stack.sgy");
        String segyFileName2 = FileNameManager.getFileName(inFileName, "_crg_stack.sgy");
        
        File file1 = new File(segyFileName1);
        File file2 = new File(segyFileName2);
        
        String err = "";
        if (!file1.exists()) err += "No CSG stack file : " + segyFileName1 + ".\n";
        if (!file2.exists()) err += "No CRG stack file : " + segyFileName2 + ".\n";
        if (err.length() > 1) {
            JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        listener.statsSegyDisplay(segyFileName1, segyFileName2, outFileName);
	}
	
	/**
	 * With apply true, this validates the fields, saves the parameters and starts the run. With
	 * apply false, it validates them and saves only to a .parm file the user picks. type is 1 for
	 * automatic and 2 for interactive.
	 */
	private void ok(boolean apply) {
		String inFileName = null, outFileName = null;
        int 	type = 1, iterations = 0;
        float 	timeShift = 0;
        
        String err = null;
        
        try {
        	inFileName = inputFileBrowsePanel.getFileName();
        	if (inFileName == null) err = "Input Refraction LMO Gathers is not valid";
        	
        	if (err == null) {
        		outFileName = outputFileBrowsePanel.getFileName();
        		if (outFileName == null) err = "Output Residual Statics is not valid";
        	}
        	
        	if (err == null) {
        		if (interactiveRBtn.isSelected()) type = 2;
        		
        		// err is set to the message for the field about to be parsed, so a parse failure
        		// leaves the right message. For example, iteration text "abc" yields "Iterations
        		// is not valid" followed by a newline and the exception message. err is reset to
        		// null only after both parses succeed.
        		if (type == 1) {
        			err = "Iterations is not valid";
        			iterations = Integer.parseInt(iterationField.getText());
        			
        			err = "Max Time Shift is not valid";
        			timeShift = Float.parseFloat(maxTimeShiftField.getText());
        			
        			err = null;
        		} else {	            		
            		// In interactive mode parse failures are ignored. Values parsed before the
            		// failure are kept, so a valid iteration count with a bad time shift gives
            		// that count and a time shift of 0.
            		try {
            			iterations = Integer.parseInt(iterationField.getText());
            			timeShift = Float.parseFloat(maxTimeShiftField.getText());
            		} catch (Exception e) {}
            	}
        	}
        } catch (Exception e) {err += "\n" + e.getMessage();}
        
        if (err != null) {
            JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Applies in both modes, so an interactive run still needs a positive iteration count in
        // its disabled field.
        if (iterations <= 0) {
            JOptionPane.showMessageDialog(this, "Iterations is not valid", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (apply) {
        	// The parameters are written before the run starts, so they are saved even if the run
        	// fails.
        	saveParameters(inFileName, outFileName, type, iterations, timeShift);
        	
        	RunTask task = new RunTask(this, inFileName, outFileName, type, iterations, timeShift);
        	task.start();
        } else {
        	TomoFileDialog fileDialog = new TomoFileDialog(this, "Save File", FileDialog.SAVE, "*.parm");
            String fileName = fileDialog.getFileName();
            if (fileName == null || fileName.length() < 1) return;
            
            saveParameters(fileName, inFileName, outFileName, type, iterations, timeShift);
        }
	}
	
	/**
	 * Used by Exit, by Cancel and at the end of showSegy(). Disposing the dialog does not stop
	 * threads that were already started.
	 */
	private void close() {
		dispose();
		setVisible(false);
	}
	
	private void load() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load File", FileDialog.LOAD, "*.parm");
        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() < 1)
        	return;
        
        loadParameters(fileName);
	}
	
	private void save() {	ok(false);	}
	
	/**
	 * Reads lines in the form "name value" separated by whitespace, with names matched ignoring
	 * case, and keeps only the first token after the name. A missing, unreadable or directory path
	 * is ignored. Any exception, such as a blank line with no tokens or a value that is not a
	 * number, silently stops reading and keeps the fields set so far.
	 */
	private void loadParameters(String fileName) {
		if (fileName == null) return;
        
        File file = new File(fileName);
        if (!file.exists() || !file.canRead() || file.isDirectory())
            return;
        
		try {
			int type = 0;
			String line;
			StringTokenizer tokenizer;
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			
			while ((line = reader.readLine()) != null) {
				tokenizer = new StringTokenizer(line);
				String name = tokenizer.nextToken();
				String data = tokenizer.nextToken();
				
				if (name.compareToIgnoreCase("Input_Refraction_LMO_Gathers") == 0)
					inputFileBrowsePanel.setFileName(data);
				else if (name.compareToIgnoreCase("Output_Residual_Statics") == 0)
					outputFileBrowsePanel.setFileName(data);
				
				else if (name.compareToIgnoreCase("Type") == 0) {
					type = Integer.parseInt(data);
					// Any type other than 1 selects Interactive. doClick fires the button's
					// listener, so the field enabling follows the loaded mode.
					if (type == 1)
						automaticRBtn.doClick();
					else
						interactiveRBtn.doClick();
				} else if (name.compareToIgnoreCase("Iterations") == 0) {
					int i = Integer.parseInt(data);
					// Zero values leave the field's current text unchanged.
					if (i != 0)	
						iterationField.setText(data);
				}  else if (name.compareToIgnoreCase("Max_Time_Shift") == 0) {
					float f = Float.parseFloat(data);
					if (f != 0)
						maxTimeShiftField.setText(data);
				}
			}
			reader.close();
		}catch (Exception e) {}
	}
	
	/**
	 * Writes the same parameters twice: once to the default .parm location that the constructor
	 * reads back, and once to a .parm name derived from the output file.
	 */
	private void saveParameters(String inFileName,
								String outFileName,
					   		    int type,
					   		    int iterations,
					   		    float timeShift) {
		String parmFileName = FileNameManager.getFileName("_stats_refraction_stack_residual.parm");
		saveParameters(parmFileName, inFileName, outFileName, type, iterations, timeShift);
		
		parmFileName = FileNameManager.getFileName(outFileName, "_stats_refraction_stack_residual.parm");
		saveParameters(parmFileName, inFileName, outFileName, type, iterations, timeShift);
	}
	
	/**
	 * Writes one "name  value" line per parameter in the format loadParameters reads. A null name
	 * skips writing, and I/O errors are ignored.
	 */
	private void saveParameters(String parmFileName,
								String inFileName,
			   					String outFileName,
			   					int type,
			   					int iterations,
			   					float timeShift) {
		if (parmFileName == null) return;
        
        try {
        	FileOutputStream stream = new FileOutputStream(parmFileName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println("Input_Refraction_LMO_Gathers  " + inFileName);
            writer.println("Output_Residual_Statics  " + outFileName);
            writer.println("Type  " + type);
            writer.println("Iterations  " + iterations);
            writer.println("Max_Time_Shift  " + timeShift);
            writer.flush();
            writer.close();
            stream.close();
        }catch (Exception e) {}
	}
	
	/**
	 * Runs the native job on its own thread and acts as the app's IterationListener. Its callbacks
	 * update the dialog's status bar and ask the Listener to redisplay the stacks.
	 */
	private class RunTask extends Thread implements RefractionStackResidualApp.IterationListener {
		JDialog	parent;
		String 	inFileName, outFileName;
		int    	type, iterations;
		float  	timeShift;
		
		public RunTask(JDialog parent,
					   String inFileName,
					   String outFileName,
					   int    type,
		        	   int    iterations,
		               float  timeShift) {
			this.parent = parent;
			this.inFileName = inFileName;
			this.outFileName = outFileName;
			this.type = type;
			this.iterations = iterations;
			this.timeShift = timeShift;
		}
	  
		public void run() {
			RefractionStackResidualApp app = new RefractionStackResidualApp();
	        app.addIterationListener(this);
	            
	        // start does not return until the native run does. The following
	        // iterationComplete(0,1) sets the progress to 0/1 = 0.0.
	        int ok = app.start(inFileName, outFileName, type, iterations, timeShift);
	        iterationComplete(0,1);
	            
	        // A nonzero status means failure, and the detail comes from the static native
	        // getErrorMessage.
	        if (ok != 0) {
	            String err = "Error to run Refraction Stack Residual.\n" + RefractionStackResidualApp.getErrorMessage();
	            JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
	        } else {	            	
	        	// An interactive run (type 2) opens the stack display, with the same file
	        	// existence check as showSegy. An automatic run shows the output statics file,
	        	// then waits 2000 ms before the completion message.
	        	if (type == 2)
	        		showSegy(inFileName, outFileName);
	        	else {
	        		listener.statsStsDisplay(outFileName);
	        		try {
						Thread.sleep(2000);
					} catch (Exception e) {}
	        	}
	            
	            String msg = "Refraction Stack Residual has been completed.";
	            JOptionPane.showMessageDialog(parent, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
	        }
		}
		
	    @Override
		public void iterationComplete(int i, int total) {
			// Casting to float before dividing avoids integer division. For example, i=3 and
			// total=10 gives 0.3 rather than 0.
			statusBar.setProgressValue((float)i/total);
		}
	    
	    @Override
		public void updateStack() {
	        // Refreshes the stack display only when both derived stack files exist and returns
	        // silently otherwise. It passes no output name.
	        String segyFileName1 = FileNameManager.getFileName(inFileName, "_csg_stack.sgy");
			String segyFileName2 = FileNameManager.getFileName(inFileName, "_crg_stack.sgy");
			File file1 = new File(segyFileName1);
			File file2 = new File(segyFileName2);
			if (!file1.exists()) return;
			if (!file2.exists()) return;
			
			listener.statsSegyDisplay0(segyFileName1, segyFileName2);
	    }
	  }
	
	/**
	 * Implemented by the caller to display the two stack files with an output statics name, to
	 * refresh the stack display with no output name, and to display the output statics file.
	 */
	public static interface Listener {
        public void statsSegyDisplay(String segyFileName1, String segyFileName2, String outFileName);
        public void statsSegyDisplay0(String segyFileName1, String segyFileName2);
        public void statsStsDisplay(String stsFileName);
    }
}
