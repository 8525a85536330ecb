package com.torvatec.util;

import com.torvatec.segy.EBCDICWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The textual header written by the geometry export: it names the sample format and the trace
 * header bytes into which the geometry was written, each given by its first byte (1-based).
 */
public class EBCDICHeader {

    /**
     * Writes the 3200-byte EBCDIC header at offset 0 of f. Only bytes 0 to 3199 are written.
     */
    public static void write(RandomAccessFile f, int srcIdByte, int recIdByte,
            int srcElevByte, int recElevByte, int srcDepthByte,
            int srcXByte, int srcYByte, int recXByte, int recYByte,
            boolean ibmFloat) throws IOException {
        String[] lines = {
            "SEG-Y FORMAT DESCRIPTION",
            " ",
            "FORMAT: " + (ibmFloat ? "IBM FLOAT" : "IEEE FLOAT"),
            " ",
            "GEOMETRY IN TRACE HEADER",
            "BYTE  ITEM",
            field(srcIdByte, "Source ID"),
            field(recIdByte, "Receiver ID"),
            field(srcElevByte, "Source Elevation"),
            field(recElevByte, "Receiver Elevation"),
            field(srcDepthByte, "Source Depth"),
            field(srcXByte, "Source X"),
            field(srcYByte, "Source Y"),
            field(recXByte, "Receiver X"),
            field(recYByte, "Receiver Y"),
            " ",
            "END EBCDIC"
        };
        EBCDICWriter.write(f, lines);
    }

    private static String field(int firstByte, String item) {
        return String.format("%4d  %s", firstByte, item);
    }
}
