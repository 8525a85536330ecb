/*
 * Builds a form panel that collects settings for a residual moveout run, writes them to a
 * line-by-line control file, starts an external rc.rmo command, and tracks the job through a
 * counter file. init lays out file pickers, radio buttons and numeric fields, and wires the Run
 * button to mergeFiles. mergeFiles reads those widgets and the first line of the chosen velocity
 * model, writes the control file, and resets the counter file to 0 before it launches the command.
 * A RunTask thread then rereads the counter file once a second, passes non-negative values to the
 * status bar, and stops with a message once the job writes a negative value.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Keeps a reference to each widget built in init so mergeFiles can read them later. The
 * counterFile field is shared by the GUI thread, which creates the file, and RunTask, which polls
 * it.
 */
class RMOFilePanel extends FormPanel
{
   private Dialog dialog;
	private Frame frame;
	private FilePanel inputFileBrowsePanel1;
	private FilePanel inputVelBrowsePanel;
	private FilePanel outputFileBrowsePanel;
	private FilePanel outputFileBrowsePanel2;
	private FilePanel outputVelBrowsePanel;
   private JRadioButton rcvBtn;
   private JRadioButton cdpBtn;
   private JRadioButton timeBtn;
   private JRadioButton depthBtn;
   private Field numNodesField;
   private Field offsetFromField;
   private Field offsetToField;
   private Field offsetItvlField;
   private Field xFromField;
   private Field xToField;
   private Field xItvlField;
   private Field rmoFromField;
   private Field rmoToField;
   private Field rmoItvlField;
   private Field sembWinField;
   private Field apertureField;
   private Field muteField;
   private float weight1 = 1.0f;
   private float weight2 = 1.0f;
	private StatusBar statusBar;
   private MouseListener muteMouseListener = new MouseAdapter()
       {
          public void mouseClicked(MouseEvent e)
          {
             // The mute text field is read-only (see init), so this click handler is how a user
             // reaches it: the tbdl receives the text field itself and the value 17.
             new tbdl(dialog,"Mute", muteField.getTextField(), 17);
          }
       };

   /**
    * Null until initTextFile_counter runs during a successful mergeFiles. readTextFile_counter
    * reads from this path.
    */
   String counterFile;
                          						
	public RMOFilePanel(Dialog dialog)
	{
		this.dialog = dialog;
		frame = dialog.getParentFrame();
		// The parent frame is stored before layout because it owns every error and info message
		// shown later, including those from RunTask.
		init(frame);
	}
	
	private void init(Frame frame)
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		
		int row = 0;
		// input file 1
		inputFileBrowsePanel1 = new FilePanel("Input CIP SEGY File", 
      	"Input CIP SEGY File", 0, true, "*.sgy");
      // One GridBagConstraints object is reused for every component, so each block sets again
      // every property it depends on rather than trusting the values the previous block left
      // behind.
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets =new Insets(10, 0, 0, 10);
      inputFileBrowsePanel1.setColumns(34);
      layout.setConstraints(inputFileBrowsePanel1, c);
      add(inputFileBrowsePanel1);

      // The two radio buttons share one grid cell. The first keeps the row and the second advances
      // it, and they are kept apart only by their left insets of 20 and 140.
      rcvBtn = new JRadioButton("Receiver Spacing");
      rcvBtn.setSelected(true);
      c.gridy = row;
      c.anchor = c.WEST;
      c.insets = new Insets(0, 20, 0, 10);
      layout.setConstraints(rcvBtn, c);
      add(rcvBtn);
      cdpBtn = new JRadioButton("CDP Spacing");
      c.gridy = row++;
      c.insets = new Insets(0, 140, 0, 10);
      layout.setConstraints(cdpBtn, c);
      add(cdpBtn);

		// velocity input file
		inputVelBrowsePanel = new FilePanel("Input Velocity Model File", 
      	"Input Velocity Model File", 0, true, "*.mdl");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets =new Insets(10, 0, 0, 10);
      inputVelBrowsePanel.setColumns(34);
      layout.setConstraints(inputVelBrowsePanel, c);
      add(inputVelBrowsePanel);

      FilePanel.BrowseButtonListener bl = 
                     new FilePanel.BrowseButtonListener()
          {public void BrowseButton(String fname, int buttonID)
            {
               // Derives both output names from the chosen input, e.g. "lineA.sgy" gives
               // "lineAstk.sgy" and "lineArmo.sgy". A name with no dot makes lastIndexOf return
               // -1, and substring then throws.
               String namebase = fname.substring(0, fname.lastIndexOf("."));
               outputFileBrowsePanel.setFileName(namebase+"stk.sgy");
               outputFileBrowsePanel2.setFileName(namebase+"rmo.sgy");
            }
          };
      // Registered on the CIP input picker only, so picking a velocity model never changes the
      // output names.
      inputFileBrowsePanel1.addBrowseButtonListener(
                            bl, 1);
      timeBtn = new JRadioButton("Time");
      timeBtn.setSelected(true);
      c.gridy = row;
      c.anchor = c.WEST;
      c.insets = new Insets(0, 20, 0, 10);
      layout.setConstraints(timeBtn, c);
      add(timeBtn);
      depthBtn = new JRadioButton("Depth");
      c.gridy = row++;
      c.insets = new Insets(0, 140, 0, 10);
      layout.setConstraints(depthBtn, c);
      add(depthBtn);
      // bg is reused once the first group is filled, giving two independent groups. Each group
      // allows one selection, and the defaults are Time and Receiver Spacing.
      ButtonGroup bg = new ButtonGroup();
      bg.add(timeBtn);
      bg.add(depthBtn);
      bg = new ButtonGroup();
      bg.add(rcvBtn);
      bg.add(cdpBtn);

		// Shared label width. Companion fields that sit in the same grid cell are pushed right
		// with left insets of fpos+55, fpos+100 or fpos+130.
		int fpos = 190;

      // Number of Cores
      numNodesField = 
      	new Field("Number of Cores ", null, 0, 0, fpos);
      numNodesField.setColumns(4);
      c.gridy = row++;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(numNodesField, c);
      add(numNodesField);
      // Default of one core. mergeFiles passes this value to the command as the -n argument.
      numNodesField.setText("1");

		// Offset Range
		offsetFromField =
			new Field("Maximum Offset (m)", null,
				  0, 0, fpos);
		offsetFromField.setText("2400");
      offsetFromField.setColumns(4);
      c.gridy = row;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(offsetFromField, c);
      add(offsetFromField);
		offsetToField =
			new Field("To", null, 0, 0, 20);
      offsetToField.setColumns(4);
		offsetToField.setText("2400");
      c.gridy = row;
      c.insets = new Insets(10, fpos+55, 0, 0);
      layout.setConstraints(offsetToField, c);
		offsetItvlField =
			new Field("Num of Offset", null, 0, 0, 80);
      offsetItvlField.setColumns(4);
		// mergeFiles treats this value as a count and divides the maximum offset by it to get the
		// offset interval.
		offsetItvlField.setText("12");
      c.gridy = row++;
      c.insets = new Insets(10, fpos+100, 0, 0);
      layout.setConstraints(offsetItvlField, c);
      add(offsetItvlField);
      
      // X Sequence
      xFromField =
			new Field("X Sequence (m)", "From", 0, fpos-30, fpos);
      xFromField.setColumns(4);
		xFromField.setText("-2400");
      c.gridy = row;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(xFromField, c);
		xToField =
			new Field("To", null, 0, 0, 20);
      xToField.setColumns(4);
		xToField.setText("9000");
      c.gridy = row;
      c.insets = new Insets(10, fpos+55, 0, 0);
      layout.setConstraints(xToField, c);
		xItvlField =
			new Field("Interval", null, 0, 0, 50);
      xItvlField.setColumns(4);
		xItvlField.setText("25");
      c.insets = new Insets(10, fpos+130, 0, 0);
      layout.setConstraints(xItvlField, c);

      // RMO range
		rmoFromField =
			new Field("Moveout Range (ms or m)", "From", 0, fpos-30, fpos);
      rmoFromField.setColumns(4);
		// The three moveout values are copied into the control file unchanged, as floats.
		rmoFromField.setText("-100");
      c.gridy = row;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(rmoFromField, c);
      add(rmoFromField);
		rmoToField =
			new Field("To", null, 0, 0, 20);
      rmoToField.setColumns(4);
		rmoToField.setText("100");
      c.gridy = row;
      c.insets = new Insets(10, fpos+55, 0, 0);
      layout.setConstraints(rmoToField, c);
      add(rmoToField);
		rmoItvlField =
			new Field("Interval", null, 0, 0, 50);
      rmoItvlField.setColumns(4);
		rmoItvlField.setText("10");
      c.gridy = row++;
      c.insets = new Insets(10, fpos+130, 0, 0);
      layout.setConstraints(rmoItvlField, c);
      add(rmoItvlField);

		// Semblance window
		sembWinField =
			new Field("Semblance Window (ms or m)", null, 0, 0, fpos);
      sembWinField.setColumns(4);
		sembWinField.setText("200");
      c.gridy = row++;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(sembWinField, c);
      add(sembWinField);
		apertureField =
			new Field("X Spatial Window (traces)", null, 0, 0, fpos);
      apertureField.setColumns(4);
    	// Written to the control file as the first of two window sizes. The second is fixed at 11.
    	apertureField.setText("30");
      c.gridy = row++;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(apertureField, c);
      add(apertureField);

      // Table-Based Mute
		muteField =
			new Field("Mute (offset, time)", null, 0, 0, fpos);
      muteField.setColumns(20);
      muteField.getTextField().addMouseListener(muteMouseListener);
      // Read-only with a white background so it still looks like an input. The text must be
      // whitespace-separated "offset,time" pairs, which printMuteTime expects.
      muteField.getTextField().setEditable(false);
      muteField.getTextField().setBackground(Color.white);
      muteField.setText("200,0  2400,1200");
      c.gridy = row++;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(muteField, c);
      add(muteField);

		// output file
		outputFileBrowsePanel = new FilePanel("Output RMO Stack SEGY File", 
      	"Output RMO Stack SEGY File", 1, true, "*.sgy");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets =new Insets(10, 0, 0, 10);
      outputFileBrowsePanel.setColumns(34);
      layout.setConstraints(outputFileBrowsePanel, c);
      add(outputFileBrowsePanel);

		// output file 2
		outputFileBrowsePanel2 = new FilePanel("Output RMO CIP Gather SEGY File",
			"Output RMO CIP Gather SEGY File",
		1, true, "*.sgy");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets =new Insets(10, 0, 0, 10);
      outputFileBrowsePanel2.setColumns(34);
      layout.setConstraints(outputFileBrowsePanel2, c);
      add(outputFileBrowsePanel2);
		
		// output velocity file
		outputVelBrowsePanel = new FilePanel("Output Velocity Model File",
			"Output Velocity Model File", 1, true, "*.mdl");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.NONE;
      c.anchor = c.WEST;
      c.insets =new Insets(10, 0, 0, 10);
      outputVelBrowsePanel.setColumns(34);
      layout.setConstraints(outputVelBrowsePanel, c);
      add(outputVelBrowsePanel);

		// merge panel with Close, and Run buttons
		MergePanel2 mergePanel = new MergePanel2();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = c.HORIZONTAL;
      c.anchor = c.CENTER;
		c.insets = new Insets(10,0,0,0);
      layout.setConstraints(mergePanel, c);
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ close(); }
		};
		// Close dismisses the owning dialog, and Run performs the whole write-and-launch sequence
		// in mergeFiles.
		mergePanel.getCloseButton().addActionListener(l);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ mergeFiles(); }
		};
		mergePanel.getRunButton().addActionListener(l);
		add(mergePanel);

		// progress (status bar)
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 2;
      c.weightx = 0.0;
      c.weighty = 0.0;
		c.fill = c.NONE;
      c.anchor = c.EAST;
		layout.setConstraints(statusBar, c);

		c.insets = new Insets(0,0,0,0);
		add(statusBar);
      
	}

	// update the status bar progress bar
	private void updateStatusBar(long done, long total)
	{
		// Divides in double so that done 3 and total 4 give 0.75 instead of integer 0.
		float f = (float)(done/(double)total);
		statusBar.setProgressValue(f);
	}

	// get the user specified input file
	public String getInputFileName() throws Exception
	{
		String fname = inputFileBrowsePanel1.getFileName();
		// Only a null from the picker is rejected. The message reaches only the debug trace,
		// because mergeFiles catches it and shows a generic "Input is not valid" dialog.
		if(fname == null)
		{
		    throw new Exception("Input file not specified! ");
		}
		return fname;
	}
 
   public String getInputVelName() throws Exception
   {
      String fname = inputVelBrowsePanel.getFileName();
      if(fname == null)
          throw new Exception("Input velocity file not specified! ");
      return fname;
   }

 	// get the user specified output file
	public String getOutputFileName1() throws Exception
	{
		String fname = outputFileBrowsePanel.getFileName();
		if(fname == null)
		    throw new Exception("Output stack file not specified! ");
		return fname;
	}

   public String getOutputVelName() throws Exception
   {
      // No null check here: this output is optional, and mergeFiles writes an empty line in its
      // place when it is null.
      String fname = outputVelBrowsePanel.getFileName();
      return fname;
   }

   public String getOutputFileName2() throws Exception
   {
      String fname = outputFileBrowsePanel2.getFileName();
      if(fname == null)
          throw new Exception("Output CIP gather file not specified! ");
      return fname;
   }

   // 1: time, 2: depth
   private int getTimeOrDepth()
   {
      // The ButtonGroup allows only one of the pair to be selected, so testing one button is
      // enough. The returned code is written straight into the control file.
      if(timeBtn.isSelected())
      {
         return 1;
      }

      return 2;
   }

   // 1: receiver spacing, 2: CDP spacing
   private int getRcvOrCDP()
   {
      if(rcvBtn.isSelected())
      {
         return 1;
      }

      return 2;
   }

	public float getFloatValue(Field field)
		throws InvalidFieldException
	{
		String text = field.getText();
		float val = 0;

		// Float.parseFloat ignores surrounding whitespace and throws an unchecked
		// NumberFormatException on empty or bad text. mergeFiles' catch-all handles that
		// exception.
		val = Float.parseFloat(text);

		return(val);
	}

	public int getIntValue(Field field)
		throws InvalidFieldException
	{
		String text = field.getText();
		int val = 0;

		// Unlike Float.parseFloat, Integer.parseInt rejects surrounding spaces, so " 12" fails and
		// mergeFiles reports invalid input.
		val = Integer.parseInt(text);

		return(val);
	}

	private void printMuteTime(PrintWriter pw) throws Exception
	{
		String text = muteField.getText();
		StringTokenizer stk = new StringTokenizer(text);
		int count = stk.countTokens();

		// Writes the pair count first, then one pair per line. For example, "200,0  2400,1200"
		// writes "2", "200 0" and "2400 1200".
		pw.println(""+count);
		for(int i=0;i<count;i++)
		{
			pw.println(stk.nextToken().replace(',',' '));
		}
	}
	
	// This function Closes this panel.
	public void close() { dialog.close(); }

	// Writes the RMO control file and launches the external RMO job.
	public void mergeFiles()
	{
		// Validate the license.
		if (LicenseMgr.getKey()==1)
		{ 
		    // The license is checked only when LicenseMgr.getKey() returns 1.
		    LicenseMgr.validateLicense();
		}

		FileNameManager.getFileName("_control_rmo.txt");
		// The control file is the project file with the ".rmo" suffix, and it is overwritten on
		// each run.
		String projBaseName = FileNameManager.getFileName(".rmo");		
      int numCpu = 1;
		PrintWriter pw = null;
		try
		{
         // obtain the number of CPU cores
         numCpu = getIntValue(numNodesField);

			FileOutputStream fos = new FileOutputStream(projBaseName);
			pw = new PrintWriter(fos);

            // get input velocity name
         String inputVelName = getInputVelName();
			
			// write the control parameters
			pw.println("#Input CIP SEGY File:");
			pw.println(getInputFileName());
         pw.println("#CIP Type: 1=Time 2=Depth");
			pw.println(""+getTimeOrDepth());
       
            // Offset
         pw.println("Offset Sequence (m)");
         float maxOffset = getFloatValue(offsetFromField);
         int numOffset = getIntValue(offsetItvlField);
         // With the defaults 2400 and 12, the interval is 200, so the line reads "100  2300  200"
         // and offsets sit at bin centres. A count of 0 gives a float Infinity, which Math.round
         // turns into Integer.MAX_VALUE.
         int offsetItvl = Math.round(maxOffset/numOffset);
         int offsetFrom = Math.round(0.5f * offsetItvl);
			int offsetTo = Math.round(maxOffset - 0.5f * offsetItvl);
			pw.println(""+offsetFrom+"  "+offsetTo+"  "+offsetItvl);

         // From the velocity model file
			pw.println("#X Sequence");

         // read input velocity name and parse x direction of the model
			FileReader fr = new FileReader(inputVelName);
			BufferedReader br = new BufferedReader(fr);
         // Only the first line of the model is read. An empty file yields null, and
         // StringTokenizer then throws, which the catch reports as invalid input.
         String line =  br.readLine();
			br.close();
			fr.close();

			StringTokenizer stk = new StringTokenizer(line);
         int nTokens = stk.countTokens();

         // Token layout as the code reads it: the first token is nx, the second is skipped, the
         // third is the interval, and the start is the fourth token, or the fifth when there are 7
         // or more tokens. For example, "501 301 25 0 0" gives xFrom 0 and xTo 0+500*25=12500.
         int nx = Integer.parseInt(stk.nextToken());
         stk.nextToken();
         float xItvl = Float.parseFloat(stk.nextToken());
         if(nTokens >= 7) stk.nextToken();
         float xFrom = Float.parseFloat(stk.nextToken());
         float xTo = xFrom + (nx-1) * xItvl;
         // CDP spacing halves the interval after xTo is computed, so the range stays the same
         // while the sample count doubles. For example, 25 becomes 12.5.
         if(getRcvOrCDP() == 2) xItvl /= 2.0F;
         pw.println(""+xFrom+"  "+xTo+"  "+xItvl);

         pw.println("#Y Sequence");
         // The Y sequence is a fixed line, independent of any widget.
         pw.println("0.0\t0.0\t20.0");

            // RMO
         pw.println("#Residual Moveout (ms or m) at the Maximum Offset:");
         float rmoFrom = getFloatValue(rmoFromField);
      	float rmoTo = getFloatValue(rmoToField);
      	float rmoItvl = getFloatValue(rmoItvlField);
         pw.println(""+rmoFrom+"  "+rmoTo+"  "+rmoItvl);

			// Semblance Window
			pw.println("#Semblance Window (ms or m):");
			float sembWin = getFloatValue(sembWinField);
			pw.println(""+sembWin);

        	// X Spatial Window
        	pw.println("#X and Y Spatial Window in the Number of Traces:");
        	int xWin = getIntValue(apertureField);
			pw.println(""+xWin+" 11");

        	// Maximum Trim 
        	pw.println("#Maximum Trim Statics in the Number of Samples:");
			pw.println("0");
			
        	// Mute
			pw.println("#Mute (Offset (m), Time(ms)):");
			printMuteTime(pw);
			pw.println("#Input RMO File:");
         pw.println("");
         
         // input velocity model
         pw.println("#Input Velocity Model:");
         pw.println(inputVelName);
			
         // Output Gather File
			pw.println("#Output RMO-Corrected CIP Gathers");
         String gatherFile = getOutputFileName2();

			pw.println(gatherFile);
			
			// Output Semb-Weighted Velocity File
			pw.println("#Output RMSVEL File (Semblance-Weighted Stack):");
         pw.println("");
			
			// RMO Stack File
			pw.println("#Output RMO Stack");
			pw.println(getOutputFileName1());
			
			// Output RMO Model name
			pw.println("#Output RMO:");
			// Swaps the trailing ".sgy" of the gather name for ".mdlx". A gather name without
			// ".sgy" makes substring throw, and the run is reported as invalid input.
			pw.println(gatherFile.substring(0,gatherFile.lastIndexOf(".sgy")) + ".mdlx");
			
			// Output RMO Stk velocity name
         String vel = getOutputVelName();
			pw.println("#Output RMO Velocity");
			// An empty line keeps the fixed record order of the control file when no output
			// velocity file is chosen.
			if(vel != null)
				pw.println(vel);
         else
            pw.println("");
			
			// Close the file.
			pw.close();
			fos.close();

         // will be used by the receiving program
         initTextFile_counter();
		}
		catch (Exception e) 
		{
			Debug.printStackTrace(e);
			// Any failure, including file errors, gives the same dialog and returns before the
			// launch, so no job or polling thread is started.
			if(pw != null) pw.close();
			JOptionPane.showMessageDialog(frame, "Input is not valid", "Error", 
				JOptionPane.ERROR_MESSAGE);			
			return;
		}
		
		// The project name with an empty suffix is passed to the command as its -p argument.
		String projectName = FileNameManager.getFileName("");		

      Runtime rt = Runtime.getRuntime();
      // Runtime.exec(String) splits the command on whitespace, so a preference home, user home or
      // project name with spaces becomes several arguments.
      String rmoStr = Preferences.getPrefHome() + "bin/rc.rmo "
						+ " -n " + numCpu
						+ " -m " + System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt "
						+ " -l " + System.getProperty("user.home") + "/.torvatec/thrustline/rmo.log"
						+ " -p " + projectName;
		try
		{
			// The returned Process is discarded. The method returns as soon as the command starts,
			// and from then on the job reports back only through the counter file.
			rt.exec(rmoStr);
		}
		catch (IOException e) 
		{
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame, "The RMO job could not be started.", "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

      // Polling starts only after a successful launch. Each Run click starts a new thread.
      RunTask runtask = new RunTask();
      runtask.start();
	}

   // Polls the counter file and reports progress until the job signals completion or error.
   class RunTask extends Thread
   {
      public void run()
      {
         float proValue = 0.0f;
         while(true)
         {
            // Waits a second between reads, and an interrupt only shortens that wait.
            try {Thread.sleep(1000);}
            catch(Exception e) {}
            proValue = readTextFile_counter();
            if(proValue < 0.0F)
            {
		         // A negative value ends polling. Values in (-1.1, 0), such as -1, mean the job
		         // finished, and values at or below -1.1, such as -2, mean it failed.
		         if(proValue > -1.1F)
		         {
    		         // the inversion has been done
      		      String msg = "Residual inversion has been completed.";
        	         JOptionPane.showMessageDialog(frame,
             	                                msg,
                	                             "Info",
                   	                          JOptionPane.INFORMATION_MESSAGE);
					}
            else
            {
   		         String msg = "Residual inversion Error ! ";
      	         JOptionPane.showMessageDialog(frame,
                 	                          msg,
                    	                       "Error",
                       	                    JOptionPane.ERROR_MESSAGE);
					
               }
            	break;
         	}

            // Non-negative values, including the 0 returned when a read fails, go straight to the
            // progress bar, and polling continues.
            statusBar.setProgressValue(proValue);
         }
      }
   }
	
  // This function creates the counter file holding an initial value of 0.
   private void initTextFile_counter()  throws Exception
   {
  	   // The field is assigned before the local PrintWriter below reuses the name counterFile, so
  	   // the field keeps the path for readTextFile_counter.
  	   counterFile = FileNameManager.getFileName("_counter_rmo.txt");

      // the file for storing the job progress
      FileOutputStream fos = new FileOutputStream(counterFile);
      PrintWriter counterFile = new PrintWriter(fos);

      // A starting value of 0 means no progress, and RunTask keeps polling until the job writes a
      // negative value.
      counterFile.println("0");

      counterFile.close();
      fos.close();
   }

   // This function return the value of the text file.
   private float readTextFile_counter()
   {
      float value = 0.0f;
      try
      {
         FileReader fr = new FileReader(counterFile);
         BufferedReader br = new BufferedReader(fr);
         String line = br.readLine();
         br.close();
         fr.close();
         // A missing file, an empty file (null line) or non-numeric text all end up in the catch,
         // and 0 is returned. RunTask treats 0 as progress, not as completion.
         value = Float.parseFloat(line.trim());
      }
      catch(Exception e)
      {
		Debug.printStackTrace(e);
      }

      return value;
   }
}
