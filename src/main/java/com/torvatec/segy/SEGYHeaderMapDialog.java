package com.torvatec.segy;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYData;
import com.torvatec.segyheaderviewer.TraceHeaderApp;
import com.torvatec.segyheaderviewer.TraceHeaderFrame;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * SEGY header map dialog
 */

public class SEGYHeaderMapDialog extends Dialog {
    /**
     * SEGY map definition...
     */
	private SEGYHeaderMap segyMap;

    /**
     * Action buttons
     */
    private ActionPanel actionPanel;

	/**
     * SEGY map panel
     */
    private SEGYMapPanel segyMapPanel;

    /**
     * Map file name...
     */
	private String segyMapFileName;

    /**
     * SEGY file name
     */
    private String segyFileName;

    /**
     * Parent frame
     */
    private Frame frame;

    /**
     * Button to view the SEGY file
     */
    private JButton viewButton;

    /**
     * Type used for controlling what to do after save or apply
     */
    private int type = 0;

    /**
     * Force save
     */
    private boolean forceSave = false;
    
    /**
     * Listener object for closing this dialog
     */
    private Listener listener;

    /**
     * Constructor...
     * @param parent the parent frame
     * @param segyFileName the SEGY file name
     * @param segyMapFileName the SEGY map file name
     * @param forceSave save to the existing map file without asking for a file name
     */
    public SEGYHeaderMapDialog(Frame parent, String segyFileName, String segyMapFileName, boolean forceSave){
    	// Non-modal, so createDialog returns while the dialog is still open. Results reach the
    	// caller only through the Listener, never as a return value.
    	super(parent, false);
        setTitle("SEGY Map");
        this.frame = parent;
        this.segyFileName = segyFileName;
	    this.segyMapFileName = segyMapFileName;
        this.type = 0;
        init();
        // Must follow init, which creates segyMapPanel. setParameters fills that panel from the
        // map file.
        setParameters();
        this.forceSave = forceSave;
    }
    
    /**
     * Create the dialog...
     * @param parent the parent frame
     * @param segyFileName the SEGY file name
     * @param segyMapFileName the SEGY map file name
     * @return the dialog
     */
    public static SEGYHeaderMapDialog createDialog(Frame parent, String segyFileName, String segyMapFileName){

    	SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(parent, segyFileName, segyMapFileName, false);
        d.pack();
        WindowUtil.showCentered(d);
        return d;
    }
    
    /**
     * Constructor...
     * @param parent the parent frame
     * @param dialog not used
     * @param segyFileName the SEGY file name
     * @param segyMapFileName the SEGY map file name
     * @param type choose a different type of dialog
     */
    public SEGYHeaderMapDialog(Frame parent, JDialog dialog,  String segyFileName, String segyMapFileName, int type){
    	// The dialog argument is never read.
    	super(parent, false);
        setTitle("SEGY Map");
        this.frame = parent;
        this.segyFileName = segyFileName;
	    this.segyMapFileName = segyMapFileName;
	    this.type = type;
        init();
        setParameters();
    }
    
    /**
     * Constructor...
     * @param parent the parent frame
     * @param segyFileName the SEGY file name
     * @param segyMapFileName the SEGY map file name
     * @param type choose a different type of dialog
     */
    public SEGYHeaderMapDialog(Frame parent, String segyFileName, String segyMapFileName, int type){
    	super(parent, false);
        setTitle("SEGY Map");
        this.frame = parent;
        this.segyFileName = segyFileName;
	    this.segyMapFileName = segyMapFileName;
	    this.type = type;
        init();
        setParameters();
    }
    
    /**
     * Constructor...
     * @param frame the parent frame
     * @param type choose a different type of dialog
     */
    public SEGYHeaderMapDialog(Frame frame, int type) {
        // This form is modal and takes no file names, so setParameters is skipped and the panel
        // starts from the defaults set in init. viewSEGY needs setFileField here to find a SEGY
        // file.
        super(frame, true);
        setTitle("SEGY Header");
        this.frame = frame;
        this.type = type;
        init();
    }
    
    /**
     * Add a listener for this class for closing this dialog
     * @param listener the listener for closing the dialog
     */
    public void AddDocListener(Listener listener){
    	// Only one listener is kept, so a later call replaces the earlier one.
    	this.listener = listener;
    }

    /**
     * Get the SEGY map
     * @return the SEGY map
     */
    public SEGYHeaderMap getSEGYMap(){
    	return segyMap;
    }

    /**
     * Get SEGY map file name
     * @return the SEGY map file name
     */
    public String getSEGYMapFileName(){
    	return segyMapFileName;
    }

    private String tempSegyFileName = null;
    /**
     * Used by viewSEGY only when no SEGY file name was passed to a constructor.
     */
    public void setFileField(String fileName){
    	tempSegyFileName = fileName;
    }

    /**
     * Set the SEGY map parameters
     */
    private void setParameters(){

        // Names of length 0 or 1 are not loaded. A read failure is ignored and the defaults from
        // init stay in place.
        if(segyMapFileName != null && segyMapFileName.length() > 1){
		    try{
                segyMap = new SEGYHeaderMap(segyMapFileName);
			    segyMapPanel.setParameters(segyMap);
		    }
		    catch(Exception e){
		    }
	    }
    }

    /**
     * Initialize the dialog
     */
    private void init(){

        segyMap = new SEGYHeaderMap();
        // Type 11 starts from its own default map. saveAs builds the same defaults, so an
        // unchanged type 11 map compares equal and is not saved.
        if(type == 11){
        	segyMap.sourceElevation = 56;
        	segyMap.receiverElevation = 52;
        	segyMap.sourceDepth = -1;
        	segyMap.sourceDepth_byte = -1;
        }

	    Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // Only types above 0 get the File menu with Load.
        if(type > 0) createMenuBar();
        
        int row = 0;
        viewButton = new JButton("View SEGY Trace Headers");
	    c.gridx = 0;
	    c.gridy = row++;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 0, 10);
	    layout.setConstraints(viewButton, c);
	    // The button and its listener exist for every type, but the button is shown only for types
	    // 0 and 11. showHeaderDialog still reaches viewSEGY for the other types.
	    if(type == 0 || type == 11) contentPane.add(viewButton);
	    ActionListener l = new ActionListener(){
		    public void actionPerformed(ActionEvent e){
                viewSEGY();
            };
	    };
	    viewButton.addActionListener(l);

        // Created after the type 11 defaults are applied, so the panel starts with them.
        segyMapPanel = new SEGYMapPanel(segyMap, type);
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
        // Zero vertical weight keeps the button row at its own height when the dialog grows.
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(30, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);
        l = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                saveAs();
            };
        };
        actionPanel.getApplyButton().addActionListener(l);
        l = new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// The listener hears about the cancel before the dialog closes.
            	if(listener != null) listener.cancelSEGYMap();
		        cancel();
            };
        };
        actionPanel.getCancelButton().addActionListener(l);
    }

    @Override
	/**
     * Is everything complete?
     * @return the flag of completion
     */
    public boolean isComplete(){

        //check that the input is complete...
        return segyMapPanel.isComplete(segyMap, type);
    }

    /**
     * Save the map
     */
    private void saveAs(){

        String msg = null;

        try{
            //check the input...
            if(!isComplete()){
                msg = "Input is incomplete.\n";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            //check source/receiver ID byte...
            if(segyMap.sourceID_byte != 2 && segyMap.sourceID_byte != 4){
            	JOptionPane.showMessageDialog(frame, "Source ID Byte must be 2 or 4.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(segyMap.receiverID_byte != 2 && segyMap.receiverID_byte != 4){
            	JOptionPane.showMessageDialog(frame, "Receiver ID Byte must be 2 or 4.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Types 1 to 9 only hand the map back and never write a file. Type 0, 10 and above go
            // on to the save path.
            if(type > 0 && type < 10){
            	//just return the SEGY map without saving
            	if(listener != null) listener.setSEGYMap(segyMap); //send back the segy map
            	close();
            	return;
            }

            //get the original map from the file, if it exists, otherwise the default map,
            //and save only if the current map differs from it
            SEGYHeaderMap map = null;
            // The baseline is the file's current contents, or the defaults for this type. If
            // nothing differs, no file is written and no name is asked for.
            if(segyMapFileName != null && segyMapFileName.length() != 0){
                map = new SEGYHeaderMap(segyMapFileName);
            }        
            else{
            	map = new SEGYHeaderMap();
            	if(type == 11){
                	map.sourceElevation = 56;
                	map.receiverElevation = 52;
                	map.sourceDepth = -1;
                	map.sourceDepth_byte = -1;
                }
            }

            //if different, save
            if(segyMap.differences(map)){
                
                //get file name for saving
                String name = null;
                if(segyMapFileName != null && segyMapFileName.length() != 0){
                	// forceSave skips the name chooser but not the overwrite question below, since
                	// the existing file is usually still there.
                	if(forceSave){
                		name = segyMapFileName;
                	}
                	else{
                	    SaveHeaderMapDialog dlg = new SaveHeaderMapDialog(this, segyMapFileName);
                        dlg.pack();
                        WindowUtil.show(this, dlg, 0.0f, 0.5f);
                        name = dlg.getMapFileName();
                	}
                }
                else{
                    TomoFileDialog fileDialog = new TomoFileDialog(frame,
                        "SEGY Map", FileDialog.SAVE, "*.map");
                    name = fileDialog.getFileName();
                }
                // A null name means the chooser was cancelled. The dialog stays open and the
                // listener is not told.
                if(name == null) return;

                segyMapFileName = name;
                
                //ask for overwrite...
                if((new File(segyMapFileName)).exists()){
            	    // Any answer other than Yes, including closing the box, opens the name chooser
            	    // again.
            	    int reply = JOptionPane
               	      .showConfirmDialog(null,"Map file exists, do you want to overwrite it?");
                    if(reply != JOptionPane.YES_OPTION){            
                    	SaveHeaderMapDialog dlg = new SaveHeaderMapDialog(this, segyMapFileName);
                        dlg.pack();
                        WindowUtil.show(this, dlg, 0.0f, 0.5f);
                        name = dlg.getMapFileName();
                        if(name == null) return;
                        segyMapFileName = name;
                    }
                }

                Debug.printMessage("Saved map file as " + segyMapFileName);
                segyMap.saveHeaderMap(segyMapFileName);     
            }
            //set the new segy map
            if(listener != null){
            	listener.setSEGYMapFileName(segyMapFileName);
            	listener.setSEGYMap(segyMap);
            }
        }
        catch(Exception ex){
            // Any exception during loading or saving keeps the dialog open.
            JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Reached only after every check and any save succeeded.
        close();
    }

    /**
     * Panel for containing action buttons
     */
    private class ActionPanel extends JPanel{

        /**
         * Cancel button
         */
        private JButton cancelButton;

        /**
         * Apply button
         */
        private JButton saveAsButton;

        public ActionPanel(){
            super();
            init();
        }

        /**
         * initialize the panel
         */
        private void init(){
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            int col = 0;
            // The field is named saveAsButton, but the label reads Apply and getApplyButton
            // returns it.
            saveAsButton = new JButton("Apply");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(saveAsButton, c);
            add(saveAsButton);

            cancelButton = new JButton("Cancel");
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
        
        /**
         * Get the cancel button
         * @return the cancel button
         */
        public JButton getCancelButton(){
            return cancelButton;
        }

        /**
         * Get the apply button
         * @return the apply button
         */
        public JButton getApplyButton(){
            return saveAsButton;
        }
    }

    /**
     * View the SEGY header dialog
     */
    private void viewSEGY(){

        // tempSegyFileName fills in only when no name was given. Once copied, it stays for later
        // calls.
        if((segyFileName == null || segyFileName.length() < 1) && tempSegyFileName != null) segyFileName = tempSegyFileName;
        
	    if(segyFileName == null || segyFileName.length() < 1){
            JOptionPane.showMessageDialog(this, "No SEGY File", "Warning", JOptionPane.INFORMATION_MESSAGE);
            return;
	    }

	    try{
    	    // The same value is passed to both SEGYData and TraceHeaderApp.
    	    int readerMode = SEGYData.UNIFORM_TRACE_HEADER_READER;
               SEGYData segyData = 
                 new SEGYData(segyFileName, readerMode);
               TraceHeaderApp traceHeader = new TraceHeaderApp(segyData, readerMode);
               TraceHeaderFrame d = new TraceHeaderFrame(frame, traceHeader);
               d.setTitle(segyFileName);
               d.setSize(800, 570);
               // The header viewer opens against the right edge of this dialog, with the same top.
               Point loc = this.getLocation();
               loc.x += this.getWidth();
               d.setLocation(loc);
               d.setVisible(true);
	    }
        catch(Exception e){
            JOptionPane.showMessageDialog(this, "Cannot read SEGY file.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Create menu bar
     */
    private void createMenuBar(){

	    JMenuBar menuBar = new JMenuBar();
	    menuBar.setBorderPainted(true);  

        //File menu
	    JMenu fileMenu = new JMenu("File");
	    menuBar.add(fileMenu);
	    JMenuItem loadItem = new JMenuItem("Load");
	    fileMenu.add(loadItem);
        ActionListener l = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                loadMap();
            };
        };
        loadItem.addActionListener(l);
        setJMenuBar(menuBar);
    }
    
    /**
     * Load a SEGY map file
     */
    private void loadMap(){

        TomoFileDialog fileDialog = new TomoFileDialog(frame,
           "SEGY Map", FileDialog.LOAD, "*.map");
        String fileName = fileDialog.getFileName();

	    // Cancelling the chooser or giving an empty name leaves everything unchanged.
	    if(fileName == null || fileName.length() < 1) return;
        
	    try{
           SEGYHeaderMap map = new SEGYHeaderMap(fileName);
		   // Only the panel is refilled here; the segyMap field keeps its object. The file name is
		   // recorded only after the load and panel update both succeed.
		   segyMapPanel.setParameters(map);
           segyMapFileName = fileName;
	    }
        catch(Exception e){
            JOptionPane.showMessageDialog(this, "Cannot load SEGY map file.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
	    }
    }

    /**
     * Dialog for choosing SEGY map file name
     */
    private class SaveHeaderMapDialog extends JDialog{

        /**
         * File panel
         */
        private FilePanel mapFilePanel;

        /**
         * File name of SEGY header map
         */
        private String mapFileName;

        /**
         * Constructor
         * @param frame parent dialog
         * @param mapName SEGY map file name
         */
        public SaveHeaderMapDialog(Dialog frame, String mapName){
            // Modal. The caller reads getMapFileName right after showing this, which relies on
            // showing it to block until ok or cancel disposes it.
            super(frame, true);
            setTitle("Choose SEGY Map File");
            init(mapName);
        }

        /**
         * Initialize the dialog
         */
        private void init(String mapName){
        	
        	Container contentPane = getContentPane();

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            mapFilePanel = new FilePanel(
               "SEGY Map File", "SEGY Map File",
               FileDialog.SAVE, true, "*.map");
            mapFilePanel.setColumns(36);
            mapFilePanel.setFileName(mapName);
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(10, 10, 10, 10);
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(mapFilePanel, c);
            contentPane.add(mapFilePanel);

            // Reuses the outer ActionPanel, so the buttons read Apply and Cancel.
            ActionPanel action = new ActionPanel();
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(10, 10, 10, 10);
            layout.setConstraints(action, c);
            contentPane.add(action);
            ActionListener l = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    ok();
                };
            };
            action.getApplyButton().addActionListener(l);
            l = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Resolves to this inner dialog's cancel, which clears the name. The outer
                    // dialog's cancel is not called.
                    cancel();
                };
            };
            action.getCancelButton().addActionListener(l);
        }

        /**
         * Map file name is OK
         */
        private void ok(){
            // Closing the window without either button also leaves mapFileName null, the same as
            // cancel.
            mapFileName = mapFilePanel.getFileName();
            dispose();
        }

        /**
         * Cancel
         */
        private void cancel(){
            mapFileName = null;
            dispose();
        }

        /**
         * Get the map file name
         * @return the map file name
         */
        public String getMapFileName(){
            return mapFileName;
        }
    }
    
    /**
     * Opens the header viewer even for types that do not show the view button.
     */
    public void showHeaderDialog(){
    	viewSEGY();
    }

    /**
     * Callbacks for the result of the dialog, set by AddDocListener.
     */
    public interface Listener {
    	
    	public void setSEGYMapFileName(String fileName);
	    public void setSEGYMap(SEGYHeaderMap map);
	    public void cancelSEGYMap();    	
    }
}
