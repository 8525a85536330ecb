/*
 * Keeps the set of picked lines drawn over a trace display and edits, undoes, loads and saves
 * them; x is a trace index and z is time. Edits run in a begin, drag and finish pattern. Points
 * are gathered in the working list points and then become a Line: its master points are the user's
 * nodes, and its view points are produced by gridLine at spacing dx. Each finished edit pushes a
 * snapshot of lineSet onto a short undo list and sets lineDirty. The type value decides whether
 * lines pile up or are kept to one drawn line and its copy.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LayerDoc {
    /**
     * Receives progress from loadLines and saveLines. The String form carries a status message,
     * emptied when done, and the float form a fraction up to 1, reset to 0 at the end.
     */
    public static interface Listener {
        public void statusUpdate(String msg) ;
        public void statusUpdate(float status) ;
    }

    private Frame frame;
    public String fileName;
    public PlotParameters parameters;
    /**
     * Lines currently in the document; undo and redo replace this list wholesale, so callers
     * should not keep a reference to it across those calls.
     */
    public ArrayList lineSet;
    /**
     * Working points of the line being drawn or edited; cleared whenever an edit finishes or the
     * selection is cleared.
     */
    public Vector points;
    /**
     * Snapshots of lineSet. An undoIndex of 0 means the newest snapshot is shown; otherwise
     * undoIndex is the 1-based position of the snapshot shown.
     */
    private ArrayList undoLayerSet;
    private int undoSize, undoIndex;

    /**
     * View extent; the pick tolerances and the edge extension are fractions of these spans.
     */
    public float xMin;
    public float xMax;
    public float zMin;
    public float zMax;
    /**
     * Used only when saving, to write a physical x of traceMinX + traceDX * index beside each
     * trace index.
     */
    public float traceMinX ;
    public float traceMaxX ;
    public float traceDX ;
    /**
     * Step between view points in trace-index units, set to 1 by the constructor; movePoint also
     * keeps this gap between neighbours.
     */
    public float dx;
    public float dz;
    public int nx;
    public int nz;

    /**
     * ID of the line chosen by moveLayer_init or setActiveLine, or -1; the point-editing methods
     * do nothing while it is -1.
     */
    public int selectedLineID;
    public int selectedPointIndex;

    /**
     * Preview copy of the dragged line's view points; only the first arraySize entries are
     * current, because larger arrays are reused.
     */
    public double[] xArray, yArray;
    public int arraySize;
    /**
     * z0 is the pointer z at the previous drag step and zz0 the z where the drag began; their
     * differences give the per-step shift and the total shift.
     */
    private float z0, zz0;
    public boolean lineDirty;
    /**
     * 0 lets lines accumulate; other values limit the set in addLayer_final and copyLayer and
     * change how fileName is chosen.
     */
    private int type;
    private Listener listener;

    //constructor
    public LayerDoc (
        Frame frame,
        Listener listener,
        String segyFileName,
        String layerFileName,
        PlotParameters parameters,
        float traceMinX, float traceMaxX, float tMin, float tMax,
        float traceDX, float dt,
        int numberOfTraces, int numberOfSamples,
        int type
    ) {
        this.frame = frame;
        this.listener = listener;
        this.parameters = parameters;
        this.traceMinX = traceMinX;
        this.traceMaxX = traceMaxX;
        this.traceDX = traceDX;
        // x runs from 1 to the trace count with step 1, while z uses the given time range and
        // sample interval.
        this.xMin = 1;
        this.xMax = numberOfTraces;
        this.zMin = tMin;
        this.zMax = tMax;
        this.dx = 1;
        this.dz = dt;
        this.nx = numberOfTraces;
        this.nz = numberOfSamples;

        this.type = type;
        lineSet = new ArrayList();
        undoLayerSet = new ArrayList();
        points = new Vector();
        selectedLineID = -1;
        selectedPointIndex = -1;

        undoSize = 5;
        undoIndex = 0;

        // With no explicit file, type 0 looks up a .pline name and leaves fileName to loadLines,
        // which sets it only when the load succeeds; other types set fileName first, so a later
        // save has a target even if nothing loads.
        if (layerFileName == null) {
            if (type == 0) {
                String fileName = getLayerFileName1(segyFileName) ;
                loadLines(fileName);
            }
            else {
                this.fileName = getLayerFileName3(segyFileName) ;
                loadLines(this.fileName);
            }
        }
        else {
            this.fileName = layerFileName;
            loadLines(this.fileName);
        }
    }

    //Fetch the layerFileName using these methods
    private String getLayerFileName1(String segyFileName) {
      String fileName =  null;
      // Without a project the name comes from the SEG-Y file name; inside a project it comes from
      // the process base name with a "_stats_pilot" tag.
      if (FileNameManager.projectName == null){
         fileName = FileNameManager.getLastFileName(segyFileName, ".pline");
      }
      else {
         fileName = FileNameManager.getLastProcessBaseFileName("_stats_pilot", ".pline");
      }

    return fileName;
    }

    /**
     * Makes the same project or no-project choice as getLayerFileName1, but through
     * FileNameManager's getNew calls.
     */
    public String getLayerFileName2(String segyFileName) {
      String fileName =  null;
      if (FileNameManager.projectName == null){
         fileName = FileNameManager.getNewFileName(segyFileName, ".pline");
      }
      else {
         fileName = FileNameManager.getNewProcessBaseFileName("_stats_pilot", ".pline");
      }
      return fileName;
    }

    private String getLayerFileName3(String segyFileName) {
      // Lines for non-zero types sit beside the SEG-Y file under a fixed "_stats_sts.line" suffix.
      String fileName = FileNameManager.getFileName(segyFileName, "_stats_sts.line");

    return fileName;
    }

    /**
     * Drops all references; the object must not be used afterwards, since lineSet and points
     * become null.
     */
    public void dispose() {
        frame = null;
        fileName = null;
        parameters = null;
        listener = null;
        lineSet = null;
        undoLayerSet = null;
        points = null;
        xArray = null;
        yArray = null;
        listener = null;
    }

    public int getUniqueID() {
        int size = getLayerCount();
        int id;
        for (id=1;id<100000;id++) {
            boolean ok = true;
            for (int il=0;il<size;il++) {
                Line line = getLayer(il);
                if (line.id == id) {
                    ok=false;
                    break;
                }
            }
            if (ok) return id;
        }
        return id;
    }

    public void clearSelect() {
        points.clear();
        selectedLineID = -1;
        selectedPointIndex = -1;
    }

    /**
     * Out-of-range indices give null rather than an exception.
     */
    public Line getLayer(int i) {
        if (i>=0 && i<getLayerCount())
            return (Line)lineSet.get(i);
        return null;
    }

    /**
     * Linear search by ID; null if no line has it.
     */
    public Line getLineFromID(int id) {
        for (int i=0;i<getLayerCount();i++) {
            Line line = getLayer(i);
            if (line.id == id) return line;
        }
        return null;
    }

    public Line getLayer(float x, float z) {
        int index = getLayerIndex (x, z);
        if (index != -1)
            return getLayer(index);
        return null ;
    }

    /**
     * Finds the line whose view polyline passes closest in z to (x, z), within one fortieth of the
     * z span; a span of 0 to 4000 gives a tolerance of 100. Lines are scanned from last to first,
     * and only a strictly smaller distance replaces the choice, so on a tie the later line in
     * lineSet wins. Returns -1 when no line is near enough.
     */
    public int getLayerIndex(float x, float z) {
        float ddz = (zMax-zMin)/40f;
        float dd = Float.POSITIVE_INFINITY;
        int index = -1 ;

        int nLayer = getLayerCount();
        for (int i=nLayer-1;i>=0;i--) {
            Line line = (Line)lineSet.get(i);
            int np = line.getViewPointCount();
            for (int ip=1; ip<np; ip++) {
                Point p1 = line.getViewPoint(ip-1);
                Point p2 = line.getViewPoint(ip);
                // Only segments whose x range contains x count, in either direction; the segment's
                // z at x comes from linear interpolation.
                if (p1.x<=x&&x<=p2.x || p2.x<=x&&x<=p1.x) {
                    float z0 = p1.z + (x-p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                    float d = Math.abs(z-z0);
                    if (d<ddz) {
                        if (dd>d) {
                            dd = d;
                            index = i;
                        }
                    }
                }
            }
        }
        return index;
    }

    public int getLayerCount() {
        return lineSet.size();
    }

    public boolean removeLastPoint() {
        if (points.size() == 0) return false;
        points.remove(points.size()-1);
        return true;
    }

    /**
     * Before appending, drops every point at or beyond the new x in the direction set by the first
     * two points, so the list stays monotonic in x. For x values 10, 20, 30 and a new x of 25, the
     * 30 is removed, giving 10, 20, 25.
     */
    public void addLayerPoint(float x, float y, float z) {
        int np = points.size();
        if (np>=2) {
            Point p1 = (Point)points.get(0);
            Point p2 = (Point)points.get(1);
            if (p1.x < p2.x) {
                for (int ip=np-1;ip>=0;ip--) {
                    Point p = (Point)points.get(ip);
                    if (p.x>=x) {
                        points.remove(ip);
                    }
                }

            }
            else {
                for (int ip=np-1;ip>=0;ip--) {
                    Point p = (Point)points.get(ip);
                    if (p.x<=x) {
                        points.remove(ip);
                    }
                }
            }
        }
        points.add(new Point(x, y, z));
    }

    /**
     * Turns the working points into a new line with a fresh ID and the current window width.
     */
    public void addLayer_final() {
        Line line = new Line();
        line.id = getUniqueID();
        line.width = parameters.windowWidth;
        addLayer_final(line);
    }

    /**
     * Like addLayer_final, but records masterID as the line this one derives from; width is left
     * as Line sets it.
     */
    public void copyLayer_final(int masterID) {
        Line line = new Line();
        line.id = getUniqueID();
        line.masterID = masterID;
        addLayer_final(line);
    }

    /**
     * The drawn points become master points and gridLine builds the view points. Then the working
     * list is emptied and a snapshot is pushed, so the new line can be undone.
     */
    private void addLayer_final(Line line) {
        int np = points.size();
        for (int i=0;i<np;i++) {
            Point p = (Point)points.get(i);
            line.addMasterPoint(p.x, p.y, p.z);
        }
        gridLine(line);

        // Non-zero types keep a single drawn line, so any earlier lines are replaced.
        if (type != 0)
            lineSet.clear();

        lineSet.add(line);
        points.clear();
        addUndoSet();
        lineDirty = true;
    }

    /**
     * Starts a vertical drag of the line near (x, z): it records the line's ID and the start z and
     * copies the view points into xArray and yArray for preview. Returns false, with no selection,
     * when no line is near.
     */
    public boolean moveLayer_init(float x, float z) {
        selectedLineID = -1;
        Line line = getLayer(x, z);
        if (line == null) return false;
        selectedLineID = line.id;
        zz0 = z;
        z0 = z;
        int np = line.getViewPointCount();
        arraySize = np;
        if (xArray==null||xArray.length<np) {
            xArray = new double[np];
            yArray = new double[np];
        }
        for (int j=0;j<np;j++) {
            Point p = line.getViewPoint(j);
            xArray[j] = p.x;
            yArray[j] = p.z;
        }
        return true;
    }

    /**
     * Shifts the preview by the z change since the previous call; the line itself stays untouched
     * until moveLayer_final.
     */
    public boolean moveLayer_moving(float x, float z) {
        if (selectedLineID == -1 ) return false;
        for (int i=0;i<xArray.length;i++)
            yArray[i] += z-z0;
        z0 = z;
        return true;
    }

    /**
     * Applies the whole offset, final z minus start z, to both master and view points, so they
     * stay consistent without regridding.
     */
    public boolean moveLayer_final(float x, float z) {
        if (selectedLineID == -1 ) return false;
        Line selectedLine = getLineFromID(selectedLineID);
        float dz = z-zz0;
        for (int i=0;i<selectedLine.getMasterPointCount();i++) {
            Point p = selectedLine.getMasterPoint(i);
            p.z += dz;
        }
        for (int i=0;i<selectedLine.getViewPointCount();i++) {
            Point p = selectedLine.getViewPoint(i);
            p.z += dz;
        }
        clearSelect();
        addUndoSet();
        lineDirty = true;
        return true;
    }


    /**
     * Adds a smoothed copy of the line near (x, z) whose masterID is the source's ID. For non-zero
     * types a two-line set keeps the clicked line and drops the other one: index 0 removes the
     * line at 1, and index 1 removes the line at 0.
     */
    public boolean copyLayer(float x, float z) {
        int index = getLayerIndex(x, z);
        if (index == -1) return false;
        Line line0 = getLayer(index);
        Line line = line0.copy();
        line.id = getUniqueID();
        line.masterID = line0.id;
        smoothLine(line);
        if (type == 0) {
            lineSet.add(line);
        }
        else {
            if (lineSet.size()==1) {
                lineSet.add(line);
            }
            else {
                lineSet.remove(1 - index);
                lineSet.add(line);
            }
        }

        addUndoSet();

        lineDirty = true;
        return true;
    }

    /**
     * Removes the line nearest (x, z) within the pick tolerance and records an undo snapshot.
     */
    public boolean deleteLayer(float x, float z) {
        int index = getLayerIndex(x, z);
        if (index == -1) return false;
        lineSet.remove(index);
        addUndoSet();
        lineDirty = true;
        return true;
    }

    /**
     * Selects the line near (x, z) and loads copies of its master points into points, so edits
     * leave the line alone until pointFinished.
     */
    public boolean setActiveLine(float x, float z) {
        selectedLineID = -1;
        selectedPointIndex = -1;
        Line line = getLayer(x, z);
        if (line == null) return false;
        selectedLineID = line.id;
        points.clear();
        for (int i=0;i<line.getMasterPointCount();i++) {
            Point p = line.getMasterPoint(i);
            points.add(new Point(p.x, p.y, p.z));
        }
        return true;
    }

    /**
     * Chooses the working point that movePoint will move; requires a selected line.
     */
    public boolean setActivePoint(float x, float z) {
        selectedPointIndex = -1;
        if (selectedLineID == -1) return false;
        if (points.size()==0) return false;
        int index = findPoint(x, z);
        if (index == -1) return false;
        selectedPointIndex = index;
        return true;
    }

    /**
     * Inserts a point into the segment that spans x. A near-vertical segment, less than 0.01 wide,
     * takes the point only if z lies between its ends. Otherwise the segment whose interpolated z
     * is closest wins, and the point goes between its two ends. If no segment spans x, nothing is
     * inserted, yet the method returns true.
     */
    public boolean insertPoint(float x, float z) {
        if (selectedLineID == -1) return false;
        float dd = Float.POSITIVE_INFINITY;
        int index = -1;
        int np = points.size();
        for (int ip=1; ip<np; ip++) {
            Point p1 = (Point)points.get(ip-1);
            Point p2 = (Point)points.get(ip);
            if (p1.x<=x&&x<=p2.x || p2.x<=x&&x<=p1.x) {
                if (Math.abs(p2.x-p1.x)<0.01f) {
                    if (p1.z<=z&&z<=p2.z || p2.z<=z&&z<=p1.z) {
                        points.add(ip, new Point(x, p1.y, z));
                        return true;
                    }
                }
                else {
                    float z0 = p1.z + (x-p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                    float d = Math.abs(z-z0);
                    if (dd > d) {
                        dd = d;
                        index = ip;
                    }
                }
            }
        }
        if (index == -1) return true;
        Point p = (Point)points.get(0);
        points.add(index, new Point(x, p.y, z));
        return true;
    }

    public boolean deletePoint(float x, float z) {
        if (selectedLineID == -1) return false;
        if (points.size()==0) return false;
        int index = findPoint(x, z);
        if (index == -1) return false;
        points.remove(index);
        return true;
    }

    /**
     * Returns the working point closest to (x, z) in straight-line distance, considering only
     * points inside a box of one fortieth of the x and z spans; returns -1 if none qualify.
     */
    private int findPoint(float x, float z) {
        int index = -1;
        if (selectedLineID == -1) return index;
        if (points.size()==0) return index;
        float ddx = (xMax-xMin)/40f;
        float ddz = (zMax-zMin)/40f;
        float dd = Float.POSITIVE_INFINITY;;
        int np = points.size();
        for (int ip=0; ip<np; ip++) {
            Point p = (Point)points.get(ip);
            if (Math.abs(p.x-x)<ddx&&Math.abs(p.z-z)<ddz) {
                float d = (float)Math.sqrt(
                    (p.x-x)*(p.x-x)+(p.z-z)*(p.z-z)
                );
                if (dd>d) {
                    index = ip;
                    dd = d;
                }
            }
        }
        return index;
    }

    /**
     * The checks treat the points as rising in x: the new x must stay more than dx past the
     * previous point and more than dx before the next. With neighbours at 10 and 14 and a dx of 1,
     * x must lie between 11 and 13, both excluded. A refused move returns false and leaves the
     * point where it was.
     */
    public boolean movePoint(float x, float z) {
        if (selectedLineID == -1) return false;
        if (selectedPointIndex == -1) return false;
        if (points.size()==0) return false;
        Point p = (Point)points.get(selectedPointIndex);
        if (points.size()>1) {
            if (selectedPointIndex == 0) {
                Point p2 = (Point)points.get(1);
                if (x+dx >= p2.x) return false;
            }
            else if (selectedPointIndex == points.size()-1) {
                Point p1 = (Point)points.get(points.size()-2);
                if (x-dx  <= p1.x) return false;
            }
            else {
                Point p1 = (Point)points.get(selectedPointIndex-1);
                Point p2 = (Point)points.get(selectedPointIndex+1);
                if (x-dx <= p1.x ||  x+dx >= p2.x)
                    return false;
            }
        }
        p.x = x;
        p.z = z;
        return true;
    }

    /**
     * Writes the edited points back as the selected line's master points, regrids its view points,
     * clears the selection and records an undo snapshot.
     */
    public boolean pointFinished() {
        if (selectedLineID == -1) return false;
        if (points.size()==0) return false;
        Line line = getLineFromID(selectedLineID);
        line.addMasterPoint(points);
        gridLine(line);
        clearSelect();
        addUndoSet();
        lineDirty = true;
        return true;
    }

    /**
     * Checks whether the first master point lies within min(5, x span / 50) of xMin, or the last
     * point within that of xMax. If so, it returns a new list with an edge point added, its z
     * extrapolated from the nearest segment; if not, it returns the input list. For x from 1 to
     * 501 the limit is min(5, 10) = 5, so a first point at x 3 gains a point at x 1. Master points
     * stay as they are; only the view points reach the edge.
     */
    private List extendMasterLine(List initVector) {
        boolean left = false ;
        boolean right = false ;
        Point p1 = (Point)initVector.get(0);
        Point p2 = (Point)initVector.get(initVector.size()-1);
        float xx = (xMax-xMin)/50;
        xx = Math.min(5, xx) ;
        if (p1.x-xMin<xx) left = true;
        if (xMax-p2.x<xx) right = true;
        if (!(left || right)) return initVector;

        List tempLine = new Vector(initVector.size());
        for (int i=0; i<initVector.size(); i++) {
            tempLine.add(initVector.get(i)) ;
        }

        if (left) {
            p1 = (Point)tempLine.get(0);
            if (p1.x>xMin) {
                p2 = (Point)tempLine.get(1);
                float z = p1.z + (xMin - p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                tempLine.add(0, new Point(xMin, p1.y, z));
            }
        }
        if (right) {
            p1 = (Point)tempLine.get(tempLine.size()-1);
            if (p1.x<xMax) {
                p2 = (Point)tempLine.get(tempLine.size()-2);
                float z = p1.z + (xMax - p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                tempLine.add(new Point(xMax, p1.y, z));
            }
        }
        return tempLine;
    }

    /**
     * Rebuilds the view points by stepping dx from each segment's start and interpolating z. A
     * segment stops before its end point, which is emitted as the next segment's start, and the
     * last master point is appended after the loop. Ends at x 10 and 13 with a dx of 1 give view
     * points 10, 11, 12 and then 13. A near-vertical segment adds only its start point.
     */
    public void gridLine(Line line) {
        List masterLine = extendMasterLine(line.masterPoint);
        int mp = masterLine.size();
        line.clearViewPoint();
    lineLoop:
        for (int ip=1; ip<mp; ip++) {
            Point p1 = (Point)masterLine.get(ip-1);
            Point p2 = (Point)masterLine.get(ip);
            if (Math.abs(p1.x-p2.x)<0.01f) {
                line.addViewPoint(p1.x, p1.y, p1.z);
                continue;
            }
            if (p1.x < p2.x) {
                for (int i=0;;i++) {
                    float x = p1.x + dx*i;
                    if (x > p2.x || Math.abs(x-p2.x)<0.01f) continue lineLoop;
                    float z = p1.z + (x-p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                    line.addViewPoint(x, p1.y, z);
                }
            }
            else {
                for (int i=0;;i++) {
                    float x = p1.x - dx*i;
                    if (x < p2.x || Math.abs(x-p2.x)<0.01f) break;
                    float z = p1.z + (x-p1.x)*(p2.z-p1.z)/(p2.x-p1.x);
                    line.addViewPoint(x, p1.y, z);
                }
            }
        }
        Point p = (Point)masterLine.get(mp-1);
        line.addViewPoint(p.x, p.y, p.z);
    }

    /**
     * Smooths the line near (x, z) in place and records an undo snapshot.
     */
    public boolean smoothLayer(float x, float z) {
        Line line = getLayer(x, z);
        if (line == null) return false;
        smoothLine(line);
        lineDirty = true;
        addUndoSet();
        return true;
    }

    /**
     * Replaces each view z with the mean over a centred window of half-width lineSmoothPoints/2;
     * near the ends the window narrows so it stays symmetric, and the end points keep their z.
     * With lineSmoothPoints 5, point 1 averages points 0 to 2 and point 5 averages points 3 to 7.
     * The results go into newY first, so every average uses unsmoothed input.
     */
    private void smoothLine(Line line) {
        int size = line.getViewPointCount();
        float[] newY = new float[size];
        int step = parameters.lineSmoothPoints/2;
        int n0 = 0;
        int n1 = size-1;
        for (int i=n0; i<=n1; i++) {
            int N = 0;
            float sum = 0;
            int k = 0;
            if (i-n0 < n1-i)
                k = i - n0;
            else
                k = n1 - i;
            k = Math.min(step, k);
            for (int j=i-k; j<=i+k; j++) {
                if (j>=n0&&j<=n1) {
                    Point p = line.getViewPoint(j);
                    sum += p.z;
                    N++;
                }
            }
            newY[i] = sum/N;
        }
        for (int i=0; i<size; i++) {
            Point p = line.getViewPoint(i);
            p.z = newY[i];
        }
        // Master points are pulled onto the smoothed curve so a later regrid keeps the smoothing.
        fitMasterPointToLine(line);
    }

    /**
     * Each master point takes the z of the view point at the same x, within 0.01, choosing the
     * closest z when several match; a master point with no match keeps its z.
     */
    private void fitMasterPointToLine(Line line) {
        int nmp = line.getMasterPointCount();
        int nvp = line.getViewPointCount();
        for (int imp=0;imp<nmp;imp++) {
            Point p1 = line.getMasterPoint(imp);
            float z = p1.z;
            float dd = Float.POSITIVE_INFINITY;
            for (int ivp=0;ivp< nvp;ivp++) {
                Point p2 = line.getViewPoint(ivp);
                if (Math.abs(p1.x-p2.x)<0.01f) {
                    float d = Math.abs(p1.z-p2.z);
                    if (dd > d) {
                        z = p2.z;
                        dd = d;
                    }
                }
            }
            p1.z = z;
        }
    }

    /**
     * Makes the current lineSet the only snapshot; used after a load.
     */
    private void initUndoSet() {
        undoIndex = 0;
        undoLayerSet.clear();
        addUndoSet();
    }

    /**
     * Pushes a copy of lineSet. When the newest snapshot is shown, the oldest is dropped once the
     * list holds more than undoSize, so at most undoSize + 1 snapshots remain. After an undo, the
     * snapshots past the shown one are discarded first: with A, B, C and B shown, C goes and the
     * new state follows B.
     */
    public synchronized void addUndoSet() {
        if (undoIndex == 0) {
            if (undoLayerSet.size()>undoSize) {
                undoLayerSet.remove(0);
            }
        }
        else {
            for (int i=undoLayerSet.size();i>undoIndex;i--) {
                undoLayerSet.remove(i-1);
            }
            undoIndex = 0;
        }
        undoLayerSet.add(copyLayerSet(lineSet));
    }

    /**
     * Steps back one snapshot and restores a copy of it. From the newest state undoIndex becomes
     * size - 1, which shows the state before the newest, and each further call moves one earlier.
     * Returns false at the oldest snapshot, or when there is only one, leaving lineSet unchanged.
     */
    public synchronized boolean getUndoSet() {
        int size = undoLayerSet.size();
        if (size == 1) return false;
        if (undoIndex == 0)
            undoIndex = size - 1;
        else
            undoIndex--;
        if (undoIndex<1) {
            undoIndex = 1;
            return false;
        }
        ArrayList temp = (ArrayList)undoLayerSet.get(undoIndex-1);
        lineSet = copyLayerSet(temp);
        lineDirty = true;
        return true;
    }

    /**
     * Steps forward after an undo. Returns false if nothing was undone or the newest snapshot is
     * already shown; in that case undoIndex stays at the list size.
     */
    public synchronized boolean getRedoSet() {
        int size = undoLayerSet.size();
        if (size == 1) return false;
        if (undoIndex == 0) return false;
        undoIndex++;
        if (undoIndex>size) {
            undoIndex = size;
            return false;
        }
        ArrayList temp = (ArrayList)undoLayerSet.get(undoIndex-1);
        lineSet = copyLayerSet(temp);
        lineDirty = true;
        return true;
    }

    /**
     * Builds a new list of Line.copy results, so restoring a snapshot never hands the stored Line
     * objects out for editing.
     */
    private ArrayList copyLayerSet(ArrayList layerSet) {
        ArrayList new_layerSet = new ArrayList();
        for (int il=0;il<layerSet.size();il++) {
            Line line = (Line)layerSet.get(il);
            Line new_line = line.copy();
            new_layerSet.add(new_line);
        }
        return new_layerSet;
    }

    public boolean loadLines(String fileName) {
        if (fileName == null) return false ;
        File file = new File(fileName);
        if (!file.exists()||!file.canRead()||file.isDirectory()) return false ;

        if ( type == 0) this.fileName = fileName;

        if (listener != null) listener.statusUpdate("Wait, Loading Data ...");

        // Existing lines are discarded before parsing, so a read error leaves only the lines
        // parsed up to that point.
        lineSet.clear();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            line = reader.readLine();
            StringTokenizer tokenizer = new StringTokenizer(line);
            tokenizer.nextToken(); //nLayer
            int nLayer = Integer.parseInt(tokenizer.nextToken());
            for (int i=0;i<nLayer;i++) {
                if (listener != null) listener.statusUpdate((1f+i)/nLayer);
                Line layer = new Line();

                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                tokenizer.nextToken(); //counter
                tokenizer.nextToken(); //master:
                layer.masterID = Integer.parseInt(tokenizer.nextToken());
                tokenizer.nextToken(); //id:
                layer.id = Integer.parseInt(tokenizer.nextToken());
                tokenizer.nextToken(); //width:
                layer.width = Integer.parseInt(tokenizer.nextToken());

                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                int np = Integer.parseInt(tokenizer.nextToken());
                for (int j=0;j<np;j++) {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat(tokenizer.nextToken());
                    tokenizer.nextToken();
                    float y = Float.parseFloat(tokenizer.nextToken());
                    float z = Float.parseFloat(tokenizer.nextToken());
                    layer.addMasterPoint(x, y, z);
                }
                line = reader.readLine();
                tokenizer = new StringTokenizer(line);
                np = Integer.parseInt(tokenizer.nextToken());
                for (int j=0;j<np;j++) {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat(tokenizer.nextToken());
                    tokenizer.nextToken();
                    float y = Float.parseFloat(tokenizer.nextToken());
                    float z = Float.parseFloat(tokenizer.nextToken());
                    layer.addViewPoint(x, y, z);
                }

                lineSet.add(layer);
            }
            reader.close();
        } catch (Exception e) {
            if (reader != null) try { reader.close(); } catch (Exception ex) {}
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame,
                "Error: To read file \n" + fileName,
                "Error", JOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // A successful load becomes the undo baseline and is marked clean, with no selection.
        initUndoSet();
        lineDirty = false;
        selectedLineID = -1 ;
        selectedPointIndex = -1 ;
        if (listener != null) listener.statusUpdate(0f);
        if (listener != null) listener.statusUpdate("");
        return true;
    }

    /**
     * Writes the lines in the format loadLines reads, placing first the line whose first master
     * point has the smallest z. Each row carries the trace index and its physical x: with
     * traceMinX 100 and traceDX 12.5, index 4 gives 150. Does nothing when there are no lines.
     */
    public void saveLines(String fileName) {
        int nLayer = getLayerCount();
         Debug.printMessage("Layers in Stack ="+nLayer);
        if (nLayer == 0) return;

        ArrayList ordered = new ArrayList();

        Line line0 = getLayer(0);
        Point p1 = line0.getMasterPoint(0);
        float minz = p1.z;
        int index0 = 0;
        for (int i=1; i<nLayer; i++) {
            Line line1 = getLayer(i);
            Point p = line1.getMasterPoint(0);
            if (p.z < minz) {
                line0 = line1;
                minz = p.z;
                index0 = i;
            }
        }
        ordered.add(line0);
        // Other lines keep their positions except around the first slots: with four lines and the
        // shallowest at index 3 the order is 3, 0, 2, 1, and with the shallowest at index 0 the
        // order is unchanged.
        if (nLayer>1) {
            ordered.add(getLayer((index0==0)?1:0));
        }
        if (nLayer>2) {
            for (int i=2; i<nLayer; i++) {
                // the shallowest layer is already first, put layer 1 in its place
                ordered.add(getLayer((i==index0)?1:i));
            }
        }

        if (listener != null) listener.statusUpdate("Wait, Saving Data ...");
        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);
            // The slice count is always written as 1, and loadLines skips this line.
            String aline = "number_of_slices    1";
            writer.println(aline);
            aline = "nLayer  "+nLayer;
            writer.println(aline);
            for (int i=1;i<=nLayer;i++) {
                if (listener != null) listener.statusUpdate((float)(i)/nLayer);
                Line line = (Line)ordered.get(i-1);
                String name = "Line"+i;
                aline = name+"    master: "+line.masterID +"    id: "+line.id+"    width: "+line.width;
                writer.println(aline);

                int np = line.getMasterPointCount();
                writer.println(np);
                for (int j=0;j<np;j++) {
                    Point p = line.getMasterPoint(j);
                    float x = traceMinX + traceDX * p.x;
                    writer.println(p.x+"  "+x+"  "+p.y+"  "+p.z);
                }

                np = line.getViewPointCount();
                writer.println(np);
                for (int j=0;j<np;j++) {
                    Point p = line.getViewPoint(j);
                    float x = traceMinX + traceDX * p.x;
                    writer.println(p.x+"  "+x+"  "+p.y+"  "+p.z);
                }
            }
            writer.flush();
            writer.close();
            stream.close();
            // PrintWriter reports write failures only through checkError, so the flag is turned
            // into an exception here; fileName and lineDirty then stay as they were and the dialog
            // is shown.
            if (writer.checkError()) throw new IOException("Could not write " + fileName);

            // As in loadLines, only type 0 adopts the saved name as its file name.
            if ( type == 0) this.fileName = fileName;
            lineDirty = false;
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame,
                "Error: To save lines \n" + e,
                "Error", JOptionPane.ERROR_MESSAGE
            );
        }
        ordered.clear();
        if (listener != null) listener.statusUpdate(0f);
        if (listener != null) listener.statusUpdate("");
    }

}
