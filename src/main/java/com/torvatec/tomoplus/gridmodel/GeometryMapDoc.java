/*
 * Builds well profiles and horizon marks for a GridModelView from a survey map that lists
 * projects, each with points linked to neighbouring projects. The constructor's type picks the
 * mode. Type 1 reuses cached well and point files when they are not older than the map and
 * rebuilds them otherwise, type 2 always rebuilds, and type 3 loads a well file the user picks.
 * loadProjectMap fills the shared data array, which createWell and createLayer need first; those
 * two fill wellData and points and save them as cache files, and drawWell and drawLayer hand the
 * results to the view.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.torvatec.Debug;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class GeometryMapDoc {

    /**
     * Owner for message and file dialogs.
     */
    private Frame frame;
    private GridModelView view;
    /**
     * Parsed survey map, one entry per project in file order. It stays null until loadProjectMap
     * succeeds and is reset to null when a read fails.
     */
    private projectData[] data;
    /**
     * Current well profiles, read from a cache file or built by createWell.
     */
    private WellData[] wellData;

    /**
     * Current horizon points, each holding x, depth and the source project id.
     */
    private ArrayList<Point> points;

    /**
     * All work happens in the constructor; a type other than 1, 2 or 3 leaves the document empty.
     */
    public GeometryMapDoc(Frame frame, GridModelView view, int type) {

        this.frame = frame;
        this.view = view;

        if (type == 1) {
            autoDoc();
        } else if (type == 2) {
            updateDoc();
        } else if (type == 3) {
            loadDoc();
        }
    }

    /**
     * Without a project name or a survey map nothing is shown, and unlike updateDoc no message is
     * given.
     */
    private void autoDoc() {
        if ((FileNameManager.projectName == null) || (FileNameManager.surveyMapName == null)) {
            return;
        }

        // Load or create well
        String wellName = FileNameManager.getFileName("_viewm_xline_well.dat");
        // A current cache file is drawn as it is; otherwise the map is parsed and the wells are
        // rebuilt. If the map fails to parse, the method returns here, so the layer is not
        // attempted either.
        if (loadWell(wellName)) {
            drawWell();
        } else {
            if (!loadProjectMap(FileNameManager.surveyMapName)) {
                return;
            }

            if (createWell(wellName)) {
                drawWell();
            }
        }

        // Load or create layer
        String layerName = FileNameManager.getFileName("_viewm_xline_point.dat");
        if (loadLayer(layerName)) {
            drawLayer();
        } else {
            // A non-null data means the map was already parsed for the wells, so it is not read a
            // second time.
            if ((data != null) || loadProjectMap(FileNameManager.surveyMapName)) {
                if (createLayer(layerName)) {
                    drawLayer();
                }
            }
        }
    }

    private void updateDoc() {
        if (FileNameManager.projectName == null) {
            String msg = "Warning: No project flow.";
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (FileNameManager.surveyMapName == null) {
            String msg = "Warning: No survey Map.";
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Both cache files are always rebuilt from the map, whatever files already exist.
        if (!loadProjectMap(FileNameManager.surveyMapName)) {
            return;
        }

        // Create well
        String wellName = FileNameManager.getFileName("_viewm_xline_well.dat");
        if (createWell(wellName)) {
            drawWell();
        }

        // Create layer
        String layerName = FileNameManager.getFileName("_viewm_xline_point.dat");
        if (createLayer(layerName)) {
            drawLayer();
        }
    }

    private void loadDoc() {
        // Only "*_well.dat" files are offered; cancelling gives a null name and nothing happens.
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Project xLine Data", FileDialog.LOAD, "*_well.dat");
        String name = fileDialog.getFile();
        if (name == null) {
            return;
        }

        String dir = fileDialog.getDirectory();
        if (dir == null) {
            return;
        }

        String wellName = dir + name;
        wellData = view.app.readWellData(wellName);
        if (wellData == null) {
            return;
        }

        drawWell();

        // Try to load the layer
        String layerName = wellName.replace("_well.dat", "_point.dat");
        File file = new File(layerName);
        if (file.exists()) {
            if (readLayer(layerName)) {
                drawLayer();
            }
        }
    }

    /**
     * Drops every reference, so the object cannot draw again afterwards.
     */
    public void dispose() {
        frame = null;
        view = null;
        this.data = null;
        this.wellData = null;
        this.points = null;
    }

    ///////////////////////////////////////
    // Wells
    ///////////////////////////////////////
    private boolean loadWell(String wellName) {
        // Read in the well file
        File file = new File(wellName);
        if (!file.exists()) {
            return false;
        }

        // Is well file out of date?
        File file2;
        file2 = new File(FileNameManager.surveyMapName);

        // A cache older than the survey map is rebuilt; equal times count as current. If the map
        // file is absent, lastModified returns 0, so any existing cache is kept.
        long time = file.lastModified();
        long time2 = file2.lastModified();
        if (time < time2) {
            return false;
        }

        // Re-read the well file
        wellData = view.app.readWellData(wellName);
        if (wellData == null) {
            return false;
        }

        return true;
    }

    private boolean createWell(String wellName) {
        // The current project's entry is found by exact name. Each of its points names a
        // neighbouring project by index.
        int index = -1;
        int n = data.length;

        for (int i = 0; i < n; i++) {
            if (FileNameManager.projectName.compareTo(data[i].name) == 0) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return false; // Should not happen...
        }

        // For each grid model:
        GridModelDoc doc = new GridModelDoc();
        ArrayList<WellData> list = new ArrayList<WellData>();

        n = data[index].points.size();
        for (int i = 0; i < n; i++) {
            Point p = data[index].points.get(i);
            // The "_tomo.mdl" file that getLastFileName picks for the neighbour is used. A
            // neighbour with no such file, or whose grid fails to open, is skipped silently.
            String name = FileNameManager.getLastFileName(data[p.id].name, "_tomo.mdl");

            if (name == null) {
                continue;
            }

            try {
                doc.openGrid(name);
            } catch (Exception e) {
                continue;
            }

            WellData wellData = getWell(doc, p.x, p.y, p.id);
            list.add(wellData);
        }
        // One GridModelDoc is reused for every grid and released once at the end.
        doc.dispose();

        // Save the well to a file
        n = list.size();
        wellData = new WellData[n];
        for (int i = 0; i < n; i++) {
            this.wellData[i] = list.get(i);
        }

        // Returns true even when there are no wells, in which case saveWell deletes the cache
        // file.
        saveWell(wellName, wellData);
        return true;
    }

    /**
     * x2 selects the grid column in the neighbour's model, and x1 becomes the x of every profile
     * point.
     */
    private WellData getWell(GridModelDoc doc, float x1, float x2, int id) {
        float x0 = doc.getXMin();
        float z0 = doc.getZMin();
        int nz = doc.getRows();
        int nx = doc.getColumns();

        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        float[] grid = doc.getGrid();

        // The first cell faster than air marks the top of the well
        float airVel = doc.airVelocity;

        // Column index of x2
        int ix = (int) ((x2 - x0) / dx);

        // If no cell in the column is faster than air, jj stays 0 and the whole column is used.
        int jj = 0;
        for (int j = 0; j < nz; j++) {
            if (grid[j * nx + ix] > airVel) {
                jj = j;
                break;
            }
        }

        // There are two points per cell, at its top and bottom depth with the same velocity, so
        // the profile draws as steps. For example, nz 10 and jj 3 give 14 points, the first pair
        // at z0 + 3dz and z0 + 4dz.
        int np = (nz - jj) * 2;

        WellData well = new WellData();
        well.iunit = doc.iunit;
        well.id = id;
        well.numVel = np;
        well.vels = new Point[np];

        for (int j = jj; j < nz; j++) {
            int k = (j - jj) * 2;
            float v = grid[j * nx + ix];
            float z = z0 + dz * j;
            well.vels[k] = new Point(x1, z, v);

            z += dz;
            well.vels[k + 1] = new Point(x1, z, v);
        }
        return well;
    }

    /**
     * File format: a line "count unit" using the first well's unit, then for each well a line "id
     * numVel" followed by numVel lines "x 0 depth velocity". An empty array deletes the file so a
     * stale cache is not reloaded.
     */
    private void saveWell(String fileName, WellData[] wells) {
        int size;
        size = wells.length;
        if (size == 0) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println(size + "  " + wells[0].iunit);

            for (int i = 0; i < size; i++) {
                WellData well = wells[i];

                writer.println(well.id + "  " + well.numVel);

                for (int j = 0; j < well.numVel; j++) {
                    Point p = well.vels[j];
                    writer.println(p.x + "  " + 0 + "  " + p.y + "  " + p.z);
                }
            }

            writer.flush();
            writer.close();

            stream.close();
        } catch (Exception e) {
        }
    }

    private void drawWell() {
        // The view's wells are cleared before it receives the new array.
        view.wells = null;
        view.setWellData(wellData);
    }

    ////////////////////////////////////
    // Horizons
    ////////////////////////////////////
    private boolean loadLayer(String layerName) {
        // Read in the layer file
        File file = new File(layerName);
        if (!file.exists()) {
            return false;
        }

        // Is layer file out of date?
        File file2;

        file2 = new File(FileNameManager.surveyMapName);

        // Same staleness rule as loadWell: a file older than the survey map means rebuild.
        long time = file.lastModified();
        long time2 = file2.lastModified();
        if (time < time2) {
            return false;
        }

        // Re-read the layer file
        return (readLayer(layerName));
    }

    private boolean readLayer(String layerName) {
        // points is replaced even if the read fails. Each line must read "id x y"; a blank or
        // short line throws, and the method returns false.
        points = new ArrayList<Point>();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(layerName));
            String line = null;

            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);

                int id = Integer.parseInt(tokenizer.nextToken());
                float x = Float.parseFloat(tokenizer.nextToken());
                float y = Float.parseFloat(tokenizer.nextToken());

                Point p = new Point(x, y, 0, id);
                points.add(p);
            }
            reader.close();
        } catch (Exception e) {
            Debug.closeQuietly(reader);
            return false;
        }

        return true;
    }

    private boolean createLayer(String layerName) {
        int index = -1;
        int n = data.length;

        for (int i = 0; i < n; i++) {
            if (FileNameManager.projectName.compareTo(data[i].name) == 0) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return false; // Should not happen...
        }

        // For each layer file:
        LayerDoc doc = new LayerDoc();
        // points is rebuilt from scratch on each call.
        points = new ArrayList<Point>();

        n = data[index].points.size();
        for (int i = 0; i < n; i++) {
            Point p = data[index].points.get(i);
            String name = FileNameManager.getLastFileName(data[p.id].name, ".lay");

            if (name == null) {
                continue;
            }

            try {
                doc.loadLines(name);
            } catch (Exception e) {
                continue;
            }

            // Only the first two layers are used
            int m = Math.min(2, doc.getLayerCount());

            for (int j = 0; j < m; j++) {
                Line line = doc.getLayer(j);
                // The layer is sampled at the point's y; Float.MAX_VALUE is taken as no value
                // there, and that layer is skipped for this point.
                float y = doc.getLineY(line, p.y);
                if (y == Float.MAX_VALUE) {
                    continue;
                }

                // Stored with the map x and the layer's depth, tagged with the neighbour's id.
                points.add(new Point(p.x, y, 0, p.id));
            }
        }

        // Save the layer points to a file
        saveLayer(layerName, points);

        // Returns true even when there are no points; saveLayer then deletes the cache file.
        return true;
    }

    /**
     * Writes one "id x y" line per point, the format readLayer expects; an empty list deletes the
     * file.
     */
    private void saveLayer(String fileName, ArrayList<Point> points) {
        int size;
        size = points.size();
        if (size == 0) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            for (int i = 0; i < size; i++) {
                Point p = points.get(i);
                writer.println(p.id + "  " + p.x + "  " + p.y);
            }

            writer.flush();
            writer.close();

            stream.close();
        } catch (Exception e) {
        }
    }

    private void drawLayer() {
        // Marks are drawn on the view's plot container from the shared points list.
        view.plotContainer.drawMarks(points);
    }

    ///////////////////////////////////////
    // Others
    ///////////////////////////////////////
    // Load FileNameManager.surveyMapName
    private boolean loadProjectMap(String fileName) {
        // Map format: a count n, then n lines of "number name", where name is all text after the
        // first space, trimmed. Link lines "i k x1 x2 k x1 x2 ..." follow, with i and every k
        // 1-based. For example, "2 1 100.0 50.0" adds Point(100, 50, 0, 0) to project index 1.
        boolean ok = false;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = reader.readLine();
            int n = Integer.parseInt(line);
            data = new projectData[n];

            for (int i = 0; i < n; i++) {
                line = reader.readLine().trim();

                char ch = line.charAt(0);
                // A name line that does not start with a digit marks the older map format; the
                // user is warned and the method returns false.
                if (!Character.isDigit(ch)) {   // old format
                    reader.close();

                    String msg = "Warning: The project map file is out of date.\n" + fileName;
                    JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                    return false;
                }

                int p = line.indexOf(" ");
                line = line.substring(p + 1, line.length());
                line = line.trim();

                data[i] = new projectData(line);
                // The read succeeds only if some listed name equals the current project name
                // exactly.
                if (FileNameManager.projectName.compareTo(line) == 0) {
                    ok = true;
                }
            }

            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);

                int index = Integer.parseInt(tokenizer.nextToken()) - 1;
                while (tokenizer.hasMoreTokens()) {
                    int k = Integer.parseInt(tokenizer.nextToken()) - 1;
                    float x1 = Float.parseFloat(tokenizer.nextToken());
                    float x2 = Float.parseFloat(tokenizer.nextToken());
                    Point p = new Point(x1, x2, 0, k);
                    data[index].add(p);
                }
            }
            reader.close();
        } catch (Exception e) {
            Debug.closeQuietly(reader);
            data = null;

            String msg = "Error to read file.\n" + fileName;
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!ok) {
            data = null;

            String msg = "Error this project is not in the project-map file.\n" + fileName;
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * One map entry: a project name and its links, each Point holding x1, x2 and, in id, the
     * 0-based index of the linked project.
     */
    private class projectData {

        String name;
        ArrayList<Point> points;

        public projectData(String name) {
            this.name = name;
            points = new ArrayList<Point>();
        }

        public void add(Point p) {
            points.add(p);
        }
    }

}//class
