package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.prep.NewProject;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Statics ▸ Stack Power on gathers indexed by PREP: the initial stack, the sorts to receiver and
 * shot gathers and an iteration of shot and receiver statics run on the cluster, each stage
 * reading the gather index of the one before, and the run ends with the statics of every shot;
 * the last pass, FXCADZOW over the stack as one gather, keeps every stack trace.
 */
public class StackPowerClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	/** The components of class c in c's layout order. */
	private static <T> List<T> all(Container c, Class<T> k, List<T> out) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				out.add(k.cast(x));
			else if (x instanceof Container)
				all((Container) x, k, out);
		}
		return out;
	}

	@Test
	public void staticsIterationRunsOnTheSortedGathers() throws Exception {
		File in = run.line("proj_cmp.sgy");
		RandomAccessFile cmp = new RandomAccessFile(in, "rw");
		for (int t = 0; t < 144; t++) {   // CDP numbers (byte 21) and x (byte 181) of the midpoints
			cmp.seek(3600 + t * (240 + 4 * 251) + 20);
			cmp.writeInt(4 * (t / 24) + t % 24 + 1);
			cmp.seek(3600 + t * (240 + 4 * 251) + 180);
			cmp.writeInt((int) (1000 + 12.5 * (4 * (t / 24) + t % 24 + 1)));
		}
		cmp.close();
		String base = in.getPath().replace(".sgy", "");
		NewProject index = new NewProject(in.getPath(), null, base + ".shot", base + ".rec", base + ".trace");
		index.addListener(new StatusBar());
		assertTrue(index.createIndexFile());
		File sts = new File(run.getRoot(), "proj_sp.sts");
		StackPowerDialog[] d = new StackPowerDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new StackPowerDialog(run.frame);
			List<FilePanel> files = all(d[0].getContentPane(), FilePanel.class, new ArrayList<>());
			List<Field> fields = all(d[0].getContentPane(), Field.class, new ArrayList<>());
			files.get(0).setFileName(in.getPath());
			files.get(1).setFileName(sts.getPath());
			files.get(3).setFileName(run.getRoot().getPath());
			String[] values = {"200", "700", "1", "12", "10", "1"};
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			files.get(2).setFileName(new File(run.getRoot(), "proj_sp.3dttb").getPath());
			d[0].setVisible(true);
			all(d[0].getContentPane(), AbstractButton.class, new ArrayList<>()).stream()
					.filter(b -> "Apply".equals(b.getText())).findFirst().get().doClick();
		});

		// the stack files are removed once the completion message is closed
		JLabel status = ClusterRun.find(ClusterRun.find(d[0].getContentPane(), StatusBar.class), JLabel.class);
		for (int i = 0; i < 2400 && !" Complete".equals(status.getText()); i++)
			Thread.sleep(100);
		assertEquals(new File(base + "_stackpower_stack_fxcadzow.sgy").length(),
				new File(base + "_stackpower_stack.sgy").length());
		assertEquals("2D Stack Power Residual has completed.", ClusterRun.message(240));
		Statics2DFile f = new Statics2DFile(sts, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(6, f.data1.length);
	}
}
