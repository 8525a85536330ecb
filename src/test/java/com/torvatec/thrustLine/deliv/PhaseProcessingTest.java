/*
 * Drives the DELIV application end to end on small SEG-Y sections written into a temporary folder.
 * writeSection builds the file, open lists it as the project's PSTM deliverable and starts
 * delivApp, and showPstm presses PSTM and polls until the plot holds data. Each GUI test then acts
 * through Swing components, reached by reflection with field and by tree search with find and ok.
 * Every test that opens the app disposes it in finally. Clicks that can open a modal dialog go
 * through invokeLater, and the test polls Window.getWindows() for that dialog, because
 * invokeAndWait would block until the dialog closed.
 */
package com.torvatec.thrustLine.deliv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DELIV's phase field rotates the displayed PSTM deliverable by a constant phase: typing 90 and
 * Enter turns a 12.5 Hz cosine into a sine on every trace of the section. On CRP gathers the lines
 * between the gathers follow the trace interval buttons.
 */
public class PhaseProcessingTest {
	/**
	 * A fresh folder for each test holds the section and the files that open writes, so tests
	 * never see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		// Loaded once for the class; if it fails to load, every test in the class fails.
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void ninetyDegreesTurnsCosineIntoSine() throws Exception {
		// Four traces of 400 samples at 4 ms span 1.6 s. The 12.5 Hz wave has an 80 ms period, so
		// that is 20 samples per period and 20 full periods.
		int ntr = 4, n = 400;
		float dt = 0.004f;
		File sgy = new File(tmp.getRoot(), "line_pstm.sgy");
		// perGather equal to ntr puts all four traces in one gather, so they all share receiver x
		// 1000.
		writeSection(sgy, ntr, n, dt, ntr);
		final delivApp app = open(sgy);
		try {
			final delivButton buttons = (delivButton) field(app, "button");
			TracePlot plot = showPstm(app, buttons);

			// Setting the text and posting the action event does what pressing Enter in the field
			// does. invokeAndWait returns only after the listener has run.
			SwingUtilities.invokeAndWait(() -> {
				buttons.phaseButton.setText("90");
				buttons.phaseButton.postActionEvent();
			});

			// The samples are read from the plot's memory data source, so the check is on what is
			// displayed, not on the file.
			cgMemoryDataSource rotated = (cgMemoryDataSource) field(plot, "mdsource");
			// away from the trace ends, where the finite trace has its edge effects
			for (int k = 0; k < ntr; k++) {
				float[] s = rotated.getTraceData(k).getSamples();
				// Samples 100 to 299 lie at least 0.4 s from either end. For example, at i = 105,
				// t = 0.42 s and the phase is 2π·12.5·0.42 = 10.5π, so the sine is 1 where the
				// input cosine is 0.
				for (int i = 100; i < 300; i++)
					assertEquals(Math.sin(2 * Math.PI * 12.5 * i * dt), s[i], 0.01);
			}
		} finally {
			app.dispose();
		}
	}

	/** CRP gathers: after Trace Interval Increase the line between two gathers lies between their traces. */
	@Test
	public void gatherLineFollowsTraceIntervalIncrease() throws Exception {
		File sgy = new File(tmp.getRoot(), "line_pstm_crp.sgy");
		// Eight traces, four per gather: traces 1 to 4 share receiver x 1000 and traces 5 to 8
		// share x 1050, so the gather boundary falls at section trace 4.5.
		writeSection(sgy, 8, 50, 0.004f, 4);
		final delivApp app = open(sgy);
		try {
			final delivButton buttons = (delivButton) field(app, "button");
			final TracePlot plot = showPstm(app, buttons);
			// Trace Interval Increase changes the horizontal scale, and the gather line must then
			// be mapped with the same new scale as the traces.
			SwingUtilities.invokeAndWait(() -> buttons.zoomInhButton.doClick());

			// the line between gather 1 (traces 1-4) and gather 2 at trace 4.5 of the section
			SwingUtilities.invokeAndWait(() -> {
				// The pick view and the trace view each map x = 4.5 to a screen point. After the
				// zoom, the two x values must agree within half a pixel.
				Point2D line = plot.pickView.getTransformation().transform(new Point2D.Double(4.5, 0), null);
				Point2D traces = plot._view.getTransformation().transform(new Point2D.Double(4.5, 0), null);
				assertEquals(traces.getX(), line.getX(), 0.5);
			});
		} finally {
			app.dispose();
		}
	}

	/** File ▸ PSTM SEGY File picks the copy a former Save left in DELIV; Save keeps it. */
	@Test
	public void savingADeliverableOpenedFromDelivKeepsIt() throws Exception {
		// The real file sits in a DELIV subfolder while open lists only its name, so the
		// deliverable path in the project root does not exist and the file has to be picked
		// through the menu.
		File sgy = new File(tmp.newFolder("DELIV"), "line_pstm.sgy");
		writeSection(sgy, 4, 50, 0.004f, 4);
		// The length is taken before Save and compared after it, to confirm that Save left the
		// file's size unchanged.
		long length = sgy.length();
		final delivApp app = open(new File(tmp.getRoot(), "line_pstm.sgy"));
		try {
			final delivButton buttons = (delivButton) field(app, "button");
			final delivMenu menu = (delivMenu) field(app, "menu");
			// The file chooser is modal, so invokeAndWait would not return until it closed; the
			// click is queued instead.
			SwingUtilities.invokeLater(menu.pstmItem::doClick);
			JFileChooser chooser = null;
			// Polls every 100 ms, for up to 10 s, for a showing window that contains a
			// JFileChooser.
			for (int i = 0; i < 100 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window k : Window.getWindows())
					if (k.isShowing() && chooser == null)
						chooser = find(k, JFileChooser.class);
			}
			final JFileChooser c = chooser;
			SwingUtilities.invokeAndWait(() -> {
				c.setSelectedFile(sgy);
				c.approveSelection();
			});
			showPstm(app, buttons);

			// Save ends in a message dialog. The loop below reads its text and presses its OK
			// button from this thread, waiting up to 10 s.
			SwingUtilities.invokeLater(buttons.saveBtn::doClick);
			String message = null;
			for (int i = 0; i < 100 && message == null; i++) {
				Thread.sleep(100);
				for (Window k : Window.getWindows())
					if (k.isShowing() && k instanceof JDialog && find(k, JOptionPane.class) != null) {
						message = String.valueOf(find(k, JOptionPane.class).getMessage());
						SwingUtilities.invokeAndWait(ok((JDialog) k)::doClick);
					}
			}
			assertEquals("Current selection is saved to " + sgy.getPath(), message);
			assertEquals(length, sgy.length());
		} finally {
			app.dispose();
		}
	}

	/** A zero coordinate scalar means no scaling: the status bar shows each trace's own x. */
	@Test
	public void zeroCoordinateScalarKeepsTheTracePositions() throws Exception {
		File sgy = new File(tmp.getRoot(), "line_pstm.sgy");
		writeSection(sgy, 4, 50, 0.004f, 1);
		RandomAccessFile o = new RandomAccessFile(sgy, "rw");
		// Offset 3600 + 70 is the SEG-Y coordinate scalar (bytes 71 to 72) of the first trace
		// only. It is set from 1 to 0, and the other traces keep scalar 1.
		o.seek(3670);
		o.writeShort(0);
		o.close();
		final delivApp app = open(sgy);
		try {
			final TracePlot plot = showPstm(app, (delivButton) field(app, "button"));
			final JLabel status = find((StatusBar) field(app, "statusBar"), JLabel.class);
			final String[] text = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				// Section trace 3 at 0.1 s is turned into a screen point so the synthetic mouse
				// move lands on it. mouseMoved and the status read run in the same EDT task.
				Point2D p = plot._view.getTransformation().transform(new Point2D.Double(3, 0.1), null);
				plot.mouseMoved(new MouseEvent(plot._view, MouseEvent.MOUSE_MOVED, 0, 0, (int) p.getX(),
						(int) p.getY(), 0, false));
				text[0] = status.getText();
			});
			// x is 1000 at trace 1 and 50 m more each trace
			Matcher m = Pattern.compile("Trace #(\\d+) at \\((-?\\d+);").matcher(text[0]);
			assertTrue(text[0], m.find());
			// With perGather 1, trace n has receiver x 1000 + 50·(n − 1); trace 3, for example, is
			// at 1100. The trace number is parsed from the status text rather than assumed.
			assertEquals(1000 + 50 * (Integer.parseInt(m.group(1)) - 1), Integer.parseInt(m.group(2)));
		} finally {
			app.dispose();
		}
	}

	/** History over an AGC'd PSTM section: the PSTM rows come from the migration run behind it. */
	@Test
	public void historyOfAPostProcessedPstmShowsTheMigrationRun() throws Exception {
		File sgy = new File(tmp.getRoot(), "line_pstm_agc.sgy");
		writeSection(sgy, 4, 50, 0.004f, 4);
		String dir = tmp.getRoot().getPath() + "/";
		// The AGC'd section's history points through its parent to line_pstm.hst, whose input
		// names the prep section, the velocity model and the frequency band. History must follow
		// that parent to fill the PSTM rows.
		write(new File(dir + "line_pstm_agc.hst"), "<ThrustLineHistory><module><Name>POSTP_PSTM</Name></module>"
				+ "<parent><Name>" + dir + "line_pstm.hst</Name></parent><input><Name>" + dir
				+ "line_pstm.sgy</Name></input><output><Name>" + sgy + "</Name></output></ThrustLineHistory>");
		write(new File(dir + "line_pstm.hst"), "<ThrustLineHistory><module><Name>PSTM</Name></module>"
				+ "<parent><Name>" + dir + "line_prep.hst</Name></parent><input><Name>" + dir
				+ "line_prep.sgy</Name><Model><Name>" + dir + "line_rmsvel.mdl</Name></Model><Parameters>"
				+ "<Frequency_Low>5</Frequency_Low><Frequency_High>60</Frequency_High></Parameters></input>"
				+ "<output><Name>" + dir + "line_pstm.sgy</Name></output></ThrustLineHistory>");
		final delivApp app = open(sgy);
		try {
			final delivButton buttons = (delivButton) field(app, "button");
			showPstm(app, buttons);
			SwingUtilities.invokeLater(buttons.getDelivButton(delivApp.HISTORY)::doClick);
			History history = null;
			// Polls for up to 10 s until the history exists and its model row is filled. The field
			// is re-read on each pass because it is assigned after the click.
			for (int i = 0; i < 100 && (history == null || history.pstmTableModel == null
					|| !(dir + "line_rmsvel.mdl").equals(history.pstmTableModel.getValueAt(1, 1))); i++) {
				Thread.sleep(100);
				history = (History) field(app, "history");
			}
			// Column 1 of rows 0, 1 and 3 holds the input section, the model and Frequency_High.
			// The frequency arrives as the string "60".
			assertEquals(dir + "line_prep.sgy", history.pstmTableModel.getValueAt(0, 1));
			assertEquals(dir + "line_rmsvel.mdl", history.pstmTableModel.getValueAt(1, 1));
			assertEquals("60", history.pstmTableModel.getValueAt(3, 1));
		} finally {
			app.dispose();
		}
	}

	/** Holding the phase button: the tick steps the angle, icon and popup on the Event Dispatch Thread. */
	@Test
	public void heldPhaseButtonStepsOnTheEventThread() throws Exception {
		final boolean[] offEdt = new boolean[1];
		final JFrame frame = new JFrame();
		// The anonymous subclass records whether setIcon is ever called off the Event Dispatch
		// Thread. The |= keeps one off-thread call from being cleared by later on-thread ones.
		final JButton button = new JButton("Phase") {
			public void setIcon(Icon icon) {
				offEdt[0] |= !SwingUtilities.isEventDispatchThread();
				super.setIcon(icon);
			}
		};
		final PhaseRotationAction action = new PhaseRotationAction(button, null);
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(button);
				frame.pack();
				frame.setVisible(true);
				action.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			});
			// The button stays pressed for 800 ms before the release, which, like the press, is
			// dispatched on the EDT.
			Thread.sleep(800);
			SwingUtilities.invokeAndWait(() -> action.mouseReleased(
					new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
			// After the hold, the tooltip reads one degree and no icon change came from another
			// thread.
			assertEquals("Phase 1 Degree", button.getToolTipText());
			assertFalse(offEdt[0]);
		} finally {
			frame.dispose();
		}
	}

	/** Each VELMOD display name turns back into its tag, as History saves the rows. */
	@Test
	public void velmodDisplayNamesGiveTheirTags() {
		// Covers every row index below NUM_ROWS: the display name at index i must map back to the
		// tag at the same index.
		for (int i = 0; i < VelmodInformation.NUM_ROWS; i++)
			assertEquals(VelmodInformation.TAG_NAMES[i],
					VelmodInformation.instance().getTag(VelmodInformation.DISPLAY_NAMES[i]));
	}

	private static void write(File f, String text) throws Exception {
		PrintWriter w = new PrintWriter(f);
		w.print(text);
		w.close();
	}

	/** DELIV on a project whose PSTM deliverable is sgy. */
	private delivApp open(File sgy) throws Exception {
		PrintWriter w = new PrintWriter(new File(tmp.getRoot(), "line_deliverable.txt"));
		// Writes one line per module in module index order. Only the PSTM line names the section;
		// every other line is NONE.
		for (int i = 0; i < delivApp.NUM_MODULES; i++)
			w.println(i == delivApp.PSTM ? sgy.getName() : "NONE");
		w.close();
		// The FileNameManager is built with the temp folder as its base path, and the static
		// projectName is set before delivApp is created with it.
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		FileNameManager.projectName = new File(tmp.getRoot(), "line.prj").getPath();
		return new delivApp(FileNameManager.projectName);
	}

	/** PSTM pressed, the CRP range dialog (if any) taken as offered: the section once shown. */
	private static TracePlot showPstm(delivApp app, delivButton buttons) throws Exception {
		// Queued, because PSTM may open a modal Input dialog that would block invokeAndWait.
		SwingUtilities.invokeLater(() -> buttons.getDelivButton(delivApp.PSTM).doClick());
		TracePlot plot = null;
		// Polls up to 200 times at 100 ms (20 s) until the plot is set, holds its data source,
		// sits in a container and the phase field is enabled. tpstmplot is re-read on each pass to
		// pick up a plot assigned late.
		for (int i = 0; i < 200 && (plot == null || field(plot, "mdsource") == null || plot.getParent() == null
				|| !buttons.phaseButton.isEnabled()); i++) {
			Thread.sleep(100);
			// Any showing dialog titled Input is answered with its OK button, which takes the CRP
			// range as offered. The click is queued on the EDT because that dialog may be modal.
			for (Window k : Window.getWindows())
				if (k.isShowing() && k instanceof JDialog && "Input".equals(((JDialog) k).getTitle()))
					SwingUtilities.invokeLater(ok((JDialog) k)::doClick);
			plot = (TracePlot) field(app, "tpstmplot");
		}
		assertNotNull(plot);
		return plot;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			// Searches depth-first in component order, so a match anywhere inside an earlier child
			// wins over later siblings.
			T t = type.isInstance(k) ? type.cast(k) : (k instanceof Container) ? find((Container) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	private static JButton ok(Container c) {
		for (Component k : c.getComponents()) {
			// Matches a JButton by its exact text "OK", searched depth-first like find.
			JButton b = (k instanceof JButton && "OK".equals(((JButton) k).getText())) ? (JButton) k
					: (k instanceof Container) ? ok((Container) k) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's runtime class, not its superclasses.
		// setAccessible lets the test read private fields.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * A 12.5 Hz cosine on every trace, IEEE floats, x 25 m apart; the traces of a gather of
	 * perGather share its receiver x, 50 m apart.
	 */
	private static void writeSection(File f, int ntr, int ns, float dt, int perGather) throws Exception {
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.write(new byte[3600]);
		// Binary header fields: 3212 is traces per ensemble (ntr), 3216 the sample interval in
		// microseconds (0.004 s gives 4000), 3220 samples per trace, and 3224 format code 5 for
		// IEEE floats.
		o.seek(3212);
		o.writeShort(ntr);
		o.seek(3216);
		o.writeShort((int) (dt * 1e6));
		o.seek(3220);
		o.writeShort(ns);
		o.seek(3224);
		o.writeShort(5);
		o.seek(3600);
		for (int i = 0; i < ntr; i++) {
			// Each 240-byte trace header is zeroed first, then its fields are written by seeking
			// from p. The last seek leaves the pointer at p + 240 for the samples.
			long p = o.getFilePointer();
			o.write(new byte[240]);
			o.seek(p);
			// The trace sequence number at byte 0 and the ensemble number at byte 20 are both i +
			// 1, so traces count from 1.
			o.writeInt(i + 1);
			o.seek(p + 20);
			o.writeInt(i + 1);
			o.seek(p + 70);
			o.writeShort(1);
			o.writeShort(1);
			o.writeInt(1000 + 25 * i);
			o.seek(p + 80);
			// i / perGather is the gather index. With perGather 4, for example, traces 0 to 3 get
			// receiver x 1000 and traces 4 to 7 get 1050.
			o.writeInt(1000 + 50 * (i / perGather));
			o.seek(p + 114);
			// Samples per trace and the sample interval are repeated in the trace header, at bytes
			// 114 and 116.
			o.writeShort(ns);
			o.writeShort((int) (dt * 1e6));
			o.seek(p + 240);
			// Each sample is cos(2π·12.5·k·dt), so every trace starts at 1 and repeats every 20
			// samples at 4 ms.
			for (int k = 0; k < ns; k++)
				o.writeFloat((float) Math.cos(2 * Math.PI * 12.5 * k * dt));
		}
		o.close();
	}
}
