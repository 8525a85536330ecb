package com.torvatec.segy;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Writes the 3200-byte textual header of a SEG-Y file: 40 card images of 80 characters in
 * EBCDIC (code page 037). Each card starts with "C", the card number in two columns and a space;
 * the caller's text fills the other 76 columns, cut or padded with blanks. Lines past the
 * fortieth are dropped, and cards without a line are blank.
 */
public class EBCDICWriter {

    public static final int HEADER_SIZE = 3200;
    public static final int CARDS = 40;
    public static final int CARD_SIZE = 80;
    /** Width of the byte-range column of the header tables built from pairs. */
    private static final int PAIR_COLUMN = 16;

    private static final char[] EBC_TO_ASC = new char[256];
    private static final int[] ASC_TO_EBC = new int[256];

    static {
        Charset cp037 = Charset.forName("IBM037");
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) all[i] = (byte) i;
        CharBuffer chars = cp037.decode(ByteBuffer.wrap(all));
        for (int i = 0; i < 256; i++) ASC_TO_EBC[i] = 0x40;
        for (int i = 0; i < 256; i++) {
            char c = chars.get(i);
            EBC_TO_ASC[i] = c;
            if (c < 256) ASC_TO_EBC[c] = i;
        }
    }

    /**
     * EBCDIC byte (0..255) to the character it stands for.
     */
    public static char cvt_ebc_asc(int b) {
        return EBC_TO_ASC[b & 0xff];
    }

    /**
     * Character to its EBCDIC byte (0..255). A character that code page 037 lacks gives the
     * EBCDIC blank 64.
     */
    public static int cvt_asc_ebc(char c) {
        return c < 256 ? ASC_TO_EBC[c] : 0x40;
    }

    /**
     * Writes the textual header at offset 0 of the file, one card per line. Only bytes 0 to 3199
     * are written; the file pointer is left at 3200.
     */
    public static void write(RandomAccessFile f, String[] lines) throws IOException {
        byte[] buf = new byte[HEADER_SIZE];
        encode(buf, lines);
        f.seek(0);
        f.write(buf, 0, HEADER_SIZE);
    }

    /**
     * Writes the textual header into buf[0..3199]. lines holds pairs: a byte range and its
     * description, put in two columns of one card. A null description leaves the first entry as a
     * free text card.
     */
    public static void write(byte[] buf, String[] lines) {
        int n = (lines.length + 1) / 2;
        String[] cards = new String[n];
        for (int i = 0; i < n; i++) {
            String first = lines[2 * i] == null ? "" : lines[2 * i];
            String second = 2 * i + 1 < lines.length ? lines[2 * i + 1] : null;
            if (second == null) {
                cards[i] = first;
            } else {
                StringBuilder sb = new StringBuilder(first);
                while (sb.length() < PAIR_COLUMN) sb.append(' ');
                cards[i] = sb.append(' ').append(second).toString();
            }
        }
        encode(buf, cards);
    }

    private static void encode(byte[] buf, String[] lines) {
        for (int card = 0; card < CARDS; card++) {
            String text = card < lines.length && lines[card] != null ? lines[card] : "";
            String prefix = String.format("C%2d ", card + 1);
            String s = prefix + text;
            int p = card * CARD_SIZE;
            for (int k = 0; k < CARD_SIZE; k++) {
                char c = k < s.length() ? s.charAt(k) : ' ';
                buf[p + k] = (byte) cvt_asc_ebc(c);
            }
        }
    }
}
