package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Poor-pick lines drawn in TTIME's single-shot view: each line is a polygon of left clicks closed
 * by a right click, and Delete with no line in progress reopens the last saved line of the shot.
 */
public class PickLineEditTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	private static void press(TravelTimePlot plot, int x, int y, int button) {
		plot.mousePressed(new MouseEvent(plot._plotView, MouseEvent.MOUSE_PRESSED, 0, button, x, y, 1, false));
	}

	/** Two lines on shot 101; Delete reopens the second and keeps the first saved. */
	@Test
	public void deleteReopensOnlyTheLastLine() throws Exception {
		TravelTimeFrame f = TwoLayerLine.ttime(dir.newFolder("ttime"), TwoLayerLine.write(dir.getRoot(), "line.tt", 0));
		final TravelTimeView view = ((TravelTimeApp) f.getApp()).view;
		SwingUtilities.invokeAndWait(() -> {
			view.mtoolBar.getSingleButton().doClick();
			TravelTimePlot plot = view.plotContainer;
			for (int line = 0; line < 2; line++) {
				press(plot, 50 + 100 * line, 50, InputEvent.BUTTON1_MASK);
				press(plot, 100 + 100 * line, 50, InputEvent.BUTTON1_MASK);
				press(plot, 100 + 100 * line, 100, InputEvent.BUTTON1_MASK);
				press(plot, 0, 0, InputEvent.BUTTON3_MASK);
			}
			plot.keyPressed(new KeyEvent(plot, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		f.mainFrame.dispose();
		assertEquals(1, view.doc.removeLineSet.size());
		assertEquals(3, view.points.size());
	}

	/** A line closed, a second begun: Delete takes back the second's last segment, not the first's. */
	@Test
	public void deleteTakesBackTheLineInProgress() throws Exception {
		TravelTimeFrame f = TwoLayerLine.ttime(dir.newFolder("ttime"), TwoLayerLine.write(dir.getRoot(), "line.tt", 0));
		TravelTimeView view = ((TravelTimeApp) f.getApp()).view;
		SwingUtilities.invokeAndWait(() -> view.mtoolBar.getSingleButton().doClick());
		TravelTimePlot plot = view.plotContainer;
		SwingUtilities.invokeAndWait(() -> {
			for (int[] xy : new int[][] {{50, 50}, {100, 50}, {100, 100}, {0, 0}, {150, 50}, {200, 50}})
				press(plot, xy[0], xy[1], xy[0] == 0 ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK);
		});
		java.lang.reflect.Field field = TravelTimePlot.class.getDeclaredField("lineLayer");
		field.setAccessible(true);
		cgShapeListLayer layer = (cgShapeListLayer) field.get(plot);
		java.util.List<?> shapes = layer.getShapeList();
		SwingUtilities.invokeAndWait(() -> plot.keyPressed(new KeyEvent(plot, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		f.mainFrame.dispose();
		assertEquals(shapes.subList(0, 5), layer.getShapeList());
	}
}
