/*
 * Builds a non-modal dialog that copies shot and receiver statics from a text file into the trace
 * headers of an existing SEG-Y file, overwriting that file in place. The form collects 1-based
 * header byte positions and value width codes. isComplete parses every value, and then apply
 * starts a background thread. The statics file's extension picks the job: .3stsg files are written
 * trace by trace in file order, and other files are matched to traces by shot and receiver ID.
 * Both jobs read the format code and sample count at fixed SEG-Y positions to step from one trace
 * header to the next, and they write through the seek-based helpers at the end.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.MathUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Implements FilePanel.BrowseButtonListener so the statics panel can report a chosen file through
 * BrowseButton, which turns off the fields that the .3stsg job never reads.
 */
public class StaticsToSegyHeaderDialog extends JDialog implements FilePanel.BrowseButtonListener{
    /**
     * Used only to prefill the SEG-Y panel when it is non-null; cancel clears it.
     */
    private String segyFileName;
    private FilePanel segyFilePanel;
    private FilePanel staticsFilePanel;
    
    /**
     * Each offset field holds a 1-based byte position inside a trace header. Its paired byte field
     * holds a width code: 2 for short, 4 for int, or "4f" for float, which getHeaderByte turns
     * into 5.
     */
    private Field shotIdOffsetFiled;
    private Field shotIdByteFiled;
    private Field receiverIdOffsetField;
    private Field receiverIdByteField;

    private Field shotStaticsOffsetField;
    private Field receiverStaticsOffsetField;

    private Field shotStaticsByteField;
    private Field receiverStaticsByteField;

    private Field shotDatumOffsetField;
    private Field receiverDatumOffsetField;

    private Field shotDatumByteField;
    private Field receiverDatumByteField;

    /**
     * A factor multiplied into every static time read from the statics file before it is written.
     * The default is 1.
     */
    private Field staticsScalingFiled;
    
    private ActionPanel action;
    
    /**
     * Shows the current phase and a progress fraction from 0 to 1 while a job runs on the worker
     * thread.
     */
    private StatusBar statusBar;

    public StaticsToSegyHeaderDialog(Frame frame, StatusListener listener,
                                     String segyFileName) {
        super(frame, false);

        setTitle("Import Statics to SEGY Header");

        this.segyFileName = segyFileName;

        // init must run first because it creates staticsFilePanel, which the next lines
        // dereference.
        init();
        staticsFilePanel.addBrowseButtonListener(this, 1);
        
        ActionListener l;
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowseButton(staticsFilePanel.getFileName(), 1);
            }
        };
        
        // Pressing Enter in the statics text field runs the same toggle as the browse button, so a
        // .3stsg name typed by hand also disables the ID and datum fields.
        staticsFilePanel.textField.addActionListener(l);
    }

    /**
     * Stacks every component in grid column 0, one grid row each, except that each offset field
     * and its byte field share a row.
     */
    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        int vgap = 5;

        //SEGY file
        segyFilePanel = new FilePanel("Input SEGY File", "Input SEGY File", FilePanel.LOAD,
                                      true, "*.sgy");
        segyFilePanel.setColumns(22);

        if (segyFileName != null)
            segyFilePanel.setFileName(segyFileName);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0;
        c.insets = new Insets(vgap, 10, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(segyFilePanel, c);
        contentPane.add(segyFilePanel);
        
        //Statics file
        staticsFilePanel = new FilePanel("Input Statics File", "Input Statics File",
                                         FilePanel.LOAD, true,
                                         "*.sts;*.3sts;*.3stsg");
        staticsFilePanel.setColumns(22);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 10);
        layout.setConstraints(staticsFilePanel, c);
        contentPane.add(staticsFilePanel);

  //shot ID offset byte

        shotIdOffsetFiled = new Field("Shot ID Offset : ", null, 10, 0,
                                      200);
        shotIdOffsetFiled.setColumns(5);
        // Entered 1-based; doJobs subtracts 1, so 9 becomes header offset 8. With the default
        // width 4, the ID is read from bytes 8 to 11 of each trace header.
        shotIdOffsetFiled.setText("9");

        c.gridx = 0;
        // row is not advanced here, so the byte field below lands on the same grid row and its
        // 270-pixel left inset places it to the right of this field.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(shotIdOffsetFiled, c);
        contentPane.add(shotIdOffsetFiled);

        shotIdByteFiled = new Field("byte", "4");
        shotIdByteFiled.setColumns(3);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(shotIdByteFiled, c);
        contentPane.add(shotIdByteFiled);


//receiver ID offset byte

        receiverIdOffsetField = new Field("Receiver ID Offset : ", null, 10, 0, 200);
        receiverIdOffsetField.setColumns(5);
        receiverIdOffsetField.setText("13");        
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(receiverIdOffsetField, c);
        contentPane.add(receiverIdOffsetField);

        receiverIdByteField = new Field("byte", "4");
        receiverIdByteField.setColumns(3);
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(receiverIdByteField, c);
        contentPane.add(receiverIdByteField);

//shot datum offset byte

        shotDatumOffsetField = new Field("Shot Datum Offset :", null, 10, 0,
                                      200);
        shotDatumOffsetField.setColumns(5);
        shotDatumOffsetField.setText("57");
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(shotDatumOffsetField, c);
        contentPane.add(shotDatumOffsetField);

        shotDatumByteField = new Field("byte", "4");
        shotDatumByteField.setColumns(3);
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(shotDatumByteField, c);
        contentPane.add(shotDatumByteField);


//receiver datum offset byte
        
        receiverDatumOffsetField = new Field("Receiver Datum Offset : ", null, 10, 0, 200);
        receiverDatumOffsetField.setColumns(5);
        receiverDatumOffsetField.setText("53");        
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(receiverDatumOffsetField, c);
        contentPane.add(receiverDatumOffsetField);

        receiverDatumByteField = new Field("byte", "4");        
        receiverDatumByteField.setColumns(3);
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(receiverDatumByteField, c);
        contentPane.add(receiverDatumByteField);

//shot statics offset byte

        shotStaticsOffsetField = new Field("Shot Statics Offset :", null, 10, 0,
                                      200);
        // There is no default text, so isComplete rejects this field until it is filled, because
        // parsing empty text throws NumberFormatException.
        shotStaticsOffsetField.setColumns(5);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(shotStaticsOffsetField, c);
        contentPane.add(shotStaticsOffsetField);
        
        shotStaticsByteField = new Field("byte", "4");
        shotStaticsByteField.setColumns(3);
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(shotStaticsByteField, c);
        contentPane.add(shotStaticsByteField);

//receiver statics offset byte

        receiverStaticsOffsetField = new Field("Receiver Statics Offset :", null, 10, 0,
                                      200);
        receiverStaticsOffsetField.setColumns(5);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(receiverStaticsOffsetField, c);
        contentPane.add(receiverStaticsOffsetField);

        receiverStaticsByteField = new Field("byte", "4");
        receiverStaticsByteField.setColumns(3);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 270, 0, 0);
        layout.setConstraints(receiverStaticsByteField, c);
        contentPane.add(receiverStaticsByteField);
        
        // Has no byte field and takes a whole grid row of its own, so row advances immediately.
        staticsScalingFiled = new Field("Apply Statics Scaling : ", null, 10, 0, 200);
        staticsScalingFiled.setColumns(5);
        staticsScalingFiled.setText("1");

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(vgap, 10, 0, 0);
        layout.setConstraints(staticsScalingFiled, c);
        contentPane.add(staticsScalingFiled);
        
        //action buttons OK and CANCEL
        action = new ActionPanel();

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets =  new Insets(20, 10, 10, 10);
        layout.setConstraints(action, c);
        contentPane.add(action);

        // One local variable is reused for both listeners; each button keeps its own listener
        // object.
        ActionListener l = null;

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        action.getOkButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        action.getCancelButton().addActionListener(l);

        // Added last so the status bar sits in the bottom row under the OK and Cancel buttons.
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);        
    }

    ////BrowseButtonListener////

    public void BrowseButton(String fileName, int buttonID) {
    	// Only the ID and datum fields are toggled. The statics offsets, their byte fields and the
    	// scaling stay enabled because doJobs_g still reads them. buttonID is not consulted.
    	boolean isEnabled = !fileName.endsWith(".3stsg");
        shotIdOffsetFiled.setEnabled(isEnabled);
        shotIdByteFiled.setEnabled(isEnabled);
        receiverIdOffsetField.setEnabled(isEnabled);
        receiverIdByteField.setEnabled(isEnabled);
        shotDatumOffsetField.setEnabled(isEnabled);
        receiverDatumOffsetField.setEnabled(isEnabled);
        shotDatumByteField.setEnabled(isEnabled);
        receiverDatumByteField.setEnabled(isEnabled);
    }   

    public boolean isComplete() {
        String msg = null;

        //SEGY file
        if (getSegyFileName() == null) {
            msg = "The Segy file is incomplete. \n";
            JOptionPane.showMessageDialog(this, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //Statics input
        String name = getStaticsFileName();
        if (name == null) {
            msg = "The Statics file is incomplete. \n";
            JOptionPane.showMessageDialog(this, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // msg is reassigned before each group, so when a parse throws, the catch prefixes the
        // exception text with the group that failed. For example, Shot Datum byte "x" reports "The
        // Shot Datum is invalid." followed by the NumberFormatException message. Values are only
        // parsed, not range-checked, so an offset of 0 or a width of 3 passes.
        try {
        	// For .3stsg files, the ID and datum groups are skipped, matching the fields
        	// BrowseButton disables.
        	if (!name.endsWith(".3stsg")){
              msg = "The Shot ID Offset is invalid.\n";
              getShotIdOffset();
              getShotIdByte();

              msg = "The Receiver ID Offset is invalid.\n";
              getReceiverIdOffset();
              getReceiverIdByte();

              msg = "The Shot Datum is invalid.\n";
              getShotDatumOffset();
              getShotDatumByte();

              msg = "The Receiver Datum is invalid.\n";
              getReceiverDatumOffset();
              getReceiverDatumByte();
        	}

            msg = "The Shot Statics Offset is invalid.\n";
            getShotStaticsOffset();
            getShotStaticsByte();

            msg = "The Receiver Statics Offset is invalid.\n";
            getReceiverStaticsOffset();
            getReceiverStaticsByte();

            msg = "The Statics Scaling is invalid.\n";
            getStaticsScaling();
        }
        catch (Exception e) {
        	msg = msg + e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private String getSegyFileName() {
        return segyFilePanel.getFileName();
    }

    private String getStaticsFileName() {
        return staticsFilePanel.getFileName();
    }
    
    /**
     * Returns the 1-based position exactly as typed; doJobs and doJobs_g subtract 1 before adding
     * it to a trace start.
     */
    private int getShotIdOffset() {
        return Integer.parseInt(shotIdOffsetFiled.getText());
    }

    private int getShotIdByte() {
        return getHeaderByte(shotIdByteFiled);
    }

    private int getReceiverIdOffset() {
        return Integer.parseInt(receiverIdOffsetField.getText());
    }

    private int getReceiverIdByte() {
        return getHeaderByte(receiverIdByteField);
    }


    private int getShotStaticsOffset() {
        return Integer.parseInt(shotStaticsOffsetField.getText());
    }

    private int getShotStaticsByte() {
        return getHeaderByte(shotStaticsByteField);
    }

    private int getReceiverStaticsOffset() {
        return Integer.parseInt(receiverStaticsOffsetField.getText());
    }

    private int getReceiverStaticsByte() {
        return getHeaderByte(receiverStaticsByteField);
    }

    private int getShotDatumOffset() {
        return Integer.parseInt(shotDatumOffsetField.getText());
    }

    private int getShotDatumByte() {
        return getHeaderByte(shotDatumByteField);
    }

    private int getReceiverDatumOffset() {
        return Integer.parseInt(receiverDatumOffsetField.getText());
    }

    private int getReceiverDatumByte() {
        return getHeaderByte(receiverDatumByteField);
    }
    
    // "4f"/"4F" selects a 4-byte float, reported as 5
    private int getHeaderByte(Field field){
          // Any other text is parsed as a float and handed to MathUtil.formatInt, so non-numeric
          // text throws NumberFormatException, which isComplete reports. The writers act only on
          // codes 2, 4 and 5; for any other code, no value is written at that field.
          String text = field.getText();
          if (text.equals("4f") || text.equals("4F"))
        	  return 5;
          
          float f = Float.valueOf(text);
          return MathUtil.formatInt(f);
    }
    
    /**
     * Parsed as a float, so fractional factors such as 0.001 are accepted.
     */
    private float getStaticsScaling() {
        return Float.parseFloat(staticsScalingFiled.getText());
    }

    public void apply() {
        // Validation runs on the calling thread before the worker starts, so input errors are
        // shown at once and no file is opened.
        if (isComplete() == false)
          return;
        
        action.getOkButton().setEnabled(false);
        Thread appThread = new Thread() {
            public void run() {
                String staticsFileName = getStaticsFileName();
                // The ".3stsg" test picks the trace-order job. Of the remaining names, those
                // ending in ".3sts" read 7-column lines and all others read 6-column lines.
                if (staticsFileName.endsWith(".3stsg"))
                    doJobs_g();
                else
                    doJobs(staticsFileName.endsWith(".3sts"));
                action.getOkButton().setEnabled(true);
            }
        };
        appThread.start();
    }

    public void cancel() {
    	// Hides the window, drops references to the panels and several fields, then dispose
    	// releases the window's native resources.
    	setVisible(false);
    	
    	segyFileName = null;
    	segyFilePanel = null;
    	staticsFilePanel = null;
    	 shotIdOffsetFiled = null;
    	 shotIdByteFiled = null;
    	 receiverIdOffsetField = null;
    	 receiverIdByteField = null;
    	 shotStaticsOffsetField = null;
    	 receiverStaticsOffsetField = null;
    	 staticsScalingFiled = null;
    	
        dispose();
    }
    
    private void doJobs(boolean is3D) {
        String segyFileName = getSegyFileName();
        String staticsFileName = getStaticsFileName();
        // Converting each 1-based position to a 0-based offset lets it be added directly to a
        // trace's starting byte. The default receiver ID 13 becomes 12.
        int shotIdOffsetStart = getShotIdOffset() - 1;
        int shotIdByte = getShotIdByte();
        int receiverIdOffsetStart = getReceiverIdOffset() - 1;
        int receiverIdByte = getReceiverIdByte();
        
        int shotStaticsOffset = getShotStaticsOffset() - 1;
        int shotStaticsByte = getShotStaticsByte();
        int receiverStaticsOffset = getReceiverStaticsOffset() - 1;
        int receiverStaticsByte = getReceiverStaticsByte();

        int shotDatumOffset = getShotDatumOffset() - 1;
        int shotDatumByte = getShotDatumByte();
        int receiverDatumOffset = getReceiverDatumOffset() - 1;
        int receiverDatumByte = getReceiverDatumByte();

        float staticsScaling = getStaticsScaling();

        // Counts the header writes made by writeStatcis; zero means no trace ID matched and leads
        // to a warning instead of the completion message.
        long match = 0;
        BufferedReader dis = null;
        RandomAccessFile segyFile = null;
        try {
            dis = new BufferedReader(new FileReader(staticsFileName));
            // The first line gives the shot count ns and then the receiver count nr. Exactly ns
            // shot lines follow, then nr receiver lines, in that order.
            String line = dis.readLine();
            StringTokenizer stk = new StringTokenizer(line);
            int ns = Integer.parseInt(stk.nextToken());
            int nr = Integer.parseInt(stk.nextToken());

            int[] shotID = new int[ns];
            float[] sTime = new float[ns];
            float[] sDatum = new float[ns];

            int[] receiverID = new int[nr];
            float[] rTime = new float[nr];
            float[] rDatum = new float[nr];
            
            statusBar.setText(" Loading Statics File ...");
            statusBar.setProgressValue(0);
            for (int i = 0; i < ns; i++) {
                // Progress spans both blocks. With ns 3 and nr 2, the first shot line shows 1/5 =
                // 0.2 and the first receiver line shows (0+1+3)/5 = 0.8.
                statusBar.setProgressValue((i + 1f) / (ns + nr));
                line = dis.readLine();
                stk = new StringTokenizer(line);
                // The column count is checked on the first line of each block only. A later line
                // with too few tokens makes nextToken throw NoSuchElementException, which the
                // catch below reports as an error.
                if (i == 0){
                    int m = stk.countTokens();
                	// 3D files must have 7 columns and 2D files 6. On a mismatch, the job stops
                	// before the SEG-Y file is opened, so no header changes.
                	if ((is3D && m!= 7) || (!is3D && m!=6)){
                	    dis.close();
                		String msg = "Warning: Statics file only has " + m + " columns";
                		JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                	    statusBar.setText("");
                	    statusBar.setProgressValue(0);
                	    return;
                	}
                }
                
                // Column order: ID first, then one skipped column, plus an extra skipped column
                // for 3D, then another skipped column, the time, a skipped column, and the datum
                // last.
                shotID[i] = Integer.parseInt(stk.nextToken());
                stk.nextToken(); //skip num
                if (is3D)
                  stk.nextToken(); //skip line token
                stk.nextToken(); //skip num Second row
                float time = Float.parseFloat(stk.nextToken());
                stk.nextToken();
                // The datum is stored negated, so a file value of 12.34 is written as -12.34
                // before any elevation scaling.
                sDatum[i] = -Float.parseFloat(stk.nextToken());
                
                // The time is scaled here, once, so writeStatcis writes it as is. For example, a
                // time of 0.5 with scaling 1000 becomes 500.
                sTime[i] = time * staticsScaling;
            }

            // Receiver lines use the same column layout and sign rules as shot lines, and their
            // progress continues after the ns shot steps.
            for (int i = 0; i < nr; i++) {
                statusBar.setProgressValue((i + 1f + ns) / (ns + nr));
                line = dis.readLine();
                stk = new StringTokenizer(line);
                if (i == 0){
                    int m = stk.countTokens();
                	if ((is3D && m!= 7) || (!is3D && m!=6)){
                	    dis.close();
                		String msg = "Warning: Statics file only has " + m + " columns";
                		JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                	    statusBar.setText("");
                	    statusBar.setProgressValue(0);
                	    return;
                	}
                }
                receiverID[i] = Integer.parseInt(stk.nextToken());
                stk.nextToken(); //skip num
                if (is3D)
                  stk.nextToken(); //skip line token
                stk.nextToken(); //skip num Second row
                float time = Float.parseFloat(stk.nextToken());
                stk.nextToken();
                rDatum[i] = -Float.parseFloat(stk.nextToken());
                
                rTime[i] = time * staticsScaling;
            }
            dis.close();

            statusBar.setText(" Writing Statics ...");
            statusBar.setProgressValue(0);
            // "rw" opens the SEG-Y file for update, so matched headers are overwritten directly
            // with no backup copy.
            segyFile = new RandomAccessFile(segyFileName, "rw");

            match = writeStatcis(segyFile, shotID, sTime, sDatum, ns, shotIdOffsetStart,
                                 shotIdByte, shotStaticsOffset, shotStaticsByte, shotDatumOffset, shotDatumByte,
                                 receiverID, 
                                 rTime, rDatum, nr, receiverIdOffsetStart, receiverIdByte,
            		                      receiverStaticsOffset, receiverStaticsByte, receiverDatumOffset, receiverDatumByte);

            segyFile.close();
        }
        catch (Exception e) {
        	// Both streams are closed quietly because either may still be open, or null, depending
        	// on where the failure happened.
        	Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly(dis);
            com.torvatec.Debug.closeQuietly(segyFile);
            String msg = "Error: To import statics to SEGY header. \n" +
                         e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
        	    statusBar.setText("");
        	    statusBar.setProgressValue(0);
            return;
        }

	    statusBar.setText("");
	    statusBar.setProgressValue(0);
        if (match > 0L) {
            JOptionPane.showMessageDialog(this,
                                          "Importing Statics to SEGY Header has been completed.",
                                          "Info", JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            JOptionPane.showMessageDialog(this, "There are no matched IDs.",
                                          "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Walks every trace once. For each trace it reads the shot and receiver ID and, on an ID
     * match, writes that entry's static and datum at the chosen offsets. Returns the number of
     * shot matches plus receiver matches.
     */
    private long writeStatcis(RandomAccessFile segyFile, int[] shotID, float[] stime, float[] sdatum,
                             int ns, int shotIdOffsetStart, int shotIdByte,
                             int shotStaticsOffset, int shotStaticsByte, int shotDatumOffset, int shotDatumByte, int[] receiverID,
                             float[] rtime, float[] rdatum,
                             int nr, int receiverIdOffsetStart, int receiverIdByte,
                             int receiverStaticsOffset, int receiverStaticsByte, int receiverDatumOffset, int receiverDatumByte) throws Exception {
        //get dataFormat
        int dataFormat = getSegyHeadShort(3224, segyFile);
        // Byte 3224 holds the SEG-Y sample format code, and 3714 is byte 114 of the first trace
        // header, its sample count. Code 3, 2-byte integers, gives 2 bytes per sample, and every
        // other code is treated as 4 bytes.
        long nSamples = getSegyHeadUnsignedShort(3714, segyFile);
        if (dataFormat == 3) {
            nSamples *= 2;
        }
        else {
            nSamples *= 4;
        }
        // nSamples becomes the full trace length, header included. For example, 1000 four-byte
        // samples give 4000 + 240 = 4240 bytes.
        nSamples += 240l;
        long segySize = segyFile.length();
        // Traces are taken to start right after the 3600-byte file headers, and integer division
        // drops any trailing partial trace. For example, a size of 3600 + 10 × 4240 = 46000 gives
        // 10 traces.
        int nTrace = (int) ((segySize - 3600) / nSamples);

        int sid = 0;
        int rid = 0;
        float datum = 0;

        long total = 0;
        // Progress is updated every nstep traces. With 250 traces, nstep is 3, so the bar changes
        // about 83 times instead of 250.
        int nstep = (nTrace / 100) + 1;
        int istep = 0;
        for (int i = 0; i < nTrace; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((i + 1f) / nTrace);
                istep = 0;
            }
            istep++;
            long byteStart = 3600 + nSamples * i;
            // Bytes 68 to 69 of the trace header hold the elevation scalar. 0 becomes 1, which
            // avoids division by zero, and a negative value becomes its reciprocal magnitude, so
            // -100 becomes 0.01. A positive value is kept, so datums are later divided by it.
            float eScaler = getSegyHeadShort(byteStart + 68, segyFile);
            if (eScaler == 0)
                eScaler = 1f;
            else if (eScaler < 0)
                eScaler = -1 / eScaler;

            long p = byteStart + shotIdOffsetStart;
            // The ID is read only for widths 4 and 2. With any other code, sid keeps its value
            // from the previous trace, or 0 on the first trace.
            if (shotIdByte == 4)
                sid = getSegyHeadInt(p, segyFile);
            else if (shotIdByte == 2)
                sid = getSegyHeadShort(p, segyFile);

            p = byteStart + receiverIdOffsetStart;
            if (receiverIdByte == 4)
                rid = getSegyHeadInt(p, segyFile);
            else if (receiverIdByte == 2)
                rid = getSegyHeadShort(p, segyFile);

            // This is a linear search through the shot table. Only the first entry with a matching
            // ID is written, because of the break, so duplicate IDs later in the file are ignored.
            for (int j = 0; j < ns; j++) {
                if (sid == shotID[j]) {
                    // Statics are not scaled by the trace scalar. The int and short casts truncate
                    // toward zero, so 12.7 is written as 12 and -3.9 as -3.
                    long pp = byteStart + shotStaticsOffset;
                    if (shotStaticsByte == 4)
                        setSegyHeadInt(pp, segyFile, (int) stime[j]);
                    else if (shotStaticsByte == 2)
                        setSegyHeadShort(pp, segyFile, (short) stime[j]);
                    else if (shotStaticsByte == 5)
                        setSegyHeadFloat(pp, segyFile, stime[j]);

                    pp = byteStart + shotDatumOffset;
                    // Zero-based datum offsets 40..67 lie in the elevation area and are divided by
                    // the trace's scalar. Example: datum -12.34 with scalar -100 (0.01) is written
                    // as -1234. Other offsets are written unscaled.
                    if (40 <= shotDatumOffset && shotDatumOffset <= 67)
                       datum = sdatum[j] / eScaler;
                    else
                	   datum = sdatum[j];	
                    if (shotDatumByte == 4)
                        setSegyHeadInt(pp, segyFile, (int) datum);
                    else if (shotDatumByte == 2)
                        setSegyHeadShort(pp, segyFile, (short) datum);
                    else if (shotDatumByte == 5)
                        setSegyHeadFloat(pp, segyFile, datum);
                    // Shot and receiver matches are counted separately, so a trace matched by both
                    // adds 2 to the total.
                    total++;
                    break;
                }
            }

            // The receiver side mirrors the shot side: first matching receiver ID only, the same
            // width codes, and the same elevation-scalar rule for its datum.
            for (int j = 0; j < nr; j++) {
                if (rid == receiverID[j]) {
                    long pp = byteStart + receiverStaticsOffset;
                    if (receiverStaticsByte == 4)
                        setSegyHeadInt(pp, segyFile, (int) rtime[j]);
                    else if (receiverStaticsByte == 2)
                        setSegyHeadShort(pp, segyFile, (short) rtime[j]);
                    else if (receiverStaticsByte == 5)
                        setSegyHeadFloat(pp, segyFile, rtime[j]);

                    pp = byteStart + receiverDatumOffset;
                    // As with the shot datum, a zero-based offset from 40 to 67 is divided by the
                    // trace's elevation scalar, and any other offset is written unscaled.
                    if (40 <= receiverDatumOffset && receiverDatumOffset <= 67)
                       datum = rdatum[j] / eScaler; 
                    else
                	   datum = rdatum[j];	
                    if (receiverDatumByte == 4)
                        setSegyHeadInt(pp, segyFile, (int) datum);
                    else if (receiverDatumByte == 2)
                        setSegyHeadShort(pp, segyFile, (short) datum);
                    else if (receiverDatumByte == 5)
                        setSegyHeadFloat(pp, segyFile, datum);
                    total++;
                    break;
                }
            }
        }
        return total;
    }

    private void doJobs_g() {
        String segyFileName = getSegyFileName();
        String staticsFileName = getStaticsFileName();
        // This job uses no ID or datum offsets. Traces are addressed purely by their order in the
        // file.
        int shotStaticsOffset = getShotStaticsOffset() - 1;
        int shotStaticsByte = getShotStaticsByte();
        int receiverStaticsOffset = getReceiverStaticsOffset() - 1;
        int receiverStaticsByte = getReceiverStaticsByte();

        float staticsScaling = getStaticsScaling();

        RandomAccessFile segyFile = null;
        BufferedReader dis = null;
        try {
            segyFile = new RandomAccessFile(segyFileName, "rw");
            // The same format code and sample count positions as in writeStatcis are used. Here
            // nSamples holds only the data bytes, and the 240-byte header is added when advancing.
            int dataFormat = getSegyHeadShort(3224, segyFile);
            int nSamples = getSegyHeadUnsignedShort(3714, segyFile);
            if (dataFormat == 3){
               nSamples *= 2;
            }
            else {
               nSamples *= 4;
            }
            // beg always points at the start of the current trace header, beginning with the first
            // trace right after the 3600-byte file headers.
            long beg = 3600;
            long segySize = segyFile.length();
            
            dis = new BufferedReader(new FileReader(staticsFileName));
            String line = dis.readLine();
            StringTokenizer stk = new StringTokenizer(line);
            // The first line holds only the shot count; receiver counts come per shot on each shot
            // line.
            int ns = Integer.parseInt(stk.nextToken());
            
        	// This buffer is reused across shots and replaced only when a shot has more receivers
        	// than it holds. For example, 1500 receivers give a new array of 2500.
        	float rt[] = new float[1000]; 

            for (int i = 0; i < ns; i++) {
                statusBar.setProgressValue((i + 1f) / ns);
                line = dis.readLine();
                stk = new StringTokenizer(line);
                // Shot line layout: the first column is skipped, the second is this shot's
                // receiver count, three more columns are skipped, and the sixth is the shot
                // static.
                stk.nextToken(); //skip num
                int nr = Integer.parseInt(stk.nextToken());

                stk.nextToken(); //skip row
                stk.nextToken(); //skip num Second row
                stk.nextToken(); //skip column
                float st = staticsScaling * Float.parseFloat(stk.nextToken());
                
                if (nr > rt.length)
                  rt = new float[nr + 1000];
                
                // Each of the nr following lines holds one receiver static in its fifth column.
                // All of them are read before any header is written.
                for (int j = 0; j < nr; j++) {
                	line = dis.readLine();
                    stk = new StringTokenizer(line);
                    stk.nextToken(); //skip num
                    stk.nextToken(); //skip row
                    stk.nextToken(); //skip num Second row
                    stk.nextToken(); //skip column
                    rt[j] = staticsScaling * Float.parseFloat(stk.nextToken());
                }
                
                // Receiver line j maps to the next trace in file order, and the shot static st is
                // repeated on every one of those traces. If the statics file covers fewer traces,
                // the remaining headers are left unchanged.
                for(int j = 0; j < nr; j++){
                  // Once the next trace start reaches the file length, the statics file is longer
                  // than the SEG-Y file and the import stops. Traces already written keep their
                  // new values.
                  if (beg >= segySize) {
                      String msg = "Warning: 3D Statics file has more traces than SEGY file.";
                      JOptionPane.showMessageDialog(this, msg,
                          "Error", JOptionPane.WARNING_MESSAGE);
                      segyFile.close();
                      dis.close();
                      statusBar.setText("");
                      statusBar.setProgressValue(0);
                      return;
                  }
                  long p = beg + shotStaticsOffset;
                  if (shotStaticsByte == 4)
                    setSegyHeadInt(p, segyFile, (int)st);
                  else if (shotStaticsByte == 2)
                    setSegyHeadShort(p, segyFile, (short)st);
                  else if (shotStaticsByte == 5)
                	setSegyHeadFloat(p, segyFile, st);
                  
                  p = beg + receiverStaticsOffset;
                  if (receiverStaticsByte == 4)
                    setSegyHeadInt(p, segyFile, (int)rt[j]);
                  else if (receiverStaticsByte == 2)
                    setSegyHeadShort(p, segyFile, (short)rt[j]);
                  else if (receiverStaticsByte == 5)
                	setSegyHeadFloat(p, segyFile, rt[j]);
                  
                  // Advances to the next trace header.
                  beg += 240 + nSamples;
                }
            }
            segyFile.close();
            dis.close();
        }
        catch (Exception e) {
        	// The stack trace is logged, then both files are closed quietly and the error text is
        	// shown. Headers written before the failure keep their new values.
        	Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly(segyFile);
            com.torvatec.Debug.closeQuietly(dis);
            String msg = "Error: To import statics to SEGY header. \n" +
                         e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
        	    statusBar.setText("");
        	    statusBar.setProgressValue(0);
        	return;
        }

	    statusBar.setText("");
	    statusBar.setProgressValue(0);
        // Reached only when every shot block fits within the file, so the completion message is
        // shown without a count of written traces.
        JOptionPane.showMessageDialog(this,
           "Importing Statics to SEGY Header has been completed.",
           "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Every helper seeks to an absolute position first, so no call depends on where the previous
     * read or write left the file pointer. RandomAccessFile reads and writes big-endian, as SEG-Y
     * headers require.
     */
    private short getSegyHeadShort(long p, RandomAccessFile segyFile) throws
        Exception {
        segyFile.seek(p);
        return segyFile.readShort();
    }

    /**
     * The unsigned read keeps sample counts above 32767 positive, up to 65535.
     */
    private int getSegyHeadUnsignedShort(long p, RandomAccessFile segyFile) throws
        Exception {
        segyFile.seek(p);
        return segyFile.readUnsignedShort();
    }

    private int getSegyHeadInt(long p, RandomAccessFile segyFile) throws Exception {
        segyFile.seek(p);
        return segyFile.readInt();
    }

    /**
     * writeShort stores only the low 16 bits of data, so the earlier cast from float decides what
     * value lands in the header.
     */
    private void setSegyHeadShort(long p, RandomAccessFile segyFile, short data) throws
        Exception {
        segyFile.seek(p);
        segyFile.writeShort(data);
    }

    private void setSegyHeadInt(long p, RandomAccessFile segyFile, int data) throws Exception {
        segyFile.seek(p);
        segyFile.writeInt(data);
    }
    
    /**
     * writeFloat stores the value's IEEE 754 bit pattern as 4 big-endian bytes, which is what
     * width code 5 selects.
     */
    private void setSegyHeadFloat(long p, RandomAccessFile segyFile, float data) throws Exception {
        segyFile.seek(p);
        segyFile.writeFloat(data);
    }
}
