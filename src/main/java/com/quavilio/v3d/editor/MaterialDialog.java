/*
 * Presents a material page with four colour buttons and a shininess slider, and writes user edits
 * into the material of the shape last passed to updateInfo. updateInfo stores the shape, enables
 * or disables the controls, and loads the material's colours into the button backgrounds and its
 * shininess into the slider. A button press opens a colour chooser and routes the colour to a
 * setter chosen by the button's action command, while slider changes go to setShininess. Both
 * handlers ignore events while the panel is not showing, and they stop quietly when the shape has
 * no attribute or the attribute has no material.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dMaterial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

class MaterialDialog extends JPanel implements ActionListener, ChangeListener {
	
	private JButton ambient  = null;
	private JButton emissive = null;
	private JButton diffuse  = null;
	private JButton specular = null;
	private JSlider shininess = null;
	
	private static Color chosenColor = null;
	private static Color3f c3f = new Color3f();
	
	/**
	 * Shape whose material the handlers edit; it stays null until updateInfo receives a shape, and
	 * while it is null every control is disabled.
	 */
	private v3dShape _vshape = null;
	/*
	 * Create all components
	 */
	MaterialDialog()
	{
		// createUI must run before updateInfo, which calls setEnabled on the buttons and slider it
		// builds; passing null makes the controls start disabled.
		createUI();		
		
		updateInfo(null);
		
		layoutUI();
	}
	
    public void stateChanged(ChangeEvent e) {
        // Events are dropped while the panel is hidden. getValueIsAdjusting is not checked, so
        // each value passed during a drag also reaches the material.
        if( !isShowing() ) return ;
        JSlider source = (JSlider)e.getSource();
        int value = source.getValue();
        
        // The tooltip shows the raw slider value, for example 66 before any material is loaded.
        shininess.setToolTipText(""+value);
        
        shininess.repaint();
        
        // A shape without an attribute has no material to update.
        if( _vshape.getAttribute() == null ) return ;
        v3dMaterial material = _vshape.getAttribute().getMaterial();
        
        if( material == null ) {
        	//no material to update
        	return;
        }
        
        material.setShininess(shininess.getValue());
    }
	
	public void createUI()
	{
		ambient  = new JButton(" Ambient");
	    ambient.setMaximumSize(new Dimension(20,100));
	    // Each action command is the button's label without its padding spaces, and
	    // actionPerformed picks the material setter by how the command ends.
	    ambient.setActionCommand("Ambient");
	    ambient.addActionListener(this);
	    
		emissive = new JButton("Emissive");
		emissive.setMaximumSize(new Dimension(20,100));
		emissive.setActionCommand("Emissive");
		emissive.addActionListener(this);
		
	    diffuse  = new JButton("  Diffuse");
	    diffuse.setMaximumSize(new Dimension(20,100));
	    diffuse.setActionCommand("Diffuse");
	    diffuse.addActionListener(this);
	    
	    specular = new JButton("Specular");
	    specular.setMaximumSize(new Dimension(20,100));
	    specular.setActionCommand("Specular");
	    specular.addActionListener(this);
	    
	    // Shininess runs from 1 to 128 and starts at 66 until updateInfo loads a material.
	    shininess = new JSlider(JSlider.HORIZONTAL,1,128,66);
	    shininess.putClientProperty("JSlider.isFilled", Boolean.TRUE);

        //Turn on tick marks and labels.
        shininess.setPaintTicks(true);
        shininess.setMajorTickSpacing(50);
        shininess.setMinorTickSpacing(5);
        shininess.setMinimumSize(new Dimension(30,180));
        shininess.setPaintLabels(true);
        // With snapping on, a released thumb settles on the nearest tick, so values the user picks
        // move in steps of the 5-unit minor spacing.
        shininess.setSnapToTicks(true);
        shininess.addChangeListener(this);
	}
	    
    public void actionPerformed(ActionEvent e) {
        if( !isShowing() ) return ;
    	// chosenColor and c3f are static, so every instance shares them. The chooser opens on the pressed
    	// button's current colour.
    	chosenColor = JColorChooser.showDialog(
		    MaterialDialog.this,
		    "color chooser",
		    ((JButton)e.getSource()).getBackground());
        
        // A null result means the chooser was cancelled, and the button and material are left
        // unchanged.
        if( chosenColor == null ) {
        	return ;
        }
        
        ((JButton)e.getSource()).setBackground(chosenColor);
        // The button already shows the new colour, even when the shape has no attribute or
        // material to receive it.
        if( _vshape.getAttribute() == null ) {
        	return ;
        }
        v3dMaterial material = _vshape.getAttribute().getMaterial();
        
        if( material == null ) {
        	return ;
        }
        
        // Color3f.set scales each 0 to 255 component into 0 to 1, so (255, 128, 0) becomes about
        // (1.0, 0.502, 0.0).
        c3f.set(chosenColor);
        if( e.getActionCommand().endsWith("Ambient") ) {
        	material.setAmbientColor(c3f);
        } else if( e.getActionCommand().endsWith("Emissive") ) {
        	material.setEmissiveColor(c3f);
        } else if( e.getActionCommand().endsWith("Diffuse") ) {
        	material.setDiffuseColor(c3f);
        } else if( e.getActionCommand().endsWith("Specular") ) {
        	material.setSpecularColor(c3f);
        }
    }
	
	public void updateInfo(v3dShape shape)
	{
		_vshape = shape;
		
        // A null shape disables every control and leaves the button colours and slider value from
        // the previous shape in place.
        if( shape == null ) {
        	ambient.setEnabled(false);
            emissive.setEnabled(false);
            diffuse.setEnabled(false);
            specular.setEnabled(false);
            shininess.setEnabled(false);            
        	return ;
        }

        //vshape is not null
        ambient.setEnabled(true);
        emissive.setEnabled(true);
        diffuse.setEnabled(true);
        specular.setEnabled(true);
        shininess.setEnabled(true);
        
        //return if attribute is null.
        if( shape.getAttribute() == null ) {
        	// Without an attribute or a material, the controls stay enabled but keep the colours
        	// and value they showed before.
        	return ;
        }
        
        //return if material is null.
        v3dMaterial material = shape.getAttribute().getMaterial();
        if( material == null ) {
        	return ;
        }
      
        //set new color 
        ambient.setBackground(material.getAmbientColor().get());
        emissive.setBackground(material.getEmissiveColor().get());
        diffuse.setBackground(material.getDiffuseColor().get());
        specular.setBackground(material.getSpecularColor().get());
        
         // The cast drops any fraction. The slider model clamps the value to 1 to 128; the
         // listener is detached so the change does not reach stateChanged.
         shininess.removeChangeListener(this);
         shininess.setValue((int)material.getShininess());
         shininess.addChangeListener(this);
         
         shininess.setToolTipText(""+ shininess.getValue() );
 	}
 	
	private void layoutUI()
	{
		// Labels go in column 0 and each control spans two columns, one row per property in rows 0
		// to 4. The constraints object is reused, so every field that differs is reset before each
		// add.
		JPanel dlg = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		dlg.setLayout(gridbag);
 		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy =0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0d;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,5,5,5);
		
		JLabel label = new JLabel("Ambient",SwingConstants.RIGHT);
		gridbag.setConstraints(label,c);
 		dlg.add(label);

		c.gridx = 1;
		c.gridy =0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(ambient,c);
		dlg.add(ambient);
 		
 		//------------------------Emissive--------------------------
 		JLabel label1 =new JLabel("Emissive",SwingConstants.RIGHT);
 		c.gridx = 0;
 		c.gridy = 1;
 		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
 		gridbag.setConstraints(label1,c);
 		dlg.add(label1);
 		
 		c.gridx = 2;
 		c.gridy =1;
 		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
 		gridbag.setConstraints(emissive,c);
 		dlg.add(emissive);
 		
 		//--------------------Diffuse------------------------------
 		JLabel label2 = new JLabel("Diffuse",SwingConstants.RIGHT);
 		c.gridx = 0;
 		c.gridy = 2;
 		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
 		gridbag.setConstraints(label2,c);
 		dlg.add(label2);

 		c.gridx = 2;
 		c.gridy = 2;
 		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
 		gridbag.setConstraints(diffuse,c);
 		dlg.add(diffuse);
 		
 		//-------------------Specular----------------------------
 		JLabel label3 = new JLabel("Specular",SwingConstants.RIGHT);
 		c.gridx = 0;
 		c.gridy = 3;
 		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
 		gridbag.setConstraints(label3, c);
 		dlg.add(label3);
 		
 		c.gridx = 2;
 		c.gridy = 3;
 		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
 		gridbag.setConstraints(specular,c);
 		dlg.add(specular);

 		//-----------------Shininess---------------------------
 		JLabel label4 = new JLabel("Shininess",SwingConstants.RIGHT);
 		c.gridx = 0;
 		c.gridy = 4;
 		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
 		gridbag.setConstraints(label4, c);
 		
 		dlg.add(label4);
 		
 		c.gridx = 2;
 		c.gridy = 4;
 		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
 		gridbag.setConstraints(shininess,c);
 		dlg.add(shininess);
 		
 		// The grid panel sits in the centre of a BorderLayout so that it fills this panel.
 		setLayout(new BorderLayout());
 		add(dlg,BorderLayout.CENTER);
	}
}
