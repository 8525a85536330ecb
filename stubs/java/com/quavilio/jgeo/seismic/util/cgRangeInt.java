/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.util;

/**
 * Inclusive integer range, used as the sample range of a trace read (first and last sample index).
 */
public class cgRangeInt {
    private int start;
    private int end;

    public cgRangeInt() {
        this(0, 0);
    }

    public cgRangeInt(int start, int end) {
        setRange(start, end);
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
