/*
 * Builds two fixed lookup tables that describe header layouts. One covers a 400-byte global header
 * and the other a 240-byte per-trace header. Each entry gives a 1-based byte offset, a type tag
 * and a display label. The constructor calls init(), which allocates both arrays and fills them in
 * ascending offset order. The getters hand out those arrays directly, and dispose() drops them
 * until init() runs again. The spacing of offsets shows that INT entries span four bytes and SHORT
 * entries two.
 */
package com.torvatec.segyheaderviewer;

public class SEGYMap {

	/**
	 * Number of entries written by hand at indices 0 to 26, covering bytes 1 to 60 of the global
	 * header.
	 */
	public static final int GLOBAL_FIELD_COUNT = 27;

	/**
	 * Number of four-byte slots generated after the hand-written entries, starting at byte 61; 85
	 * slots end at byte 61 + 84 * 4 + 3 = 400.
	 */
	public static final int USER_FIELD_COUNT = 85;

	/**
	 * Length of the trace table; its last entry sits at offset 239 and is two bytes wide, so the
	 * table spans bytes 1 to 240.
	 */
	public static final int TRACE_FIELD_COUNT = 101;

	/**
	 * Type tags placed in Field.type for every entry in both tables.
	 */
	public static String INT = "INT";
	public static String INT2B = "INT2B";
	public static String SHORT = "SHORT";
	public static String FLOAT = "FLOAT";

	/**
	 * Indices 0 to 26 hold the hand-written entries and 27 to 111 the slots generated in init();
	 * null after dispose().
	 */
	private Field[] globalFields;
	/**
	 * One entry per trace header field, in ascending offset order; null after dispose().
	 */
	private Field[] traceFields;

	/**
	 * Describes one header field. As a non-static inner class, each instance keeps a reference to
	 * the SEGYMap that created it, so it can only be constructed through an instance.
	 */
	public class Field {
	    /**
	     * 1-based byte position: the first field in each table starts at 1, not 0.
	     */
	    public int offSet;
	    public String type;
	    public String label;
	    
	    public Field(int offSet, String type, String label) {
	        this.offSet = offSet;
	        this.type = type;
	        this.label = label;
	    }
	}
	
	/**
	 * The getters return null after this until init() is called again, which builds fresh arrays.
	 */
	public void dispose() {

		this.globalFields = null;

		this.traceFields = null;

	}

	/**
	 * Tables are filled eagerly, so the getters return complete arrays right after construction.
	 */
	public SEGYMap() {
		this.init();
	}


	/**
	 * Returns the internal array itself, so a caller that replaces an element changes what every
	 * later caller sees.
	 */
	public Field[] getGlobalFields() {
		return this.globalFields;
	}

	public Field[] getTraceFields() {
		return this.traceFields;
	}

	/**
	 * Each call allocates new arrays instead of updating the old ones, so references obtained
	 * earlier from the getters keep the previous contents.
	 */
	public void init() {

		// First byte after the hand-written global entries; p walks forward from here in steps of
		// four.
		final int FLA_START = 61;
		int p = FLA_START;
		// Index in globalFields where the generated entries begin; set to GLOBAL_FIELD_COUNT
		// before the loop.
		int di = 0;

		// Sized 27 + 85 = 112, and every slot is assigned below, so no element stays null.
		this.globalFields = new Field[GLOBAL_FIELD_COUNT + USER_FIELD_COUNT];

		// The INT at offset 1 spans bytes 1 to 4, which is why the next entry starts at 5.
		this.globalFields[0] = new Field(1, INT,"Job Identification Number");
		this.globalFields[1] = new Field(5, INT,"Line Number");
		this.globalFields[2] = new Field(9, INT,"Reel Number");
		this.globalFields[3] = new Field(13, SHORT,"Number of Data Traces,  * Traces per Shot *");
		this.globalFields[4] = new Field(15, SHORT,"Number of Auxiliary Traces");
		this.globalFields[5] = new Field(17, SHORT,"Sample Interval (For This Reel)");
		this.globalFields[6] = new Field(19, SHORT,"Sample Interval (For Original Field)");
		this.globalFields[7] = new Field(21, INT2B,"Number of Samples per Trace (For This Reel)");
		this.globalFields[8] = new Field(23, INT2B,"Number of Samples per Trace (For Original Field)");
		this.globalFields[9] = new Field(25, SHORT,"Data Format Code");
		this.globalFields[10] = new Field(27, SHORT,"CDP Fold,  * Minimum Velocity *");
		this.globalFields[11] = new Field(29, SHORT,"Trace Sorting Code,  * Maximum Velocity *");
		this.globalFields[12] = new Field(31, SHORT,"Vertical Sum Code,  * Velocity Interval *");
		this.globalFields[13] = new Field(33, SHORT,"Sweep Frequency at Start,  * Number of Panels *");
		this.globalFields[14] = new Field(35, SHORT,"Sweep Frequency at End,  * Trace Interval *");
		this.globalFields[15] = new Field(37, SHORT,"Sweep Length,  * SEGY Type: 0-Velocity, 1-Gradient *");
		this.globalFields[16] = new Field(39, SHORT,"Sweep Type Code");
		this.globalFields[17] = new Field(41, SHORT,"Trace Number of Sweep Channel");
		this.globalFields[18] = new Field(43, SHORT,"Sweep Trace Taper Length at Start");
		this.globalFields[19] = new Field(45, SHORT,"Sweep Trace Taper Length at End");
		this.globalFields[20] = new Field(47, SHORT,"Taper Type");
		this.globalFields[21] = new Field(49, SHORT,"Correlated Data Traces");
		this.globalFields[22] = new Field(51, SHORT,"Binary Gain Recovered");
		this.globalFields[23] = new Field(53, SHORT,"Amplitude Recovery Method");
		this.globalFields[24] = new Field(55, SHORT,"Measurement System");
		this.globalFields[25] = new Field(57, SHORT,"Impulse Signal or polarity");
		this.globalFields[26] = new Field(59, SHORT,"Vibratory Polarity Code");

		// Generated entries continue directly after index 26, so loop index i maps to array slot
		// 27 + i.
		di = GLOBAL_FIELD_COUNT;

		// p advances four bytes per step alongside i. For example, i = 0 gives p = 61 at index 27,
		// i = 25 gives p = 161 at index 52, and i = 84 gives p = 397 at index 111.
		for (int i = 0; i < USER_FIELD_COUNT; i++, p = p + 4) {
			// Offsets 61 through 161, 26 in all, get named labels and per-offset types; every
			// other slot from 165 to 397 falls through to the generic entry at the end.
			if (p == FLA_START) {
				this.globalFields[i + di] = new Field(p, INT,"* Number of Shots *");
			} else if (p == 65) {
				this.globalFields[i + di] = new Field(p, INT,"* Shot Interval (x10) *");
			} else if (p == 69) {
				this.globalFields[i + di] = new Field(p, INT,"* Maximum Channels per Shot *");
			} else if (p == 73) {
				this.globalFields[i + di] = new Field(p, INT,"* Trace Interval (x10) *");
			} else if (p == 77) {
				this.globalFields[i + di] = new Field(p, INT,"* Minimum Offset (x10) *");
			} else if (p == 81) {
				this.globalFields[i + di] = new Field(p, INT,"* Maximum Offset (x10) *");
			} else if (p == 85) {
				this.globalFields[i + di] = new Field(p, INT,"* Low Frequency 1 (x10) *");
			} else if (p == 89) {
				this.globalFields[i + di] = new Field(p, INT,"* Low Frequency 2 (x10) *");
			} else if (p == 93) {
				this.globalFields[i + di] = new Field(p, INT,"* High Frequency 1 (x10) *");
			} else if (p == 97) {
				this.globalFields[i + di] = new Field(p, INT,"* High Frequency 2 (x10) *");
			} else if (p == 101) {
				this.globalFields[i + di] = new Field(p, INT,"* Number of Y Lines *");
			} else if (p == 105) {
				this.globalFields[i + di] = new Field(p, INT,"* Number of RMOs (Offsets) *");
			} else if (p == 109) {
				this.globalFields[i + di] = new Field(p, INT,"* Number of X Lines *");
			} else if (p == 113) {
				// The only generated entry tagged INT2B rather than INT or FLOAT.
				this.globalFields[i + di] = new Field(p, INT2B,"* Number of Samples *");
			} else if (p == 117) {
				// Offsets 117 through 153 form a run of ten FLOAT entries.
				this.globalFields[i + di] = new Field(p, FLOAT, "* Minimum RMO (Offset)*");
			} else if (p == 121) {
				this.globalFields[i + di] = new Field(p, FLOAT, "* Start X Coordinate *");
			} else if (p == 125) {
				this.globalFields[i + di] = new Field(p, FLOAT,"* Start Time or Depth *") ;
			} else if (p == 129) {
				this.globalFields[i + di] = new Field(p, FLOAT, "* RMO (Offset) Interval *");
			} else if (p == 133) {
				this.globalFields[i + di] = new Field(p, FLOAT,"* X Line Interval *");
			} else if (p == 137) {
				this.globalFields[i + di] = new Field(p, FLOAT, "* Sample Interval *");
			} else if (p == 141) {
				this.globalFields[i + di] = new Field(p, FLOAT, "* Start Y Coordinate *");
			} else if (p == 145) {
				this.globalFields[i + di] = new Field(p, FLOAT,"* Y Line Interval *");
			} else if (p == 149) {
				this.globalFields[i + di] = new Field(p, FLOAT, "* Minimum Amplitude *");
			} else if (p == 153) {
				this.globalFields[i + di] = new Field(p, FLOAT,"* Maximum Amplitude *");
			} else if (p == 157) {
				this.globalFields[i + di] = new Field(p, INT,"* Minimum Elevation (x10) *");
			} else if (p == 161) {
				this.globalFields[i + di] = new Field(p, INT,"* Maximum Elevation (x10) *");
			} else {
				// Reached for 59 of the 85 slots, offsets 165 to 397, all tagged INT.
				this.globalFields[i + di] = new Field(p, INT,"User Defined Field");
			}
		}

		// Trace entries are listed by hand with no gaps. Offsets rise by four after INT entries
		// and by two after SHORT or INT2B entries, ending at 239.
		this.traceFields = new Field[TRACE_FIELD_COUNT];

		this.traceFields[0] = new Field(1, INT,"Trace Sequence Number within Line");
		this.traceFields[1] = new Field(5, INT,"Trace Sequence Number within Reel");
		this.traceFields[2] = new Field(9, INT,"Original Field Record Number");
		this.traceFields[3] = new Field(13, INT,"Trace Number within Original Field record");
		this.traceFields[4] = new Field(17, INT,"Energy Source Point Number");
		this.traceFields[5] = new Field(21, INT,"CDP Ensemble Number");
		this.traceFields[6] = new Field(25, INT,"Trace Number within CDP Ensemble");
		this.traceFields[7] = new Field(29, SHORT,"Trace Identification Code");
		this.traceFields[8] = new Field(31, SHORT,"Number of Vertically Summed Traces");
		this.traceFields[9] = new Field(33, SHORT,"Number of Horizontally Stacked Traces");
		this.traceFields[10] = new Field(35, SHORT,"Data Use");
		this.traceFields[11] = new Field(37, INT,"Distance from Source to Receiver");
		this.traceFields[12] = new Field(41, INT,"Receiver Group Elevation");
		this.traceFields[13] = new Field(45, INT,"Surface Elevation at Source");
		this.traceFields[14] = new Field(49, INT,"Source Depth below Surface");
		this.traceFields[15] = new Field(53, INT,"Datum Elevation at Receiver");
		this.traceFields[16] = new Field(57, INT,"Datum Elevation at Source");
		this.traceFields[17] = new Field(61, INT,"Water Depth at Source");
		this.traceFields[18] = new Field(65, INT,"Water Depth at Group");
		// These labels name byte ranges using the same 1-based offsets as the entries. For
		// example, 41 - 68 covers indices 12 through 18, and 73 - 88 covers indices 21 through 24.
		this.traceFields[19] = new Field(69, SHORT,"Scaler Applied for Bytes 41 - 68");
		this.traceFields[20] = new Field(71, SHORT,"Scaler Applied for Bytes 73 - 88");
		this.traceFields[21] = new Field(73, INT,"Source Coordinate X");
		this.traceFields[22] = new Field(77, INT,"Source Coordinate Y");
		this.traceFields[23] = new Field(81, INT,"Group Coordinate X");
		this.traceFields[24] = new Field(85, INT,"Group Coordinate Y");
		this.traceFields[25] = new Field(89, SHORT,"Coordinate Units");
		this.traceFields[26] = new Field(91, SHORT,"Weathering Velocity");
		this.traceFields[27] = new Field(93, SHORT,"Subweathering Velocity");
		this.traceFields[28] = new Field(95, SHORT,"Uphole Time at Source");
		this.traceFields[29] = new Field(97, SHORT,"Uphole Time at Group");
		this.traceFields[30] = new Field(99, SHORT,"Source Static Correction");
		this.traceFields[31] = new Field(101, SHORT,"Group Static Correction");
		this.traceFields[32] = new Field(103, SHORT,"Total Static Applied");
		this.traceFields[33] = new Field(105, SHORT,"Lag Time A");
		this.traceFields[34] = new Field(107, SHORT,"Lag Time B");
		this.traceFields[35] = new Field(109, SHORT,"Delay Recording Time");
		this.traceFields[36] = new Field(111, SHORT,"Mute Time -- Start");
		this.traceFields[37] = new Field(113, SHORT,"Mute Time -- End");
		this.traceFields[38] = new Field(115, INT2B,"Number of Samples");
		this.traceFields[39] = new Field(117, SHORT,"Sample Interval");
		this.traceFields[40] = new Field(119, SHORT,"Gain Type of Field Instrument");
		this.traceFields[41] = new Field(121, SHORT,"Instrument Gain Constant");
		this.traceFields[42] = new Field(123, SHORT,"Instrument Early Gain");
		this.traceFields[43] = new Field(125, SHORT,"Correlated");
		this.traceFields[44] = new Field(127, SHORT,"Sweep Frequency at Start");
		this.traceFields[45] = new Field(129, SHORT,"Sweep Frequency at End");
		this.traceFields[46] = new Field(131, SHORT,"Sweep Length");
		this.traceFields[47] = new Field(133, SHORT,"Sweep Type");
		this.traceFields[48] = new Field(135, SHORT,"Sweep Trace Taper Length at Start");
		this.traceFields[49] = new Field(137, SHORT,"Sweep Trace Taper Length at End");
		this.traceFields[50] = new Field(139, SHORT,"Taper Type");
		this.traceFields[51] = new Field(141, SHORT,"Alias Filter Frequency");
		this.traceFields[52] = new Field(143, SHORT,"Alias Filter Slope");
		this.traceFields[53] = new Field(145, SHORT,"Notch Filter Frequency");
		this.traceFields[54] = new Field(147, SHORT,"Notch Filter Slope");
		this.traceFields[55] = new Field(149, SHORT,"Low Cut Frequency");
		this.traceFields[56] = new Field(151, SHORT,"High Cut Frequency");
		this.traceFields[57] = new Field(153, SHORT,"Low Cut Slope");
		this.traceFields[58] = new Field(155, SHORT,"High Cut Slope");
		this.traceFields[59] = new Field(157, SHORT,"Year");
		this.traceFields[60] = new Field(159, SHORT,"Day");
		this.traceFields[61] = new Field(161, SHORT,"Hour");
		this.traceFields[62] = new Field(163, SHORT,"Minute");
		this.traceFields[63] = new Field(165, SHORT,"Second");
		this.traceFields[64] = new Field(167, SHORT,"Time Basis Code");
		this.traceFields[65] = new Field(169, SHORT,"Trace Weighting Factor");
		this.traceFields[66] = new Field(171, SHORT,"Geophone Group Number of Roll One");
		this.traceFields[67] = new Field(173, SHORT,"Geophone Group Number of Trace One");
		this.traceFields[68] = new Field(175, SHORT,"Geophone Group Number of Last Trace");
		this.traceFields[69] = new Field(177, SHORT,"Gap Size");
		this.traceFields[70] = new Field(179, SHORT,"Overtravel Associated with Taper");
		// Indices 71 to 100 are 30 two-byte slots covering bytes 181 to 240.
		this.traceFields[71] = new Field(181, SHORT,"User Defined Field");
		this.traceFields[72] = new Field(183, SHORT,"User Defined Field");
		this.traceFields[73] = new Field(185, SHORT,"User Defined Field");
		this.traceFields[74] = new Field(187, SHORT,"User Defined Field");
		this.traceFields[75] = new Field(189, SHORT,"User Defined Field");
		this.traceFields[76] = new Field(191, SHORT,"User Defined Field");
		this.traceFields[77] = new Field(193, SHORT,"User Defined Field");
		this.traceFields[78] = new Field(195, SHORT,"User Defined Field");
		this.traceFields[79] = new Field(197, SHORT,"User Defined Field");
		this.traceFields[80] = new Field(199, SHORT,"User Defined Field");
		this.traceFields[81] = new Field(201, SHORT,"User Defined Field");
		this.traceFields[82] = new Field(203, SHORT,"User Defined Field");
		this.traceFields[83] = new Field(205, SHORT,"User Defined Field");
		this.traceFields[84] = new Field(207, SHORT,"User Defined Field");
		this.traceFields[85] = new Field(209, SHORT,"User Defined Field");
		this.traceFields[86] = new Field(211, SHORT,"User Defined Field");
		this.traceFields[87] = new Field(213, SHORT,"User Defined Field");
		this.traceFields[88] = new Field(215, SHORT,"User Defined Field");
		this.traceFields[89] = new Field(217, SHORT,"User Defined Field");
		this.traceFields[90] = new Field(219, SHORT,"User Defined Field");
		this.traceFields[91] = new Field(221, SHORT,"User Defined Field");
		this.traceFields[92] = new Field(223, SHORT,"User Defined Field");
		this.traceFields[93] = new Field(225, SHORT,"User Defined Field");
		this.traceFields[94] = new Field(227, SHORT,"User Defined Field");
		this.traceFields[95] = new Field(229, SHORT,"User Defined Field");
		this.traceFields[96] = new Field(231, SHORT,"User Defined Field");
		this.traceFields[97] = new Field(233, SHORT,"User Defined Field");
		this.traceFields[98] = new Field(235, SHORT,"User Defined Field");
		this.traceFields[99] = new Field(237, SHORT,"User Defined Field");
		this.traceFields[100] = new Field(239, SHORT,"User Defined Field");

	}

}
