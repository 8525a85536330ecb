/*
 * A dialog that lets the user set a minimum and maximum for a displayed value, velocity by
 * default, using a GridParmsPanel. The createDialog factories build, pack and centre it. Callers
 * then read the status, completeness and both limits, all forwarded to the panel.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ModelRangeDialog
extends Dialog
implements Complete{

    public int getStatus() {
	return parmsPanel.getStatus();
    }

    private GridParmsPanel parmsPanel;

    private String valueName = "Velocity";


    public ModelRangeDialog(float min,float max,Frame parent,String title,String vName)   {
	super(parent,true);

	setTitle(title);
	valueName = vName;

	init(min,max);
    }

    public static ModelRangeDialog createDialog(float min,float max,Frame parent){

        ModelRangeDialog d = new ModelRangeDialog(min,max,parent,"Set Velocity View Range","Velocity");
        d.pack();
        WindowUtil.showCentered(d);

        return d;
    }
    
    public static ModelRangeDialog createDialog(float min,float max,Frame parent,String title){

        ModelRangeDialog d = new ModelRangeDialog(min,max,parent,title,"Velocity");
        d.pack();
        WindowUtil.showCentered(d);

        return d;
    }

    public static ModelRangeDialog createDialog(float min,float max,Frame parent,String title, String vName){

        ModelRangeDialog d = new ModelRangeDialog(min,max,parent,title,vName);
        d.pack();
        WindowUtil.showCentered(d);

        return d;
    }

    public void dispose()
    {
	// The panel reference is dropped before the superclass disposes, so the limits must be read
	// before dispose; afterwards the getters throw NullPointerException.
	incompleteReason = null;
	parmsPanel = null;
	super.dispose();
    }

   

    private void init(float min,float max) {

    	// Velocity limits become whole numbers: min is truncated toward zero and max rounded up,
    	// so 1499.7 and 3000.2 become 1499 and 3001. Other value names keep their exact limits.
    	if (valueName.equalsIgnoreCase("Velocity")) {
    		min = (int) min;
    		max = (float) Math.ceil(max);
    	}
    	
    	Container contentPane = getContentPane();
    	GridBagLayout layout = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();

    	contentPane.setLayout(layout);

    	int row = 0;

    	parmsPanel = new GridParmsPanel(this,min,max, valueName);

    	c.gridx = 0;
    	c.gridy = row++;
    	c.weightx = 1.0;
    	c.weighty = 0.0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.anchor = GridBagConstraints.CENTER;
    	c.insets = new Insets(10,10,0,10);
    	layout.setConstraints(parmsPanel,c);
    	contentPane.add(parmsPanel);


    }

    /**
     * Despite the names, these return the panel's limits for whatever valueName the dialog shows.
     */
    public float getMinVelocity() throws InvalidFieldException {
	return parmsPanel.getMinVelocity();
    }

    public float getMaxVelocity() throws InvalidFieldException {
	return parmsPanel.getMaxVelocity();
    }

    public boolean isComplete() {
	return parmsPanel.isComplete();
    }
}
