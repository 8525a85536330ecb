/*
 * Collects the settings for turning a TOMO+ 3D pick file into a 2D pick file, then runs the
 * project2d converter on a background thread and shows its progress. GLI3DPanel holds the input
 * fields and the values ia, isr and degree, and the outer dialog's getters simply pass them
 * through. Pressing Apply validates the panel, disables the button and starts RunTask, which calls
 * project2d.run with every getter's value and re-enables Apply when it finishes. Choosing an input
 * file through Browse reads the file's header to fill in the output name, the default maximum shot
 * offset and the shot summary label. Choosing projection or rotation opens a follow-up dialog, or
 * a prompt, for the extra settings.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog with three rows stacked in one GridBag column: the settings form, the Apply/Close buttons
 * and a status bar. Every getter below reads from gli3DPanel, so that panel must exist before any
 * of them is called, which init() ensures.
 */
class Convert3Dto2D extends com.torvatec.gui.util.Dialog
{

  /**
   * action panel Panel
   */
  private ActionGLIPanel actionPanel;

  /**
   * Main Panel
   */
  public GLI3DPanel gli3DPanel;

  /**
   * Receives the completion text and the progress fraction that RunTask reports while the
   * converter runs.
   */
  StatusBar    statusBar;

  /**
   * Create a non-modal dialog with the specified owner and the title
   * "Converting 3D Picks to 2D Picks".
   * The modality is set here but is controlled by the base Dialog class
   * by setVisible().
   */

  public Convert3Dto2D( Frame owner, TimePickerView view )
  {
    // The false passed here requests a non-modal dialog, so the owner frame stays usable while a
    // conversion runs.
    super(owner, false);
    setTitle("Converting 3D Picks to 2D Picks");
    init();
  }

  /**
   * Return a message describing why the panel is imcomplete
   * or why there was a runtime error.
   */
  public String getIncompleteReason()
  {
    return gli3DPanel.getIncompleteReason();
  }

  public String getInputFileName()
  {
    return gli3DPanel.getInputFileName();
  }

  public String getOutputFileName()
  {
    return gli3DPanel.getOutputFileName();
  }

  public String getAramcoFileName() {
		return gli3DPanel.getAramcoFileName();
  }

  /**
   * Yields 0 when the field cannot be parsed; see GLI3DPanel.getShotOffset.
   */
  public int getShotOffset() {
		return gli3DPanel.getShotOffset();
  }

  public int getShotDecimate() {
		return gli3DPanel.getShotDecimate();
  }

  public int get_ia() {
		return gli3DPanel.get_ia();
  }

  public int get_isr() {
		return gli3DPanel.get_isr();
  }

  /**
   * Returns 1 when Meter is selected and 2 otherwise; Meter starts selected.
   */
  public int getSRDUnit() {
		return gli3DPanel.getSRDUnit();
  }

  public float get_degree() {
		return gli3DPanel.get_degree();
  }

  private void init() 
  {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);

    actionPanel  = new ActionGLIPanel();
    // The panel keeps this dialog as its parent so that the projection dialog it opens can reach
    // these getters.
    gli3DPanel  = new GLI3DPanel(this); 

    // Main Panel
    c.gridx = 0;
    c.gridy = 0;
    // Only the form row has nonzero weights, so extra window space goes to the form and not to the
    // button row or the status bar.
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(gli3DPanel, c);
    contentPane.add(gli3DPanel);

    // Action Panel Box
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 10, 10);
    layout.setConstraints(actionPanel, c);
    contentPane.add(actionPanel);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
	// Apply does not start the conversion directly; convertGLI3D validates first and shows the
	// first problem it finds.
	convertGLI3D();
      }
    };
    actionPanel.getOkButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    };
    actionPanel.getCancelButton().addActionListener(l);                    

    // Status bar
    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(0, 10, 5, 10);
    statusBar = new StatusBar();
    layout.setConstraints(statusBar, c);
    contentPane.add(statusBar);
   
  }

  /**
   * Return true if the panel is complete, false otherwise.
   */
  public boolean isComplete() 
  {
    // Marks the dialog as checked and returns the form's verdict, which also sets the text
    // getIncompleteReason() returns.
    completeChecked = true;
    return gli3DPanel.isComplete();
  }

  private void convertGLI3D() 
  {
    if (!isComplete()) {
        JOptionPane.showMessageDialog(getParentFrame(),
                getIncompleteReason(),
                "Error",
                JOptionPane.ERROR_MESSAGE
                );
    } else {
        start();
    }
  }

    /**
   * Start the conversion in a background task.
   */
    public void start()
    {
       	// Apply stays off until the thread ends, so a second press starts no second conversion.
       	actionPanel.getOkButton().setEnabled(false);
       	// Each press creates a new thread, because a Thread object can be started only once.
       	RunTask runTask = new RunTask();
        runTask.start();      
    }


  /**
   * Run the 3D to 2D conversion in a background thread and report on the
   * progress through the iteration listener.
   */
    class RunTask
        extends Thread
        implements project2d.IterationListener {
        public RunTask() {
        }
    
    /**
     * Run project2d
     */
	public void run() 
        {
            try
            {
                // Short pause before starting the conversion; an interrupt only cuts the pause
                // short and is ignored.
                Thread.sleep(100);
            }
            catch(Exception e)
            {
            }

            try {
                project2d runner = new project2d();

                // Pass this task to the converter so we are notified of
                // progress iterations. 
                runner.addIterationListener(this);

                
                // The two fixed 0.0f arguments sit between the angle mode and the degree; the
                // converter reports progress through iterationComplete as it goes.
                int status = runner.run(getInputFileName(), get_isr(), get_ia(), 0.0f, 0.0f,
                    get_degree(), getOutputFileName(),
		    getAramcoFileName(), getShotOffset(), getShotDecimate(),
		    getSRDUnit());
                // A nonzero status means the converter stopped early, so its error text is logged
                // and shown instead of the success message.
                if (status != 0) {
                    String msg = "Converting files has been terminated.\n"
                        + project2d.getErrorMessage();
                    MsgLog.appWrite(msg);
                    JOptionPane.showMessageDialog(getParentFrame(),
                        msg,
        		        "Error",
        		        JOptionPane.ERROR_MESSAGE);
		}
		else {
		    // The progress bar goes back to zero after a successful run so the next run starts
		    // from empty.
		    statusBar.setText("Converting files has been completed.");
                    statusBar.setProgressValue(0.0f);
		}
	    }
	    catch (Exception e) {
		// Any exception from the converter, or from reading the settings, ends here and is both
		// logged and shown to the user.
		MsgLog.appWrite(e.getMessage());
                JOptionPane.showMessageDialog(getParentFrame(), e.getMessage(),
        				      "Error",
        				      JOptionPane.ERROR_MESSAGE);
	    }
	    finally {
		// Runs after success, failure or an exception alike, and goes through the event thread
		// because Swing components belong to it.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() { actionPanel.getOkButton().setEnabled(true); }
		});
	    }
        }

        public void iterationComplete(int iteration, int sum)
        {
            // Update the progress bar on every iteration 
            float v = (float)iteration/(float)sum;
            // The fraction done, for example iteration 3 of 12 gives 0.25.
            statusBar.setProgressValue(v);
        }

    }


  /**
   * Action Button Panel to display on the dialog.
   */
  class ActionGLIPanel extends JPanel 
  {
    private JButton okButton;
    private JButton cancelButton;

    public ActionGLIPanel() 
    {
      super();
      init();
    }

    private void init() 
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      setLayout(layout);

      // OK Button
      okButton = new JButton("Apply");
      okButton.setMnemonic('C');
      int col = 0;
      // The col++ places Apply in column 0 and Close in column 1 of the same row.
      c.gridx = col++;  
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(okButton, c);
      add(okButton);

      // Cancel Button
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

    public JButton getCancelButton() 
    {
      return cancelButton;
    }

    public JButton getOkButton() 
    {
      return okButton;
    }
  }

  /**
   * Main panel
   */


  class GLI3DPanel extends FormPanel 
  {
    private Convert3Dto2D  parent;

    public FilePanel inputFileField;
    public FilePanel outputFileField;
    public FilePanel aramcoFileField;

    private JRadioButton ia2dButton;
    private JRadioButton ia3dButton;

    private JRadioButton meterButton;
    private JRadioButton feetButton;
    /**
     * Angle mode passed to the converter: 0 for projection, 1 for rotation, and -1 (set in init)
     * until the user chooses one.
     */
    public int   ia = 0;
    public int   isr = 2;
    /**
     * Rotation angle in degrees, set only by rotateDialog; it keeps its last value if a later
     * entry is cancelled or invalid.
     */
    public float degree = 0.0f;
    public UIntField shotOffsetField;

    public UIntField decimateField;

    private JLabel   shotLabel;

  public GLI3DPanel(Convert3Dto2D parent) 
  {
    this.parent = parent;
    init();
  }

  public String getInputFileName()
  {
    return inputFileField.getFileName();

  }

  public String getOutputFileName()
  {
    return outputFileField.getFileName();

  }

  public String getAramcoFileName()
  {
    return aramcoFileField.getFileName();

  }


  public int get_ia()
  {
    return ia;

  }

  public int getSRDUnit()
  {
    if(meterButton.isSelected()){
      return 1;
    }
    else{
      return 2;
    }
  }

  public int get_isr()
  {
    return isr;

  }

  public float get_degree()
  {
    return degree;

  }

  public int getShotOffset()
  {
    // Falls back to 0 when the field holds no valid value; isComplete rejects that case before a
    // conversion can start.
    int value = 0;
    try
                {
        value = shotOffsetField.getValue();
    }
    catch (Exception e)
                {
    }

    return value;
  }

  public int getShotDecimate()
  {
    int value = 0;
    try
        {
        value = decimateField.getValue();
    }
    catch (Exception e)
        {
    }

    return value;
  }

  private void init() 
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);
    int row = 0;

    inputFileField = new FilePanel("Input TOMO+ 3D Pick File", 
                                   "Input Tomo+ 3D Pick File",
                                   FileDialog.LOAD,
                                   true,
                                   "*.3dttb"
                                   );
    inputFileField.setColumns(30);
    FilePanel.BrowseButtonListener bbl = 
    new FilePanel.BrowseButtonListener() 
    {
      public void BrowseButton( String fileName, int btnId )
      {
	// Guards against a callback that arrives before the output field has been built further down
	// in init().
	if( outputFileField == null ) return;

        // derive the output name from the input name
        String outName = fileName.substring(0, fileName.length()-5) + "tt";
	// The name is assumed to end in "3dttb": cutting five characters and adding "tt" turns
	// "line1.3dttb" into "line1.tt".
	outputFileField.setFileName(outName);

        // Scan through the 3D pick file selected and extract
        // the number of shots, the unit and the shot spacing.
        // The default shot_offset is assigned according to the unit.

	int n_shot = 0;
        // If the file cannot be read, unit 1 stays in effect, so the offset default becomes 3000.
        int iunit = 1;
        float shot_space = 0;
        double sx1 = 0;
        double sx2 = 0;
        double sy1 = 0;
        double sy2 = 0;
        
        // The file header holds the shot count and the unit as ints, followed by one 16-byte
        // record per shot: two ints, then x and y as floats.
        try ( RandomAccessFile  rma = new RandomAccessFile( fileName, "r") )
        { 
	  // Number of shots and unit come first
	  n_shot = rma.readInt();
          iunit = rma.readInt();

	  // At most the first five shots are read, so the spacing comes from up to four gaps; a file
	  // with one shot gives spacing 0.
	  int m = Math.min(5, n_shot);  
	  for (int i=0; i<m; ++i)
	  {
            rma.readInt();  // st_num 
            rma.readInt();  // sh_num 
	    sx2 = rma.readFloat(); // sx
            sy2 = rma.readFloat(); // sy
            if( i > 0 )
            { 
              // Straight-line distance between this shot and the previous one; shots at (0,0) and
              // (30,40) give 50, and the largest gap wins.
              float this_space = (float) Math.sqrt( (sx2-sx1)*(sx2-sx1) + (sy2-sy1)*(sy2-sy1) );
              if( this_space > shot_space ) shot_space = this_space;
            }
            sx1 = sx2;
            sy1 = sy2;
          }
          // Drops the fractional part but keeps the float type, so the label shows a value such as
          // 50.0.
          shot_space = (int) shot_space;
        }
        catch( Exception e ) {
          // A read failure only logs the trace; the count and spacing read so far are still shown.
          Debug.printStackTrace(e);
        }
        // A unit code other than 1 or 2 leaves the current offset value in place.
        if(iunit == 1) shotOffsetField.setValue(3000);
        else if(iunit == 2) shotOffsetField.setValue(9843);

	shotLabel.setText("Total Number of Shots: " + n_shot + "    Shot Spacing: " + shot_space );
      }
    };
    inputFileField.addBrowseButtonListener(bbl, 1);

    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 0, 0, 10);
    layout.setConstraints(inputFileField, c);
    add(inputFileField);


    ia2dButton = new JRadioButton("Project to a 2D Profile");
    c.gridx = 0;
    // Both angle-mode buttons share one grid cell; their left insets (0 and 200) set them side by
    // side.
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    layout.setConstraints(ia2dButton, c);
    add(ia2dButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
	ia = 0;
        // Selecting projection records mode 0 and at once opens the projection settings dialog.
        project2dDialog();
      }
    };
    ia2dButton.addActionListener(l);

    ia3dButton  = new JRadioButton("Rotate to a 2D Profile");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 200, 0, 10);
    layout.setConstraints(ia3dButton, c);
    add(ia3dButton);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
    	ia = 1;
        // Selecting rotation records mode 1 and then prompts for the angle; a cancelled prompt
        // still leaves mode 1.
        rotateDialog();
      }
    };
    ia3dButton.addActionListener(l);

      // Group the radio buttons.
      ButtonGroup bgroup = new ButtonGroup();
      bgroup.add(ia2dButton);
      bgroup.add(ia3dButton);

      // Overrides the field's initial 0 so that isComplete rejects the form until one of the two
      // modes is clicked.
      ia = -1;

      shotOffsetField = new UIntField(1, "Max Shot Offset Allowed : ");
      shotOffsetField.setColumns(6);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.insets = new Insets(20, 0, 0, 10);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(shotOffsetField, c);
      add(shotOffsetField);

    shotLabel = new JLabel("Total Number of Shots:     Shot Spacing:    ");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(20, 0, 0, 10);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(shotLabel, c);
    add(shotLabel);

    decimateField = new UIntField(1, "Decimate Shots: Select Every ith Shot:");
    // The converter keeps one shot in every 4 unless the user changes this.
    decimateField.setValue(4);
    decimateField.setColumns(4);
    c.gridx = 0;
    c.gridy= row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 0, 10, 10);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(decimateField, c);
    add(decimateField);

    aramcoFileField = new FilePanel("Input SRD File*", 
                                   "Input SRD File*",
				   FileDialog.LOAD,
				   true);
    aramcoFileField.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 0, 0, 10);
    layout.setConstraints(aramcoFileField, c);
    add(aramcoFileField);


    JLabel label = new JLabel("SRD Elevation in: ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 0, 10);
    layout.setConstraints(label, c);
    add(label);
    
    meterButton = new JRadioButton(" Meter ");
    c.gridx = 0;
    // The label, Meter and Feet share one row and cell, placed apart by left insets of 0, 120 and
    // 200.
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 120, 0, 10);
    layout.setConstraints(meterButton, c);
    add(meterButton);

    feetButton  = new JRadioButton(" Feet "); 
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 200, 0, 10);
    layout.setConstraints(feetButton, c);
    add(feetButton);

      ButtonGroup b = new ButtonGroup();
      b.add(meterButton);
      b.add(feetButton);
      meterButton.setSelected(true);

    outputFileField = new FilePanel("Output TOMO+ 2D Pick File", 
                                   "Output TOMO+ 2D Pick File",
				   FileDialog.SAVE,
				   true,
				   "*.tt"
				   );
    outputFileField.setColumns(30);
    // The output name cannot be typed; it is set only from the chosen input file in the Browse
    // listener above.
    outputFileField.setEnabled(false);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 0, 0, 10);
    layout.setConstraints(outputFileField, c);
    add(outputFileField);

  }

  public void project2dDialog()
  {
//  open the projection dialog
      Frame frame = JOptionPane.getFrameForComponent(parent);
      // The projection dialog is given the outer Convert3Dto2D dialog itself, not this panel.
      Project2DDialog pDialog = new Project2DDialog(frame, parent);
      pDialog.pack();
      WindowUtil.showCentered(pDialog); 
  }

  public void rotateDialog()
  {
      Frame frame = JOptionPane.getFrameForComponent(this);
      String s = JOptionPane.showInputDialog(frame,
        "Rotation Angle for New Coordinate System");
        
// Cancel was selected
      if( s == null )
              return;

// try to convert to a rotation angle.
      try {
              // Parses the typed text as a float, for example "30" becomes 30.0; text that is not
              // a number goes to the catch below.
              Float f  = new Float(s);
              degree = f.floatValue();
          }

// Convertion was not successful.
          catch(Exception nfe)
          {
              // The previous angle stays in effect after this error.
              String msg = "Rotation Angle is invalid.";
              JOptionPane.showMessageDialog(frame, msg, "Error",
          		          JOptionPane.ERROR_MESSAGE);
          }
    }  

public boolean isComplete()
  {
    completeChecked = true;
    // Checks run in a fixed order, and the first failure sets the reason and stops, so the user
    // sees one problem at a time.
    incompleteReason = "Panel is imcomplete complete";

    if (!inputFileField.isComplete()) {
      incompleteReason = "The 3D input file must be specified.\n"
                     + inputFileField.getIncompleteReason();
      return false;
    }

    // Values are read only to test that they parse; the field's exception message becomes the
    // reason.
    try {
      shotOffsetField.getValue();
      decimateField.getValue();
    }
    catch (Exception e) {
      incompleteReason = e.getMessage();
      return false;
    }

    if (!outputFileField.isComplete()) {
      incompleteReason = "Output file name is invalid.\n"
	+ outputFileField.getIncompleteReason();
      return false;
    }

    // Rejects the form until one of the angle-mode buttons has been clicked.
    if(ia==-1) {
      incompleteReason = "Selecte Projection / Rotation.\n";
      return false;
    }

    return true;
  }

}
}
