package com.torvatec.tomoplus.traveltime;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Read-only view of the values from one Datinfo run, one label per grid row.
 */
public class DataInfoShowDialog extends JDialog {
	
	public DataInfoShowDialog(Frame frame, String filename, 
			int  Ns, int Mr, int Ntotal, int Iunit,
			float ReceiverDr, float SourceDs, 
			float ReceiverDrave, float SourceDsave, 
			float SourceXmin, float SourceXmax,
			float ReceiverXmin, float ReceiverXmax,
			int SourceIDmin, int SourceIDmax,
			int ReceiverIDmin, int ReceiverIDmax,			
			int SourceRepeat, int ReceiverRepeat,
			int ReceiverUnique, int SourceOrien, 
			int ReceiverOrien, int SourceReverse,
			int ReceiverReverse
			){
		// false makes it modeless; the caller packs it and centres it.
		super(frame, false);
		
		String text;
		//set the title
		this.setTitle("Data Information");
        
        // There are always 28 labels, plus one more for each reverse flag equal to 1. The row
        // count is left open, so GridLayout keeps a single column for any number of components.
        this.getContentPane().setLayout(new GridLayout(0, 1));
        
        this.getContentPane().add(new JLabel("   "));
		//travel time file name
        this.getContentPane().add(new JLabel(" Travel Time File: "+filename));
        //space
        this.getContentPane().add(new JLabel("   "));
        //measurement system
        if(Iunit==1)
        	text="Meter";
        else if(Iunit==2)
        	text="Feet";
        else
        	text="Unknown";
        // Iunit 1 means meters and 2 means feet; any other value shows as Unknown.
        this.getContentPane().add(new JLabel(" Measurement System: "+text));
        //shot number
        this.getContentPane().add(new JLabel(" Number of Shots: "+Ns));
        //data number/shot
        this.getContentPane().add(new JLabel(" Number of Receivers/Shot: "+Mr));
        //total data number
        this.getContentPane().add(new JLabel(" Total Number of Data Point: "+Ntotal));
        //space
        this.getContentPane().add(new JLabel("   "));
        //source spacing
        this.getContentPane().add(new JLabel(" Min Source Spacing: "+SourceDs));
        //source average spacing
        this.getContentPane().add(new JLabel(" Average Source Spacing: "+SourceDsave));
        //receiver spacing
        this.getContentPane().add(new JLabel(" Min Receiver Spacing: "+ReceiverDr));
        //receiver average spacing
        this.getContentPane().add(new JLabel(" Average Receiver Spacing: "+ReceiverDrave));
        //space
        this.getContentPane().add(new JLabel("   "));
        //source x range
        this.getContentPane().add(new JLabel(" Source X-Coordinate Range: "+SourceXmin+" , "+SourceXmax));
        //receiver x range
        this.getContentPane().add(new JLabel(" Receiver X-Coordinate Range: "+ReceiverXmin+" , "+ReceiverXmax));
        //space
        this.getContentPane().add(new JLabel("   "));
        //source/shot ID range 
        this.getContentPane().add(new JLabel(" Source ID Range: "+SourceIDmin+" , "+SourceIDmax));
        //receiver ID range
        this.getContentPane().add(new JLabel(" Receiver ID Range: "+ReceiverIDmin+" , "+ReceiverIDmax));
        //space
        this.getContentPane().add(new JLabel("   "));
        //repeat source ID
        if(SourceRepeat==0)
        	text=" No Repeated Shot ID Found.";
        else
        	text=" Repeated Shot ID Found.";
        // Any nonzero SourceRepeat counts as repeated, and the same holds for ReceiverRepeat.
        this.getContentPane().add(new JLabel(text));
        //repeat receiver ID 
        if(ReceiverRepeat==0)
        	text=" No Repeated Receiver ID within a Shot Found.";
        else
        	text=" Repeated Receiver ID within a Shot Found.";
        this.getContentPane().add(new JLabel(text));
        //space
        this.getContentPane().add(new JLabel("   "));
      //receiver ID uniqueness
        if(ReceiverUnique==0)
        	text=" Receiver IDs Unique.";
        else
        	text=" Receiver IDs Non-unique.";
        // The sense is inverted from the repeat flags: 0 means unique and nonzero means
        // non-unique.
        this.getContentPane().add(new JLabel(text));
        //space
        this.getContentPane().add(new JLabel("   "));
        //source orientation
        if(SourceOrien==0)
        	text=" Shot Point from Left to Right.";
        else
        	text=" Shot Point from  Right to Left.";
        // Orientation 0 means left to right; any other value means right to left. The receiver
        // flag works the same way.
        this.getContentPane().add(new JLabel(text));
        //reversed source
        if(SourceReverse==1){
        	// Only a value of exactly 1 adds this line; other nonzero values add nothing. The
        	// receiver flag works the same way.
        	text=" But Reversed Shots Found.";
        this.getContentPane().add(new JLabel(text));
        }
        //space
        this.getContentPane().add(new JLabel("   "));
        //receiver orientation
        if(ReceiverOrien==0)
        	text=" Receiver Line from Left to Right.";
        else
        	text=" Receiver Line from  Right to Left.";
        this.getContentPane().add(new JLabel(text));
        //reversed receiver
        if(ReceiverReverse==1){
        	text=" But Reversed Receiver Found.";
        this.getContentPane().add(new JLabel(text));
        }
        //space
        this.getContentPane().add(new JLabel("   "));		
	}

}
