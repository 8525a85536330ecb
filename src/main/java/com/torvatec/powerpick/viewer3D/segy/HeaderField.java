package com.torvatec.powerpick.viewer3D.segy;

/**
 * The generic HeaderField class encapsulates all of the
 * pertinent information of a header, regardless of the format of
 * the trace or data. The HeaderField class is a package-level
 * class, so it cannot be created outside of these classes.
 *
 */
class HeaderField {
    /*
     * The type is one of the Header.DF_* data format codes.
     * The identifier is the offset of the field within its header.
     * The name is a meaningful description of the header field.
     */

    private int _type, _identifier;
    private String _name;

    /**
     * Creates a new header field.
     *
     * @param type the stored type for this value
     * @param identifier the offset from the beginning of the header (starts with zero).
     * @param name a meaningful comment describing this field.
     *
     */
    public HeaderField(int type, int identifier, String name) {
        // Stored exactly as given, with no setters. type is not checked against the Header.DF_*
        // codes.
        _type = type;
        _identifier = identifier;
        _name = name;
    }

    /**
     * Method getOffset.
     * @return int
     *
     */
    public int getOffset() {
        // Returns the same value as getIdentifier, the byte offset within the header starting at
        // zero.
        return _identifier;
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
     * Returns the identifier, or offset of this header field within the header.
     * @return int
     *
     */
    public int getIdentifier() {
        return _identifier;
    }

    /**
     * Method getName.
     * @return String
     *
     */
    public String getName() {
        return _name;
    }
}
