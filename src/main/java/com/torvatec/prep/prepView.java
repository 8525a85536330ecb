/*
 * Builds the Swing view of the prep module. It has a process-step panel on top, a seismogram plot
 * in the center and an optional right-hand QC column holding average-spectrum,
 * time-variant-spectrum and autocorrelation plots. Moving to another gather or process step
 * updates the document's gather index or the ProcessType step, clears cached step data and calls
 * runPlot. runPlot posts a PlotTask that gets the step's traces (held, cached or computed through
 * ProcessFunction), then redraws the plot, the header label and the QC plots. initPLot must run
 * before loadPar, because loadPar passes the plotParameters that initPLot creates. dispose nulls
 * the shared fields doc, processType and plot.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.TomoLogoPanel;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Registers with ProcessFunction in loadPar, is handed to the ProcessType it creates, reports
 * progress through the status bar and takes Backspace/Delete key presses for the plot's pick
 * points.
 */
public class prepView extends DocumentView implements StatusListener,
		KeyListener, ProcessFunction.Listener, ProcessType.Listener {
	// pickflag
	public final static int NO_PICK = 0;
	/**
	 * These are the values of pickType. Tracer_PICK is set by setTrackerPickParameters.
	 * Select_QC_Data is set by setSelectTraceData(true) and makes PlotTask skip the three spectrum
	 * plots.
	 */
	public final static int LINE_PICK = 1;
	public final static int Tracer_PICK = 11;// Picking
	public final static int Select_QC_Data = 12;

	/**
	 * Starts as LINE_PICK, and setSelectTraceData(false) restores it.
	 */
	public int pickType = LINE_PICK;
	/**
	 * updateColor overwrites this value, passes it to the plots and saves it into the color plot
	 * parameters.
	 */
	public int colorModel = 2;
	public int scrollType = 0;

	public prepApp app;
	public prepDoc doc;
	public prepPlot plot;
	public ProcessFunction processFunction;
	public ProcessType processType;
	public PlotParameters plotParameters;
	private JLabel tracesLabel;
	private JPanel mainPanel;
	private JPanel tracesPanel;
	private JPanel displayPanel;
	public AverageSpecPlot _asPlot;
	public TVariantSpecPlot _tvsPlot;
	public AutoCorrelPlot _acPlot;
	/**
	 * Volatile because the PrepPrevious loader thread writes it while PlotTask reads it on the
	 * event thread.
	 */
	private volatile boolean nextReady = true;// for AutoPS
	/**
	 * When true, each gather move starts a one-second timer that steps the process forward until
	 * it is back at the step shown before the move. setQCFunctionFlow sets it.
	 */
	private boolean qcPS = false;
	/**
	 * While false, pageUp and pageDown return without changing any parameter.
	 */
	private boolean testMode = false;

	public ColorBarPlot colorBar;
	/**
	 * Starts true even though displayPanel has not been added yet. On the first plot the QC plots
	 * are null, so PlotTask sets this to false and calls onOffQCpanel, which toggles it back to
	 * true and builds all three plots.
	 */
	private boolean hasQCPanel = true;
	/**
	 * Set by previousProcess so that, once the plot is done, PlotTask starts loadPrevious to
	 * preload the earlier step. The flag is cleared at the end of every PlotTask run.
	 */
	private boolean previous = false;
	/**
	 * Guards AutoPSListener against starting a second nextProcess while one is still running.
	 */
	private boolean isBusy = false;
	public ViewToolBar toolBar;
	public boolean traceHasGridLine = true;
	public boolean asHasGridLine = true;
	public boolean tvsHasGridLine = true;
	public boolean acHasGridLine = true;
	/**
	 * processTypePanel passes this to PTypeDialog and then clears it. While it is true at step 0,
	 * a newly generated output name is offered instead of the stored one.
	 */
	public boolean firstTime = true;
	/**
	 * The traces panel is made 2/3 of this width and the QC column 1/5 of it. For 600 that gives
	 * 400 and 120.
	 */
	public int frameW = 600;
	public int frameH = 400;
	/**
	 * processOneShot fills the gather ID and X/Y/Z from the first trace header on later steps, and
	 * fills X/Y/Z from the document's current shot at step 0.
	 */
	public int gatherID = 0;
	public float maxf = 0;
	public float gatherX = 0;
	public float gatherY = 0;
	public float gatherZ = 0;
	private ViewListener listener;
	private TomoLogoPanel logoPanel;
	/**
	 * Every PrepDisplay here gets the finished plot after each QC refresh. Every use first checks
	 * the map for null.
	 */
	private HashMap<String, PrepDisplay> displayMap;
	
	/**
	 * The PlotTask objects and the PrepPrevious loader thread belong to this group, and dispose
	 * interrupts the group.
	 */
	private ThreadGroup tgroup = new ThreadGroup("PrepView");
	/**
	 * The user name, wrapped in underscores, is put into every cache file name by getCachedName,
	 * so each user sharing a project directory gets separate files.
	 */
	private final String User = "_" + System.getProperty("user.name") + "_";
	private final String TorvaTecTMP = "torvatec_prep_tmp";
	
	/**
	 * Keeps only one listener, and each call replaces the previous one. firePropertyChange skips
	 * the call when none is set.
	 */
	public void addViewListener(ViewListener listener) {
		this.listener = listener;
	}

	// multiple projects
	public prepView(prepApp app, prepDoc doc, StatusBar statusBar,
			boolean withBackPanel, int w, int h) {
		// Takes the application and size from the caller. The other constructor gets the
		// application from the document's status listener and uses 600x400 with the back panel.
		super(null, statusBar);

		this.app = app;
		this.doc = doc;

		init(w, h, withBackPanel);
	}

	public prepView(prepDoc doc, StatusBar statusBar) {
		super(null, statusBar);

		this.doc = doc;
		// The cast throws ClassCastException if the document's status listener is not a prepApp.
		app = (prepApp) doc.getStatusListener();

		init(600, 400, true);
	}

	/**
	 * Stores the size before createTracesPanel so the panels are sized from it, then installs the
	 * controller's menus and its single toolbar.
	 */
	private void init(int width, int height, boolean withBackPanel) {
		setLayout(new BorderLayout());

		frameW = width;
		frameH = height;

		createTracesPanel(withBackPanel);

		PrepController controller = new PrepController(this);
		setMenus(controller.createMenus());

		toolBar = controller.createToolBars();
		setToolBars(new ToolBar[] { toolBar });
		addKeyListener(this);
	}

	/**
	 * displayPanel is built here but not added. addDsiplayPanel adds it when the QC column is
	 * switched on. mainPanel is added now only when there is no back panel; otherwise runPlot
	 * swaps it in for the logo panel.
	 */
	private void createTracesPanel(boolean withBackPanel) {
		// North Panel - Trace Process Name Choice Dialog
		processType = new ProcessType(this);
		add(processType.mainPanel, BorderLayout.NORTH);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		// Center Panel - Plot Panel
		tracesPanel = new JPanel();

		tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		tracesPanel.setLayout(new BorderLayout());
		// For a 600x400 view the traces panel asks for 400x400.
		tracesPanel.setPreferredSize(new Dimension(frameW * 2 / 3, frameH));

		tracesLabel = new JLabel(" ");

		tracesPanel.add(tracesLabel, BorderLayout.NORTH);

		mainPanel.add(tracesPanel);
		if (withBackPanel) {
			logoPanel = new TomoLogoPanel(frameW, frameH);
			add(logoPanel, BorderLayout.CENTER);
		} else
			add(mainPanel, BorderLayout.CENTER);

		// Right Panel - prepQC Panel
		displayPanel = new JPanel();
		displayPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		// Three rows in the order of adding: average spectrum, time-variant spectrum,
		// autocorrelation.
		displayPanel.setLayout(new GridLayout(3, 1, 0, 0));
		displayPanel.setPreferredSize(new Dimension(frameW / 5, frameH));

		// clean up
		if (plot != null) {
			plot.dispose();
			plot = null;
		}
	}

	/**
	 * Stops the auto-PS timer first so it fires no more nextProcess calls. It then releases the
	 * child panels and plot, interrupts the loader threads, and calls the superclass last.
	 */
	public void dispose() {
		if (timer != null)
			timer.stop();
		removeKeyListener(this);

		processType.dispose();// North Panel
		processType = null;

		doc = null;
		app = null;

		if (plot != null) {
			plot.dispose();// Center Panel
			plot = null;
		}

		plotParameters = null;
		tracesLabel = null;
		toolBar = null;
		colorBar = null;
		if(displayMap != null) displayMap.clear();

		mainPanel.removeAll();
		tracesPanel.removeAll();
		displayPanel.removeAll();

		tracesPanel = null;

		removeAll();// View removeAll()
		
		// Interrupting the group signals any PrepPrevious loader that is still running.
		tgroup.interrupt();

		traceDataQC = null;
		super.dispose();// the end
	}

	/**
	 * Reads plot settings from the project's _prep_plot.parm file. It then deletes this user's
	 * cached trace files for process indices 0 to 98, so no stale step output is reused.
	 */
	protected void initPLot() {
		String parmFileName = doc.getFileName(doc.mainProjectFileName,
				"_prep_plot.parm");

		plotParameters = new PlotParameters(parmFileName);

		for (int i = 0; i < 99; i++) {
			// getCachedName also creates the temporary directory if it is missing.
			String eachTmp = getCachedName(i);
			File tmpFile = new File(eachTmp);
			if (tmpFile.exists()) {
				if (tmpFile.delete()) {
					Debug.printMessage("TMP file is Removed : " + eachTmp);
				}
			}
		}
	}

	/**
	 * Needs plotParameters from initPLot. It creates a new native process wrapper, loads the
	 * _prep.par steps in mode 0 and enables the toolbar. clearPlot then disposes any plot and QC
	 * plots, so the next PlotTask builds them again.
	 */
	public void loadPar() {
		// process DLL library
		processFunction = new ProcessFunction();
		processFunction.addListener(this);

		// to load the parameter file
		String processFileName = doc.getFileName(doc.mainProjectFileName,
				"_prep.par");

		processType.loadProcessParameters(processFileName, 0, plotParameters);
		doc.setLmoVelocity(processType);

		toolBar.onOff_AllButton(true);

		clearPlot();
	}

	/**
	 * On the first call after construction with a back panel, swaps the logo panel out for
	 * mainPanel.
	 */
	public void runPlot() {
		if (logoPanel != null) {
			remove(logoPanel);
			logoPanel = null;
			add(mainPanel, BorderLayout.CENTER);
			invalidate();
			repaint();
		}

		// PlotTask extends Thread but is handed to invokeLater here, so its run method executes on
		// the Swing event thread after pending events.
		PlotTask task = new PlotTask(tgroup, this);
		SwingUtilities.invokeLater(task);
	}

	private class PlotTask extends Thread {
		prepView view;

		public PlotTask(ThreadGroup group, prepView taskView) {
			super(group, "Plot");
			view = taskView;
		}

		public void run() {
			// The gather indices are zero-based; adding 1 gives the one-based numbers shown in the
			// label and toolbar.
			int ishot = doc.thShot + 1;
			int ireceiver = doc.commonReceiverIndex + 1;
			int ioffset = doc.commonOffsetIndex + 1;

			// A negative processIndex means no step is selected. Returning here skips
			// enableButtons, so any navigation buttons already disabled stay disabled.
			if (processType.processIndex < 0)
				return;

			String showText = "";
			try {
				// shotReceiverOffset is 1 for shot gathers, 2 for receiver gathers and 3 for
				// offset gathers, as the labels show.
				if (doc.shotReceiverOffset == 1) {
					tracesLabel.setText(" Wait, Processing Data " + ishot
							+ " ......");
				} else if (doc.shotReceiverOffset == 2) {
					tracesLabel.setText(" Wait, Processing Data " + ireceiver
							+ " ......");
				} else if (doc.shotReceiverOffset == 3) {
					tracesLabel.setText(" Wait, Processing Data " + ioffset
							+ " ......");
				}

				statusUpdate(" Process SEGY Traces");

				// for Auto PS
				if (!nextReady) {
					SwingUtilities.invokeLater(this);
					return;
				}

				// Uses the traces already held for the step first, then tries the cached copy
				// through loadTraces, and only then computes them. On failure the step name turns
				// red and only the previous-process button is re-enabled, so the user can step
				// back.
				if (processType.getTraces(processType.processIndex) == null
						&& !processType.loadTraces(processType.processIndex)) {
					if (!processOneShot()) {
						processType.nameLabel.setForeground(Color.red);
						toolBar.getPrevProcessButton().setEnabled(true);
						tracesLabel.setText(" Process failure");
						statusUpdate("");
						return;
					}
				}

				// Pushes mute times and header or offset data for this step into the document
				// before the plot is drawn.
				setMuteTime();// save get view(offset) from picking panel
				setTraceHeader();

				// to draw seismogram
				if (plot == null) {
					plot = new prepPlot(view);
					tracesPanel.add(plot, BorderLayout.CENTER);
					if (!hasQCPanel) {
						plot.setPlotSize(frameW + frameW / 2 - 40, frameH);
					}

				} else {
					// update plot
					if (!plot.checkReader())
						return;// no more trace

					// Color steps skip the synchronous update here. Both kinds get
					// updatePlot(boolean) after the label is set.
					if (view.processType
							.hasColor(view.processType.processIndex)) {
						// natural image, need to use thread
					} else {
						plot.updatePlot();// synchronous
					}
				}

				// to display shot/rec label
				if (doc.shotReceiverOffset == 1) {
					// for shot
					int sid = doc.getShotID();

					showText = "<html>  Shot "
							+ ishot
							+ " of "
							+ doc.getShotCount()
							+ " (ID="
							+ sid
							+ ")    Total Traces "
							+ getReceiverCount()
							+ "    <"
							+ processType
									.getProcessTitle(view.processType.processIndex)
							+ ">"
							+ (plot.showDiff ? "<font color=#336633> Difference</font>"
									: "</html>");

					toolBar.getShotSeqText()
							.setText(Integer.toString(ishot));
					toolBar.getShotIDText().setText(Integer.toString(sid));

				} else if (doc.shotReceiverOffset == 2) {
					int id = doc.receivers[doc.commonReceiverIndex].id;
					int n = doc.receivers.length;

					showText = "<html>  Receiver "
							+ ireceiver
							+ " of "
							+ n
							+ " (ID="
							+ id
							+ ")    Total Traces "
							+ doc.getCurrentTraceCount()
							+ "    <"
							+ processType
									.getProcessTitle(view.processType.processIndex)
							+ ">"
							+ (plot.showDiff ? "<font color=#336633> Difference</font>"
									: "</html>");

					toolBar.getShotSeqText().setText(
							Integer.toString(ireceiver));
					toolBar.getShotIDText().setText(Integer.toString(id));

				} else if (doc.shotReceiverOffset == 3) {
					// The offset bin starts at minOffset + dOffset * index. With minOffset 100,
					// dOffset 50 and index 2 the label shows 200.0 to 250.0, and the ID field
					// shows 200.
					float o1 = doc.minOffset
							+ doc.dOffset
							* (float) doc.commonOffsetIndex;
					float o2 = o1 + doc.dOffset;

					showText = "<html>  Offset "
							+ ioffset
							+ " of "
							+ doc.numOffset
							+ "  "
							+ o1
							+ " to "
							+ o2
							+ "  Total Traces "
							+ doc.getCurrentTraceCount()
							+ "    <"
							+ processType
									.getProcessTitle(view.processType.processIndex)
							+ ">"
							+ (plot.showDiff ? "<font color=#336633> Difference</font>"
									: "</html>");
					toolBar.getShotSeqText()
							.setText(Integer.toString(ioffset));
					toolBar.getShotIDText().setText(
							Integer.toString((int) o1));
				}

				tracesLabel.setText(showText);

				plot.updatePlot(processType.hasColor(processType.processIndex));

				// to QC seismogram
				if (hasQCPanel) {
					// In select-QC mode only the trace selection and any extra displays are
					// refreshed. traceDataQC exists here because setSelectTraceData creates it
					// before setting this pick type.
					if (pickType == Select_QC_Data) {
						traceDataQC.onoff(true);
						if (displayMap != null) {
							Iterator<PrepDisplay> list = displayMap.values()
									.iterator();
							while (list.hasNext())
								list.next().process(plot);
						}
					} else {
						statusUpdate(" Processing ...");

						// If any QC plot is missing, the column is rebuilt instead of updated.
						// Setting the flag to false lets onOffQCpanel toggle it to true and then
						// create and fill all three plots.
						if (_asPlot == null || _tvsPlot == null
								|| _acPlot == null) {
							hasQCPanel = false;
							onOffQCpanel();
						} else {
							// for amplitude spectrum plot
							if (_asPlot != null)
								_asPlot.FFT_Process(plot._reader,
										plot.memorySegy, true);

							if (_tvsPlot != null)
								_tvsPlot.FFT_Process(plot, true);

							if (_acPlot != null)
								_acPlot.updatePlot(getReceiverCount(), true);

							if (displayMap != null) {
								Iterator<PrepDisplay> list = displayMap.values()
										.iterator();
								while (list.hasNext())
									list.next().process(plot);
							}
						}
					}
				}
			} catch (Exception e) {
				com.torvatec.Debug.printStackTrace(e);
			}

			// The navigation buttons stay disabled while the auto-PS timer is running.
			// AutoPSListener enables them when it stops.
			enableButtons(qcPS == false || timer == null || !timer.isRunning());// for
																				// Auto
																				// PS
			if (previous)
				loadPrevious();

			previous = false;
		}
	}

	private void loadPrevious() {
		nextReady = false;

		// The loader reads step processIndex - 1, or processIndex - 2 when a pre-seismogram plot
		// exists. nextReady stays false until it finishes, and the next PlotTask puts itself back on
		// the event queue until then.
		new Thread(tgroup, "PrepPrevious") {// for smooth back of program
			public void run() {
				if (plot._preseisPlot == null)
					processType.loadTraces(processType.processIndex - 1);
				else
					processType.loadTraces(processType.processIndex - 2);
				nextReady = true;
			}
		}.start();
	}

	/**
	 * Switches the four navigation buttons together, clears the status text, sets progress to 0
	 * and relayouts the view.
	 */
	private void enableButtons(boolean enable) {
		toolBar.getNextButton().setEnabled(enable);
		toolBar.getPrevButton().setEnabled(enable);
		toolBar.getPrevProcessButton().setEnabled(enable);
		toolBar.getNextProcessButton().setEnabled(enable);

		statusUpdate(0, " ");
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Computes the traces for the current step. Step 0 reads the raw SEG-Y gather, and each later
	 * step takes the previous step's traces as input. Both paths end in process, except for the
	 * shortcuts that store or copy traces directly.
	 */
	private boolean processOneShot() {
		String prepParmFileName = doc.getFileName(doc.mainProjectFileName,
				"_prep.par");
		byte[] traces = null;
		int nr = 0;
		int nt = 0;
		float dt = 0;
		float st = 0;
		byte[] header = null;
		int iProcess = 0;
		int ishot = doc.thShot;

		if (processType.processIndex == 0) {// read data
			// For receiver and offset gathers, setStation or setOffset selects the current gather
			// before the read.
			if (doc.shotReceiverOffset != 1) {// Caution
				if (doc.shotReceiverOffset == 2)
					doc.setStation();
				else if (doc.shotReceiverOffset == 3)
					doc.setOffset();
			}

			traces = doc.readSegyData();// read data from sgy
			if (traces == null) {
				Frame frame = JOptionPane.getFrameForComponent(this);
				String msg = "Error to load SEGY file :\n" + doc.segyFileName;
				JOptionPane.showMessageDialog(frame, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			nt = doc.getNumbetSamples();
			// Each trace takes 240 + nt * 4 bytes. With nt = 1000 that is 4240 bytes, so a
			// 424000-byte buffer holds 100 traces.
			nr = traces.length / (240 + nt * 4);
			dt = doc.getSamplesInterval();
			header = doc.getSegyHeader();

			gatherX = doc.getCurrentShot().x;
			gatherY = doc.getCurrentShot().y;
			gatherZ = doc.getCurrentShot().z;

			// The start time is the float at header byte 3324, multiplied by 1000.
			st = ByteUtil.getFloat(header, 3324) * 1000.0f;// msec

			// Speed up mute
			File file = new File(prepParmFileName);
			// With no _prep.par file, or when the application reports it is applied, the raw
			// traces become step 0 directly without running the native process, and the
			// output-SEG-Y flag is reset.
			if (file.exists() == false || app.isApplied()) {
				processType.setTraces(traces, nr, nt, dt, st);
				processType.setHeader(header);
				app.resetOutputSegyFlag();
				return true;
			}
		} else {// Already have traces
			// Frees the step two back and loads the previous step if it is not in memory, because
			// its traces are the input below.
			processType.freeTraces(processType.processIndex - 2);
			if (processType.getTraces(processType.processIndex - 1) == null)
				processType.loadTraces(processType.processIndex - 1);
			if (processType.getProcessName().equalsIgnoreCase("MuteOutside")
					|| processType.getProcessName().equalsIgnoreCase(
							"MuteInside")) {
				// Without mute prediction, and when the run was not triggered by a mouse mute, a
				// gather with no mute times of this type (1 outside, 2 inside) just copies the
				// previous step's traces. isMouseMute is reset after the check, so only one run
				// after updateTraceAfterMute skips this shortcut.
				if (plotParameters.getBWParameters().mutePrediction == 0
						&& !isMouseMute) {
					int type = 1;
					if (processType.getProcessName().equalsIgnoreCase(
							"MuteInside"))
						type = 2;

					if (!doc.hasMuteTime(type, processType)) {
						processType.copyProcessTrace(
								processType.processIndex - 1,
								processType.processIndex);
						return true;
					}
				}
				isMouseMute = false;
			}

			// For LMOVEL the previous traces are copied into this step and the offsets are pushed
			// into the document. The native process below still runs on the previous step's data.
			if (processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
				processType.copyProcessTrace(processType.processIndex - 1,
						processType.processIndex);
				doc.setTraceOffsetData(processType);
			}

			// Mute, Trace Header,
			header = processType.getHeader(processType.processIndex - 1);
			traces = processType.getTraces(processType.processIndex - 1);
			nr = processType.getNR(processType.processIndex - 1);
			nt = processType.getNT(processType.processIndex - 1);
			dt = processType.getDT(processType.processIndex - 1);

			// The scalar is read from byte 70 of the first trace header. A negative scalar
			// divides, so -100 gives a factor of 0.01. A positive scalar multiplies, and zero
			// leaves the factor at 1.
			short scalar = ByteUtil.getShort(traces, 70);
			float scalarf = 1.0f;

			if (scalar == 0) {
				scalarf = 1.0f;
			}
			if (scalar < 0) {
				scalarf = -1.0f / scalar;
			}
			if (scalar > 0) {
				scalarf = scalar;
			}

			// primaryX_byte chooses the read at bytes 72, 76 and 44: a short for 2, an int for 4,
			// and a float otherwise. For example, an int of 123456 with scalar -100 gives 1234.56.
			if (doc.segyMap.primaryX_byte == 2) {
				gatherX = ByteUtil.getShort(traces, 72) * scalarf;
				gatherY = ByteUtil.getShort(traces, 76) * scalarf;
				gatherZ = ByteUtil.getShort(traces, 44) * scalarf;
			} else if (doc.segyMap.primaryX_byte == 4) {
				gatherX = ByteUtil.getInt(traces, 72) * scalarf;
				gatherY = ByteUtil.getInt(traces, 76) * scalarf;
				gatherZ = ByteUtil.getInt(traces, 44) * scalarf;
			} else {
				gatherX = ByteUtil.getFloat(traces, 72) * scalarf;// metre
				gatherY = ByteUtil.getFloat(traces, 76) * scalarf;
				gatherZ = ByteUtil.getFloat(traces, 44) * scalarf;
			}
			gatherID = ByteUtil.getInt(traces, 8);

			// Only this branch sets iProcess. The step-0 path keeps 0.
			iProcess = processType.processIndex;
		}
		Debug.printMessage("Process " + iProcess + " with " + prepParmFileName);
		return process(iProcess, ishot, nr, nt, dt, traces, header,
				prepParmFileName);
	}

	/**
	 * Runs step iProcess through the native library on a 3600-byte copy of lastH, so the stored
	 * header of the previous step is not changed. lastH must be at least 3600 bytes or arraycopy
	 * throws.
	 */
	private boolean process(int iProcess, int ishot, int nr, int nt, float dt,
			byte[] data, byte[] lastH, String prepParmFileName) {
		// run process
		byte[] header = new byte[3600];
		System.arraycopy(lastH, 0, header, 0, 3600);

		int err = processFunction.run(prepParmFileName, iProcess, ishot, nr,
				nt, dt, data, header);
		// A nonzero result is only logged. The false return makes PlotTask show "Process failure".
		if (err != 0) {
			String msg = "Error to process "
					+ processType.getProcessName();
			com.torvatec.Debug.printMessage(msg);

			return false;
		}

		// The output trace count, sample count and rate come from the process and can differ from
		// the input.
		nr = processFunction.getNumTraces();
		nt = processFunction.getSamples();
		dt = processFunction.getSampleRate();

		byte[] new_traces = processFunction.getTraces();
		float st = ByteUtil.getFloat(header, 3324) * 1000.0f;// msec
		// The frequency range stored with the step runs from fmin to fmin + nf * df. For example,
		// fmin 0, nf 256 and df 0.5 give 0 to 128.
		int nf = ByteUtil.getInt(header, 3304);
		float fmin = ByteUtil.getFloat(header, 3316);
		float df = ByteUtil.getFloat(header, 3328);

		processType.setAll(header, new_traces, nr, nt, dt, st, fmin, fmin + nf
				* df, iProcess);
		return true;
	}

	/**
	 * Set by updateTraceAfterMute and cleared by processOneShot after it skips the mute shortcut
	 * once.
	 */
	private boolean isMouseMute = false;
	/**
	 * Created by applyDatuming and dropped when the run is cancelled.
	 */
	ProcessAllShots processAll;

	/**
	 * Type 0 refills the step with the previous step's traces. Type 1 applies the mouse-picked
	 * mute through the document and restarts the step. Either way the step's QC data is cleared
	 * and a redraw is queued.
	 */
	public void updateTraceAfterMute(int type) {
		if (_asPlot != null)
			_asPlot.clear(processType.processIndex);
		if (_tvsPlot != null)
			_tvsPlot.clear(processType.processIndex);

		if (type == 0)
			processType.copyProcessTrace(processType.processIndex - 1,
					processType.processIndex);
		else if (type == 1) {
			doc.updateMuteData(processType);//for mouse
			processType.startProcess(processType.processIndex);
		}

		isMouseMute = true;
		runPlot();
	}

	public void updateTraceAfterLMOVEL() {
		// clearProcess returns -1 when nothing is cleared; otherwise the QC data for the returned
		// index is cleared as well.
		int index = processType.clearProcess(null, processType.processIndex + 1);
		if (index != -1) {
			if (_asPlot != null)
				_asPlot.clear(index);
			if (_tvsPlot != null)
				_tvsPlot.clear(index);
		}
	}

	/**
	 * Marks the step name green and disables the navigation buttons. PlotTask's enableButtons
	 * turns them back on.
	 */
	public void updateSegyTracePlot() {
		processType.nameLabel.setForeground(Color.green.darker());

		toolBar.getNextButton().setEnabled(false);
		toolBar.getPrevButton().setEnabled(false);
		toolBar.getPrevProcessButton().setEnabled(false);
		toolBar.getNextProcessButton().setEnabled(false);

		runPlot();
	}

	public void clearQcPlot() {
		// clear qc data
		if (_asPlot != null)
			_asPlot.clear(processType.processIndex);
		if (_tvsPlot != null)
			_tvsPlot.clear(processType.processIndex);
	}

	/**
	 * The path built is <project dir>/torvatec_prep_tmp/<project base name>_<user>_<process>.tmp,
	 * and the directory is created if missing. For example, /data/a.prj with user u and process 3
	 * gives /data/torvatec_prep_tmp/a_u_3.tmp. The method returns null when no project file name is
	 * set.
	 */
	public String getCachedName(int process) {
		if (doc.projectFileName == null)
			return null;

		File prjFile = new File(doc.projectFileName);

		String tmpFile = prjFile.getName();
		// The extension is cut only when the dot is not the first character, so a name like ".prj"
		// stays whole.
		if (tmpFile.lastIndexOf(".") > 0)
			tmpFile = tmpFile.substring(0, tmpFile.lastIndexOf("."));

		String tmpDir = prjFile.getParent() + File.separator
				+ "torvatec_prep_tmp";

		File tmpDirectory = new File(tmpDir);
		// mkdir creates only the last directory level, and its result is not checked.
		if (!tmpDirectory.exists())
			tmpDirectory.mkdir();

		tmpFile = tmpFile + User + Integer.toString(process)
				+ ".tmp";

		tmpFile = tmpDirectory + File.separator + tmpFile;

		return tmpFile;
	}

	/**
	 * qcindex is captured before the move. The auto-PS timer then calls nextProcess until
	 * processIndex reaches it again. If the gather does not change, the method returns with the
	 * Next button still disabled.
	 */
	protected void nextTraces() {
		toolBar.getNextButton().setEnabled(false);// disabled

		int qcindex = processType.processIndex;

		if (doc.shotReceiverOffset == 1) {
			if (!doc.nextShot(getShotInterval()))
				return;
		} else if (doc.shotReceiverOffset == 2) {
			if (doc.commonReceiverIndex == doc.receivers.length - 1)
				return;
			else {
				// The step is clamped to the last receiver. From index 8, interval 5 and 10
				// receivers, 13 becomes 9.
				int sn = doc.commonReceiverIndex + getShotInterval();
				if (sn >= doc.receivers.length)
					sn = doc.receivers.length - 1;

				doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
				doc.commonReceiverIndex = sn;
				doc.setStation();

				doc.loadTraces();
			}
		} else if (doc.shotReceiverOffset == 3) {
			if (doc.commonOffsetIndex == doc.numOffset - 1)
				return;
			else {
				int sn = doc.commonOffsetIndex + getShotInterval();
				if (sn >= doc.numOffset)
					sn = doc.numOffset - 1;

				doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
				doc.commonOffsetIndex = sn;
				doc.setOffset();
				doc.loadTraces();
			}
		}

		// Resets the step data for the new gather before the redraw is queued.
		clearData();
		runPlot();

		if (qcPS) {
			timer = new Timer(1000, new AutoPSListener(qcindex));
			timer.start();
		}
	}

	protected void previousTraces() {
		toolBar.getPrevButton().setEnabled(false);// disabled

		if (doc.shotReceiverOffset == 1) {
			if (!doc.prevShot(getShotInterval()))
				return;
		} else if (doc.shotReceiverOffset == 2) {
			if (doc.commonReceiverIndex == 0)
				return;
			else {
				// The step is clamped at the first receiver. From index 2 with interval 5, -3
				// becomes 0.
				int sn = doc.commonReceiverIndex - getShotInterval();
				if (sn < 0)
					sn = 0;

				doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
				doc.commonReceiverIndex = sn;
				doc.setStation();

				doc.loadTraces();
			}
		} else if (doc.shotReceiverOffset == 3) {
			if (doc.commonOffsetIndex == 0)
				return;
			else {
				int sn = doc.commonOffsetIndex - getShotInterval();
				if (sn <= 0)
					sn = 0;

				doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
				doc.commonOffsetIndex = sn;
				doc.setOffset();
				doc.loadTraces();
			}
		}

		int qcindex = processType.processIndex;

		clearData();
		runPlot();

		if (qcPS) {
			timer = new Timer(1000, new AutoPSListener(qcindex));
			timer.start();
		}
	}

	/**
	 * Reads the step size from the toolbar. A value of zero or less, or text that is not a number,
	 * gives 1, and the field is reset.
	 */
	public int getShotInterval() {
		int val = 1;
		try {
			val = Integer.parseInt(toolBar.getShotIntervalText().getText());
			if (val <= 0) {
				val = 1;
				toolBar.setShotIntervalText();
			}
		} catch (NumberFormatException nfe) {
			val = 1;
			toolBar.setShotIntervalText();
		}
		return val;
	}

	/**
	 * Does nothing before the first plot exists. A sequence number that does not parse shows an
	 * error and changes nothing.
	 */
	public void runsSeq() {
		if (plot == null)
			return;

		int is = -1;
		try {
			String text = toolBar.getShotSeqText().getText();
			is = Integer.valueOf(text);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getParent(), "Seq# is invalid. \n"
					+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		runsSeq(is);
	}

	/**
	 * is is one-based. Values out of range show an error and leave the gather unchanged. Otherwise
	 * the previous index is saved, the gather is loaded and the redraw is queued.
	 */
	protected void runsSeq(int is) {
		if (doc.shotReceiverOffset == 1) {
			if (!doc.setShot(is)) {
				String msg = "No this shot";
				JOptionPane.showMessageDialog(getParent(), msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else if (doc.shotReceiverOffset == 2) {
			if (is < 1 || is > doc.receivers.length) {
				JOptionPane.showMessageDialog(getParent(),
						"No this receiver", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
				doc.commonReceiverIndex = is - 1;
				doc.setStation();

				doc.loadTraces();
			}
		} else if (doc.shotReceiverOffset == 3) {
			if (is < 1 || is > doc.numOffset) {
				JOptionPane.showMessageDialog(getParent(), "No this offset",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
				doc.commonOffsetIndex = is - 1;
				doc.setOffset();
				doc.loadTraces();
			}
		}

		int qcindex = processType.processIndex;

		clearData();
		runPlot();

		if (qcPS) {
			timer = new Timer(1000, new AutoPSListener(qcindex));
			timer.start();
		}
	}

	/**
	 * Turns the ID field into a one-based sequence number for runsSeq. Receivers are found by
	 * linear search, and offsets by bin: ID 230 with minOffset 100 and dOffset 50 gives bin 2, so
	 * sequence 3. An ID that is not found leaves -1, which runsSeq reports as an error for
	 * receivers and offsets.
	 */
	public void runsID() {
		if (plot == null)
			return;

		int sid = -1;
		try {
			String text = toolBar.getShotIDText().getText();
			sid = Integer.valueOf(text);
		} catch (Exception e) {
			String msg = null;
			if (doc.shotReceiverOffset == 1)
				msg = "ShotID";
			else if (doc.shotReceiverOffset == 2)
				msg = "ReceiverID";
			else if (doc.shotReceiverOffset == 3)
				msg = "Offset";

			JOptionPane.showMessageDialog(getParent(), msg
					+ " is invalid. \n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		int is = -1;
		if (doc.shotReceiverOffset == 1)
			is = doc.getShotSeqFromID(sid) + 1;
		else if (doc.shotReceiverOffset == 2) {
			int nr = doc.receivers.length;
			for (int i = 0; i < nr; i++) {
				if (sid == doc.receivers[i].id) {
					is = i + 1;
					break;
				}
			}
		} else if (doc.shotReceiverOffset == 3) {
			int io = (int) ((sid - doc.minOffset) / doc.dOffset);
			if (io >= 0 && io < doc.numOffset)
				is = io + 1;
		}

		runsSeq(is);
	}

	/**
	 * Removes and disposes the plot and all QC plots. The next PlotTask builds the plot again and,
	 * because the QC plots are null, rebuilds the QC column as well.
	 */
	private void clearPlot() {
		if (plot != null) {
			tracesPanel.remove(plot);
			plot.dispose();
			plot = null;
		}

		if (_asPlot != null) {
			displayPanel.remove(_asPlot);
			_asPlot.dispose();
			_asPlot = null;
		}

		if (_tvsPlot != null) {
			displayPanel.remove(_tvsPlot);
			_tvsPlot.dispose();
			_tvsPlot = null;
		}

		if (_acPlot != null) {
			displayPanel.remove(_acPlot);
			_acPlot.dispose();
			_acPlot = null;
		}
	}

	/**
	 * Restarts ProcessType, clears all cached QC data and stops any auto-PS timer.
	 */
	private void clearData() {
		processType.startProcess0();

		if (_asPlot != null)
			_asPlot.clear();
		if (_tvsPlot != null)
			_tvsPlot.clear();

		if (timer != null && timer.isRunning()) {
			timer.stop();
		}
	}

	// Implementation of StatusListener
	public void statusBegin() {
	}

	public void statusComplete() {
	}

	/**
	 * A null text keeps the current message, and a negative value keeps the current progress.
	 */
	public void statusUpdate(float v, String s) {
		if (s != null)
			getStatusBar().setText(s);
		if (v >= 0)
			getStatusBar().setProgressValue(v);
	}

	public void statusUpdate(String msg) {
		getStatusBar().setText(msg);
	}

	public void statusUpdate(float v) {
		getStatusBar().setProgressValue(v);
	}

	public void updateDocument() {
	}

	/**
	 * Mirrors the width rule in PlotTask: without the QC column the plot gets 1.5 times the width
	 * minus 40.
	 */
	public void setPlotSize(double w, double h) {
		frameW = (int) w;
		frameH = (int) h;

		if (plot != null) {
			if (!hasQCPanel)
				plot.setPlotSize(frameW + frameW / 2 - 40, frameH);
			else
				plot.setPlotSize(frameW, frameH);
		}

		if (_asPlot != null)
			_asPlot.setNewBounds();

		if (_tvsPlot != null)
			_tvsPlot.setNewBounds();

		if (_acPlot != null)
			_acPlot.setNewBounds();

		if (logoPanel != null)
			logoPanel.resizePaint(w, h);
	}

	/**
	 * Each call scales the plot by 10 percent. Zoom-in multiplies by 1.1 and zoom-out by 0.9, so
	 * the two do not cancel exactly.
	 */
	protected void zoomIn() {
		if (plot != null) {
			plot.zoomInOut(1.1);
		}
	}

	protected void zoomOut() {
		if (plot != null) {
			plot.zoomInOut(0.9);
		}
	}

	/**
	 * The plot must already exist. The chosen model is saved to the plot parameter file at once.
	 */
	public void updateColor(int type) {
		colorModel = type;

		if (_asPlot != null)
			_asPlot.updateColor(colorModel);

		if (_tvsPlot != null)
			_tvsPlot.updateColor(colorModel);

		plot.updateColor(colorModel);

		plotParameters.getColorParameters().colorModel = colorModel;
		plotParameters.save();
	}

	protected void previousProcess() {
		// Saves LMO velocities before leaving the step. If processType refuses the move, the
		// previous-process button stays disabled.
		doc.saveLmoVelocity();

		// to change table showing
		toolBar.getPrevProcessButton().setEnabled(false);// disabled

		if (!processType.previousProcess())
			return;

		previous = true;
		runPlot();

		// Amplitude buttons are disabled on color steps, which are drawn as images.
		boolean color = processType.hasColor(processType.processIndex);
		toolBar.ampdownButton.setEnabled(!color);
		toolBar.ampupButton.setEnabled(!color);
	}

	protected void nextProcess() {
		doc.saveLmoVelocity();

		toolBar.getNextProcessButton().setEnabled(false);

		if (!processType.nextProcess())
			return;

		runPlot();

		boolean color = processType.hasColor(processType.processIndex);
		toolBar.ampdownButton.setEnabled(!color);
		toolBar.ampupButton.setEnabled(!color);
	}

	/**
	 * Uses the same type codes as processOneShot: 1 for MuteOutside and 2 for MuteInside.
	 */
	private void setMuteTime() {
		if (processType.getProcessName().equalsIgnoreCase("MuteOutside"))
			doc.setMuteTime(1,
					processType.getNR(processType.processIndex), processType);
		else if (processType.getProcessName().equalsIgnoreCase("MuteInside"))
			doc.setMuteTime(2,
					processType.getNR(processType.processIndex), processType);
	}

	private void setTraceHeader() {
		if (processType.getProcessName().equalsIgnoreCase("PLOTHDR"))
			doc.setTraceHeaderData(processType);
		else if (processType.getProcessName().equalsIgnoreCase("LMOVEL"))
			doc.setTraceOffsetData(processType);
	}

	/**
	 * Each toggle flips its flag only when the matching plot exists, so the flag stays in step
	 * with the display.
	 */
	protected void tracesGridLine() {
		if (plot != null) {
			traceHasGridLine = !traceHasGridLine;
			plot.setGridLine(traceHasGridLine);
		}
	}

	protected void asGridLine() {
		if (_asPlot != null) {
			asHasGridLine = !asHasGridLine;
			_asPlot.setGridLine(asHasGridLine);
		}
	}

	protected void tvsGridLine() {
		if (_tvsPlot != null) {
			tvsHasGridLine = !tvsHasGridLine;
			_tvsPlot.setGridLine(tvsHasGridLine);
		}
	}

	protected void acGridLine() {
		if (_acPlot != null) {
			acHasGridLine = !acHasGridLine;
			_acPlot.setGridLine(acHasGridLine);
		}
	}

	protected void seismogramTrace() {
		if (plot != null) {
			plot.openControlPanel();
		}
	}

	protected void autocorrelogramTrace() {
		if (_acPlot != null) {
			_acPlot.traceEditor();
		} else
			JOptionPane.showMessageDialog(this,
					"Please Turn On QC Panel First");
	}

	/**
	 * Shows the share of iterations done. For example, 3 of 12 gives 0.25.
	 */
	public void iterationComplete(int iteration, int sum) {
		statusUpdate((float) iteration / sum);
	}

	public ProcessAllShots getProcessAllShots() {
		return processAll;
	}

	/**
	 * Shot-list selection 2 stops the job with a warning. Otherwise velocities and mutes are saved
	 * before the job is defined.
	 */
	protected void queue() {

		Frame frame = JOptionPane.getFrameForComponent(this);

		// remote operation is false in shot gather scheduling
		if (toolBar.getShotList().getSelectedIndex() == 2) {
			String msg = "No remote operation in scheduling mode.";
			JOptionPane.showMessageDialog(frame, msg, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		doc.saveLmoVelocity();
		doc.saveMute();
		createJob();
	}

	/**
	 * Builds an mpirun command line for prep_mpi on this project and fills the properties that the
	 * scheduler dialog shows to the user.
	 */
	private void createJob() {
		Frame frame = JOptionPane.getFrameForComponent(this);

		Properties prop = new Properties();

		String tomoHome = Preferences.getUserHome();
		String projName = doc.mainProjectFileName;

		File prj = new File(projName);
		String path = prj.getParent();

		// Keeps the part up to and including the last separator of the project's parent. For
		// /data/proj/a.prj that is "/data/". A parent with no separator is kept whole.
		int pp = path.lastIndexOf(File.separator) + 1;
		if (pp < 1)
			pp = path.length();
		path = path.substring(0, pp);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c = Calendar.getInstance();

		// The name is cut at the first dot of its file name.
		int dot = projName.indexOf('.', projName.lastIndexOf(File.separatorChar) + 1);
		String logFile = (dot < 0 ? projName : projName.substring(0, dot)) + "_prep_"
				+ format.format(c.getTime()) + ".log";

		// Any counter file left by an earlier run for this output is deleted before the job is
		// defined.
		String infoFileName = doc.getFileName(processType.outSegyFileName,
				"_counter.txt");
		File infoFile = new File(infoFileName);
		if (infoFile.exists())
			infoFile.delete();

		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();

		String mpiFlag = config.getProperty("MPIFLAG");
		// The library path export is always added, either alone or after the configured MPIFLAG
		// value.
		if (mpiFlag == null || mpiFlag.length() == 0) {
			mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
					+ "dlls/lib64:$LD_LIBRARY_PATH";
		} else {
			mpiFlag += " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
					+ "dlls/lib64:$LD_LIBRARY_PATH";
		}

		String prepmpi = "/cluster/" + "prep_mpi ";
		String mpich = "/cluster/mpich/bin/mpirun ";
		// The -np value is the literal token NUM_JOBS_PLACE_HOLDER in this string, and all output
		// goes to the log file.
		String migStr = tomoHome + mpich + mpiFlag + " -np NUM_JOBS_PLACE_HOLDER " + 
						tomoHome + prepmpi + projName + " " + tomoHome + " > " + logFile + " 2>&1";

		String runScriptStr = FileNameManager.getFileName(
				processType.outSegyFileName,
				"_prep.job");

		prop.setProperty("JobType", "MPI");
		prop.setProperty("ScriptString", migStr);
		prop.setProperty("ScriptName", runScriptStr);
		prop.setProperty("LogFile", logFile);
		prop.setProperty("Module", "prep");
		prop.setProperty("Path", path);

		JobSchedulerPropertiesDialog d = JobSchedulerFactory
				.createJobSchedulerPropertyDialog(frame, prop);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * The button label holds the state. "Apply" starts ProcessAllShots and relabels the button
	 * "Cancel". "Cancel" asks for confirmation, aborts the run and restores "Apply". Without an
	 * output name or a nonzero CPU count from the parameter file, nothing starts.
	 */
	protected void applyDatuming() {
		String text = toolBar.getDatumingButton().getText().trim();
		if (text.compareToIgnoreCase("Apply") == 0) {
			if (processType.outSegyFileName == null
					|| processType.cpuCount == 0) {
				Frame frame = JOptionPane.getFrameForComponent(this);
				String msg = "No parameter file or Error to read parameter file.";
				JOptionPane.showMessageDialog(frame, msg, "Warning",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			doc.saveLmoVelocity();
			doc.saveMute();
			processAll = new ProcessAllShots(this);

			toolBar.getDatumingButton().setText("Cancel");
			toolBar.onOff_AllButton2(false);
		} else {
			if (processAll != null) {
				Frame frame = JOptionPane.getFrameForComponent(this);
				String msg = "Are you sure you want to kill process?";
				int reply = JOptionPane.showConfirmDialog(frame, msg,
						"Question", JOptionPane.YES_NO_OPTION);

				if (reply != JOptionPane.YES_OPTION)
					return;

				processAll.abort();

				// The button stays disabled while the aborted run has not yet completed.
				if (!processAll.isCompleted())
					toolBar.getDatumingButton().setEnabled(false);

				processAll = null;
			}
			toolBar.getDatumingButton().setText("Apply");
			toolBar.onOff_AllButton2(true);
		}
	}

	/**
	 * Re-enables the second toolbar group, disables navigation and hands the output file to the
	 * view listener. The listener is called without a null check, so addViewListener must have
	 * been called first.
	 */
	public void updatePrepSegy() {
		toolBar.onOff_AllButton2(true);

		toolBar.getNextButton().setEnabled(false);
		toolBar.getPrevButton().setEnabled(false);
		toolBar.getPrevProcessButton().setEnabled(false);
		toolBar.getNextProcessButton().setEnabled(false);

		listener.updatePrepSegy(processType.outSegyFileName);
	}

	/**
	 * Collects input, geometry, mute and output names for the current gather type and opens
	 * PTypeDialog. For multiple projects the project file replaces the SEG-Y name, and the shot
	 * and trace names are blanks.
	 */
	public void processTypePanel(boolean isApply) {
		Frame frame = JOptionPane.getFrameForComponent(this);

		doc.saveLmoVelocity();
		doc.saveMute();

		String segyName = null;
		String mapFileName = "";
		String geometryName = null;
		String shotName = null;
		String traceName = null;
		String muteFileName = doc.muteFileName;
		String gatherIndex = null;
		String gatherSequence = null;

		if (doc.mapFileName != null) {
			mapFileName = doc.mapFileName;
		}

		if (doc.shotReceiverOffset == 1) {
			gatherIndex = Integer.toString(doc.segyMap.primaryID + 1);
			segyName = doc.segyFileName;
			shotName = doc.shotFileName;
			traceName = doc.traceFileName;
		} else if (doc.shotReceiverOffset == 2) {
			gatherIndex = Integer.toString(doc.segyMap.receiverID + 1);
			segyName = doc.crgSegyName;
			shotName = FileNameManager.getFileName(segyName,
					".shot");
			traceName = FileNameManager.getFileName(segyName,
					".trace");
		} else if (doc.shotReceiverOffset == 3) {
			gatherIndex = Integer.toString(193);
			segyName = doc.cogSegyName;
			shotName = FileNameManager.getFileName(segyName,
					".shot");
			traceName = FileNameManager.getFileName(segyName,
					".trace");
		}

		// The gather range is passed as "from to step" text, for example "1 100 2".
		gatherSequence = plotParameters.fromShot + " " + plotParameters.toShot
				+ " " + plotParameters.incShot;

		if (app.multiProjects != null) {// multiple project
			segyName = doc.mainProjectFileName;
			shotName = " ";
			traceName = " ";
		}

		String baseName = FileNameManager.getFileName(
				doc.mainProjectFileName, "_prep.sgy");
		
		String outSegyFile = FileNameManager.getNewFileName(baseName,
				".sgy");

		geometryName = doc.getFileName(doc.mainProjectFileName,
				"_all.3dtt");

		Debug.printMessage("New Output: " + outSegyFile);
		// A stored output name is kept past step 0, or at step 0 once the dialog has been opened
		// before. Otherwise the new name from getNewFileName is offered.
		if (processType.outSegyFileName != null) {
			if (processType.processIndex > 0)
				outSegyFile = processType.outSegyFileName;
			else if (!firstTime)
				outSegyFile = processType.outSegyFileName;
		}

		new PTypeDialog(frame, segyName, outSegyFile,
				geometryName, shotName, traceName, muteFileName, gatherIndex,
				gatherSequence, doc.mainProjectFileName, mapFileName,
				processType.processIndex, processType.outputFileFlag,
				processType.outputFileType, processType.showComment, this,
				isApply, firstTime);

		firstTime = false;
	}

	/**
	 * Only id 0 reloads. The parameters are read in mode 1, and the method stops if the load
	 * fails.
	 */
	public void loadNewParameters(int id) {
		if (id != 0)
			return;

		Debug.printMessage("Load New Par File");

		String processFileName = doc.getFileName(doc.mainProjectFileName,
				"_prep.par");
		if (!processType.loadProcessParameters(processFileName, 1,
				plotParameters))
			return;

		Debug.printMessage("Load New Par File" + processType.outSegyFileName);
		doc.setLmoVelocity(processType);

		// At step 0 all step data is reset. At later steps the QC caches are resized to the step
		// index instead.
		if (processType.processIndex == 0)
			clearData();
		else {
			if (_asPlot != null)
				_asPlot.resize(processType.processIndex);
			if (_tvsPlot != null)
				_tvsPlot.resize(processType.processIndex);
		}

		runPlot();
		requestFocus();
	}

	public void firePropertyChange(String name) {
		if (listener != null)
			listener.firePropertyChange(true, name);
	}

	/**
	 * Backspace and Delete remove the last pick point. The plot must exist.
	 */
	public void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE
				|| ke.getKeyCode() == KeyEvent.VK_DELETE)
			plot.deleteLastPoint();

		requestFocus();
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	private void addDsiplayPanel() {
		displayPanel.setPreferredSize(new Dimension(frameW / 5, frameH));
		mainPanel.add(displayPanel, BorderLayout.EAST);
	}

	/**
	 * Switching on needs an existing plot. It adds the column, creates any missing QC plot and
	 * fills all of them from the current plot. Switching off only removes the column and keeps the
	 * plots.
	 */
	protected void onOffQCpanel() {
		hasQCPanel = !hasQCPanel;// Toggle

		if (!hasQCPanel) {// On/Off display panel
			mainPanel.remove(displayPanel);
		} else {

			addDsiplayPanel();
			plot.setPlotSize(frameW, frameH);

			statusUpdate(" Processing ...");

			// for amplitude spectrum plot
			if (_asPlot == null) {
				_asPlot = new AverageSpecPlot(this);
				displayPanel.add(_asPlot);
			}

			_asPlot.FFT_Process(plot._reader, plot.memorySegy, true);

			if (_tvsPlot == null) {
				_tvsPlot = new TVariantSpecPlot(this);
				displayPanel.add(_tvsPlot);
			}

			_tvsPlot.FFT_Process(plot, true);

			if (_acPlot == null) {
				_acPlot = new AutoCorrelPlot(this);
				displayPanel.add(_acPlot);
			}

			_acPlot.updatePlot(getReceiverCount(), true);

			if (displayMap != null) {
				Iterator<PrepDisplay> list = displayMap.values().iterator();
				while (list.hasNext())
					list.next().process(plot);
			}
		}
		enableButtons(true);
	}

	// type: 1/2 traces axis, 3/4 time axis, 5/6 amplitude
	protected void zoomInOut(int type) {
		if (plot == null)
			return;
		if (processType.hasColor(processType.processIndex)) {
			zoom(type, plotParameters.getColorParameters());
			if (type == 3 || type == 4)
				plot.updateColorBar(type == 3);
		} else
			zoom(type, plotParameters.getBWParameters());
		plotParameters.save();

		// Hiding and showing the plot forces it to repaint with the new scale.
		plot.setVisible(false);// refresh plot
		plot.setVisible(true);
	}

	/**
	 * The axis factors are 0.9 and 1.1, so one step each way leaves 99 percent: 10 traces per inch
	 * goes to 9 and then to 9.9. The amplitude factors 1.25 and 0.8 cancel exactly.
	 */
	private void zoom(int type, PlotParameter plotpara) {
		if (type == 3 || type == 4 || type == 1 || type == 2) {
			if (type == 1)// higher
				plotpara.transformation_tracesPerInch *= 0.9f;
			else if (type == 2)
				plotpara.transformation_tracesPerInch *= 1.1f;
			else if (type == 3)
				plotpara.transformation_inchesPerSecond *= 1.1f;
			else if (type == 4)
				plotpara.transformation_inchesPerSecond *= 0.9f;

			if (type == 1 || type == 2)
				plot.updateTracesPerInch(plotpara.transformation_tracesPerInch);
			else
				plot
						.updateInchesPerSecond(plotpara.transformation_inchesPerSecond);
		} else if (type == 5 || type == 6) {// amplitude
			if (type == 5)
				plotpara.normalization_scale *= 1.25f;
			else if (type == 6)
				plotpara.normalization_scale *= 0.8f;

			plot.setScale(plotpara.normalization_scale);
		}
	}

	/**
	 * Clears the stored LMO velocities and redraws the velocity line only when the current step is
	 * LMOVEL.
	 */
	public void removeLMOVEL() {
		doc.clearLmoVelocity(true);

		if (processType.getProcessName().equalsIgnoreCase("LMOVEL"))
			plot._pickView
					.drawVelocityLine(doc.getShot(), true);
	}

	protected void changeThickness() {
		Frame frame = JOptionPane.getFrameForComponent(this);

		int lineThickness = plotParameters.getBWParameters().lineThickness;
		if (processType.hasColor(processType.processIndex))
			lineThickness = plotParameters.getColorParameters().lineThickness;

		// The dialog is modal, so the thickness is read after it closes. A cancelled dialog
		// changes nothing.
		LineThicknessDialog d = new LineThicknessDialog(frame, lineThickness);
		d.setModal(true);
		d.pack();
		WindowUtil.show(frame, d, 0.1f, 0.1f);

		lineThickness = d.lineThickness;
		if (!d.isOK)
			return;

		if (processType.hasColor(processType.processIndex))
			plotParameters.getColorParameters().lineThickness = lineThickness;
		else
			plotParameters.getBWParameters().lineThickness = lineThickness;

		plotParameters.save();
		plot.setThickness(lineThickness);
	}

	protected void changeLineColor() {
		Frame frame = JOptionPane.getFrameForComponent(this);

		Color lineColor = plotParameters.getBWParameters().lineColor;
		if (processType.hasColor(processType.processIndex))
			lineColor = plotParameters.getColorParameters().lineColor;

		// A null result means the chooser was cancelled, and nothing is changed.
		Color color = JColorChooser.showDialog(frame, "Choose Color", lineColor);
		if (color != null) {
			if (processType.hasColor(processType.processIndex))
				plotParameters.getColorParameters().lineColor = color;
			else
				plotParameters.getBWParameters().lineColor = color;

			plotParameters.save();
			plot.setColor(color);
		}
	}

	public int getReceiverCount() {
		return processType.getNR(processType.processIndex);
	}

	/**
	 * When the step has as many traces as the document, the index maps directly. Otherwise the
	 * receiver ID is read from the trace header and matched by linear search. With nt = 1000,
	 * trace 3's header starts at byte 12720. The method returns null when no trace matches.
	 */
	public Trace getTrace(int it) {
		if (doc == null || doc.traces == null)
			return null;

		int nt1 = doc.traces.length;
		int nt2 = processType.getNR(processType.processIndex);

		if (nt1 == nt2)
			return doc.traces[it];

		byte[] traceData = processType.getTraces(processType.processIndex);
		int samples = processType.getNT(processType.processIndex);

		samples = (samples * 4) + 240;
		int rid;

		if (traceData == null)
			return null;

		if (it >= traceData.length)
			return null;

		rid = ByteUtil.getInt(traceData, (it * samples)
				+ doc.segyMap0.receiverID);

		for (int j = 0; j < nt1; j++) {
			if (rid == doc.traces[j].recID)
				return doc.traces[j];
		}
		return null;// Error

	}

	/**
	 * Switching to the type already shown does nothing. Otherwise the buttons and labels are
	 * updated, the process dialog reopens when a CRG or COG index exists, the new gather is
	 * loaded, the mute data is reset and a redraw is queued.
	 */
	protected void commonShotReceiveOffset(int type) {
		if (doc.shotReceiverOffset == type)
			return;

		checkCRGCOG(type);

		if (type == 1) {
			toolBar.idLabel.setText(" ShotID");
			toolBar.idLabel.setToolTipText("Select Shot");
		} else if (type == 2) {
			toolBar.idLabel.setText(" RecID");
			toolBar.idLabel.setToolTipText("Select Receiver");
		} else if (type == 3) {
			toolBar.idLabel.setText(" Offset");
			toolBar.idLabel.setToolTipText("Select Offset");
		}

		toolBar.setNextPreviousTip(type);

		doc.shotReceiverOffset = type;

		if (doc.shotReceiverOffset == 1) {
			if (doc.crgSegyIndex == null && doc.cogSegyIndex == null) {
			} else {
				processTypePanel(true);
			}
		} else if (doc.shotReceiverOffset == 2) {
			if (doc.crgSegyIndex == null) {
			} else {
				processTypePanel(true);
			}
		} else if (doc.shotReceiverOffset == 3) {
			if (doc.cogSegyIndex == null) {
			} else {
				processTypePanel(true);
			}
		}

		Frame frame = JOptionPane.getFrameForComponent(this);

		String name = "PREP";
		if (doc.shotReceiverOffset == 1) {
			frame.setTitle(name + " - " + doc.segyFileName);
			doc.loadTraces();
		} else if (doc.shotReceiverOffset == 2) {
			if (doc.crgSegyName != null)
				frame.setTitle(name + " - " + doc.crgSegyName);

			doc.setStation();
			doc.loadTraces();
		} else if (doc.shotReceiverOffset == 3) {
			if (doc.cogSegyName != null)
				frame.setTitle(name + " - " + doc.cogSegyName);

			doc.setOffset();
			doc.loadTraces();
		}

		doc.setMuteFile_CRG_COG();// mute file to zero

		clearData();
		runPlot();
	}

	/**
	 * Stores each plotted pick time, or -1000 where no positive pick exists, before the document
	 * saves the picks.
	 */
	public void savePickingPoint() {
		int nt = doc.traces.length;
		for (int i = 0; i < nt; i++) {
			if (plot.pickMark[i] != null && plot.pickMark[i].time > 0)
				doc.traces[i].time = plot.pickMark[i].time;
			else
				doc.traces[i].time = -1000;
		}

		doc.savePicks();
	}

	/**
	 * Marks every trace with -1000, the same value used for no pick, then removes the stored
	 * picks.
	 */
	public void removePickingPoint() {
		int nt = doc.traces.length;
		for (int i = 0; i < nt; i++)
			doc.traces[i].time = -1000;

		doc.removePicks();
	}

	protected void clearAllPickedPoints() {
		if (plot != null)
			plot.clearAllPickedPoints();
	}

	protected void setTrackerPickParameters() {
		pickType = Tracer_PICK;
		if (plot != null)
			plot.initTrackerParameter();
	}

	public SelectTraceDataQC traceDataQC;

	/**
	 * Creates the trace selector on first use and clears the average spectrum of step 0.
	 */
	public void setSelectTraceData(boolean b) {
		if (b)
			pickType = Select_QC_Data;
		else
			pickType = LINE_PICK;

		if (_asPlot != null)
			_asPlot.clear(0);

		if (traceDataQC == null)
			traceDataQC = new SelectTraceDataQC(this);

		traceDataQC.onoff(b);
	}

	// 添加获取是否具有评估面板
	public boolean getHasQCPanel() {
		return hasQCPanel;
	}

	/**
	 * Picking buttons are enabled only for offset gathers. Apply is enabled for shot gathers, and
	 * for receiver or offset gathers only when the SEG-Y file and its .shot and .trace files all
	 * exist.
	 */
	private void checkCRGCOG(int type) {
		toolBar.addLayerBtn.setEnabled(type == 3);
		toolBar.trackerBtn.setEnabled(type == 3);
		toolBar.clearAllPickButton.setEnabled(type == 3);
		toolBar.savePickButton.setEnabled(type == 3);

		if (type == 1) {
			toolBar.getDatumingButton().setEnabled(true);
		} else if (type == 2) {
			String crgSegyFileName = doc.crgSegyName;

			if (crgSegyFileName == null) {
				toolBar.getDatumingButton().setEnabled(false);
				return;
			}

			String crgShotFileName = FileNameManager.getFileName(
					crgSegyFileName, ".shot");
			String crgTraceFileName = FileNameManager.getFileName(
					crgSegyFileName, ".trace");
			File crgSegyFile = new File(crgSegyFileName);
			File crgTraceFile = new File(crgTraceFileName);
			File crgShotFile = new File(crgShotFileName);

			if (crgSegyFile.exists() && crgTraceFile.exists()
					&& crgShotFile.exists())
				toolBar.getDatumingButton().setEnabled(true);
			else
				toolBar.getDatumingButton().setEnabled(false);
		} else if (type == 3) {
			String cogSegyFileName = doc.cogSegyName;

			if (cogSegyFileName == null) {
				toolBar.getDatumingButton().setEnabled(false);
				return;
			}

			String cogShotFileName = FileNameManager.getFileName(
					cogSegyFileName, ".shot");
			String cogTraceFileName = FileNameManager.getFileName(
					cogSegyFileName, ".trace");
			File cogSegyFile = new File(cogSegyFileName);
			File cogTraceFile = new File(cogTraceFileName);
			File cogShotFile = new File(cogShotFileName);

			if (cogSegyFile.exists() && cogTraceFile.exists()
					&& cogShotFile.exists())
				toolBar.getDatumingButton().setEnabled(true);
			else
				toolBar.getDatumingButton().setEnabled(false);
		}
	}

	public Dimension getViewSize() {
		return new Dimension(frameW, frameH);
	}

	/**
	 * Searches the first menu for a check box labelled "Display Overlay". If there is none, the
	 * method returns false.
	 */
	public boolean isOverlayEnabled() {
		JMenu[] viewmenu = getMenus();

		for (int j = 0; j < viewmenu[0].getMenuComponentCount(); j++) {
			if (viewmenu[0].getMenuComponent(j) instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem cm = (JCheckBoxMenuItem) viewmenu[0]
						.getMenuComponent(j);
				if (cm.getText().equalsIgnoreCase("Display Overlay"))
					return cm.isSelected();
			}
		}

		return false;
	}

	/**
	 * The dialog is modal, so the call returns only after the gather selection is closed.
	 */
	protected void setSelectedShotParameters() {
		JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(this),
				"Select Gather");
		dialog.setModal(true);
		dialog.getContentPane().add(new SelectedShotPanel(this, dialog));
		dialog.setLocationRelativeTo(displayPanel);
		dialog.pack();
		dialog.setVisible(true);
	}

	// For Auto PS
	private Timer timer;

	/**
	 * Fired once a second by the auto-PS timer on the event thread. It steps forward until
	 * processIndex reaches the step captured at the gather move, then stops the timer and
	 * re-enables navigation.
	 */
	class AutoPSListener implements ActionListener {

		int qcIndex = 0;

		public AutoPSListener(int qcindex) {
			this.qcIndex = qcindex;
		}

		public void actionPerformed(ActionEvent evt) {
			if (qcIndex > processType.processIndex && !isBusy) {
				isBusy = true;
				nextProcess();
				isBusy = false;
			}

			if (qcIndex <= processType.processIndex) {
				timer.stop();
				toolBar.getNextButton().setEnabled(true);
				toolBar.getPrevButton().setEnabled(true);
				toolBar.getPrevProcessButton().setEnabled(true);
				toolBar.getNextProcessButton().setEnabled(true);
			}
		}
	}

	/**
	 * pageUp and pageDown change a step parameter only in test mode.
	 */
	public void pageUp() {
		if (!testMode)
			return;
		processType.setParameter(false);
	}

	public void pageDown() {
		if (!testMode)
			return;
		processType.setParameter(true);
	}

	/**
	 * Entering or leaving test mode past step 0 steps back one process.
	 */
	public void setTestMode(boolean enable) {
		testMode = enable;
		if (processType.processIndex > 0)
			previousProcess();
	}

	public boolean getTestMode() {
		return testMode;
	}

	public Frame getFrame() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		return frame;
	}

	/**
	 * While auto-PS is on, the process-step buttons are disabled, so the timer alone moves the
	 * step.
	 */
	public void setQCFunctionFlow(boolean qc) {
		qcPS = qc;

		toolBar.getPrevProcessButton().setEnabled(!qc);
		toolBar.getNextProcessButton().setEnabled(!qc);
	}

	/**
	 * Implemented by the owner of this view. It receives property-change notices and the output
	 * SEG-Y file after an apply.
	 */
	public interface ViewListener {

		public void firePropertyChange(boolean enable, String name);

		public void updatePrepSegy(String segy);
	}
}
