/*
 * Provides the form for limiting a traveltime file to a geometry range. It has input and output
 * file choosers, a summary label, Xmin/Xmax/Zmin/Zmax fields, run and close buttons and a status
 * bar. When the input chooser's browse listener is set by the dialog, updateData scans the chosen
 * file and fills the fields and label with the data's extents. The Run button calls partFile,
 * which checks isComplete and then starts LimitGeoThread. That thread rereads the fields, calls
 * SelectData.run, reports the outcome and, on success, fires a property change with the output
 * name. Both updateData and the worker disable the Run button and re-enable it in their finally
 * blocks.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This component provides a user interface for specifying selecting shots
 * and receivers. 
 */
class SelectDataPanel extends FormPanel 
{
	// Reference to the SelectDataDialog instance containing this
	// SelectDataPanel instance.
	private SelectDataDialog dialog;
	
    /**
     * This is the initial input name from the constructor; it only seeds the input chooser when it
     * is non-null, and later selections are read from the chooser itself.
     */
    private String  travelTimeFile;

	// The parent Frame for this panel.
	private Frame frame;
	
	/*
	 * The following are a list of UI components comprising this panel, or
	 * values that may be used for computations performed by this panel.
	 */
	//   Fields
	private Field xminField;
	private Field xmaxField;
	private Field zminField;
	private Field zmaxField;

	//   File Selection components.
	private FilePanel outputFileBrowsePanel;
	/**
	 * This is public so that SelectDataDialog can attach its browse listener to it.
	 */
	public FilePanel inputFileBrowsePanel;
	
	// Geometry Range 
	private float rangeMax;
	/**
	 * Together with rangeMax, these hold the constructor's initial range; they only seed the
	 * fields and label in init, and updateData does not change them.
	 */
	private float rangeMin;
	private float zMax;
	private float zMin;
	//   Progress bar.
	private StatusBar statusBar;
	//   Action Panel
	private ActionPanel runPanel;
	
	/**
	 * This label is rewritten by updateData whenever a new input file is scanned.
	 */
	private JLabel labelGR =null;

	// Creates an instance.
	public SelectDataPanel(SelectDataDialog dialog, String travelTimeFile, float selectData_Max, float selectData_Min, float selectData_zMax, float selectData_zMin)
	{
		this.dialog = dialog;
		frame = dialog.getParentFrame();
		this.travelTimeFile = travelTimeFile;
		this.rangeMax = selectData_Max;
		this.rangeMin = selectData_Min;
		this.zMax = selectData_zMax;
		this.zMin = selectData_zMin;
		// init reads the range fields, so they must be assigned before this call.
		init(frame);
	}
	
	public String getTravelTimeName()
	{
		return inputFileBrowsePanel.getFileName();
	}

	private float getRangeMax()
	{
		return rangeMax;
	}

	private float getRangeMin()
	{
		return rangeMin;
	}

	private float getzMax()
	{
		return zMax;
	}

	private float getzMin()
	{
		return zMin;
	}

	
// Initializes this panel.
	private void init(Frame frame)
	{
    	Float rMax = new Float(getRangeMax()); 
    	Float rMin = new Float(getRangeMin());
    	Float zMax = new Float(getzMax()); 
    	Float zMin = new Float(getzMin());
    	// Float.toString renders, for example, 100f as "100.0", which is the text the fields start
    	// with.
    	String rrMax = rMax.toString();
    	String rrMin = rMin.toString();
    	String zzMax = zMax.toString();
    	String zzMin = zMin.toString();
//      Constraints used to place components in panel.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);

        inputFileBrowsePanel = new FilePanel("Input Travel Time File", "Input Travel Time File",
        		FilePanel.LOAD, true, "*.tt");
		if(travelTimeFile != null)
			inputFileBrowsePanel.setFileName(travelTimeFile);
	    c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 0);
		inputFileBrowsePanel.setColumns(40);
		layout.setConstraints(inputFileBrowsePanel, c);
		add(inputFileBrowsePanel);
		
		// The label and the Xmin and Xmax fields all share cell (0,2); their left insets of 0, 150
		// and 300 lay them out side by side in one row.
		JLabel label = new JLabel("Geometry Range Selected: ");
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(label, c);
		add(label);

		xminField = new Field(Field.LEFT, " Xmin  ");
		xminField.setColumns(8);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(xminField, c);
		xminField.setText(rrMin);
		add(xminField);

		
		xmaxField = new Field(Field.LEFT, " Xmax  ");
		xmaxField.setColumns(8);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(xmaxField, c);
		xmaxField.setText(rrMax);
		add(xmaxField);
		
		// Zmin and Zmax repeat the 150 and 300 insets in row 3, so they line up under Xmin and
		// Xmax.
		zminField = new Field(Field.LEFT, " Zmin  ");
		zminField.setColumns(8);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(zminField, c);
		zminField.setText(zzMin);
		add(zminField);

		
		zmaxField = new Field(Field.LEFT, " Zmax  ");
		zmaxField.setColumns(8);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(zmaxField, c);
		zmaxField.setText(zzMax);
		add(zmaxField);
		
	    labelGR = new JLabel("Geometry Range: X("+rrMin+" , "+rrMax+" ) ,  Z( "+zzMin+" , "+zzMax+" )");
		c.gridx = 0;
		// Although it is added after the fields, gridy 1 places this label above them, because
		// GridBagLayout orders components by grid position and not by the order they are added.
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(labelGR, c);
		add(labelGR);
		
		outputFileBrowsePanel = new FilePanel("Output Travel Time File", "Output Travel Time File",
	    		FilePanel.SAVE, true, "*.tt");
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 0);
		outputFileBrowsePanel.setColumns(40);
		// The output chooser starts with a name supplied by FileNameManager for the .tt extension.
		String name  =  FileNameManager.getNewFileName(".tt");
		outputFileBrowsePanel.setFileName(name);
		layout.setConstraints(outputFileBrowsePanel, c);
		add(outputFileBrowsePanel);
		
		
		// Add the Run panel.
		runPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = 5;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(runPanel, c);
		// add listener for close button
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		runPanel.getCloseButton().addActionListener(l);
		// add listener for run button
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				partFile();
			}
		};
		runPanel.getRunButton().addActionListener(l);
		add(runPanel);
		
		// Add the status bar.
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = 6;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		add(statusBar);		
	}
	
// check the max , min x z from input data file
	protected void updateData(String fileName)
	{
		// The Run button stays disabled while the file is scanned and is re-enabled in the finally
		// block.
		statusBar.setText("Calculating data ...");
        runPanel.getRunButton().setEnabled(false);
		BufferedReader reader = null;
		try {
			// The extents start at opposite infinities so that the first coordinate replaces them;
			// with ns=0 the fields would show "Infinity" and "-Infinity".
			float xMin = Float.POSITIVE_INFINITY;
			float xMax = Float.NEGATIVE_INFINITY;
			float zMin = Float.POSITIVE_INFINITY;
			float zMax = Float.NEGATIVE_INFINITY;

			reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			int ns = Integer.parseInt(stk.nextToken());
			// The unit token is parsed only to check that it is an integer, and its value is
			// discarded.
			Integer.parseInt(stk.nextToken());

			shotdata shots[] = new shotdata[ns];
			int pStep = ns / 100 + 1;
			for (int i = 0; i < ns; i++) {
				// Progress runs from 1/ns to 1, e.g. 0.25, 0.5, 0.75, 1.0 for ns=4.
				statusBar.setProgressValue((1.0f * (i + 1)) / ns);
				line = reader.readLine();
				stk = new StringTokenizer(line);
				int shotID = Integer.parseInt(stk.nextToken());
				int receiverCount = Integer.parseInt(stk.nextToken());
				line = reader.readLine();
				stk = new StringTokenizer(line);
				float sx = Float.parseFloat(stk.nextToken());
				float sz = Float.parseFloat(stk.nextToken());
				shots[i] = new shotdata(shotID, receiverCount, sx, 0.0f, sz);
				if (xMin > sx)
					xMin = sx;
				if (xMax < sx)
					xMax = sx;
				if (zMin > sz)
					zMin = sz;
				if (zMax < sz)
					zMax = sz;
				for (int j = 0; j < receiverCount; j++) {
					line = reader.readLine();
					stk = new StringTokenizer(line);
					// The receiver id is parsed and discarded; only the coordinates feed the
					// extents.
					Integer.parseInt(stk.nextToken());
					float rx = Float.parseFloat(stk.nextToken());
					float rz = Float.parseFloat(stk.nextToken());
					float time = Float.parseFloat(stk.nextToken()) * 1000.0f;
					if (xMin > rx)
						xMin = rx;
					if (xMax < rx)
						xMax = rx;
					if (zMin > rz)
						zMin = rz;
					if (zMax < rz)
						zMax = rz;
				}
			}
			// The scanned extents overwrite any values already typed into the four fields.
			xmaxField.setText(Float.toString(xMax));
			xminField.setText(Float.toString(xMin));
			zmaxField.setText(Float.toString(zMax));
			zminField.setText(Float.toString(zMin));
			labelGR.setText("Geometry Range: X("+xMin+" , "+xMax+" ) ,  Z( "+zMin+" , "+zMax+" )");
			statusBar.setProgressValue(0);
			statusBar.setText(" ");
			
		} catch (Exception e) {
			// Any failure, including a number-format error or a missing line, shows the exception
			// itself and leaves the fields as they were.
			JOptionPane.showMessageDialog(
					dialog,
					e, // Object message
					"Error",
			    	  JOptionPane.ERROR_MESSAGE);			
			return;
		}
		finally {
			 Debug.closeQuietly(reader);
			 // The Run button is re-enabled on success and on error alike.
			 runPanel.getRunButton().setEnabled(true);
		}	
	}	

	public float getXmin() throws InvalidFieldException
	{
		String text = xminField.getText();
		float val = 0.0f;

		try {
			// Float.valueOf trims surrounding whitespace and accepts forms such as "1e3" or
			// "Infinity"; text such as "abc" becomes an InvalidFieldException whose message is
			// shown to the user. The other three getters follow the same pattern.
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException("xmin must be a decimal number.");
		}
		return val;
	}
	
	public float getXmax() throws InvalidFieldException
	{
		String text = xmaxField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException("xmax must be a decimal number.");
		}
		return val;
	}

	public float getZmin() throws InvalidFieldException
	{
		String text = zminField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException("zmin must be a decimal number.");
		}
		return val;
	}
	
	public float getZmax() throws InvalidFieldException
	{
		String text = zmaxField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException("zmax must be a decimal number.");
		}
		return val;
	}
	
// Closes the dialog.
	public void close()
	{
		dialog.close();
	}

// Runs the select traveltime processing in a separate thread.
	public void partFile()
	{                  
		if (LicenseMgr.getKey()==1) {
			LicenseMgr.validateLicense();
		}		
		// isComplete stores the failure text that getIncompleteReason then adds to this message.
		if (!isComplete())
		 {
	       String msg = "Unable to process, the input is not completed.\n"
	                      +getIncompleteReason();
	      JOptionPane.showMessageDialog(dialog, msg,"Error",
								JOptionPane.ERROR_MESSAGE);
			return;
	     }

		statusBar.setText("Limiting Geometry Range ...");
		// The button is re-enabled in LimitGeoThread's finally block.
		runPanel.getRunButton().setEnabled(false);	    
	      new LimitGeoThread().start();
	}

	private class LimitGeoThread extends Thread
	{
	  LimitGeoThread()
	  {
	    super("LimitGeoThread");
	  }

	  public void run()
	  {
	    try
        {
	        SelectData sd = new SelectData(statusBar);
	        // The fields are parsed again on the worker thread, so text changed after isComplete
	        // can raise InvalidFieldException; this, and any IOException from SelectData, ends up
	        // in the catch below.
	        int status = sd.run(getTravelTimeName(),getXmin(),getXmax(),getZmin(),getZmax(),getOutputFileName());
	        // A nonzero status means SelectData found the input ended early, and getErrorMessage
	        // gives the reason.
	        if (status != 0)
	        {
	          statusBar.setText("");
	          String msg = "Limiting Geometry Range has been terminated."
	                        +"\n"+sd.getErrorMessage();
	          JOptionPane.showMessageDialog(frame, msg,"Error",
	              					JOptionPane.ERROR_MESSAGE);
	        }
	        else
	        {
	        	statusBar.setText("");
	          String msg = "Limiting Geometry Range has been completed.";
	          JOptionPane.showMessageDialog(frame, msg,"Info",
	              					JOptionPane.INFORMATION_MESSAGE);
	          // Listeners of the dialog are told about the new file only after a successful run.
	          dialog.firePropertyChange(getOutputFileName());
	        }
	     }
	     catch (Exception e)
	     {
				JOptionPane.showMessageDialog(frame, e.getMessage(),"Error",
				JOptionPane.ERROR_MESSAGE);
	     }
	     finally
	     {
	        // This cleanup runs after success, reported failure or exception, so the form is
	        // always ready for another run.
	        runPanel.getRunButton().setEnabled(true);
	        statusBar.setText("");
	        statusBar.setProgressValue(0);
	      }
	  }
	}

	public String getOutputFileName()
	{
		return outputFileBrowsePanel.getFileName();
	}
	
	public boolean isComplete()
	{
		completeChecked = true;
		// The reason is reset first, so that only the first failing check below replaces it.
		incompleteReason = "Panel is complete.";		
		try {
		// The values are parsed only to validate them, in the order xmin, xmax, zmin, zmax; the
		// first bad field decides the message.
		getXmin();
		getXmax();
		getZmin();
		getZmax();
		} catch (InvalidFieldException ife)
		{
		incompleteReason = ife.getMessage();
		return false;
		}
		
		// The output chooser's own reason is appended after a fixed first line.
		if (!outputFileBrowsePanel.isComplete())
		{
			incompleteReason = "Output file name is invalid.\n"
		     + outputFileBrowsePanel.getIncompleteReason();
			return false;
		}
		return true;
	}

}
