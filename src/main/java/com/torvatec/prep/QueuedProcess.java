/*
 * Submits a prep_mpi run to a batch job scheduler, or on Windows runs it directly, and follows its
 * progress through the same counter-file protocol as ProcessAllShots. RunTask removes the old log
 * and counter file, launches the job and starts RunCheckInformationTask. That thread polls the
 * counter file every twenty seconds until it reads the success or failure code, then resets the
 * status bar and toolbar and sets completed. isAbort is set only in the constructor, so polling
 * ends only on a result code or an exception.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerUtil;
import com.torvatec.util.LogViewer;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class QueuedProcess
{
    private prepView _view = null;
    
    private String _prjName = null;
    private String _tomoHome = null;
    private String _log = null;
    
    
    private int _numCPU = 1;
    /**
     * Node count passed to the scheduler when the job is submitted.
     */
    private int _numNodes = 1;
    
    private boolean isAbort ; 
    
    /**
     * Set by the polling thread after checkInformation returns, whatever the outcome.
     */
    private boolean completed = false;
    
    
    public QueuedProcess ( prepView view, int numNodes )
    {
        
        _view = view;
        _prjName = view.doc.projectFileName;
        
        _numCPU = view.processType.cpuCount;
        _numNodes = numNodes;
        
        _tomoHome = Preferences.getUserHome();      
        
        _view.statusUpdate(" Wait, Processes queued to run ...");
        
        isAbort = false;
        
        // The work starts here, so the constructor returns while the job is still being set up.
        new RunTask ().start();
    }
    
    
    public String getLogFile() 
    {
        return _log;
    }

    private class RunTask extends Thread
    {
        public void run()
        {
            Process proc = null;
            Runtime rt = Runtime.getRuntime();
            
            try
            {             
                // Same naming rule as the direct launcher.
                String lfl = ProcessAllShots.logFileName(_prjName);
                _log = lfl;
                
                File logf=new File(lfl);
                boolean delrs = true;
                // A log left from an earlier run is removed so that errorMsg cannot pick up its
                // ERROR lines.
                if(logf.exists())
                { 
                   delrs = logf.delete();
                }
                if(delrs == false) System.out.println("File "+lfl+"can not be deleted.");
                String infoFileName = _view.doc.getFileName(_view.processType.outSegyFileName, "_counter.txt");
                File infoFile = new File(infoFileName);
                // Removing the old counter file keeps a -1 or -2 left by a previous run from
                // ending polling at once.
                if (infoFile.exists())  infoFile.delete();
                              
            
                if(FileNameManager.osName == "window")
                {
                    String mycmd = _tomoHome + "\\cluster\\prep_mpi.exe "
                                   + _prjName + " " + _tomoHome + " > " + lfl;
                                   
                    String runScriptStr = new File(_prjName).getParent() + "\\prep_runScript.bat";
                    
                    FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
                    PrintWriter scriptWriter = new PrintWriter(scriptStream);
                    
                    scriptWriter.println(mycmd);
                    scriptWriter.close();
                    scriptStream.close();
                    
                    
                    proc = rt.exec(runScriptStr);
                }
                else
                {
                    
                    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                    String mpiFlag = config.getProperty("MPIFLAG");
                    
                    if (mpiFlag == null || mpiFlag.length() == 0)
                    {
                        mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
                                + "dlls/lib64:$LD_LIBRARY_PATH";
                    }
                    else
                    {
                        mpiFlag += " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
                                 + "dlls/lib64:$LD_LIBRARY_PATH";
                    }                    
                    
                    // $NUM_NODES and $PBS_NODEFILE are left for the job's shell to expand when the
                    // job runs; stdout and stderr both go to the log that errorMsg scans.
                    String migStr = _tomoHome + "/cluster/mpich/bin/mpirun " 
                        + mpiFlag + " -np $NUM_NODES -machinefile $PBS_NODEFILE "
                        + _tomoHome + "/cluster/prep_mpi " + _prjName + " " + _tomoHome + " > " + lfl + " 2>&1";
                    
                   
                    String tmp = new File(_prjName).getParent();
                    String runScriptStr =tmp + "/runScript_prep";
                    
                    // The script is written into the project file's directory and submitted with
                    // the node and CPU counts.
                    JobSchedulerUtil.createScript ( runScriptStr, migStr, tmp, "prep" );
                    JobSchedulerUtil.submitJob(_numNodes, _numCPU, runScriptStr); 
 
                }    
                
                // Polling starts as soon as the job is submitted; time spent in the queue simply
                // counts as rounds with no counter file.
                RunCheckInformationTask task = new RunCheckInformationTask();
                task.start();
                
                if (FileNameManager.osName != "window") LogViewer.viewLog(lfl, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                
                _view.toolBar.onOff_AllButton(true);
                
                String msg = e.getMessage();
                Frame frame = JOptionPane.getFrameForComponent(_view);
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Runs the polling loop, then clears the status bar and re-enables the Datuming button and the
     * toolbar.
     */
    private class RunCheckInformationTask extends Thread
    {
        public void run()
        {
            checkInformation();
            completed = true;
            
            _view.statusUpdate("");
            _view.statusUpdate(0f);
            
            _view.toolBar.getDatumingButton().setEnabled(true);
            _view.toolBar.onOff_AllButton(true);
        }      
    }
    
    /**
     * Same protocol as the direct launcher: it sleeps twenty seconds, reads the first line, treats
     * a value within 0.001 of -1 as success and of -2 as failure, and shows any other number as
     * progress, so "0.5" gives statusUpdate(0.5f). A missing or empty file just waits another
     * round.
     */
    private void checkInformation()
    {           
        String infoFileName = _view.doc.getFileName(_view.processType.outSegyFileName, "_counter.txt");
        File infoFile = new File(infoFileName);
                        
        try
        {            
            while(!isAbort)
            {
                try { Thread.sleep(20000); } catch(Exception e){}
                
                if (isAbort) return;
                
                if (infoFile.exists() && infoFile.length() != 0)
                {
                    BufferedReader reader = new BufferedReader(new FileReader(infoFile));
                    String line = reader.readLine();
                    reader.close();
                    
                    if (isAbort) return;
                    
                    if (line != null)
                    {
                        line = line.trim();
                        if (line.length() > 0)
                        {
                          float f=Float.parseFloat(line);
                          
                          // The counter file holds the progress, -1 on success or -2 on failure
                          if (Math.abs(f + 1) < 0.001f)
                          {
                              successMsg();
                              return;
                          }
                          else if (Math.abs(f + 2) < 0.001f)
                          {
                              errorMsg();
                              return;
                          }
                          
                          _view.statusUpdate(f);
                          _view.statusUpdate(" Wait, Processing SEGY traces...");
                        }
                    }
                }
            }
        }             
        catch (Exception e) 
        { 
            e.printStackTrace();
            _view.toolBar.onOff_AllButton(true);
        }        
    }
    
   
    /**
     * Always refreshes the prep SEGY view and fires PREP_APPLY_OK, and writes no history file; the
     * modal dialog holds the polling thread until it is closed.
     */
    private void successMsg()
    {    
        _view.updatePrepSegy();
        _view.firePropertyChange("PREP_APPLY_OK");
        
        Frame frame = JOptionPane.getFrameForComponent(_view);
        String msg = "Processes have been completed.";
        JOptionPane.showMessageDialog(frame, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Shows every trimmed log line that contains "ERROR", or "Unknown Error" if there is none or
     * the log cannot be read.
     */
    private void errorMsg()
    {
        String msg="";
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(_log));
            String line;
            while ( (line = reader.readLine()) != null )
            {
                line = line.trim();
                if (line.contains("ERROR")) msg += line + "\n";
            }
           reader.close();


        } catch (Exception e)
        {
            com.torvatec.Debug.printStackTrace(e);
        }
        if (msg.trim().length() == 0)msg = "Unknown Error";
        Frame frame = JOptionPane.getFrameForComponent(_view);
        JTextArea textArea = new JTextArea(msg, 20, 50);
        JScrollPane scrollPanel = new JScrollPane( textArea,      
                                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setMinimumSize(new Dimension(600, 600)); 
        JOptionPane.showMessageDialog(frame, scrollPanel, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    
    public boolean isCompleted() { return completed; }
}
