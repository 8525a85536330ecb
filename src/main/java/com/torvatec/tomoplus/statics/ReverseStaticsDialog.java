/*
 * Writes a copy of a statics text file with each static time negated and the coordinates and
 * datums reformatted into fixed columns. Apply calls runStatics, which checks the license and the
 * two file names and then starts a StaticsAppTask thread. That thread reads the header counts,
 * copies the header, and rewrites that many records. When it finishes, it shows an info message on
 * success or the exception text on failure.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.StringFormater;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class ReverseStaticsDialog extends JDialog
{
    /**
     * Used as the parent of every message dialog this class shows.
     */
    private Frame frame;
    private FilePanel inputStaticsPanel;
    private FilePanel outputStaticsPanel;
    private StatusBar statusBar;
    /**
     * Set by isComplete and read by runStatics to explain why the form was rejected.
     */
    private String incompleteReason;
    
    public ReverseStaticsDialog(Frame frame, String inputFile)
    {
        super(frame);
        setTitle("Reverse Statics");
        this.frame = frame;
        init(inputFile);
    }

    private void init(String inputFile)
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(layout);
        
        int row = 0;
        inputStaticsPanel = new FilePanel("Input Statics File",
            "Input Statics File", FilePanel.LOAD, true, "*.sts");
        inputStaticsPanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputStaticsPanel, c);
        getContentPane().add(inputStaticsPanel);
        // An initial file is accepted only when its name ends in ".sts"; any other name leaves the
        // field blank.
        if(inputFile != null && inputFile.endsWith(".sts"))
        {
            inputStaticsPanel.setFileName(inputFile);
        }
        
        outputStaticsPanel = new FilePanel(" Output Reversed Statics File",
            "Output Refraction Residual Statics File", FilePanel.LOAD, true, "*.sts");
        outputStaticsPanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputStaticsPanel, c);
        getContentPane().add(outputStaticsPanel);
        
        JButton runButton = new JButton("Apply");
        runButton.setMnemonic('A');
        c.gridx = 0;
        // row is not advanced, so Close shares this row, and the insets offset the two buttons.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -50, 10, 10);
        layout.setConstraints(runButton, c);
        getContentPane().add(runButton);
        
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                runStatics();
            }
        };
        
        runButton.addActionListener(l);    
        
        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 100, 10, 10);
        layout.setConstraints(closeButton, c);
        getContentPane().add(closeButton);
        
        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        };
        
        closeButton.addActionListener(l);
        
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        getContentPane().add(statusBar);
   }
  
    /**
     * A worker thread that performs the reversal. The listener methods update the status bar when
     * they are called; residualStatics does nothing.
     */
    class StaticsAppTask extends Thread 
      implements restaApp.IterationListener
    {
        public void run()
        {
            String inputStaticsFile = inputStaticsPanel.getFileName();
            String outputStaticsFile = outputStaticsPanel.getFileName();
            DecimalFormat dfxyz = new DecimalFormat();
            dfxyz.setGroupingUsed(false);
            dfxyz.setMaximumFractionDigits(2);
            dfxyz.setMinimumFractionDigits(2);
            DecimalFormat dftime = new DecimalFormat();
            dftime.setGroupingUsed(false);
            dftime.setMaximumFractionDigits(6);
            dftime.setMinimumFractionDigits(6);
            BufferedReader br = null;
            PrintWriter pw = null;
            try
            {
                FileReader fr= new FileReader(inputStaticsFile);
                br = new BufferedReader(fr);
                FileWriter fw = new FileWriter(outputStaticsFile);
                pw = new PrintWriter(fw);
                // Token 0 is the shot count and token 1 the receiver count; exactly
                // nShots+nReceivers further lines are read, and fewer lines end in an exception.
                String line = br.readLine().trim();
                String tokens[] = line.split("\\s+");
                pw.println(line);
                int nShots = Integer.parseInt(tokens[0]);
                int nReceivers = Integer.parseInt(tokens[1]);
                StringBuffer sb;
                for(int i=0; i < (nShots+nReceivers); i++)
                {
                    line = br.readLine().trim();
                    tokens = line.split("\\s+");
                    // Token 0 is copied as text, while tokens 1 and 2 are parsed and written with
                    // two decimals at columns 25 and 35.
                    sb = StringFormater.createBuffer(10, String.valueOf(tokens[0]),true);
                    StringFormater.addString(sb,25,dfxyz.format(Float.parseFloat(tokens[1])),true);

                    float z = Float.parseFloat(tokens[2]);
                    StringFormater.addString(sb,35,dfxyz.format(z),true);

                    // The reversal itself: token 3 is negated and written with six decimals, so
                    // 0.012345 becomes -0.012345.
                    StringFormater.addString(sb,50,dftime.format(- Float.parseFloat(tokens[3])),true);
                    // Datums are copied only when a line has exactly six tokens. Lines with any
                    // other count get -z for both datums, so z 85.5 gives -85.50.
                    if(tokens.length == 6)
                    {
                        StringFormater.addString(sb,65,dfxyz.format(Float.parseFloat(tokens[4])),true);
                        StringFormater.addString(sb,80,dfxyz.format(Float.parseFloat(tokens[5])),true);
                    }
                    else
                    {
                        StringFormater.addString(sb,65, dfxyz.format(-z), true);
                        StringFormater.addString(sb,80, dfxyz.format(-z), true);
                    }
                    pw.println(sb.toString());
                }
            }
            catch(Exception ex)
            {
                // A failure shows only the exception message and resets the bar. The return skips
                // the completion message, but the finally block still closes both files.
                JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
                statusBar.setProgressValue(0);
                return;
            } 
            finally
            {
                Debug.closeQuietly(pw);
                Debug.closeQuietly(br);
            }
            // all done
            statusBar.setProgressValue(0);
            String msg = "Reversing statics has been finished";
            JOptionPane.showMessageDialog(frame, msg, "Info",
                         JOptionPane.INFORMATION_MESSAGE);
      }
      /**
       * Sets the bar to iter/Max, so 3 of 12 gives 0.25 and Max 0 gives NaN or Infinity.
       */
      public void iterationComplete(int iter, int Max)
      {
        float v = (float)iter / (float)Max;
        statusBar.setProgressValue(v);
      }
      public void residualStatics(int iter, int Max, int mode)
      {
      }

    }
  
    /**
     * Only checks that each name is non-null and non-empty, input first. incompleteReason is set
     * before each check so that it names the field that failed.
     */
    public boolean isComplete()
    {
        incompleteReason = "Input statics file is not complete.";
        if((inputStaticsPanel.getFileName() == null) ||
            (inputStaticsPanel.getFileName().length() == 0))
        {
            return false;
        }

        incompleteReason = "Output Statics File is not complete.";

        if((outputStaticsPanel.getFileName() == null) ||
            (outputStaticsPanel.getFileName().length() == 0))
        {
            return false;
        }
        return true;
    }

    /**
     * LicenseMgr.validateLicense is called only when getKey returns 1, and the completion check
     * follows whatever that call does.
     */
    public void runStatics()
    {
        if (LicenseMgr.getKey() == 1)
        {
            LicenseMgr.validateLicense();
        }

        if(!isComplete())
        {
            String msg = "Unable to run, form is incomplete.\n"+ incompleteReason;
            JOptionPane.showMessageDialog(frame, msg, 
              "Error", JOptionPane.ERROR_MESSAGE);
            return;        
        }
        start();
    }
    
    /**
     * Each Apply press creates and starts a new StaticsAppTask; the Apply button stays enabled
     * while a task runs.
     */
    private void start()
    {
        StaticsAppTask task = new StaticsAppTask();
        // start the task thread
        task.start();
    }
}
