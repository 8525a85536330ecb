/*
 * Swing panel that shows a caption above a text field, with a Browse button to the right of the
 * field, for entering a working directory. It attaches no behavior of its own. Callers reach the
 * field and the button through the getters, wire the button themselves and read the path from the
 * field.
 */
package com.torvatec.tomoplus.tomography;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WorkingDirPanel extends JPanel {
   private JButton browseButton;
   private JTextField textField;
   WorkingDirPanel(String fieldLabel){
         init(fieldLabel);
   }
   private void init(String fieldLabel){
        GridBagLayout layout=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        setLayout(layout);
        // Row 0 holds the label; row++ leaves row 1 for both the field and the button.
        int col=0, row=0;
        //label
        JLabel theLabel=new JLabel(fieldLabel);
        c.gridx=col;
        c.gridy=row++;
        c.weightx=0.0;
        c.weighty=0.0;
        c.anchor=GridBagConstraints.WEST;
        c.fill=GridBagConstraints.NONE;
        layout.setConstraints(theLabel, c);
        add(theLabel);
        //textfield
        textField=new JTextField();
        c.gridx=col;
        c.gridy=row;
        c.weightx=1.0;
        c.weighty=1.0;
        c.insets=new Insets(0,0,0,0);
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.CENTER ;
        layout.setConstraints(textField, c);
        add(textField);
        //browse button
        browseButton=new JButton("Browse");
        // Puts the button in column 1, beside the field.
        col++;
        c.insets=new Insets(0, 5, 0, 0);
        c.gridx=col;
        c.gridy=row;
        // Both columns have weight 1, so extra width is split between them. The button keeps its
        // natural size because of fill NONE and sits at the west side of its cell.
        c.weightx=1;
        c.weighty=0.0;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
        layout.setConstraints(browseButton, c);
        add(browseButton);

    }
    public JButton  getBrowseButton(){
        return browseButton;
    }
    public JTextField getTextField(){
         return textField;
    }

}
