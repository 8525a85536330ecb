/*
 * Collects a rotation angle and an X/Y shift for converting picks to a 2D profile, and stores them
 * in the fields of the given ConvertPanel. The angle box starts with the document's project angle
 * unless that angle is -100, in which case it starts empty; both shift boxes start at 0. The
 * dialog is modal to its parent. OK writes the values and closes it, while closing the window
 * discards them.
 */
package com.torvatec.tomoplus.timepicker;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ShiftRotateDialog extends JDialog
{
    private JTextField angleField;
    private JTextField xField;
    private JTextField yField;
    TimePickerDoc doc;
    Save2dPickerDialog.ConvertPanel convertPanel;
    
    public ShiftRotateDialog(JDialog dialog, TimePickerDoc doc,
                                          Save2dPickerDialog.ConvertPanel convertPanel)
    {
        // Modal, so while it is shown it blocks input to the parent dialog.
        super(dialog,true);
        
        this.doc=doc;
        this.convertPanel=convertPanel;
        
        
        setTitle("Rotate to a 2D Profile");
        
        init();

        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        };
        addWindowListener(l);
    }
    
    private void init()
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        JLabel label=new JLabel("Rotation Angle :");     
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label); 
        

        String data = "";
        // -100 marks that no project angle is set, so the box is left blank.
        if (doc.projectAngle != -100)
            data = "" + doc.projectAngle;
        angleField = new JTextField(data);
        angleField.setColumns(8);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        // All controls sit in grid column 0; the large left insets place each field beside its
        // label on the same row.
        c.insets = new Insets(10, 140, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(angleField, c);
        contentPane.add(angleField);
        
        label=new JLabel("Shift Coordinate :    X");     
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label); 
        

        xField = new JTextField("0");
        xField.setColumns(8);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(10, 140, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(xField, c);
        contentPane.add(xField);
        
        label=new JLabel("Y");     
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The Y label and field share the X row and are moved further right by their insets.
        c.insets = new Insets(10, 240, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label); 
        
        yField = new JTextField("0");
        yField.setColumns(8);
        
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(10, 255, 0, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(yField, c);
        contentPane.add(yField);


        // There is no Cancel button; only the window close control discards the input.
        JButton okBtn = new JButton("OK");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(okBtn, c);
        contentPane.add(okBtn);

        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ok();
            }
        };
        okBtn.addActionListener(l);
    }
    
    /**
     * Parses all three values before assigning any, so a bad entry leaves convertPanel unchanged,
     * and the error dialog keeps this dialog open for correction. An empty angle box, as when no
     * project angle is set, fails parsing until it is filled.
     */
    private void ok()
    {
        try
        {
            float a=Float.parseFloat(angleField.getText());
            
            float x=Float.parseFloat(xField.getText());
            
            float y=Float.parseFloat(yField.getText());
            
            convertPanel.degree=a;
            convertPanel.xV=x;
            convertPanel.yV=y;
        }
        catch (Exception e)
        {
            String msg="Input is not valid";
            JOptionPane.showMessageDialog(this,  msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;           
        }
        
       // Reached only after all three values were stored.
       close();
    }
    
    private void close()
    {
        setVisible(false);
        dispose();
    }
}
