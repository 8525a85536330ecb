package com.torvatec.thrustLine.pstm;

import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

/**
 * What the cluster-run tests share, as a rule on the test folder: a small line of shot gathers,
 * text velocity models, the launcher's settings (installation folder, a one-host machine list
 * under a test home, a project in the test folder), the wait for the message a run ends with, and
 * the end of the log windows the run opened.
 */
public class ClusterRun extends TemporaryFolder {
	private File root;
	private final String oldHome = System.getProperty("user.home");
	public final JFrame frame = new JFrame();

	/** Settings as the launcher makes them, with the project root/proj.prj. */
	@Override
	protected void before() throws Throwable {
		super.before();
		root = getRoot();
		String home = System.getenv("THRUSTLINE_HOME");
		Preferences.PREF_HOME = home != null ? home : new File("target/thrustline").getAbsolutePath() + "/";
		Preferences.dirName = Preferences.PREF_HOME; // the program folder is the installation folder
		File dir = new File(root, "home/.torvatec/thrustline");
		dir.mkdirs();
		PrintWriter w = new PrintWriter(new File(dir, "machines.txt"));
		w.println("localhost");
		w.close();
		System.setProperty("user.home", new File(root, "home").getPath());
		FileNameManager.getOSName();
		new FileNameManager(frame, dir.getPath() + "/");
		FileNameManager.projectName = new File(root, "proj.prj").getPath();
		new File(FileNameManager.projectName).createNewFile();
	}

	/**
	 * Six shots of 24 traces (shots 50 m apart from x = 1000, receivers 25 m apart), 4 ms, 1 s,
	 * IEEE floats; two flat reflectors at 0.3 s and 0.6 s over 2000 m/s moved out by offset.
	 */
	public File line(String name) throws Exception {
		return line(name, 6);
	}

	/** The same line with the given number of shots. */
	public File line(String name, int shots) throws Exception {
		File f = new File(root, name);
		DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		int ns = 251;
		byte[] head = new byte[3600];
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(head);
		b.putShort(3212, (short) 24).putShort(3216, (short) 4000).putShort(3220, (short) ns);
		b.putShort(3224, (short) 5).putShort(3254, (short) 1).putInt(3260, shots).putInt(3272, 250);
		b.putInt(3280, 1000 * shots);
		o.write(head);
		for (int s = 0; s < shots; s++)
			for (int r = 1; r <= 24; r++) {
				int sx = 1000 + 50 * s, gx = sx + 25 * r;
				java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(240);
				h.putInt(0, s * 24 + r).putInt(8, s + 1).putInt(12, r).putInt(36, gx - sx);
				h.putShort(70, (short) 1).putInt(72, sx).putInt(80, gx);
				h.putShort(114, (short) ns).putShort(116, (short) 4000);
				o.write(h.array());
				for (int k = 0; k < ns; k++) {
					double v = 0;
					for (double t0 : new double[] {0.3, 0.6}) {
						double a = Math.PI * 25 * (k * 0.004 - Math.hypot(t0, (gx - sx) / 2000.0));
						v += (1 - 2 * a * a) * Math.exp(-a * a);
					}
					o.writeFloat((float) v);
				}
			}
		o.close();
		return f;
	}

	/** A 2000 m/s model: header "nx nz dx dz x0 z0 unit", then nz rows of nx values. */
	public File model(String name, int nx, int nz, float dx, float dz) throws Exception {
		File f = new File(root, name);
		PrintWriter w = new PrintWriter(f);
		w.println(nx + "  " + nz + "  " + dx + "  " + dz + "  1000.0  0.0  1");
		for (int i = 0; i < nz; i++) {
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < nx; j++)
				s.append(" 2000.0");
			w.println(s);
		}
		w.close();
		return f;
	}

	/** Writes lines to a file in the test folder. */
	public File write(String name, String text) throws Exception {
		File f = new File(root, name);
		PrintWriter w = new PrintWriter(f);
		w.print(text);
		w.close();
		return f;
	}

	/**
	 * A parameter file in the layout the dialogs save and load: "$NAME", title and help tags,
	 * then "#label" and value lines, then the end tag.
	 */
	public File par(String name, String head, String end, String... labelValue) throws Exception {
		StringBuilder s = new StringBuilder(head + "\n");
		for (int i = 0; i < labelValue.length; i += 2)
			s.append('#').append(labelValue[i]).append('\n').append(labelValue[i + 1]).append('\n');
		return write(name, s + end + "\n");
	}

	/** The dialog of the given class once it shows. */
	public static Window shown(Class<?> c, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError(c.getSimpleName() + " did not show");
	}

	/**
	 * The text of the next message box other than the log viewer's warnings (shown where no
	 * terminal program is installed); the box is closed.
	 */
	public static String message(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				JOptionPane p = find(w, JOptionPane.class);
				if (p == null)
					continue;
				SwingUtilities.invokeAndWait(() -> w.dispose());
				if (!"Warning".equals(((JDialog) w).getTitle()))
					return String.valueOf(p.getMessage());
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the run did not end with a message");
	}

	/** The first component of class k in c, depth first. */
	public static <T> T find(Container c, Class<T> k) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				return k.cast(x);
			if (x instanceof Container) {
				T t = find((Container) x, k);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The first button in c with the given text, depth first. */
	public static AbstractButton button(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = button((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Runs target's own no-argument method on a thread, as its Apply does, answering each message box. */
	public static void answer(Object target, String method) throws Exception {
		java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		Thread t = new Thread(() -> {
			try {
				m.invoke(target);
			} catch (Exception e) {
			}
		});
		t.start();
		answer(t);
	}

	/** Waits for the end of thread t, answering OK to each message box shown meanwhile. */
	public static void answer(Thread t) throws Exception {
		while (t.isAlive()) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? find(w, JOptionPane.class) : null;
				if (p != null)
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
			}
			Thread.sleep(100);
		}
	}

	/** Sample index and value of the largest sample of a trace of an IEEE SEG-Y file. */
	public static float[] peak(File sgy, int trace) throws Exception {
		RandomAccessFile f = new RandomAccessFile(sgy, "r");
		f.seek(3220);
		int ns = f.readUnsignedShort();
		f.seek(3600 + trace * (240L + 4 * ns) + 240);
		int best = 0;
		float peak = 0;
		for (int k = 0; k < ns; k++) {
			float v = f.readFloat();
			if (v > peak) {
				peak = v;
				best = k;
			}
		}
		f.close();
		return new float[] {best, peak};
	}

	/** Closes the windows and the terminals that follow this run's logs; restores the home. */
	@Override
	protected void after() {
		for (Window w : Window.getWindows())
			w.dispose();
		ProcessHandle.allProcesses()
				.filter(p -> p.info().commandLine().map(c -> c.contains("tail -f " + root.getPath())).orElse(false))
				.forEach(ProcessHandle::destroy);
		System.setProperty("user.home", oldHome);
		super.after();
	}
}
