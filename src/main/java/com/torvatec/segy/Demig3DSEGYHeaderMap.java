/*
 * Holds, for seven trace-header values (X, Y, Z, inline, crossline and two scalers), a zero-based
 * starting offset and a length in bytes, and moves them to and from a plain text file. The
 * file-reading constructor starts from the field defaults and overwrites only the entries it
 * finds. saveHeaderMap writes all seven lines in the same "name offset length" form, so a saved
 * file reads back to the same values.
 */
package com.torvatec.segy;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Demig3DSEGYHeaderMap {
    /**
     * Offsets are zero-based; the dialog shows each one as offset+1, so 72 appears there as
     * starting byte 73.
     */
    public int X_Offset = 72;
    public int Y_Offset = 76;
    public int Z_Offset = 56;

    public int ILN_Offset = 188;
    public int XLN_Offset = 192;

    public int elevationScaler_Offset = 68;
    public int locationScaler_Offset = 70;

    /**
     * Length in bytes of each value, paired with the offset field that has the same prefix.
     */
    public int X_Offset_byte = 4;
    public int Y_Offset_byte = 4;
    public int Z_Offset_byte = 4;
    public int ILN_Offset_byte = 4;
    public int XLN_Offset_byte = 4;
    public int elevationScaler_Offset_byte = 2;
    public int locationScaler_Offset_byte = 2;

    public Demig3DSEGYHeaderMap () {
    }

    public Demig3DSEGYHeaderMap (String fileName) {
        // Each line is split on whitespace into a name, matched without regard to case, then an
        // offset and a length. Unknown names are skipped, and a repeated name keeps its last
        // values. Any exception, such as a missing file, a line with no tokens or a non-numeric
        // value, ends the read: entries read so far stay and the rest keep their defaults.
        try (BufferedReader reader = new BufferedReader (new FileReader (fileName))) {
            String line = null;
            StringTokenizer tokenizer = null;
            String name;
            while ( (line=reader.readLine()) != null) {
                tokenizer=new StringTokenizer(line);

                name=tokenizer.nextToken().trim();
                if (name.equalsIgnoreCase("X_Coordinate")) {
                    X_Offset=Integer.parseInt(tokenizer.nextToken());
                    X_Offset_byte=Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("Y_Coordinate")) {
                    Y_Offset=Integer.parseInt(tokenizer.nextToken());
                    Y_Offset_byte=Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("Z_Coordinate")) {
                    Z_Offset=Integer.parseInt(tokenizer.nextToken());
                    Z_Offset_byte=Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("ElevationScaler")) {
                    elevationScaler_Offset= Integer.parseInt(tokenizer.nextToken());
                    elevationScaler_Offset_byte= Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("LocationScaler")) {
                    locationScaler_Offset= Integer.parseInt(tokenizer.nextToken());
                    locationScaler_Offset_byte= Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("inLine")) {
                    ILN_Offset=Integer.parseInt(tokenizer.nextToken());
                    ILN_Offset_byte=Integer.parseInt(tokenizer.nextToken());
                } else if (name.equalsIgnoreCase("crossLine")) {
                    XLN_Offset=Integer.parseInt(tokenizer.nextToken());
                    XLN_Offset_byte=Integer.parseInt(tokenizer.nextToken());
                }
            }
        } catch (Exception e) {/* Just take default values */}
    }

    /**
     * The names written here are the ones the constructor tests for, so the output parses back;
     * line order does not matter to the reader.
     */
    public void saveHeaderMap (String fileName) throws Exception {
        FileOutputStream stream=new FileOutputStream(fileName);
        PrintWriter ras=new PrintWriter(stream);

        ras.println ("X_Coordinate  " + X_Offset + "  " + X_Offset_byte );
        ras.println ("Y_Coordinate  " + Y_Offset + "  " + Y_Offset_byte );
        ras.println ("Z_Coordinate  " + Z_Offset + "  " + Z_Offset_byte );
        ras.println ("ElevationScaler  " + elevationScaler_Offset  + "  " + elevationScaler_Offset_byte  );
        ras.println ("LocationScaler  " + locationScaler_Offset  + "  " + locationScaler_Offset_byte  );

        ras.println ("inLine  " + ILN_Offset  + "  " + ILN_Offset_byte  );
        ras.println ("crossLine  " + XLN_Offset  + "  " + XLN_Offset_byte  );
        ras.flush();
        ras.close();
        stream.close();
    }
}
