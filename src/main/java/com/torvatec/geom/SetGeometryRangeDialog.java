/*
 * Recomputes the coordinate bounds of the shots and receivers in a GeomDoc and writes them into
 * the document's header. The dialog is not modal. On construction, setFlag scans every record to
 * choose which radio button starts selected, and it enables the non-killed option only when some
 * record has kill equal to 1. Apply runs runTask on a background thread. runTask finds the bounds
 * for the chosen records, stores them in the header if any bound moved, saves the header and fires
 * "UpdateGeometryRange" on the event thread. updateTraceGeometry separately rewrites the source
 * and receiver fields of every trace in the database file.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class SetGeometryRangeDialog extends JDialog {
	private GeomDoc doc;
	private JRadioButton allBtn;
	private JRadioButton validBtn;
	private JButton applyButton;



	/**
	 * This constructor builds no components and sets no document, so doc and all three component
	 * fields stay null.
	 */
	public SetGeometryRangeDialog(){

	}

	public SetGeometryRangeDialog(Frame frame,GeomDoc doc){
		super(frame,false);
		this.setTitle("Set Geometry Range");
		this.doc=doc;
		// init must run before setFlag, because setFlag sets the state of allBtn and validBtn,
		// which init creates.
		init();
		setFlag();
		//add window close listener
		WindowListener wndCloser = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		};
		this.addWindowListener(wndCloser);


	}
	
	/**
	 * Compares the x and y bounds of all records, killed ones included, against the header. Z, xx
	 * and yy are not checked here.
	 */
	private void setFlag(){
		boolean hasKill=false;
		boolean isAll=false;
		// Infinite start values let the first record replace each bound. With no records the
		// bounds stay infinite, every comparison below fails, and isAll is false.
		float minimumX  =Float.POSITIVE_INFINITY ; 
		float maximumX  =Float.NEGATIVE_INFINITY ; 
		float minimumY  = Float.POSITIVE_INFINITY; 
		float maximumY  = Float.NEGATIVE_INFINITY; 	 	
		int nShots=doc.getShotCount();
		for(int i=0;i<nShots;i++){
			GeomUniqueData data=doc.shotData[i];
			if(data.kill==1){
				hasKill=true;
			}
			if(minimumX>data.x){
				minimumX=data.x;
			}
			if(maximumX<data.x){
				maximumX=data.x;
			}
			if(minimumY>data.y){
				minimumY=data.y;
			}
			if(maximumY<data.y){
				maximumY=data.y;
			}
		}
		int nReceiver=doc.getReceiverCount();
		for(int i=0;i<nReceiver;i++){
			GeomUniqueData data=doc.receiverData[i];
			if(data.kill==1){
				hasKill=true;
			}
			if(minimumX>data.x){
				minimumX=data.x;
			}
			if(maximumX<data.x){
				maximumX=data.x;
			}
			if(minimumY>data.y){
				minimumY=data.y;
			}
			if(maximumY<data.y){
				maximumY=data.y;
			}
		}
		
		// Each bound must match within 0.001. For example, a header minimumX of 100.0 and a
		// computed 100.0005 count as equal.
		isAll=Math.abs(minimumX-doc.headerData.minimumX)<0.001F
			&&Math.abs(maximumX-doc.headerData.maximumX)<0.001F
			&&Math.abs(minimumY-doc.headerData.minimumY)<0.001F
			&&Math.abs(maximumY-doc.headerData.maximumY)<0.001F;
		
		// When the header already matches the range over all records, the non-killed button is
		// selected; otherwise the all button is.
		allBtn.setSelected(!isAll);
		validBtn.setSelected(isAll);
		validBtn.setEnabled(hasKill);
		
	}

	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// The label takes row 0 and the radio buttons take rows 1 and 2. Apply and Close share row
		// 3 because gridy is not incremented for them, and the opposite left insets of -70 and 70
		// move them apart.
		int row=0;
		//label
		JLabel label = new JLabel("Set Geometry Range by:");
		c.gridx = 0;
		c.gridy=row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = c.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(label, c);
		contentPane.add( label );

		allBtn= new JRadioButton("All Shots and Receivers",true);
		c.gridx = 0;
		c.gridy=row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = c.WEST;
		c.insets = new Insets(10, 40, 0, 10);
		contentLayout.setConstraints(allBtn, c);
		contentPane.add( allBtn );
		
		validBtn= new JRadioButton("Non-Killed Shots and Receivers");
		c.gridx = 0;
		c.gridy=row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = c.WEST;
		c.insets = new Insets(5, 40, 0, 10);
		contentLayout.setConstraints(validBtn, c);
		contentPane.add( validBtn );
		
		// The group keeps the two options mutually exclusive, so runTask only needs to read
		// validBtn.
		ButtonGroup g=new ButtonGroup();
		g.add(allBtn);
		g.add(validBtn);

		//applyButton
		applyButton = new JButton("Apply");
		// A second click within 1000 ms of the previous one raises no action event.
		applyButton.setMultiClickThreshhold(1000);
		c.gridx = 0;
		c.gridy=row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = c.CENTER;
		c.insets = new Insets(20, -70, 10, 10);
		contentLayout.setConstraints(applyButton, c);
		contentPane.add( applyButton );
		ActionListener alr = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				apply();
			}
		};
		applyButton.addActionListener( alr );

		//close Button
		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy=row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = c.NONE;
		c.anchor = c.CENTER;
		c.insets = new Insets(20, 70, 10, 10);
		contentLayout.setConstraints(closeButton, c);
		contentPane.add( closeButton );
		alr = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				close();
			}
		};
		closeButton.addActionListener( alr );

	}

	/**
	 * Shared by the Close button and the window's close box; dispose frees the dialog's native
	 * resources.
	 */
	private void close(){
		this.setVisible(false);
		this.dispose();
	}

	private void apply(){
		// Apply stays disabled while the work runs, so another click cannot start a second
		// pass; it is turned off here, on the click, and on again on the event thread.
		applyButton.setEnabled(false);
		// The selection is read here on the event thread, so the worker thread never touches the
		// radio button.
		final boolean validOnly=validBtn.isSelected();
		Thread task=new Thread(){
			public void run(){
				try{
					runTask(validOnly);
				}finally{
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							applyButton.setEnabled(true);
						}
					});
				}
			}
		};
		task.start();
	}

	/**
	 * Runs off the event thread. It touches only doc directly and sends all GUI work through
	 * invokeLater.
	 */
	private void runTask(boolean validOnly){
		float minimumX  =Float.POSITIVE_INFINITY ; 
		float maximumX  =Float.NEGATIVE_INFINITY ; 
		float minimumY  = Float.POSITIVE_INFINITY; 
		float maximumY  = Float.NEGATIVE_INFINITY; 
		float minimumZ  = Float.POSITIVE_INFINITY; 
		float maximumZ  = Float.NEGATIVE_INFINITY; 
		float minimumXX = Float.POSITIVE_INFINITY; 
		float maximumXX = Float.NEGATIVE_INFINITY; 
		float minimumYY = Float.POSITIVE_INFINITY; 
		float maximumYY = Float.NEGATIVE_INFINITY; 
		int nShots=doc.getShotCount();
		for(int i=0;i<nShots;i++){
			GeomUniqueData data=doc.shotData[i];
			// With validOnly false every record counts. With validOnly true only records whose
			// kill is exactly 1 are skipped; other kill values are kept.
			if(!validOnly||data.kill!=1){
				if(minimumX>data.x){
					minimumX=data.x;
				}
				if(maximumX<data.x){
					maximumX=data.x;
				}
				if(minimumY>data.y){
					minimumY=data.y;
				}
				if(maximumY<data.y){
					maximumY=data.y;
				}
				if(minimumZ>data.z){
					minimumZ=data.z;
				}
				if(maximumZ<data.z){
					maximumZ=data.z;
				}
				if(minimumXX>data.xx){
					minimumXX=data.xx;
				}
				if(maximumXX<data.xx){
					maximumXX=data.xx;
				}
				if(minimumYY>data.yy){
					minimumYY=data.yy;
				} 
				if(maximumYY<data.yy){ 
					maximumYY=data.yy;
				}
			}
		}
		int nReceiver=doc.getReceiverCount();
		for(int i=0;i<nReceiver;i++){
			GeomUniqueData data=doc.receiverData[i];
			if(!validOnly||data.kill!=1){
				if(minimumX>data.x){
					minimumX=data.x;
				}
				if(maximumX<data.x){
					maximumX=data.x;
				}
				if(minimumY>data.y){
					minimumY=data.y;
				}
				if(maximumY<data.y){
					maximumY=data.y;
				}
				if(minimumZ>data.z){
					minimumZ=data.z;
				}
				if(maximumZ<data.z){
					maximumZ=data.z;
				}
				if(minimumXX>data.xx){
					minimumXX=data.xx;
				}
				if(maximumXX<data.xx){
					maximumXX=data.xx;
				}
				if(minimumYY>data.yy){
					minimumYY=data.yy;
				} 
				if(maximumYY<data.yy){ 
					maximumYY=data.yy;
				}
			}
		}
		
		
		// If any one of the ten bounds differs by more than 0.001, all ten are written. If no
		// record passed the filter, the infinite start values differ from finite header values and
		// are written as they are.
		if(Math.abs(minimumX-doc.headerData.minimumX)>0.001F
			||Math.abs(maximumX-doc.headerData.maximumX)>0.001F
			||Math.abs(minimumY-doc.headerData.minimumY)>0.001F
			||Math.abs(maximumY-doc.headerData.maximumY)>0.001F
			||Math.abs(minimumZ-doc.headerData.minimumZ)>0.001F
			||Math.abs(maximumZ-doc.headerData.maximumZ)>0.001F
			||Math.abs(minimumXX-doc.headerData.minimumXX)>0.001F
			||Math.abs(maximumXX-doc.headerData.maximumXX)>0.001F
			||Math.abs(minimumYY-doc.headerData.minimumYY)>0.001F
			||Math.abs(maximumYY-doc.headerData.maximumYY)>0.001F
			){
			doc.headerData.minimumX=minimumX ;
			doc.headerData.maximumX=maximumX ;
			doc.headerData.minimumY=minimumY ;
			doc.headerData.maximumY=maximumY ;
			doc.headerData.minimumZ=minimumZ ;
			doc.headerData.maximumZ=maximumZ ;
			doc.headerData.minimumXX=minimumXX;
			doc.headerData.maximumXX=maximumXX;
			doc.headerData.minimumYY=minimumYY;
			doc.headerData.maximumYY=maximumYY;
			try{
				// The in-memory header fields are already updated before the save. If the save
				// fails they keep the new values, but no change event is fired.
				doc.headerData.save(doc.databaseFile);
			}catch(final Exception e){
				// The message and the listeners, which redraw the GUI, are reached on the event
				// thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						JOptionPane.showMessageDialog(SetGeometryRangeDialog.this,"Error to save gdb header.\n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				});
				return;
			}
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					// Because the old value is null, listeners are notified every time this runs.
					firePropertyChange("UpdateGeometryRange",null,new Boolean(true));
				}
			});
		}

	}
	
	/**
	 * Each trace record is 120 bytes, and the records start after a 200-byte block. Field is
	 * covers traces start to end inclusive. For example, start 10 and end 19 give nt 10, traceLen
	 * 1200 and pf 200+1200=1400.
	 */
	public void updateTraceGeometry(GeomDoc doc,StatusBar statusBar) throws Exception
	 {
	  HashMap<Integer, Integer> receiverMap=doc.receiverMap;
	  RandomAccessFile rmFile=doc.databaseFile;
	  int nFields=doc.headerData.nFields;
	  // The buffer is sized for the largest field, so one buffer can be reused for every field.
	  byte[] buf=new byte[doc.getMaxTraceOfField()*120]; 
	  
	  // The progress bar is updated about once every nstep fields. For example, with nFields 250,
	  // nstep is 3, and updates happen at is 3, 6, 9 and so on with values (1+is)/250.
	  int nstep=nFields/100+1,istep=0;
	  for(int is=0;is<nFields;is++){
	   //set statusBar
	   if(istep==nstep){
	    statusBar.setProgressValue((float)(1+is)/nFields);
	    istep=0;
	   }
	   istep++;
	   GeomFieldData field=doc.getField(is);
	   int nt=field.end-field.start+1;
	   int traceLen=nt*120;
	   long pf=200L+field.start*120L;
	   rmFile.seek(pf);
	   rmFile.read(buf,0,traceLen);
	   // The shot record is taken at the same index as the field, so field is belongs to
	   // shotData[is].
	   GeomUniqueData sdata=doc.shotData[is];
	   float sx=sdata.x;
	   float sy=sdata.y;
	   float sz=sdata.z;
	   float sd=sdata.depth;
	   for(int it=0;it<nt;it++){
	    int p=120*it;
	    // Words are numbered from 1 at byte offset (n-1)*4, so the receiver id is word 12, read at
	    // byte 44 of the record.
	    int rid=ByteUtil.getInt(buf,p+(12-1)*4);
	    // A trace whose receiver id is not in the map keeps its bytes, but it is still written
	    // back with the rest of the field.
	    if(receiverMap.containsKey(rid)){
	     int ir=receiverMap.get(rid); 
	     GeomUniqueData rdata=doc.receiverData[ir];
	     float rx=rdata.x;
	        float ry=rdata.y;
	        float rz=rdata.z;
	        float rd=rdata.depth;
	     // Words 7 to 10 take the source x, y, z and depth, and words 13 to 16 take the
	     // receiver's.
	     ByteUtil.putFloat(sx,buf,p+(7-1)*4);
	     ByteUtil.putFloat(sy,buf,p+(8-1)*4);
	     ByteUtil.putFloat(sz,buf,p+(9-1)*4);
	     ByteUtil.putFloat(sd,buf,p+(10-1)*4);
	     ByteUtil.putFloat(rx,buf,p+(13-1)*4);
	     ByteUtil.putFloat(ry,buf,p+(14-1)*4);
	     ByteUtil.putFloat(rz,buf,p+(15-1)*4);
	     ByteUtil.putFloat(rd,buf,p+(16-1)*4);
	     // Only the horizontal distance is used; z is ignored. For example, a source at (0,0) and
	     // a receiver at (3,4) give an offset of 5, stored in word 18.
	     float receiverOffset=(float)Math.sqrt((sx-rx)*(sx-rx)+(sy-ry)*(sy-ry));
	     ByteUtil.putFloat(receiverOffset,buf,p+(18-1)*4);
	    }
	   }
	   // The read moved the file pointer forward, so the code seeks back to pf to overwrite the
	   // same records.
	   rmFile.seek(pf);
	   rmFile.write(buf,0,traceLen);
	  }
	  // Clears the status text and the progress bar, then disposes this dialog.
	  statusBar.setText(" ");
	  statusBar.setProgressValue(0);
	  this.dispose();
	 }

}
