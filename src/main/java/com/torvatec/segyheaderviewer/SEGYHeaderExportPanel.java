/*
 * Provides a Swing panel that, when Apply is pressed, checks that input and output file names are
 * set and that a comma-separated list of trace-header byte offsets and lengths is valid. It then
 * starts a background thread that reads each 240-byte trace header of a SEG-Y file and writes the
 * selected values as one text line per trace, optionally scaled by that trace's elevation or
 * coordinate scalar. Validation fills the shared fields inputParameter, nParameters, applyScaler
 * and the file names, which the thread reads later, so isComplete must succeed before the export
 * starts. A second group of methods copies a SEG-Y file and writes values from a
 * whitespace-separated ASCII table into its trace headers, matching rows to traces by one or two
 * sort-ID header fields or by position. Static helpers convert between big-endian byte arrays and
 * short or int values.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.Debug;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.UIntField;
import com.torvatec.util.StreamReader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SEGYHeaderExportPanel extends AppControlPanel{
    /**
     * Status bar supplied by the caller; createNewSegyFile and medifySEGYFile report progress
     * here, while the export reports to the panel's own statusBar.
     */
    StatusBar view;
    
    private FilePanel inputSEGYPanel;
    private FilePanel inputASCIIPanel;
    /**
     * Labelled as the output ASCII header file; the export writes text to this name, while
     * createNewSegyFile and medifySEGYFile use the same name as a SEG-Y file.
     */
    private FilePanel outputSEGYPanel;

    /**
     * Text fields for the first byte and the byte length of the two sort-ID header fields; the
     * getters ending in T turn each pair into the last byte position.
     */
    private UIntField sortID1OffsetField_f;
    private UIntField sortID1OffsetField_t;
    private UIntField sortID2OffsetField_f;
    private UIntField sortID2OffsetField_t;
    /**
     * Holds the offset,length pairs that checkParameter parses into inputParameter.
     */
    private UIntField parameterField;
    
    private UIntField eScalerField;
    private UIntField cScalerField;
    private JRadioButton applyScalerBtn;
    /**
     * Copied from the radio button only when checkParameter succeeds, so the running export uses
     * the choice made when Apply was pressed.
     */
    private boolean applyScaler;
    
    private ActionEditPanel actionPanel;
    private StatusBar statusBar;
    
    private String inputFileName;
    private String outputFileName;
    private String asciiFileName;
    
    private long offset;
    
    /**
     * 1-based first and last byte positions of the sort-ID fields in a trace header;
     * medifySEGYFile reads an int when last minus first is 3, otherwise a short.
     */
    private int sortID1F;
    private int sortID1T;
    private int sortID2F;
    private int sortID2T;
    
    /**
     * Whether each sort ID takes part in matching; each one in use adds a leading column to the
     * ASCII table, which checkFile and saveSortValue account for.
     */
    private boolean useID1;
    private boolean useID2;


    
    // offset in trace header, number of bytes
    private int[][] inputParameter;
    /**
     * Number of offset,length pairs, i.e. columns of inputParameter; reset to 0 at the start of
     * every checkParameter call.
     */
    private int nParameters;

    /**
     * Scalars written into bytes 69-70 and 71-72 of each edited trace header when nonzero; when
     * zero the header's existing scalar is used instead.
     */
    private int eScaler;
    private int cScaler;
    
    
    private String parameterString;
    
    /**
     * Set by isComplete and checkFile to explain a false result; applay shows it in a warning
     * dialog.
     */
    private String incompleteReason;
    
    /**
     * Last started export thread, kept so applay can refuse to start another while it is alive.
     */
    private SEGYEditingTask exportTask;
    
    
    /**
     * Number of non-empty lines and of columns in the ASCII table, set by checkFile and used as
     * the dimensions of assciiData.
     */
    private int nRow;
    private int nCol;
    
    /**
     * Row of assciiData matched by the last successful checkSortValue call; saveSortValue(long,
     * ...) reads it, so the two must be called in that order.
     */
    private int index;    
    private float[][] assciiData;
    
    private static final short shortmask = (short) 0xff;
    /**
     * Keeps only the low 8 bits when the static helpers combine or split bytes.
     */
    private static final int mask = 0xff;
    private static final long longmask = (long) 0xff;
   
    /**
     * Builds the form top to bottom in one GridBagLayout, advancing row after each full-width
     * component; each sort-ID pair and the two scalar fields share a row, the second field moved
     * right by a larger left inset.
     */
    public SEGYHeaderExportPanel(String segyFileName, StatusBar view) {  
        this.view = view;
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);
        
        int row = 0;
        inputSEGYPanel = new FilePanel("Input SEG-Y File", "Input SEG-Y File",
                JFileChooser.OPEN_DIALOG, true, "*.sgy");
        inputSEGYPanel.setFileName(segyFileName);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        inputSEGYPanel.setColumns(30);
        layout.setConstraints(inputSEGYPanel, c);
        add(inputSEGYPanel);
        
        inputASCIIPanel = new FilePanel("Input ASCII Header File", "Input ASCII Header File",
                JFileChooser.OPEN_DIALOG, true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        inputASCIIPanel.setColumns(30);
        layout.setConstraints(inputASCIIPanel, c);
                
        sortID1OffsetField_f = new UIntField(1, "1st Sort ID Offset *:  ");
        sortID1OffsetField_f.setColumns(5);
        // Default first sort ID spans bytes 9 to 12, since getSortID1OffsetT gives 4 + 9 - 1 = 12.
        sortID1OffsetField_f.setText("9");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(sortID1OffsetField_f, c);
        
        sortID1OffsetField_t = new UIntField(1, " byte ");
        sortID1OffsetField_t.setColumns(5);
        sortID1OffsetField_t.setText("4");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 200, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(sortID1OffsetField_t, c);
        
        
        sortID2OffsetField_f = new UIntField(1, "2nd Sort ID Offset *:  ");
        sortID2OffsetField_f.setColumns(5);
        // Default second sort ID spans bytes 13 to 16 by the same rule.
        sortID2OffsetField_f.setText("13");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(sortID2OffsetField_f, c);
        
        sortID2OffsetField_t = new UIntField(1, " byte ");
        sortID2OffsetField_t.setColumns(5);
        sortID2OffsetField_t.setText("4");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 200, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(sortID2OffsetField_t, c);
                
                
        parameterField = new UIntField(0, "Input Trace Header Offsets and Bytes (e.g. 73,4,77,4,81,4,...)");
        // Default pairs select four 4-byte values at bytes 73, 77, 81 and 85, all inside the 73-88
        // range that the export multiplies by the coordinate scalar.
        parameterField.setText("73,4,77,4,81,4,85,4");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(parameterField, c); 
        parameterField.setColumns(38);     
        add(parameterField);
        
        
        applyScalerBtn = new JRadioButton("Apply coordinate scaler");
        // Selected by default, so the export applies the per-trace scalars unless the user clears
        // it.
        applyScalerBtn.setSelected(true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(applyScalerBtn, c);  
        add(applyScalerBtn);       
        
        eScalerField = new UIntField(1, "Elevation Scaler *: ");
        eScalerField.setValue(1);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(eScalerField, c);
        eScalerField.setColumns(5);
        
        cScalerField = new UIntField(1, "Coordinate Scaler *: ");
        cScalerField.setValue(1);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 180, 0, 0);
        layout.setConstraints(cScalerField, c);
        cScalerField.setColumns(5);
        

        
        outputSEGYPanel = new FilePanel("Output ASCII Header File", "Output ASCII Header File",
                JFileChooser.SAVE_DIALOG, true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(outputSEGYPanel, c);       
        outputSEGYPanel.setColumns(30);
        add(outputSEGYPanel);

        actionPanel = new ActionEditPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        add(actionPanel);
              
        

        
        // Apply runs applay on the event thread, which validates and then hands the work to a
        // background thread.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
                applay();
            }
        };        
        actionPanel.getEditButton().addActionListener(l);  
        
        statusBar = new StatusBar();
        c.gridy = row++;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(statusBar, c);
        add(statusBar);        
        
    }
    
    
    /**
     * Checks the input name, the output name and then the parameter list, stopping at the first
     * failure with a message in incompleteReason. It also stores inputFileName and outputFileName,
     * which the export thread later opens.
     */
    public boolean isComplete() {
        
        inputFileName = inputSEGYPanel.getFileName();
        if(inputFileName == null){
            incompleteReason = "SEG-Y input file is not specified.";
            return false;
        }
        
        outputFileName = outputSEGYPanel.getFileName();
        if(outputFileName == null){
            incompleteReason = "SEG-Y output file is not specified.";
            return false;
        }
        
        if(!checkParameter()){
            incompleteReason = "Wrong input data in \"Input-Parameter Offsets in Trace Head.\"";
            return false;
        }
        
        return true;
    }
     
    /**  checks whether it is a valid value in parameterString.
        if checks passes, update nParameters, inputParameter, & applyScaler
     */
    private boolean checkParameter(){     
        String str = getParameterString().trim();
        // A single trailing comma is dropped so "73,4," parses like "73,4".
        if(str.endsWith(","))
            str = str.substring(0, str.length()-1);
        
        int n = str.length();
        nParameters = 0;
        // Fewer than three characters cannot hold a pair such as "1,2".
        if(n < 3)
            return false;
                
        // quick check values
        for(int i=0; i<n; i++){
            // Only digits, whitespace and commas are allowed, and commas are counted; whitespace
            // passes here, but a token containing it makes Integer.parseInt throw below, so "73,
            // 4" is rejected.
            char c = str.charAt(i);
            if ( !Character.isDigit(c) 
                && !Character.isWhitespace(c)
                && c!=','){
                return false;
            }
            
            if(c == ',')
                nParameters++;
        }
        
        // Pairs need an odd comma count: "73,4,77,4" has 3 commas and 4 tokens, while an even
        // count such as 2 leaves an offset without a length.
        if(nParameters/2 * 2 == nParameters)  // offset + bytes
            return false;
        
        // Turns the comma count into pairs, e.g. (7 + 1) / 2 = 4 for the default string.
        nParameters = (nParameters + 1)/2;
        inputParameter = new int[2][nParameters];
        
        try{
            // StringTokenizer skips empty tokens, so "73,,4,5" passes the comma count but runs out
            // of tokens, and the NoSuchElementException is caught below as a failure.
            StringTokenizer stk = new StringTokenizer(str, ",");
            for(int i=0; i<nParameters; i++){
                inputParameter[0][i] = Integer.parseInt(stk.nextToken());
                inputParameter[1][i] = Integer.parseInt(stk.nextToken());
                int len = inputParameter[1][i];
                // A 2- or 4-byte field must lie inside the 240-byte header: offset 239 with length
                // 4 gives 239 - 1 + 4 = 242 and fails. Other lengths are not range-checked and
                // export as 0.
                if((len == 2 || len == 4)
                    && (inputParameter[0][i] < 1 || inputParameter[0][i] - 1 + len > 240))
                    return false;
            }            
        }catch(Exception e){
            return false;
        }

        applyScaler = applyScalerBtn.isSelected();
        
        return true;
    }

    public String getInputSegyFileName(){
        return inputSEGYPanel.getFileName();
    }    
    public String getInputASCIIFileName(){
        return inputASCIIPanel.getFileName();
    }
    public String getOutputSegyFileName(){
        return outputSEGYPanel.getFileName();
    }
    
    /**
     * Returns the typed first byte of sort ID 1, or -1 when the text is not an integer.
     */
    private int getSortID1OffsetF() throws InvalidFieldException{
        int val = 0;
        try{
            String s = sortID1OffsetField_f.getText();
            val = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            val = -1;
        }
        
        return val;
    }
    
    /**
     * Returns the last byte of sort ID 1 as length + first - 1, e.g. 4 + 9 - 1 = 12; an unparsable
     * length counts as -1 in that sum.
     */
    private int getSortID1OffsetT() throws InvalidFieldException{
        int val = 0;
        try{
            String s = sortID1OffsetField_t.getText();
            val = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            val = -1;
        }
        
        return val+getSortID1OffsetF()-1;
    }
    
    /**
     * Same rules as the sort ID 1 getters, applied to the second sort field.
     */
    private int getSortID2OffsetF() throws InvalidFieldException{
        int val = 0;
        try{
            String s = sortID2OffsetField_f.getText();
            val = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            val = -1;
        }
        
        return val;        
    }
    
    private int getSortID2OffsetT() throws InvalidFieldException{        
        int val = 0;
        try{
            String s = sortID2OffsetField_t.getText();
            val = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            val = -1;
        }
        
        return val+getSortID2OffsetF()-1;        
    }    
    
    
    public String getParameterString(){
        return parameterField.getText();
    }
    
    /**
     * Parses the elevation scalar text: empty text gives 0, a typed 0 becomes 1, and non-numeric
     * text throws NumberFormatException to the caller.
     */
    public int getElevationScaler(String f) throws Exception{
        String s;
        int val = 1;
        s = eScalerField.getText().trim();
        if(s != null && s.length() != 0){
            val = Integer.parseInt(s);
            if(val == 0){
                val = 1;
            }
            return val;            
        }
        return 0;
    }
    
    /**
     * Same rules as getElevationScaler, applied to the coordinate scalar field.
     */
    public int getCoordinateScaler(String f) throws Exception{
        String s;
        int val = 1;
        s = cScalerField.getText().trim();
        if(s != null && s.length() != 0){
            val = Integer.parseInt(s);
            if(val == 0){
                val = 1;
            }
            return val;            
        }
        return 0;
    }

    
    public JButton getCloseButton(){
        return actionPanel.getCloseButton();
    }
    
    public JButton getEditButton(){
        return actionPanel.getEditButton();
    }    
    
    /**
     * Refuses to start while a previous export thread is alive and only then validates, so the
     * shared fields that isComplete fills are not replaced under a running export.
     */
    private void applay(){
        if(exportTask != null && exportTask.isAlive()){
            JOptionPane.showMessageDialog(this, "Export is still running.", "Warning",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        if(!isComplete()){
            JOptionPane.showMessageDialog(this, incompleteReason, "Warning",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        editSEGY();        
    }
    
    
     /**
        check up whether the number of columns of ASCII file matches the
        parameters, then read the ASCII data
     */      
    private boolean checkFile(){
        try{
            FileReader fr = new FileReader(asciiFileName);
            LineNumberReader lnr = new LineNumberReader(fr);
            String str = " ";
            String data;

            // The first pass counts non-empty lines as rows and keeps the first such line to count
            // columns.
            nRow = 0;
            nCol = 0;
            while((data = lnr.readLine()) != null){
                String dataStr = data.trim();
                if(dataStr.length() != 0){
                    nRow++;
                    if(nRow == 1){
                        str = dataStr;
                    }
                }
            }
            lnr.close();            
            fr.close();


            // Get the number of columns in ASCII file;
            str = str + "  ";
            char c1;
            char c2;
            int n = str.length();
            // Counts columns as digit-to-whitespace transitions, the two appended spaces making
            // the last value end in whitespace; "101 7 35.5" gives 3. A value that ends in a
            // non-digit is not counted.
            for(int i=1; i<n; i++){
                c1 = str.charAt(i-1);
                c2 = str.charAt(i);
                if(Character.isDigit(c1) && Character.isWhitespace(c2)){
                    nCol++;
                }
            }
            
            // check
            int k = 0;
            // Each sort ID in use takes one leading column, so with both in use and 4 parameters
            // the file needs 6 columns.
            if(useID1)
                k++;
            if(useID2)
                k++;
            if(nCol - k != nParameters){
               incompleteReason = "Number of input parameters is different from ASSCII file.";
               return false;
            }            
            
            
            // read ASCII data
            readASSCIIFile();

            
            return true;
        }catch(Exception e){
            incompleteReason = "Error to read ASCII file.\n"+e;
            return false;
        }        
    }
    
    
    /**
     * Stores the thread before starting it so a later applay sees it through isAlive.
     */
    private void editSEGY(){
        SEGYEditingTask t = new SEGYEditingTask(this);
        exportTask = t;
        t.start();
    }
    
    /**
     * Worker thread for the export; the file names and parameter arrays it reads were set by
     * isComplete before it started.
     */
    class SEGYEditingTask extends Thread{
        SEGYHeaderExportPanel parent;
        
        SEGYEditingTask(SEGYHeaderExportPanel parent){
            this.parent = parent;
        }
        
        /**
         * "Finished" is shown only when the export completes; an exception is printed and shown.
         */
        public void run(){
            try{
                exportSEGYHeader();
            }catch(Exception e){
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(null, "Export failed.\n"+e, "Warning",
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            JOptionPane.showMessageDialog(null, "Finished", "Info",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Fills assciiData row by row with nRow times nCol values from StreamReader.readFloat,
     * starting at the beginning of the file; checkFile must set nRow and nCol first.
     */
    private void readASSCIIFile() throws Exception{  
        // read ASCII data
        assciiData = new float[nRow][nCol];
        FileInputStream stream = new FileInputStream(asciiFileName);
        for(int i=0; i<nRow; i++){
            for(int j=0; j<nCol; j++){
                assciiData[i][j] = StreamReader.readFloat(stream);
            }
        }        
    }
    
    
    /**
     * Edits headers only after the copy succeeds, because medifySEGYFile opens the output file for
     * reading and writing in place.
     */
    private void writeNewSEGYFile(){
        
        if(createNewSegyFile()){
            medifySEGYFile();
        }
        

    }    
    
    
    /**
     * Copies the input SEG-Y file byte for byte into the output file, returning false for an empty
     * input, or after a warning dialog on any exception.
     */
    private boolean createNewSegyFile(){
        try{
            RandomAccessFile inSegyFile = new RandomAccessFile(inputFileName, "r");        
            RandomAccessFile outSegyFile = new RandomAccessFile(outputFileName, "rw");        

            long size = inSegyFile.length();
            if(size == 0)
                return false;

            // The chunk is capped by the file size, so a 500-byte file is copied through one
            // 500-byte buffer.
            int num = 100000;
            if(num > size)
                num = (int) size;

            int n = 0;
            byte[] data = new byte[num];

            // Progress is computed before each read from the bytes requested so far: a 250000-byte
            // file shows 0.4, 0.8 and 1.2 for its three reads, then 1.6 before the read that
            // returns -1.
            float sum = num;        
            float v;
            while(true){
                v = sum / (float) size;
                sum += num;
                view.setProgressValue(v);
                view.setText("");


                n = inSegyFile.read(data, 0, num);
                if(n==-1)
                    break;

                // Writes only the n bytes actually read, so the shorter last chunk is not padded.
                outSegyFile.write(data, 0, n);      

            }

            inSegyFile.close();
            outSegyFile.close();

            view.setProgressValue(0);
            view.setText("");                

            return true;

        }catch(Exception ex){
            JOptionPane.showMessageDialog(this, "Wrong to Open SEGY file", 
                    "Warning", JOptionPane.WARNING_MESSAGE);                
            return false;
        }        
    }
    
    
    /**
     * Writes one text line per trace to outputFileName, each holding the selected header values,
     * each value followed by two spaces.
     */
    private void exportSEGYHeader() throws Exception{
        RandomAccessFile inFile = new RandomAccessFile(inputFileName, "r");    
        FileOutputStream fout = null;
        PrintWriter pw = null;
        try{
        fout = new FileOutputStream(outputFileName);        
        pw = new PrintWriter(fout);        
        
        long flen = inFile.length();
        
        // 3714 is 3600 + 114, the samples-per-trace field of the first trace header; every trace
        // is taken to have that many 4-byte samples.
        inFile.seek(3714);
        int nSamples = inFile.readUnsignedShort();        
        int traceLen = nSamples*4 + 240;
        // Integer division drops a trailing partial trace: with 1000 samples a trace is 4240
        // bytes, and a 46000-byte file gives (46000 - 3600) / 4240 = 10 traces.
        int nTraces = (int) ((flen - 3600)/traceLen);
        
        byte[] buf = new byte[240];
        long fpos = 3600;
        int ivalue;
        float eleScaler;
        float cordScaler;
        String line;
        for(int i=0; i<nTraces; i++){
            // Progress runs from 0 up to (nTraces - 1) / nTraces and is reset to 0 after the loop.
            statusBar.setProgressValue(((float)i)*(1f)/(float)nTraces);            
            inFile.seek(fpos);
            inFile.read(buf, 0, 240);
            
            // Bytes 69-70 hold the elevation scalar: 0 means no scaling, a negative value divides,
            // e.g. -100 becomes 0.01, and a positive value such as 10 multiplies.
            eleScaler = getShort(buf, 68);
            if (eleScaler == 0)
                eleScaler = 1.0f;
            else if (eleScaler < 0)
                eleScaler = -1.0f/eleScaler;            
            
            // The coordinate scalar at bytes 71-72 follows the same rule.
            cordScaler = getShort(buf, 70);
            if (cordScaler == 0)
                cordScaler = 1.0f;
            else if (cordScaler < 0)
                cordScaler = -1.0f/cordScaler;
            
            
            // With scaling off both factors are 1, but the scaled ranges still print as floats,
            // e.g. 5000 becomes "5000.0".
            if(!applyScaler){
                eleScaler = 1;
                cordScaler = 1;
            }
            
           
            line = "";
            for(int k=0; k<nParameters;k++){
                int offset = inputParameter[0][k];
                ivalue = 0;
                if(inputParameter[1][k] ==2){
                    // Offsets are 1-based, so offset - 1 indexes buf; a length other than 2 or 4
                    // leaves the value 0.
                    ivalue = getShort(buf, offset-1);
                }else if(inputParameter[1][k] ==4){
                    ivalue = getInt(buf, offset-1);            
                }
                
                // Bytes 41-68 take the elevation scalar and bytes 73-88 the coordinate scalar; an
                // int times a float yields a float, so these values print with a decimal point.
                if(offset>=41 && offset<=68)
                    line += ivalue*eleScaler;  
                else if(offset>=73 && offset<=88)
                    line += ivalue*cordScaler;  
                else
                    line += ivalue; 
                
                line += "  ";
            }
            pw.println(line);
                        
            // Steps by the fixed trace length from the first trace rather than reading each
            // trace's own sample count.
            fpos += traceLen;
        }
        
        statusBar.setProgressValue(0f);
        }finally{
            // The nested finally closes the input file even if closing the writer or the stream
            // throws.
            try{
                if(pw != null)
                    pw.close();
                if(fout != null)
                    fout.close();
            }finally{
                inFile.close();
            }
        }
    }    
    
    
    /**
     * Writes ASCII table values into the trace headers of outputFileName in place, taking the
     * trace count from the input file through getTraceCount. Any exception ends the work with no
     * summary dialog.
     */
    private void medifySEGYFile(){   
        int nTraces = getTraceCount();
        if(nTraces == 0)
            return; 
            
        int num = 0;
        try{
            RandomAccessFile segyFile = new RandomAccessFile(outputFileName, "rw");     
            
            // data format code
            int dataFormat = (int) getSegyHeadValue(3224, 0, segyFile);   
            int dx = 4;
            if(dataFormat == 3)
                dx = 2;
            
            
            long traceOffset = 3600;
            long p;
            int readType1, readType2;
            // A span of last minus first equal to 3 means a 4-byte sort ID, read as an int; any
            // other span is read as a short.
            if(sortID1T-sortID1F == 3)
                readType1 = 1;
            else
                readType1 = 0;
            
            if(sortID2T-sortID2F == 3)
                readType2 = 1;
            else
                readType2 = 0;
            
            int nSamples;
            int v1, v2;
            int kk=0, kkDelay;
            float v;
            String str = null;
            
            // Progress is updated every 500 traces when there are more than 10000 traces,
            // otherwise every 100.
            if(nTraces > 10000)
                kkDelay = 500;
            else
                kkDelay = 100;
            
            for(int i=0; i<nTraces; i++){
                kk++;
                if(kk==kkDelay){
                    kk = 0;
                    v = ((float)(i+1))/(float)nTraces;                        
                    str = "Trace: "+i+" / "+nTraces;
                    view.setProgressValue(v);
                    view.setText(str);                    
                }
                
                // With sort IDs, each trace is matched against the table by its header values and
                // an unused ID is passed as -1; without them, row i goes to trace i and the loop
                // stops when the rows run out.
                if(useID1 || useID2){
                    v1 = -1;
                    if(useID1){
                        p = traceOffset+ sortID1F - 1;
                        v1 = (int) getSegyHeadValue(p, readType1, segyFile);                      
                    }
                     
                    v2 = -1;
                    if(useID2){
                        p = traceOffset + sortID2F -1;
                        v2 = (int) getSegyHeadValue(p, readType2, segyFile);                      
                    }
                    
                    if ( checkSortValue(v1, v2)){
                        num++;
                        saveSortValue(traceOffset, segyFile);
                    }    
                }else{
                    if(i<nRow){
                        num++;
                        saveSortValue(i, traceOffset, segyFile);                    
                    }else{
                        break;
                    }
                    
                }
                
                // Each trace's own sample count at header bytes 115-116 sets the step to the next
                // header: 1000 samples of 4 bytes move 240 + 4000 = 4240 bytes.
                segyFile.seek(traceOffset+114);
                nSamples =segyFile.readUnsignedShort();                  
                traceOffset += 240+nSamples*dx;
            }

            segyFile.close();
            
            str = "Trace: "+nTraces+" / "+nTraces;
            view.setProgressValue(1);
            view.setText(str);
            JOptionPane.showMessageDialog(this, " "+num+" traces of headers have been edited",
                 "Info", JOptionPane.INFORMATION_MESSAGE);  
            view.setProgressValue(0);
            view.setText("");            
        }catch(Exception e){
        }
        
    }
    
    /**
     * Scans rows in order and keeps the first match in index. When one ID is -1, only the other ID
     * is compared, against column 0; with both IDs, columns 0 and 1 must both match. Table values
     * are truncated to int first, so 12.9 matches 12.
     */
    private boolean checkSortValue(int v1, int v2){
        for(int i=0; i<nRow; i++){
            if( (v1==-1 && v2==(int)assciiData[i][0])
                || ( v1==(int)assciiData[i][0] && v2==-1 )
                || ( v1==(int)assciiData[i][0] && v2==(int)assciiData[i][1] ) ) {
                index = i;
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Writes each parameter of row index into the trace header at traceOffset, skipping the k
     * leading sort-ID columns; index must come from a preceding successful checkSortValue call.
     */
    private void saveSortValue(long traceOffset, RandomAccessFile segyFile) throws Exception{
        long p, pScaler;
        int k=0;
        int v=0;
        
        if(useID1)
            k++;
        if(useID2)
            k++;
        
        for(int i=0; i<nParameters; i++){
            p = traceOffset+ inputParameter[0][i]-1;
            // For elevation-range fields a nonzero eScaler is written into bytes 69-70 first;
            // otherwise the header's existing scalar is read back and used.
            if(inputParameter[0][i]>=41 && inputParameter[0][i]<=68){
                pScaler = traceOffset+68;
                segyFile.seek(pScaler);
                short el = (short) eScaler;     

                if(el != 0){
                    segyFile.writeShort(el);
                }else{
                    el = segyFile.readShort();
                }
                
                // Inverts the scalar when storing: a positive scalar divides, e.g. 1234.5 / 10
                // truncates to 123, while a negative one multiplies by its magnitude, e.g. 12.5
                // with -100 gives 1250.
                if(el>0){
                    v = (int) (assciiData[index][i+k]/el);
                }else{
                    v = (int) (-1.0f*(assciiData[index][i+k]*el));
                }
            }else if(inputParameter[0][i]>=73 && inputParameter[0][i]<=88){
                // Coordinate-range fields use cScaler and bytes 71-72 in the same way.
                pScaler = traceOffset+70;
                segyFile.seek(pScaler);
                short cs = (short) cScaler;     

                if(cs != 0){
                    segyFile.writeShort(cs);
                }else{
                    cs = segyFile.readShort();
                }
                if(cs>0){
                    v = (int) (assciiData[index][i+k]/cs);
                }else{
                    v = (int) (-1.0f*(assciiData[index][i+k]*cs));
                }
            }else{
                v = (int) assciiData[index][i+k];
            }
            segyFile.seek(p);
            
            if(inputParameter[1][i]-inputParameter[0][i]==3)
                segyFile.writeInt(v);
            else
                segyFile.writeShort(v);
        }

    }
    
    /**
     * Performs the same writes as the other overload but takes values from row k directly, with no
     * leading sort-ID columns; medifySEGYFile uses it when rows map to traces by position.
     */
    private void saveSortValue(int k, long traceOffset, RandomAccessFile segyFile) throws Exception{
        long p, pScaler;
        int v=0;
        
        for(int i=0; i<nParameters; i++){
            p = traceOffset+ inputParameter[0][i]-1;
            if(inputParameter[0][i]>=41 && inputParameter[0][i]<=68){
                pScaler = traceOffset+68;
                segyFile.seek(pScaler);
                short el = (short) eScaler;     

                if(el != 0){
                    segyFile.writeShort(el);
                }else{
                    el = segyFile.readShort();
                }
                
                if(el>0){
                    v = (int) (assciiData[k][i]/el);
                }else{
                    v = (int) (-1.0f*(assciiData[k][i]*el));
                }
            }else if(inputParameter[0][i]>=73 && inputParameter[0][i]<=88){
                pScaler = traceOffset+70;
                segyFile.seek(pScaler);
                short cs = (short) cScaler;     

                if(cs != 0){
                    segyFile.writeShort(cs);
                }else{
                    cs = segyFile.readShort();
                }
                if(cs>0){
                    v = (int) (assciiData[k][i]/cs);
                }else{
                    v = (int) (-1.0f*(assciiData[k][i]*cs));
                }
            }else{
                v = (int) assciiData[k][i];
            }
            segyFile.seek(p);
            
            if(inputParameter[1][i]-inputParameter[0][i]==3)
                segyFile.writeInt(v);
            else
                segyFile.writeShort(v);
        }

    }
    
    /**
     * Seeks to the 0-based file position p and reads one value of the given type in the big-endian
     * order RandomAccessFile uses; an unknown type returns -1 without reading.
     */
    private double getSegyHeadValue(long p, int type, 
            RandomAccessFile segyFile) throws Exception{
        double v = -1.0;
        segyFile.seek(p);
                                                 
        // readType 0=short, 1=int, 2=float, 3=double, 4-unsignedshort
        if(type == 0){
            v = (double) segyFile.readShort();
        }else if(type == 1){
            v = (double) segyFile.readInt();
        }else if(type == 2){
            v = (double) segyFile.readFloat();
        }else if(type == 3){
            v = segyFile.readDouble();
        }else if(type == 4){
            v = (double) segyFile.readUnsignedShort();
        }                               
        
        return v;
    }
    
    
    /**
     * Uses the same trace-count formula as the export, reading the sample count at 3714 and taking
     * samples as 4 bytes; any error returns 0, which makes medifySEGYFile return at once.
     */
    public int getTraceCount(){
        int nTraces = 0;
        RandomAccessFile segyFile = null;
        try{
            segyFile = new RandomAccessFile(inputFileName, "r");

            long length = segyFile.length();

            segyFile.seek(3714);
            int nSamples = segyFile.readUnsignedShort()*4;   

            nTraces = (int) ((length-3600)/(nSamples+240));
            
            segyFile.close();
            // Nulling the handle after closing keeps the finally block from closing it a second
            // time.
            segyFile = null;
        }catch (Exception e){
        }finally{
            if (segyFile != null){
                try{
                    segyFile.close();                    
                }catch (IOException e1){
                }
            }
        }
        
        return nTraces;
    }
    
    
    /**
     * Holds the Apply and Close buttons side by side; the outer class attaches the Apply listener
     * and exposes both buttons through its getters.
     */
    class ActionEditPanel extends JPanel{
        private JButton editButton;
        private JButton closeButton;
        
        public ActionEditPanel(){
            init();
        }
        
        private void init(){
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);  
            
            editButton = new JButton("Apply");
            editButton.setMnemonic('E');
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(editButton, c); 
            add(editButton);
            
            closeButton = new JButton("Close");
            closeButton.setMnemonic('C');
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(closeButton, c);       
            add(closeButton);            

        }
        
        public JButton getCloseButton(){
            return closeButton;
        }
        
        public JButton getEditButton(){
            return editButton;
        }        
        
    }
    
    /**
     * Combines two bytes big-endian, high byte first; the cast to short restores the sign, so
     * 0xFF, 0x9C gives -100.
     */
    public static short getShort(byte[] data, int offset) {
        int n = data[offset] & mask;
        n <<= 8;	
        n |= data[offset+1] & mask;
        return (short) n;
    }    
    
    /**
     * Combines four bytes big-endian, e.g. 0x00, 0x00, 0x01, 0x00 gives 256; the top byte supplies
     * the sign.
     */
    public static int getInt(byte[] data, int offset) {
        int n = data[offset] & mask;
        n <<= 8;	
        n |= data[offset+1] & mask;
        n <<= 8;	
        n |= data[offset+2] & mask;
        n <<= 8;	
        n |= data[offset+3] & mask;
        return  n;
    }   

    /**
     * Inverse of getInt: writes the lowest byte to offset + 3 and shifts right by 8 each time, so
     * 256 becomes 0x00, 0x00, 0x01, 0x00.
     */
    public static void putInt(int num, byte[] data, int offset) {
        int n=0;
        
        n = (mask & num);
        data[offset+3] = (byte) n;     
        num = num >> 8;
        
        n = (mask & num);
        data[offset+2] = (byte) n;  
        num = num >> 8;
        
        n = (mask & num);
        data[offset+1] = (byte) n;     
        num = num >> 8;        

        n = (mask & num);
        data[offset] = (byte) n;        
    }   
    
    /**
     * Inverse of getShort: masking the sign-extended short keeps its byte pattern, so -100 is
     * stored as 0xFF, 0x9C.
     */
    public static void putShort(short num, byte[] data, int offset) {
        int n=0;
        
        n = (mask & num);
        data[offset+1] = (byte) n;
        n = (mask & (num>>8));
        data[offset] = (byte) n;    
    }  

    
}
