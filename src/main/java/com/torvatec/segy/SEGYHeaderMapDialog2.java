/*
 * Shows a Swing dialog in which the user edits a SEGYHeaderMap, then saves it to a .map file or
 * hands it to a registered Listener. The map lists trace-header positions, each a one-based offset
 * plus a byte width, for IDs, coordinates, elevations, scalers and picked times. The int type
 * given at construction decides which rows SEGYMapPanel adds, whether the view button and the
 * File/Load menu appear, and whether Apply saves a file or only passes the map on. Data moves one
 * way at a time: setParameters and loadMap copy a map into the text fields, and isComplete copies
 * the fields back into the dialog's own segyMap. saveAs then checks that map, saves it and passes
 * it on. The view button opens the chosen SEGY file in a TraceHeaderFrame.
 */
package com.torvatec.segy;

import com.torvatec.Debug;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.UIntField;
import com.torvatec.gui.util.WindowUtil;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The dialog keeps one SEGYHeaderMap for its whole life. The panel's fields are the editable copy,
 * and only isComplete writes them back into it.
 */
public class SEGYHeaderMapDialog2 extends Dialog {

    /**
     * Built with defaults in init, including the type 11 overrides, and overwritten field by field
     * on each isComplete call. A map loaded from a file never replaces this object; it only fills
     * the text fields.
     */
    private SEGYHeaderMap segyMap;
    private ActionPanel actionPanel;
    private SEGYMapPanel segyMapPanel;
    /**
     * Name of the last loaded or saved map. When it is null or empty, saveAs asks for a name with
     * a file dialog instead of the prefilled save dialog.
     */
    private String segyMapFileName;
    /**
     * SEGY file shown by the view button. When empty, viewSEGY takes it from segyFileField and
     * keeps it.
     */
    private String segyFileName;
    private Frame frame;
    private JButton viewButton;
    private int type = 0; // selects which fields are shown; 11 leaves the source depth optional
    /**
     * Single receiver of map events. AddDocListener replaces any earlier one, and while it is
     * null, results are only saved to file.
     */
    private Listener listener;

    /**
     * Create SEGY map dialog without an owner window
     */
    public SEGYHeaderMapDialog2(Frame frame, JDialog dialog, String segyFileName,
            String segyMapFileName, int type) {
      // Passing null as owner makes this non-modal dialog free-standing, while frame is still kept
      // as the parent of message boxes and file dialogs.
      super(null, false);
        setTitle("SEGY Map");
        this.frame = frame;
        this.segyFileName = segyFileName;
        this.segyMapFileName = segyMapFileName;
        this.type = type;
        // init must run before setParameters, because setParameters fills segyMapPanel and init is
        // what creates it.
        init();
        setParameters();
    }

    /**
     * Create SEGY map dialog
     */
    public SEGYHeaderMapDialog2(Frame frame, String segyFileName,
            String segyMapFileName, int type) {
        // Same as the ownerless form but owned by frame. It is also non-modal, so the constructor
        // returns while the dialog stays open, and results arrive through the Listener.
        super(frame, false);
        setTitle("SEGY Map");
        this.frame = frame;
        this.segyFileName = segyFileName;
        this.segyMapFileName = segyMapFileName;
        this.type = type;
        init();
        setParameters();
    }

    /**
     * Create SEGY Headers dialog
     */
    public SEGYHeaderMapDialog2(Frame frame, int type) {
        // Modal and without file names, so setParameters is skipped and the fields show the
        // defaults built in init. Unless a map is loaded first through File/Load, saveAs asks for
        // a new map file name whenever it reaches the save step.
        super(frame, true);
        setTitle("SEGY Header");
        this.frame = frame;
        this.type = type;
        init();
    }

    /**
     * Registers the one listener; a second call replaces the first.
     */
    public void AddDocListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the dialog's own map, which matches the fields only as of the last isComplete call.
     */
    public SEGYHeaderMap getSEGYMap() {
        return segyMap;
    }

    public String getSEGYMapFileName() {
        return segyMapFileName;
    }
    
    /**
     * Optional source of the SEGY file name for viewSEGY when no name was passed to a constructor.
     * It is read when the button is clicked, so the panel's current entry is used.
     */
    FilePanel segyFileField = null;
    public void setFileField(FilePanel field) {
    	segyFileField = field;
    }

    /**
     * Requires a name of at least two characters. A map that cannot be read is ignored, and the
     * fields keep the defaults from init.
     */
    private void setParameters() {
        if(segyMapFileName != null && segyMapFileName.length() > 1) {
            try {
                // This local map shadows the field, so only the text fields change here. The
                // dialog's segyMap takes these values on the next isComplete.
                SEGYHeaderMap segyMap = new SEGYHeaderMap(segyMapFileName);
                segyMapPanel.setParameters(segyMap);
            }
            catch(Exception ex) {
            }
        }
    }

    /**
     * Builds a three-row grid: the view button (types 0 and 11 only), the field panel, and the
     * Apply/Cancel row. It then wires the buttons to viewSEGY, saveAs and the cancel path.
     */
    private void init() {
        // create SEGYHeaderMap
        segyMap = new SEGYHeaderMap();
        // The defaults are changed before the panel is built, because SEGYMapPanel reads its
        // starting text from this map. Stored offsets are zero-based, so 56 and 52 appear as 57
        // and 53, and -1 marks the source depth as absent.
        if(type == 11) {
            segyMap.sourceElevation = 56;
            segyMap.receiverElevation = 52;
            segyMap.sourceDepth = -1;
            segyMap.sourceDepth_byte = -1;
        }

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // The File/Load menu is added for every positive type, including 11, but never for type 0.
        if(type > 0) createMenuBar();

        // Each row++ gives the three components grid rows 0, 1 and 2 in the order they are
        // created.
        int row = 0;
        // create view-segy-button
        viewButton = new JButton("View SEGY Trace Headers");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(viewButton, c);
		// The button's constraints claim row 0 even when it is not added. For other types the
		// panel still sits in row 1, and the empty row takes no height.
		if(type == 0 || type == 11) contentPane.add(viewButton);
        
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	viewSEGY();
            }
        };
        viewButton.addActionListener(al);

        // create segy-map-panel
        segyMapPanel = new SEGYMapPanel(segyMap);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(segyMapPanel, c);
		         // weighty of 1.0 here and 0.0 for the action row lets the panel absorb extra
		         // height while the buttons keep their natural size.
		         contentPane.add(segyMapPanel);

        // create action-panel
        actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(30,10,10,10);
		layout.setConstraints(actionPanel, c);
		        contentPane.add(actionPanel);

        al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        };
        // Apply runs saveAs, which closes the dialog only when every step succeeds.
        actionPanel.getApplyButton().addActionListener(al);

        al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener hears of the cancel before Dialog.cancel closes the window. Cancel
                // in the save-name dialog does not reach this path.
                if(listener != null) listener.cancelSEGYMap();
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(al);
    }

    /**
     * 현재 입력값이 받아들일 수 준비가 되어 있는지 체크하는 함수
     */
    public boolean isComplete() {
        // Besides answering, this writes every field into segyMap. Calling it therefore changes
        // the dialog's map, even when it returns false partway.
        return segyMapPanel.isComplete();
    }

    /**
     * Validates the input; for types 1-9 hands the map to the listener,
     * otherwise asks for a file name and saves the map.
     */
    private void saveAs() {
        // Steps run in a fixed order: read the fields into segyMap, reject ID widths over four
        // bytes, then either pass the map on (types 1 to 9) or pick a file, save and notify. Only
        // success reaches close at the end; any exception, including a failed save, is shown and
        // leaves the dialog open.
        String msg = null;
        try {
            if(!isComplete()) {
                msg = "Input is incomplete.\n";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Checked after isComplete has already stored the width. A rejected value such as 5
            // therefore stays in segyMap until the next Apply.
            if(segyMap.sourceID_byte > 4) {
                JOptionPane.showMessageDialog(frame, "Source ID must be Integer!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(segyMap.receiverID_byte > 4) {
                JOptionPane.showMessageDialog(frame, "Receiver ID must be Integer!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Types 1 through 9 never write a file: the listener gets the map and the dialog
            // closes. Type 0, type 11 and any value of 10 or more fall through to saving.
            if(type > 0 && type <10) {
                if(listener != null) listener.setSEGYMap(segyMap); 
                close();
                return;
            }

            String name = null;
            // With no known map file, the user picks one from scratch. With one, the smaller
            // dialog below shows it prefilled, so pressing Apply there reuses the old name.
            if(segyMapFileName == null || segyMapFileName.length() == 0) {
                TomoFileDialog fileDialog = new TomoFileDialog(frame, "SEGY Map", FileDialog.SAVE, "*.map");
                name = fileDialog.getFileName();
            }
            else {
                SaveHeaderMapDialog dlg = new SaveHeaderMapDialog(this, segyMapFileName);
                dlg.pack();
                // SaveHeaderMapDialog is created modal, and its name is read straight after it is
                // shown. Cancel there leaves the name null.
                WindowUtil.show(this, dlg, 0, 0.5f);
                name = dlg.getMapFileName();
            }
            // A null name from either dialog ends Apply with nothing saved and the main dialog
            // still open.
            if(name == null) return;

            // The name is adopted before saving. If saveHeaderMap throws, segyMapFileName already
            // holds the new name while the catch keeps the dialog open.
            segyMapFileName = name;
            segyMap.saveHeaderMap(segyMapFileName);

            // The listener gets the file name first, then the map.
            if(listener != null) {
                listener.setSEGYMapFileName(segyMapFileName);
                listener.setSEGYMap(segyMap);
            }
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        close();
    }

    /**
     * Two-button row with Apply on the left and Cancel 10 pixels to its right. Callers attach
     * their actions through the getters, and SaveHeaderMapDialog reuses the same row.
     */
    private class ActionPanel extends JPanel {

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
            saveAsButton = new JButton("Apply");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(saveAsButton, c);
            add(saveAsButton);

            cancelButton = new JButton("Cancel");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,10,0,0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public JButton getApplyButton() {
            return saveAsButton;
        }

    }

    /**
     * Grid of paired fields, one row per header item: the left field is the offset and the right
     * field its byte width. Offsets are shown as the stored value plus one and read back minus
     * one; for example, a stored traceSequenceNumber of 0 appears as 1 and is stored as 0 again.
     */
    class SEGYMapPanel extends JPanel {

        private UIntField tsnField;
        private UIntField tsnbField;
        private UIntField sIDField;
        private UIntField sIDbField;
        private UIntField sXField;
        private UIntField sXbField;
        private UIntField sYField;
        private UIntField sYbField;
        private UIntField seField;
        private UIntField sebField;
        private UIntField sdField;
        private UIntField sdbField;
        private UIntField rIDField;
        private UIntField rIDbField;
        private UIntField rXField;
        private UIntField rXbField;
        private UIntField rYField;
        private UIntField rYbField;
        private UIntField reField;
        private UIntField rebField;
        private UIntField esField;
        private UIntField esbField;
        private UIntField csField;
        private UIntField csbField;
        private UIntField ptField;
        private UIntField ptbField;
        private UIntField ptcField;
        private UIntField ptcbField;
        private UIntField tcField;
        private JRadioButton reverseSourceBtn;
        private JRadioButton reverseReceiverBtn;

        public SEGYMapPanel(SEGYHeaderMap segyMap) {
            init(segyMap);
        }

        /**
         * Builds every field regardless of type but adds only those the type selects. Type 0 adds
         * every row except the picked-time scaler pair, and 11 also drops picked time and time
         * scaling. Type 2 keeps source ID, source and receiver X/Y and the coordinate scaler, type
         * 1 keeps only source ID, and other types add no rows. Fields that are not added still
         * exist and are read by isComplete with the values they were built with.
         */
        private void init(SEGYHeaderMap segyMap) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            int row = 0;
            try{
               // Each pair takes its text from the map passed in, with the offset shown as the
               // stored value plus one.
               tsnField = new UIntField("Trace Sequence Number Offset",    segyMap.traceSequenceNumber+1, 1);
               tsnbField = new UIntField("   byte ", segyMap.traceSequenceNumber_byte, 1);
               sIDField = new UIntField("Source ID Offset",               segyMap.sourceID+1, 1);
               sIDbField = new UIntField("   byte ", segyMap.sourceID_byte, 1);
               sXField = new UIntField("Source X-coordinate Offset",      segyMap.sourceX_Coordinate+1, 1);
               sXbField = new UIntField("   byte ", segyMap.sourceX_Coordinate_byte, 1);
               sYField = new UIntField("Source Y-coordinate Offset",      segyMap.sourceY_Coordinate+1, 1);
               sYbField = new UIntField("   byte ", segyMap.sourceY_Coordinate_byte, 1);
               seField = new UIntField("Source Elevation Offset",      segyMap.sourceElevation+1, 1);
               sebField = new UIntField("   byte ", segyMap.sourceElevation_byte, 1);
               sdField = new UIntField("Source Depth Offset",      segyMap.sourceDepth+1, 1);
               sdbField = new UIntField("   byte ", segyMap.sourceDepth_byte, 1);
               // Type 11 swaps in a depth field labelled with an asterisk and blanks both depth
               // fields, so a blank entry later means no source depth.
               if(type == 11) {
	               sdField = new UIntField("Source Depth Offset*",      0, 1);
	               sdField.setValue("");
	               sdbField.setValue("");
               }
               rIDField = new UIntField("Receiver ID Offset",             segyMap.receiverID+1, 1);
               rIDbField = new UIntField("   byte ", segyMap.receiverID_byte, 1);
               rXField = new UIntField("Receiver X-coordinate Offset",    segyMap.receiverX_Coordinate+1, 1);
               rXbField = new UIntField("   byte ", segyMap.receiverX_Coordinate_byte, 1);
               rYField = new UIntField("Receiver Y-coordinate Offset",    segyMap.receiverY_Coordinate+1, 1);
               rYbField = new UIntField("   byte ", segyMap.receiverY_Coordinate_byte, 1);
               reField = new UIntField("Receiver Elevation Offset",      segyMap.receiverElevation+1, 1);
               // A stored width of 5 is displayed as "4f"; any other width appears as its number.
               String recvEleStr = ""+segyMap.receiverElevation_byte;
               if(segyMap.receiverElevation_byte == 5) recvEleStr = "4f";
               rebField = new UIntField("   byte ", recvEleStr, 1);
               esField = new UIntField("Elevation Scaler Offset",         segyMap.elevationScaler+1, 1);
               esbField = new UIntField("   byte ", segyMap.elevationScaler_byte, 1);
               csField = new UIntField("Coordinate Scaler Offset",        segyMap.coordinateScaler+1, 1);
               csbField = new UIntField("   byte ", segyMap.coordinateScaler_byte, 1);
               // The picked-time and scaling fields start with no value from the map.
               // setParameters fills them later when a map holds a picked time.
               ptField = new UIntField(1,"Picked Time Offset*");
               ptbField = new UIntField(1,"   byte ");
               ptcField = new UIntField(1,"Picked Time Scaler Offset*");
               ptcbField = new UIntField(1,"   byte ");
                
               tcField = new UIntField(1,"Time Scaling*");
            }
            catch(Exception ex) { }
            tsnField.setColumns(5);
            sIDField.setColumns(5);
            sXField.setColumns(5);
            sYField.setColumns(5);
            seField.setColumns(5);
            sdField.setColumns(5);
            rIDField.setColumns(5);
            rXField.setColumns(5);
            rYField.setColumns(5);
            reField.setColumns(5);
            esField.setColumns(5);
            csField.setColumns(5);
            tsnbField.setColumns(3);
            sIDbField.setColumns(3);
            sXbField.setColumns(3);
            sYbField.setColumns(3);
            sebField.setColumns(3);
            sdbField.setColumns(3);
            rIDbField.setColumns(3);
            rXbField.setColumns(3);
            rYbField.setColumns(3);
            rebField.setColumns(3);
            esbField.setColumns(3);
            csbField.setColumns(3);
            ptField.setColumns(5);
            ptbField.setColumns(3);
            ptcField.setColumns(5);
            ptcbField.setColumns(3);
            tcField.setColumns(5);

            // default
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            // Offset and width fields anchor east; the two reverse buttons switch the anchor to
            // west and then back.
            c.anchor = GridBagConstraints.EAST;

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(tsnField, c);
            // Each row advances the grid row even when its fields are not added, leaving empty
            // rows that take no height.
            if(type == 0 || type == 11) add(tsnField);
            c.gridx = 1;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(tsnbField, c);
            if(type == 0 || type == 11) add(tsnbField);

            c.gridx = 0;
            c.gridy=row++;
            // A top inset of 20 opens each group: source, receiver, scalers and picked time. A 5
            // separates rows within a group.
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(sIDField, c);
            if(type == 0 || type == 1 || type == 2 || type == 11) add(sIDField);
            c.gridx = 1;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(sIDbField, c);
            if(type == 0 || type == 1 || type == 2 || type == 11) add(sIDbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sXField, c);
            if(type == 0 || type == 2 || type == 11) add(sXField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sXbField, c);
            if(type == 0 || type == 2 || type == 11) add(sXbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sYField, c);
            if(type == 0 || type == 2 || type == 11) add(sYField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sYbField, c);
            if(type == 0 || type == 2 || type == 11) add(sYbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(seField, c);
            if(type == 0 || type == 11) add(seField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sebField, c);
            if(type == 0 || type == 11) add(sebField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sdField, c);
            if(type == 0 || type == 11) add(sdField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(sdbField, c);
            if(type == 0 || type == 11) add(sdbField);

            reverseSourceBtn = new JRadioButton("Reverse Source Elevation");
            // The selected state mirrors the map's flag, where -1 means reversed.
            if(segyMap.reverseSourceElevation == -1) reverseSourceBtn.setSelected(true);

            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(reverseSourceBtn, c);
            if(type == 0 || type == 11) add(reverseSourceBtn);

            c.anchor = GridBagConstraints.EAST;
            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(rIDField, c);
            if(type == 0 || type == 11) add(rIDField);
            c.gridx = 1;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(rIDbField, c);
            if(type == 0 || type == 11) add(rIDbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(rXField, c);
            if(type == 0 || type == 2 || type == 11) add(rXField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(rXbField, c);
            if(type == 0 || type == 2 || type == 11) add(rXbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(rYField, c);
            if(type == 0 || type == 2 || type == 11) add(rYField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(rYbField, c);
            if(type == 0 || type == 2 || type == 11) add(rYbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(reField, c);
            if(type == 0 || type == 11) add(reField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(rebField, c);
            if(type == 0 || type == 11) add(rebField);

            reverseReceiverBtn = new JRadioButton("Reverse Receiver Elevation");
            if(segyMap.reverseReceiverElevation == -1) reverseReceiverBtn.setSelected(true);

            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(reverseReceiverBtn, c);
            if(type == 0 || type == 11) add(reverseReceiverBtn);

            c.anchor = GridBagConstraints.EAST;
            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(esField, c);
            if(type == 0 || type == 11) add(esField);
            c.gridx = 1;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(esbField, c);
            if(type == 0 || type == 11) add(esbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(csField, c);
            if(type == 0 || type == 2 || type == 11) add(csField);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(csbField, c);
            if(type == 0 || type == 2 || type == 11) add(csbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(ptField, c);
            if(type == 0) add(ptField);
            c.gridx = 1;
            c.insets = new Insets(20,0,0,0);
            layout.setConstraints(ptbField, c);
            if(type == 0) add(ptbField);

            c.gridx = 0;
            c.gridy=row++;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(ptcField, c);
            c.gridx = 1;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(ptcbField, c);
            
            // The scaling field takes column 0 of the same row the picked-time scaler constraints
            // were set for.
            c.gridx = 0;
            c.insets = new Insets(5,0,0,0);
            layout.setConstraints(tcField, c);
            if(type == 0) add(tcField);

        }

        /**
         * 현재 입력값이 받아들일 수 준비가 되어 있는지 체크하는 함수
         */
        public boolean isComplete() {
            // Reads every field in display order and writes it straight into the dialog's segyMap.
            // A failure midway leaves earlier items updated and later ones unchanged, prints the
            // stack trace and returns false. Picked time, its scaler and time scaling have their
            // own fallbacks and cannot fail the check.
            String reason = null;
            try {
                reason = "Invalid Input";
                int v;

                v = tsnField.getValue();
                segyMap.traceSequenceNumber = v-1;
                v = tsnbField.getValue();
                segyMap.traceSequenceNumber_byte = v;

                v = sIDField.getValue();
                segyMap.sourceID = v-1;
                v = sIDbField.getValue();
                segyMap.sourceID_byte = v;

                v = sXField.getValue();
                segyMap.sourceX_Coordinate = v-1;
                v = sXbField.getValue();
                segyMap.sourceX_Coordinate_byte = v;

                v = sYField.getValue();
                segyMap.sourceY_Coordinate = v-1;
                v = sYbField.getValue();
                segyMap.sourceY_Coordinate_byte = v;

                v = seField.getValue();
                segyMap.sourceElevation = v-1;
                v = sebField.getValue();
                segyMap.sourceElevation_byte = v;

                // Only type 11 treats a blank depth offset as absent, storing -1 for both offset
                // and width. For every other type the depth field is read like any other field.
                if(type == 11) {
                    String str = sdField.getText();
                    if(str == null || str.trim().length() == 0) {
                        segyMap.sourceDepth = -1;
                        segyMap.sourceDepth_byte = -1;
                    }
                    else {
                        v = sdField.getValue();
                        segyMap.sourceDepth = v-1;
                        v = sdbField.getValue();
                        segyMap.sourceDepth_byte = v;
                    }
                }
                else {
                    v = sdField.getValue();
                    segyMap.sourceDepth = v-1;
                    v = sdbField.getValue();
                    segyMap.sourceDepth_byte = v;
                }

                v = rIDField.getValue();
                segyMap.receiverID = v-1;
                v = rIDbField.getValue();
                segyMap.receiverID_byte = v;

                v = rXField.getValue();
                segyMap.receiverX_Coordinate = v-1;
                v = rXbField.getValue();
                segyMap.receiverX_Coordinate_byte = v;

                v = rYField.getValue();
                segyMap.receiverY_Coordinate = v-1;
                v = rYbField.getValue();
                segyMap.receiverY_Coordinate_byte = v;

                v = reField.getValue();
                segyMap.receiverElevation = v-1;
                v = rebField.getValue();
                segyMap.receiverElevation_byte = v;

                v = esField.getValue();
                segyMap.elevationScaler = v-1;
                v = esbField.getValue();
                segyMap.elevationScaler_byte = v;

                v = csField.getValue();
                segyMap.coordinateScaler = v-1;
                v = csbField.getValue();
                segyMap.coordinateScaler_byte = v;

                // An unreadable picked-time offset or width stores offset -1 and width 0 instead
                // of failing the check.
                try {
                v = ptField.getValue();
		                segyMap.pickedTime = v-1;
		                v = ptbField.getValue();
		                segyMap.pickedTime_byte = v;
                }
                catch(Exception ex) {
                	segyMap.pickedTime = -1;
		            segyMap.pickedTime_byte = 0;
                }

                // Same fallback for the picked-time scaler: offset -1, width 0.
                try {
		                v = ptcField.getValue();
		                segyMap.pickedTimeScaler = v-1;
		                v = ptcbField.getValue();
		                segyMap.pickedTimeScaler_byte = v;
                }
                catch(Exception ex) {
                	segyMap.pickedTimeScaler = -1;
	                segyMap.pickedTimeScaler_byte = 0;
                }
                
                // An unreadable time scaling falls back to 1.0.
                try {
                	segyMap.timeScaling = tcField.getValueFloat();
                }
                catch(Exception ex) {
                	segyMap.timeScaling = 1.0f;
                }

                // A selected button stores -1 and an unselected one stores 1, matching the test
                // used when the buttons are built and filled.
                if(reverseSourceBtn.isSelected()) {
                	segyMap.reverseSourceElevation = -1;
                }
                else {
                	segyMap.reverseSourceElevation = 1;
                }
                if(reverseReceiverBtn.isSelected()) {
                	segyMap.reverseReceiverElevation = -1;
                }
                else {
                	segyMap.reverseReceiverElevation = 1;
                }
                return true;
            }
            catch(Exception ex) {
                Debug.printStackTrace(ex);
                return false;
            }
        }

        /**
         * Copies a map into the fields with the same plus-one rule and leaves the dialog's segyMap
         * unchanged. Widths go through setUIntField in mode 2, so only widths 2, 4, 5 and 6
         * replace the width text.
         */
        private void setParameters(SEGYHeaderMap segyMap) {
            if(segyMap == null) return;

            tsnField.setValue(segyMap.traceSequenceNumber+1);
                    setUIntField(tsnbField, segyMap.traceSequenceNumber_byte, 2);
            sIDField.setValue(segyMap.sourceID+1);
                    setUIntField(sIDbField, segyMap.sourceID_byte, 2);
                    sXField.setValue(segyMap.sourceX_Coordinate+1);
                    setUIntField(sXbField, segyMap.sourceX_Coordinate_byte, 2);
            sYField.setValue(segyMap.sourceY_Coordinate+1);
                 setUIntField(sYbField, segyMap.sourceY_Coordinate_byte, 2);
            seField.setValue(segyMap.sourceElevation+1);
                 setUIntField(sebField, segyMap.sourceElevation_byte, 2);

            // An offset of -1 means absent: -1 + 1 = 0 fails the test, so the field keeps its
            // current text, which is blank for type 11. The width still goes through setUIntField,
            // which ignores -1.
            if(segyMap.sourceDepth+1 > 0) sdField.setValue(segyMap.sourceDepth+1);
            setUIntField(sdbField, segyMap.sourceDepth_byte, 2); 

            rIDField.setValue(segyMap.receiverID+1);
                 setUIntField(rIDbField, segyMap.receiverID_byte, 2);
            rXField.setValue(segyMap.receiverX_Coordinate+1);
                 setUIntField(rXbField, segyMap.receiverX_Coordinate_byte, 2);
            rYField.setValue(segyMap.receiverY_Coordinate+1);
                 setUIntField(rYbField, segyMap.receiverY_Coordinate_byte, 2);
            reField.setValue(segyMap.receiverElevation+1);
            setUIntField(rebField, segyMap.receiverElevation_byte, 2);
            esField.setValue(segyMap.elevationScaler+1);
                 setUIntField(esbField, segyMap.elevationScaler_byte, 2);
            csField.setValue(segyMap.coordinateScaler+1);
                 setUIntField(csbField, segyMap.coordinateScaler_byte, 2);

            // The picked-time fields and time scaling are filled only when pickedTime is not
            // negative; otherwise they keep whatever they hold.
            if(segyMap.pickedTime >= 0) {
	            ptField.setValue(segyMap.pickedTime + 1);
	            setUIntField(ptbField, segyMap.pickedTime_byte, 2);

	            // The scaler is filled only for offsets above 0, so a stored scaler offset of 0 is
	            // treated like an absent one and its fields stay as they are.
	            if(segyMap.pickedTimeScaler > 0) {
	            ptcField.setValue(segyMap.pickedTimeScaler + 1);
	                 setUIntField(ptcbField, segyMap.pickedTimeScaler_byte, 2);      	
	            }
	            // Time scaling is written as text; for example, 1.0f becomes "1.0".
	            tcField.setValue("" + segyMap.timeScaling);
            }

            // Both radio buttons are set explicitly, so loading a map also clears an earlier
            // selection.
            if(segyMap.reverseSourceElevation == -1) {
        		reverseSourceBtn.setSelected(true);
        	}
        	else {
        		reverseSourceBtn.setSelected(false);
        	}
        	
        	if(segyMap.reverseReceiverElevation == -1) {
        		reverseReceiverBtn.setSelected(true);
        	}
        	else {
        		reverseReceiverBtn.setSelected(false);
        	}
        }

        /**
         * The parameter type shadows the dialog's type. Mode 1 writes the number as given. Any
         * other mode shows 2 and 4 as numbers, 5 as "4f" (5 minus 1) and 6 as "4F" (6 minus 2),
         * and leaves the field untouched otherwise; for example, a width of 1 keeps the old text.
         */
        private void setUIntField(UIntField field, int data, int type) {
            if(type == 1) field.setValue(data);
            else {
                if(data == 2 || data == 4) field.setValue(data);
                else
                if(data == 5) {
                    data--;
                    field.setValue(""+data + "f");
                }
                else
                if(data == 6) {
                    data -= 2;
                    field.setValue(""+data + "F");
                }
            }
        }

    }

    /**
     * Resolves the file name, then opens a TraceHeaderFrame on a SEGYData read from that file.
     * Read errors are shown in a message box, not thrown.
     */
    private void viewSEGY() {
    	// A name taken from segyFileField is stored in segyFileName, so later clicks reuse it even
    	// if the panel's entry changes.
    	if(segyFileName == null || segyFileName.length() < 1) {
    		if(segyFileField != null) {
    			segyFileName = segyFileField.getFileName();
    		}
    	}
        if(segyFileName == null || segyFileName.length() < 1) {
            JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The same trace length goes to SEGYData and to the header viewer.
            int readerMode = SEGYData.UNIFORM_TRACE_HEADER_READER;
            // The same readerMode value is given both to the SEGYData reader and to createApp.
            SEGYData data = new SEGYData(segyFileName, readerMode);
            TraceHeaderFrame.createApp(frame, segyFileName, data, readerMode);
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Cannot read SEGY file.\n" + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds a File menu with a single Load item. init installs it only for positive types.
     */
    private void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorderPainted(true);
        JMenu fileMenu = new JMenu("File");
	   	menuBar.add(fileMenu);
	            JMenuItem loadItem = new JMenuItem("Load");
	            fileMenu.add(loadItem);
	            ActionListener al = new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    loadMap();
	                }
	            };
	            loadItem.addActionListener(al);
        setJMenuBar(menuBar);
    }

    /**
     * Fills the fields from the chosen map. Its name becomes segyMapFileName only if loading
     * succeeds, so a later Apply offers it in the save dialog. A cancelled or empty choice does
     * nothing.
     */
    private void loadMap() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "SEGY Map", FileDialog.LOAD, "*.map");
        String fileName = fileDialog.getFileName();
        if(fileName == null || fileName.length() < 1) return;
        try {
            SEGYHeaderMap segyMap = new SEGYHeaderMap(fileName);
            segyMapPanel.setParameters(segyMap);
            segyMapFileName = fileName;
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Cannot load SEGY map file.\n" + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Modal prompt for the save path, prefilled with the current map name. Apply stores the
     * panel's name and Cancel stores null; both dispose the window, after which the caller reads
     * getMapFileName.
     */
    private class SaveHeaderMapDialog extends JDialog {

        private Dialog frame;
        private FilePanel mapFilePanel;
        private String mapFileName;

        public SaveHeaderMapDialog(Dialog frame, String mapName) {
            super(frame, true);
            setTitle("Save SEGY Map File");
            this.frame = frame;
            init(mapName);
        }

        private void init(String mapName) {
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            // FilePanel in save mode with a .map filter. Because it is prefilled, pressing Apply
            // without edits keeps the old name.
            mapFilePanel = new FilePanel("SEGY Map File", "SEGY Map File", FileDialog.SAVE, true, "*.map");
            mapFilePanel.setColumns(36);
            mapFilePanel.setFileName(mapName);
		    c.gridx = 0;
		    c.gridy = 0;
		    c.weightx = 0.0;
		    c.weighty = 0.0;
		    c.fill = GridBagConstraints.NONE;
		    c.insets = new Insets(10,10,10,10);
		    c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(mapFilePanel, c);
            contentPane.add(mapFilePanel);

            ActionPanel action = new ActionPanel();
		    c.gridx = 0;
		    c.gridy = 1;
		    c.weightx = 0.0;
		    c.weighty = 0.0;
		    c.fill = GridBagConstraints.BOTH;
		    c.insets = new Insets(10,10,10,10);
            layout.setConstraints(action, c);
            contentPane.add(action);

            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            };
            action.getApplyButton().addActionListener(al);

            al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            };
            action.getCancelButton().addActionListener(al);
        }

        private void ok() {
            // Takes whatever the file panel holds at the moment Apply is pressed.
            mapFileName = mapFilePanel.getFileName();
            dispose();
        }

        private void cancel() {
            // Clearing the name is what tells saveAs to stop without saving.
            mapFileName = null;
            dispose();
        }

        public String getMapFileName() {
            return mapFileName;
        }

    }

    /**
     * Callbacks from the dialog. setSEGYMapFileName comes only after a successful save, setSEGYMap
     * after a save or on Apply for types 1 to 9, and cancelSEGYMap when Cancel is pressed in the
     * main dialog.
     */
    public interface Listener {
        void setSEGYMapFileName(String filename);
        void setSEGYMap(SEGYHeaderMap segyMap);
        void cancelSEGYMap();
    }

}
