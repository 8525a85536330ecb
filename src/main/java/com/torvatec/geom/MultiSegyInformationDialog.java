/*
 * Reads shot, shot-depth and receiver geometry for a list of project files, checks shot and
 * receiver IDs for consistency, and shows the totals and check results as a column of labels with
 * an OK button. Each constructor runs the same sequence: loadShotReceiver fills the shared shot
 * and receiver lists, then showInformation sorts the shots by ID, derives counts, spacings and
 * coordinate ranges, runs the two ID checks and passes everything to dataShow. Progress goes to
 * whichever of the parent dialog or the status listener was given; the other stays null, and every
 * report is guarded by a null check. Any exception during loading or checking ends in an error
 * message box and disposal instead of a shown dialog.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MultiSegyInformationDialog extends JDialog {
	/**
	 * Set only by the first constructor; when non-null it receives per-file and per-record
	 * progress and is hidden once the information is ready.
	 */
	private BuildGeomMultiSegyDialog parent;
	/**
	 * Set only by the second constructor; progress goes here when the dialog has no parent.
	 */
	private StatusListener statusListener;
	
    /**
     * Project file names whose .shot, .shotd, .rec and .trace companions are read; a shot's
     * pickCount minus one indexes back into this list.
     */
    private ArrayList<String> projectList;

	/**
	 * Every shot record from every file, including several records with the same shotID; sorted by
	 * shotID in showInformation, which the grouping helpers depend on.
	 */
	private ArrayList<Shot> shotsV;
	/**
	 * Receivers with distinct IDs in load order; a later receiver whose ID is already known is
	 * dropped, so the size is the unique receiver count.
	 */
	private ArrayList<Receiver> receiverV;
	/**
	 * Maps each receiver ID to the first receiver read with it, the reference position that trace
	 * receiver coordinates are compared against.
	 */
	private HashMap<Integer,Receiver> receiverMap;
	
	/**
	 * Sum of end-start+1 over all shot records, so repeated records of one shot ID each add their
	 * traces.
	 */
	private int totalNumberOfTraces;

	public MultiSegyInformationDialog(BuildGeomMultiSegyDialog parent,
			ArrayList<String> projectList) {
		// Modal on the parent dialog; all loading and checking runs inside the constructor before
		// the dialog is shown.
		super(parent, true);
		setTitle("SEGY Information");
		this.parent = parent;
		this.projectList = projectList;

		try {
			loadShotReceiver();
			showInformation();
			this.parent.clearMassage();
			// The parent is hidden only after the information has been built, so on failure it
			// stays visible behind the error message.
			this.parent.setVisible(false);
		}
		catch(Exception e) {
			this.parent.clearMassage();
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent,"Failure to check unique IDs.\n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			dispose();
			// Returning here skips pack, show and the close listener, leaving a disposed dialog
			// with no content.
			return;
		}
		pack();
		WindowUtil.show(parent, this);
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		};
		addWindowListener(l);		
	}
	public MultiSegyInformationDialog(Frame frame,StatusListener statusListener,
			ArrayList<String> projectList) {
		// Non-modal, unlike the parent-dialog variant, and the parent field stays null.
		super(frame, false);
		setTitle("SEGY Information");
		this.statusListener = statusListener;
		this.projectList = projectList;

		try {
			loadShotReceiver();
			showInformation();
			// Clears the status text that the loading and checking steps leave behind.
			statusListener.statusUpdate(0f,"");
		}
		catch(Exception e) {
			statusListener.statusUpdate(0f,"");
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,"Failure to check unique IDs.\n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			dispose();
			return;
		}
		pack();
		WindowUtil.show(frame, this);
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		};
		addWindowListener(l);		
	}

	private void loadShotReceiver() throws Exception {
		if(statusListener!=null) {
			statusListener.statusUpdate(0f,"Loading Shot and Receiver ...");
		}
		shotsV = new ArrayList<Shot>();
		receiverV = new ArrayList<Receiver>();
		receiverMap = new HashMap<Integer,Receiver>();

		// The loop index becomes a 1-based file number (i+1) stored on every shot and receiver
		// from that file, used to name the file in messages and to find its .trace file; with
		// three projects, the second project's shots get pickCount 2.
		int n = projectList.size();
		for(int i=0; i<n; i++) {
			String fileName = projectList.get(i);
			if(parent!=null) parent.statusUpdate00(i+1, n, fileName);
			// The fraction counts files started; with 4 files the second reports 0.5.
			if(statusListener!=null) statusListener.statusUpdate((1f+i)/(float)n);
			
			String shotFileName = FileNameManager.getFileName(fileName, ".shot");
			String shotdFileName = FileNameManager.getFileName(fileName, ".shotd");
			String receiverFileName = FileNameManager.getFileName(fileName, ".rec");
			setShots(shotFileName, shotdFileName,i);
			setReceivers(receiverFileName,i);
		}
		if(parent!=null) parent.clearMassage();
		if(statusListener!=null) statusListener.statusUpdate(0f,"");
	}
	private void setShots(String shotFileName,String shotdFileName,int ii) throws Exception {
		if(parent!=null) parent.statusUpdate(0f,"Loading Shot ..." );
		
		// A project without a .shot file contributes nothing and raises no error; its .shotd file
		// is then not opened either.
		if(!(new File(shotFileName).exists())) return;
		Debug.printMessage("Loading Shot :" + shotFileName);
		
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
		RandomAccessFile shotdFile = null;
		try {
		// Opening the depth file inside the try means its FileNotFoundException still closes the
		// shot file in the finally block.
		shotdFile = new RandomAccessFile(shotdFileName, "r");

		// Header: a record count followed by four floats that are read and discarded.
		int shotCount = shotFile.readInt();
		shotFile.readFloat();shotFile.readFloat();shotFile.readFloat();shotFile.readFloat();
		
		// The depth file has its own int header, skipped here; its records run in step with the
		// shot records.
		shotdFile.readInt();

		for (int i = 0; i < shotCount; i++) {
			if(parent!=null) parent.statusUpdate((1f+i)/(float)shotCount);
			// The Shot constructor consumes one record from the current file position, so records
			// must be read strictly in order.
			Shot s = new Shot(shotFile);

			// Each depth record is an int, skipped, then the depth of the shot just read.
			shotdFile.readInt();
			s.depth = shotdFile.readFloat();
			
			s.pickCount = ii+1;
			
			shotsV.add(s);
			// A shot record covers trace indices start to end inclusive; start 100, end 147 adds
			// 48 traces.
			totalNumberOfTraces += (s.end-s.start)+1;
		}
		} finally {
			shotFile.close();
			if(shotdFile!=null) shotdFile.close();
		}
	}	
	private void setReceivers(String receiverFileName,int ii) throws Exception {
		if(parent!=null) parent.statusUpdate(0f,"Loading Receiver ..." );
		
		// A missing receiver file is skipped silently, as for shots.
		if(!(new File(receiverFileName).exists())) return;
		Debug.printMessage("Loading Receiver :" + receiverFileName);
		
		RandomAccessFile receiverFile = new RandomAccessFile(receiverFileName,
				"r");
		try {

		int receiverCount = receiverFile.readInt();
		receiverFile.readFloat();receiverFile.readFloat();receiverFile.readFloat();receiverFile.readFloat();

		for (int i = 0; i < receiverCount; i++) {
			if(parent!=null) parent.statusUpdate((1f+i)/(float)receiverCount);
			// Built through a Receiver subtype that reads one record from the file.
			Receiver r = new com.torvatec.tomoplus.timepicker.Receiver(receiverFile);
			
			// Only the first receiver with a given ID is kept, tagged with its 1-based file
			// number; later ones, even with other coordinates, are discarded here and surface only
			// through the trace check.
			if(!receiverMap.containsKey(r.id)) {
				r.i = ii+1;
				receiverMap.put(r.id, r);
				receiverV.add(r);
			}
		}
		} finally {
			receiverFile.close();
		}
	}
	
	/**
	 * @return 0 pass, 1 nonunique, 2 repeated
	 */
	private int checkShotUnique(float dr) throws Exception {
		// Scans every pair of shot records and returns at the first pair with equal shotID: 1 when
		// x or y differ by more than dr or z by more than 1, else 2; later pairs are not examined.
		// With dr 2, equal IDs at x 100.0 and 101.5 give 2, at x 100.0 and 103.0 give 1.
		if(parent!=null) parent.statusUpdate(0f,"Checking Unique Shot IDs ..." );
		if(statusListener!=null) statusListener.statusUpdate(0f,"Checking Unique Shot IDs ..." );
		
		int ns = shotsV.size();
		if(ns<1) return 0;
		
		// Progress is reported about every ns/100+1 shots, roughly a hundred updates; 250 shots
		// give a step of 3.
		int nStep = ns/100 +1;
		int iStep = 1;
		
		for(int i=0; i<ns; i++) {
			
			if(iStep==nStep) {
				if(parent!=null) parent.statusUpdate((1f+i)/(float)ns);
				if(statusListener!=null) statusListener.statusUpdate((1f+i)/(float)ns);
				iStep=0;
			}
			iStep++;
			
			Shot s1 = shotsV.get(i);
			
			for(int j=i+1; j<ns; j++) {
				Shot s2 = shotsV.get(j);
				
				if(s1.shotID==s2.shotID) {
					if(	Math.abs(s1.x-s2.x)>dr ||
						Math.abs(s1.y-s2.y)>dr ||
						Math.abs(s1.z-s2.z)>1.f) {
						System.err.println("Nonunique shot:");
						System.err.println("        file "+s1.pickCount+"  shotID "+s1.shotID+"  x "+s1.x+"  y "+s1.y);
						System.err.println("        file "+s2.pickCount+"  shotID "+s2.shotID+"  x "+s2.x+"  y "+s2.y);
						// Returning early leaves the status text set; showInformation clears it
						// afterward.
						return 1;
					}
					else {
						System.err.println("Repeated shot:  shotID="+s1.shotID);
						return 2;
					}
				}
			}
		}
		
		if(parent!=null) parent.clearMassage();
		if(statusListener!=null) statusListener.statusUpdate(0f,"" );
		return 0;
	}
	private int checkReceiverUnique(float dr) throws Exception {
		// Walks the sorted shots, gathering all traces of one shotID, possibly from several
		// records and files, into the traces array, and checks each group before moving on.
		// Returns 1 at the first group whose receiver coordinates disagree with receiverMap,
		// otherwise 2 if any group held one receiver ID twice, otherwise 0.
		if(parent!=null) parent.statusUpdate(0f,"Checking Unique Receiver Ids ..." );
		if(statusListener!=null) statusListener.statusUpdate(0f,"Checking Unique Receiver IDs ..." );
		
		int ns = shotsV.size();
		
		// Largest trace total of any shot ID group, so a whole group fits in traces and
		// traceBuffer; 28 bytes is one trace record.
		int maxTraces = getMaxTraceOfShot(shotsV,ns);
		
		byte[] traceBuffer = new byte[28*maxTraces];

		Trace[] traces = new Trace[maxTraces];
		for(int i=0; i<maxTraces; i++) traces[i] = new Trace();

		boolean hasRepeat = false;
		
		Shot s = shotsV.get(0);
		int id = s.shotID;
		int nt = 0;
		
		int nstep = ns/100+1;
		int istep = 0;
		
		for(int is=0; is<ns; is++) {
			
			if(istep==nstep) {
				if(parent!=null) parent.statusUpdate((1f+is)/(float)ns);
				if(statusListener!=null) statusListener.statusUpdate((1f+is)/(float)ns);
				istep=0;
			}
			istep++;
			
			s = shotsV.get(is);
			// A new shotID closes the previous group: its traces are checked, and nt is reset so
			// the next group overwrites the array from index 0.
			if(s.shotID!=id) {
				// The file number reported is that of the group's last record, shot is-1.
				if(!checkTraces(traces,nt,dr,shotsV.get(is-1).pickCount)) return 1;
				// Once a repeat is found, the duplicate scan and its sort are skipped for later
				// groups, but coordinate checks continue.
				if(!hasRepeat && !checkTraceOfShot(traces,nt,id)) hasRepeat = true;
				id = s.shotID;
				nt = 0;
			}
			
			int n = s.end-s.start+1;
			// A shot's first trace index times 28 is its byte offset in the .trace file; start 100
			// gives offset 2800.
			long fp = s.start*28L;
			String fileName = projectList.get(s.pickCount-1);
			String tracetFileName = FileNameManager.getFileName(fileName, ".trace");
			getTrace(tracetFileName,traces,traceBuffer,nt,n,fp);
			
			nt += n;
		}
		// The loop checks a group only when the next one begins, so the last group is checked
		// here.
		if(!checkTraces(traces,nt,dr,s.pickCount)) return 1;
		if(!hasRepeat && !checkTraceOfShot(traces,nt,s.shotID)) hasRepeat = true;
		
		if(parent!=null) parent.clearMassage();
		if(statusListener!=null) statusListener.statusUpdate(0f,"" );
		
		if(hasRepeat) return 2;
		return 0;
	}
	/**
	 * Reads n consecutive 28-byte trace records at byte offset fp into traces[nt] to
	 * traces[nt+n-1], taking the receiver ID from bytes 8 to 11 and x, y, z floats from bytes 12
	 * to 23 of each record; other bytes are ignored. The file is opened and closed once per shot
	 * record.
	 */
	private void getTrace(String tracetFileName,Trace[] traces,byte[] traceBuffer,int nt,int n,long fp) throws Exception {
		RandomAccessFile traceFile = new RandomAccessFile(tracetFileName,"r");
		try {
		traceFile.seek(fp);
		traceFile.read(traceBuffer,0,28*n);
		for(int i=0; i<n; i++) {
			int p = i*28;
			traces[nt+i].recID = ByteUtil.getInt(traceBuffer,p+8);
			traces[nt+i].recX  = ByteUtil.getFloat(traceBuffer,p+12);
			traces[nt+i].recY  = ByteUtil.getFloat(traceBuffer,p+16);
			traces[nt+i].recZ  = ByteUtil.getFloat(traceBuffer,p+20);
		}
		} finally {
			traceFile.close();
		}
	}
	/**
	 * @param ii : pickCount
	 * @return true:pass, false:nonunique
	 */
	private boolean checkTraces(Trace[] traces,int nt,float dr,int ii) {
		// Only the first nt entries belong to the current group; entries beyond nt still hold an
		// earlier group's data.
		for(int i=0; i<nt; i++) {
			Trace t = traces[i];
			Receiver r = receiverMap.get(t.recID);
			// Only x and y are compared, so a receiver that differs only in elevation still
			// passes. A receiver ID in no loaded .rec file has nothing to compare with and passes.
			if(r!=null && (Math.abs(t.recX-r.x)>dr || Math.abs(t.recY-r.y)>dr)) {
				System.err.println("Nonunique receiver:");
				System.err.println("        file "+r.i+"  receiverID "+r.id+"  x "+r.x+"  y "+r.y);
				System.err.println("        file "+ii+"  receiverID "+t.recID+"  x "+t.recX+"  y "+t.recY);
				return false;
			}
		}
		return true;
	}
	/**
	 * Sorting by receiver ID puts equal IDs next to each other, so one linear pass finds any
	 * receiver recorded twice for the shot. The reported trace numbers are 1-based positions after
	 * sorting, not file positions; the in-place reorder comes after checkTraces has already used
	 * the group.
	 */
	private boolean checkTraceOfShot(Trace[] traces,int nt,int sID) {
		quicksortData(traces,0,nt-1);
		for(int i=1; i<nt; i++) {
			Trace t1 = traces[i-1];
			Trace t2 = traces[i];
			if(t1.recID==t2.recID) {
				int k1 = i+0;
				int k2 = i+1;
				System.err.println("Duplicate traces:");
				System.err.println("        ShotID "+sID+"  receiverID "+t1.recID+"  x "+t1.recX+"  y "+t1.recY+"  trace "+k1);
				System.err.println("        ShotID "+sID+"  receiverID "+t2.recID+"  x "+t2.recX+"  y "+t2.recY+"  trace "+k2);
				return false;
			}
		}
		return true;
	}
	/**
	 * Recursive quicksort, ascending by recID, over the inclusive range lo..hi with the middle
	 * element's ID as pivot; equal keys may end on either side of the split.
	 */
	private void quicksortData(Trace[] traces,int lo,int hi) {
		int i = lo;
		int j = hi;
		int x = traces[(lo+hi)/2].recID;
		
		while(true) {
			while(traces[i].recID<x) i++;
			while(traces[j].recID>x) j--;
			if(i<=j) {
				Trace temp = traces[i];
				traces[i] = traces[j];
				traces[j] = temp;
				i++;
				j--;
			}
			if(i>j) break;
		}
		if(lo<j) quicksortData(traces,lo,j);
		if(i<hi) quicksortData(traces,i,hi);
	}
	/**
	 * Same quicksort over the shot list by shotID, swapping through set. Afterward records sharing
	 * a shotID are adjacent, which the counting helpers and checkReceiverUnique rely on.
	 */
	private void quicksortData(ArrayList<Shot> shotsV,int lo,int hi) {
		int i = lo;
		int j = hi;
		int x = shotsV.get((lo+hi)/2).shotID;
		
		while(true) {
			while(shotsV.get(i).shotID<x) i++;
			while(shotsV.get(j).shotID>x) j--;
			if(i<=j) {
				Shot si = shotsV.get(i);
				Shot sj = shotsV.get(j);
				shotsV.set(j,si);
				shotsV.set(i,sj);
				i++;
				j--;
			}
			if(i>j) break;
		}
		if(lo<j) quicksortData(shotsV,lo,j);
		if(i<hi) quicksortData(shotsV,i,hi);
	}
	/**
	 * Sums trace counts over each run of equal shotIDs and returns the largest sum; IDs 5, 5, 7
	 * with 10, 20 and 15 traces give groups of 30 and 15, so 30.
	 */
	private int getMaxTraceOfShot(ArrayList<Shot> shotsV,int ns) {
		int max = 0;
		int id = shotsV.get(0).shotID;
		int ii = 0;
		for(int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			if(s.shotID!=id) {
				if(max<ii) max = ii;
				id = s.shotID;
				ii = (s.end-s.start)+1;
			}
			else {
				ii += (s.end-s.start)+1;
			}
		}
		// The last group is compared here since no ID change follows it.
		if(max<ii) max = ii;
		return max;
	}
	
	/**
	 * Averages, over at most the first 100 shots in sorted order, each shot's nearest-neighbour
	 * distance in x and y. Distances of 0.0001 or less are skipped so repeated records at one
	 * point are not neighbours; a shot with no other in the sample stays at infinity and makes the
	 * mean infinite. Shots at x 0, 10, 30 with equal y give 10, 10, 20, mean about 13.3.
	 */
	private float getShotSpacing() {
		int ns = shotsV.size();
		if(ns<=1) return 0f;
		
		ns = Math.min(100, ns);
		
		float space = 0f;
		
		for(int i=0; i<ns; i++) {
			Shot s1 = shotsV.get(i);
			float dd = Float.POSITIVE_INFINITY;
			for(int j=0; j<ns; j++) {
				if(i!=j) {
					Shot s2 = shotsV.get(j);
					float d = (float)Math.sqrt((s1.x-s2.x)*(s1.x-s2.x)+(s1.y-s2.y)*(s1.y-s2.y));
					if(d<dd && d>.0001f) dd=d;
				}
			}
			space += dd;
		}
		space /= (float)ns;
		
		return space;
	}
	/**
	 * Same estimate over the first 100 receivers in load order; the result also sets the tolerance
	 * of both ID checks.
	 */
	private float getReceiverSpacing() {
		int ns = receiverV.size();
		if(ns<=1) return 0f;
		
		ns = Math.min(100, ns);
		
		float space = 0f;
		
		for(int i=0; i<ns; i++) {
			Receiver s1 = receiverV.get(i);
			float dd = Float.POSITIVE_INFINITY;
			for(int j=0; j<ns; j++) {
				if(i!=j) {
					Receiver s2 = receiverV.get(j);
					float d = (float)Math.sqrt((s1.x-s2.x)*(s1.x-s2.x)+(s1.y-s2.y)*(s1.y-s2.y));
					if(d<dd && d>.0001f) dd=d;
				}
			}
			space += dd;
		}
		space /= (float)ns;
		
		return space;
	}
	/**
	 * Counts distinct shot IDs by counting ID changes in the sorted list, starting at 1 for the
	 * first group; IDs 3, 3, 8, 9 give 3.
	 */
	private int getNumberShot(ArrayList<Shot> shotsV) {
		int ns = shotsV.size();
		int id = shotsV.get(0).shotID;
		int ii = 1;
		for(int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			if(s.shotID!=id) {
				id = s.shotID;
				ii++;
			}
		}
		return ii;
	}
	/**
	 * Returns {fewest, most} traces over shot ID groups, each group summing end-start+1 over its
	 * records; a group is closed on an ID change, and the last one after the loop.
	 */
	private int[] getMinMaxTraceShot(ArrayList<Shot> shotsV) {
		int ns = shotsV.size();
		Shot s = shotsV.get(0);
		int id = s.shotID;
		int minTraceShot = Integer.MAX_VALUE;
		int maxTraceShot = 0;
		int ii = 0;
		for(int i=0; i<ns; i++) {
			s = shotsV.get(i);
			if(s.shotID!=id) {
				id = s.shotID;
				if(minTraceShot>ii) minTraceShot = ii;
				if(maxTraceShot<ii) maxTraceShot = ii;
				ii = 0;
			}
			ii += (s.end-s.start)+1;
		}
		if(minTraceShot>ii) minTraceShot = ii;
		if(maxTraceShot<ii) maxTraceShot = ii;
		
		int[] minmax = {minTraceShot,maxTraceShot};
		return minmax;
	}
	private void showInformation() throws Exception {
		// Sorting first groups equal shot IDs together, which the counting helpers and
		// checkReceiverUnique need.
		quicksortData(shotsV,0,shotsV.size()-1);
		
		int numShots = getNumberShot(shotsV);
		float shotSpacing = getShotSpacing();
		int[] minmax = getMinMaxTraceShot(shotsV);
		int minTraceShot = minmax[0];
		int maxTraceShot = minmax[1];
		float sxMin = Float.POSITIVE_INFINITY;
		float syMin = Float.POSITIVE_INFINITY;
		float szMin = Float.POSITIVE_INFINITY;
		float sdMin = Float.POSITIVE_INFINITY;
		float sxMax = -Float.POSITIVE_INFINITY;
		float syMax = -Float.POSITIVE_INFINITY;
		float szMax = -Float.POSITIVE_INFINITY;
		float sdMax = -Float.POSITIVE_INFINITY;
		boolean isShotIDPositive = true;
		for(int i=0; i<shotsV.size(); i++) {
			Shot s = shotsV.get(i);
			if(s.shotID<=0) isShotIDPositive = false;
			if(sxMin>s.x) sxMin = s.x;
			if(sxMax<s.x) sxMax = s.x;
			if(syMin>s.y) syMin = s.y;
			if(syMax<s.y) syMax = s.y;
			if(szMin>s.z) szMin = s.z;
			if(szMax<s.z) szMax = s.z;
			if(sdMin>s.depth) sdMin = s.depth;
			if(sdMax<s.depth) sdMax = s.depth;
		}
		// Elevation is shown as -z; negating after the min/max scan leaves szMin holding the
		// largest elevation and szMax the smallest, so z from -50 to -10 shows as 50 to 10.
		szMin *= -1f;
		szMax *= -1f;
		
		int numReceivers = receiverV.size();
		float receiverSpacing = getReceiverSpacing();
		float rxMin = Float.POSITIVE_INFINITY;
		float ryMin = Float.POSITIVE_INFINITY;
		float rzMin = Float.POSITIVE_INFINITY;
		float rxMax = -Float.POSITIVE_INFINITY;
		float ryMax = -Float.POSITIVE_INFINITY;
		float rzMax = -Float.POSITIVE_INFINITY;
		boolean isReceiverIDPositive = true;
		for(int i=0; i<numReceivers; i++) {
			Receiver s = receiverV.get(i);
			if(s.id<=0) isReceiverIDPositive = false;
			if(rxMin>s.x) rxMin = s.x;
			if(rxMax<s.x) rxMax = s.x;
			if(ryMin>s.y) ryMin = s.y;
			if(ryMax<s.y) ryMax = s.y;
			if(rzMin>s.z) rzMin = s.z;
			if(rzMax<s.z) rzMax = s.z;
		}
		rzMin *= -1f;
		rzMax *= -1f;

		// Tolerance is half the receiver spacing, capped at 2: spacing 1.5 gives 0.75, spacing 10
		// gives 2, and a single receiver gives spacing 0 and so zero tolerance.
		int isShotIDunique = checkShotUnique(Math.min(receiverSpacing/2f, 2f));
		int isReceiverIDunique = checkReceiverUnique(Math.min(receiverSpacing/2f, 2f));
		
		if(parent!=null) parent.statusUpdate(0f,"");
		if(statusListener!=null) statusListener.statusUpdate(0f,"");
		
		dataShow(numShots,shotSpacing,minTraceShot,maxTraceShot,sxMin,sxMax,syMin,syMax,szMin,szMax,
				numReceivers,receiverSpacing,rxMin,rxMax,ryMin,ryMax,rzMin,rzMax,totalNumberOfTraces,
				isShotIDunique,isReceiverIDunique,isShotIDPositive,isReceiverIDPositive);
	}
	private void dataShow(int numShots,float shotSpacing,int minTraceShot,int maxTraceShot,float sxMin,float sxMax,
			float syMin,float syMax,float szMin,float szMax,
			int numReceivers,float receiverSpacing,float rxMin,float rxMax,
			float ryMin,float ryMax,float rzMin,float rzMax,int numTraces,
			int isShotIDunique,int isReceiverIDunique,boolean isShotIDPositive,boolean isReceiverIDPositive) {
		
		// Rounds to one decimal: 12.34 becomes 123.4, rounds to 123, then 12.3.
		shotSpacing = Math.round(shotSpacing*10f)/10f;
		receiverSpacing = Math.round(receiverSpacing*10f)/10f;
		
		sxMin = Math.round(sxMin*10f)/10f;
		sxMax = Math.round(sxMax*10f)/10f;
		syMin = Math.round(syMin*10f)/10f;
		syMax = Math.round(syMax*10f)/10f;
		szMin = Math.round(szMin*10f)/10f;
		szMax = Math.round(szMax*10f)/10f;

		rxMin = Math.round(rxMin*10f)/10f;
		rxMax = Math.round(rxMax*10f)/10f;
		ryMin = Math.round(ryMin*10f)/10f;
		ryMax = Math.round(ryMax*10f)/10f;
		rzMin = Math.round(rzMin*10f)/10f;
		rzMax = Math.round(rzMax*10f)/10f;
		
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		getContentPane().add(new JLabel(" "));
		getContentPane().add(new JLabel("Total Number of Shots:    "+numShots+"      "));
		getContentPane().add(new JLabel("Estimated Shot Interval:    "+shotSpacing+"      "));
		getContentPane().add(new JLabel("Minimum Channels per Shot:    "+minTraceShot+"      "));
		getContentPane().add(new JLabel("Maximum Channels per Shot:    "+maxTraceShot+"      "));
		getContentPane().add(new JLabel("Shot X Coordinate Range:    "+sxMin+"  to  "+sxMax+"      "));
		getContentPane().add(new JLabel("Shot Y Coordinate Range:    "+syMin+"  to  "+syMax+"      "));
		getContentPane().add(new JLabel("Shot Elevation Range:    "+szMin+"  to  "+szMax+"      "));
		getContentPane().add(new JLabel(" "));
		getContentPane().add(new JLabel("Total Number of Receivers:    "+numReceivers+"      "));
		getContentPane().add(new JLabel("Estimated Receiver Interval:    "+receiverSpacing+"      "));
		getContentPane().add(new JLabel("Receiver X Coordinate Range:    "+rxMin+"  to  "+rxMax+"      "));
		getContentPane().add(new JLabel("Receiver Y Coordinate Range:    "+ryMin+"  to  "+ryMax+"      "));
		getContentPane().add(new JLabel("Receiver Elevation Range:    "+rzMin+"  to  "+rzMax+"      "));
		getContentPane().add(new JLabel(" "));
		getContentPane().add(new JLabel("Total Number of Traces:    "+numTraces+"      "));
		getContentPane().add(new JLabel(" "));
		
		// Codes from checkShotUnique: 0 shown plain, 1 in red, 2 in blue.
		if(isShotIDunique==0) {
			getContentPane().add(new JLabel("Shot ID :  Unique"));
		}
		else if(isShotIDunique==1) {
			JLabel label = new JLabel("Shot ID :  Nonunique");
			label.setForeground(Color.red);
			getContentPane().add(label);
		}
		else if(isShotIDunique==2) {
			JLabel label = new JLabel("Shot ID :  Repeated");
			label.setForeground(Color.blue);
			getContentPane().add(label);
		}
		
		if(isReceiverIDunique==0) {
			getContentPane().add(new JLabel("Receiver ID :  Unique"));
		}
		else if(isReceiverIDunique==1) {
			JLabel label = new JLabel("Receiver ID :  Nonunique");
			label.setForeground(Color.red);
			getContentPane().add(label);
		}
		else if(isReceiverIDunique==2) {
			JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
			label.setForeground(Color.blue);
			getContentPane().add(label);
		}
		
		getContentPane().add(new JLabel(" "));
		
		if(isShotIDPositive) {
			getContentPane().add(new JLabel("Shot ID :  Positive"));
		}
		else {
			JLabel label = new JLabel("Shot ID :  NonPositive");
			label.setForeground(Color.red);
			getContentPane().add(label);
		}

		if(isReceiverIDPositive) {
			getContentPane().add(new JLabel("Receiver ID :  Positive"));
		}
		else {
			JLabel label = new JLabel("Receiver ID :  NonPositive");
			label.setForeground(Color.red);
			getContentPane().add(label);
		}

		getContentPane().add(new JLabel(" "));

		getContentPane().add(new JLabel(" "));
		JButton button = new JButton("OK");
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		
		getContentPane().add(buttonPanel);
		
		// OK hides and disposes the dialog, as the window-closing listener does.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};
		button.addActionListener(l);
	}
}
