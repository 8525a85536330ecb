package com.quavilio.v3d.editor;

import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.v3dView;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * The <code>v3dAttributeEditor</code> class provides a user interface for
 * viewing the characteristics of the selected geometry. This class also allows you to set
 * geometric characteristics by interacting with values from the user.
 */
public class v3dAttributeEditor extends JDialog implements ItemListener {

	/**
	 * Shared editor handed out by the instance methods; dispose clears it so the next call builds
	 * a new one.
	 */
	private static v3dAttributeEditor instance     = null;
	
	private JTabbedPane tab                  = null;
	private JComponent genDialog             = null;
	private JComponent texDialog             = null;
	private JComponent matDialog             = null;
	private JComponent colDialog             = null;

	private JCheckBox immBox                 = null;
	
	private JButton okB                      = null;
	private JButton applyB                   = null;
	private JButton cancelB                  = null;
	
	private boolean immMode                  = true;
     
	//The viewer which is being edited. 
	private v3dView _view                    = null;
	
	public v3dAttributeEditor(v3dView view) {
		super();
		_view = view;
		initial();		
	}

	public v3dAttributeEditor(Dialog owner, v3dView view) {
		super(owner);
		_view = view;
		initial();
	}
	
	public v3dAttributeEditor(Frame owner, v3dView view) {
		super(owner);
		_view = view;
		initial();
	}

	/**
	 * setVisible casts these tab components back to their concrete types, so a replacement must
	 * keep the same type.
	 */
	private void initial() {
		tab            = new JTabbedPane(JTabbedPane.BOTTOM);
		
		genDialog      = new v3dGeneralInfoVisual();
		texDialog      = new v3dTextureInfoVisual();
		matDialog      = new MaterialDialog();
		colDialog      = new v3dColorInfoVisual();
		
		tab.addTab("General",genDialog);
		tab.addTab("Color",colDialog);
		tab.addTab("Texture",texDialog);
		tab.addTab("Material",matDialog);
		
		okB            = new JButton("OK");
		applyB         = new JButton("Apply");
		cancelB        = new JButton("Cancel");
		
		immBox         = new JCheckBox("is immediate mode",null,true);
		immBox.addItemListener(this);
		
		getContentPane().add(tab);
		
		setSize(300,300);
		
		setTitle("Geometry Attribute Editor");
	}
	
	/**
	 * Release resource.
	 */
	public void dispose() {
	
		//Hide this editor.
		setVisible(false);

		//Set view to null.
		_view            =  null;
		
		genDialog        =  null;
		texDialog        =  null;
		matDialog        =  null;
		colDialog        =  null;
		tab              =  null;
	
		immBox           =  null;
		okB              =  null;
		applyB           =  null;
		cancelB          =  null;
	
		// Lets the next instance call create a fresh editor instead of returning this disposed
		// one.
		instance         =  null;
		
		super.dispose();
	}
	 
	/**
	 * Set <code>v3dView</code> which you want to be edited.
	 */
	public void setView(v3dView view) {
		_view = view;
		
		// Calling setVisible again reloads every tab from the new view's current selection.
		if( isShowing() ) {
			setVisible(true);
		}
	}
	
	/**
	 * Get instance of this class.
	 * @param view which has selected shape
	 */
	public static v3dAttributeEditor instance(v3dView view)
	{
    	// Once an editor exists, the view argument is ignored; setView switches views.
    	if( instance == null )
    	{
    		instance = new v3dAttributeEditor(view);
    		return instance;
    	}

    	return instance;
    
	}

	public static v3dAttributeEditor instance(Dialog owner, v3dView view) {
		if( instance == null ) {
			instance = new v3dAttributeEditor(owner, view);
			return instance;
		}
		
		return instance;
	}

	public static v3dAttributeEditor instance(Frame owner, v3dView view) {
		if( instance == null ) {
			instance = new v3dAttributeEditor(owner, view);
			return instance;
		}
		
		return instance;
	}
	
	/**
	 * Show this editor.
	 */
	public void setVisible(boolean b) {
		// Without a view, calls are ignored in both directions, so the dialog can be neither shown
		// nor hidden through this method.
		if( _view == null ) {
			return ;
		}
		
		//Get handler to acquire all information of view.
		v3dInternalViewHelper viewHelper = (v3dInternalViewHelper)_view.getViewHelper();
		
		
		// Every call, including setVisible(false), refreshes all tabs from the selection current
		// at that moment.
		v3dShape selectedShape = viewHelper.getSelectedShape();
	    
	    //Update all information according to current view.
	    ((v3dGeneralInfoVisual)genDialog).updateInfo(selectedShape);
	    
	    //Update texture Dialog according to current view.
	    ((v3dTextureInfoVisual)texDialog).updateInfo(viewHelper);
	    
	    ((MaterialDialog)matDialog).updateInfo(selectedShape);
	    
	    //Update color Dialog information.
	    ((v3dColorInfoVisual)colDialog).updateInfo(selectedShape); 
	    super.setVisible(b);
	    super.requestFocus();
	}
    
	/**
	 * Implementation of <code>ItemListener</code> interface.
	 */
	public void itemStateChanged(ItemEvent e) {
		
	}
}
