/*
 * Runs a velocity model viewer and editor. The constructor builds the status bar, the view and the
 * menu bar, then either restores a saved session or opens the most recent project files on a
 * background thread. Menu, dialog and property callbacks land here; most open a file dialog or an
 * input dialog, hand the result to the view's documents (doc, layerdoc, segydoc) and then redraw
 * the plots. view.displayType chooses between the depth-model (INTVELOCITY) and time-field
 * (RMSVELOCITY) file suffixes and filters. Saving in project mode derives new process file names
 * and writes an XML history file. The "INTVEL_mdl" and "INTVEL_Close" events go to listeners
 * registered on propertyChangeSupport.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.Preferences;
import com.torvatec.velmodmodelbuilder.ModelBuilderFrame;

import java.awt.Component;
import java.awt.FileDialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One object serves as listener for the menu bar, the SEGY import dialog, the line color and
 * thickness dialogs and the numeric input dialogs, so each of them calls straight back into the
 * handlers below.
 */
public class VelmodApp extends DocumentApp implements
  ImportSegyFileDialog.Listener, PropertyChangeListener, 
  VelmodMenuBar.Listener, LineColorDialog.Listener, LineThicknessDialog.Listener,
  InputDataDialog.Listener {
  /**
   * This class never assigns this field. It is the parent window for every dialog and the target
   * of exitFrame() and exit(), so it must be set before any of those handlers run.
   */
  VelmodFrame frame;
  /**
   * Holds the model document (doc), the horizon document (layerdoc), the SEGY documents, the plots
   * and the saved display parameters (parms); nearly every handler dereferences it.
   */
  VelmodView view;

  /**
   * init() has to run before openFile(), because both the session restore and autoOpen read and
   * draw through view.
   */
  public VelmodApp() {
    super("VELMOD");
    init();
    openFile();
  }
  
  /**
   * Builds the UI pieces in dependency order: the status bar is set first because the view takes
   * it in its constructor, and the menu bar is created last with this as its listener.
   */
  private void init() {
    StatusBar statusBar = new StatusBar();
    setStatusBar(statusBar);
    
    //create view
    view = new VelmodView(statusBar);
    setAppView(view);
    
    // Property events fired by the view, such as "UpdateWellVelocity" or "SaveIntvelModel", are
    // routed to propertyChange below.
    view.addPropertyChangeListener(this);
    
    //create menu bar
    view.menuBar = new VelmodMenuBar(this);
    
    // The menu bar's item lists are handed to DocumentApp only after the menu bar exists, so the
    // framework installs the menus this app builds.
    setFileMenuItems(view.menuBar.fileMenuItems);
    setMenus(view.menuBar.menus);
  }
  
  /**
   * Disposes the view, then drops the reference. After this, handlers that dereference view would
   * throw; only cgm() and print() check for null.
   */
  @Override
  public void dispose() {
    if (view != null) view.dispose();
    view = null;
    super.dispose();
  }
  
  /**
   * Does nothing; loading and saving are driven by the menu handlers instead.
   */
  @Override
  public void documentClosed() {
    
  }
  
  /**
   * Does nothing with the opened name; file loading goes through the load handlers and autoOpen.
   */
  @Override
  public void documentOpened(String name) {
    
  }
  
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }
  
  /**
   * Auto-open happens only inside a project. A session file that loads successfully takes
   * precedence; if it is absent or loadSession() returns false, autoOpen runs instead. The session
   * load runs on the calling thread.
   */
  private void openFile() {
    // prepare for auto open
    if (FileNameManager.projectName == null) return;
    
    String fileName = FileNameManager.getFileName("_session.txt");
    File file = new File(fileName);
    if (file.exists()) {
      if (loadSession()) return;
    }
    
    // autoOpen runs on its own thread, so the constructor returns without waiting for model, SEGY
    // and horizon files to load.
    Thread appThread = new Thread() {
      public void run() {
        autoOpen();
      }
    };
    appThread.start();
  }
  
  /**
   * Model precedence: a "_velmod" .mdl opens as interval velocity; failing that, a "_velmod_time"
   * .mdl, and failing that, the RMS file named by the session document, opens as RMS velocity.
   * When no model opens, nothing else is attempted. The displayType set by that load then picks
   * the SEGY and horizon suffixes.
   */
  private void autoOpen() {
    // autoopen velocity model (type 2 = velmod, type 1 = rms)
    boolean ok = false;
    String fileName = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");
    if (fileName != null) {
      ok = view.openVelocityModel(fileName, view.INTVELOCITY);
    } else {
      fileName = FileNameManager.getLastProcessBaseFileName("_velmod_time", ".mdl");
      if (fileName != null) {
        ok = view.openVelocityModel(fileName, view.RMSVELOCITY);
      } else {
        // Last fallback: a fresh SessionDoc supplies the RMS model name; a null name leaves ok
        // false.
        SessionDoc session = new SessionDoc();
        fileName = session.getRmsFileName();
        if (fileName != null) {
          ok = view.openVelocityModel(fileName, view.RMSVELOCITY);  
        }
      }
    }
    // auto open is not successful
    if (!ok) return;

    // autoopen SEGY (depth display only)
    if (view.displayType == view.INTVELOCITY) {
      // SEGY precedence for the depth display: "_vdcube", then "_velmod_postdm", then
      // "_velmod_extract"; the first name that is not null wins.
      fileName = FileNameManager.getLastProcessBaseFileName("_vdcube", ".sgy");
      if (fileName == null) {
        fileName = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");
        if (fileName == null) {
          fileName = FileNameManager.getLastProcessBaseFileName("_velmod_extract", ".sgy");
        }
      }
      if (fileName != null) {
        view.runLoadSegy(fileName, true);
      }
    }

    // autoopen horizons (1 = time display)
    if (view.displayType == view.RMSVELOCITY) {
      // Horizons follow the display: time lines for the RMS display, depth lines for the rest.
      fileName = FileNameManager.getLastProcessBaseFileName("_velmod_time", ".line");
    } else {
      fileName = FileNameManager.getLastProcessBaseFileName("_velmod_depth", ".line");
    }
    if (fileName != null) {
      // Lines are redrawn only when the load reports success; the result overwrites ok, which is
      // not read again.
      ok = view.layerdoc.loadLines(fileName, frame);
      if (ok) {
        view.plot.drawLines();
      }
    }

  }
  
  /**
   * Opens an RMS model chosen by the user. The load runs on a LoadModelTask thread, so this
   * handler returns once the dialog closes.
   */
  @Override
  public void loadRMSVelocity() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load RMS Velocity File",
      FileDialog.LOAD,
      "*_rmsvel*.mdl;*_velmod_time*.mdl;*_stkvel*.mdl");
    String fileName = fileDialog.getFileName();
    // A null or empty name means the dialog was cancelled.
    if (fileName == null || fileName.length() < 1) return;
    
    // Type 1 selects RMS velocity, matching view.RMSVELOCITY as used in autoOpen.
    LoadModelTask task = new LoadModelTask(fileName, 1);
    task.start();
  }
  
  @Override
  public void loadVELMODVelocity() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load Velmod Velocity File",
      FileDialog.LOAD,
      "*velmod*.mdl");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;
    
    // Type 2 selects the interval (Velmod) model, matching the "type 2 = velmod" note in autoOpen.
    LoadModelTask task = new LoadModelTask(fileName, 2);
    task.start();
  }
  
  /**
   * Thread wrapper that opens a model off the calling thread; the boolean result of
   * openVelocityModel is discarded.
   */
  private class LoadModelTask extends Thread {
    String name;
    int type;
    
    public LoadModelTask(String name, int type) {
      this.name = name;
      this.type = type;
    }
    
    // thread run method
    public void run() {
      view.openVelocityModel(name, type);
    }
  };
  
  /**
   * Asks for confirmation before restoring. Colors are refreshed only when setVelocityRange()
   * returns true, but the model and main view are redrawn in every case.
   */
  @Override
  public void restoreVelocity() {
    String msg = "Reset original velocity model ?";
    int reply = JOptionPane.showConfirmDialog(frame, msg,
                                              "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply != JOptionPane.YES_OPTION) return;
    
    view.doc.restoreVelocity();
    
    // update display
    if (view.doc.setVelocityRange()) {
      view.updateColor3();
    }
    view.plot.drawModel();
    view.reDrawMainView();
  }
  
  /**
   * The INT2RMS instance is not kept; the redraw runs after its constructor returns.
   */
  @Override
  public void convertVelocity() {
    new INT2RMS(frame);
    view.plot.drawModel();
    view.reDrawMainView();
  }
  
  /**
   * Picks the file filter from the display type. A display type other than RMSVELOCITY or
   * INTVELOCITY returns before any dialog appears.
   */
  @Override
  public void loadSegy() {
    String filter = null;
    if (view.displayType == view.RMSVELOCITY) {
      filter = "*_vtcube*.sgy;*_pstm*.sgy;*_rmsvel*.sgy;*_stkvel*.sgy;*_mvfcube*.sgy";
    } else if (view.displayType != view.INTVELOCITY) {
      return;
    } else {
      filter = "*_vdcube*.sgy;*_kvdcube*.sgy;*_postdm*.sgy;*_velmod*.sgy;*_psdm*.sgy;*_demig*.sgy";
    }

    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load SEGY File",
      FileDialog.LOAD,
      filter);
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    // Unlike autoOpen, which calls runLoadSegy, this path calls loadSegy with the same second
    // argument of true.
    view.loadSegy(fileName, true);
  }
  
  /**
   * Menu save passes 1 as the thread argument to savePhantomVelocity; exit() passes 0 for the same
   * call.
   */
  @Override
  public void saveVelocity() {
    saveVelocity(1);
  }
  
  /**
   * Without a main project, the current file name is overwritten, or the user is sent to save-as
   * when there is none (returning early, so no event is fired here). With a project, a new process
   * name is derived from the display type, the document is retitled, the model is saved and a
   * history file is written for both display types.
   */
  private void saveVelocity(int thread) {
    if (!view.doc.hasMainProject) {
      if (view.doc.fileName == null) {
        saveVelocityAs(thread);
        return;
      } else {
        view.doc.savePhantomVelocity(frame, view.doc.fileName, thread, view.displayType);
      }
    } else {
      String fileName = null;
      if (view.displayType == view.RMSVELOCITY) {
        fileName = FileNameManager.getNewProcessBaseFileName("_velmod_time", ".mdl");
      } else {
        fileName = FileNameManager.getNewProcessBaseFileName("_velmod", ".mdl");
      }
      
      // Renaming and retitling happen only when the name really changes, ignoring case:
      // "A_velmod.mdl" against "a_velmod.mdl" compares equal, so the title is left alone.
      if (view.doc.fileName == null ||
          fileName.compareToIgnoreCase(view.doc.fileName) != 0) {
        view.doc.fileName = fileName;
        view.setFrameTitle();
      }
      view.doc.savePhantomVelocity(frame, fileName, thread, view.displayType);

      // write history file
      saveHisFile(fileName);
    }
    
    // Depth display announces INTVEL_mdl after saving; the save-as path announces it itself.
    if (view.displayType == view.INTVELOCITY) {
      // save Velmod info into integrated model
      firePropertyChange(true, "INTVEL_mdl");
    }
  }
  
  @Override
  public void saveVelocityAs() {
    saveVelocityAs(1);
  }
  
  /**
   * Stores the chosen name on the document and retitles the frame when the name changed, then
   * saves. Only the depth display fires INTVEL_mdl and writes a history file on this path.
   */
  private void saveVelocityAs(int thread) {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Save Velocity Model File",
      FileDialog.SAVE,
      "*.mdl");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    if (view.doc.fileName == null ||
        fileName.compareToIgnoreCase(view.doc.fileName) != 0) {
      view.doc.fileName = fileName;
      view.setFrameTitle();
    }
    view.doc.savePhantomVelocity(frame, fileName, thread, view.displayType);

    if (view.displayType == view.INTVELOCITY) {
      // save Velmod info into integrated model
      firePropertyChange(true, "INTVEL_mdl");

      // save history file
      saveHisFile(fileName);
    }
  }
  
  /**
   * The sample interval is stored as dz*1000 in a 2-byte header field, so anything above 32767 is
   * refused. For example, dz = 25 gives 25000 and passes, while dz = 40 gives 40000 and shows the
   * warning. The cast truncates, so dz = 32.7675 gives 32767 and passes.
   */
  @Override
  public void saveVelocityAsSegy() {
    // check input parameters
    long tmp_dz = (long)(view.doc.dz * 1000);
    if (tmp_dz > 32767) {
      String msg = "Sample Interval "+tmp_dz + " can't put in 2 bytes trace header";
      JOptionPane.showMessageDialog(frame,
          msg,
          "Warning",
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Save As SEGY File ",
      FileDialog.SAVE,
      "*.sgy");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    StatusBar statusBar = getStatusBar();

    // The document's velocity array reference and grid origin and spacing are passed to the writer
    // task as they are.
    float[][] velocity = view.doc.phantomVelocity;

    float x0 = view.doc.xMin;
    float z0 = view.doc.zMin;
    float dx = view.doc.dx;
    float dz = view.doc.dz;
    int iunit = view.doc.iunit;
    // reverse_z is 1 for the time display and -1 for the depth display; SaveModelAsSegy receives
    // it along with segyid 0.
    int reverse_z = 1;
    if (view.displayType == view.INTVELOCITY) {
      reverse_z = -1;
    }

    int segyid = 0;
    SaveModelAsSegy task = new SaveModelAsSegy(frame, statusBar, fileName,
        velocity, x0, z0, dx, dz, iunit, reverse_z, segyid);
    // The write starts through start(), so this handler returns while SaveModelAsSegy works.
    task.start();
  }
  
  /**
   * After a successful load, redraws and retitles, then clicks the line on/off button whenever it
   * is currently selected. Here only a null name cancels.
   */
  @Override
  public void loadLines() {
    String filter = null;
    if (view.displayType == view.RMSVELOCITY) {
      filter = "*_velmod_time*.line";
    } else {
      filter = "*_velmod_depth*.line";
    }
    
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load Horizon File",
      FileDialog.LOAD,
      filter);
    String fileName = fileDialog.getFileName();
    if (fileName == null) return;
    
    boolean ok = view.layerdoc.loadLines(fileName, frame);
    if (ok) {
      view.plot.drawLines();
      view.setFrameTitle();
      ok = !view.toolBar.onOffLineButton.isSelected();
      if (!ok) view.toolBar.onOffLineButton.doClick();
    }
  }
  
  /**
   * ImportLineDoc reads the geometry file and applies it to the view; the import object itself is
   * not kept.
   */
  @Override
  public void loadGeometry() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load Geometry File",
      FileDialog.LOAD,
      "*.tt");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    // create import line document
    ImportLineDoc idoc = new ImportLineDoc(view);
    idoc.loadGeometry(fileName);
  }
  
  /**
   * Reads the chosen file into a throwaway LayerDoc (third loadLines argument false) and, on
   * success, converts its line set into the view's horizons through ImportLineDoc. The temporary
   * document is disposed whether or not the load succeeded.
   */
  @Override
  public void importHorizon() {
    String str = "*_velmod*.line";
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load Horizon File",
      FileDialog.LOAD,
      str);
    String fileName = fileDialog.getFileName();
    if (fileName == null) return;
    
    LayerDoc ldoc = new LayerDoc();
    if (ldoc.filedoc.loadLines(fileName, frame, false)) {
      // create import line document
      ImportLineDoc idoc = new ImportLineDoc(view);
      idoc.ConvertLayerToLayer(ldoc.lineSet);
    }
    ldoc.dispose();
    ldoc = null;
  }
  
  /**
   * The dialog edits the view's own line set, and the view, not this app, is registered as its
   * listener, so the results go to the view.
   */
  @Override
  public void loadAsciiLine() {
    ImportAsciiLayerDialog d = new ImportAsciiLayerDialog(frame, view, view.layerdoc.lineSet);
    d.AddListener(view);
    d.pack();
    WindowUtil.show(frame, d, 0.1f, 0.5f);
  }
  
  /**
   * Same pattern as loadGeometry: ImportLineDoc reads the .lay datum file into the view.
   */
  @Override
  public void loadDatum() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
        "Load Datum File",
        FileDialog.LOAD,
        "*.lay");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    // create import line document
    ImportLineDoc idoc = new ImportLineDoc(view);
    idoc.loadDatum(fileName);
  }
  
  /**
   * Strand files ("*_s.line") are imported through ImportLineDoc like the other line sources.
   */
  @Override
  public void loadStrands() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Load RMS Strands File",
      FileDialog.LOAD,
      "*_s.line");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    // create import line document
    ImportLineDoc idoc = new ImportLineDoc(view);
    idoc.loadStrands(fileName);
  }
  
  /**
   * Refuses when there are no horizons. Without a project, it overwrites the layer document's file
   * or falls back to save-as. With a project, it writes a new time or depth process file and
   * retitles only when the save succeeds. exit() reaches this method when the user agrees to save
   * picked horizons.
   */
  @Override
  public void saveLines() {
    if (view.layerdoc.getLayerCount() == 0) {
      String msg = "No horizons";
      JOptionPane.showMessageDialog(frame, msg,
                                    "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (!view.doc.hasMainProject) {
      if (view.layerdoc.filedoc.fileName == null) {
        saveAsLines();
      } else {
        view.layerdoc.saveLines(view.layerdoc.filedoc.fileName, frame);
      }
    } else {
      String fileName = null;
      if (view.displayType == view.RMSVELOCITY) {
        fileName = FileNameManager.getNewProcessBaseFileName("_velmod_time", ".line");
      } else {
        fileName = FileNameManager.getNewProcessBaseFileName("_velmod_depth", ".line");
      }
      boolean ok = view.layerdoc.saveLines(fileName, frame);
      if (ok) {
        view.setFrameTitle();
      }
    }
  }
  
  /**
   * Filters by display type like loadLines. A cancelled dialog returns, and the title is refreshed
   * only after a successful save.
   */
  @Override
  public void saveAsLines() {
    if (view.layerdoc.getLayerCount() == 0) {
      String msg = "No horizons";
      JOptionPane.showMessageDialog(frame, msg,
          "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    String filter = null;
    if (view.displayType == view.RMSVELOCITY) {
      filter = "*_velmod_time*.line";
    } else {
      filter = "*_velmod_depth*.line";
    }
    
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
      "Save Horizon File",
      FileDialog.SAVE,
      filter);
    String fileName = fileDialog.getFileName();
    if (fileName == null) return;

    boolean ok = view.layerdoc.saveLines(fileName, frame);
    if (ok) {
      view.setFrameTitle();
    }
  }
  
  /**
   * Writes the horizons through saveLines2 to a .lay file; the result is not checked.
   */
  @Override
  public void saveAsLayer() {
    if (view.layerdoc.getLayerCount() == 0) {
      String msg = "No horizons";
      JOptionPane.showMessageDialog(frame, msg,
          "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
        "Save As Layer File",
        FileDialog.SAVE,
        "*.lay");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;

    view.layerdoc.saveLines2(fileName, frame);

  }
  
  /**
   * The dialog is built with the model's dz, and this app listens to it, so its
   * "UpdateWellVelocity" event arrives in propertyChange and from there in updateWellVelocity.
   */
  @Override
  public void loadWell() {
    ImportWelllogFileDialog d = new ImportWelllogFileDialog(frame, view.doc.dz);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.show(frame, d, 0.0f, 0.5f);
  }

  /**
   * Stores the well velocity list on the model document, draws it with its layer cross marks and
   * enables the well velocity menu item, which stays disabled until some well data has arrived.
   */
  private void updateWellVelocity(ArrayList wellVelocity) {
    view.doc.wellVelocity = wellVelocity;
    view.plot.drawWellVelocity(wellVelocity);
    view.plot.drawWellLayerCrossMark();
    view.menuBar.wellvelocityMenuItem.setEnabled(true);
  }
  
  /**
   * This app is registered as the dialog's Listener, so picked traces come back through
   * updateSegyTrace.
   */
  @Override
  public void loadTrace() {
    ImportSegyFileDialog d = new ImportSegyFileDialog(frame, null);
    d.AddListener(this);
    d.pack();
    WindowUtil.show(frame, d, 0.0f, 0.5f);
  }
  
  /**
   * Callback from ImportSegyFileDialog: keeps the per-trace lists on the document, draws them and
   * enables the trace menu item.
   */
  @Override
  public void updateSegyTrace(ArrayList[] segyVelocity) {
    view.doc.segyVelocity = segyVelocity;
    view.plot.drawSegyVelocity(segyVelocity);
    view.menuBar.traceMenuItem.setEnabled(true);
  }
  
  /**
   * Null-guarded, so it is harmless after dispose().
   */
  @Override
  public void cgm() {
    if (view != null) view.cgm();
  }
  
  @Override
  public void print() {
    if (view != null) view.printer();
  }
  
  @Override
  public void resizeModel() {
    ResizeModelDialog d = new ResizeModelDialog(frame, view.doc, view.displayType);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  /**
   * Forwards progress values to the view.
   */
  public void statusUpdate(float v) {
    view.statusUpdate(v);
  }
  
  /**
   * Returns early when the chosen color model is already active, which avoids a needless parameter
   * save and recolor.
   */
  @Override
  public void updateColor(int i) {
    if (view.parms.colorModel == i) return;
    
    view.parms.colorModel = i;
    view.parms.save();
    
    view.updateColor1();
  }
  
  /**
   * Warns when there are no phantom lines and returns silently when there are no horizons;
   * deletion happens only after a Yes.
   */
  @Override
  public void deleteAllPhantom() {
    if (!view.layerdoc.hasPhantom()) {
      String msg = "No phantom lines";
      JOptionPane.showMessageDialog(frame, msg,
          "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }

    if (view.layerdoc.getLayerCount() == 0) return;

    String msg = "Are you sure you want to delete all phantom lines?";
    int reply = JOptionPane.showConfirmDialog(frame, msg,
                                              "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.YES_OPTION) {
      view.deleteAllPhantom();
    }
  }
  
  /**
   * Warns when there are no horizons; deletion of all horizons happens only after a Yes.
   */
  @Override
  public void deleteAllLayer() {
    if (view.layerdoc.getLayerCount() == 0) {
      String msg = "No horizons";
      JOptionPane.showMessageDialog(frame, msg,
          "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (view.layerdoc.getLayerCount() == 0) return;
    
    String msg = "Are you sure you want to delete all horizons?";
    int reply = JOptionPane.showConfirmDialog(frame, msg,
                                              "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.YES_OPTION) {
      view.deleteAllLayer();
    }
  }

  /**
   * Order matters: window parameters are saved first, then dirty horizons and a dirty model are
   * offered for saving (the model with thread argument 0). The session is written only in project
   * mode. INTVEL_Close is fired before the framework and frame shut down, so listeners hear it
   * while the view still exists. Answering No to either question still exits.
   */
  @Override
  public void exit() {
    FileNameManager.savedWindowParmeters(frame, "VELMODFrame");
    if (view.layerdoc != null && view.layerdoc.lineDirty) {
      String msg = "Save Picked Horizons?";
      int reply = JOptionPane.showConfirmDialog(frame, msg,
                                                "Question",
                                                JOptionPane.YES_NO_OPTION);
      if (reply == JOptionPane.YES_OPTION) {
        saveLines();
      }
    }
    if (view.doc != null && view.doc.modelDirty) {
      String msg = "Save Velocity Model?";
      int reply = JOptionPane.showConfirmDialog(frame, msg,
                                                "Question",
                                                JOptionPane.YES_NO_OPTION);
      if (reply == JOptionPane.YES_OPTION) {
        saveVelocity(0);
      }
    }
    if (view.doc != null && view.doc.hasMainProject) {
      // write last session
      saveSession();
    }

    // send close message
    firePropertyChange(true, "INTVEL_Close");
    
    super.exit();
    
    frame.exitFrame();
  }
  
  /**
   * Names other than the two handled here are ignored. "UpdateWellVelocity" must carry an
   * ArrayList as its new value, or the cast throws.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String prop_name = evt.getPropertyName();
    Object old_val = evt.getOldValue();
    Object new_val = evt.getNewValue();
    if (prop_name.equals("UpdateWellVelocity")) {
      ArrayList data = (ArrayList)new_val;
      updateWellVelocity(data);
    } else if (prop_name.equals("SaveIntvelModel")) {
      // save Velmod info into integrated model
      firePropertyChange(true, "INTVEL_mdl");
    }
  }

  /** Report a boolean bound property update to any registered listeners. */
  public void firePropertyChange(boolean b, String name) {
    // The old value is null. PropertyChangeSupport suppresses an event only when the old and new
    // values are both non-null and equal, so every call here is delivered.
    Object old_val = null;
    Object new_val = new Boolean(b);
    firePropertyChange(name, old_val, new_val);
  }
  
  /**
   * Every event this class fires goes through this object, so listeners must register on it. As a
   * field initializer, it exists before the constructor body calls init().
   */
  public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  /** Report a bound property update to any registered listeners. */
  public void firePropertyChange(String name, Object prev_val, Object new_val) {
    propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
  }
  
  /**
   * Change Line Color
   */
  @Override
  public void changeLineColor() {
    // The dialog edits view.parms and calls updateLineColor on this app when the user applies a
    // change.
    LineColorDialog d = new LineColorDialog(frame, view.parms, this);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  /**
   * After user change line color, this function is called from LineColorDialog
   */
  @Override
  public void updateLineColor() {
    // Each of the three plots may be absent, so each one is checked before it is recolored.
    if (view.plot != null) view.plot.changeColors();
    if (view.plotH != null) view.plotH.changeColors();
    if (view.plotV != null) view.plotV.changeColors();
  }
  
  /**
   * Change Line Thickness
   */
  @Override
  public void changeLineThickness() {
    // The dialog calls updateLineThickness on this app after changing view.parms.
    LineThicknessDialog d = new LineThicknessDialog(frame, view.parms, this);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  /**
   * After user change line thickness, this function is called from
   * LineThicknessDialog
   */
  @Override
  public void updateLineThickness() {
    if (view.plot != null) view.plot.changeThickness();
    if (view.plotH != null) view.plotH.changeThickness();
    if (view.plotV != null) view.plotV.changeThickness();
  }
  
  /**
   * The drawn width is the base thickness plus twice the color type. For example, thickness 1 with
   * type 1 gives width 3, and with type 0 gives 1. Lines are redrawn only when the main plot
   * exists.
   */
  @Override
  public void changeLineColorType(int type) {
    if (view.parms.lineColorType == type) return;
    
    view.parms.lineColorType = type;
    view.parms.save();
    
    if (view.plot != null) {
      view.plot.lineAttr.setLineWidth(view.parms.lineThickness + 2 * view.parms.lineColorType);
      view.plot.drawLines();
    }
  }
  
  @Override
  public void help() {
    // The manual sits in a "doc" folder next to the parent of Preferences.dirName:
    // "/opt/app/prefs" gives "/opt/app/doc/ThrustLine_VELMOD.pdf". dirName must contain
    // File.separator, or substring(0, -1) throws before either try block. Windows starts the
    // reader through cmd; other systems take the command from TorvaTecConfiguration. Only a
    // failure to start the process is reported.
    String osname = System.getProperty("os.name").toLowerCase();
    int fp = Preferences.dirName.lastIndexOf(File.separator);
    String file = Preferences.dirName.substring(0, fp) + 
      System.getProperty("file.separator") + "doc/" + "ThrustLine_" + "VELMOD.pdf";
    if (osname.indexOf("windows") >= 0) {
      String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
      try {
         Runtime rt = Runtime.getRuntime();
         rt.exec(comm);
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(frame, file + " can not be opened.","Warning", JOptionPane.WARNING_MESSAGE);
      }
    } else {
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      String[] command = config.getPDFReaderCommand(file);
      try {
        Runtime rt = Runtime.getRuntime();
        rt.exec(command);
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(frame, file + " can not be opened.","Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
  }
  
  /**
   * Passes the current value with dialog id 1; the answer returns through updateInputData(int,
   * int).
   */
  @Override
  public void lineSmoothPoints() {
    String msg = "Model size: nx = " + view.doc.nx + "  nz = " + view.doc.nz;
    InputDataDialog d = new InputDataDialog(frame,
                                            "Line Smooth Points",
                                            msg,
                                            view.parms.lineSmoothPoints,
                                            "Line Smooth Points",
                                            1);
    d.pack();
    d.AddListener(this);
    WindowUtil.show(frame, d);
  }
  
  /**
   * For the RMS display the vertical axis is time, so the labels say nt and T; the stored field is
   * still modelSmoothPointsZ. The dialog id is 1.
   */
  @Override
  public void modelSmoothPoint() {
    String msg = "Model size: nx = "+view.doc.nx +"  nz = "+view.doc.nz;
    String msg1 = "Number of Points in Z";
    if (view.displayType == view.RMSVELOCITY) {
      msg = "Model size: nx = "+view.doc.nx +"  nt = "+view.doc.nz;
      msg1 = "Number of Points in T";
    }
    InputDataDialog d = new InputDataDialog(frame,
                                            "Model Smooth Points",
                                            msg,
                                            view.parms.modelSmoothPointsX,
                                            view.parms.modelSmoothPointsZ,
                                            "Number of Points in X",
                                            msg1,
                                            1);
    d.pack();
    d.AddListener(this);
    WindowUtil.show(frame, d);
  }
  
  /**
   * Offers the current color range with the model's full velocity range as context; the answer
   * returns through updateInputData(float, float).
   */
  @Override
  public void colorRange() {
    InputDataDialog d = new InputDataDialog(frame,
                           "ColorBar Range",
                           view.doc.minColorVelocity,
                           view.doc.maxColorVelocity,
                           "Minimum Velocity",
                           "Maximum Velocity",
                           view.doc.minVelocity,
                           view.doc.maxVelocity);
    d.pack();
    d.AddListener(this);
    WindowUtil.show(frame, d);
  }
  
  /**
   * Only id 1 (line smooth points) is acted on; any other id is ignored.
   */
  @Override
  public void updateInputData(int v, int id) {
    if (id == 1) {
      view.parms.lineSmoothPoints = v;
      view.parms.save();
    }
  }
  
  /**
   * Only id 1 (model smooth points) is stored; any other id is ignored.
   */
  @Override
  public void updateInputData(int v1, int v2, int id) {
    if (id == 1) {
      view.parms.modelSmoothPointsX = v1;
      view.parms.modelSmoothPointsZ = v2;
      view.parms.save();
    }
  }
  
  /**
   * The color range is kept on the model document, not in parms, so parms.save() does not persist
   * it.
   */
  @Override
  public void updateInputData(float v1, float v2) {
    view.doc.minColorVelocity = v1;
    view.doc.maxColorVelocity = v2;
    view.updateColor2();
  }
  
  /**
   * 1 - x flips 1 to 0 and 0 to 1; the value stays in that range only if it starts there.
   */
  @Override
  public void onoffColorBar() {
    view.parms.colorbarOnOff = 1 - view.parms.colorbarOnOff;
    view.colorBar.setVisible(view.parms.colorbarOnOff == 1);
    view.parms.save();
  }
  
  /**
   * Toggles the right side of both split panes together, so they stay in step. When the panes
   * become visible, both dividers go back to the saved window width.
   */
  @Override
  public void onoffGatherPanel() {
    Component panel1 = view.topSplitPane.getRightComponent();
    Component panel2 = view.bottomSplitPane.getRightComponent();
    panel1.setVisible(!panel1.isVisible());
    panel2.setVisible(!panel2.isVisible());
    if (panel1.isVisible()) {
      view.topSplitPane.setDividerLocation(view.parms.windowWidth);
      view.bottomSplitPane.setDividerLocation(view.parms.windowWidth);
    }
  }
  
  /**
   * When the horizon panel is shown, the divider returns to the saved height. When it is hidden,
   * the double overload places the divider at 99% of the pane, giving nearly all the space to the
   * top part.
   */
  @Override
  public void onoffHorizonPanel() {
    view.bottomSplitPane.setVisible(!view.bottomSplitPane.isVisible());
    if (view.bottomSplitPane.isVisible()) {
      view.mainSplitPane.setDividerLocation(view.parms.windowHeight);
    } else {
      view.mainSplitPane.setDividerLocation(0.99);
    }
  }
  
  @Override
  public void traceEditor() {
    view.segyplot.traceEditor();
  }
  
  /**
   * Falls back to the model file name when there is no project name; the name may still be null if
   * neither exists.
   */
  @Override
  public void sumVDCUBE() {
    String name = FileNameManager.projectName;
    if (name == null && view.doc != null) name = view.doc.fileName;
    SumVdcubeDialog d = new SumVdcubeDialog(frame,name,1);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  /**
   * Builds a text summary of the model grid. iunit 1, 2 and 3 map to meter, feet and km, and any
   * other value leaves the unit blank. In the RMS display the z fields are labeled as time (t).
   */
  @Override
  public void modelInformation() {
    String nxMsg = ""+view.doc.nx;
    String nzMsg = ""+view.doc.nz;
    String dxMsg = ""+view.doc.dx;
    String dzMsg = ""+view.doc.dz;
    String xminMsg = ""+view.doc.xMin;
    String xmaxMsg = ""+view.doc.xMax;
    String zminMsg = ""+view.doc.zMin;
    String zmaxMsg = ""+view.doc.zMax;
    String vminMsg = ""+view.doc.minVelocity;
    String vmaxMsg = ""+view.doc.maxVelocity;
    
    int iunit = view.doc.iunit;
    String unitMsg = "";
    if (iunit == 1) {
      unitMsg = "meter";
    } else if (iunit == 2) {
      unitMsg = "feet";
    } else if (iunit == 3) {
      unitMsg = "km";
    }
    
    String dtMsg="";
    if (view.displayType == view.INTVELOCITY) {
      dtMsg = "Depth Velocity Model";
    } else {
      dtMsg = "Time Velocity Field";
    }
    
    String ztMsg = "";
    if (view.displayType == view.INTVELOCITY) {
      ztMsg = "    zMin = " + zminMsg +
      "    zMax = " + zmaxMsg +
      "    dz = " + dzMsg + "\n";
    } else {
      ztMsg = "    tMin = " + zminMsg +
      "    tMax = " + zmaxMsg +
      "    dt = " + dzMsg + "\n";
    }
    
    String msg = "Model Name  :    " + view.doc.fileName +"\n"+
      "Model Type   :    "+dtMsg +"\n"+
      "    nx = " + nxMsg +
      "    nz = " + nzMsg + "\n" +
      "    xMin = " + xminMsg +
      "    xMax = " + xmaxMsg +
      "    dx = " + dxMsg + "\n" +
      ztMsg +
      "    Minimum Velocity = " + vminMsg +
      "      Maximum Velocity = " + vmaxMsg+
      "\n" + "    Measurement System = " + unitMsg +"\n"+" ";
    JOptionPane.showMessageDialog(frame, msg,
        "Information", JOptionPane.INFORMATION_MESSAGE);
  }
  
  @Override
  public void segyInformation() {
    // Hands the current SEGY file name to the header analysis window.
    String segyFileName = view.segydoc.segyFileName;
    SEGYHeaderAnalysisFrame.createApp2(frame, segyFileName);
  }
  
  /**
   * Returns silently when no SEGY file is loaded. Any exception while building the text is
   * swallowed, so no dialog appears in that case. The value range line appears only when dv > 0,
   * and a segyType other than 0 or 2 gets the gradient labels.
   */
  @Override
  public void imageInformation() {
    if (view.segydoc == null || view.segydoc.segyFileName == null) return;
    try {
      String nsMsg = ""+view.segydoc.nShot;
      String nrMsg = ""+view.segydoc.nReceiver;
      String ntMsg = ""+view.segydoc.nSamples;
      String xminMsg = ""+view.segydoc.xMin;
      String xmaxMsg = ""+view.segydoc.xMax;
      String dxMsg = ""+view.segydoc.dx;
      String zminMsg = ""+view.segydoc.zMin;
      String zmaxMsg = ""+view.segydoc.zMax;
      String dzMsg = ""+view.segydoc.dz;
      
      String vminMsg = ""+view.segydoc.vMin;
      String vmaxMsg = ""+view.segydoc.vMax;
      String dvMsg = ""+view.segydoc.dv;
      String typeMsg = "";
      // segy type: 0 = velocity, 2 = percent, 1 = gradient
      if (view.segydoc.segyType == 0) {
        typeMsg = "Velocity";
      } else if (view.segydoc.segyType == 2) {
        typeMsg = "Percent";
      } else if (view.segydoc.segyType == 1) {
        typeMsg = "Gradient";
      }
      
      String msg = "SEGY Name  : "+view.segydoc.segyFileName +"\n" +
                   "    SEGY Type : "+typeMsg +"\n"+
                   "    Number of Panels = " + nsMsg +"\n"+
                   "    Traces per Panel = " + nrMsg +"\n"+
                   "    Samples per Trace = " + ntMsg + "\n";

      if (view.segydoc.dv > 0.0f) {
        if (view.segydoc.segyType == 0) {
          msg += "    vMin = " + vminMsg +
                 "    vMax = " + vmaxMsg +
                 "    dv = " + dvMsg + "\n";
        } else if (view.segydoc.segyType == 2) {
          msg += "    pMin = " + vminMsg +
                 "    pMax = " + vmaxMsg +
                 "    dp = " + dvMsg + "\n";
        } else {
          msg += "    gMin = " + vminMsg +
                 "    gMax = " + vmaxMsg +
                 "    dg = " + dvMsg + "\n";
        }
      }
      msg += "    xMin = " + xminMsg +
             "    xMax = " + xmaxMsg +
             "    dx = " + dxMsg + "\n";
      if (view.displayType == view.INTVELOCITY) {
        msg += "    zMin = " + zminMsg +
        "    zMax = " + zmaxMsg +
        "    dz = " + dzMsg + "\n";
      } else {
        msg += "    tMin = " + zminMsg +
        "    tMax = " + zmaxMsg +
        "    dt = " + dzMsg + "\n";
      }

      // Shift details are added only while the shift-SEGY toolbar button is selected.
      if (view.toolBar.getShiftSegyButton().isSelected()) {
        msg += "    Shift line id = " + view.segydoc.vdcubeLineID + "\n";
        msg += "    Time Interval = " + view.segydoc.timeInterval + "\n";
      }
      
      msg += " ";
      JOptionPane.showMessageDialog(frame, msg,
          "Information", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception ex) {
    }
  }
  
  /**
   * Summarizes the gather SEGY (segydocV). The v/p/g labels follow view.segydoc.segyType, not a
   * field of segydocV. Any exception, including a null segydoc, is swallowed and no dialog is
   * shown.
   */
  @Override
  public void gatherInformation() {
    if (view.segydocV == null || view.segydocV.segyFileName == null) return;
    try {
      String nsMsg = ""+view.segydocV.nx;
      String xminMsg = ""+view.segydocV.xMin;
      String xmaxMsg = ""+view.segydocV.xMax;
      String dxMsg = ""+view.segydocV.dx;
      String nvMsg = ""+view.segydocV.nv;
      String vminMsg = ""+view.segydocV.vMin;
      String vmaxMsg = ""+view.segydocV.vMax;
      String dvMsg = ""+view.segydocV.dv;
      String nrMsg = ""+view.segydocV.nr;
      String rminMsg = ""+view.segydocV.rMin;
      String rmaxMsg = ""+view.segydocV.rMax;
      String drMsg = ""+view.segydocV.dr;
      String nzMsg = ""+view.segydocV.nz;
      String zminMsg = ""+view.segydocV.zMin;
      String zmaxMsg = ""+view.segydocV.zMax;
      String dzMsg = ""+view.segydocV.dz;
      String msg = "SEGY Name  : "+view.segydocV.segyFileName +"\n" +
                   "    Number of X Locations = " + nsMsg +"\n"+
                   "    Number of Panel = " + nvMsg +"\n"+
                   "    Trace per Panel = " + nrMsg +"\n"+
                   "    Samples per Tarce = " + nzMsg + "\n";
      msg += "    xMin = " + xminMsg +
             "    xMax = " + xmaxMsg +
             "    dx = " + dxMsg + "\n";
      if (view.segydoc.segyType == 0) {
        msg += "    vMin = " + vminMsg +
               "    vMax = " + vmaxMsg +
               "    dv = " + dvMsg + "\n";
      } else if (view.segydoc.segyType == 2) {
        msg += "    pMin = " + vminMsg +
               "    pMax = " + vmaxMsg +
               "    dp = " + dvMsg + "\n";
      } else {
        msg += "    gMin = " + vminMsg +
               "    gMax = " + vmaxMsg +
               "    dg = " + dvMsg + "\n";
      }
      msg += "    rMin = " + rminMsg +
             "    rMax = " + rmaxMsg +
             "    dr = " + drMsg + "\n";
      if (view.displayType == view.INTVELOCITY) {
        msg += "    zMin = " + zminMsg +
        "    zMax = " + zmaxMsg +
        "    dz = " + dzMsg + "\n";
      } else {
        msg += "    tMin = " + zminMsg +
        "    tMax = " + zmaxMsg +
        "    dt = " + dzMsg + "\n";
      }
      msg += " ";
      JOptionPane.showMessageDialog(frame, msg,
          "Information", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
    }
  }
  
  @Override
  public void horizonPanel() {
    VelocityPanelEditDialog d = new VelocityPanelEditDialog(frame, view);
    d.pack();
    WindowUtil.show(frame, d, 0.0f, 0.5f);
  }

  @Override
  public void segyTraceEdit() {
    SegyTraceEditDialog d = new SegyTraceEditDialog(frame, view);
    d.pack();
    WindowUtil.show(frame, d, 0.0f, 0.5f);
  }

  @Override
  public void wellVelocityEdit() {
    WellEditDialog d = new WellEditDialog(frame, view);
    d.pack();
    WindowUtil.show(frame, d, 0.0f, 0.5f);
  }
  
  /**
   * Writes the view state to the project's "_session.txt", the same file that openFile checks and
   * loadSession reads at startup.
   */
  private void saveSession() {
    String fileName = FileNameManager.getFileName("_session.txt");
    SessionDoc session = new SessionDoc();
    session.save(fileName, view);
  }
  
  /**
   * Returns whether SessionDoc.run restored the session; false makes openFile fall back to
   * autoOpen.
   */
  private boolean loadSession() {
    String fileName = FileNameManager.getFileName("_session.txt");
    SessionDoc session = new SessionDoc();
    return session.run(this, fileName);
  }
  
  /**
   * Opens the model builder. When no model is loaded, the frame is closed through frame.exit(),
   * not this class's exit(), so no save prompts appear.
   */
  @Override
  public void tomoModelBuilder() {
    ModelBuilderFrame.createApp(null);
    if (view.doc == null) frame.exit();
  }
  
  /**
   * Replaces the output's extension with ".hst", for example "a_velmod.mdl" becomes
   * "a_velmod.hst"; a name with no dot, or only a leading dot, gets ".hst" appended. Any old
   * history is deleted first, so when the view reports no input name the method returns with no
   * history file left. Errors are only logged.
   */
  private void saveHisFile(String output) {
    try {
      int p = output.lastIndexOf('.');
      String xmlFile = null;
      if (p > 0) xmlFile = output.substring(0, p) + ".hst";
      else       xmlFile = output + ".hst";
      File f = new File(xmlFile);
      if (f.exists()) f.delete();
      
      String input = null;
      input = view.getFielName();
      if (input == null) return;
      
      // The XML holds a ThrustLineHistory root with project, module, parent, input and output
      // elements, each carrying a Name text node. A missing project name is written as "null", and
      // the parent is the input's own ".hst" name.
      Document xdoc = XmlUtility.createXMLDocument();
      Element   rootEle = xdoc.createElement("ThrustLineHistory");
      xdoc.appendChild(rootEle);
      
      // add project
      String value = FileNameManager.projectName;
      if (value == null) value = "null";
      Element fieldEle = xdoc.createElement("project");
      XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
      rootEle.appendChild(fieldEle);
      
      // add module
      fieldEle = xdoc.createElement("module");
      XmlUtility.appendTextNode(fieldEle, "Name", "INTVEL", xdoc);
      rootEle.appendChild(fieldEle);
      
      // add parent
      fieldEle = xdoc.createElement("parent");
      XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(input, ".hst"), xdoc);
      rootEle.appendChild(fieldEle);
      
      // add input
      fieldEle = xdoc.createElement("input");
      XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
      rootEle.appendChild(fieldEle);
      
      // add output
      fieldEle = xdoc.createElement("output");
      XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
      rootEle.appendChild(fieldEle);
      
      XmlUtility.saveXMLDocument(xdoc, xmlFile);
    } catch (Exception e) {
      Debug.printStackTrace(e);
    }
  }

  /**
   * When the model is dirty, Yes cancels the tool so the user can save first, and No opens it. The
   * tool loads its output model itself.
   */
  @Override
  public void addVelocity() {
    // check dirty
    if (view.doc != null && view.doc.modelDirty) {
      String msg = "Do you want to save current model?\n" +
                 "This utility will load output model automatically.";
      int reply = JOptionPane.showConfirmDialog(frame, msg,
                                                "Question",
                                                JOptionPane.YES_NO_OPTION);
      if (reply == JOptionPane.YES_OPTION) return;
    }

    // create utility for model ADD
    AddSubtractModels dialog = new AddSubtractModels(frame, view);
    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }

  /**
   * Same dirty-model check as addVelocity: Yes cancels so the user can save, and No opens the
   * editor.
   */
  @Override
  public void editVelocity() {
    // check dirty
    if (view.doc != null && view.doc.modelDirty) {
      String msg = "Do you want to save current model?\n" +
                 "This utility will load output model automatically.";
      int reply = JOptionPane.showConfirmDialog(frame, msg,
                                                "Question",
                                                JOptionPane.YES_NO_OPTION);
      if (reply == JOptionPane.YES_OPTION) return;
    }
    
    // create utility for model edit
    EditVelocity dialog = new EditVelocity(frame,view);
    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }
  
}
