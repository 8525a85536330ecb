/*
 * Runs an interactive editor that shows one SEGY file, lets the user pick, edit and smooth horizon
 * lines on it, and edits trace data along those lines. Menu and tool bar callbacks set a pick mode
 * in doc.pickType, and the mouse callbacks below route each press, drag and release to a handler
 * chosen by that mode. Loading runs on a background thread that builds, in order, the data doc,
 * its plot parameters, the line doc and the plot, then replaces the shown ones. Most methods
 * expect a file to be loaded first, since they dereference doc, layerDoc and plot. Results go out
 * to the host as named property change events such as "UpdateStatsPlot" and "Exit".
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.stats.applystatics.applystaticsApp;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.FileDialog;
import java.awt.Frame;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Implements the listener interface of each menu, tool bar, document, dialog and plot it creates,
 * so one object receives all their callbacks.
 */
public class StatsApp  implements 													
	StatsMenuBar.Listener ,					
	StatsToolBar.Listener ,	
	LayerDoc.Listener ,	
	LineColorDialog.Listener ,
	LineThicknessDialog.Listener ,
	SmoothPointDialog2.Listener ,
	StatsDoc.Listener,
	StatsPlot.Listener
{
	private Frame frame;
	public StatsMenuBar menuBar;
	public StatsToolBar toolBar;
	public StatsPlot plot;	
	public StatsDoc doc;
	private LayerDoc layerDoc;
	private StatusBar statusBar;		
	/**
	 * Window size given by the host; it sizes the plot and seeds default trace parameters when a
	 * file has no saved ones.
	 */
	private int w,h;
	/**
	 * The open "Master Line ID" dialog while a line ID choice is pending; while it is non-null,
	 * clicks in the add-line modes and in SETWINDOW fill in a line ID instead of editing.
	 */
	private SmoothPointDialog2 idDialog;
	
	/**
	 * Tries to reopen the SEGY file recorded in the project's saved parameters, and asks the user
	 * for a file when there is no project, nothing loads, or the recorded file is gone.
	 */
	public StatsApp(Frame frame, StatusBar sb, int w, int h)
	{
		this.frame = frame;
		this.statusBar = sb;
		this.w = w;
		this.h = h;
		
		menuBar = new StatsMenuBar(this);
		toolBar = new StatsToolBar(this);	
			
		if(FileNameManager.projectName != null){			
			PlotParameters parmObject = new PlotParameters();
			boolean b = parmObject.load(null);
			if(b)
			{
				// Reset so that b ends up true only when a load thread has actually started; any
				// other outcome falls through to the file dialog.
				b = false;
				if(parmObject.segyFileName != null){
					File file = new File(parmObject.segyFileName);
					if(file.exists()){
						OpenTask task = new OpenTask(parmObject.segyFileName);
						task.start();	
						b = true;
					}				
				}
			}
			if(!b)
				openProject();
		}else
			openProject();			
	}
	
	
	/**
	 * Disposes the plot and both documents, then drops every reference so the frame and status bar
	 * are no longer held.
	 */
	public void dispose()
	{
		frame = null;
		menuBar = null;
		toolBar = null;
		if(plot != null)
			plot.dispose();
		plot = null;	
		if(doc != null)
			doc.dispose();
		doc = null;
		if(layerDoc != null)
			layerDoc.dispose();
		layerDoc = null;
		statusBar = null;		
	}
	
	/**
	 * Runs openTask on its own thread, so the caller returns before the file is read.
	 */
	private class OpenTask extends Thread 
	{
		 String segyFileName;
		 public OpenTask(String segyName) { this.segyFileName = segyName;  }
	 
		 public void run( )     {      openTask(segyFileName);  }
	 
	 }
	
	private void openTask(String bpName) 
	{	
		// The shown data is replaced only once the new file has loaded, so a file that fails to
		// load leaves the shown doc, lines and plot in place.
		StatsDoc newDoc = new StatsDoc(frame, this);
		boolean isOk = newDoc.loadSegyData(bpName);
		if(!isOk) return;		
		if(doc != null)
			doc.dispose();
		doc = newDoc;
		
		// Parameters are looked up by the data file's name; when none load, defaults are built
		// from trace count, sample count, sample interval and the window size.
		PlotParameters parmObject = new PlotParameters();
		boolean b  = parmObject.load(bpName);
		if(!b){
			parmObject.initTraceParameters(doc.nx, doc.nz, doc.dz, w,h);
		}		
		
		if(FileNameManager.projectName != null)
		{							
			// The project record is rewritten only when the file name differs ignoring case, so
			// reopening the same file does not save again.
			if(parmObject.segyFileName == null || 
	    			parmObject.segyFileName.compareToIgnoreCase(bpName)!= 0){
						parmObject.segyFileName = bpName;
						parmObject.save();
			}
		}		
		doc.parms = parmObject;		
		
		if(layerDoc != null)
			layerDoc.dispose();
		// The line doc's extent spans the data: x from x0 to x0+dx*nx and z from z0 to z0+dz*nz,
		// e.g. x0 = 0, dx = 1, nx = 200 gives 0 to 200.
		layerDoc = new LayerDoc(frame, this,bpName,
				null,
				parmObject,				
				doc.x0, doc.x0+doc.dx*doc.nx, doc.z0, doc.z0+doc.dz*doc.nz,
				doc.dx,doc.dz,doc.nx,doc.nz,0);
	
		if(plot != null)
			plot.dispose();
		// The plot is made 20 pixels smaller than the window size in each direction.
		plot = new StatsPlot(frame,doc, this, w-20, h-20);	
		
		// Lines loaded with the layer doc are drawn only once the new plot exists.
		plot.pickView.drawLine(layerDoc.lineSet);	
			
		menuBar.onMenus();
		toolBar.onOffButtons(true);
		
		// Tells the host which file is now shown, after menus and buttons have been enabled.
		firePropertyChange("UpdateStatsPlot",null,bpName);
	}
	
	/**
	 * Only raises an event; the host decides what opening a statics file means.
	 */
	public void open1()
	{	
		firePropertyChange("OpenStaticsFile",null,"OpenStaticsFile");
	}
	
	public void open2()
	{	
		firePropertyChange("OpenResidualPlot",null,"OpenResidualPlot");
	}	
	
	/**
	 * A cancelled or empty choice leaves the current data untouched; a chosen file is loaded on a
	 * new thread.
	 */
	public void openProject()
	{		
		TomoFileDialog dlg = new TomoFileDialog(frame,
				"Open SEGY Files", 
            	FileDialog.LOAD,
				"*_rmsvel_*.sgy;*_stkvel_*.sgy;*_stats_pilot*.sgy");
        String name = dlg.getFileName();
        if(name != null && name.length() >= 1)
        {
        	OpenTask task = new OpenTask(name);
			task.start();	
        }
	}
		
	public void saveProject()
	{
		saveProject(0);
	}			
	
	/**
	 * Without a project the output name is built from the current SEGY name with a
	 * "_stats_pilot.sgy" suffix; with one, from the project's process base name. A type of 1 makes
	 * the save thread fire "Exit" after writing.
	 */
	private void saveProject(int type)
	{
		String filename = null;  
		if(FileNameManager.projectName == null)
			filename = FileNameManager.getNewFileName(doc.segyFileName, "_stats_pilot.sgy");
		else 		
			filename = FileNameManager.getNewProcessBaseFileName("_stats_pilot", ".sgy");
		
		SaveTask task = new SaveTask(filename,type);
		task.start();
	}
	
	public void saveAsProject()
	{
		TomoFileDialog dlg = new TomoFileDialog(frame,
				"Save SEGY Files", 
            	FileDialog.SAVE,
				"*_stats_pilot*.sgy");
        String filename = dlg.getFileName();
        if(filename != null && filename.length() >= 1)
        {        
        	SaveTask task = new SaveTask(filename,0); 
        	task.start();
        }
	}	
	
	/**
	 * Writes on its own thread; for type 1 the "Exit" event is fired only after saveSegyData
	 * returns, so the host exits after the write has finished.
	 */
	private class SaveTask extends Thread 
	{
		 String fileName;	
		 int type;
		 public SaveTask(String name, int type) { 
			 this.fileName = name; 
			 this.type = type;
			 }	 
		 public void run( )     { 
			 doc.saveSegyData(fileName);
			 if(type == 1)
				 firePropertyChange("Exit",null,new Boolean(true));
			 }	 
	 }
	
	/**
	 * The plot is redrawn only when the line file loaded.
	 */
	public void loadLayer()
	{		
		TomoFileDialog dlg = new TomoFileDialog(frame,
				"Open Line Files", 
            	FileDialog.LOAD,
				"*.pline");
        String name = dlg.getFileName();
        if(name != null && name.length() >= 1)
        {        
        	boolean isOk = layerDoc.loadLines(name);
        	if(isOk)
        		plot.pickView.drawLine(layerDoc.lineSet);    
        }
	}
	
	/**
	 * Saves to a line file name the layer doc derives from the SEGY file name, without asking.
	 */
	public void saveLayer()
	{
		String filename = layerDoc.getLayerFileName2(doc.segyFileName);    				
		layerDoc.saveLines(filename);
	}
	
	public void saveAsLayer()
	{
		TomoFileDialog dlg = new TomoFileDialog(frame,
				"Save Line Files", 
            	FileDialog.SAVE,
				"*.pline");
        String name = dlg.getFileName();
        if(name != null && name.length() >= 1)
        {        
        	layerDoc.saveLines(name);
        }
	}
	
	
	public void exit()
	{
		// When IsSaveFile started a SEGY save, the save thread fires "Exit" itself once done, so
		// it is not fired here too.
		if(IsSaveFile(1)) return;
		
		firePropertyChange("Exit",null,new Boolean(true));
	}
	
	/**
	 * Only offers to save pending changes before the panel is turned off.
	 */
	public void offStatsPanel()
	{
		if(IsSaveFile(0)) return;
	}
	
	/**
	 * Offers to save dirty lines, then dirty SEGY data. Lines are saved at once on this thread;
	 * the SEGY save runs on a thread, and only that case returns true. YES_OPTION and OK_OPTION
	 * share the value 0, so the comparison matches a "Yes" reply.
	 */
	private boolean IsSaveFile(int type)
	{		
		if(layerDoc.lineDirty)
		{
			int s = JOptionPane.showConfirmDialog(frame, "Save Picked horizon ?",
					"Question",JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
			if(s==JOptionPane.OK_OPTION)  
				saveLayer();
		}		
		
		if(doc.modelDirty)
		{			
			int s = JOptionPane.showConfirmDialog(frame, "Save SEGY data ?",
					"Question",JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
			if(s==JOptionPane.OK_OPTION) 
			{
				saveProject(type);
				return true;
			}
		}
		return false;
	}
	
	public void traceControl()
	{
		plot.OpenControlPanel();
	}
	
	public void lineColor()
	{		
		LineColorDialog d = new LineColorDialog(frame, doc.parms, this);
		d.pack();
		WindowUtil.show(frame, d, 0.2f,0.2f);		
	}
	
	public void lineThickness()
	{
		LineThicknessDialog d = new LineThicknessDialog(frame, doc.parms, this);
		d.pack();
		WindowUtil.show(frame, d, 0.2f,0.2f);		
	}
	
	/**
	 * After clearing, the empty set is pushed as an undo state and marked dirty, so exit will
	 * offer to save the deletion.
	 */
	public void deleteAllLayer()
	{
		if(layerDoc.lineSet.size() == 0) return;
		
		String msg = "Are you sure you want to delete all lines?";
		int reply = JOptionPane.showConfirmDialog(frame, msg,"Question",JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.OK_OPTION)	return;
		
		layerDoc.lineSet.clear();		
		plot.pickView.drawLine(layerDoc.lineSet);
		layerDoc.addUndoSet();
		layerDoc.lineDirty = true;
	}
	
	public void lineSmoothPoint()
	{		
		// The last argument is the dialog id that updateSmoothPoint uses to route the result; 1
		// stores lineSmoothPoints.
		SmoothPointDialog2 d = new SmoothPointDialog2(frame, this, "Line Smooth Points", doc.parms.lineSmoothPoints, 1);
		d.pack();
		WindowUtil.show(frame, d, 0.5f,0.5f);
	}
	
	public void modelSmoothPoint()
	{		
		// Dialog id 2 stores traceSmoothPointsX.
		SmoothPointDialog2 d = new SmoothPointDialog2(frame, this, "Trace Smooth Points", doc.parms.traceSmoothPointsX,2);
		d.pack();
		WindowUtil.show(frame, d, 0.5f,0.5f);
	}
	
	public void windowWidth()
	{
		// Dialog id 3 stores windowWidth.
		SmoothPointDialog2 d = new SmoothPointDialog2(frame, this, "Trace Window Width", doc.parms.windowWidth,3);
		d.pack();
		WindowUtil.show(frame, d, 0.5f,0.5f);
	}

	public void helpManual()
	{		
		firePropertyChange("HelpManual",null,new Boolean(true));
	}	
	
	public void zoomIn()
	{		
	 	// The two factors are reciprocals (0.8 × 1.25 = 1), so one zoom in followed by one zoom
	 	// out returns to the starting scale.
	 	plot.zoom(0.8,1.25);
	}
	
	public void zoomOut()
	{
		plot.zoom(1.25,0.8);
	}
	
	public void ampUp()
	{
		// Same reciprocal factors as zoom, so one step up and one step down cancel out.
		plot.updateAmplitude(1.25f);
	}
	
	public void ampDown()
	{
		plot.updateAmplitude(0.8f);
	}
	
	public void addLayer()
	{
		// Each mode switch first calls cancelFunction to drop temporary lines, the selection and
		// any pending ID dialog left by the previous mode.
		cancelFunction();
		doc.pickType =  doc.ADDLAYER;
	}
	
	public void copyLayer()
	{
		cancelFunction();
		doc.pickType = doc.ADDLAYER2;
	}
	
	public void copyLayer2()
	{
		cancelFunction();
		doc.pickType = doc.COPYLAYER;
	}
	
	public void moveLayer()
	{
		cancelFunction();
		doc.pickType = doc.MOVELAYER;
	}
	
	public void deleteLayer()
	{
		cancelFunction();		
		doc.pickType = doc.DELETELAYER;		
	}
	
	public void addPoint()
	{		
		// cancelFunction runs only when no line is selected, so a selected line stays active when
		// switching among the point modes.
		if(layerDoc.selectedLineID == -1)
			cancelFunction();
		doc.pickType = doc.ADDPOINT;
	}
	
	public void movePoint()
	{
		if(layerDoc.selectedLineID == -1)
			cancelFunction();
		doc.pickType = doc.MOVEPOINT;
	}
	
	public void deletePoint()
	{
		if(layerDoc.selectedLineID == -1)
			cancelFunction();
		doc.pickType = doc.DELETEPOINT;
	}
	
	public void smoothLine()
	{
		cancelFunction();
		doc.pickType = doc.SMOOTHLINE;		
	}
	
	public void smoothTrace()
	{
		cancelFunction();
		doc.pickType = doc.SMOOTHTRACE;		
	}
	
	/**
	 * A type other than 0, 1 or 2 leaves the mode at NONFUNCTION after cancelFunction.
	 */
	public void snapPeak(int type)
	{
		cancelFunction();
		if(type == 0)
		{
			doc.pickType = doc.SNAPPEAK0;			
		}else if(type == 1)
		{
			doc.pickType = doc.SNAPPEAK1;		
		}else if(type == 2)
		{			
			doc.pickType = doc.SNAPPEAK2;		
		}
	}
	
	public void setParameter()
	{
		cancelFunction();
		doc.pickType = doc.SETWINDOW;		
	}	
	
	public void restoreTrace()
	{
		cancelFunction();
		doc.pickType = doc.RESTORETRACE;		
	}
	
	/**
	 * Resets the pick state used by every mouse handler; closing the ID dialog and nulling
	 * idDialog makes the add modes take clicks as points again.
	 */
	public void cancelFunction()
	{
		doc.pickType = doc.NONFUNCTION;
		plot.pickView.clearTempLine();
		layerDoc.clearSelect();
		if(idDialog != null)
			idDialog.closeOnly();
		idDialog = null;
	}
	
	public void onOffStrand(boolean b)
	{
		plot.pickView.onOffLayers(b);
	}	
	
	/**
	 * The plot is redrawn only when an undo state was actually restored.
	 */
	public void undo()
	{
		if(layerDoc.getUndoSet())
			plot.pickView.drawLine(layerDoc.lineSet);
	}
	
	public void redo()
	{
		if(layerDoc.getRedoSet())
			plot.pickView.drawLine(layerDoc.lineSet);
	}
	
	public void statusUpdate(float v) {statusBar.setProgressValue(v);	}
	public void statusUpdate(String v){statusBar.setText(v);	}		
	public void updateLineColor(){plot.pickView.changeColor();	}
	public void updateLineThickness(){plot.pickView.changeThickness();}

	/**
	 * Ids 1 to 3 store a parameter and save the parameters; ids 4 and 5 carry a chosen master line
	 * ID and return before saving. Any other id saves the parameters unchanged.
	 */
	public void updateSmoothPoint(int v, int id) {
		
		if(id==1)
			doc.parms.lineSmoothPoints = v;
		else if(id==2)
			doc.parms.traceSmoothPointsX = v;
		else if(id==3)
			doc.parms.windowWidth = v;
		else if(id==4){
			setLayerIDFinished(v);
			return;
		}else if(id==5){
			setLineID(v);
			return;
		}
		doc.parms.save();
	}		
	
	/**
	 * Draws a rubber band from the last picked point to the cursor; nothing is drawn before the
	 * first point.
	 */
	private void addNewLayerMove(float trace, float time)	
	{
		if(layerDoc.points.size() > 0)
		{
			Point p = (Point)layerDoc.points.get(layerDoc.points.size()-1);
			plot.pickView.drawTempLine(
					p.x, p.z, trace, time);
		}
	}
	
	/**
	 * New points are added with y = 0, and the whole picked polyline is redrawn as a temporary
	 * line.
	 */
	private void addNewLayer(float trace, float time)	
	{
		layerDoc.addLayerPoint(trace,0, time);
		
		plot.pickView.drawTempPolyLine(layerDoc.points);
	} 
	
	/**
	 * Completes a new line on right click. With no points the user types a time and gets a flat
	 * line from trace 1 to trace nx; with one point a flat line through its time is made across
	 * the full width, e.g. nx = 500 and (120, 1.2) gives (1, 1.2), (120, 1.2), (500, 1.2). Two or
	 * more points are used as picked.
	 */
	private void addNewLayerFinished()	
	{		
		int np = layerDoc.points.size();
		if(np == 0)
		{			
			String str = JOptionPane.showInputDialog(frame, "New Horizon Time(sec): ");
	        if (str == null || str.length() == 0)	return;
	        float z = 0;
	        try  { z = Float.parseFloat(str);  }  
	        catch(Exception e)
	        {
	        	String msg = "Input is invalid";
	      		JOptionPane.showMessageDialog(frame, msg,"Error",JOptionPane.ERROR_MESSAGE);	      		  
	      		return;
	        }
	        // Times outside 0 to zMax are refused before any point is added.
	        if(z < 0 || z > layerDoc.zMax)
	        {
	        	String msg = "Time is out of range";
	      		JOptionPane.showMessageDialog(frame, msg,"Warning",JOptionPane.WARNING_MESSAGE);	      		  
	      		return;
	        }
	        layerDoc.points.add(new Point(1,0, z));
	        layerDoc.points.add(new Point(layerDoc.nx,0, z));
		}else if(np == 1)
		{
			Point p = (Point)layerDoc.points.get(0);
			layerDoc.points.add(0, new Point(1,p.y, p.z));
	        layerDoc.points.add(new Point(layerDoc.nx, p.y,p.z));
		}
			
		// ADDLAYER stores the line directly; ADDLAYER2 first asks for a master line ID through
		// dialog id 4, whose answer arrives later in setLayerIDFinished.
		if(doc.pickType == doc.ADDLAYER)
		{
			layerDoc.addLayer_final();			
	        plot.pickView.drawLine(layerDoc.lineSet);	        
		}else if(doc.pickType == doc.ADDLAYER2)
		{
			// Lines with at most one picked point were completed with generated points, which are
			// shown here since they were never drawn.
			if(np <=1) 			
				plot.pickView.drawTempPolyLine(layerDoc.points);
			
			if(idDialog!= null)
			idDialog.closeOnly();
			idDialog	= new SmoothPointDialog2(frame, this, 
							"Master Line ID", -1, 4);
				idDialog.pack();
				WindowUtil.show(frame, idDialog, 0.1f,0.5f);				
		}				
	} 
	
	/**
	 * Receives the dialog id 4 answer; an ID of zero or less abandons the pending line, a positive
	 * ID copies it with that master.
	 */
	private void setLayerIDFinished(int masterID)
	{
		idDialog = null;
		if(masterID <= 0){
			layerDoc.clearSelect();			
			plot.pickView.clearTempLine();
		}else
		{
			layerDoc.copyLayer_final(masterID);			
			plot.pickView.drawLine(layerDoc.lineSet);
		}
	}	
	
	/**
	 * Line whose master ID is being edited through dialog id 5; set in setWindowWidth before the
	 * dialog opens.
	 */
	private Line projectLine;
	/**
	 * Only a positive ID is stored on projectLine; any other value leaves the line unchanged.
	 */
	private void setLineID(int masterID)
	{
		idDialog = null;
		if(masterID > 0){
			projectLine.masterID = masterID;
			plot.pickView.drawLine(layerDoc.lineSet);
		}
	}	
	
	/**
	 * While the ID dialog is open, clicking a line without a master puts that line's id into the
	 * dialog; lines that already have a master are skipped.
	 */
	private void setLineID(float trace, float time)
	{
		Line layer = layerDoc.getLayer(trace, time);
		if(layer == null) return;
		
		if(layer.masterID == 0)
			idDialog.setData(layer.id);						
	}	
	
	/**
	 * State 1 is the press that grabs a line and state 2 is each drag step; the moved copy is
	 * drawn as a temporary polyline from the layer doc's arrays.
	 */
	private void moveLayer(float trace, float time, int state)	
	{
		boolean isOk = false;
		if(state == 1)
			isOk = layerDoc.moveLayer_init(trace, time);
		else if(state == 2)
			isOk = layerDoc.moveLayer_moving(trace, time);
		
		if(isOk)
			plot.pickView.drawTempPolyLine(layerDoc.xArray,
					layerDoc.yArray,
					layerDoc.arraySize);
	}
	
	/**
	 * On release the move is committed and all lines are redrawn.
	 */
	private void moveLayerFinished(float trace, float time)
	{
		boolean isOk = layerDoc.moveLayer_final(trace,time);
		if(isOk)
			plot.pickView.drawLine(layerDoc.lineSet);
	}
	
	private void deleteLayer(float trace, float time)	
	{
		boolean isOk = layerDoc.deleteLayer(trace, time);
		if(isOk)
			plot.pickView.drawLine(layerDoc.lineSet);	
	}
	
	private void copyLayer(float trace, float time)
	{
		boolean isOk = layerDoc.copyLayer(trace, time);
		if(isOk)
			plot. pickView.drawLine(layerDoc.lineSet);
	}
	
	/**
	 * The first click selects the line to edit; later clicks insert points into it until a right
	 * click calls pointFinished.
	 */
	private void addNewPoint(float trace, float time)	
	{
		if(layerDoc.selectedLineID == -1)
		{
			boolean isOk = layerDoc.setActiveLine(trace, time);
			if(isOk)
					plot.pickView.drawTempPolyLine(layerDoc.points);			
		}else
		{
			boolean isOk = layerDoc.insertPoint(trace, time);
			if(isOk)
				plot.pickView.drawTempPolyLine(layerDoc.points);			
		}
	}
	
	private void deletePoint(float trace, float time)	
	{
		if(layerDoc.selectedLineID == -1)
		{
			boolean isOk = layerDoc.setActiveLine(trace, time);
			if(isOk)
					plot.pickView.drawTempPolyLine(layerDoc.points);			
		}else
		{
			boolean isOk = layerDoc.deletePoint(trace, time);
			if(isOk)
				plot.pickView.drawTempPolyLine(layerDoc.points);			
		}
	}
	
	/**
	 * As with adding, the first click selects a line; after that a press (state 1) grabs a point
	 * and drags (state 2) move it.
	 */
	private void movePoint(float trace, float time, int state)	
	{
		if(layerDoc.selectedLineID == -1)
		{
			boolean isOk = layerDoc.setActiveLine(trace, time);
			if(isOk)
					plot.pickView.drawTempPolyLine(layerDoc.points);			
		}else
		{
			boolean isOk = false;
			if(state == 1)
			{
				isOk = layerDoc.setActivePoint(trace, time);
			}else if(state == 2)
			{
				isOk = layerDoc.movePoint(trace, time);
			}
			
			if(isOk)
				plot.pickView.drawTempPolyLine(layerDoc.points);			
		}
	}
	
	/**
	 * Commits the point edits of the active line and redraws all lines.
	 */
	private void pointFinished()
	{
		boolean isOk = layerDoc.pointFinished();
		if(isOk)
        	plot.pickView.drawLine(layerDoc.lineSet); 
	}	
	
	/**
	 * Moves the clicked line to the chosen event type in the data, redraws, then records an undo
	 * state and marks the lines dirty.
	 */
	private void snapPeak(float trace, float time)
	{
		Line line = layerDoc.getLayer(trace, time);
		if(line == null) return;		
		
		if(doc.pickType == doc.SNAPPEAK0)
			doc.snapZero(line);
		else if(doc.pickType == doc.SNAPPEAK1)
			doc.snapTrough(line);
		else if(doc.pickType == doc.SNAPPEAK2)
			doc.snapPeak(line);
		
		plot.pickView.drawLine(layerDoc.lineSet);
		
		layerDoc.addUndoSet();
		layerDoc.lineDirty = true;
	}
	
	/**
	 * With no ID dialog, clicking a line without a master asks for its own window width, while
	 * clicking a line with a master opens dialog id 5 to change that master. With the dialog open,
	 * clicking a master-free line fills in its id.
	 */
	private void setWindowWidth(float trace, float time)
	{
		Line line = layerDoc.getLayer(trace, time);
		if(line == null) return;
		
		if(idDialog == null)
		{
			if(line.masterID == 0)
			{
				String str = JOptionPane.showInputDialog(frame, "Trace Window Width (ms): ", 
						doc.parms.windowWidth);
		        if (str == null || str.length() == 0)	return;
		        int z = 0;
		        try  { z = Integer.parseInt(str);  }  
		        catch(Exception e)
		        {
		        	String msg = "Input is invalid";
		      		JOptionPane.showMessageDialog(frame, msg,"Error",JOptionPane.ERROR_MESSAGE);	      		  
		      		return;
		        }		        
		        // An unchanged width returns early, so the lines are not marked dirty.
		        if(line.width == z) return;
		        line.width = z;		        
		        
		        plot.pickView.drawLine(layerDoc.lineSet);		        
		        layerDoc.lineDirty = true;
			}else
			{				
				projectLine =line;
				if(idDialog!= null)
					idDialog.closeOnly();
				idDialog	= new SmoothPointDialog2(frame, this, 
									"Master Line ID", line.masterID, 5);
						idDialog.pack();
						WindowUtil.show(frame, idDialog, 0.1f,0.5f);		
			}
		}else{
			if(line.masterID == 0)
				idDialog.setData(line.id);
		}
	}	
	
	
	private void smoothLine(float trace, float time)	
	{
		boolean isOk = layerDoc.smoothLayer(trace, time);								
		if(isOk)
		{
			plot.pickView.drawLine(layerDoc.lineSet);			
		}
	}
	
	/**
	 * Lines that have a master are skipped; smoothing runs on a thread, so the UI stays
	 * responsive.
	 */
	private void smoothTrace(float trace, float time)
	{
		Line line = layerDoc.getLayer(trace, time);
		if(line == null) return;
		if(line.masterID > 0) return;
		
		SmoothTraceTask task = new SmoothTraceTask(line);
		task.start();
	}
	/**
	 * Trace x values are 1-based, so 1 is subtracted to get plot indices; the cast truncates, e.g.
	 * first x 10.7 and last x 50 redraws traces 9 to 49.
	 */
	private class SmoothTraceTask extends Thread 
	{
		 Line line;
		 public SmoothTraceTask(Line line){ 
			 this.line = line; 
		 }	 
		 public void run( )   {   
			 doc.smoothTrace(line);
			 
			 Point p1 = line.getFirstPoint();
			 Point p2 = line.getLastPoint();
			 int it1 = (int)p1.x -1;
			 int it2 = (int)p2.x -1;
			 plot.updateTrace(it1, it2);
		}	 
	 }
		
	/**
	 * Press position that anchors the restore rectangle across later drag and release events.
	 */
	private float xx0,zz0;
	private void restoreTrace(float trace, float time, int state)
	{
		if(state == 1)
		{
			xx0 = trace;
			zz0 = time;					
		}else if(state == 2)
		{
			plot.pickView.drawTempRectangle(xx0, zz0, trace, time);
		}
	}
	/**
	 * A drag may end left of where it started, so the indices are ordered: press at trace 80 and
	 * release at 30 gives 79 and 29, swapped to 29 to 79.
	 */
	private void restoreTraceFinished(float trace, float time)
	{
		doc.restoreData(xx0, zz0, trace, time);
		plot.pickView.clearTempLine();
		int it1 = (int)xx0 -1;
    	int it2 = (int)trace -1;
    	if(it1> it2){
    		int temp = it1;
    		it1 = it2;
    		it2 = temp;
    	}
		plot.updateTrace(it1,it2);
	}
	
	/**
	 * Restores all data, then redraws every trace from 0 to nx-1.
	 */
	public void restoreSegy()
	{
		doc.restoreData();
		plot.updateTrace(0, doc.nx-1);
	}
	
	/**
	 * Removes the most recently picked point and redraws the temporary polyline when one was
	 * removed.
	 */
	public void removeLastPoint()
	{
		boolean isOk = layerDoc.removeLastPoint();	
		if(isOk)
			plot.pickView.drawTempPolyLine(layerDoc.points);			
	}
	
	
	/**
	 * The rubber band is drawn only in the add-line modes and only while no ID dialog is pending.
	 */
	public void mouseMoved(float trace, float time) 
	{
		if(doc.pickType == doc.ADDLAYER  ||
				doc.pickType == doc.ADDLAYER2 ){
			if(idDialog == null)
				addNewLayerMove(trace,time);
		}
	}
	
	/**
	 * Routes a press by the current pick mode; in the point modes a right click commits edits
	 * through pointFinished, and in RESTORETRACE a press only records the rectangle anchor.
	 */
	public void mousePressed(float trace, float time, boolean isRightButton) 
	{
		// modes 1 and 11 pick a new line point by point; a right click ends it
		if(doc.pickType == doc.ADDLAYER  ||
				doc.pickType == doc.ADDLAYER2 )
		{
			if(idDialog == null)
			{
				if(isRightButton) 
				    addNewLayerFinished();
				else
					addNewLayer(trace,time);
			}else
				setLineID(trace, time);
		}
		else if(doc.pickType == doc.MOVELAYER )
			moveLayer(trace,time,1);
		else if(doc.pickType == doc.DELETELAYER )
			deleteLayer(trace,time);	
		else if(doc.pickType == doc.COPYLAYER )
			copyLayer(trace,time);	
		else if(doc.pickType == doc.ADDPOINT )
		{
			if(isRightButton) 
			    pointFinished();			
			else
				addNewPoint(trace,time);
		}else if(doc.pickType == doc.MOVEPOINT )
		{
			if(isRightButton) 
			    pointFinished();			
			else
				movePoint(trace,time,1);
		}else if(doc.pickType == doc.DELETEPOINT )
		{
			if(isRightButton) 
			    pointFinished();			
			else
				deletePoint(trace,time);
		}else if(doc.pickType == doc.SETWINDOW )
		{
			setWindowWidth(trace,time);
		}else if(doc.pickType == doc.SMOOTHLINE )
		{
			smoothLine(trace,time);
		}else if(doc.pickType == doc.SMOOTHTRACE )
		{
			smoothTrace(trace,time);
		}else if(doc.pickType == doc.RESTORETRACE )
		{
			restoreTrace(trace,time,1);
		}else if(doc.pickType == doc.SNAPPEAK0 ||
				doc.pickType == doc.SNAPPEAK1 ||
				doc.pickType == doc.SNAPPEAK2 )
		{
			snapPeak(trace,time);
		}
	}		
	
	/**
	 * Only the move-line, move-point and restore modes react to dragging; each passes state 2 to
	 * its handler.
	 */
	public void mouseDragged(float trace, float time) 
	{
		if(doc.pickType == doc.MOVELAYER )
			moveLayer(trace,time,2);
		else if(doc.pickType == doc.MOVEPOINT )
			movePoint(trace,time,2);		
		else if(doc.pickType == doc.RESTORETRACE )
			restoreTrace(trace,time,2);	
	}		
	
	/**
	 * Releases finish only a line move or a restore rectangle; every other mode acts on press.
	 */
	public void mouseReleased(float trace, float time) 
	{
		if(doc.pickType == doc.MOVELAYER )
			moveLayerFinished(trace, time);
		else if(doc.pickType == doc.RESTORETRACE )
			restoreTraceFinished(trace, time);
	}
	
	/**
	 * Public so the host can register listeners for the named events this class fires.
	 */
	public PropertyChangeSupport propertyChangeSupport = 
			new PropertyChangeSupport(this);
	public void firePropertyChange(String name, Object prev_val, Object new_val) 
	{
		propertyChangeSupport.firePropertyChange(name, prev_val,new_val);
	}
	
	/**
	 * Dirty lines are saved first so the statics window opens with the current line file name.
	 */
	public void apply()
	{
		if(layerDoc.lineDirty)
			saveLayer();
		
		applystaticsApp d = new applystaticsApp(frame, doc.segyFileName,layerDoc.fileName);
		d.pack();
		WindowUtil.show(frame, d, 0.5f,0.5f);
	}

}
