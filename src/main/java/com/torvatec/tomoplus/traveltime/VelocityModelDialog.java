/*
 * Shows a modal dialog that holds one VelocityModelPanel for building a velocity model from
 * travel-time picks, source positions and depth and range limits. The constructor passes all the
 * inputs straight to the panel, and getOutputFileName reads the chosen output file name back from
 * it.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.util.DistanceUnit;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Constructing the dialog builds the whole panel, so it is ready to show right away.
 */
class VelocityModelDialog extends Dialog {

     private VelocityModelPanel velocityModelPanel;
     String timeFileName;
     boolean isOK;

     public VelocityModelDialog(Frame parent, String timeFileName,
			 int numberOfPicks, 
			 DistanceUnit distanceUnit,
			 float [] time,
			 float [] distance,
			 float [] shotX,
			 float [] sourceDepth,
			 int sourceCount,
			 int modelType,
			 float ZMin,
			 float ZMax,
			 float RMin,
			 float RMax,
			 float modelDepth,
			 float minSpace){
			 
		// The dialog is modal, so showing it blocks the caller until it closes.
		super(parent, true);

		// isOK starts false on every construction.
		isOK = false;		 
		this.timeFileName = timeFileName;
		
		init(numberOfPicks, distanceUnit, time, distance, shotX, sourceDepth, sourceCount,
			 modelType, ZMin, ZMax, RMin, RMax, modelDepth, minSpace);
	 }

     private void init(
			 int numberOfPicks, 
			 DistanceUnit distanceUnit,
			 float [] time,
			 float [] distance,
			 float [] shotX,
			 float [] sourceDepth,
			 int sourceCount,
			 int modelType,			
			 float ZMin, 			
			 float ZMax, 				
			 float RMin,			
			 float RMax, 			
			 float modelDepth,		
			 float minSpace){

         setTitle("Build Velocity Model");
         Container contentPane = getContentPane();
         GridBagLayout contentLayout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
     
         contentPane.setLayout(contentLayout);

         // Add the velocity model panel
         velocityModelPanel = new VelocityModelPanel(this, numberOfPicks,
                                             distanceUnit, time, distance, shotX,
											 sourceDepth, sourceCount, modelType, ZMin, ZMax, RMin, RMax, modelDepth, minSpace
                                             );
         c.gridx = 0;
         c.gridy = 0;
         // Zero weights and no fill keep the panel at its preferred size, with a 10-pixel margin
         // on each side.
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.insets = new Insets(10, 10, 10, 10);
         contentLayout.setConstraints(velocityModelPanel, c);
         contentPane.add(velocityModelPanel);
     }
	 
	 /**
	  * Delegates to the panel; valid only after the constructor has built it.
	  */
	 public String getOutputFileName(){
		return velocityModelPanel.getOutputFileName();
	 }
}
