/*
 * Swing dialog that gathers input and output SEG-Y names, up to three header sort keys, a local
 * working directory, cores per node and memory, then runs an external MPI sort program. Apply
 * validates the form in isComplete and starts a RunTask thread. That thread writes a one-line
 * shell script that calls mpirun with the node list kept in the user's home directory, runs it,
 * and polls the redirected log for "Master saved: N%" lines to drive the status bar. Abort runs a
 * cluster kill script and sets the shared abort flag, which ends the polling loop. The Apply and
 * Abort buttons are toggled while a run is active.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class SortSegyDialog extends JDialog {

    /**
     * Holds the Apply, Close and Abort buttons; the handlers set up in init tie Ok to apply,
     * Cancel to cancel and the button reached by getresetButton to abort.
     */
    private ActionPanel actionPanel;
    private StatusBar statusBar;
    private InputPanel input;
    private String inFileName;
    private String outFileName;
    /**
     * Set by abort() on the event thread and cleared and read by RunTask; a true value stops its
     * progress polling.
     */
    private boolean abort;
    
    public SortSegyDialog(Frame frame) {
        // The dialog is non-modal, so the owner frame stays usable while a sort runs.
        super(frame, false);
        setTitle("Sort SEGY File");
        init();
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);
        
        input = new InputPanel();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        
        contentLayout.setConstraints(input, c);
        contentPane.add(input);
        
        actionPanel = new ActionPanel("Apply", "Close", "Abort");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);

        contentLayout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    apply();
            }
        };

        actionPanel.getOkButton().addActionListener(l);
        
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };

        actionPanel.getCancelButton().addActionListener(l);
        
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                abort();
            }
        };

        actionPanel.getresetButton().addActionListener(l);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);

        contentLayout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    private String getInFileName() {
        return input.getInFile();
    }

    private String getOutFileName() {
        return input.getOutFile();
    }

    private void cancel() {
        setVisible(false);
        dispose();
    }
    
    /**
     * The kill script gets the node file path as its argument in a single command string. Any
     * failure is only printed, and the abort flag is set either way.
     */
    private void abort() {
	try
	{
	    Runtime rt = Runtime.getRuntime();
	    String machines = System.getProperty("user.home")+"/.torvatec/machines.txt";
	    String execStr = System.getProperty("user.dir")+"/cluster/kill_SortSegyFile_mpi "+machines;
	    rt.exec(execStr);
	    System.out.println(execStr);
	} catch(Exception e) {Debug.printStackTrace(e);}

    	abort = true;
    }
    
    /**
     * Checks run in this order: both file names present, names differ ignoring case, working
     * directory set, then a primary key that parses to a positive offset and byte code. The file
     * names it stores in fields are the ones RunTask later reads.
     */
    private boolean isComplete() {
        this.inFileName = getInFileName();
        this.outFileName = getOutFileName();
        if (this.inFileName==null || this.outFileName==null) {
            String msg = "The input/ouput file is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (this.inFileName.equalsIgnoreCase(this.outFileName)) {
            String msg = "The input and output file names are same.";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
		}
        
        String dir = input.workingPanel.getFileName();
    	if (dir == null)
    	{
            String msg = "Working directory is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
    	}
    	
    	File file = new File(this.outFileName);
    	// The existing output file is deleted here, before the key fields are checked, so a
    	// rejection below still leaves it removed.
    	if (file.exists())
    		file.delete();
    	
    	try
    	{
	        // A blank or non-numeric entry throws NumberFormatException and gets the same message
	        // as a non-positive value.
	        int shotid =  Integer.parseInt(input.firstOffset.getText());
	        int sbyte = Integer.parseInt(input.firstByte.getText());
	        if (shotid<=0 || sbyte<=0)
	        {
	            String msg = "Must set primary oder to be sorted";
	            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
    	}catch(Exception e)
    	{
            String msg = "Must set primary oder to be sorted";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
    	}
        
        return true;
    }
    
    /**
     * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so a'b becomes 'a'\''b' and the shell sees one literal word.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Runs on the event thread, so the long-running work goes to a separate thread and the dialog
     * stays responsive.
     */
    private void apply() {
        if (!isComplete())
            return;
        (new RunTask()).start();
        
    }
    
    /**
     * Waits for the info file to appear and reads it up to the "Finished" line.
     */
    private int checkSortProcessEnd(String infoFileName) {
        // Polls every 5 seconds until the file exists, waits one more second, then reads lines up
        // to one starting with "Finished" or end of file. result is never changed, so 0 is
        // returned.
        File infoFile = new File(infoFileName);
        int result = 0;
        try {
            do {
                Thread.sleep(5000);
            } while (!infoFile.exists());
            Thread.sleep(1000);
            BufferedReader reader = new BufferedReader(new FileReader(infoFile));
            String line = reader.readLine();
            while (line!=null) {
                if (line.trim().startsWith("Finished")) {
                    break;
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Polls every second until the log exists, then reads it whole. A line such as "Master saved:
     * 42 %" yields the text between the first ':' and the first '%', here 42, and sets progress to
     * 0.42. The last such line wins, and 0 is returned if none is found. An interrupt restores the
     * thread's interrupt flag.
     */
    private int checkSortProcess(String infoFileName) {
        File infoFile = new File(infoFileName);
        int result = 0;
        try {
            do {
                Thread.sleep(1000);
            } while (!infoFile.exists());
            Thread.sleep(1000);
            BufferedReader reader = new BufferedReader(new FileReader(infoFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("Master saved:")) {
                	result = Integer.parseInt(
                    line.substring(line.indexOf(":")+1,line.indexOf("%")).trim());
                	statusBar.setProgressValue(result/100.f);
                }
            }
            reader.close();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Writes and runs the MPI sort script and tracks its progress.
     */
    private class RunTask extends Thread {
        public void run() {
            // Offsets are converted to 0-based here for the external program. The secondary and
            // tertiary keys are optional and stay -1 when unparsable. A failure stops the later
            // assignments too, so a blank secondary also leaves the tertiary at -1.
            int shotid =  Integer.parseInt(input.firstOffset.getText())-1;
            int sbyte = Integer.parseInt(input.firstByte.getText());
            int recid = -1;
            int rbyte = -1;
            int thiid = -1;
            int tbyte = -1;
            try
            {
                recid =  Integer.parseInt(input.secondOffset.getText().trim())-1;
            	rbyte = Integer.parseInt(input.secondByte.getText());
                thiid =  Integer.parseInt(input.terOffset.getText().trim())-1;
            	tbyte = Integer.parseInt(input.terByte.getText());
            }catch(Exception e){}
            
            try
            {
                String tomoHome = System.getProperty("user.dir");
                // The script is written next to the output file.
                String tmp = new File(outFileName).getParent()+"/runScript_Sort.sh";
                Runtime rt = Runtime.getRuntime();
                String dir = input.workingPanel.getFileName();

                String logName = FileNameManager.getFileName(outFileName, ".log");
                //Nodes file name is available
                String machines = System.getProperty("user.home")+"/.torvatec/machines.txt";
                // Without a node file the run stops here; the finally block below still runs and
                // resets the buttons.
                if (!new File(machines).exists())
                {
                	JOptionPane.showMessageDialog(actionPanel, "Please select nodes");
                   	return;
                }

                String memMB =  input.memField.getText().trim();
                // The process count is the number of lines in the node file times the cores per
                // node, so 3 lines with 2 cores give -np 6.
                int numCPU = Integer.parseInt(input.cpusField.getText().trim());
                FileReader fr = new FileReader(machines);
                BufferedReader br = new BufferedReader(fr);
                String node = null;
                int reply = 0;
                int nodes = 0;

                node = br.readLine();
                while (node != null)
                {
                	nodes += numCPU;
                	node = br.readLine();
                }
                
                br.close();
                fr.close();

                //disable the button
                actionPanel.getOkButton().setEnabled(false);
                actionPanel.getresetButton().setEnabled(true);
                abort = false;
                
        	    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
        	    String mpiFlag = config.getProperty("MPIFLAG");
        	    // The configured MPIFLAG, if any, is extended with mpirun's -x option, which
        	    // exports LD_LIBRARY_PATH to the remote processes with the bundled lib64 directory
        	    // prepended.
        	    if (mpiFlag != null && mpiFlag.length() != 0)
        	    {
        	    	mpiFlag += (" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH");
        	    }
        	    else
        	    	mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";

        		String migStr = tomoHome+"/cluster/openmpi/bin/mpirun "+mpiFlag+" -np "+nodes+" "+
                "-machinefile "+ shellQuote(machines)+" "+
                tomoHome+"/cluster/SortSegyFile_mpi "+
                "-infile "+ shellQuote(inFileName) +
                " -outfile "+ shellQuote(outFileName)+
                " -workdir "+ shellQuote(dir)+
                " -offset1 " + shotid+
                " -byte1 " + sbyte+
                " -offset2 " + recid+
                " -byte2 " + rbyte;
        		// The tertiary key is passed only when thiid is positive, which means an entered
        		// offset of 2 or more; an offset of 1 gives 0 and is left out.
        		if (thiid > 0)
        			migStr += " -offset3 "+thiid+" -byte3 "+tbyte;
        		// Standard output and error both go to the log that checkSortProcess polls.
        		migStr += (" -memory "+shellQuote(memMB) + 
                " > " + shellQuote(logName) + " 2>&1");
                
                //write the script
                PrintWriter scriptWriter = new PrintWriter(new FileOutputStream(tmp));
                scriptWriter.println(migStr);
                scriptWriter.close();
                // Runtime.exec does not wait for the process, so chmod and the script may still be
                // running when polling starts.
                rt.exec(new String[] {"chmod", "755", tmp});//make sure the scriptFile is executable!
        		
                rt.exec(new String[] {"sh", tmp});

                //Run
	            statusBar.setText("Sorting ...");
                int result;
                
                // Each pass rereads the whole log from the start; the loop ends once the reported
                // value is 100 or abort has been set.
                do {
                    result = checkSortProcess(logName);
                    statusBar.setProgressValue(result);
                }while(result!=100 && abort==false);
                
                
	            statusBar.setText("Writing Log...");
                if (abort == true)
                {
                    statusBar.setText("Abort");
                }
                else
                {
                	// On a normal finish, the completion message waits for a "Finished" line in
                	// the _sort.log file.
                	checkSortProcessEnd( FileNameManager.getFileName(outFileName, "_sort.log"));
                    JOptionPane.showMessageDialog(statusBar, "Sorting SEGY has been finished", "Info", JOptionPane.INFORMATION_MESSAGE);
                }
            }catch(Exception ex) {
                // Any failure, such as a non-numeric cores field, is shown to the user with its
                // message.
                JOptionPane.showMessageDialog(statusBar, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }finally {
                // Runs on every exit path, including the early return above, and returns the
                // buttons to their idle state.
                statusBar.setText("");
                statusBar.setProgressValue(0);
                actionPanel.getOkButton().setEnabled(true);
                actionPanel.getresetButton().setEnabled(false);
            }
        }
    }
        
    /**
     * Its fields are package-private and read directly by the dialog's validation and by RunTask.
     */
    class InputPanel extends JPanel {
        FilePanel inFile;
        FilePanel outFile;
        FilePanel workingPanel;
        JTextField firstOffset;
        JTextField secondOffset;
        JTextField terOffset;
        JTextField firstByte;
        JTextField secondByte;
        JTextField terByte;
        Field cpusField;
        Field memField;

        public InputPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            int row = 0;

            inFile = new FilePanel("Input SEGY File", "Input SEGY File", FilePanel.LOAD, true, "*.sgy");
            inFile.setColumns(36);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;

            layout.setConstraints(inFile, c);
            add(inFile);

            outFile = new FilePanel("Output SEGY File", "Output SEGY File", FilePanel.SAVE, true, "*.sgy");
            outFile.setColumns(36);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 0, 0, 0);

            layout.setConstraints(outFile, c);
            add(outFile);
            
            //panel1
            firstOffset = new JTextField();
            // Offsets start blank so the user must choose a primary key; byte codes default to 4.
            firstOffset.setText("");
            firstOffset.setColumns(3);
            firstByte = new JTextField("4");
            firstByte.setColumns(3);
            
            secondOffset = new JTextField();
            secondOffset.setText("");
            secondOffset.setColumns(3);
            secondByte = new JTextField("4");
            secondByte.setColumns(3);
            
            terOffset = new JTextField();
            terOffset.setText("");
            terOffset.setColumns(3);
            terByte = new JTextField("4");
            terByte.setColumns(3);
            
            JButton viewButton = new JButton("View Header");
            
            // The grid below is 3 rows by 6 columns, so every row must add exactly six components;
            // empty labels fill the last cell of the second and third rows.
            JPanel orderPanel = new JPanel(new SpringLayout());

            orderPanel.add(new JLabel("Primary Output Order:"));
            orderPanel.add(new JLabel("    Trace Header "));
            orderPanel.add(firstOffset);
            orderPanel.add(new JLabel("   Byte "));
            orderPanel.add(firstByte);
            orderPanel.add(viewButton);

            orderPanel.add(new JLabel("Secondary Output Order*:"));
            orderPanel.add(new JLabel("    Trace Header "));
            orderPanel.add(secondOffset);
            orderPanel.add(new JLabel("   Byte "));
            orderPanel.add(secondByte);
            orderPanel.add(new JLabel());

            orderPanel.add(new JLabel("Tertiary Output Order*:"));
            orderPanel.add(new JLabel("    Trace Header "));
            orderPanel.add(terOffset);
            orderPanel.add(new JLabel("   Byte "));
            orderPanel.add(terByte);
            orderPanel.add(new JLabel());

            
            //Lay out the panel
            SpringUtilities.makeCompactGrid(orderPanel,
            		3, 6,        //rows, cols
                    3, 3,        //initX, initY
                    3, 3);       //xPad, yPad
            
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 0, 0, 0);
            layout.setConstraints(orderPanel, c);
            add(orderPanel);
            
            
            //Listen for action on the viewHeader button
            viewButton.addActionListener(new ActionListener() {
                // Opens the header analysis window on whatever input file name is currently
                // entered.
                public void actionPerformed(ActionEvent event) {
                    SEGYHeaderAnalysisFrame.createApp2
                    (JOptionPane.getFrameForComponent(InputPanel.this.getParent()), InputPanel.this.inFile.getFileName());
                }
            });
            
            
            workingPanel = new FilePanel("Local Disk Directory for Parallel Computation ", "Local Disk Directory  ", FilePanel.SAVE, true, true);
            workingPanel.setColumns(36);
            // Pre-fills the working directory when one has already been set for the cluster.
            String wdir = SetWorkingDirectoryDialog.getClusterLocalDir();
            if (wdir != null)
            	workingPanel.setFileName(wdir);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 0, 0, 10);

            layout.setConstraints(workingPanel, c);
            add(workingPanel);
            
            
            JButton bt = new JButton("Select Nodes");
            c.gridx = 0;
            // row is not advanced here, so the node button, the cores field and the memory field
            // share one row, kept apart by left insets of 0, 150 and 320.
            c.gridy = row;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 0, 0, 10);

            layout.setConstraints(bt, c);
            add(bt);

            //Listen for action on the Select Nodes button
            bt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    MachineDialog dl = new MachineDialog
                    (JOptionPane.getFrameForComponent(InputPanel.this.getParent()),
                    		 System.getProperty("user.home")+"/.torvatec/machines.txt");

                    dl.setVisible(true);
                }
            });

            cpusField = new Field("Cores per Node:", null, 0, 0, 100);
            // Defaults of 2 cores per node and 2000 MB of memory are sent to the sort program
            // unless changed.
            cpusField.setText("2");
            cpusField.setColumns(3);
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 150, 0, 10);
            layout.setConstraints(cpusField, c);
            add(cpusField);

            memField = new Field("Memory (MB):", null, 0, 0, 82);
            memField.setText("2000");
            memField.setColumns(3);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 320, 0, 10);
            layout.setConstraints(memField, c);
            add(memField);
            
        }
        
        private String getInFile() {
            return inFile.getFileName();
        }

        private String getOutFile() {
            return outFile.getFileName();
        }
    }

}
