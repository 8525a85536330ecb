/*
 * Builds a Swing side panel that collects the trace-viewing settings: a start trace number, a skip
 * interval, a display type chosen in a nested DisplayTypePanel, plus navigation and data buttons.
 * The panel attaches no actions to its buttons itself. It hands buttons and radio buttons out
 * through getters so another component can wire the listeners. getFirstTrace and getTraceInterval
 * parse the two numeric fields and turn format errors into InvalidFieldException. isComplete runs
 * both checks in order and stores the first failure in the inherited incompleteReason, while
 * dispose drops references and disposes the nested panel before delegating to the superclass.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.UIntField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Control panel for the trace header app.
 * The control panel prompts the user to specify the app parameters. 
 */
class TraceHeaderControlPanel extends AppControlPanel implements DisplayTypePanel.SelectionListener
{
    /**
     * Both numeric inputs are UIntField wrappers: getValue supplies the parsed number and
     * getTextField the underlying Swing field.
     */
    private UIntField firstTraceTextField;
    private UIntField traceIntervalTextField;

    /**
     * Package-private, unlike the other members; it backs getDisplayType and the radio button
     * getters, and it reports selections back through displayTypeSelected.
     */
    DisplayTypePanel displayTypePanel;
    private JButton previousButton;
    private JButton nextButton;
    private JButton toFirstButton;
    private JButton toLastButton;
    private JButton dataButton;

    /**
     * Construct the control panel.
     */
    public TraceHeaderControlPanel()
    {
        // All components are built and laid out once here, and every getter below returns these
        // same instances.
        init();
    }

    /**
     * Free system resources and break association with the objects created by this class.
     */
    public void dispose()
    {
        firstTraceTextField = null;
        traceIntervalTextField = null;

        // The null check lets dispose run a second time without failing, because the first call
        // sets this field to null.
        if (displayTypePanel != null)
        {
            displayTypePanel.dispose();
        }
        displayTypePanel = null;
        previousButton = null;
        nextButton = null;
        // The superclass dispose runs last, after this class has released its own references.
        super.dispose();
    }

    /**
     * Initialize the control panel GUI components.
     */
    private void init()
    {
        // Every component sits in a single grid column (gridx 0), in rows 0 to 7. One constraints
        // object is reused because setConstraints stores a copy, and every property is reassigned
        // before each add so no setting carries over from the previous component.
        GridBagLayout      layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);

        JLabel label = new JLabel("Start Trace: ");
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(10, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(label, constraints);
        add(label);

        try
        {
            firstTraceTextField = new UIntField(null, 1);
        }
        catch (InvalidFieldException e) {}

        firstTraceTextField.setColumns(6);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(firstTraceTextField, constraints);
        add(firstTraceTextField);

        label = new JLabel("Skip Interval: ");
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(10, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(label, constraints);
        add(label);

        try
        {
            traceIntervalTextField = new UIntField(null, 10);
        }
        catch (InvalidFieldException e) {}

        traceIntervalTextField.setColumns(6);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(traceIntervalTextField, constraints);
        add(traceIntervalTextField);

        previousButton = new JButton(" <  ");
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(10, 5, 10, 5); // top, left, down, right;
        layout.setConstraints(previousButton, constraints);
        add(previousButton);

        // Shares row 4 with the previous button, and both anchor to the cell's north-west corner,
        // so the left inset of 60 instead of 5 places this button beside the other rather than on
        // top of it.
        nextButton = new JButton("  > ");
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(10, 60, 10, 5); // top, left, down, right;
        layout.setConstraints(nextButton, constraints);
        add(nextButton);

        toFirstButton = new JButton("|<<");
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(toFirstButton, constraints);
        add(toFirstButton);

        // Same pairing as row 4: the 60-pixel left inset sets this button beside the |<< button in
        // row 5.
        toLastButton = new JButton(">>|");
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 60, 10, 5); // top, left, down, right;
        layout.setConstraints(toLastButton, constraints);
        add(toLastButton);

       
        displayTypePanel = new DisplayTypePanel();
        // Registering this panel as the listener routes every display type selection to
        // displayTypeSelected.
        displayTypePanel.addSelectionListener(this);  
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(10, 5, 0, 5); // top, left, down, right;
        layout.setConstraints(displayTypePanel, constraints);
        add(displayTypePanel);

        dataButton = new JButton("Trace Data");
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The larger top inset of 20 separates the data button from the display type panel above
        // it.
        constraints.insets = new Insets(20, 5, 10, 0); // top, left, down, right;
        layout.setConstraints(dataButton, constraints);
        add(dataButton);
    }

    /**
     * The buttons are returned without listeners; the caller of these getters attaches the
     * actions.
     */
    public JButton getPreviousButton()
    {
        return previousButton;
    }

    public JButton getNextButton()
    {
        return nextButton;
    }

    public JButton getToFirstButton()
    {
        return toFirstButton;
    }

    public JButton getToLastButton()
    {
        return toLastButton;
    }

    public JButton getDataButton()
    {
        return dataButton;
    }

    public JTextField getStartTextField()
    {
        // Returns the Swing field inside the UIntField, not the wrapper, so callers get the raw
        // text without the parsing done in getFirstTrace.
        return firstTraceTextField.getTextField();
    } 


    /**
     * Get the first trace specified in the control panel.
     * @return the first trace specified in the control panel.
     */
    public int getFirstTrace()
        throws InvalidFieldException
    {
		int val = 0;
		// A NumberFormatException from getValue is rethrown as InvalidFieldException so callers
		// handle a single exception type; an InvalidFieldException thrown by getValue itself
		// passes through unchanged.
		try{
			val = firstTraceTextField.getValue();
			return val;		
		}catch(NumberFormatException nfe){
			throw new InvalidFieldException("Number of shot count must be an integer.");
		}
    }

    /**
     * Get the traceheader interval specified by the user.
     * @return the traceheader interval.
     */
    public int getTraceInterval() throws InvalidFieldException
    {
		int val = 0;
		try{
			// Same conversion as getFirstTrace, including the identical message text.
			val = traceIntervalTextField.getValue();
			return val;
		}catch(NumberFormatException nfe){
			throw new InvalidFieldException("Number of shot count must be an integer.");
		}
    }

    /**
     * Get the display type selected
     * @return the number which the display type correspond to
     */
    public int getDisplayType(){
        // Delegates to the nested panel; the int is whatever DisplayTypePanel.getType reports for
        // the current selection.
        return displayTypePanel.getType();
    }

    public JRadioButton getStandardRadioButton(){
        // Reads DisplayTypePanel's field directly, so these getters rely on its radio button
        // fields staying visible within this package.
        return displayTypePanel.standardRadioButton;
    }

	public JRadioButton getTwoBytesRadioButton(){
        return displayTypePanel.twoBytesRadioButton;
    }
	public JRadioButton getFourBytesRadioButton(){
        return displayTypePanel.fourBytesRadioButton;
    }
	public JRadioButton getFourBytesFloatRadioButton(){
        return displayTypePanel.fourBytesFloatRadioButton;
    }
	public JRadioButton getFourBytesFloatRadioButton2(){
        return displayTypePanel.fourBytesFloatRadioButton2;
    }

    /**
     * User selected a display type in the display type panel
     */
    public void displayTypeSelected(int type)
    {
        // Selecting type 1 disables the whole display type panel and any other type enables it
        // again, so the enabled state always follows the latest selection.
        displayTypePanel.setEnabled(type != 1);
    }  

    /**
     * @see com.torvatec.gui.framework.AppControlPanel#isComplete()
     */
    public boolean isComplete()
    {
        String msg;

        // Cleared first so that a reason left by an earlier failed check does not survive a later
        // successful one.
        incompleteReason = null;

        // -------------------------------------------------------------------------------------
        // Is the first trace valid?
        // -------------------------------------------------------------------------------------

        try
        {
            // Only the exception matters here; the parsed value is discarded.
            getFirstTrace();
        }
        catch (InvalidFieldException ife)
        {
            msg = "Invalid first trace.";
            // The reason is the heading line, then a newline, then the exception's message. For
            // non-numeric text that gives "Invalid first trace." followed by "Number of shot count
            // must be an integer.".
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        // -------------------------------------------------------------------------------------
        // Is the trace interval valid?
        // -------------------------------------------------------------------------------------

        try
        {
            // Checked only after the first trace passes, so at most one reason is ever recorded.
            getTraceInterval();
        }
        catch (InvalidFieldException ife)
        {
            msg = "Invalid trace Interval.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }

        // True means both fields parsed; no range or relation between the two values is checked
        // here.
        return true;
    }
}
