package com.torvatec.geom.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomLineTraverseDoc;
import com.torvatec.geom.NewGeomProject;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * GEOM ▸ Build on a project made from a SEGY line of two shots (10101, 10102) into six receivers
 * (stations 20101..20106 whose x do not follow the channel order): Import UKOOA Data with
 * right-justified point numbers, and Edit SEGY Traces removing a killed receiver and sorting by
 * receiver x.
 */
public class GeomBuildJobsTest {
	@Rule
	public ClusterRun run = new ClusterRun();
	private GeomDoc doc;
	private static final int[] RX = {1150, 1050, 1250, 1000, 1200, 1100};

	@Before
	public void setUp() throws Exception {
		File sgy = new File(run.getRoot(), "line.sgy");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(sgy));
		ByteBuffer b = ByteBuffer.allocate(3600).putShort(3212, (short) 6).putShort(3216, (short) 4000);
		o.write(b.putShort(3220, (short) 10).putShort(3224, (short) 5).array());
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 6; r++) {
				ByteBuffer h = ByteBuffer.allocate(240 + 40).putInt(8, 10101 + s).putInt(12, 20101 + r);
				h.putShort(28, (short) 1).putInt(72, 1000 + 100 * s).putInt(80, RX[r]);
				o.write(h.putShort(114, (short) 10).putShort(116, (short) 4000).putFloat(240, r + 1).array());
			}
		o.close();
		String prj = new File(run.getRoot(), "line.prj").getPath();
		NewGeomProject np = new NewGeomProject(false);
		StatusBar bar = new StatusBar();
		np.addStatusListener(bar);
		np.createNewProject(run.frame, prj, sgy.getPath(), null, 0, 2, 0, 0);
		doc = new GeomDoc(run.frame, bar, 2);
		assertEquals(null, doc.open(prj));
		doc.lineTraverseDoc = new GeomLineTraverseDoc(run.frame, doc); // as GEOM opens a project
		doc.lineTraverseDoc.loadProjectLine();
	}

	@Test
	public void ukooaPointNumbersAreRightJustified() throws Exception {
		StringBuilder uko = new StringBuilder("H0100 SURVEY AREA\n");
		for (int s = 0; s < 2; s++)
			uko.append(String.format("%-19s%6d%21s%9.1f%9.1f%6.1f%n", "SLINE1", 10101 + s, "", 500.0 + s, 700.0, 35.0));
		for (int r = 0; r < 6; r++)
			uko.append(String.format("%-19s%6d%21s%9.1f%9.1f%6.1f%n", "RLINE1", 20101 + r, "", 600.0 + r, 800.0, 30.0));
		ImportUkooaData task = new ImportUkooaData(doc);
		task.addPropertyChangeListener(e -> { }); // GEOM listens for the database update
		task.run(run.write("nav.uko", uko.toString()).getPath());

		assertEquals("Import UKOOA data finished.\nTotal shots = 2\nTotal receivers = 6", ClusterRun.message(30));
		assertEquals(501f, doc.shotData[doc.shotMap.get(10102)].x, 0f);
		assertEquals(-30f, doc.receiverData[doc.receiverMap.get(20104)].z, 0f);
	}

	@Test
	public void killedReceiverIsRemovedAndTracesSortByReceiverX() throws Exception {
		doc.receiverData[doc.receiverMap.get(20103)].kill = 1;
		File out = new File(run.getRoot(), "edited.sgy");
		new SortDatabaseSegy(doc, new StatusBar()).doJobs(out.getPath(), false, true, false, false, true, 1, 1);

		RandomAccessFile f = new RandomAccessFile(out, "r");
		int[] stations = new int[(int) ((f.length() - 3600) / 280)];
		for (int i = 0; i < stations.length; i++) {
			f.seek(3600 + 280L * i + 12);
			stations[i] = f.readInt() - 20100;
		}
		f.close();
		assertArrayEquals(new int[] {4, 2, 6, 1, 5, 4, 2, 6, 1, 5}, stations);
	}
}
