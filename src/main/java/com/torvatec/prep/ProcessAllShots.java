/*
 * Launches an external prep_mpi run for the project in the background and follows it until it
 * ends. The constructor copies settings from the view and starts RunTask, which removes the old
 * log and counter file, writes a one-line run script, runs it and then starts
 * RunCheckInformationTask. That second thread polls the counter file every twenty seconds, passes
 * progress to the view and stops on the success or failure code, then resets the toolbar and sets
 * completed. abort and closeWindow set isAbort, which the polling loop checks after each sleep and
 * each read; abort also starts a kill command first.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.util.TorvaTecConfiguration;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessAllShots
{
    /**
     * Supplies the project document, process settings, toolbar and status bar, and is read and
     * updated from both worker threads.
     */
    private prepView _view = null;
    
    private String _prjName = null;
    private String _tomoHome = null;
    /**
     * Set by RunTask before the script runs, so getLogFile returns null if it is called right
     * after the constructor.
     */
    private String _log = null;
    
    
    /**
     * CPUs per machine-file line, multiplied into the mpirun process count.
     */
    private int _numCPU = 1;
    
    /**
     * Written by abort or closeWindow on the caller's thread and read by the polling thread;
     * volatile makes that write visible to the loop.
     */
    private volatile boolean isAbort ; 
    
    /**
     * Set by the polling thread once checkInformation returns, whether it ended in success,
     * failure, abort or an exception.
     */
    private boolean completed = false;
    /**
     * Copied from the process settings when the run starts; only the value 1 makes a successful
     * run refresh the prep SEGY view and fire PREP_APPLY_OK.
     */
    private int outputFileFlag = 1;
    
    public ProcessAllShots ( prepView view )
    {
        
        _view = view;
        _prjName = view.doc.mainProjectFileName;
        
        _numCPU = view.processType.cpuCount;

        _tomoHome = Preferences.getUserHome();      
        
        
        _view.statusUpdate(" Wait, Processing SEGY traces...");
        
        isAbort = false;
        
        // The work starts here, so the constructor returns while the launch is still being set up.
        new RunTask ().start();
    }
    
    
    public String getLogFile() 
    {
        return _log;
    }

    /**
     * The log path is the project path up to the first dot of its file name, plus "_prep.log".
     * For example, "/data/p1.prj" gives "/data/p1_prep.log". Dots in directory names are kept.
     */
    static String logFileName(String prjName)
    {
        int sep = Math.max(prjName.lastIndexOf('/'), prjName.lastIndexOf('\\'));
        int dot = prjName.indexOf('.', sep + 1);
        return (dot >= 0 ? prjName.substring(0, dot) : prjName)+"_prep"+".log";
    }

    private class RunTask extends Thread
    {
        public void run()
        {
            Runtime rt = Runtime.getRuntime();
            
            try
            {             
                String lfl = logFileName(_prjName);
                _log = lfl;
                
                File logf=new File(lfl);
                // A log left from an earlier run is removed so that errorMsg cannot pick up its
                // ERROR lines; if the delete fails, this is only printed and the run goes on.
                boolean delrs = true;
                if(logf.exists())
                { 
                   delrs = logf.delete();
                }
                if(delrs == false) System.out.println("File "+lfl+"can not be deleted.");
                String infoFileName = _view.doc.getFileName(_view.processType.outSegyFileName, "_counter.txt");
                File infoFile = new File(infoFileName);
                // Removing the old counter file keeps the polling thread from reading a -1 or -2
                // left by a previous run and stopping at once.
                if (infoFile.exists())  infoFile.delete();
                outputFileFlag = _view.processType.outputFileFlag;                         
            
                // The Windows branch runs prep_mpi.exe directly, without mpirun, through a batch
                // file in the project file's directory; every other system goes through mpirun and
                // a shell script.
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
                    
                    
                    // The process handle is not kept; progress is tracked only through the counter
                    // file, never by waiting on the process.
                    rt.exec(runScriptStr);
                }
                else
                {
                    String machines = FileNameManager.MachineFile;
                    FileReader fr = new FileReader(machines);
                    BufferedReader br = new BufferedReader(fr);
                    String line = null;
                    
                    // Adds _numCPU for every line of the machine file, blank lines included; for
                    // example 3 lines with 4 CPUs gives -np 12, and an empty file gives -np 0.
                    int count=0;
                    while( (line = br.readLine()) != null)
                    {
                        count += _numCPU;
                    }
                    
                    br.close();
                    fr.close();
                    
                    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                    String mpiFlag = config.getProperty("MPIFLAG");
                    
                    // The LD_LIBRARY_PATH export is always added, and a configured MPIFLAG is kept
                    // in front of it; getPrefHome is joined to "dlls" with no separator, so it
                    // must end in one.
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
                       
                    // Both stdout and stderr go to the log, because errorMsg later scans the log
                    // for ERROR lines.
                    // The paths are quoted, so a space in them does not split the command.
                    String migStr = "\"" + _tomoHome + "/cluster/mpich/bin/mpirun\" " 
                        + mpiFlag + " -np " + count + " " + "-machinefile \"" + machines + "\" \""
                        + _tomoHome + "/cluster/prep_mpi\" \"" + _prjName + "\" \"" + _tomoHome + "\""
                        + " > \"" + lfl + "\" 2>&1";
                    
                    String runScriptStr = new File(_prjName).getParent() + "/prep_runScript";
                    
                    FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
                    PrintWriter scriptWriter = new PrintWriter(scriptStream);
                    
                    scriptWriter.println(migStr);
                    scriptWriter.close();
                    scriptStream.close(); 
                                        
                    // chmod is started but not waited for; the script is run through sh below, and
                    // sh does not need the execute bit.
                    rt.exec("chmod 755 " + runScriptStr);
                                                                        
                    // Giving sh and the path as separate array elements keeps a script path that
                    // contains spaces in one piece.
                    rt.exec(new String[] { "sh", runScriptStr });
                }    
                
                // Polling runs on its own thread so that this thread can go on to open the log
                // viewer.
                RunCheckInformationTask task = new RunCheckInformationTask();
                task.start();
                
                if (FileNameManager.osName != "window") LogViewer.viewLog(lfl, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                
                _view.toolBar.getDatumingButton().setText("Apply");
                _view.toolBar.onOff_AllButton2(true);
                
                String msg = e.getMessage();
                Frame frame = JOptionPane.getFrameForComponent(_view);
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    
    /**
     * Runs the polling loop, then clears the status bar and restores the toolbar whatever the
     * outcome; the receiver and offset buttons always end up disabled.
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
            _view.toolBar.getDatumingButton().setText("Apply");
            _view.toolBar.onOff_AllButton2(true);
            _view.toolBar.receiverButton.setEnabled(false);
            _view.toolBar.offsetButton.setEnabled(false);            
        }      
    }
    
    
    /**
     * Sleeps before each check, so the first check comes twenty seconds after the start. Only the
     * first line is read; a missing or empty file just means another round. For example, "0.35"
     * gives statusUpdate(0.35f), and "-1" calls successMsg. A line that is not a number throws
     * NumberFormatException, which the outer catch turns into the end of polling.
     */
    private void checkInformation()
    {           
        String infoFileName = _view.doc.getFileName(_view.processType.outSegyFileName, "_counter.txt");
        File infoFile = new File(infoFileName);
                        
        try
        {            
            while(!isAbort)
            {
                // An interrupted sleep is ignored and the loop goes straight on to the abort
                // check.
                try { Thread.sleep(20000); } catch(Exception e){}
                
                if (isAbort) return;
                
                if (infoFile.exists() && infoFile.length() != 0)
                {
                    BufferedReader reader = new BufferedReader(new FileReader(infoFile));
                    String line = reader.readLine();                    
                    reader.close();
                    
                    // Checked again after the read so that an abort during the read stops the loop
                    // before the view is touched.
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

            _view.toolBar.getDatumingButton().setText("Apply");
            _view.toolBar.onOff_AllButton2(true);
        }        
    }
    
   
    /**
     * The history file is written first. The modal dialog blocks the polling thread, so completed
     * is set and the toolbar is reset only after the user closes it.
     */
    private void successMsg()
    {    
        saveHisFile();

        if( outputFileFlag == 1 )
        {
            _view.updatePrepSegy();
            _view.firePropertyChange("PREP_APPLY_OK");
        }
                
        Frame frame = JOptionPane.getFrameForComponent(_view);
        String msg = "Processes have been completed.";
        JOptionPane.showMessageDialog(frame, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
    }
    
    
    /**
     * Collects every trimmed log line that contains "ERROR" (case-sensitive) and shows them in a
     * scrollable 20 by 50 text area; if the log cannot be read or has no such line, "Unknown
     * Error" is shown.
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

        }           
        catch (Exception e)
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
    
    /**
     * Starts tskill on Windows, or the cluster kill script with the machine file elsewhere,
     * without waiting for it; isAbort is set in finally, so polling stops even if exec throws.
     */
    public void abort()
    {
        try 
        {
            Runtime rt = Runtime.getRuntime();
            
            if(FileNameManager.osName == "window")
            {
                String execStr = "tskill prep_mpi /a /v";
                rt.exec(execStr);
            }
            else
            {   
                String execStr = _tomoHome + "/cluster/kill_prep_mpi " + FileNameManager.MachineFile;
                rt.exec(execStr);
            }
        }
        catch (Exception e) { com.torvatec.util.Debug.printStackTrace(e); }
        finally
        {
            isAbort = true;
        }
    }
    
    /**
     * Stops only the polling thread; the external process keeps running.
     */
    public void closeWindow()
    {
        isAbort = true;
    }
    
    /**
     * Writes a GeoThrustHistory XML file with the .hst name of the output SEGY, holding the
     * project name, module PREP, the parent history file, the input, the parameters log and the
     * output. Returns without writing if there is no output name or no .hst name, and shows a
     * dialog if the save fails.
     */
    private void saveHisFile()
    {
        String output = _view.processType.outSegyFileName; 
        if (output == null) return ;
        
        String xmlFile = FileNameManager.getFileName( output, ".hst");
        if (xmlFile == null) return;
        
        Document xdoc = XmlUtility.createXMLDocument();
        
        Element rootEle = xdoc.createElement("GeoThrustHistory");
        xdoc.appendChild(rootEle);
            
            String value = FileNameManager.projectName;
            // A missing project name is stored as the text "null".
            if (value == null) value = "null";
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);
           
            value = "PREP";
            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
           
            rootEle.appendChild(fieldEle);
            
            String parent = FileNameManager.getFileName(_view.doc.segyFileName, ".hst");
            fieldEle = xdoc.createElement("parent");
            XmlUtility.appendTextNode(fieldEle, "Name", parent, xdoc);
            rootEle.appendChild(fieldEle);
            
            String input = _view.doc.segyFileName;
            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
            rootEle.appendChild(fieldEle);
            
            // fieldEle still points to the input element here, so Parameters is nested inside
            // input rather than under the root.
            String parameters = _view.doc.getFileName(_view.processType.outSegyFileName, ".log");
            Element subfieldEle = xdoc.createElement("Parameters");
            XmlUtility.appendTextNode(subfieldEle, "Name", parameters, xdoc);
            fieldEle.appendChild(subfieldEle);
            
            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
            rootEle.appendChild(fieldEle);

            try { XmlUtility.saveXMLDocument(xdoc, xmlFile);} 
            catch(Exception e) 
            { 
                JOptionPane.showMessageDialog(_view, "Can not save to "+xmlFile);
            } 
    }
}
