package com.torvatec.prep.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torvatec.FileNameManager;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PREP's geometry map builds gather index files: one shot at x 0 and receivers at x 0 to 40 give
 * midpoints 0 to 20; a bin shift of -30 leaves the last midpoints past the grid's five cells.
 */
public class GeometryIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GeometryMapApp app;
	private String prj;

	@Before
	public void open() throws Exception {
		prj = new File(tmp.getRoot(), "line.prj").getPath();
		RandomAccessFile shot = new RandomAccessFile(prj.replace(".prj", ".shot"), "rw");
		shot.writeInt(1);
		shot.write(new byte[16]);
		shot.writeInt(1); // id
		shot.writeInt(0); // first trace
		shot.writeInt(4); // last trace
		shot.write(new byte[24]); // x 0, y 0 at 20 and 24
		shot.close();
		RandomAccessFile trace = new RandomAccessFile(prj.replace(".prj", ".trace"), "rw");
		for (int i = 0; i < 5; i++) {
			trace.writeInt(i + 1); // sequence number
			trace.writeInt(1);
			trace.writeInt(i + 1); // receiver id
			trace.writeFloat(10 * i); // receiver x
			trace.write(new byte[12]);
		}
		trace.close();
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		app = new GeometryMapApp(new JFrame(), prj, prj, null);
		for (int i = 0; i < 100 && app.plot == null; i++)
			Thread.sleep(100);
		assertNotNull("the geometry did not load", app.plot);
		app.parms.dx = app.parms.dy = 10;
		app.parms.xshift = -30;
		app.parms.ncx = app.parms.ncy = 1;
		app.parms.a2 = 90;
		app.doc.setCellLines(app.parms, true);
		assertEquals(5, app.parms.nx * app.parms.ny);
	}

	@After
	public void close() {
		if (app != null) app.dispose();
	}

	@Test
	public void midpointsPastTheGridGoToTheLastCell() throws Exception {
		assertEquals(5, new BuildCmpIndexFile(app).buildData());
		int[] cmp = ids("_cmp.idx");
		assertEquals(5, cmp[3]);
		assertEquals(5, cmp[4]);
		new BuildCagIndexFile(app).buildData();
		int[] cag = ids("_cag.idx");
		for (int i = 0; i < 5; i++)
			assertEquals("cell of trace " + (i + 1), cmp[i], (cag[i] - 1) % 5 + 1);
	}

	@Test
	public void superCagKeepsTheLastCellOfASector() throws Exception {
		new BuildCagIndexFile(app).buildData();
		String cag = file("_cag.idx"), scag = file("_scag.idx");
		new BuildSuperBinIndexFile2(app, cag, 2).buildData(scag);
		RandomAccessFile f = new RandomAccessFile(scag, "r");
		assertEquals(5, f.readLong());
		f.close();
	}

	@Test
	public void northOfACellReadsTheSectorThatWrapsPast360() throws Exception {
		// Sectors of 90 degrees from 10: the trace from the shot to the receiver beside it has
		// azimuth 0, so it counts in the sector from 280 to 10.
		app.parms.a2Type = 1;
		app.parms.a1 = 10;
		app.parms.a2 = 100;
		app.doc.setCellGatherData(app.parms);
		assertEquals(1f, app.doc.getGridData(0, 1, app.parms), 0f);
	}

	private String file(String suffix) {
		return prj.replace(".prj", suffix);
	}

	/** Gather id of each trace, by sequence number. */
	private int[] ids(String suffix) throws Exception {
		RandomAccessFile f = new RandomAccessFile(file(suffix), "r");
		int[] id = new int[(int) f.readLong()];
		f.seek(100);
		for (int i = 0; i < id.length; i++) {
			int g = f.readInt();
			id[f.readInt() - 1] = g;
			f.readInt();
		}
		f.close();
		return id;
	}
}
