/*
 * Keeps a set of uphole wells for a time-picking view: it reads wells from one of two
 * whitespace-separated text layouts, keeps those whose surface point lies inside the plot range,
 * appends them to the current set and draws them on a plot layer. Loading and saving from the file
 * dialogs run on background threads that report progress through the shared status bar and reset
 * it when they finish. `upholes` is the working set, and `originalUpholes` is a deep copy taken
 * after each successful add. Other routines write the set out, project it onto a 2D line, draw
 * depth sections, delete wells inside a polygon and rewrite uphole files in a well layout.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Serves as the listener for both import dialogs, which they receive through AddListener;
 * addNewUphole overrides the listener method.
 */
public class UpholeDoc 
    implements ImportSegyUpholeFileDialog.Listener, ImportAsciiUpholeFileDialog.Listener {
    
    private Frame frame;
    private StatusBar statusBar;
    private TimePickerDoc doc;
    private ShotDialog shotDialog;
    
    /**
     * Null means no wells are loaded, and drawing and saving then return early; removeUphole sets
     * it back to null when it deletes every well.
     */
    public UpholeData[] upholes;
    /**
     * A deep copy, so later edits to the points in `upholes` do not reach it; removeUphole does
     * not refresh it.
     */
    public UpholeData[] originalUpholes;
    /**
     * Largest per-well z2 seen by the most recent readUphole; it is reset to negative infinity at
     * the start of each read.
     */
    public float zMax;
    
    public void dispose() {
	frame = null;
	statusBar = null;
	doc = null;
	shotDialog = null;
	upholes = null;
	originalUpholes = null;
    }
    
    public UpholeDoc() {
    }
    
    public UpholeDoc(Frame frame, StatusBar statusBar) {
	this.frame = frame;
	this.statusBar = statusBar;
    }
    
    /**
     * Only this constructor sets `doc`, which importAsciiUphole, removeUphole and
     * projectUphole(String, int) dereference; addNewUphole also needs `shotDialog` for its plot
     * bounds.
     */
    public UpholeDoc(ShotDialog shotDialog) {
	this.frame = shotDialog;
	this.shotDialog = shotDialog;
        this.doc = shotDialog.doc;
	this.statusBar = shotDialog.statusBar;
    }
    
    /**
     * Sets only the dialog; frame, doc and status bar keep their current values.
     */
    public void setUpholeDoc(ShotDialog shotDialog) {
	this.shotDialog = shotDialog;
    }

    /**
     * With isnew true the loaded wells replace the current set, and otherwise they are appended; a
     * cancelled dialog returns a null name and nothing happens.
     */
    public void loadUphole(boolean isnew) {
	TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Uphole", 
	    FileDialog.LOAD, "*_3d.uphole");
	String fileName = fileDialog.getFileName();

	if (fileName == null)
	    return;

	LoadUpholeTask task = new LoadUpholeTask(fileName);
	task.isnew = isnew;
	task.start();
    }

    private class LoadUpholeTask extends Thread {

	String fileName;

	public LoadUpholeTask(String fileName) {
	    this.fileName = fileName;
	}

	boolean isnew;

	@Override
	public void run() {
	    UpholeData[] new_uphole = readUphole(fileName);
	    if (new_uphole != null) {
		// Clearing `upholes` makes addNewUphole take the new array as the whole set; if upholeOK
		// rejects the wells, `upholes` is still null and the previous set is put back, so a
		// refused replace keeps the old wells.
		UpholeData[] kept = upholes;
		if (isnew)
		    upholes = null;
		addNewUphole(new_uphole);
		if (upholes == null)
		    upholes = kept;
	    }
	    // Runs on success and on failure alike, clearing the text that readUphole set.
	    statusBar.setText("");
	    statusBar.setProgressValue(0);
	}
    }
    
    public void importAsciiUphole() {
	ImportAsciiUpholeFileDialog d = new ImportAsciiUpholeFileDialog(frame, doc.mUnit);
	d.AddListener(this);
	d.pack();
	WindowUtil.show(frame, d, 0.1f, 0.5f);
    }

    public void importSegyUphole() {
	ImportSegyUpholeFileDialog d = new ImportSegyUpholeFileDialog(frame);
	d.AddListener(this);
	d.pack();
	WindowUtil.show(frame, d, 0.1f, 0.5f);
    }
    
    @Override
    public void addNewUphole(UpholeData[] new_uphole) {
	// The container's x and z limits serve as the x and y bounds for the surface-point test in
	// upholeOK.
	float xmin = shotDialog.plotContainer._xMin;
	float xmax = shotDialog.plotContainer._xMax;
	float ymin = shotDialog.plotContainer._zMin;
	float ymax = shotDialog.plotContainer._zMax;
	new_uphole = upholeOK(new_uphole, xmin, xmax, ymin, ymax);
	if (new_uphole == null)
	    return;
	
	if (upholes == null) {
	    upholes = new_uphole;
	}
	else {
	    upholes = setUphole(upholes, new_uphole);
	}
	// Taken after every add, so it always reflects the combined set rather than only the newest
	// file.
	originalUpholes = copyUpholeData(upholes);
		
	drawUphole(shotDialog.plotContainer.upholeLayer, 
	    shotDialog.upholeWidth, shotDialog.upholeColor);
    }
    
    /**
     * Concatenates with the old wells first and performs no id check; 3 old and 2 new wells give a
     * length of 5, with the new wells at indices 3 and 4.
     */
    private UpholeData[] setUphole(UpholeData[] wells_old, UpholeData[] wells_new) {
	int nw1 = wells_old.length;
	int nw2 = wells_new.length;
	UpholeData[] temp = new UpholeData[nw1+nw2];
	for (int i=0; i<nw1; i++) {
	    temp[i] = wells_old[i];
	}
	for (int i=0; i<nw2; i++) {
	    temp[i+nw1] = wells_new[i];
	}
	return temp;
    }
    
    /**
     * The first line picks the layout. With two tokens, it is a header of well count and unit,
     * then per well a line "id np" followed by np lines "x y z v". With any other count, every
     * line is "x y z id d v", and the stored point z is d minus z: z 2 and d 10 store 8.
     */
    public UpholeData[] readUphole(String fileName) {
	// returns null if the file can't be read
	statusBar.setText("Wait, Loading upholes ...");
	this.zMax = Float.NEGATIVE_INFINITY;
	UpholeData[] wells = null;
	BufferedReader br = null;
	try {
	    br = new BufferedReader(new FileReader(fileName));
	    String line = br.readLine();
            StringTokenizer stk = new StringTokenizer(line);
	    // A one-line file whose first line has two tokens is always read as the counted layout.
	    if (stk.countTokens() == 2) {
		int numWells = Integer.parseInt(stk.nextToken());
		int iunit = Integer.parseInt(stk.nextToken());
		wells = new UpholeData[numWells];
		for (int i=0; i<numWells; i++) {
		    // Fraction of wells read so far; the third of four wells gives 0.75.
		    statusBar.setProgressValue((1f+i)/(float)numWells);
		    line = br.readLine();
		    stk = new StringTokenizer(line);
		    int id = Integer.parseInt(stk.nextToken());
		    int np = Integer.parseInt(stk.nextToken());
		    UpholeData well = new UpholeData();
		    wells[i] = well;
		    well.iunit = iunit;
		    well.id = id;
		    well.np = np;
		    well.points = new Point[np];
		    // Infinite starting bounds mean the first point sets both the minimum and the maximum.
		    well.x1 = Float.POSITIVE_INFINITY;
		    well.x2 = Float.NEGATIVE_INFINITY;
		    well.y1 = Float.POSITIVE_INFINITY;
		    well.y2 = Float.NEGATIVE_INFINITY;
		    well.z1 = Float.POSITIVE_INFINITY;
		    well.z2 = Float.NEGATIVE_INFINITY;
		    for (int j=0; j<np; j++) {
			line = br.readLine();
			stk = new StringTokenizer(line);
			float x = Float.parseFloat(stk.nextToken());
			float y = Float.parseFloat(stk.nextToken());
			float z = Float.parseFloat(stk.nextToken());
			float v = Float.parseFloat(stk.nextToken());
			well.points[j] = new Point(x,y,z,v);
			if (well.x1>x) well.x1=x;
			if (well.x2<x) well.x2=x;
			if (well.y1>y) well.y1=y;
			if (well.y2<y) well.y2=y;
			if (well.z1>z) well.z1=z;
			if (well.z2<z) well.z2=z;
		    }
		    if (this.zMax < well.z2) this.zMax = well.z2;
		}
	    }
	    else { 
		File file = new File(fileName);
		// Progress is the character count of the lines read, excluding line terminators, divided
		// by the file size in bytes, so it stays below 1 until the explicit set to 1 after the
		// loop.
		int length = (int) file.length();
		int m = line.length();
		ArrayList list = new ArrayList();
		float x = Float.parseFloat(stk.nextToken());
		float y = Float.parseFloat(stk.nextToken());
		float z = Float.parseFloat(stk.nextToken());
		int id = Integer.parseInt(stk.nextToken());
		float d = Float.parseFloat(stk.nextToken());
		float v = Float.parseFloat(stk.nextToken());
		UpholeData well = new UpholeData();
		if (doc != null)
		    well.iunit = doc.mUnit;
		well.id = id;
		well.np = 0;
		ArrayList points = new ArrayList();
		// Here the z1/z2 bounds track the raw third column, not the stored d minus z.
		points.add(new Point(x,y,d-z,v));
		well.x1 = x;
		well.x2 = x;
		well.y1 = y;
		well.y2 = y;
		well.z1 = z;
		well.z2 = z;
		while ((line = br.readLine()) != null) {
		    m += line.length();
		    statusBar.setProgressValue((float)m/(float)(length));
		    stk = new StringTokenizer(line);
		    x = Float.parseFloat(stk.nextToken());
		    y = Float.parseFloat(stk.nextToken());
		    z = Float.parseFloat(stk.nextToken());
		    id = Integer.parseInt(stk.nextToken());
		    d = Float.parseFloat(stk.nextToken());
		    v = Float.parseFloat(stk.nextToken());
		    // A well ends whenever the id changes, so an id that reappears later starts a separate
		    // well: ids 5,5,7,5 produce three wells.
		    if (well.id == id) {
			points.add(new Point(x,y,d-z,v));
		    }
		    else {
			// Closes out the previous well by copying its list into an array, folding its z2 into
			// zMax and appending it.
			int np = points.size();
			well.np = np;
			well.points = new Point[np];
			for (int j=0; j<np; j++) {
			    well.points[j] = (Point)points.get(j);
			}
			if (this.zMax < well.z2) this.zMax = well.z2;
			list.add(well);
			well = new UpholeData();
			if (doc != null)
			    well.iunit = doc.mUnit;
			well.id = id;
			well.np = 0;
			points = new ArrayList();
			points.add(new Point(x,y,d-z,v));
			well.x1 = x;
			well.x2 = x;
			well.y1 = y;
			well.y2 = y;
			well.z1 = z;
			well.z2 = z;
		    }
		    if (well.x1>x) well.x1=x;
		    if (well.x2<x) well.x2=x;
		    if (well.y1>y) well.y1=y;
		    if (well.y2<y) well.y2=y;
		    if (well.z1>z) well.z1=z;
		    if (well.z2<z) well.z2=z;
		}
		// The last well has no following id change to close it, so it is finished here.
		if (this.zMax < well.z2) this.zMax = well.z2;
		statusBar.setProgressValue(1);
		int np = points.size();
		well.np = np;
		well.points = new Point[np];
		for (int j=0; j<np; j++) {
		    well.points[j] = (Point)points.get(j);
		}
		list.add(well);
		int numWells = list.size();
		wells = new UpholeData[numWells];
		for (int i=0; i<numWells; i++) {
		    wells[i] = (UpholeData)list.get(i);
		}
	    }
	    br.close();
	}
	catch (Exception e) {
	    wells = null;
	    Debug.printStackTrace(e);
	    String err = "Error to read file.\n"+fileName+"\n"+e.getMessage();
	    JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE); 
	}
	finally {
	    Debug.closeQuietly(br);
	}
	statusBar.setText("");
	statusBar.setProgressValue(0);
	return wells;
    }
    
    /**
     * Returns when nothing is loaded or the dialog is cancelled; the write itself runs on a
     * separate thread.
     */
    public void saveUphole() {
	if (upholes == null) return;
	
	TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Uphole", 
	    FileDialog.SAVE, "*.uphole");
	String fileName = fileDialog.getFileName();

	if (fileName == null) return;

        SaveUpholeTask task = new SaveUpholeTask(fileName);
	task.start();	
    }

    private class SaveUpholeTask extends Thread {

	String fileName;

	public SaveUpholeTask(String fileName) {
	    this.fileName = fileName;
	}

	@Override
	public void run() {
	    saveUphole(fileName);
	    statusBar.setText("");
	    statusBar.setProgressValue(0);
	}
    }

    /**
     * Writes the two-token header layout that readUphole reads back, taking the header unit from
     * the first well only.
     */
    public void saveUphole(String fileName) {

	if (upholes == null) return;

	statusBar.setText("Wait, Saving upholes ...");
	int size = upholes.length;
	try {
	    PrintWriter writer = new PrintWriter(
		new BufferedWriter(new FileWriter(fileName)));
	    writer.println(size+"  "+upholes[0].iunit);
	    for (int i=0; i<size; i++) {
		statusBar.setProgressValue((1f+i)/(float)size);
		UpholeData well = upholes[i];
		writer.println(well.id+"  "+well.np);
		for (int j=0; j<well.np; j++) {
		    Point p = well.points[j];
		    writer.println(p.x+"  "+p.y+"  "+p.z+"  "+p.v);
		}
	    }
	    writer.flush();
	    writer.close();
	} 
	catch (Exception e) {
	    Debug.printStackTrace(e);
	    String err = "Error to save file.\n"+fileName+"\n"+e.getMessage();
	    JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE); 
	}
	statusBar.setText("");
	statusBar.setProgressValue(0);
    }
    
    /**
     * The layer is cleared first, so a null set or a width of 0 leaves it empty. Each well becomes
     * one square symbol at its first point, sized to the line width.
     */
    public void drawUphole(cgShapeListLayer layer, int upholeWidth, Color upholeColor) {
	
	layer.removeAllShapes();

	if (upholes == null || upholeWidth == 0)
	    return;
	
	layer.setVisible(true);
	
	cgGraphicAttribute attr = new cgGraphicAttribute();
	attr.setLineWidth(upholeWidth);
	attr.setLineColor(upholeColor);
	attr.setFillColor(upholeColor);
	SquareSymbolPainter painter = new SquareSymbolPainter();
	int n = upholes.length;
	for (int i=0; i<n; i++) {
	    UpholeData well = upholes[i];
	    Point p = well.points[0];
	    cgSymbol symbol = new cgSymbol(p.x, p.y, 
		(float)upholeWidth, (float)upholeWidth,
		5, painter, false, true);
	    symbol.setAttribute(attr);
	    layer.addShape(symbol);
	}
	// Removal becomes available once symbols are drawn.
	if (shotDialog != null && shotDialog.removeUpholeItem != null)
	    shotDialog.removeUpholeItem.setEnabled(true);
    }
    
    /**
     * Draws each well's bounding-box diagonal from (x1, y1) to (x2, y2) instead of a point symbol.
     */
    public void drawWellorUphole_line(cgShapeListLayer layer, 
	int upholeWidth, Color upholeColor) {
	
	layer.removeAllShapes();

	if (upholes == null || upholeWidth == 0) return;
	
	layer.setVisible(true);
	
	cgGraphicAttribute attr = new cgGraphicAttribute();
	attr.setLineWidth(upholeWidth);
	attr.setLineColor(upholeColor);
	attr.setFillColor(upholeColor);
	int n = upholes.length;
	for (int i=0; i<n; i++) {
	    UpholeData well = upholes[i];
	    cgLine pline = new cgLine(well.x1,well.y1,well.x2,well.y2);
	    pline.setAttribute(attr);
	    layer.addShape(pline);
	}
    }
    
    /**
     * Uses the document's stored line, so `doc` must be set.
     */
    public void projectUphole(String fileName, int type) {
	// type==1 shows a message when the projection is done
	float[][] projectLine = doc.projectLine;
	projectUphole(fileName, type, projectLine);
	statusBar.setText("");
	statusBar.setProgressValue(0);		
    }
    
    /**
     * Writes the counted layout with each point's x and y replaced by the LineTraverse output for
     * that point, while z and v are copied unchanged; type 1 shows a completion message.
     */
    public void projectUphole(String fileName, int type, float[][] projectLine) {
	statusBar.setText(" Wait, Projecting upholes ...");
	LineTraverse lineTraverse = new LineTraverse(projectLine);
	int nw = upholes.length;
	// Scratch arrays are sized to the longest well and reused for all wells: np values 3, 7 and 5
	// give a length of 7.
	int max = 0;
	for (int i=0; i<nw; i++) {
	    int np = upholes[i].np;
	    if (max < np) max = np;
	}
	float[] xx = new float[max];
	float[] yy = new float[max];	
	try {
	    PrintWriter writer = new PrintWriter(
		new BufferedWriter(new FileWriter(fileName)));
	    writer.println(nw+"  "+upholes[0].iunit);
	    for (int i=0; i<nw; i++) {
		statusBar.setProgressValue((1f+i)/(float)nw);
		UpholeData well = upholes[i];
		for (int j=0; j<well.np; j++) {
		    Point p = well.points[j];
		    lineTraverse.geom_to_line(p.x,p.y);
		    xx[j] = lineTraverse.xout;
		    yy[j] = lineTraverse.yout;
		}
		writer.println(well.id+"  "+well.np);
		for (int j=0; j<well.np; j++) {
		    Point p = well.points[j];
		    writer.println(xx[j]+"  "+yy[j]+"  "+p.z+"  "+p.v);
		}
	    }
	    writer.flush();
	    writer.close();
	    lineTraverse.dispose();
	    lineTraverse = null;
	    if (type == 1) {
		String msg = "Project 3D Uphole to 2D has been completed.";
		JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE); 
	    }
	} 
	catch (Exception e) {
	    Debug.printStackTrace(e);
	    String err = "Error to save file.\n"+fileName+"\n"+e.getMessage();
	    JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE); 
	}
    }

    /**
     * Tests each surface point against the polygon through doc.inObject with a tolerance of 0.01.
     * Matching wells are nulled and counted off, then the survivors are packed in their original
     * order: with four wells and the second and fourth inside, the result holds the first and
     * third.
     */
    public void removeUphole(Vector points) {
	int nPoint = points.size();
	float dy = 0.01f;
	int n = upholes.length;
	int m = n;
	for (int i=0; i<n; i++) {
	    // well surface coordinates are 1st point to calculate
	    Point p = upholes[i].points[0];
	    if (doc.inObject(p.x, p.y, points, nPoint, dy)) {
		upholes[i] = null;
		m--;
	    }
	}
	if (m == 0) {
	    upholes = null;
	}
	else {
	    UpholeData[] temp = new UpholeData[m];
	    m = 0;
	    for (int i=0; i<n; i++) {
		if (upholes[i] != null)
		    temp[m++] = upholes[i];
	    }
	    upholes = temp;
	}
    }
    
    /**
     * Builds new Point objects as well as new UpholeData, so changing either array leaves the
     * other untouched.
     */
    public UpholeData[] copyUpholeData(UpholeData[] theUpholes) {
	int n = theUpholes.length;
	UpholeData[] newUpholes = new UpholeData[n];
	for (int i=0; i<n; i++) {
	    newUpholes[i] = new UpholeData();
	    newUpholes[i].nuphole = theUpholes[i].nuphole;
	    newUpholes[i].iunit = theUpholes[i].iunit;
	    newUpholes[i].id = theUpholes[i].id;
	    newUpholes[i].np = theUpholes[i].np;
	    newUpholes[i].x1 = theUpholes[i].x1;
	    newUpholes[i].y1 = theUpholes[i].y1;
	    newUpholes[i].z1 = theUpholes[i].z1;
	    newUpholes[i].x2 = theUpholes[i].x2;
	    newUpholes[i].y2 = theUpholes[i].y2;
	    newUpholes[i].z2 = theUpholes[i].z2;
	    newUpholes[i].points = new Point[theUpholes[i].np];
	    for (int j=0; j<theUpholes[i].np; j++) {
		Point p = theUpholes[i].points[j];
		newUpholes[i].points[j] = new Point(p.x,p.y,p.z,p.v);
	    }
	}
	return newUpholes;
    }
    
    
    /**
     * The comparisons are strict, so a surface point exactly on a bound counts as out of range.
     */
    public UpholeData[] upholeOK(UpholeData[] new_uphole, 
	float xmin, float xmax, float ymin, float ymax) {
	// count the upholes whose surface point lies outside the geometry range
	int m = 0;
	int nw = new_uphole.length;
	for (int i=0; i<nw; i++) {
	    UpholeData temp = new_uphole[i];
	    Point p = temp.points[0];
	    if (p.x<=xmin || p.x>=xmax || p.y<=ymin || p.y>=ymax)
		m++;
	}
	UpholeData[] temp_uphole = new_uphole;
	// definitely all out of range
	if (m == nw) {
	    String msg = "All upholes are out geometry range.";
	    JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE); 
	    return null;
	}
	else if (m>0) {
	    String msg = ""+m+" of "+nw+" upholes are out geometry range.\n"+
		" Remove out range uphole and continue?";
	    int reply = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION);
            // Answering No rejects the whole file; Yes keeps only the in-range wells, so 2 out of
            // 5 leaves an array of 3. When no well is out of range, the input array itself is
            // returned.
            if (reply == JOptionPane.NO_OPTION)
		return null;
	    else {
		temp_uphole = new UpholeData[nw-m];
		m = 0;
		for (int i=0; i<nw; i++) {
		    Point p = new_uphole[i].points[0];
		    if (!(p.x<=xmin || p.x>=xmax || p.y<=ymin || p.y>=ymax))
			temp_uphole[m++] = new_uphole[i];
		}
	    }
	}
	return temp_uphole;
    }
    
    /**
     * Reads the file directly without changing `upholes`, though zMax is still updated, and draws
     * each well as a polyline of x against z. On a read failure it returns false with the layer
     * already cleared.
     */
    public boolean drawUpholeTopX(String fileName, cgShapeListLayer layer, int size) {
	layer.removeAllShapes();
	layer.setVisible(true);
	UpholeData[] new_uphole = readUphole(fileName);
	statusBar.setText("");
	statusBar.setProgressValue(0);
	if (new_uphole == null) return false;
	cgGraphicAttribute attr = new cgGraphicAttribute();
	attr.setLineWidth(2.0f);
	attr.setLineColor(Color.blue);
	attr.setFillColor(Color.blue);
	int n = new_uphole.length;
	for (int i=0; i<n; i++) {
	    UpholeData well = new_uphole[i];
	    for (int j=1; j<well.np; j++) {
		Point p1 = well.points[j-1];
		Point p2 = well.points[j];
		cgLine line = new cgLine(p1.x, p1.z, p2.x, p2.z);
		line.setAttribute(attr);
		layer.addShape(line);
	    }
	}
	return true;
    }
    
    public boolean upholeToWell(String upholeFileName, String outputFileName) {
	// The instance's status bar stays replaced by this new one after the call.
	statusBar = new StatusBar();
	UpholeData[] wells = readUphole(upholeFileName);
	if (wells == null) return false;
	return saveToWell(outputFileName, wells);
    }
    
    /**
     * Writes the well count, then for each well a line with its surface x, y and z and its point
     * count, then its points with z made relative to the surface: surface z 3 and point z 10 write
     * 7, and the first point always writes 0.
     */
    private boolean saveToWell(String wellFileName, UpholeData[] wells) {
	int numWell = wells.length;
	FileOutputStream stream = null;
	try {
	    stream = new FileOutputStream(wellFileName); 
            PrintWriter writer = new PrintWriter(stream);
	    writer.println(numWell); 
            float x0, y0, z0;
	    for (int i=0; i<numWell; i++) {
		x0 = wells[i].points[0].x;
		y0 = wells[i].points[0].y;
		z0 = wells[i].points[0].z;
		writer.println(x0+"    "+y0+"    "+z0+"    "+wells[i].np);
		for (int j=0; j<wells[i].np; j++) {
		    float x = wells[i].points[j].x;
		    float y = wells[i].points[j].y;
		    float z = wells[i].points[j].z - z0;
		    float v = wells[i].points[j].v;
		    writer.println(x+"    "+y+"    "+z+"    "+v);
		}
	    }
            writer.flush();
	    writer.close();
	}
	catch (Exception e) {
	    // Failures are printed, and upholeToWell returns false.
	    e.printStackTrace();
	    // The finally block still runs before the false is returned.
	    return false;
	}
	finally {
	    Debug.closeQuietly(stream);
	}
	wells = null;
	return true;
    }
    
    /**
     * Any existing output file is deleted first, then the input is copied in 1024-byte chunks
     * until read returns a count of 0 or less.
     */
    public void copyFile(String inName, String outName) {
	FileInputStream  input = null;
	FileOutputStream output = null;
	try {
	    File file = new File(outName);
	    if (file.exists()) file.delete();
	    input  = new FileInputStream(inName);
	    output = new FileOutputStream(outName);
	    int m;
	    int mm = 1024;
	    byte[] buf = new byte[mm];
	    while ( (m=input.read(buf,0,mm)) > 0) {
                output.write(buf, 0, m);
	    }
	}
	catch (Exception e) {
	}
	finally {
	    Debug.closeQuietly(input);
	    Debug.closeQuietly(output);
	}
    }
    
}
