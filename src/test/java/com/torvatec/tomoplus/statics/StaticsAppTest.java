package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Point;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The STATICS jobs of StaticsApp: tomostatics along straight rays and along wave paths, the
 * variable datum built from the topography, delay-time statics from a layer file, and the datum
 * depth file saved from the datum editor. Statics are read back as the statics display reads
 * them; a constant-velocity layer of thickness h contributes -h / v.
 */
public class StaticsAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	/** two shots and two receivers at z 0 (x 5, 35 and 15, 25) */
	private String geometry() throws Exception {
		return write("g.tt", "2 1", "1 2", "5 0", "101 15 0 0.01", "102 25 0 0.02", "2 2", "35 0",
				"101 15 0 0.02", "102 25 0 0.01");
	}

	private String write(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	private Point[][] read(String sts) throws Exception {
		Statics2DFile f = new Statics2DFile(new File(sts), new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		return new Point[][] {f.data1, f.data2};
	}

	@Test
	public void tomoStaticsTakeOutTheLayersDownToTheDatum() throws Exception {
		// 500 m/s from z -5 to 5, 1000 m/s from 5 to 15, 2000 below
		String model = write("m.mdl", "4 3 10 0 -5 1", "500 500 500 500", "1000 1000 1000 1000",
				"2000 2000 2000 2000");
		String out = new File(tmp.getRoot(), "s.sts").getPath();
		StaticsApp app = new StaticsApp();
		final int[] calls = {0};
		app.addIterationListener(new StaticsApp.IterationListener() {
			public void iterationComplete(int is, int ns) {
				calls[0]++;
			}
		});

		// datum at 10, final datum at 0, replacement velocity 2000, ms
		assertEquals(0, app.run(model, geometry(), 0, 10f, null, out, 1, 0f, 2000f, null, 0));

		// -(5/500 + 5/1000) + 10/2000 s = -10 ms at every station
		Point[][] p = read(out);
		assertEquals(2, p[0].length);
		assertEquals(2, p[1].length);
		for (Point[] q : p)
			for (Point s : q) {
				assertEquals(-10f, s.y, 1e-4f);
				assertEquals(-10f, s.d1, 0f);
				assertEquals(0f, s.d2, 0f);
			}
		assertEquals(4, calls[0]);

		assertNotEquals(0, app.run(model, geometry(), 0, 10f, null, out, 1, 0f, -1000f, null, 0));
		assertTrue(StaticsApp.getErrorMessage().contains("replacement velocity"));
	}

	@Test
	public void wavePathsGoAroundASlowPocket() throws Exception {
		// 1000 m/s with a 250 m/s column under x 30..40 down to z 30
		String model = write("m.mdl", "7 4 10 0 0 1", "1000 1000 1000 250 1000 1000 1000",
				"1000 1000 1000 250 1000 1000 1000", "1000 1000 1000 250 1000 1000 1000",
				"1000 1000 1000 1000 1000 1000 1000");
		String geom = write("g.tt", "1 1", "1 1", "35 0", "101 15 0 0.01");
		String out = new File(tmp.getRoot(), "w.sts").getPath();
		String rays = new File(tmp.getRoot(), "w.ray").getPath();

		assertEquals(0, new StaticsApp().runStaticsWave(model, geom, out, rays, 40f, 40f, 2000f));

		// the straight ray would take 30/250 + 10/1000 = 130 ms; the fastest possible is 40 ms
		float shot = read(out)[0][0].y;
		assertTrue("shot static " + shot, shot > -130f && shot < -40f);
		// the receiver at x 15 is in the fast part: 40 ms straight down
		assertEquals(-40f, read(out)[1][0].y, 1e-3f);
		List<String> ray = Files.readAllLines(new File(rays).toPath());
		assertEquals("2 1", ray.get(0));
	}

	@Test
	public void variableDatumFollowsTheTopography() throws Exception {
		String model = write("m.mdl", "4 3 10 0 -5 1", "500 500 500 500", "1000 1000 1000 1000",
				"2000 2000 2000 2000");
		String geom = write("g.tt", "1 1", "1 2", "5 -2", "101 15 0 0.01", "102 25 2 0.02");
		String datum = new File(tmp.getRoot(), "d.dat").getPath();

		assertEquals(0, StaticsApp.runTopo(model, geom, 3f, SmoothingTypePanel.NON_SMOOTHING, datum));

		GridModelDoc doc = new GridModelDoc(model);
		assertEquals(4, doc.getColumns());
		assertEquals(500f, doc.getGrid()[0], 0f);
		doc.openDatum(datum);
		assertEquals(3, doc.getNumberOfPoints());
		assertEquals(5f, doc.getPointsX()[0], 0f);
		assertEquals(1f, doc.getPointsY()[0], 0f);
		assertEquals(5f, doc.getPointsY()[2], 0f);
	}

	/**
	 * Build Variable Datum with "Smooth Intermediate Datum with A Filter" chosen in the dialog:
	 * the datum is built with the smoothing the dialog reports (Apply's run after the licence).
	 */
	@Test
	public void variableDatumIsSmoothedWhenChosenInTheDialog() throws Exception {
		String model = write("m.mdl", "4 3 10 0 -5 1", "500 500 500 500", "1000 1000 1000 1000",
				"2000 2000 2000 2000");
		String geom = write("g.tt", "1 1", "1 2", "5 -2", "101 15 0 0.01", "102 25 2 0.02");
		String datum = new File(tmp.getRoot(), "d.dat").getPath();
		BuildDatumDialog.BuildDatumPanel[] p = new BuildDatumDialog.BuildDatumPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			BuildDatumDialog d = new BuildDatumDialog(new JFrame());
			p[0] = ClusterRun.find(d.getContentPane(), BuildDatumDialog.BuildDatumPanel.class);
			JRadioButton smooth = ClusterRun.find(p[0], JRadioButton.class);
			assertEquals("Smooth Intermediate Datum with A Filter", smooth.getText());
			smooth.doClick();
			d.dispose();
		});

		assertEquals(0, StaticsApp.runTopo(model, geom, 3f, p[0].getSmoothing(), datum));

		// the depths 1, 3, 5 below the stations averaged over the 5-point window: 3 at every one
		GridModelDoc doc = new GridModelDoc(model);
		doc.openDatum(datum);
		assertEquals(3f, doc.getPointsY()[0], 1e-4f);
		assertEquals(3f, doc.getPointsY()[2], 1e-4f);
	}

	/**
	 * Smooth Variable Datum, "Apply Filter to Smooth Datum Interface": the datum file named in the
	 * smoothing dialog is smoothed with the dialog's choice into its output file, which the plot
	 * reads (Apply's run after the licence).
	 */
	@Test
	public void datumIsSmoothedInTheSmoothingDialog() throws Exception {
		// one long swell of +-20 with a 3-point wiggle of +-6 on it
		String[] lines = new String[60];
		for (int i = 0; i < lines.length; i++)
			lines[i] = (i * 10) + " " + (100 + 20 * Math.sin(i * Math.PI / 30) + (i % 3 == 0 ? 6 : -3));
		String in = write("in.int", lines);
		String out = new File(tmp.getRoot(), "out.int").getPath();
		BuildDatumDialog[] d = new BuildDatumDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new BuildDatumDialog(new JFrame());
			JRadioButton open = ClusterRun.find((Container) d[0].getContentPane().getComponent(2),
					JRadioButton.class);
			assertEquals("Apply Filter to Smooth Datum Interface", open.getText());
			open.doClick();
		});
		BuildDatumDialog.ProcessDatumDialog p = (BuildDatumDialog.ProcessDatumDialog) ClusterRun
				.shown(BuildDatumDialog.ProcessDatumDialog.class, 5);
		SwingUtilities.invokeAndWait(() -> {
			((FilePanel) p.getContentPane().getComponent(0)).setFileName(in);
			((FilePanel) p.getContentPane().getComponent(3)).setFileName(out);
			assertTrue(p.isComplete());
		});

		// 10-point is preselected: the wiggle goes, the swell stays
		assertEquals(0, StaticsApp.smoothTopo(p.getDatumFileName(), p.getTypeValue(),
				p.getOutputFileName()));
		Point[] z = datum(in), ten = datum(out);
		assertEquals(z.length, ten.length);
		float r = 0, r10 = 0, d10 = 0, d20 = 0;
		for (int i = 1; i + 1 < z.length; i++) {
			assertEquals(z[i].x, ten[i].x, 0f);
			r += Math.abs(z[i - 1].y - 2 * z[i].y + z[i + 1].y);
			r10 += Math.abs(ten[i - 1].y - 2 * ten[i].y + ten[i + 1].y);
		}
		assertTrue("roughness " + r10 + " of " + r, r10 < r / 10);
		assertEquals(120f, ten[15].y, 3f);

		// 20-point (less smooth) keeps closer to the input
		SwingUtilities.invokeAndWait(() -> ((JRadioButton) p.getContentPane().getComponent(2)).doClick());
		assertEquals(0, StaticsApp.smoothTopo(in, p.getTypeValue(), out));
		Point[] twenty = datum(out);
		for (int i = 0; i < z.length; i++) {
			d10 += Math.abs(ten[i].y - z[i].y + (i % 3 == 0 ? 6 : -3));
			d20 += Math.abs(twenty[i].y - z[i].y + (i % 3 == 0 ? 6 : -3));
		}
		SwingUtilities.invokeAndWait(() -> {
			p.dispose();
			d[0].dispose();
		});
		assertTrue("from the swell: 20-point " + d20 + ", 10-point " + d10, d20 < d10);
	}

	/** The datum points as the datum plot reads them. */
	private Point[] datum(String file) throws Exception {
		StaticsTopoFile f = new StaticsTopoFile(new File(file));
		f.read();
		return f.getData();
	}

	@Test
	public void delayTimeStaticsFromTheLayerFile() throws Exception {
		// surface at z 0 (500 m/s below), refractor at z 10 (2000 m/s below)
		String vel = write("l.vel", "2 1", "0 -20 100 50", "2", "0 0 500", "100 0 500", "2",
				"0 10 2000", "100 10 2000");
		String out = new File(tmp.getRoot(), "dt.sts").getPath();

		assertEquals(0, StaticsApp.calculate(vel, out, null, 10f, 0, 0f, 2000f));

		// -10/500 + 10/2000 s = -15 ms at both surface points
		Point[][] p = read(out);
		assertEquals(2, p[0].length);
		assertEquals(-15f, p[0][0].y, 1e-4f);
		assertEquals(-15f, p[1][1].y, 1e-4f);
	}

	/**
	 * Fill Missing Statics where the base file, all shots, ends while the additional file is still
	 * in its shots: the additional file's last shot is counted as a shot, not as a receiver.
	 */
	@Test
	public void fillMissingCountsTheLastShotsAsShots() throws Exception {
		String base = write("b.sts", "2 0", "1 10 0 5", "2 20 0 6");
		String add = write("a.sts", "3 1", "1 10 0 1", "2 20 0 2", "3 30 0 3", "101 15 0 4");
		String out = new File(tmp.getRoot(), "f.sts").getPath();
		FillMissingDialog d = new FillMissingDialog(new JFrame());
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 3; i++)
				((FilePanel) d.getContentPane().getComponent(i)).setFileName(new String[] {base, add, out}[i]);
			ClusterRun.button(d.getContentPane(), " Apply ").doClick();
		});
		assertTrue(ClusterRun.message(10).contains("Completed"));
		d.dispose();
		Point[][] p = read(out);
		assertEquals(3, p[0].length);
		assertEquals(1, p[1].length);
	}

	@Test
	public void savedDatumIsSampledAtTheGridColumns() throws Exception {
		String model = write("m.mdl", "4 3 10 0 -5 1", "500 500 500 500", "1000 1000 1000 1000",
				"2000 2000 2000 2000");
		String datum = new File(tmp.getRoot(), "sv.dat").getPath();

		assertEquals(0, StaticsApp.save(model, datum, 2, new float[] {30, 0}, new float[] {8, 4}));

		GridModelDoc doc = new GridModelDoc(model);
		doc.openDatum(datum);
		assertEquals(4, doc.getNumberOfPoints());
		assertEquals(5f, doc.getPointsX()[0], 0f);
		assertEquals(4f + 4f * 5 / 30, doc.getPointsY()[0], 1e-4f);
		assertEquals(8f, doc.getPointsY()[3], 0f);
	}
}
