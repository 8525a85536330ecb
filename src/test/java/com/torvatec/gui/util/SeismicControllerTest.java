package com.torvatec.gui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.SEGYTransposer;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The seismic viewer's controller: a 3-D SEG-Y file (x varying fastest) is cut into inline slices
 * that the viewer's pipeline reads from memory.
 */
public class SeismicControllerTest {
	private static final int NX = 4, NY = 3, NS = 10;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sample j of trace x on inline y. */
	private static float value(int x, int y, int j) {
		return 100 * y + 10 * x + j - 7;
	}

	/** Big-endian SEG-Y, IEEE float samples (format 5), 4 ms, group X/Y giving the grid position. */
	private File writeCube() throws Exception {
		return writeCube("cube.sgy", NX, 0);
	}

	/** A cube of nx traces per inline whose group X starts at 25 * (x0 + 1). */
	private File writeCube(String name, int nx, int x0) throws Exception {
		File f = tmp.newFile(name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.write(new byte[3200]);
		byte[] bin = new byte[400];
		bin[16] = (byte) (4000 >> 8);
		bin[17] = (byte) (4000 & 0xff);
		bin[21] = NS;
		bin[25] = 5;
		out.write(bin);
		for (int y = 0; y < NY; y++) {
			for (int x = 0; x < nx; x++) {
				byte[] h = new byte[240];
				h[71] = 1; // coordinate scalar
				h[83] = (byte) (25 * (x0 + x + 1)); // group X
				h[87] = (byte) (25 * (y + 1)); // group Y
				out.write(h);
				for (int j = 0; j < NS; j++)
					out.writeFloat(value(x, y, j));
			}
		}
		out.close();
		return f;
	}

	@Test
	public void inlineSlicesHoldTheTracesOfTheirInline() throws Exception {
		SeismicController c = new SeismicController();
		assertEquals(SeismicController.FIRST, c.setup(writeCube().getPath(), null));
		assertTrue(c.setDisplayOrientation(SEGYTransposer.INLINE));
		assertEquals(NY, c.getNumSlices());

		for (int slice = 0; slice < NY; slice += 2) {
			c.setSliceIndex(slice);
			cgMemoryReader reader = c.getMemoryReader();
			assertEquals(NX, reader.getMetaData().getNumberOfTraces());
			assertEquals(NS, reader.getMetaData().getSamplesPerTrace());
			assertEquals(0.004, reader.getMetaData().getSampleRate(), 1e-9);
			for (int x = 0; x < NX; x++) {
				cgTraceData d = new cgTraceData();
				reader.process(x, null, d);
				float[] expected = new float[NS];
				for (int j = 0; j < NS; j++)
					expected[j] = value(x, slice, j);
				assertArrayEquals(expected, d.getSamples(), 0f);
			}
		}
		c.close();
	}

	/** With a wider second file loaded, a slice of the first holds only its own traces. */
	@Test
	public void sliceOfTheNarrowerFileStopsAtItsOwnTraces() throws Exception {
		SeismicController c = new SeismicController();
		c.setup(writeCube().getPath(), writeCube("wide.sgy", NX + 1, 0).getPath());
		c.setDisplayOrientation(SEGYTransposer.INLINE);
		cgTraceData d = new cgTraceData();
		c.getMemoryReader().process(NX, null, d);
		assertArrayEquals(new float[NS], d.getSamples(), 0f);
		c.close();
	}

	/** Closing the shown file of two leaves none shown until the other is chosen. */
	@Test
	public void closingTheShownFileLeavesTheOtherToChoose() throws Exception {
		SeismicController c = new SeismicController();
		String wide = writeCube("wide.sgy", NX + 1, 0).getPath();
		c.setup(writeCube().getPath(), wide);
		c.setDisplayOrientation(SEGYTransposer.INLINE);
		c.removeSegy(SeismicController.FIRST);
		assertEquals(null, c.getSEGY());
		assertTrue(c.setCurrentSegy(SeismicController.SECOND));
		assertEquals(wide, c.getSEGY());
		c.close();
	}

	/** Replacing the only file takes the new file's minimums. */
	@Test
	public void replacedFileGivesItsOwnMinimums() throws Exception {
		SeismicController c = new SeismicController();
		c.setup(writeCube().getPath(), null);
		c.setup(writeCube("shifted.sgy", NX, 2).getPath(), null);
		assertEquals(75f, c.getMinumumX(), 0f);
		c.close();
	}

	/** A cube sampled every 0.5 ms whose coordinate scalar is 0, which SEG-Y reads as 1. */
	@Test
	public void halfMillisecondStepAndZeroScalarKeepTheirValues() throws Exception {
		File f = writeCube();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.seek(3216);
		raf.writeShort(500);
		for (int t = 0; t < NX * NY; t++) {
			raf.seek(3600 + t * (240 + 4 * NS) + 70);
			raf.writeShort(0);
		}
		raf.close();
		SeismicController c = new SeismicController();
		c.setup(f.getPath(), null);
		c.setDisplayOrientation(SEGYTransposer.INLINE);
		c.setSliceIndex(0);
		assertEquals(0.0005, c.getMemoryReader().getMetaData().getSampleRate(), 1e-9);
		assertEquals(25f, c.getMinumumX(), 0f);
		assertEquals(25f, c.getIntervalX(), 0f);
		c.close();
	}

	/** A time slice of a cube whose 500 inlines of 10,000 samples pass 20 MB, in a TorvaTec header. */
	@Test
	public void timeSliceOfACubeOverTwentyMegabytes() throws Exception {
		int ny = 500, nz = 10000, len = 240 + 4 * nz;
		File f = tmp.newFile("deep.sgy");
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(3600L + (long) ny * len);
		raf.seek(3216);
		raf.writeShort(4000);
		raf.writeShort(0);
		raf.writeShort(nz);
		raf.writeShort(0);
		raf.writeShort(5);
		raf.seek(3300);
		for (int v : new int[] {ny, 1, 1, nz})
			raf.writeInt(v);
		for (float v : new float[] {0, 0, 0, 1, 1, 4, 0, 1})
			raf.writeFloat(v);
		raf.seek(3600L + 7L * len + 240 + 4 * 3);
		raf.writeFloat(42f);
		raf.close();
		SeismicController c = new SeismicController();
		c.setup(f.getPath(), null);
		c.setDisplayOrientation(SEGYTransposer.TIME_SLICE);
		c.setSliceIndex(3);
		cgTraceData d = new cgTraceData();
		c.getMemoryReader().process(0, null, d);
		assertEquals(ny, d.getSamples().length);
		assertEquals(42f, d.getSamples()[7], 0f);
		c.close();
	}

	/** The viewer opens a cube and turns it to cross lines, changing its plot panel only on the event thread. */
	@Test
	public void viewerBuildsItsPlotOnTheEventThread() throws Exception {
		File f = writeCube();
		SeismicViewer[] v = new SeismicViewer[1];
		boolean[] off = new boolean[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				v[0] = new SeismicViewer();
				v[0].setVisible(true);
			});
			Field top = SeismicViewer.class.getDeclaredField("topPanel");
			top.setAccessible(true);
			((Container) top.get(v[0])).addContainerListener(new ContainerAdapter() {
				public void componentAdded(ContainerEvent e) {
					off[0] |= !SwingUtilities.isEventDispatchThread();
				}
			});
			SwingUtilities.invokeLater(() -> v[0].getJMenuBar().getMenu(0).getItem(0).doClick());
			Window c = ClusterRun.shown(SeismicComparisonFileChooser.class, 20);
			SwingUtilities.invokeAndWait(() -> {
				ClusterRun.find(c, FilePanel.class).textField.setText(f.getPath());
				ClusterRun.button(c, "OK").doClick();
			});
			AbstractButton y = ClusterRun.button(v[0].getContentPane(), "Y");
			for (int i = 0; i < 100 && !y.isEnabled(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeLater(() -> y.doClick());
			assertEquals("Do you want to save the graphic attributes?", ClusterRun.message(20));
			for (int i = 0; i < 100 && !v[0].getTitle().endsWith("Cross Line View"); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
			assertTrue(v[0].getTitle().endsWith("Cross Line View") && !off[0]);
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}
}
