package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Opening a project whose relocation file (.loc) moves the first shot: the shot gather, with
 * more traces than the project has shots, is drawn in the picker. A Point pick made after Trace
 * and Time Interval Increase is drawn on its trace at its time.
 */
public class TimePickerPlotTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	private TimePickerFrame newProject(String prj) throws Exception {
		File sgy = run.line("line.sgy");
		TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		NewProject np = new NewProject();
		np.addStatusListener(frame.app.view);
		np.createNewProject(frame, prj, sgy.getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
		return frame;
	}

	@Test
	public void relocatedShotIsDrawn() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = newProject(prj);
		Files.write(new File(run.getRoot(), "line_relocation.loc").toPath(), Arrays.asList("1 0 0 0 30 40 0 1"));

		frame.app.open(prj, 0);

		assertSame(frame.app.view.tracesPanel, frame.app.view.plot.getParent());
	}

	@Test
	public void pickAfterZoomLiesAtItsTraceAndTime() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		cgSeismicView sv = view.plot._view;
		SwingUtilities.invokeAndWait(() -> {
			view.toolBar.zoomInhButton.doClick();
			view.toolBar.zoomInzButton.doClick();
			view.toolBar.pointPickButton.doClick();
		});

		Point2D click = sv.getTransformation().transform(new Point2D.Double(9.3, 0.33), null);
		Point v = sv.getViewPosition();
		SwingUtilities.invokeAndWait(() -> sv.dispatchEvent(new MouseEvent(sv, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, (int) click.getX() - v.x,
				(int) click.getY() - v.y, 1, false, MouseEvent.BUTTON1)));

		PickMark m = view.plot.pickMark[8];
		assertEquals(0.33, m.time, 0.005);
		Point2D drawn = view.plot._pickView.getTransformation().transform(
				new Point2D.Double(m.symbol.getAnchorX(), m.symbol.getAnchorY()), null);
		Point2D trace9 = sv.getTransformation().transform(new Point2D.Double(9, m.time), null);
		assertEquals(trace9.getX(), drawn.getX(), 1);
		assertEquals(trace9.getY(), drawn.getY(), 1);
	}
}
