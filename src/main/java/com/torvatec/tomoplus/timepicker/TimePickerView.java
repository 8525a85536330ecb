/*
 * Runs the Swing view for one trace-picking document. It builds a View menu and a toolbar whose
 * listeners change the pick mode, the gather kind (doc.shotReceiverOffset: 1 shot, 2 common
 * receiver, 3 common offset), the zoom and the moveout, and step through gathers. Navigation
 * follows one order: checkPickShot copies plot picks into doc.traces, doc.saveKillReverseFlag
 * runs, the doc index changes, doc.setStation or setOffset and setTrace rebuild the traces, and
 * runPlot redraws through run. Turning points live in a list of per-shot point lists that is
 * loaded from and saved to a ".dpck" project file. Picks can also go to a volume picker as
 * Pick3dEvent objects, with the displayed moveout taken back out of the times.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.powerpick.Pick3dEvent;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickApp;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.powerpick.actions.OpenProject;
import com.torvatec.powerpick.actions.ProjectBuilder;
import com.torvatec.powerpick.actions.ProjectDialog;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

/** The GUI of the time picker plot.
 * doc: a reference to the time picker document.
 * shotPickDialog: the shot map dialog
 * app: a reference to the time picker application.
 */
public class TimePickerView extends DocumentView implements ShotDialog.ShotMapListener, StatusListener,
                            KeyListener, FFT_dialog.FFT_Listener, Regularizer.Listener
{
    /**
     * Pick modes held in pickType. Toolbar buttons each set one, and run, save, checkPickShot and
     * the correlation code branch on PREDICTED_PICK, Correlate_PICK and TURNINGPOINT.
     */
    public final int NO_PICK = 0;
	public final int LINE_PICK = 1;
	public final int POINT_PICK = 2;
	public final int SEMI_PICK = 3;
	public final int PREDICTED_PICK = 4;
	public final int DELETE_PICK = 5;
	public final int VELOCITY = 6;
	public final int FFT = 7;
	public final int KILL = 8;
	public final int REVERSE = 9;
	public final int Correlate_PICK = 10;
	public final int Tracer_PICK = 11;
    public final int Move_PICK = 12;
    public final int TURNINGPOINT = 13;
    /**
     * Starts in LINE_PICK until a toolbar button picks another mode.
     */
    public int pickType = LINE_PICK;

	/**
	 * Pick mark symbol code from the View menu, 1 to 5 in the order star, cross, plus, line, dot;
	 * plot.updatePickMark redraws the marks after each change.
	 */
	public int markType;
	/**
	 * 0 for "Display the Start", 1 for "Display the Current"; run calls plot.updateScrollBar
	 * before a load only when this is 1.
	 */
	public int scrollType;

	public TimePickerApp app;
	public TimePickerDoc doc;
	public TimePickerPlot plot;
	private JLabel tracesLabel;
	public JPanel tracesPanel;
	public BackgroundPanel bkpanel = null;
	public TracePlot tracePlot;
	public PlotParameters plotParameters;

	/**
	 * Null whenever no map dialog is open; dispose, documentClosed, shotDialogClosed and
	 * commonShotReceiveOffset all reset it, and the callbacks forward to it only when it is set.
	 */
	ShotDialog shotPickDialog;
	private JTextField shotIntervalText, sequenceText, shotIDText;
    private JMenu viewMenu;
    ViewToolBar toolBar;

     /**
      * Toggled by the lay-data button; while true, run lays the previously picked data over every
      * newly loaded gather, and commonShotReceiveOffset turns it off when the gather kind changes.
      */
     private boolean hasLayPrevData = false;

	/**
	 * Last size passed to setPlotSize, truncated to int; also handed to the plot when one exists.
	 */
	int frameW = 1000;
	int frameH = 730;
	/**
	 * False after a move to a different gather, true when the same gather is redrawn (moveout,
	 * correlation, lineup auto pick); in Correlate_PICK mode run projects the previous pick only
	 * when this is false.
	 */
	boolean isSameShot;

    public FFT_dialog fft_dialog;

    /**
     * Set by documentOpened so that the first run after opening reapplies the document's stored
     * moveout and elevation settings.
     */
    private boolean isFirstOpenFrame;
    public MoveoutDialog moveOut;
    /**
     * Correlation settings in milliseconds, replaced by the three-int runMoveOut; setPickMoveout
     * divides each by 1000 before passing it on, so 40 becomes 0.04.
     */
    int maxShift=10;//max shift (ms)
	int windownTimw1=40;
	int windownTimw2=20;
     //smartmover actions
     JMenuItem powerpick;

     /**
      * Null until PowerPickAction builds a PowerPickApp or setPowerPicker supplies one; dispose
      * and setPowerPickEnabled(false) call exit on it and drop it.
      */
     private PowerPickListener pickListener;
     /**
      * Created lazily the first time the auto tracker button is switched on.
      */
     private FlashButton flashButton;

	public final static String TTB_EXT = "b";

	/**
	 * Builds the traces panel first so the label exists, then menus and toolbar, then the trace
	 * helpers; plot stays null until the first run. app is not set here, and runPlot reads
	 * app.frame, so the caller must assign app before the first redraw.
	 */
	public TimePickerView(TimePickerDoc doc, StatusBar statusBar) {

		super(null, statusBar);

		this.doc = doc;

		setLayout(new BorderLayout());
		createTracesPanel();   // create the TracesPanel
		add(tracesPanel, BorderLayout.CENTER);

		createMenus();
		createToolBars();

		tracePlot = new TracePlot(this);
		plotParameters = new PlotParameters(doc);

		// The view listens to its own keys; arrow and page keys only reach keyPressed while it has
		// focus, which is why many actions end with requestFocus.
		addKeyListener(this);
	}

	/**
	 * Builds one View menu with three parts: a radio group for the mark symbol, a radio group for
	 * the scroll behaviour, and a toggle for showing picks.
	 */
	private void createMenus() {
		JMenu menus[] = new JMenu[1];
		setMenus(menus);

		viewMenu = new JMenu("View");
		menus[0] = viewMenu;

		// Each mark listener only stores its code and asks the plot to redraw marks; the null
		// check lets the menu be used before any gather has been plotted.
		JRadioButtonMenuItem starMenuItem = new JRadioButtonMenuItem("*  Star");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markType = 1;
				if(plot!=null) plot.updatePickMark();
			}
		};
		starMenuItem.addActionListener(l);
		viewMenu.add(starMenuItem);

		JRadioButtonMenuItem crossMenuItem = new JRadioButtonMenuItem("X  Cross");
        l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markType = 2;
				if(plot!=null) plot.updatePickMark();
			}
		};
		crossMenuItem.addActionListener(l);
		viewMenu.add(crossMenuItem);

		JRadioButtonMenuItem plusMenuItem = new JRadioButtonMenuItem("+  Plus");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markType = 3;
				if(plot!=null) plot.updatePickMark();
			}
		};
		plusMenuItem.addActionListener(l);
		viewMenu.add(plusMenuItem);

		JRadioButtonMenuItem lineMenuItem = new JRadioButtonMenuItem("-  Line");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markType = 4;
				if(plot!=null) plot.updatePickMark();
			}
		};
		lineMenuItem.addActionListener(l);
		viewMenu.add(lineMenuItem);

        JRadioButtonMenuItem dotMenuItem = new JRadioButtonMenuItem(".  Dot");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				markType = 5;
				if(plot!=null) plot.updatePickMark();
			}
		};
		dotMenuItem.addActionListener(l);
		viewMenu.add(dotMenuItem);

		// DELETE_PICK has the value 5, the same code the Dot item stores, so the default mark
		// agrees with the item selected on the next line.
		markType = DELETE_PICK;
		dotMenuItem.setSelected(true);

		ButtonGroup group1 = new ButtonGroup();
		group1.add(starMenuItem);
		group1.add(crossMenuItem);
		group1.add(plusMenuItem);
        group1.add(lineMenuItem);
        group1.add(dotMenuItem);

		viewMenu.addSeparator();
		// Unlike the mark items, the scroll listeners call plot.updateScrollBar with no null
		// check, so they expect a plot to exist already.
		JRadioButtonMenuItem lScrollMenuItem = new JRadioButtonMenuItem("Display the Start");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollType = 0;
				plot.updateScrollBar();
			}
		};
		lScrollMenuItem.addActionListener(l);
		viewMenu.add(lScrollMenuItem);

		JRadioButtonMenuItem dScrollMenuItem = new JRadioButtonMenuItem("Display the Current");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scrollType = 1;
				plot.updateScrollBar();
			}
		};
		dScrollMenuItem.addActionListener(l);
		viewMenu.add(dScrollMenuItem);

		// Default 1 matches the "Display the Current" item selected below.
		scrollType = 1;
		dScrollMenuItem.setSelected(true);

		ButtonGroup group2 = new ButtonGroup();
		group2.add(lScrollMenuItem);
		group2.add(dScrollMenuItem);

		viewMenu.addSeparator();
		// Starts selected to match onoffPicks being true; each click flips that flag through
		// onoffPick, which uses plot without a null check.
		JRadioButtonMenuItem onoffPickMenuItem = new JRadioButtonMenuItem("On / Off Picks", true);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onoffPick();
			}
		};
		onoffPickMenuItem.addActionListener(l);
		viewMenu.add(onoffPickMenuItem);
	}
	/**
	 * Connects each ViewToolBar control to a method of this view and keeps the three text fields
	 * in private fields for getShotInterval, runSequence and runsID.
	 */
	private void createToolBars() {

		toolBar = new ViewToolBar(doc);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shotMap();
            }
        };
        toolBar.shotmapButton.addActionListener(l);

        // The flag is flipped before layPreviousPickedData runs, because that method lays or
        // clears the overlay from the new value.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hasLayPrevData = !hasLayPrevData;
                layPreviousPickedData();
                requestFocus();
            }
        };
        toolBar.layDataButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousTraces();
            }
        };
        toolBar.prevButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextTraces();
            }
        };
        toolBar.nextButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMoveOut();
            }
        };
        toolBar.moveoutButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runMoveOut(0);
            }
        };
        toolBar.nomoveoutButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runMoveOut(3);
            }
        };
        toolBar.lineupButton.addActionListener(l);

        // Shot, receiver and offset buttons switch the gather kind and then set the tracker step,
        // 20 for shots and receivers and 4 for offsets. Only the shot and offset buttons tell the
        // volume picker about the switch, with an event that carries no traces.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commonShotReceiveOffset(1);
                plot.trackingPicker.trackerStep = 20.0f;
                if(pickListener!=null) pickListener.setPickData(new Pick3dEvent(null, doc.shotReceiverOffset, doc.thShot, doc.commonOffsetIndex));
            }
        };
        toolBar.shotButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commonShotReceiveOffset(2);
                plot.trackingPicker.trackerStep = 20.0f;
            }
        };
        toolBar.receiverButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commonShotReceiveOffset(3);
                plot.trackingPicker.trackerStep = 4.0f;
                if(pickListener!=null) pickListener.setPickData(new Pick3dEvent(null, doc.shotReceiverOffset, doc.thShot, doc.commonOffsetIndex));
            }
        };
        toolBar.offsetButton.addActionListener(l);

        // Stores the picks (or turning points), then returns focus for the keyboard shortcuts.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();

                requestFocus();
            }
        };
        toolBar.saveButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export2D();
            }
        };
        toolBar.pick2DButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export3D();
            }
        };
        toolBar.pick3DButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				setShotPickParameters();
            }
		};
        toolBar.trackerButton.addActionListener(l);

        // Auto pick: switches to PREDICTED_PICK and fetches predicted data. In straight lineup
        // mode the picks are stored with the moveout flag set, which skips the previous-pick
        // refresh, and run is called directly rather than runPlot, so the undo list and cursor are
        // left as they are.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				pickType = PREDICTED_PICK;
				if (plot != null) {
					plot.getPredictedData();
					// straight lineup
					if (doc.moveoutType == TimePickerDoc.PICKER_LINEUP) {
						checkPickShot(true);
						isSameShot = true;
						plot.nClick = 0;
						run();
					}
				}
            }
        };
        toolBar.autoButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickType = LINE_PICK;
            }
        };
        toolBar.linePickButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickType = POINT_PICK;
            }
        };
        toolBar.pointPickButton.addActionListener(l);

        // Clearing the click counter and the temporary polygon keeps a half-drawn selection from
        // the previous mode out of delete mode.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickType = DELETE_PICK;
				if (plot != null) {
					plot.nClick = 0;
					plot.clearTempPolygon();
				}
            }
        };
        toolBar.removeButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickType = VELOCITY;
				if (plot != null) {
					plot.nClick = 0;
				}
            }
        };
        toolBar.velocityButton.addActionListener(l);

        // Kill, reverse and move modes save first, so pending picks are stored before the mode
        // changes.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				save();
                pickType = KILL;
				if (plot != null) {
					plot.nClick = 0;
				}
            }
        };
        toolBar.killButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				save();
                pickType = REVERSE;
				if (plot != null) {
					plot.nClick = 0;
				}
            }
        };
        toolBar.reverseButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				save();
                pickType = Move_PICK;
				if (plot != null) {
					plot._pickView.colorTempPicker(0,-1);
				}
            }
        };
        toolBar.movePickButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Controller();
            }
        };
        toolBar.controlPanelButton.addActionListener(l);

        // Codes 1 to 6 are decoded in zoomInOut: horizontal in/out, vertical in/out, amplitude
        // up/down.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomInOut(1);
            }
        };
        toolBar.zoomInhButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomInOut(2);
            }
        };
        toolBar.zoomOuthButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomInOut(3);
			}
		};
		toolBar.zoomInzButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomInOut(4);
			}
		};
		toolBar.zoomOutzButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomInOut(5);
            }
        };
        toolBar.ampupButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomInOut(6);
            }
        };
        toolBar.ampdownButton.addActionListener(l);

        // The fields are kept so the navigation methods can read the interval, sequence and ID
        // typed by the user.
        shotIntervalText = toolBar.shotIntervalText;
        sequenceText = toolBar.sequenceText;
        shotIDText = toolBar.shotIDText;

       // Pressing Enter in the sequence field jumps by one-based position; Enter in the ID field
       // jumps by shot ID, receiver ID or offset value.
       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runSequence();
            }
        };
        sequenceText.addActionListener(l);

       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runsID();
            }
        };
        shotIDText.addActionListener(l);

       l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               clearAllPickedPoints();
               requestFocus();
            }
        };
		toolBar.clearAllPickButton.addActionListener(l);

		// The three slip buttons pass type 1, 2 or 3 through slipPickedTime to tracePlot.snapnew.
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				slipPickedTime(1);
            }
        };
		toolBar.slip1Button.addActionListener(l);

		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				slipPickedTime(2);
            }
        };
		toolBar.slip2Button.addActionListener(l);

		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				slipPickedTime(3);
            }
        };
		toolBar.slip3Button.addActionListener(l);

		// Undo and redo each enable the other button and disable their own once the plot reports
		// nothing more to step through.
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               undoPicks();
			   requestFocus();
            }
        };
		toolBar.undoBtn.addActionListener(l);

		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               redoPicks();
			   requestFocus();
            }
        };
		toolBar.redoBtn.addActionListener(l);

		// Turning the auto tracker on applies it to the current gather at once and starts the
		// button flashing. Navigation methods reapply the tracker while it stays selected.
		l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if(toolBar.autoTrackerButton.isSelected()){
					plot.applyTracker();
					if(flashButton == null) flashButton = new FlashButton(toolBar.autoTrackerButton);
					flashButton.flash();
				}else{
					flashButton.stop();
				}
            }
        };
        toolBar.autoTrackerButton.addActionListener(l);

        // The toolbar power pick control is optional; the menu item below starts disabled until
        // setPowerPickEnabled(true). Both actions share the single pickListener field.
        if (toolBar.powerpick != null) {
            toolBar.powerpick.addActionListener(new PowerPickAction());
        }

        powerpick = new JMenuItem("Full Volume-Based Picker");
        powerpick.setEnabled(false);
        powerpick.addActionListener(new PowerPickAction());
        ToolBar[] tbs = { toolBar };
        setToolBars(tbs);
	}

	// shot map relocation event callback
	void updateShotRelocation(float x, float y, int numRecs) {
		// Forwards shot map relocation results only while the map dialog is open; otherwise the
		// update is dropped.
		if (shotPickDialog != null) {
			shotPickDialog.showRelocatedCurrentShot(x, y, numRecs);
		}
	}

	// shot map message event callback
	void updateShotDialogMessage(String msg) {
		// Same pattern as the relocation callback: messages are dropped when no dialog is open.
		if (shotPickDialog != null) {
			shotPickDialog.setMessage(msg);
		}
	}

	/**
	 * Reuses the panel if it exists and clears it, puts back a blank label, and disposes the plot
	 * so the next run builds a new one.
	 */
	private void createTracesPanel() {

		if (tracesPanel == null) {
			tracesPanel = new JPanel();
			tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			tracesPanel.setLayout(new BorderLayout());
		} else
			tracesPanel.removeAll();

		tracesLabel = new JLabel(" ");
		tracesPanel.add(tracesLabel, BorderLayout.NORTH);

		if (plot != null) {
			plot.dispose();
			plot = null;
		}
	}

	/**
	 * Releases the document, both plots, the plot parameters, the map dialog and the volume picker
	 * before handing over to DocumentView. Afterwards doc, toolBar and tracesPanel are null, so no
	 * listener of this view may run again.
	 */
	public void dispose() {

		doc = null;
		if (plot != null) {
			plot.dispose();
			plot = null;
		}
		if (tracePlot != null) {
			tracePlot.dispose();
			tracePlot = null;
		}

		plotParameters = null;
		if (shotPickDialog != null) {
			shotPickDialog.setVisible(false);
			shotPickDialog.dispose();
			shotPickDialog = null;
		}

		tracesLabel = null;
		tracesPanel = null;
		viewMenu = null;
		toolBar = null;
		removeAll();
		if(pickListener != null) pickListener.exit();
		pickListener = null;
		super.dispose();
	}

	/**
	 * Offset mode ignores map selections, receiver mode is handed to applyCommomReceiver, and
	 * picking the shot already shown returns without saving. Otherwise picks are stored against
	 * the old shot before thShot changes; errors are only logged.
	 */
	public void applyShot(int index) {
		if (doc.shotReceiverOffset == 3)
			return;
		if (doc.shotReceiverOffset == 2) {
			applyCommomReceiver(index);
			return;
		}
		if (doc.thShot == index) {
			return;
		}
		try {
			checkPickShot();
			doc.saveKillReverseFlag();

			// The previous shot is kept so shotSwitched can pass both the new and the old shot to
			// the map dialog.
			doc.prevThShot = doc.thShot;
			doc.thShot = index;
			doc.setTrace();
			isSameShot = false;
			runPlot();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

    /**
     * Valid receiver indices run from 0 to getReceiverCount()-1; with 10 receivers an index of 10
     * shows the message and nothing changes. The message shows the zero-based index.
     */
    private void applyCommomReceiver(int index) {
		if (index == doc.commonReceiverIndex)
			return;

		if(index<0 || index>=doc.getReceiverCount()){
			Frame frame = JOptionPane.getFrameForComponent(this);
			String msg;
			msg = "Common Receiver "+index+" not exist.";
			JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Picks are stored before the index changes so they land on the receiver gather they were
		// made on.
		checkPickShot();
		doc.saveKillReverseFlag();

		doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
		doc.commonReceiverIndex = index;

		try{
			doc.setStation();
			doc.setTrace();
			isSameShot = false;
			runPlot();
		}catch (Exception ex) {
			JOptionPane.showMessageDialog(getParent(), "Error to display common receiver\n"+ ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The x and y arguments are not used; the count comes from the plot's layer pick after
	 * relocating the current shot.
	 */
	public int relocateCurrentShot(float x, float y) {
		int numRecs;
		numRecs = plot._layerPick.relocateCurrentShot();
		return numRecs;
	}

	/**
	 * Only stores the current picks through checkPickShot.
	 */
	public void relocateAllShots() {
		checkPickShot();
	}

	public void updateShotInfo() {
		runPlot();
	}

	public void shotDialogClosed() {
		shotPickDialog = null;
	}

	/**
	 * Tells the map dialog which entry is now current and which was before, in receiver and shot
	 * modes only; offset mode sends nothing.
	 */
	public void shotSwitched() {
		if (shotPickDialog != null) {
			if (doc.shotReceiverOffset == 2) {
				shotPickDialog.shotSwitched(doc.commonReceiverIndex,
						doc.prevCommonReceiverIndex);
			} else if (doc.shotReceiverOffset == 1) {
				shotPickDialog.shotSwitched(doc.thShot, doc.prevThShot);
			}
		}
	}

	/*
	 * Document close and open synchronization
	 */
	public void documentClosed() {
		if (shotPickDialog != null) {
			shotPickDialog.setVisible(false);
			shotPickDialog.dispose();
			shotPickDialog = null;
		}
	}

	/**
	 * Disposes the old plot so the next run builds one for the new document, re-enables the
	 * toolbar, and arms isFirstOpenFrame so that run reapplies stored moveout.
	 */
	public void documentOpened(String name) {
		if (plot != null)
			plot.dispose();
		plot = null;
		toolBar.onOffButton(true);
        isFirstOpenFrame = true;
	}

	/**
	 * Sets click count to zero, shows a wait cursor, runs the load, then calls clearUndoList and
	 * addPickTimeToVector on the plot. plot is used after run with no null check, so run must have
	 * created or kept a plot. Synchronized, and the lock is reentrant, so the nested runPlot that
	 * run can trigger on first open does not block.
	 */
	public synchronized void runPlot() {
		if (plot != null)
			plot.nClick = 0;

		app.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		run();
        plot.clearUndoList();
		plot.addPickTimeToVector();
		app.frame.setCursor(Cursor.getDefaultCursor());

		requestFocus();
	}

	/**
	 * Loads and draws the current gather: writes a loading message, builds the plot on first use
	 * or updates it, rewrites the label and text fields for the gather kind, refreshes overlays
	 * and predicted data, reapplies stored moveout once after opening, and repaints the pick
	 * layers. Exceptions inside the main block are logged and the buttons are re-enabled anyway.
	 */
	private void run() {
        try {

            if(plot!=null ) if(scrollType==1) plot.updateScrollBar();

            // Indices are zero-based in the document; the label and text fields show them
            // one-based, so thShot 0 is shown as shot 1.
            int ishot = doc.thShot+1;
            int ireceiver = doc.commonReceiverIndex+1;
			int ioffset = doc.commonOffsetIndex+1;
            if (doc.shotReceiverOffset == 1) {
				tracesLabel.setText("  Loading shot "+ishot+" ......");
            }
            else
            if (doc.shotReceiverOffset == 2) {
                tracesLabel.setText("  Loading Receiver "+ireceiver+" ......");
			}
            else
            if (doc.shotReceiverOffset == 3) {
				tracesLabel.setText("  Loading offset "+ioffset+" ......");
			}
			// Only in correlation mode on a new gather: the previous pick is projected and the
			// pick layer is drawn green when the shot has no picks and red when it has some.
			if (pickType == Correlate_PICK && !isSameShot){
				tracePlot.projectPreviousPick();
				Shot shot = doc.getCurrentShot();
				if(shot.pickCount==0){
					plot._pickView.setColor(Color.green);
				}else{
					plot._pickView.setColor(Color.red);
				}
			}
			int startTraceIndex = 0, endTraceIndex = 0;
            // First load creates the plot. Shot mode passes the shot's first and last trace index
            // and relocates the shot; receiver and offset modes pass the whole data set. The panel
            // is then rebuilt with the label on top and the plot in the centre.
            if (plot == null){
                if (doc.shotReceiverOffset == 1){
					startTraceIndex = doc.shots[doc.thShot].start; //first trace index
					endTraceIndex = doc.shots[doc.thShot].end; //last trace index
					plot = new TimePickerPlot(this, doc.segyData, startTraceIndex, endTraceIndex);
					plot._layerPick.relocateCurrentShot();
				}
                else
					plot = new TimePickerPlot(this, doc.segyData);

				tracesPanel.removeAll();
				tracesPanel.add(tracesLabel, BorderLayout.NORTH);
				tracesPanel.add(plot, BorderLayout.CENTER);

				app.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else
            {
                // Later loads update the existing plot in place, again with trace bounds only in
                // shot mode.
                if (doc.shotReceiverOffset == 1) //is shot displayed
                {
					startTraceIndex = doc.shots[doc.thShot].start; //first trace index
					endTraceIndex = doc.shots[doc.thShot].end; //last trace index
                    plot.updatePlot(startTraceIndex, endTraceIndex);
                    plot._layerPick.relocateCurrentShot();
                }
                else
                    plot.updatePlot();
            }

            // Builds a suffix for the label from the moveout type: the reduction velocity
            // truncated to int (shot and receiver modes only), the statics state when moveoutType
            // is 2, or the straight lineup note.
            String msg = "";
            if (doc.moveoutType == TimePickerDoc.CONSTANT_VELOCITY) {
                if (doc.shotReceiverOffset == 1 || doc.shotReceiverOffset == 2) {
                    int v = (int) doc.moveoutVelocity;
                    msg = "      Reduction velocity: " + v;
                }
            } else if (doc.moveoutType == 2) {
                String msg2 = null;
                // sNum above zero reports shot statics as applied; rNum gives how many receivers
                // had statics applied.
                if (plot.menorySegy.sNum > 0)
                    msg2 = "shot applied, ";
                else
                    msg2 = "shot not available, ";

                msg2 += (plot.menorySegy.rNum + " receiver applied");

                msg = "      Apply statics : " + msg2;
			}
			else if(doc.moveoutType == TimePickerDoc.PICKER_LINEUP){
				msg = "          Straight Lineup";
			}

			if (doc.shotReceiverOffset == 3) {
			int n = doc.numOffset;
			// Offset bin bounds: with minOffset 100, dOffset 50 and index 2 the label reads offset
			// 3, from 200 to 250. The ID field gets 200, which runsID turns back into
			// floor((200-100)/50) = bin 2, the same bin.
			float o1 = doc.minOffset + doc.dOffset*(doc.commonOffsetIndex);
			float o2 = o1+doc.dOffset;
			tracesLabel.setText("  Common Offset "+ioffset+" of "+n+"   Offset "+o1+" to "+o2+"   Total "+doc.getCurrentTraceCount()+" traces"+msg);
                sequenceText.setText(Integer.toString(ioffset));
                shotIDText.setText(Integer.toString((int)o1));
            }
            else
            if (doc.shotReceiverOffset == 2) {
				// Receiver label shows one-based position, total receivers, the receiver ID and
				// its coordinates; the ID field gets the receiver ID so runsID can find it again.
				int n = doc.getReceiverCount();
				float x = doc.receivers[doc.commonReceiverIndex].x;
				float y = doc.receivers[doc.commonReceiverIndex].y;
				float z = doc.receivers[doc.commonReceiverIndex].z;
				int id = doc.receivers[doc.commonReceiverIndex].id;

                tracesLabel.setText("  Common Receiver "+ireceiver+" of "+n+" (ID="+id+")  at ( X "+x+",  Y "+y+",  Z "+z+"),  "+
										"   Total "+doc.getCurrentTraceCount()+" traces"+msg);
				sequenceText.setText(Integer.toString(ireceiver));
                shotIDText.setText(Integer.toString(id));
            }else
            if (doc.shotReceiverOffset == 1) {
				// Shot label shows one-based position, shot count, shot ID, position and trace
				// count; the ID field gets the shot ID.
				Shot s = doc.getCurrentShot();
                tracesLabel.setText("  Shot "+ishot+" of "+doc.getShotCount()+" (ID="+s.shotID+") "+" at ( X "+s.x+",  Y "+s.y+",  Z "+s.z+"), "+
									s.getTraceCount()+" traces"+msg);
				sequenceText.setText(Integer.toString(ishot));
				shotIDText.setText(Integer.toString(s.shotID));
            }

			// The time overlay is only refreshed for shot gathers.
			if (doc.shotReceiverOffset == 1) {
               tracePlot.setOverlayData();
            }

            // With the overlay switched on it is laid again over the new gather; otherwise,
            // outside predicted and correlation modes, any overlay still displayed is cleared.
            if (hasLayPrevData) {
                tracePlot.setPreviousPickedData(null);
            }
			//If switch picking mode, clear the old trace color
			if (pickType != PREDICTED_PICK && pickType != Correlate_PICK && !hasLayPrevData && tracePlot.prevDataOn) {
                tracePlot.clearPreviousPickedData();
			}
			// Predicted and correlation modes reload the predicted data into the pick view and
			// restart the click count.
			if (pickType == PREDICTED_PICK || pickType == Correlate_PICK) {
				plot.setPredictedData(); //detete old traces and set new to pickView
				plot.nClick = 0;
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}

		// 防止多次点击(按住Next/Previous)结点显示时相应慢
		toolBar.nextButton.setEnabled(true);
		toolBar.prevButton.setEnabled(true);

        // The flag is cleared before the call because runMoveOut ends in runPlot, which comes back
        // here; without clearing it the stored moveout would be reapplied again.
        if (isFirstOpenFrame) {
            isFirstOpenFrame = false;
            if (doc.moveoutType > 0 || doc.applyElevation == 1)
                runMoveOut(doc.moveoutVelocity, doc.moveoutTime,
                    doc.moveoutType, doc.applyElevation, doc.elevation,
                    doc.repVelocity);
        }

		// Repaints the layer pick, previous pick and pick view layers; returns early if the plot
		// has no layer pick.
		if (plot._layerPick == null) {
			return;
		}

		plot._layerPick.repaint();
        plot._previousPick.repaint();
        plot._pickView.repaint();
	}

	/**
	 * Stores the picks, then opens the 2D save dialog when FileNameManager.is3D is set and the 2D
	 * export dialog otherwise.
	 */
	public void export2D() {
		Frame frame = JOptionPane.getFrameForComponent(this);

        checkPickShot();

        if (FileNameManager.is3D) {
            Save2dPickerDialog.createDialog(doc, this, frame);
        } else {
            Export2dPickerDialog d = new Export2dPickerDialog(frame, this, doc);
            d.pack();
            WindowUtil.show(frame, d);
        }
	}

	/**
	 * Stores the picks before the 3D export dialog reads them from the document.
	 */
	public void export3D() {
		Frame frame = JOptionPane.getFrameForComponent(this);
        checkPickShot();
        ExportDialog.createDialog(doc, this, frame, true);
	}

	/**
	 * In turning point mode the current shot's turning points are gathered and the whole list is
	 * written to the ".dpck" file; in other modes only the picks are stored in the document.
	 */
	public void save() {
        if(pickType==TURNINGPOINT) {
            checkTurningPoint();
            saveTurningPoint();
        }else{
            checkPickShot();
        }
	}

	/**
	 * Opens the plot's control panel only when a plot with a view exists.
	 */
	private void Controller() {
		if (plot != null && plot._view != null) {
            plot.OpenControlPanel();
			requestFocus();
		}
	}

	/**
	 * Scales the plot parameters by 0.8 or 1.25, which undo each other: tracesPerInch 10 goes to 8
	 * on zoom in and back to 10 on zoom out. Types 1 to 4 change the trace and time
	 * transformation, 5 and 6 the normalization scale; any other type changes nothing but still
	 * saves the parameters.
	 */
	private void zoomInOut(int type) {

		if (plot == null)
			return;

		// 1-4: horizontal / vertical zoom, 5-6: amplitude up / down
		if (type == 1 || type == 2
				|| type == 3
				|| type == 4) {
			if (type == 1)
				plotParameters.transformation_tracesPerInch *= 0.8f;
			else if (type == 2)
				plotParameters.transformation_tracesPerInch *= 1.25;
			else if (type == 3)
				plotParameters.transformation_inchesPerSecond *= 1.25;
			else if (type == 4)
				plotParameters.transformation_inchesPerSecond *= 0.8f;
			plot.updateTransformation(
					plotParameters.transformation_tracesPerInch,
					plotParameters.transformation_inchesPerSecond);
		} else if (type == 5 || type == 6) {
			if (type == 5)
				plotParameters.normalization_scale *= 1.25f;
			else if (type == 6)
				plotParameters.normalization_scale *= 0.8f;
			plot.normProcess.setScale(plotParameters.normalization_scale);
		}

		// Saved after every zoom so the next plot starts with the same scale.
		plotParameters.savePlotParms();

		requestFocus();

		// Hiding and showing the plot makes Swing lay it out and repaint it with the new
		// transformation.
		plot.setVisible(false);
		plot.setVisible(true);
	}

	/**
	 * Opens the conversion dialog centred on screen.
	 */
	public void convertTP() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		ConvertTPDialog d = new ConvertTPDialog(this, frame);
		d.pack();
		WindowUtil.showCentered(d);
	}

	/**
	 * The dialog is kept so setApparentVelocity can push a velocity into it while it is open.
	 */
	private void setMoveOut() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		moveOut = MoveoutDialog.createDialog(frame, this);
	}

	public void setApparentVelocity(float v){
		if(moveOut!=null){
			moveOut.setVelocity(v);
		}
	}

	/**
	 * Applies a moveout from the dialog to the current gather. Returns when no SEG-Y file is
	 * loaded. Elevation and replacement velocity change only when applyElevation is 1; moveout
	 * time changes for any type but NO_MOVEOUT, and velocity only for CONSTANT_VELOCITY. Then
	 * redraws the same gather.
	 */
	public void runMoveOut(float velocity, float time, int moveoutType,
			int applyElevation, float elevation, float repVelocity) {

		if (doc.segyFileName == null)
			return;

        // Picks are stored before moveoutType changes, because checkPickShot subtracts moveOutTime
        // according to the type that was active while they were picked.
        checkPickShot(true);

		doc.moveoutType = moveoutType;

		doc.applyElevation = applyElevation;
		if(applyElevation==1){
			doc.elevation = elevation;
			doc.repVelocity = repVelocity;
		}

		if (moveoutType != TimePickerDoc.NO_MOVEOUT) {
			doc.moveoutTime = time;
			if(moveoutType==TimePickerDoc.CONSTANT_VELOCITY)
				doc.moveoutVelocity = velocity;
		}

		plotParameters.savePlotParms();

		isSameShot = true;
		plot.nClick = 0;

		runPlot();
	}

	/**
	 * Short form used by the no-moveout (0) and lineup (3) buttons; keeps the stored time,
	 * velocity and elevation settings.
	 */
	private void runMoveOut(int moveoutType) {

	    checkPickShot(true);

		doc.moveoutType = moveoutType;

		plotParameters.savePlotParms();

		isSameShot = true;
		plot.nClick = 0;

		runPlot();
	}

	/**
	 * Steps forward by the interval field. Receiver and offset indices are clamped to the last
	 * entry, so with 10 receivers, index 7 and interval 5 it goes to 9; at the last entry it
	 * returns without moving. Shot stepping is left to doc.nextShot. Errors are logged and shown.
	 */
	protected void nextTraces() {
		// 防止多次点击(按住Next/Previous)结点显示时相应慢
		toolBar.nextButton.setEnabled(false);
		String msg="Error displaying next traces.";

        checkPickShot();
		doc.saveKillReverseFlag();

		try {
            if (doc.shotReceiverOffset == 2) {
    			if (doc.commonReceiverIndex == doc.receivers.length - 1)
    			    return;

    			int sn = doc.commonReceiverIndex + getShotInterval();
    			if (sn >= doc.receivers.length)
    				sn = doc.receivers.length - 1;

    			doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
                doc.commonReceiverIndex = sn;

    			doc.setStation();
    			doc.setTrace();

    			shotSwitched();
    			isSameShot = false;
    			runPlot();
            }
            else
    		if (doc.shotReceiverOffset == 1) {
                // doc.nextShot returns false when it does not move, and then nothing is redrawn.
                if (!doc.nextShot(getShotInterval()))
    			    return;

    			shotSwitched();
    			isSameShot = false;
    			runPlot();
            } else if (doc.shotReceiverOffset == 3) {
				// Offset mode has no shotSwitched call, matching shotSwitched, which handles only
				// shots and receivers.
				if (doc.commonOffsetIndex == doc.numOffset - 1)
				    return;

				int sn = doc.commonOffsetIndex + getShotInterval();
				if (sn >= doc.numOffset)
					sn = doc.numOffset - 1;

				doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
                doc.commonOffsetIndex = sn;

				doc.setOffset();
				doc.setTrace();
				isSameShot = false;
				runPlot();
            }
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
			JOptionPane.showMessageDialog(getParent(), msg+"\n" + ex + "\n"+
				"See runtime.log in your home directory", "Error",
				JOptionPane.ERROR_MESSAGE);
		}
		// The auto tracker is reapplied to the newly shown gather while it is switched on.
		if(toolBar.autoTrackerButton.isSelected()) plot.applyTracker();
	}

    /**
     * Public entry for storing picks: in turning point mode it collects turning points instead,
     * and it does nothing without a document, a plot or pick marks.
     */
    public void checkPickShot() {
        if(pickType==TURNINGPOINT){
            checkTurningPoint();
            return;
        }
        if(doc==null || plot==null || plot.pickMark==null) return;
		checkPickShot(false);
    }

	/**
	 * Copies plot picks into doc.traces only when the plot reports re-picking. Picks at zero or
	 * later are stored, with moveOutTime subtracted when moveout or elevation is active: a
	 * displayed 0.35 with moveOutTime 0.10 is stored as 0.25. doc.savePicks then runs. The
	 * previous-picked data is refreshed with the pick count unless called during a moveout change.
	 * Needs a non-null plot.
	 */
	public void checkPickShot(boolean isRunMoveOut) {

		if (plot.pickMark == null)
			return;

		int n=0;

		if (plot.rePicked) {
			for (int i = 0; i < plot.pickMark.length; i++) {
				if (plot.pickMark[i] != null&&plot.pickMark[i].time>=0f) {
					if(doc.moveoutType==TimePickerDoc.NO_MOVEOUT &&
						doc.applyElevation==0)
						doc.traces[i].time = plot.pickMark[i].time;
					else
						doc.traces[i].time = plot.pickMark[i].time - doc.traces[i].moveOutTime;
					n++;
				} else {
					// -1000 marks a trace with no pick; other code treats any negative time as
					// unpicked.
					doc.traces[i].time = -1000f;
				}
			}
			doc.savePicks();
		}
		else{
			for (int i = 0; i < plot.pickMark.length; i++)
				if (plot.pickMark[i] != null&&plot.pickMark[i].time>=0f) n++;
		}
		// Cleared so the same picks are not copied again until the plot is changed.
		plot.rePicked = false;

        if(!isRunMoveOut) tracePlot.getPreviousPickedData(n);//update the amplitude and snap points
	}

    /**
     * Does nothing before the first plot exists; errors from reading the overlay file reach the
     * caller.
     */
    public void openTimeOverlay(String fileName) throws Exception {
        if (plot != null) {
            tracePlot.openTimeOverlay(fileName);
        }
    }

    /**
     * Passing null to openTimeOverlay removes the overlay; errors are ignored.
     */
    public void closeTimeOverlay() {
        try {
            tracePlot.openTimeOverlay(null);
        } catch (Exception e) {}
    }

	/**
	 * Opens the map dialog only for an open document and only when none is open. Receiver mode
	 * passes the current receiver index, shot mode the current shot ID and app.multiProjects,
	 * offset mode -1; no listener is registered in offset mode.
	 */
	private void shotMap() {
		if (doc == null || !doc.isOpen)
			return;

		if (shotPickDialog == null) {
            if (doc.shotReceiverOffset == 2) {
				shotPickDialog = ShotDialog.createDialog(doc,
                        JOptionPane.getFrameForComponent(this),
                        doc.commonReceiverIndex, null);
				shotPickDialog.addShotMapListener(this);
            } else if (doc.shotReceiverOffset == 1) {
				Shot cs = doc.getCurrentShot();
				shotPickDialog = ShotDialog.createDialog(doc,
						JOptionPane.getFrameForComponent(this), cs.shotID, app.multiProjects);
					shotPickDialog.addShotMapListener(this);
			}
			else if (doc.shotReceiverOffset == 3) {
				shotPickDialog = ShotDialog.createDialog(doc,
						JOptionPane.getFrameForComponent(this), -1, null);
			}
		}
	}

	/**
	 * Mirrors nextTraces going back: receiver and offset indices are clamped at 0, so index 3 with
	 * interval 5 goes to 0, and at index 0 it returns. Errors are shown in a dialog but not
	 * logged.
	 */
	private void previousTraces() {
		toolBar.prevButton.setEnabled(false);
		String msg="Error displaying previous traces.";

        checkPickShot();
		doc.saveKillReverseFlag();

        if (doc.shotReceiverOffset == 2) {
			if (doc.commonReceiverIndex == 0)
			    return;

			int sn = doc.commonReceiverIndex - getShotInterval();
			if (sn < 0)
				sn = 0;

			doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
			doc.commonReceiverIndex = sn;

			try {
				doc.setStation();
				doc.setTrace();

				shotSwitched();
				isSameShot = false;
				runPlot();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(getParent(), msg+"\n" + ex,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
        else if (doc.shotReceiverOffset == 1) {
			try {
				if (!doc.prevShot(getShotInterval()))
				    return;

				shotSwitched();
				isSameShot = false;
				runPlot();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(getParent(), msg+"\n" + ex,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (doc.shotReceiverOffset == 3) {
			if (doc.commonOffsetIndex == 0)
			    return;

			int sn = doc.commonOffsetIndex - getShotInterval();
			if (sn < 0)
				sn = 0;

			doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
			doc.commonOffsetIndex = sn;

			try {
				doc.setOffset();
				doc.setTrace();
				isSameShot = false;
				runPlot();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(getParent(), msg+"\n" + ex,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}


		if(toolBar.autoTrackerButton.isSelected()) plot.applyTracker();

	}

    /**
     * Lays or clears the previous-picked overlay to match hasLayPrevData; needs both plot and
     * trace plot.
     */
    private void layPreviousPickedData() {
		if (plot != null && tracePlot!=null) {
            if (hasLayPrevData)
                tracePlot.layPreviousPickedData();
			else
                tracePlot.clearPreviousPickedData();
        }
    }

	/**
	 * Status callbacks: begin and complete do nothing; the updates write text and progress only
	 * when a status bar is attached.
	 */
	public void statusBegin() {
	}

	public void statusComplete() {
	}

	public void statusUpdate(float v, String msg) {
		StatusBar sb = getStatusBar();
		if (sb != null) {
			sb.setText(msg);
			sb.setProgressValue(v);
		}

	}

	public void statusUpdate(float v) {
		StatusBar sb = getStatusBar();
		if (sb != null)
			sb.setProgressValue(v);
	}

	public void updateDocument() {
	}

	/**
	 * Keeps the size even without a plot, and forwards it when one exists.
	 */
	public void setPlotSize(double w, double h) {
		frameW = (int) w;
		frameH = (int) h;
		if (plot != null)
			plot.setPlotSize(w, h);
	}

	/**
	 * Reads the step for next and previous. Values that are not a plain positive integer become 1
	 * and the field is rewritten: "0" and "abc" give 1, and so does " 3", because Integer.valueOf
	 * does not accept the space.
	 */
	public int getShotInterval() {
		String text = shotIntervalText.getText();
		int val = 1;
		try {
			val = Integer.valueOf(text).intValue();
			if (val <= 0) {
				val = 1;
				shotIntervalText.setText("1");
			}
		} catch (java.lang.NumberFormatException nfe) {
			val = 1;
			shotIntervalText.setText("1");
        }
		return val;
    }

	/**
	 * Jumps to a gather by external ID: shot ID in shot mode, receiver ID in receiver mode, offset
	 * value in offset mode. Non-numeric input is ignored. The first matching entry is used. A miss
	 * shows a warning, and an exception shows an error whose message may be empty.
	 */
	public void runsID() {
		if(plot==null) return;
		int sid=0;
		try{
			sid = Integer.parseInt(shotIDText.getText());
		}catch(NumberFormatException nfe) {
			return;
		}

		// A wait cursor on the field while the lookup runs, reset at the end whether or not it
		// succeeds.
		shotIDText.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        checkPickShot();
		doc.saveKillReverseFlag();
		String msg="";
		try{
			boolean found=false;
			if(doc.shotReceiverOffset == 1){
				int nShots = doc.shots.length;
				for(int i=0; i<nShots; i++){
					int id = doc.shots[i].shotID;
					if(sid==id){
						// A match only counts when doc.newShot accepts it; otherwise the search
						// goes on to later shots with the same ID.
						if(doc.newShot(i)){
							shotSwitched();
							isSameShot = false;
							runPlot();
							found = true;
							break;
						}
					}
				}
				if(!found) msg = "Shot (ID="+sid+") not exist.";
			}else
			if(doc.shotReceiverOffset == 2){
				int nr = doc.receivers.length;
				for(int i=0; i<nr; i++){
					int id = doc.receivers[i].id;
					if(sid==id){
						doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
						doc.commonReceiverIndex = i;
						doc.setStation();
						doc.setTrace();
						shotSwitched();
						isSameShot = false;
						runPlot();
						found = true;
						break;
					}
				}
				if(!found) msg = "Receiver (ID="+sid+") not exist.";
			}else
			if(doc.shotReceiverOffset == 3){
				// Offset input is turned into a bin index by rounding down. With
				// minOffset 100 and dOffset 50, an input of 275 gives 3.5, which becomes bin 3. An
				// input of 80 gives -0.4, which becomes -1 and is out of range.
				int io = (int) Math.floor((sid-doc.minOffset)/doc.dOffset);
				if(io<0 || io>=doc.numOffset)
					msg = "Offset "+sid+" is out of range.";
				else{
					doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
					doc.commonOffsetIndex = io;
					doc.setOffset();
					doc.setTrace();
					isSameShot = false;
					runPlot();
					found = true;
				}
			}
			// The tracker is reapplied only after a successful jump.
			if(found){
				if(toolBar.autoTrackerButton.isSelected()) plot.applyTracker();
			}else{
				JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			}
			}catch(Exception e){JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);}
		shotIDText.setCursor(Cursor.getDefaultCursor());
    }

	/**
	 * Jumps to a one-based position in the current gather kind. Out-of-range numbers show a
	 * warning and return; a non-numeric entry is ignored but the tracker is still reapplied below.
	 */
	public void runSequence(){

		if(plot==null) return;

        checkPickShot();
		doc.saveKillReverseFlag();

		String text = sequenceText.getText();
		try{
			int sid = Integer.parseInt(text);
			if(doc.shotReceiverOffset == 2){
				if(sid<1 || sid>doc.receivers.length){
					Frame frame = JOptionPane.getFrameForComponent(this);
					JOptionPane.showMessageDialog(frame,"Common Receiver "+sid+" not exist.","Warning",JOptionPane.WARNING_MESSAGE);
					return;
				}
				doc.prevCommonReceiverIndex = doc.commonReceiverIndex;
				doc.commonReceiverIndex = sid-1;

				try{
					doc.setStation();
					doc.setTrace();
					shotSwitched();
					isSameShot = false;
					runPlot();
				}catch (Exception ex) {
					JOptionPane.showMessageDialog(getParent(), "Error to display common receiver\n"+ ex, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
            else if (doc.shotReceiverOffset == 1 ) {

				int nShots = doc.shots.length;
				if(sid<1 || sid>nShots){
					Frame frame = JOptionPane.getFrameForComponent(this);
					JOptionPane.showMessageDialog(frame,"Shot "+sid+" not exist.","Warning",JOptionPane.WARNING_MESSAGE);
					return;
				}
                // doc.newShot decides whether the shot changes; when it returns false nothing is
                // redrawn.
                if(doc.newShot(sid-1)){
					shotSwitched();
					isSameShot = false;
					runPlot();
                }

            }
            else if(doc.shotReceiverOffset == 3){
				if(sid<1 || sid>doc.numOffset){
					Frame frame = JOptionPane.getFrameForComponent(this);
					JOptionPane.showMessageDialog(frame,"Common Offset "+sid+" not exist.","Warning",JOptionPane.WARNING_MESSAGE);
					return;
				}
				doc.prevCommonOffsetIndex = doc.commonOffsetIndex;
				doc.commonOffsetIndex = sid-1;
                try{
                    doc.setOffset();
                    doc.setTrace();
					isSameShot = false;
                    runPlot();
                }catch (Exception ex) {
                    JOptionPane.showMessageDialog(getParent(), "Error to display common offset\n"+ ex, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}catch(NumberFormatException nfe){}
		if(toolBar.autoTrackerButton.isSelected()) plot.applyTracker();
    }

	/**
	 * Asks the plot to clear every pick; does nothing before a plot exists.
	 */
	private void clearAllPickedPoints() {
		if (plot == null)
			return;
		plot.clearAllPickedPoints();
	}

    /**
     * Switches among shot, receiver and offset gathers. Picks are stored under the old mode first,
     * the overlay is cleared, the map dialog is closed because its entries belong to the old mode,
     * and the lay-data toggle is turned off. If rebuilding the traces fails the error is logged
     * and it returns without redrawing, with shotReceiverOffset already at the new value.
     */
    private void commonShotReceiveOffset(int type) {
		toolBar.setNextPreviousTip(type);

		checkPickShot();
		doc.saveKillReverseFlag();

        tracePlot.clearPreviousPickedData();

		if (shotPickDialog != null) {
			shotPickDialog.setVisible(false);
			shotPickDialog.dispose();
			shotPickDialog = null;
		}

		if (hasLayPrevData){
			hasLayPrevData = false;
			toolBar.layDataButton.setSelected(hasLayPrevData);
        }

        doc.shotReceiverOffset = type;

        if (doc.shotReceiverOffset ==
                1) {
			toolBar.srIDLabel.setText("   ShotID");
			try {
				doc.setTrace();
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
                return;
            }
        } else if (doc.shotReceiverOffset ==
                2) {
			toolBar.srIDLabel.setText("    RecID");
			try {
				doc.setStation();
				doc.setTrace();
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
                return;
            }
		} else if(doc.shotReceiverOffset==3){
			toolBar.srIDLabel.setText("   Offset");
			try {
				doc.setOffset();
				doc.setTrace();
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
                return;
            }
        }
		runPlot();

		if(toolBar.autoTrackerButton.isSelected()) plot.applyTracker();
	}

	/**
	 * Called back by the FFT dialog; dropping the reference lets a new dialog be made.
	 */
	public void fft_echo(){
			fft_dialog = null;
	}

	/**
	 * Mirrors the "On / Off Picks" menu item, which starts selected.
	 */
	private boolean onoffPicks=true;
	/**
	 * One ArrayList of Point per shot: viewID holds the shot ID, id the receiver ID and t the
	 * time. Null until setTurningPointParameters loads it.
	 */
	ArrayList turningPoint;

	private void onoffPick(){
		onoffPicks = !onoffPicks;
		plot.onoffPick(onoffPicks);
	}
	/**
	 * Snaps every pick in the range 0 to below 20 using tracePlot.snapnew with the chosen type;
	 * other picks are left alone. rePicked is set so the next checkPickShot stores the new times,
	 * then the picks are redrawn and added to the plot's pick vector.
	 */
	private void slipPickedTime(int type){

		if(plot.pickMark==null || plot.pickMark.length==0) return;

		double time=0;
		for(int i=0; i<plot.pickMark.length; i++){
			if(plot.pickMark[i]==null || plot.pickMark[i].time<0f || plot.pickMark[i].time>=20f) continue;
			time = plot.pickMark[i].time;
			time = tracePlot.snapnew (plot._reader,i,time,type);
			plot.pickMark[i].time = (float)time;
		}
		plot.rePicked = true;
		plot.updatePickTime();//repaint picking
		plot.addPickTimeToVector();
		requestFocus();
	}

	/**
	 * Tracker mode: resets clicks and lets the plot set up its tracker parameters.
	 */
	private void setShotPickParameters(){
		pickType = Tracer_PICK;
		if (plot != null) {
			plot.nClick = 0;
			plot.initTrackerParameter();
		}
	}

	/**
	 * Overload by arity, unrelated to the moveout forms above: stores picks, enters Correlate_PICK
	 * and keeps the correlation window and shift in milliseconds for setPickMoveout.
	 */
	public void runMoveOut(int maxShift, int topWindownTime, int bottomWindownTime) {

		checkPickShot();

		pickType =Correlate_PICK;
		if (plot != null)
			plot.nClick = 0;

		this.maxShift = maxShift;
		windownTimw1 = topWindownTime;
		windownTimw2 = bottomWindownTime;

		tracePlot.setCoorrelateOn();

	}

	/**
	 * Stores the picks and redraws the same gather.
	 */
	public void runPickMoveOut(){
		isSameShot = true;
		checkPickShot();
		runPlot();
	}

	/**
	 * Correlates picks across the gather from the pick at itrace and time. Every trace is read
	 * into a matrix, and each pick is rebuilt as stored time plus moveOutTime, the time as
	 * displayed. Window and shift go from ms to seconds. On success, results above 0 and below 2
	 * are stored with moveOutTime taken off again, others become -1000. Assumes the reader holds
	 * as many traces as doc.traces.
	 */
	public void setPickMoveout(float time,int itrace){
		cgTraceData trace = new cgTraceData();
		cgMemoryReader reader = plot._reader;

		int nTrace = doc.traces.length;
		int sampleNum = reader.getMetaData().getSamplesPerTrace();
		float dt = (float)reader.getMetaData().getSampleRate();
		float[][] data = new float[nTrace][sampleNum];
		float[] picks = new float[nTrace];

		for (int i = 0; i < nTrace; i++) {
			reader.process(i, null, trace);
			float[] temp = trace.getSamples();
			System.arraycopy(temp, 0, data[i], 0, sampleNum);
			Trace t = doc.traces[i];
			// An unpicked trace stored as -1000 goes in as about -1000 plus its moveout, still
			// negative.
			picks[i] = t.time+t.moveOutTime;
        }

		boolean b = tracePlot.pickTimeCoorelate(windownTimw1/1000f,windownTimw2/1000f,
												maxShift/1000f,dt,
												sampleNum,nTrace,data,picks,itrace,time);
		if(b){
			plot.rePicked = true;
			plot._pickView.setColor(Color.red);
			for (int i = 0; i < nTrace; i++) {
				if (picks[i] > 0 && picks[i]<2f) {//picks[i]<2 rejects implausibly large results
					doc.traces[i].time = picks[i]-doc.traces[i].moveOutTime;
				} else
                   doc.traces[i].time = -1000f; // reject
            }
			isSameShot = true;
			runPlot();
		}
 	}

	/**
	 * Rebuilds shots and traces from the document, redraws the same gather, and tells the volume
	 * picker to reload with an event holding -1 for mode, shot and offset.
	 */
	public void updateTracPickTime() {
		if (doc == null || plot == null) {
			return;
		}

		try {
			doc.setShots();
			doc.setTrace();

			isSameShot = true;
			runPlot();
			if (pickListener != null) {
                pickListener.setPickData(new Pick3dEvent(null, -1, -1, -1));
			}
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
		}
	}

	/**
	 * Redo is enabled once anything is undone; undo is disabled when the plot has nothing more to
	 * undo.
	 */
	private void undoPicks(){
		if (plot != null){
			toolBar.redoBtn.setEnabled(true);
			boolean b = plot.undoPicks();
			if(!b) toolBar.undoBtn.setEnabled(false);
		}
	}

	private void redoPicks(){
		if (plot != null){
			toolBar.undoBtn.setEnabled(true);
			boolean b = plot.redoPicks();
			if(!b) toolBar.redoBtn.setEnabled(false);
		}
	}

    /**
     * Enters turning point mode, loading the saved list the first time, and asks the plot to show
     * turning points.
     */
    public void setTurningPointParameters() {
        pickType = TURNINGPOINT;
        if(turningPoint==null ) loadTurningPoint();
        if(plot!=null){
            plot.nClick = 0;
            plot.showTurningPoint(true);
        }
    }

    /**
     * Each line of the ".dpck" file holds a sequence number, a shot ID, a point count, then that
     * many receiver ID and time pairs: "1 205 2 12 0.31 40 0.52" gives shot 205 with points (12,
     * 0.31) and (40, 0.52). A missing or unreadable file leaves the list empty.
     */
    public void loadTurningPoint() {

        turningPoint = new ArrayList();
        String fileName = doc.buildProjectFileName(".dpck");
        if (fileName == null)
            return;
        File file = new File(fileName);
        if (!file.exists() || !file.canRead() || file.isDirectory())
            return;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            StringTokenizer tokenizer;
            // A bad line stops the reading there; earlier lines are kept and the half-read line is
            // dropped.
            while (true) {
                line = reader.readLine();
                if (line == null)
                    break;

                tokenizer = new StringTokenizer(line);
                tokenizer.nextToken(); // line number
                int sid = Integer.parseInt(tokenizer.nextToken());
                int np = Integer.parseInt(tokenizer.nextToken());
                ArrayList points = new ArrayList();
                Point p;
                for (int j = 0; j < np; j++) {
                    int rid = Integer.parseInt(tokenizer.nextToken());
                    float t = Float.parseFloat(tokenizer.nextToken());
                    p = new Point();
                    p.viewID = sid;
                    p.id = rid;
                    p.t = t;
                    points.add(p);
                }
                turningPoint.add(points);
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            com.torvatec.Debug.closeQuietly(reader);
        }
    }

	/**
	 * Writes the list back in the format loadTurningPoint reads. An empty list or a failing check
	 * shows a warning and writes nothing. Shots are sorted by sequence before writing.
	 */
	private void saveTurningPoint() {
		int size = turningPoint.size();
		if(size==0){
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,"No turningpoint has been picked.","Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		String msg = checkTurningpointOK();
		if(msg!=null){
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		String fileName = doc.buildProjectFileName(".dpck");
		File file = new File(fileName);
		if(file.exists()) file.delete();
		sortShotTurningpoint();

		ArrayList points;int np;
		Point p;
        FileOutputStream stream;
		PrintWriter writer;

        try {
            stream = new FileOutputStream(fileName);
            writer = new PrintWriter(stream);

			// Lines are numbered from 1; the shot ID comes from the first point of each list,
			// since every point of a list carries the same shot.
			for(int i=1; i<=size; i++){
				points = (ArrayList)(turningPoint.get(i-1));
				np = points.size();
				p = (Point) (points.get(0));
				writer.print(i+"  "+p.viewID+"  "+np);
				for(int j=0; j<np; j++){
					p = (Point) (points.get(j));
					writer.print("  "+p.id+"  "+p.t);
				}
				writer.println("");
			}

            writer.flush();
            writer.close();
            stream.close();

        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }


    /**
     * Replaces the current shot's entry: removes the first list whose shot ID matches, sorts the
     * plot's marks by receiver sequence, and converts them into points with receiver IDs and times
     * with moveout removed. With no marks the shot's entry is only removed. turningPoint must
     * already be loaded.
     */
    public void checkTurningPoint() {

		Shot s = doc.getCurrentShot();
		int shotID = s.shotID;

		int size = turningPoint.size();
		ArrayList points;
		Point p;
		int sid;

		for(int i=0; i<size; i++){
			points = (ArrayList)(turningPoint.get(i));
			p = (Point) (points.get(0));
			sid = p.viewID;
			if(shotID==sid){
				turningPoint.remove(i);
				break;
			}
		}

        ArrayList turningpointMark = plot.turningpointMark;
		sortReceiverTurningpoint(turningpointMark);

		int np = turningpointMark.size();
		if(np==0) return;
		points = new ArrayList();

		for(int i=0; i<np; i++){
			PickMark pick = (PickMark)(turningpointMark.get(i));
			int rid = doc.getReceiverIDfromSequence(pick.id);
			p = new Point();
			p.viewID = shotID;
			p.id = rid;
			if(doc.moveoutType==TimePickerDoc.NO_MOVEOUT && doc.applyElevation==0){
				p.t = pick.time;
			}else{
				p.t = pick.time-doc.traces[pick.id].moveOutTime;// time has been reduced
			}
			points.add(p);
		}
		turningPoint.add(points);
	}

    /**
     * Sorts the marks in place by receiver sequence, smallest first, by swapping each later
     * smaller entry into position i; marks with ids 5, 2, 7 become 2, 5, 7 after the first pass.
     */
    private void sortReceiverTurningpoint(ArrayList turningpointMark) {
		int size = turningpointMark.size();
		PickMark pick1,pick2;
		int ir1,ir2;
		for(int i=0; i<size; i++){
			pick1 = (PickMark)(turningpointMark.get(i));
			ir1 = pick1.id;
			for(int j=i+1; j<size; j++){
				pick2 = (PickMark)(turningpointMark.get(j));
				ir2 = pick2.id;
				if(ir1>ir2){
					turningpointMark.remove(j);
					turningpointMark.add(j,pick1);
					turningpointMark.remove(i);
					turningpointMark.add(i,pick2);
					pick1 = pick2;
					ir1=ir2;
				}
			}
		}
	}

    /**
     * Stores each shot's sequence in the first point's ishot, then sorts the lists by it with the
     * same swapping scheme, so the file lists shots in acquisition order.
     */
    private void sortShotTurningpoint() {
		int size = turningPoint.size();

		ArrayList points1,points2;
		Point p1,p2;
		for(int i=0; i<size; i++){
			points1 = (ArrayList)(turningPoint.get(i));
			p1 = (Point) (points1.get(0));
			int sid = p1.viewID;
			p1.ishot = doc.getShotSequencefromID(sid);
		}

		int is1,is2;
		for(int i=0; i<size; i++){
			points1 = (ArrayList)(turningPoint.get(i));
			p1 = (Point) (points1.get(0));
			is1=p1.ishot;
			for(int j=i+1; j<size; j++){
				points2 = (ArrayList)(turningPoint.get(j));
				p2 = (Point) (points2.get(0));
				is2 = p2.ishot;
				if(is1>is2){
					turningPoint.remove(j);
					turningPoint.add(j,points1);
					turningPoint.remove(i);
					turningPoint.add(i,points2);
					points1=points2;
					is1 = is2;
				}
			}
		}
	}

    /**
     * Returns a warning when a shot has an odd number of points or a count different from the
     * first shot; null means the list passes. Counts 4, 4, 3 fail on the third shot as odd. The
     * caller checks for an empty list first.
     */
    public String checkTurningpointOK() {

		int size = turningPoint.size();
		ArrayList points;
		Point p;
		int np0,np,sID0;

		points = (ArrayList)(turningPoint.get(0));
		p = (Point) (points.get(0));
		np0=points.size();
		sID0 = p.viewID;
		for(int i=0; i<size; i++){
			points = (ArrayList)(turningPoint.get(i));
			np = points.size();
			if((np%2)!=0){
				p = (Point) (points.get(0));
                String msg = "Shot ID = " + p.viewID + "\n" + "Number of Turningpoints " + np + " is not even number";
				return msg;
			}else if(np0!=np){
				p = (Point) (points.get(0));
                String msg = "Two shots has diffrent number of turningpoints.\nShot ID = " + sID0 + "    Turningpoints " + np0 + "\n" + "Shot ID = " + p.viewID + "    Turningpoints " + np;
				return msg;
			}
		}
		return null;
	}

	/**
	 * Called after a pick. Re-enables undo and, unless the change came in through
	 * updateShotOffset, sends picks to the volume picker. Without new picks it sends only the
	 * current position; shot and offset modes send converted traces, receiver mode sends nothing
	 * more.
	 */
	protected void afterPickAction(float[] timeValues) {
		toolBar.undoBtn.setEnabled(true);

		if(receive3devent) return;

        if (pickListener != null) {
            if (!plot.rePicked || timeValues.length <= 0) {
                pickListener.setPickData(new Pick3dEvent(null, doc.shotReceiverOffset, doc.thShot, doc.commonOffsetIndex));
                return;
            }
            try {
				Trace[] traces=null;
				if(doc.shotReceiverOffset == 1){
					traces = convertShotMoveout(timeValues);
				}else if(doc.shotReceiverOffset == 3)
					traces = convertOffsetMoveout(timeValues);
				else
					return;
				Pick3dEvent event = new Pick3dEvent(traces, doc.shotReceiverOffset, doc.thShot, doc.commonOffsetIndex);//the traceID in Java start from zero
				event.setEventFlow(2);
				pickListener.setPickData(event);
			} catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds traces for a common-offset gather with times moved from this view's moveout into the
     * volume picker's. Example: displayed 0.30, moveOutTime 0.05 gives 0.25; moveout[0] 0.1 gives
     * 0.35; moveout[2] 100, shot z 90, receiver z 80, moveout[3] 2000 add 0.015; a 500 distance
     * over moveout[1] 2500 takes 0.2, leaving 0.165.
     */
    private Trace[] convertOffsetMoveout(float[] timeValues) throws Exception {
		float[] moveout = pickListener.getMoveoutValues();
		// A fresh read of the gather, as on the shot path, so the times and traceIDs written below
		// leave the document's own values alone. Index i matches doc.traces index i.
		Trace[] traces = doc.getTrace(doc.getCurrentShot());
		for(int i=0; i<traces.length; i++){
			if(timeValues[i]>=0){
				Shot oneshot = doc.getShot(traces[i].shotID);
				// traceID is replaced with the zero-based shot sequence of the trace's shot.
				traces[i].traceID = doc.getShotSequence(traces[i].shotID)-1; //shot sequence index

				if(doc.moveoutType==TimePickerDoc.NO_MOVEOUT && doc.applyElevation==0){
					traces[i].time = timeValues[i];
				}else{
					traces[i].time = timeValues[i]-doc.traces[i].moveOutTime;// -moveout time
				}

				if(moveout[0]>0f){
					traces[i].time += moveout[0];
				}
				if(moveout[2]>0 && moveout[3]>0){
					traces[i].time += (moveout[2]-oneshot.z)/moveout[3];//elev;
					traces[i].time += (moveout[2]-traces[i].recZ)/moveout[3];//elev;
				}
				if(moveout[1]>0){
                    traces[i].d = (float) Math.sqrt((oneshot.x - traces[i].recX) * (oneshot.x - traces[i].recX) + (oneshot.y - traces[i].recY) * (oneshot.y - traces[i].recY));
					traces[i].time -= traces[i].d/moveout[1];
				}
			}else{
				traces[i].time = timeValues[i];
			}
		}
		return traces;
	}

    /**
     * Same conversion for a shot gather, but the distance term uses the trace's stored d instead
     * of computing it from coordinates, and the elevation terms use the current shot's z.
     */
    private Trace[] convertShotMoveout(float[] timeValues) throws Exception {
		Trace[] traces = doc.getTrace(doc.getCurrentShot());
		float[] moveout = pickListener.getMoveoutValues();

		for(int j=0; j<traces.length; j++){

			if(timeValues[j]>=0){
				if(doc.moveoutType==TimePickerDoc.NO_MOVEOUT && doc.applyElevation==0){
					traces[j].time = timeValues[j];
				}else{
					traces[j].time = timeValues[j]-doc.traces[j].moveOutTime;// -moveout time
				}

				if(moveout[0]>0f){
					traces[j].time += moveout[0];
				}
				if(moveout[1]>0){
					traces[j].time -= traces[j].d/moveout[1];
				}
				if(moveout[2]>0 && moveout[3]>0){
					traces[j].time += (moveout[2]-traces[j].recZ)/moveout[3];//elev;
					traces[j].time += (moveout[2]-doc.getCurrentShot().z)/moveout[3];//elev;
				}
			}else{
				traces[j].time = timeValues[j];
			}
		}
		return traces;
	}

    /**
     * Entry from the volume picker with a zero-based index. receive3devent is set during the
     * switch so afterPickAction does not send the change back. The gather kind changes only when
     * it differs, then the one-based sequence is jumped to.
     */
    public void updateShotOffset(int type, int index) {
		receive3devent = true;
		if(type==1){
			toolBar.shotButton.setSelected(true);
		}else if(type==3){
			toolBar.offsetButton.setSelected(true);
		}

		if (doc.shotReceiverOffset != type) commonShotReceiveOffset(type);

		sequenceText.setText(Integer.toString(index + 1));
        runSequence();

		receive3devent = false;
	}

	private boolean receive3devent = false;

	/**
	 * Always switches to shot gathers, then looks the shot up by ID through runsID.
	 */
	public void updateShot(int shotId) {
		toolBar.shotButton.setSelected(true);
		commonShotReceiveOffset(1);
		shotIDText.setText(Integer.toString(shotId));
        runsID();
    }

     /**
      * First use builds a PowerPickApp from the document's file names, header map and dimensions.
      * It creates the ".pick" file if missing and waits two seconds, then either opens an existing
      * "_pp.sgy" project or shows ProjectDialog. Cancelling discards the listener. Later uses only
      * show its window when setWindowParmeters returns false.
      */
     class PowerPickAction implements ActionListener {
           public void actionPerformed(ActionEvent e)
           {
                    if (pickListener == null) {
                        pickListener = new PowerPickApp((TimePickerFrame) JOptionPane.getFrameForComponent(TimePickerView.this));
                        pickListener.setSeismicFileName(doc.segyFileName);
                        pickListener.setProjectFileName(doc.projectFileName);
                        pickListener.setMapFileName(doc.segyMapFileName);
                        pickListener.setSEGYHeaderMap(doc.segyMap);
                        pickListener.setDataDimension(doc.getShotCount(), doc.numOffset);
                        File volumnSegy = new File(ProjectBuilder.getFileName(pickListener, "_pp.sgy"));
                        pickListener.setSegyFileName(volumnSegy.getAbsolutePath());
                        File volumePick = new File(ProjectBuilder.getFileName(pickListener, "_pp.pick"));
                        if (!volumePick.exists()) {    // no .pick file exists, create one
                            try {
                                PickRegister.createAndSavePickInfo(doc,doc.traceFileName);
                                Thread.sleep(2000);
                            } catch (Exception ex) {
                                Debug.printMessage("Exception when creating *.pick file!");
                                ex.printStackTrace();
                            }
                        }
                        if (volumnSegy.exists()) {    // volume sgy file -- xxx_pp.sgy exists
                            OpenProject project = new OpenProject(pickListener);
                            project.load();
                        } else {    // no pp.sgy file exist, create one.
                            // Record length as sample rate times sample count; a rate of 0.002 and
                            // 1500 samples gives 3.0.
                            double timeMax = doc.segyData.getMetaData().getSampleRate()*doc.segyData.getMetaData().getSamplesPerTrace();
                            if (pickListener.getOffsetCount() == 0) pickListener.setOffsetCount(doc.numOffset);
                            ProjectDialog dialog = new ProjectDialog(pickListener,doc.getShotInterval(),doc.dOffset,
                                    doc.minOffset,doc.maxOffset,doc.numOffset,timeMax,doc.getShots(), doc.moveoutTime,
                                    doc.moveoutVelocity, doc.repVelocity, doc.elevation, doc.applyElevation != 0, doc.moveoutType == TimePickerDoc.CONSTANT_VELOCITY);
                            dialog.setLocationRelativeTo(plot);
                            dialog.setVisible(true);
                            if (dialog.cancelled()) pickListener = null;
                        }
                    } else {
                        if (!FileNameManager.setWindowParmeters((PowerPickApp) pickListener, "PowerPickFrame")) {
                            ((PowerPickApp) pickListener).setVisible(true);
                        }
                    }
           }
     }

    /**
     * Disabling also shuts down and drops any running volume picker.
     */
    public void setPowerPickEnabled(boolean enable) {
        powerpick.setEnabled(enable);
        if (!enable && pickListener != null) {
            pickListener.exit();
			pickListener = null;
        }
    }

    public void updateSymbolsSize() {
	}

    /**
     * Left and right scroll horizontally, up and down vertically, Page Up and Page Down move to
     * the previous or next gather; plot must exist.
     */
    public void keyPressed(KeyEvent ke) {
		if(ke.getKeyCode()==KeyEvent.VK_LEFT){
			plot.setScrollBar(1);
		}else if(ke.getKeyCode()==KeyEvent.VK_RIGHT){
			plot.setScrollBar(2);
		}else if(ke.getKeyCode()==KeyEvent.VK_UP){
			plot.setScrollBarV(1);
		}else if(ke.getKeyCode()==KeyEvent.VK_DOWN){
			plot.setScrollBarV(2);
		}else if(ke.getKeyCode()==KeyEvent.VK_PAGE_UP){
			previousTraces();
		}else if(ke.getKeyCode()==KeyEvent.VK_PAGE_DOWN){
			nextTraces();
		}
	}

	/**
	 * Any key release resets the tracker trace to -1 and time to -1000.
	 */
	public void keyReleased(KeyEvent ke) {
			plot.trackerTrace=-1;
			plot.trackerTime=-1000f;
	}

	public void keyTyped(KeyEvent ke) {}

	/**
	 * Copies re-picked plot times into doc.traces the same way checkPickShot does, but does not
	 * save picks, clear rePicked or refresh the previous-picked data.
	 */
	public void updateTrackerView(){
		int n = 0;
		if (plot.rePicked) {
			for (int i = 0; i < plot.pickMark.length; i++) {
				if (plot.pickMark[i] != null&&plot.pickMark[i].time>=0f) {
					if(doc.moveoutType==TimePickerDoc.NO_MOVEOUT &&
						doc.applyElevation==0)
						doc.traces[i].time = plot.pickMark[i].time;
					else
						doc.traces[i].time = plot.pickMark[i].time - doc.traces[i].moveOutTime;
					n++;
				} else {
					doc.traces[i].time = -1000f;
				}
			}
		}
		else{
			for (int i = 0; i < plot.pickMark.length; i++)
				if (plot.pickMark[i] != null&&plot.pickMark[i].time>=0f) n++;
		}
	}

    public PowerPickListener getPowerPicker() {
		return pickListener;
	}

    /**
     * Replaces the volume picker without calling exit on the one held before.
     */
    public void setPowerPicker(PowerPickListener listener) {
		pickListener = listener;
	}

    public void removeVolumePick() {
		pickListener = null;
	}

	/**
	 * Forwards the file and shot choice to the application.
	 */
	public void applyFileAndShot(int ifile, int ishot){
		app.applyFileAndShot(ifile, ishot);
	}
}
