/*
 * Collects an input SEG-Y file, where each trace header holds the shot ID, and an output text
 * path. On Apply it scans every trace on a background thread and writes one line for each run of
 * consecutive traces that share a shot ID, giving how many of those traces carry a kill flag and
 * how many a reverse flag. The outer dialog owns an InputPanel for the form fields and an
 * ActionPanel for the Apply and Close buttons, and its getters simply forward to InputPanel.
 * traceEditInfo checks the form, reads the offsets and starts a RunTask. RunTask calls editInfo,
 * which reports progress through the shared status bar while Apply is disabled.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.DistanceUnitsPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.DistanceUnit;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class EditInfoDialog extends Dialog
{
	ActionPanel	actionPanel;
	private InputPanel inputPanel;
	private String segyFileName;
	private StatusBar statusBar;

	public EditInfoDialog( Frame parent, String fileName )
	{
		super( parent, false );
		setTitle( "Trace Edit Information" );
		// Must be set before init(), because InputPanel.init reads segyFileName to prefill the
		// input file field.
		segyFileName = fileName;
		init();
	}

	/**
	 * Opens a dialog with no preset input file, sizes it to its preferred layout and centers it on
	 * screen before returning it.
	 */
	public static EditInfoDialog createDialog( Frame parent )
	{
		EditInfoDialog d = new EditInfoDialog( parent, null );
		d.pack();
		WindowUtil.showCentered( d );
		return d;
	}

	public String getIncompleteReason()
	{
		return inputPanel.getIncompleteReason();
	}

	public String getInputFileName()
	{
		return inputPanel.getInputFileName();
	}

	/**
	 * Returns the zero-based byte offset of the shot ID within each trace header, or -1 after
	 * InputPanel has already shown an error message.
	 */
	public int getShotIdOffset()
	{
		return inputPanel.getShotIdOffset();
	}

	public int getShotIdOffset_byte()
	{
		return inputPanel.getShotIdOffset_byte();
	}

	public String getOutputFileName()
	{
		return inputPanel.getOutputFileName();
	}

	public DistanceUnit getDistanceUnit()
	{
		return inputPanel.getDistanceUnit();
	}

	private void init()
	{
		// Stacks three rows in one column: the input form in row 0 takes all extra space, the
		// buttons in row 1 keep their natural size, and the status bar in row 2 fills its cell.
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout( layout );

		actionPanel = new ActionPanel();
		inputPanel = new InputPanel( getParentFrame() );

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 10, 0, 10 );
		layout.setConstraints( inputPanel, c );
		contentPane.add( inputPanel );

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 10, 10, 10 );
		layout.setConstraints( actionPanel, c );
		contentPane.add( actionPanel );

		// Apply checks the form and launches the scan; Close calls cancel() from the Dialog base
		// class.
		ActionListener listener = new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					traceEditInfo();
				}
			};
		actionPanel.getOkButton().addActionListener( listener );

		listener = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener( listener );
		
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 10, 10, 10 );
		layout.setConstraints( statusBar, c );
		contentPane.add( statusBar );
		

	}

	/**
	 * Marks that completeness has been checked and delegates to InputPanel, which tests only the
	 * input and output file fields.
	 */
	public boolean isComplete()
	{
		completeChecked = true;

		return inputPanel.isComplete();
	}

	private void traceEditInfo()
	{
		Frame frame = JOptionPane.getFrameForComponent( this );
		// When the form is incomplete, the reason from InputPanel is shown and nothing is scanned.
		if ( !isComplete() )
		{
			JOptionPane.showMessageDialog( getParentFrame(),
					getIncompleteReason(),
					"Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		String inFileName = getInputFileName();
		String outFileName = getOutputFileName();
		int sidOffset = getShotIdOffset();
		// An unusable offset returns quietly here because getShotIdOffset has already shown its
		// own message.
		if ( sidOffset == -1 )
			return;
		int sidOffset_byte = getShotIdOffset_byte();

		// The scan runs on its own thread, and the values read from the form at this point are
		// passed into it through the constructor.
		RunTask runTask = new RunTask( inFileName, outFileName, sidOffset, sidOffset_byte );
		runTask.start();
	}

	/**
	 * Thread that performs one scan; Apply is disabled while it runs and enabled again whether
	 * editInfo succeeds or throws.
	 */
	class RunTask extends Thread
	{
		private String inFileName, outFileName;
		private int sidOffset, sidOffset_byte;

		public RunTask()
		{

		}

		public RunTask( String inFileName, String outFileName, int sidOffset, int sidOffset_byte )
		{
			this.inFileName = inFileName;
			this.outFileName = outFileName;
			this.sidOffset = sidOffset;
			this.sidOffset_byte = sidOffset_byte;
		}

		public void run()
		{
			try
			{
				actionPanel.getOkButton().setEnabled( false );
				editInfo( inFileName, outFileName, sidOffset, sidOffset_byte );
			}
			catch ( Exception ex )
			{
				Debug.printStackTrace( ex );
				// Any failure, such as an unreadable file, is logged and its message shown, and
				// the method then returns without clearing the status bar.
				JOptionPane.showMessageDialog( getParentFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
				actionPanel.getOkButton().setEnabled( true );
				return;
			}
			
			// On success the status text and progress bar are reset before the completion notice.
			statusBar.setText( "" );
			statusBar.setProgressValue( 0 );
			actionPanel.getOkButton().setEnabled( true );
			String msg = "Trace edit info has been completed.";
			JOptionPane.showMessageDialog( getParentFrame(), msg, "Info", JOptionPane.INFORMATION_MESSAGE );

		}
	}

	/**
	 * Treats the input as fixed-length traces after a 3600-byte file header and writes one
	 * fixed-width line for each run of consecutive traces with the same shot ID that has at least
	 * one kill or reverse flag.
	 */
	private void editInfo( String inFileName, String outFileName, int sidOffset, int sidOffset_byte ) throws Exception
	{
		RandomAccessFile raf = new RandomAccessFile( inFileName, "r" );
		FileWriter fw = new FileWriter( outFileName );
		PrintWriter pw = new PrintWriter( fw );

		StringBuffer sb = new StringBuffer
					("                                                 ");
		pw.println( "Shot ID     Traces Killed       Traces Reversed" );

		long flen = raf.length();
		// number of samples per trace in the SEGY binary header
		raf.seek( 3600 + 114 );
		// The seek lands 114 bytes past the 3600-byte file header, inside the first trace's
		// 240-byte header.
		int nSamples = raf.readUnsignedShort();
		// Each trace is a 240-byte header plus nSamples samples of 4 bytes; for example, 1000
		// samples give 240 + 4000 = 4240 bytes per trace.
		int traceLen = 240 + 4 * nSamples;
		// Bytes after the last whole trace are ignored; for example, a file of 3600 + 10 * 4240 +
		// 100 bytes yields 10 traces.
		int nTraces = (int)( ( flen - 3600 ) / traceLen );

		// lastShot starts at -1, so the first trace normally opens a new group; the counts always
		// belong to the group held in lastShot.
		int lastShot = -1;
		int killCount = 0, reverseCount = 0;
		int tTrace;
		long fpos;
		// Progress is reported about 100 times. step is forced to 1 when there are fewer than 100
		// traces, so the modulus test below never divides by zero; with 250 traces step is 2 and
		// every even index reports.
		int step = nTraces / 100;
		if( step == 0 )
			step = 1;
		statusBar.setText( "Editing traces..." );
		// One 60-character buffer is reused by encodeString for every output line.
		char[] chars = new char[60];
		for ( int i = 0; i < nTraces; i++ )
		{
			if( i / step * step == i )
			{
				statusBar.setProgressValue( i * 1.0f / nTraces );
			}
						
			// The long cast keeps the byte position from overflowing an int in large files.
			fpos = 3600 + (long) i * traceLen;
			raf.seek( fpos + sidOffset );
			int thisShot;
			// A width of 2 reads a signed 16-bit ID, and any other width reads a 32-bit ID.
			if ( sidOffset_byte == 2 )
				thisShot = raf.readShort();
			else
				thisShot = raf.readInt();

			// A change of shot ID closes the previous group, which is written only if it had a
			// flagged trace. A shot ID that reappears later after other IDs starts a new group and
			// gets its own line.
			if ( thisShot != lastShot )
			{
				if ( killCount + reverseCount > 0 )
				{
					pw.println( encodeString( lastShot, killCount, reverseCount, chars ) );
				}
				killCount = 0;
				reverseCount = 0;
				lastShot = thisShot;
			}

			// kill flag followed by reverse flag in the trace header
			raf.seek( fpos + 230 );
			tTrace = raf.readShort();

			// Only a value of exactly 1 counts as set.
			if ( tTrace == 1 )
			{
				killCount++;
			}
			// This second readShort continues at byte 232, just after the kill flag.
			tTrace = raf.readShort();
			if ( tTrace == 1 )
			{
				reverseCount++;
			}
		}

		// The last group has no following shot change, so it is written here.
		if ( killCount + reverseCount > 0 )
		{
			pw.println( encodeString( lastShot, killCount, reverseCount, chars ) );
		}

		// Closing the PrintWriter flushes the buffered lines to the output file.
		pw.close();
		fw.close();
		raf.close();
	}
	
	/**
	 * Places the ID, kill count and reverse count left-aligned at columns 0, 16 and 36, matching
	 * the header line. For example, id 101, kill 3 and reverse 0 give "101", spaces up to column
	 * 16, "3", spaces up to column 36, "0", then trailing spaces up to 60 characters.
	 */
	private String encodeString( int id, int kill, int reverse, char[] chars )
	{
		// The buffer is shared across calls, so it must be blanked first to remove longer digits
		// left from the previous line.
		for ( int i = 0; i < chars.length; i++ )
			chars[i] = ' ';
		String text = "" + id;
		for ( int i = 0; i < text.length(); i++ )
			chars[i] = text.charAt( i );

		text = "" + kill;
		for ( int i = 0; i < text.length(); i++ )
			chars[i + 16] = text.charAt( i );

		text = "" + reverse;
		for ( int i = 0; i < text.length(); i++ )
			chars[i + 36] = text.charAt( i );
		return new String( chars );
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	// ActionPanel
	class ActionPanel extends JPanel
	{
		/**
		 * Apply and Close sit side by side in one row, with Close 10 pixels to the right; the
		 * dialog attaches their listeners.
		 */
		private JButton cancelButton;
		private JButton okButton;

		public ActionPanel()
		{
			init();
		}

		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout( layout );
			int col = 0;

			okButton = new JButton( "Apply" );
			okButton.setMnemonic( 'A' );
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

		public JButton getCancelButton()
		{
			return cancelButton;
		}

		public JButton getOkButton()
		{
			return okButton;
		}


	}// end of ActionPanel

	// /////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////
	// InputPanel
	class InputPanel extends FormPanel implements
	DistanceUnitsPanel.SelectionListener
	{
		private Frame parentFrame;
		public FilePanel inputFileField;
		public FilePanel outputFileField;
		private DistanceUnitsPanel unitsPanel;
		/**
		 * The two shot ID fields hold a 1-based byte position and its width in bytes.
		 */
		private Field shotIdOffsetFiled1, shotIdOffsetFiled2;

		public InputPanel( Frame parentFrame )
		{
			this.parentFrame = parentFrame;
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

		public int getShotIdOffset()
		{
			// Converts the user's 1-based position to a 0-based offset, so entering 9 yields 8.
			// Input below 1 or input that is not an integer shows a message and returns -1.
			int shotIDOffset = -1;
			try {
				shotIDOffset = Integer.parseInt( shotIdOffsetFiled1.getText() ) - 1;
				if ( shotIDOffset < 0 )
				{
					JOptionPane.showMessageDialog( this, "Please input a valid shot ID offset!" );
					return -1;
				}
				else return shotIDOffset;
			}
			catch ( Exception e )
			{
				JOptionPane.showMessageDialog( this, "Please input a valid shot ID offset!" );
				return -1;
			}
		}
		
		/**
		 * Returns the typed width; the field starts at 4, and editInfo reads a short for 2 and an
		 * int for anything else.
		 */
		public int getShotIdOffset_byte()
		{
			return Integer.parseInt( shotIdOffsetFiled2.getText() );
		}

		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout( layout );
			int row = 0;

			inputFileField = new FilePanel( "Input SEGY File Name",
					"Input SEGY File Name", FileDialog.LOAD,
					true, "*.sgy" );
			inputFileField.setColumns( 30 );
			// The input field is prefilled only when the dialog was created with a file name.
			if ( segyFileName != null )
				inputFileField.setFileName( segyFileName );
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( inputFileField, c );
			add( inputFileField );

			shotIdOffsetFiled1 = new Field( "Shot ID Offset :", "", 0,
			100 );
			shotIdOffsetFiled1.setColumns( 5 );

			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( 10, 10, 0, 0 );
			layout.setConstraints( shotIdOffsetFiled1, c );
			add( shotIdOffsetFiled1 );

			shotIdOffsetFiled2 = new Field( "byte", "4" );
			shotIdOffsetFiled2.setColumns( 4 );

			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			// Both offset fields share one grid cell, and the 190-pixel left inset places the
			// width field to the right of the position field; row advances only after this second
			// field.
			c.insets = new Insets( 10, 190, 0, 0 );
			layout.setConstraints( shotIdOffsetFiled2, c );
			add( shotIdOffsetFiled2 );

			unitsPanel = new DistanceUnitsPanel();
			unitsPanel.addSelectionListener( this );
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( unitsPanel, c );
			// the units panel is laid out but not added, so units cannot be selected

			outputFileField = new FilePanel( "Output Trace Edit Info File",
					"Output TOMO3D Time File", FileDialog.SAVE, true, "*.txt" );
			outputFileField.setColumns( 30 );
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 10, 0, 0, 10 );
			layout.setConstraints( outputFileField, c );
			add( outputFileField );

		}

		public void unitSelected( DistanceUnit unit )
		{
			// Disables the units panel when the selected unit's value is 1 and enables it
			// otherwise.
			unitsPanel.setEnabled( unit.getValue() != 1 );
		}

		public DistanceUnit getDistanceUnit()
		{
			return unitsPanel.getUnit();
		}

		/**
		 * Checks the input file before the output file, so only the first missing field's reason
		 * is kept; when both are present the reason stays "Panel is complete".
		 */
		public boolean isComplete()
		{
			completeChecked = true;

			incompleteReason = "Panel is complete";
			if ( !inputFileField.isComplete() )
			{
				incompleteReason = "Input SEGY file must be specified.\n"
						+ inputFileField.getIncompleteReason();
				return false;
			}
			if ( !outputFileField.isComplete() )
			{
				incompleteReason = "Output file must be specified.\n"
						+ outputFileField.getIncompleteReason();
				return false;
			}
			return true;
		}
	}// end of InputPanel
}
