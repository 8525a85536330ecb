package com.quavilio.v3d.editor;

import com.quavilio.v3d.internal.axes.AxisEditor;
import com.quavilio.v3d.v3dView;

import javax.swing.JOptionPane;

/**
 * The <code>v3dAxisEditor</code> class provides a user interface for
 * configuring the axes of a view.
 * @see AxisEditor
 */
public class v3dAxisEditor 
{
	//implementation of this class; all functions delegate to it.
	private AxisEditor _editor         = null;
	
	/**
	 * Constructor of <code>v3dAxisEditor</code> class.
	 * @param view viewer that you want to configure.
	 */
	public v3dAxisEditor(v3dView view)
	{
		super();
		
		// A null view leaves _editor null; instance returns null for that case instead of building
		// one.
		if( view == null )
			return;
		
		// The axis dialog is owned by the frame holding the parent of the view's canvas.
		_editor = AxisEditor.instance(JOptionPane.getFrameForComponent(view.getCanvas3D().getParent()), view.getAxis().getObject());
	}
	
	/**
	 * Get instance of this class.
	 */
	public static v3dAxisEditor instance(v3dView view)
	{
      if( view == null )
		return null;
		
	  return new v3dAxisEditor(view);
	}
	
	/**
	 * Show this editor.
	 */
	public void setVisible(boolean flag)
	{
		_editor.setVisible(flag);
	}

	/**
	 * destroy all resource allocated.
	 */
	public void dispose()
	{
		_editor.setVisible(false);
		_editor.dispose();
	}
}
