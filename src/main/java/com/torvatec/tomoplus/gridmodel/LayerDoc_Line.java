/*
 * Turns a sketch collected in doc.points into a full-width layer line, a partial segment or a
 * closed object with a velocity, and moves, deletes or smooths lines already in the shared
 * LayerDoc. Points accumulate through addLayer until addLayer_final classifies the sketch
 * (isObject first, then isSegment), grids and smooths it, derives its view points and stores it in
 * doc.lineSet as doc.activeLine. Moving is a three-call drag: moveLayer_init selects a layer and
 * seeds doc's preview arrays and anchors, moveLayer_moving shifts only the preview, and
 * moveLayer_final applies the total offset to the stored line. Each line carries master points
 * (the sketched points), real points (gridded) and view points derived from the real points, and
 * the methods here keep the three in step.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <p>Title: 层</p>
 * <p>Description: 完成对层的编辑，addLayer,moveLayer,deleteLayer,smoothLayer</p>
 */
public class LayerDoc_Line {
    LayerDoc doc;
    int inLayer;

    /**
     *
     * @param doc LayerDoc
     */
    public LayerDoc_Line(LayerDoc doc) {
        this.doc = doc;
    }

    /**
     * addLayer_temp
     */
    public void addLayer(float x, float y) {
        // Only buffers the point; nothing is classified or gridded until addLayer_final, so
        // doc.points can hold points from many calls.
        doc.points.add(new Point(x, y));
    }

    /**
     * addLayer_final
     */
    public boolean addLayer_final(Frame frame) {
    	Vector points = doc.points;
        int np = points.size();
        // Fewer than two points cannot form a line; the buffer is left as is, so more points can
        // still be added before the next attempt.
        if (np < 2) {
            return false;
        }
        // The object test runs before any reordering because it reads the sketch's original first
        // and last points.
        if (isObject(points)) {
            return addObject_final(frame, points);
        }

        Line line = new Line();
        line.id = this.getUniqueID();
        Point p1 = (Point) points.get(0);
        Point p2 = (Point) points.get(np - 1);
        if (p1.x > p2.x) { // keep master points ordered by increasing x
            for (int i = np - 1; i >= 0; i--) {
                Point p = (Point) points.get(i);
                line.addMasterPoint(p);
            }
        } else {
            for (int i = 0; i < np; i++) {
                Point p = (Point) points.get(i);
                line.addMasterPoint(p);
            }
        }
        // The ordering above matters here: isSegment treats the first and last master points as
        // the left and right ends.
        if (isSegment(line)) {
            addSegment_final(line);
            points.clear();
            return true;
        }
        // Full-width layers are gridded and smoothed, then get view points clamped in depth and
        // limited by neighbouring layers.
        doc.gridLine(line);
        doc.smoothLine(line);

         // doc.inLayer is evaluated at the unsorted sketch ends; setViewPoint applies neighbour
         // limits only when both ends give the same index.
         int iLayer1 = doc.inLayer(p1.x, p1.y);
         int iLayer2 = doc.inLayer(p2.x, p2.y);
         this.setViewPoint(iLayer1, iLayer2, line);
        doc.lineSet.add(line);
        // Clearing the buffer after storing the line makes the next sketch start empty.
        points.clear();
        doc.activeLine = line;
        return true;
    }

    /**
     *
     * @param line Line
     */
    private void addSegment_final(Line line) {
        // Segments get lineType 3 and view points that copy the real points with no zMin/zMax
        // clamp and no neighbour limits.
        line.lineType = 3;
        doc.gridLine(line);
        doc.smoothLine(line);
        line.clearViewPoint();
        for (int ip = 0; ip < line.getRealPointCount(); ip++) {
            Point p = line.getRealPoint(ip);
            line.addViewPoint(p.x, p.y, p.z);
        }
        doc.lineSet.add(line);
        doc.activeLine = line;
    }

    /**
     * <p>vp to set viewpoint for the line</p>
     * <p>设定层面的view point，并按相邻的层线限制其深度</p>
     * 
     * @param iLayer1
     * @param iLayer2
     * @param line Line
     */
    private void setViewPoint(int iLayer1, int iLayer2, Line line) {
        // First pass: view points copy the real points with y clamped to [zMin, zMax]; e.g. with
        // zMin 0 and zMax 500, y -20 becomes 0 and y 600 becomes 500.
        line.clearViewPoint();
        int nLayer = 0;
        int np = line.getRealPointCount();
        for (int ip = 0; ip < np; ip++) {
            Point p = line.getRealPoint(ip);
            float y = p.y;
            if (y < doc.zMin) {
                y = doc.zMin;
            } else if (y > doc.zMax) {
                y = doc.zMax;
            }
            line.addViewPoint(p.x, y, p.z);
        }

        nLayer = doc.getLayerCount();
        // With no layers, or with the ends in different layers, only the clamping above applies.
        if (nLayer == 0) {
            return;
        }
        if (iLayer1 != iLayer2) {
            return;
        }
        // line1, if found, sets a minimum y for every view point and line2 a maximum; only
        // lineType 1 layers are used as limits.
        Line line1 = null;
        Line line2 = null;
        if (iLayer1 == 0) { //上层
            //找底层的line,用于调整顶层的view
            for (int i = 0; i < nLayer; i++) {
                // Index 0: scans from the first layer forward, and the first lineType 1 layer
                // found caps y from above.
                Line temp = doc.getLayer(i);
                if (temp.lineType == 1) {
                    line2 = temp;
                    break;
                }
            }
        } else if (iLayer1 == -1) {//在底层
            //找顶层的line,用于调整底层的view
            for (int i = nLayer - 1; i >= 0; i--) {
                // Index -1: scans backward from the last layer, and the first lineType 1 layer
                // found sets the minimum y.
                Line temp = doc.getLayer(i);
                if (temp.lineType == 1) {
                    line1 = temp;
                    break;
                }
            }
        } else { //即在顶层与底层之间
            //找顶层的line
            for (int i = iLayer1 - 1; i >= 0; i--) {
                // In between: the nearest lineType 1 layer before iLayer1 sets the minimum y, and
                // the first one at or after iLayer1 sets the maximum.
                Line temp = doc.getLayer(i);
                if (temp.lineType == 1) {
                    line1 = temp;
                    break;
                }
            }
            //找底层的line
            for (int i = iLayer1; i < nLayer; i++) {
                Line temp = doc.getLayer(i);
                if (temp.lineType == 1) {
                    line2 = temp;
                    break;
                }
            }
        }
        np = line.getViewPointCount();
        int np1 = 0, np2 = 0;
        if (line1 != null) {
            np1 = line1.getViewPointCount();
        }
        if (line2 != null) {
            np2 = line2.getViewPointCount();
        }
        // Limits are matched by point index, not by x, so each bounding line needs at least as
        // many view points as this line, on the same grid; e.g. y 40 with line1 at 50 and line2 at
        // 80 at that index becomes 50.
        for (int ip = 0; ip < np; ip++) {
            Point p = line.getViewPoint(ip);
            if (line1 != null) {
                Point p1 = line1.getViewPoint(ip);
                if (p.y < p1.y) {
                    p.y = p1.y;
                }
            }
            if (line2 != null) {
                Point p2 = line2.getViewPoint(ip);
                if (p.y > p2.y) {
                    p.y = p2.y;
                }
            }
        }
    }

    /**
     * isSegment
     *
     * @param line Line
     * @return boolean
     */
    private boolean isSegment(Line line) {
        float minx = doc.xMin;
        float maxx = doc.xMax;
        // One tenth of the doc's x range is the tolerance: with xMin 0 and xMax 100, dx is 10, so
        // a line from x 5 to 95 is a full layer while one starting at x 15 or ending at x 85 is a
        // segment.
        float dx = (maxx - minx) / 10f;
        Point p1 = line.getFirstMasterPoint();
        Point p2 = line.getLastMasterPoint();
        if (p1.x > minx + dx || p2.x < maxx - dx) {
            return true;
        }
        return false;
    }

    /**
     * isObject
     *
     * @param points Vector
     * @return boolean
     */
    private boolean isObject(Vector points) {
        // Two points always form a line, never an object.
        if (points.size() <= 2) {
            return false;
        }
        // The extremes start inverted (min at xMax, max at xMin) so in-range points replace them.
        float minx = doc.xMax;
        float maxx = doc.xMin;
        for (int i = 0; i < points.size(); i++) {
            Point p = (Point) points.get(i);
            if (minx > p.x) {
                minx = p.x;
            }
            if (maxx < p.x) {
                maxx = p.x;
            }
        }
        Point p1 = (Point) points.firstElement();
        Point p2 = (Point) points.lastElement();
        // An object is a sketch whose first or last point lies strictly inside its own x extent
        // (it turns back), or whose ends are less than a tenth of that extent apart in x; e.g. x
        // 0, 50, 100, 10 is an object because 10 lies inside 0..100.
        if ( (minx < p1.x && p1.x < maxx)
             || (minx < p2.x && p2.x < maxx)
             || Math.abs(p1.x - p2.x) < (maxx - minx) / 10f) {
            return true;
        }

        return false;
    }

    /**
     * addObject_final
     * @param points Vector
     */
    private boolean addObject_final(Frame frame, Vector points) {
        Line line = new Line();
        line.id=this.getUniqueID();
        // Objects are lineType 0; doc.gridObject grids their master points and the view points
        // copy the resulting real points.
        line.lineType = 0;
        line.addMasterPoint(points);
        doc.gridObject(line);
        line.addViewPoint(line.realPoint);
        float velocity = 0;
        // The dialog is modal; value and isOK are read after show returns and before dispose.
        InputVelocityDialog d = new InputVelocityDialog(frame);
        d.pack();
        WindowUtil.show(frame, d);
        velocity = d.value;
        boolean isOK = d.isOK;
        d.dispose();
        // Cancelling or closing the dialog discards the sketch and stores no line.
        if (!isOK) {
            points.clear();
            return false;
        }
        line.velocity = velocity;
        doc.lineSet.add(line);
        points.clear();
        doc.activeLine = line;
        return true;
    }

    /**
     * moveLayer_init
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean moveLayer_init(float x, float y) {
        // The found index stays in doc.layerIndex for the moving and final calls; a negative value
        // makes both of them return false.
        doc.layerIndex = doc.findLayer(x, y);
        if (doc.layerIndex < 0) {
            return false;
        }

        // X0/Y0 follow the drag and advance on each move, while XX0/YY0 stay at the press point so
        // moveLayer_final can apply the whole offset in one step.
        doc.XX0 = doc.X0 = x;
        doc.YY0 = doc.Y0 = y;
        // The drag edits only these preview arrays and the copied activeLine; the stored layer is
        // unchanged until moveLayer_final.
        doc.xArray = doc.getRealLineX(doc.layerIndex);
        doc.yArray = doc.getRealLineY(doc.layerIndex);
        doc.activeLine = doc.getLayer(doc.layerIndex).copy();
        return true;
    }

    /**
     * moveLayer_moving
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean moveLayer_moving(float x, float y) {
        if (doc.layerIndex < 0) {
            return false;
        }
        // Offsets are incremental: a move from x 10 to 13 gives dx 3, and X0 becomes 13 for the
        // next event.
        float dx = x - doc.X0;
        float dy = y - doc.Y0;
        // Only objects (lineType 0) may move sideways; every other type moves in y only.
        if (doc.activeLine.lineType != 0) {
            dx = 0;
        }
        doc.X0 = x;
        doc.Y0 = y;
        for (int i = 0; i < doc.xArray.length; i++) {
            doc.xArray[i] += dx;
            doc.yArray[i] += dy;
        }
         return true;
    }

    /**
     * moveLayer_final
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean moveLayer_final(float x, float y) {
        if (doc.layerIndex < 0) {
            return false;
        }
        // Total offset from the press point, with the same horizontal lock, here judged on the
        // stored line rather than the copy.
        float dx = x - doc.XX0;
        float dy = y - doc.YY0;
        Line line = doc.getLayer(doc.layerIndex);
        //只有物体，可以水平移动
        if (line.lineType != 0) { //层不允许水平移动
            dx = 0;
        }
        //1.masterpoints
        for (int i = 0; i < line.getMasterPointCount(); i++) {
            Point p = line.getMasterPoint(i);
            p.x += dx;
            p.y += dy;
        }
        //2.realpoints
        for (int i = 0; i < line.getRealPointCount(); i++) {
            Point p = line.getRealPoint(i);
            p.x += dx;
            p.y += dy;
        }
        //3.viewpoint
        if (line.lineType == 0) { //物体
            // Objects and types 2 and 3 just translate their view points by the same offset.
            for (int i = 0; i < line.getViewPointCount(); i++) {
                Point p = line.getViewPoint(i);
                p.x += dx;
                p.y += dy;
            }
            doc.activeLine = line;
        } else if (line.lineType != 2 && line.lineType != 3) {
            // Other types re-extend their real points to the edges of the x range and copy the
            // moved depths into the existing view points, with no zMin/zMax clamp.
            setRealLine(line);
            setViewLine(line);
        }else{
            for (int i = 0; i < line.getViewPointCount(); i++) {
                Point p = line.getViewPoint(i);
                p.x += dx;
                p.y += dy;
            }
        }
        return true;
    }

    /**
     * setLine
     * 在层线的两端添加额外的真值点
     */
    private void setRealLine(Line line) {
        //左端
        Point p1 = line.getFirstRealPoint();
        // Extends the real points leftward to xMin and rightward to one grid step past xMax,
        // stepping by doc.dx along the slope of the end segment and copying the end point's z;
        // each end needs a second real point with a different x. E.g. xMin 0, dx 10, ends (25, 5)
        // and (35, 7): slope 0.2, so (15, 3) and (5, 1) are inserted.
        float v = p1.z;
        float dx = doc.dx;
        if (p1.x > doc.xMin) {
            Point p2 = line.getRealPoint(1);
            float dy = (p1.y - p2.y) / (p1.x - p2.x);
            for (float x = p1.x - dx; x >= doc.xMin; x -= dx) {
                float y = p1.y + (x - p1.x) * dy;
                Point p = new Point(x, y, v);
                // Inserting at index 0 while stepping left keeps the real points in increasing x.
                line.insertPoint(p, 0);
            }
        }
        //最右端
        p1 = line.getLastRealPoint();
        v = p1.z;
        if (p1.x < doc.xMax) {
            Point p2 = line.getRealPoint(line.getRealPointCount() - 2);
            float dy = (p1.y - p2.y) / (p1.x - p2.x);
            // The bound xMax + dx allows one point past xMax, the same range setViewLine copies.
            for (float x = p1.x + dx; x <= doc.xMax + dx; x += dx) {
                float y = p1.y + (x - p1.x) * dy;
                line.addRealPoint(x, y, v);
            }
        }
    }

    /**
     * <p>vp to set viewpoint for the line</p>
     * <p>设定层面的view point，深度限制在zMin与zMax之间</p>
     * @param line Line
     */
    public void setViewPoint(Line line) {
        // Same clamping as the first pass of the private setViewPoint, but without neighbour
        // limits; e.g. with zMax 500, y 620 becomes 500.
        line.clearViewPoint();
        for (int ip = 0; ip < line.getRealPointCount(); ip++) {
            Point p = line.getRealPoint(ip);
            float y = p.y;
            if (y < doc.zMin) {
                y = doc.zMin;
            } else if (y > doc.zMax) {
                y = doc.zMax;
            }
            line.addViewPoint(p.x, y, p.z);
        }
    }

    /**
     * setLine2
     */
    public void setViewLine(Line line) {
        // Updates existing view points in place: the ii-th real point with x in [xMin, xMax + dx]
        // overwrites y and z of the ii-th view point, x is kept, and no zMin/zMax clamp is
        // applied; the view list must hold at least that many points.
        int ii = 0;
        for (int i = 0; i < line.getRealPointCount(); i++) {
            Point p = line.getRealPoint(i);
            if (doc.xMin <= p.x && p.x <= doc.xMax + doc.dx) {
                Point pview = line.getViewPoint(ii++);
                pview.y = p.y;
                pview.z=p.z;
            }
        }
    }

    /**
     *
     * @param line Line
     */
    public void cutViewLineTopBottom(Line line) {
    }

    /**
     * deleteLayer
     *
     * @param x float
     * @param y float
     */
    public int deleteLayer(float x, float y) {
        doc.layerIndex = doc.findLayer(x, y);
        if (doc.layerIndex < 0) {
            return 0;
        }
        // Returns 0 when no layer is found at (x, y), otherwise 1.
        int return_type = 1;
        Line line = doc.getLayer(doc.layerIndex);
        // The id is read before deletion because afterwards the index no longer refers to this
        // line.
        int id = line.id;
         doc.deleteLayer(doc.layerIndex);
         resetCrossedLines(id);
         return return_type;
    }

    /**
     * smoothLayer
     *
     * @param x float
     * @param y float
     */
    public boolean smoothLayer(float x, float y) {
        // An object at the point takes priority over a layer; its view points are rebuilt as an
        // unclamped copy of the smoothed real points.
        Line object = doc.getObject(x, y);
        if (object != null) {
            doc.smoothObject(object);
            object.clearViewPoint();
            for (int ip = 0; ip < object.getRealPointCount(); ip++) {
                Point p = object.getRealPoint(ip);
                object.addViewPoint(p.x, p.y, p.z);
            }
            return true;
        }

        // For a layer, smoothLine changes the real points and setViewLine copies their new depths
        // into the existing view points.
        doc.layerIndex = doc.findLayer(x, y);
        if (doc.layerIndex < 0) {
            return false;
        }
        Line line = doc.getLayer(doc.layerIndex);
        doc.smoothLine(line);
        setViewLine(line);
        return true;
    }

    public void resetCrossedLines(Line line) {
    }

    private void resetCrossedLines(int id){
    }

    /**
     * @param line Line
     * @param i int
     * @return Point
     */
    private Point getRealPoint(Line line, int i) {
        Point p = null;
        for (int ip = 0; ip < line.getRealPointCount(); ip++) {
            p = line.getRealPoint(ip);
            if ( (int) (p.x - i) == 0) {
                break;
            }
        }
        return p;
    }

    /**
     * 
     * @return id
     */
    public int getUniqueID(){
//    	得到层的数目
    	int size = doc.getLayerCount();
    	// Returns the smallest id from 1 to 999 not used by any layer, scanning every layer for
    	// each candidate; e.g. ids 1, 2, 4 give 3. If all of them are taken, the loop exits with
    	// id 1000 and that is returned.
    	int id=1;
    	for(id=1;id<1000;id++){
    		boolean ok=true;
    		for(int il=0;il<size;il++){
    			Line line=doc.getLayer(il);
    			if(line.id==id){
    				ok=false;
    				break;
    			}
    		}
    		if(ok){
    			return id;
    		}    		
    	}
    	return id;  	
    }

    /**
     * Modal dialog asking for one number; ok() and cancel() hide it and leave the result in the
     * public fields value and isOK for the caller. Closing the window without a button leaves isOK
     * at its default false.
     */
    class InputVelocityDialog extends JDialog {

        private JTextField inputText;

        public float value;

        public boolean isOK;

        /**
         *
         * @param frame Frame
         */
        public InputVelocityDialog(Frame frame) {
            // true makes the dialog modal, so it blocks the frame while shown.
            super(frame, true);
            setTitle("Input");
            init();
        }

        /**
         * init
         */
        private void init() {
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            // row is post-incremented, so the label and text field share row 0 and both buttons
            // share row 1; the left insets (70 for the field, -70 and 70 for the buttons) spread
            // them inside one cell.
            int row = 0;
            JLabel label = new JLabel("Velocity :");
            // first line
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,10,0,10);
            layout.setConstraints(label, c);
            contentPane.add(label);

            inputText = new JTextField(8);
            // first line
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,70,0,10);
            layout.setConstraints(inputText, c);
            contentPane.add(inputText);

            JButton okButton = new JButton("Apply");
            // second line
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(20,-70,10,0);
             layout.setConstraints(okButton, c);
            contentPane.add(okButton);
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            };
            okButton.addActionListener(l);

            JButton cancelButton = new JButton("Cancel");
            // second line
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(20,70,10,0);
            layout.setConstraints(cancelButton, c);
            contentPane.add(cancelButton);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            };
            cancelButton.addActionListener(l);
        }

        /**
         *
         * @return float
         */
        private float getValue() {
            float value = 0;
            // Empty or non-numeric text yields 0 instead of an error, so Apply always succeeds.
            try {
                String str = inputText.getText();
                value = Float.parseFloat(str);
            } catch (Exception e) {
                value = 0;
            }
            return value;
        }

        /**
         * ok
         */
        private void ok() {
            // value is set only on Apply; hiding the dialog ends the modal wait.
            value = getValue();
            isOK = true;
            setVisible(false);
        }

        /**
         * cancel
         */
        private void cancel() {
            isOK = false;
            setVisible(false);
        }
    }

}
