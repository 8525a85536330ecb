/*
 * Reads a binary geometry database file through a RandomAccessFile. The file starts with a
 * 200-byte header, followed by nTraces 120-byte trace records, nFields 12-byte field records, then
 * nShots and nReceivers 50-byte records and an optional list of float pairs. open loads the header
 * first, because every later section offset comes from its counts, and then reads fields, shots
 * and receivers in file order. Trace records are read later on request by index range through the
 * file that open leaves open. The project line comes from a separate text file named after the
 * database file.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.geom.GeomFieldData;
import com.torvatec.geom.GeomHeaderData;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/////////////////GeomGdbDoc//////////////////
public class GeomGdbDoc {
	/**
	 * A 200-byte scratch buffer shared by every record read; it is sized for the header, the
	 * largest record.
	 */
	private byte[] byteBuff;
	private RandomAccessFile databaseFile;
	private StatusBar statusBar;
	public GeomHeaderData headerData;
	private GeomFieldData[] fieldData;
	private GeomUniqueData[] shotData;
	private GeomUniqueData[] receiverData;
	public float[][] projectLine = null;
	/**
	 * Points to the same array as projectLine after a successful load.
	 */
	public float[][] originalProjectLine = null;
	private float[][] linetraversePoints = null;
	
	private String databaseFileName;

	public GeomGdbDoc(StatusBar statusBar) {
		super();
		this.statusBar = statusBar;
	}

	/**
	 * Returns false for a null name, a missing file, or any exception while loading. In the
	 * exception case the sections already read stay assigned.
	 */
	public boolean open(String gdbFileName) {
		if (gdbFileName == null) {
			return false;
		}
		File file = new File(gdbFileName);
		if (!file.exists()) {
			return false;
		}
		byteBuff = new byte[200];
		this.databaseFileName = gdbFileName;
		try {
			databaseFile = new RandomAccessFile(gdbFileName, "r");
			loadHeader();
			loadField();
			loadShots();
			loadReceivers();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return false;
	}

	private void loadHeader() throws Exception {
		statusBar.setText("Loading Database Header ...");
		statusBar.setProgressValue(100);
		headerData = new GeomHeaderData();
		databaseFile.read(byteBuff, 0, 200);
		headerData.getData(byteBuff);
	}

	private void loadField() throws Exception {
		statusBar.setText("Loading Field File ...");

		int nf = headerData.nFields;
		fieldData = new GeomFieldData[nf];

		// The count is multiplied by a long so large counts can't overflow int. For example, 1000
		// traces put the field section at 200 + 120000 = 120200.
		long p = 200L
				+ headerData.nTraces * 120L;
		databaseFile.seek(p);
		// Progress is updated once every nstep records. With nf = 250, nstep is 3, and updates
		// happen at i = 3, 6, 9 and so on, showing (1 + i) / nf.
		int nstep = nf / 100 + 1;
		int istep = 0;
		for (int i = 0; i < nf; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((1.0F+i)/nf);
				istep = 0;
			}
			istep++;

			databaseFile.read(byteBuff, 0, 12);
			fieldData[i] = new GeomFieldData();
			fieldData[i].getData(byteBuff);
		}

		statusBar.setText("");
		statusBar.setProgressValue(0);
	}

	/**
	 * The range is inclusive and needs open to have succeeded. For example, start 10 and end 19
	 * read 10 records starting at byte 200 + 10 * 120 = 1400.
	 */
	public GeomTraceData[] loadTraces(int start, int end) throws Exception {
		statusBar.setText("Loading Traces ...");

		int nt = end - start + 1;
		GeomTraceData[] tempTraceData = new GeomTraceData[nt];

		long p = 200L + start * 120L;
		databaseFile.seek(p);
		int nstep = nt / 100 + 1;
		int istep = 0;
		for (int i = 0; i < nt; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((1.0F+i)/nt);
				istep = 0;
			}
			istep++;

			databaseFile.read(byteBuff, 0, 120);
			tempTraceData[i] = new GeomTraceData();
			tempTraceData[i].getData(byteBuff, 0);
		}

		statusBar.setText("");
		statusBar.setProgressValue(0);
		return tempTraceData;
	}

	private void loadShots() throws Exception {
		statusBar.setText("Loading Shots ...");

		int ns = headerData.nShots;
		shotData = new GeomUniqueData[ns];
		long p = 200L
				+ headerData.nTraces * 120L
				+ headerData.nFields * 12L;
		databaseFile.seek(p);

		int nstep = ns / 100 + 1;
		int istep = 0;
		for (int i = 0; i < ns; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((1.0F+i)/ns);
				istep = 0;
			}
			istep++;

			databaseFile.read(byteBuff, 0, 50);
			shotData[i] = new GeomUniqueData();
			shotData[i].getData(byteBuff);
			// Any kill value other than 0 or 1 is reset to 0, so later code sees only those two
			// values.
			if (shotData[i].kill != 0
					&& shotData[i].kill != 1) {
				shotData[i].kill = 0;
			}
		}
		statusBar.setText("");
		statusBar.setProgressValue(0);
	}

	private void loadReceivers() throws Exception {
		statusBar.setText("Loading Receivers ...");
		
		int nr = headerData.nReceivers;
		receiverData = new GeomUniqueData[nr];
		// Receivers follow the shots, so nShots * 50 is added to the offset used for shots.
		long p = 200L
				+ headerData.nTraces * 120L
				+ headerData.nFields * 12L
				+ headerData.nShots * 50L;
		databaseFile.seek(p);
		
		int nstep = nr / 100 + 1;
		int istep = 0;
		for (int i = 0; i < nr; i++) {
			if (istep == nstep) {
				statusBar.setProgressValue((1.0F + i) / nr);
				istep = 0;
			}
			istep++;

			databaseFile.read(byteBuff, 0, 50);
			receiverData[i] = new GeomUniqueData();
			receiverData[i].getData(byteBuff);
			if (receiverData[i].kill != 0
					&& receiverData[i].kill != 1) {
				receiverData[i].kill = 0;
			}
		}
		statusBar.setText("");
		statusBar.setProgressValue(0);
	}

	/**
	 * Reads npoints pairs of 4-byte big-endian floats placed after the receiver records, then
	 * reads one more float past them. A count of 0 leaves the array null, and any failure resets
	 * it to null.
	 */
	private void loadLinetraversePoints() {
		int np, ntrace, nFields, ns, nr;
		long p;
		int i;

		try {
			np = headerData.npoints;
			if (np == 0) {
				return;
			}
			linetraversePoints = new float[np][2];

			ntrace = headerData.nTraces;
			nFields = headerData.nFields;
			ns = headerData.nShots;
			nr = headerData.nReceivers;
			p = 200L + ntrace * 120L
					+ nFields * 12L
					+ (ns + nr) * 50L;
			databaseFile.seek(p);
			for (i = 0; i < np; i++) {
				linetraversePoints[i][0] = databaseFile.readFloat();
				linetraversePoints[i][1] = databaseFile.readFloat();
			}
			databaseFile.readFloat(); // skip the trailing float
		} catch (Exception e) {
			com.torvatec.util.Debug.printStackTrace(e);
			linetraversePoints = null;
		}
	}

	/**
	 * Uses the file name saved by open, so open must have been called with a name first.
	 */
	public boolean loadProjectLine() {
		String fileName = FileNameManager.getFileName(databaseFileName, "_projectline.dat");
		return loadProjectLine(fileName);
	}
	////////////////////load ProjectLine()/////////////////////////////////
	public boolean loadProjectLine(String fileName) {
		// Both fields are cleared before any checks, so a missing file or a count of 0 leaves them
		// null. originalProjectLine is set only on success.
		projectLine = null;
		originalProjectLine = null;
		
		if(fileName == null) return false;
		File file = new File(fileName);
		if(file.exists()==false|| file.canRead()==false|| file.isDirectory()==true){
			return false;
		}
		
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(file));
			// The expected format is the point count on the first line, then one line per point
			// with at least two whitespace-separated numbers; extra tokens are ignored.
			String line = reader.readLine().trim();
			int np = Integer.parseInt(line);
			if (np == 0) {
				reader.close();
				return false;
			}
			projectLine = new float[np][2];
			for (int i = 0; i < np; i++) {
				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				
				projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
				projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
			}
			reader.close();
		
		}catch(Exception e){
			e.printStackTrace();
			if(reader != null) {
				try { reader.close(); } catch(Exception ex) {}
			}
			return false;
		}
		originalProjectLine = projectLine;

		return true;
	}

	/**
	 * Returns 0 until open has loaded the shot section.
	 */
	public int getShotCount() {
		if( shotData == null ) {
			return 0;
		}
		else {
			return shotData.length;
		}
	}

	public int getReceiverCount() {
		if( receiverData == null ) {
			return 0;
		}
		else {
			return receiverData.length;
		}
	}

	/**
	 * An index outside 0 to length - 1 returns null instead of throwing.
	 */
	public GeomUniqueData getShot(int index) {
		if( index < 0 || index >= shotData.length ) {
			return null;
		}
		return shotData[ index ];
	}

	public GeomUniqueData getReceiver(int index) {
		if( index < 0 || index >= receiverData.length ) {
			return null;
		}
		return receiverData[ index ];
	}
}
