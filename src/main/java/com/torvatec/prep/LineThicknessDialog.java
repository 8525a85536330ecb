/*
 * A non-modal dialog with five exclusive choices, None, Thin, Medium, Thick and Super, which map
 * to the thickness values 0, 1, 2, 4 and 8. The constructor selects the choice that matches the
 * given value. OK stores the chosen value in the public lineThickness field, sets isOK to say
 * whether it changed, and hides the dialog, so the caller reads both fields afterward.
 */
package com.torvatec.prep;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class LineThicknessDialog extends JDialog{

   private JRadioButton noneButton;
   private JRadioButton thinButton;
   private JRadioButton mediumButton;
   private JRadioButton thickButton;
   private JRadioButton superButton;
   /**
    * Holds the value passed in at first, then the value chosen when OK is pressed.
    */
   public int lineThickness;
	/**
	 * True only when the last OK changed the value.
	 */
	public boolean isOK;

	public LineThicknessDialog(Frame frame, int lineThickness){
		// false makes the dialog non-modal, so it does not block its owner frame while open.
		super(frame,false);
      this.lineThickness=lineThickness;
		setTitle("Size");
      init();
	}
	
	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		contentPane.setLayout(layout);

		// Each control goes in column 0 of the next row; only the first button gets a top inset of
		// 10, and OK is centred with a gap of 20 above it.
		int row=0;

		noneButton= new JRadioButton("None");
      c.gridx=0;
      c.gridy=row++;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.WEST;
	   c.insets= new Insets(10,10,0,10);
      layout.setConstraints(noneButton,c);
      contentPane.add(noneButton);

		thinButton= new JRadioButton("Thin");
      c.gridx=0;
      c.gridy=row++;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.WEST;
	   c.insets= new Insets(0,10,0,10);
      layout.setConstraints(thinButton,c);
      contentPane.add(thinButton);

		mediumButton= new JRadioButton("Medium");
      c.gridx=0;
      c.gridy=row++;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.WEST;
	   c.insets= new Insets(0,10,0,10);
      layout.setConstraints(mediumButton,c);
      contentPane.add(mediumButton);

		thickButton= new JRadioButton("Thick");
      c.gridx=0;
      c.gridy=row++;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.WEST;
	   c.insets= new Insets(0,10,0,10);
      layout.setConstraints(thickButton,c);
      contentPane.add(thickButton);

		superButton= new JRadioButton("Super");
      c.gridx=0;
      c.gridy=row++;
      c.weightx=0.0;
      c.weighty=0.0;
      c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.WEST;
	   c.insets= new Insets(0,10,0,10);
      layout.setConstraints(superButton,c);
      contentPane.add(superButton);

      // Grouping the buttons lets at most one be selected at a time.
      ButtonGroup g=new ButtonGroup();
      g.add(noneButton);
      g.add(thinButton);
      g.add(mediumButton);
      g.add(thickButton);
      g.add(superButton);

		JButton runButton=new JButton("OK");
	   c.gridx=0;
	   c.gridy=row++;
	   c.weightx=0.0;
	   c.weighty=0.0;
	   c.fill=GridBagConstraints.NONE;
	   c.anchor=GridBagConstraints.CENTER;
	   c.insets= new Insets(20,0,10,0);
	   layout.setConstraints(runButton,c);
	   contentPane.add(runButton);

		ActionListener l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ok();
			}
		};
		runButton.addActionListener(l);

      setType();
	}

   /**
    * Any value other than 0, 1, 2, 4 or 8 leaves every button unselected.
    */
   private void setType(){
      if(lineThickness==0){
         noneButton.setSelected(true);
      }else if(lineThickness==1){
         thinButton.setSelected( true );
      }else if(lineThickness==2){
         mediumButton.setSelected( true );
      }else if(lineThickness==4){
         thickButton.setSelected( true );
      }else if(lineThickness==8){
         superButton.setSelected( true );
      }
   }

   /**
    * Returns 0 when nothing is selected, so an initial value of 3 followed by OK with no choice
    * becomes 0.
    */
   private int getTypeValue(){
      int val=0;
      if(noneButton.isSelected()){
         val=0;
      }else if(thinButton.isSelected()){
         val=1;
      }else if(mediumButton.isSelected()){
         val=2;
      }else if(thickButton.isSelected()){
         val=4;
      }else if(superButton.isSelected()){
         val=8;
      }
      return val;
   }

	/**
	 * Compares with the value held before the call, then overwrites it; pressing OK twice with the
	 * same choice gives isOK false the second time.
	 */
	private void ok(){
		int n=getTypeValue();

		if(n==lineThickness){
			isOK=false;
		}else{
         isOK=true;
		}
      lineThickness=n;
		setVisible(false);
	}
}
