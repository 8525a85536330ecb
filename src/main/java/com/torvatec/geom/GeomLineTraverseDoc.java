/*
 * Builds, keeps and stores an ordered polyline of (x, y) points, projectLine, used as a line
 * traverse. The line can come from the shot/receiver positions that are not killed, sorted along
 * their trend; from points the user picks, filled in densely; or from a text file. Smoothing
 * replaces projectLine with a moving average, and originalProjectLine keeps the last built or
 * loaded line so the smoothing can be undone. Edits are saved to a text file named after
 * doc.projectFileName. applyLinetraverse copies the line into linetraversePoints, which are read
 * from and written to doc.databaseFile at an offset derived from the header counts.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;

import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Builds the line traverse from shot/receiver locations or from picked points.
 * They are used for displaying layers and profiling.
 */
public class GeomLineTraverseDoc {
    /**
     * Parent window for every dialog this class opens.
     */
    private Frame frame;
    private GeomDoc doc;
    /**
     * Points picked for a free line traverse, in pick order; buildLineFromPoints consumes them and
     * clears the list.
     */
    public ArrayList<Point> points;

    /**
     * The points of the line traverse, in order along the line.
     *
     * projectLine[*] float[2] for each point.
     *        [0] = X
     *        [1] = Y
     */
    public float[][] projectLine = null;
    /**
     * Set by buildLine, buildLineFromPoints and loadProjectLine to the same array as projectLine;
     * smoothing assigns a new array, so this one keeps the unsmoothed coordinates.
     */
    private float[][] originalProjectLine = null; // In case of smoothing

    /**
     * Copy of the line that is stored in the database file; it is filled by applyLinetraverse or
     * by loadLinetraversePoints.
     */
    public float[][] linetraversePoints = null;
    /**
     * A float read from the database right after the points and written back after the points,
     * both to the database and to the text file; no other code in this class changes it.
     */
    private float xx = 0;

    /**
     * Leaves frame, doc and points null, so any method that uses them would fail on an instance
     * built this way.
     */
    public GeomLineTraverseDoc() {
    }

    /**
     * doc must already hold headerData and an open databaseFile, because the stored traverse
     * points are read here at once.
     */
    public GeomLineTraverseDoc(Frame frame, GeomDoc doc) {
        this.frame = frame;
        this.doc = doc;
        points = new ArrayList<Point>();
        loadLinetraversePoints();
    }

    /**
     * Shows the current value as the default. Cancel returns null and changes nothing. Zero is
     * accepted, and a negative or non-integer entry gives an error message instead of a save.
     */
    public void setSmoothPoints(PlotParameters parm) {
        String data = "" + parm.smoothLinePoints;
        String s = (String) JOptionPane.showInputDialog(frame, "Number of Points",
                "Number of Points", JOptionPane.INFORMATION_MESSAGE,
                null, null, data);
        if (s == null) {
            return;
        }

        try {
            int np = Integer.parseInt(s);
            if (np < 0) {
                throw new Exception("Negative number");
            }
            parm.smoothLinePoints = np;
            parm.save();
        } catch (Exception e) {
            String msg = "Number of points is invalid.\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Each call smooths the current projectLine, so repeated calls compound. The result is saved
     * to the project-line file, while originalProjectLine still holds the unsmoothed line.
     */
    public void smoothLineTraverse(int smoothPoints) {
        if (projectLine == null) {return;}

        projectLine = smoothLine(smoothPoints);
        saveProjectLine(false);
    }

    /**
     * Restores the line as it was last built or loaded, dropping every smoothing pass since then,
     * and saves it.
     */
    public void undoSmoothLine() {
        if (originalProjectLine == null) {return;}

        projectLine = originalProjectLine;
        saveProjectLine(false);
    }

    /**
     * smoothPoints is the width of the averaging window; smoothPoints/2 points are
     * used on each side. At the end points, it uses less points for averaging, i.e.,
     * the 0-th point uses only the 0-th point.
     */
    private float[][] smoothLine(int smoothPoints) {
        int np = projectLine.length;
        float[][] line = new float[np][2];
        // The half-width rounds down, so the full window is always 2m+1 wide: smoothPoints 4 and 5
        // both give m=2, and smoothPoints 0 or 1 give m=0, which copies the line unchanged.
        int m = smoothPoints / 2;
        for (int i = 0; i < np; i++) {
            int N = 0;
            float sumx = 0;
            float sumy = 0;
            int k = 0;
            // k is the distance to the nearer end of the line, so the window stays symmetric and
            // shrinks near the ends. For example, with np=10 and m=2, i=1 gives k=1 and averages
            // points 0..2.
            if (i < np-1-i) {  // Near beginning(0)  than ending (np-1)
                k = i;
            }
            else {
                k = np-1 -i;
            }
            k = Math.min(m, k);
            for (int j = i-k; j <= i+k; j++) {
                // Because k never exceeds the distance to either end, j stays inside 0..np-1 and N
                // ends as 2k+1, which is at least 1.
                if (j >= 0 && j <= np-1) {
                    sumx += projectLine[j][0];
                    sumy += projectLine[j][1];
                    N++;
                }
            }
            // A fresh array is filled so that every average uses unsmoothed neighbours rather than
            // values already smoothed in this pass.
            line[i][0] = sumx/N;
            line[i][1] = sumy/N;
        }
        return line;
    }

    public void buildLine(GeomUniqueData[] srData) {
        if (srData == null) { return; }
        // A first pass counts the points whose kill is not 1, so the array can be sized exactly.
        // Fewer than two such points leave projectLine unchanged.
        int np = srData.length;
        int index = 0;
        for (int i =0; i < np; i++) {
            GeomUniqueData p = srData[i];
            if (p.kill == 1) { // killed
                continue;
            }
            else {
                index++;
            }
        }
        if (index <= 1) { return; }

        projectLine = new float[index][2];
        index = 0;
        for (int i = 0; i < np; i++) {
            GeomUniqueData p = srData[i];
            if (p.kill != 1) {
                projectLine[index][0] = p.x;
                projectLine[index][1] = p.y;
                index++;
            }
        }

        // Sort to line
        if (FileNameManager.is3D) {
            // The 3D case orders points by projection onto their regression direction. The other
            // case orders them along a bounding-box diagonal chosen by the sign of the slope.
            sortToLine(projectLine, projectLine.length);
        }
        else {
            sortToLineInThrustLine(projectLine, projectLine.length);
        }

        originalProjectLine = projectLine;
    }

    /**
     * A least-squares fit gives slope b = lxy/lxx about the mean point. The local xx and yy hide
     * the field xx here.
     */
    private void sortToLine(float[][] data, int np) {
        //---- Get the regression of the array.
        float b = 0;
        float xx = 0;
        float yy = 0;
        float lxx = 0;
        float lxy = 0;
        for (int i=0; i < np; i++) {
            xx += data[i][0];
            yy += data[i][1];
        }
        xx /= np;
        yy /= np;
        for (int i = 0; i < np; i++) {
            lxx += (data[i][0] -xx)*(data[i][0] -xx);
            lxy += (data[i][0] -xx)*(data[i][1] -yy);
        }
        // lxx near zero means every x is almost the same, so the slope would blow up; the points
        // are ordered by y alone.
        if (lxx < 0.001f) { // Case of vertical line: Sort Y
            float[] temp = new float[np];
            for (int i = 0; i < np; i++) {
                temp[i] = data[i][1];
            }
            quicksort(data, temp, 0, np-1);
            return;
        }
        b = lxy/lxx;

        //  Project each point onto the regression direction, relative to (x0=minimumX, y0=minimumY)
        float x0 = doc.headerData.minimumX;
        float y0 = doc.headerData.minimumY;
        // (cos, sin) is the unit vector along (1, b); for example, b=1 gives about 0.707 for both.
        // Subtracting minimumX and minimumY shifts every key by the same amount, so the order does
        // not change.
        double sin  = b/Math.sqrt(1+b*b);
        double cos = 1/Math.sqrt(1+b*b);
        float[] temp = new float[np];
        for (int i = 0; i < np; i++) {
            float x = data[i][0] -x0;
            float y = data[i][1] -y0;
            temp[i] = (float) (x*cos + y*sin);
        }
        // Because cos is positive, ascending keys run the line toward increasing x along the
        // fitted direction.
        quicksort(data, temp, 0, np-1);
    }

    /**
     * Sort the points in the line traverse by the sign of the slope of the
     * regression line y=ax+b.
     */
    private void sortToLineInThrustLine(float[][] data, int np) {
        float xx = 0;
        float yy = 0;
        for (int i=0; i < np; i++) {
            xx += data[i][0];
            yy += data[i][1];
        }
        xx /= np;
        yy /= np;

        float a1 = 0;
        float a2 = 0;
        for (int i = 0; i < np; i++) {
            a1 += (data[i][0] -xx)*(data[i][1] -yy);
            a2 += (data[i][0] -xx)*(data[i][0] -xx);
        }
        // If every x is equal, a2 is zero and a becomes infinite or NaN; a NaN makes the test
        // below false, which selects the non-negative branch.
        float a = a1/a2;  // Do not check further
        float b = yy - a*xx;

        // b > a+b holds exactly when a is negative; for example, a=-0.5 and b=10 give 10 > 9.5.
        if (b > a+b) { // Negative slope
            sortToLine_xminymax(data, np);
        }
        else { // Non-negative slope
            sortToLine_xminymin(data, np);
        }
    }

    /**
     * SortToLine for Xmin < Xmax and Ymin > Ymax
     */
    private void sortToLine_xminymax(float[][] data, int np) {
        float xmin = data[0][0];
        float xmax = data[0][0];
        float ymin = data[0][1];
        float ymax = data[0][1];
        for (int i = 0; i < np; i++) {
            if (xmin > data[i][0]) { xmin = data[i][0]; }
            if (xmax < data[i][0]) { xmax = data[i][0]; }

            if (ymin > data[i][1]) { ymin = data[i][1]; }
            if (ymax < data[i][1]) { ymax = data[i][1]; }
        }

        //  Calculate the distance of (x,y) along the line from (xmax, ymin).
        float length = (float) Math.sqrt((xmax-xmin)*(xmax-xmin) + (ymax-ymin)*(ymax-ymin));
        float sin = (xmax-xmin)/length;
        float cos = (ymax-ymin)/length;

        float[] temp = new float[np];
        for (int i = 0; i < np; i++) {
            // The key projects (x-xmax, y-ymin) onto the unit vector from (xmax, ymin) toward
            // (xmin, ymax). The first corner gets 0 and the opposite corner gets length.
            temp[i] = (data[i][1]-ymin)*cos - (data[i][0]-xmax)*sin;
        }
        quicksort(data, temp, 0, np-1);
        temp = null;

        // If the first shot is farther from Xmax and Ymin, flip the array
        GeomUniqueData s = doc.shotData[0];
        float length1 = (float) Math.sqrt((s.x-xmax)*(s.x-xmax) + (s.y-ymin)*(s.y-ymin));
        float length2 = (float) Math.sqrt((s.x-xmin)*(s.x-xmin) + (s.y-ymax)*(s.y-ymax));
        // If the first shot lies nearer the (xmin, ymax) corner, the order is reversed so the line
        // starts near that shot.
        if (length1 > length2) {
            // Swap the array
            int m = np/2;
            float tmp;
            for (int i = 0; i < m; i++) {
                tmp = data[i][0]; data[i][0] = data[np-1-i][0]; data[np-1-i][0] = tmp;
                tmp = data[i][1]; data[i][1] = data[np-1-i][1]; data[np-1-i][1] = tmp;
            }
        }
    }

    /**
     * SortToLine for Xmin < Xmax and Ymin < Ymax
     */
    private void sortToLine_xminymin(float[][] data, int np) {
        float xmin = data[0][0];
        float xmax = data[0][0];
        float ymin = data[0][1];
        float ymax = data[0][1];
        for (int i = 0; i < np; i++) {
            if (xmin > data[i][0]) { xmin = data[i][0]; }
            if (xmax < data[i][0]) { xmax = data[i][0]; }

            if (ymin > data[i][1]) { ymin = data[i][1]; }
            if (ymax < data[i][1]) { ymax = data[i][1]; }
        }

        //  Calculate the distance of (x,y) along the line from (xmin, ymin).
        float length = (float) Math.sqrt((xmax-xmin)*(xmax-xmin) + (ymax-ymin)*(ymax-ymin));
        float sin = (ymax-ymin)/length;
        float cos = (xmax-xmin)/length;

        float[] temp = new float[np];
        for (int i = 0; i < np; i++) {
            temp[i] = (data[i][0]-xmin)*cos + (data[i][1]-ymin)*sin;
        }
        quicksort(data, temp, 0, np-1);
        temp = null;

        // If the first shot is farther from Xmin and Ymin, flip the array
        GeomUniqueData s = doc.shotData[0];
        float length1 = (float) Math.sqrt((s.x-xmin)*(s.x-xmin) + (s.y-ymin)*(s.y-ymin));
        float length2 = (float) Math.sqrt((s.x-xmax)*(s.x-xmax) + (s.y-ymax)*(s.y-ymax));
        if (length1 > length2) {
            // Swap the array
            int m = np/2;
            float tmp;
            for (int i = 0; i < m; i++) {
                tmp = data[i][0]; data[i][0] = data[np-1-i][0]; data[np-1-i][0] = tmp;
                tmp = data[i][1]; data[i][1] = data[np-1-i][1]; data[np-1-i][1] = tmp;
            }
        }
    }

    /**
     * Recursive in-place sort on the inclusive range lo..hi, with the middle element as pivot. It
     * orders the keys in xx ascending and makes the same swaps on the rows of data, so each point
     * stays paired with its key. Points with equal keys may change order.
     */
    private void quicksort(float[][] data, float[] xx, int lo, int hi) {
        int i = lo;
        int j = hi;
        float x = xx[(lo + hi)/2];
        for (;;) {
            while (xx[i] < x) {
                i++;
            }
            while (xx[j] > x) {
                j--;
            }
            // When i == j, the element is swapped with itself, which moves both indices past it
            // and ends the partition.
            if (i <= j) {
                float temp;
                temp = xx[i];
                xx[i] = xx[j];
                xx[j] = temp;
                // Swap data
                temp = data[i][0];
                data[i][0] = data[j][0];
                data[j][0] = temp;
                temp = data[i][1];
                data[i][1] = data[j][1];
                data[j][1] = temp;
                i++;
                j--;
            }
            if (i > j) {
                break;
            }
        }
        // After partitioning, lo..j holds keys no greater than the pivot and i..hi holds keys no
        // less, so the two ranges are sorted separately.
        if (lo < j) {
            quicksort(data, xx, lo, j);
        }
        if (i < hi) {
            quicksort(data, xx, i, hi);
        }
    }

    // For Free line traverse

    public void removeLastPoint() {
        // Removes the most recent pick; with no picks it does nothing.
        int np = points.size();
        if (np > 0) {
            points.remove(np-1);
        }
    }

    public void addPoint(float x, float y) {
        points.add(new Point(x,y));
    }

    public boolean buildLineFromPoints() {
        int np = points.size();

        // With no picks, a dialog builds a straight line at a given X or Y across the header
        // extent. With one pick, the line runs horizontally or vertically through it. Two or more
        // picks are used as they are.
        if (np == 0) {
            boolean ok = buildLineFrom0();
            if (!ok) {
                return false;
            }
        }
        else if (np == 1) {
            boolean ok = buildLineFrom1();
            if (!ok) {
                return false;
            }
        }

        // The helpers may have added points, so the count is read again.
        np = points.size();

        // Make points dense: step is 1/200 of the distance between the end points
        final int m = 200;
        Point p1 = points.get(0);
        Point p2 = points.get(np-1);
        float dd = (float) Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y))/m;

        ArrayList<Point> list = new ArrayList<Point>();
        list.add(new Point(p1.x, p1.y));

        int i=1;
        while (i < np) {
            p1 = points.get(i-1);
            p2 = points.get(i);
            float ddd = (float) Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y));
            int j = 1;
            for (;;) {
                float d = dd*j++;
                // dd is zero when the first and last points coincide; the dd check then stops the
                // loop at once, and only the vertices are kept. The d >= ddd test stops short of
                // the vertex, which is added below.
                if (dd <= 0 || d >= ddd) {
                    break;
                }
                float x = p1.x + (p2.x -p1.x)*d/ddd;
                float y = p1.y + (p2.y -p1.y)*d/ddd;
                list.add(new Point(x, y));
            }
            list.add(new Point(p2.x, p2.y));
            i++;
        }

        // Add to the project line
        np = list.size();
        projectLine = new float[np][2];
        for (i = 0; i < np; i++) {
            Point p = list.get(i);
            projectLine[i][0] = p.x;
            projectLine[i][1] = p.y;
        }
        // Picks are cleared so the next free traverse starts empty; originalProjectLine becomes
        // the undo target for smoothing.
        originalProjectLine = projectLine;
        points.clear();

        return true;
    }

    private boolean buildLineFrom0() {
        final JRadioButton xRBtn = new JRadioButton("X", true);
        final JRadioButton yRBtn = new JRadioButton("Y   =  ");
        final JTextField textField = new JTextField();
        textField.setColumns(6);
        ButtonGroup g = new ButtonGroup();
        g.add(xRBtn);
        g.add(yRBtn);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Line: "));
        panel.add(xRBtn);
        panel.add(yRBtn);
        panel.add(textField);
        int r = JOptionPane.showOptionDialog(frame, panel,
                "Line Traverse",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,  // Icon
                null,  // Options
                null); // Default
        if (r != JOptionPane.OK_OPTION) {
            return false;
        }

        // Empty or non-numeric text throws, shows an error and adds no points.
        float z = 0;
        try {
            z = Float.parseFloat(textField.getText().trim());
        } catch (Exception e) {
            String msg = "Input is invalid: " + e.getMessage();
            JOptionPane.showMessageDialog(frame, msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The value may lie up to 5% of the range beyond the header limits. For example, a Y range
        // of 0..100 accepts -5..105.
        if (yRBtn.isSelected()) {
            float dy = 0.05f*(doc.headerData.maximumY -doc.headerData.minimumY); // 5%
            if (z < doc.headerData.minimumY -dy || z > doc.headerData.maximumY +dy) {
                String msg = "Y is out of range.";
                JOptionPane.showMessageDialog(frame, msg,
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            float xMin = doc.headerData.minimumX;
            float xMax = doc.headerData.maximumX;
            // Two points span the full X extent at the chosen Y; the densifying loop in
            // buildLineFromPoints then fills in between them.
            points.add(new Point(xMin, z));
            points.add(new Point(xMax, z));
        }
        else {  // X
            float dx = 0.05f* (doc.headerData.maximumX - doc.headerData.minimumX);
            if (z < doc.headerData.minimumX -dx || z > doc.headerData.maximumX +dx) {
                String msg = "X is out of range.";
                JOptionPane.showMessageDialog(frame, msg,
                        "Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            float yMin = doc.headerData.minimumY;
            float yMax = doc.headerData.maximumY;
            points.add(new Point(z, yMin));
            points.add(new Point(z, yMax));
        }
        return true;
    }

    private boolean buildLineFrom1() {
        final JRadioButton xRBtn = new JRadioButton("Horizon", true);
        final JRadioButton yRBtn = new JRadioButton("Vertical");
        ButtonGroup g = new ButtonGroup();
        g.add(xRBtn);
        g.add(yRBtn);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Line: "));
        panel.add(xRBtn);
        panel.add(yRBtn);
        int r = JOptionPane.showOptionDialog(frame, panel,
                "Line Traverse",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,  // Icon
                null,  // Options
                null); // Default
        if (r != JOptionPane.OK_OPTION) {
            // Cancel also drops the single pick, so the next build starts from no points.
            points.clear();
            return false;
        }

        Point p = points.get(0);
        if (yRBtn.isSelected()) { // Vertical
            float yMin = doc.headerData.minimumY;
            float yMax = doc.headerData.maximumY;
            // Inserting at the front and appending puts the pick in the middle. For example, a
            // pick at (50, 20), set horizontal with X range 0..100, gives (0,20), (50,20),
            // (100,20).
            points.add(0, new Point(p.x, yMin));
            points.add(new Point(p.x, yMax));
        }
        else { // Horizonal
            float xMin = doc.headerData.minimumX;
            float xMax = doc.headerData.maximumX;
            points.add(0, new Point(xMin, p.y));
            points.add(new Point(xMax, p.y));
        }
        return true;
    }

    public boolean loadLine() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Line Traverse File",
                                                       FileDialog.LOAD, "*.dat");
        String fileName = fileDialog.getFileName();
        // Cancel returns false and leaves projectLine as it was.
        if (fileName == null) {return false;}
        
        return loadProjectLine(fileName);
    }

    public void saveLine() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Line Traverse File",
                                                       FileDialog.SAVE, "*.dat");

        String fileName = fileDialog.getFileName();
        if (fileName == null) {return;}

        saveProjectLine(fileName, false);
    }

    /**
     * Reads the default file, named from doc.projectFileName with the _projectline.dat suffix.
     */
    public boolean loadProjectLine() {
        String fileName = FileNameManager.getFileName(doc.projectFileName, "_projectline.dat");
        return loadProjectLine(fileName);
    }

    public boolean loadProjectLine(String fileName) {
        // Both fields are cleared first, so a null, missing, unreadable or directory path leaves
        // no line.
        projectLine = null;
        originalProjectLine = null;
        if (fileName == null) {return false;}

        File file = new File(fileName);
        if (!file.exists() || !file.canRead() || file.isDirectory()) {
            return false;
        }

        BufferedReader reader = null;
        try {
             reader = new BufferedReader(new FileReader(file));

            // The format is a count line, then count lines of whitespace-separated x and y;
            // further tokens and any trailing line, such as the value written by saveProjectLine,
            // are ignored. An empty file makes readLine return null, and the exception handler
            // returns false.
            String line = reader.readLine().trim();
            int np = Integer.parseInt(line);
            // A count of zero counts as failure, with projectLine left null.
            if (np == 0) {
                reader.close();
                return false;
            }

            projectLine = new float[np][2];
            for (int i = 0; i < np; i++) {
                line = reader.readLine();
                StringTokenizer tokenizer = new StringTokenizer(line);
                projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
                projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
            return false;
        }
        originalProjectLine = projectLine;
        return true;
    }

    /**
     * Copy the projectLine into linetraversePoints
     */
    public void applyLinetraverse() {
        // doc.headerData.npoints is set so that loadLinetraversePoints knows how many pairs to
        // read. The rows are copied by value, so later edits to projectLine do not change the
        // applied points.
        int np = projectLine.length;
        doc.headerData.npoints = np;
        linetraversePoints = new float[np][2];
        for (int i = 0; i < np; i++) {
            linetraversePoints[i][0] = projectLine[i][0];
            linetraversePoints[i][1] = projectLine[i][1];
        }
    }

    /**
     * Restore the projectLine from linetraversePoints
     */
    public void restoreLine() {
        // originalProjectLine is not changed here, so a later undoSmoothLine returns to the last
        // built or loaded line, not to this one.
        int np = linetraversePoints.length;
        projectLine = new float[np][2];
        for (int i = 0; i < np; i++) {
            projectLine[i][0] = linetraversePoints[i][0];
            projectLine[i][1] = linetraversePoints[i][1];
        }
    }

    public void reverseLine() {
        // The swap is done in place; while originalProjectLine refers to the same array, its order
        // is reversed as well.
        int np = projectLine.length;
        int m = np/2;
        float tmp;
        for (int i = 0; i < m; i++) {
            tmp = projectLine[i][0];
            projectLine[i][0] = projectLine[np-1-i][0];
            projectLine[np-1-i][0] = tmp;
            tmp = projectLine[i][1];
            projectLine[i][1] = projectLine[np-1-i][1];
            projectLine[np-1-i][1] = tmp;
        }
        saveProjectLine(false);
    }

    public void saveProjectLine(boolean confirm) {
        if (projectLine == null) {return;}

        // Either way the default project-line file is written; confirm only adds a yes/no prompt
        // first.
        if (confirm) {
            int reply = JOptionPane.showConfirmDialog(frame, "Save Line Traverse?",
                                                      "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION) {
                String fileName = FileNameManager.getFileName(doc.projectFileName,
                                                              "_projectline.dat");
                saveProjectLine(fileName, false);
            }
        }
        else {
            String fileName = FileNameManager.getFileName(doc.projectFileName,
                                                          "_projectline.dat");
            saveProjectLine(fileName, false);
        }
    }

    /**
     * Save project line to a file
     */
    public void saveProjectLine(String fileName, boolean geom) {
        // Any existing file is overwritten. Errors are only printed, never shown to the user.
        if (fileName == null) {return;}

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            int np = projectLine.length;
            // The layout matches what loadProjectLine reads: the count, one "x  y" line per point,
            // and then xx on a final line.
            writer.println(np);
            for (int i = 0; i < np; i++) {
                writer.println(projectLine[i][0] + "  " +  projectLine[i][1]);
            }
            writer.println(xx);

            writer.flush();
            writer.close();
            stream.close();

        } catch (Exception e) {
            Debug.printStackTrace(e);

        }
    }

    public void saveLinetraversePoints() {
        if (linetraversePoints == null) {return;}

        try {
            int np = linetraversePoints.length;

            // The points start after a fixed block: 200 bytes, plus 120 per trace, 12 per field,
            // and 50 per shot and per receiver. For example, 1000 traces, 10 fields, 20 shots and
            // 30 receivers give 200+120000+120+2500 = 122820.
            int ntrace = doc.headerData.nTraces;
            int nFields = doc.headerData.nFields;
            int ns = doc.headerData.nShots;
            int nr = doc.headerData.nReceivers;
            // The long literals keep the products from overflowing int for large trace counts.
            long p = 200L + ntrace*120L + 12L*nFields
                         + (ns + nr)*50L;

            doc.databaseFile.seek(p);
            // Each point is written as x then y, followed by xx. This must match
            // loadLinetraversePoints, which reads headerData.npoints pairs from the same offset.
            for (int i = 0; i < np; i++) {
                doc.databaseFile.writeFloat(linetraversePoints[i][0]);
                doc.databaseFile.writeFloat(linetraversePoints[i][1]);
            }
            doc.databaseFile.writeFloat(xx);

        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * At the beginning after loading a database file, the linetraversePoints
     * are loaded if they exist.
     */
    private void loadLinetraversePoints() {
        try {
            int np = doc.headerData.npoints;
            // Zero stored points leave linetraversePoints null.
            if (np == 0) { return; }
            
            linetraversePoints = new float[np][2];

            int ntrace = doc.headerData.nTraces;
            int nFields = doc.headerData.nFields;
            int ns = doc.headerData.nShots;
            int nr = doc.headerData.nReceivers;

            // This offset must stay the same as in saveLinetraversePoints.
            long p = 200L + ntrace*120L + 12L*nFields
                         + (ns + nr)*50L;

            doc.databaseFile.seek(p);
            for (int i = 0; i < np; i++) {
                linetraversePoints[i][0] = doc.databaseFile.readFloat();
                linetraversePoints[i][1] = doc.databaseFile.readFloat();
            }
            xx = doc.databaseFile.readFloat();

        } catch (Exception e) {
            Debug.printStackTrace(e);
            // On any read failure there are no stored points, rather than a partly filled array.
            linetraversePoints = null;
        }
    }
}
