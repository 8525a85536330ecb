/*
 * Holds the parameters for shot relocation: the maximum offset for direct arrivals, the maximum
 * RMS traveltime misfit, the minimum correction distance, and a near-surface velocity that is
 * either derived from data or fixed. Only one dialog is ever created, by getInstance, so values
 * entered earlier stay in its fields on later uses. OK validates every box through isComplete,
 * which copies the parsed values into the fields, and disposes the dialog only when all of them
 * parse; the getters then return those values. Cancel disposes the dialog without reading the
 * boxes.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog to set the shot relocation parameters
 */
public class ShotRelocationParametersDialog extends JDialog
{
    /**
     * Defaults shown in the boxes when the dialog is first built; isComplete overwrites them.
     */
    private float maxOffset=2000f;
    private float maxMisfit=20f;
    private float nearSurfaceVelocity=1500f;
    private float minCorrectionDistance=5f;
    /**
     * Decides which radio button starts checked; the velocity box is editable only when this is
     * false.
     */
    private boolean isDerived=true;
    private JTextField maxOffsetField;
    private JTextField maxMisfitField;
    private JTextField velocityField;
    private JTextField distanceField;
    private JRadioButton derived;
    private JRadioButton fixed;
    /**
     * Message for the last value isComplete tried to parse, shown when parsing fails.
     */
    private String incompleteReason;
    
    private static ShotRelocationParametersDialog instance = null;
    
    /**
     * Creates the dialog on the first call using that call's frame; later calls return the same
     * object and ignore their frame argument. Synchronized so that concurrent first calls build
     * only one dialog.
     */
    public static synchronized ShotRelocationParametersDialog getInstance(Frame f)
    {
        if (instance == null)
            instance = new ShotRelocationParametersDialog(f);
        return instance;
    }
    
    private ShotRelocationParametersDialog(Frame frame)
    {
        super(frame);
        
        
        setTitle("Shot Relocation Parameters");
        
        init();
        // Sizes the dialog to its components; the caller still has to make it visible.
        pack();
    }
    
    private void init()
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // Initialize the dialog components
        int row = 0;
        
        // max offset for direct arrivals
        JLabel label = new JLabel("Max Offset for Direct Arrivals: ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        maxOffsetField=new JTextField();
        maxOffsetField.setText(""+maxOffset);
        maxOffsetField.setColumns(5);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The label and field share a row in column 0; the 350-pixel left inset places the field
        // to the right of the label, and row advances only after the field is placed.
        c.insets = new Insets(10, 350, 0, 10);
        layout.setConstraints(maxOffsetField, c);
        contentPane.add(maxOffsetField);
        
        // Max Allowed Traveltime RMS Misfit
        label = new JLabel("Max Allowed Traveltime RMS Misfit (ms):");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        maxMisfitField=new JTextField();
        maxMisfitField.setText(""+maxMisfit);
        maxMisfitField.setColumns(5);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 350, 0, 10);
        layout.setConstraints(maxMisfitField, c);
        contentPane.add(maxMisfitField);
        
        // Mininum Correction Distance
        label = new JLabel("Mininum Correction Distance:");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        distanceField=new JTextField();
        distanceField.setText(""+minCorrectionDistance);
        distanceField.setColumns(5);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 350, 0, 10);
        layout.setConstraints(distanceField, c);
        contentPane.add(distanceField);
        
        // Near-Surface Velocity
        JPanel p=new JPanel();
        FlowLayout ll=new FlowLayout();
        ll.setHgap(0);
        ll.setVgap(0);
        p.setLayout(ll);
        label = new JLabel("Near-Surface Velocity:");

        derived=new JRadioButton("Derived from Data", isDerived);
        fixed=new JRadioButton("Fixed at", !isDerived);
        ButtonGroup g=new ButtonGroup();
        
        g.add(derived);
        g.add(fixed);
        
        p.add(label);
        p.add(derived);
        p.add(fixed);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(p, c);
        contentPane.add(p);

        velocityField=new JTextField();
        velocityField.setText(""+nearSurfaceVelocity);
        velocityField.setColumns(5);
        // The fixed value is typed here; the box is locked while Derived from Data is selected.
        velocityField.setEditable(!isDerived);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 350, 0, 10);
        layout.setConstraints(velocityField, c);
        contentPane.add(velocityField);
        



        // Action panel
        ActionPanel action=new ActionPanel();
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(action, c);
        contentPane.add(action);
      
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                runAutoPick();
            }
        };
        action.getOkButton().addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        };
        action.getCancelButton().addActionListener(l);
        
        // One listener serves both radio buttons and makes the velocity box editable only when
        // Fixed is selected.
        l=new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                velocityField.setEditable(fixed.isSelected());
            }
        };
        derived.addActionListener(l);
        fixed.addActionListener(l);
    }
    
    /**
     * OK handler: on invalid input it shows the reason and leaves the dialog open; otherwise it
     * disposes the dialog so the caller can read the getters. It runs no picking itself.
     */
    public void runAutoPick()
    {
        if (!isComplete())
        {
            JOptionPane.showMessageDialog(this,  incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        dispose();
    }
    
    /**
     * Sets incompleteReason before each parse so that, when one parse throws, the message names
     * that field. Values parsed before the failing one are already stored; for example, a bad
     * misfit leaves the new max offset in place. The velocity box is parsed only when Fixed is
     * selected, so text in a locked box cannot fail validation.
     */
    public boolean isComplete()
    {
        try
        {
            incompleteReason="Max Offset for Direct Arrivals is not valid";
            maxOffset=Float.parseFloat(maxOffsetField.getText());
            
            incompleteReason="Max Allowed Traveltime RMS Misfit is not valid";
            maxMisfit=Float.parseFloat(maxMisfitField.getText());
            
            incompleteReason="Minimum Correction Distance is not valid";
            minCorrectionDistance=Float.parseFloat(distanceField.getText());
            
            
            isDerived=derived.isSelected();
            if(!isDerived)
            {
                incompleteReason="Near-Surface Velocity is not valid";
                nearSurfaceVelocity=Float.parseFloat(velocityField.getText());
            }

        }
        catch (Exception e)
        {
            return false;
        }
            
        return true;
    }
    
    public float getMaxOffset()
    {
        return maxOffset;
    }
    
    public float getMaxMisfit()
    {
        return maxMisfit;
    }
    
    public float getMinimumCorrectionDistance()
    {
        return minCorrectionDistance;
    }
    
    /**
     * Returns -1000 as a marker for a derived velocity; the choice is read from the radio button
     * at call time, not from isDerived as last validated.
     */
    public float getNearSurfaceVelocity()
    {
        if(this.fixed.isSelected())
            return this.nearSurfaceVelocity;
        else
            return -1000.0f;
    }
}
