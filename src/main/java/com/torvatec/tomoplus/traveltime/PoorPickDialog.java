package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog used to remove poor picks to a travel time file.
 *
 */
class PoorPickDialog extends Dialog	{

 	/** ActionPanel. */
	private ActionPanel actionPanel;
 	/** PoorPickPanel. */
	private PoorPickPanel poorPickPanel;
 	/** Input file name. */
	private String inputFileName;

	/** 
	* Constructor 
	 * 
	 * @param parent parent frame
	 * @param inputFileName default input travel time file.
	 */
	public PoorPickDialog( Frame parent, String inputFileName ) {
		// The dialog is modal. The default input name is stored before init because init copies it
		// into the input field.
		super( parent, true );
		setTitle( "Remove Poor Picks" );	
		this.inputFileName = inputFileName;
		init( );
	}

	/**
	 * Create a dialog with given title centered
	 *
	 * @param parent frame that window pops-up from
	 * @param inputFileName default input travel time file.
	* @return newly created and displayed PoorPickDialog.
	 */
	public static PoorPickDialog createDialog( Frame parent, String inputFileName )	{
		// Packing before showing lets showCentered position the dialog using its final size.
		PoorPickDialog d = new PoorPickDialog( parent, inputFileName );	
		d.pack( );
		WindowUtil.showCentered( d );
		return d;
	}

	/**
	 * Returns reason why the panel is incomplete
	 * @return reason why the panel is not complete
	 * @see #isComplete
	 */
	public String getIncompleteReason( )	{
		return poorPickPanel.getIncompleteReason( );
	}

	/**
	* Returns output file name
	 */
	public String getOutputFileName( )	{
		return poorPickPanel.getOutputFileName( );
	}

	/**
	* Returns input file name.
	 */
	public String getInputFileName( ) 	{
		return poorPickPanel.getInputFileName( );
	}

	/**
	 * Returns distance interval for checking average travel times
	 */
	public float getDx() throws InvalidFieldException {
		return poorPickPanel.getDx();
	}

	/**
	 * Returns maximum difference from the average travel time.
	 */
	public float getTol() throws InvalidFieldException {
		return poorPickPanel.getTol();
	}

	/** 
	 * Initialize GUI components
	 */
	private void init()	{
		Container contentPane = getContentPane();

		// set layout for the content pane
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout( layout );

		// create layout panels
		actionPanel = new ActionPanel();
		poorPickPanel = new PoorPickPanel( getParentFrame() );

		// add poor pick panel
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 10, 0, 10 );
		layout.setConstraints( poorPickPanel, c );
		contentPane.add( poorPickPanel );

		// add action panel
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 10, 10, 10 );
		layout.setConstraints( actionPanel, c );
		contentPane.add( actionPanel );

		ActionListener l = new 	ActionListener( ) {
			public void actionPerformed( ActionEvent e )	{
				poorPick();
			}
		};
		actionPanel.getOkButton().addActionListener( l );

		l = new 	ActionListener( ) {
			public void actionPerformed( ActionEvent e )	{
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener( l );
	}

	/**
	 * Returns true when all fields are complete
	 */
	public boolean isComplete()	{
		// The failure reason is held by the panel and read through getIncompleteReason.
		completeChecked = true;
		return poorPickPanel.isComplete();
	}
	/*------------------------------------------------------
	* Methods used to locate poor picks of the travel time file.
	*
	*/
	private void poorPick()	{
		// License validation runs on every Apply, before any field is checked.
		LicenseMgr.validateLicense( );
		if( !isComplete() ) {
			JOptionPane.showMessageDialog(getParentFrame(),
				getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try	{
			// getDx and getTol parse the fields again here. isComplete has already parsed both,
			// and any exception from the native run is logged and shown by the catch below.
			int status = PoorPick.run( getInputFileName(),getOutputFileName(),
				getDx(),getTol() );
			// A nonzero status is reported without detail. getNumPoorPicks is read only after a
			// zero status.
			if( status != 0 ) {
				String msg = 
					"Removing poor pick has been terminated.\n";
				MsgLog.appWrite( msg );
				JOptionPane.showMessageDialog( getParentFrame(), 
					msg, "Error", JOptionPane.ERROR_MESSAGE);
			}			// end of error checking
			else	{
				String msg = 
					"Removing poor pick has been completed.\n\n";
				int nrmv = PoorPick.getNumPoorPicks( );
				msg += "Number of Poor Picks Removed: " + nrmv + "\n";
				JOptionPane.showMessageDialog( getParentFrame(), 
					msg, "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}			// end of try
		catch( Exception e )	{
			MsgLog.appWrite( e.getMessage() );
			JOptionPane.showMessageDialog(getParentFrame(),
				e.getMessage(), 
				"Error", JOptionPane.ERROR_MESSAGE);
		}			
	}

	/*----------------------------------------------
	* Class for the action panel displayed at the bottom of the dialog.
	*
	*/
	class ActionPanel extends JPanel	{

		/** Cancel Button.  */
		private JButton cancelButton;
		/** OK Button.  */
		private JButton okButton;

		/** 
		 * Constructor
		 */
		public ActionPanel(  )	{
			init( );
		}

		/**
		 * Initialize GUI components
		 */
		private void init( ) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout( layout );

			// Apply runs poorPick without closing the dialog, so several runs can be made with
			// different values. Close goes through cancel.
			okButton = new JButton( "Apply" );
			okButton.setMnemonic( 'A' );
			int col = 0;
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets( 0, 0, 0, 0 );
			layout.setConstraints( okButton, c );
			add( okButton );

			cancelButton = new JButton( "Close" );
			cancelButton.setMnemonic( 'C' );
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets( 0, 10, 0, 0 );
			layout.setConstraints( cancelButton, c );
			add( cancelButton );
		}

		/** Get cancel button.  */
		public JButton getCancelButton() { return cancelButton; }
		/** Get ok button.  */
		public JButton getOkButton() { return okButton; }
	}			// end of ActioPanel class

	/*----------------------------------------------
	* Class for panel with fields for removing poor picks.
	*
	*/
	class PoorPickPanel extends FormPanel	{

		/** Input travel time file file field. */
		private FilePanel inputField;
		/** Output travel time file field. */
		private FilePanel outputField;
		/** Distance interval for checking average travel times */
		private Field dxField;
		/** Maximum difference from the average travel time */
		private Field tolField;
		/** Parent frame. */
		private Frame parentFrame;

		/**
		 * Default constructor.
		 *
		 * @param parentFrame parent frame.
		 */
		public PoorPickPanel( Frame parentFrame )	{
			this.parentFrame = parentFrame;
			init( );
		}

		public String getOutputFileName( )	{ 
			return outputField.getFileName( ); 
		}

		public String getInputFileName( ) 	{ return inputField.getFileName( ); }

		public float getDx() throws InvalidFieldException {
			String text = dxField.getText();
			try {
				// Float.valueOf accepts any Java float literal, including negatives, "NaN" and
				// "Infinity". Only unparsable text is rejected.
				float val = (Float.valueOf(text)).floatValue();
				return val;
			} 
			catch (NumberFormatException nfe) {
				throw new InvalidFieldException("Distance interval for checking average times must be a decimal number.");
			}
		}

		public float getTol() throws InvalidFieldException {
			String text = tolField.getText();
			try {
				// Parsed by the same rules as dx. The label gives the tolerance in milliseconds.
				float val = (Float.valueOf(text)).floatValue();
				return val;
			} 
			catch (NumberFormatException nfe) {
				throw new InvalidFieldException("Allowed difference relative to average times must be a decimal number.");
			}
		}

		/**
		 * Initialize the GUI component
		 */
		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			// input travel time file
			inputField = new FilePanel("Input Travel Time File", "Input Travel Time File",
				FileDialog.LOAD, true, "*.tt");
			// Pre-filled with the name passed to the dialog constructor.
			inputField.setFileName(PoorPickDialog.this.inputFileName);
			inputField.setColumns(30);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( inputField, c );
			add( inputField );

			// distance interval for checking average travel times
			JLabel label = new JLabel( "Distance Interval for Checking Average Times: ");
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( label, c );
			add( label );

			try {
				dxField = new Field(null, null);
			} 
			catch (Exception e) {}
			dxField.setColumns(10);
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			// The field shares row 1 with its label. The 260-pixel left inset places it to the
			// right of the label text.
			c.insets = new Insets(5, 260, 0, 10);
			layout.setConstraints(dxField, c);
			add( dxField );

			// maximum difference from the average travel time
			label = new JLabel( "Allowed Max Difference to Average Times (ms): ");
			c.gridx = 0;
			c.gridy = 2;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( label, c );
			add( label );

			try {
				tolField = new Field(null, null);
			} 
			catch (Exception e) {}
			tolField.setColumns(10);
			c.gridx = 0;
			c.gridy = 2;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			// Shares row 2 with its label, offset by the same 260-pixel inset as the dx field.
			c.insets = new Insets(5, 260, 0, 10);
			layout.setConstraints(tolField, c);
			add( tolField );

			// output travel time file
			outputField = new FilePanel( "Output Travel Time File", 
				"Output Travel Time File", 
				FileDialog.SAVE, true, "*.tt" );
			outputField.setColumns(30);
			c.gridx = 0;
			c.gridy = 3;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( outputField, c );
			add( outputField );
		}

		/**
		 * Checks if the panel is complete.
		 *
		 * @return true if the panel is complete, otherwise false.
		 */
		public boolean isComplete()	{
			// Checks the input file, dx and tol, then the output name, and the first failure sets
			// incompleteReason. The output name is only checked against null.
			completeChecked = true;
			incompleteReason = "Panel is incomplete";

			if(!inputField.isComplete())	{
				incompleteReason = "Input "+ inputField.getIncompleteReason();
				return false;
			}

			try {
				getDx();	
				getTol();
			} 
			catch (InvalidFieldException ife) {
				incompleteReason = ife.getMessage();
				return false;
			}

			String outputName = getOutputFileName();
			if( outputName == null )	{
				incompleteReason = "Output travel time file name must be specified.";
				return false;
			}

			return true;
		}

	}	// end of PoorPickPanel
}
