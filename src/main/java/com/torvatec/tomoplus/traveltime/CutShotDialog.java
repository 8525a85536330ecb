/*
 * Places a CutShotPanel, built with this dialog and the chosen travel-time file, alone in a
 * non-modal dialog. Shot ids are passed to the panel through setShotID. A new travel-time file is
 * announced as a "New_TravelTime" property change on the dialog, so listeners registered on it
 * receive the file name.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * This dialog allows users to remove shots from travel time file to
 * create a new travel-time file.
 */
public class CutShotDialog extends Dialog {
    private CutShotPanel cutShotPanel;
    
    public CutShotDialog(Frame parent,String travelTimeFile) {
        super(parent,false);
        init(travelTimeFile);
    }
    
    private void init(String travelTimeFile) {
        setTitle("Remove Shots");
        Container contentPane=getContentPane();
        GridBagLayout contentLayout=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        contentPane.setLayout(contentLayout);
        
        cutShotPanel=new CutShotPanel(this,travelTimeFile);
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.weighty=0;
        c.fill=GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(cutShotPanel,c);
        contentPane.add(cutShotPanel);                

    }
    
    public void setShotID(Vector data) {
        // The vector is handed to the panel unchanged.
        cutShotPanel.setShotID(data);        
    }
    
    public void firePropertyChange(String name) {
        // Sends null as the old value and the file name as the new value.
        firePropertyChange("New_TravelTime",null,name);        
    }
}
