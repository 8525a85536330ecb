/*
 * Non-modal dialog that edits a Demig3DSEGYHeaderMap for one SEGY file and has buttons that open
 * header viewers on that file. Construction builds the buttons, a SEGYMapPanel seeded from the
 * given map (or from defaults) and OK/Close. It then loads a sibling ".map" file into the panel if
 * one exists. Panel fields show one-based starting bytes; isComplete turns them back into
 * zero-based offsets and writes them into the shared segyMap, which ok() then hands to the
 * Listener and saves next to the SEGY file. The File menu saves or loads the same map format at
 * any chosen path.
 */
package com.torvatec.segy;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.GlobalHeaderFrame;
import com.torvatec.segyheaderviewer.GlobalHeaderIFrame;
import com.torvatec.segyheaderviewer.SEGYData;
import com.torvatec.segyheaderviewer.TraceHeaderFrame;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Demig3DSEGYHeaderMapDialog extends Dialog {
    /**
     * The map that the panel's isComplete writes into and that ok(), saveMap and the listener all
     * use; init creates one when null is passed.
     */
    private Demig3DSEGYHeaderMap segyMap = null;
    private ActionPanel actionPanel;
    private SEGYMapPanel segyMapPanel;
    private String segyFileName;
    private Frame frame;
    private JButton viewButton;
    private int type = 0;

    /**
     * Sets the same field as AddDocListener; only one listener is kept, the last one set.
     */
    public void addListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passed back unchanged to Listener.setSEGYMap; in init the values 3 and 4 also change the
     * default inline and crossline offsets.
     */
    private int flag;

    /**
     * init must run before setParameters, because setParameters writes into segyMapPanel, which
     * init creates.
     */
    public Demig3DSEGYHeaderMapDialog (Frame parent, String segyFileName, Demig3DSEGYHeaderMap segyMap, int flag) {
        super(parent, false);
        setTitle("SEGY Map");
        this.frame= parent;
        this.segyFileName = segyFileName;
        this.segyMap = segyMap;
        this.flag = flag;
        init();
        setParameters();
    }

    /**
     * Passes no map, so init builds a default one; the dialog is packed and shown centered before
     * it is returned.
     */
    public static Demig3DSEGYHeaderMapDialog createDialog(Frame parent, String segyFileName, int flag) {
        Demig3DSEGYHeaderMapDialog d =  new Demig3DSEGYHeaderMapDialog(parent, segyFileName, null, flag);
        d.pack();
        WindowUtil.showCentered(d);
        return d;
    }

    public static Demig3DSEGYHeaderMapDialog createDialog(Frame parent, String segyFileName, Demig3DSEGYHeaderMap segyMap, int flag) {
        Demig3DSEGYHeaderMapDialog d =  new Demig3DSEGYHeaderMapDialog(parent, segyFileName, segyMap, flag);
        d.pack();
        WindowUtil.showCentered(d);
        return d;
    }

    private Listener listener;

    /**
     * setSEGYMap receives the edited map after OK passes validation; cancelSEGYMap is called from
     * the Close button just before the dialog is cancelled.
     */
    public interface Listener {
        void setSEGYMap(Demig3DSEGYHeaderMap segyMap, int flag);
        void cancelSEGYMap();
    }

    public void AddDocListener(Listener listener) {
        this.listener=listener;
    }

    public Demig3DSEGYHeaderMap getSEGYMap() {
        return segyMap;
    }

    /**
     * Fallback source of the SEGY name for the viewer buttons when the constructor got no usable
     * name.
     */
    FilePanel segyFileField  = null;
    public void setFileField(FilePanel segyFileField) {
        this.segyFileField = segyFileField;
    }

    /**
     * Names of one character or fewer are skipped. An existing sidecar map is shown in the panel
     * only; segyMap itself changes when isComplete copies the fields back. The map constructor
     * swallows its read errors, so an unreadable sidecar fills the panel with defaults plus any
     * entries read before the error.
     */
    private void setParameters() {
        if(segyFileName != null && segyFileName.length() > 1) {
            String segyMapFileName=getSegyMapFileName();

            File file= new File(segyMapFileName);
            if (file.exists()) {
                try {
                    Demig3DSEGYHeaderMap map = new Demig3DSEGYHeaderMap(segyMapFileName);
                    segyMapPanel.setParameters(map);
                } catch (Exception e) { // Just leave the default value
                }
            }
        }
    }

    /**
     * The SEGY name with its extension replaced by ".map". A dot that is not in the last part of
     * the path is no extension, so ".map" is then appended.
     */
    private String getSegyMapFileName() {
        // For "/data/line1.sgy" the last dot is at 11 and the last slash at 5, giving
        // "/data/line1.map"; for "/data.v2/line1" the dot at 5 comes before the slash at 8, so the
        // result is "/data.v2/line1.map".
        int p=segyFileName.lastIndexOf('.');
        int slash=Math.max(segyFileName.lastIndexOf('/'), segyFileName.lastIndexOf(File.separatorChar));
        if (p==-1 || p < slash) p=segyFileName.length();
        return segyFileName.substring(0,p)+".map";
    }

    /**
     * Refreshes only the panel fields; segyMap takes these values on the next isComplete call.
     */
    public void setParameters(Demig3DSEGYHeaderMap segyMap) {
        segyMapPanel.setParameters(segyMap);
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        createMenuBar();

        // Each section takes the next row of a single grid column.
        int row = 0;

        JButton viewfileheaderButton2 = new JButton("File EBCDIC Header Display");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(viewfileheaderButton2, c);
        contentPane.add(viewfileheaderButton2);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSEGYFile2();
            }
        };
        viewfileheaderButton2.addActionListener(l);

        JButton viewfileheaderButton = new JButton("File Binary Header Display");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(viewfileheaderButton, c);
        contentPane.add(viewfileheaderButton);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSEGYFile();
            }
        };
        viewfileheaderButton.addActionListener(l);

        viewButton = new JButton("Trace Header Analysis");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(viewButton, c);
        contentPane.add(viewButton);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewSEGY();
            }
        };
        viewButton.addActionListener(l);

        // With no map supplied, defaults are used; for flag 3 or 4 inline and crossline move to
        // offsets 8 and 20, which the panel shows as starting bytes 9 and 21.
        if (segyMap == null) {
            segyMap = new Demig3DSEGYHeaderMap ();
            if (flag==3 || flag==4) {
                segyMap.ILN_Offset = 8;
                segyMap.XLN_Offset = 20;
            }
        }
        segyMapPanel = new SEGYMapPanel(segyMap);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(segyMapPanel, c);
        contentPane.add(segyMapPanel);

        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        // weighty 0, unlike the rows above, keeps the OK/Close row at its natural height while the
        // other rows take the extra space when the dialog grows.
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(30, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPanel.getSaveAsButton().addActionListener(l);

        // The listener is told first, then the dialog is cancelled; with no listener set, only the
        // cancel happens.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listener != null)
                    listener.cancelSEGYMap();
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);
    }

    /**
     * Validation here has a side effect: the panel writes every field it can read into segyMap.
     */
    @Override
    public boolean isComplete() {
        return segyMapPanel.isComplete();
    }

    /**
     * Order matters: isComplete copies the fields into segyMap before the listener sees it. Any
     * exception from the listener shows an error box and returns, leaving the dialog open and
     * nothing saved. After that the map is saved to the sidecar ".map" path; a failed save is
     * ignored and the dialog still closes.
     */
    private void ok() {
        String msg = null;
        try {
            if (! isComplete()) {
                msg = "Dialog is incomplete.\n";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            listener.setSEGYMap(segyMap, flag);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (segyFileName != null) {
            String segyMapFileName=getSegyMapFileName();
            try {
                segyMap.saveHeaderMap(segyMapFileName);
            } catch (Exception e) { }
        }
        close ();
    }

    /**
     * OK and Close buttons in one row; the enclosing dialog attaches their listeners through the
     * getters.
     */
    class ActionPanel extends JPanel {
        private JButton cancelButton;
        private JButton saveAsButton;

        public ActionPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int col = 0;
            saveAsButton = new JButton("OK");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(saveAsButton, c);
            add(saveAsButton);


            cancelButton = new JButton("Close");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);

        }

        public JButton getCancelButton() {
            return cancelButton;
        }


        public JButton getSaveAsButton() {
            return saveAsButton;
        }
    }

    /**
     * Edits the starting byte and length for X, Y, datum, inline and crossline only. The two
     * scaler entries have no fields, so they keep whatever value segyMap already holds.
     */
    class SEGYMapPanel extends JPanel {
        private UIntField XField;
        private UIntField XbField;
        private UIntField YField;
        private UIntField YbField;
        private UIntField ZField;
        private UIntField ZbField;
        private UIntField ILNField;
        private UIntField ILNbField;
        private UIntField XLNField;
        private UIntField XLNbField;

        public SEGYMapPanel(Demig3DSEGYHeaderMap segyMap) {
            init(segyMap);
        }

        private void init(Demig3DSEGYHeaderMap segyMap) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int row = 0;
            try {
                // Starting-byte fields show offset+1, so offset 72 shows as 73; length fields show
                // the byte count unchanged.
                XField = new UIntField("X-coordinate", segyMap.X_Offset+1, 1);
                XbField = new UIntField("   byte ", segyMap.X_Offset_byte, 1);
                YField = new UIntField("Y-coordinate ", segyMap.Y_Offset+1, 1);
                YbField = new UIntField("   byte ", segyMap.Y_Offset_byte, 1);
                ZField = new UIntField("Datum", segyMap.Z_Offset+1, 1);
                ZbField = new UIntField("   byte ", segyMap.Z_Offset_byte, 1);
                ILNField = new UIntField("Inline", segyMap.ILN_Offset+1, 1);
                ILNbField = new UIntField("   byte ", segyMap.ILN_Offset_byte, 1);
                XLNField = new UIntField("Crossline", segyMap.XLN_Offset+1, 1);
                XLNbField = new UIntField("   byte ", segyMap.XLN_Offset_byte, 1);
            } catch (Exception e) {}

            XField.setColumns(6);
            YField.setColumns(6);
            ZField.setColumns(6);
            ILNField.setColumns(6);
            XLNField.setColumns(6);
            XbField.setColumns(3);
            YbField.setColumns(3);
            ZbField.setColumns(3);
            ILNbField.setColumns(3);
            XLNbField.setColumns(3);

            JLabel label = new JLabel("Starting byte");
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(label, c);
            add(label);

            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(XField, c);
            add(XField);
            c.gridx = 1;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(XbField, c);
            add(XbField);

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(YField, c);
            add(YField);
            c.gridx = 1;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(YbField, c);
            add(YbField);

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(ZField, c);
            add(ZField);
            c.gridx = 1;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(ZbField, c);
            add(ZbField);

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(ILNField, c);
            add(ILNField);
            c.gridx = 1;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(ILNbField, c);
            add(ILNbField);

            c.gridx = 0;
            c.gridy = row++;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(XLNField, c);
            add(XLNField);
            c.gridx = 1;
            c.insets = new Insets(5, 0, 0, 0);
            layout.setConstraints(XLNbField, c);
            add(XLNbField);
        }

        /**
         * Each field is read in turn and written straight into the dialog's segyMap, with starting
         * bytes reduced by one (73 becomes 72). If a read throws, the method returns false, but
         * the fields read before it are already stored.
         */
        public boolean isComplete() {
            String reason = null;
            try {
                int v;

                reason = "Invalid Input";
                v = XField.getValue();
                segyMap.X_Offset=v-1;
                v = XbField.getValue();
                segyMap.X_Offset_byte=v;

                v = YField.getValue();
                segyMap.Y_Offset=v-1;
                v = YbField.getValue();
                segyMap.Y_Offset_byte=v;

                v = ZField.getValue();
                segyMap.Z_Offset=v-1;
                v = ZbField.getValue();
                segyMap.Z_Offset_byte=v;

                v = ILNField.getValue();
                segyMap.ILN_Offset=v-1;
                v = ILNbField.getValue();
                segyMap.ILN_Offset_byte=v;

                v = XLNField.getValue();
                segyMap.XLN_Offset=v-1;
                v = XLNbField.getValue();
                segyMap.XLN_Offset_byte=v;

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Starting-byte fields are set directly; length fields go through setUIntField with type
         * 2, which can leave a field unchanged.
         */
        private void setParameters(Demig3DSEGYHeaderMap segyMap) {
            if (segyMap == null) return;

            XField.setValue(segyMap.X_Offset+1);
            setUIntField (XbField, segyMap.X_Offset_byte, 2);
            YField.setValue(segyMap.Y_Offset+1);
            setUIntField (YbField, segyMap.Y_Offset_byte, 2);
            ZField.setValue(segyMap.Z_Offset+1);
            setUIntField (ZbField, segyMap.Z_Offset_byte, 2);
            ILNField.setValue(segyMap.ILN_Offset+1);
            setUIntField (ILNbField, segyMap.ILN_Offset_byte, 2);
            XLNField.setValue(segyMap.XLN_Offset+1);
            setUIntField (XLNbField, segyMap.XLN_Offset_byte, 2);
        }

        /**
         * Type 1 sets any value. Otherwise 2 and 4 are set as numbers, 5 is set as the text "4f",
         * and any other value leaves the field as it was.
         */
        private void setUIntField(UIntField field, int data, int type) {
            if (type == 1) {
                field.setValue(data);
            } else {
                if (data == 2 || data == 4)
                    field.setValue (data);
                else if (data == 5) {
                    data--;
                    field.setValue (""+data+"f");
                }
            }
        }
    }

    /**
     * If the constructor got no name, the name from segyFileField is used and stored in
     * segyFileName, so a later OK also saves the sidecar beside that file. That file's sidecar is
     * not loaded, since loading happens only during construction.
     */
    private void viewSEGY() {
        if ((segyFileName == null || segyFileName.length() < 1)  && segyFileField != null)
            segyFileName = segyFileField.getFileName();
        if (segyFileName != null && segyFileName.length() >= 1) {
            try {
                int readerMode = SEGYData.UNIFORM_TRACE_HEADER_READER;
                // Opens the file in the uniform trace header reader mode and shows it in a
                // trace-header window; read failures appear in a message box.
                SEGYData segyData = new SEGYData (segyFileName, readerMode);
                TraceHeaderFrame.createApp(frame, segyFileName, segyData, readerMode);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Cannot read SEGY file.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else  {
            JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Same name lookup as viewSEGY; opens the window behind the binary header button, and any
     * exception from it is dropped without a message.
     */
    private void viewSEGYFile() {
        if ((segyFileName == null || segyFileName.length() < 1)  && segyFileField != null)
            segyFileName = segyFileField.getFileName();
        if (segyFileName != null && segyFileName.length() >= 1) {
            try {
                GlobalHeaderFrame.createApp(frame, segyFileName);
            } catch (Exception e) {}
        } else  {
            JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Same as viewSEGYFile, but opens the window wired to the EBCDIC header button in init.
     */
    private void viewSEGYFile2() {
        if ((segyFileName == null || segyFileName.length() < 1)  && segyFileField != null)
            segyFileName = segyFileField.getFileName();
        if (segyFileName != null && segyFileName.length() >= 1) {
            try {
                GlobalHeaderIFrame.createApp(frame, segyFileName);
            } catch (Exception e) {}
        } else  {
            JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Save writes the current fields to a chosen file; Load fills the panel from one.
     */
    private void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorderPainted(true);

        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        JMenuItem saveItem = new JMenuItem("Save");
        fileMenu.add(saveItem);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveMap();
            }
        };
        saveItem.addActionListener(l);

        JMenuItem loadItem = new JMenuItem("Load");
        fileMenu.add(loadItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadMap();
            }
        };
        loadItem.addActionListener(l);

        setJMenuBar(menuBar);
    }

    /**
     * isComplete runs first, so the file gets the current field values rather than the ones last
     * stored; a null or empty name from the file dialog skips the save.
     */
    private void saveMap() {
        if (! isComplete()) {
            String msg = "Dialog is incomplete.";
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        TomoFileDialog fileDialog = new TomoFileDialog (frame, "SEGY Map", FileDialog.SAVE, "*.*");
        String fileName = fileDialog.getFileName();
        if (fileName != null && fileName.length() >= 1) {
            try {
                segyMap.saveHeaderMap(fileName);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(frame, "Cannot save map.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A loaded map only fills the panel; its scaler entries have no fields and so never reach
     * segyMap. The map constructor swallows read errors, so a bad file fills the panel with
     * defaults plus any entries read before the error.
     */
    private void loadMap() {
        TomoFileDialog fileDialog = new TomoFileDialog (frame, "SEGY Map", FileDialog.LOAD, "*.*");
        String fileName = fileDialog.getFileName();

        if (fileName != null && fileName.length() >= 1) {
            try {
                Demig3DSEGYHeaderMap map = new Demig3DSEGYHeaderMap(fileName);
                segyMapPanel.setParameters(map);
            } catch (Exception e) {}
        }
    }
}
