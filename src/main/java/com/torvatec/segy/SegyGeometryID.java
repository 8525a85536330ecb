/*
 * A non-modal dialog that gives each SEG-Y trace an integer ID, grouping traces whose chosen
 * header fields agree within per-field tolerances. The user enters a file, a comma-separated list
 * of offset-bytes-tolerance triples and a one-based output byte. apply checks these inputs, and
 * setOffsetIndex fills the parallel offsetIndex, byteIndex and errorIndex arrays that setData and
 * checkList later read. runID, which RunTask runs on its own thread, reads the traces in file
 * order and decodes the fields from each 240-byte trace header. It then looks up or creates a
 * matching ID and writes it back as a 4-byte int into that same header.
 */
package com.torvatec.segy;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyGeometryID extends JDialog
{
    private StatusBar statusBar;

    private FilePanel segyFilePanel;
    private Field geomField;
    private Field idOffsetField;

    /**
     * The three arrays are parallel: entry i describes the i-th triple typed into geomField, in
     * input order, and all three are reallocated on each parse.
     */
    private int[]    offsetIndex;    // zero-based
    private int[]    byteIndex;      // 2 short, 4 integer, 5 IEEE float, 6 IBM float
    private float[]  errorIndex;

    /**
     * Passing false makes the dialog non-modal, so the owner frame stays usable; the close box
     * goes through close, the same path as Cancel.
     */
    public SegyGeometryID(Frame frame)
    {
        super(frame, false);
        this.setTitle("Set Unique ID");

        init();

        WindowListener l = new WindowAdapter()
                               {
                                   public void windowClosing(WindowEvent e)
                                   {   close();  }
                               };
        this.addWindowListener(l);
    } // SegyGeometryID()

    /**
     * Builds one column with GridBagLayout, each component taking the next row through row++. The
     * status bar is the only component stretched horizontally. OK is wired to apply and Cancel to
     * close.
     */
    private void init()
    {
        Container contentPane = getContentPane();
        GridBagLayout     layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        int row = 0;

        /***** [Field] Input SGY Filename *****/
        segyFilePanel = new FilePanel("SEGY File", "SEGY File", FilePanel.LOAD, true, "*.sgy");
        segyFilePanel.setColumns(30);
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(segyFilePanel, c);
        contentPane.add(segyFilePanel);

        /***** [Field] Offset */
        geomField = new Field(Field.TOP, "Input Parameter Offset-Bytes-Error: (73-4-2, 81-4f-0.2...)");
        geomField.setColumns(30);
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(geomField, c);
        contentPane.add(geomField);

        /***** Output ID Offset *****/
        idOffsetField = new Field(Field.LEFT, "Output ID Offset:");
        idOffsetField.setColumns(6);
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(idOffsetField, c);
        contentPane.add(idOffsetField);

        /***** OK, Cancel *****/
        ActionPanel actionPane = new ActionPanel();
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(actionPane, c);
        contentPane.add(actionPane);

        /***** Listener *****/
        ActionListener l = new ActionListener()
                               {
                                   public void actionPerformed(ActionEvent e)
                                   {   apply();  }
                               };
        actionPane.getOkButton().addActionListener(l);

        l = new ActionListener()
                           {
                               public void actionPerformed(ActionEvent e)
                               {   close();  }
                           };
        actionPane.getCancelButton().addActionListener(l);

        statusBar = new StatusBar();
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    } // init()

    private void close()
    {
        this.setVisible(false);
        this.dispose();
    } // close()

    /**
     * Checks the inputs in order and stops at the first failure with an error box: the file name
     * first, then the field triples through setOffsetIndex, then the output offset.
     */
    private void apply()
    {
        /***** SEGY file *****/
        String segyFileName = segyFilePanel.getFileName();
        if( segyFileName == null )
        {
            String msg = "SEGY file is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        /***** geometry *****/
        boolean ok = setOffsetIndex();
        if( !ok )
        {
            String msg = "Input Parameter is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        /***** Output offset *****/
        int outputOffset = -1;
        try
        {
            outputOffset = Integer.parseInt(idOffsetField.getText()) - 1;
            if( outputOffset < 0 || outputOffset > 236 ) {
                outputOffset = -1;
            }
        } catch(Exception e) {  } // try

        if( outputOffset == -1 )
        {
            String msg = "Output Offset is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    } // apply()

    /**
     * Parses text such as "73-4-2, 81-4f-0.2" and returns false at the first bad entry. Commas
     * split entries, blank entries are dropped, and each entry must split on '-' into exactly
     * three parts: one-based offset, width code and tolerance. Because '-' is the separator, a
     * negative value cannot be written. On false, the arrays may be left partly filled.
     */
    private boolean setOffsetIndex()
    {
        String idString = geomField.getText();
        if( idString == null || idString.trim().length() == 0 ) {
            return false;
        }

        StringTokenizer tokenizer = new StringTokenizer(idString, ",");
        int n = tokenizer.countTokens();

        ArrayList list = new ArrayList();
        for(int i = 0; i < n; i++)
        {
            String str = tokenizer.nextToken().trim();
            if( str.length() != 0 ) {
                list.add(str);
            }
        } // for

        n = list.size();
        if( n == 0 ) {
            return false;
        }

        offsetIndex = new int[n];
        byteIndex   = new int[n];
        errorIndex  = new float[n];

        for(int i = 0; i < n; i++)
        {
            String str = (String) list.get(i);
            System.err.println("********   " + i + "  " +str);

            tokenizer = new StringTokenizer(str, "-");
            int m = tokenizer.countTokens();
            if( m != 3 ) {
                return false;
            }

            try
            {
                // Trace of "81-4f-0.2": offset 80, byteIndex 5, tolerance 0.2; 80 plus width 4 is
                // 84, which stays within 240.
                offsetIndex[i] = Integer.parseInt(tokenizer.nextToken().trim()) - 1;
                if( offsetIndex[i] < 0 || offsetIndex[i] > 240 ) {
                    return false;
                }

                String str1 = tokenizer.nextToken().trim();
                // Codes are case-sensitive: "4f" selects IEEE float (5) and "4F" selects IBM float
                // (6). The width check below counts 2 bytes for code 2 and 4 bytes for every other
                // code.
                if(      str1.compareTo("2") == 0 ) {  byteIndex[i] = 2; }
                else if( str1.compareTo("4") == 0 ) {  byteIndex[i] = 4; }
                else if( str1.compareTo("4f")== 0 ) {  byteIndex[i] = 5; }
                else if( str1.compareTo("4F")== 0 ) {  byteIndex[i] = 6; }
                else {
                    return false;
                }
                // Rejects a field that runs past the header end. Example: "240-4-0" gives offset
                // 239, and 239 + 4 > 240.
                if( offsetIndex[i] + (byteIndex[i] == 2 ? 2 : 4) > 240 ) {
                    return false;
                }

                // A tolerance of 0 makes checkList accept only exact equality for that field.
                errorIndex[i] = Float.parseFloat(tokenizer.nextToken().trim());
                if( errorIndex[i] < 0 ) {
                    return false;
                }
            } catch(Exception e) {
                return false;
            } // try
        } // for

        return true;
    } // setOffsetIndex()

    class RunTask extends Thread
    {
        String segyFileName;
        int    outOffset;

        public RunTask(String segyFileName, int outOffset)
        {
            this.segyFileName = segyFileName;
            this.outOffset    = outOffset;
        } // RunTask()

        public void run()
        {   runID(segyFileName, outOffset);  }
    } // RunTask

    /**
     * The nSamples argument is the byte size of one whole trace, not a sample count, and the
     * traces after the 3600-byte file header are counted as whole records. Example: a length of
     * 3600 + 10*1240 gives 10 traces; integer division drops any trailing partial record.
     */
    private int getTraceCount(RandomAccessFile segyFile, long nSamples) throws Exception
    {
        long length = segyFile.length();
        int  nTraces = (int) ((length - 3600) / nSamples);

        return nTraces;
    } // getTraceCount()

    /**
     * Decodes each selected field of one trace header into data[i] as a float, choosing the reader
     * by byteIndex. Shorts and ints are widened; IBM floats need the ByteUtil instance.
     */
    private void setData(ByteUtil byteUtil, byte[] buf, float[] data, int nOffset)
    {
        for(int i = 0; i < nOffset; i++)
        {
            int offset = offsetIndex[i];
            int bytes  = byteIndex[i];

            if( bytes == 2 ) {
                data[i] = (float) ByteUtil.getShort(buf, offset);
            } else if( bytes == 4 ) {
                data[i] = (float) ByteUtil.getInt(buf, offset);
            } else if( bytes == 5 ) {
                data[i] = ByteUtil.getFloat(buf, offset);
            } else if( bytes == 6 ) {
                data[i] = byteUtil.getFloat_ibm(buf, offset);
            }
        } // for
    } // setData()

    /**
     * Returns the one-based ID of a stored vector that matches data within errorIndex on every
     * field. It scans from the newest entry back, so the most recent match wins. If nothing
     * matches, it stores a copy of data and returns the new list size. Example: with tolerance 2
     * and list [[100]], data 101 gives ID 1, while data 105 adds [105] and gives ID 2. The copy is
     * needed because runID reuses data for every trace.
     */
    private int checkList(ArrayList list, float[] data, int nOffset)
    {
        int nList = list.size();

        for(int i = nList-1; i >= 0; i--)
        {
            float[] temp = (float[]) list.get(i);
            boolean find = true;

            for(int j = 0; j < nOffset; j++)
            {
                // A difference equal to the tolerance still matches; only a larger difference
                // rejects the entry.
                if( Math.abs(temp[j]-data[j]) > errorIndex[j] ) {
                    find = false;
                    break;
                }
            } // for

            if( find ) {
                return i+1;  // 1 based
            }
        } // for

        float[] temp = new float[nOffset];
        System.arraycopy(data, 0, temp, 0, nOffset);
        list.add(temp);

        return nList+1;  // 1 based
    } // checkList()

    /**
     * Opens the file read-write so each ID is written in place. list gains one vector per distinct
     * ID, so its final size is the total that is reported. This relies on setOffsetIndex having
     * succeeded, because offsetIndex sizes data.
     */
    private void runID(String segyFileName, long outOffset)
    {
        statusBar.setText("Wait, Scanning SEGY file.");

        ArrayList list = new ArrayList();
        RandomAccessFile segyFile = null;

        try
        {
            segyFile = new RandomAccessFile(segyFileName, "rw");
            byte[] buf = new byte[240];
            ByteUtil byteUtil = new ByteUtil();

            /***** samples *****/
            segyFile.seek(3714);
            long nSamples = 240 + 4 * (long) segyFile.readUnsignedShort();

            /***** traces *****/
            int nTrace = getTraceCount(segyFile, nSamples);

            /***** [ID] <- data *****/
            int nOffset = offsetIndex.length;
            float[] data = new float[nOffset];

            // Progress updates about once per hundredth of the traces. With 1000 traces nStep is
            // 11, so the bar moves at it = 0, 11, 22 and so on. The +1 keeps nStep above zero when
            // there are fewer than 100 traces.
            int nStep = nTrace / 100 + 1;
            int iStep = nStep;
            for(int it = 0; it < nTrace; it++)
            {
                /***** status bar *****/
                if( iStep == nStep ) {
                    statusBar.setProgressValue( (1.0f + it)/nTrace);
                    iStep = 0;
                } // if
                iStep++;

                long traceStart = 3600 + nSamples * it;
                segyFile.seek(traceStart);
                segyFile.read(buf, 0, 240);

                setData(byteUtil, buf, data, nOffset);
                int id = checkList(list, data, nOffset);

                /***** update ID *****/
                segyFile.seek(traceStart + outOffset);
                segyFile.writeInt(id);
            } // for(int it)
            segyFile.close();

            statusBar.setText("");
            statusBar.setProgressValue(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = "Error to set id.\n" + e.toString();
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            if( segyFile != null ) {
                try { segyFile.close(); } catch(Exception e) {  }
            }
        } // try

        String msg = "Set ID has been finished.\nTotal " + list.size();
        JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    } // runID()
} // SegyGeometryID
