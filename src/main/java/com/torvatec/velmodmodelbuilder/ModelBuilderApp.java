/*
 * Drives the model builder window. It builds a document, view, status bar and menu bar, then
 * answers menu and dialog callbacks by opening data, loading and saving picked lines, and showing
 * information dialogs. The integer doc.segyType is the shared switch: each open path sets it
 * before calling open, and the background OpenDocTask, the line-file naming and the information
 * dialogs all branch on it (0 reflection points, 1 and 2 SEGY, 3 tomo model). Loading runs on its
 * own thread, and the view is rebuilt only when the load returns without an exception. Exit offers
 * to save unsaved lines and then fires a close property change.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.util.HelpJEditorPane;
import com.torvatec.util.Point;

import java.awt.FileDialog;
import java.awt.Frame;
import java.beans.PropertyChangeSupport;

import javax.swing.JOptionPane;

public class ModelBuilderApp extends DocumentApp implements  ModelBuilderMenuBar.Listener, LineColorDialog.Listener ,
                                                           LineThicknessDialog.Listener,
                                                           InputDataDialog.Listener,
                                                           NewProjectDialog.Listener
{
  ModelBuilderDoc doc;
  ModelBuilderView view;
  ModelBuilderFrame frame;

  public ModelBuilderApp(String segyFileName)
  {
    super("Model Builder");
    init();
  }
  /**
   * The document must exist before the view, since the view is built over it. The view then
   * registers as a document listener so document changes reach it. The menu bar is attached to the
   * view before its items and menus are handed to the framework.
   */
  private void init()
  {
    doc = new ModelBuilderDoc();
    setDocument(doc);
    StatusBar statusBar = new StatusBar();
    setStatusBar(statusBar);
    view = new ModelBuilderView(this, doc, statusBar);
    setAppView(view);
    doc.addDocListener(view);
    view.menuBar = new ModelBuilderMenuBar(this);
    setFileMenuItems(view.menuBar.fileMenuItems);
    setMenus(view.menuBar.menus);
  }
  /**
   * Closes and disposes the document before the view, and clears both fields so a second call
   * skips them. The framework's dispose runs last.
   */
  public void dispose()
  {
    if(doc!=null)
    {
      doc.close();
      doc.dispose();
    }
    doc = null;
    if(view!=null) view.dispose();
    view = null;
    super.dispose();
  }
  public void newSegy()
  {
    NewProjectDialog d = new NewProjectDialog(frame);
    d.AddListener(this);
    d.pack();
    WindowUtil.show(frame, d);
  }
  /**
   * The type comes from the new-project dialog, so the loader that OpenDocTask picks depends on
   * the value passed here.
   */
  public void openNewSegy(String fileName ,int type)
  {
    doc.segyType = type;
    open(fileName);
  }
  public void openSegy()
  {
    // The SEGY open paths differ only in the filter pattern and the segyType set afterwards. A
    // null or empty name means nothing was chosen, and the current type is then left unchanged.
    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open SEGY File", FileDialog.LOAD, "*_cog.sgy");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;
    doc.segyType = 1;
    open(fileName);
  }
  public void openSegy2()
  {
    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open SEGY File", FileDialog.LOAD, "*csg.sgy");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;
    doc.segyType = 2;
    open(fileName);
  }
  public void openPoints()
  {
    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Reflection Points File", FileDialog.LOAD, "*.dat");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;
    openPoints(fileName);
  }
  public void openModel()
  {
    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Tomo Model File", FileDialog.LOAD, "*.mdl");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return;
    openModel(fileName);
  }
  public void openPoints(String fileName)
  {
    doc.segyType = 0;
    open(fileName);
  }
  public void openModel(String fileName)
  {
    doc.segyType = 3;
    open(fileName);
  }
  /**
   * Called after a load to pick up a line file named after the data file. Only types 1 and 0
   * derive a name here. For type 1, if the first layer was picked at a different offset than the
   * one shown, the document jumps to that shot and the SEGY image is redrawn; otherwise only the
   * title is refreshed.
   */
  private void loadLineInit()
  {
    String fileName = null;
    if(doc.segyType==1) fileName= FileNameManager.getFileName(doc.segyFileName, "_segy.sline");
    else
    if(doc.segyType==0) fileName= FileNameManager.getFileName(doc.pointsFileName, "_group.mline");

    boolean ok = view.layerDoc.filedoc.loadLines(fileName, frame);
    if(ok){
      view.pickView.drawLines(view.layerDoc.lineSet);
      if(doc.segyType==1)
      { Line line  = view.layerDoc.getLayer(0);
        if(line.offset!=view.doc.getCurrentOffset())
        {
          doc.gotoShot(line.offset);
          view.updateSegyImage();
        }
        else
        {
          view.setFrameTitle();
        }
      }
    }
  }
  /**
   * Unlike loadLineInit, the user picks the file here. The filter shows mline files for points
   * data and sline files for any other type.
   */
  public void loadLines()
  {
    String msg = null;
    if(doc.segyType == 0)  msg = "*_group.mline";
                       else msg="*_segy.sline";

    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Line File", FileDialog.LOAD, msg);
    String fileName = fileDialog.getFileName();
    if ( fileName == null || fileName.length() < 1) return;
    boolean ok = view.layerDoc.filedoc.loadLines(fileName, frame);
    if(ok)
    {
      view.pickView.drawLines(view.layerDoc.lineSet);
      view.setFrameTitle();
    }
  }
  public void saveLines()
  {
    if(view.layerDoc.getLayerCount()==0)
    {
      String msg = "No Picked Line";
      JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }

    String fileName = null;
    // The target name comes from the data file, so there is no prompt. Types 1 and 2 use
    // "_segy.sline" and type 0 uses "_group.mline".
    if(doc.segyType==1 || doc.segyType==2) fileName= FileNameManager.getFileName(doc.segyFileName, "_segy.sline");
    else
    if(doc.segyType==0) fileName= FileNameManager.getFileName(doc.pointsFileName, "_group.mline");

    boolean ok = view.layerDoc.filedoc.saveLines(fileName,frame);
    if(ok)
    {
      view.setFrameTitle();
    }
  }
  /**
   * Only a null name stops the save here, so an empty name still reaches saveLines, unlike the
   * open paths, which also reject empty names.
   */
  public void saveLinesAs()
  {
    if(view.layerDoc.getLayerCount()==0)
    {
      String msg = "No Picked Line";
      JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    String msg = null;
    if(doc.segyType == 0)  msg = "*_group.mline";
                       else msg="*_segy.sline";
    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Line File", FileDialog.SAVE, msg);
    String fileName = fileDialog.getFileName();
    if ( fileName == null ) return;

    boolean ok = view.layerDoc.filedoc.saveLines(fileName,frame);
    if(ok)
    {
      view.setFrameTitle();
    }
  }
  public void traceEditor()
  {
    if (view.splot != null) view.splot.OpenControlPanel();
  }
  public void changeLineColor()
  {
    LineColorDialog d = new LineColorDialog(frame, view.parms, this);
    d.pack();
    WindowUtil.show(frame, d);
  }
  public void updateLineColor()
  {
    if(view.pickView!=null)
      view.pickView.changeColors();
  }
  public void changeLineThickness()
  {
    LineThicknessDialog d = new LineThicknessDialog(frame, view.parms, this);
    d.pack();
    WindowUtil.show(frame, d);
  }
  public void updateLineThickness()
  {
    if(view.pickView!=null)
      view.pickView.changeThickness();
  }
  public void trackerParameters()
  {
    view.trackerParameters();
  }
  /**
   * The empty check warns before any confirmation is asked. The lines are redrawn only when
   * removeAllLayers reports that something was removed.
   */
  public void deleteAllLayer()
  {
    if(view.layerDoc.getLayerCount()==0)
    {
      String msg = "No picked lines";
      JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if(view.layerDoc.getLayerCount()==0) return;
    String msg  = "Are you sure you want to delete all picked lines?";
    int reply = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.YES_OPTION)
    {
      if(view.layerDoc.removeAllLayers(1))              // line deleted
          view.pickView.drawLines(view.layerDoc.lineSet);
    }
  }
  public void deleteReflectionPoints()
  {
    if (view.pickView!=null)  view.pickView.clearPoints();
  }
  /**
   * Shows the current trace count as a hint and the stored smoothing value as the default. Id 1
   * routes the dialog's answer back to updateInputData(int, int).
   */
  public void lineSmoothPoints()
  {
    String msg = "Number of Traces :  "+ view.layerDoc.nx;

    InputDataDialog d = new InputDataDialog(frame,
                                            "Line Smooth Points",
                                            msg,
                                            view.parms.lineSmoothPoints,
                                            "Line Smooth Points",1);
    d.pack();
    d.AddListener(this);
    WindowUtil.show(frame, d);
  }
  public void segyheaderView()
  {
    SEGYHeaderAnalysisFrame.createApp2(frame, doc.segyFileName);
  }
  /**
   * Builds a file URL from the working directory, so the page is found only when the program runs
   * from the folder that holds doc/velmod.
   */
  public void help()
  {
    String  file  = "file:" + System.getProperty("user.dir")+
                             System.getProperty("file.separator")+
                             "doc/velmod/velmodmodelbuilder.htm";
    HelpJEditorPane helpPane = new HelpJEditorPane(frame, file);
	  // The help pane runs as a Runnable on its own thread, one step above normal priority, so
	  // help returns at once.
	  Thread t1 = new Thread(helpPane);
    t1.setPriority(Thread.NORM_PRIORITY +1);
		t1.start();
  }
  /**
   * Only id 1, the line smoothing dialog, is handled. The new value is stored in parms and
   * parms.save is called at once.
   */
  public void updateInputData(int v, int id)
  {
    if(id==1)
    {
      view.parms.lineSmoothPoints = v;
      view.parms.save();
    }
  }
  /**
   * Empty bodies satisfy the InputDataDialog listener for the two-value forms, which this class
   * does not act on.
   */
  public void updateInputData(int v1,int v2, int id){}
  public void updateInputData(float v1,float v2){}

  public void statusUpdate(float v)
  { view.statusBar.setProgressValue(v);
  }
  public void statusUpdate(float v, String msg)
  {
    view.statusBar.setText(msg);
    view.statusBar.setProgressValue(v);
  }
  /**
   * Returns at once, because the load and the view update happen on OpenDocTask. Callers must set
   * doc.segyType first, since the task reads it when it runs.
   */
  public void open(String segyFileName)
  {
    OpenDocTask t = new OpenDocTask(segyFileName);
    t.start();
  }
  // segyType: 0 = reflection points, 3 = tomo model, otherwise SEGY
  class OpenDocTask extends Thread
  {
    public String fileName;
    public OpenDocTask(String fileName)
    {
      this.fileName = fileName;
    }
    /**
     * Loads by type. On any exception it shows an error with the file name and message, then
     * returns before the view is touched. The dialogs and view updates here run on this worker
     * thread, not on the Swing event thread.
     */
    public void run()
    {
      try{
        if(doc.segyType==0)
          doc.loadReflectionPoints(fileName);
        else
        if(doc.segyType==3)
          doc.loadTomoData(fileName);
        else
          doc.open(fileName);
      }
      catch ( Exception e )
      {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(frame , "Failed to open file." + "\n" + fileName+"\n"+e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
        return;
      }
      // After a successful load, points and SEGY data get their matching view and then try to load
      // saved lines. Tomo models get a view but no lines.
      if(doc.segyType==0)
      {  view.setPointsModel();
         loadLineInit();
      }
      else
      if(doc.segyType==3)
      {
        view.setTomoModel();
      }
      else
      {
        view.setPlot();
        loadLineInit();
      }
    }
  }
  /**
   * Builds a text summary whose fields depend on segyType. Type 0 shows the point count and
   * bounds, type 3 shows grid sizes and spacing, and any other type shows SEGY geometry. Within
   * SEGY, type 1 reports offsets and other types report shots.
   */
  public void segyInformation()
  {
    Frame frame = JOptionPane.getFrameForComponent(view);

    String msg = null;
    if(doc.segyType==0)
    {
       msg = "Number of Points = " + doc.reflectionPoints.size() + "\n" +
                 "xMin = " + doc.xMin + "    xMax = " + doc.xMax + "\n"+
                 "zMin = " + doc.zMin + "    zMax = " + doc.zMax ;
    }
    else
    if (doc.segyType == 3)
    {
       msg = "nx = " + doc.nx + "    nz = " + doc.nz + "\n"+
               "xMin = " + doc.xMin + "    xMax = " + doc.xMax + "    dx = " + doc.dx + "\n"+
               "zMin = " + doc.zMin + "    zMax = " + doc.zMax + "    dz = " + doc.dz ;
    }
    else
    {

      // An iunit of 2 is shown as feet; any other value is shown as meter.
      String unit = "meter";
      if(doc.sgyInfo.iunit==2) unit = "feet";

      if(doc.segyType==1)
      { msg = "Number Of Offset : "+ doc.sgyInfo.nShot+"\n" +
                   "Offset From : " + doc.sgyInfo.minOffset + " To " + doc.sgyInfo.maxOffset+"\n" +
                   "Offset Interval : " + doc.sgyInfo.dOffset+ "\n" +
                   "Number Of Traces per Offset : " + doc.sgyInfo.nReceiver + "\n";
      }
      else
      {
        msg = "Number Of Shot : "+ doc.sgyInfo.nShot+"\n" +
                  "Shot From : " + doc.sgyInfo.sx0 + " To " + doc.sgyInfo.sxMax+"\n" +
                  "Shot Interval : " + doc.sgyInfo.shotInterval + "\n"+
                  "Number Of Traces per Shot : " + doc.sgyInfo.nReceiver + "\n";
      }
      msg += "Trace Interval : " + doc.sgyInfo.recInterval + "\n"+
              "Number of Samples per Trace : " + doc.sgyInfo.nSamples + "\n" +
              "Time From : " + doc.sgyInfo.minT + " To " + doc.sgyInfo.maxT + "\n" +
              "Sampling Interval : " + doc.sgyInfo.dt  +"\n"+
              "Measurement System  : " + unit + "\n"+
              " ";
    }
    JOptionPane.showMessageDialog(frame, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
  }
  /**
   * For line data, lines are numbered from 1 for display while layers are indexed from 0. The
   * start depth is rounded to two decimals: a p.y of 12.3456 gives round(1234.56) = 1235, then
   * 12.35. Trace numbers are cut to int, so 17.9 shows as 17.
   */
  public void lineInformation()
  {
    Frame frame = JOptionPane.getFrameForComponent(view);
    String msg = "";
    if(doc.segyType==0)
    {
       msg = doc.getGroupPointsInformation(view.layerDoc);
    }
    else
    {
      int n = view.layerDoc.getLayerCount();
      // With no layers, no dialog appears at all; for points data the dialog is always shown.
      if(n==0)  return;
      Line line;
      Point p;
      for(int i=1; i<=n; i++)
      { line = view.layerDoc.getLayer(i-1);
        p = line.getFirstPoint();
        int it1 = (int)p.x;
        float z = (float)(Math.round(p.y*100F))/100F;
        p = line.getLastPoint();
        int it2 = (int)p.x;
        msg += "Line"+i + " ( " + it1 +" , " + z +" )"  + "    offset "+ line.offset+
               "    traces "+it1 + " - "+it2 + "\n";
      }
    }
    JOptionPane.showMessageDialog(frame, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
  }
  public void exit()
  {
    IsSaveFile();
    super.exit();
  }
  /**
   * Stores the window geometry under a fixed key, then asks to save only when lines exist and are
   * marked dirty. A yes goes through saveLines, which names the file from the data file without
   * asking. The close event fires whether or not the user saved.
   */
  public void IsSaveFile()
  {
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    FileNameManager.savedWindowParmeters(frame, "VelmodModelBuilderFrame");

    if(view.layerDoc!=null)
    { if(view.layerDoc.lineDirty && view.layerDoc.getLayerCount()>0)
      {
        int s = JOptionPane.showConfirmDialog(frame,"Save Picked Lines ?" ,"Question", JOptionPane.YES_NO_OPTION ,JOptionPane.QUESTION_MESSAGE);
        if(s == JOptionPane.YES_OPTION) saveLines();
      }
    }
    firePropertyChange(true,"VelmodModelBuilder_Close");
  }
  /**
   * Both branches of the conditional build the same Boolean, so the new value is just b. The old
   * value is null, and PropertyChangeSupport skips an event only when old and new are both
   * non-null and equal, so this event is always delivered.
   */
  public void firePropertyChange(boolean b, String name)
  {
    Object old_val = null;
    Object new_val = b? new Boolean(b):new Boolean(b);
    firePropertyChange(name, old_val, new_val);
  }
  /**
   * Listeners register on this public field directly; it is created with the app as the event
   * source.
   */
  public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  public void firePropertyChange(String name, Object prev_val, Object new_val)
  {
    propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
  }

}
