package com.torvatec.segyheaderviewer;

import com.torvatec.Debug;
import com.torvatec.gui.framework.App;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *  Application to display SEGY trace headers.
 *
 */
public class TraceHeaderApp extends App {
  private static final String name = "Trace Header";
  private int traceCount = 0;
  private int readerMode;
  private TraceHeaderView view;
  private TraceHeaderControlPanel controlPanel;

  /**
   * First trace currently in view.
   */
  private int startTrace = 1;

  public TraceHeaderApp(SEGYData segyData, int readerMode) {
    super(name);
    this.readerMode = readerMode;
    init(segyData, readerMode);
  }

  /**
   * If the view cannot be built, the error is shown and the app is left with no view or control
   * panel.
   */
  private void init(final SEGYData segyData, int readerMode) {
    // Create the view (do in init because we need to catch the exception
    // in order to warn the user)
    try {
      view = new TraceHeaderView(segyData, readerMode);
    } catch (Exception e) {
      // view is still null here, so JOptionPane falls back to its shared root frame.
      Frame frame = JOptionPane.getFrameForComponent(view);
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The trace count is narrowed to int.
    traceCount = (int)view.getTraceCount();
    // Add the view to the app
    setAppView(view);
    // Create the control panel
    controlPanel = new TraceHeaderControlPanel();
    setControlPanel(controlPanel);

    // Add listeners to the controls
    JTextField applyButton = controlPanel.getStartTextField();
    ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          updateView();
        }
      };
    applyButton.addActionListener(l);
    controlPanel.getStandardRadioButton().addActionListener(l);
    controlPanel.getTwoBytesRadioButton().addActionListener(l);
    controlPanel.getFourBytesRadioButton().addActionListener(l);
    controlPanel.getFourBytesFloatRadioButton().addActionListener(l);
    controlPanel.getFourBytesFloatRadioButton2().addActionListener(l);

    JButton previousButton = controlPanel.getPreviousButton();
    l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          previousTrace();
        }
      };
    previousButton.addActionListener(l);

    JButton nextButton = controlPanel.getNextButton();
    l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          nextTrace();
        }
      };
    nextButton.addActionListener(l);

    JButton toFirstButton = controlPanel.getToFirstButton();
    l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          firstTrace();
        }
      };
    toFirstButton.addActionListener(l);

    JButton toLastButton = controlPanel.getToLastButton();
    l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          lastTrace();
        }
      };
    toLastButton.addActionListener(l);

    l = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Byte order is read from segyData again on every click.
          traceData(segyData.isBigEndian());
        }
      };
    controlPanel.getDataButton().addActionListener(l);
  }

  /**
   * dispose
   */
  public void dispose(){
     // The null checks let dispose run after a failed init or a second time.
     if(view != null) view.dispose();
     view = null;
     if(controlPanel != null) controlPanel.dispose();
     controlPanel = null;
     super.dispose();
   }


  /**
   * Get the view.
   */
  public TraceHeaderView getTraceHeaderView() {
    return view;
  }


  /**
   * This rereads the start trace from the form and redraws. An incomplete form only shows a dialog
   * and changes nothing.
   */
  public void updateView() {
    Frame frame = JOptionPane.getFrameForComponent(view);

    // Check the completeness of the control panel
    String msg = null;
    if (!controlPanel.isComplete()) {
      msg = "Unable to change view, form is incomplete.\n" +
          controlPanel.getIncompleteReason();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    try {
      // get entered first trace as current position
      startTrace = controlPanel.getFirstTrace();

      // Translate control panel values to view options
      view.setOptionsWithName(
          startTrace,
          1, controlPanel.getDisplayType() ,  readerMode);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void previousTrace() {
    Frame frame = JOptionPane.getFrameForComponent(view);

    // Check the completeness of the control panel
    String msg = null;
    if (!controlPanel.isComplete()) {
      msg = "Unable to change view, form is incomplete.\n" +
          controlPanel.getIncompleteReason();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // get entered first trace as current position
    int traceInterval = 0;
    // A parse failure is swallowed: startTrace keeps its last value and traceInterval stays 0, so
    // the view is redrawn without moving.
    try {
    startTrace = controlPanel.getFirstTrace();
      traceInterval = controlPanel.getTraceInterval();
    }catch(Exception ex){
    }

    // Trace numbers are 1-based. The clamp keeps the start at 1 or above, so start 3 with interval
    // 5 gives 1.
    if (startTrace == 1) return;
    startTrace = startTrace - traceInterval;
    if (startTrace < 1) startTrace = 1;
    // The clamped value is written back, so the form and later reads of getFirstTrace agree with
    // the view.
    controlPanel.getStartTextField().setText("" + startTrace);

    try {
      // Translate control panel values to view options
      view.setOptionsWithName(
          startTrace,
          1, controlPanel.getDisplayType() ,  readerMode);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void nextTrace() {
    Frame frame = JOptionPane.getFrameForComponent(view);

    // Check the completeness of the control panel
    String msg = null;
    if (!controlPanel.isComplete()) {
      msg = "Unable to change view, form is incomplete.\n" +
          controlPanel.getIncompleteReason();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // get entered first trace as current position
    int traceInterval = 0;
    try {
      startTrace = controlPanel.getFirstTrace();
      traceInterval = controlPanel.getTraceInterval();
    }catch(Exception ex){
    }

    // The start is clamped to traceCount so it cannot pass the last trace.
    startTrace = startTrace + traceInterval;
    if (startTrace > traceCount) startTrace = traceCount;
    if (startTrace < 1) startTrace = 1;
    controlPanel.getStartTextField().setText("" + startTrace);

    try {
      // Translate control panel values to view options
      view.setOptionsWithName(
          startTrace,
          1, controlPanel.getDisplayType() ,  readerMode);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }



  public void firstTrace() {
    Frame frame = JOptionPane.getFrameForComponent(view);

    // Check the completeness of the control panel
    String msg = null;
    if (!controlPanel.isComplete()) {
      msg = "Unable to change view, form is incomplete.\n" +
          controlPanel.getIncompleteReason();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // move to the first trace
    startTrace = 1 ;
    controlPanel.getStartTextField().setText("" + startTrace);

    try {
      // Translate control panel values to view options
      view.setOptionsWithName(
          startTrace,
          1, controlPanel.getDisplayType() ,  readerMode);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void lastTrace() {
    Frame frame = JOptionPane.getFrameForComponent(view);

    // Check the completeness of the control panel
    String msg = null;
    if (!controlPanel.isComplete()) {
      msg = "Unable to change view, form is incomplete.\n" +
          controlPanel.getIncompleteReason();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // move towards the end of the file
    if (traceCount < 5){
      startTrace = 1 ;
    } else {
      startTrace = traceCount - 4;
    }
    controlPanel.getStartTextField().setText("" + startTrace);

    try {
      // Translate control panel values to view options
      view.setOptionsWithName(
          startTrace,
          1, controlPanel.getDisplayType() ,  readerMode);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }



private void traceData(boolean bigEndian){
  // tracedata for current first trace
  SEGYData segyData;
  try {
    segyData = view.getSEGYData();
    // startTrace is 1-based, while the trace index passed here is 0-based.
    float trace[][] = segyData.getTraceData(startTrace - 1, bigEndian);
    int nSample = segyData.nSample ;
    int sampleRate = segyData.sampleRate;
    String traceofLen = String.valueOf(segyData.getNumberOfTraces());
    //show the dialog window
    Frame frame = JOptionPane.getFrameForComponent(view);
    TraceDataTable table = new TraceDataTable(frame, trace, startTrace, nSample, sampleRate, traceofLen);
    table.setSize(1000, 600);
    WindowUtil.show(frame, table);
  } catch (Exception ex) {
    // Failures here are logged and shown in a dialog.
    Debug.printStackTrace(ex);
    JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(view), ex, "Error", JOptionPane.ERROR_MESSAGE);
  }

}

}  // End:    TraceHeaderApp class
