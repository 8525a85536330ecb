package com.torvatec.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * UPDATE ▸ RMO Inversion, Apply with a saved parameter file: rmo3d_mpi runs through mpirun, the
 * dialog follows its log to the end mark, writes the history and fires UPDATE_OK; the updated
 * velocity model has the input model's grid, slower where the gathers curve down; UPDATE then
 * opens the run's stack, model and semblance, and its Trace Interval Increase widens the stack;
 * on the left half of a stack trace the status bar, Build and the slice line take that trace.
 */
public class RmovelParClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	/**
	 * Eight time-migrated CIP gathers (CDP in byte 21, 50 m apart from x = 1000), offsets 0 to
	 * 1400 m, 4 ms, 0.5 s; one event at 0.3 s bending down by 12 ms at the largest offset.
	 */
	private File gathers(String name) throws Exception {
		File f = new File(run.getRoot(), name);
		DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		int ns = 126;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(3600);
		b.putShort(3212, (short) 8).putShort(3216, (short) 4000).putShort(3220, (short) ns).putShort(3224, (short) 5);
		o.write(b.array());
		for (int g = 0; g < 8; g++)
			for (int k = 0; k < 8; k++) {
				int off = 200 * k, x = 1000 + 50 * g;
				java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(240);
				h.putInt(0, g * 8 + k + 1).putInt(20, g + 1).putInt(36, off).putShort(70, (short) 1);
				h.putInt(72, x).putInt(80, x).putInt(180, x).putShort(114, (short) ns).putShort(116, (short) 4000);
				o.write(h.array());
				double t = 0.3 + 0.012 * (off / 1400.0) * (off / 1400.0);
				for (int i = 0; i < ns; i++) {
					double a = Math.PI * 25 * (i * 0.004 - t);
					o.writeFloat((float) ((1 - 2 * a * a) * Math.exp(-a * a)));
				}
			}
		o.close();
		return f;
	}

	@Test
	public void residualMoveoutUpdatesTheVelocity() throws Exception {
		String out = new File(run.getRoot(), "proj_rmo").getPath();
		String ok = invert();

		assertEquals(new File(run.getRoot(), "proj_rmo3d.par").getPath(), ok);
		assertTrue(new File(out + ".hst").isFile());
		BufferedReader r = new BufferedReader(new FileReader(out + "_vel.mdl"));
		assertEquals("10 11 50.0 0.05 1000.0 0.0 1", r.readLine().trim().replaceAll("\\s+", " "));
		java.util.ArrayList<Float> values = new java.util.ArrayList<>();
		for (String line = r.readLine(); line != null; line = r.readLine())
			for (String t : line.trim().split("\\s+"))
				if (t.length() > 0)
					values.add(Float.parseFloat(t));
		r.close();
		assertEquals(110, values.size());
		// row 6 of the 0.05 s rows is 0.3 s: slower there than the 2000 m/s of the input
		float v = values.get(6 * 10 + 4);
		assertTrue("velocity at 0.3 s: " + v, v < 1990 && v > 1800);

		// File ▸ Open RMO File, past its licence check: stack, model and semblance on the run's grid
		RmovelApp app = shown();
		assertEquals(8, app.doc.stackInfo.nx);
		assertEquals(11, app.doc.stackInfo.nv);
		assertEquals(11, app.doc.semblanceInfo.nv);
		assertEquals(1000f, app.doc.modelInfo.x0, 0f);

		// Trace Interval Increase widens the stack's traces by 1 / 0.8, and the strands follow
		cgSeismicView stack = (cgSeismicView) app.view.pickView.getParent();
		// The horizon panel above follows the width and keeps its own height scale
		cgSeismicView horizon = (cgSeismicView) app.view.hPickView.getParent();
		double sx = stack.getTransformation().getScaleX();
		double hy = horizon.getTransformation().getScaleY();
		app.view.viewToolBar.onOffButton(true);
		SwingUtilities.invokeAndWait(app.view.viewToolBar.zoomInhButton::doClick);
		assertEquals(sx / 0.8, stack.getTransformation().getScaleX(), 1e-6 * sx);
		assertEquals(stack.getTransformation().getScaleX(), app.view.pickView.getTransformation().getScaleX(), 1e-9);
		assertEquals(sx / 0.8, horizon.getTransformation().getScaleX(), 1e-6 * sx);
		assertEquals(hy, horizon.getTransformation().getScaleY(), 1e-9 * hy);

		// The left half of a trace (trace k is centred on x = k) is that trace's
		JLabel status = (JLabel) app.view.getStatusBar().getComponent(0);
		mouse(stack, MouseEvent.MOUSE_MOVED, 3.75, 0);
		assertTrue(status.getText(), status.getText().startsWith(" Trace# 4 "));
		SwingUtilities.invokeAndWait(app.view.viewToolBar.getAddLayerButton()::doClick); // Build
		mouse(stack, MouseEvent.MOUSE_PRESSED, 2.75, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(3f, ((com.torvatec.util.Point) app.view.stackLayerDoc.points.get(0)).x, 0f);
		java.lang.reflect.Field down = RmovelPlot.class.getDeclaredField("goButton3"); // Trace Decrease
		down.setAccessible(true);
		SwingUtilities.invokeAndWait(((AbstractButton) down.get(app.view.plot))::doClick);
		assertEquals(0, app.doc.indexX);
		SwingUtilities.invokeAndWait(app.view.viewToolBar.getSliceButton()::doClick); // drag the slice line
		mouse(stack, MouseEvent.MOUSE_PRESSED, 1.25, InputEvent.BUTTON1_DOWN_MASK);
		mouse(stack, MouseEvent.MOUSE_DRAGGED, 5.75, InputEvent.BUTTON1_DOWN_MASK);
		mouse(stack, MouseEvent.MOUSE_RELEASED, 5.75, 0);
		assertEquals(5, app.doc.indexX); // trace 6
	}

	/** The parameter file Apply saved, its mute row blank, loads back with each name in its field. */
	@Test
	public void savedParLoadsBack() throws Exception {
		invert();
		RmovelPar[] d = new RmovelPar[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new RmovelPar(run.frame, new File(run.getRoot(), "proj_rmo3d.par").getPath()));
		assertEquals(new File(run.getRoot(), "proj_rmo.sgy").getPath(), d[0]._outputField.getText());
	}

	/**
	 * UPDATE's Update Stack on the inversion's RMO model (the update-after-RMO dialog): its run
	 * ends as the inversion's does, with the history beside the stack and UPDATE_OK.
	 */
	@Test
	public void updateAfterRmoWritesTheHistory() throws Exception {
		invert();
		File hst = new File(run.getRoot(), "proj_rmo.hst");
		hst.delete();
		String par = new File(run.getRoot(), "proj_rmo3d.par").getPath();
		RmovelPar[] d = new RmovelPar[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new RmovelPar(run.frame, new File(run.getRoot(), "proj.par").getPath(),
				par, new File(run.getRoot(), "proj_rmo.mdl").getPath()));
		assertEquals(par, apply(d[0]));
		assertTrue(hst.isFile());
	}

	/** Queue on a window system, where nothing is queued, leaves Queue and Apply on. */
	@Test
	public void queueOnWindowsLeavesTheButtonsOn() throws Exception {
		RmovelPar[] d = new RmovelPar[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new RmovelPar(run.frame, null));
		String os = com.torvatec.FileNameManager.osName;
		com.torvatec.FileNameManager.osName = "window";
		try {
			AbstractButton queue = ClusterRun.button(d[0].getContentPane(), "Queue");
			SwingUtilities.invokeAndWait(queue::doClick);
			for (int i = 0; i < 20 && !queue.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue(queue.isEnabled());
			assertTrue(ClusterRun.button(d[0].getContentPane(), "Apply").isEnabled());
		} finally {
			com.torvatec.FileNameManager.osName = os;
		}
	}

	/** Apply, then Queue, on an update whose parameter file cannot be read start nothing and leave both on. */
	@Test
	public void unreadableParLeavesTheButtonsOn() throws Exception {
		RmovelPar[] d = new RmovelPar[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new RmovelPar(run.frame, new File(run.getRoot(), "proj.par").getPath(),
				new File(run.getRoot(), "none_rmo3d.par").getPath(), new File(run.getRoot(), "proj_rmo.mdl").getPath()));
		AbstractButton queue = ClusterRun.button(d[0].getContentPane(), "Queue");
		AbstractButton apply = ClusterRun.button(d[0].getContentPane(), "Apply");
		for (AbstractButton b : new AbstractButton[] {apply, queue}) {
			SwingUtilities.invokeAndWait(b::doClick);
			assertTrue(ClusterRun.message(10).startsWith("Error to read file"));
			for (int i = 0; i < 20 && !b.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue(queue.isEnabled());
			assertTrue(apply.isEnabled());
		}
	}

	/** In a gather file of one offset, the gather of X line 2 is trace 2. */
	@Test
	public void singleOffsetGatherIndexFollowsX() throws Exception {
		File gathers = run.newFile("one_offset.sgy");
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(gathers, "rw");
		f.setLength(3600);
		f.seek(3300);
		f.writeInt(1); // ny
		f.writeInt(1); // nv
		f.writeInt(3); // nx
		f.close();
		assertEquals(2, new SgeyFileInformation(gathers.getPath(), 2).getSegyIndex(0, 2, 0));
	}

	/** Build, one pick and a right click on a stack of eight traces: a flat strand over all of them. */
	@Test(timeout = 120000)
	public void onePickStrandOnFewerThanTenTraces() throws Exception {
		RmovelApp app = opened();
		cgSeismicView stack = (cgSeismicView) app.view.pickView.getParent();
		SwingUtilities.invokeAndWait(app.view.viewToolBar.getAddLayerButton()::doClick); // Build
		mouse(stack, MouseEvent.MOUSE_PRESSED, 2.75, InputEvent.BUTTON1_DOWN_MASK);
		// the right click finishes the strand
		mouse(stack, MouseEvent.MOUSE_PRESSED, 2.75, 0.3, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		assertEquals(1, app.view.stackLayerDoc.getLayerCount());
		Line line = app.view.stackLayerDoc.getLayer(0);
		assertEquals(1f, line.getFirstMasterPoint().x, 0f);
		assertEquals(8f, line.getLastMasterPoint().x, 0f);
		assertEquals(line.getFirstMasterPoint().y, line.getLastMasterPoint().y, 0f);
	}

	/**
	 * A stack strand over the eight traces, in Horizon mode a horizon strand along it from RMO -14
	 * at trace 1 to 14 at trace 8, then Build from Image Panels: the RMO map follows the horizon.
	 */
	@Test
	public void rmoMapFollowsTheHorizonStrand() throws Exception {
		RmovelApp app = opened();
		cgSeismicView stack = (cgSeismicView) app.view.pickView.getParent();
		SwingUtilities.invokeAndWait(app.view.viewToolBar.getAddLayerButton()::doClick); // Build
		mouse(stack, MouseEvent.MOUSE_PRESSED, 1.2, InputEvent.BUTTON1_DOWN_MASK);
		mouse(stack, MouseEvent.MOUSE_PRESSED, 7.8, InputEvent.BUTTON1_DOWN_MASK);
		mouse(stack, MouseEvent.MOUSE_PRESSED, 7.8, 0.3, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(app.view.plot.vxCurveBtn::doClick); // Horizon
		for (int i = 0; i < 100 && !app.view.plot.vxCurveBtn.isEnabled(); i++)
			Thread.sleep(100);
		cgSeismicView horizon = (cgSeismicView) app.view.hPickView.getParent();
		mouse(horizon, MouseEvent.MOUSE_PRESSED, 1.2, app.doc.getRMOH_ModelToScreen(-14),
				InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(horizon, MouseEvent.MOUSE_PRESSED, 7.8, app.doc.getRMOH_ModelToScreen(14),
				InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(horizon, MouseEvent.MOUSE_PRESSED, 7.8, app.doc.getRMOH_ModelToScreen(14),
				InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		for (java.awt.Component c : app.view.getMenus()[1].getMenuComponents()) // Build/Display
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().endsWith("Model from Image Panels"))
				SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
		for (int i = 0; i < 100 && !run.frame.getTitle().endsWith("[*]"); i++)
			Thread.sleep(100);
		float[][] rmo = app.view.model.rmsVelocity;
		assertEquals(-14f, rmo[0][5], 0.5f);
		assertEquals(2f, rmo[4][5], 0.5f);
		assertEquals(14f, rmo[7][5], 0.5f);
	}

	/**
	 * Build Velocity Cube from two 2-D models (1000 and 3000 m/s) 10 m before and after the line:
	 * the line's slice is 2000 m/s, and so is the range the cube's header stores.
	 */
	@Test
	public void velocityCubeHeaderHoldsItsRange() throws Exception {
		RmovelApp app = opened();
		int nx = app.doc.stackInfo.nx, nt = app.doc.stackInfo.nt;
		java.util.ArrayList[] maps = {new java.util.ArrayList(), new java.util.ArrayList()}; // names, y
		for (int k = 0; k < 2; k++) {
			StringBuilder t = new StringBuilder(nx + " " + nt + "\n");
			for (int iz = 0; iz < nt; iz++, t.append('\n'))
				for (int ix = 0; ix < nx; ix++)
					t.append(' ').append(1000 + 2000 * k);
			maps[0].add(run.write("map" + k + ".mdl", t.toString()).getPath());
			maps[1].add(app.doc.stackInfo.minY - 10 + 20 * k);
		}
		String cube = new File(run.getRoot(), "proj_update_rmovel.mdlx").getPath();
		app.view.buildCube(maps, cube);
		assertEquals("Build Velocity Cube has been completed.", ClusterRun.message(30));
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(cube, "r");
		f.seek(100);
		float v = f.readFloat();
		f.seek(44);
		float vmin = f.readFloat(), vmax = f.readFloat();
		f.close();
		assertEquals(2000f, v, 0.1f);
		assertEquals(2000f, vmin, 0.1f);
		assertEquals(2000f, vmax, 0.1f);
	}

	/** RMO Inversion of the gathers, run by its dialog's Apply; the UPDATE_OK value it announces. */
	private String invert() throws Exception {
		File in = gathers("proj_pstm_cip.sgy");
		File vel = run.model("proj_rmsvel_XT.mdl", 10, 11, 50f, 0.05f);
		String out = new File(run.getRoot(), "proj_rmo").getPath();
		File par = run.write("proj_rmo3d.par", "$RMO3D\n"
				+ "#Input File of Migration Gather [B,sgy]\n" + in.getPath() + "\n"
				+ "#Input File of Migration Velocity [B,mdl]\n" + vel.getPath() + "\n"
				+ "#Input Type: 1=Time 2=Depth [1R]\n1\n"
				+ "#RMO Sequence at the Maximum Offset [F3]\n-20 20 4\n#Semblance Window [F1]\n20\n"
				+ "#X and Y Spatial Window in the Number of Traces [I2]\n3  1\n"
				+ "#Mute [T, Offset, Time]\n1\n\n#Input RMO File [B,mdl]\n\n"
				+ "#Output File of RMO Semblance [B,sgy]\n" + out + "smb.sgy\n"
				+ "#Output File of RMO Stack [B,sgy]\n" + out + "stk.sgy\n"
				+ "#Output File of Migration Gather with RMO Correction [B,sgy]\n" + out + "_cip.sgy\n"
				+ "#Output File of Migration Stack with RMO Correction [B,sgy]\n" + out + ".sgy\n"
				+ "#Output RMO File [B,mdl]\n" + out + ".mdl\n"
				+ "#Output Velocity File [B,mdl]\n" + out + "_vel.mdl\n");
		RmovelPar[] d = new RmovelPar[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new RmovelPar(run.frame, par.getPath()));
		return apply(d[0]);
	}

	/** Apply in the dialog; the UPDATE_OK value it announces at the run's end. */
	private static String apply(RmovelPar d) throws Exception {
		String[] ok = new String[1];
		d.addPropertyChangeListener("UPDATE_OK", e -> ok[0] = String.valueOf(e.getNewValue()));
		SwingUtilities.invokeAndWait(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));
		for (int i = 0; i < 600 && ok[0] == null; i++)
			Thread.sleep(100);
		return ok[0];
	}

	/** UPDATE opened, past its licence check, on the output of an RMO Inversion run of the gathers. */
	private RmovelApp opened() throws Exception {
		invert();
		RmovelApp app = shown();
		app.view.viewToolBar.onOffButton(true);
		return app;
	}

	/** File ▸ Open RMO File on the inversion's parameter file, past its licence check. */
	private RmovelApp shown() throws Exception {
		RmovelApp app = new RmovelApp(null);
		SwingUtilities.invokeAndWait(() -> { // shown in its window, as RmovelFrame shows it
			run.frame.add(app.view);
			run.frame.setSize(1000, 800);
			run.frame.setVisible(true);
		});
		app.doc.open(run.frame, new File(run.getRoot(), "proj_rmo3d.par").getPath());
		app.view.initPlot();
		return app;
	}

	/** A mouse event on the stack at model x and 0.3 s. */
	private static void mouse(cgSeismicView v, int id, double x, int mask) throws Exception {
		mouse(v, id, x, 0.3, mask, MouseEvent.BUTTON1);
	}

	/** A mouse event at model x, y with the given button. */
	private static void mouse(cgSeismicView v, int id, double x, double y, int mask, int button) throws Exception {
		Point2D p = v.getTransformation().transform(new Point2D.Double(x, y), null);
		java.awt.Point o = v.getViewPosition();
		SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), mask,
				(int) p.getX() - o.x, (int) p.getY() - o.y, 1, false, button)));
	}
}
