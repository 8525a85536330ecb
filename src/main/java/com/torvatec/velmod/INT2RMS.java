/*
 * Converts an interval-velocity model file in depth to an RMS-velocity model sampled in two-way
 * time. The constructor builds and shows a non-modal dialog. Apply checks the fields and starts a
 * thread that loads the model into the shared fields, converts it column by column and writes the
 * result in the same text format. The output header gives the time step in seconds as its depth
 * step, with origin 0. Each step reports progress on the status bar and reports errors in a
 * message dialog.
 */
package com.torvatec.velmod;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class INT2RMS {
    private FilePanel inputFile;
    private FilePanel outputFile;
    private Field traceLength;
    private Field sampleRate;
    private Field repVelocityField;
    private StatusBar progress;
    
    private JDialog parent;
    
    /**
     * Model geometry and values are set by loadModel and read by runTask and saveModel, so a run
     * must load before it converts or saves.
     */
    private int nx, nz, iunit;
    private float dx, dz, x0, z0;
    private float[][] velocity;
    /**
     * Cells at or below this velocity count as air above the ground surface.
     */
    private float airVelocity;
            
    /**
     * The dialog is shown as soon as it is built; Close disposes it, and Apply reads the fields
     * only when clicked.
     */
    public INT2RMS(Frame parent) {
        JDialog f = new JDialog(parent, false);
        this.parent=f;
        
        Container ct = f.getContentPane();
        ct.setLayout(new BorderLayout());
        
        f.setTitle("Interval Velocity to RMS");
        JPanel center = new JPanel(new GridLayout(6, 1, 1, 1));
        center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        inputFile = new FilePanel(
                "Input Interval Velocity File",
                "Input Interval Velocity File", 
                FileDialog.LOAD, true, ".mdl");
        inputFile.setColumns(30);        
        outputFile = new FilePanel(
                "Output RMS Velocity File",
                "Output RMS Velocity File", 
                FileDialog.SAVE, true, ".mdl");
        outputFile.setColumns(30);
        
        traceLength = new Field("Trace Length (ms) ", 150);
        traceLength.setColumns(6);

        sampleRate = new Field("Sample Rate (ms) ", 150);
        sampleRate.setColumns(6);

        repVelocityField=new Field("Replace Velocity * ", 150);        
        repVelocityField.setColumns(6);
        
        center.add(inputFile);
        center.add(outputFile);               
        center.add(traceLength);
        center.add(sampleRate);
        center.add(repVelocityField);
        
        ActionPanel actionPane = new ActionPanel("Apply", "Close", true);
        progress = new StatusBar();
        ct.add(progress, BorderLayout.SOUTH);        
                              
        ActionListener ll = new ActionListener() {
            public void actionPerformed(ActionEvent e){
               ok();
            }
        };
        actionPane.getOkButton().addActionListener(ll);

        ll = new ActionListener() {
            public void actionPerformed(ActionEvent e){
                f.dispose();
             }
        };
        actionPane.getCancelButton().addActionListener(ll);
        
        center.add(actionPane);
        
        ct.add(center, BorderLayout.CENTER);
        
        f.pack();
        f.setVisible(true);
    }
    
    private void ok() {                
        String inname=inputFile.getFileName();
        if (inname == null) {
        	JOptionPane.showMessageDialog(parent, "Input File Name is not valid.");
        	return;
        }
        
        String outname=outputFile.getFileName();
        if (outname == null) {
        	JOptionPane.showMessageDialog(parent, "Output File Name is not valid.");
        	return;
        }

        float traceLen=0;
        float samplRat=0;
        // -1 marks an empty Replace Velocity field, which means the air layer gets no travel time.
        float repVelocity=-1;
        
        try {
        	traceLen = Float.parseFloat(traceLength.getText().trim());
        	samplRat = Float.parseFloat(sampleRate.getText().trim());
        	// Zero or negative values are rejected, which keeps the sample count and the time step
        	// positive.
        	if(traceLen<=0 || samplRat<=0) throw new Exception("<= 0");
            
            String s=repVelocityField.getText();
            if(s!=null && s.trim().length()>0) {
            	repVelocity=Float.parseFloat(s.trim());
            }            
        } catch (Exception e) {            
        	JOptionPane.showMessageDialog(parent, "Input Data is not valid: "+e.getMessage());
        	return;
        }        
        
        final String inname0=inname;
        final String outname0=outname;
        final float traceLen0=traceLen;
        final float samplRat0=samplRat;
        final float repVelocity0=repVelocity;

        // The status bar is reset after runTask returns, whether or not it succeeded.
        new Thread() {
        	public void run() {
        		runTask(inname0, outname0, traceLen0, samplRat0, repVelocity0);
        		progress.setText(" ");
        		progress.setProgressValue(0);
        	}
        }.start();
    }
    
    // A second Apply waits here for the run before it, since both use the model fields.
    private synchronized void runTask(String inputMDl, String outputMDl, float tmax_ms, float dt_ms, float repVelocity) {
    	progress.setText("Loading ....");
    	if (!loadModel(inputMDl)) return;

    	progress.setText("Converting ....");
    	// The trace length is truncated to whole samples; 1000 ms at 4 ms gives 250 samples,
    	// spaced 0.004 s.
    	int nt2=(int)(tmax_ms/dt_ms);
    	float dt2=dt_ms/1000;
    	float[][] velocity2=new float[nx][nt2];
    	
        float[] tmpRMS=new float[nz+1];
        float[] tmpTimes = new float[nz+1];
        
        int index=0;
        int start=0;
        
        try {
        	for(int ix=0; ix<nx; ix++) {
        		progress.setProgressValue((ix+1.0f)/nx);
        		
                // The first cell faster than air marks where the ground starts in this column.
                for(int iz=0; iz<nz; iz++) {
                	float v=velocity[ix][iz];
                    if(v>airVelocity) {
                    	start=iz;
                    	break;
                    }
                }
                
            	float time=0;
            	float rms=0;
            	
            	// The air layer's travel time is computed from the replacement velocity over start
            	// cells; without it the ground starts at time 0.
            	if(repVelocity>0 && start>0) {
        			time=2f*dz*start/repVelocity;
        		}
            	
            	tmpTimes[start]=time;
            	// Each cell adds a two-way time of 2*dz/v. With dz=10, the velocities 2000 and
            	// 3000 give times 0.01 and 0.016667, and RMS values of 2000 and
            	// sqrt(100000/0.016667), which is about 2449.5.
            	for(int iz=start; iz<nz; iz++) {
                    float v=velocity[ix][iz];            			
            		float ddt=2*dz/v;
            		rms+=v*v*ddt;
            		time+=ddt;
            		// The time used as the divisor includes the air time, although the sum of
            		// v*v*ddt does not.
            		tmpRMS[iz+1]=(float)Math.sqrt(rms/time);
            		tmpTimes[iz+1]=time;
            	}
            	
            	// The top of the ground takes the first cell's value.
            	tmpRMS[start]=tmpRMS[start+1];
            	
            	// Times before the ground use the top value and times past the last cell use the
            	// bottom value. Times in between interpolate linearly within the bracketing cell.
            	for(int it=0; it<nt2; it++) {
            		float t=dt2*it;
            		
            		if(t<tmpTimes[start]) velocity2[ix][it]=tmpRMS[start];
            		else if(t>=tmpTimes[nz]) velocity2[ix][it]=tmpRMS[nz];
            		else {
               			// Linear search for the cell whose time interval holds t. For t=0.012
               			// against the times 0, 0.01 and 0.016667, index is 2, giving
               			// 2000+0.002*449.5/0.006667, which is about 2134.8.
               			for(int iz=start+1; iz<=nz; iz++) {
               		    	if (tmpTimes[iz-1]<=t && t<=tmpTimes[iz]) {
               		    		index=iz;
               		    		break;
               		    	}
               			}
               			
               			velocity2[ix][it]=tmpRMS[index-1]+
               				(t-tmpTimes[index-1])*(tmpRMS[index]-tmpRMS[index-1])/(tmpTimes[index]-tmpTimes[index-1]);
            		}            		
            	}            	
        	}
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(parent, "Error: To convert velocity model\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
        
        progress.setText("Saving ....");
        if (!saveModel(outputMDl, velocity2, nt2, dt2)) return;
        
        progress.setText(" ");
        progress.setProgressValue(0);
        JOptionPane.showMessageDialog(parent, "Convert Interval Velocity to RMS has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * The header line holds nx, nz, dx, an optional dz, x0, z0 and iunit. It is followed by the
     * values row by row, nx per depth row, over any number of lines.
     */
    private boolean loadModel(String filename) {
        try (BufferedReader reader=new BufferedReader(new FileReader(filename))) {
            String line = null;
            StringTokenizer tokenizer = null;
            
            line=reader.readLine();
            tokenizer = new StringTokenizer(line);
            int m=tokenizer.countTokens();
            
            nx=Integer.parseInt(tokenizer.nextToken());
            nz=Integer.parseInt(tokenizer.nextToken());
            dx=Float.parseFloat(tokenizer.nextToken());
            // Seven tokens mean dz is present; any other count reuses dx as dz.
            if(m==7) dz=Float.parseFloat(tokenizer.nextToken());
            else dz=dx;
            x0=Float.parseFloat(tokenizer.nextToken());
            z0=Float.parseFloat(tokenizer.nextToken());            
            iunit=Integer.parseInt(tokenizer.nextToken());
            
            // Sets the air velocity for the unit code; any other code leaves the value from the
            // last load, or 0 if none.
            if(iunit==0) airVelocity=0;
            else if(iunit==1) airVelocity=342f;
            else if(iunit==2) airVelocity=1120f;
            else if(iunit==3) airVelocity=0.342f;
            
            velocity=new float[nx][nz];            
            for(int iz=0; iz<nz; iz++) {
        		progress.setProgressValue((iz+1.0f)/nz);
            	int ix=0;
            	// A row may continue over several lines; if the file ends early, the remaining
            	// cells keep 0.
            	while(ix<nx) {
            		line=reader.readLine();
            		if(line==null) break;
            		
                    tokenizer = new StringTokenizer(line);
                    while(tokenizer.hasMoreTokens()){
                    	float v=Float.parseFloat(tokenizer.nextToken());
                    	// Tokens past nx on a row's last line are dropped instead of starting the
                    	// next row.
                    	if(ix>=nx) break;
                    	velocity[ix][iz]=v;
                    	ix++;
                    }
            	}            		
            }
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(parent, "Error: To load velocity model\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        
        return true;
    }    

    /**
     * The nz and dz parameters are the time sample count and step, while nx, dx, x0 and iunit come
     * from the loaded model.
     */
    private boolean saveModel(String filename, float[][] data, int nz, float dz) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			PrintWriter writer = new PrintWriter(out);

			// The header always holds seven tokens, so the dz value is read back on load; z0 is 0
			// because the first sample is at time 0.
			writer.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0 + "  " + 0 + "  " + iunit);            
            for (int iz=0; iz<nz; iz++) {
                progress.setProgressValue((iz+1.0f)/nz);
            	int k=0;
                for (int ix=0; ix<nx; ix++) {
                	writer.print("  "+data[ix][iz]);
                	k++;
                	// Values are written six per line, and each depth row ends its own line,
                	// matching the row layout that loadModel reads.
                	if(k==6) {
                		k=0;
                		writer.println(" ");
                	}
                }
                if (k>0) writer.println(" ");
            }
            
            writer.flush();
			writer.close();
			// PrintWriter does not throw on write failures, so the error flag is checked to turn a
			// failed write into an error message.
			if (writer.checkError()) throw new IOException("Write error");
			out.close();
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(parent, "Error: To save velocity model\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        
        return true;
    }    
}
