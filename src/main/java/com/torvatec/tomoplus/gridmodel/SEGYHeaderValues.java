/*
 * Builds ordered tables of SEG-Y header entries, each holding an offset, a type tag, a label and
 * one int or short value, for a writer to emit in array order. init fills one of two tables: the
 * 27-entry binary-header table when itrace is -1, or the 101-entry trace-header table for trace
 * number itrace. It leaves the other table as it was. The constructor runs init once, so a caller
 * such as SEGYRestore builds the global table first and then calls init again for each trace,
 * while the global entries stay available. Most entries are constants; the inputs set trace and
 * sample counts, sample interval, units, elevations and coordinates.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.segyheaderviewer.SEGYMap;

public class SEGYHeaderValues
{
    /**
     * Binary-header entries, set only by init when itrace is -1, and null before that and after
     * dispose. Its 3 int and 24 short entries total 60 bytes, covering 1-based file positions 3201
     * to 3260.
     */
    private Values[]                                      globalValues;

    /**
     * Trace-header entries for the trace most recently passed to init; each call with itrace other
     * than -1 replaces the whole array. Its 19 int and 82 short entries total 240 bytes, positions
     * 1 to 240 within one trace header.
     */
    private Values[]                                      traceValues;

    /**
     * One header field. It is an inner class, so each instance belongs to an enclosing
     * SEGYHeaderValues. Only the value matching the constructor used is set; the other stays 0,
     * and readers use type to pick which one to write.
     */
    public class Values
    {
        /**
         * 1-based byte position of the field: a file position for binary-header entries, and a
         * position within the 240-byte header for trace entries. SEGYRestore writes entries back
         * to back in array order and does not read this, so the array order must keep offsets
         * contiguous.
         */
        public int                                        offSet;

        /**
         * Always SEGYMap.INT or SEGYMap.SHORT here. SEGYRestore compares it with == against those
         * constants, so it must be the constant itself. An entry matching neither would write
         * nothing and shift every later field.
         */
        public String                                     type;

        public String                                     label;

        /**
         * Set only by the int constructor; SEGYRestore writes it as 4 bytes when type is INT.
         */
        public int                                        intValue;

        /**
         * Set only by the short constructor; SEGYRestore writes it as 2 bytes when type is SHORT.
         */
        public short                                      shortValue;

        /**
         * The caller pairs this constructor with SEGYMap.INT; type is stored as given, separately
         * from the value's width.
         */
        public Values(int offSet, String type, String label, int value)
        {
            this.offSet = offSet;
            this.type = type;
            this.intValue = value;
            this.label = label;
        }

        /**
         * Chosen by overload resolution when the argument is a short, as with the
         * Integer.shortValue() results in init; the caller pairs it with SEGYMap.SHORT.
         */
        public Values(int offSet, String type, String label, short value)
        {
            this.offSet = offSet;
            this.type = type;
            this.shortValue = value;
            this.label = label;
        }

    }

    /**
     * Drops both tables so they can be collected. The getters then return null until init builds
     * one again, and init rebuilds only the table its itrace selects.
     */
    public void dispose()
    {
        globalValues = null;
        traceValues = null;
    }

    /**
     * Builds only the table that itrace selects; the getter for the other table returns null until
     * init runs in the other mode. Parameters pass straight to init, whose conversions apply.
     */
    public SEGYHeaderValues(int segyType, int nx, int nzt, double dx, float dt,
                            int iunit, double x0, float z0, int itrace,
                            int cScaler, int eScaler)
    {
        init(segyType, nx, nzt, dx, dt, iunit, x0, z0, itrace, cScaler, eScaler);
    }

    /**
     * Returns the live array, not a copy; null unless init has run with itrace -1.
     */
    public Values[] getGlobalValues()
    {
        return globalValues;
    }

    /**
     * Returns the live array, which each trace-mode init replaces; a reference kept from an
     * earlier call still holds that trace's entries.
     */
    public Values[] getTraceValues()
    {
        return traceValues;
    }

    /**
     * In trace mode, parameter roles follow the code rather than the names: the value passed as dx
     * becomes the source and group X coordinate, x0 becomes the Y coordinate, and z0 becomes an
     * elevation. dt is multiplied by 1000 for the sample-interval fields. Values bound for short
     * fields are narrowed by Integer.shortValue, so anything above 32767 wraps; for example, nx
     * 40000 is stored as -25536.
     */
    public void init(int segyType, int nx, int nzt, double dx, float dt,
                     int iunit, double x0, float z0, int itrace,
                     int cScaler, int eScaler)
    {
        // -1 selects the binary header. Any other value, including 0 or a negative, is taken as
        // the trace number and written into both trace sequence fields.
        if (itrace == -1)
        {
            globalValues = new Values[27];
            globalValues[0] = new Values(3201, SEGYMap.INT, "Job Identification Number", 0);
            globalValues[1] = new Values(3205, SEGYMap.INT, "Line Number", 1);
            globalValues[2] = new Values(3209, SEGYMap.INT, "Reel Number", 1);
            // Trace count narrowed to short. SEGYRestore passes getColumns(), the same count its
            // trace loop uses.
            globalValues[3] = new Values(3213, SEGYMap.SHORT, "Number of Data Traces", new Integer(
                                                                                                   nx).shortValue());
            globalValues[4] = new Values(3215, SEGYMap.SHORT, "Number of Auxiliary Traces",
                                         new Integer(0).shortValue());

            if (segyType == 0)
            {
                // dt times 1000, truncated toward zero: dt 0.5 gives 500 and dt 2 gives 2000. A
                // product that lands just under a whole number truncates one below, for example a
                // float just under 4.0 becomes 3.
                int k = (int) (1000 * dt);
                globalValues[5] = new Values(3217, SEGYMap.SHORT,
                                             "Sample Interval (For This Reel)", new Integer(k)
                                                     .shortValue());
            }
            else
            {
                int k = (int) (1000 * dt);
                globalValues[5] = new Values(3217, SEGYMap.SHORT,
                                             "Sample Interval (For This Reel)", new Integer(k)
                                                     .shortValue());
            }

            if (segyType == 0)
            {
                // Same conversion as the reel sample interval above, stored for the original-field
                // entry.
                int k = (int) (1000 * dt);
                globalValues[6] = new Values(3219, SEGYMap.SHORT,
                                             "Sample Interval (For Original Field)", new Integer(k)
                                                     .shortValue());
            }
            else
            {
                int k = (int) (1000 * dt);
                globalValues[6] = new Values(3219, SEGYMap.SHORT,
                                             "Sample Interval (For Original Field)", new Integer(k)
                                                     .shortValue());
            }

            // nzt samples per trace, narrowed to short and stored for both the reel and
            // original-field entries. It must match the number of samples the writer emits per
            // trace, which in SEGYRestore is getRows().
            globalValues[7] = new Values(3221, SEGYMap.SHORT,
                                         "Number of Samples per Trace (For This Reel)",
                                         new Integer(nzt).shortValue());
            globalValues[8] = new Values(3223, SEGYMap.SHORT,
                                         "Number of Samples per Trace (For Original Field)",
                                         new Integer(nzt).shortValue());
            // Written as 1 here; SEGYRestore later overwrites the low byte of this field in the
            // file with 5.
            globalValues[9] = new Values(3225, SEGYMap.SHORT, "Data Format Code",
                                         new Integer(1).shortValue());
            globalValues[10] = new Values(3227, SEGYMap.SHORT, "CDP Fold", new Integer(1)
                    .shortValue());
            globalValues[11] = new Values(3229, SEGYMap.SHORT, "Trace Sorting Code", new Integer(0)
                    .shortValue());
            globalValues[12] = new Values(3231, SEGYMap.SHORT, "Vertical Sum Code", new Integer(0)
                    .shortValue());
            globalValues[13] = new Values(3233, SEGYMap.SHORT, "Sweep Frequency at Start",
                                          new Integer(0).shortValue());
            globalValues[14] = new Values(3235, SEGYMap.SHORT, "Sweep Frequency at End", new Integer(
                                                                                                     0).shortValue());
            globalValues[15] = new Values(3237, SEGYMap.SHORT, "Sweep Length", new Integer(0)
                    .shortValue());
            globalValues[16] = new Values(3239, SEGYMap.SHORT, "Sweep Type Code", new Integer(0)
                    .shortValue());
            globalValues[17] = new Values(3241, SEGYMap.SHORT, "Trace Number of Sweep Channel",
                                          new Integer(0).shortValue());
            globalValues[18] = new Values(3243, SEGYMap.SHORT, "Sweep Trace Taper Length at Start",
                                          new Integer(0).shortValue());
            globalValues[19] = new Values(3245, SEGYMap.SHORT, "Sweep Trace Taper Length at End",
                                          new Integer(0).shortValue());
            globalValues[20] = new Values(3247, SEGYMap.SHORT, "Taper Type", new Integer(0)
                    .shortValue());
            globalValues[21] = new Values(3249, SEGYMap.SHORT, "Correlated Data Traces",
                                          new Integer(0).shortValue());
            globalValues[22] = new Values(3251, SEGYMap.SHORT, "Binary Gain Recovered", new Integer(
                                                                                                    0).shortValue());
            globalValues[23] = new Values(3253, SEGYMap.SHORT, "Amplitude Recovery Method",
                                          new Integer(0).shortValue());
            // iunit is copied as given and narrowed to short; SEGYRestore passes the grid
            // document's distance-unit value.
            globalValues[24] = new Values(3255, SEGYMap.SHORT, "Measurement System", new Integer(
                                                                                                 iunit).shortValue());
            globalValues[25] = new Values(3257, SEGYMap.SHORT, "Impulse Signal or polarity",
                                          new Integer(0).shortValue());
            globalValues[26] = new Values(3259, SEGYMap.SHORT, "Vibratory Polarity Code",
                                          new Integer(0).shortValue());
        }
        else
        {
            // A fresh array on each call, so each trace gets new Values objects; the 101 entries
            // cover the 240-byte header.
            traceValues = new Values[101];
            // itrace fills both sequence-number fields; SEGYRestore passes 1 for the first trace,
            // up to the column count for the last.
            traceValues[0] = new Values(1, SEGYMap.INT, "Trace Sequence Number within Line",
                                        itrace);
            traceValues[1] = new Values(5, SEGYMap.INT, "Trace Sequence Number within Reel",
                                        itrace);
            traceValues[2] = new Values(9, SEGYMap.INT, "Original Field Record Number", 1);
            traceValues[3] = new Values(13, SEGYMap.INT, "Trace Number within Original Field record",
                                        0);
            traceValues[4] = new Values(17, SEGYMap.INT, "Energy Source Point Number", 1);
            traceValues[5] = new Values(21, SEGYMap.INT, "CDP Ensemble Number", 0);
            traceValues[6] = new Values(25, SEGYMap.INT, "Trace Number within CDP Ensemble", 0);
            traceValues[7] = new Values(29, SEGYMap.SHORT, "Trace Identification Code", new Integer(
                                                                                                     1)
                    .shortValue());
            traceValues[8] = new Values(31, SEGYMap.SHORT, "Number of Vertically Summed Traces",
                                        new Integer(0).shortValue());
            traceValues[9] = new Values(33, SEGYMap.SHORT, "Number of Horizontally Stacked Traces",
                                        new Integer(0).shortValue());
            traceValues[10] = new Values(35, SEGYMap.SHORT, "Data Use", new Integer(0)
                    .shortValue());
            // Offset 37 is an int: it is the first int after the four shorts at 29 to 35, and it
            // ends at byte 40.
            traceValues[11] = new Values(37, SEGYMap.INT, "Distance from Source to Receiver", 0);
            // A zero scaler is replaced by 1. A negative scaler multiplies elevations by its
            // magnitude and a positive one divides by it, as for the coordinates below.
            if (eScaler == 0)
            {
                eScaler = 1;
            }
            // For example, eScaler -10 gives a factor of 10 and eScaler 4 gives 0.25, so z0 150
            // becomes -1500 or -37 after truncation.
            float eScalerF = eScaler < 0 ? Math.abs(eScaler) : 1.0f / eScaler;
            // Depth z0 is negated into an elevation, scaled by eScalerF and truncated, e.g. z0
            // 150 with eScaler 1 gives -150.
            traceValues[12] = new Values(41, SEGYMap.INT, "Receiver Group Elevation",
                                         (int) (-z0 * eScalerF));
            // Same value as the receiver elevation, since both come from z0 alone.
            traceValues[13] = new Values(45, SEGYMap.INT, "Surface Elevation at Source",
                                         (int) (-z0 * eScalerF));
            // The depth, datum and water-depth fields are zero, so the elevation scaler only
            // affects the two elevations above.
            traceValues[14] = new Values(49, SEGYMap.INT, "Source Depth below Surface", 0);
            traceValues[15] = new Values(53, SEGYMap.INT, "Datum Elevation at Receiver", 0);
            traceValues[16] = new Values(57, SEGYMap.INT, "Datum Elevation at Source", 0);
            traceValues[17] = new Values(61, SEGYMap.INT, "Water Depth at Source", 0);
            traceValues[18] = new Values(65, SEGYMap.INT, "Water Depth at Group", 0);
            // Stored with zero replaced by 1. The elevations above were scaled as the coordinates are.
            traceValues[19] = new Values(69, SEGYMap.SHORT, "Scaler Applied for Bytes 41 - 68",
                                         new Integer(eScaler).shortValue());

            // A zero coordinate scaler is also replaced by 1 before it is both stored and used, so
            // the stored scaler and the applied factor always agree.
            if (cScaler == 0)
            {
                cScaler = 1;
            }
            traceValues[20] = new Values(71, SEGYMap.SHORT, "Scaler Applied for Bytes 73 - 88",
                                         new Integer(cScaler).shortValue());

            // Negative scalers multiply and positive ones divide; SEGYRestore's -100 gives a
            // factor of 100, so a coordinate of 12.5 is stored as 1250.
            float cScalerF = 1.0f;
            if (cScaler < 0)
            {
                cScalerF = Math.abs(cScaler);
            }
            else
            {
                cScalerF = 1.0f / cScaler;
            }

            // X for both source and group comes from dx. The cast truncates toward zero, so with
            // factor 100 a value of 12.345 gives 1234; products above Integer.MAX_VALUE clamp to
            // it.
            traceValues[21] = new Values(73, SEGYMap.INT, "Source Coordinate X",
                                         (int) (dx * cScalerF));
            // Y for both source and group comes from x0, which SEGYRestore sets to 0 or to the
            // traverse-mapped y.
            traceValues[22] = new Values(77, SEGYMap.INT, "Source Coordinate Y",
                                         (int) (x0 * cScalerF));
            traceValues[23] = new Values(81, SEGYMap.INT, "Group Coordinate X",
                                         (int) (dx * cScalerF));
            traceValues[24] = new Values(85, SEGYMap.INT, "Group Coordinate Y",
                                         (int) (x0 * cScalerF));
            // Constant 1, independent of iunit.
            traceValues[25] = new Values(89, SEGYMap.SHORT, "Coordinate Units", new Integer(1)
                    .shortValue());
            traceValues[26] = new Values(91, SEGYMap.SHORT, "Weathering Velocity", new Integer(0)
                    .shortValue());
            traceValues[27] = new Values(93, SEGYMap.SHORT, "Subweathering Velocity", new Integer(0)
                    .shortValue());
            traceValues[28] = new Values(95, SEGYMap.SHORT, "Uphole Time at Source", new Integer(0)
                    .shortValue());
            traceValues[29] = new Values(97, SEGYMap.SHORT, "Uphole Time at Group", new Integer(0)
                    .shortValue());
            traceValues[30] = new Values(99, SEGYMap.SHORT, "Source Static Correction", new Integer(
                                                                                                    0).shortValue());
            traceValues[31] = new Values(101, SEGYMap.SHORT, "Group Static Correction", new Integer(
                                                                                                    0).shortValue());
            traceValues[32] = new Values(103, SEGYMap.SHORT, "Total Static Applied", new Integer(0)
                    .shortValue());
            traceValues[33] = new Values(105, SEGYMap.SHORT, "Lag Time A", new Integer(0)
                    .shortValue());
            traceValues[34] = new Values(107, SEGYMap.SHORT, "Lag Time B", new Integer(0)
                    .shortValue());
            traceValues[35] = new Values(109, SEGYMap.SHORT, "Delay Recording Time", new Integer(0)
                    .shortValue());
            traceValues[36] = new Values(111, SEGYMap.SHORT, "Mute Time -- Start", new Integer(0)
                    .shortValue());
            traceValues[37] = new Values(113, SEGYMap.SHORT, "Mute Time -- End", new Integer(0)
                    .shortValue());
            // The same narrowed nzt as the binary header's samples-per-trace entries.
            traceValues[38] = new Values(115, SEGYMap.SHORT, "Number of Samples", new Integer(nzt)
                    .shortValue());


            if (segyType == 0)
            {
                // The same dt-times-1000 conversion as the binary header's interval entries, so
                // trace and reel intervals match for the same dt.
                int k = (int) (1000 * dt);
                traceValues[39] = new Values(117, SEGYMap.SHORT, "Sample Interval", new Integer(k)
                        .shortValue());
            }
            else
            {
                int k = (int) (1000 * dt);
                traceValues[39] = new Values(117, SEGYMap.SHORT, "Sample Interval", new Integer(k)
                        .shortValue());
            }

            traceValues[40] = new Values(119, SEGYMap.SHORT, "Gain Type of Field Instrument",
                                         new Integer(0).shortValue());
            traceValues[41] = new Values(121, SEGYMap.SHORT, "Instrument Gain Constant", new Integer(
                                                                                                     0).shortValue());
            traceValues[42] = new Values(123, SEGYMap.SHORT, "Instrument Early Gain", new Integer(0)
                    .shortValue());
            traceValues[43] = new Values(125, SEGYMap.SHORT, "Correlated", new Integer(0)
                    .shortValue());
            traceValues[44] = new Values(127, SEGYMap.SHORT, "Sweep Frequency at Start",
                                         new Integer(0).shortValue());
            traceValues[45] = new Values(129, SEGYMap.SHORT, "Sweep Frequency at End", new Integer(0)
                    .shortValue());
            traceValues[46] = new Values(131, SEGYMap.SHORT, "Sweep Length", new Integer(0)
                    .shortValue());
            traceValues[47] = new Values(133, SEGYMap.SHORT, "Sweep Type", new Integer(0)
                    .shortValue());
            traceValues[48] = new Values(135, SEGYMap.SHORT, "Sweep Trace Taper Length at Start",
                                         new Integer(0).shortValue());
            traceValues[49] = new Values(137, SEGYMap.SHORT, "Sweep Trace Taper Length at End",
                                         new Integer(0).shortValue());
            traceValues[50] = new Values(139, SEGYMap.SHORT, "Taper Type", new Integer(0)
                    .shortValue());
            traceValues[51] = new Values(141, SEGYMap.SHORT, "Alias Filter Frequency", new Integer(0)
                    .shortValue());
            traceValues[52] = new Values(143, SEGYMap.SHORT, "Alias Filter Slope", new Integer(0)
                    .shortValue());
            traceValues[53] = new Values(145, SEGYMap.SHORT, "Notch Filter Frequency", new Integer(0)
                    .shortValue());
            traceValues[54] = new Values(147, SEGYMap.SHORT, "Notch Filter Slope", new Integer(0)
                    .shortValue());
            traceValues[55] = new Values(149, SEGYMap.SHORT, "Low Cut Frequency", new Integer(0)
                    .shortValue());
            traceValues[56] = new Values(151, SEGYMap.SHORT, "High Cut Frequency", new Integer(0)
                    .shortValue());
            traceValues[57] = new Values(153, SEGYMap.SHORT, "Low Cut Slope", new Integer(0)
                    .shortValue());
            traceValues[58] = new Values(155, SEGYMap.SHORT, "High Cut Slope", new Integer(0)
                    .shortValue());
            // All recording date and time fields are written as zero; no clock is read.
            traceValues[59] = new Values(157, SEGYMap.SHORT, "Year", new Integer(0).shortValue());
            traceValues[60] = new Values(159, SEGYMap.SHORT, "Day", new Integer(0).shortValue());
            traceValues[61] = new Values(161, SEGYMap.SHORT, "Hour", new Integer(0).shortValue());
            traceValues[62] = new Values(163, SEGYMap.SHORT, "Minute", new Integer(0).shortValue());
            traceValues[63] = new Values(165, SEGYMap.SHORT, "Second", new Integer(0).shortValue());
            traceValues[64] = new Values(167, SEGYMap.SHORT, "Time Basis Code", new Integer(0)
                    .shortValue());
            traceValues[65] = new Values(169, SEGYMap.SHORT, "Trace Weighting Factor", new Integer(0)
                    .shortValue());
            traceValues[66] = new Values(171, SEGYMap.SHORT, "Geophone Group Number of Roll One",
                                         new Integer(0).shortValue());
            traceValues[67] = new Values(173, SEGYMap.SHORT, "Geophone Group Number of Trace One",
                                         new Integer(0).shortValue());
            traceValues[68] = new Values(175, SEGYMap.SHORT, "Geophone Group Number of Last Trace",
                                         new Integer(0).shortValue());
            traceValues[69] = new Values(177, SEGYMap.SHORT, "Gap Size", new Integer(0)
                    .shortValue());
            traceValues[70] = new Values(179, SEGYMap.SHORT, "Overtravel Associated with Taper",
                                         new Integer(0).shortValue());
            // Entries from here through offset 239 are 30 zero shorts that fill the header to its
            // 240th byte. Removing one shortens every trace header and misaligns the samples that
            // follow it.
            traceValues[71] = new Values(181, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[72] = new Values(183, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[73] = new Values(185, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[74] = new Values(187, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[75] = new Values(189, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[76] = new Values(191, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[77] = new Values(193, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[78] = new Values(195, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[79] = new Values(197, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[80] = new Values(199, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[81] = new Values(201, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[82] = new Values(203, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[83] = new Values(205, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[84] = new Values(207, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[85] = new Values(209, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[86] = new Values(211, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[87] = new Values(213, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[88] = new Values(215, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[89] = new Values(217, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[90] = new Values(219, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[91] = new Values(221, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[92] = new Values(223, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[93] = new Values(225, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[94] = new Values(227, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[95] = new Values(229, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[96] = new Values(231, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[97] = new Values(233, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[98] = new Values(235, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[99] = new Values(237, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
            traceValues[100] = new Values(239, SEGYMap.SHORT, "User Defined Field", new Integer(0)
                    .shortValue());
        }

    }

}
