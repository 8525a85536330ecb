package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.tomoplus.gridmodel.GridModelDoc;
import com.torvatec.util.DistanceUnit;

/**
 * The initial 2-D model of TTIME (GridVelocity): the 1-D model of the picks hung from the surface
 * of the .tt geometry, written as a .mdl that TTIME's model view opens.
 */
public class GridVelocityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void modelFollowsTheSurface() throws Exception {
		// the surface dips from z = 0 at x = 0 to z = 40 at x = 400
		File tt = dir.newFile("topo.tt");
		PrintWriter w = new PrintWriter(tt);
		w.println("2 1");
		w.println("1 2\n0 0\n1 100 10 0.1005\n2 200 20 0.201");
		w.println("2 2\n400 40\n3 300 30 0.1005\n4 200 20 0.201");
		w.close();
		float[] offset = {282.8427f, 1000f};
		float[] time = {TwoLayerLine.time(offset[0]), TwoLayerLine.time(offset[1])};
		String mdl = new File(dir.getRoot(), "topo.mdl").getPath();

		assertEquals(0, new GridVelocity(null).run(2, time, offset, 0, 0, 400, 200, 100, tt.getPath(), mdl, 0));

		GridModelDoc model = new GridModelDoc(mdl);
		assertEquals(5, model.getColumns());
		assertEquals(3, model.getRows());
		float[] v = model.getGrid();
		assertEquals(3000f, v[5], 1);       // x = 0, z = 100: 100 m below the surface
		assertEquals(1000f, v[6], 1);       // x = 100, z = 100: 90 m below the surface
		assertEquals(3000f, v[10], 1);
	}

	/** TTIME's model view reads out the cell under the cursor, and nothing beside the grid. */
	@Test
	public void modelViewReadsNothingBesideTheGrid() throws Exception {
		File mdl = dir.newFile("two.mdl");   // two columns of 100 m from x = 0, two rows
		PrintWriter w = new PrintWriter(mdl);
		w.println("2 2 100 0 0 1");
		w.println("1000 1500\n2000 2500");
		w.close();
		TravelTimeFrame f = TwoLayerLine.ttime(dir.newFolder("ttime"), TwoLayerLine.write(dir.getRoot(), "line.tt", 0));
		TravelTimeView view = ((TravelTimeApp) f.getApp()).view;
		JLabel status = (JLabel) view.getStatusBar().getComponent(0);
		String[] text = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			view.viewModel(mdl.getPath());
			view.modelVelocity(150, 50);
			text[0] = status.getText();
			view.modelVelocity(250, 50);   // right of the grid
			text[1] = status.getText();
			view.modelVelocity(-50, 150);  // left of the grid
			text[2] = status.getText();
		});
		f.mainFrame.dispose();
		assertEquals(" Velocity 1500.0 at (150.0 , 50.0)", text[0]);
		assertFalse(text[1], text[1].contains("250.0"));
		assertFalse(text[2], text[2].contains("-50.0"));
	}

	/** The Build Velocity Model form offers the near-offset velocity that GridVelocity takes. */
	@Test
	public void modelFormOffersNearOffsetVelocity() throws Exception {
		float[] a = {0.1f, 0.2f};
		VelocityModelDialog[] d = new VelocityModelDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new VelocityModelDialog(null, "line.tt", 2, new DistanceUnit(1),
				a, a, a, a, 1, 0, 0, 10, 0, 100, 150, 5));
		assertNotNull(ClusterRun.button(d[0].getContentPane(), "Apply Near-Offset Velocity"));
		d[0].dispose();
	}
}
