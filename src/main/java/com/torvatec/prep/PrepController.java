/*
 * Wires Swing menu items and toolbar controls to operations on a single prepView, which holds all
 * the state these handlers read and write. The constructor builds the View menu first and then the
 * toolbar. Each listener is an anonymous class that forwards to pview, passing a small integer
 * code where one view method serves several buttons. Some handlers write pview fields directly,
 * such as scrollType, pickType and plotParameters, instead of calling methods. The shot-list combo
 * box pairs a popup listener with an action listener through the mouseClicked flag, so only a
 * choice made in the opened list resets the shot range. Queue processing runs on its own thread,
 * while every other handler runs on the Swing event thread.
 */
package com.torvatec.prep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Set Menu / ToolBar / Mouse interface
 */
public class PrepController {

	/**
	 * View that every handler forwards to; it is fixed at construction and shared by all listeners
	 * built below.
	 */
	final prepView pview;
	/**
	 * Set to true when the shot-list popup opens and cleared after the shot-list action handler
	 * runs, so selection changes that happen without the popup are ignored.
	 */
	boolean mouseClicked = false;

	/**
	 * Requires a non-null view, because createMenus writes pview.scrollType before returning.
	 * Neither returned value is kept here, so the menus and toolbar are reached only through what
	 * those methods build.
	 */
	PrepController(prepView view) {
		pview = view;
		createMenus();
		createToolBars();

	}

	/**
	 * The array has one slot, holding the View menu; every other item and submenu hangs off
	 * viewMenu rather than off the array.
	 */
	protected JMenu[] createMenus() {
		JMenu[] menus = new JMenu[1];
		//----------------------
		// view menu
		//----------------------
		JMenu viewMenu = new JMenu("View");
		menus[0] = viewMenu;
		//----------------------
		// scroll traces 
		//----------------------
		JRadioButtonMenuItem lScrollMenuItem = new JRadioButtonMenuItem("Display the Start");
		// scrollType 0 pairs with "Display the Start" and 1 with "Display the Current"; this menu
		// only sets the field and leaves its use to the view.
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.scrollType = 0;
			}
		};
		lScrollMenuItem.addActionListener(l);
		viewMenu.add(lScrollMenuItem);

		JRadioButtonMenuItem dScrollMenuItem = new JRadioButtonMenuItem("Display the Current");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.scrollType = 1;
			}
		};
		dScrollMenuItem.addActionListener(l);
		viewMenu.add(dScrollMenuItem);

		// The ButtonGroup makes the two scroll items mutually exclusive, so selecting one clears
		// the other.
		ButtonGroup group = new ButtonGroup();
		group.add(lScrollMenuItem);
		group.add(dScrollMenuItem);
		// setSelected on the next line does not fire an ActionEvent, so the listener above never
		// runs for the default; the field is set here to match the checked item.
		pview.scrollType = 1;
		dScrollMenuItem.setSelected(true);

		viewMenu.addSeparator();
		//----------------------
		// plot overlay 
		//----------------------
		final JCheckBoxMenuItem overMenuItem = new JCheckBoxMenuItem("Display Overlay");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
				// Reads the item's new checked state after the click and pushes it to the plot, so
				// the check mark and the overlay visibility stay paired.
				pview.plot.setOverlayVisible(item.isSelected());

			}
		};
		overMenuItem.addActionListener(l);
		viewMenu.add(overMenuItem);
		// Only sets the initial check mark; no ActionEvent fires, so setOverlayVisible is not
		// called at this point.
		overMenuItem.setSelected(true);

		viewMenu.addSeparator();

		//----------------------
		// trace control 
		//----------------------
		JMenu traceMenu = new JMenu("Trace Control");
		viewMenu.add(traceMenu);
		//----------------------
		// seismogram trace 
		//----------------------
		JMenuItem seismogramTraceItem = new JMenuItem("Seismogram");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.seismogramTrace();
			}
		};
		seismogramTraceItem.addActionListener(l);
		traceMenu.add(seismogramTraceItem);

		//----------------------
		// autocorrelogram trace 
		//----------------------
		JMenuItem autocorrelogramTraceItem = new JMenuItem("Autocorrelogram");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.autocorrelogramTrace();
			}
		};
		autocorrelogramTraceItem.addActionListener(l);
		traceMenu.add(autocorrelogramTraceItem);

		viewMenu.addSeparator();
		//----------------------
		// line color 
		//----------------------
		JMenuItem strandmarkColorMenuItem = new JMenuItem("Line Colors");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.changeLineColor();
			}
		};
		strandmarkColorMenuItem.addActionListener(l);
		viewMenu.add(strandmarkColorMenuItem);
		//----------------------
		// line thickness 
		//----------------------
		JMenuItem lineThicknessMenuItem1 = new JMenuItem("Line Thickness");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.changeThickness();
			}
		};
		lineThicknessMenuItem1.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem1);

		viewMenu.addSeparator();
		//----------------------
		// display two different panels
		//----------------------
		final JCheckBoxMenuItem split2MenuItem1 = new JCheckBoxMenuItem("Split in 2 Panels", false);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns silently when no plot exists yet, leaving the check mark toggled but the
				// layout unchanged.
				if (pview.plot == null) {
					return;
				}

				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

				if (item.isSelected()) {
					pview.plot.addSecondPlot();
				} else {
					pview.plot.removeSecondPlot();
				}

				// Adding or removing the second plot changes the component tree, so the plot is
				// invalidated, revalidated and repainted before setDividerMiddle runs on the new
				// layout.
				pview.plot.invalidate();
				pview.plot.validate();
				pview.plot.repaint();

				pview.plot.setDividerMiddle();
			}
		};
		split2MenuItem1.addActionListener(l);
		viewMenu.add(split2MenuItem1);
		//----------------------
		// display difference panel
		//----------------------
		final JCheckBoxMenuItem diffMenuItem1 = new JCheckBoxMenuItem("Display Difference", false);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

				// Calling setSelected(false) does not fire the split item's listener, so the
				// second plot is removed explicitly here first.
				if (split2MenuItem1.isSelected()) {
					pview.plot.removeSecondPlot();
					split2MenuItem1.setSelected(false);
				}
				// While the difference view is on, the split item is disabled; turning difference
				// off re-enables it with its check already cleared.
				split2MenuItem1.setEnabled(!item.isSelected());

				pview.plot.showDiffPlot(item.isSelected());
				// The plot is rerun after showDiffPlot has changed the display mode.
				pview.runPlot();
			}
		};
		diffMenuItem1.addActionListener(l);
		viewMenu.add(diffMenuItem1);
		//----------------------
		// display test panel
		//----------------------
		final JCheckBoxMenuItem testMenuItem1 = new JCheckBoxMenuItem("QC Parameters", false);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Forwards the check state directly, so QC test mode follows the menu item on
				// every toggle.
				pview.setTestMode(((JCheckBoxMenuItem) e.getSource()).isSelected());
			}
		};
		testMenuItem1.addActionListener(l);
		viewMenu.add(testMenuItem1);

		viewMenu.addSeparator();

		//----------------------
		// QC panel / Grid Lines 
		//----------------------
		JMenuItem qcItem = new JMenuItem("On / Off QC Panel");
		viewMenu.add(qcItem);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.onOffQCpanel();
			}
		};
		qcItem.addActionListener(l);

		// Each grid-line item below calls a separate view method for its own panel: seismogram,
		// average amplitude spectrum, time-variant spectrum and autocorrelogram.
		JMenu gridMenu = new JMenu("On / Off GridLine");
		viewMenu.add(gridMenu);

		JMenuItem menuItem = new JMenuItem("Seismogram");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.tracesGridLine();
			}
		};
		menuItem.addActionListener(l);
		gridMenu.add(menuItem);

		menuItem = new JMenuItem("Average Amplitude Spectrum");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.asGridLine();
			}
		};
		menuItem.addActionListener(l);
		gridMenu.add(menuItem);

		menuItem = new JMenuItem("T-Variant Spectrum");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.tvsGridLine();
			}
		};
		menuItem.addActionListener(l);
		gridMenu.add(menuItem);

		menuItem = new JMenuItem("Autocorrelogram");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.acGridLine();
			}
		};
		menuItem.addActionListener(l);
		gridMenu.add(menuItem);

		return menus;
	}

	/**
	 * toolBar is final so the trace-selection and shot-list listeners can read its controls when
	 * they fire.
	 */
	protected ViewToolBar createToolBars() {
		final ViewToolBar toolBar = new ViewToolBar();
		//---------------------
		// common shot / receiver / offset gather
		//---------------------
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.commonShotReceiveOffset(1);
			}
		};
		toolBar.shotButton.addActionListener(l);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.commonShotReceiveOffset(2);
			}
		};
		toolBar.receiverButton.addActionListener(l);

		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.commonShotReceiveOffset(3);
			}
		};
		toolBar.offsetButton.addActionListener(l);

		//---------------------
		// previous traces
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.previousTraces();
			}
		};
		toolBar.getPrevButton().addActionListener(l);
		//---------------------
		// next traces
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.nextTraces();
			}
		};
		toolBar.getNextButton().addActionListener(l);

		//---------------------
		// plot by Shot Sequence Number
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.runsSeq();
			}
		};
		toolBar.getShotSeqText().addActionListener(l);

		//---------------------
		// plot by Shot ID Number
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.runsID();
			}
		};
		toolBar.getShotIDText().addActionListener(l);

		//---------------------
		// zoom in
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomIn();
			}
		};
		toolBar.getZoomInButton().addActionListener(l);
		//---------------------
		// zoom out
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomOut();
			}
		};
		toolBar.getZoomOutButton().addActionListener(l);
		//---------------------
		// zoom in horizontally
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(1);
			}
		};
		toolBar.zoomInhButton.addActionListener(l);
		//---------------------
		// zoom out horizontally
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(2);
			}
		};
		toolBar.zoomOuthButton.addActionListener(l);
		//---------------------
		// zoom in vertically
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(3);
			}
		};
		toolBar.zoomInzButton.addActionListener(l);
		//---------------------
		// zoom out vertically
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(4);
			}
		};
		toolBar.zoomOutzButton.addActionListener(l);
		//---------------------
		// increase amplitude
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(5);
			}
		};
		toolBar.ampupButton.addActionListener(l);
		//---------------------
		// decrease amplitude
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.zoomInOut(6);
			}
		};
		toolBar.ampdownButton.addActionListener(l);

		//---------------------
		// plot data in seismogram
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.seismogramTrace();
			}
		};
		toolBar.controlPanelButton.addActionListener(l);
		
		//---------------------
		// parameter setup panel
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.processTypePanel(false);
			}
		};
		toolBar.getProcessSequenceButton().addActionListener(l);
		
		//---------------------
		// jump to the previous process
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.previousProcess();
			}
		};
		toolBar.getPrevProcessButton().addActionListener(l);
		//---------------------
		// jump to the next process
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.nextProcess();
			}
		};
		toolBar.getNextProcessButton().addActionListener(l);
		//---------------------
		// apply queued data processing in a background thread
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread("Queued") {
					@Override
					public void run() {
						pview.queue();
					}
				}.start();
			}
		};
		toolBar.getQueueButton().addActionListener(l);
		//---------------------
		// apply datuming
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.applyDatuming();
			}
		};
		toolBar.getDatumingButton().addActionListener(l);
		
		//---------------------
		// save picking points
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.savePickingPoint();
			}
		};
		toolBar.getSavePickButton().addActionListener(l);
		//---------------------
		// clear all picking points
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.clearAllPickedPoints();
				// Sends keyboard focus back to the view after the toolbar button has taken it.
				pview.requestFocus();
			}
		};
		toolBar.clearAllPickButton.addActionListener(l);
		//---------------------
		// picking type
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// LINE_PICK is set by the add-layer button.
				pview.pickType = prepView.LINE_PICK;
			}
		};
		toolBar.addLayerBtn.addActionListener(l);
		//---------------------
		// tracker parameters setup
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pview.setTrackerPickParameters();
			}
		};
		toolBar.trackerBtn.addActionListener(l);
		//---------------------
		// trace data selection
		//---------------------
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the toggle button's current state, so trace selection is on exactly while
				// the button is pressed in.
				pview.setSelectTraceData(toolBar.selectTraceBtn.isSelected());
			}
		};
		toolBar.selectTraceBtn.addActionListener(l);
		//---------------------
		// shot selection list
		//---------------------
		
		ActionListener itLis = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                    // only react to selections made through the popup list
                    if (!mouseClicked) {
                        return;
                    }

                    if (toolBar.getShotList().getSelectedIndex() == 1) {
                        pview.setSelectedShotParameters();
                    } else {      
                        // With no multiple projects the shot count comes from the current
                        // document; otherwise it comes from the total across all the application's
                        // multi-project SEG-Y shots.
                        if (pview.app.multiProjects == null) {
                            pview.plotParameters.fromShot = 1;
                            pview.plotParameters.toShot = pview.doc.getShotCount();
                            pview.plotParameters.incShot = 1;

                            //alert updated from & to shot#
							if (pview.processType != null) {
								// Keeps the process-type panel's gather range the same as the new
								// plot range, when that panel exists.
								pview.processType.setGatherSequence(1, pview.plotParameters.toShot, 1);
							}
                        } else {
                            pview.plotParameters.fromShot = 1;
                            pview.plotParameters.toShot = pview.app.getAllMultiSegyShots();
                            pview.plotParameters.incShot = 1;

							if (pview.processType != null) {
								pview.processType.setGatherSequence(1, pview.plotParameters.toShot, 1);
							}
                        }
                    }
                    // Cleared after handling, so the next change must again come through an opened
                    // popup.
                    mouseClicked = false;
            }
        };
		toolBar.getShotList().addActionListener(itLis);
       
        toolBar.getShotList().addPopupMenuListener(new PopupMenuListener() {

               @Override
               public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                 // Opening the list is what allows the next selection to take effect in the action
                 // listener above.
                 mouseClicked = true;
               }

               @Override
               public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
               }
               
               @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

           });
        
        return toolBar;
	}
	
}
