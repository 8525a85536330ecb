/*
 * Shows a shape attribute's drawing mode, shading model and lighting flag as radio buttons and a
 * checkbox, and writes the user's choices back into that attribute. updateInfo remembers the shape
 * and loads the attribute's current values into the buttons. actionPerformed maps each button's
 * action command to a setter on the remembered shape's attribute. Line and point shapes get their
 * drawing button forced and the shading buttons disabled. Choosing flat or smooth shading also
 * switches the drawing mode to fill.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dLineBase;
import com.quavilio.v3d.model.v3dPointBase;
import com.quavilio.v3d.model.v3dAttribute;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class v3dGeneralInfoVisual extends JPanel implements ActionListener
{
   private JCheckBox       lEnabled         = null;
	
   private JRadioButton    fillButton       = null;
   private JRadioButton    lineButton       = null;
   private JRadioButton    pointButton      = null;
	
   private JRadioButton    flatButton       = null;
   private JRadioButton    smButton         = null;
	
   /**
    * Last shape passed to updateInfo that had an attribute; a null shape, or one without an
    * attribute, leaves it unchanged, so later events keep editing the earlier shape.
    */
   private v3dShape _vshape                    = null;
	
   v3dGeneralInfoVisual()
   {
      super();
		
      createUI();
      
      // With null, updateInfo returns at once, so the buttons keep the defaults set in createUI:
      // fill, smooth and lighting selected.
      updateInfo(null);
   }
	
    /*
     *try to create the general information page
     */
   void createUI()
   {
      fillButton       = new JRadioButton("V3D_DRAW_FILL");
      fillButton.setActionCommand("Fill");
      fillButton.setSelected(true);
      
      lineButton       = new JRadioButton("V3D_DRAW_LINE");
      lineButton.setActionCommand("Line");
      
      pointButton      = new JRadioButton("V3D_DRAW_POINT");
      pointButton.setActionCommand("Point");
		
      // Each ButtonGroup makes its buttons mutually exclusive, one group for drawing mode and one
      // for shading.
      ButtonGroup group = new ButtonGroup();
      group.add(fillButton);
      group.add(lineButton);
      group.add(pointButton);
		
      flatButton       = new JRadioButton("V3D_FLAT");
      flatButton.setActionCommand("Flat");
		
      smButton         = new JRadioButton("V3D_SMOOTH");
      smButton.setActionCommand("Smooth");
      smButton.setSelected(true);
		
      ButtonGroup group1 = new ButtonGroup();
      group1.add(flatButton);
      group1.add(smButton);
		
      // All five radio buttons and the checkbox share this listener, which tells them apart by
      // source type and action command.
      fillButton.addActionListener(this);
      lineButton.addActionListener(this);
      pointButton.addActionListener(this);
      flatButton.addActionListener(this);
      smButton.addActionListener(this);
		
      JPanel p1      = new JPanel();
      p1.setLayout(new GridLayout(0,1));
      p1.add(fillButton);
      p1.add(lineButton);
      p1.add(pointButton);
      p1.setBorder(BorderFactory.createTitledBorder("Drawing Model"));
		
      JPanel p2      = new JPanel();
      p2.setLayout(new GridLayout(0,1));
      p2.setBorder(BorderFactory.createTitledBorder("Shading Model"));
      p2.add(flatButton);
      p2.add(smButton);
		
      JPanel p3      = new JPanel();
      p3.setLayout(new GridLayout(0,1));
      p3.add(p1);
      p3.add(p2);
		
      lEnabled       = new JCheckBox("Lighting enable",true);
      lEnabled.addActionListener(this);
		
      setLayout(new BorderLayout());
      add(p3,BorderLayout.CENTER);
		
      add(lEnabled,BorderLayout.SOUTH);
		
      setBorder(BorderFactory.createEmptyBorder(10,20,10,20));
   }
	
    /*
     *Update the information
     */
   void updateInfo(v3dShape vshape) 
   {
      if( vshape == null ||  vshape.getAttribute() == null ) {
         return ;
      }
      
      _vshape = vshape;
		
      //lighting can always be enabled or disabled...
      lEnabled.setEnabled(true);
      fillButton.setEnabled(true);
      lineButton.setEnabled(true);
      pointButton.setEnabled(true);
      flatButton.setEnabled(true);
      smButton.setEnabled(true);
		
      v3dAttribute attribute      = vshape.getAttribute();
		
      lEnabled.setSelected(attribute.isLightingEnable());
		
      //Line and point shapes have no shading model
      if( vshape instanceof v3dLineBase )
      {
         lineButton.setSelected(true);
         flatButton.setEnabled(false);
         smButton.setEnabled(false);
         return ;
      } else if( vshape instanceof v3dPointBase )
      {
         pointButton.setSelected(true);
         flatButton.setEnabled(false);
         smButton.setEnabled(false);
         return ;
      }
		
      //drawing modes: 2 fill, 1 line, 0 point
      switch( attribute.getDrawingMode() ) 
      {
         case PolygonAttributes.POLYGON_FILL : {
            fillButton.setSelected(true);
            break;
         }
			
         case PolygonAttributes.POLYGON_LINE : {
            lineButton.setSelected(true);
            break;
         }
			
         case PolygonAttributes.POLYGON_POINT : {
            pointButton.setSelected(true);
            break;
         }
      }
		
      //shade models: 2 flat, 3 smooth
      switch( attribute.getShadeModel() ) 
      {
         case ColoringAttributes.SHADE_FLAT : {
            flatButton.setSelected(true);
				
            break;
         }
			
         case ColoringAttributes.SHADE_GOURAUD : {
            smButton.setSelected(true);
            break;
         }
      }
   }
	
    /*
     *Implementation of ActionListener Interface
     */
   public void actionPerformed(ActionEvent evt) 
   {
      // Events are ignored while the panel is hidden, or before any shape with an attribute has
      // been loaded.
      if( !isShowing() || _vshape == null )
      {
         return ;
      }
		
      Object source = evt.getSource();
		
      if( source instanceof JRadioButton ) 
      {
         String cmd = evt.getActionCommand();
			
         if( cmd.equals("Fill") ) 
         {
            _vshape.getAttribute().setDrawingMode(PolygonAttributes.POLYGON_FILL);
         }
         else if( cmd.equals("Line") ) 
         {
            _vshape.getAttribute().setDrawingMode(PolygonAttributes.POLYGON_LINE);
         }
         else if( cmd.equals("Point") ) 
         {
            _vshape.getAttribute().setDrawingMode(PolygonAttributes.POLYGON_POINT);
         }
         else if( cmd.equals("Flat") ) 
         {
            // Choosing a shading model also sets the drawing mode to fill. Selecting fillButton
            // here fires no action event, so the Fill branch does not run again.
            _vshape.getAttribute().setDrawingMode(PolygonAttributes.POLYGON_FILL);
            _vshape.getAttribute().setShadeModel(ColoringAttributes.SHADE_FLAT);
            fillButton.setSelected(true);
         }
         else if( cmd.equals("Smooth") ) 
         {
            _vshape.getAttribute().setDrawingMode(PolygonAttributes.POLYGON_FILL);
            _vshape.getAttribute().setShadeModel(ColoringAttributes.SHADE_GOURAUD);
            fillButton.setSelected(true);
         }
      }
      else if( source instanceof JCheckBox ) 
      {
         // The checkbox's new selection state becomes the attribute's lighting flag.
         _vshape.getAttribute().setLightingEnable(((JCheckBox)source).isSelected());
      }
   }
}
