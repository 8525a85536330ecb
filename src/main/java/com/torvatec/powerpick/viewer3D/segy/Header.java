package com.torvatec.powerpick.viewer3D.segy;

import java.util.ArrayList;

/**
 * Represents a mutable collection of header_common header fields
 * used to describe a portion of the data body.
 *
 */
public class Header {

    public static final double ROUNDING_ERROR = 0.00001;
    public static final int DF_BYTE = 1;
    public static final int DF_SHORT = 2;
    public static final int DF_INT = 4;
    public static final int DF_FLOAT = 16;
    public static final int DF_IBM_FLOAT = 32;
    public static final int DF_DOUBLE = 64;
    public static final int DF_NIBBLE = 256;
    public static final int DF_UBYTE = 512;
    public static final int DF_USHORT = 1024;
    public static final int DF_UINT = 2048;
    public static final int SU_TIME = 0;
    public static final int SU_DEPTH_FEET = 1;
    public static final int SU_DEPTH_METERS = 2;
    public static final int SU_TRACES = 3;
    public static final int TS_NORMAL = 0;
    public static final int TS_REVERSED = 1;
    public static final int TS_KILLED = 2;
    public static final int HF_ASCII = 0;
    public static final int HF_EBCDIC = 1;
    public static final int HF_BINARY = 2;
    private int _type;
    private int _length;
    /**
     * Holds HeaderField entries in insertion order. getHeaderFields returns this list itself, so
     * callers' changes show up here.
     */
    private ArrayList _headerFields;

    /**
     * Creates a new header with default settings.
     *
     * @param type the type of header created.
     * @param length the length of the header, in bytes.
     *
     */
    public Header(int type, int length) {
        _type = type;
        _length = length;
        _headerFields = new ArrayList();
    }

    /**
     * Method getType.
     * @return int
     *
     */
    public int getType() {
        return _type;
    }

    /**
     * Method getLength.
     * @return int
     *
     */
    public int getLength() {
        return _length;
    }

    /**
     * Adds a header field to the header.
     *
     * @param hfield the header field to add.
     *
     */
    public void addField(HeaderField hfield) {
        // Duplicates are not rejected here. SEG_YFormat calls contains before adding user fields.
        _headerFields.add(hfield);
    }

    /**
     * Method contains returns true if the supplied identifier
     * matches a header field in this header.
     * @param id
     * @return boolean
     *
     */
    public boolean contains(int id) {
        // Matches on the identifier, which is the byte offset, not on name or type.
        int fid = 0;
        for (int i = 0; i < _headerFields.size(); i++) {
            fid = ((HeaderField) _headerFields.get(i)).getIdentifier();
            if (fid == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method getHeaderFields.
     * @return ArrayList
     *
     */
    public ArrayList getHeaderFields() {
        return _headerFields;
    }
}
