/*
 * Keeps the 3D viewer's geoscience shapes in five per-type lists, routes commands from buttons,
 * menus and combo boxes, viewer events and shape events, and drives the slider, text field and
 * label that position the selected seismic slice. Shapes enter through addObject, which lists them
 * by type, subscribes _shapeListener and hands their node to the viewer. A SELECT_SHAPE event sets
 * _lastGeotShape and sets up the slider. Later slider, text and button input calls sliceChanged,
 * which moves that slice and can report the new position through notifyToViewer. Pick events
 * replace geological marks whose IDs are an orientation prefix followed by a slice index.
 * setActions must run before any slice command or selection, and setAdapterListener before any
 * notification, because both fields are used without null checks.
 */
package com.torvatec.powerpick.viewer3D.geot;

import com.torvatec.powerpick.Pick3dEvent;
import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.ViewerEvent;
import com.torvatec.powerpick.viewer3D.ViewerEventListener;
import com.torvatec.powerpick.viewer3D.model.GeotCompassShape;
import com.torvatec.powerpick.viewer3D.model.GeotGlgMarkShape;
import com.torvatec.powerpick.viewer3D.model.GeotInterfaceShape;
import com.torvatec.powerpick.viewer3D.model.GeotSeismicSliceShape;
import com.torvatec.powerpick.viewer3D.model.GeotSeismicVolumeShape;
import com.torvatec.powerpick.viewer3D.model.GeotShape;
import com.torvatec.powerpick.viewer3D.model.GeotppReader;
import com.torvatec.util.Debug;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

/**
 * Serves as the action listener for commands, the viewer event listener for viewer events, and the
 * change listener for the slice slider, so one instance holds all of their shared state.
 */
public class GeotController 
implements ActionListener, ViewerEventListener, ChangeListener
{  
    //data info
    private ArrayList<ArrayList> _tableList = new ArrayList<ArrayList>(); 
    private GeotAdapter _adapter = null;
    /**
     * The shape now selected or being edited. Slice commands act on it only when it is a
     * GeotSeismicSliceShape, and deletion or deselection clears it.
     */
    private GeotShape _lastGeotShape = null;
    
    /**
     * Target of every notifyToViewer call. It is dereferenced directly, so it must be set through
     * setAdapterListener before any event is forwarded.
     */
    private ViewerEventListener _adapterListener = null;
        
    /**
     * Controls registered under "_GeneralTool" in the viewer's window control table. Entries that
     * are not JButtons are skipped in setToolBut.
     */
    private ArrayList _toolButtonList = null;

    /**
     * Comes from the "dataDir" argument, or the stored "defaultDir" option when that argument is
     * absent. It is set to null when all shape groups are deleted.
     */
    private String _currentProject = null; 
    /**
     * Start location for the open-data dialog, replaced by whatever path the loader returns.
     */
    private String _currentFilePath = null;
    /**
     * Set by the "sliceVolumn" menu item and handed to the loader, so it only affects data opened
     * afterwards.
     */
    private boolean _sliceVolumn = false; 
	/**
	 * Index of the seed line whose marks are highlighted, or -1 when none is.
	 */
	private int lastSeedLine = -1; 
    /**
     * Set to 1 when combo index 0 is chosen and to 0 otherwise, then passed to setSelectedIndex by
     * the "HighlightSlice" command.
     */
    private int sliceShowType = 1; 

    /**
     * Mark IDs are built as prefix plus slice index, for example "Yslice" and 12 give "Yslice12".
     * gmk and the highlight methods parse the number back out after the prefix.
     */
    private static final String ShotLineID = "Yslice";
    private static final String OffsetLineID = "Xslice"; 
         
    /**
     * Creates the five empty type lists, reads the data directory from the adapter arguments, and
     * lets stored options override the default color maps only where a value is present.
     */
    public GeotController(GeotAdapter adapter)
    {               
        _adapter = adapter;
        // addObject indexes these lists by getType() without a range check, so every added shape's
        // type must lie in 0 to 4.
        _tableList.add(0, new ArrayList()); 
        _tableList.add(1, new ArrayList());
        _tableList.add(2, new ArrayList());
        _tableList.add(3, new ArrayList());
        _tableList.add(4, new ArrayList());
        
        _toolButtonList = (ArrayList)_adapter.getViewer().getWindowControlTable().get("_GeneralTool");
        
        HashMap map = _adapter.getArgument();
        _currentProject = (String)map.get("dataDir");
        
        // The options dialog is constructed here only to read stored properties and is never
        // shown.
        GeotOptionSetup setup = new GeotOptionSetup(this);
        if(_currentProject == null)
        	_currentProject = setup.getProperties("defaultDir");
        if(setup.getProperties("SurfaceColorMap") != null)
        	GeotResource.defaultSurfaceColorMap = setup.getProperties("SurfaceColorMap");
        if(setup.getProperties("SeismicColorMap") != null)
        	GeotResource.defaultSeismicColorMap = setup.getProperties("SeismicColorMap");
        if(setup.getProperties("WellLogColorMap") != null)
        	GeotResource.defaultWellLogColorMap = setup.getProperties("WellLogColorMap");
        _currentFilePath = _currentProject;
    }
    
    public GeotAdapter getAdapter()
    {
    	return _adapter;
    }

    protected String getCurrentFilePath()
    {
    	return _currentFilePath;
    }
    
    protected void setCurrentFilePath(String path)
    {
    	_currentFilePath = path;
    }
    
    protected Container getRootWindow()
    {
    	return _adapter.getRootWindow();
    }
    
    // Use this method to change cursor of some component.
    public void setCursor(Cursor cs)
    {
    	_adapter.getViewer().setMouseCursor(cs);
    }
    
    public Cursor getCursor()
    {
    	return _adapter.getViewer().getMouseCursor();
    }
    // Use this method to change the z-scale of data   
    protected void setRootContainerScale(Vector3f sc){
    	_adapter.getViewer().getRootContainer().setScale(sc);
    	_adapter.getViewer().getRootContainer().setUserData(sc);
    }
    
    /**
     * Returns whatever the root container's user data holds, which is a scale vector only after
     * setRootContainerScale has run.
     */
    protected Vector3f getRootContainerScale(){
    	return (Vector3f)_adapter.getViewer().getRootContainer().getUserData();    	
    }
    
    /**
     * Registers a shape with the controller, listens to it and adds it to the viewer.
     */
    public void addObject(GeotShape shape)
    {   
    	// A shape without a scene node is dropped entirely: it is not listed, not listened to and
    	// not shown.
    	if(shape.getShape() == null)
    		return;
    	
    	_tableList.get(shape.getType()).add(shape); 
    	// Subscribing here routes the shape's later DELETE_SHAPE and ADD_SHAPE events back through
    	// _shapeListener.
    	shape.addListener(_shapeListener);      
    	_adapter.getViewer().addShape(shape.getShape());    	 
    	shape.setRootWindow(_adapter.getRootWindow());    	    	
    	// Volume shapes also get a reference back to this controller.
    	if(shape instanceof GeotSeismicVolumeShape){    		
    		((GeotSeismicVolumeShape)shape).setControler(this); 
    	}
    }

    /**
     * With set true, builds a compass sized to the root container's current bounding box and adds
     * it straight to the viewer, outside the type lists, so deleteAll leaves it alone. With set
     * false, disposes only the first root child whose user data is a compass.
     */
    private void handleCompass(boolean set)
    {
    	if(set)
    	{
    		Point3f min = new Point3f();
    		Point3f max = new Point3f();
    		this._adapter.getViewer().getRootContainer().getBoundary(min, max);
    		Point3f[] bn = {min, max};
    		GeotCompassShape shape = new GeotCompassShape(bn);
    		v3dNode node = shape.getShape();
    		shape.setRootWindow(_adapter.getRootWindow());
    		_adapter.getViewer().addShape(node);
    	}
    	else
    	{
    		v3dContainer con = _adapter.getViewer().getRootContainer();
    		AbstractList list = con.getObjectList();
    		v3dNode node = null;
    		for(int i = 0; i < list.size(); i++)
    		{
    			node = (v3dNode)list.get(i);
    			if(node.getUserData() instanceof GeotCompassShape)
    			{
    				((GeotCompassShape)node.getUserData()).dispose();
    				return;
    			}
    		}
    	}
    	
    }
    
    /**
     * Returns the live list rather than a copy, so callers that remove entries change the
     * controller's state. A type above 4 yields null.
     */
    public ArrayList getDisplayList(int shapeType)
    {    	
    	if(shapeType > (_tableList.size() - 1))
    		return null;
        return _tableList.get(shapeType);
    }
    
    protected ArrayList getAllDisplayList()
    { 
        return _tableList;
    }
    
    private void notifyToViewer(ViewerEvent e)
    {
    	_adapterListener.processViewerEvent(e);
    }
    
    protected void setAdapterListener(ViewerEventListener adl)
    {
    	_adapterListener = adl;
    }
    
    /**
     * Dispatches on the action command string; each branch handles one command and the branches do
     * not share state except the fields they set.
     */
    public void actionPerformed(ActionEvent e)
    {
    	String command = e.getActionCommand();
        Debug.logger.info("Process event = " + command);
        
    	// The path returned by the loader becomes the start location for the next open.
    	if(command.equals("oData"))
            _currentFilePath = handleOpenData(_currentFilePath);
    	else if(command.equals("list"))    	
    	{
    		GeotShowList listp = new GeotShowList(this);
    		listp.setVisible(true);
    	}
    	else if(command.equals("setup")){
    		GeotOptionSetup opst = new GeotOptionSetup(this);
    		opst.setVisible(true);
    	}  
    	else if(command.equals("ccolor"))    	
    		editPickLayer(GeotShape.INTERFACE);
    	
        else if(command.equals("property"))
            handleProperty((JButton)e.getSource());
        
        else if(command.equals("deleteAll"))
            handleDeleteAll(99);
        
        else if(command.equals("deleteAllObj"))
            handleDeleteAll(GeotShape.OBJECT);
        
        else if(command.equals("deleteAllit"))
            handleDeleteAll(GeotShape.INTERFACE);
        
        else if(command.equals("deleteAllsr"))
            handleDeleteAll(GeotShape.SHOTRECEIVER);
        
        else if(command.equals("deleteAllsm"))
            handleDeleteAll(GeotShape.SEISMIC);
        
        else if(command.equals("deleteMk"))
            handleDeleteAll(GeotShape.GEOLOGICALMARK);
        else if(command.equals("sliceVolumn"))
        {
        	// Only records the checkbox state; the loader reads it on the next "oData".
        	this._sliceVolumn = ((JCheckBoxMenuItem)e.getSource()).isSelected();
        }
        else if(command.equals("showList"))
    	{
    		GeotShowList listp = new GeotShowList(this);
    		listp.setVisible(true);
    	}
        else if(command.equals("compass"))
        {
        	// Shows a compass when the menu item is checked and removes one when it is unchecked.
        	boolean s = ((JCheckBoxMenuItem)e.getSource()).isSelected();
        	this.handleCompass(s);
        }
        else if(command.equals("speak"))
        {
        	// "speak" is ignored
        }
        else if(command.equals("NextSlice")) {
          	// Sends a "Seedposition" request with step +1 through the adapter listener; "PreSlice"
          	// sends the same request with -1.
          	this.notifyToViewer(new ViewerEvent(this,  
        	  new ActionEvent(new Integer(1), 1, "Seedposition"), 
        	  ViewerEvent.SPEAK));
        }
        else if(command.equals("LastSlice")) {
        	// Jumps to the last index and moves with valueDragging true, so the 2D viewer is also
        	// told; "FirstSlice" does the same with the minimum.
        	if(_lastGeotShape instanceof GeotSeismicSliceShape) {
        		sliceSlider.setValue(sliceSlider.getMaximum());
        		sliceChanged(true);
        	}
        }
        else if(command.equals("FirstSlice")) {
        	if(_lastGeotShape instanceof GeotSeismicSliceShape) {
        		sliceSlider.setValue(sliceSlider.getMinimum());
        		sliceChanged(true);
        	}
        }
    	else if(command.equals("HighlightSlice")) {
    		// Selects the first slice shape in the seismic list, using the orientation chosen in
    		// sliceShowType.
    		ArrayList sml = this.getDisplayList(GeotShape.SEISMIC);
    
    		int i = 0;
    		for(i = 0; i < sml.size(); i++) 
    			if(sml.get(i) instanceof GeotSeismicSliceShape) 
    				break;  		
    		_lastGeotShape = (GeotShape)sml.get(i);
        	// The shape returned by setSelectedIndex goes through the normal selection path, which
        	// sets up the slider range and text again.
        	handleSelecteGeotShape(
                  ((GeotSeismicSliceShape)_lastGeotShape).setSelectedIndex(this.sliceShowType));    		
    	}
        else if(command.equals("PreSlice")) { 
         	  this.notifyToViewer(new ViewerEvent(this, 
        		  new ActionEvent(new Integer(1), -1, "Seedposition"), 
        		  ViewerEvent.SPEAK));
        }
        else if(command.equals("SeedType")) {
        	// Clears the old highlight first, because highlightSeedShot only clears marks with the
        	// prefix it is asked about; an old highlight under the other prefix would otherwise
        	// stay lit.
        	this.resetHighlightSeed(); 
        	// Combo index 0 maps to 1 and any other index maps to 0, for example index 1 gives 0.
        	// That value is both stored and sent as the "Seedtype" value.
        	int si =  ((JComboBox)e.getSource()).getSelectedIndex() == 0?1:0; 
        	this.sliceShowType = si;
        	this.notifyToViewer(new ViewerEvent(this,  
              	  new ActionEvent(new Integer(0), si, "Seedtype"), 
              	  ViewerEvent.SPEAK));        	
        } 
        else if(command.equals("SliceIndex")) {
        	// Handles a value typed into the slice text field, which shows either an offset value
        	// or a 1-based shot number depending on the selected orientation.
        	if(_lastGeotShape instanceof GeotSeismicSliceShape) {
           	  boolean[] sele = ((GeotSeismicSliceShape)_lastGeotShape).getSelectedIndex();         		
         	  try{
         		  // Parsing as a float and truncating accepts decimal input, so "12.7" becomes 12.
         		  int value = (int)java.lang.Float.parseFloat(sliceText.getText());
         		  if(sele[0]) {
         			  Object[] info = ((GeotSeismicSliceShape)_lastGeotShape).getInfor();
         			  float originalOffset = ((Float)info[5]).floatValue();
         			  Point3f[] inc3d = (Point3f[])info[4];
         			  // Converts an offset value to a slider index. With originalOffset 100 and an
         			  // increment of 25, typing 200 gives (200-100)/25-0.5 = 3.5, which truncates
         			  // to 3.
         			  value = (int)((value - originalOffset)/inc3d[0].x - 0.5f);   			          			   
         		  }
         	  
         		  if(value != sliceSlider.getValue()){
         			  // Shot numbers are shown 1-based, so typing 5 selects slider index 4.
         			  sliceSlider.setValue(sele[0] ? value : value -1); 
         			  sliceChanged(true);
         		  }       				
         	  }catch(NumberFormatException nfe){
         		 // Unparsable text is replaced by the raw slider value.
         		 sliceText.setText(Integer.toString(sliceSlider.getValue())); 
         	  }
         	
        	}
        	else
        		sliceText.setEnabled(false); 
        	
        }
    }

    /**
     * Sends the first slice shape's info array with value 0 as a "VSposition" event through the
     * adapter listener.
     */
    private void handlespeak() {
    	ArrayList sml = this.getDisplayList(GeotShape.SEISMIC);

    	int i = 0;
    	for(i = 0; i < sml.size(); i++) 
    		if(sml.get(i) instanceof GeotSeismicSliceShape) 
    			break;
    	  
    	Object[] obj = ((GeotSeismicSliceShape)sml.get(i)).getInfor();

    	this.notifyToViewer(new ViewerEvent(this, 
			new ActionEvent(obj, 0, "VSposition"), 
			ViewerEvent.SPEAK)); 
    }
    
    public void deleteAll(){    	
    	handleDeleteAll(99);
    }
    
    /**
     * @param which_list index of the shape group to delete; 99 deletes all groups.
     */    
    private void handleDeleteAll(int which_list)
    {
        ArrayList list = null;
        GeotShape shape = null;
        
        if(which_list != 99){            
            list = _tableList.get(which_list);
            while(!list.isEmpty())
            {
                shape = (GeotShape)list.get(0);
                list.remove(0);
                list.trimToSize();
                shape.dispose();
            }
        }
        else{   
        	// Deleting every group also forgets the current project directory.
        	this._currentProject = null; 
            for(int j =0; j < _tableList.size(); j++)
            {
            	list = _tableList.get(j);
                while(!list.isEmpty())
                {
                   shape = (GeotShape)list.get(0);
                   list.remove(0);
                   list.trimToSize();
                   shape.dispose();
                }
            }
        }       
    }
    
    /**
     * Enables or disables only the buttons whose command is "delete" or "property"; other buttons
     * and non-button entries keep their state.
     */
    private void setToolBut(boolean set)
    {
    	for(int i = 0; i < _toolButtonList.size(); i++)
        {
    		if(!(_toolButtonList.get(i) instanceof JButton))
    			continue;
    		String command = ((JButton)_toolButtonList.get(i)).getActionCommand();
            
    		if(command.equals("delete") ||
               command.equals("property"))
    		{
    			JButton but = (JButton)_toolButtonList.get(i);
    			but.setEnabled(set);
    		}
    	}    	
    }
    
    /**
     * Removes the event's child from its type list and disposes it. A type above the list range
     * returns without disposing anything.
     */
    private void handleDeleteOneShape(ViewerEvent e)
    {        
        GeotShape shape = (GeotShape)e.getChild();
        int type = shape.getType();
        
        if(type > (_tableList.size() - 1))
        	return;
        
        int index = _tableList.get(type).indexOf(shape);  
        _tableList.get(type).remove(index);    
        _tableList.get(type).trimToSize();
        shape.dispose();
        // Dropping the reference keeps later slice and property commands from acting on a disposed
        // shape.
        if(_lastGeotShape == shape)	_lastGeotShape = null;        
    }
        
    /**
     * Passes the current slice-volume flag to a new loader and returns the path the loader
     * reports.
     */
    private String handleOpenData(String fPath)
    {	
        GeotShapeLoader ld = new GeotShapeLoader(this);
        ld.setSliceVolumn(_sliceVolumn);
        return ld.Open(fPath);
    }
    
    ////////////////////////////////////////////////
    //
    // Handle the properties button
    //
    private void handleProperty(JButton but)
    {
        v3dShape selected = _adapter.getViewer().getPickingTool().getSelectedShape();
        
        if(selected == null)
            return;
                    
        Object userData = selected.getUserData();
        if(userData instanceof GeotShape)
			_lastGeotShape = (GeotShape)selected.getUserData();
        else if (userData instanceof Object[])
			_lastGeotShape = (GeotShape)((Object[])selected.getUserData())[0];			
			
		else return;
			
		_lastGeotShape.setEditorVisible(true);

    }
    
    /**
     * Reopens the editor of the current shape; it does nothing when no shape is selected.
     */
    private void showProperty(ViewerEvent e)
    {
        if(_lastGeotShape!= null)
        	_lastGeotShape.setEditorVisible(true);   	
    }
   
    /**
     * First hides the previous shape's editor and clears its slice selection whenever the
     * selection is cleared or moves to another shape. The slider and text field are then disabled,
     * and only a newly selected slice shape turns them back on.
     */
    private void handleSelecteGeotShape(v3dShape shape)
    {
    	if((shape == null && _lastGeotShape != null)
    	|| (shape != null && _lastGeotShape != null && shape.getUserData() != _lastGeotShape)){	
    			_lastGeotShape.setEditorVisible(false);
    			if(_lastGeotShape instanceof GeotSeismicSliceShape) 
    				((GeotSeismicSliceShape)_lastGeotShape).setSelectedIndex(null); 
    			_lastGeotShape = null;    		
    	}  
        setEnabled(false); // set it disenabled always.. 
        	
        if(shape == null)
            return;

        Object o = shape.getUserData();
        if(! (o instanceof GeotShape))
        	return;
        
        // A shape whose user data is not a GeotShape returns earlier, leaving nothing selected.
        _lastGeotShape = (GeotShape)shape.getUserData();  
    
        if(_lastGeotShape instanceof GeotSeismicSliceShape) 
        {
        	((GeotSeismicSliceShape)_lastGeotShape).setSelectedIndex(shape);
        	Object[] info = ((GeotSeismicSliceShape)_lastGeotShape).getInfor();   
        	boolean[] whichSlice = ((GeotSeismicSliceShape)_lastGeotShape).getSelectedIndex();        	
        	int whichIndex = whichSlice[0]?0:1;        	        	
        	
        	// detach while the slider range is updated
        	sliceSlider.removeChangeListener(this);
        	
        	sliceSlider.setMinimum(0);
        	// The range is 0 to dimension minus 1, using info[2].x for the offset orientation and
        	// info[2].y for shots. For example, a dimension of 240 gives 0 to 239.
        	sliceSlider.setMaximum(whichSlice[0]?((Point3i)info[2]).x -1:
        		((Point3i)info[2]).y -1);  	
        	// info[0] holds the slice's current index for each orientation, and this picks the one
        	// being edited.
        	sliceSlider.setValue(((int[])info[0])[whichIndex]);
        	
        	this.setEnabled(true);
          	sliceSlider.addChangeListener(this);

          	if(whichIndex == 0)
          		this.sliceType.setText("Offset");
          	else if(whichIndex == 1)
          		this.sliceType.setText("Shot Seq#");
          	else
          		this.sliceType.setText("      ");
                  
          	// One notifying move syncs the text field and the 2D viewer with the newly selected
          	// slice.
          	this.sliceChanged(true); 
        }        
    }

    ////////////////////////////////////////////////
    //
    // To process after delete a shape
    //
    // sometimes last geotShape is delete
    private void handleAfterDelete(GeotEvent e)
    {
        GeotShape shape = (GeotShape)e.getParent();
        ArrayList lst = getDisplayList(shape.getType());
        if(lst != null && lst.contains(shape))
        {
        	lst.remove(lst.indexOf(shape));                    
        }
        if(shape == _lastGeotShape)
        {
            _lastGeotShape.setEditorVisible(false);
            setToolBut(false);
            _lastGeotShape = null;
        }
    }
    
    /////////////////////////////////////////////////////////
    //
    // The Geot shape listener
    //
    private GeotEventListener _shapeListener = new GeotEventListener(){
        
        public int getID()
        {
            return 100;
        }
        public void processEvent(GeotEvent e)
        {
            switch(e.getID())   
            {
            	case GeotEvent.DELETE_SHAPE:
            		handleAfterDelete(e);
            		break;
            	case GeotEvent.ADD_SHAPE:
            		addObject((GeotShape)e.getChild());
            		break;
            }
        }
    };
    
    /**
     * Handles events from the viewer. SYSTEMZ_STRECH is answered with the current z-stretch
     * factor, and PICK_POINT is forwarded with its child wrapped in a "Surface" action.
     */
    public void processViewerEvent(ViewerEvent e)
    {
    	switch(e.getID())
        {
        	case ViewerEvent.SELECT_SHAPE:
                handleSelecteGeotShape((v3dShape)e.getChild());                      
                break;
            case ViewerEvent.SHOW_PROPERTY:
                showProperty(e);                
                break;    
            case ViewerEvent.PICKER:
            	handlePicker(e); 
            	break;
            case ViewerEvent.DELETE_SHAPE: 
            	// Non-Geot children are left to other listeners.
            	if(!(e.getChild() instanceof GeotShape))
                    return;
            	this.handleDeleteOneShape(e);            	
                break; 
            case ViewerEvent.SYSTEMZ_STRECH:
            	this.notifyToViewer(
     			   new ViewerEvent(this, 
     					   new Float(GeotResource.getSystemZStretchFactor()), 
     					   ViewerEvent.SYSTEMZ_STRECH));         	
            	break;
            case ViewerEvent.PICK_POINT:   
            	this.notifyToViewer(
          			   new ViewerEvent(this, 
          					   new ActionEvent(e.getChild(), 0, "Surface"), 
          					   ViewerEvent.PICK_POINT));
            	break;            	
        }    	
    }
   
    /**
     * Toggles the visibility of each shape in the group, skipping volume shapes. A type with no
     * list does nothing.
     */
    private void setVisible(int type)
    {
    	ArrayList alist = getDisplayList(type);
        if(alist == null)
        	return;
    	        
        for(int j = 0; j < alist.size(); j++)
        {
        	GeotShape shape = (GeotShape)alist.get(j);
        	if(shape instanceof GeotSeismicVolumeShape)
        		continue;
        	shape.setVisible(!shape.isVisible());        	        
        }          	
    }
    
    /**
     * The event parent carries the picker command string, and the child's type depends on that
     * command.
     */
    private void handlePicker(ViewerEvent e)
    {   
    	String command = (String)e.getParent();
    	GeotShape s = null;
        // For "PickTime", a Pick3dEvent clears the selection, and a slice index of 3 selects the
        // offset orientation; any other value selects the shot orientation with move index 1.
        if(command.equals("PickTime")){ 
        	String sliceID = ShotLineID;
        	int sliceIndex = 0;
        	int sid = 0;
            if(e.getChild() instanceof Pick3dEvent){   
            	this.handleSelecteGeotShape(null); // set it to null 
            	Pick3dEvent event = (Pick3dEvent)e.getChild();   
            	ArrayList slist = this.getDisplayList(GeotShape.SEISMIC);
            	if(slist.size() <= 0)
            		return;
            	
            	GeotSeismicSliceShape seis = null;
            	for(int i = 0; i < slist.size(); i++)
            		if(slist.get(i) instanceof GeotSeismicSliceShape){
            			seis = (GeotSeismicSliceShape)slist.get(i);
            			break;
            		}
            	if(event.getSliceIndex() == 3)
            	{
            		sliceID = OffsetLineID;
            		sliceIndex = event.getOffsetIndex();
            	}
            	else
            	{            	
            		sliceIndex = event.getShotIndex();
                	sid = 1;
            	}
            	
            	// without pick data only the slice is moved
            	if(event.getPickData() == null) {                	
            		if(seis != null)
            			seis.move(sid, sliceIndex, true);                	
                    return;  
            	}
            	// An existing mark with the same prefix and index is deleted before its
            	// replacement is built, so each line keeps at most one mark from this path.
            	s = this.gmk(sliceIndex, sliceID);
            	if(s != null)
            		this.handleDeleteOneShape(new ViewerEvent(this, s,
	                		ViewerEvent.DELETE_SHAPE));
            	
            	// Builds the layout creategmk expects: [0] shot index, [1] offset index, [2] pick
            	// data.
            	Object[] obj = new Object[3];
            	obj[0] = new Integer(event.getShotIndex()); 
            	obj[1] = new Integer(event.getOffsetIndex());
            	obj[2] = event.getPickData(); 
            	                
            	this.creategmk(obj, sliceID);
            	
            }
            else {
            	// The child uses the same three-element layout. Both slices move to the given
            	// indices, then both the shot mark and the offset mark are replaced.
            	Object[] obj = (Object[])e.getChild();
            	int yi = ((Integer)obj[0]).intValue();
            	int xi = ((Integer)obj[1]).intValue();
                this.moveSlice(yi, xi, false); 
            	sliceIndex = ((Integer)obj[0]).intValue();
            	s = this.gmk(sliceIndex, sliceID);
            	if(s != null)
            		this.handleDeleteOneShape(new ViewerEvent(this, s, 
            				ViewerEvent.DELETE_SHAPE));
            	this.creategmk(obj, sliceID); 
            	
            	sliceIndex = ((Integer)obj[1]).intValue();            
            	sliceID = OffsetLineID;
            	s = this.gmk(sliceIndex, sliceID);
        		if(s != null)
        			this.handleDeleteOneShape(new ViewerEvent(this, s, 
        					ViewerEvent.DELETE_SHAPE));
        		this.creategmk(obj, sliceID); 
            }
        }
        else if(command.equals("TraceSlice")){    
        	// "TraceSlice" forces the move even when the indices are unchanged.
        	Object[] obj = (Object[])e.getChild();
        	int yi = ((Integer)obj[0]).intValue();
        	int xi = ((Integer)obj[1]).intValue();
        	this.moveSlice(yi, xi, true);
        } else if(command.equals("firstbreakLayer")){ 	        	
        		this.buildLayer((Object[])e.getChild());
        } else if(command.equals("MoveSlice")) {
        	Point3f startPoint = (Point3f)(((Object[])e.getChild())[0]);
        	if(_lastGeotShape instanceof GeotSeismicSliceShape)	        	
        		this.moveSliceByDragging(startPoint);        	
         }
         else if(command.equals("deletePicks")){
        	// A type of 0 clears interface picks, 4 clears marks, and any other value clears both.
        	int type = ((Integer)e.getChild()).intValue(); 
           if(type == 0)
        	   this.handleDeleteAll(GeotShape.INTERFACE);
           else if(type == 4){
        	   this.handleDeleteAll(GeotShape.GEOLOGICALMARK); 
           } else{
        	   this.handleDeleteAll(GeotShape.GEOLOGICALMARK);
        	   this.handleDeleteAll(GeotShape.INTERFACE);
            }        		   
        } else if(command.equals("visible")){ 
        	setVisible(((Integer)e.getChild()).intValue());  
        }
        else if(command.equals("colormap")) {
        	this.editPickLayer(((Integer)e.getChild()).intValue());
        }
        else if(command.equals("seedcolor")) {
        	// The event's user ID selects the prefix: 1 for shot lines, anything else for offset
        	// lines.
        	this.highlightSeedShot(((Integer)e.getChild()).intValue(), e.getUserID());
        }
    }
    /**
     * Unhighlights every mark, under either prefix, whose index equals lastSeedLine, then records
     * that none is highlighted. Each mark-list entry is treated as a GeotGlgMarkShape whose ID is
     * a prefix followed by an integer.
     */
    private void resetHighlightSeed(){
    	if(this.lastSeedLine < 0)
    		return; 
		ArrayList alist = this.getDisplayList(GeotShape.GEOLOGICALMARK);
		String id = null;
		int sliceid = -1;
		
		for(int i = 0; i < alist.size(); i++){
			id = ((GeotGlgMarkShape)alist.get(i)).getID();   
			if(id.startsWith(ShotLineID)){
				sliceid = Integer.parseInt(id.substring(ShotLineID.length()));
            	if(sliceid == lastSeedLine)
                    ((GeotGlgMarkShape)alist.get(i)).setHighlightColor(false);				
			}
           	if(id.startsWith(OffsetLineID)){
           		sliceid = Integer.parseInt(id.substring(OffsetLineID.length()));
           		if(sliceid == lastSeedLine)
           			((GeotGlgMarkShape)alist.get(i)).setHighlightColor(false);
           	}
        }
        lastSeedLine = -1;  
    }
    /**
     * A repeat of the current index returns at once. Otherwise a single pass clears the previous
     * index and lights the new one under the chosen prefix only. For example, with lastSeedLine 5,
     * index 8 and type 1, "Yslice5" is cleared, "Yslice8" is lit and "Xslice" marks are untouched.
     */
    private void highlightSeedShot(int index, int type){
       if(lastSeedLine == index) return;        
       ArrayList alist = this.getDisplayList(GeotShape.GEOLOGICALMARK);
       String id = null;
       int sliceid = -1;
       for(int i = 0; i < alist.size(); i++){
        	id = ((GeotGlgMarkShape)alist.get(i)).getID();
           if(type == 1){
        	   if(id.startsWith(ShotLineID)){
               	sliceid = Integer.parseInt(id.substring(ShotLineID.length()));
               	if(sliceid == lastSeedLine)
               		((GeotGlgMarkShape)alist.get(i)).setHighlightColor(false);
               	if(sliceid == index)
               		((GeotGlgMarkShape)alist.get(i)).setHighlightColor(true);
               }
           } else {
        	   if(id.startsWith(OffsetLineID)){
        		   sliceid = Integer.parseInt(id.substring(OffsetLineID.length()));
             	   if(sliceid == lastSeedLine)
             		   ((GeotGlgMarkShape)alist.get(i)).setHighlightColor(false);
             	   if(sliceid == index)
             		   ((GeotGlgMarkShape)alist.get(i)).setHighlightColor(true);
               }
           }
       }
       lastSeedLine = index; 
    }
    
    /**
     * An empty group shows a message. Otherwise only the first entry opens its color bar, and only
     * if it is an interface shape.
     */
    private void editPickLayer(int type){
    	ArrayList alist = this.getDisplayList(type);
        if(alist.size() == 0){
        	JOptionPane.showMessageDialog(this._adapter.getRootWindow(), 
        		"There is no auto-picks to be edited.");
        	return; 
        }
        if(alist.get(0) instanceof GeotInterfaceShape)
        	((GeotInterfaceShape)alist.get(0)).handleColorBar();          
    }
    
    /**
     * Turns the drag start point into grid indices by dividing by the per-axis step and clamping
     * to 0 to dimension minus 1. For example, x=130 with step 25 gives 5, which becomes 3 when
     * dim.x is 4.
     */
    private void moveSliceByDragging(Point3f startPoint)
    {   	
 	   GeotSeismicSliceShape slice = (GeotSeismicSliceShape)_lastGeotShape;
 	   Object[] info = slice.getInfor();
 	   Point3f[] step =(Point3f[])info[4];
 	   Point3i dim = (Point3i)info[2];
 	   
 	   int x = (int)(startPoint.x/step[0].x);
 	   int y = (int)(startPoint.y/step[1].y);
 	   int mx = x;
 	   int my = y;
 	   
 	   if(mx < 0) mx = 0;
 	   if(my < 0) my = 0;
 	   if(mx >= dim.x) mx = dim.x - 1;
 	   if(my >= dim.y) my = dim.y - 1;

 	   // Only the coordinate for the selected orientation reaches the slider; with no orientation
 	   // selected, the status bar reports it and nothing moves.
 	   boolean[] index = slice.getSelectedIndex();
 	   if(index[0])
 		   sliceSlider.setValue(mx);
 	   else
 		   if(index[1])
 			   sliceSlider.setValue(my);
 		   else{
 				_adapter.getViewer().getStatusBar().setText("No slice is selected!");
 				return;
 		   }
 	    
 	   this.sliceChanged(true); 
    }
    
    /**
     * Moves a slice shape only along the axes whose current index differs from the target; other
     * shape types are ignored.
     */
    private void moveSlice(GeotShape s, int xi, int yi, boolean m)
    {
        if(s instanceof GeotSeismicSliceShape) {  
            	int[] ijk = (int[])(((GeotSeismicSliceShape)s).getInfor()[0]); 
            	if(ijk[0] != xi)
            		((GeotSeismicSliceShape)s).move(0, xi, m);
            	if(ijk[1] != yi) 
            		((GeotSeismicSliceShape)s).move(1, yi, m);
        }   		
    }
    
    /**
     * obj[2] must hold a float[][] of pick values. The first slice shape supplies the grid origin
     * and increments that are packed, together with the data, for the new interface surface.
     */
    private void buildLayer(Object[] obj)
    {
    	if(obj == null) return;
    	float[][] data = (float[][])obj[2];
    	     	    	
    	ArrayList seisList = this.getDisplayList(GeotShape.SEISMIC);
    	GeotSeismicSliceShape seismicShape = null;
    	for(int i = 0; i < seisList.size(); i++)
    		if(seisList.get(i) instanceof GeotSeismicSliceShape){
    			seismicShape = (GeotSeismicSliceShape)seisList.get(i);
    			break;
    		}
    	Object[] seismicInfo = seismicShape.getInfor(); 
    	Point3f org = (Point3f)seismicInfo[3];
    	Point3f[] inc = (Point3f[])seismicInfo[4];
    	
    	Object[] tos = {new Float(org.x), new Float(org.y), 
    			new Float(inc[0].x), new Float(inc[1].y), data};   	    	

    	// delete the previous pick surface
    	ArrayList faceLists = this.getDisplayList(GeotShape.INTERFACE);
    	// Deleting from the end keeps the remaining indices valid while each call removes its
    	// shape from this same list.
    	for(int i = (faceLists.size() - 1); i >= 0; i--)
    		handleDeleteOneShape(new ViewerEvent(this,  
    				faceLists.get(i),
                    ViewerEvent.DELETE_SHAPE));
    	
    	// create a new surface to replace the deleted one
    	try{
    		GeotInterfaceShape surface = 
    			new GeotInterfaceShape(tos); 
    		this.addObject(surface);
    		ActionListener action = surface.getListener();
    		// 0 for build pick  
    		action.actionPerformed(new ActionEvent(seismicInfo, 0, "SliceA"));     		
    		seismicShape.addSliceListener(action);
    	}catch(Exception e){
            e.printStackTrace();
    	    Debug.logger.severe(e.getMessage());
    		// Any failure leaves no new layer and tells the user through the status bar.
    		this._adapter.getViewer().getStatusBar().
    			setText("Could not create pick layer, recreate auto picks please!");
    	}    	
    }

     
    /**
     * @param yi - gline 
     * @param xi - xline 
     * @param m - must move
     */
    private void moveSlice(int yi, int xi, boolean m)
    {
        // Applies the move to every seismic shape; the overload takes xi before yi, and non-slice
        // shapes are skipped there.
        ArrayList l = this.getDisplayList(GeotShape.SEISMIC);
        GeotShape s = null;
        for(int i = 0; i < l.size(); i++)
        {
            s = (GeotShape)l.get(i);
            moveSlice(s, xi, yi, m);
        }
    }
    
    /**
     * Builds a mark from the first slice shape only. A reader that reports invalid returns without
     * adding anything, and a valid one is added through addObject.
     */
    private void creategmk(Object[] obj, String sl)
    {
    	ArrayList seis = this.getDisplayList(GeotShape.SEISMIC);
    	Color4f[] scaleColor = Resource.getColorTable("colormap/rainbow.cmp");
        for(int i = 0; i < seis.size(); i++)
        {
        	if(!(seis.get(i) instanceof GeotSeismicSliceShape))
        		continue;
    		GeotppReader rd = new GeotppReader(obj, sl, (GeotSeismicSliceShape)seis.get(i));   
        	
    		if(!rd.isValid()){
    			System.err.println("Picks are not shown up. Maybe less than two points.");
    			return;
    		}    			
    		this.addObject(new GeotGlgMarkShape(rd, scaleColor));        		
            break;
        }    
    }
    
    /**
     * Finds the first mark whose ID equals the prefix plus the index, for example "Xslice" and 7
     * give "Xslice7", or returns null.
     */
    private GeotShape gmk(int id, String orient)
    {
        ArrayList l = this.getDisplayList(GeotShape.GEOLOGICALMARK);
        
        String sid = null;
        for(int i = 0; i < l.size(); i++){
        	sid = ((GeotShape)l.get(i)).getID();
        	if(sid.equals(orient + id))
                return (GeotShape)l.get(i); 
        }
        return null;
    }

    /**
     * The slice controls stay null until setActions supplies them.
     */
    private JSlider sliceSlider = null;
    private JTextField sliceText = null;
	private JLabel sliceType = null;
	
	/**
	 * Wires controls by their runtime type. A slider or text field found later replaces an earlier
	 * one, buttons are enabled and routed to actionPerformed, and combo boxes send "SeedType"
	 * commands the same way.
	 */
	public void setActions(ArrayList alist){    
    	for(int i = 0; i < alist.size(); i++)
      		if(alist.get(i) instanceof JSlider){
      			sliceSlider = (JSlider)alist.get(i);
      			sliceSlider.addChangeListener(this);
      			sliceSlider.addMouseListener(sliderMouse);
      		}
      		else if(alist.get(i) instanceof JTextField) {
      			sliceText = (JTextField)alist.get(i); 
      			sliceText.addActionListener(this);
      		}      		
      		else if(alist.get(i) instanceof JButton) {
      			((JButton)alist.get(i)).setEnabled(true);
      			((JButton)alist.get(i)).addActionListener(this);
      		}
      		else if(alist.get(i) instanceof JLabel) 
      			sliceType = (JLabel)alist.get(i);
      		else if(alist.get(i) instanceof JComboBox)
      			((JComboBox)alist.get(i)).addActionListener(this);
     }
    
    /**
     * Slider changes during a drag move the slice without notifying the 2D viewer; the
     * notification comes on mouse release.
     */
    public void stateChanged(ChangeEvent e)  {
    	if(!(e.getSource() instanceof JSlider)) return;       	
    	if(_lastGeotShape instanceof GeotSeismicSliceShape)
    		sliceChanged(false); 
    }

    // valueDragging is passed to the slice move; when true the 2d viewer is notified as well
    private void sliceChanged(boolean valueDragging){       
        // For the offset orientation, the text shows originalOffset + increment × (index + 0.5).
        // For example, 100 + 25 × 3.5 = 187.5 displays as 187, and a shot index of 0 displays as
        // "1".
        int currentValue = this.sliceSlider.getValue();         
    	GeotSeismicSliceShape shape = (GeotSeismicSliceShape)_lastGeotShape; 
    	boolean[] whichSlice = shape.getSelectedIndex();
     	int whichIndex = whichSlice[0]?0:1; 	
     	
     	if(whichIndex == 0) {
     		Object[] info = shape.getInfor();
     		float originalOffset = ((Float)info[5]).floatValue();
     		Point3f[] inc3d = (Point3f[])info[4];
     		sliceText.setText(Integer.toString(
     				(int)(originalOffset + 
     				inc3d[0].x*(currentValue+0.5f))));     		
     	}
     	else
     		sliceText.setText(Integer.toString(currentValue+1)); 
     	
    	shape.move(whichIndex, currentValue, valueDragging);  
    	
    	if(valueDragging) 
    		this.notify2dViewer(shape); 
    }  
      
    /**
     * Sends the slice's info array as a "VSposition" event, with the orientation (0 offset, 1
     * shot) as the action ID.
     */
    private void notify2dViewer(GeotSeismicSliceShape sliceShape){
    	Object[] obj = sliceShape.getInfor();     	
    	int whichIndex = sliceShape.getSelectedIndex()[0]? 0:1;    	
    	
    	this.notifyToViewer(new ViewerEvent(this, 
    			new ActionEvent(obj, whichIndex, "VSposition"), 
    			ViewerEvent.SPEAK));
    }
    
    /**
     * Both controls must already be set by setActions.
     */
    private void setEnabled(boolean enable){
      sliceSlider.setEnabled(enable); 
      sliceText.setEnabled(enable); 
    }
    
    private MouseListener sliderMouse = new MouseListener(){
      	public void  	mouseClicked(MouseEvent e){}
        public void 	mousePressed(MouseEvent e){}
        // On release, does the one notifying move that stateChanged skipped, with the controls
        // disabled during the move and re-enabled afterwards.
        public void  	mouseReleased(MouseEvent e){
        	if(!(e.getSource() instanceof JSlider)) return;
        	if(_lastGeotShape instanceof GeotSeismicSliceShape)
        	{        		
        		setEnabled(false);
        		sliceChanged(true); 
        		setEnabled(true); 
        	}
        		
        }
        public void  	mouseEntered(MouseEvent e){}
        public void  	mouseExited(MouseEvent e){}
     };
    
}
