/*
 * Shows a modal dialog of numeric inversion limits and constraint toggles for a Tomography
 * instance, and stores the numbers only after Apply checks them. Clicking Apply runs getMenuParms,
 * which parses the text fields in a fixed order and copies each accepted value into a private
 * float. On full success it marks the Tomography as loaded and hides the dialog. The float getters
 * return those stored copies, while getPriori, getUnit, getIdown, getIfx1 and getIfx2 read the
 * radio buttons' current state directly. The Priori and Refine listeners keep those two buttons
 * mutually exclusive, and Layer and well-control clicks are forwarded to the Tomography's well
 * panel.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog for the tomography inversion parameters. The private fields hold the last values
 * accepted by Apply or by a parameter load, and the getters return those values, not the current
 * field text. Before either, the getters return the defaults below.
 */
public class AdvancedSetting extends JDialog
{
	public JTextField leftVField;
	public JTextField rightVField;
	public JPanel advOptionsPanel;
	public JTextField minVelocityField;
	public JTextField maxVelocityField;
	public JTextField minOffsetField;
	public JTextField maxOffsetField;
	public JTextField   smoothingRatioField;
	public JTextField con1stField;
	public JTextField con2ndField;
	public JRadioButton leftButton;
	public JRadioButton rightButton;
	public JRadioButton Priori;
	public JRadioButton Refine;
    public JRadioButton Layer;
	public JRadioButton wellSelectRadioButton;
	public JRadioButton exRefrectorRadioButton;

	/**
	 * Holds a single listener; addSelectionListener replaces it, and while it is null the
	 * Priori/Refine notifications only clear the other button.
	 */
	private PrioriPanel.SelectionListener selectionListener;
	/**
	 * Receives the loaded and checkParm flags when Apply succeeds, and supplies the well panel
	 * that Layer and well-control clicks are forwarded to, so it must be non-null before any of
	 * those events.
	 */
	private Tomography tomo2d;
	  
	/**
	 * getMenuParms returns this on success and getIfx1 returns it for a checked left button; IFX2
	 * has the same value, so the two flags differ only by which getter returned them.
	 */
	public static final int IFX1 = 1;
	public static final int IFX2 = 1;
	public static final int NOT_SELECTED = 0;
	public static final int WELL_SELECT = 1;
	public static final int IDOWN_SELECT = 1;
	public static final int IDOWN_NON_SELECT = 0;
	/**
	 * These defaults seed the text fields in init and are what the getters return until an Apply
	 * succeeds.
	 */
	private float vmin = 400;
	private float vmax = 5500;
	private float offsetmin = 0;
	private float offsetmax = 9999;
	private float order1 = 1;
	private float order2 = 1;
	private float smooth = 4;
	private float vLeft = 400;
	private float vRight = 400;
	
    public AdvancedSetting(Frame parent, Tomography parent2d)
    {
    	// The true flag makes the dialog modal, so setVisible(true) blocks the caller until Apply
    	// hides it or the window is closed.
    	super(parent, true);
    	this.tomo2d = parent2d;
        // init reads the float defaults above to fill the fields, so they must already be set,
        // which field initialisers guarantee.
        init();
        setLocationRelativeTo(parent);
    }
 
	/**
	 * Replaces any earlier listener instead of adding to a list.
	 */
	public void addSelectionListener(PrioriPanel.SelectionListener l)
	{
		this.selectionListener = l;
	}
    
    private void init()
    {    
        advOptionsPanel = new JPanel();
        advOptionsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Parameters", TitledBorder.CENTER, TitledBorder.TOP, null, Color.darkGray));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        advOptionsPanel.setLayout(layout);  
                             
        // Every label and its field share one grid cell at gridx 0, and the field is pushed right
        // by a left inset instead of using a second column.
        int row = 0;
        int bottom = 3;
        
        JLabel min = new JLabel("Minimum Velocity   :");
        c.gridx = 0; c.gridy = row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, bottom, 0);
        layout.setConstraints(min, c);
        advOptionsPanel.add(min);
        
        minVelocityField = new JTextField(""+vmin);
        minVelocityField.setColumns(8);

        // Same cell as the label; the 185-pixel left inset places the field to the right of the
        // label text.
        c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(minVelocityField, c);
	    advOptionsPanel.add(minVelocityField);
	    // Advancing by two leaves empty grid rows, which GridBagLayout gives no height, so the
	    // visible spacing comes only from the bottom inset.
	    row++; row++;
	    
        JLabel max = new JLabel("Maximum Velocity  :");
        c.gridx = 0; c.gridy = row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, bottom, 0);
        layout.setConstraints(max, c);
        advOptionsPanel.add(max);

	    maxVelocityField = new JTextField(""+vmax);
	    maxVelocityField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(maxVelocityField, c);
	    advOptionsPanel.add(maxVelocityField);
	    row++; row++;
	    
	    JLabel minOffset = new JLabel("Minimum Offset     :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(minOffset, c);
	    advOptionsPanel.add(minOffset);

	    minOffsetField = new JTextField(""+offsetmin);
	    minOffsetField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(minOffsetField, c);
	    advOptionsPanel.add(minOffsetField);
	    row++; row++;
	    
	    JLabel maxOffset = new JLabel("Maximum Offset    :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(maxOffset, c);
	    advOptionsPanel.add(maxOffset);
	            
	    maxOffsetField = new JTextField(""+offsetmax);
	    maxOffsetField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(maxOffsetField, c);
	    advOptionsPanel.add(maxOffsetField);
	    row++; row++;
	    
	    JLabel Contl1 = new JLabel("1st-Order Continuity   :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(Contl1, c);
	    advOptionsPanel.add(Contl1);

	    con1stField = new JTextField(""+order1);
	    con1stField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
		    c.weightx = 0.0; c.weighty = 0.0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.WEST;
		    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(con1stField, c);
	    advOptionsPanel.add(con1stField);
	    row++; row++;
	    
	    JLabel Contl2 = new JLabel("2nd-Order Continuity  :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(Contl2, c);
	    advOptionsPanel.add(Contl2);
	            
	    // The initial "0" is replaced on the next lines by the stored order2 default.
	    con2ndField = new JTextField("0");
	    con2ndField.setColumns(8);
	    con2ndField.setText(""+order2);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(con2ndField, c);
	    advOptionsPanel.add(con2ndField);
	    row++; row++;
	    
	    JLabel smoothing = new JLabel("X/Z Smoothing Control :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(smoothing, c);
	    advOptionsPanel.add(smoothing);
	            
	    smoothingRatioField = new JTextField("0");
	    smoothingRatioField.setColumns(8);
	    smoothingRatioField.setText(""+smooth);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(smoothingRatioField, c);
	    advOptionsPanel.add(smoothingRatioField);
	    row++; row++;
	    
	    JLabel leftV = new JLabel("Left Velocity Extension Range :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(leftV, c);
	    advOptionsPanel.add(leftV);

	    leftVField = new JTextField(""+vLeft);
	    leftVField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(leftVField, c);
	    advOptionsPanel.add(leftVField);
	    row++; row++;
	    
	    JLabel rightV = new JLabel("Right Velocity Extension Range :");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, bottom, 0);
	    layout.setConstraints(rightV, c);
	    advOptionsPanel.add(rightV);

	    rightVField = new JTextField(""+vRight);
	    rightVField.setColumns(8);

	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 185, bottom, 0);
	    layout.setConstraints(rightVField, c);
	    advOptionsPanel.add(rightVField);
	    row++; row++;
	    
	    // The left and right buttons are not in a ButtonGroup, so either, both or neither may be
	    // checked; they feed getIfx1 and getIfx2 independently.
	    JLabel label1 = new JLabel("Fix velocities near side edges");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 0);
	    layout.setConstraints(label1, c);
	    advOptionsPanel.add(label1);

	    leftButton = new JRadioButton("left");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 180, 0, 0);
	    layout.setConstraints(leftButton, c);
	    advOptionsPanel.add(leftButton);
	            
	    rightButton = new JRadioButton("right");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 240, 0, 10);
	    layout.setConstraints(rightButton, c);
	    advOptionsPanel.add(rightButton);
	    row++;
	    
	    // Priori and Refine are also outside a ButtonGroup; their exclusivity comes only from
	    // notifyPrioriSelected and notifyRefineSelected clearing the other button.
	    Priori = new JRadioButton("Apply Priori Constraint*");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 0);
	    layout.setConstraints(Priori, c);
	    advOptionsPanel.add(Priori);
	    ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				notifyPrioriSelected();
			}
		}; 
	    
		Priori.addActionListener(l);
	    
	    Refine = new JRadioButton("Refine Velocity Solution*");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 180, 0, 10);
	    layout.setConstraints(Refine, c);
	    advOptionsPanel.add(Refine);   
	    l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				notifyRefineSelected();
			}
		};
	    
		Refine.addActionListener(l);
	    row++;
	    
	    Layer = new JRadioButton("Apply Layer Constraint*");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 0);
	    layout.setConstraints(Layer, c);
	    advOptionsPanel.add(Layer);
	    Layer.addActionListener(new ActionListener() 
				{
     			public void actionPerformed(ActionEvent e)
     			{
     				// Passes the button's new state, so the well panel hears about both checking
     				// and unchecking.
     				tomo2d.getControlPanel().wellPanel.notifyLayerSelected(((JRadioButton) e.getSource()).isSelected());
      			}
	                });
	    
	    wellSelectRadioButton = new JRadioButton("Apply Well Control *");
	    // The post-increment puts the well button in Layer's row at inset 180, and the extra
	    // increment below moves the refractor button two rows down.
	    c.gridx = 0;c.gridy =row++;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 180, 0, 0);
	    layout.setConstraints(wellSelectRadioButton, c);
	    advOptionsPanel.add(wellSelectRadioButton);
	    row++;
	    
	    wellSelectRadioButton.addActionListener(new ActionListener() 
				{
     			public void actionPerformed(ActionEvent e)
     			{
     				tomo2d.getControlPanel().wellPanel.notifyWellSelected(((JRadioButton) e.getSource()).isSelected());
      			}
	                });
	    
	    exRefrectorRadioButton = new JRadioButton("Extend Refractor Velocity *");
	    c.gridx = 0; c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 10);
	    layout.setConstraints(exRefrectorRadioButton, c);
	    advOptionsPanel.add(exRefrectorRadioButton);  
	    row++;
	    
	    // gridx is still 0 from earlier, and the Apply button below uses the same gridy, so the
	    // separator and Apply share the last cell.
	    JSeparator js=new JSeparator();    
	    c.gridy = row;
	    c.weightx = 0.0; c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0, 0, 0, 0);
	    layout.setConstraints(js, c);
	    advOptionsPanel.add(js);
	    js.setVisible(true);
 
        JButton okButton = new JButton("Apply");
        c.gridx = 0; c.gridy = row;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // The negative left inset shifts the centred button slightly left of the cell's centre.
        c.insets = new Insets(10, -20, 0, 0);
        layout.setConstraints(okButton, c);
        advOptionsPanel.add(okButton);
        ActionListener l1 = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
		{
     			// The dialog hides only when every field passes; on any failure getMenuParms has
     			// already shown a message, and the dialog stays open for correction.
     			if  ( getMenuParms() == IFX1 )
     				setVisible(false);
			}
		}; 
      okButton.addActionListener(l1);
      getContentPane().add(advOptionsPanel);
      pack();
    }
    
    /**
     * Reads the refractor button live rather than a value stored by Apply.
     */
    public int getIdown()
	{
		if (this.exRefrectorRadioButton.isSelected())
			return IDOWN_SELECT;
		else
			return IDOWN_NON_SELECT;
	}
    
    /**
     * Validates and stores the nine fields in order, returning IFX1 on success and 0 on the first
     * failure. For example, "-5" in Minimum Velocity shows the rule message and returns 0, while
     * "abc" anywhere throws NumberFormatException, which the catch below reports with the
     * exception's message.
     */
    int getMenuParms()
	{
		float val1=0;
		String text = null;
		String err = "";
		
		try
		{
			//for velocity
			text = minVelocityField.getText();
			err = "Minimum velocity must be a positive number.";
			Float val = Float.valueOf(text);
		
			// Zero is allowed here but rejected for maximum velocity below: "0" passes as minimum
			// and fails as maximum.
			if ( val.floatValue() < 0 )
			{
				err = "Minimum velocity must be a positive number.";
				JOptionPane.showMessageDialog
					(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
	        // Each value is stored as soon as it passes, so a later failure leaves earlier ones
	        // changed. For example, with a valid minimum velocity and "-1" as maximum offset,
	        // vmin, vmax and offsetmin update while the rest keep their old values.
	        vmin = val.floatValue();
			text = maxVelocityField.getText();
			err = "Maximum velocity must be a positive number.";
		    val = Float.valueOf(text);
		
			if ( val.floatValue() <= 0)
			{
				err = "Maximum velocity must be a positive number.";
				JOptionPane.showMessageDialog
					(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
	        vmax = val.floatValue();
	
			//for offset
			   text = minOffsetField.getText();
			   err = "Minimum offset must be a positive number.";
			   val = Float.valueOf(text);
			if ( val.floatValue() < 0)
			{
				err = "Minimum offset must be a positive number.";
				JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
			offsetmin = val.floatValue();
			text = maxOffsetField.getText();
			err = "Maximum offset must be a positive number.";
			val = Float.valueOf(text);
			if ( val.floatValue()< 0)
			{
				err = "Maximum offset must be a positive number.";
				JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
	        offsetmax =val.floatValue();

	        //for Smooth
			text = smoothingRatioField.getText();
			err = "Smoothing Ratio must be a positive number.";
			val = Float.valueOf(text);
			if ( val.floatValue()< 0)
			{
				err = "Smoothing Ratio must be a positive number.";
				JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
	        smooth = val.floatValue();
			
	        // for order
			text = con1stField.getText();
			// The continuity values have no range check; any parseable float, negative included,
			// is stored.
			err = "1st-Order Continuity must be a decimal number.";
			val = Float.valueOf(text);
	        order1 = val.floatValue();
 
			text = con2ndField.getText();
			err = "2nd-Order Continuity must be a decimal number.";
			val = Float.valueOf(text);
	        order2 = val.floatValue();

			//for left V
			text = leftVField.getText();
			val = Float.valueOf(text);
			if (val.floatValue()< 0)
			{
				err = "Left Velocity Extension Range must be a positive number.";
				JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
		    vLeft = val.floatValue();
						
			//for right V
			text = rightVField.getText();
			val = Float.valueOf(text);
			if (val.floatValue()< 0)
			{
				err = "Right Velocity Extension Range must be a positive number.";
				JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + err);
			  return 0;
			}
	        vRight = val.floatValue();
            // Reached only when all nine fields parsed and passed their checks, so these flags
            // mark a complete parameter set.
            tomo2d.loaded = true;
            tomo2d.checkParm = IFX1;
			val1=IFX1;
		}
		catch (Exception e)
		{
			// Only parse failures reach this reset; the range failures above return 0 without
			// touching checkParm or loaded.
			tomo2d.checkParm =NOT_SELECTED;
			JOptionPane.showMessageDialog
				(this, "There are invalid parameters:\n" + e.getMessage());
		  return 0;
		}
		// val1 is either still 0 or set to IFX1, so the cast yields 0 or 1.
		return (int)val1;
	}

	/**
	 * Like the other float getters, this returns the value stored by the last successful check,
	 * not the field's current text.
	 */
	public float getSmoothingRatio()
	{
		return smooth;
	}
	public float getMaxVelocity()
	{
		return vmax;
	}
	public float getMinOffset()
	{
		return offsetmin;
	}
	public float getMaxOffset()
	{
		return offsetmax;
	}
	public float getLeftVR()
	{
		return vLeft;
	}
	public float getRightVR()
	{
		return vRight;
	}
	public float getMinVelocity()
	{
		return vmin;
	}
	public float get1stContinuity()
	{
		return order1;
	}
	/**
	 * Callers must handle the declared checked exception even though the body only returns the
	 * stored order2.
	 */
	public float get2ndContinuity() throws InvalidFieldException
	{
		return order2;
	}

	/**
	 * Maps Priori to 1, Refine to 2 and neither to 0; Priori is tested first, so it wins if both
	 * were ever set programmatically.
	 */
	public int getPriori()
	{
	      if(this.Priori.isSelected())
		   return 1;
	     else if(this.Refine.isSelected())
		   return 2;
		  else
			  return AdvancedSetting.NOT_SELECTED;
	}
	
	/**
	 * Gives the same mapping as getPriori, read from the same two buttons.
	 */
	public int getUnit()
	{
		if(this.Priori.isSelected())
			return 1;
		else if(this.Refine.isSelected())
			return 2;
		else
			return AdvancedSetting.NOT_SELECTED;
	}
	/**
	 * Runs on every Priori click, including one that unchecks it, since the button toggles outside
	 * a ButtonGroup. setSelected does not fire ActionEvents, so clearing Refine does not trigger
	 * notifyRefineSelected.
	 */
	public void notifyPrioriSelected()
	{
		this.Refine.setSelected(false);

		if (this.selectionListener != null)
			this.selectionListener.prioriSelected();
         
	}
	
	/**
	 * Mirrors notifyPrioriSelected for the Refine button, calling solutionSelected instead.
	 */
	public void notifyRefineSelected()
	{
		this.Priori.setSelected(false);
		if (this.selectionListener != null)
			this.selectionListener.solutionSelected();
		
	}
	/**
	 * Returns 1 only for a checked left button; the right button is reported separately by
	 * getIfx2.
	 */
	public int getIfx1()
	{
		if (this.leftButton.isSelected())
			return AdvancedSetting.IFX1;
		else
			return AdvancedSetting.NOT_SELECTED;
	}

	public int getIfx2()
	{
		if (this.rightButton.isSelected())
			return AdvancedSetting.IFX2;
		else
			return AdvancedSetting.NOT_SELECTED;
	}
}
