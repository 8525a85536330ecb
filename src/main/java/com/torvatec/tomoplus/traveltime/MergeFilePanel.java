/*
 * Collects two input travel time file names and one output name, then merges the two files on a
 * background thread. The Run button first checks every file panel, then starts the thread. The
 * thread copies each shot record of file 1 and then of file 2 into the output, under a header
 * whose shot count is the sum of both. It reports progress on the status bar and tells the dialog
 * about the new file when it succeeds.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.MsgLog;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Merge Traveltime file Panel
 *
 */
class MergeFilePanel extends FormPanel {

	/**
	 * Owns closing and receives the property change after a successful merge; frame is the parent
	 * for messages shown by the merge thread.
	 */
	private MergeFileDialog dialog;
	private Frame frame;

	/** File Panel for first input file.  */
	private FilePanel inputFileIBrowsePanel;
	/** File Panel for the second input file.  */
	private FilePanel inputFileIIBrowsePanel;
	/** FIle Panel for the output file.  */
	private FilePanel outputFileBrowsePanel;
	/** Merge Panel with run and close buttons.  */
	private ActionPanel mergePanel;
	/** Status Bar. */
	private StatusBar statusBar;


	/** 
	 * Constructor 
	 */
	public MergeFilePanel(MergeFileDialog dialog, String travelTimeFile)	{
		this.dialog = dialog;
		this.frame = dialog.getParentFrame();
		init(frame, travelTimeFile);
	}

	/**
	 * Initialize GUI components
	 */
	private void init(Frame frame, String travelTimeFile)	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);

		int row = 0;
		inputFileIBrowsePanel = new FilePanel("Input Travel Time File 1", 
			"Input Travel Time File 1", FileDialog.LOAD, true, "*.tt" );
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 0, 0, 0, 10 );
		inputFileIBrowsePanel.setColumns(20);
		// Only the first input is prefilled, from the constructor's argument; the second input
		// stays empty until the user picks it.
		inputFileIBrowsePanel.setFileName( travelTimeFile);
		layout.setConstraints( inputFileIBrowsePanel, c );
		add( inputFileIBrowsePanel );

		inputFileIIBrowsePanel = new FilePanel("Input Travel Time File 2", 
			"Input Travel Time File 2", FileDialog.LOAD, true, "*.tt" );
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 0, 0, 10 );
		inputFileIIBrowsePanel.setColumns(20);
		layout.setConstraints( inputFileIIBrowsePanel, c );
		add( inputFileIIBrowsePanel );

		outputFileBrowsePanel = new FilePanel("Output Merged Travel Time File",
			"Output Merged Travel Time File", FileDialog.SAVE, true, "*.tt" );
		// The output starts with a fresh name from FileNameManager, with the .tt extension.
		String name = FileNameManager.getNewFileName(".tt");
		outputFileBrowsePanel.setFileName( name);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 0, 0, 10 );
		outputFileBrowsePanel.setColumns(20);
		layout.setConstraints( outputFileBrowsePanel, c );
		add( outputFileBrowsePanel );

		mergePanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 0, 0, 0 );
		layout.setConstraints( mergePanel, c );
		// Close hands off to the dialog, and Run goes through validation in mergeFiles() before
		// any thread starts.
		ActionListener l = new 	ActionListener( ) {
			public void actionPerformed( ActionEvent e )	{
				close();
			}
		};
		mergePanel.getCloseButton().addActionListener( l );
		l = new 	ActionListener( ) {
			public void actionPerformed( ActionEvent e )	{
				mergeFiles( );
			}
		};
		mergePanel.getRunButton().addActionListener( l );
		add( mergePanel );

		statusBar = new StatusBar( );
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets( 10, 0, 0, 0 );
		layout.setConstraints( statusBar, c );
		add( statusBar );
	}

	/**
	 * Close the dialog.
	 */
	public void close( )	{
		dialog.close( );
	}

	/**
	 * Merge two trave time files.
	 */
	public void mergeFiles( )	{
		// If any file panel is incomplete, the reason is shown and no thread is started.
		if( !isComplete() )	{
			String msg = "Unable to merge files, files are incomplete.\n" + 
				getIncompleteReason();
			JOptionPane.showMessageDialog(dialog,
				msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		statusBar.setText( "Merging Traveltime Files ..." );
		// Stops a second merge from starting while this one runs; the thread's finally block turns
		// the button back on.
		mergePanel.getRunButton().setEnabled( false );

		new MergeFilesThread().start();
	}

	class MergeFilesThread extends Thread	{

		MergeFilesThread( )	{
			super( "MergeFilesThread" );		
		}

		/**
		 * Merge two traveltime files.
		 */
		public void run(  )	{
			try	{
				String status = mergeFiles( getInputFileIName(), getInputFileIIName(), 
					 getOutputFileName() );
				// A null status means success; a non-null string is the reason the merge stopped
				// early, which here is only a unit mismatch.
				if( status != null ) {
					statusBar.setText( "" );
					String msg =  "Merging Traveltime Files has been terminated.\n" + status;
					MsgLog.appWrite( msg );
					JOptionPane.showMessageDialog(frame,
						msg, "Error", JOptionPane.ERROR_MESSAGE);
				}		
				else	{
					statusBar.setText( "" );
					String msg = "Merging Traveltime Files has been completed.";
					JOptionPane.showMessageDialog(frame, 
						msg, "Info", JOptionPane.INFORMATION_MESSAGE);
					// Runs only after the success message, and passes the output path to the
					// dialog's listeners.
					dialog.firePropertyChange( getOutputFileName() );
				}
			}
			catch( Exception e )	{
				// Open, read and parse failures arrive here as exceptions, and their message is
				// logged and shown.
				MsgLog.appWrite( e.getMessage() );
				JOptionPane.showMessageDialog(frame,
					e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			finally	{
				// Runs on success, on a returned error and on an exception alike, so the panel is
				// always ready for another merge.
				mergePanel.getRunButton().setEnabled( true );
				statusBar.setText( "" );
				statusBar.setProgressValue( 0 );
			}
		}			// end of run method

		/**
		 * The expected layout is a header "count unit", then per shot one line whose second token
		 * is its receiver count, one more line, and that many receiver lines. Every record line is
		 * copied unchanged.
		 */
		private String mergeFiles(String input1,String input2,String output) 
			throws IOException	{
			String error = null;
			// Opened before the try, so if input1 can't be opened nothing else is open yet; if
			// input2 fails, finally still closes br.
			BufferedReader br = new BufferedReader( new FileReader( input1 ) );
			BufferedReader br2 = null;
			PrintWriter writer = null;
			try	{
			br2 = new BufferedReader( new FileReader( input2 ) );

			String line = br.readLine();
			StringTokenizer stk = new StringTokenizer( line );
			int ns = Integer.parseInt( stk.nextToken() );
			int unit1 = Integer.parseInt( stk.nextToken() );

			line = br2.readLine();
			stk = new StringTokenizer( line );
			int ns2 = Integer.parseInt( stk.nextToken() );
			int unit2 = Integer.parseInt( stk.nextToken() );

			// ensure unit in input files match
			if( unit2 != unit1 )	{
				error = "Unit in two input files does not match";
				return error;
			}

			writer = new PrintWriter( new FileOutputStream( output ) );
			// For example, ns=3 and ns2=5 with unit 1 write the header "8 1".
			writer.println( Integer.toString( ns + ns2 ) + " " + unit1 );

			// Progress runs from 0 to 1 across both files; with ns=3 and ns2=5 the first shot
			// gives 1/8 = 0.125.
			if( statusBar != null ) statusBar.setProgressValue( 0.01f );
			for( int i=0; i<ns; i++ )	{
				if( statusBar != null ) 
					statusBar.setProgressValue( (float) (i+1.0)/(ns+ns2) );

				line = br.readLine();
				stk = new StringTokenizer( line );
				// The first token is skipped; the second is read as the receiver count that sets
				// how many lines follow.
				stk.nextToken();
				writer.println( line );
				int receiverCount = Integer.parseInt( stk.nextToken() );

				// One more line per shot is copied before the receiver lines, without being
				// parsed.
				line = br.readLine();
				writer.println( line );

				for( int j=0; j<receiverCount; j++ )	{
					line = br.readLine();
					writer.println( line );
				}
			}

			for( int i=0; i<ns2; i++ )	{
				// Offset by ns so the count carries on from file 1; with ns=3 and ns2=5, the last
				// shot (i=4) gives (4+3+1)/8 = 1.0.
				if( statusBar != null ) statusBar.setProgressValue( 
					(float) (i+ns+1.0)/(ns+ns2) );

				line = br2.readLine();
				stk = new StringTokenizer( line );
				stk.nextToken();
				writer.println( line );
				int receiverCount = Integer.parseInt( stk.nextToken() );

				line = br2.readLine();
				writer.println( line );

				for( int j=0; j<receiverCount; j++ )	{
					line = br2.readLine();
					writer.println( line );
				}
			}

			// Still null here, which tells run() the merge succeeded.
			return error;
			}
			finally	{
				// Closing the writer flushes the merged output; the readers are closed even when
				// the unit check returned early.
				if( writer != null ) writer.close();
				if( br2 != null ) br2.close();
				br.close();
			}
		}
	}

	/** 
	 * Return the output file name. 
	 */
	public String getOutputFileName( )	{
		return outputFileBrowsePanel.getFileName( );
	}

	/**
	 * Return the first input file name.
	 */
	public String getInputFileIName( )	{
		return inputFileIBrowsePanel.getFileName( );
	}

	/**
	 * Return the second input file name.
	 */
	public String getInputFileIIName( )	{
		return inputFileIIBrowsePanel.getFileName( );
	}

	/**
	 * Check if this panel is complete.
	 *
	 * @return true if this panel is complete; otherwise, false.
	 */
	public boolean isComplete( ) 	{
		// Resets the shared FormPanel state on every call; checks run in order and the first
		// failing panel sets the reason.
		completeChecked = true;
		incompleteReason = "Panel is complete.";

		if( !inputFileIBrowsePanel.isComplete() )	{
			incompleteReason = "Input file 1 name is invalid.\n" +
				inputFileIBrowsePanel.getIncompleteReason();
			return false;
		}
		if( !inputFileIIBrowsePanel.isComplete() )	{
			incompleteReason = "Input file 2 name is invalid.\n" +
				inputFileIIBrowsePanel.getIncompleteReason();
			return false;
		}
		if( !outputFileBrowsePanel.isComplete() )	{
			incompleteReason = "Output file name is invalid.\n" +
				outputFileBrowsePanel.getIncompleteReason();
			return false;
		}

		return true;
	}
}
