/*
 * Writes travel-time picks from a text or binary travel-time file into the trace headers of a
 * SEG-Y file, editing it in place. The dialog collects the two file names and the 1-based header
 * byte positions and sizes. apply validates them through isComplete and runs doJobs on a worker
 * thread. doJobs derives a fixed trace length from the file headers, and scanSegyHeader then
 * indexes where each run of same-shot traces starts into shotV. An optional initSegyHeader pass
 * resets every trace's pick, and setSegyHeader then matches each shot read from the travel-time
 * file to its traces by receiver ID. shotV and segySize are shared by these steps, so the scan
 * must run before any write.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class PicksToSegyHeaderDialog extends JDialog
{
    private FilePanel segyFilePanel;
    private FilePanel timeFilePanel;

    /**
     * Each offset pair is a 1-based byte position inside the 240-byte trace header and the size of
     * the value stored there: 2 or 4 bytes, or 5 for a 4-byte float in the time and scaler fields.
     */
    private Field shotIdOffsetFiled1;
    private Field shotIdOffsetFiled2;
    private Field receiverIdOffsetField1;
    private Field receiverIdOffsetField2;
    private Field timeOffsetField1;
    private Field timeOffsetField2;
    private Field scalerOffsetField1;
    private Field scalerOffsetField2;
    /**
     * Multiplier applied to every pick before it is written; its negation is what goes into the
     * scaler field.
     */
    private Field timeScalingField;

    /**
     * r1Btn selected means every trace's pick is reset before the new picks are written; r2Btn
     * only overwrites traces that receive a new pick.
     */
    private JRadioButton r1Btn; 
    private JRadioButton r2Btn; 

    private StatusBar statusBar;

    private JButton applyButton;

    /**
     * Index built by scanSegyHeader, with one entry per run of consecutive traces that share a
     * shot ID, in file order; the worker thread reads it through getTraceOfShot.
     */
    private ArrayList<ShotData> shotV;
    /**
     * SEG-Y file length in bytes, set in doJobs before the scan; every trace walk stops at it, and
     * progress is measured against it.
     */
    private long segySize = 0;

    public PicksToSegyHeaderDialog(Frame frame, StatusListener listener,
        String segyFileName)
    {
        // Non-modal, so the owner frame stays usable while picks are imported.
        super(frame, false);

        setTitle("Import Picks to SEGY");
        init(false);

        // A null name leaves the file panel empty for the user to fill.
        if(segyFileName!=null)
        {
            segyFilePanel.setFileName(segyFileName);
        }

    }

    public PicksToSegyHeaderDialog(Frame frame,                     
        String segyFileName,
        int sIDOffset, int sIDOffset_byte,
        int rIDOffset, int rIDOffset_byte)
    {
        super(frame, false);

        setTitle("Import Picks to SEGY");

        init(true);

        if(segyFileName!=null)
        {
            segyFilePanel.setFileName(segyFileName);
        }
        // The ID offsets are prefilled only when both positions are positive, so a caller passing
        // 0 keeps the defaults 9 and 13; the byte sizes are copied as given.
        if(sIDOffset>0 && rIDOffset>0)
        {
            shotIdOffsetFiled1.setText(""+sIDOffset);
            shotIdOffsetFiled2.setText(""+sIDOffset_byte);
            receiverIdOffsetField1.setText(""+rIDOffset);
            receiverIdOffsetField2.setText(""+rIDOffset_byte);
        }
    }

    /**
     * Stacks the rows in one GridBag column: the two file choosers, the offset grid, the two
     * pick-mode radio buttons, the OK/Cancel panel and the status bar. row is incremented after
     * each so that every component gets its own gridy.
     */
    private void init(boolean hasStatusBar)
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        int row = 0;
        segyFilePanel = new FilePanel("Input SEGY File",
            "Input SEGY File",
            FilePanel.LOAD, 
            true, "*.sgy");
        segyFilePanel.setColumns(30);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(10, 10, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
        layout.setConstraints(segyFilePanel, c);
        contentPane.add(segyFilePanel);
        timeFilePanel = new FilePanel("Input TravelTime File",
            "Input TravelTime File", FilePanel.LOAD, true,
            "*.tt;*.3dtt;*.3dttb");
        timeFilePanel.setColumns(30);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(timeFilePanel, c);
        contentPane.add(timeFilePanel);

        JPanel base = new JPanel();
        base.setLayout(new SpringLayout());
        
        // The defaults point at trace-header bytes 9 and 13, four bytes each; the picked-time and
        // scaler positions start blank and must be typed in.
        shotIdOffsetFiled1 = new Field("Shot ID Offset :", " ", 0, 120);
        shotIdOffsetFiled1.setText("9");
        shotIdOffsetFiled1.setColumns(5);
        base.add(shotIdOffsetFiled1);
        shotIdOffsetFiled2 = new Field(" Byte", "4");
        shotIdOffsetFiled2.setColumns(3);
        base.add(shotIdOffsetFiled2);

        receiverIdOffsetField1 = new Field("Receiver ID Offset :", " ", 0, 120);
        receiverIdOffsetField1.setText("13");
        receiverIdOffsetField1.setColumns(5);
        base.add(receiverIdOffsetField1);
        receiverIdOffsetField2 = new Field(" Byte", "4");
        receiverIdOffsetField2.setColumns(3);
        base.add(receiverIdOffsetField2);

        timeOffsetField1 = new Field("Picked Time Offset :", " ", 0, 120);
        timeOffsetField1.setColumns(5);
        base.add(timeOffsetField1);
        timeOffsetField2 = new Field(" Byte", "4");
        timeOffsetField2.setColumns(3);
        base.add(timeOffsetField2);

        // The asterisk marks the scaler as optional: isComplete does not check it, and doJobs
        // falls back to position 0, which skips every scaler write.
        scalerOffsetField1 = new Field("Scaler Offset* :", " ", 0, 120);
        scalerOffsetField1.setColumns(5);
        base.add(scalerOffsetField1);
        scalerOffsetField2 = new Field(" Byte", "4");
        scalerOffsetField2.setColumns(3);
        base.add(scalerOffsetField2);
        
        timeScalingField = new Field("Apply Time Scaling :", " ", 0, 120);
        timeScalingField.setText("1000.0");
        timeScalingField.setColumns(5);
        base.add(timeScalingField);
        // Fills the second cell of the last row so the grid holds 5 rows x 2 columns = 10
        // children, matching the counts passed to makeCompactGrid.
        JLabel nullLabel = new JLabel("");
        base.add(nullLabel);
        
        SpringUtilities.makeCompactGrid(base,
                                        5, 2, //rows, cols
                                        10, 10,//x, y
                                        5, 5);//xPad, yPad
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(base, c);
        contentPane.add(base);
        r1Btn = new JRadioButton("Replace All Existing Picks", true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
        c.insets = new Insets(2, 6, 0, 10);
        layout.setConstraints(r1Btn, c);
        contentPane.add(r1Btn);
        
        r2Btn = new JRadioButton("Replace with New Picks");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
        c.insets = new Insets(2, 6, 0, 10);
        layout.setConstraints(r2Btn, c);
        contentPane.add(r2Btn);

        // Grouping makes the two options mutually exclusive; r1Btn starts selected.
        ButtonGroup g = new ButtonGroup();
        g.add(r1Btn); g.add(r2Btn);

        com.torvatec.util.ActionPanel action = new com.torvatec.util.ActionPanel();

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(action, c);
        contentPane.add(action);

        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        };

        // OK starts apply. The same button is disabled while a job runs, and cancel reads its
        // enabled state.
        applyButton=action.getOkButton();
        applyButton.addActionListener(l);
        
        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        };
        action.getCancelButton().addActionListener(l);

        statusBar=new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * Checks the fields in order and reports only the first problem. msg is reassigned before each
     * group, so a parse exception's text is appended to the label of the field that failed. For
     * example, an empty picked-time position shows "The Time Offset is invalid." followed by the
     * NumberFormatException message.
     */
    public boolean isComplete()
    {
        String msg=null;

        if(getSegyFileName()==null)
        {
            msg="The Segy File is incomplete. \n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(getTimeFileName()==null)
        {
            msg="The TravelTime File is incomplete. \n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try
        {
            msg="The Shot ID Offset is invalid.\n";
            getShotIdOffset();
            getShotIdOffset_byte();

            msg="The Receiver ID Offset is invalid.\n";
            getReceiverIdOffset();
            getReceiverIdOffset_byte();

            msg="The Time Offset is invalid.\n";
            getTimeOffset();
            getTimeOffset_byte();

            msg="The Time Scaling is invalid.\n";
            float v = getTimeScaling();
            // Zero or negative scaling is rejected here because it later becomes the stored scaler
            // and the multiplier of every pick.
            if(v<=0) throw new Exception("Scaling is less then zero.");
            
            return true;
        }
        catch(Exception e)
        {
            msg += e.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false; 
        }
    }

    private String getSegyFileName()
    {
        return segyFilePanel.getFileName();
    }

    private String getTimeFileName()
    {
        return timeFilePanel.getFileName();
    }

    private int getShotIdOffset()
    {
        return Integer.parseInt(shotIdOffsetFiled1.getText());
    }

    private int getShotIdOffset_byte()
    {
        return Integer.parseInt(shotIdOffsetFiled2.getText());
    }

    private int getReceiverIdOffset()
    {
        return Integer.parseInt(receiverIdOffsetField1.getText());
    }

    private int getReceiverIdOffset_byte()
    {
        return Integer.parseInt(receiverIdOffsetField2.getText());
    }

    private int getTimeOffset()
    {
        return Integer.parseInt(timeOffsetField1.getText());
    }

    /**
     * Only the time size goes through getStringInt and accepts the "f" suffix; the other sizes use
     * Integer.parseInt and reject it.
     */
    private int getTimeOffset_byte()
    {
        return getStringInt(timeOffsetField2.getText());
    }

    private int getScalerOffset()
    {
        return Integer.parseInt(scalerOffsetField1.getText());
    }

    private int getScalerOffset_byte()
    {
        return Integer.parseInt(scalerOffsetField2.getText());
    }
    
    private float getTimeScaling()
    {
        return Float.parseFloat(timeScalingField.getText());
    }

    // A trailing "f"/"F" marks a float field: the byte count is bumped by one (e.g. "4f" -> 5)
    private int getStringInt(String text)
    {
        int val=0;

        if(text.endsWith("f") || text.endsWith("F"))
        {
            String s = text.substring(0, text.length()-1);
            val = Integer.parseInt(s)+1;
        }
        else val=Integer.parseInt(text);

        return val;
    }

    /**
     * True means Replace All Existing Picks, which triggers the reset pass in doJobs.
     */
    private boolean getRemovePickedTime()
    {
        return r1Btn.isSelected();
    }

    
    /**
     * Runs the import off the event thread so the dialog stays responsive. OK stays disabled for
     * the duration, so it cannot start a second job while shotV and the SEG-Y file are in use.
     * doJobs catches its own exceptions and returns, so the button is re-enabled after errors too.
     */
    public void apply()
    {
        if(isComplete())
        {
            applyButton.setEnabled(false);
            
            (new Thread("ExportPicks")
            {
                public void run()
                {
                    doJobs();
                    applyButton.setEnabled(true);
                }
            }).start();
        }
    }

    /**
     * shotV is cleared only when OK is enabled, that is, when no import is running; during a run
     * the worker still looks shots up in it.
     */
    private void cancel()
    {
        this.setVisible(false);

        segyFilePanel=null;
        timeFilePanel=null;

        shotIdOffsetFiled1=null;
        shotIdOffsetFiled2=null;
        receiverIdOffsetField1=null;
        receiverIdOffsetField2=null;
        timeOffsetField1=null;
        timeOffsetField2=null;
        scalerOffsetField1=null;
        scalerOffsetField2=null;

        timeScalingField=null;

        if(applyButton.isEnabled()) shotV=null;
        
        dispose();
    }

    /**
     * Reads every setting once up front, then opens the SEG-Y file read-write and edits its
     * headers in place. No copy is made, so an error part way through leaves the traces already
     * written changed.
     */
    private void doJobs()
    {
        String segyFileName = getSegyFileName();
        String timeFileName = getTimeFileName();

        int shotIdOffset = getShotIdOffset();
        int shotIdOffset_byte = getShotIdOffset_byte();
        int receiverIdOffset = getReceiverIdOffset();
        int receiverIdOffset_byte = getReceiverIdOffset_byte();
        int timeOffset = getTimeOffset();
        int timeOffset_byte = getTimeOffset_byte();
        int scalerOffset;
        int scalerOffset_byte;
       
        // The scaler is optional: an empty or non-numeric entry gives position 0, and both writers
        // skip the scaler when the position is not positive.
        try
        {
            scalerOffset = getScalerOffset();
            scalerOffset_byte = getScalerOffset_byte();
        }
        catch(Exception e)
        {
            scalerOffset=0;
            scalerOffset_byte=0;
        }
        
        float timeScaling = getTimeScaling();
        
        boolean remove = getRemovePickedTime();
        RandomAccessFile segyFile = null;
        Closeable timeReader = null;
        
        try
        {
            segyFile = new RandomAccessFile(segyFileName, "rw");
            segySize = segyFile.length();

            // trace length in bytes: samples * sample size + 240-byte trace header
            int dataFormat = getSegyHeadShort(3224, segyFile);
            // 3224 is byte 25 of the 400-byte binary header that follows the 3200-byte text
            // header, and 3714 is byte 115 of the first trace header. The first trace's sample
            // count is applied to every trace.
            long nSamples = getSegyHeadUnsignedShort(3714, segyFile);
            // Format code 3 means 2-byte samples, and any other code is taken as 4 bytes. For
            // example, 1000 samples with code 1 give 1000*4+240 = 4240 bytes per trace.
            if(dataFormat==3) nSamples = nSamples*2;
            else nSamples = nSamples*4;
            nSamples = nSamples+240;

            // The scan must come first, because setSegyHeader finds each shot's first trace
            // through shotV.
            scanSegyHeader(segyFile, nSamples, shotIdOffset, shotIdOffset_byte);
            
            if(remove)
            {
                initSegyHeader(segyFile, nSamples,                         
                        timeOffset, timeOffset_byte,
                        scalerOffset, scalerOffset_byte);
            }

            statusBar.setText(" Writing Header ...");

            // The buffers start at 1000 receivers and are replaced with 2*nr entries when a shot
            // has more. Only the first nr entries of a shot are read, so stale values left from a
            // larger earlier shot are ignored.
            int[] recID = new int[1000];
            float[] time = new float[1000];

            // Layout: a line starting with the shot count; then, per shot, a line "shot_id
            // receiver_count", one skipped line, and receiver_count lines whose first token is the
            // receiver ID and whose fourth token is the time.
            if(timeFileName.endsWith(".tt"))
            {
                BufferedReader reader = new BufferedReader(new FileReader(timeFileName));
                timeReader = reader;
                String oneline = reader.readLine(); //#shots
                StringTokenizer token = new StringTokenizer(oneline);
                int ns = Integer.parseInt(token.nextToken());
                for(int i=0; i<ns; i++)
                {
                    // Progress is the fraction of shots done; for example, index 4 of 10 shows
                    // 0.5.
                    statusBar.setProgressValue((1f+i)/ns);

                    oneline = reader.readLine(); //shot_no	#receivers
                    token = new StringTokenizer(oneline);
                    int shotID = Integer.parseInt(token.nextToken());
                    int nr = Integer.parseInt(token.nextToken());
                    
                    if(nr>time.length)
                    {
                        recID = new int[2*nr];
                        time = new float[2*nr];
                    }

                    oneline = reader.readLine(); // column header line, skipped
                    for(int j=0; j<nr; j++)
                    {
                        oneline = reader.readLine();
                        token = new StringTokenizer(oneline);
                        recID[j] = Integer.parseInt(token.nextToken());
                        token.nextToken();
                        token.nextToken();
                        float t = Float.parseFloat(token.nextToken());
                        // Times are scaled here, and setSegyHeader writes them without further
                        // scaling. For example, 0.0425 with scaling 1000 becomes 42.5, which is
                        // truncated to 42 in a 2- or 4-byte field.
                        time[j] = t*timeScaling;
                    }

                    setSegyHeader(segyFile, nSamples,
                         shotID, nr, recID, time, timeScaling,
                         shotIdOffset, shotIdOffset_byte,
                         receiverIdOffset, receiverIdOffset_byte,
                         timeOffset, timeOffset_byte,  
                         scalerOffset, scalerOffset_byte);
                }
                reader.close();
                segyFile.close();
            }
            else if(timeFileName.endsWith(".3dtt"))
            {
                // Same layout as .tt, except there is no skipped line after the shot line and the
                // time is the fifth token of each receiver line.
                BufferedReader reader = new BufferedReader(new FileReader(timeFileName));
                timeReader = reader;
                String oneline = reader.readLine(); //#shots
                StringTokenizer token = new StringTokenizer(oneline);
                int ns = Integer.parseInt(token.nextToken());
                for(int i=0; i<ns; i++)
                {
                    statusBar.setProgressValue((1f+i)/ns);

                    oneline = reader.readLine(); //shot_no	#receivers
                    token = new StringTokenizer(oneline);
                    int shotID = Integer.parseInt(token.nextToken());
                    int nr = Integer.parseInt(token.nextToken());
                    
                    if(nr>time.length)
                    {
                        recID = new int[2*nr];
                        time = new float[2*nr];
                    }
                    
                    for(int j=0; j<nr; j++)
                    {
                        oneline = reader.readLine();
                        token = new StringTokenizer(oneline);
                        recID[j] = Integer.parseInt(token.nextToken());
                        token.nextToken();
                        token.nextToken();
                        token.nextToken();
                        float t = Float.parseFloat(token.nextToken());
                        time[j] = t*timeScaling;
                    }

                    setSegyHeader(segyFile, nSamples,
                         shotID, nr, recID, time, timeScaling,
                         shotIdOffset, shotIdOffset_byte,
                         receiverIdOffset, receiverIdOffset_byte,
                         timeOffset, timeOffset_byte, 
                         scalerOffset, scalerOffset_byte);
                }

                reader.close();
                segyFile.close();
            }
            else if(timeFileName.endsWith(".3dttb"))
            {
                // Big-endian binary read with RandomAccessFile. The file starts with an int shot
                // count and an int that is skipped. Each shot has an int ID, an int receiver
                // count, and two doubles and a float that are skipped. Each receiver has an int
                // ID, two doubles and a float that are skipped, then the float time.
                RandomAccessFile reader = new RandomAccessFile(timeFileName, "r");
                timeReader = reader;
                int ns = reader.readInt(); //#shots
                reader.readInt();

                for(int i=0; i<ns; i++)
                {
                    statusBar.setProgressValue((1f+i)/ns);

                    int shotID = reader.readInt(); //shot_no
                    int nr = reader.readInt(); //#receivers
                    reader.readDouble();
                    reader.readDouble();
                    reader.readFloat();
                    
                    if(nr>time.length)
                    {
                        recID = new int[2*nr];
                        time = new float[2*nr];
                    }

                    for(int j=0; j<nr; j++)
                    {
                        recID[j]=reader.readInt(); //receiver id
                        reader.readDouble();
                        reader.readDouble();
                        reader.readFloat();
                        float t=reader.readFloat();
                        time[j]=t*timeScaling;
                    }

                    setSegyHeader(segyFile, nSamples,
                         shotID, nr, recID, time, timeScaling,
                         shotIdOffset, shotIdOffset_byte,
                         receiverIdOffset, receiverIdOffset_byte,
                         timeOffset, timeOffset_byte, 
                         scalerOffset, scalerOffset_byte);
                }

                reader.close();
                segyFile.close();
            }
        }
        catch(Exception e)
        {
            // Any parse, I/O or header error ends the whole run: both files are closed and the
            // error is shown, while shots already written stay written.
            Debug.printStackTrace(e);
            Debug.closeQuietly(timeReader);
            Debug.closeQuietly(segyFile);
            
            String msg="Error: Inputing TravelTime to SEGY Header. \n"+e.toString();
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            
            statusBar.setText("");
            statusBar.setProgressValue(0);
            return;
        }

        statusBar.setText("");
        statusBar.setProgressValue(0);
        JOptionPane.showMessageDialog(this,
            "Inputing TravelTime to SEGY Header has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Walks every trace at a fixed stride from byte 3600 and records a ShotData whenever the shot
     * ID differs from the previous trace's, so shotV holds the first trace of each run. For
     * example, IDs 7,7,8,8,7 give (7,3600), (8,3600+2L) and (7,3600+4L), where L is the trace
     * length; a repeated ID gets a second entry.
     */
    private void scanSegyHeader(RandomAccessFile segyFile, long nSamples,
        int shotIdOffset, int shotIdOffset_byte) throws Exception
    {
        shotV = new ArrayList<ShotData>();

        long byteStart=3600;
        long p=0;

        int sID0=0;
        int sID=0;

        // Field positions are 1-based, hence the -1. A size other than 2 or 4 reads nothing and
        // leaves the ID at 0.
        p=byteStart+shotIdOffset-1;
        if(shotIdOffset_byte==2) sID0=getSegyHeadShort(p, segyFile);
        else if(shotIdOffset_byte==4) sID0=getSegyHeadInt(p, segyFile);

        // The first run is opened before the loop. The first iteration sees the same ID, so
        // nothing is added until the ID changes, and the last open run is added after the loop.
        ShotData sd = new ShotData(sID0, byteStart);

        statusBar.setText(" Scanning SEGY File ...");
        do
        {
            statusBar.setProgressValue(byteStart/(float)segySize);
            p=byteStart+shotIdOffset-1;
            if(shotIdOffset_byte==2) sID=getSegyHeadShort(p, segyFile);
            else if(shotIdOffset_byte==4) sID=getSegyHeadInt(p, segyFile);

            if(sID!=sID0)
            {
                shotV.add(sd);
                sd = new ShotData(sID, byteStart);
                sID0=sID;
            }

            // Stops once the next trace would start at or past the end of the file; the do-while
            // always reads the first trace.
            byteStart += nSamples;
        }
        while(byteStart<segySize);

        shotV.add(sd);

    }

    /**
     * Sets the pick in every trace to -1000, and the scaler to 0 when a scaler position is given,
     * so traces that get no new pick hold -1000 instead of an old value. It covers the whole file,
     * not only the shots listed in the travel-time file.
     */
    private void initSegyHeader(RandomAccessFile segyFile, long nSamples,                     
        int timeOffset, int timeOffset_byte,
        int scalerOffset, int scalerOffset_byte) throws Exception
    {
        long byteStart=3600;
        long p=0;

        statusBar.setText("Initializing Header ...");
        do
        {
            statusBar.setProgressValue(byteStart/(float)segySize);
            
            p=byteStart+timeOffset-1;
            if(timeOffset_byte==2)
                setSegyHeadShort(p, segyFile, (short)-1000);
            else if(timeOffset_byte==4)
                setSegyHeadInt(p, segyFile, -1000);
            else if(timeOffset_byte==5)
                setSegyHeadFloat(p, segyFile, -1000);
            
            if(scalerOffset>0)
            {
                p=byteStart+scalerOffset-1;
                if(scalerOffset_byte==2)
                    setSegyHeadShort(p, segyFile, (short)0);
                else if(scalerOffset_byte==4)
                    setSegyHeadInt(p, segyFile, 0);
                else if(scalerOffset_byte==5)
                    setSegyHeadFloat(p, segyFile, 0);
            }

            byteStart += nSamples;
        }
        while(byteStart<segySize);
    }
    
    /**
     * Cleared once the user ticks the checkbox in the missing-shot warning, after which that
     * warning is suppressed for the rest of this dialog's lifetime.
     */
    private boolean showMsg = true;
    /**
     * Starts at the first trace recorded for the shot and walks forward while the traces keep that
     * shot ID, matching each trace's receiver ID against recID by linear search. On a match with a
     * non-negative time it writes the pick and, when a scaler position is set, the negated
     * scaling, so a stored 42 is paired with -1000. Returns false only when the shot is absent.
     */
    private boolean setSegyHeader(RandomAccessFile segyFile, long nSamples,
        int shotID, int nr, int[] recID, float[] time, float timeScaling,
        int shotIdOffset, int shotIdOffset_byte,
        int receiverIdOffset, int receiverIdOffset_byte,
        int timeOffset, int timeOffset_byte,
        int scalerOffset, int scalerOffset_byte) throws Exception
    {
        long byteStart = getTraceOfShot(shotID);
        
        // 0 marks a missing shot; no real trace starts there because traces begin at byte 3600.
        if(byteStart==0)
        {
            if(showMsg)
            {
                String msg = "Warning: The SEGY Data does not have any Shot with ID "+shotID;
                DisplayMessageDialog d = new DisplayMessageDialog(this, msg);
                d.pack();
                WindowUtil.show(this, d);
                showMsg=!d.cbox.isSelected();
                d.dispose();
            }
            
            return false;
        }
        
        long p=0;
        int sID=0;
        int rID=0;
        
            do
            {
                p=byteStart+shotIdOffset-1;
                if(shotIdOffset_byte==2) sID=getSegyHeadShort(p, segyFile);
                else if(shotIdOffset_byte==4) sID=getSegyHeadInt(p, segyFile);

                // Only the first run of a shot ID is reached from here; a later run with the same
                // ID is not written.
                if(sID!=shotID) break;
                
                p=byteStart+receiverIdOffset-1;
                if(receiverIdOffset_byte==2) rID=getSegyHeadShort(p, segyFile);
                else if(receiverIdOffset_byte==4) rID=getSegyHeadInt(p, segyFile);

                for(int i=0; i<nr; i++)
                {
                    if(rID==recID[i])
                    {
                        // Negative times are skipped, leaving whatever pick the trace already
                        // held, or -1000 after a reset.
                        if(time[i]>=0)
                        {
                            p=byteStart+timeOffset-1;
                            // A 2-byte field takes the float narrowed through int to short, so
                            // values above 32767 wrap.
                            if(timeOffset_byte==2)
                                setSegyHeadShort(p, segyFile, (short)(time[i]));
                            else if(timeOffset_byte==4)
                                setSegyHeadInt(p, segyFile, (int)(time[i]));
                            else if(timeOffset_byte==5)
                                setSegyHeadFloat(p, segyFile, time[i]);

                            if(scalerOffset>0)
                            {
                                p=byteStart+scalerOffset-1;
                                if(scalerOffset_byte==2)
                                    setSegyHeadShort(p, segyFile, (short)(-timeScaling));
                                else if(scalerOffset_byte==4)
                                    setSegyHeadInt(p, segyFile, (int)(-timeScaling));
                                else if(scalerOffset_byte==5)
                                    setSegyHeadFloat(p, segyFile, -timeScaling);
                            }
                        }

                        // Only the first matching entry in recID is used for a trace.
                        break;
                    }
                }

                byteStart += nSamples;
            }
            while(byteStart<segySize);
     
        return true;
    }

    /**
     * Linear search of shotV in file order; returns the byte offset of the first run for shotID,
     * or 0 when none matches.
     */
    private long getTraceOfShot(int shotID) throws Exception
    {
        for(int i=0; i<shotV.size(); i++)
        {
            ShotData sd = shotV.get(i);
            if(sd.id==shotID) return sd.offset;
        }

        return 0;
    }

    /**
     * Each helper seeks to an absolute file position and uses RandomAccessFile's big-endian
     * encoding, the byte order SEG-Y headers use.
     */
    private short getSegyHeadShort(long p, RandomAccessFile segyFile) throws Exception
    {
        segyFile.seek(p);
        return segyFile.readShort();
    }
    
    private int getSegyHeadUnsignedShort(long p, RandomAccessFile segyFile) throws Exception
    {
        segyFile.seek(p);
        return segyFile.readUnsignedShort();
    }

    private int getSegyHeadInt(long p, RandomAccessFile segyFile) throws Exception
    {
        segyFile.seek(p);
        return segyFile.readInt();
    }

    private float getSegyHeadFloat(long p, RandomAccessFile segyFile) throws Exception
    {
        segyFile.seek(p);
        return segyFile.readFloat();
    }

    /**
     * The write helpers overwrite the bytes in place and leave the file position just past the
     * value written.
     */
    private void setSegyHeadShort(long p, RandomAccessFile segyFile, short data) throws Exception
    {
        segyFile.seek(p);
        segyFile.writeShort(data);
    }

    private void setSegyHeadInt(long p, RandomAccessFile segyFile, int data) throws Exception
    {
        segyFile.seek(p);
        segyFile.writeInt(data);
    }

    private void setSegyHeadFloat(long p, RandomAccessFile segyFile, float data) throws Exception
    {
        segyFile.seek(p);
        segyFile.writeFloat(data);
    }
      
    /**
     * One run of consecutive traces with the same shot ID: its ID and the byte offset of its first
     * trace header.
     */
    private class ShotData
    {
        int id;
        long offset;
        public ShotData(int id, long offset)
        {
            this.id=id;
            this.offset=offset;
        }
    }

    /**
     * Modal warning with an opt-out checkbox; the caller reads cbox after showing it and then
     * disposes the dialog itself.
     */
    private class DisplayMessageDialog extends JDialog
    {
        JCheckBox cbox;
        public DisplayMessageDialog(JDialog parent, String msg)
        {
            super(parent, true);
            this.setTitle("Warning");

            Container contentPane = getContentPane();

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            JLabel label = new JLabel(msg); 
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(label, c);
            contentPane.add(label);
            
            cbox = new JCheckBox(" Don't Display This Again");
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST; //WEST, EAST, SOUTH, NORTH
            c.insets = new Insets(20, 10, 0, 10);
            layout.setConstraints(cbox, c);
            contentPane.add(cbox);

            JButton closeBtn = new JButton("Close");
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER; //WEST, EAST, SOUTH, NORTH
            c.insets = new Insets(20, 10, 10, 10);
            layout.setConstraints(closeBtn, c);
            contentPane.add(closeBtn);
            ActionListener l = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    close();
                }
            };
            closeBtn.addActionListener(l);
        }

        /**
         * Only hides the dialog, so cbox keeps its state for setSegyHeader to read before it
         * disposes the dialog.
         */
        public void close()
        {
            this.setVisible(false);
        }
    }
}
