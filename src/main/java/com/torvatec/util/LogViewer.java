package com.torvatec.util;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * A log file can be opened if it is not a null pointer. The file must be
 * opened in an external window. This class uses a thread that retries once
 * a second for a limited number of times before giving up.
 */
public class LogViewer {
	
  /**
   * A null or empty name gets a warning and no thread is started.
   */
  public static void viewLog(String logFile, boolean dynamic) {
  	if(logFile==null || logFile.length()==0) {
  		JOptionPane.showMessageDialog(null,"Null log file can not be opened.","Warning",JOptionPane.WARNING_MESSAGE);
  		return; 
  	} 
	
	LogThread thread = new LogThread(logFile,dynamic);
	thread.start();
  }
  
  
  static class LogThread extends Thread {
	String logFile;
	boolean dynamic;
	
	LogThread(String logFile, boolean dynamic) {
  	this.logFile = logFile;
		this.dynamic = dynamic;
	}
	@Override
	public void run() {
    File f = new File(logFile);
    // Starting at -1 gives 21 checks about one second apart, so the file has roughly 21 seconds to
    // appear.
    int repeatCount = -1;
    do {
  		if(f.exists() && f.isFile() && f.canRead()) {
        // tail -f keeps following a log that is still being written; more shows it once.
        String[] command = dynamic
        	? new String[] {"xterm", "+hold", "-sb", "-rightbar", "-si", "-title", logFile, "-e", "tail", "-f", logFile}
        	: new String[] {"xterm", "+hold", "-sb", "-rightbar", "-si", "-title", logFile, "-e", "more", logFile};
                try {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec(command);
                }
                catch(Exception ex) {
                        JOptionPane.showMessageDialog(null,logFile+" can not be opened.","Warning",JOptionPane.WARNING_MESSAGE); 
                }	
  			// Returns after one launch attempt, whether or not exec succeeded.
  			return;		
  		}
  		else try{			
  			f = new File(logFile);
  			Thread.sleep(1000);
  		} catch(Exception ex){}
    } while(++repeatCount<20);
	JOptionPane.showMessageDialog(null,logFile+" is not ready yet. Open it up later.","Warning",JOptionPane.WARNING_MESSAGE); 
  }

  }//end Class LogThread
  
}
