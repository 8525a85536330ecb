/*
 * Writes a textual header into a file pre-filled with 7s, then decodes the 3200 bytes back into 40
 * strings with cvt_ebc_asc. EBCDICWriter.write's two-column layout and the character conversion
 * are also checked on a plain buffer.
 */
package com.torvatec.segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.util.EBCDICHeader;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SEG-Y textual header: written in EBCDIC as 40 cards of 80 characters, only bytes 0 to 3199,
 * and read back through the same conversion the header viewer uses.
 */
public class EBCDICWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void geometryHeaderRoundTripLeavesBinaryHeaderAlone() throws Exception {
		File f = tmp.newFile("out.sgy");
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		byte[] old = new byte[3600];
		// Filling with 7 shows whether any byte past the textual header gets touched.
		java.util.Arrays.fill(old, (byte) 7);
		raf.write(old);

		// The nine numbers are the byte positions listed on the cards, such as 73 for Source X and
		// 85 for Receiver Y.
		EBCDICHeader.write(raf, 9, 13, 41, 45, 49, 73, 77, 81, 85, true);
		raf.seek(0);
		byte[] buf = new byte[3600];
		raf.readFully(buf);
		raf.close();

		assertEquals(3600, f.length());
		assertEquals(7, buf[3200]);
		String[] cards = cards(buf);
		assertEquals(40, cards.length);
		assertTrue(cards[0].startsWith("C 1 "));
		assertTrue(cards[39].startsWith("C40 "));
		String text = String.join("\n", cards);
		assertTrue(text.contains("FORMAT: IBM FLOAT"));
		assertTrue(text.contains("  73  Source X"));
		assertTrue(text.contains("  85  Receiver Y"));
		// the EBCDIC blank fills the rest of each card
		assertEquals(0x40, buf[79] & 0xff);
	}

	@Test
	public void pairsFormTwoColumnsAndNullLeavesFreeText() {
		byte[] buf = new byte[3600];
		// A null second entry leaves the first entry as free text; the next two entries form a
		// byte range and its label.
		EBCDICWriter.write(buf, new String[] {"CLIENT: X", null, "  9 -  12", "Shot ID"});
		String[] cards = cards(buf);
		assertEquals("C 1 CLIENT: X", cards[0].trim());
		assertEquals("C 2   9 -  12        Shot ID", cards[1].trim());
		assertEquals("C 3", cards[2].trim());
	}

	@Test
	public void conversionMatchesCodePage037() {
		assertEquals(0x40, EBCDICWriter.cvt_asc_ebc(' '));
		assertEquals(0xC1, EBCDICWriter.cvt_asc_ebc('A'));
		assertEquals(0xF0, EBCDICWriter.cvt_asc_ebc('0'));
		// Round-trips every printable ASCII character from 32 to 126.
		for (char c = 32; c < 127; c++) {
			assertEquals(c, EBCDICWriter.cvt_ebc_asc(EBCDICWriter.cvt_asc_ebc(c)));
		}
	}

	private static String[] cards(byte[] buf) {
		String[] cards = new String[40];
		for (int c = 0; c < 40; c++) {
			StringBuilder sb = new StringBuilder();
			// & 0xff turns the signed byte into the range 0 to 255 before conversion, so 0xC1 is
			// not passed as -63.
			for (int k = 0; k < 80; k++) sb.append(EBCDICWriter.cvt_ebc_asc(buf[c * 80 + k] & 0xff));
			cards[c] = sb.toString();
		}
		return cards;
	}
}
