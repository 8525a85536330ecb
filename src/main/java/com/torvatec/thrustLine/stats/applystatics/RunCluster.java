/*
 * Launches the reflection statics job outside the JVM and tracks it until it ends. The constructor
 * locks the dialog's buttons and starts a worker thread. That thread deletes the old log, writes a
 * run script and starts it: a batch file on Windows, an mpirun shell script for local nodes, or a
 * job scheduler dialog when batch nodes are requested. A second thread then polls a counter file
 * every ten seconds, sends progress to the status bar, shows a success or error message, and
 * re-enables the buttons. The volatile isAbort flag is set by abort or closeWindow and read by
 * both threads to stop polling.
 */
package com.torvatec.thrustLine.stats.applystatics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class RunCluster
{
  /**
   * Owning dialog; its status bar, action buttons and parameters are read and updated from the
   * worker threads below.
   */
  private applystaticsApp  app;
  /**
   * Base name from which the log, script and counter file names are built; falls back to the input
   * stack SEG-Y name when no project is open.
   */
  private String projectName;

  /**
   * Written on the GUI side by abort and closeWindow and read by the polling thread, hence
   * volatile; once true, polling and pending messages stop.
   */
  private volatile boolean isAbort;
  /**
   * Zero or less means a direct mpirun launch using the machines file; a positive count sends the
   * job to the batch scheduler dialog instead.
   */
  private int numBatchNodes;

   public RunCluster(applystaticsApp app, int numBatchNodes)
   {
      this.app = app;
      this.numBatchNodes = numBatchNodes;
      // The status text and button state are set before the thread starts, so the controls show a
      // running job at once.
      app.statusBar.setText(" Wait, Running Reflection Statics...");
      app.action.setButtonEnabled(false, false, true, true);

     this.projectName = FileNameManager.projectName;
     if (projectName==null)  projectName = app.parms.inStackSegyFileName;

      // Launching runs off the calling thread, so the dialog stays responsive while scripts are
      // written and processes start.
      RunTask runTask = new RunTask();
      runTask.start();
   }

  /**
   * Writes and launches the run script, then starts progress monitoring.
   */
  private class RunTask extends Thread
  {
     public void run()
     {
       // Reset here so that a run started after an earlier abort is polled again.
       isAbort = false;
       Process proc = null;
       Runtime rt = Runtime.getRuntime();

       String tomoHome = Preferences.getPrefHome();
       String logFileName = FileNameManager.getFileName(projectName, "_stats"+ "_reflection_statics.log");
       File logf = new File(logFileName);
       // The old log is removed so the ERROR scan in errorMsg reads only this run's output.
       if (logf.exists() ) { logf.delete(); }

       FileNameManager.getFileName(projectName, "_stats.par");

       try
       {
       // Windows path: the command and its redirect into the log are written to a .bat file, which
       // is then executed directly.
       if ( FileNameManager.osName == "window") {
            String mycmd = tomoHome + "\\cluster\\stats_mpi.exe " + projectName + " " + tomoHome + " > " + logFileName;
            String runScriptStr = FileNameManager.getFileName(projectName, java.io.File.separator, "stats" + "_runScript.bat");
            FileOutputStream scriptStream  = new FileOutputStream( runScriptStr );
            PrintWriter scriptWriter = new PrintWriter ( scriptStream );
            scriptWriter.println ( mycmd );
            scriptWriter.close();
            scriptStream.close();
            proc = rt.exec(runScriptStr);
       }
       else if ( numBatchNodes<=0 )
            proc = runApply( rt, tomoHome, logFileName );
       else
            runBatch( rt, tomoHome, logFileName );

        // Progress polling starts right after launch, in its own thread, on every path that gets
        // here without an exception, including the batch one.
        RunCheckInformationTask task = new RunCheckInformationTask();
        task.start();

        if ( FileNameManager.osName == "window") {
        }
        else if ( numBatchNodes<=0 ) {
           // For a local run an xterm follows the log with tail -f, and -hold keeps that window
           // open after the job ends.
           rt.exec(new String[] { "xterm", "-hold", "-sb", "-rightbar", "-si", "-e", "tail", "-f", logFileName });
        }

        // proc is null in the batch case, and also if runApply failed, so nothing is awaited then.
        if (proc!=null) proc.waitFor();
      }
      catch (Exception e) {
          Debug.printStackTrace(e);
          JOptionPane.showMessageDialog( app, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
      }
     }
  }


 /**
  * Builds and runs a shell script that calls mpirun on stats_mpi, returning the started shell
  * process, or null if any step throws.
  */
 private Process runApply ( Runtime rt, String tomoHome, String logFileName )
 {
   Process proc = null;
   try
   {
   String  machines = java.lang.System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";
   FileReader fr = new FileReader( machines );
   BufferedReader br  = new BufferedReader( fr );
   String line = null;
   int count = 0;
   // The process count is the number of lines in the machines file times app.parms.cpus; for
   // example, 3 lines with cpus 4 gives -np 12. Blank lines count too.
   while((line = br.readLine()) != null)
     count += app.parms.cpus;
   br.close();
   fr.close();

   TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
   String mpiFlag = config.getProperty ("MPIFLAG");
   // LD_LIBRARY_PATH for the bundled lib64 directory is exported to the MPI processes in both
   // branches, after any MPIFLAG value taken from the configuration.
   if(mpiFlag==null || mpiFlag.length()==0) {
     mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
   }
   else {
     mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
   }

   // Paths are quoted so that directories with spaces survive the shell, and both stdout and
   // stderr go to the log that errorMsg later scans.
   String migStr ="\""+tomoHome+"/cluster/mpich/bin/mpirun\" " + mpiFlag + " -np " + count + " " + "-machinefile \""+ machines + "\" \"" + tomoHome + "/cluster/stats_mpi\" \"" + projectName + "\" \"" + tomoHome + "\" > \"" + logFileName + "\" 2>&1";

   String runScriptStr = FileNameManager.getFileName(projectName, java.io.File.separator, "stats" + "_runScript");
   FileOutputStream scriptStream  = new FileOutputStream( runScriptStr );
   PrintWriter scriptWriter = new PrintWriter ( scriptStream );
   scriptWriter.println ( migStr );
   scriptWriter.close();
   scriptStream.close();

   rt.exec("chmod 755 "+ runScriptStr);
   // The script is run through sh explicitly, so starting it does not depend on the execute bit
   // set by chmod.
   proc = rt.exec(new String[] { "sh", runScriptStr });
  }
  catch (Exception e) {
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog( app, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
  }
  return proc;
 }


  /**
   * Prepares a scheduler job instead of running it: the MPI command line and file paths go into
   * Properties, and a scheduler property dialog built from them is shown.
   */
  private void  runBatch ( Runtime rt, String tomoHome, String logFileName ) {
   Frame frame = JOptionPane.getFrameForComponent( app );
   Properties prop = new Properties();
   try {
   TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
   String mpiFlag = config.getProperty ("MPIFLAG");
   if(mpiFlag==null || mpiFlag.length()==0) {
      mpiFlag = "";
   }

   String mpich = "/cluster/mpich/bin/mpirun ";
   String mpi = "/cluster/stats_mpi ";

   String runScriptStr = FileNameManager.getFileName(projectName, java.io.File.separator, "runScript_stats.job");
   // The -np argument is left as the literal NUM_JOBS_PLACE_HOLDER token, and unlike runApply no
   // machine file or quoting is added.
   String migStr = tomoHome + mpich + mpiFlag + " -np " +  " NUM_JOBS_PLACE_HOLDER " +  tomoHome + mpi + projectName + " " + tomoHome + " > " + logFileName + " 2>&1";

   prop.setProperty ("JobType", "MPI");
   prop.setProperty ("ScriptString", migStr);
   prop.setProperty ("ScriptName", runScriptStr);
   prop.setProperty ("LogFile", logFileName);
   prop.setProperty ("Module", "stats");
   prop.setProperty ("Path", FileNameManager.projectPath);

   JobSchedulerPropertiesDialog d = JobSchedulerFactory.createJobSchedulerPropertyDialog(frame, prop);
   d.pack();
   WindowUtil.show( frame, d );
   } catch (Exception e) { e.printStackTrace(); }
 }


  /**
   * Monitors progress and restores the controls when done.
   */
  private class RunCheckInformationTask extends Thread
  {
     public void run()
     {
        // The button state is restored after polling ends for any reason: success, error, abort,
        // or an exception caught inside checkInformation.
        checkInformation();
        app.statusBar.setText("");
        app.statusBar.setProgressValue(0);
        app.action.setButtonEnabled(true, true, false, true);
     }
  }

  /*
  * Polls the counter file: -1 means success, -2 means error, otherwise progress.
  */
  private void checkInformation()
  {
     // The stale counter file is deleted first, so a value left from a previous run cannot end
     // this one at once.
     String infoFileName = FileNameManager.getFileName(projectName, "_stats_counter"+ ".txt");
     File infoFile = new File( infoFileName );
     if (infoFile.exists() ) { infoFile.delete(); }

     try
     {
     while (!isAbort)
     {
         // The flag is checked again after the ten-second sleep because abort may arrive while the
         // thread is sleeping.
         try { Thread.sleep(10000); } catch (Exception e) {};
         if (isAbort)  return;

        // A missing or empty file means the job has not reported yet, so the loop keeps waiting.
        if  ( infoFile.exists()==false )   continue;
        if ( infoFile.length()==0 )    continue;

        BufferedReader reader = new BufferedReader(new FileReader( infoFile ));
        String line = reader.readLine();
        reader.close();
        if (isAbort)  return;

        if (line==null) continue;
        line = line.trim();
        if ( line.length() <= 0 ) continue;
        // Only the first line is parsed, and non-numeric text throws, which ends polling through
        // the catch below. Values within 0.001 of -1 or -2 are end codes: 0.45 becomes a progress
        // value, while -1.0 shows the success message and ends the loop.
        float f = Float.parseFloat(line);
        if ( Math.abs(f + 1.0f) < 0.001f )  {
            successMsg();
            break;
        }
        else if ( Math.abs(f + 2.0f) < 0.001f )  {
            errorMsg();
            break;
        }
        app.statusBar.setProgressValue ( f );
     }
      }
      catch (Exception e)
      {
          Debug.printStackTrace(e);
          JOptionPane.showMessageDialog( app, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
      }
  }

  private void successMsg()
  {
     // Suppressed after an abort, so a cancelled run shows no completion message.
     if (isAbort)  return;
     String msg = "Reflection Statics has been completed.";
     JOptionPane.showMessageDialog( app, msg, "Information", JOptionPane.INFORMATION_MESSAGE );
  }

  /**
  * Shows the ERROR lines of the log file.
  */
  private void errorMsg()
  {
     if (isAbort)  return;

     String msg = "";
    try {
     // Collects every trimmed log line that contains ERROR, in file order; if none is found the
     // message becomes Unknown Error.
     String logFileName = FileNameManager.getFileName(projectName, "_stats" + "_reflection_statics.log");
     BufferedReader reader = new BufferedReader(new FileReader(logFileName));
     for (;;)
     {
         String line = reader.readLine();
         if (line == null) break;
         line = line.trim();
         if (line.contains("ERROR")) {
            msg += line + "\n";
         }
     }
     reader.close();
      }
      catch (Exception e) {
          Debug.printStackTrace(e);
          JOptionPane.showMessageDialog( app, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
          return;
      }

      if (isAbort)  return;
      if (msg.trim().length()==0) msg = "Unknown Error";
      // A scrolling text area of 20 rows by 50 columns keeps a long error list inside the dialog.
      JTextArea textArea = new JTextArea(  msg, 20, 50);
      JScrollPane scrollPanel = new JScrollPane(  textArea,  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
      scrollPanel.setMinimumSize( new Dimension( 600, 600 ) );
      JOptionPane.showMessageDialog( app, scrollPanel, "Error", JOptionPane.ERROR_MESSAGE );

  }

  public void abort()
  {
    // Sets the flag first so the polling thread stops, then runs kill_stats_mpi with the machines
    // file; any failure of that command is ignored, and the controls are reset anyway.
    isAbort = true;
    try {
        String tomoHome = Preferences.getPrefHome();
        String execStr = tomoHome + "/cluster/kill_stats_mpi "+java.lang.System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";
        Runtime rt = Runtime.getRuntime();
        rt.exec(execStr);
    } catch (Exception e) { };

     app.statusBar.setText( "");
     app.statusBar.setProgressValue( 0 );
     app.action.setButtonEnabled( true, true, false, true );
  }


   public void closeWindow()
   {
    // Only stops polling and messages; unlike abort it sends no kill command, so the job keeps
    // running after the dialog closes.
    isAbort = true;
   }


}
