/*
 * Saves and restores a working session as a small text file of "key  value" lines. save records
 * the display type and the bare file names of the model, SEG-Y, layer, well-log and
 * trace-selection files. load turns them back into full paths next to the session file, filling a
 * six-slot array. run checks that the model file exists, then starts a background thread that
 * opens the model first and only then the optional data. getRmsFileName separately picks the
 * newest of three RMS velocity model files.
 */
package com.torvatec.velmod;

import com.torvatec.FileNameManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class SessionDoc {

	/**
	 * Returns the candidate with the largest lastModified time, checked in the order XT, VX, VT; a
	 * later candidate wins only when it is strictly newer, so ties keep the earlier one. For
	 * example, times XT=100, VX=300, VT=200 give the VX name.
	 */
	public String getRmsFileName() {
		String fileName = null;
		String rmsVelocityFileNameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT", ".mdl");
		String rmsVelocityFileNameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX", ".mdl");
		String rmsVelocityFileNameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT", ".mdl");

		if(rmsVelocityFileNameXT == null && rmsVelocityFileNameVX ==null && rmsVelocityFileNameVT == null) {
			return fileName;
		}
		
		long lastModifiedTimeXT = 0, lastModifiedTimeVX = 0, lastModifiedTimeVT = 0, time;
		if(rmsVelocityFileNameXT != null) {
			File f = new File(rmsVelocityFileNameXT);
			lastModifiedTimeXT = f.lastModified();
		}
		if(rmsVelocityFileNameVX != null) {
			File f = new File(rmsVelocityFileNameVX);
			lastModifiedTimeVX = f.lastModified();
		}
		if(rmsVelocityFileNameVT != null) {
			File f = new File(rmsVelocityFileNameVT);
			lastModifiedTimeVT = f.lastModified();
		}
		// A missing XT name leaves time at 0, so any VX or VT file with a later positive time
		// replaces the null start value.
		fileName = rmsVelocityFileNameXT;
		time = lastModifiedTimeXT;
		
		if(lastModifiedTimeVX > time) {
			fileName = rmsVelocityFileNameVX;
			time = lastModifiedTimeVX;
		}
		if(lastModifiedTimeVT > time) {
			fileName = rmsVelocityFileNameVT;
			time = lastModifiedTimeVT;
		}
		
		return fileName;
	}

	public void save(String fileName, VelmodView view) {
		String modelFileName = view.doc.fileName;
		String segyFileName = view.segydoc.segyFileName;
		String layerFileName = view.layerdoc.filedoc.fileName;
		String welllogFileName = FileNameManager.getFileName("_velmod_ImportWelllog.parm");
		String selectSegyTraceFileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.parm");
		String displayTypeStr = Integer.toString(view.displayType);

		// The well-log and trace parameter names are recorded only when the model actually holds
		// well or SEG-Y velocities; otherwise "null" is written, and load skips it.
		if (view.doc.wellVelocity == null) {
			welllogFileName = null;
		}
		if (view.doc.segyVelocity == null) {
			selectSegyTraceFileName = null;
		}
		// While the shift toggle is on, the session records the original SEG-Y name instead of the
		// shifted file that is currently loaded.
		if (view.toolBar.getShiftSegyButton().isSelected()) {
			segyFileName = view.segydoc.originalSegyFileName;
		}

		// Only base names are stored, and load prefixes them with the session file's directory, so
		// the data files must sit beside the session file to be found again.
		if(modelFileName != null) {
			File f = new File(modelFileName);
			modelFileName = f.getName();
		}
		if(segyFileName != null) {
			File f = new File(segyFileName);
			segyFileName = f.getName();
		}
		if(layerFileName != null) {
			File f = new File(layerFileName);
			layerFileName = f.getName();
		}
		
		if(welllogFileName != null) {
			File f = new File(welllogFileName);
			welllogFileName = f.getName();
		}
		if(selectSegyTraceFileName != null) {
			File f = new File(selectSegyTraceFileName);
			selectSegyTraceFileName = f.getName();
		}
		// Null names print as the text "null". Any exception here is caught and ignored, so the
		// caller gets no signal that the write failed.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(fileOutputStream);
			writer.println("Time_Depth_Type  " + displayTypeStr);
			writer.println("Model_File_Name  " + modelFileName);
			writer.println("Segy_File_Name  " + segyFileName);
			writer.println("Layer_File_Name  " + layerFileName);
			writer.println("Well_File_Name  " + welllogFileName);
			writer.println("Trace_File_Name  " + selectSegyTraceFileName);
			writer.flush();
			writer.close();
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns slots 0 display type, 1 model, 2 SEG-Y, 3 layer, 4 well log, 5 trace selection; it
	 * returns null if the file is missing or any line fails to parse.
	 */
	private String[] load(String sessionFileName) {
		File f = new File(sessionFileName);
		if (!f.exists()) {
			return null;
		}

		String projectName = f.getParent() + File.separator;
		String[] loads = new String[6];
		try (BufferedReader inBuffer = new BufferedReader(new FileReader(f))) {
			String line = null;
			while((line = inBuffer.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				// Each line needs at least two whitespace-separated tokens; a blank or one-word
				// line throws here, and the whole load returns null. Only the first token after
				// the key is kept.
				String key = st.nextToken();
				String value = st.nextToken();
				if (value.compareToIgnoreCase("null") == 0) {
					continue;
				}
				
				// The display type is stored as a raw string, while every file key below gets the
				// session directory prepended.
				if(key.compareToIgnoreCase("Time_Depth_Type") == 0) {
					loads[0] = value;
				}

				if(key.compareToIgnoreCase("Model_File_Name") == 0) {
					loads[1] = projectName + value;
				} else if(key.compareToIgnoreCase("Layer_File_Name") == 0) {
					loads[3] = projectName + value;
				} else if(key.compareToIgnoreCase("Segy_File_Name") == 0) {
					loads[2] = projectName + value;
				} else if(key.compareToIgnoreCase("Well_File_Name") == 0) {
					loads[4] = projectName + value;
				} else if(key.compareToIgnoreCase("Trace_File_Name") == 0) {
					loads[5] = projectName + value;
				}
			}
			inBuffer.close();
			return loads;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True only means the background load was started; the model and data are opened later on
	 * another thread, and failures there are not reported back through this result.
	 */
	public boolean run(VelmodApp app, String sessionFileName) {
		String loads[] = load(sessionFileName);
		if (loads == null || loads[1] == null) {
			return false;
		}
		
		File f = new File(loads[1]);
		if (!f.exists()) {
			return false;
		}
		
		OpenSessionTask task = new OpenSessionTask(app, loads);
		task.start();
		return true;
	}

	/**
	 * Opens the session pieces in a fixed order. Integer.parseInt on loads[0] throws if the
	 * session lacked a Time_Depth_Type line, which ends the thread before anything is opened.
	 */
	private class OpenSessionTask extends Thread {
		VelmodApp app;
		String[] loads;

		public OpenSessionTask(VelmodApp app, String[] loads) {
			this.app = app;
			this.loads = loads;
		}

		public void run() {
			boolean state;
			int displayType = Integer.parseInt(loads[0]);
			String modelFileName = loads[1];
			String segyFileName = loads[2];
			String layerFileName = loads[3];
			String welllogFileName = loads[4];
			String selectSegyTraceFileName = loads[5];
			
			// Everything that follows depends on the model grid, so a failed model open stops the
			// restore here.
			state = app.view.openVelocityModel(modelFileName, displayType);
			if (!state) {
				return;
			}

			if (segyFileName != null) {
				app.view.runLoadSegy(segyFileName, true);
			}

			// Lines are drawn only after loadLines reports success.
			if (layerFileName != null) {
				state = app.view.layerdoc.loadLines(layerFileName, app.frame);
				if(state) {
					app.view.plot.drawLines();
				}
			}
			
			// The well-log import uses the freshly loaded model's dz, which is why it runs after
			// openVelocityModel.
			if (welllogFileName != null) {
				ImportWelllogFileDialog dialog = new ImportWelllogFileDialog();
				dialog.addPropertyChangeListener(app);
				dialog.runWelllog(welllogFileName, app.view.doc.dz);
			}
			
			if (selectSegyTraceFileName != null) {
				ImportSegyFileDialog dialog = new ImportSegyFileDialog();
				dialog.runSegyTrace(selectSegyTraceFileName, app);
			}
		}
	}
}
