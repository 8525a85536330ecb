/*
 * Drives the rotation dialog, its P1/90 map and its data viewers from the test thread. Each window
 * is built on the event thread with invokeAndWait. Steps that open a chooser or message pane are
 * started with invokeLater, while the test thread polls Window.getWindows for that window. Private
 * state is read by reflection. The opened helper uses a container listener to record whether any
 * table was added off the event thread. Every test disposes all open windows in its finally block,
 * so the next test starts with none left over.
 */
package com.torvatec.segd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FreeCable 3C Rotation dialog as PREP opens it: the SEGD / SEGY data-type choice is shown.
 * Its viewers and the P1/90 geometry map open files of each kind.
 */
public class FreeCableRotationAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dataTypeChoiceIsShown() throws Exception {
		// The test never shows this frame; it only owns the dialog.
		JFrame frame = new JFrame();
		// A one-element array, so the lambda run on the event thread can hand the dialog back to
		// the test thread.
		FreeCableRotationApp[] d = new FreeCableRotationApp[1];
		try {
			SwingUtilities.invokeAndWait(() -> d[0] = new FreeCableRotationApp(frame));
			AbstractButton segy = ClusterRun.button(d[0].getContentPane(), "SEGY");
			assertTrue("SEGY button shown", segy != null && segy.isShowing());
		} finally {
			// Null when the constructor threw, in which case there is no dialog to dispose.
			if (d[0] != null)
				SwingUtilities.invokeAndWait(() -> d[0].dispose());
			frame.dispose();
		}
	}

	@Test
	public void allShotsOfFilesStepsThroughTheLastShotOfAFile() throws Exception {
		Vector<String> names = new Vector<String>();
		// Two files of three shots each on line L1, which p190 numbers 101 to 103.
		names.add(p190("a.p190", "L1", "L1", "L1").getPath());
		names.add(p190("b.p190", "L1", "L1", "L1").getPath());
		JDialog parent = parent();
		P190DataGeometryMap[] m = new P190DataGeometryMap[1];
		try {
			SwingUtilities.invokeAndWait(() -> m[0] = new P190DataGeometryMap(parent, names));
			JList<?> list = (JList<?>) field(m[0], "nameList");
			// A selection listener on nameList is taken as the sign that the map has finished
			// loading; this polls for up to 10 seconds.
			for (int i = 0; i < 100 && list.getListSelectionListeners().length == 0; i++) Thread.sleep(100);
			// The step-mode combo is found by its third item and switched to that item on the
			// event thread.
			for (JComboBox<?> b : all(m[0], JComboBox.class))
				if ("All Shots Of Files".equals(b.getItemAt(2)))
					SwingUtilities.invokeAndWait(() -> b.setSelectedIndex(2));
			List<String> seen = new ArrayList<String>();
			for (int k = 0; k < 3; k++) {
				// Each Next runs on the event thread, and the indices are read only after it
				// returns.
				SwingUtilities.invokeAndWait(() -> m[0].actionPerformed(new ActionEvent(m[0], 0, "nextButton")));
				seen.add(m[0].fileIndex + "/" + m[0].shotIndex);
			}
			// Starting from the first shot, Next moves to shots 1 and 2 of file 0, then past file
			// 0's last shot to shot 0 of file 1.
			assertEquals("file/shot after each Next", Arrays.asList("0/1", "0/2", "1/0"), seen);
		} finally {
			// Disposes the map, its parent and any message pane still open.
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void closingTheMapStopsAutoStepping() throws Exception {
		Vector<String> names = new Vector<String>();
		names.add(p190("a.p190", "L1", "L1").getPath());
		JDialog parent = parent();
		P190DataGeometryMap[] m = new P190DataGeometryMap[1];
		try {
			SwingUtilities.invokeAndWait(() -> m[0] = new P190DataGeometryMap(parent, names));
			JList<?> list = (JList<?>) field(m[0], "nameList");
			for (int i = 0; i < 100 && list.getListSelectionListeners().length == 0; i++) Thread.sleep(100);
			// invokeLater keeps the test thread free to find and answer the message pane that
			// starting auto stepping shows.
			SwingUtilities.invokeLater(() -> m[0].actionPerformed(new ActionEvent(m[0], 0, "autoNextButton")));
			AbstractButton ok = null;
			// Polls every 100 ms, for up to 10 seconds, for a showing window that holds a
			// JOptionPane, then takes its OK button.
			for (int i = 0; i < 100 && ok == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w.isShowing() && ClusterRun.find(w, JOptionPane.class) != null) ok = ClusterRun.button(w, "OK");
			SwingUtilities.invokeAndWait(ok::doClick);
			// The empty task runs only after the events queued by OK, so the timer state read next
			// is settled.
			SwingUtilities.invokeAndWait(() -> {});
			Timer t = (Timer) field(m[0], "timer");
			assertTrue("auto stepping runs", t.isRunning());
			// Sends WINDOW_CLOSING on the event thread, as a user closing the map would; the timer
			// must already be stopped when dispatch returns.
			SwingUtilities.invokeAndWait(() -> m[0].dispatchEvent(new WindowEvent(m[0], WindowEvent.WINDOW_CLOSING)));
			assertFalse("auto stepping stops with the map", t.isRunning());
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void p190ViewerBuildsItsTablesOnTheEventThread() throws Exception {
		File f = p190("a.p190", "L1", "L1", "L1");
		JDialog parent = parent();
		P190DataViewer[] v = new P190DataViewer[1];
		try {
			SwingUtilities.invokeAndWait(() -> v[0] = new P190DataViewer(parent, new P190DataDoc()));
			// off[0] ends true if any component was added to generalHolder off the event thread.
			boolean[] off = opened(v[0], "generalHolder", "Open File", f);
			assertTrue("tables shown", ((Container) field(v[0], "generalHolder")).getComponentCount() > 0);
			assertTrue("viewer takes input again", v[0].isEnabled());
			assertTrue("tables built on the event thread", !off[0]);
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void p190ViewerShowsTheReceiversOfASourceSharingItsPointNumber() throws Exception {
		// Lines L1 and L2 each start their numbering at 101, so both sources share point number
		// 101.
		File f = p190("a.p190", "L1", "L2");
		JDialog parent = parent();
		P190DataViewer[] v = new P190DataViewer[1];
		try {
			SwingUtilities.invokeAndWait(() -> v[0] = new P190DataViewer(parent, new P190DataDoc()));
			opened(v[0], "generalHolder", "Open File", f);
			JTable sources = (JTable) field(v[0], "sourcesTable");
			// A single click at y = one row height + 5 falls in the second row of the sources
			// table.
			SwingUtilities.invokeAndWait(() -> sources.dispatchEvent(new MouseEvent(sources, MouseEvent.MOUSE_CLICKED,
					0, 0, 5, sources.getRowHeight() + 5, 1, false)));
			assertEquals("The Receivers of Source Index 2", ((JLabel) field(v[0], "receiversLabel")).getText());
			// This is column 1 of the second source's first receiver: p190 gives 900 + 50 * 1 =
			// 950.
			assertEquals("950.0", ((JTable) field(v[0], "receiversTable")).getValueAt(0, 1));
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void segdViewerBuildsItsTablesOnTheEventThread() throws Exception {
		// Reuses the SEG-D record that SEGD2SEGYFastTest builds.
		File f = SEGD2SEGYFastTest.record(tmp);
		JDialog parent = parent();
		SegdDataViewer[] v = new SegdDataViewer[1];
		try {
			SwingUtilities.invokeAndWait(() -> v[0] = new SegdDataViewer(parent));
			boolean[] off = opened(v[0], "panel1", "Open File", f);
			assertTrue("Open File enabled again", item(v[0], "Open File").isEnabled());
			assertTrue("tables built on the event thread", !off[0]);
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void tiltViewerBuildsItsTablesOnTheEventThread() throws Exception {
		// An 80-byte file written little-endian, unlike the big-endian ByteBuffer default used for
		// the other files here.
		ByteBuffer b = ByteBuffer.allocate(44 + 24 + 12).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(36, 1).putInt(40, 1).putInt(44, 7).putFloat(68, 1f).putFloat(72, 2f).putFloat(76, 3f);
		File f = tmp.newFile("a.tilt");
		Files.write(f.toPath(), b.array());
		JDialog parent = parent();
		TiltDataViewer[] v = new TiltDataViewer[1];
		try {
			SwingUtilities.invokeAndWait(() -> v[0] = new TiltDataViewer(parent));
			boolean[] off = opened(v[0], "panel1", "Open File", f);
			assertTrue("Open File enabled again", item(v[0], "Open File").isEnabled());
			assertTrue("tables built on the event thread", !off[0]);
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	/**
	 * Opens f through the viewer's menu item and waits until the panel holds the new table and
	 * the item takes input again; true in the result when the panel was changed off the event
	 * thread.
	 */
	private static boolean[] opened(JDialog v, String panel, String open, File f) throws Exception {
		Container p = (Container) field(v, panel);
		boolean[] off = new boolean[1];
		// Registered before the click, so every table added while the file opens is seen; the |=
		// keeps even one off-thread add recorded.
		p.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				off[0] |= !SwingUtilities.isEventDispatchThread();
			}
		});
		// invokeLater keeps the test thread free to find the file chooser that the item opens.
		SwingUtilities.invokeLater(() -> item(v, open).doClick());
		JFileChooser c = null;
		// Waits up to 20 seconds for a showing window that contains a JFileChooser.
		for (int i = 0; i < 200 && c == null; i++) {
			for (Window w : Window.getWindows())
				if (c == null && w.isShowing()) c = ClusterRun.find(w, JFileChooser.class);
			Thread.sleep(100);
		}
		// A final copy of c is needed because c is reassigned, and a lambda can only capture an
		// effectively final variable.
		JFileChooser chooser = c;
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// Waits up to 10 seconds until the panel holds a component and both the viewer and its
		// menu item are enabled again.
		for (int i = 0; i < 100 && (p.getComponentCount() == 0 || !v.isEnabled() || !item(v, open).isEnabled()); i++)
			Thread.sleep(100);
		// Flushes events still queued on the event thread before the flag is returned.
		SwingUtilities.invokeAndWait(() -> {});
		return off;
	}

	/** A displayable dialog to open a viewer from, so that the viewer takes its font. */
	private static JDialog parent() throws Exception {
		JDialog[] d = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// pack makes the dialog displayable without showing it.
			d[0] = new JDialog();
			d[0].pack();
		});
		return d[0];
	}

	private static JMenuItem item(JDialog v, String text) {
		// Only the first menu of the bar is searched, and null is returned when no item has the
		// text. getItem gives null for a separator, hence the null check.
		for (int i = 0; i < v.getJMenuBar().getMenu(0).getItemCount(); i++) {
			JMenuItem m = v.getJMenuBar().getMenu(0).getItem(i);
			if (m != null && text.equals(m.getText())) return m;
		}
		return null;
	}

	/**
	 * A P1/90 file of one shot per given line name, each with two receivers; the shots of a line
	 * are numbered from 101.
	 */
	private File p190(String name, String... lines) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			// The shot number is 101 plus the count of earlier entries with the same line: L1, L1,
			// L1 gives 101, 102, 103, while L1, L2 gives 101, 101.
			int id = 101 + (int) Arrays.stream(lines, 0, i).filter(lines[i]::equals).count();
			// Places the source at x 1000 + 50i, y 2000.
			s.append(String.format("S%-12s      %6d%21s%9.1f%9.1f%6.1f%n", lines[i], id, "", 1000f + 50 * i, 2000f, 5f));
			// Places receivers 1 and 2 at x 900 + 50i and 1100 + 50i, both at y 2100.
			s.append(String.format("R%4d%9.1f%9.1f%4.1f%4d%9.1f%9.1f%4.1f%n", 1, 900f + 50 * i, 2100f, 1f, 2, 1100f + 50 * i, 2100f, 1f));
		}
		File f = tmp.newFile(name);
		Files.write(f.toPath(), s.toString().getBytes());
		return f;
	}

	private static <T> List<T> all(Container c, Class<T> k) {
		List<T> l = new ArrayList<T>();
		// Walks depth-first into every nested container, so components inside any panel are
		// collected.
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) l.add(k.cast(x));
			if (x instanceof Container) l.addAll(all((Container) x, k));
		}
		return l;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not at its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
