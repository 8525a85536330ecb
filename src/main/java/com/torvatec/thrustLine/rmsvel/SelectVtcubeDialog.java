/*
 * Lets the user pick SEG-Y files from the project directory whose names contain "_vtcube_" and
 * adds them, sample by sample, into one output SEG-Y file. init scans the directory and builds the
 * window: two lists with move buttons, an output file field, Apply and Close buttons and a status
 * bar, all four buttons sharing one listener. Apply starts a MegerTask thread that copies the
 * selected list and calls doJobs, which deletes any old output and passes each file to
 * sumVtcubeFile in list order. The first file (count 0) sets the required file size and supplies
 * the 3600-byte file header, and each later file is added trace by trace into the output on disk.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class presents the dialog for selecting VTCUBE files to stack.
 * 
 */
public class SelectVtcubeDialog extends Dialog {

    /**
     * Names shown in the left list: the sorted file names, then one null entry, then any names
     * moved back from the right list.
     */
    private Vector availableFiles;

    /**
     * Names in the right list, in the order they were moved there; this is the stacking order, so
     * its first real entry supplies the output file header.
     */
    private Vector selectedFiles;

    private JButton selectBtn;

    private JButton removeBtn;

    private ActionPanel actionPanel;

    private JList availableList;

    private JList selectedList;

    /**
     * Directory part of the project path, ending in its separator, put in front of each input name
     * in sumVtcubeFile; it stays null if the directory scan throws before it is set.
     */
    private String prjHome = null;
    
    private FilePanel outFile;
    
    private StatusBar statusBar;

    /**
     * Constructor.
     *
     * @param parent  The parent of the frame.
     */
    public SelectVtcubeDialog( Frame parent ) {
	super( parent, false );
	init();
    }

    // parse the number between offset and the next underscore
    private int getNameNumber( int offset, String name ) {
	// Reads the digits from offset up to the next underscore, e.g. name "ab_12_c" with offset 3
	// gives idx 5 and returns 12; with no later underscore indexOf returns -1 and substring
	// throws.
	int idx = name.indexOf( '_', offset );
	return Integer.parseInt( name.substring( offset, idx ) );
    }

    // sort file names by ascending order
    private void sortingName( Vector names ) {
	int nsize = names.size();
	// Bubble sort by String.compareTo: each pass moves the largest remaining name to index i,
	// giving ascending lexicographic order, in which "x_10" sorts before "x_9".
	for( int i = nsize - 1; i >= 1; --i ) {
	    for( int j = 0; j < i; ++j ) {
		String str1 = (String) names.elementAt( j );
		String str2 = (String) names.elementAt( j + 1 );
		if( str1.compareTo( str2 ) > 0 ) {
		    names.setElementAt( str1, j + 1 );
		    names.setElementAt( str2, j );
		}
	    }
	}
    }
    
    /**
     * Creates and shows the GUI.
     */
    @SuppressWarnings("unchecked")
    private void init() {
	int listWidth = 200;
	availableFiles = new Vector();
	selectedFiles = new Vector();
	
	availableList = new JList();
	availableList.setFixedCellWidth( listWidth );
	
	selectedList = new JList();
	selectedList.setFixedCellWidth( listWidth );

	// Stays empty if the scan below throws, so the default output name then has no project prefix.
	String vtcubeBaseName = "";

	// collect the vtcube files in the project directory
	try {
	    File file = new File( FileNameManager.projectName );
	    String path = file.getPath();
	    String prjName = file.getName();
	    // Drops the last four characters, the project file extension, e.g. "line1.abc" becomes
	    // "line1" and the base name becomes "line1_vtcube_".
	    String prjBaseName = prjName.substring( 0, prjName.length() - 4 );
	    vtcubeBaseName = prjBaseName + "_vtcube_";
	    // Cutting the file name off the full path leaves the directory with its trailing
	    // separator, so file names can be appended to it directly.
	    prjHome = path.substring(0, path.length() - prjName.length());

	    file = new File(prjHome);
	    // listFiles gives null if prjHome is not a readable directory; the exception that follows
	    // is caught below and leaves the left list empty, without the null entry.
	    File[] files = file.listFiles();
	    int lastNo = 0;
	    int index = vtcubeBaseName.length();
	    for (int i = 0; i < files.length; i++) {
		String fname = files[i].getName();
		// Any name containing "_vtcube_" qualifies, not only names that start with this project's
		// base name.
		if( fname.indexOf( "_vtcube_") >= 0
		    && fname.endsWith( ".sgy" ) ) {
		    availableFiles.addElement( fname );
		}

	    }
	    sortingName( availableFiles );

	    // add null for null right scroll panel
	    availableFiles.addElement( null );
	}
	catch( Exception e ) {
	    Debug.printStackTrace( e );
	}

        availableList.setListData( availableFiles );
	
	setTitle("Stack VTCUBE Files");
	Container contentPane = getContentPane();
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	contentPane.setLayout(layout);

	int row = 0;
	// Both labels, both lists and both buttons share grid column 0; these large left insets push
	// the later items sideways so they sit beside the first list.
	int buttonInset = 40 + listWidth;
	int listInset = 96 + listWidth;
	
	// label panel
	JLabel label = new JLabel("Available VTCUBE Files");
	constraints.gridx = 0; constraints.gridy = row;
	constraints.weightx = 0.0; constraints.weighty = 0.0;
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets(10, 10, 0, 0);
	layout.setConstraints(label, constraints);
	contentPane.add(label);

	label = new JLabel("Selected VTCUBE Files");
	// gridy = row++ puts this label in row 0 and then moves row to 1 for the lists.
	constraints.gridy = row++;
	constraints.insets = new Insets(10, listInset, 0, 10);
	layout.setConstraints(label, constraints);
	contentPane.add(label);

	// list pane
	availableList.setListData( availableFiles );
	JScrollPane scrollPane = new JScrollPane( availableList );
	constraints.gridy = row;
	constraints.insets = new Insets(10, 10, 0, 10);
	layout.setConstraints(scrollPane, constraints);
	contentPane.add(scrollPane);
	
	// select button
	selectBtn = new JButton( ">>" );
	selectBtn.setMinimumSize( new Dimension( 60,30 ) );
	constraints.gridy = row;
	constraints.insets = new Insets(0, buttonInset, 0, 0);
	layout.setConstraints(selectBtn, constraints);
	contentPane.add(selectBtn);

	removeBtn = new JButton( "<<" );
	removeBtn.setMinimumSize( new Dimension( 60,30 ) );
	constraints.gridy = row;
	// Same cell as the >> button; the 60-pixel top inset places << below it.
	constraints.insets = new Insets(60, buttonInset, 0, 0);
	layout.setConstraints(removeBtn, constraints);
	contentPane.add(removeBtn);

	selectedList.setListData( selectedFiles );
	scrollPane = new JScrollPane( selectedList );
	constraints.gridy = row++;
	constraints.insets = new Insets(10, listInset, 0, 10);
	layout.setConstraints(scrollPane, constraints);
	contentPane.add(scrollPane);

	// out file
	outFile = new FilePanel(
	        "Output Stacked VTCUBE File",
		    "Output Stacked VTCUBE File",
		    1, true, "*.sgy" );
	outFile.setColumns( 36 );
	// The default output is <base>_vtcube_stack.sgy beside the inputs; it also passes the scan
	// filter, so it shows up in the list the next time the dialog opens.
	outFile.setFileName( prjHome + vtcubeBaseName + "stack.sgy" );
	constraints.gridy = row++;
	constraints.insets = new Insets(10, 10, 0, 10);
	layout.setConstraints(outFile, constraints);
	contentPane.add(outFile);
	
	// actionPanel
	actionPanel = new ActionPanel();
	constraints.gridy = row++;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(10, 0, 0, 0);
	layout.setConstraints(actionPanel, constraints);
	contentPane.add(actionPanel);

	statusBar = new StatusBar();
	constraints.gridy = row++;
	constraints.fill = GridBagConstraints.BOTH;
	constraints.insets = new Insets(0, 0, 0, 0);
	layout.setConstraints(statusBar, constraints);
	contentPane.add(statusBar);
	
	// add actionlistener to actionPanel
	ActionListener listener = new ActionListener() {
		@Override
                public void actionPerformed( ActionEvent e ) {
		    // A single listener serves all four buttons and chooses the action by event source.
		    if( e.getSource() == actionPanel.getRunButton() ) {
			doApply();
		    }
		    else if( e.getSource() == actionPanel.getCloseButton() ) {
			doClose();
		    }
		    else if( e.getSource() == selectBtn ) {
			doSelect();
		    }
		    else if( e.getSource() == removeBtn ) {
			doRemove();
		    }
                }
            };
	actionPanel.getRunButton().addActionListener( listener );
	actionPanel.getCloseButton().addActionListener( listener );
	selectBtn.addActionListener( listener );
	removeBtn.addActionListener( listener );
    }

    // ActionPanel class
    class ActionPanel extends JPanel {
        private JButton runButton;

        private JButton closeButton;

        public ActionPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            setLayout( layout );

            int col = 0;
            //apply button
            runButton = new JButton( "Apply" );
            constraints.gridx = col++;
            constraints.gridy = 0;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = new Insets( 10, 0, 10, 0 );
            layout.setConstraints( runButton, constraints );
            add( runButton );

            //close button
            closeButton = new JButton( "Close" );
            constraints.gridx = col++;
            constraints.gridy = 0;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = new Insets( 10, 10, 10, 0 );
            layout.setConstraints( closeButton, constraints );
            add( closeButton );
        }

        public JButton getCloseButton() {
            return closeButton;
        }

        public JButton getRunButton() {
            return runButton;
        }
    }

    private void doSelect() {
	// Each selected entry is removed from the left vector by equals and appended to the right one,
	// so the right list keeps the order of the clicks; setListData is called again so both JLists
	// redraw from the changed vectors.
	Object[] objs = availableList.getSelectedValues();
	for ( int i = 0; i < objs.length; i++ ) {
	    availableFiles.remove( objs[i] );
	    selectedFiles.add( objs[i] );
	}
	availableList.setListData( availableFiles );
	selectedList.setListData( selectedFiles );
    }

    private void doRemove() {
	Object[] objs = selectedList.getSelectedValues();
	for( int i = 0; i < objs.length; i++ ) {
	    selectedFiles.remove( objs[i] );
	    // Returned names go to the end of the left vector, after the null entry, and are not
	    // sorted again.
	    availableFiles.add( objs[i] );
	}
	availableList.setListData( availableFiles );
	selectedList.setListData( selectedFiles );
    }

    /**
     * Validate options set by a user before processing the data.
     *
     * @return true  if all options are valid and the process can start,
     *         false otherwise
     */
    @Override
    public boolean isComplete() {
        //need to verify if output file name is entered or not
	String outFileName = outFile.getFileName();
	// Only checks that a name was entered; problems with the path show up when the task opens the
	// file.
	if( outFileName != null && outFileName.length() != 0 )
	    return true;
        
        String msg = "The output file is incomplete. \n\n";
        JOptionPane.showMessageDialog( this, msg, "Error",
				       JOptionPane.ERROR_MESSAGE );
        return false;
    }

    private MegerTask task;

    private void doApply() {
	// A second Apply while a stack is running is ignored, so two threads never write the output at
	// once.
	if (task != null && task.isAlive()) return;
	if( !isComplete() )
	    return;
	// The new task copies selectedFiles when it is constructed here on the event thread, before
	// start.
	task = new MegerTask();
	task.start();
    }

    private class MegerTask extends Thread {
	// The files listed when Apply is pressed; moving files between the lists while the stack
	// runs does not change them.
	private final Vector files = (Vector) selectedFiles.clone();

	@Override
	public void run() {
	    // Any exception from doJobs, including the size check in sumVtcubeFile, ends the run and
	    // shows an error dialog; files summed before it stay in the output.
	    try { doJobs( files ); }
	    catch( Exception e ) {
		Debug.printStackTrace( e );
		JOptionPane.showMessageDialog( SelectVtcubeDialog.this,
					       "Error: To Stack VTCUBE File\n" +
					       e.toString(), "Error",
					       JOptionPane.ERROR_MESSAGE );
	    }
	}
    }

    private void doJobs( Vector files ) throws Exception {
	String outFileName = outFile.getFileName();
	File file = new File( outFileName );
	// Deleting first makes the first sumVtcubeFile call build the output from nothing instead of
	// writing over older, possibly longer data.
	if( file.exists() ) file.delete();
	int count = 0;
	for( int i = 0; i < files.size(); i++ ) {
	    String inFileName = (String) files.elementAt( i );
	    // Skips the null entry if it was moved into the selection; count only advances for real
	    // files, so the first real file still gets count 0.
	    if( inFileName == null || inFileName.length() == 0 )
		continue;
	    sumVtcubeFile( count, inFileName, outFileName );
	    count++;
	}
	
	JOptionPane.showMessageDialog( SelectVtcubeDialog.this, "Finished",
				       "Info", JOptionPane.INFORMATION_MESSAGE );
    }

    /**
     * Byte length of the first stacked file, set when count is 0; every later input must match it
     * exactly or an exception stops the stack.
     */
    private
    long _fsize = 0;
    
    private void sumVtcubeFile( int count,
				String inFileName, String outFileName )
	throws Exception {
	RandomAccessFile inFile =
	    new RandomAccessFile( prjHome + inFileName, "r" );
	if( count == 0 ) _fsize = inFile.length();
	long flen = inFile.length();
	if( flen != _fsize )
	    throw new Exception( "Input file has different size! : " +
				 inFileName );
	RandomAccessFile outFile =
	    new RandomAccessFile( outFileName, "rw" );
	
	// Offset 3714 is the 3600-byte SEG-Y file header plus 114, the samples-per-trace field of the
	// first trace header; each trace is then a 240-byte header followed by 4-byte samples.
	inFile.seek( 3714 );
	int nSamples = inFile.readUnsignedShort();
	int traceLen = nSamples * 4 + 240;
	// E.g. 1000 samples give traceLen 4240, and a 46000-byte file gives (46000 - 3600) / 4240 = 10
	// traces; a partial trace at the end is left out.
	int nTraces = (int) (( flen - 3600 ) / traceLen );
	// Large enough to hold either the file header or one trace.
	byte[] buf = new byte[ Math.max( 3600, traceLen ) ];
	float[] trace = new float[ nSamples ];

	inFile.seek( 0 );
	// Only the first file's 3600-byte file header is copied to the output.
	if( count == 0 ) {
	    inFile.read( buf, 0, 3600 );
	    outFile.write( buf, 0, 3600 );
	}

	updateStatusBar( inFileName );
	
	for( int i = 0; i < nTraces; ++i ) {
	    long fpos = 3600L + (long) i * traceLen;
	    updateStatusBar( i, nTraces );
	    
	    inFile.seek( fpos );
	    outFile.seek( fpos );
	    // For the first file the running sum starts at zero, so the output trace equals the input
	    // trace; for later files it starts from the sum already stored in the output.
	    if( count == 0 ) {
		for( int j = 0; j < nSamples; ++j ) trace[j] = 0;
	    }
	    else {
		// read trace
		outFile.read( buf, 0, traceLen );
		// create float array
		for( int j = 0; j < nSamples; ++j )
		    trace[j] = ByteUtil.getFloat( buf, 240 + j * 4 );
		// write trace
		outFile.seek( fpos );
	    }
	    // This read refills the whole buffer, so the 240-byte trace header written back always
	    // comes from the current input, and only the samples add up.
	    inFile.read( buf, 0, traceLen );
	    for( int j = 0; j < nSamples; ++j )
		trace[j] += ByteUtil.getFloat( buf, 240 + j * 4 );
	    for( int j = 0; j < nSamples; ++j )
		ByteUtil.putFloat( trace[j], buf, 240 + j * 4 );
	    // Goes to fpos, because the output position was set back there after any read.
	    outFile.write( buf, 0, traceLen );
	}
	// Clears the message and resets the progress bar once this file is done.
	updateStatusBar( "" );
	updateStatusBar( (long) 0, (long) nTraces );
	outFile.close();
	inFile.close();
    }

    private
    void updateStatusBar( long i, long n ) {
	// Progress is the fraction i / n computed in double, e.g. trace 25 of 100 gives 0.25.
	float f = (float) ((double) i / (double) n );
	statusBar.setProgressValue( f );
    }

    private
    void updateStatusBar( String msg ) {
	statusBar.setText( msg );
    }
    
    private void doClose() {
	setVisible( false );
	dispose();
    }

}
