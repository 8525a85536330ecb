/*
 * Base for viewer shapes, holding the scene node, a type constant, a unique id, the parent object
 * and shape-event listeners. Subclasses call setShape with their built node, which tags the node
 * with the shape, and supply createEditor for the properties dialog. setEditorVisible creates or
 * disposes that dialog. setVisible and dispose report to listeners through notifyShapeListeners.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.UserShape;
import com.torvatec.powerpick.viewer3D.geot.GeotEvent;
import com.torvatec.powerpick.viewer3D.geot.GeotEventListener;
import com.quavilio.v3d.model.v3dNode;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base class of 3D shapes in the viewer.
 */
public abstract class GeotShape implements UserShape{
	public static final int INTERFACE = 0;
	public static final int SEISMIC = 1;
	public static final int OBJECT = 2;
	public static final int SHOTRECEIVER = 3;
	public static final int GEOLOGICALMARK = 4;
	public static final int COMPASS = 20;

	private int _type = 999;
	private v3dNode _node = null;

	private Object _parent = null;

	protected Frame _rootWindow = null;

	/**
	 * Subclasses assign it through setID.
	 */
	private String _id = null;//must be unique, to identify the different shape

	private ArrayList _listener = new ArrayList();

	protected JDialog _editor = null;
	
	public GeotShape(Object parent, int type)
	{
		_parent = parent;	
		_type = type;
	}

	/**
	 * to get the ID, 
	 * @return String
	 */
	public String getID()
	{
		return _id;
	}

	/**
	 * to get the shape type(one of the constants)
	 * @return int
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * set the ID value
	 * @param id the id define
	 */
	public void setID(String id)
	{
		_id = id;
	}
	
	public v3dNode getShape()
	{
		return _node;
	}
		
	/**
	 * Tagging the node with this shape lets scene picks map back to it.
	 */
	protected void setShape(v3dNode node)
	{
		_node = node;
		if(node == null)
			return;
		
		node.setUserData(this);
	}
	
	public void setRootWindow(Component rootWindow)
    {
    	_rootWindow = JOptionPane.getFrameForComponent(rootWindow);
    }
    
    public Object getParent(){
    	return _parent;
    }
    
    public void setVisible(boolean visible)
    {
    	if(_node == null)
    		return;
		
    	_node.setVisible(visible);    	
		notifyShapeListeners( new GeotEvent(this, new Boolean(visible), GeotEvent.SHAPE_VISIBILITY) );
    }
    
    /**
     * Requires setShape to have run; unlike setVisible, it has no null guard.
     */
    public boolean isVisible()
    {
    	return _node.isVisible();
    }
    
    public Object getUserData()
    {
        return _node.getUserData();
    }
    
    public void setUserData(Object userdata)
    {
        _node.setUserData(userdata);
    }
    
    /*******************Listeners of Shapes***********************/
    public void addListener(GeotEventListener l)
    {
		_listener.add(l);
    }	
    
    /**
     * Removes only the first occurrence of a listener added more than once.
     */
    public void removeListener(GeotEventListener l)
    {
    	if(_listener.contains(l)){
    		_listener.remove(_listener.indexOf(l));
    		_listener.trimToSize();
    	}
    }
    
    protected void notifyShapeListeners(GeotEvent e)
    {
    	if(_listener == null || _listener.size()==0)
    		return;
    	
    	GeotEventListener l = null;    		
    	// Dispatch works on a copy, so a listener can add or remove listeners while handling the
    	// event.
    	ArrayList snapshot = new ArrayList(_listener);
    	for(int i=0; i < snapshot.size(); i++){
    		l = (GeotEventListener)snapshot.get(i);
    		l.processEvent(e);
    	}
    }
	/******************Listeners of Shapes************************/
    
	public void dispose()
    {
		if(_editor != null)
			_editor.dispose();
		
		notifyShapeListeners( new GeotEvent(this, _parent, GeotEvent.DELETE_SHAPE) );
        
        _node = null;
		_parent = null;
        _listener.clear();
		_listener = null;
		_rootWindow = null;
    }  
	
	protected abstract JDialog createEditor();
	
	/**
	 * Showing while a dialog already exists does nothing, and hiding disposes the dialog so the
	 * next show rebuilds it.
	 */
	public void setEditorVisible(boolean visible){
		if(visible){
			if(_editor != null)
				return;
			
			_editor = createEditor();
			_editor.setVisible(visible);
		}else{
			if(_editor == null)
				return;

			_editor.setVisible(visible);
			_editor.dispose();
			_editor = null;
		}
	}
}
