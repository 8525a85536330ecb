/*
 * Builds a multi-velocity-field SEGY cube by running the external 2D PSTM job once per scale of a
 * baseline RMS velocity model. start() validates the percent range and writes .par files that
 * point at temporary model and stack files, and runTask() loads the model, opens the output SEGY
 * and writes a shell script around mpirun. runProcess() then writes a scaled model, launches the
 * script and hands off to showProgress(), which tails the job log and, on success, appends the
 * stack to the output as one panel. It then calls runProcess() again for the next percent until
 * pmax is passed. The err field is reset before each stage, so the single catch in runTask()
 * reports the stage that failed.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class MVFCubeApp {

	private Kchoff parm;
	private String rmsFile,outFile,rmsFileTmp,outFileTmp;
	/**
	 * pmin, pmax and dp are percents of the baseline velocity; pindex is the percent being run now
	 * and advances by dp after each completed panel.
	 */
	private float pmin,pmax,dp,pindex;
	private String runScriptStr;
	String logFileName;
	private String err;
	/**
	 * Set by kill(), possibly from another thread, and checked on each pass of the log-reading
	 * loop in showProgress().
	 */
	private boolean abort = false;
	private int nx,nz,iunit;
	private float x0,z0;
	private float dx,dz;
	private float[][] velocity;
	private RandomAccessFile segyFile;
	private byte[] byteBuff;
	/**
	 * traceSize is bytes per output trace; itrace counts traces across all panels and ipanel
	 * counts merged panels; both are reset in saveSegyFileHeader().
	 */
	private int traceSize,itrace,ipanel;

	public MVFCubeApp(Kchoff parm) {

		this.parm = parm;
	}

	public void start() {

		rmsFile = parm._velocityModel.getText();
		outFile = parm._outputField.getText();

		// The temporary model and stack names are derived from the output file; the .par files
		// point the external job at these, and closeFile() deletes them.
		rmsFileTmp = FileNameManager.getFileName(outFile, "_tmp.mdl");
		outFileTmp = FileNameManager.getFileName(outFile, "_tmp.sgy");

		// check Baseline RMS Velocity
		try {
			pmin = Float.parseFloat(parm._tex55_0.getText());
			pmax = Float.parseFloat(parm._tex55_1.getText());
			dp = Float.parseFloat(parm._tex55_2.getText());
			// An equal min and max is allowed and gives a single panel; dp must be positive or the
			// percent loop would never pass pmax.
			if (pmin > pmax || dp <= 0) {
				throw new Exception(
						"Baseline RMS Velocity Field: Min > Max or Increment <= 0");
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(parm,
					"Baseline RMS Velocity Field is not valid.\n"
							+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The same parameters are written twice: once next to the output file and once under the
		// project-level name, or the output-based name when no project is set.
		String par = FileNameManager.getFileName(parm._outputField.getText(),
				"_pstm.par");
		if (!savePar(par, rmsFileTmp, outFileTmp)) {
			return;
		}

		if (FileNameManager.projectName != null)
			par = FileNameManager.getFileName("_pstm2d.par");
		else
			par = FileNameManager.getFileName(parm._outputField.getText(),
					"_pstm2d.par");

		if (!savePar(par, rmsFileTmp, outFileTmp)) {

			return;
		}

		runTask();

	}

	/**
	 * Returns false after showing a dialog on any failure, including a blank datum, a non-numeric
	 * field or a missing machines file, so start() stops before launching anything.
	 */
	private boolean savePar(String paf, String rmsFileTmp, String outFileTmp) {

		// saving .par file

		PrintWriter wr = null;
		try {

			File f = new File(paf);
			// A read-only existing file only triggers an information dialog; the write is still
			// attempted below, and a failure there lands in the catch.
			if (f.exists() && !f.canWrite())
				JOptionPane.showMessageDialog(parm, "File " + paf
						+ " does not have write permission", "Info",
						JOptionPane.INFORMATION_MESSAGE);
			wr = new PrintWriter(new FileOutputStream(paf));
			wr.println("$PSTM");
			wr.println("<T>PSTM</T>");
			wr.println("<H>Help</H>");
			wr.println("#Restart (1=True, 0=False) [C]");
			wr.println(parm._restart);
			wr.println("#PSTM Option (1=Straight Ray, 2=Bend Ray, 3=Turning Ray, 4=VTI Ray) [I1]");
			wr.println(1);
			wr.println("#Input SEGY File [B,sgy]");

			wr.println(parm._inputField.getText());
			wr.println("#Migration Shot Range (Min, Max, Inc) [I3]");
			// A blank maximum shot is written as 0.
			if (parm._tex2_1.getText() == null || parm._tex2_1.getText().equals(""))
				wr.println(parm._tex2_0.getText() + " " + 0 + " "
						+ parm._tex2_2.getText());
			else
				wr.println(parm._tex2_0.getText() + " " + parm._tex2_1.getText()
						+ " " + parm._tex2_2.getText());

			wr.println("#Max Input Data Length (ms) [I1]");
			wr.println(parm._tex3_0.getText());

			wr.println("#RMS Velocity File [B,mdl]");
			wr.println(rmsFileTmp);
			wr.println("#VTI Eta File [B,mdl]");
			wr.println("");
			wr.println("#Bandpass (Hz) [F2]");
			wr.println(parm._tex6_0.getText() + " " + parm._tex6_1.getText());
			wr.println("#Receiver Spacing [F1]");
			wr.println(parm._tex8_0.getText());
			wr.println("#Migration Aperture [F1]");
			wr.println(parm._tex9_0.getText());
			wr.println("#True Amplitude (1=On, 0=Off) [C]");
			wr.println(parm._trueAmplitude.isSelected() ? 1 : 0);
			wr.println("#Datum and Replacement Velocity [F2]");
			if (parm._tex12_0.getText() == null
					|| parm._tex12_0.getText().trim().equals("")) {

				JOptionPane.showMessageDialog(parm,
						"Datum and Replacement Velocity incorrect", "Error",
						JOptionPane.ERROR_MESSAGE);
				wr.close();
				return false;

			} else {
				// A blank replacement velocity is written as 0 after the datum.
				if (parm._tex12_1.getText() == null
						|| parm._tex12_1.getText().trim().equals(""))
					wr.println(parm._tex12_0.getText() + " " + 0);
				else
					wr.println(parm._tex12_0.getText() + " "
							+ parm._tex12_1.getText());
			}

			wr.println("#Topography File [B,lay]");
			wr.println("");
			wr.println("#Migration Stack [B,sgy]");
			wr.println(outFileTmp);
			wr.println("#Output X-Range (Min, Max, Inc) [F3]");
			wr.println(parm._tex14_0.getText() + "  "
					+ parm._tex14_1.getText() + "  " + parm._tex14_2.getText());
			wr.println("#Output Time (Min, Max, Inc) [F3]");
			wr.println(parm._tex15_0.getText() + "  "
					+ parm._tex15_1.getText() + "  " + parm._tex15_2.getText());
			wr.println("#Offset Range (Min, Max, Inc) [F3]");
			// The third value is an increment derived from a count: with max 3000 and count 4 it
			// is 3000/(4-1) = 1000; with count 1 the max itself is written, which avoids dividing
			// by zero.
			if(Integer.parseInt(parm._tex16_2.getText().trim()) == 1)
			wr.println(parm._tex16_0.getText() + "  "
					+ parm._tex16_1.getText() + "  " + parm._tex16_1.getText());
			else
			wr.println(parm._tex16_0.getText() + "  "
							+ parm._tex16_1.getText()
							+ "  "
							+ Float.parseFloat(parm._tex16_1.getText()
									.trim())
									/ (Float.parseFloat(parm._tex16_2.getText()
											.trim()) - 1));

			wr.println("#Stretch Limit (%) [F1]");
			wr.println(parm._tex17_0.getText());
			wr.println("#Mute Angle (Degrees) [F1]");
			wr.println(parm._tex22_0.getText());
			wr.println("#Maximum Available Memory (MB) [I1]");
			wr.println(parm._tex18_0.getText());
			wr.println("#Maximum Available Local Disk (MB) [I1]");
			wr.println(parm._tex19_0.getText());
			wr.println("#CPUs per Node [I1]");
			wr.println(parm._tex20_0.getText());

			wr.println("#Number of Processors [I1]");

			String machines = System.getProperty("user.home")
					+ "/.torvatec/thrustline/machines.txt";

			FileReader fr = new FileReader(machines);
			BufferedReader br = new BufferedReader(fr);
			int count = 0;
			String line = null;
			while ((line = br.readLine()) != null) {
				count++;
			}
			br.close();
			fr.close();


			// The processor count is CPUs per node times the number of lines in machines.txt, e.g.
			// 8 × 4 lines = 32.
			wr.println(Integer.parseInt(parm._tex20_0.getText()) * count);

			wr.println("#Local Disk Directory [B]");
			wr.println(parm._tex21_0.getText());
			wr.println("#CRP Option (1=No, 2=Yes) [I1]");
			wr.println(1);
			wr.println("&PSTM");
			wr.close();

		} catch (Exception e) {
			if (wr != null)
				wr.close();
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this.parm,
					"Errror to save parameters.\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * The model is loaded and the output SEGY is opened and given its header before any job
	 * starts, so a bad model file stops the run without launching MPI.
	 */
	private void runTask()   {
		String tomohome = Preferences.getPrefHome();

		int numOfCPUs = Integer.parseInt(parm._tex20_0.getText());

		String projectName = FileNameManager.projectName;
		if (projectName == null) // if projectName is null, the project name is
									// output name. Single computer mode
			projectName = outFile;

		String _type = "pstm2d";

		try {
			
			// The project name falls back to the output path, which also decides where the log and
			// runScript_mvfcube are written.
			loadRMSFile();
			saveSegyFileHeader();

			// to create runScript file

			err = "Error to create runScript_mvfcube file";
			logFileName = FileNameManager.getFileName(projectName, "_"
					+ _type + ".log");
			// The -np value below is the line count of this machine file times CPUs per node.
			String machines = FileNameManager.MachineFile;
			FileReader fr = new FileReader(machines);
			BufferedReader br = new BufferedReader(fr);
			int count = 0;
			String line = null;
			while ((line = br.readLine()) != null) {
				count++;
			}
			br.close();
			fr.close();
			
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String mpiFlag = config.getProperty("MPIFLAG");
			// Any configured MPIFLAG is kept as a prefix, and the library path export is always
			// appended.
			if(mpiFlag == null || mpiFlag.length() == 0)
				mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
			else
				mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";			
			
			// The job's stdout and stderr both go to the log file, which showProgress() later
			// reads for progress and error lines.
			String migStr = "\"" + tomohome + "/cluster/mpich/bin/mpirun\" " + mpiFlag + " -np "
					+ count * numOfCPUs
					+ " -machinefile \""
					+ System.getProperty("user.home")
					+ "/.torvatec/thrustline/machines.txt\" \""
					+ tomohome
					+ "/cluster/"
					+ _type
					+ "_mpi\" \""
					+ projectName
					+ "\" > \""
					+ logFileName + "\" 2>&1";

			runScriptStr = (new File(projectName)).getParent()
					+ "/runScript_mvfcube";
			FileOutputStream scriptStream = new FileOutputStream(
					runScriptStr);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(migStr);
			scriptWriter.close();
			scriptStream.close();

			Runtime rt = Runtime.getRuntime();
			// The script is made executable, although runProcess() starts it through sh.
			rt.exec("chmod 755 " + runScriptStr);

			pindex = pmin;
			runProcess();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (segyFile != null)
					segyFile.close();
			} catch (Exception e2) {
				Debug.printStackTrace(e2);
			}
			JOptionPane.showMessageDialog(this.parm, err + "\n"
					+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@SuppressWarnings("deprecation")
	private void runProcess() throws Exception {

		Thread.sleep(1000);

		parm._statusBar.setText("RMS Velocity Field: " + pindex + " %");
		parm._statusBar.setProgressValue(0);
		// The scaled model overwrites the temporary file the .par files name, so each run sees the
		// velocity for this pindex.
		saveRMSFile();
		err = "Error to start runScript_mvfcube file";
		// The old log and stack are deleted first, so the wait loop below only ends once the new
		// job has created a fresh log.
		File file = new File(logFileName);
		if (file.exists()) {
			file.delete();
		}
		file = new File(outFileTmp);
		if (file.exists()) {
			file.delete();
		}

		Runtime rt = Runtime.getRuntime();
		rt.exec(new String[] { "sh", runScriptStr });

		do {
			Thread.sleep(1000);
		} while (!new File(logFileName).exists());

		showProgress();

	}

	/**
	 * Tails the log as it grows: at end of file it sleeps one second and tries again, so it blocks
	 * until the job reports success or failure, or until kill() sets abort.
	 */
	private void showProgress() throws Exception {

		err = "Error to read log file";

		boolean done = false;
		String line = null, lastLine = null;
		String[] st = null;
		FileInputStream inp = new FileInputStream(logFileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(inp));

		try {
		while (!abort) {
			line = br.readLine();
			if (line == null) {
				Thread.sleep(1000);
				continue;
			}

			line = line.trim();
			if (line.length() == 0 || line.equals("EOD"))
				continue;

			if (line.indexOf("PSTM ERROR") >= 0)
				lastLine = line;

			// Only lines like "Progress:0:45:..." with at least four colon-separated fields and a
			// second field of 0 count. A third field of -1 means done, -2 means failed, and any
			// other value is shown as progress, e.g. 45.
			if (line.startsWith("Progress")) {
				st = line.split(":");
				if (st.length < 4)
					continue;
				int v0 = Integer.parseInt(st[1]);
				if (v0 != 0)
					continue;
				int v = Integer.parseInt(st[2]);
				if (v == -1) {
					done = true;
					break;
				} else if (v == -2) {
					done = false;
					break;
				} else {
					parm._statusBar.setProgressValue(v);
				}
			}
		}

		} finally {
			br.close();
			inp.close();
		}

		if (abort) {
			closeFile();
			JOptionPane.showMessageDialog(parm, "Aborted by User");
		} else if (done) {
			parm._statusBar.setProgressValue(1f);
			mergeSegyFile();
			
			// Panel count check: pmin 80, pmax 120, dp 10 runs 80 through 120, five panels; the
			// 0.001 tolerance keeps float rounding from dropping the last one.
			pindex += dp;
			// Recursing here starts the next panel before this call's status reset below runs.
			if (pindex <= pmax + 0.001f)
				runProcess();
			else {
				closeFile();
				parm._statusBar.setText(" ");
				parm._statusBar.setProgressValue(0);
				parm.mvfCubeNull();
				JOptionPane.showMessageDialog(parm, "MVF CUBE has been completed");
			}

		} else {
			closeFile();
			JOptionPane.showMessageDialog(parm, "Error: " + lastLine);
			
		}
		
		parm._statusBar.setText(" ");
		parm._statusBar.setProgressValue(0);

	}

	/**
	 * Sets abort so showProgress() leaves its loop, then runs the cluster kill script with the
	 * machine file to stop the MPI job.
	 */
	public void kill() {
		abort = true;
		String tomohome = Preferences.getPrefHome();
		String cmd = tomohome + "/cluster/kill_pstm2d  " + FileNameManager.MachineFile;
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		
		parm.mvfCubeNull();
	}

	/***************************************************************************
	 * RMS File.
	 **************************************************************************/

	private void loadRMSFile() throws Exception
	{
		// Header line: nx nz dx [dz] x0 z0 iunit. With seven tokens dz is read; with six, dz
		// equals dx.
		err = "Error to load RMS velocity file";
		
        parm._statusBar.setText("Loading RMS Velocity");
        parm._statusBar.setProgressValue(0);
        
		BufferedReader reader = new BufferedReader(new FileReader(rmsFile));
		try {

		String line = null;
		StringTokenizer tokenizer = null;
		line = reader.readLine();
		tokenizer = new StringTokenizer(line);
		int m = tokenizer.countTokens();
		nx = Integer.parseInt(tokenizer.nextToken());
		nz = Integer.parseInt(tokenizer.nextToken());
		dx = Float.parseFloat(tokenizer.nextToken());
		if (m == 7)
			dz = Float.parseFloat(tokenizer.nextToken());
		else
			dz = dx;
		
		x0 = Float.parseFloat(tokenizer.nextToken());
		z0 = Float.parseFloat(tokenizer.nextToken());
		iunit = Integer.parseInt(tokenizer.nextToken());

		// Values are stored column-major, velocity[ix][iz], and are read in rows: each iz row
		// takes as many lines as needed to supply nx values.
		velocity = new float[nx][nz];
		
		for(int iz=0; iz < nz; iz++)  {
	        parm._statusBar.setProgressValue((1f + iz) / nz);

			for(int ix=0; ix < nx; ) {
				line = reader.readLine();
				// If the file ends early, the remaining samples stay 0.
				if (line == null)
					break;

				tokenizer = new StringTokenizer(line);
				while (tokenizer.hasMoreTokens() && ix< nx)  {
					velocity[ix++][iz] = Float.parseFloat(tokenizer.nextToken());
				}
			}
		}
		
		} finally {
			reader.close();
		}
		
        parm._statusBar.setText(" ");
        parm._statusBar.setProgressValue(0);

	}

    /**
     * Writes the baseline scaled by pindex/100, e.g. 2000 at pindex 80 becomes 1600. The header
     * always has seven tokens, so dz is explicit when the file is read back.
     */
    public void saveRMSFile() throws Exception
    {
    	err = "Error to create new RMS velocity file";

		float r = pindex / 100f;
    	FileOutputStream stream = new FileOutputStream(rmsFileTmp);
    	PrintWriter writer = new PrintWriter(stream);
    	writer.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0+ "  " + z0+ "  " + iunit);
    	for(int iz=0; iz < nz; iz++)  {
            parm._statusBar.setProgressValue( (1f + iz) / nz);

            int k = 0;
            for(int ix=0; ix < nx; ix++) {
            	writer.print("  " + velocity[ix][iz] * r);
            	k++;
                // Six values per line; a partial final group still ends its line, so each depth
                // row starts on a new line.
                if (k==6) {
                	k = 0;
                	writer.println(" ");
               }
	        }
            
            if (k > 0)
            	writer.println(" ");

    	}
    	writer.flush();
    	writer.close();
    	stream.close();
        parm._statusBar.setProgressValue( 0 );

    }

    /***************************************************************************
	 * SEGY file
	 **************************************************************************/
    
    
	private int getPanelNumber()
	{
		// Counts the percents from pmin to pmax in steps of dp with the same 0.001 tolerance as
		// showProgress(), so the header's panel count matches the number of panels merged.
		int n = 0;
		float v = pmin;
		for(;;) {
			n++;
			v += dp;
			if (v > pmax + 0.001f) break;
		}
		return n;

	}
    private void saveSegyFileHeader() throws Exception   
    {
		err = "Error to save SEGY file header";
		// setLength(0) empties any existing output before the 3600-byte file header is written.
		segyFile = new RandomAccessFile(outFile, "rw");
		segyFile.setLength(0);
		
		// Each trace is a 240-byte header plus nz four-byte samples, e.g. nz 500 gives 2240 bytes.
		// The buffer is sized for either the file header or one trace, and it starts zeroed, so
		// unset header bytes are written as 0.
		traceSize = 240 + nz * 4;
		byteBuff = new byte[Math.max(3600, traceSize)];
		        
		///////////////////////////////
		//byte stream of new file
		///////////////////////////////

		ByteUtil.putShort2(nx,        byteBuff,3212);     // lmin, byte3213-3212
		ByteUtil.putShort2(nx,  	  byteBuff,3214);     // lmax, byte3215-3214
		ByteUtil.putShort2(Math.round(dz * 1000 * 1000), byteBuff,3216);     // dxmin (micro meter), byte3217-3216
		ByteUtil.putShort2(Math.round(dz * 1000 * 1000), byteBuff,3218);     // dxmax (micro meter), byte3219-3218
		ByteUtil.putShort2(nz,  	  byteBuff,3220);     // zmin, byte3221-3220
		ByteUtil.putShort2(nz,  	  byteBuff,3222);     // zmax, byte3223-3222
		ByteUtil.putShort(  (short)5, byteBuff,3224);     // format code, byte3225-3224
		ByteUtil.putShort2(Math.round(pmin * 100),  byteBuff,3226);     // respmin*100, byte3227-3226
		ByteUtil.putShort2(Math.round(pmax * 100),  byteBuff,3228);     // respmax*100, byte3229-3228
		ByteUtil.putShort2(Math.round(dp * 100),  byteBuff,3230);     // respincr*100, byte3231-3230
		ByteUtil.putShort2(getPanelNumber(),   byteBuff,3232);    //respn, byte3233-3232
		ByteUtil.putShort2(Math.round(dx * 10),   byteBuff,3234);    //dangle*10, byte3235-3234

		ByteUtil.putShort((short)2, 	byteBuff,3236);    //dataType, byte3237-3236
		
		ByteUtil.putShort( (short)iunit, 	byteBuff,3254);    //lmin unit, byte3255-3254
		ByteUtil.putFloat(0.f, byteBuff,3260);    //reflmin, byte3261-3260
		ByteUtil.putFloat(0.f, byteBuff,3264);    //reflmax, byte3265-3264
		ByteUtil.putInt(0,  byteBuff,3308);    //migType, byte3309-3308
		ByteUtil.putFloat(0f, byteBuff,3324);    //input offset, byte3325-3324

		segyFile.write(byteBuff, 0, 3600);
		
		itrace = 0;
		ipanel = 0;
    }
	 
    /**
     * Copies nx traces from the temporary stack, skipping its 3600-byte file header, and appends
     * them as the next panel. readFully throws EOFException if the stack holds fewer traces.
     */
    private void mergeSegyFile() throws Exception   
    {
		err = "Error to merge SEGY file";
		
		ipanel++;

		// pindex is already a percent, so e.g. 80 is stored as 8000.
		int percent = Math.round(pindex * 100);
		
		RandomAccessFile inSegyFile = new RandomAccessFile(outFileTmp, "r");
		inSegyFile.seek(3600);
		for(int i = 0;  i < nx; i++)   {
	        parm._statusBar.setProgressValue((1f + i) / nx);
			itrace++;
			inSegyFile.readFully(byteBuff,0, traceSize);
			// Bytes 0 and 4 get the running trace number across panels, 8 the panel number, and 12
			// the 1-based trace within the panel; 16 to 24 are zeroed.
			ByteUtil.putInt(itrace, byteBuff,0);
			ByteUtil.putInt(itrace, byteBuff,4);
			ByteUtil.putInt(ipanel, byteBuff,8);
			ByteUtil.putInt(i + 1, byteBuff,12);
			ByteUtil.putInt(0, byteBuff,16);
			ByteUtil.putInt(0, byteBuff,20);
			ByteUtil.putInt(0, byteBuff,24);

			ByteUtil.putInt(percent, byteBuff,36);
			segyFile.write(byteBuff, 0, traceSize);
		}
		inSegyFile.close();
		
        parm._statusBar.setProgressValue( 0 );
    }
    
    
    /**
     * Closes the cube and removes the temporary model, stack, log and file list and both .par
     * files; it is called on abort, error and completion alike.
     */
    private void closeFile() throws Exception  
    {
        segyFile.close();

		File file = new File(rmsFileTmp);
		if (file.exists()) {
			file.delete();
		}

        file = new File(outFileTmp);
		if (file.exists()) {
			file.delete();
		}

        String fileTmp = FileNameManager.getFileName(outFile, "_tmp_cip.sgy");
		file = new File(fileTmp);
		if (file.exists()) {
			file.delete();
		}
		
		// remove the remaining temporary files
        
        fileTmp = FileNameManager.getFileName(outFile, "_tmp.log");
		file = new File(fileTmp);
		if (file.exists()) {
			file.delete();
		}
		
		fileTmp = FileNameManager.getFileName(outFile, "_pstm2d_filelist.txt");
		file = new File(fileTmp);
		if (file.exists()) {
			file.delete();
		}
		
		fileTmp = FileNameManager.getFileName(parm._outputField.getText(),
			"_pstm.par");
		file = new File(fileTmp);
		if (file.exists()) {
			file.delete();
		}
		
		if (FileNameManager.projectName != null)
			fileTmp = FileNameManager.getFileName( "_pstm2d.par");
		else
			fileTmp = FileNameManager.getFileName(parm._outputField.getText(),
					"_pstm2d.par");
		
		file = new File(fileTmp);
		if (file.exists()) {
			file.delete();
		}

    }

}
