/*
 * Builds progress statistics for a cluster job from three inputs: a node list file, a binary shot
 * index made from a SEGY file, and a shots.db text log of per-shot start and end times. Parsed log
 * rows are split into finished, running and waiting shot lists. They are also rolled up into
 * per-node counts and times, then sorted by shot rank or by node-file order. The Frame constructor
 * validates files and loads nodes, then hands the work to a background thread that loads shots,
 * computes statistics, checks shot ranks and starts the dialog. The two-argument constructor
 * computes statistics at once, without shot geometry or a dialog.
 */
package com.torvatec.util;

import com.torvatec.Debug;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Registered as a listener on NewProject when the shot index file has to be created.
 */
public class MigrationStatisticsApp implements NewProject.Listener
{
	/**
	 * Parent for error message boxes; null when built by the two-argument constructor.
	 */
	private Frame dialog;
	/**
	 * Progress and result dialog; stays null without the Frame constructor, which turns every
	 * setProgressBar call into a no-op.
	 */
	private MigrationStatisticsDialog msDialog;
	
	private String segyFileName;
	private SEGYHeaderMap segyMap;
	private String nodeFileName;
	private String workingDirectoryName;
	private String shotdbFileName;
	/**
	 * 1 when the first node line names the master machine, else 0; it shifts the node ranks of
	 * started shots in setShotdb.
	 */
	private int masterIndex;
	
	/**
	 * Shot records read from the shot index file, in file order; null under the two-argument
	 * constructor, where shot rank checks are skipped.
	 */
	ArrayList shotList;
	/**
	 * Node names from the node file, with blank lines and lines starting with #! dropped; a node
	 * rank r refers to element r - 1.
	 */
	ArrayList nodeList;
	/**
	 * Raw shots.db lines, reread on each runStatistics call.
	 */
	private ArrayList inputLineList;
	/**
	 * Parsed rows of shots.db that passed every check in setShotdb.
	 */
	private ArrayList shotdbList;

	/**
	 * Results of runStatistics, cleared and refilled on each call; the three shot lists end sorted
	 * by shot rank.
	 */
	ArrayList shotFinishedList;
	ArrayList shotRunningList;
	ArrayList shotWaitingList;
	/**
	 * nodeInfoList holds one entry per node rank that appears in shots.db, and allNodeInfoList one
	 * entry per element of nodeList, both ordered by node-file position.
	 */
	ArrayList nodeInfoList;
	ArrayList allNodeInfoList;
	/**
	 * Messages for shots.db lines that were skipped, rebuilt by setShotdb.
	 */
	ArrayList errorList;
	
	public MigrationStatisticsApp(Frame dialog,
									String segyFileName, SEGYHeaderMap segyMap,
									String nodeFileName, String workingDirectoryName)
	{
		this.dialog = dialog;
		this.segyFileName = segyFileName;
		this.segyMap = segyMap;
		this.nodeFileName = nodeFileName;
		this.workingDirectoryName = workingDirectoryName;

		// Each check shows its own error box, so a failed start just returns, leaving msDialog and
		// the result lists null and no thread running.
		if(!checkFiles()) return;
		
		if(!loadNodes()) return;
		
		// Init ArrayLists
		allNodeInfoList = new ArrayList(); // all
		nodeInfoList = new ArrayList();    // only used node
		shotFinishedList = new ArrayList();
		shotRunningList = new ArrayList();
		shotWaitingList = new ArrayList();
		errorList = new ArrayList();

		inputLineList = new ArrayList();
		shotdbList = new ArrayList();

		// The same path that checkFiles required to exist.
		shotdbFileName = workingDirectoryName + File.separatorChar + "shots.db";
		
		msDialog = new MigrationStatisticsDialog(dialog);
		
		// File loading and statistics run off the calling thread; the dialog is started only after
		// every step succeeds.
		UpdateTask task = new UpdateTask(this);
		task.start();
	}
	public MigrationStatisticsApp(String nodeFileName,
									String workingDirectoryName)
	{
		this.nodeFileName = nodeFileName;
		this.workingDirectoryName = workingDirectoryName;

		// Init ArrayLists
		allNodeInfoList = new ArrayList(); // all
		nodeInfoList = new ArrayList();    // only used node
		shotFinishedList = new ArrayList();
		shotRunningList = new ArrayList();
		shotWaitingList = new ArrayList();
		errorList = new ArrayList();

		inputLineList = new ArrayList();
		shotdbList = new ArrayList();

		shotdbFileName = workingDirectoryName + File.separatorChar + "shots.db";
		
		// Without a SEGY file no shot list is loaded, so setShotdb accepts any shot rank here.
		runStatistics();
	}
	
	/**
	 * True only when the named node has at least one entry counted in number, that is a shots.db
	 * row assigned to it that is not running; names match exactly, and unknown names give false.
	 */
	public boolean checkNodeState(String nodeName)
	{
		int n = nodeInfoList.size();
		for(int i = 0; i < n; i++)
		{
			MigrationStatisticsDATA data = (MigrationStatisticsDATA)nodeInfoList.get(i);
			if(nodeName.compareTo(data.name) == 0)
			{
				if(data.number > 0) return true;
				else return false;
			}
		}
		return false;
	}
	
	/**
	 * Drops every reference so the data can be collected; calling other methods afterwards works
	 * on null fields.
	 */
	public void dispose()
	{
		dialog = null;
		msDialog = null;
		
		segyFileName = null;
		segyMap = null;
		nodeFileName = null;
		workingDirectoryName = null;
		shotdbFileName = null;
		
		shotList = null;
		nodeList = null;
		inputLineList = null;
		shotdbList = null;

		shotFinishedList = null;
		shotRunningList = null;
		shotWaitingList = null;
		nodeInfoList = null;
		allNodeInfoList = null;
		errorList = null;
	}
	
	/**
	 * Runs the steps in the order their data depends on: checkShots needs shotList from
	 * loadShotCoordinate and shotdbList from runStatistics. A failing step has already shown its
	 * error and ends the thread.
	 */
	private class UpdateTask extends Thread
	{
		private MigrationStatisticsApp app;
		
		public UpdateTask(MigrationStatisticsApp app)
		{
			this.app = app;
		}
		
		public void run()
		{
			if(! loadShotCoordinate()) return;
			
			if(!runStatistics()) return;
			
			if(!checkShots()) return;
			
			msDialog.start(app);
		}
	}
	/**
	 * Checks the settings first, then file existence, stopping at the first problem so only one
	 * message is shown.
	 */
	private boolean checkFiles()
	{
		String err = null;
		if(segyFileName == null)
		{
			err = "No SEGY file.";
		}
		else if(nodeFileName == null)
		{
			err = "No cluster node file.";
		}
		else if(workingDirectoryName == null)
		{
			err = "No working directory.";
		}
		if(err == null)
		{
			File file = new File(segyFileName);
			if(!file.exists()) err = "No SEGY file.\n" + segyFileName;
		}
		if(err == null)
		{
			File file = new File(nodeFileName);
			if(!file.exists()) err = "No cluster node file.\n" + nodeFileName;
		}
		if(err == null)
		{
			File file = new File(workingDirectoryName);
			if(!file.exists()) err = "No working directory.\n" + workingDirectoryName;
		}
		if(err == null)
		{
			String sname = workingDirectoryName + File.separatorChar + "shots.db";
			File file = new File(sname);
			if(!file.exists()) err = "No shots.db file in the working directory.\n" + sname;
		}
		if(err != null)
		{
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds nodeList on every call, so edits to the node file show up on the next
	 * runStatistics.
	 */
	private boolean loadNodes()
	{
		setProgressBar(0.0f, " Load nodes");
		nodeList = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(nodeFileName));
			// read ----------------------------
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if ((line.length() > 0) && !line.startsWith("#!")) nodeList.add(line);
			}
			reader.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			String err = "Error to read node file";
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(nodeList.isEmpty())
		{
			String err = "No node in the cluster node file";
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// If the first node is the master, masterIndex becomes 1; for example, master "head" with
		// first line "HEAD" matches because case is ignored.
		String masterNamer = MachineDialog.getMasterName();
		String firstNodeName = (String)nodeList.get(0);
		if(firstNodeName.startsWith("#!")) firstNodeName = firstNodeName.substring(2, firstNodeName.length());
		masterIndex = 0;
		if(masterNamer != null)
		{
			if(masterNamer.compareToIgnoreCase(firstNodeName) == 0)
			{
				masterIndex = 1;
			}
		}
		setProgressBar(0.0f, " ");
		return true;
	}
	
	/**
	 * Finds the largest shot rank in shotdbList and fails when it exceeds the number of shots in
	 * the shot index, for example rank 120 against 100 shots.
	 */
	private boolean checkShots()
	{
		setProgressBar(0.0f, " Check Shots");
		
		int maxIndex = 0;
		int n = shotdbList.size();
		for(int i = 0; i < n; i++)
		{
			INPUTDATA indata = (INPUTDATA)shotdbList.get(i);
			if(maxIndex < indata.shotID) maxIndex = indata.shotID;
		}
		int ns = shotList.size();
		if(maxIndex > ns)
		{
			String err = "Error: The shot# in shots.db does not match the number of shots in SEGY file"
						+ "\nThe rank number " + maxIndex + " is larger than number of shots";
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		setProgressBar(0.0f, " ");
		return true;
	}
	private boolean loadShotCoordinate()
	{
		// Derives the index name from the SEGY name: data/line1.sgy gives data/line1.shot, and a
		// name without a dot just gets .shot appended.
		int p = segyFileName.lastIndexOf('.');
		if (p == -1) p = segyFileName.length();
		String sname = segyFileName.substring(0, p) + ".shot";

		File sfile = new File(sname);
		if(!sfile.exists())
		{
			// Fallback name; if this file is also missing, it is created from the SEGY file and
			// then read.
			sname = segyFileName.substring(0, p) + "_geoshot.shot";
			sfile = new File(sname);
			if(! sfile.exists())
			{
				if(!newProject(segyFileName, segyMap, sname))
				{
					String err = "Error to create shots index file";
					JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return setShot(sname);
	}

	private boolean newProject(String segyFileName, SEGYHeaderMap segyMap, String sname)
	{
		setProgressBar(0.0f, " Create shot geometry");
		
		// Registered before createShotIndexFile, so this listener is in place for the whole
		// creation.
		NewProject p = new NewProject(segyFileName, segyMap, sname);
		p.addListener(this);
		boolean ok = p.createShotIndexFile();
		
		setProgressBar(0.0f, " ");
		return ok;
	}

	/**
	 * Reads the binary shot index: an int shot count, then four floats that are skipped, then one
	 * Shot record per count, read by Shot.init from the current file position.
	 */
	private boolean setShot(String sname)
	{
		setProgressBar(0.0f, " Load shot geometry");
		
		shotList = new ArrayList();
		// Shot index file
		RandomAccessFile shotFile = null;
		try {
			shotFile = new RandomAccessFile(sname, "r");
			int shotCount = shotFile.readInt();
			// skip the four header floats
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();

			for (int j = 0; j < shotCount; j++) {
				// Progress runs from 1/count to 1.0; with 4 shots it reports 0.25, 0.5, 0.75 and
				// 1.0.
				setProgressBar((1.0f+j)/shotCount);

				Shot s = new Shot();
				s.init(shotFile);
				s.pickCount = 0;
				shotList.add(s);
			}
			shotFile.close();

		} catch (Exception e) {
			// Closes the file on the error path too, since the close call inside the try is
			// skipped when a read throws.
			Debug.closeQuietly(shotFile);
			Debug.printStackTrace(e);
			String err = "Error to read shots index file";
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setProgressBar(0.0f, " ");
		return true;
	}
	
	boolean runStatistics()
	{
		if(!loadNodes()) return false;
		
		// errorList and shotdbList are cleared inside setShotdb, and inputLineList inside
		// loadShotdbFile.
		nodeInfoList.clear();
		allNodeInfoList.clear();
		shotFinishedList.clear();
		shotRunningList.clear();
		shotWaitingList.clear();
		
		if(! loadShotdbFile()) return false;
		
		if(!setShotdb()) return false;
		
		// The three classifiers read the same shotdbList: time2 > 0 is finished, time1 > 0 with
		// time2 == 0 is running, and both zero is waiting.
		setFinishedShots();
		setRunningShots();
		setWaitingShots();
		
		// setAllNodeInformation copies from nodeInfoList, so it must come after
		// setNodeInformation.
		setNodeInformation();
		
		setAllNodeInformation();
		
		// sort 
		setProgressBar(0.0f, " sort data");
		// Type 1 orders by shot rank, type 2 by the name's position in nodeList; lists with fewer
		// than two entries are left as they are.
		if(shotFinishedList.size() > 1) quicksort(shotFinishedList, 0, shotFinishedList.size()-1, 1);
		if(shotRunningList.size() > 1) quicksort(shotRunningList, 0, shotRunningList.size()-1, 1);
		if(shotWaitingList.size() > 1) quicksort(shotWaitingList, 0, shotWaitingList.size()-1, 1);
		if(nodeInfoList.size() > 1) quicksort(nodeInfoList, 0, nodeInfoList.size()-1, 2);
		if(allNodeInfoList.size() > 1) quicksort(allNodeInfoList, 0, allNodeInfoList.size()-1, 2);
		
		setProgressBar(0.0f, " ");
		return true;
	}
	
	/**
	 * Keeps lines verbatim; trimming, comment skipping and parsing happen in setShotdb.
	 */
	private boolean loadShotdbFile()
	{
		setProgressBar(0.0f, " Load shots.db");
		
		inputLineList.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(shotdbFileName));
			// read ----------------------------
			String line = null;
			while ((line = reader.readLine()) != null) {

				inputLineList.add(line);
			}
			reader.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			String err = "Error to read shots.db file.\n" + e.getMessage();
			JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setProgressBar(0.0f, " ");
		return true;
	}
	
	/**
	 * Parses each line as five whitespace-separated tokens: shot rank, an ignored field, start
	 * time, end time and node rank. For example, "12 a 1000 1060 3" is shot 12 on node 3, finished
	 * after 60. Lines that fail a check are reported in errorList and skipped; the method itself
	 * always returns true.
	 */
	private boolean setShotdb()
	{
		setProgressBar(0.0f, " Set shots.db");
		
		shotdbList.clear();
		errorList.clear();
		int ishot = 0;
		long time1 = 0, time2 = 0;
		int inode = 0;
		
		int nLine = inputLineList.size();
		for(int i = 0; i < nLine; i++)
		{
			setProgressBar((1.0f+i)/nLine);
			String line = (String) inputLineList.get(i);
			line = line.trim();
			if(line.length() == 0) continue;
			if(line.startsWith("#")) continue;
			
			StringTokenizer tokenizer = new StringTokenizer(line);
			int np = tokenizer.countTokens();
			if(np != 5)
			{
				String err = "The line is not valid (" + np + " elements) : " + line;
				errorList.add(err);
				continue;
			}
			
			try {
				
				ishot = Integer.parseInt(tokenizer.nextToken());
				tokenizer.nextToken(); // skipped
				time1 = Long.parseLong(tokenizer.nextToken());
				time2 = Long.parseLong(tokenizer.nextToken());
				inode = Integer.parseInt(tokenizer.nextToken());
			} catch ( Exception e) {
				String err = "Error to read shots.db data : " + line;
				errorList.add(err);
				continue;
			}
			// With masterIndex 1, started shots have their node rank raised by one: "5 a 100 0 2"
			// becomes node 3, which is nodeList element 2.
			if(masterIndex == 1)
			{
				if(time1 > 0) inode++; // master is not node
			}
			
			if(shotList != null)
			{
				if((ishot <= 0) || (ishot > shotList.size()))
				{
					String err = "The shot rank number is not valid : " + line;
					errorList.add(err);
					continue;
				}
			}
			
			// Node rank 0 means not yet assigned; ranks 1 to size map to nodeList index rank - 1.
			if((inode < 0) || (inode > nodeList.size()))
			{
				String err = "The node rank number is not valid : " + line;
				errorList.add(err);
				continue;
			}
			// An unassigned shot must carry no times.
			if((inode == 0) && ((time1 != 0) || (time2 != 0)))
			{
				String err = "The Time is not valid : " + line;
				errorList.add(err);
				continue;
			}
			if((time1 < 0) || (time2 < 0))
			{
				String err = "The Time is not valid : " + line;
				errorList.add(err);
				continue;
			}
			// Equal non-zero start and end times are rejected as well.
			if((time1 > 0) && (time2 > 0) && (time1 >= time2))
			{
				String err = "The start-time is larger then end-time : " + line;
				errorList.add(err);
				continue;
			}

			INPUTDATA data = new INPUTDATA();
			data.shotID = ishot;
			data.time1 = time1;
			data.time2 = time2;
			data.nodeID = inode;
			shotdbList.add(data);
		}
		setProgressBar(0.0f, " ");
		return true;
	}

	/**
	 * Duration is end minus start, narrowed to int; the node name comes from the 1-based rank.
	 */
	private void setFinishedShots()
	{
		setProgressBar(0.0f, " Set finished shots");
		
		int n = shotdbList.size();
		for(int i = 0; i < n; i++)
		{
			setProgressBar((1.0f+i)/n);
			INPUTDATA indata = (INPUTDATA) shotdbList.get(i);
			if(indata.time2 > 0)
			{
				MigrationStatisticsDATA data = new MigrationStatisticsDATA();
				data.id = indata.shotID;
				data.name = (String) nodeList.get(indata.nodeID - 1); // rank number -> array index
				data.time = (int) (indata.time2 - indata.time1);
				shotFinishedList.add(data);
			}
		}
		setProgressBar(0.0f, " ");
	}
	private void setRunningShots()
	{
		setProgressBar(0.0f, " Set running shots");

		// Times are compared with epoch seconds, so shots.db times are read as seconds; a shot
		// started at 1000 and seen at 1090 has run 90.
		long currentTime = System.currentTimeMillis()/1000;
		int n = shotdbList.size();
		for(int i = 0; i < n; i++)
		{
			setProgressBar((1.0f+i)/n);
			INPUTDATA indata = (INPUTDATA) shotdbList.get(i);
			if((indata.time1 > 0) && (indata.time2 == 0))
			{
				MigrationStatisticsDATA data = new MigrationStatisticsDATA(); 
				data.id = indata.shotID;
				data.name = (String) nodeList.get(indata.nodeID - 1); // rank number -> array index
				data.time = (int) (currentTime - indata.time1);
				shotRunningList.add(data);
			}
		}
		setProgressBar(0.0f, " ");
	}

	/**
	 * Waiting entries carry only the shot rank; name stays null and time stays 0.
	 */
	private void setWaitingShots()
	{
		setProgressBar(0.0f, " Set waiting shots");

		int n = shotdbList.size();
		for(int i = 0; i < n; i++)
		{
			INPUTDATA indata = (INPUTDATA) shotdbList.get(i);
			if((indata.time1 == 0) && (indata.time2 == 0))
			{
				MigrationStatisticsDATA data = new MigrationStatisticsDATA(); 
				data.id = indata.shotID;
				shotWaitingList.add(data);
			}
		}
		setProgressBar(0.0f, " ");
	}
	/**
	 * Builds one entry per node rank seen in shots.db, located by findNode through its id. A
	 * running shot sets runID and rtime (the elapsed seconds), and a later running shot on the
	 * same node overwrites them. Any other row adds 1 to number and adds end minus start to time.
	 */
	private void setNodeInformation()
	{
		setProgressBar(0.0f, " Set node information in shots.db");

		int n = shotdbList.size();
		for(int i = 0; i < n; i++)
		{
			setProgressBar((1.0f+i)/n);
			INPUTDATA indata = (INPUTDATA) shotdbList.get(i);
			if(indata.nodeID == 0) continue; // not assigned to a node
			
			MigrationStatisticsDATA data = findNode(indata.nodeID);
			if(data == null)
			{
				data = new MigrationStatisticsDATA();
				data.id = indata.nodeID;
				data.name = (String) nodeList.get(indata.nodeID - 1); // rank number -> array index
				nodeInfoList.add(data);
			}
			if((indata.time1 > 0) && (indata.time2 == 0))
			{
				long currentTime = System.currentTimeMillis()/1000;
				data.runID = indata.shotID;
				data.rtime = currentTime - indata.time1;
			}
			else
			{
				data.number++;
				data.time += (int) (indata.time2 - indata.time1);
			}
		}
		setProgressBar(0.0f, " ");
	}

	/**
	 * Produces one entry per node in nodeList, matched by name to nodeInfoList. ftime is the mean
	 * duration; for example, 3 rows totalling 180 give 60.0. Nodes without rows keep number 0 and
	 * runID -1.
	 */
	private void setAllNodeInformation()
	{
		setProgressBar(0.0f, " Set all node information");
		int n = nodeList.size();
		for(int i = 0; i < n; i++)
		{
			setProgressBar((1.0f+i)/n);
			String name = (String)nodeList.get(i);
			if(name.startsWith("#!")) continue; // disabled node

			MigrationStatisticsDATA data = new MigrationStatisticsDATA();
			data.name = name;
			for(int j = 0; j < nodeInfoList.size(); j++)
			{
				MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)nodeInfoList.get(j);
				if(name.compareTo(mdata.name) != 0) continue;
				data.number = mdata.number;
				if(mdata.number > 0) data.ftime = (float)mdata.time / mdata.number;
				data.runID = mdata.runID;
				data.rtime = mdata.rtime;
				break;
			}
			allNodeInfoList.add(data);
		}
		setProgressBar(0.0f, " ");
	}

	/**
	 * Middle-pivot partition sort over list[lo..hi]. The key is id for type 1, or the getSequence
	 * position of name for type 2, where names missing from nodeList get -1 and sort first. swap
	 * exchanges field contents rather than list slots, which is why x is copied out of the pivot
	 * entry before partitioning.
	 */
	private void quicksort(ArrayList list, int lo, int hi, int type)
	{
		int i = lo, j = hi, x = 0, ai = 0, aj = 0;
		MigrationStatisticsDATA data;
		
		data = (MigrationStatisticsDATA)list.get((lo+hi)/2);
		if(type == 1) x = data.id;
		else x = getSequence(nodeList, data.name);
		do
		{
			MigrationStatisticsDATA datai = (MigrationStatisticsDATA)list.get(i);
			if(type == 1) ai = datai.id;
			else ai = getSequence(nodeList, datai.name);
			MigrationStatisticsDATA dataj = (MigrationStatisticsDATA)list.get(j);
			if(type == 1) aj = dataj.id;
			else aj = getSequence(nodeList, dataj.name);
			
			while( ai < x )
			{
				i++;
				datai = (MigrationStatisticsDATA)list.get(i);
				if(type == 1) ai = datai.id;
				else ai = getSequence(nodeList, datai.name);

			}
			while( aj > x )
			{
				j--;
				dataj = (MigrationStatisticsDATA)list.get(j);
				if(type == 1) aj = dataj.id;
				else aj = getSequence(nodeList, dataj.name);
			}
			// After swapping, i and j step past the exchanged pair, and the outer loop rereads
			// both keys.
			if( i<=j )
			{
				swap(datai, dataj);
				i++;
				j--;
			}
		}while(i <= j);
		if( lo < j ) quicksort( list, lo, j, type);
		if( i < hi ) quicksort( list, i, hi, type);
	}

	/**
	 * Linear search by node rank; id stays unique in nodeInfoList because entries are added only
	 * after this returns null.
	 */
	private MigrationStatisticsDATA findNode(int id)
	{
		int n = nodeInfoList.size();
		for(int i = 0; i < n; i++)
		{
			MigrationStatisticsDATA data = (MigrationStatisticsDATA)nodeInfoList.get(i);
			if(id == data.id) return data;
		}
		return null;
	}

	/**
	 * Returns the first index whose name matches exactly (case-sensitive), or -1; each key lookup
	 * in quicksort pays this scan.
	 */
	private int getSequence(ArrayList list, String name0)
	{
		int n = list.size();
		for(int i = 0; i < n; i++)
		{
			String name = (String)list.get(i);
			if(name.compareTo(name0) == 0) return i;
		}
		return -1;
	}
	/**
	 * Forwards to the dialog only when one exists, so the computations also run without a UI.
	 */
	public void setProgressBar(float v, String msg)
	{
		if(msDialog != null) msDialog.setProgressBar(v, msg);
	}
	public void setProgressBar(float v)
	{
		if(msDialog != null) msDialog.setProgressBar(v);
	}
	/**
	 * One accepted shots.db row: shot rank, node rank (0 if unassigned), start time and end time.
	 */
	private class INPUTDATA
	{
		int shotID;
		int nodeID;
		long time1;
		long time2;
	}
	/**
	 * Exchanges all seven fields of MigrationStatisticsDATA; a field added there must be added
	 * here, or sorting would pair values from different entries.
	 */
	private void swap(MigrationStatisticsDATA d1, MigrationStatisticsDATA d2)
	{
		int itemp = d1.id; d1.id = d2.id; d2.id = itemp;
		itemp = d1.runID; d1.runID = d2.runID; d2.runID = itemp;
		String stemp = d1.name; d1.name = d2.name; d2.name = stemp;
		itemp = d1.time; d1.time = d2.time; d2.time = itemp;
		itemp = d1.number; d1.number = d2.number; d2.number = itemp;
		float ftemp = d1.ftime; d1.ftime = d2.ftime; d2.ftime = ftemp;
		ftemp = d1.rtime; d1.rtime = d2.rtime; d2.rtime = ftemp;
	}
}
