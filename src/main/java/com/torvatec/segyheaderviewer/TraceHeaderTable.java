package com.torvatec.segyheaderviewer;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Class used to display the fields of a SEGY file in an "excel" like format. Gets its
 * data from a SEGYData object.  If the readerMode sent to the TraceHeaderTable is
 * 1 the trace is reading directly from the file, if it is 2 then the 
 * TraceHeaderTable SEGYData is used.
 */
public class TraceHeaderTable extends JTable
{
    /**
     * traceCount holds the total number of traces in segyData, not the number of columns shown.
     */
    SEGYData segyData;
    private int readerMode;
    private int firstTrace = 1;
    private int traceInterval = 1;
    private int displayType = 0;
    private long traceCount = 0;
    /**
     * nCell is the largest number of trace columns the model builds.
     */
    private int  nCell = 60;

    public TraceHeaderTable(SEGYData segyData, int readerMode)throws Exception{
        init(segyData,readerMode);
    }

    public void init(SEGYData segyData, int readerMode) throws Exception{
        this.segyData = segyData;
        this.readerMode = readerMode;

        // The inherited font family and style are kept; only the size changes, to 11 points.
        Font font = new Font(getFont().getName(),getFont().getStyle(),11);
        setFont(font);
        // The first model is built from the field defaults: start trace 1, interval 1 and display
        // type 0.
        setOptions(firstTrace,traceInterval,displayType);
    }

    public long getTraceCount(){
        return traceCount;
    }
    /**
     * Replaces the model with an empty one
     */
    public void close(){
        setModel(new DefaultTableModel());
        invalidate();
        repaint();
    }


    /**
      * Set the options which affect how the traces are displayed.
      * @param firstTrace number of the first trace to display
      * @param traceInterval number of traces that will be in between traces
      * @param displayType display the values as bytes, shorts, or floats
      */
    public void setOptions(int firstTrace, int traceInterval, int displayType)
        throws Exception
    {
        // Every options change builds a fresh model, and nothing is carried over from the previous
        // one.
        TraceHeaderModel model =
            new TraceHeaderModel(segyData, readerMode, firstTrace, traceInterval, displayType);
        setModel(model);
        // needed so that TraceHeaderApp knows how many trace headers are in the trace
        traceCount = model.getModelTraceCount(); 

        // Widths are set after setModel because JTable recreates its columns from the new model,
        // which discards any earlier widths.
        initColumnSize(this, displayType);
        // Passing -1 names no single resizing column, so the fit is spread over all columns.
        sizeColumnsToFit(-1);
    }

    /**
    * intializes the size of the columns based on the number traces that will be displayed
    *@param table -- table who's column size needs to be set
    *@param displayType -- the display type selected.
    */
    public void initColumnSize(TraceHeaderTable table, int displayType){

        TableColumn column = null;

        // The long count is converted to an int through a String, so a count above
        // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        String len = String.valueOf(segyData.getNumberOfTraces());
        int traceNum = Integer.parseInt(len);
        int result = Math.min(traceNum, nCell);

        // The loop bound result+2 matches the model's column count; for example, 25 traces give 27
        // columns and 500 traces give 62.
        for(int i=0;i<result+2 ;i++){
            // get column i
            column = table.getColumnModel().getColumn(i);
            // Column 0 is fixed at 220 pixels, column 1 at 50 and every trace column at 80. Equal
            // minimum and maximum widths stop the user resizing them.
            if(i == 0){
                column.setMaxWidth(220);
                column.setMinWidth(220);
            }
            else if (i == 1){
                column.setMaxWidth(50);
                column.setMinWidth(50);
            }
            else {
                column.setMaxWidth(80);
                column.setMinWidth(80);
            }
        }
    }

    /**
     * Model used for the trace header table. 
     */
    class TraceHeaderModel extends AbstractTableModel
    {
        private Object[][] data;
        private String[] columnNames;
        private long numberOfTraces;

        public long getModelTraceCount(){
            return numberOfTraces;
        }

        /**
         * Model used to display information on traces in the segy data. 
         * @param segyData segy data object since traceheaders of multiple traces will be displayed
         * @param readerMode 1-trace from a file or 2-connected to a SEGYData object
         * @param startingTraceNo traces to be displayed begin with this trace number
         * @param interval interval value that shows how many traceheaders are in between traces
         * @param displayType format of the display, either as integers or as floats
         */
        public TraceHeaderModel(SEGYData segyData, int readerMode,
                                int startingTraceNo, int interval,int displayType)
            throws Exception
        {
            // there are 101 trace fields
            int TRACE_FIELD_COUNT = 101;
                numberOfTraces= 0;

            // numberOfTraces keeps the full count, while result limits the columns to at most
            // nCell.
            numberOfTraces = segyData.getNumberOfTraces(); 
            String len = String.valueOf(numberOfTraces);
            int traceNum = Integer.parseInt(len);
            // Columns are capped at nCell whatever the start and interval. For example, 100 traces
            // give result 60; with start 50 and interval 10 the columns show traces 50, 60, ...
            // 640, and only 50 to 100 hold values while the rest are blank.
            int result = Math.min(traceNum, nCell);

            // With readerMode 2 every display type reads through getUniformTraceHeader. A
            // readerMode other than 1 or 2, or a displayType outside 0 to 4, leaves data and
            // columnNames null.
            if(readerMode == SEGYData.UNIFORM_TRACE_HEADER_READER){

                // In the field layout, column 0 holds the field label, column 1 the byte offset,
                // and columns 2 to result+1 one trace each. getTraceFields() and
                // getTraceHeaderValues() must return at least 101 entries.
                if(displayType == TraceHeaderView.STANDARD){
                    data = new Object[TRACE_FIELD_COUNT][result+2];
                    columnNames = new String[result+2];
                    columnNames[0] = "Name of Field";
                    columnNames[1] = "Offset";
                    SEGYMap segyMap = new SEGYMap();
                    SEGYMap.Field[] traceField = new SEGYMap.Field[TRACE_FIELD_COUNT];
                    traceField = segyMap.getTraceFields();
                    // j runs from 1 to result, and trace j goes in column j+1, so this layout
                    // shows result traces.
                    for(int j=1;j < result + 1 ;j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j+1] = " " + traceNo;
                        // Trace numbers above getNumberOfTraces() are blanked rather than read,
                        // but they still get a column and a header.
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
                            int[] traceHeaderValues = new int[TRACE_FIELD_COUNT]; 
                            traceHeaderValues = traceHeader.getTraceHeaderValues();
                            for (int i=0;i < TRACE_FIELD_COUNT;i++){
                                data[i][0] = traceField[i].label;
                                data[i][1] = new Integer(traceField[i].offSet);
                                data[i][j+1] = new Integer(traceHeaderValues[i]);
                            }
                        }
                        else{ // out of range of traces, blank the output
                            for (int i=0;i < TRACE_FIELD_COUNT;i++){
                                data[i][0] = traceField[i].label; 
                                data[i][1] = new Integer(traceField[i].offSet);
                                data[i][j+1] = "";
                            }
                        }
                    }
                }
                // This is the 2-byte view: 120 rows cover 240 header bytes, and column 0 shows the
                // 1-based byte offset 1, 3, 5, ... 239. Columns 1 to result+1 each hold a trace,
                // so the "Offset" name at column 1 is overwritten with the first trace number.
                if(displayType == TraceHeaderView.TWO_BYTES){
                    data = new Object[120][result+2];
                    columnNames = new String[result +2];
                    int end = 120;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1) *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
                            // getDataAsShort() must return at least 120 values.
                            int[] traceData =  traceHeader.getDataAsShort();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*2)+1);
                                data[i][j] = new Integer(traceData[i]);
                            }
                        }
                        else{ //  fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*2)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }

                // This is the 4-byte integer view: 60 rows with offsets 1, 5, 9, ... 237, using
                // the same column layout as type 1.
                if(displayType == TraceHeaderView.FOUR_BYTES){
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1) *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
                            int[] traceData =  traceHeader.getDataAsInt();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Integer(traceData[i]);
                            }
                        }
                        else{  // fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }

                // Types 3 and 4 differ only in the fixed type flag: 3 reads getDataAsFloat(), and
                // 4 reads getDataAsFloat_ibm().
                if(displayType == TraceHeaderView.FOUR_BYTES_Float){
                    int type = 0;
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";
                    float[] traceData = null;

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
                            if(type == 0)
                                traceData =  traceHeader.getDataAsFloat();
                            else
                                traceData =  traceHeader.getDataAsFloat_ibm();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Float(traceData[i]);
                            }
                        }
                        else{ //fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }
                if(displayType == TraceHeaderView.FOUR_BYTES_Float2){
                    int type = 1;
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";
                    float[] traceData = null;
                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j] = Integer.toString(traceNo);

                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
                            if(type == 0)
                                traceData =  traceHeader.getDataAsFloat();
                            else
                                traceData =  traceHeader.getDataAsFloat_ibm();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Float(traceData[i]);
                            }
                        }
                        else{ // fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }

                    }
                }
            }

            // Every display type reads through getTraceHeader here.
            if(readerMode == SEGYData.VARIABLE_TRACE_HEADER_READER){
                if(displayType == TraceHeaderView.STANDARD){
                    data = new Object[TRACE_FIELD_COUNT][result+2];
                    columnNames = new String[result+2];
                    columnNames[0] = "Name of Field";
                    columnNames[1] = "Offset";
                    SEGYMap segyMap = new SEGYMap();
                    SEGYMap.Field[] traceField = new SEGYMap.Field[TRACE_FIELD_COUNT];
                    traceField = segyMap.getTraceFields();
                    for(int j=1;j < result + 1 ;j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j+1] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getTraceHeader(traceNo);
                            int[] traceHeaderValues = new int[TRACE_FIELD_COUNT];
                            traceHeaderValues = traceHeader.getTraceHeaderValues();
                            for (int i=0;i < TRACE_FIELD_COUNT;i++){
                                data[i][0] = traceField[i].label;
                                data[i][1] = new Integer(traceField[i].offSet);
                                data[i][j+1] = new Integer(traceHeaderValues[i]);
                            }
                        }
                        else{ // out of range of traces, blank the output
                            for (int i=0;i < TRACE_FIELD_COUNT;i++){
                                data[i][0] = traceField[i].label;
                                data[i][1] = new Integer(traceField[i].offSet);
                                data[i][j+1] = "";
                            }
                        }
                    }
                }

                if(displayType == TraceHeaderView.TWO_BYTES){
                    data = new Object[120][result+2];
                    int end = 120;
                    columnNames = new String[result +2];
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1) *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getTraceHeader(traceNo);
                            int[] traceData =  traceHeader.getDataAsShort();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*2)+1);
                                data[i][j] = new Integer(traceData[i]);
                            }
                        }
                        else{ //  fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*2)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }

                if(displayType == TraceHeaderView.FOUR_BYTES){
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1) *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getTraceHeader(traceNo);
                            int[] traceData =  traceHeader.getDataAsInt();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Integer(traceData[i]);
                            }
                        }
                        else{  // fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }
                if(displayType == TraceHeaderView.FOUR_BYTES_Float){
                    int type = 0;
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";
                    float[] traceData = null;

                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j] = Integer.toString(traceNo);
                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getTraceHeader(traceNo);
                            if(type == 0)
                                traceData =  traceHeader.getDataAsFloat();
                            else
                                traceData =  traceHeader.getDataAsFloat_ibm();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Float(traceData[i]);
                            }
                        }
                        else{ //fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }
                    }
                }
                if(displayType == TraceHeaderView.FOUR_BYTES_Float2){
                    int type = 1;
                    data = new Object[60][result+2];
                    columnNames = new String[result+2];
                    int end = 60;
                    columnNames[0] = "Offset";
                    columnNames[1] = "Offset";
                    float[] traceData = null;
                    for(int j=1; j<result+2; j++){
                        int traceNo = startingTraceNo + ((j-1)  *interval);
                        columnNames[j] = Integer.toString(traceNo);

                        if(traceNo <= segyData.getNumberOfTraces()){
                            TraceHeader traceHeader = segyData.getTraceHeader(traceNo);
                            if(type == 0)
                                traceData =  traceHeader.getDataAsFloat();
                            else
                                traceData =  traceHeader.getDataAsFloat_ibm();
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = new Float(traceData[i]);
                            }
                        }
                        else{ // fill with blank
                            for(int i=0; i<end; i++){
                                data[i][0] = new Integer((i*4)+1);
                                data[i][j] = "";
                            }
                        }

                    }
                }
            }
        }

        /**
         * Get the column count
         */
        public int getColumnCount() {
            // The column count is result+2 in every display type.
            return columnNames.length;
        }

        /**
         * Get the row count
         */
        public int getRowCount() {
            // The row count is 101 for type 0, 120 for type 1 and 60 for types 2 to 4.
            return data.length;
        }

        /**
         * Get the column name.
         * @param col the column index
         * @return the name of the column
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Get the value at the specified cell position.
         * @param row the row position
         * @param col the column position
         * @return the value at the specified cell position
         */
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * Get the class correspond to the value of the first row in the specific column.
         * @param c the column number
         */
        public Class getColumnClass(int c) {
            // assumes that all values in the column are the same class as the first row
            return getValueAt(0, c).getClass();
        }

        /**
         * Test if the cell position is editable
         * @param col the column position
         * @param row the row position
         */
        public boolean isCellEditable(int row, int col) {
            // Columns 0 and 1 are never editable.
            if (col < 2)
            {
                return false;
            }
            return true;
        }
    }

}
