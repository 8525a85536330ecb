/*
 * Builds fixed table layouts for a database of shots, receivers and traces. For the header, FFID,
 * shot, receiver and trace tables it fills parallel arrays of type strings, display labels and,
 * for some tables, editable flags. The constructor calls one private fill method per table. Each
 * method writes at a running index, so the type, label and flag at one index describe the same
 * column or row. All arrays stay public and mutable after construction.
 */
package com.torvatec.geom;

public class DatabaseElementName
{
    /**
     * Header rows: column 0 holds the value type string and column 1 the label. The 50 slots are
     * allocated at declaration so headerRowData can write straight into them. Slots past the named
     * rows are padded as Undefined.
     */
    public String[][] headerRowNames = new String[50][2];
    /**
     * Editable flag per header row, indexed in step with headerRowNames. Its length, the row
     * array's length and the padding loop bound must all agree.
     */
    public boolean headerEditable[] = new boolean[50];
    /**
     * Column labels for the header table, filled by headerData; the types sit in headerTypes at
     * the same index.
     */
    public String[] headerNames;
    public String[] headerTypes;

    /**
     * FFID table columns. This table has no editable array, and neither does the header column
     * set.
     */
    public String[] ffidNames;
    public String[] ffidTypes;

    public String[] shotNames;
    public String[] shotTypes;
    public boolean shotEditable[];

    public String[] receiverNames;
    public String[] receiverTypes;
    public boolean receiverEditable[];

    public String[] traceNames;
    public String[] traceTypes;
    public boolean traceEditable[];

    /**
     * Each fill method touches only its own arrays, so call order does not matter. Every array
     * except the two sized at declaration stays null until its method runs.
     */
    public DatabaseElementName()
    {
	headerRowData();
	headerData();
	ffidData();
	shotData();
	receiverData();
	traceData();
    }

    private void headerRowData()
    {
	// The index advances only on the label line, so a row's flag, type and label are all written
	// before moving on. A new row needs all three lines inserted together. More than 50 rows would
	// throw ArrayIndexOutOfBoundsException.
	int i = 0;
	// Row 0 is editable, while rows 1 through 4 (the trace, FFID, shot and receiver counts) are
	// read-only.
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Version number";
	headerEditable[i] = false;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of traces";
	headerEditable[i] = false;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of FFIDs";
	headerEditable[i] = false;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of shots";
	headerEditable[i] = false;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of receivers";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of CMPs";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of offsets";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of azimuths";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of samples";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Sample interval (ms)";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Unit(1:m  2:ft  3:km)";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Shot spacing";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Receiver spacing";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Offset interval";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum offset";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum offset";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum x-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum x-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum y-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum y-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum z-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum z-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum x-coordinate after transforms";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum x-coordinate after transforms";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Minimum y-coordinate after transforms";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Maximum y-coordinate after transforms";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Transform type (0:none  1:lt  2:sr)";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Rotation origin x-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Rotation origin y-coordinate";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Rotation angle";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Integer";
	headerRowNames[i++][1] = "Number of line traverse points";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "X grid spacing";
	headerEditable[i] = true;
	headerRowNames[i][0] = "Float";
	headerRowNames[i++][1] = "Y grid spacing";
	// Thirty-three rows are named above, so i is 33 here and slots 33 to 49 become editable
	// Undefined entries. If i reached 50, this loop would do nothing.
	for(int j = i; j < 50; ++j)
	{
	    headerEditable[j] = true;
	    headerRowNames[j][0] = "Undefined";
	    headerRowNames[j][1] = "Undefined";
	}
    }

    private void headerData()
    {
	int i = 0;
	// The sizes are literals and must equal the number of entries written below. Otherwise an
	// extra write overflows, or trailing slots stay null.
	headerTypes = new String[4];
	headerNames = new String[4];

	headerTypes[i] = "Integer";
	headerNames[i++] = "Sqr#";
	headerTypes[i] = "String";
	headerNames[i++] = "Type";
	headerTypes[i] = "String";
	headerNames[i++] = "Name";
	// Content uses the type string Number, unlike the Integer, Float and String strings used for
	// every other column.
	headerTypes[i] = "Number";
	headerNames[i++] = "Content";
    }

    private void ffidData()
    {
	int i = 0;
	ffidTypes = new String[5];
	ffidNames = new String[5];

	ffidTypes[i] = "Integer";
	ffidNames[i++] = "Sqr#";
	ffidTypes[i] = "Integer";
	ffidNames[i++] = "ID";
	ffidTypes[i] = "Integer";
	ffidNames[i++] = "Channels";
	ffidTypes[i] = "Integer";
	ffidNames[i++] = "First Trace";
	ffidTypes[i] = "Integer";
	ffidNames[i++] = "Last Trace";
    }

    private void shotData()
    {
	int i = 0;
	// All three shot arrays share the size 14, matching the 14 entries that follow.
	shotTypes = new String[14];
	shotNames = new String[14];
	shotEditable = new boolean[14];

	// Sqr#, FFID, ID and Channels are the read-only shot columns. Coordinates, depth, trace range,
	// the kill flag and statics stay editable.
	shotEditable[i] = false;
	shotTypes[i] = "Integer";
	shotNames[i++] = "Sqr#";
	shotEditable[i] = false;
	shotTypes[i] = "Integer";
	shotNames[i++] = "FFID";
	shotEditable[i] = false;
	shotTypes[i] = "Integer";
	shotNames[i++] = "ID";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "X";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "Y";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "Z";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "Depth";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "X Transform";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "Y Transform";
	shotEditable[i] = false;
	shotTypes[i] = "Integer";
	shotNames[i++] = "Channels";
	shotEditable[i] = true;
	shotTypes[i] = "Integer";
	shotNames[i++] = "First Trace";
	shotEditable[i] = true;
	shotTypes[i] = "Integer";
	shotNames[i++] = "Last Trace";
	shotEditable[i] = true;
	shotTypes[i] = "Integer";
	shotNames[i++] = "Killed";
	shotEditable[i] = true;
	shotTypes[i] = "Float";
	shotNames[i++] = "Statics";
    }

    private void receiverData()
    {
	int i = 0;
	// All three receiver arrays share the size 10, one slot per entry below.
	receiverTypes = new String[10];
	receiverNames = new String[10];
	receiverEditable = new boolean[10];

	// Only the Sqr# and ID columns of a receiver are read-only.
	receiverEditable[i] = false;
	receiverTypes[i] = "Integer";
	receiverNames[i++] = "Sqr#";
	receiverEditable[i] = false;
	receiverTypes[i] = "Integer";
	receiverNames[i++] = "ID";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "X";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "Y";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "Z";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "Depth";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "X Transform";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "Y Transform";
	receiverEditable[i] = true;
	receiverTypes[i] = "Integer";
	receiverNames[i++] = "Killed";
	receiverEditable[i] = true;
	receiverTypes[i] = "Float";
	receiverNames[i++] = "Statics";
    }

    private void traceData()
    {
	int i = 0;
	// All three trace arrays share the size 21, matching the entries below.
	traceTypes = new String[21];
	traceNames = new String[21];
	traceEditable = new boolean[21];

	// The read-only trace columns are Sqr#, Trace, FFID, Channel Number, Shot ID and Receiver ID.
	// The per-trace shot and receiver positions, depths, offset, amplitude and first break time
	// stay editable.
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Sqr#";
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Trace";
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "FFID";
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Channel Number";
	traceEditable[i] = true;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Identification";
	traceEditable[i] = true;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Surface Grid ID";
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Shot ID";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Shot X";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Shot Y";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Shot Z";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Shot Depth";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Shot Water Depth";
	traceEditable[i] = false;
	traceTypes[i] = "Integer";
	traceNames[i++] = "Receiver ID";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Receiver X";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Receiver Y";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Receiver Z";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Receiver Depth";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Receiver Water Depth";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "Offset";
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "RMS Amplitude";
	// Last of the 21 entries, so i ends equal to the array length. Another entry needs all three
	// arrays enlarged first.
	traceEditable[i] = true;
	traceTypes[i] = "Float";
	traceNames[i++] = "First Break Time";
    }
}
