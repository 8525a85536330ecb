/*
 * Merges a 2D statics text file with shot and receiver coordinates read from a binary 3D
 * traveltime file, and writes a 3D statics text file. Apply checks the three file fields with
 * isComplete and then starts a worker thread that calls restore. restore loads the traveltime file
 * into two hashtables keyed by id. It then reads the statics file line by line, looks up each id
 * and writes a fixed-column record. Progress and the final result reach the status bar and message
 * dialogs through SwingUtilities.invokeLater, and errorMessage carries the failure text from the
 * worker thread to the event thread.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.StringFormater;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Restore3DCoordsDialog extends Dialog
{
    private static final long serialVersionUID = -5685750389832368455L;
    private FilePanel inputPanel;
    private FilePanel inputTTPanel;
    private FilePanel outputPanel;
    private JButton runButton;
    private JButton closeButton;
    /**
     * Written by restore on the worker thread and read by the completion runnable on the event
     * thread; it holds the text of the most recent failure and is only meaningful after restore
     * returns false.
     */
    private String errorMessage = "";
    private StatusBar statusBar;
    
    public Restore3DCoordsDialog(Frame frame, String staticsFile,
        StaticsPlotApp sapp)
    {
        super(frame, false);
        setTitle("Restore 3D Coordinates");
        // staticsFile may be null, in which case the input field starts blank and no output name
        // is suggested.
        init(staticsFile);
    }

    /**
     * Lays out a single-column GridBagLayout: the three file panels, one shared row for both
     * buttons, and the status bar. A single GridBagConstraints object is reused, so every field is
     * set again before each setConstraints call; GridBagLayout keeps its own copy of the
     * constraints.
     */
    public void init(String staticsFile)
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        JPanel center = new JPanel();
        center.setLayout(layout);
        
        int row = 0;
        inputPanel = new FilePanel("Input 2D Statics File",
            "Input 2D Statics File", FilePanel.LOAD, true, "*.sts");
        inputPanel.setColumns(28);
        if(staticsFile != null)
        {
            inputPanel.setFileName(staticsFile);
        }
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputPanel, c);
        center.add(inputPanel);
        
        inputTTPanel = new FilePanel("Input 3D Traveltime File",
            "Input 3D Traveltime File", FilePanel.LOAD, true, "*.3dttb");
        inputTTPanel.setColumns(28);
        // A default traveltime file is prefilled only when a project is set and the derived
        // "_01.3dttb" file already exists on disk.
        if(FileNameManager.projectName != null)
        {
            String name = FileNameManager.getFileName("_01.3dttb");
            File file = new File(name);
            if(file.exists())
            {
                inputTTPanel.setFileName(name);
            }
        }
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputTTPanel, c);
        center.add(inputTTPanel);
        
        outputPanel = new FilePanel("Output 3D Statics File",
            "Output 3D Statics File", FilePanel.SAVE, true, "*.3sts");
        outputPanel.setColumns(28);
        // The output name is suggested from the input name with the "_xy.3sts" suffix, but only
        // when there is both a project and an input name.
        if(FileNameManager.projectName != null && inputPanel.getFileName() != null)
        {
            outputPanel.setFileName(
                FileNameManager.getFileName(inputPanel.getFileName(),"_xy.3sts"));   
        }
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputPanel, c);
        center.add(outputPanel);

        runButton = new JButton("Apply");
        runButton.setMnemonic('A');
        c.gridx = 0;
        // row is not incremented here, so Close lands on the same grid row. The -50 and 100 left
        // insets push the two buttons apart within that cell.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -50, 10, 10);
        layout.setConstraints(runButton, c);
        center.add(runButton);
        
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        };
        
        runButton.addActionListener(l);    
        
        closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 100, 10, 10);
        layout.setConstraints(closeButton, c);
        center.add(closeButton);
        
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
        // gridwidth is set to REMAINDER only for this last component; nothing is added after it,
        // so the value needs no reset.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 5, 0, 0);
        layout.setConstraints(statusBar, c);
        center.add(statusBar);

        getContentPane().add(center);
   }
    
   /**
    * Safe to call from the worker thread because the status bar is touched only inside the posted
    * runnable. A null message clears the text. The bar gets index/total as a float: 30 of 120
    * gives 0.25, and total 0 would give NaN or Infinity.
    */
   private void progress(int index, int total, String message)
   {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (message != null)
                {
                    statusBar.setText(message);
                }
                else
                {
                    statusBar.setText("");
                }
                statusBar.setProgressValue( (float) index / total);
            }
        });
    }
  
    /**
     * Validation runs on the event thread. Apply is disabled while the worker runs and re-enabled
     * only in the runnable posted after restore returns, so at most one restore runs at a time
     * from this dialog.
     */
    private void apply()
    {
        if(!isComplete())
        {
            String msg = "Unable to process, the input is incomplete.\n\n"+
                getIncompleteReason();
            JOptionPane.showMessageDialog(this, msg, "Error", 
              JOptionPane.ERROR_MESSAGE);
            return;
        }
        runButton.setEnabled(false);
        Thread runRestore = new Thread("Restore3D")
        {
            public void run()
            {
                boolean success = false;
                success = restore();
                // restore's result is copied into a final local so the anonymous Runnable can
                // capture it.
                final boolean done = success;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        runButton.setEnabled(true);
                        statusBar.setText("");
                        statusBar.setProgressValue(0);
                        String message = done ? 
                            "Restoring 3D Coordinates has been completed." :
                            "Restoring 3D Coordinates has been terminated.\n" + errorMessage;
                        if (done)
                        {
                            JOptionPane.showMessageDialog(runButton,
                                message, "Info", JOptionPane.INFORMATION_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(runButton,
                                message, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }
        };
        runRestore.start();
    }
    
    /**
     * Returns true after writing every record, or false with errorMessage set. Every early return
     * and every exception still passes through the finally block, which closes all three streams;
     * on a failure the output file is left with whatever lines were already written.
     */
    private boolean restore()
    {
        BufferedReader stsReader = null;
        RandomAccessFile ttbReader = null;
        PrintWriter pw = null;
        try
        {
            stsReader = 
                new BufferedReader(new FileReader(inputPanel.getFileName()));       
            ttbReader =
                new RandomAccessFile(inputTTPanel.getFileName(),"r");
            
            // The statics header's first two tokens are the shot and receiver counts. An empty
            // file makes readLine return null, and the resulting exception ends up in the catch
            // block.
            String line = stsReader.readLine().trim();
            String numbers[] = line.split("\\s+");
            int nssts = Integer.parseInt(numbers[0]);
            int nrsts = Integer.parseInt(numbers[1]);
            // RandomAccessFile reads big-endian values; the traveltime file starts with an int
            // shot count that must match the statics header's shot count.
            int nsttb = ttbReader.readInt();
            
            if(nssts != nsttb)
            {
                errorMessage = "The number of shots is different in two inputed files.";
                return false;
            }
            
            int numRecords = nssts + nrsts;
            // Shows the reading message before the loop; the bar is set to 1/nsttb.
            progress(1, nsttb, " Reading Traveltime File ...");
            Hashtable<Integer,double[]> shotMap = new Hashtable<Integer,double[]>(nssts);
            Hashtable<Integer,double[]> recvMap = new Hashtable<Integer,double[]>(nrsts);
            
            int i = 0;
            int j = 0;
            int numrec = 0;
            int srid = 0;
            // Jumps to byte 8, so the four bytes after the leading shot count are not read. Each
            // shot block is then read as an int id, an int receiver count, double x, double y and
            // float z, followed by that many receiver entries.
            ttbReader.seek(8);
            for(i = 0; i < nsttb; i ++)
            {
                srid =  ttbReader.readInt();
                numrec =  ttbReader.readInt();
                shotMap.put(srid,new double[]{
                    ttbReader.readDouble(),ttbReader.readDouble(), ttbReader.readFloat()});
                for(j=0; j<numrec; j++)
                {
                    srid =  ttbReader.readInt();
                    // Receivers are stored as id, x, y, z and one more float that this method
                    // never reads. A receiver id seen under several shots keeps only the last
                    // entry read.
                    recvMap.put(srid,new double[]{
                        ttbReader.readDouble(),ttbReader.readDouble(),
                        ttbReader.readFloat(), ttbReader.readFloat()});
                }
                
                progress(i,nsttb," Reading Traveltime File ...");
            }

            String outputName = outputPanel.getFileName();
            // Appends the extension when it is missing, so "out" is written as "out.3sts".
            if(!outputName.endsWith(".3sts"))
            {
                outputName += ".3sts";
            }
            
            FileWriter fw = new FileWriter(outputName);
            pw = new PrintWriter(fw);
            // The 2D header line is copied unchanged, so the counts stay the same in the 3D
            // output.
            pw.println(line);
            
            int idsts = 0;
            double x = 0.0;
            double y = 0.0;
            float z = 0.0f;
            float time = 0.0f;
            // Progress is posted about once per 1% of records: with 200 shots and 800 receivers,
            // skip is 10 and updates fire at records 10, 20, 30 and so on.
            float skip = numRecords / 100.0f;
            float current = skip;
            float interDatum = 0.0f;
            float finalDatum = 0.0f;
            double data[] = null;
            StringBuffer sb = null;
            // Static times are written with exactly three decimals and coordinates and datums with
            // exactly one, with no grouping separators. For example, 1234.56 is written as 1234.6
            // and 0.0125 as 0.012 under DecimalFormat's default half-even rounding.
            DecimalFormat dftime = new DecimalFormat();
            dftime.setGroupingUsed(false);
            dftime.setMaximumFractionDigits(3);
            dftime.setMinimumFractionDigits(3);
            
            DecimalFormat dfxyz = new DecimalFormat();
            dfxyz.setGroupingUsed(false);
            dfxyz.setMaximumFractionDigits(1);
            dfxyz.setMinimumFractionDigits(1);
            for(i=0; i < nssts; i++)
            {
                // The statics file must list all shots first, then all receivers, in the counts
                // given in the header. Token 0 is the id, token 3 is the static time, and tokens 4
                // and 5 are optional datums; tokens 1 and 2 are not used, because coordinates come
                // from the traveltime file.
                line = stsReader.readLine().trim();
                numbers = line.split("\\s+");
                
                idsts = Integer.parseInt(numbers[0]);
                time = Float.parseFloat(numbers[3]);
                data = shotMap.get(idsts);
                if(data != null)
                {
                    x = data[0];
                    y = data[1];
                    z = (float)data[2];
                    // The datums from the line are used when it has more than five tokens.
                    // Otherwise both datums are set to -z, so z 120.0 gives -120.0 for each.
                    if(numbers.length > 5)
                    {
                      interDatum = Float.parseFloat(numbers[4]);
                      finalDatum = Float.parseFloat(numbers[5]);
                    }
                    else
                    {
                        interDatum = -z;
                        finalDatum = -z;
                    }

                    sb = StringFormater.createBuffer(10, Integer.toString(idsts), true);
                    StringFormater.addString(sb,25, dfxyz.format(x), true); // x
                    StringFormater.addString(sb,40, dfxyz.format(y), true); // y
                    StringFormater.addString(sb,55, dfxyz.format(z), true); // z
                    StringFormater.addString(sb,70, dftime.format(time), true); // static
                    StringFormater.addString(sb,85, dfxyz.format(interDatum), true); // intermediate datum
                    StringFormater.addString(sb,100, dfxyz.format(finalDatum), true); // final datum
                    pw.println(sb.toString());

                    if(i >= current)
                    {
                        progress(i, numRecords, " Restoring 3D Coordinates ...");
                        current += skip;
                    }
                }
                else
                {
                    // An id missing from the traveltime data stops the whole run instead of
                    // skipping the record.
                    errorMessage = "Cannot find shot with id "+idsts +" in 3dttb file.";
                    return false;
                }
            }

            // The threshold is advanced once more before the receiver loop, and receiver progress
            // is measured as i+nssts so the bar continues from where the shots left off.
            current += skip;
            for(i=0; i < nrsts; i++)
            {
                line = stsReader.readLine().trim();
                numbers = line.split("\\s+");
                
                idsts = Integer.parseInt(numbers[0]);
                time = Float.parseFloat(numbers[3]);
                // Receivers are looked up in recvMap, so a shot id that reappears in the receiver
                // section is not found here unless it was also read as a receiver.
                data = recvMap.get(idsts);

                if(data != null)
                {
                    x = data[0];
                    y = data[1];
                    z = (float)data[2];

                    if(numbers.length > 5)
                    {
                      interDatum = Float.parseFloat(numbers[4]);
                      finalDatum = Float.parseFloat(numbers[5]);
                    }
                    else
                    {
                        interDatum = -z;
                        finalDatum = -z;
                    }
                    sb = StringFormater.createBuffer(10, Integer.toString(idsts), true);
                    StringFormater.addString(sb,25, dfxyz.format(x), true); // x
                    StringFormater.addString(sb,40, dfxyz.format(y), true); // y
                    StringFormater.addString(sb,55, dfxyz.format(z), true); // z
                    StringFormater.addString(sb,70, dftime.format(time), true); // static
                    StringFormater.addString(sb,85, dfxyz.format(interDatum), true); // intermediate datum
                    StringFormater.addString(sb,100, dfxyz.format(finalDatum), true); // final datum
                    pw.println(sb.toString());

                    if(i+nssts >= current)
                    {
                        progress(i+nssts, numRecords, " Restoring 3D Coordinates ...");
                        current += skip;
                    }
                }
                else
                {
                    errorMessage = "Cannot find receiver with id "+idsts +" in 3dttb file.";
                    return false;
                }
            }
            
            // Both maps are emptied and released before returning, so their memory is not held
            // once the worker finishes.
            shotMap.clear();
            recvMap.clear();
            shotMap = null;
            recvMap = null;
            return true;
        }
        catch(Exception e)
        {
            // The message combines the exception's string form, its message and the first stack
            // frame so that the error dialog points to where the failure occurred.
            StackTraceElement stracks[] = e.getStackTrace();
            errorMessage = e.toString()+"\n"+e.getMessage()+"\n"+stracks[0];
            return false;
        }  
        finally
        {
            // Each close runs regardless of which return path was taken; a stream that was never
            // opened is still null at this point.
            Debug.closeQuietly(stsReader);
            Debug.closeQuietly(ttbReader);
            Debug.closeQuietly(pw);
        }
    }
    
   /**
    * Checks the three panels in display order and stops at the first that fails, replacing the
    * generic incompleteReason with one that names that field. completeChecked and incompleteReason
    * are inherited state read through getIncompleteReason.
    */
   public boolean isComplete()
   {
       completeChecked=true;
       incompleteReason = "Panel is incomplete.";
       if(!inputPanel.isComplete())
       {
            incompleteReason = "Input 2D statics file name is not valid.\n"+
              inputPanel.getIncompleteReason();
            return false;
       }
       if(!inputTTPanel.isComplete())
       {
            incompleteReason = "Input 3D travel time file name is not valid.\n"+
              inputTTPanel.getIncompleteReason();
            return false;
       }
       if(!outputPanel.isComplete())
       {
            incompleteReason = "Output 3D statics file name is not valid.\n"+
              outputPanel.getIncompleteReason();
            return false;
       }
       return true;
   }
 }
