/*
 * A modal Swing dialog collects, for each well, an ASCII file name, a count of header lines and
 * the 1-based columns holding x, z and velocity. It pages through these entries with previous,
 * next and remove buttons, and keeps the entry list in memory and in a parameter file. On Apply it
 * validates and stores the current page, saves the whole list to the default parameter file, reads
 * every well file into a list of points and resamples each well in depth at step dz by linear
 * interpolation between neighbouring points. The resampled list goes to listeners as the new value
 * of the "UpdateWellVelocity" property. runWelllog does the same load, read, resample and notify
 * steps from a given parameter file without showing the dialog.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * dialog to import well velocity data from ASCII files and interpolate
 * the discrete points on each well onto a regular grid.
 *
 */
public class ImportWelllogFileDialog extends JDialog {

    //if 1: use 1st file, if n: go to next file
    private JLabel indexLabel;

    /**
     * 1-based position of the page shown in the entry list; it stays between 1 and list.size() +
     * 1, where list.size() + 1 is a blank page for adding a new well.
     */
    private int index = 1;

    //current ascii file name
    public String filename;

    //num of head lines
    private int headLine = 0;

    //index of column for x (starting with 1)
    private int xCol = 1;

    //index of column for y (starting with 1)
    private int yCol = 1;

    //index of column for z (starting with 1)
    private int zCol = 2;

    //index of column for v (starting with 1)
    private int vCol = 3;

    //the ASCII file name
    private JTextField asciiFileFile;

    //the loading button
    private JButton asciiFileBtn;

    //input for header line of ascii file
    private JTextField lineTextField;

    //input for index of x column
    private JTextField xColTextField;

    //input for index of y column
    private JTextField yColTextField;

    //input for index of z column
    private JTextField zColTextField;

    //input for index of v column
    private JTextField vColTextField;

    //list of well data to be interpolated
    private ArrayList list;

    /**
     * Depth step for gridData, set by the constructor or by runWelllog before any resampling; each
     * new sample depth is this far below the previous one.
     */
    private float dz;

    /**
     * default constructor.
     */
    public ImportWelllogFileDialog() {
    }

    /**
     * constructor.
     *@param parent parent frame.
     */
    public ImportWelllogFileDialog(Frame parent, float dz) {
        // The true flag makes the dialog modal, so input to the parent frame is blocked while it
        // is shown.
        super(parent, true);
        setTitle("Input Well");

        setResizable(false);

        // init must run before updateInput because updateInput writes into the text fields and
        // index label that init creates, and loadInputData must run before it too because
        // updateInput reads the list that loadInputData builds.
        init();
        addMenuBar();
        // A null name loads the default parameter file, so the entries stored by the last Apply
        // reappear.
        loadInputData(null);

        updateInput();
        this.dz = dz;

        // Closing the window goes through close, so the dialog is hidden and disposed.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);
    }

    /**
     * create MenuBar.
     */
    private void addMenuBar() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);
        JMenu menu = null;
        menu = new JMenu("File");
        mb.add(menu);

        JMenuItem loadItem = new JMenuItem("Load Parameters");
        JMenuItem saveItem = new JMenuItem("Save Parameters");
        JMenuItem exitItem = new JMenuItem("Exit");

        menu.add(loadItem);
        menu.add(saveItem);
        menu.addSeparator();
        menu.add(exitItem);

        //now add listeners
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadFile();
            }

        };
        loadItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveFile();
            }

        };
        saveItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }

        };
        exitItem.addActionListener(l);
    }

    /** init all components. */
    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        ActionListener l = null;
        int row = 0;
        // All controls sit in grid column 0 and rows come from row; controls that share a row are
        // spread across only by their left insets, so the prev, next and remove buttons and the
        // index label share one cell at offsets 10, 55, 100 and 180.
        JButton prevBtn = new JButton("<");
        prevBtn.setToolTipText("Previous File");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(prevBtn, c);
        contentPane.add(prevBtn);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                prevAsciiFile();
            }

        };
        prevBtn.addActionListener(l);

        JButton nextBtn = new JButton(">");
        nextBtn.setToolTipText("Next File");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 55, 0, 10);
        layout.setConstraints(nextBtn, c);
        contentPane.add(nextBtn);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextAsciiFile();
            }

        };
        nextBtn.addActionListener(l);

        JButton deleteBtn = new JButton("X");
        deleteBtn.setToolTipText("Remove File");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 100, 0, 10);
        layout.setConstraints(deleteBtn, c);
        contentPane.add(deleteBtn);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteAsciiFile();
            }

        };
        deleteBtn.addActionListener(l);

        indexLabel = new JLabel("" + index);
        c.gridx = 0;
        // row is advanced only on the last control of a row, so the three buttons placed before
        // the label share row 0 with it.
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 180, 0, 10);
        layout.setConstraints(indexLabel, c);
        contentPane.add(indexLabel);
        int dd = 0;

        // dd adds 50 pixels to the offsets of the Browse button and the header field unless
        // FileNameManager.osName equals "window", ignoring case.
        if (FileNameManager.osName.compareToIgnoreCase("window") != 0) {
            dd = 50;
        }

        JLabel label = new JLabel("Input Well Data File (ASCII) :");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // Holds the well file path that getParameters reads; Browse only fills it in.
        asciiFileFile = new JTextField(16);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(asciiFileFile, c);
        contentPane.add(asciiFileFile);

        asciiFileBtn = new JButton("Browse");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 150 + dd, 0, 10);
        layout.setConstraints(asciiFileBtn, c);
        contentPane.add(asciiFileBtn);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getAsciiFile();
            }

        };
        asciiFileBtn.addActionListener(l);

        // The header-count field is offset from the panel's left edge by 130 plus dd pixels.
        TextInputPanel textPanel = new TextInputPanel(
        		"Number of Header Lines: ", 8, 130 + dd);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(20, 10, 0, 10);

        layout.setConstraints(textPanel, c);
        contentPane.add(textPanel);
        lineTextField = textPanel.getTextField();

        Font font = new Font("Times", Font.BOLD, 12);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(new EtchedBorder(),
                "Column Index in the File", TitledBorder.LEADING,
                TitledBorder.DEFAULT_JUSTIFICATION, font, Color.darkGray));

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(panel, c);
        contentPane.add(panel);

        // Only the x, z and v columns get fields; yCol has no input here.
        textPanel = new TextInputPanel("X Column : ", 8, 80);
        panel.add(textPanel);
        xColTextField = textPanel.getTextField();

        textPanel = new TextInputPanel("Z Column : ", 8, 80);
        panel.add(textPanel);
        zColTextField = textPanel.getTextField();

        textPanel = new TextInputPanel("V Column : ", 8, 80);
        panel.add(textPanel);
        vColTextField = textPanel.getTextField();

        // Apply and Close share the last row, both centered, with left insets of -80 and 80 that
        // place them on either side of the center.
        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -80, 10, 0);
        layout.setConstraints(okButton, c);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }

        };
        okButton.addActionListener(l);
        contentPane.add(okButton);

        JButton closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 80, 10, 0);

        layout.setConstraints(closeButton, c);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }

        };
        closeButton.addActionListener(l);

        contentPane.add(closeButton);
    }

    /** move to prev ascii file. */
    private void prevAsciiFile() {
        // Going back from the first page does nothing.
        if (index == 1) {
            return;
        }

        // If the page does not validate, the index still moves back and the edits are dropped
        // without a message; otherwise the page is stored first.
        String msg = getParameters();

        if (msg != null) {

            index--;
            updateInput();

            return;
        }

        updateData();
        index--;
        updateInput();
    }

    /** move to next ascii file. */
    private void nextAsciiFile() {
        // Moving forward needs a valid page, which is stored before index grows; from the blank
        // page n+1 this appends entry n+1 and moves to the new blank page n+2.
        String msg = getParameters();

        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        updateData();
        index++;
        updateInput();
    }

    /** delete ascii file. */
    private void deleteAsciiFile() {
        // On a stored entry, the entry is removed and index is kept, so the following entry slides
        // into view, or the blank page if the last entry was removed; on the blank page only the
        // fields are cleared.
        int n = list.size();

        if (index <= n) {
            list.remove(index - 1);
            updateInput();

            return;
        }

        asciiFileFile.setText("");
        lineTextField.setText("");
        xColTextField.setText("");
        zColTextField.setText("");
        vColTextField.setText("");
    }

    /** save input data to well list. */
    private void updateData() {
        // Copies the values last parsed by getParameters, so getParameters must succeed first;
        // index > n can only mean the blank page n+1, so the new entry is appended at exactly that
        // position.
        int n = list.size();

        if (index > n) {
            WellData data = new WellData();
            data.filename = filename;
            data.headLine = headLine;
            data.xCol = xCol;
            data.zCol = zCol;
            data.vCol = vCol;
            list.add(data);
        } else {
            WellData data = (WellData) list.get(index - 1);
            data.filename = filename;
            data.headLine = headLine;
            data.xCol = xCol;
            data.zCol = zCol;
            data.vCol = vCol;
        }
    }

    /** update input. */
    private void updateInput() {
        indexLabel.setText("" + index);

        int n = list.size();

        // The blank page shows an empty file name but keeps the header and column values last
        // parsed, or the initial 0, 1, 2 and 3, so wells with the same layout need only a new
        // file.
        if (index > n) {
            asciiFileFile.setText("");
            lineTextField.setText("" + headLine);
            xColTextField.setText("" + xCol);
            zColTextField.setText("" + zCol);
            vColTextField.setText("" + vCol);
        } else {
            WellData data = (WellData) list.get(index - 1);
            asciiFileFile.setText(data.filename);
            lineTextField.setText("" + data.headLine);
            xColTextField.setText("" + data.xCol);
            zColTextField.setText("" + data.zCol);
            vColTextField.setText("" + data.vCol);
        }
    }

    /** fire property change. */
    private void ok() {
        // A validation failure stops Apply before the list, the parameter file or the listeners
        // are touched.
        String msg = getParameters();

        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        updateData();
        // A null name writes the default parameter file, which the constructor reads the next time
        // the dialog opens.
        saveInputData(null);

        // A read failure has already been shown by loadData, which returns null, so nothing is
        // fired.
        ArrayList data = loadData();

        if (data == null) {
            return;
        }

        // gridData replaces each well's points in place, so the fired list holds the resampled
        // wells.
        gridData(data);

        String name = "UpdateWellVelocity";
        Object old_val = null;
        Object new_val = data;
        // With a null old value the event always reaches listeners; the dialog stays open for more
        // edits.
        firePropertyChange(name, old_val, new_val);
    }

    /** Close this dialog. */
    private void close() {
        setVisible(false);
        dispose();
    }

    /** choose ascii file. */
    private void getAsciiFile() {
        // The chosen path is only copied into the text field and is checked and stored later by
        // getParameters and updateData; cancelling gives a null or empty name and leaves the field
        // unchanged.
        TomoFileDialog fileDialog = new TomoFileDialog(this,
                "Load Well Data File", FileDialog.LOAD, "*.*");
        String fileName = fileDialog.getFileName();

        if ((fileName == null) || (fileName.length() < 1)) {
            return;
        }

        asciiFileFile.setText(fileName);
    }

    /**
     * update and check input data.
     *@return error message  if any, otherwise null.
     */
    private String getParameters() {
        String msg = null;

        try {
            // msg is set before each step, so a NumberFormatException from parseInt, caught below,
            // returns the message for the field being parsed: "abc" in the z field gives "Error:
            // zCol is invalid"; values parsed before the failure keep their new values.
            msg = "Error: file name is invalid";
            filename = asciiFileFile.getText();

            // A blank or whitespace-only path fails; whether the file exists is not checked here.
            if ((filename == null) || (filename.trim().length() == 0)) {
                return msg;
            }

            msg = "Error: Num of Header Lines is invalid";
            headLine = Integer.parseInt(lineTextField.getText());

            if (headLine < 0) {
                return msg;
            }

            msg = "Error: xCol is invalid";
            xCol = Integer.parseInt(xColTextField.getText());

            if (xCol <= 0) {
                return msg;
            }

            msg = "Error: zCol is invalid";
            zCol = Integer.parseInt(zColTextField.getText());

            if (zCol <= 0) {
                return msg;
            }

            msg = "Error: vCol is invalid";
            vCol = Integer.parseInt(vColTextField.getText());

            if (vCol <= 0) {
                return msg;
            }

            // Reaching this point means every value passed, so null reports success.
            msg = null;
        } catch (Exception e) {
        }

        return msg;
    }

    /** load well data. */
    private ArrayList loadData() {
        // Each parameter entry becomes one WellVelocityData, in list order.
        ArrayList wList = new ArrayList();
        WellData data = null;
        BufferedReader reader = null;
        String line = null;
        float x = 0;
        float z = 0;
        float v = 0;
        int n = list.size();
        int i, j;

        try {
            for (i = 0; i < n; i++) {
                WellVelocityData well = new WellVelocityData();
                data = (WellData) list.get(i);

                // max is the highest column needed, so tokens past it are never read; with columns
                // 1, 2 and 3, the line "100 250 1800 9" gives x 100, z 250 and v 1800.
                int max = Math.max(data.xCol, data.zCol);
                max = Math.max(max, data.vCol);

                reader = new BufferedReader(new FileReader(
                            data.filename));

                // Header lines are read and discarded; the count comes from the entry.
                for (j = 0; j < data.headLine; j++) {
                    line = reader.readLine();
                }

                while ((line = reader.readLine()) != null) {
                    StringTokenizer tokenizer = new StringTokenizer(line);

                    // Lines with fewer tokens than max, blank lines included, are skipped.
                    if (tokenizer.countTokens() < max) {
                        continue;
                    }

                    for (j = 1; j <= max; j++) {
                        String token = tokenizer.nextToken();

                        if (j == data.xCol) {
                            // A non-number in a needed column throws NumberFormatException, which
                            // ends the whole load at the catch below.
                            x = Float.parseFloat(token);
                        } else if (j == data.zCol) {
                            z = Float.parseFloat(token);
                        } else if (j == data.vCol) {
                            v = Float.parseFloat(token);
                        }
                    }

                    // Points keep their file order; gridData pairs consecutive points in this
                    // order, so depth is expected to increase down the file.
                    well.points.add(new Point(x, 0f, z, v));

                    // The well's x and z extents are widened point by point as lines are read.
                    if (well.xmin > x) {
                        well.xmin = x;
                    }

                    if (well.xmax < x) {
                        well.xmax = x;
                    }

                    if (well.zmin > z) {
                        well.zmin = z;
                    }

                    if (well.zmax < z) {
                        well.zmax = z;
                    }
                }

                reader.close();

                wList.add(well);
            }

            //end of for (i=0; i<n; i++)
            return wList;
        } catch (Exception e) {
            // One failing well stops the load of every well: the partial list is dropped, the
            // message names that well's file, and null tells the caller to stop.
            Debug.printStackTrace(e);
            try { if (reader != null) reader.close(); } catch (Exception ex) { }
            JOptionPane.showMessageDialog(this,
                    "Error: To load well file.\n" + data.filename + "\n" +
                    e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        return null;
    }

    /**
     * load data from disk.
     *@param filename data file name.
     */
    private void loadInputData(String filename) {
        // The list is replaced first, so a missing, unreadable or directory path leaves an empty
        // list, and a parse error partway through keeps the entries read before it.
        list = new ArrayList();

        if (filename == null) {
            // The default path comes from FileNameManager; a null result means nothing is loaded.
            filename = FileNameManager.getFileName("_velmod_ImportWelllog.parm");
        }

        if (filename == null) {
            return;
        }

        File file = new File(filename);

        if (!file.exists() || !file.canRead() || file.isDirectory()) {
            return;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // The first line holds the entry count, followed by two lines per entry: the well file
            // path, then the header count and the x, z and v columns separated by whitespace; a
            // missing line makes readLine return null, and the trim or the tokenizer then throws,
            // which ends loading.
            String line = reader.readLine().trim();
            int n = Integer.parseInt(line);
            int i;

            for (i = 0; i < n; i++) {
                WellData data = new WellData();
                line = reader.readLine();
                data.filename = line.trim();
                line = reader.readLine();

                StringTokenizer tokenizer = new StringTokenizer(line);
                data.headLine = Integer.parseInt(tokenizer.nextToken());
                data.xCol = Integer.parseInt(tokenizer.nextToken());
                data.zCol = Integer.parseInt(tokenizer.nextToken());
                data.vCol = Integer.parseInt(tokenizer.nextToken());
                list.add(data);
            }

            reader.close();
        } catch (Exception e) {
            try { if (reader != null) reader.close(); } catch (Exception ex) { }
        }
    }

    /**
     * save data to disk.
     *@param filename data file name.
     */
    private void saveInputData(String filename) {
        if (filename == null) {
            filename = FileNameManager.getFileName("_velmod_ImportWelllog.parm");
        }

        if (filename == null) {
            return;
        }

        try {
            // Any exception while writing, such as an unwritable path, is shown in an error dialog
            // that names the file.
            FileOutputStream stream = new FileOutputStream(filename);
            PrintWriter writer = new PrintWriter(stream);

            int n = list.size();
            writer.println(n);

            int i;

            for (i = 0; i < n; i++) {
                WellData data = (WellData) list.get(i);
                writer.println(data.filename);
                // Writes the same layout that loadInputData reads. yCol is not stored.
                writer.println(data.headLine + "  " + data.xCol + "  " +
                    data.zCol + "  " + data.vCol);
            }

            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Error: To save parameter file.\n" + filename + "\n" +
                    e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * grid well data.
     *@param wList list of well discrete data point.
     */
    private void gridData(ArrayList wList) {
        WellVelocityData well;
        int n = wList.size();
        int np, i, j, m;
        float z1, z2, z, v;
        float x;
        Point p1, p2, p;

        // Each well is sampled at depths z1 + m*dz from its first point's z until the depth passes
        // its last point's z, and each sample takes x and v linearly between the consecutive pair
        // that brackets it: points (z 0, v 1500) and (z 10, v 2500) with dz 4 give samples at z 0,
        // 4 and 8 with v 1500, 1900 and 2300, and z 12 passes 10 and stops.
        for (i = 0; i < n; i++) {
            well = (WellVelocityData) wList.get(i);
            np = well.points.size();

            // A well with no points is left as it is, with no samples.
            if (np == 0) {
                continue;
            }

            // The first and last points set the depth range.
            p1 = (Point) well.points.get(0);
            p2 = (Point) well.points.get(np - 1);
            z1 = p1.z;
            z2 = p2.z;

            ArrayList griddata = new ArrayList();
            m = 0;

            // jj remembers the pair used for the last sample, so the next search starts there
            // instead of at the first pair; a sample that no pair brackets is left out rather than
            // extrapolated.
            int jj = 1;
            loop: while (true) {
                z = z1 + (m++) * dz;

                if (z > z2) {
                    break;
                }

                for (j = jj; j < np; j++) {
                    p1 = (Point) well.points.get(j - 1);
                    p2 = (Point) well.points.get(j);

                    if ((p1.z <= z) && (z <= p2.z)) {
                        // The same ratio (z - p1.z) / (p2.z - p1.z) is applied to x and to v; z 4
                        // between depths 0 and 10 gives 0.4 of the way.
                        x = p1.x + ((z - p1.z) * (p2.x - p1.x) / (p2.z - p1.z));
                        v = p1.v + ((z - p1.z) * (p2.v - p1.v) / (p2.z - p1.z));
                        p = new Point(x, 0f, z, v);
                        griddata.add(p);
                        jj = j;

                        break;
                    }
                }
            }

            // The original points are replaced by the samples, so the caller's list changes in
            // place.
            well.points = griddata;
        }
    }

    //---------------------------------------------------------------------
    private class WellData {
        /**
         * One parameter entry per well: file path, header line count and 1-based column indices.
         */
        String filename;
        int headLine;
        int xCol;
        /**
         * yCol is neither filled in nor saved by this dialog.
         */
        int yCol;
        int zCol;
        int vCol;
    }

    //----------------------------------------------------------
    private class TextInputPanel extends JPanel {
        private JTextField inputText;

        /**
         * Uses a default field offset of 30 pixels.
         */
        public TextInputPanel(String labelText, int size) {
            this(labelText, size, 30);
        }

        /**
         * Label and field share cell (0,0), and the field's left inset of location pixels places
         * it right of the label, so fields built with the same offset line up; the field's minimum
         * size is 100 by 30.
         */
        public TextInputPanel(String labelText, int size, int location) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            setLayout(layout);

            JLabel label = new JLabel(labelText);
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);

            layout.setConstraints(label, c);
            add(label);

            inputText = new JTextField(size);
            inputText.setMinimumSize(new Dimension(100, 30));
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, location, 0, 10);

            layout.setConstraints(inputText, c);
            add(inputText);
        }

        public JTextField getTextField() {
            return inputText;
        }
    }

    /**
     * run importing well data.
     *@param fileName data file name.
     *@param dz grid z interval.
     */
    public void runWelllog(String fileName, float dz) {
        // Works without showing the dialog and with the no-argument constructor, since
        // loadInputData creates the list and only error messages use Swing; dz must be set before
        // gridData runs.
        this.dz = dz;
        // A null fileName falls back to the default parameter file.
        loadInputData(fileName);

        ArrayList data = loadData();

        if (data == null) {
            return;
        }

        gridData(data);

        String name = "UpdateWellVelocity";
        Object old_val = null;
        Object new_val = data;
        firePropertyChange(name, old_val, new_val);

        // After listeners are notified, the dialog releases its window resources.
        dispose();
    }

    /** load import welllog parameters from file. */
    private void loadFile() {
        TomoFileDialog fileDialog = new TomoFileDialog(this,
                "Load Well Parameters", FileDialog.LOAD,
                "*ImportWelllog*.parm");
        String fileName = fileDialog.getFileName();

        if ((fileName == null) || (fileName.length() < 1)) {
            return;
        }

        // This replaces the whole list but keeps index, limited to one past the new end, so the
        // page shows whichever entry now sits at that position.
        loadInputData(fileName);

        if (index > list.size() + 1) {
            index = list.size() + 1;
        }

        updateInput();
    }

    /** save import welllog parameters to file. */
    private void saveFile() {
        // The page is validated before the chooser appears and stored only after a file is chosen,
        // so cancelling leaves the list unchanged; the list is saved to the chosen file, not the
        // default one.
        String msg = getParameters();

        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        TomoFileDialog fileDialog = new TomoFileDialog(this,
                "Save Well Parameters", FileDialog.SAVE,
                "*ImportWelllog*.parm");
        String fileName = fileDialog.getFileName();

        if ((fileName == null) || (fileName.length() < 1)) {
            return;
        }

        updateData();
        saveInputData(fileName);
    }
}
