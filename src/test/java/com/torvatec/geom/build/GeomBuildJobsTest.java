package com.torvatec.geom.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.geom.ExportStaticsDialog;
import com.torvatec.geom.GeomButtons;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomLineTraverseDoc;
import com.torvatec.geom.GeomStackingPlot;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.ImportStaticsDialog;
import com.torvatec.geom.MultiSegyInformationDialog;
import com.torvatec.geom.NewGeomProject;
import com.torvatec.geom.PlotParameters;
import com.torvatec.geom.SetGeometryRangeDialog;
import com.torvatec.geom.StackingChartShiftDialog;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * GEOM ▸ Build on a project made from a SEGY line of two shots (10101, 10102) into six receivers
 * (stations 20101..20106 whose x do not follow the channel order): Import UKOOA Data with
 * right-justified point numbers, Import P1/90 Data with a skip range, Build Project Index (kill
 * and reverse flags; trace editing with a sort), and Edit SEGY Traces removing a killed receiver
 * and sorting by receiver x; and the first shot in GEOM's SEG-Y plot, where a kill drag and the
 * status bar take the trace under the mouse on either half of it. The build's station records, a
 * build from a single trace or from a single receiver, and Import Statics from an RPS file. Set
 * Geometry Range and Edit SEGY Traces turn their Apply off and on on the event thread, and Import
 * ASCII File fills the SPS table there.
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
		doc = newProject(sgy);
		doc.lineTraverseDoc = new GeomLineTraverseDoc(run.frame, doc); // as GEOM opens a project
		doc.lineTraverseDoc.loadProjectLine();
	}

	/** Builds a GEOM project from sgy (its .prj beside it) and opens it. */
	private GeomDoc newProject(File sgy) throws Exception {
		String prj = sgy.getPath().replaceFirst("\\.sgy$", ".prj");
		NewGeomProject np = new NewGeomProject(false);
		StatusBar bar = new StatusBar();
		np.addStatusListener(bar);
		np.createNewProject(run.frame, prj, sgy.getPath(), null, 0, 2, 0, 0);
		GeomDoc d = new GeomDoc(run.frame, bar, 2);
		assertEquals(null, d.open(prj));
		return d;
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

	/** Import P1/90 Data with the skip range at the end of each shot: traces 5-6 get no receiver. */
	@Test
	public void p190SkipRangeAtTheEndOfTheShot() throws Exception {
		StringBuilder p190 = new StringBuilder("H0100 SURVEY AREA\n");
		for (int s = 0; s < 2; s++) {
			p190.append(String.format("%-19s%6d%21s%9.1f%9.1f%6.1f%n", "SLINE1", 10101 + s, "", 500.0 + s, 700.0, 35.0));
			for (int r = 0; r < 6; r += 3) {
				p190.append('R');
				for (int k = r; k < r + 3; k++)
					p190.append(String.format("%4d%9.1f%9.1f%4.0f", k + 1, 600.0 + k, 800.0, 30.0));
				p190.append('\n');
			}
		}
		ImportP190Data task = new ImportP190Data(doc, 5, 6, false);
		task.addPropertyChangeListener(e -> { }); // GEOM listens for the database update
		task.run(run.write("nav.p190", p190.toString()).getPath());

		assertEquals("Importing P1/90 data is finished.\nTotal updated shots = 2\nTotal updated receivers = 4", ClusterRun.message(30));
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

	/** Export Statics File with interpolation: a killed receiver without statics is neither filled nor counted. */
	@Test
	public void interpolatedStaticsExportCountsTheRowsItWrites() throws Exception {
		for (int s = 0; s < 2; s++)
			doc.shotData[s].setStatics(5f);
		for (int r = 0; r < 6; r++) {
			doc.receiverData[r].y = 10 * (r % 2);
			doc.receiverData[r].setStatics(r);
		}
		doc.headerData.maximumY = 10;
		doc.receiverData[doc.receiverMap.get(20102)].kill = 1;
		doc.receiverData[doc.receiverMap.get(20102)].setStatics(Float.NaN);
		doc.receiverData[doc.receiverMap.get(20105)].setStatics(Float.NaN);
		File out = new File(run.getRoot(), "out.sts");
		Constructor<?> c = Class.forName("com.torvatec.geom.ExportStaticsDialog$RunInterpolationTask").getDeclaredConstructors()[0];
		c.setAccessible(true);
		((Thread) c.newInstance(new ExportStaticsDialog(run.frame, doc), out.getPath(), 30, 3)).start();

		assertEquals("Exporting statics has been completed.", ClusterRun.message(30));
		List<String> rows = Files.readAllLines(out.toPath());
		assertEquals("2  5", rows.get(0));
		assertEquals(1 + 2 + 5, rows.size());
	}

	/** Edit SEGY Traces to a ".segy" output: the header map goes beside it, not over it. */
	@Test
	public void headerMapOfSegyOutputDoesNotOverwriteIt() throws Exception {
		File out = new File(run.getRoot(), "edited.segy");
		new SortDatabaseSegy(doc, new StatusBar()).doJobs(out.getPath(), false, false, false, false, false, 0, 0);
		assertEquals(3600 + 12 * 280, out.length());
		assertTrue(new File(run.getRoot(), "edited.map").isFile());
	}

	/** 2-D offsets: a dead receiver (negative ID) keeps its offset and is not the turning point. */
	@Test
	public void deadReceiverKeepsItsOffsetInSignedOffsets() throws Exception {
		RandomAccessFile db = doc.databaseFile; // 120-byte trace headers from byte 200
		db.seek(200 + 120 + 44); // shot 10101, station 20102 (x 1050, 50 m from the shot)
		db.writeInt(-20102);
		db.seek(200 + 120 + 68);
		float old = db.readFloat();
		new ScanShotReceiverID(doc, new StatusBar(), 1).run();
		float[] offsets = new float[6];
		for (int r = 0; r < 6; r++) {
			db.seek(200 + 120L * r + 68);
			offsets[r] = db.readFloat();
		}
		assertArrayEquals(new float[] {-150, old, -250, 0, 200, 100}, offsets, 0f);
	}

	/** Each station record of the build names the receiver of its trace, in either shot. */
	@Test
	public void stationRecordsNameTheTraceReceiver() throws Exception {
		RandomAccessFile f = new RandomAccessFile(new File(run.getRoot(), "line.station"), "r");
		int[] ids = new int[(int) (f.length() / 12)];
		for (int i = 0; i < ids.length; i++) {
			f.seek(12L * i + 8);
			ids[i] = doc.receiverData[f.readInt()].id - 20100;
		}
		f.close();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6}, ids);
	}

	/** A SEGY file of a single trace builds a project of one trace. */
	@Test
	public void singleTraceSegyBuildsAProject() throws Exception {
		File one = new File(run.getRoot(), "one.sgy");
		Files.write(one.toPath(), Arrays.copyOf(Files.readAllBytes(new File(run.getRoot(), "line.sgy").toPath()), 3600 + 280));
		GeomDoc d = newProject(one);
		assertEquals(1, d.getTraceCount());
	}

	/** A line recorded by one receiver (one trace of each shot) builds a project. */
	@Test
	public void lineOfOneReceiverBuildsAProject() throws Exception {
		byte[] line = Files.readAllBytes(new File(run.getRoot(), "line.sgy").toPath());
		File one = new File(run.getRoot(), "one.sgy");
		try (FileOutputStream o = new FileOutputStream(one)) {
			o.write(line, 0, 3600 + 280);
			o.write(line, 3600 + 6 * 280, 280);
		}
		GeomDoc d = newProject(one);
		assertEquals(2, d.getShotCount());
	}

	/** Import Statics from an RPS file: the statics are saved with the project. */
	@Test
	public void rpsStaticsAreSavedWithTheProject() throws Exception {
		StringBuilder rps = new StringBuilder();
		for (int r = 0; r < 6; r++)
			rps.append(String.format("R%16s%8d%3s%4d%14s%9.1f%10.1f%6.1f%n", "1", 20101 + r, "G1", 10 + r, "", 600.0 + r, 800.0, 30.0));
		importStatics(rps);
		GeomDoc saved = new GeomDoc(run.frame, new StatusBar(), 2);
		assertEquals(null, saved.open(doc.projectFileName));
		assertEquals(13f, saved.receiverData[saved.receiverMap.get(20104)].getStatics(), 0f);
	}

	/** Import Statics as OK runs it, from the RPS records written to line.rps. */
	private void importStatics(StringBuilder rps) throws Exception {
		ImportStaticsDialog d = new ImportStaticsDialog(run.frame, null, doc);
		Method set = ImportStaticsDialog.class.getDeclaredMethod("setParameters"); // as OK does first
		set.setAccessible(true);
		set.invoke(d);
		Method jobs = ImportStaticsDialog.class.getDeclaredMethod("doJobs", int[].class, String.class, String.class);
		jobs.setAccessible(true);
		jobs.invoke(d, new int[2], null, run.write("line.rps", rps.toString()).getPath());
	}

	/** Import Statics from an RPS file whose records end with blank fields (no elevation). */
	@Test
	public void rpsRecordsWithBlankTrailingFieldsAreRead() throws Exception {
		StringBuilder rps = new StringBuilder();
		for (int r = 0; r < 6; r++)
			rps.append(String.format("R%16s%8d%3s%4d%14s%9.1f%10.1f%6s%n", "1", 20101 + r, "G1", 10 + r, "", 600.0 + r, 800.0, ""));
		importStatics(rps);
		assertEquals(13f, doc.receiverData[doc.receiverMap.get(20104)].getStatics(), 0f);
	}

	/**
	 * Stacking chart Shift Receiver on a line whose first shot misses station 20106: shot 1 shifted
	 * right and saved, then shifted back and saved again, ends on its own receivers.
	 */
	@Test
	public void secondSaveOfShiftedStackingChartStartsFromTheFirst() throws Exception {
		byte[] line = Files.readAllBytes(new File(run.getRoot(), "line.sgy").toPath());
		File gap = new File(run.getRoot(), "gap.sgy");
		try (FileOutputStream o = new FileOutputStream(gap)) {
			o.write(line, 0, 3600 + 5 * 280);
			o.write(line, 3600 + 6 * 280, 6 * 280);
		}
		GeomDoc d = newProject(gap);
		StatusBar bar = new StatusBar();
		GeomStackingPlot plot = new GeomStackingPlot(d, new GeomButtons(null), new PlotParameters(d.projectFileName), bar, 400, 300);
		StackingChartShiftDialog shift = new StackingChartShiftDialog(run.frame, null, d, plot, bar);
		SwingUtilities.invokeAndWait(() -> {
			shift.setShot2(1);
			shift.setReceiver2(1);
			shift.setReceiver1(5);
			ClusterRun.button(shift.getContentPane(), "->").doClick();
		});
		save(shift);
		SwingUtilities.invokeAndWait(() -> ClusterRun.button(shift.getContentPane(), "<-").doClick());
		save(shift);
		GeomTraceData[] t = d.loadTraces2(0, 4);
		int[] stations = new int[5];
		for (int i = 0; i < 5; i++)
			stations[i] = t[i].receiverID - 20100;
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, stations);
	}

	/** File ▸ Save of the Shift Receiver dialog, once confirmed; waits for its closing message. */
	private static void save(StackingChartShiftDialog shift) throws Exception {
		Method task = StackingChartShiftDialog.class.getDeclaredMethod("runTask");
		task.setAccessible(true);
		new Thread(() -> {
			try {
				task.invoke(shift);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertEquals("Save shifted data has been completed", ClusterRun.message(30));
	}

	/** Shift and Rotate Geometry: Apply is disabled while its run goes on, and enabled after it. */
	@Test
	public void shiftRotateApplyIsDisabledWhileItRuns() throws Exception {
		ShiftRotateGeometryDialog d = new ShiftRotateGeometryDialog(run.frame, doc);
		AbstractButton apply = ClusterRun.button(d.getContentPane(), "Apply");
		SwingUtilities.invokeAndWait(() -> {
			apply.doClick();
			assertFalse(apply.isEnabled());
		});
		assertEquals("Shift and Rotate geometry finished.", ClusterRun.message(30));
		for (int i = 0; i < 50 && !apply.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(apply.isEnabled());
	}

	/** Set Geometry Range: Apply is turned off on the click and on again at the run's end, both on the event thread. */
	@Test
	public void geometryRangeApplyIsSetOnTheEventThread() throws Exception {
		SetGeometryRangeDialog d = new SetGeometryRangeDialog(run.frame, doc);
		assertArrayEquals(new int[] {2, 0}, enabledOnTheEventThread(ClusterRun.button(d.getContentPane(), "Apply")));
	}

	/** Edit SEGY Traces sorting by x: Apply is given back on the event thread at the run's end. */
	@Test
	public void editSegyTracesEndsOnTheEventThread() throws Exception {
		SortDatabaseSegyDialog d = new SortDatabaseSegyDialog(run.frame, doc);
		ClusterRun.find(d.getContentPane(), FilePanel.class).setFileName(new File(run.getRoot(), "sorted.sgy").getPath());
		ClusterRun.button(d.getContentPane(), " Sort SEGY By :").setSelected(true);
		assertArrayEquals(new int[] {2, 0}, enabledOnTheEventThread(ClusterRun.button(d.getContentPane(), "Apply")));
	}

	/** Import ASCII File into an SPS column: the table takes the column on the event thread, not the import's. */
	@Test
	public void asciiColumnIsImportedOnTheEventThread() throws Exception {
		XpsSpsBuildFrame.xsrAsciiFileName = run.write("col.txt", "1 10\n2 20\n").getPath();
		XpsSpsBuildFrame.xsrAsciiFileHeaderLine = 0;
		DataFileTable model = new DataFileTable(1);
		ImportAsciiFile2Dialog d = new ImportAsciiFile2Dialog(run.frame, model, 1, "Line");
		// The fourth row of the form holds the column index field.
		ClusterRun.find((JPanel) d.getContentPane().getComponent(3), JTextField.class).setText("2");
		int[] n = new int[2];
		model.addTableModelListener(e -> n[SwingUtilities.isEventDispatchThread() ? 0 : 1]++);
		SwingUtilities.invokeAndWait(ClusterRun.button(d.getContentPane(), "Apply")::doClick);
		for (int i = 0; i < 100 && n[0] + n[1] < 3; i++)
			Thread.sleep(100);
		assertArrayEquals(new int[] {3, 0}, n);
		assertEquals("20", model.getValueAt(1, 1).toString().trim());
	}

	/**
	 * Clicks apply on the event thread and waits until it has been turned off and on again; how
	 * many of those two changes came on the event thread and how many off it.
	 */
	private static int[] enabledOnTheEventThread(AbstractButton apply) throws Exception {
		int[] n = new int[2];
		apply.addPropertyChangeListener("enabled", e -> n[SwingUtilities.isEventDispatchThread() ? 0 : 1]++);
		SwingUtilities.invokeAndWait(apply::doClick);
		for (int i = 0; i < 300 && n[0] + n[1] < 2; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? ClusterRun.find(w, JOptionPane.class) : null;
				if (p != null) SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
			}
			Thread.sleep(100);
		}
		return n;
	}

	/** Build Project Index with Trace Editing, sorting by receiver y: each exported trace keeps its receiver x. */
	@Test
	public void sortedExportKeepsTheReceiverX() throws Exception {
		File out = new File(run.getRoot(), "edited.sgy");
		new DoTraceEditThenExport(doc, new StatusBar()).doJobs(out.getPath(), false, false, false, false, true, 1, 2, true, false, 1, false, false);

		RandomAccessFile f = new RandomAccessFile(out, "r");
		for (int i = 0; i < 12; i++) {
			f.seek(3600 + 280L * i + 12);
			int station = f.readInt() - 20101;
			f.seek(3600 + 280L * i + 80);
			assertEquals("trace " + i, RX[station] * 100, f.readInt()); // scaler -100
		}
		f.close();
	}

	/** Build Project Index writes the killed (code 2) and reversed (code 9) traces to the picker edit file. */
	@Test
	public void buildKeepsKillAndReverseFlags() throws Exception {
		GeomTraceData[] t = doc.loadTraces2(0, 5);
		t[2].identificationCode = 2;
		t[4].identificationCode = 9;
		doc.saveTraces2(t, 0, 5);
		BuildProjectFromDatabase b = new BuildProjectFromDatabase(run.frame, doc);
		b.addStatusListener(new StatusBar());
		b.addPropertyChangeListener(e -> { });
		b.createNewProject(false, false, 1, null, false, false);
		assertEquals("Building project index has been finished.", ClusterRun.message(60));

		DataInputStream in = new DataInputStream(new FileInputStream(new File(run.getRoot(), "line_picker.edit")));
		int[] edit = new int[9];
		for (int i = 0; i < edit.length; i++)
			edit[i] = in.readInt();
		in.close();
		assertArrayEquals(new int[] {1, 10101, 2, 20103, 1, 0, 20105, 0, 1}, edit); // groups, shot, count, (receiver, kill, reverse)...
	}

	/** The multi-SEGY summary of a project without its .rec file: the traces' receivers are in no loaded file. */
	@Test
	public void multiSegySummaryOfAProjectWithoutReceivers() throws Exception {
		assertTrue(new File(run.getRoot(), "line.rec").delete());
		MultiSegyInformationDialog[] d = new MultiSegyInformationDialog[1];
		Thread t = new Thread(() -> d[0] = new MultiSegyInformationDialog(run.frame, new StatusBar(),
				new ArrayList<>(Arrays.asList(doc.projectFileName))));
		t.start();
		ClusterRun.answer(t);
		assertTrue("the summary failed", d[0].isDisplayable());
		assertEquals("Receiver ID :  Unique", ((JLabel) d[0].getContentPane().getComponent(18)).getText());
	}

	/** Kill tool: press and release on either half of a trace take that trace, trace 1 too. */
	@Test
	public void killAndStatusBarTakeTheTraceUnderTheMouse() throws Exception {
		GeomButtons buttons = new GeomButtons(null);
		JPanel tools = buttons.getSegyButtons();
		StatusBar bar = new StatusBar();
		PlotParameters pp = new PlotParameters(doc.projectFileName);
		pp.seTraceWindowSize(6, 10, 0.004f, 400, 300);
		Constructor<?> c = Class.forName("com.torvatec.geom.GeomSegyPlot").getDeclaredConstructors()[0]; // package-private
		c.setAccessible(true);
		JPanel plot = (JPanel) c.newInstance(run.frame, doc, bar, buttons, pp, 400, 300);
		Class<?> l = Class.forName("com.torvatec.geom.GeomSegyPlot$Listener");
		Method add = c.getDeclaringClass().getMethod("addListener", l);
		add.setAccessible(true);
		add.invoke(plot, Proxy.newProxyInstance(l.getClassLoader(), new Class<?>[] {l}, (p, m, a) -> null));
		SwingUtilities.invokeAndWait(() -> {
			run.frame.add(plot);
			run.frame.pack();
			run.frame.setVisible(true);
			ClusterRun.find(tools, JToggleButton.class).doClick(); // Kill(left) / Reverse(middle) / Undo(right) Trace
		});
		cgSeismicView view = ClusterRun.find(plot, cgSeismicView.class);
		JLabel text = (JLabel) bar.getComponent(0);
		for (double x : new double[] {0.7, 1, 1.3, 3.7, 4, 4.3, 5.7, 6.3}) {
			mouse(view, MouseEvent.MOUSE_MOVED, x, 0, MouseEvent.NOBUTTON);
			assertEquals(text.getText(), "Trace " + Math.round(x), text.getText().trim().split("\\s{4}")[0]);
		}
		mouse(view, MouseEvent.MOUSE_PRESSED, 0.7, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1); // left half of 1
		mouse(view, MouseEvent.MOUSE_RELEASED, 2.3, 0, MouseEvent.BUTTON1); // right half of 2
		mouse(view, MouseEvent.MOUSE_PRESSED, 3.3, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1); // right half of 3
		mouse(view, MouseEvent.MOUSE_RELEASED, 4.7, 0, MouseEvent.BUTTON1); // left half of 5
		int[] codes = new int[6];
		for (int i = 0; i < 6; i++)
			codes[i] = doc.getTrace(i).identificationCode;
		assertArrayEquals(new int[] {2, 2, 2, 2, 2, 1}, codes); // 1-2 and 3-5 dead, 6 live
	}

	/** A mouse event on the plot at model position (x, 0.02 s); trace k is centred on x = k. */
	private static void mouse(cgSeismicView view, int id, double x, int mask, int button) throws Exception {
		Point2D p = view.getTransformation().transform(new Point2D.Double(x, 0.02), null);
		java.awt.Point v = view.getViewPosition();
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask,
				(int) Math.round(p.getX()) - v.x, (int) Math.round(p.getY()) - v.y, 1, false, button)));
	}
}
