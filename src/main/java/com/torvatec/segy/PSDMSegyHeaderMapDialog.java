/*
 * Lets a user edit, for each SEGY trace-header item, a 1-based offset and a byte size held in a
 * SEGYHeaderMap, then hands the result to a listener. The constructor stores the map it is given,
 * or a new one when that is null, builds the form from it in init(), and then fills the form from
 * a ".map" file next to the SEGY file if one exists. The inner SEGYMapPanel reads the outer
 * segyMap when it builds its inputs, and its isComplete() writes the inputs back into that same
 * object, so Apply and Save both call isComplete() first. Apply also writes the ".map" file next
 * to the SEGY file, notifies the listener and calls cancel(). The File menu loads and saves maps
 * under names the user chooses, and a button opens a trace header viewer for the SEGY file.
 */
package com.torvatec.segy;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.UIntField;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PSDMSegyHeaderMapDialog extends Dialog {
    
    /**
     * Owner passed to the file dialogs and to the trace header viewer.
     */
    private Frame frame;
    /**
     * Path of the SEGY file. The default map file name is built from it, and viewSEGY reads it.
     * When it is null, Apply writes no map file.
     */
    private String segyFileName;
    /**
     * Shared with SEGYMapPanel: its values fill the inputs when they are built, and
     * SEGYMapPanel.isComplete() writes the edited values back into this same object.
     */
    private SEGYHeaderMap segyMap;
    /**
     * Picks which rows the panel shows and some of the labels. With 1 the panel adds the source
     * ID, source depth and receiver rows; with 2 it adds the Z0 choice and the in-line and
     * cross-line rows.
     */
    private int type;
    private JButton viewButton;
    private ActionPanel actionPanel;
    private SEGYMapPanel segyMapPanel;
    
    /**
     * Only one listener is kept, so addListener replaces any earlier one. When it is null, Apply
     * notifies nobody.
     */
    private Listener listener;
    
    /**
     * Called by ok() once the inputs pass isComplete(), with the updated map and the type the
     * dialog was built with.
     */
    public interface Listener {
        public void setSEGYMap(SEGYHeaderMap segyMap, int type);
    }
    
	public PSDMSegyHeaderMapDialog(Frame frame, String segyFileName,
	        SEGYHeaderMap segyMap, int type) {
	    super(frame, false);
	    setTitle("SEGY Map");
	    this.frame = frame;
	    this.segyFileName = segyFileName;
	    this.segyMap = segyMap;
	    this.type = type;
	    
	    // This must run before init(), because SEGYMapPanel reads segyMap's members while it
	    // builds its inputs.
	    if(segyMap == null) {
	        this.segyMap = new SEGYHeaderMap();
	    }
	    
		init();
		
        // Runs after init() because it fills segyMapPanel, which init() creates. A map file found
        // here therefore takes priority over the values passed in.
        setParameters();
	}
	
	public void addListener(Listener listener) {
	    this.listener = listener;
	}
	
	private void setParameters() {
	    // A name of zero or one character is skipped. Any error while reading the map file is
	    // ignored, and the inputs keep the values built from segyMap.
	    if(segyFileName == null || segyFileName.length() <= 1) return;
	    
	    String segyMapFileName = getSegyMapFileName();
	    File file = new File(segyMapFileName);
	    
	    if(!file.exists()) return;
	    
	    try {
	        SEGYHeaderMap map = new SEGYHeaderMap(segyMapFileName);
	        // Only the inputs change here; segyMap keeps the constructor's values until
	        // isComplete() runs.
	        segyMapPanel.setParameters(map);
	    } catch(Exception e) {}
	}
	
	/**
	 * The SEGY name with its extension replaced by ".map". A dot that is not in the last part of
	 * the path is no extension, so ".map" is then appended.
	 */
	private String getSegyMapFileName() {
	    // For "/data/line1.sgy", p is 11 and slash is 5, which gives "/data/line1.map". For
	    // "/data.v2/line1", p is 5 but slash is 8, so p becomes the length and the result is
	    // "/data.v2/line1.map".
	    int p = segyFileName.lastIndexOf('.');
	    int slash = Math.max(segyFileName.lastIndexOf('/'), segyFileName.lastIndexOf(File.separatorChar));
	    if(p == -1 || p < slash) p = segyFileName.length();
	    return segyFileName.substring(0, p)+".map";
	}
	
	private void init() {
	    // GridBagLayout.setConstraints keeps a copy, so this one constraints object can be changed
	    // and reused for each row.
	    Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
				
		// The menu bar is added to the dialog itself and is not part of the content pane's grid.
		createMenuBar();
		
		// The grid has three rows: the viewer button, the map panel, then Apply and Close. The
		// first two both have weighty 1.0 and fill BOTH, so they share any extra height. The
		// action row keeps its preferred height and only stretches sideways.
		int row = 0;
		
		viewButton = new JButton("View SEGY Trace Headers");
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(viewButton, c);
		contentPane.add(viewButton);
		
		ActionListener l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        viewSEGY();
		    }
		};
		viewButton.addActionListener(l);
		
		segyMapPanel = new SEGYMapPanel();
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(segyMapPanel, c);
		contentPane.add(segyMapPanel);
		
		actionPanel = new ActionPanel();
		c.gridx = 0; c.gridy = row++;
        c.weightx = 1.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(30, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);
		
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        // The Apply button runs ok(). The Close button below calls the inherited cancel() without
        // copying the inputs into segyMap.
        actionPanel.getSaveAsButton().addActionListener(l);
        
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);
	}
	
	/**
	 * Order matters: isComplete() copies the inputs into segyMap, so the file write and the
	 * listener below both see the edited values.
	 */
	private void ok() {
	    // If an input fails to parse, the members before it have already been written into
	    // segyMap. The dialog then stays open with that partly updated map.
	    if(!isComplete()) {
		     String msg = "Input is incomplete.";
		     JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		     return;
	    }
	    
	    
	    // Writes to the path that setParameters() reads at construction, so reopening the dialog
	    // for this SEGY file shows these values. A failed write is ignored, and the listener is
	    // still notified.
	    if(segyFileName != null){
        	String segyMapFileName = getSegyMapFileName();
        	
            try {	
            	        
            	segyMap.saveHeaderMap(segyMapFileName);
            	
            }catch(Exception e) {}
    	}
	    
	    if(listener != null) {
	        listener.setSEGYMap(segyMap, type);
	    }
	    
	    // Closes through the same call that the Close button uses.
	    cancel();
	}
	
	/**
	 * Besides checking the inputs, this updates segyMap; see SEGYMapPanel.isComplete().
	 */
	public boolean isComplete() {
	    return segyMapPanel.isComplete();
	}
	
	
	/**
	 * Holds the two action buttons in one row. The outer init() attaches their actions through the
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
	        GridBagConstraints c = new  GridBagConstraints();
	        setLayout(layout);
	        
	        int col = 0;
	        
			// The outer dialog wires ok() to this button.
			saveAsButton = new JButton("Apply");
			c.gridx = col++; c.gridy = 0;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
            c.insets = new  Insets(0, 0, 0, 0);
            layout.setConstraints(saveAsButton, c);
            add(saveAsButton);
						
			cancelButton = new JButton("Close");
			c.gridx = col++; c.gridy = 0;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
            // A 10-pixel left inset separates Close from Apply.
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
	 * Each header item has two inputs: an offset, shown as the stored value plus one, and a byte
	 * size. Reads and writes go straight to the outer segyMap.
	 */
	class SEGYMapPanel extends JPanel {
	    /**
	     * Inputs come in pairs: the offset input first, then the byte-size input for the same
	     * item.
	     */
	    private UIntField tsnField, tsnbField;
	    private UIntField sIDField, sIDbField;   
	    private UIntField sXField, sXbField;
	    private UIntField sYField, sYbField;
	    private UIntField seField, sebField;
	    private UIntField sdField, sdbField; 
	    private UIntField rIDField, rIDbField;
	    private UIntField rXField, rXbField;
	    private UIntField rYField, rYbField;
	    private UIntField reField, rebField;
	    private UIntField rdField, rdbField;
	    private UIntField esField, esbField;
	    private UIntField csField, csbField;
	    private UIntField ptField, ptbField;
	    private UIntField ptcField, ptcbField;
	    /**
	     * The first two buttons form one group that sets the sign of the source elevation;
	     * reverseReceiverBtn does the same on its own for the receiver elevation.
	     */
	    private JRadioButton reverseSourceBtn, reverseSourceBtn2, reverseReceiverBtn;
	    
	    public SEGYMapPanel() {
	        init();
	    }
	    
	    private void init() {
	        GridBagLayout layout = new GridBagLayout();
	        GridBagConstraints c = new GridBagConstraints();
	        setLayout(layout);
	        
	        String tmpStr = null;
           	int row = 0;
            
            // Offsets are shown as the stored value plus one, so a stored 0 appears as 1, and
            // isComplete() subtracts one again. Byte sizes are shown as stored.
            try {
	            /* 1 */
	            tsnField = new UIntField("Trace Sequence Number Offset",
	                    						segyMap.traceSequenceNumber+1, 1);
	            tsnbField = new UIntField("   byte ", segyMap.traceSequenceNumber_byte, 1);
    
	            /* 2 */
	            sIDField = new UIntField("Source ID Offset",
	                    						segyMap.sourceID+1, 1);
	            sIDbField = new UIntField("   byte ", segyMap.sourceID_byte, 1);
	            
	            /* 3 */
	            tmpStr = "Source X-coordinate Offset";
	            // For type 2 the X, Y and elevation rows get other labels. They still edit the
	            // same segyMap members; only the label changes.
	            if(type == 2) tmpStr = "X-coordinate Offset";
	            sXField = new UIntField(tmpStr, segyMap.sourceX_Coordinate+1, 1);
	            sXbField = new UIntField("   byte ", segyMap.sourceX_Coordinate_byte, 1);

	            /* 4 */
	            tmpStr = "Source Y-coordinate Offset";
	            if(type == 2) tmpStr = "Y-coordinate Offset";
	            sYField = new UIntField(tmpStr, segyMap.sourceY_Coordinate+1, 1);
	            sYbField = new UIntField("   byte ", segyMap.sourceY_Coordinate_byte, 1);

	            /* 5 */
	            tmpStr = "Source Elevation Offset";
	            if(type == 2) tmpStr = "Model Top Z0";
	            seField = new UIntField(tmpStr, segyMap.sourceElevation+1, 1);
	            sebField = new UIntField("   byte ", segyMap.sourceElevation_byte, 1);
	            
	            /* 6 */
	            sdField = new UIntField("Source Depth Offset",
	                    						segyMap.sourceDepth+1, 1);
	            sdbField = new UIntField("   byte ", segyMap.sourceDepth_byte, 1);
	            
	            /* 7 */
	            rIDField = new UIntField("Receiver ID Offset",
	                    						segyMap.receiverID+1, 1);
	            rIDbField = new UIntField("   byte ", segyMap.receiverID_byte, 1);
	            
	            /* 8 */
	            rXField = new UIntField("Receiver X-coordinate Offset",
	                    						segyMap.receiverX_Coordinate+1, 1);
	            rXbField = new UIntField("   byte ", segyMap.receiverX_Coordinate_byte, 1);
	            
	            /* 9 */
	            rYField = new UIntField("Receiver Y-coordinate Offset",
	                    						segyMap.receiverY_Coordinate+1, 1);
	            rYbField = new UIntField("   byte ", segyMap.receiverY_Coordinate_byte, 1);
	            
	            /* 10 */
	            reField = new UIntField("Receiver Elevation Offset",
	                    						segyMap.receiverElevation+1, 1);
	            // A stored byte size of 5 is shown as the text "4f", and isComplete() turns
	            // exactly that text back into 5. Any other size is shown as its number.
	            String recvEleStr = ""+segyMap.receiverElevation_byte;
	            if(segyMap.receiverElevation_byte == 5) recvEleStr = "4f";
	            rebField = new UIntField("   byte ", recvEleStr, 1);
	            
	            /* 11 */
	            rdField = new UIntField("Receiver Depth Offset",
	                    						segyMap.receiverDepth+1, 1);
	            String recvDepStr = ""+segyMap.receiverDepth_byte;
	            if(segyMap.receiverDepth_byte == 5) recvDepStr = "4f";
	            rdbField = new UIntField("   byte ", recvDepStr, 1);
	            
	            /* 12 */
	            esField = new UIntField("Elevation Scaler Offset",
	                    						segyMap.elevationScaler+1, 1);
	            esbField = new UIntField("   byte ",
	                    			    segyMap.elevationScaler_byte, 1);
	            
	            /* 13 */
	            csField = new UIntField("Coordinate Scaler Offset",
	                    						segyMap.coordinateScaler+1, 1);
	            csbField = new UIntField("   byte ", segyMap.coordinateScaler_byte, 1);
	            
	            /* 14 */
	            ptField = new UIntField("In Line Offset",
	                    						segyMap.pickedTime+1, 1);
	            // The row labelled In Line edits pickedTime, and the Cross Line row below edits
	            // pickedTimeScaler.
	            ptbField = new UIntField("   byte ", segyMap.pickedTime_byte, 1);
	            
	            /* 15 */
	            ptcField = new UIntField("Cross Line Offset",
	                    						segyMap.pickedTimeScaler+1, 1);
	            ptcbField = new UIntField("   byte ", segyMap.pickedTimeScaler_byte, 1);
             
            }catch(Exception e) {
                e.printStackTrace();
            }
            
            // Offset inputs are five columns wide and byte-size inputs three.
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
            rdField.setColumns(5);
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
            rdbField.setColumns(3);
            esbField.setColumns(3);
            csbField.setColumns(3);
            
            ptField.setColumns(5);
            ptbField.setColumns(3);
            ptcField.setColumns(5);
            ptcbField.setColumns(3);
            
            // Anchor EAST right-aligns each input within its cell, and weightx 1.0 gives both
            // columns a share of any extra width.
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
          
            c.gridx = 0; c.gridy = row++;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(tsnField, c);
            c.gridx = 1;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(tsnbField, c);
            
            // row advances even when type is not 1 and this pair is left out. GridBagLayout gives
            // a row with no component zero height, so no gap appears.
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(0, 0, 0, 0);
            layout.setConstraints(sIDField, c);
            if(type==1) add(sIDField);
            c.gridx = 1;
            c.insets = new  Insets(0, 0, 0, 0);
            layout.setConstraints(sIDbField, c);
            if(type==1) add(sIDbField);
            
            // The source X, Y and elevation rows are added for every type.
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sXField, c);
            add(sXField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sXbField, c);
            add(sXbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sYField, c);
            add(sYField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sYbField, c);
            add(sYbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(seField, c);
            add(seField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sebField, c);
            add(sebField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sdField, c);
            if(type==1) add(sdField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(sdbField, c);
            if(type==1) add(sdbField);
            
            // The selection follows the stored sign: -1 selects this button, 1 selects the next
            // one, and any other value selects neither.
            reverseSourceBtn = new JRadioButton("Z0 in Elevation");
            reverseSourceBtn.setSelected(segyMap.reverseSourceElevation == -1);
            
            c.anchor = GridBagConstraints.WEST;
            // Both buttons share cell (0, row). The WEST anchor here, and the EAST anchor with a
            // 150-pixel left inset on the second button, place them side by side. row only
            // advances with the second button.
            c.gridx = 0; c.gridy = row;
            c.insets = new Insets(5, 10, 0, 0);
            layout.setConstraints(reverseSourceBtn, c);
            if(type==2) add(reverseSourceBtn);
            
            reverseSourceBtn2 = new JRadioButton("Z0 in Depth");
            reverseSourceBtn2.setSelected(segyMap.reverseSourceElevation == 1);
            
            c.anchor = GridBagConstraints.EAST;
            c.gridx = 0; c.gridy = row++;
            c.insets = new Insets(5, 150, 0, 0);
            layout.setConstraints(reverseSourceBtn2, c);
            if(type==2) add(reverseSourceBtn2);
            
            // The group makes the two choices exclusive. isComplete() stores -1 when the first is
            // selected and 1 otherwise, so a state with neither selected is saved as 1.
            ButtonGroup g = new ButtonGroup();
            g.add(reverseSourceBtn);
            g.add(reverseSourceBtn2);
            
            
            // The anchor goes back to EAST after the WEST-anchored button, and the 20-pixel top
            // inset sets the receiver block apart.
            c.anchor = GridBagConstraints.EAST;
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(rIDField, c);
            if(type==1) add(rIDField);
            c.gridx = 1;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(rIDbField, c);
            if(type==1) add(rIDbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rXField, c);
            if(type==1) add(rXField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rXbField, c);
            if(type==1) add(rXbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rYField, c);
            if(type==1) add(rYField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rYbField, c);
            if(type==1) add(rYbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(reField, c);
            if(type==1) add(reField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rebField, c);
            if(type==1) add(rebField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rdField, c);
            if(type==1) add(rdField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(rdbField, c);
            if(type==1) add(rdbField);
            
	        // isComplete() stores -1 when this button is selected and 1 otherwise.
	        reverseReceiverBtn = new JRadioButton("Reverse Receiver Elevation");
	        reverseReceiverBtn.setSelected(segyMap.reverseReceiverElevation == -1);	        
	        
	        c.anchor = GridBagConstraints.WEST;
	        c.gridx = 0; c.gridy = row++;
	        c.insets = new Insets(5, 0, 0, 0);
	        layout.setConstraints(reverseReceiverBtn, c);
	        
	        // The scaler rows are added for every type and start a new block after a 20-pixel gap.
	        c.anchor = GridBagConstraints.EAST;
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(esField, c);
            add(esField);
            c.gridx = 1;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(esbField, c);
            add(esbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(csField, c);
            add(csField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(csbField, c);
            add(csbField);
            
            // The in-line and cross-line rows appear only for type 2, which matches isComplete()
            // reading them only for that type.
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(ptField, c);
            if(type==2) add(ptField);
            c.gridx = 1;
            c.insets = new  Insets(20, 0, 0, 0);
            layout.setConstraints(ptbField, c);
            if(type==2) add(ptbField);
            
            c.gridx = 0; c.gridy = row++;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(ptcField, c);
            if(type==2) add(ptcField);
            c.gridx = 1;
            c.insets = new  Insets(5, 0, 0, 0);
            layout.setConstraints(ptcbField, c);
            if(type==2) add(ptcbField);
	    }
	    
	    /**
	     * Copies every input into the outer segyMap in the order below, turning 1-based offsets
	     * back into stored values (shown 1 becomes stored 0). Any exception from reading an input
	     * makes the result false, and members assigned before that point keep their new values.
	     */
	    public boolean isComplete() {
	        String reason = null;
	        
	        try {
	            reason = "Invalid Input";
               
	            int v;
	            v = tsnField.getValue();
	            segyMap.traceSequenceNumber = v - 1;
            
	            v = tsnbField.getValue();
	            segyMap.traceSequenceNumber_byte = v;
            
	            // Rows hidden for this type are still read, so their members get whatever the
	            // hidden inputs hold.
	            v = sIDField.getValue();
	            segyMap.sourceID = v - 1;
	            
	            v = sIDbField.getValue();
	            segyMap.sourceID_byte = v;
	            
	            v = sXField.getValue();
	            segyMap.sourceX_Coordinate = v - 1;
	            
	            v = sXbField.getValue();
	            segyMap.sourceX_Coordinate_byte = v;
            
	            v = sYField.getValue();
	            segyMap.sourceY_Coordinate = v - 1;
	            
	            v = sYbField.getValue();
	            segyMap.sourceY_Coordinate_byte = v;
            
	            v = seField.getValue();
	            segyMap.sourceElevation = v - 1;
	            
	            v = sebField.getValue();
	            segyMap.sourceElevation_byte = v;
	            
	            v = sdField.getValue();
	            segyMap.sourceDepth = v - 1;
	            
	            v = sdbField.getValue();
	            segyMap.sourceDepth_byte = v;
            
	            v = rIDField.getValue();
	            segyMap.receiverID = v - 1;
	            
	            v = rIDbField.getValue();
	            segyMap.receiverID_byte = v;
            
	            v = rXField.getValue();
	            segyMap.receiverX_Coordinate = v - 1;
	            
	            v = rXbField.getValue();
	            segyMap.receiverX_Coordinate_byte = v;
	            
	            v = rYField.getValue();
	            segyMap.receiverY_Coordinate = v - 1;
	            
	            v = rYbField.getValue();
	            segyMap.receiverY_Coordinate_byte = v;
	            
	            v = reField.getValue();
	            segyMap.receiverElevation = v - 1;
	            
	            // equals is case-sensitive, so only "4f" becomes 5. Any other text goes through
	            // getValue(), and a failure there makes the method return false.
	            String eleTxt = rebField.getText();
	            if(eleTxt.equals("4f")) v = 5;
	            else v = rebField.getValue();
	            segyMap.receiverElevation_byte = v;
            
	            v = rdField.getValue();
	            segyMap.receiverDepth = v - 1;
	            
	            String txt = rdbField.getText();
	            if(txt.equals("4f")) v = 5;
	            else v = rdbField.getValue();
	            segyMap.receiverDepth_byte = v;
            
	            v= esField.getValue();
	            segyMap.elevationScaler = v - 1;
	            
	            v = esbField.getValue();
	            segyMap.elevationScaler_byte = v;
            
	            v = csField.getValue();
	            segyMap.coordinateScaler = v - 1;
	            
	            v = csbField.getValue();
	            segyMap.coordinateScaler_byte = v;
	            
	            // For other types, pickedTime and pickedTimeScaler keep their current values.
	            if(type == 2) {
	                v = ptField.getValue();
		            segyMap.pickedTime = v - 1;
		            
		            v = ptbField.getValue();
		            segyMap.pickedTime_byte = v;
		            
		            v = ptcField.getValue();
		            segyMap.pickedTimeScaler = v - 1;
		            
		            v = ptcbField.getValue();
		            segyMap.pickedTimeScaler_byte = v;
		        }
		        
		        if(reverseSourceBtn.isSelected()) segyMap.reverseSourceElevation = -1;
		        else segyMap.reverseSourceElevation = 1;
		        
		        if(reverseReceiverBtn.isSelected()) segyMap.reverseReceiverElevation = -1;
		        else segyMap.reverseReceiverElevation = 1;
		        
		        return true;
            
            } catch(Exception e) {
                return false;
            }	 
	    }
	    
	    /**
	     * The parameter hides the outer segyMap, so this only fills the inputs from the given map;
	     * the outer map changes only when isComplete() runs. Offsets are set as the stored value
	     * plus one, and byte sizes go through setUIntField.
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
            
            sdField.setValue(segyMap.sourceDepth+1);
            setUIntField(sdbField, segyMap.sourceDepth_byte, 2);
            
            rIDField.setValue(segyMap.receiverID+1);
            setUIntField(rIDbField, segyMap.receiverID_byte, 2);
            
            rXField.setValue(segyMap.receiverX_Coordinate+1);
            setUIntField(rXbField, segyMap.receiverX_Coordinate_byte, 2);
            
            rYField.setValue(segyMap.receiverY_Coordinate+1);
            setUIntField(rYbField, segyMap.receiverY_Coordinate_byte, 2);
            
            reField.setValue(segyMap.receiverElevation+1);
            setUIntField(rebField, segyMap.receiverElevation_byte, 2);
            
            rdField.setValue(segyMap.receiverDepth+1);
            setUIntField(rdbField, segyMap.receiverDepth_byte, 2);
           
            esField.setValue(segyMap.elevationScaler+1);
            setUIntField(esbField, segyMap.elevationScaler_byte, 2);
            
            csField.setValue(segyMap.coordinateScaler+1);
            setUIntField(csbField, segyMap.coordinateScaler_byte, 2);
            
            // The in-line and cross-line inputs are filled for every type, although isComplete()
            // reads them only for type 2.
            ptField.setValue(segyMap.pickedTime+1);
            setUIntField(ptbField, segyMap.pickedTime_byte, 2);
            
            ptcField.setValue(segyMap.pickedTimeScaler+1);
            setUIntField(ptcbField, segyMap.pickedTimeScaler_byte, 2);
	        
	        // A grouped JRadioButton ignores setSelected(false). So when reverseSourceElevation is
	        // neither -1 nor 1, the group keeps its earlier choice.
	        reverseSourceBtn.setSelected(segyMap.reverseSourceElevation == -1);
	        reverseSourceBtn2.setSelected(segyMap.reverseSourceElevation == 1);
	        reverseReceiverBtn.setSelected(segyMap.reverseReceiverElevation == -1);
	    }
	    
	    /**
	     * With type 1, data is shown as it is. Otherwise only 2 and 4 are shown as numbers, 5 as
	     * "4f" (5-1 followed by "f") and 6 as "4F" (6-2 followed by "F"). Any other size leaves
	     * the input's previous text. Every call here passes 2, and the type parameter hides the
	     * outer field.
	     */
	    private void setUIntField(UIntField field, int data, int type) {
	        if(type == 1) field.setValue(data);
	        else if(data == 2 || data == 4) field.setValue(data);
	        else if(data == 5) field.setValue(""+(data-1)+"f");
	        else if(data == 6) field.setValue(""+(data-2)+"F");
	    }
	}
	
	
	/**
	 * Opens the trace header viewer for the current SEGY file. A failure to read it is shown.
	 */
	private void viewSEGY() {
	    // A null or empty name only brings up a warning; unlike setParameters(), a one-character
	    // name passes this check.
	    if(segyFileName == null || segyFileName.length() < 1) {
	        JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
	        return;
	    }
	    
	    try {
	        // The same readerMode value goes to both SEGYData and the viewer, so they stay in
	        // step.
	        int readerMode = SEGYData.UNIFORM_TRACE_HEADER_READER;
	        SEGYData segyData = new SEGYData(segyFileName, readerMode);
		    TraceHeaderFrame.createApp(frame, segyFileName, segyData, readerMode);
    	} catch(Exception e) {
    	    JOptionPane.showMessageDialog(this, "Cannot read SEGY file.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
    	}
	}
	
	private void createMenuBar() {
	    // Load and Save work on map files the user chooses, separate from the ".map" file next to
	    // the SEGY file that Apply writes.
	    JMenuBar menuBar = new JMenuBar();
	    menuBar.setBorderPainted(true);
	    
	    JMenu fileMenu = new JMenu("File");
	    menuBar.add(fileMenu);
	    
	    JMenuItem loadItem = new JMenuItem("Load");
	    fileMenu.add(loadItem);
	    
	    ActionListener l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	loadMap();
	        }
	    };
	    loadItem.addActionListener(l);
	    
	    JMenuItem saveItem = new JMenuItem("Save");
	    fileMenu.add(saveItem);
	    
	    l = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	saveMap();
	        }
	    };
	    saveItem.addActionListener(l);
	    
	    setJMenuBar(menuBar);
	}
	
	/**
	 * Loading only updates the fields. segyMap and the sibling ".map" file change only on Apply or
	 * Save. A cancelled dialog does nothing; an unreadable file is reported.
	 */
	private void loadMap() {
	    
	    TomoFileDialog fileDialog = new TomoFileDialog(frame, "SEGY Map", FileDialog.LOAD, "*.map");
	    String fileName = fileDialog.getFileName();
	    if(fileName == null || fileName.length() < 1) return;
	    
	    try {
	    	SEGYHeaderMap map = new SEGYHeaderMap(fileName);
	    	// A byte size in the file other than 2, 4, 5 or 6 leaves that input's current text,
	    	// because setUIntField ignores it.
	    	segyMapPanel.setParameters(map);
	    } catch(Exception e) {
	        JOptionPane.showMessageDialog(this, "Cannot load SEGY map file.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
	    }
	}
	
	
	/**
	 * isComplete() runs first so that segyMap holds the current field values before it is written.
	 * A failed write is reported.
	 */
	private void saveMap() {
	    
		if(!isComplete()) {
		     String msg = "Input is incomplete.";
		     JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		     return;
	    }
	    
	     TomoFileDialog fileDialog = new TomoFileDialog(frame, "SEGY Map", FileDialog.SAVE, "*.map");
		 String fileName = fileDialog.getFileName();
		 if(fileName == null || fileName.length() < 1) return;
  
    	 try {	    
    	     // Unlike ok(), this neither notifies the listener nor closes the dialog. It writes
    	     // only the chosen name, not the file next to the SEGY file.
    	     this.segyMap.saveHeaderMap(fileName);
    	    
    	 } catch(Exception e) {
    	     JOptionPane.showMessageDialog(this, "Cannot save map.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
    	 }
	}
}
