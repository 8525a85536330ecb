package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.util.MsgLog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Top level GUI component of the SEGY header analysis application.
 */
class SEGYHeaderAnalysisPanel
    extends AppControlPanel
{
    // Componenets.
    private InputFileBrowsePanel inputFileBrowsePanel;
    private JButton closeButton;
    private JRadioButton bigButton;
    private JRadioButton littleButton;

    /**
     * init runs once here, and the file name seeds the browse panel.
     */
    public SEGYHeaderAnalysisPanel(String segyFileName)
    {
	init(segyFileName);
    }

    /**
     * Getter for the close button.
     * @return The close button.
     */
    public JButton getCloseButton() {
	return closeButton;
    }

    /**
     * Getter for the little button.
     * @return The little button.
     */
    public JRadioButton getLittleEndianButton() {
	return littleButton;
    }

    /**
     * Getter for the big button.
     * @return The big button.
     */
    public JRadioButton getBigEndianButton() {
	return bigButton;
    }

    /**
     * Get the current input file name.
     * @return The current input file name.
     */
    public String getInputFileName() {
	return inputFileBrowsePanel.getInputFileName();
    }

    /**
     * Initialization method called once only by the constructor.
     */
    private void init(String segyFileName) {
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	setLayout(layout);

	int row = 0;
        // Input file.
	inputFileBrowsePanel = new InputFileBrowsePanel(segyFileName);
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	// GridBagLayout.setConstraints copies the constraints, so one GridBagConstraints object can be
	// reused for every component.
	c.insets = new Insets(10, 10, 0, 10);
	layout.setConstraints(inputFileBrowsePanel, c);
	add(inputFileBrowsePanel);

	// Radio buttons for the data type.
	bigButton = new JRadioButton("Big Endian");
        c.gridx = 0;
        // The big and little buttons share one row. row advances only after the little button,
        // whose 100-pixel left inset places it beside the big one.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 0);
        layout.setConstraints(bigButton, c);
	add(bigButton);

	littleButton = new JRadioButton("Little Endian");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 100, 5, 0);
        layout.setConstraints(littleButton, c);
	add(littleButton);

	// Within one ButtonGroup with Big preselected, exactly one button stays selected, so
	// littleButton.isSelected() is always the opposite of bigButton.isSelected().
	ButtonGroup bg = new ButtonGroup();
    	bg.add(bigButton);
    	bg.add(littleButton);
	bigButton.setSelected(true);
	
	JButton fileHeader2DisplayButton = new JButton("File EBCDIC Header Display");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(10,10,0,10);
	layout.setConstraints(fileHeader2DisplayButton, c);
	add(fileHeader2DisplayButton);

	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    openFileHeader2Display();
		}
	    };
	fileHeader2DisplayButton.addActionListener(l);

	JButton fileHeaderDisplayButton = new JButton("File Global Header Display");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(5,10,0,10);
	layout.setConstraints(fileHeaderDisplayButton, c);
	add(fileHeaderDisplayButton);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    openFileHeaderDisplay();
		}
	    };
	fileHeaderDisplayButton.addActionListener(l);

	JPanel traceHeaderPanel = new JPanel();
	GridBagLayout traceHeaderLayout = new GridBagLayout();
	traceHeaderPanel.setLayout(traceHeaderLayout);
	traceHeaderPanel.setBorder(new TitledBorder(new EtchedBorder(), 
	    "Trace Header Analysis"));
    	c.gridx=0;
	c.gridy=row++;
	c.weightx=0.0;
	c.weighty=0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(10,10,0,10);
	layout.setConstraints(traceHeaderPanel, c);
	add(traceHeaderPanel);
	int trace=0;

	// Uniform trace header analysis button.
	JButton UniformLengthButton = new JButton("Uniform Trace Length Display");
	c.gridx=trace;
	c.gridy=0;
	c.weightx=0.0;
	c.weighty=0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(10,10,10,10);
	traceHeaderLayout.setConstraints(UniformLengthButton, c);
	traceHeaderPanel.add(UniformLengthButton);
	
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    displayUniformTraceHeader();
		}
	    };
	UniformLengthButton.addActionListener(l);

	// Variable trace header analysis button.
	JButton VariableLengthButton = new JButton("Variable Trace Length Display");
	// gridx stays 0 because of the post-increment. gridy 1 puts this button below the uniform
	// button in the trace panel's own grid.
	c.gridx=trace++;
	c.gridy=1;
	c.weightx=0.0;
	c.weighty=0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(10,10,10,10);
	traceHeaderLayout.setConstraints(VariableLengthButton, c);
	traceHeaderPanel.add(VariableLengthButton);
	
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    displayVariableTraceHeader();
		}
	    };
	VariableLengthButton.addActionListener(l);	    

	// Close Button
	closeButton = new JButton("Close");
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(10,10,10,10);
	layout.setConstraints(closeButton, c);
	add(closeButton);
    }

    /**
     * Displays a panel with a uniform trace length.
     */
    public void displayUniformTraceHeader() {
	// Initial message string for dialog boxes.
	String msg = null;
	
	completeChecked = true;

	// Check the data source panel.
	if (!inputFileBrowsePanel.isComplete()) {
	    // Error dialog box.
	    incompleteReason = inputFileBrowsePanel.getIncompleteReason();
	    msg = getIncompleteReason();
	    JOptionPane.showMessageDialog(
		this,
		msg,
		"Error",
		JOptionPane.ERROR_MESSAGE);
	    // Nothing is opened while the file selection is incomplete. The same check guards the
	    // other three display actions.
	    return;
	}
	
	// With UNIFORM_TRACE_HEADER_READER the trace count comes from the file length and
	// the first trace's sample count.
	int readerMode=SEGYData.UNIFORM_TRACE_HEADER_READER;
	String inputFileName = getInputFileName();

	try {
	    Frame f = JOptionPane.getFrameForComponent(this);
	    // The file opens big-endian exactly when Big Endian is selected. An unsupported data
	    // format code throws here and is shown in the dialog.
	    SEGYData segyData = new SEGYData(inputFileName, readerMode,bigButton.isSelected());
	    TraceHeaderFrame.createApp(f, inputFileName, segyData, readerMode);
	}
	catch (Exception e) {
	    msg = "Error opening trace header frame.\n" + e;
	    JOptionPane.showMessageDialog(this, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Displays a panel with a variable trace length.
     */
    public void displayVariableTraceHeader() {
	// Initial message string for dialog boxes.
	String msg = null;
	
	completeChecked = true;
	
	// Get the top level frame, which is used as the parent of the dialog
	// boxes.
	Frame f = JOptionPane.getFrameForComponent(this);
	
	// Check the data source panel.
	if (!inputFileBrowsePanel.isComplete()) {
	    // Error dialog box.
	    incompleteReason = inputFileBrowsePanel.getIncompleteReason();
	    msg = getIncompleteReason();
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	    return;
	}
	
	// With VARIABLE_TRACE_HEADER_READER every trace header is read up front and open
	// time grows with the trace count.
	int readerMode=SEGYData.VARIABLE_TRACE_HEADER_READER;
	String inputFileName = getInputFileName();
	
	try {
	    SEGYData segyData = new SEGYData(inputFileName, readerMode,bigButton.isSelected());
	    TraceHeaderFrame.createApp(f, inputFileName, segyData, readerMode);
	}
	catch (Exception e) {
	    msg = "Error opening trace header frame.\n" + e;
	    MsgLog.appWrite(msg, e);
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Opens the file header display frame.
     */
    public void openFileHeaderDisplay() {
	String msg = null;
	completeChecked = true;
	Frame f = JOptionPane.getFrameForComponent(this);

	// Check the data source panel.
	if (!inputFileBrowsePanel.isComplete()) {
	    // Error dialog box.
	    incompleteReason = inputFileBrowsePanel.getIncompleteReason();
	    msg = getIncompleteReason();
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	    return;
	}

	String inputFileName = getInputFileName();

	try {
	    // This call takes the little-endian flag, the opposite sense of the trace header views,
	    // which pass bigButton.
	    GlobalHeaderFrame.createApp(f, inputFileName, littleButton.isSelected());
	}
	catch (Exception e) {
	    msg = "Error opening global header frame.\n" + e;
	    MsgLog.appWrite(msg, e);
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Opens the file header 2 display frame.
     */
    public void openFileHeader2Display() {
	String msg = null;
	completeChecked = true;
	Frame f = JOptionPane.getFrameForComponent(this);

	// Check the data source panel.
	if (!inputFileBrowsePanel.isComplete()) {
	    // Error dialog box.
	    incompleteReason = inputFileBrowsePanel.getIncompleteReason();
	    msg = getIncompleteReason();
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	    return;
	}

	String inputFileName = getInputFileName();

	try {
	    // Only the file name is passed, so no byte order is chosen for this view.
	    GlobalHeaderIFrame.createApp(f, inputFileName);
	}
	catch (Exception e) {
	    msg = "Error opening global header frame.\n" + e;
	    MsgLog.appWrite(msg, e);
	    JOptionPane.showMessageDialog(f, msg, "Error",
		JOptionPane.ERROR_MESSAGE);
	}
    }
}
