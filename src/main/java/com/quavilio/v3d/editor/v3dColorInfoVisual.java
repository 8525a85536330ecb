/*
 * Shows a shape's colour editor: updateInfo rebuilds the panel with the editing panel its
 * attribute creates, or a notice when there is none.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.model.v3dShape;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class v3dColorInfoVisual extends JPanel
{
	private JDialog _parrent = null;
	
	v3dColorInfoVisual() 
	{
		super();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1,10,1,10));
		updateInfo(null);
	}
	
	void setParrent(JDialog parent)
	{
		_parrent = parent;
	}
	
	void updateInfo(v3dShape shape)
	{
		// Old content is cleared so that each call leaves exactly one child.
		if( getComponentCount() != 0 ) {
			removeAll();
		}
		
		if( shape == null || shape.getAttribute() == null ) {//shape or its attribute is null.
			add(new JLabel("No Attributes!"));
		} else {
			add(shape.getAttribute().createEditingPanel());
		}
		
		repaint();
	}
}
