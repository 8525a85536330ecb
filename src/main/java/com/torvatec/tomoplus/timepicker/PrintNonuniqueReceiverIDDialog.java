/*
 * Checks receiver IDs and positions in seismic trace data and reports inconsistencies in a
 * non-modal dialog. The constructor indexes the given receivers by ID. It then starts a background
 * thread that reads per-shot trace records from either a binary trace file or a database file.
 * Each trace is compared with the receiver table and with the other traces of its shot, and the
 * findings go into result lists. When reading ends, the counts are written onto buttons, each
 * enabled only when its list has entries, and a click opens that list as a table. Apply writes
 * every non-empty list to a text file on another thread, and closing sets a flag that stops a read
 * in progress at the next shot.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * State here is written by the loader thread and read later by the button, Apply and table
 * handlers; the trace result lists are assigned only when a load starts.
 */
public class PrintNonuniqueReceiverIDDialog extends JDialog {

	/**
	 * Owner passed on to each DataTable that the result buttons open.
	 */
	private Frame frame;
	/**
	 * Only the order and trace count of each shot are used, to know how many records to read next.
	 */
	private Shot[] shots;
	private String traceFileName;
	private String databaseFileName;
	private StatusBar statusBar;
	private FilePanel outFilePanel;
	/**
	 * Disabled buttons used as result labels; setInformation enables one when its list has
	 * entries, and a click then opens that list as a table.
	 */
	private JButton textLabel1, textLabel2, textLabel3, textLabel4, textLabel5,textLabel6;
	/**
	 * Label texts; setInformation appends the counts once loading ends, and the resulting texts
	 * also head the saved file sections and table titles.
	 */
	private String msg1, msg2, msg3, msg4, msg5,msg6;
	private JButton okButton;
	
	
	private String outFileName;
	/**
	 * Readers take entries of shotRepeatTrace, shotRepeatID, shotRepeatXYZ and nonuniqueXYZRID two
	 * at a time as one pair, so each must hold an even count; checkTraceOfShot adds its pairs that
	 * way, lower sequence number first.
	 */
	private ArrayList<Trace> shotRepeatTrace;		 // repeated receiver in a shot: same ID, same XYZ
	private ArrayList<Trace> shotRepeatID;		 // repeated ID in a shot: same ID, different XYZ
	private ArrayList<Trace> shotRepeatXYZ;		 // repeated XYZ in a shot
	/**
	 * One entry per trace whose position strays from its receiver table entry, so one receiver can
	 * appear many times.
	 */
	private ArrayList<Trace> nonuniqueRIDXYZ;	 // nonunique receiver : same Receiver ID, different XYZ 
	private ArrayList<Trace> nonuniqueXYZRID;	 // nonunique receiver : same XYZ different Receiver ID in  a shot
	/**
	 * Receivers whose ID is zero or less, gathered in the constructor.
	 */
	private ArrayList<Receiver> receiverIDNegative;
	
	/**
	 * Receivers keyed by ID; for an ID repeated in the input array the later receiver replaces the
	 * earlier. Each receiver's i field is reused to hold the sequence number of the first trace
	 * found at its table position, or -1 when none was.
	 */
	private HashMap<Integer, Receiver> receiverTable;
	/**
	 * Tolerance for X and Y when comparing positions; Z always uses a fixed tolerance of 1.0.
	 */
	private float dr;
	/**
	 * Number of traces the per-shot buffers hold; a shot with more traces makes the read throw and
	 * the load stops with an error.
	 */
	private int maxTrace;
	/**
	 * Set by close on the event thread and polled by the loader thread, hence volatile.
	 */
	private volatile boolean stop = false;

	
	//----------------------------------------------------------------//
	//  Constructor
	//----------------------------------------------------------------//

	public PrintNonuniqueReceiverIDDialog(Frame frame, Shot[] shots, Receiver[] receivers, float dr, 
				String traceFileName, String databaseFileName, int maxTrace) {

		// Non-modal, so the owner frame stays usable while checking runs.
		super(frame, false);

		this.setTitle("Nonunique Receiver");

		this.frame = frame;
		this.shots = shots;
		this.dr = dr;
		this.traceFileName = traceFileName;
		this.databaseFileName = databaseFileName;
		this.maxTrace = maxTrace;
		
		
		// initMsg must run before init, which builds the buttons from the msg texts; all of it
		// precedes the loader thread, which writes to the status bar and buttons.
		setMenu();
		initMsg();
		init();
		addActionListener();
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {  close(); }
		};
		this.addWindowListener(l);

		
		receiverIDNegative = new ArrayList<Receiver>();
		receiverTable = new HashMap<Integer, Receiver>(100);
		int nr = receivers.length;
		for (int i = 0; i < nr; i++) {
			Receiver r = receivers[i];
			// Reset so checkTraces records only the first matching trace during this run.
			r.i = -1;
			receiverTable.put(r.id, r);
			// IDs of zero are collected here too, not only negative ones.
			if (r.id <= 0) receiverIDNegative.add(r); 
		}
		
		
		// The trace file takes precedence; the database file is read only when no trace file name
		// is given, and with neither no load starts, the trace lists stay null and the buttons
		// stay disabled.
		if (traceFileName != null) {
			
			Thread appThread = new Thread() {
			     public void run() { loadAndCheckReceiver(); }};
			appThread.start();
			
		} else if (databaseFileName != null) {
			
			Thread appThread = new Thread() {
			     public void run() { loadAndCheckReceiver2(); }};
			appThread.start();
		}
		
	}
	
	//----------------------------------------------------------------//
	//   Constructor for Only traceFileName
	//----------------------------------------------------------------//

	public PrintNonuniqueReceiverIDDialog(Frame frame, Shot[] shots, Receiver[] receivers, float dr, 
				String traceFileName, int maxTrace) {

		// Same setup as the other constructor but without a database file name, so only the trace
		// file can be loaded.
		super(frame, false);

		this.setTitle("Nonunique Receiver");

		this.frame = frame;
		this.shots = shots;
		this.dr = dr;
		this.traceFileName = traceFileName;
		this.maxTrace = maxTrace;
		
		
		setMenu();
		initMsg();
		init();
		addActionListener();
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {  close(); }
		};
		this.addWindowListener(l);

		
		receiverIDNegative = new ArrayList<Receiver>();
		receiverTable = new HashMap<Integer, Receiver>(100);
		int nr = receivers.length;
		for (int i = 0; i < nr; i++) {
			Receiver r = receivers[i];
			r.i = -1;
			receiverTable.put(r.id, r);
			if (r.id <= 0) receiverIDNegative.add(r); 
		}
		
		
		if (traceFileName != null) {
			
			Thread appThread = new Thread() {
			     public void run() { loadAndCheckReceiver(); }};
			appThread.start();
			}
	}
	//----------------------------------------------------------------//
	//  Create and show GUI
	//----------------------------------------------------------------//
	
	private void setMenu() {
		
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		

		JMenu file = new JMenu("File");
		mb.add(file);
		

		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {  close();  }
		};
		exitFile.addActionListener(l);

		
	}
	
	/**
	 * Setting stop lets a load in progress return at its next per-shot check without calling
	 * setInformation; a save started by Apply does not look at the flag.
	 */
	public void close() {
		stop = true;
		this.setVisible(false);
		this.dispose();
	}
	
	private void initMsg() {
		 
		msg1 = "Repeated Receiver in the shot (same ID and same XY): ";
		msg2 = "Repeated ID in the shot (same ID and different XY):  ";
		msg3 = "Receiver has repeated XY in a shot :  ";
		msg4 = "Number of nonunique receiver (same ID and different XY) :  ";
		msg5 = "Receiver has same XY different ID in the shot :  ";
		msg6 = "Number of receivers has negative ID :  ";
	}
	
	private void init() {
		
		// All widgets sit in one GridBag column, one per row, with row counting down the rows.
		Container contentPane = this.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		int row = 0;
		
		textLabel1 = new JButton(msg1);
		textLabel1.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel1, c);
		contentPane.add(textLabel1);
		
		textLabel2 = new JButton(msg2);
		textLabel2.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel2, c);
		contentPane.add(textLabel2);
		
		textLabel3 = new JButton(msg3);
		textLabel3.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel3, c);
		
		
		
		textLabel4 = new JButton(msg4);
		textLabel4.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel4, c);
		contentPane.add(textLabel4);
		
		textLabel5 = new JButton(msg5);
		textLabel5.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel5, c);
		
		
		textLabel6 = new JButton(msg6);
		textLabel6.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(textLabel6, c);
		contentPane.add(textLabel6);
			

		
		
		outFilePanel = new FilePanel("Output ASCII File Name","Output ASCII File Name",
				FilePanel.SAVE,true,"*.txt");
		outFilePanel.setColumns(36);
		outFilePanel.textField.setPreferredSize(new Dimension(300,20));
		outFilePanel.textField.setMinimumSize(new Dimension(300,20));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20,10,0,10);
		layout.setConstraints(outFilePanel, c);
		contentPane.add(outFilePanel);
		
		
		// Apply stays disabled until setInformation finds at least one issue.
		okButton = new JButton("Apply");
		okButton.setEnabled(false);
		c.gridx = 0;
		// gridy is not advanced here: Apply and Close share one row, and the left insets of -70
		// and 70 push them apart around the centre.
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20,-70,10,0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {  apply();	}
			};
		okButton.addActionListener(l);
		
		
		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20,70,10,0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {  close();  }
		};
		closeButton.addActionListener(l);
		
		
		// Status text and progress are set by the loader and save threads.
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

	}
	
	private void addActionListener() {
		
		// One listener serves all six result buttons and dispatches on the event source.
		ButtonActionListener b = new ButtonActionListener();
		textLabel1.addActionListener(b);
		textLabel2.addActionListener(b);
		textLabel3.addActionListener(b);
		textLabel4.addActionListener(b);
		textLabel5.addActionListener(b);
		textLabel6.addActionListener(b);
		
	}

	/**
	 * The display methods read lists filled by the loader; the buttons are enabled only by
	 * setInformation after a completed load, so the lists exist when clicked.
	 */
	private class ButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) { 

			Object object = event.getSource();

			if (object == textLabel1) { displayRepeatReceiverIDXYZ1();
			} else if (object == textLabel2) { displayRepeatReceiverIDXYZ2();
			} else if (object == textLabel3) { displayRepeatReceiverIDXYZ3();
			} else if (object == textLabel4) { displayNonuniqueReceiverIDXYZ1();
			} else if (object == textLabel5) { displayNonuniqueReceiverIDXYZ2();
			} else if (object == textLabel6) { displayNegativeReceiverID();
			
			} 
		}
	}
	
	//----------------------------------------------------------------//
	//   Load trace file and Check Receiver ID and XY
	//----------------------------------------------------------------//
	
	private void loadAndCheckReceiver() {
		
		try {
		    // Waits a second before starting; an interrupt is swallowed and the load goes on.
		    Thread.sleep(1000);
		}
		catch (Exception e) {}
		
		
		
		statusBar.setText(" Wait, checking receiver...");
		
		// Fresh lists for this load; checkTraces adds to nonuniqueRIDXYZ and checkTraceOfShot to
		// the shot lists.
		shotRepeatTrace = new ArrayList<Trace>();
		shotRepeatID = new ArrayList<Trace>();
		shotRepeatXYZ = new ArrayList<Trace>();
		nonuniqueRIDXYZ = new ArrayList<Trace>();
		nonuniqueXYZRID = new ArrayList<Trace>();

		// Trace objects and the byte buffer are allocated once and reused for every shot, which is
		// why findings are stored through copyTrace.
		Trace[] traces = new Trace[maxTrace];
		for (int i = 0; i < maxTrace; i++) traces[i] = new Trace();
		// Each record is 28 bytes: sequence number, shot ID and receiver ID as ints at offsets 0,
		// 4 and 8, then receiver X, Y and Z as floats at 12, 16 and 20; the last four bytes are
		// not read.
		byte[] byteBuf = new byte[maxTrace*28];
		RandomAccessFile traceFile = null;

		try {
			// Records are read back to back from the start of the file, one block per shot in the
			// order of the shots array, so the file must follow that order and those trace counts.
			traceFile = new RandomAccessFile(traceFileName, "r");
			int ns = shots.length;
			// Progress is updated about a hundred times in all. With ns = 250, nstep = 3, and
			// istep first reaches 3 at is = 3, showing 4/250, then again every third shot.
			int nstep = ns/100 + 1;
			int istep = 0;
			
			for (int is = 0; is < ns; is++) {
				
				if (istep == nstep) {
			    	   statusBar.setProgressValue((1.0f + is)/ns);
			    	   istep = 0;
				    }
				istep++;	 	
				// Checked once per shot, so a close takes effect after at most one shot's work;
				// returning here skips setInformation.
				if (stop){
		    		  traceFile.close();
		    		  return;
				}
					
				Shot s = shots[is];
				int nt = s.getTraceCount();

				// Throws if 28*nt exceeds the buffer, that is when a shot has more than maxTrace
				// traces.
				traceFile.read(byteBuf, 0, 28*nt);

				for (int it = 0; it < nt; it++) {

					int p = it*28;
					traces[it].seqNum = ByteUtil.getInt(byteBuf, p + 0) + 1;		// +1 for sequence number starts at 1, not 0;
					traces[it].shotID = ByteUtil.getInt(byteBuf, p + 4);
					traces[it].recID = ByteUtil.getInt(byteBuf, p + 8);
					traces[it].recX = ByteUtil.getFloat(byteBuf, p + 12);
					traces[it].recY = ByteUtil.getFloat(byteBuf, p + 16);
					traces[it].recZ = ByteUtil.getFloat(byteBuf, p + 20);

				}
				
				// checkTraces must run before checkTraceOfShot sorts the array, so the trace kept
				// in a receiver's i field is the first in file order within the shot, not in
				// sorted order.
				checkTraces(traces,nt);
				checkTraceOfShot(traces,nt);

			}
			traceFile.close();
			
		} catch (Exception e) {
			Debug.closeQuietly(traceFile);
			
			String err = "Error to load trace data.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			statusBar.setText("");
			statusBar.setProgressValue(0);
			return;
		}
		setInformation();
		statusBar.setText("");
		statusBar.setProgressValue(0);

	}
	
	//----------------------------------------------------------------//
	//   Check Traces
	//----------------------------------------------------------------//
	
	private void checkTraces(Trace[] traces, int nt) {
			
		// Compares each trace with its receiver table entry. With dr = 0.5 and a receiver at (100,
		// 200, 10), a trace at (100.3, 200.6, 10) fails on Y since 0.6 > 0.5 and a copy goes to
		// nonuniqueRIDXYZ; one at (100.3, 200.4, 10.9) matches, and if the receiver's i is still
		// -1 it takes that trace's seqNum.
		for (int i = 0; i < nt; i++) {
			Trace t = traces[i];
			Receiver r = receiverTable.get(t.recID);
			// Traces whose receiver ID is not in the table are ignored, which also means every
			// nonuniqueRIDXYZ entry has a receiver to look up later.
			if (r == null) continue;
			boolean ok = true;
			if (Math.abs(t.recX-r.x) > dr) ok = false;
			else if (Math.abs(t.recY-r.y)  > dr) ok = false; 
			else if (Math.abs(t.recZ-r.z)  > 1.0f) ok = false; 
			if (ok == false) nonuniqueRIDXYZ.add(copyTrace(t));
				else {
					if (r.i == -1) r.i = t.seqNum;
			}
		}
	}	

	//----------------------------------------------------------------//
	//   Check Traces of a shot
	//----------------------------------------------------------------//

	private void checkTraceOfShot(Trace[] traces, int nt) {
		
		// Sorting by receiver ID brings equal IDs side by side, so one pass over neighbours finds
		// the repeats. With three traces of one ID at sorted positions a, b and c, the pairs (a,
		// b) and (b, c) are each recorded but (a, c) is not. With nt of zero or one the sort
		// returns at once and the loop does nothing.
		quicksortData(traces, 0, nt-1);
		
		for (int i = 1; i < nt; i++) {
			
			Trace t1 = traces[i-1];
			Trace t2 = traces[i];
						
			if (t1.recID != t2.recID) continue;
			
			// Same tolerance as checkTraces, dr in X and Y and 1.0 in Z; a pair beyond it is one
			// ID at two places, otherwise the same receiver repeated.
			if ((Math.abs(t1.recX - t2.recX) > dr)  || 
					(Math.abs(t1.recY - t2.recY)  > dr) || 
					(Math.abs(t1.recZ - t2.recZ)  > 1.0f)   ) {
				
				// Putting the lower sequence number first keeps each pair in file order even
				// though the sort may have swapped them.
				if (t1.seqNum < t2.seqNum) {
					shotRepeatID.add(copyTrace(t1));
					shotRepeatID.add(copyTrace(t2));
				} else {
					shotRepeatID.add(copyTrace(t2));
					shotRepeatID.add(copyTrace(t1));
				}

			} else {
				
				if (t1.seqNum < t2.seqNum) {
					shotRepeatTrace.add(copyTrace(t1));
					shotRepeatTrace.add(copyTrace(t2));
				} else {
					shotRepeatTrace.add(copyTrace(t2));
					shotRepeatTrace.add(copyTrace(t1));
				}
			}
			
		}
	}
	
	
	/**
	 * Sorts traces[lo..hi] in place by recID with Hoare partitioning around the middle element's
	 * recID; the order of equal IDs is not guaranteed. After partitioning, lo..j holds values no
	 * greater than the pivot and i..hi values no smaller, so the two recursive calls cover the
	 * rest.
	 */
	private void quicksortData(Trace[] traces,int lo, int hi) {

		if (hi <= lo) return;
		int i=lo, j=hi, x = traces[(lo+hi)/2].recID;
		do {    
			while (traces[i].recID < x) i++; 
			while (traces[j].recID > x) j--;
			
			// When i equals j the element swaps with itself, which steps both indices past it and
			// ends the loop.
			if (i <= j) {
				Trace temp = traces[i];
				traces[i] = traces[j];
				traces[j] = temp;
				i++; 
				j--;
			}
		} while (i <= j);
		
		if (lo < j) quicksortData(traces, lo, j);
		if (i < hi) quicksortData(traces, i, hi);
		
	}
	
	//----------------------------------------------------------------//
	//   Set information to GUI
	//----------------------------------------------------------------//	

	private void setInformation() {
		
		// Counts are list sizes, so each pair found within a shot counts twice; one receiver ID
		// used twice at the same place in one shot shows 2.
		int n1 = shotRepeatTrace.size();
		int n2 = shotRepeatID.size();
		int n3 = shotRepeatXYZ.size();
		int n4 = nonuniqueRIDXYZ.size();
		int n5 = nonuniqueXYZRID.size();
		int n6 = receiverIDNegative.size();
		
		// Appending changes msg1 to msg6 for good, and these texts become the section heads in the
		// saved file and the table titles.
		msg1 +=  n1;
		msg2 +=  n2;
		msg3 +=  n3;
		msg4 +=  n4;
		msg5 +=  n5;
		msg6 +=	n6;
		
		textLabel1.setText(msg1);
		textLabel2.setText(msg2);
		textLabel3.setText(msg3);
		textLabel4.setText(msg4);
		textLabel5.setText(msg5);
		textLabel6.setText(msg6);
			
		textLabel1.setEnabled(n1 > 0);
		textLabel2.setEnabled(n2 > 0);
		textLabel3.setEnabled(n3 > 0);
		textLabel4.setEnabled(n4 > 0);
		textLabel5.setEnabled(n5 > 0);
		textLabel6.setEnabled(n6 > 0);
		okButton.setEnabled(n1 > 0 || n2 > 0 || n3 > 0 || n4 > 0 || n5 > 0 || n6 > 0);
		
	}
	
	//----------------------------------------------------------------//
	//   Save file nonunique receiver
	//----------------------------------------------------------------//	
	
	private void apply() {

		// A null name is treated as invalid; the file is then written on a separate thread so the
		// dialog stays responsive.
		outFileName = outFilePanel.getFileName();
		if (outFileName == null) {
			String msg = "Output ASCII File Name is not valid";
			JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
			return;
		} 
	
		Thread appThread = new Thread() {
		     public void run() { runTask(); }};
		appThread.start();
	}
		

	
	/**
	 * Writes one section per non-empty list, headed by its label text with count and ended by a
	 * blank line. Pair lists print one numbered line per pair, so index runs to half the list
	 * size, and the progress value restarts for each section.
	 */
	private void runTask() {
		
		statusBar.setText(" Wait, saving nonunique receiver...");
		
		try {
			// A file that cannot be opened throws here and is reported by the catch.
			FileOutputStream stream = new FileOutputStream(outFileName);
			PrintWriter printer = new PrintWriter(stream);
			
			if (shotRepeatTrace.size() > 0 ) {
				printer.println(msg1);
				int n = shotRepeatTrace.size();
				int index = 0;
				for (int i = 0; i < n; i+=2) {
					statusBar.setProgressValue((1.0f + i)/n);

					Trace t1 = shotRepeatTrace.get(i);
					Trace t2 = shotRepeatTrace.get(i+1);
					index++;

					printer.println(index +
							"  ShotID="       + t1.shotID + 
							"    Trace="      + t1.seqNum +
							"  ReceiverID="   + t1.recID +
							"  X="            + t1.recX +
							"  Y="            + t1.recY +
							"  Z="            + t1.recZ +
							"    Trace="      + t2.seqNum +
							"  ReceiverID="   + t2.recID +
							"  X="            + t2.recX +
							"  Y="            + t2.recY +
							"  Z="            + t2.recZ );
				}
				printer.println(" ");
			}

			if (shotRepeatID.size() > 0 ) {
				printer.println(msg2);
				int n = shotRepeatID.size();
				int index = 0;
				for (int i = 0; i < n; i+=2) {
					statusBar.setProgressValue((1.0f + i)/n);

					Trace t1 = shotRepeatID.get(i);
					Trace t2 = shotRepeatID.get(i+1);
					index++;

					printer.println(index +
							"  ShotID="       + t1.shotID + 
							"    Trace="      + t1.seqNum +
							"  ReceiverID="   + t1.recID +
							"  X="            + t1.recX +
							"  Y="            + t1.recY +
							"  Z="            + t1.recZ +
							"    Trace="      + t2.seqNum +
							"  ReceiverID="   + t2.recID +
							"  X="            + t2.recX +
							"  Y="            + t2.recY +
							"  Z="            + t2.recZ );
				}
				printer.println(" ");
			}

			if (shotRepeatXYZ.size() > 0 ) {
				printer.println(msg3);
				int n = shotRepeatXYZ.size();
				int index = 0;
				for (int i = 0; i < n; i+=2) {
					statusBar.setProgressValue((1.0f + i)/n);

					Trace t1 = shotRepeatXYZ.get(i);
					Trace t2 = shotRepeatXYZ.get(i+1);
					index++;

					printer.println(index +
							"  ShotID="       + t1.shotID + 
							"    Trace="      + t1.seqNum +
							"  ReceiverID="   + t1.recID +
							"  X="            + t1.recX +
							"  Y="            + t1.recY +
							"  Z="            + t1.recZ +
							"    Trace="      + t2.seqNum +
							"  ReceiverID="   + t2.recID +
							"  X="            + t2.recX +
							"  Y="            + t2.recY +
							"  Z="            + t2.recZ );
				}
				printer.println(" ");
			}

			if (nonuniqueRIDXYZ.size() > 0 ) {
				printer.println(msg4);
				int n = nonuniqueRIDXYZ.size();
				int index = 0;
				for (int i = 0; i < n; i++) {
					statusBar.setProgressValue((1.0f + i)/n);

					Trace t1 = nonuniqueRIDXYZ.get(i);
					// Never null, since checkTraces adds a trace only after finding its receiver;
					// r.i is the first trace that matched the receiver's table position, or -1 if
					// none did.
					Receiver r = receiverTable.get(t1.recID);
					index++;

					printer.println(index +
							"  Trace="        + r.i +
							"  Trace="        + t1.seqNum +
							"  ShotID="       + t1.shotID +
							"  ReceiverID="   + t1.recID +
							"  X="            + t1.recX +
							"  Y="            + t1.recY +
							"  Z="            + t1.recZ );
				}
				printer.println(" ");			
			}

			if (nonuniqueXYZRID.size() > 0 ) {
				printer.println(msg5);
				int n = nonuniqueXYZRID.size();
				int index = 0;
				for (int i = 0; i < n; i+=2) {
					statusBar.setProgressValue((1.0f + i)/n);

					Trace t1 = nonuniqueXYZRID.get(i);
					Trace t2 = nonuniqueXYZRID.get(i+1);
					index++;

					printer.println(index +
							"  ShotID="       + t1.shotID + 
							"  Trace="        + t1.seqNum +
							"  ReceiverID="   + t1.recID +
							"  X="            + t1.recX +
							"  Y="            + t1.recY +
							"  Z="            + t1.recZ +
							"    ShotID="       + t2.shotID + 
							"  Trace="        + t2.seqNum +
							"  ReceiverID="   + t2.recID +
							"  X="            + t2.recX +
							"  Y="            + t2.recY +
							"  Z="            + t2.recZ );

				}
				printer.println(" ");			
			}
			
            if (receiverIDNegative.size() > 0 ) {
				
				printer.println(msg6);
				int n = receiverIDNegative.size();
				int index = 0;
				for (int i = 0; i < n; i++) {
					
					int k=i+1;
					statusBar.setProgressValue((1.0f + i)/n);

					Receiver t = receiverIDNegative.get(i);
					index++;

					printer.println(index +
							"    ReceiverID="   + t.id +
							"  X="            + t.x +
							"  Y="            + t.y +
							"  Z="            + t.z );
				}
				printer.println(" ");			
			}

			// PrintWriter records write failures instead of throwing, so checkError after closing
			// turns any of them into an IOException for the catch below.
			printer.flush();
			printer.close();
			if (printer.checkError()) {
				throw new IOException("Failed to write " + outFileName);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error to save nonunique receiver.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
			statusBar.setProgressValue(0);
			statusBar.setText("");
			return;
		} 
		
		statusBar.setProgressValue(0);
		statusBar.setText("");
		
		String msg = "Save Nonunique Receiver has been completed!";
		JOptionPane.showMessageDialog(this,msg,"Info",JOptionPane.INFORMATION_MESSAGE);
		
	}

	//----------------------------------------------------------------//
	//   Copy struct of a trace
	//----------------------------------------------------------------//	
	
	private Trace copyTrace(Trace t1) {

		// Copies only the fields the checks use; a copy is needed because the traces array is
		// overwritten by the next shot, and a stored reference would then show that shot's data.
		Trace t2 = new Trace();
		t2.seqNum = t1.seqNum;
		t2.shotID = t1.shotID;
		t2.recID = t1.recID;
		t2.recX = t1.recX;
		t2.recY = t1.recY;
		t2.recZ = t1.recZ;

		return t2;
	}
	
	//----------------------------------------------------------------//
	//   display repeatReceiver in the shot
	//----------------------------------------------------------------//	
	
	private void displayRepeatReceiverIDXYZ1() {
		
		// Each row is one pair: shot, both sequence numbers, the shared ID and the first trace's
		// position. headers has one more name than a row has values, with Sqr# first.
		int n = shotRepeatTrace.size();
		String[] headers = new String[] {"Sqr#", "ShotID", "Trace","Trace", "ReceiverID", 
				"X", "Y", "Z"};
		String[] type = new String[] { "Integer", "Integer", "Integer", "Integer", "Float",
				"Float", "Float"};
		// n/2 rows, since every pair takes two list entries.
		double[][] data = new double[n/2][7];
		int k = 0;
		for (int i = 0; i < n; i+=2) {
			Trace t1 = shotRepeatTrace.get(i);
			Trace t2 = shotRepeatTrace.get(i+1);

			data[k][0] = t1.shotID;
			data[k][1] = t1.seqNum;
			data[k][2] = t2.seqNum;
			data[k][3] = t1.recID;
			data[k][4] = t1.recX;
			data[k][5] = t1.recY;
			data[k][6] = t1.recZ;
			k++;
		}
		
		DataTable table = new DataTable(frame,msg1,headers,type,data, n/2);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   display shotRepeatID
	//----------------------------------------------------------------//	
	
	private void displayRepeatReceiverIDXYZ2() {
		
		// Only IDs and sequence numbers are shown, since the two positions differ.
		int n = shotRepeatID.size();
		String[] headers = new String[] {"Sqr#", "ShotID", "Trace","Trace", "ReceiverID"};
		String[] type = new String[] { "Integer", "Integer", "Integer", "Integer"};
		double[][] data = new double[n/2][4];
		int k = 0;
		for (int i = 0; i < n; i+=2) {
			
			Trace t1 = shotRepeatID.get(i);
			Trace t2 = shotRepeatID.get(i+1);

			data[k][0] = t1.shotID;
			data[k][1] = t1.seqNum;
			data[k][2] = t2.seqNum;
			data[k][3] = t1.recID;
					
			k++;
		}
		
		DataTable table = new DataTable(frame,msg2,headers,type,data, n/2);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   display shotRepeatXYZ
	//----------------------------------------------------------------//	
	
	private void displayRepeatReceiverIDXYZ3() {
		
		int n = shotRepeatXYZ.size();
		String[] headers = new String[] {"Sqr#", "ShotID", "Trace","Trace", "X", "Y", "Z"};
		String[] type = new String[] { "Integer", "Integer", "Integer", "Float",
				"Float", "Float"};
		double[][] data = new double[n/2][6];
		int k = 0;
		for (int i = 0; i < n; i+=2) {
			
			Trace t1 = shotRepeatXYZ.get(i);
			Trace t2 = shotRepeatXYZ.get(i+1);

			data[k][0] = t1.shotID;
			data[k][1] = t1.seqNum;
			data[k][2] = t2.seqNum;
			data[k][3] = t1.recX;
			data[k][4] = t1.recY;
			data[k][5] = t1.recZ;
			k++;
		}
		
		DataTable table = new DataTable(frame,msg3,headers,type,data, n/2);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   display nonuniqueReceiver: Same ID different XYZ
	//----------------------------------------------------------------//	
	
	private void displayNonuniqueReceiverIDXYZ1() {
		
		int n = nonuniqueRIDXYZ.size();
		String[] headers = new String[] {"Sqr#", "Trace", "Trace","ShotID", "ReceiverID",
				"X", "Y", "Z"};
		String[] type = new String[] { "Integer", "Integer", "Integer", "Integer", "Float",
				"Float", "Float"};
		double[][] data = new double[n][7];
		
		for (int i = 0; i < n; i++) {
			Trace t1 = nonuniqueRIDXYZ.get(i);
			Receiver r = receiverTable.get(t1.recID);
			
			// The receiver's i field, the trace that matched its table position, is placed beside
			// the trace that did not.
			data[i][0] = r.i;
			data[i][1] = t1.seqNum;
			data[i][2] = t1.shotID;
			data[i][3] = t1.recID;
			data[i][4] = t1.recX;
			data[i][5] = t1.recY;
			data[i][6] = t1.recZ;
		

		}
		
		DataTable table = new DataTable(frame,msg4,headers,type,data, n);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   display nonuniqueReceiver: Same XYZ different ID
	//----------------------------------------------------------------//	
	
	private void displayNonuniqueReceiverIDXYZ2() {
		
		int n = nonuniqueXYZRID.size();
		String[] headers = new String[] {"Sqr#", "X", "Y","Z", "ShotID", "Trace", "ReceiverID",
				"ShotID", "Trace", "ReceiverID"};
		String[] type = new String[] { "Integer", "Float", "Float", "Float", "Integer", "Integer",
				"Integer", "Integer", "Integer", "Integer",};
		double[][] data = new double[n/2][11];
		int k = 0;
		for (int i = 0; i < n; i+=2) {
			
			Trace t1 = nonuniqueXYZRID.get(i);
			Trace t2 = nonuniqueXYZRID.get(i+1);

			data[k][0] = t1.recX;
			data[k][1] = t1.recY;
			data[k][2] = t1.recZ;
			data[k][3] = t1.shotID;
			data[k][4] = t1.seqNum;
			data[k][5] = t1.recID;
			data[k][6] = t2.shotID;
			data[k][7] = t2.seqNum;
			data[k][8] = t2.recID;
			k++;

		}
		
		DataTable table = new DataTable(frame,msg5,headers,type,data, n/2);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   display receivers with negative ID
	//----------------------------------------------------------------//	
	
	private void displayNegativeReceiverID() {
		
		// Lists the ID and position of each receiver whose ID is zero or less.
		int n = receiverIDNegative.size();
		String[] headers = new String[] {"Sqr#", "ReceiverID", "X","Y", "Z"};
		String[] type = new String[] { "Integer", "Float", "Float", "Float"};
		double[][] data = new double[n][5];
		for (int i = 0; i < n; i++) {
			
			Receiver t = receiverIDNegative.get(i);
			
			data[i][0] = t.id;
			data[i][1] = t.x;
			data[i][2] = t.y;
			data[i][3] = t.z;

		}
		
		DataTable table = new DataTable(frame,msg6,headers,type,data, n);
		table.setSize(800,400);
		WindowUtil.show(this,table);

	}
	
	//----------------------------------------------------------------//
	//   Load trace Database file and Check Receiver ID and XY
	//----------------------------------------------------------------//
	
	private void loadAndCheckReceiver2() {
		
		
		try {
		    Thread.sleep(1000);
		}
		catch (Exception e) {}
		
		
		
		statusBar.setText(" Wait, checking receiver...");
		
		shotRepeatTrace = new ArrayList<Trace>();
		shotRepeatID = new ArrayList<Trace>();
		shotRepeatXYZ = new ArrayList<Trace>();
		nonuniqueRIDXYZ = new ArrayList<Trace>();
		nonuniqueXYZRID = new ArrayList<Trace>();

		
		// Same flow as loadAndCheckReceiver, but each record is 120 bytes, laid out as six 20-byte
		// blocks.
		Trace[] traces = new Trace[maxTrace];
		for (int i = 0; i < maxTrace; i++) traces[i] = new Trace();
		byte[] byteBuf = new byte[maxTrace*20*6];
		RandomAccessFile databaseFile = null;

		try {
			
			databaseFile = new RandomAccessFile(databaseFileName, "r");
			// The first 200 bytes are skipped before the first record.
			databaseFile.seek(200L);
			int ns = shots.length;
			int nstep = ns/100 + 1;
			int istep = 0;
			
			for (int is = 0; is < ns; is++) {
				
				if (istep == nstep) {
		    	   statusBar.setProgressValue((1.0f + is)/ns);
		    	   istep = 0;
			    }
				istep++;
				
				if (stop){
		    		  databaseFile.close();
		    		  return;
				}

				Shot s = shots[is];
				int nt = s.getTraceCount();

				// A shot with more than maxTrace traces makes this read throw, ending the load
				// with an error.
				databaseFile.read(byteBuf, 0, 20*6*nt);

				for (int it = 0; it < nt; it++) {

					// Within a record the sequence number is at 0, the shot ID at 20, and receiver
					// ID, X, Y and Z at 44, 48, 52 and 56; other bytes are not read.
					int p = it*20*6;
					traces[it].seqNum = ByteUtil.getInt(byteBuf, p + 0) + 1;		// +1 for sequence number starts at 1, not 0;
					traces[it].shotID = ByteUtil.getInt(byteBuf, p + 20);
					traces[it].recID = ByteUtil.getInt(byteBuf, p + 20*2 + 4);
					traces[it].recX = ByteUtil.getFloat(byteBuf, p + 20*2 + 8);
					traces[it].recY = ByteUtil.getFloat(byteBuf, p + 20*2 + 12);
					traces[it].recZ = ByteUtil.getFloat(byteBuf, p + 20*2 + 16);

				}
				
				// Same order as the trace-file load: the position check first, then the sort and
				// pair check.
				checkTraces(traces,nt);
				checkTraceOfShot(traces,nt);

			}
			
			databaseFile.close();
			
		} catch (Exception e) {
			Debug.closeQuietly(databaseFile);
			
			String err = "Error to load trace data.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			statusBar.setText("");
			statusBar.setProgressValue(0);
			return;
		}
		setInformation();
		statusBar.setText("");
		statusBar.setProgressValue(0);

	}
	
}
