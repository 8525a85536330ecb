/*
 * Turns the dialog's ordered list of prep entries into a bash script, a numbered list file and a
 * shared log, and can run the script. apply() checks the selection, output path and machine file,
 * writes one command per entry, then either returns or starts a Runner thread and opens the log.
 * Runner and abort() share the proc field: Runner stores the started process and clears it when it
 * exits, while abort() destroys it and launches a kill command. Both paths end by calling
 * build.finished().
 */
package com.torvatec.prep.script;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LogViewer;
import com.torvatec.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * Write and run a prep script
 * 
 */

public class BuildPrepDoc {
	private BuildScriptDialog build;

	/**
	 * Holds the script process while a Runner waits on it; null otherwise.
	 */
	private Process proc = null;

	public BuildPrepDoc(BuildScriptDialog build) {
		this.build = build;
	}

	// write a bash script, and run it if requested

	public boolean apply(boolean run) {
		if (build._prep.size() == 0) {
			JOptionPane.showMessageDialog(build._parent, "No file has been selected",
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String runScriptStr = null;

		// When only writing, the name comes from a file dialog and cancelling returns false; when
		// running, it comes from the script file panel.
		if (!run) {
			TomoFileDialog fileDialog = new TomoFileDialog(build._parent,
					"Output File", 1, "*_prep_script.sh");
			runScriptStr = fileDialog.getFileName();
			if (runScriptStr == null)
				return false;
		} else {
			runScriptStr = build._scriptFilePanel.getFileName();
			if (runScriptStr == null) {
				JOptionPane.showMessageDialog(build._parent,
						"Output Script File is empty", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (!build.checkPermission(runScriptStr))
			return false;

		String log = FileNameManager.getFileName(runScriptStr, ".log");
		String list = FileNameManager.getFileName(runScriptStr, "_par.txt");

		PrintWriter scriptWriter = null;
		PrintWriter listWriter = null;
		try {

			String tomoHome = Preferences.getUserHome();
			String machines = FileNameManager.MachineFile;
			// This return happens before any writer is opened, so nothing needs closing.
			if (machines == null || !new File(machines).exists()) {
				JOptionPane.showMessageDialog(build._parent, "Please Select Nodes");
				return false;
			}
		
			String line = null;

			// The mpirun -np count is the number of lines in the machine file times the CPUs per
			// node; for example, 4 lines and 8 CPUs give 32. A non-numeric CPU field throws here
			// and reaches the catch below, which shows an error and returns false.
			int numCPU = Integer.parseInt((build._cpuspn.getText()));
			int count = 0;
			// one entry per line in the machine file
			FileReader fr = new FileReader(machines);
			BufferedReader br = new BufferedReader(fr);

			while ((line = br.readLine()) != null) {
				count = count + numCPU;
			}

			br.close();
			fr.close();

			scriptWriter = new PrintWriter(new File(runScriptStr));

			// write the script to bash

			scriptWriter.println("#!/bin/bash ");
			scriptWriter.println("  ");
			scriptWriter.println("echo ");
			scriptWriter.println("echo ");

			listWriter = new PrintWriter(new File(list));
			int index = 0;

			for (int i = 0; i < build._prep.size(); i++) {
				
				if (build._prep.get(i).type == BuildScriptDialog.ScriptEntry.EXE) {

					scriptWriter.println("echo \"PREP Standalone Execuable="
							+ build._prep.get(i).getFullPath() + "\"");
					scriptWriter.println("echo ");

		
					// When argument 3 is "1", the executable runs through mpirun with any MPIFLAG
					// setting plus an LD_LIBRARY_PATH export. Otherwise it runs directly, and an
					// argument 2 of "0" sends it to the background.
					if (build._prep.get(i).getArgument(3).equalsIgnoreCase("1")) {

					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
					
					if (mpiFlag != null && mpiFlag.length() != 0) {
						mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					} else {
						mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					}
					
					// The first entry truncates the log with > and later entries append with >>.
					scriptWriter.println(tomoHome
							+ "/cluster/mpich/bin/mpirun "+mpiFlag+" -np " + count + " -machinefile " + machines + " "
							+ build._prep.get(i).getFullPath() + " " + build._prep.get(i).getArgument(1)					
							+ (i == 0 ? " > " : " >> ")
							+ log  + " 2>&1");
														
					} else {
						scriptWriter.println(build._prep.get(i).getFullPath()
								+ " " + build._prep.get(i).getArgument(1)					
								+ (i == 0 ? " > " : " >> ")
								+ log + " 2>&1"
								+ (build._prep.get(i).getArgument(2).equalsIgnoreCase(
										"0") ? " &" : ""));
					}
					
					scriptWriter.println("echo ");
					scriptWriter.println("echo ");
					
				} else if (build._prep.get(i).type == BuildScriptDialog.ScriptEntry.PS) {
															
					// index counts only parameter-set entries, starting at 1. For an entry x.par
					// the saved name ends in "_1_x_prep.par", and the project path is that name
					// with "_prep.par" replaced by ".prj".
					index++;
				
					File file = new File(build._prep.get(i).getFullPath());
					String name = file.getName().replace(".par", "_");
					
					String prepar = FileNameManager.getFileName(runScriptStr, "_" + index + "_" + name + "prep.par");
					build._prep.get(i).save(prepar);
					
					String prepprj = prepar.replace("_prep.par", ".prj");
					

					scriptWriter.println("echo \"PREP PS Parameter File=" + prepar + "\"");

					// The list file pairs each index with the source parameter file and with its
					// saved copy.
					listWriter.println(index + ":  " + build._prep.get(i).getFullPath());
					listWriter.println(index + ":  " + prepar);

					if (FileNameManager.osName == "window") { 
						String mycmd = tomoHome+"\\cluster\\prep_mpi.exe "+prepprj + " " +   tomoHome + (i == 0 ? " > " : " >> ") + log;
						scriptWriter.println(mycmd);
					} else {
												
					TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
					String mpiFlag = config.getProperty("MPIFLAG");
					
					if (mpiFlag != null && mpiFlag.length() != 0) {
						mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					} else {
						mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
					}	
					
					
					line = "/cluster/mpich/bin/mpirun ";
						
					String migStr = tomoHome + line
										+ mpiFlag + " -np " + count + " "
										+ "-machinefile " + machines + " ";
							
					migStr += tomoHome + "/cluster/prep_mpi " + prepprj + " " + tomoHome
							+ (i == 0 ? " > " : " >> ") + log + " 2>&1";
					
						scriptWriter.println(migStr);
					}
					
					scriptWriter.println("echo ");
					scriptWriter.println("echo ");
					
				}
			}

			scriptWriter.flush();
			scriptWriter.close();
			listWriter.flush();
			listWriter.close();

			build._parent.requestFocus();

		} catch (Exception e2) {
			if (scriptWriter != null)
				scriptWriter.close();
			if (listWriter != null)
				listWriter.close();
			e2.printStackTrace();
			JOptionPane.showMessageDialog(build._parent,
					"Error to create a script file:  " + e2.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The script runs on its own thread, so this method returns while it executes; Apply is
		// disabled before the thread starts.
		if (run) {
			System.out.println(runScriptStr);
			build.applyBtn.setEnabled(false);
			new Runner(runScriptStr).start();

			LogViewer.viewLog(log, true);
		}

		return true;
	}

	private class Runner extends Thread {
		String runScriptStr;

		Runner(String script) {
			this.runScriptStr = script;
		}

		/**
		 * On non-Windows systems the script is made executable and then run with sh. waitFor
		 * blocks this thread until the script exits, and finished() is called whether the run
		 * succeeded or failed.
		 */
		public void run() {
			try {
				build.sbar.getProgressBar().setIndeterminate(true);
				build.sbar.setText(" Wait, running...");

				if (FileNameManager.osName == "window") {
					proc = Runtime.getRuntime().exec(runScriptStr);
				} else {
					Runtime.getRuntime().exec(new String[] { "chmod", "755", runScriptStr });
					proc = Runtime.getRuntime().exec(new String[] { "sh", runScriptStr });
				}

				proc.waitFor();
				proc = null;

				build.sbar.setText(" Complete");
				build.sbar.getProgressBar().setIndeterminate(false);

				JOptionPane.showMessageDialog(build._parent,
						"Running script has been completed.");

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(build._parent,
						"Error to run script:  " + e.getMessage() + "\n"
								+ runScriptStr, "Error",
						JOptionPane.ERROR_MESSAGE);
			}

			build.finished();
		}
	}

	/**
	 * Destroys the running script process, if any, then launches a platform-specific kill command,
	 * which gets the machine file on non-Windows systems. The finally block calls finished() even
	 * if launching that command fails.
	 */
	public void abort() {
		String execStr = null;

		try {
			if (proc != null)
				proc.destroy();

			proc = null;

			Runtime rt = Runtime.getRuntime();
			if (FileNameManager.osName == "window") {
						
				execStr = "tskill prep_script /a /v";
				rt.exec(execStr);
			} else {
				String tomoHome = Preferences.getUserHome();
				execStr = tomoHome+ "/cluster/kill_prep_script "+  FileNameManager.MachineFile;
				rt.exec(execStr);
			}

		} catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(build._parent,
					"Error to kill script:  " + e.getMessage() + "\n" + execStr,
					"Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			build.finished();
		}
	}
}
