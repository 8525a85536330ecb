package com.torvatec.tomoplus.StackEditPicks;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.tomoplus.timepicker.PlotParameters;

import org.junit.Test;

/**
 * The threshold count that Edit Picks reports: correction times beyond plus or minus the
 * threshold (ms), traces without a time (-1000) left out.
 */
public class StackEditPicksPlotTest {
	@Test
	public void countsCorrectionTimesBeyondThreshold() {
		int n = 6, ns = 50;
		float[][] traces = new float[n][ns];
		float[] times = {0.001f, -0.006f, 0.0052f, -1000f, 0.004f, -0.0049f};
		StackEditPicksPlot plot = new StackEditPicksPlot(null, traces, n, ns, 0.002f, 0.05f,
				new PlotParameters(null), new StatusBar(), "Shot Stack", 0, 11);
		plot.updateTime(times, n);

		assertEquals(2, plot.setThresholdLine(5f));
		assertEquals(0, plot.setThresholdLine(0f));
		plot.dispose();
	}
}
