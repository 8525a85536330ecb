package com.torvatec.tomoplus.StackEditPicks;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.timepicker.PlotParameters;
import com.torvatec.util.Preferences;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Plot of the stacked (or gathered) traces of Edit Picks from Stacking Traces, with the
 * correction time of each trace. The traces are windowed around the pick, so the time axis runs
 * from -t0 to the end of the window and 0 is the pick. Each correction time is drawn as a dot with
 * a bar from the pick to it, and the threshold as two lines at plus and minus the threshold.
 * <p>
 * Type codes: 11/12/13 shot stacks, 21/22/23 receiver stacks, 101 one shot gather (CSG), 102 one
 * receiver gather (CRG). A plot with a listener is editable: a left click on a trace moves its
 * correction time there and reports it to the dialog (setPick). Gathers (101, 102) get previous /
 * next buttons and a field to go to a shot or receiver ID.
 */
public class StackEditPicksPlot extends JPanel implements MouseListener, MouseMotionListener {

	/**
	 * Moves between gathers: step is -1 or +1, id is a shot or receiver ID (-9999 when the entry
	 * is not a number); type is the plot's type.
	 */
	public interface PlotListener {
		void nextGather(int step, int type);
		void gotoGather(int id, int type);
	}

	private StackEditPicksDialog dialog;
	private float[][] traces;
	private int numTrace;
	private int sampleNum;
	private float dt;
	private float t0Sec;
	private PlotParameters plotParameters;
	private StatusBar statusBar;
	private String title;
	private float threshold;
	private int type;

	private PlotListener listener;
	/** correction times (s) of the traces, null when none are shown */
	private float[] times;
	private int nTime;

	private cgSeismicPipeline _pipeline;
	private cgSeismicView _view;
	private cgSeismicPlot _plot;
	private cgSeismicTransformation _transformation;
	private cgTraceNormalization _normProcess;
	private PickView _pickView;
	private PickView _upperLine, _lowerLine;

	JButton prevButton, nextButton;
	private JTextField sequenceField;
	private JTextField thresholdField;

	public StackEditPicksPlot(StackEditPicksDialog dialog, float[][] traces, int numTrace, int sampleNum, float dt,
			float t0Sec, PlotParameters p, StatusBar sb, String title, float threshold, int type) {
		this.dialog = dialog;
		this.traces = traces;
		this.numTrace = numTrace;
		this.sampleNum = sampleNum;
		this.dt = dt;
		this.t0Sec = t0Sec;
		this.plotParameters = p;
		this.statusBar = sb;
		this.title = title;
		this.threshold = threshold;
		this.type = type;

		setLayout(new BorderLayout());
		setButton();
		setSegy();
	}

	public void AddListener(PlotListener l) {
		listener = l;
		thresholdField.setEnabled(true);
	}

	private boolean isGather() {
		return type == 101 || type == 102;
	}

	private void setSegy() {
		try {
			cgMemoryDataSource ds = new cgMemoryDataSource(numTrace, sampleNum, 0);
			ds.setSampleRate(dt);
			// the window starts t0 before the pick, so the pick is at time 0
			ds.setStartValue(-t0Sec);
			for (int i = 0; i < numTrace; i++) {
				float[] dst = new float[sampleNum];
				System.arraycopy(traces[i], 0, dst, 0, sampleNum);
				ds.getTraceData(i).setSamples(dst);
			}
			cgMemoryReader reader = new cgMemoryReader(ds);

			cgTraceAGC agcProcess = new cgTraceAGC();
			agcProcess.applyAGC(plotParameters.agc_apply);
			agcProcess.setUnits(plotParameters.agc_units);
			agcProcess.setWindowLength(plotParameters.agc_length);

			cgTraceRasterizer rasterizer = new cgTraceRasterizer();
			rasterizer.setPlotType(plotParameters.rasterizer_plotType);
			rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
			if (plotParameters.colorMap != null) {
				rasterizer.setColorMap((cgColorMap) plotParameters.colorMap.clone());
			}

			_normProcess = new cgTraceNormalization();
			_normProcess.setNormalizationMode(plotParameters.normalization_type);
			_normProcess.setScale(plotParameters.normalization_scale);
			_normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
					plotParameters.normalization_maxLimit);

			_pipeline = new cgSeismicPipeline(reader);
			_pipeline.setName("Control Panel");
			_pipeline.setTraceAGC(agcProcess);
			_pipeline.setTraceNormalization(_normProcess);
			_pipeline.setTraceRasterizer(rasterizer);
			_pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);

			_view = new cgSeismicView(_pipeline);
			_view.getMainView().setCacheMode(2);
			_view.addMouseListener(this);
			_view.addMouseMotionListener(this);
			_view.setPopupMenuEnabled(false);

			_upperLine = new PickView();
			_view.addSeismicViewListener(_upperLine);
			_view.add(_upperLine);
			_lowerLine = new PickView();
			_view.addSeismicViewListener(_lowerLine);
			_view.add(_lowerLine);
			_pickView = new PickView();
			_view.addSeismicViewListener(_pickView);
			_view.add(_pickView);
			_view.moveViewToTop(_pickView);

			Frame frame = JOptionPane.getFrameForComponent(dialog);
			cgSeismicEditor editor = _view.getPipelineEditor(_pipeline);
			_view.setPipelineEditor(_pipeline, new cgSeismicEditor(frame, editor.getBuilder()));

			_transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch, 0,
					_pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
					plotParameters.transformation_inchesPerSecond, 2,
					_pipeline.getSeismicReader().getMetaData().getSampleRate());
			_view.setTransformation(_transformation);

			_plot = new cgSeismicPlot(_view, 7, 5);
			_plot.removeAllTraceAxes();
			_plot.addTraceAxis("TRACE#", 4, true);
			_plot.setSampleGridLine(false);
			_plot.updateSampleAxes();
			_plot.updateTraceAxes();
			_plot.setTopLabel(title);
			_plot.updateMiscAnnotation();
			add(_plot, BorderLayout.CENTER);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(dialog, "Error: To Create Seismic Plot\n" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private JButton getButton(String iconName, String text, String toolTip) {
		ImageIcon icon = Preferences.getResourceImageIcon(iconName);
		JButton button = (icon == null) ? new JButton(text) : new JButton(icon);
		button.setToolTipText(toolTip);
		if (icon != null) {
			Dimension dimension = new Dimension(25, 25);
			button.setPreferredSize(dimension);
			button.setMinimumSize(dimension);
		}
		return button;
	}

	private void setButton() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JButton controlButton = getButton("tomoplus.icon.segydp", "Control", "Trace Control");
		controlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_view == null) return;
				cgSeismicEditor editor = _view.getPipelineEditor(0);
				editor.setSize(300, 500);
				WindowUtil.show(dialog, editor);
			}
		});
		panel.add(controlButton);

		String[][] zoomButtons = {
				{"tomoplus.icon.traceincrease", "T+", "Trace Interval Increase"},
				{"tomoplus.icon.tracedecrease", "T-", "Trace Interval Decrease"},
				{"tomoplus.icon.timeincrease", "Z+", "Time Interval Increase"},
				{"tomoplus.icon.timedecrease", "Z-", "Time Interval Decrease"},
				{"tomoplus.icon.ampup", "A+", "Trace Amplitude Increase"},
				{"tomoplus.icon.ampdown", "A-", "Trace Amplitude Decrease"}};
		for (int k = 0; k < zoomButtons.length; k++) {
			final int zoomType = k + 1;
			JButton button = getButton(zoomButtons[k][0], zoomButtons[k][1], zoomButtons[k][2]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					zoom(zoomType);
				}
			});
			panel.add(button);
		}

		prevButton = getButton("tomoplus.icon.prev", "Prev", isGather() ? "Previous Gather" : "Previous");
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null) listener.nextGather(-1, type);
			}
		});
		nextButton = getButton("tomoplus.icon.next", "Next", isGather() ? "Next Gather" : "Next");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null) listener.nextGather(1, type);
			}
		});
		sequenceField = new JTextField(6);
		sequenceField.setToolTipText(type == 102 ? "Go To Receiver ID" : "Go To Shot ID");
		sequenceField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int id = -9999;
				try {
					id = Integer.parseInt(sequenceField.getText().trim());
				} catch (NumberFormatException ex) {
				}
				if (listener != null) listener.gotoGather(id, type);
			}
		});
		if (isGather()) {
			panel.add(prevButton);
			panel.add(new JLabel(type == 102 ? " Receiver ID:" : " Shot ID:"));
			panel.add(sequenceField);
			panel.add(nextButton);
		}

		// The threshold is edited on the plots that can be edited, that is those with a listener.
		thresholdField = new JTextField(String.valueOf(threshold), 6);
		thresholdField.setToolTipText("Correction times beyond plus or minus this value are counted");
		thresholdField.setEnabled(false);
		thresholdField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float f;
				try {
					f = Float.parseFloat(thresholdField.getText().trim());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(dialog, "Threshold must be a number", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int num = setThresholdLine(f);
				dialog.setThreshold(f, num, nTime);
			}
		});
		panel.add(new JLabel(" Threshold (ms):"));
		panel.add(thresholdField);

		add(panel, BorderLayout.NORTH);
	}

	/**
	 * 1/2 trace interval up/down, 3/4 time interval up/down, 5/6 amplitude up/down. The scales are
	 * kept in the plot parameters, so the next plot built from them keeps them.
	 */
	private void zoom(int zoomType) {
		if (_plot == null) return;
		if (zoomType == 1) plotParameters.transformation_tracesPerInch *= 0.8f;
		else if (zoomType == 2) plotParameters.transformation_tracesPerInch *= 1.25f;
		else if (zoomType == 3) plotParameters.transformation_inchesPerSecond *= 1.25f;
		else if (zoomType == 4) plotParameters.transformation_inchesPerSecond *= 0.8f;
		else if (zoomType == 5) plotParameters.normalization_scale *= 1.25f;
		else if (zoomType == 6) plotParameters.normalization_scale *= 0.8f;

		_transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
		_transformation.setSampleScale(plotParameters.transformation_inchesPerSecond);
		_normProcess.setScale(plotParameters.normalization_scale);
		_plot.invalidate();
		_plot.validate();
		_plot.repaint();
	}

	private static boolean hasTime(float t) {
		// -1000 marks a trace without a time (StackEditPicksDoc.calculateTime)
		return t > -1000f;
	}

	/**
	 * Shows the correction times (s) of the first n traces; null shows none.
	 */
	public void updateTime(float[] times, int n) {
		this.times = times;
		this.nTime = n;
		if (_pickView == null) return;
		_pickView.clear();
		_pickView.clearTraceLine();
		if (times != null) {
			for (int i = 0; i < n; i++) {
				if (!hasTime(times[i])) continue;
				_pickView.addMark(i, times[i]);
				_pickView.addTraceLine(i, times[i]);
			}
		}
		_pickView.addTraceLine();
	}

	/**
	 * Draws the threshold (ms) as lines at plus and minus the threshold and returns how many
	 * correction times lie beyond it. A threshold of 0 or less draws no lines.
	 */
	public int setThresholdLine(float f) {
		threshold = f;
		thresholdField.setText(String.valueOf(f));
		int num = 0;
		if (times != null && f > 0) {
			for (int i = 0; i < nTime; i++) {
				if (hasTime(times[i]) && Math.abs(times[i]) * 1000f > f) num++;
			}
		}
		if (_upperLine == null) return num;
		_upperLine.removeLine();
		_lowerLine.removeLine();
		if (f > 0) {
			float t = f / 1000f;
			_upperLine.setLine(0.5f, -t, numTrace + 0.5f, -t);
			_lowerLine.setLine(0.5f, t, numTrace + 0.5f, t);
		}
		_upperLine.repaint();
		_lowerLine.repaint();
		return num;
	}

	public void setSequenceText(int id) {
		sequenceField.setText(Integer.toString(id));
	}

	public void dispose() {
		if (_pickView != null) _pickView.dispose();
		if (_upperLine != null) _upperLine.dispose();
		if (_lowerLine != null) _lowerLine.dispose();
		_pickView = null;
		_upperLine = null;
		_lowerLine = null;
		_plot = null;
		_view = null;
		_pipeline = null;
		_transformation = null;
		_normProcess = null;
		listener = null;
		traces = null;
		times = null;
	}

	/** Trace index (0-based) and time (s) under the mouse, or null outside the traces. */
	private Point2D.Double getTraceTime(MouseEvent e) {
		if (_view == null) return null;
		Point2D.Double model = _view.screenToModel(e.getX(), e.getY());
		if (model == null) return null;
		int i = ((int) model.getX()) - 1;
		if (i < 0 || i >= numTrace) return null;
		return new Point2D.Double(i, model.getY());
	}

	public void mousePressed(MouseEvent e) {
		if (listener == null || times == null || !SwingUtilities.isLeftMouseButton(e)) return;
		Point2D.Double p = getTraceTime(e);
		if (p == null) return;
		int i = (int) p.x;
		if (i >= nTime || !hasTime(times[i])) return;
		float t = (float) p.y;
		times[i] = t;
		updateTime(times, nTime);
		setThresholdLine(threshold);
		dialog.setPick(i, t, type);
	}

	public void mouseMoved(MouseEvent e) {
		Point2D.Double p = getTraceTime(e);
		if (p == null || statusBar == null) return;
		int i = (int) p.x;
		float t = (float) p.y;
		int ip = Math.round((t + t0Sec) / dt);
		String info = " Trace=" + (i + 1) + "    Time=" + Math.round(t * 10000f) / 10f + " ms";
		if (ip >= 0 && ip < sampleNum) info += "    Amplitude=" + traces[i][ip];
		if (times != null && i < nTime && hasTime(times[i]))
			info += "    Correction=" + Math.round(times[i] * 10000f) / 10f + " ms";
		statusBar.setText(info);
	}

	public void mouseExited(MouseEvent e) {
		if (statusBar != null) statusBar.setText("  ");
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
