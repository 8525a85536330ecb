/*
 * Non-modal Swing dialog that collects the inputs for a reflection residual statics run: NMO
 * gather, CMP index, stack layer and output statics file names, plus iteration count, maximum time
 * shift and minimum fold and live-sample thresholds. OK validates the fields, saves them as a
 * name/value parameter file and starts a RunTask thread that drives ReflectionStackResidualApp,
 * calling start or run2 depending on the button type given to the constructor. The menu can also
 * build a CMP stack without iterations, display an existing stack, and load or save parameter
 * files. Results and stacks are handed to the registered Listener for display, while a status bar
 * shows iteration progress.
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
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ReflectionStackResidualDialog extends JDialog
{

	
	private FilePanel inputFileBrowsePanel;
	private FilePanel layerFileBrowsePanel;
	private FilePanel outputFileBrowsePanel;
	private FilePanel inputCMGFileBrowsePanel;
	private JTextField iterationField;
	private JTextField receiverField;
	private JTextField smashField;
	private JTextField maxTimeShiftField;
	private JTextField sampleField;
	private JTextField sourceField;

	private StatusBar statusBar;

	
	/**
	 * Button type passed to the constructor; RunTask reads it when it runs, and a value of 2
	 * selects app.run2 instead of app.start.
	 */
	private int stype=0;
	
	/**
	 * Single display callback, replaced on each addListener call and dereferenced with no null
	 * check, so it must be set before a stack display or a successful run reaches it.
	 */
	private Listener listener;

	/**
	 * Display hooks: a stack with its layer file, a stack alone for updates during iterations, and
	 * a finished residual statics file.
	 */
	public interface Listener
	{
		public void statsSegyDisplay(String inFileName, String layerFileName);

		public void statsSegyDisplay0(String inFileName);

		public void statsStsDisplay(String sgyFileName);
	}

	public void addListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	   Constructor
	   @param parent Parent frame
	*/
	
	public ReflectionStackResidualDialog(Frame parent, int buttonType)
	{
		// call super
		
		super(parent, false);

		// set title
		
		if (buttonType==2) setTitle("Reflection Correlation Residual");
		else setTitle("Reflection Stack Residual");
		setMenu();

		// init dialog
		
		init(buttonType);

		// pack menu/panels together

		pack();

		// default load

		loadParameters(FileNameManager.getFileName("_stats_reflection_stack_residual.parm"));

		// Runs after loadParameters, so a non-null fresh output name replaces any
		// Output_Residual_Statics value just loaded from the default parameter file.
		String outputFile = FileNameManager.getNewFileName("_res.sts");
		if ( outputFile != null ) outputFileBrowsePanel.setFileName(outputFile);

		// Assigned only after init, which receives buttonType directly; nothing reads stype before
		// a RunTask runs.
		stype = buttonType;
	}

	/**
	 * Builds the File menu and wires each item to its handler: Build CMP Stack to buildSegy,
	 * Display CMP Stack to showSegy, Load to load, Save As to save and Exit to close.
	 */
	private void setMenu()
	{
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		JMenuItem showItem;

		JMenu file = new JMenu("File");
		mb.add(file);
		JMenuItem showItem2 = new JMenuItem("Build CMP Stack");
		file.add(showItem2);
		showItem = new JMenuItem("Display CMP Stack");
		file.add(showItem);
		file.addSeparator();
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		file.add(loadItem);
		JMenuItem saveItem = new JMenuItem("Save Parameters As");
		file.add(saveItem);
		file.addSeparator();
		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);
		
		ActionListener l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					buildSegy();
				}
			};
		showItem2.addActionListener(l);

		l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					showSegy();
				}
			};
		showItem.addActionListener(l);

		l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					load();
				}
			};
		loadItem.addActionListener(l);

		l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					save();
				}
			};
		saveItem.addActionListener(l);

		l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					close();
				}
			};
		exitFile.addActionListener(l);
	}

	/**
	 * Lays out every widget in a single GridBagLayout column with one shared constraints object,
	 * so each block resets every constraint it depends on. When type is 2 the fold and live-sample
	 * widgets are still created, because RunTask and saveParameters read them, but they are not
	 * added to the dialog.
	 */
	private void init(int type)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		// Left inset in pixels for the text fields, so each field sits to the right of its label
		// inside the same grid cell.
		int gap = 220;
		
		// input reflection
		inputFileBrowsePanel = new FilePanel("Input Reflection NMO Gathers", "Input Reflection NMO Gathers", 0, true, "*.sgy");
		inputFileBrowsePanel.setColumns(26);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputFileBrowsePanel, c);
		contentPane.add(inputFileBrowsePanel);

		// input CMP index
		inputCMGFileBrowsePanel = new FilePanel("Input CMP Gather Index File", "Input CMP Gather Index File", 0, true, "*.idx");
		inputCMGFileBrowsePanel.setColumns(26);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputCMGFileBrowsePanel, c);
		contentPane.add(inputCMGFileBrowsePanel);
				
		// input stack layer
		layerFileBrowsePanel = new FilePanel("Input Stack Layer File", "Input Stack Layer File", 0, true, "*_stats*.line");
		layerFileBrowsePanel.setColumns(26);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(layerFileBrowsePanel, c);
		contentPane.add(layerFileBrowsePanel);
				
		// iterations
		JLabel label = new JLabel("Iterations : ");
		// Each label takes gridy = row without incrementing and its field takes row++, so both
		// share one cell; for example a label and field at row 3 leave the next block at row 4.
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		iterationField = new JTextField();
		iterationField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(iterationField, c);
		contentPane.add(iterationField);

		// max time shift
		label = new JLabel("Max Time Shift (ms): ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		maxTimeShiftField = new JTextField();
		maxTimeShiftField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(maxTimeShiftField, c);
		contentPane.add(maxTimeShiftField);

		// minimum smash folds
		label = new JLabel("Minimum Smash Folds : ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		// With type 2 the label and field are left out, but row still advances, so later rows keep
		// their indices.
		if ( type!=2 ) contentPane.add(label);

		smashField = new JTextField("1");
		smashField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(smashField, c);
		if ( type!=2 ) contentPane.add(smashField);
		
		// minimum source folds
		label = new JLabel("Minimum Source Folds : ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		if ( type!=2 ) contentPane.add(label);

		sourceField = new JTextField("3");
		sourceField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(sourceField, c);
		if ( type!=2 ) contentPane.add(sourceField);
		
		// minimum receiver folds
		label = new JLabel("Minimum Receiver Folds : ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		if ( type!=2 ) contentPane.add(label);

		receiverField = new JTextField("3");
		receiverField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(receiverField, c);
		if ( type!=2 ) contentPane.add(receiverField);
		
		// minimum live sample count percent
		label = new JLabel("Minimum Live Samples Percent : ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		if ( type!=2 ) contentPane.add(label);

		sampleField = new JTextField("0");
		sampleField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, gap, 0, 10);
		layout.setConstraints(sampleField, c);
		if ( type!=2 ) contentPane.add(sampleField);
		
		// output
		outputFileBrowsePanel = new FilePanel("Output Residual Statics", "Output Residual Statics", 1, true, "*.sts");
		outputFileBrowsePanel.setColumns(26);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputFileBrowsePanel, c);
		contentPane.add(outputFileBrowsePanel);

		// action buttons
		ActionPanel action = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(action, c);
		contentPane.add(action);
		ActionListener l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					close();
				}
			};
		action.getCancelButton().addActionListener(l);
		l = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					ok(true);
				}
			};
		action.getOkButton().addActionListener(l);

		// status bar
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}

	/**
	 * Validates the form and, when apply is true, saves the parameters to the default locations
	 * and starts an iterative run; when false, only asks for a parameter file and writes the
	 * values there. Checks stop at the first failing group, and the minimum fold and sample fields
	 * are not parsed here.
	 */
	private void ok(boolean apply)
	{
		// get data
		String inFileName = null;
		String layerFileName = null;
		String outFileName = null;
		int iterations = 0;
		float timeShift = 0;
		String err = null;
		try {
			err = null;
			inFileName = inputFileBrowsePanel.getFileName();
			if ( inFileName==null ) { err = "Input Reflection NMO Gathers is not valid"; }
			// Runs even when the gather check has already failed, so with both names missing the
			// index message, assigned last, is the one shown.
			if ( inputCMGFileBrowsePanel.getFileName()==null ) { err = "Input Reflection CMP Index is not valid"; }	
			if ( err==null )
			{
				layerFileName = layerFileBrowsePanel.getFileName();
				if ( layerFileName==null ) { err = "Input Stack Layer File is not valid"; }
				// The layer file has to exist only for a run; saving parameters accepts a name
				// that does not exist yet.
				if ( apply && err==null )
				{
					File file = new File(layerFileName);
					if (!file.exists()) { err = "Stack Layer File does not exist"; }
				}
			}	
			if ( err==null )
			{
				outFileName = outputFileBrowsePanel.getFileName();
				if ( outFileName==null ) { err = "Output Residual Statics is not valid"; }
			}
			if ( err==null )
			{
				// The message is set before each parse so that the catch reports the field that
				// failed; for example an iteration text of "abc" shows "Iterations is not valid"
				// followed by the parser's message. It is cleared only when both parses succeed.
				err = "Iterations is not valid";
				iterations = Integer.parseInt(iterationField.getText());
				err = "Max Time Shift is not valid";
				timeShift = Float.parseFloat(maxTimeShiftField.getText());
				err = null;
			}
		}
		catch (Exception e) { err = err + "\n" + e.getMessage(); }
		if ( err!=null )
		{
			JOptionPane.showMessageDialog (this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Zero or negative iteration counts are rejected after parsing; the time shift has no
		// range check.
		if ( iterations<=0 )
		{
			JOptionPane.showMessageDialog (this, "Iterations is not valid", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if ( apply )
		{
			// save parameters
			saveParameters(inFileName, inputCMGFileBrowsePanel.getFileName(), layerFileName, outFileName, iterations, timeShift);
			// run 
			RunTask task = new RunTask(this, inFileName, layerFileName, outFileName, 1, iterations, timeShift);
			task.start();
		}
		else
		{
			// select saving file
			TomoFileDialog fileDialog = new TomoFileDialog(this, "Save File", FileDialog.SAVE, "*.parm"); 
			String fileName = fileDialog.getFileName();
			if ( fileName==null || fileName.length()<1 ) return;
	
			// save parameters
			saveParameters(fileName, inFileName, inputCMGFileBrowsePanel.getFileName(), layerFileName, outFileName, iterations, timeShift);
		}
	}
	
	/**
	 * Handles both Cancel and Exit; nothing is saved.
	 */
	private void close()
	{
		dispose();
		setVisible(false);
	}

	private void load()
	{
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load File", FileDialog.LOAD, "*.parm"); 
		String fileName = fileDialog.getFileName();
		if ( fileName==null || fileName.length()<1 ) return;

		loadParameters(fileName);
	}
	
	/**
	 * Reuses ok with apply false, so saving parameters requires the same file names and numeric
	 * fields as a run, apart from the layer file existing.
	 */
	private void save()
	{
		ok(false);
	}

	/**
	 * Fills the widgets from a parameter file. Missing, unreadable or directory paths are ignored
	 * without a message, and keys that are not recognised are skipped.
	 */
	private void loadParameters(String fileName)
	{
		if ( fileName==null ) return;
		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;

		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			while( (line=reader.readLine())!=null )
			{
				// Only the first two whitespace-separated tokens are used, so a path containing
				// spaces is cut at the first space. A line with fewer than two tokens throws, and
				// the empty catch ends the load there while keeping the fields already set.
				StringTokenizer tokenizer = new StringTokenizer(line);
				String name = tokenizer.nextToken();
				String data = tokenizer.nextToken();
				// Keys are compared case-insensitively and use the same names that saveParameters
				// writes.
				if ( name.compareToIgnoreCase("Input_Refraction_LMO_Gathers")==0 ) inputFileBrowsePanel.setFileName(data);
				else if ( name.compareToIgnoreCase("Input_Stack_Layer")==0 ) layerFileBrowsePanel.setFileName(data);
				else if ( name.compareToIgnoreCase("Output_Residual_Statics")==0 ) outputFileBrowsePanel.setFileName(data);
				else if ( name.compareToIgnoreCase("Iterations")==0 ) iterationField.setText(data);
				else if ( name.compareToIgnoreCase("Max_Time_Shift")==0 ) maxTimeShiftField.setText(data);
				else if ( name.compareToIgnoreCase("Min_SMASH")==0 ) smashField.setText(data);
				else if ( name.compareToIgnoreCase("Min_SOURCE")==0 ) sourceField.setText(data);
				else if ( name.compareToIgnoreCase("Min_RECEIVER")==0 ) receiverField.setText(data);
				else if ( name.compareToIgnoreCase("Min_SAMPLE_PERCENT")==0 ) sampleField.setText(data);
				else if ( name.compareToIgnoreCase("Input_Refraction_CMP_Gathers")==0 ) inputCMGFileBrowsePanel.setFileName(data);
			}
			reader.close();
		}
		catch (Exception e) {}
	}

	
	/**
	 * Background worker for one application run. The file names, type, iterations and time shift
	 * are fixed at construction, while the CMP index name and the fold and sample thresholds are
	 * read from the widgets when the thread runs. It also receives progress and stack-update
	 * callbacks from the application.
	 */
	private class RunTask extends Thread implements ReflectionStackResidualApp.IterationListener
	{
		
		JDialog parent;
		String inFileName;
		String layerFileName;
		String outFileName;
		int type;
		int iterations;
		float timeShift;

		public RunTask(JDialog parent, String inFileName, String layerFileName, String outFileName, int type, int iterations, float timeShift)
		{
			this.parent = parent;
			this.inFileName = inFileName;
			this.layerFileName = layerFileName;
			this.outFileName = outFileName;
			this.type = type;
			this.iterations = iterations;
			this.timeShift = timeShift;
		}

		public void run()
		{
			ReflectionStackResidualApp app = new ReflectionStackResidualApp();
			app.addIterationListener(this);

			int ok=0;
			try {
			// A NumberFormatException in any of the threshold fields stops the run before the
			// application is called, and the catch shows a message.
			if ( stype==2 )
				ok = app.run2(inFileName, inputCMGFileBrowsePanel.getFileName(), layerFileName, outFileName, type, iterations, timeShift,
					Integer.parseInt(smashField.getText()),
					Integer.parseInt(sourceField.getText()),
					Integer.parseInt(receiverField.getText()),
					Float.parseFloat(sampleField.getText()));
			else
				ok = app.start(inFileName, inputCMGFileBrowsePanel.getFileName(), layerFileName, outFileName, type, iterations, timeShift,
					Integer.parseInt(smashField.getText()),
					Integer.parseInt(sourceField.getText()),
					Integer.parseInt(receiverField.getText()),
					Float.parseFloat(sampleField.getText()));
			}
			catch (NumberFormatException e)
			{
				String err = "Minimum folds or live samples percent is not valid\n" + e.getMessage();
				JOptionPane.showMessageDialog (parent, err, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Sets the progress bar to 0 (0 / 1) after the application returns, whether it
			// succeeded or failed.
			iterationComplete(0, 1);
			
			if ( ok!=0 )
			{
				String err = "Error to run Reflection Stack Residual.\n" + ReflectionStackResidualApp.getErrorMessage();
				JOptionPane.showMessageDialog (parent, err, "Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// Type 2 comes from buildSegy and shows the new CMP stack with the layer name it
				// was given, which buildSegy leaves null. Any other type shows the output statics
				// file and waits two seconds before the completion message.
				if ( type==2 )
					showSegy(inFileName, layerFileName);
				else
				{
					listener.statsStsDisplay(outFileName);
					try { Thread.sleep(2000); } catch(Exception e) {}
				}
				
				String msg = "Reflection Stack Residual has been completed.";
				JOptionPane.showMessageDialog(parent, msg, "Info", JOptionPane.INFORMATION_MESSAGE);				
			}
		}

		/**
		 * Casts both values to float so the ratio is fractional; for example iteration 3 of 10
		 * gives 0.3 instead of the integer result 0.
		 */
		public void iterationComplete(int iteration, int sum)
		{
			statusBar.setProgressValue((float)iteration / (float)sum);
		}

		/**
		 * Called by the application to refresh the stack display; it derives the stack name from
		 * the input gather name and the "_cmp_stack.sgy" suffix, and does nothing until that file
		 * exists.
		 */
		public void updateStack()
		{
			String segyFileName = FileNameManager.getFileName(inFileName, "_cmp_stack.sgy");
			File file = new File(segyFileName);
			if ( !file.exists() ) return;

			listener.statsSegyDisplay0(segyFileName);
		}

	}

	/**
	 * Builds a CMP stack only: it checks the gather and index names, then starts a type 2 RunTask
	 * with no layer or output file, zero iterations and zero time shift, and saves no parameters.
	 */
	private void buildSegy()
	{
		String inFileName = inputFileBrowsePanel.getFileName();
		String layerFileName = null;
		
		// check valid
		String err = null;
		if ( inFileName==null ) { err = "Input Reflection NMO Gathers is not valid"; }
		if ( inputCMGFileBrowsePanel.getFileName()==null ) { err = "Input Reflection CMP Index is not valid"; }	
		if ( err!=null )
		{
			JOptionPane.showMessageDialog (this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		RunTask task = new RunTask(this, inFileName, layerFileName, null, 2, 0, 0f);
		task.start();
	}
		
	/**
	 * Requires only the input gather name; the layer name may be null and is passed on unchecked.
	 * The display work runs on its own thread.
	 */
	private void showSegy()
	{
		String err = "";
		String inFileName = inputFileBrowsePanel.getFileName();
		if ( inFileName==null ) err = err + "Input Refraction LMO Gathers is not valid.\n";
		String layerFileName = layerFileBrowsePanel.getFileName();
		if ( err.length()>1 )
		{
			JOptionPane.showMessageDialog (this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		RunShowSegyTask task = new RunShowSegyTask(inFileName, layerFileName);
		task.start();
	}

	
	/**
	 * Silent variant of showSegy: it returns without a message unless both names are set and both
	 * the derived stack file and the layer file exist.
	 */
	private void autoShowSegy()
	{
		// get data
		String inFileName = inputFileBrowsePanel.getFileName();
		if ( inFileName==null ) return;
		String layerFileName = layerFileBrowsePanel.getFileName();
		if ( layerFileName==null ) return;
		
		// check
		String segyFileName = FileNameManager.getFileName(inFileName, "_cmp_stack.sgy");
		File file1 = new File(segyFileName);
		File file2 = new File(layerFileName);
		if ( !file1.exists() ) return;
		if ( !file2.exists() ) return;
		
		RunShowSegyTask task = new RunShowSegyTask(inFileName, layerFileName);
		task.start();
	}

	/**
	 * Thread wrapper that runs showSegy(String, String) for the given names.
	 */
	private class RunShowSegyTask extends Thread
	{
		
		String inFileName;
		String layerFileName;

		public RunShowSegyTask(String inFileName, String layerFileName)
		{
			this.inFileName = inFileName;
			this.layerFileName = layerFileName;
		}

		public void run()
		{
			showSegy(inFileName, layerFileName);
		}
	}
	
	/**
	 * Derives the stack file name from the gather name, reports an error if that file is missing,
	 * and otherwise passes the stack and layer names to the listener.
	 */
	private void showSegy(String inFileName, String layerFileName)
	{
		// check
		String segyFileName = FileNameManager.getFileName(inFileName, "_cmp_stack.sgy");
		File file = new File(segyFileName);
		String err = "";
		if ( !file.exists() ) err = err + "No CMP stack file : " + segyFileName + ".\n";
		if ( err.length()>1 )
		{
			JOptionPane.showMessageDialog (this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		listener.statsSegyDisplay(segyFileName, layerFileName);
	}

	/**
	 * Writes the same values twice: to the default project parameter file and to one derived from
	 * the output file name. A null name from either lookup skips only that copy.
	 */
	private void saveParameters(String inFileName, String inCMGFileName, String layerFileName, String outFileName, int iterations, float timeShift)
	{
		String parmFileName = FileNameManager.getFileName("_stats_reflection_stack_residual.parm");
		saveParameters(parmFileName, inFileName, inCMGFileName, layerFileName, outFileName, iterations, timeShift);
		parmFileName = FileNameManager.getFileName(outFileName, "_stats_reflection_stack_residual.parm");
		saveParameters(parmFileName, inFileName, inCMGFileName, layerFileName, outFileName, iterations, timeShift);
	}

	
	/**
	 * Overwrites parmFileName with one name/value line per setting. The threshold fields are
	 * written as raw text, so values that were never parsed are stored as typed.
	 */
	private void saveParameters(String parmFileName, String inFileName, String inCMGFileName, String layerFileName, String outFileName, int iterations, float timeShift)
	{
		if ( parmFileName==null ) return;
		try {
			FileOutputStream stream = new FileOutputStream(parmFileName);
			PrintWriter writer = new PrintWriter(stream);
			// The key and value are separated by two spaces; StringTokenizer in loadParameters
			// treats the run of spaces as one separator.
			writer.println("Input_Refraction_LMO_Gathers " + " " + inFileName);
			writer.println("Input_Refraction_CMP_Gathers " + " " + inCMGFileName);
			writer.println("Input_Stack_Layer " + " " + layerFileName);
			writer.println("Output_Residual_Statics " + " " + outFileName);
			writer.println("Iterations " + " " + iterations);
			writer.println("Max_Time_Shift " + " " + timeShift);
			writer.println("Min_SMASH " + " " + smashField.getText());
			writer.println("Min_SOURCE " + " " + sourceField.getText());
			writer.println("Min_RECEIVER " + " " + receiverField.getText());
			writer.println("Min_SAMPLE_PERCENT " + " " + sampleField.getText());
			writer.flush();
			// PrintWriter does not throw on write errors, so checkError after the flush is what
			// detects a failed write. Both streams are closed before the IOException is raised for
			// the error dialog.
			boolean failed = writer.checkError();
			writer.close();
			stream.close();
			if ( failed ) throw new IOException("Cannot write " + parmFileName);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog (this, "Error to save parameters.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	

}

/* end of file */
