package com.torvatec.thrustLine.deliv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

/**
 * "Restore Line Traverse": a 2D SEG-Y whose source/receiver X is the distance along the crooked
 * line and Y the offset from it gets its map coordinates back from the line traverse file; the
 * samples are copied unchanged.
 */
public class CrookedLineDialogTest {

	@Test
	public void restoresMapCoordinatesAlongTheTraverse() throws Exception {
		File dir = File.createTempFile("crooked", "");
		dir.delete();
		dir.mkdirs();
		// An L-shaped traverse: 100 east from (1000, 2000), then 100 north.
		File line = new File(dir, "line_projectline.dat");
		java.io.PrintWriter pw = new java.io.PrintWriter(line);
		pw.println(3);
		pw.println("1000 2000");
		pw.println("1100 2000");
		pw.println("1100 2100");
		pw.println(0);
		pw.close();

		File in = new File(dir, "in.sgy");
		RandomAccessFile raf = new RandomAccessFile(in, "rw");
		raf.setLength(3600);
		raf.seek(3220); raf.writeShort(2);       // samples per trace
		raf.seek(3224); raf.writeShort(5);       // IEEE float
		raf.seek(3600);
		writeTrace(raf, 500, 0, 1500, -100, 7f);   // receiver 10 m right of the line
		raf.close();

		File out = new File(dir, "out.sgy");
		CrookedLineDialog.restore(in.getPath(), CrookedLineDialog.readLineTraverse(line.getPath()),
				out.getPath(), (progress, message) -> { });

		raf = new RandomAccessFile(out, "r");
		assertEquals(in.length(), raf.length());
		raf.seek(3600 + 0x48);
		assertEquals(10500, raf.readInt());    // source (1050, 2000), scalar -10
		assertEquals(20000, raf.readInt());
		raf.seek(3600 + 0x50);
		assertEquals(11100, raf.readInt());    // receiver: 50 m up the second leg, 10 m east
		assertEquals(20500, raf.readInt());
		raf.seek(3600 + 240);
		assertEquals(7f, raf.readFloat(), 0);
		raf.close();
	}

	private static void writeTrace(RandomAccessFile raf, int sx, int sy, int rx, int ry, float v)
			throws Exception {
		long p = raf.getFilePointer();
		byte[] header = new byte[240];
		raf.write(header);
		raf.seek(p + 0x46); raf.writeShort(-10);
		raf.seek(p + 0x48); raf.writeInt(sx); raf.writeInt(sy);
		raf.writeInt(rx); raf.writeInt(ry);
		raf.seek(p + 240); raf.writeFloat(v); raf.writeFloat(v);
	}
}
