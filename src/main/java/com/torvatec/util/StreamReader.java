/*
 * Reads whitespace-separated tokens from a byte stream and parses them as numbers. Each numeric
 * reader builds on readWord and wraps any read or parse failure in an Exception whose message
 * includes the cause.
 */
package com.torvatec.util;

import java.io.FileInputStream;

public class StreamReader {
    //
    // read float from stream
    //
    public static float readFloat(FileInputStream stream) throws Exception {
        String word = "";
        float val;
        try {
            word = readWord(stream);
            val = Float.valueOf(word).floatValue();
            return (val);
        } catch (Exception e) {
            throw new Exception("Error reading float value.\n" + e);
        }
    }

    public static double readDouble(FileInputStream stream) throws Exception {
        String word = "";
        double val;
        try {
            word = readWord(stream);
            val = Double.valueOf(word).doubleValue();
            return (val);
        } catch (Exception e) {
            throw new Exception("Error reading float value.\n" + e);
        }
    }

    //
    // read int from stream
    //
    public static int readInt(FileInputStream stream) throws Exception {
        int val;
        String word = "";
        try {
            word = readWord(stream);
            val = Integer.parseInt(word);
            return (val);
        } catch (Exception e) {
            throw new Exception("Error reading integer value.\n" + e);
        }
    }

    //
    // read word from stream
    //
    public static String readWord(FileInputStream stream) throws Exception {
        // Each byte is cast straight to a char, giving one character per byte.
        StringBuffer buf = new StringBuffer();
        String val;
        char c;
        int result;
        // Leading whitespace is skipped, and the first non-whitespace byte starts the word. At end
        // of stream the result is an empty string, which makes the numeric readers fail.
        while ((result = stream.read()) != -1) {
            c = (char) result;
            if (!Character.isWhitespace(c)) {
                buf.append(c);
                break;
            }
        }
        if (result != -1) {
            // Reading stops at the first whitespace after the word, which is consumed, so the next
            // call starts past it. For input "  12 3.5", successive calls return "12" and then
            // "3.5".
            while ((result = stream.read()) != -1) {
                c = (char) result;
                if (Character.isWhitespace(c)) {
                    break;
                }
                buf.append(c);
            }
        }
        val = buf.toString();
        return (val);
    }

}
