/*
 * Builds a Swing form that collects a SEGY input file name, the 1-based start and end byte
 * positions of the shot, receiver and time-pick header values, a time-pick number type, scalar and
 * sign choices, a travel-time scaling factor and a coordinate origin. init places every component
 * on a GridBagLayout, and several components share one grid row, told apart only by their left
 * insets. The getters turn field text into 0-based offsets and endings, or into a byte width that
 * must be 2 or 4, and raise InvalidFieldException with a field-specific message on bad input.
 * isComplete runs the offset and ending getters in a fixed order and records the first failure in
 * incompleteReason. The panel registers itself with the coordinate panel, so choosing the local
 * system (2) opens a CoordinateDialog0, which getXCoord and getYCoord read later.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/*
--------------------------------------------------------------------------------
Clicking on the "SEGY Input File" field gives a file open dialog box that allows
the user to select a file. You type in the number of byte offset and how many
ending bytes that you want to read.
--------------------------------------------------------------------------------
*/
class InputPanel0 extends FormPanel
	implements ElevationScalarPanel0.SelectionListener0,
		CoordinateScalarPanel0.SelectionListener0, CoordinatePanel0.SelectionListener0
{
	/**
	 * isComplete checks this panel twice: first for a null file name, then through the panel's own
	 * isComplete.
	 */
	private FilePanel 	inputSEGYPanel;   	// SEGY input file name
	/**
	 * Each Offset/Ending field pair holds 1-based byte positions as the user types them; the
	 * matching getters subtract 1, and the Bytes getters derive the width from the pair.
	 */
	private UIntField 	shotIDOffsetField;
	private UIntField	shotIDEndingField;
	private UIntField	shotXOffsetField;
	private UIntField	shotXEndingField;
	private UIntField	shotYOffsetField;
	private UIntField	shotYEndingField;
	private UIntField	shotZOffsetField;
	private UIntField	shotZEndingField;
	private UIntField	receiverIDOffsetField;
	private UIntField	receiverIDEndingField;
	private UIntField	receiverXOffsetField;
	private UIntField	receiverXEndingField;
	private UIntField	receiverYOffsetField;
	private UIntField	receiverYEndingField;
	private UIntField	receiverZOffsetField;
	private UIntField	receiverZEndingField;
	private UIntField	timePickOffsetField;
	private UIntField	timePickEndingField;
	/**
	 * getScaler parses this field's raw text as a float rather than calling getValue, so decimal
	 * factors such as the default "1.0" are read in full.
	 */
	private UIntField   scalerField;
	/**
	 * Both buttons sit in one ButtonGroup, so getTimePickType only needs to test intBtn; any other
	 * state means float.
	 */
	public  JRadioButton	intBtn;
	public	JRadioButton	floatBtn;
	private	ElevationScalarPanel0	elevationScalarPanel;
	private CoordinateScalarPanel0	coordinateScalarPanel;
	private zSignPanel 	zSign;
	/**
	 * The field has the same name as its type, and Java resolves the simple name in expressions
	 * such as CoordinatePanel0.setEnabled to this field; in "new CoordinatePanel0()" the name
	 * still means the class.
	 */
	public	CoordinatePanel0	CoordinatePanel0;
	/**
	 * Stays null until coordinateSelected receives system 2, and is replaced by a fresh dialog
	 * each time that choice is made; getXCoord and getYCoord read whichever dialog was created
	 * last.
	 */
	public	CoordinateDialog0	CoordinateDialog0;

	/**
	 * The whole form is built at construction, with the given file name preset in the file panel.
	 */
	public InputPanel0(String segyFileName)
	{ 
		init(segyFileName); 
	}

	private void init(String segyFileName)
	{
		// row is advanced only after the last component of a grid row, so the offset field, its
		// "to" field and the paired receiver fields all share one gridy.
		int	row;	// the row counter for gridbagconstraints
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);

		// set up SEGY input file name field
		inputSEGYPanel = new FilePanel("SEGY Input File", 
					"SEGY Input File", 
					FilePanel.LOAD, 
					true,  
					"*.sgy; *.segy");
		inputSEGYPanel.setFileName(segyFileName);

		// One GridBagConstraints object is reused for every component;
		// GridBagLayout.setConstraints stores a copy, so each block reassigns every property it
		// relies on rather than inheriting the previous block's values.
		row = 0;
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// Every component uses gridx 0, so the left inset is what places it horizontally, and the
		// bottom inset of 10 spaces the rows apart.
		c.insets = new Insets(0, 0, 10, 0);
		inputSEGYPanel.setColumns(35);
		layout.setConstraints(inputSEGYPanel, c);
		add(inputSEGYPanel);		
	
		// set up the start and end bytes for shot ID
		try
		{ 
			// The default text "9" is the 1-based first byte; getShotIDOffset returns 8 for it.
			shotIDOffsetField = new UIntField("Shot ID Offset:", "", 0, 98);
			// 9-12: shot ID
			shotIDOffsetField.setText("9");
		}
		catch (InvalidFieldException e) {}
		shotIDOffsetField.setColumns(3);
		c.gridx = 0;
		// gridy is read without incrementing, so the "to" field and the receiver ID pair that
		// follow land on this same row.
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotIDOffsetField, c);
		add(shotIDOffsetField);
	
		try 
		{
			shotIDEndingField = new UIntField("to", "", 0, 12);
			shotIDEndingField.setText("12");
		}
		catch (InvalidFieldException i) {}
		shotIDEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		// The left inset of 150 puts the "to" field to the right of the offset field in the same
		// cell; 230 and 400 later place the receiver pair further along the row.
		c.insets = new Insets(0, 150, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotIDEndingField, c);
		add(shotIDEndingField);

		// set up the start and end bytes for receiver ID
		try
		{ 
			receiverIDOffsetField = new UIntField("Receiver ID Offset: ", "", 0, 110);
			// 13 - 16: receiver ID
			receiverIDOffsetField.setText("13");
		}
		catch (InvalidFieldException e) {}
		receiverIDOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 230, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverIDOffsetField, c);
		add(receiverIDOffsetField);
	
		try 
		{
			receiverIDEndingField = new UIntField("to", "", 0, 12);
			receiverIDEndingField.setText("16");
		}
		catch (InvalidFieldException i) {}
		receiverIDEndingField.setColumns(3);
		c.gridx = 0;
		// This row++ closes the ID row, so the shot X pair starts on the next grid row.
		c.gridy = row++; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 400, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverIDEndingField, c);
		add(receiverIDEndingField);
	
		// add set up the start and end bytes for shot x
		try
		{ 
			// Shot X defaults to bytes 73 to 76, and the receiver X pair on the same row defaults
			// to 81 to 84.
			shotXOffsetField = new UIntField("Shot X Offset:", "", 0, 98);
			// 73-76: shot x
			shotXOffsetField.setText("73");
		}
		catch (InvalidFieldException e) {}
		shotXOffsetField.setColumns(3);
	
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotXOffsetField, c);
		add(shotXOffsetField);
	
		try 
		{
			shotXEndingField = new UIntField("to", "", 0, 12);
			shotXEndingField.setText("76");
		}
		catch (InvalidFieldException i) {}
		shotXEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 150, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotXEndingField, c);
		add(shotXEndingField);	
	
		// set up the start and end bytes for receiver x
		try
		{ 
			receiverXOffsetField = new UIntField("Receiver X Offset:", "", 0, 110);
			// 81 - 84: receiver x
			receiverXOffsetField.setText("81");
		}
		catch (InvalidFieldException e) {}
		receiverXOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 230, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverXOffsetField, c);
		add(receiverXOffsetField);
	
		try 
		{
			receiverXEndingField = new UIntField("to", "", 0, 12);
			receiverXEndingField.setText("84");
		}
		catch (InvalidFieldException i) {}
		receiverXEndingField.setColumns(3);
		c.gridx = 0;
		// Closes the X row; the Y pair below follows the same four-component layout.
		c.gridy = row++; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 400, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverXEndingField, c);
		add(receiverXEndingField);
	
		// set up the start and end bytes for shot y
		try
		{ 
			shotYOffsetField = new UIntField("Shot Y Offset:", "", 0, 98);
			// 77 - 80: shot y
			shotYOffsetField.setText("77");
		}
		catch (InvalidFieldException e) {}
		shotYOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotYOffsetField, c);
		add(shotYOffsetField);
	
		try 
		{
			shotYEndingField = new UIntField("to", "", 0, 12);
			shotYEndingField.setText("80");
		}
		catch (InvalidFieldException i) {}
		shotYEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 150, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotYEndingField, c);
		add(shotYEndingField);
	
		// add set up the start and end bytes for receiver y
		try
		{ 
			receiverYOffsetField = new UIntField("Receiver Y Offset:", "", 0, 110);
			// 85-88: receiver y
			receiverYOffsetField.setText("85");
		}
		catch (InvalidFieldException e) {}
		receiverYOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 230, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverYOffsetField, c);
		add(receiverYOffsetField);
	
		try 
		{
			receiverYEndingField = new UIntField("to", "", 0, 12);
			receiverYEndingField.setText("88");
		}
		catch (InvalidFieldException i) {}
		receiverYEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row++; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 400, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverYEndingField, c);
		add(receiverYEndingField);
		
		// set up the start and end bytes for shot z
		try
		{ 
			// Shot Z defaults to bytes 45 to 48, and receiver Z on the same row defaults to 41 to
			// 44, so the two Z ranges sit in a different order than the X and Y ranges.
			shotZOffsetField = new UIntField("Shot Z Offset:", "", 0, 98);
			// 45-48:shot z
			shotZOffsetField.setText("45");
		}
		catch (InvalidFieldException e) {}
		shotZOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotZOffsetField, c);
		add(shotZOffsetField);
	
		try 
		{
			shotZEndingField = new UIntField("to", "", 0, 12);
			shotZEndingField.setText("48");
		}
		catch (InvalidFieldException i) {}
		shotZEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 150, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(shotZEndingField, c);
		add(shotZEndingField);
	
		// set up the start and end bytes for receiver z
		try
		{ 
			receiverZOffsetField = new UIntField("Receiver Z Offset:", "", 0, 110);
			// 41 - 44: receiver z
			receiverZOffsetField.setText("41");
		}
		catch (InvalidFieldException e) {}
		receiverZOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 230, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverZOffsetField, c);
		add(receiverZOffsetField);
	
		try 
		{
			receiverZEndingField = new UIntField("to", "", 0, 12);
			receiverZEndingField.setText("44");
		}
		catch (InvalidFieldException i) {}
		receiverZEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row++; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 400, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(receiverZEndingField, c);
		add(receiverZEndingField);
		
		// set up the start and end bytes for time pick
		try
		{ 
			// The time pick fields get no default text, so the user has to fill them in;
			// isComplete reports them through getTimePickOffset and getTimePickEnding.
			timePickOffsetField = new UIntField("Time Pick Offset:", "", 0, 98);
		}
		catch (InvalidFieldException i) {}
		timePickOffsetField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(timePickOffsetField, c);
		add(timePickOffsetField);
	
		try 
		{
			timePickEndingField = new UIntField("to", "", 0, 12);
		}
		catch (InvalidFieldException i) {}
		timePickEndingField.setColumns(3);
		c.gridx = 0;
		c.gridy = row; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 150, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(timePickEndingField, c);
		add(timePickEndingField);
		
		// set up the button for time pick type
		intBtn = new JRadioButton("int/short", true);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 230, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(intBtn, c);
		add(intBtn);
		
		floatBtn = new JRadioButton("float");
		c.gridx = 0;
		// Incrementing row here closes the time-pick row, which ends with the two type buttons at
		// left insets 230 and 300.
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 300, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(floatBtn, c);
		add(floatBtn);
		
		// only one button can be selected at one time
		ButtonGroup group = new ButtonGroup();
		group.add(intBtn);
		group.add(floatBtn);
		
		// set up the panel for elevation and depth scalar
		elevationScalarPanel = new ElevationScalarPanel0();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 10);	
		layout.setConstraints(elevationScalarPanel, c);
		add(elevationScalarPanel);
		
			//set up the coordinate scalar
		coordinateScalarPanel = new CoordinateScalarPanel0();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		// The top inset of 25 drops the coordinate scalar panel below the elevation panel, which
		// occupies the same cell.
		c.insets = new Insets(25, 0, 0, 10);
		layout.setConstraints(coordinateScalarPanel, c);
		add(coordinateScalarPanel);		
		
		// set up the z sign
		zSign = new zSignPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		// The left inset of 100 and horizontal fill place the z sign panel beside the two scalar
		// panels; row++ then closes this row.
		c.insets = new Insets(0, 100, 0, 10);
		layout.setConstraints(zSign, c);
		add(zSign);
		
		try
		{
			// The initial text "1.0" makes a factor of one the default; getScaler reads this text,
			// not the field's integer value.
			scalerField = new UIntField("Multiply a Travel Time Scaling Factor", "1.0", 1);
		}
		catch (InvalidFieldException i){}
		scalerField.setColumns(3);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets (10, 0, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(scalerField, c);
		add(scalerField);
		
		// set up the coordinate orgin choice
		CoordinatePanel0 = new CoordinatePanel0();
		// Registering lets the coordinate panel call coordinateSelected on this form when the user
		// changes the origin choice.
		CoordinatePanel0.addSelectionListener0(this);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(CoordinatePanel0, c);
		add(CoordinatePanel0);		
	}

	/**
	 * Returns whatever the file panel holds; isComplete treats null as "not specified".
	 */
	public String getInputSEGYFileName()
	{
		return inputSEGYPanel.getFileName();
	}

	/**
	 * Converts the 1-based entry to a 0-based offset, e.g. 9 becomes 8. A NumberFormatException
	 * from the field becomes an InvalidFieldException whose message names the field.
	 */
	public int getShotIDOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = shotIDOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of shot ID offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}
	
	/**
	 * Same conversion for the ending position: the default 12 becomes 11.
	 */
	public int getShotIDEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = shotIDEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Shot ID ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * Width is ending minus offset plus one, both 0-based: with the defaults, 11 - 8 + 1 = 4. Any
	 * width other than 2 or 4 throws, including zero or negative widths when the ending comes
	 * before the offset. The empty branch simply accepts the value.
	 */
	public int getShotIDBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getShotIDEnding() - getShotIDOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}	

	/**
	 * Shot X offset, 0-based: the default 73 becomes 72.
	 */
	public int getShotXOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = shotXOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of shot X offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}
	
	public int getShotXEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = shotXEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Shot X ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * With the defaults, 75 - 72 + 1 = 4 bytes; widths other than 2 or 4 are rejected as for the
	 * shot ID.
	 */
	public int getShotXBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getShotXEnding() - getShotXOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}	

	/**
	 * Shot Y offset, 0-based: the default 77 becomes 76.
	 */
	public int getShotYOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = shotYOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of shot Y offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}
	
	public int getShotYEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = shotYEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Shot Y ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * With the defaults, 79 - 76 + 1 = 4; a range such as 77 to 79 would give 3 and throw.
	 */
	public int getShotYBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be" 
					+ " 2 bytes or 4 bytes.";
		bytes = getShotYEnding() - getShotYOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}	

	/**
	 * Shot Z offset, 0-based: the default 45 becomes 44.
	 */
	public int getShotZOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = shotZOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of shot Z offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}
	
	public int getShotZEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = shotZEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Shot Z ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * With the defaults, 47 - 44 + 1 = 4 bytes.
	 */
	public int getShotZBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getShotZEnding() - getShotZOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}	

	/**
	 * Receiver ID offset, 0-based: the default 13 becomes 12.
	 */
	public int getReceiverIDOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = receiverIDOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of receiver ID offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}

	public int getReceiverIDEnding() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try 
		{
			val = receiverIDEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Receiver ID ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;	
	}
	
	/**
	 * With the defaults, 15 - 12 + 1 = 4 bytes; an ending entered as 14 would give 2, which is
	 * also accepted.
	 */
	public int getReceiverIDBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getReceiverIDEnding() - getReceiverIDOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}	
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;		
	}

	/**
	 * Receiver X offset, 0-based: the default 81 becomes 80.
	 */
	public int getReceiverXOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = receiverXOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of receiver X offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}

	public int getReceiverXEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = receiverXEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Receiver X ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * With the defaults, 83 - 80 + 1 = 4 bytes.
	 */
	public int getReceiverXBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getReceiverXEnding() - getReceiverXOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}				
		return bytes;
	}	

	/**
	 * Parses the raw text with Float, so both "2" and "0.5" are accepted; text that Float cannot
	 * parse becomes an InvalidFieldException.
	 */
	public float getScaler() throws InvalidFieldException
	{
		float val = 0;
		String s, msg;
		try
		{
			s = scalerField.getText();
			Float f = new Float(s);
			val = f.floatValue();
		}
		catch (NumberFormatException nfe)
		{
			msg = "scaler must be an integer or float.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}
	
	/**
	 * Receiver Y offset, 0-based: the default 85 becomes 84.
	 */
	public int getReceiverYOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = receiverYOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of receiver Y offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}

	public int getReceiverYEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = receiverYEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Receiver Y ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;	
	}
	
	/**
	 * With the defaults, 87 - 84 + 1 = 4 bytes.
	 */
	public int getReceiverYBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getReceiverYEnding() - getReceiverYOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}					
		return bytes;
	}

	/**
	 * Receiver Z offset, 0-based: the default 41 becomes 40.
	 */
	public int getReceiverZOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = receiverZOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of receiver Z offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}

	public int getReceiverZEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = receiverZEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Receiver Z ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * With the defaults, 43 - 40 + 1 = 4 bytes.
	 */
	public int getReceiverZBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getReceiverZEnding() - getReceiverZOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}
	
	/**
	 * Returns 1 when int/short is selected and 2 otherwise; the button group guarantees that
	 * "otherwise" means float.
	 */
	public int getTimePickType()
	{
		// 1 - int or short, 2 - float
		int val = 1;
		
		if (intBtn.isSelected())
		{
			val = 1;
		}
		else
		{
			val = 2;
		}
		return val;
	}
	
	/**
	 * The time pick fields start empty, so what this returns depends on how the field's getValue
	 * treats blank text.
	 */
	public int getTimePickOffset() throws InvalidFieldException
	{
		int val = 0;
		String msg;
		
		try
		{
			val = timePickOffsetField.getValue() - 1;
		}
		catch (NumberFormatException nfe)
		{
			msg = "Number of time pick offset must be an integer.";
			throw new InvalidFieldException(msg);
		}
		return val;
	}

	public int getTimePickEnding() throws InvalidFieldException
	{	
		int val = 0;
		String msg;
		
		try 
		{
			val = timePickEndingField.getValue() - 1;	
		}
		catch (NumberFormatException nfe)
		{
			msg = "Time pick ending bytes must be an integer.";
			throw new InvalidFieldException(msg);			
		}
		return val;
	}
	
	/**
	 * Applies the same 2-or-4 width rule to the time pick range the user entered.
	 */
	public int getTimePickBytes() throws InvalidFieldException
	{
		int bytes = 0;
		String msg = "Number of bytes could only be 2 bytes or 4 bytes.";
		bytes = getTimePickEnding() - getTimePickOffset() + 1;
		if (bytes == 4 || bytes == 2)
		{
			;
		}
		else
		{
			throw new InvalidFieldException(msg);
		}
					
		return bytes;
	}	

	/**
	 * Sets the inherited completeChecked and incompleteReason before any check, so a passing run
	 * leaves the "complete" message, and a failing run overwrites it with the first problem found.
	 */
	public boolean isComplete()
	{
		String msg;
		completeChecked = true;
		incompleteReason = "Document is complete.";

		// A null file name is reported first, before any numeric field is parsed.
		if (inputSEGYPanel.getFileName() == null)
		{
			incompleteReason = "SEGY input file is not specified.";
			return false;
		}

		// check if the field for shot id is correctly typed
		try
		{
			// Only parsing is checked here; the 2-or-4 width rule runs when a caller asks for one
			// of the Bytes values.
			getShotIDOffset();		
			getShotIDEnding();
		}
		catch (InvalidFieldException ife)
		{
			msg = "The number of shot ID offset is not valid.";
			// The reason joins a general line naming the field with the getter's own message,
			// separated by a newline.
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for receiver id is correctly typed
		try
		{
			getReceiverIDOffset();		
			getReceiverIDEnding();
		}
		catch (InvalidFieldException ife)
		{
			msg = "The number of receiver ID offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for shot x is correctly typed
		try
		{
			getShotXOffset();		
			getShotXEnding();
		}
		catch (InvalidFieldException ife)
		{
			msg = "The number of shot X offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field shot y is correctly typed
		try
		{
			getShotYOffset();		
			getShotYEnding();
		}
		catch (InvalidFieldException ife)
		{
			msg = "The number of shot Y offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for shot z is correctly typed
		try
		{
			getShotZOffset();		
			getShotZEnding();
		}
		catch (InvalidFieldException ife)
		{
			msg = "The number of shot Z offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for receiver x is correctly typed
		try
		{
			getReceiverXOffset();
			getReceiverXEnding();
		}
		catch (InvalidFieldException ife) 
		{
			msg = "The number of receiver X offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for time pick is correctly typed
		try
		{
			// The time pick pair is checked between receiver X and receiver Y, so with several bad
			// fields, that order decides which one is reported.
			getTimePickOffset();
			getTimePickEnding();
		}
		catch (InvalidFieldException ife) 
		{
			msg = "The number of time pick offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for receiver y is correctly typed
		try
		{
			getReceiverYOffset();		
			getReceiverYEnding();
		}
		catch (InvalidFieldException ife) 
		{
			msg = "The number of receiver Y offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the field for receiver z is correctly typed
		try
		{
			getReceiverZOffset();
			getReceiverZEnding();
		}
		catch (InvalidFieldException ife) 
		{
			msg = "The number of receiver Z offset is not valid.";
			incompleteReason = msg + "\n" + ife.getMessage();
			return false;					
		}
		
		// check if the SEGY file name is valid
		if (!inputSEGYPanel.isComplete())
		{
			incompleteReason = "SEGY input file name is invalid.\n" + 
				inputSEGYPanel.getIncompleteReason();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Enables the elevation scalar panel for any scale other than 1 and disables it for 1.
	 */
	public void elevationScalarSelected(int scale)
	{
		elevationScalarPanel.setEnabled(scale != 1);
	}
	
	public int getElevationScale()
	{
		return elevationScalarPanel.getScale();
	}
	
	/**
	 * Enables the coordinate scalar panel for any scale other than 1.
	 */
	public void coordinateScalarSelected(int scale)
	{
		coordinateScalarPanel.setEnabled(scale != 1);
	}
	
	public int getCoordinateScale()
	{
		return coordinateScalarPanel.getScale();
	}
	
	public int getZSign()
	{
		return zSign.getZSign();
	}
	
	/**
	 * A system of 0 disables the coordinate panel and every other value enables it. Only system 2
	 * creates a new CoordinateDialog0, owned by the frame that contains this panel. pack sizes the
	 * dialog before WindowUtil centers and shows it.
	 */
	public void coordinateSelected(int system)
	{
		// 0 - undefined; 2 - local
		CoordinatePanel0.setEnabled(system != 0);
		Frame frame;
		if (system == 2)
		{
			frame = JOptionPane.getFrameForComponent(this);
			CoordinateDialog0 = new CoordinateDialog0(frame);
			CoordinateDialog0.pack();
			
			WindowUtil.showCentered(CoordinateDialog0);
			return;
		}
	}
	
	public int getCoordOrigin()
	{
		return CoordinatePanel0.getCoordOrigin();
	}
	
	/**
	 * Reads the dialog only when the origin is 2 and returns 0 otherwise; a value of 2 relies on
	 * coordinateSelected having created the dialog.
	 */
	public float getXCoord() throws InvalidFieldException
	{
		if (getCoordOrigin() == 2)
		{
			return CoordinateDialog0.getXCoord();
		}
		return 0f;
	}
	
	/**
	 * Mirrors getXCoord: the Y value comes from the dialog when the origin is 2, and is 0
	 * otherwise.
	 */
	public float getYCoord() throws InvalidFieldException
	{
		if (getCoordOrigin() == 2)
		{
			return CoordinateDialog0.getYCoord();
		}
		return 0f;
	}
}
