/*
 * Shows a live load chart for each machine in a cluster, one PerformanceMonitor per host name read
 * from a machine list file. The constructor builds the menu bar, then init loads the host names,
 * lays out the monitors, starts their charts and starts a Query_Task thread. That thread
 * repeatedly calls queryLoadStatus, which runs the "app.shell" command against each host and feeds
 * the parsed CPU, memory or disk figures to that host's chart. The menu and radio buttons change
 * the shared type, sleepAmount and maximumCpu fields while the thread runs, and close stops it by
 * clearing runStatus.
 */
package com.torvatec.format;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class MonitorClusterDialog extends JDialog {
	/**
	 * Fallback host list, used only when FileNameManager.baseAvailableMachineFileName does not
	 * name an existing regular file.
	 */
	private final String machineFileName = Preferences.getPrefHome() +
            "machines.txt";
	/**
	 * Host names in file order; index i here matches monitor[i] and the order of each polling
	 * pass.
	 */
	private ArrayList nodeNameV;
	/**
	 * Current view: 1 is CPU load from uptime, 2 is memory from free, 3 is disk from df. It starts
	 * at 1 to match the preselected CPU button.
	 */
	private int type = 1;
	/**
	 * Polling interval in milliseconds, shared with each monitor; volatile because the polling
	 * thread reads it on every sleep.
	 */
	private volatile long sleepAmount = 10000;
	private int maximumCpu = 2;
	/**
	 * Keeps the polling thread alive; volatile so that a false written by close on the event
	 * thread is seen by the loop.
	 */
	private volatile boolean runStatus;
	
	private PerformanceMonitor monitor[];
	
    public MonitorClusterDialog(Frame parent) {
        // false makes the dialog modeless, so the parent frame stays usable while polling runs.
        super(parent, false);
        setTitle("Cluster Monitor");
        createMenuBar();
        // If the host list cannot be read, init returns early and the dialog shows only the menu
        // bar, with monitor left null.
        init();
        
  	   	WindowListener l = new WindowAdapter() {
  	           public void windowClosing(WindowEvent e) {
  	        	   close();
  	           }
  	   	};
        addWindowListener(l);
    }
    
    private void createMenuBar() {
  	   ActionListener l;
  	   
  	   JMenuBar menuBar = new JMenuBar();
  	   menuBar.setBorderPainted(false);

  	   JMenu fileMenu = new JMenu("File");
  	   menuBar.add(fileMenu);
  	   
  	   JMenuItem item= new JMenuItem("Setup");
   	   fileMenu.add(item);
       l = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      		  setup();
      	  }
       };
       item.addActionListener(l);
       
  	   item= new JMenuItem("Maximum CPU");
   	   fileMenu.add(item);
       l = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      		cpuSetup();
      	  }
       };
       item.addActionListener(l);
       
  	   item= new JMenuItem("Exit");
   	   fileMenu.add(item);
       l = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      		close();
      	  }
       };
       item.addActionListener(l);
       
       menuBar.add(new JLabel("    "));
       
  	   JRadioButton cpuBtn = new JRadioButton("CPU", true);
  	   cpuBtn.setMargin(new Insets(0,0,0,0));
  	   menuBar.add(cpuBtn);
  	   l = new ActionListener() {
	   	  public void actionPerformed(ActionEvent e) {
	   		 cpu();
	   	  }
  	   };
  	   cpuBtn.addActionListener(l);
  	   
       menuBar.add(new JLabel("  "));
  	   JRadioButton memoryBtn= new JRadioButton("MEMORY");
  	   memoryBtn.setMargin(new Insets(0,0,0,0));
   	   menuBar.add(memoryBtn);
       l = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      		  memory();
      	  }
       };
       memoryBtn.addActionListener(l);
       
       menuBar.add(new JLabel("  "));
  	   JRadioButton diskBtn= new JRadioButton("DISK");
  	   diskBtn.setMargin(new Insets(0,0,0,0));
   	   menuBar.add(diskBtn);
       l = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      		disk();
      	  }
       };
       diskBtn.addActionListener(l);

       setJMenuBar(menuBar);  
       
       // The group makes the three view buttons mutually exclusive, so exactly one of cpu, memory
       // or disk is the last one chosen.
       ButtonGroup g= new ButtonGroup();
       g.add(cpuBtn);
       g.add(memoryBtn);
       g.add(diskBtn);  	   
    }
    
    private void close() {
 	   FileNameManager.savedWindowParmeters(this, "MonitorClusterDialog");
 	   this.setVisible(false);
 	   // Clearing this ends the polling loop, but only after its current sleep or node check, so
 	   // one more query may still run.
 	   runStatus = false;
 	   if (monitor != null) {
 		   for (int i = 0; i < monitor.length; i++) {
 			   if (monitor[i] != null) {
 				   monitor[i].surf.stop();
 			   }
 		   }
 	   }
       this.dispose();
    }
    
    private void init() {
 	   if (!getNodeName()) {
 		   return;
 	   }
 	   
 	   // Host list is read before any monitor exists, so monitor always has one entry per host
 	   // name.
 	   int numOfNode = nodeNameV.size();
 	   monitor= new PerformanceMonitor[numOfNode];
 	   
 	   for (int i = 0; i < numOfNode; i++) {
 		   monitor[i]= new PerformanceMonitor((String) nodeNameV.get(i),
				sleepAmount, type);
 	   }
 	   
 	   JPanel mainPanel= new JPanel();
 	   
       JScrollPane scrollPanel = new JScrollPane(mainPanel,
       		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
       		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
       scrollPanel.setPreferredSize(new Dimension(800, 500));
       getContentPane().add(scrollPanel);
       
       // Six rows by two columns; GridLayout derives the columns from the component count when
       // there are more than twelve hosts.
       mainPanel.setLayout(new GridLayout(6, 2));
 	   for (int i = 0; i < numOfNode; i++) {
 		  mainPanel.add(monitor[i]);
 	   }

 	   // Charts are started only after all monitors are added to the panel.
 	   for (int i = 0; i < numOfNode; i++) {
 		  monitor[i].surf.start();
 	   }
 	   
 	   // runStatus must be true before the thread starts, or its loop would exit at once.
 	   runStatus = true;
 	   Query_Task qTask = new Query_Task();
 	   qTask.start();
    }
    
    private boolean getNodeName() {
 	   nodeNameV = new ArrayList();
 	   
 	   try {
 		   FileReader fr;
 	 	   File am = new File(FileNameManager.baseAvailableMachineFileName);
 	 	   // The available-machine file takes priority over machines.txt when it exists as a
 	 	   // regular file.
 	 	   if (am.exists() && am.isFile()) {
 	 		   fr= new FileReader(FileNameManager.baseAvailableMachineFileName);
 	 	   }
 	 	   else
 	            fr= new FileReader(machineFileName);
 	      BufferedReader br= new BufferedReader(fr);
 	      
 	      String line = null;
	      while ((line = br.readLine()) != null) {
	    	  line = line.trim();
	    	  // Trimmed lines of fewer than two characters, including blank lines, are dropped.
	    	  if (line.length() > 1) {
	    		  nodeNameV.add(line);
	    	  }
	      }
	      br.close();
	      fr.close();
 	      
 		  return true;
 	   }
	   catch (Exception e) {
 		  // Any read failure leaves nodeNameV empty or partly filled and makes init skip building
 		  // the monitors.
 		  JOptionPane.showMessageDialog(this, "Error in reading file:" + machineFileName + "\n" + e.getMessage(), "Error",
                  JOptionPane.ERROR_MESSAGE);
 	   }
 	   
 	   return false;
    }
    
    /**
     * Scratch buffers reused on every polling pass by the query thread; data is rewritten for each
     * host before it is handed to that host's chart.
     */
    private byte buf[] = new byte[100];
    private float data[] = new float[3];
    private ArrayList lineV = new ArrayList();
        
    class Query_Task extends Thread {
 	   public void run() {
 		   // runStatus is checked only after each full pass and its sleep, so stopping can lag by
 		   // up to sleepAmount.
 		   while (runStatus) {
 			   queryLoadStatus();
 	           try {
 	               // The interval is reread each time, so a value changed in setup applies from
 	               // the next sleep.
 	               Thread.sleep(sleepAmount);
 	           }
 	           catch (Exception e) {
 	           }
 		   }
 	   }
    }
    
    
    private void queryLoadStatus() {
	   // Each command is built as shell, host name and remote command joined by spaces.
	   String shell = System.getProperty("app.shell");
		   
 	   if (nodeNameV != null) {
 		   for (int i = 0; i < nodeNameV.size(); i++) {
 			   // Lets close stop a pass midway instead of querying the remaining hosts.
 			   if (!runStatus) {
 				   return;
 			   }
 			   
 			  String nodeName = (String) nodeNameV.get(i);
 			  
 			  // type is read per host, so a view switch during a pass makes later hosts use the
 			  // new command.
 			  if (type == 1) {
			      String execStr = shell+ " " + nodeName +
			            " uptime";
			      String loadStr = execWithMsg(execStr);
			      if (loadStr == null) {
			    	  // A failed command turns that host's panel off, and the loop moves to the
			    	  // next host.
			    	  monitor[i].onOffPanel(false);
			    	  continue;
			      }
			      loadStr = loadStr.trim();
			      // Keeps the text after the last colon, then up to the first comma, giving the
			      // first load average. For "10:01:02 up 3 days, 2 users, load average: 0.52,
			      // 0.40, 0.35" this yields " 0.52", which parseFloat reads as 0.52.
			      loadStr = loadStr.substring(loadStr.lastIndexOf(":") + 1);
			      loadStr = loadStr.substring(0, loadStr.indexOf(","));
			      float currentLoad = Float.parseFloat(loadStr);
 			      monitor[i].surf.setCurrentLoad(currentLoad);
 			  }
 			  else if (type == 2) {
 				 String execStr = shell + " " + nodeName + " free -m";
 				 boolean ok = execWithMsg2(execStr, data);
				 if (!ok) {
			    	  monitor[i].onOffPanel(false);
			    	  continue;
				 }
				 monitor[i].surf.setCurrentLoad(data[0], data[1], data[2]);
 			  }
 			  else if (type == 3) {
 				 String execStr = shell + " " + nodeName + " df -h -l";
 				 boolean ok = execWithMsg3(execStr, data);
				 if (!ok) {
			    	  monitor[i].onOffPanel(false);
			    	  continue;
				 }
				 monitor[i].surf.setCurrentLoad(data[0], data[1], data[2]);
 			  }
 		   }
 	   }
    }
     
    /**
   	 * Execute a command and return the leading printable part of its output,
   	 * or null if the command fails
   	 *
   	 * @param execStr Input shell command string
   	 */
   	private String execWithMsg(String execStr) {
   		int i;
   		try {
	   		Runtime rt = Runtime.getRuntime();
	   	   	Process myproc = rt.exec(execStr);
	   	   	BufferedInputStream is = new BufferedInputStream((myproc.getInputStream()));
	   	   	// Only the first 100 bytes of output are read; for uptime that is expected to cover
	   	   	// the single output line.
	   	   	is.read(buf, 0, 100);
	   	   	is.close();
	   	   	
	   	   	try {
	   	   		// The exit code is checked only after waiting, since exitValue needs the process
	   	   		// to have ended.
	   	   		myproc.waitFor();
	   	   	} catch (InterruptedException e) {
	   	   	}
	   	   	
	   	   	int err = myproc.exitValue();
	
	   	   	myproc.destroy();
	   	   	
	   	   	if (err != 0) {
	   	   		return null;
	   	   	}
	   		
	   	   	int slen = 100;
	   	   	// The result is cut at the first byte outside 32..122. If all 100 bytes fall in that
	   	   	// range, slen stays 100 and all of them are kept.
	   	   	for (i = 0; i < 100; i++) {
	   	   		if (buf[i] < 32 || buf[i] > 122) {
	   	   			slen = i;
	   	   			break;
	   	   		}
	   	   	}
	   	   	
	   	   	String result = new String(buf, 0, slen);
	   	   	
			return result;
		} catch (IOException e) {
			Debug.printStackTrace(e);
		}
		
		return null;
   	}
   	
   	// Reads the memory line of "free -m": total into data[2], used into data[0], free into data[1]
   	private boolean execWithMsg2(String execStr, float data[]) {
   		try {
	   		Runtime rt = Runtime.getRuntime();
	   	   	Process myproc = rt.exec(execStr);
	   	   	BufferedReader reader = new BufferedReader(new InputStreamReader(myproc.getInputStream()));
	   	   	// The first line is the column header; the second is the memory row.
	   	   	String line = reader.readLine();
	   	   	line = reader.readLine();
	   	   	reader.close();
	   	   	
	   	   	try {
	   	   		myproc.waitFor();
	   	   	} catch (InterruptedException e) {
	   	   	}
	   	   	
	   	   	int err = myproc.exitValue();
	
	   	   	myproc.destroy();
	   	   	
	   	   	if (err != 0) {
	   	   		return false;
	   	   	}
	   	   	
		      	// The first token is the row label and is skipped; for "Mem: 7976 3120 2048" total
		      	// is 7976, used 3120 and free 2048.
		      	StringTokenizer tokenizer = new StringTokenizer(line);
		      	tokenizer.nextToken();
		      	data[2] = Float.parseFloat(tokenizer.nextToken());
		      	data[0] = Float.parseFloat(tokenizer.nextToken());
		      	data[1] = Float.parseFloat(tokenizer.nextToken());
			
			return true;
		} catch (IOException e) {
			Debug.printStackTrace(e);
		}
		
		return false;
   	}
   	
   	// Sums size, used and available of all "df -h -l" lines in GB into data[2], data[0] and data[1]
   	private boolean execWithMsg3(String execStr, float data[]) {
 		try {
	   		Runtime rt = Runtime.getRuntime();
	   	   	Process myproc = rt.exec(execStr);
	   	   	BufferedReader reader = new BufferedReader(new InputStreamReader(myproc.getInputStream()));
	   	   	// The first line is the df column header and is discarded.
	   	   	String line = reader.readLine();
	   	   	// lineV is reused across calls, so it is emptied before this host's lines are
	   	   	// collected.
	   	   	lineV.clear();
	   	   	while (true) {
	   	   		line = reader.readLine();
	   	   		if (line == null) {
	   	   			break;
	   	   		}
	   	   		
	   	   		lineV.add(line);
	   	   	}
	   	   	reader.close();
	   	   	
	   	   	try {
	   	   		myproc.waitFor();
	   	   	} catch (InterruptedException e) {
	   	   	}
	   	   	
	   	   	int err = myproc.exitValue();
	
	   	   	myproc.destroy();
	   	   	
	   	   	if (err != 0) {
	   	   		return false;
	   	   	}
	   	   	
	      	StringTokenizer tokenizer;
	      	String str;
	      	// Totals are reset because the same data array holds the previous host's values.
	      	data[2] = 0;
	      	data[0] = 0;
	      	data[1] = 0;
	      	for (int i = 0; i < lineV.size(); i++) {
		      	line = (String) lineV.get(i);
		      	tokenizer = new StringTokenizer(line);
		      	// Lines with fewer than three tokens cannot supply size, used and available, so
		      	// they are skipped.
		      	if (tokenizer.countTokens() < 3) {
		      		continue;
		      	}
				str =  tokenizer.nextToken();
				// A first token ending in "G" is taken as the size itself; otherwise it is the
				// filesystem name and the size is the next token.
				if (!str.endsWith("G")) {
					str =  tokenizer.nextToken();
				}
				
				// Sizes in T are multiplied by 1000, G are added as they are, M is divided by 1000
				// and K or anything else by 1000000. For example "/dev/sda1 50G 20G 28G" adds 50, 20 and 28, and "500M" adds
				// 0.5.
				if (str.indexOf("G") > 0 || str.indexOf("g") > 0) {
					// The unit suffix is the last character and is cut off before parsing; the
					// unit letter must not be the first character, since indexOf must be above 0.
					str = str.substring(0, str.length() - 1);
					data[2] += Float.parseFloat(str) ;
				}
				else if (str.indexOf("M") > 0 || str.indexOf("m") > 0) {
					str = str.substring(0, str.length() - 1);
					data[2] += Float.parseFloat(str) / 1000;
				}
				else if (str.indexOf("T") > 0 || str.indexOf("t") > 0) {
					str = str.substring(0, str.length() - 1);
					data[2] += Float.parseFloat(str) * 1000;
				}
				else if (str.indexOf("K") > 0 || str.indexOf("k") > 0) {
					str = str.substring(0, str.length() - 1);
					data[2] += Float.parseFloat(str) / 1000 / 1000;
				}
				else {
					data[2] += Float.parseFloat(str) / 1000 / 1000;
				}
				
		      	// Used size follows, converted by the same unit rules and summed into data[0].
		      	str = tokenizer.nextToken();
				if (str.indexOf("G") > 0 || str.indexOf("g") > 0) {
					str = str.substring(0, str.length() - 1);
					data[0] += Float.parseFloat(str);
				}
				else if (str.indexOf("M") > 0 || str.indexOf("m") > 0) {
					str = str.substring(0, str.length() - 1);
					data[0] += Float.parseFloat(str) / 1000;
				}
				else if (str.indexOf("T") > 0 || str.indexOf("t") > 0) {
					str = str.substring(0, str.length() - 1);
					data[0] += Float.parseFloat(str) * 1000;
				}
				else if (str.indexOf("K") > 0 || str.indexOf("k") > 0) {
					str = str.substring(0, str.length() - 1);
					data[0] += Float.parseFloat(str) / 1000 / 1000;
				}
				else {
					data[0] += Float.parseFloat(str) / 1000 / 1000;
				}
				
				// Available size is the next column, summed into data[1] with the same rules.
				str = tokenizer.nextToken();
				if (str.indexOf("G") > 0 || str.indexOf("g") > 0) {
					str = str.substring(0, str.length() - 1);
					data[1] += Float.parseFloat(str);
				}
				else if (str.indexOf("M") > 0 || str.indexOf("m") > 0) {
					str = str.substring(0, str.length() - 1);
					data[1] += Float.parseFloat(str) / 1000;
				}
				else if (str.indexOf("T") > 0 || str.indexOf("t") > 0) {
					str = str.substring(0, str.length() - 1);
					data[1] += Float.parseFloat(str) * 1000;
				}
				else if (str.indexOf("K") > 0 || str.indexOf("k") > 0) {
					str = str.substring(0, str.length() - 1);
					data[1] += Float.parseFloat(str) / 1000 / 1000;
				}
				else {
					data[1] += Float.parseFloat(str) / 1000 / 1000;
				}
	      	}
			
			return true;
		} catch (IOException e) {
			Debug.printStackTrace(e);
		}
		
		return false;
   	}
   	
   	private void setup() {
   		String r = JOptionPane.showInputDialog(this,
	            "Query Interval (ms)", String.valueOf(sleepAmount));
         if(r != null) {
         try {
        	 long sleepInterval = Long.parseLong(r)   ;
        	 // Monitors are updated only when the interval really changes; a new value takes
        	 // effect in the query thread after its current sleep.
        	 if (sleepAmount != sleepInterval) {
        		 sleepAmount = sleepInterval;
        		 for (int i = 0; monitor != null && i < monitor.length; i++) {
        			 monitor[i].setSleepAmount(sleepInterval);
        		 }
        	 }
         }
         catch(NumberFormatException nfe) {
           JOptionPane.showMessageDialog(this, "Input is invalid.", "Error",
                   JOptionPane.ERROR_MESSAGE);
         }
      }
   	}
   	
   	private void cpuSetup() {
   		String r = JOptionPane.showInputDialog(this,
	            "Maximum CPU", String.valueOf(maximumCpu));
		if(r != null) {
			try {
				maximumCpu = Integer.parseInt(r);
				// maximumCpu only applies to the CPU view. In other views it is stored here and
				// passed on when cpu() switches back.
				if (type == 1) {
					// In the CPU view every monitor is reset with the new maximum at once.
					for (int i = 0; i < monitor.length; i++) {
						monitor[i].setType(type, maximumCpu);
					}
				}
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Input is invalid.", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
         }
   	}
   	
   	private void cpu() {
   		// Choosing the already active view does nothing, which avoids resetting every chart.
   		if (type == 1) {
   			return;
   		}
   		
   		type = 1;
   		
   		// Each monitor gets the CPU type together with maximumCpu; the polling thread switches to
   		// uptime on its next host.
   		for (int i = 0; i < monitor.length; i++) {
			monitor[i].setType(type, maximumCpu);
		}
   	}
   	
   	private void memory() {
   		if (type == 2 || monitor == null) {
   			return;
   		}
   		
   		// The polling thread reads type per host, so memory queries start with the next host in
   		// the current pass.
   		type = 2;
   		
   		for (int i = 0; i < monitor.length; i++) {
			monitor[i].setType(type);
		}
   	}

   	private void disk() {
   		if (type == 3 || monitor == null) {
   			return;
   		}
   		
   		// From here the polling thread runs df for each host and totals the local file systems.
   		type = 3;
   		
   		for (int i = 0; i < monitor.length; i++) {
			monitor[i].setType(type);
		}
   	}
}
