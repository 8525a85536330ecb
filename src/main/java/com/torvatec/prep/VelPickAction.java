/*
 * Turns mouse and key events on a picking layer into velocity–time picks for the gather currently
 * shown, keeping the picks list in step with the marks drawn on actionView. The picks are stored
 * in a binary file: a 100-byte header whose first int is the record count, followed by 820-byte
 * records (gather id, x, y, z, pair count, then 100 slots of time-in-ms and velocity). init loads
 * the current gather's record. A mouse release after dragging a pick, or after a right click,
 * rewrites the record and redraws the line. A right double click clears the picks and deletes the
 * record, and Backspace drops the last pick.
 */
package com.torvatec.prep;

import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * decide how to deal with the mouse movement
 *
 */
public class VelPickAction implements MouseListener, MouseMotionListener, KeyListener {
    // Data Viewer for View scale and layer
    WPColorPanel parentview;
    /**
     * Path of the pick file; init reads it, and saveVelp and removePicks rewrite it.
     */
    String outputName = "";

    // Top View to draw Layer
    WPickingView actionView;

    // Data store
    ArrayList<float[]> picks = new ArrayList<float[]>();

    // Picking index on PickingView
    int selectedIndex = -1;

    // Constructor
    public VelPickAction(WPColorPanel view, String output) {
        // The fields must be set before init runs, because it reads outputName, parentview and
        // actionView.
        parentview = view;
        outputName = output;
        actionView = view.getPrepPickingLayer();
        // Keys are taken from the picking layer, and mousePressed gives that layer focus so
        // Backspace reaches keyPressed.
        actionView.addKeyListener(this);
        init();
    }

    /**
     * Scans the records in file order and loads the first one whose id matches the gather. Each
     * stored velocity becomes a layer x index via (vel - startX) / stepX, and each time is
     * converted from ms to seconds. For example, velocity 2000 with startX 1500 and stepX 10 gives
     * x = 50, and 400 ms gives 0.4.
     */
    private void init() {
        try {
            if (new File(outputName).exists()) {
                int totalShots = 0;
                RandomAccessFile velp = new RandomAccessFile(outputName, "rw");
                byte[] header = new byte[100];
                velp.read(header);
                totalShots = ByteUtil.getInt(header, 0);
                int cmpid = parentview.getPrepView().gatherID;
                for (int j = 0; j < totalShots; j++) {
                    // Record size: a 20-byte head (id, x, y, z, pair count) plus 100 pairs of 8
                    // bytes each, i.e. 820 bytes.
                    byte[] buffer = new byte[20 + 100 * 8];
                    velp.read(buffer);
                    int cid = ByteUtil.getInt(buffer, 0);
                    if (cmpid != cid) continue;
                    int pair = ByteUtil.getInt(buffer, 16);
                    for (int k = 0; k < pair; k++) {
                        float vel = ByteUtil.getFloat(buffer, 20 + k * 8 + 4); // Velocity
                        vel = (vel - actionView.getStartX()) / actionView.getStepX();
                        float time = ByteUtil.getFloat(buffer, 20 + k * 8) / 1000.0f;
                        picks.add(new float[] { vel, time });
                        actionView.addMark(vel, time);
                    }
                    // Stops after the first matching record, so any later duplicate of the same id
                    // is ignored.
                    break;
                }
                velp.close();
            }
        } catch (IOException e) {
            // An I/O error is only logged; any picks read before it stay in the list and on the
            // layer.
            Debug.printStackTrace(e);
        }
    }

    public void mouseClicked(MouseEvent me) {
        // Capping the list at 100 matches the 100 pair slots in a record, so saveVelp never writes
        // past the end of its buffer.
        if (SwingUtilities.isLeftMouseButton(me) && picks.size() < 100) {
            Point2D.Double model = parentview.getSeismicView().screenToModel(me.getX(), me.getY());
            float vel = (float) model.x;
            // Times are stored relative to the layer's start Y; mousePressed adds startY back
            // before mapping a pick to the screen.
            float time = (float) model.y - actionView.getStartY();
            // Add pair: velocity & time
            picks.add(new float[] { vel, time });
            actionView.addMark(vel, time);
        } else if (SwingUtilities.isRightMouseButton(me) && me.getClickCount() == 2) {
            // Remove marks
            picks.clear();
            // The list, the marks and the file record are all cleared together, so the three stay
            // consistent.
            actionView.clearAll();
            removePicks();
        }
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        // Press coordinates are shifted by the view position and compared against each pick's
        // screen point. A pick counts as hit when it lies strictly within 5 pixels on both axes,
        // and the first hit in list order wins.
        Point p = actionView.getViewPosition();
        int mx = me.getX() + p.x;
        int my = me.getY() + p.y;
        // Reset on every press, so a press away from any mark leaves nothing selected and a
        // following drag does nothing.
        selectedIndex = -1;
        for (int i = 0; i < picks.size(); i++) {
            float[] tv = picks.get(i);
            Point2D ms = getModel2Screen(tv[0], tv[1] + actionView.getStartY());
            if (ms.getX() > mx - 5 && ms.getX() < mx + 5 &&
                    ms.getY() > my - 5 && ms.getY() < my + 5) {
                selectedIndex = i;
                break;
            }
        }
        actionView.requestFocus();
    }

    public void mouseReleased(MouseEvent me) {
        // A release after a pick was selected saves the moved pick. A right-button release saves
        // as well, even with nothing selected.
        if (selectedIndex > -1) {
            selectedIndex = -1;
            saveVelp();
        } else if (SwingUtilities.isRightMouseButton(me)) {
            saveVelp();
        }
    }

    /**
     * Builds the displayed polyline from the picks in list order, without sorting, and adds two
     * extra points. The first is at time 0 below the first pick's x; the last repeats the last
     * pick's x at twice its time. For example, picks (50, 0.4) and (60, 0.8) give x = 50, 50, 60,
     * 60 and y = 0, 0.4, 0.8, 1.6.
     */
    private void drawLine() {
        int size = picks.size();
        if (size == 0) return;
        double[] xp = new double[size + 2];
        double[] yp = new double[size + 2];
        for (int i = 0; i < size; i++) {
            float[] timef = picks.get(i);
            xp[i + 1] = timef[0];
            yp[i + 1] = timef[1]; // s
        }
        xp[0] = xp[1];
        yp[0] = 0;
        xp[size + 1] = xp[size];
        yp[size + 1] = 2.0 * yp[size];

        // The old line is removed first, so only one line is shown at a time.
        actionView.removeLine();
        actionView.addLine(xp, yp);
    }

    public void mouseDragged(MouseEvent me) {
        // Only a pick hit in mousePressed is moved. Its mark moves live, but the file is written
        // on release.
        if (selectedIndex >= 0) { // Is a pick being moved?
            Point2D.Double model = parentview.getSeismicView().screenToModel(me.getX(), me.getY());
            float vel = (float) model.x;
            float time = (float) model.y - actionView.getStartY();
            // Replace pair: velocity & time
            picks.set(selectedIndex, new float[] { vel, time });
            actionView.moveMark(selectedIndex, vel, time);
        }
    }

    public void mouseMoved(MouseEvent me) {
    }

    /**
     * Maps a model point to screen pixels with the seismic view's transformation, the reverse of
     * screenToModel.
     */
    private Point2D getModel2Screen(float x, float y) {
        Point2D output = new Point2D.Float();
        parentview.getSeismicView().getTransformation().transform(new Point2D.Float(x, y), output);
        return output;
    }

    /**
     * Writes the current picks as this gather's record: it overwrites the record in place if the
     * id already exists, or appends a new one and raises the header count. Each pair is stored as
     * time in ms followed by velocity rebuilt from the x index as x * stepX + startX, and unused
     * slots are zeroed.
     */
    private void saveVelp() {
        int size = picks.size();
        String fname = outputName;

        // Add New Pair in File
        try {
            // Gather ID
            int cmpid = parentview.getPrepView().gatherID;
            float cmpx = parentview.getPrepView().gatherX;
            // An infinite gather X stops the save with a message before the file is opened, so
            // nothing is written.
            if (Float.isInfinite(cmpx)) {
                JOptionPane.showMessageDialog(parentview, "Gather X is infinite, please check map file");
                return;
            }
            float cmpy = parentview.getPrepView().gatherY;
            float cmpz = parentview.getPrepView().gatherZ;

            // When the file does not exist yet, the header stays all zeros, so the count starts at
            // 0 and the first record is appended at offset 100.
            boolean hasvelp = new File(fname).exists();
            boolean contains = false;
            int totalShots = 0;
            RandomAccessFile velp = new RandomAccessFile(fname, "rw");
            try {
            byte[] header = new byte[100];
            if (hasvelp) {
                velp.read(header);
                totalShots = ByteUtil.getInt(header, 0);
                for (int j = 0; j < totalShots; j++) {
                    byte[] buffer = new byte[20 + 100 * 8];
                    velp.read(buffer);
                    int cid = ByteUtil.getInt(buffer, 0);
                    Debug.printMessage("Id in File " + cid + " New Id " + cmpid);
                    if (cmpid == cid) {
                        contains = true;
                        ByteUtil.putInt(cmpid, buffer, 0);
                        ByteUtil.putFloat(cmpx, buffer, 4);
                        ByteUtil.putFloat(cmpy, buffer, 8);
                        ByteUtil.putFloat(cmpz, buffer, 12);
                        ByteUtil.putInt(size, buffer, 16);
                        for (int i = 0; i < size; i++) {
                            float[] timef = picks.get(i);
                            // Seconds back to milliseconds, e.g. 0.5 s is stored as 500.
                            ByteUtil.putFloat(timef[1] * 1000f, buffer, 20 + i * 8); // ms
                            ByteUtil.putFloat(timef[0] * actionView.getStepX() + actionView.getStartX(), buffer,
                                    20 + i * 8 + 4);
                        }
                        // Zeroing the remaining slots clears pairs left over from an earlier,
                        // longer record for the same gather.
                        for (int i = size; i < 100; i++) {
                            ByteUtil.putFloat(0, buffer, 20 + i * 8);
                            ByteUtil.putFloat(0, buffer, 20 + i * 8 + 4);
                        }
                        // The read above already moved past this record, so the pointer is moved
                        // back to its start before overwriting it.
                        velp.seek(100 + j * (20 + 100 * 8));
                        velp.write(buffer, 0, 20 + 100 * 8);
                        break;
                    }
                }
            }
            if (!contains) {
                totalShots++;
                ByteUtil.putInt(totalShots, header, 0);
                ByteUtil.putInt(100, header, 4);
                velp.seek(0);
                velp.write(header);
                // The new record goes after the existing ones: with the count raised to 3, it
                // starts at 100 + 2 * 820 = 1740.
                velp.seek(100 + (totalShots - 1) * (20 + 100 * 8));
                byte[] buffer = new byte[20 + 100 * 8];
                ByteUtil.putInt(cmpid, buffer, 0);
                ByteUtil.putFloat(cmpx, buffer, 4);
                ByteUtil.putFloat(cmpy, buffer, 8);
                ByteUtil.putFloat(cmpz, buffer, 12);
                ByteUtil.putInt(size, buffer, 16);
                for (int i = 0; i < size; i++) {
                    float[] timef = picks.get(i);
                    float freq = timef[0] * actionView.getStepX() + actionView.getStartX();
                    ByteUtil.putFloat(timef[1] * 1000f, buffer, 20 + i * 8); // ms
                    ByteUtil.putFloat(freq, buffer, 20 + i * 8 + 4);
                }
                for (int i = size; i < 100; i++) {
                    ByteUtil.putFloat(0, buffer, 20 + i * 8);
                    ByteUtil.putFloat(0, buffer, 20 + i * 8 + 4);
                }
                velp.write(buffer, 0, 20 + 100 * 8);
            }
            Debug.printMessage("Save file as " + fname + " file length=" + velp.length());
            } finally {
                velp.close();
            }
            // The line is redrawn only after a save that raised no exception.
            drawLine();
        } catch (FileNotFoundException ie) {
            System.err.println("File name is not right:\n" + fname);
        } catch (IOException e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Deletes this gather's record by copying the last record into its slot, decrementing the
     * count and cutting 820 bytes from the end of the file. With three records, removing index 0
     * copies record 2 into slot 0 and shrinks the file from 2560 to 1740 bytes.
     */
    private void removePicks() {
        String fname = outputName;
        boolean hasvelp = new File(fname).exists();
        if (!hasvelp) return;

        // Remove the gather's record from the file
        try {
            // Gather ID
            int cmpid = parentview.getPrepView().gatherID;
            boolean contains = false;
            int totalShots = 0;
            RandomAccessFile velp = new RandomAccessFile(fname, "rw");
            long totalLength = velp.length();
            byte[] header = new byte[100];
            velp.read(header);
            totalShots = ByteUtil.getInt(header, 0);
            for (int j = 0; j < totalShots; j++) {
                byte[] buffer = new byte[20 + 100 * 8];
                velp.read(buffer);
                int cid = ByteUtil.getInt(buffer, 0);
                Debug.printMessage("Id in File " + cid + " New Id " + cmpid);
                if (cmpid == cid) {
                    contains = true;
                    // Move the last record into the removed slot
                    if (j < totalShots - 1) {
                        velp.seek(100 + (totalShots - 1) * (20 + 100 * 8));
                        velp.read(buffer);
                        velp.seek(100 + j * (20 + 100 * 8));
                        velp.write(buffer, 0, 20 + 100 * 8);
                    }
                }
            }
            if (contains) {
                velp.seek(0);
                velp.writeInt(totalShots - 1);
                velp.setLength(totalLength - (20 + 100 * 8));
            }
            Debug.printMessage("Save file as " + fname + " file length=" + velp.length());
            velp.close();
            // Once the last record is removed, the file is deleted after being closed.
            if (contains && totalShots - 1 == 0) {
                new File(fname).delete();
            }
        } catch (FileNotFoundException ie) {
            System.err.println("File name is not right:\n" + fname);
        } catch (IOException e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Backspace removes the last pick only if the layer reports that a mark was removed, which
     * keeps the list and the marks aligned. The file keeps the old record until the next save.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            int index = picks.size();
            if (actionView.removeLastMark()) {
                picks.remove(index - 1);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
