/*
 * Builds a new velocity image by sampling a SEG-Y cube, read from disk, that holds one set of
 * traces per trial velocity, at the velocity that the current model gives at each output point.
 * Apply checks the inputs and starts a worker thread. The worker picks the model, either the
 * phantom velocity grid or a gradient model from the picked time layer. It interpolates between
 * neighbouring velocity traces, writes the SEG-Y and a log file, then shows the result and closes
 * the dialog. The Apply button stays disabled for the whole run, and each failure path enables it
 * again.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExtractSegyDialog  extends JDialog{
	private Frame frame;
	private VelmodView view;
	private FilePanel outFilePanel;	
	private JCheckBox loadSegyBox;
	private JButton runBtn;
	
	/**
	 * Creates no widgets and does not call init, so of the methods below only getGradientModel,
	 * which needs just the view, works on an instance built this way.
	 */
	public ExtractSegyDialog(VelmodView view) {		
		this.view=view;
	}

	/**
	 * The default output name is built from the project's process base name when a main project
	 * exists; otherwise it is derived from the model's file name.
	 */
	public ExtractSegyDialog(Frame frame, VelmodView view) {
		super(frame, false);        
		setTitle("Extract Segy");        
		this.frame=frame;
		this.view=view;        
		init();
		
		String fileName=null;        
		if(view.doc.hasMainProject) {
			fileName=FileNameManager.getNewProcessBaseFileName("_velmod_extract", ".sgy");
		} else {
			fileName=FileNameManager.getFileName(view.doc.fileName, "_velmod_extract.sgy");
		}

		outFilePanel.setFileName(fileName);
        
        // Closing the window takes the same path as the Close button, so the dialog is disposed
        // and not just hidden.
        WindowListener l = new WindowAdapter(){
            public void windowClosing(WindowEvent e){  
            	close();
            }
        };
        this.addWindowListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
        GridBagLayout layout= new GridBagLayout();  
        GridBagConstraints c= new GridBagConstraints();     
        contentPane.setLayout(layout); 
        
        int row = 0; 

        outFilePanel = new FilePanel("Output SEGY Image File", "Output SEGY Image File", FileDialog.SAVE, true, "*_velmod*.sgy");
        outFilePanel.setColumns(28);        
        c.gridx = 0; c.gridy = row++;
        c.weightx = 0.0; c.weighty = 0.0; 
        c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);  
        layout.setConstraints(outFilePanel, c);
        contentPane.add(outFilePanel);
                
        loadSegyBox=new JCheckBox("Open SEGY Image", true);
        c.gridx = 0; c.gridy = row++;
        c.weightx = 0.0; c.weighty = 0.0; 
        c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(loadSegyBox, c);        
        contentPane.add(loadSegyBox);
                
        JPanel runner=new JPanel();
        c.gridx = 0; c.gridy = row++;
        c.weightx = 0.0; c.weighty = 0.0; 
        c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 10, 0);
        layout.setConstraints(runner, c);
        contentPane.add(runner);
        runBtn = new JButton("Apply");
        JButton closeBtn = new JButton("Close"); 
        runner.add(runBtn); runner.add(closeBtn);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	// The button is disabled before any checks so that a second click cannot start
            	// another run while one is pending.
            	runBtn.setEnabled(false);
            	apply();
            }
        };
        runBtn.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	close();
            }
        };
        closeBtn.addActionListener(l);
		
	}
	
	private void apply() {
		String fileName = outFilePanel.getFileName ();
		if (fileName == null) {
			String err = "Output SEGY File is not valid.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			runBtn.setEnabled(true);
			return;
		}
		
		// SEG-Y type 1 uses getGradientModel, which builds its velocities from the time layer, so
		// a missing layer is rejected here rather than on the worker thread.
		if (view.segydoc.segyType == 1 && view.layerdoc.timeLayer == null) {
			String err = "No gradient layer picked in time domain.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			runBtn.setEnabled(true);
			return;
		}
		
		// The extraction reads the whole cube, so it runs off the event thread to keep the dialog
		// responsive.
		Thread appThread = new Thread() {
			public void run() {
				runExtractSegy();
			}
		};
		appThread.start();		
	}
	
    private void close() {
    	setVisible(false);
        dispose();
    }
	
    private void runExtractSegy() {
		String fileName = outFilePanel.getFileName ();
		File file = new File (fileName);
		// Old output and log files are removed first, so a run that fails leaves neither file
		// behind from an earlier run.
		if (file.exists()) file.delete();
		
		String logFileName = FileNameManager.getFileName(fileName, ".log");
		file = new File (logFileName);
		if (file.exists()) file.delete();		

		view.statusUpdate("Wait, Extracting data..");
		
		float [][] traces = view.doc.phantomVelocity;
		if (view.segydoc.segyType == 1) {
			traces = getGradientModel();
		}
		
		// A null result means the read failed; the status bar is cleared and the user can press
		// Apply again.
		traces = extractSegy(traces);
		if (traces == null) {
			view.statusUpdate(0.0f, "");
			runBtn.setEnabled(true);
			return;
		}
		
		view.statusUpdate("Wait, Saving data..");
		boolean ok = saveSegy(fileName, traces);
		view.statusUpdate(0.0f, "");		
		
		// The log is written and the image is displayed only when the save succeeded.
		if (ok) {
			saveLogFile(logFileName, fileName);			
			view.displayExtractedSegy(fileName, loadSegyBox.isSelected());
			
			close();
		} else {
			runBtn.setEnabled(true);
		}
    }
    
    /**
     * Returns nr by nt traces, or null on any read error. For each receiver it reads the nv
     * velocity traces at that receiver and blends the two whose velocities bracket the model
     * value.
     */
    private float[][] extractSegy(float[][] velocity) {
        int nr=view.segydoc.nReceiver;
        float rmin=view.segydoc.xMin;
        float dr=view.segydoc.dx;

        int nt=view.segydoc.nSamples;
        float tmin=view.segydoc.zMin;
        float dt=view.segydoc.dz;
        
        int nv=view.segydoc.nShot;
        float dv=view.segydoc.dv;
        float vmin=view.segydoc.vMin;
        
        int nx=view.doc.nx;  
        int nz=view.doc.nz;
        float xmin=view.doc.xMin;  
        float zmin=view.doc.zMin;        
        float dx=view.doc.dx;   
        float dz=view.doc.dz;
                
        float[][] traces = new float[nr][nt];
        
        int length=4*nt;
        byte[][] byteBuf = new byte[nv][length];
        
        // Each sample time is treated as a coordinate on the model's vertical axis and truncated
        // to a row, clamped to 0..nz-1; with tmin=0, dt=0.004, zmin=0 and dz=0.004, sample 10 maps
        // to row 10.
        int[] zIndex = new int[nt];
        for(int it=0; it<nt; it++) {
            float t=tmin+dt*it;
        	zIndex[it] = (int)((t-zmin)/dz);
        	if(zIndex[it]<0) zIndex[it]=0;
			else if(zIndex[it]>=nz) zIndex[it]=nz-1;        	
        }
        
        RandomAccessFile segyFile = null;
        try{
            segyFile = new RandomAccessFile (view.segydoc.segyFileName, "r");                    
            
        	for(int ir=0; ir<nr; ir++) {
                view.statusUpdate((1.0f+ir)/nr);
        		float x=rmin+dr*ir;
        		
        		// Receivers outside the model take the nearest edge column.
        		int ix=(int)((x-xmin)/dx);
        		if(ix<0) ix=0;
    			else if(ix>=nx) ix=nx-1;
        		
    			for(int iv=0; iv<nv; iv++) {
    				// Traces follow a 3600-byte file header, each with a 240-byte header and 4*nt
    				// data bytes, velocity-major; with nr=10, nt=500, iv=1 and ir=2 the data
    				// starts at 3600+12*2240+240 = 30720.
    				long p=3600L+(iv*nr+ir)*(240L+length)+240;
    				segyFile.seek(p);
    				segyFile.read(byteBuf[iv], 0, length);
    			}
    			
    			for(int it=0; it<nt; it++) {																			
    				int iz = zIndex[it];

    				// With vmin=1500, dv=100 and a model value of 1750, vf=2.5, so iv=2 with
    				// weight 0.5; values below vmin use trace 0 alone, and values at or above the
    				// top use the last trace alone.
    				float vf=(velocity[ix][iz]-vmin)/dv;
    				int iv=(int)vf;
	    			if(vf<=0) {
						vf=0;
						iv=0;
					} else if(iv>=nv-1) {
						vf=1;
						iv=nv-2;
					} else {
						vf=vf-iv;
					}
    				
    				float v1 = ByteUtil.getFloat(byteBuf[iv], it*4);
    				float v2 = ByteUtil.getFloat(byteBuf[iv+1], it*4);    				
					traces[ir][it]=v1+vf*(v2-v1);
    			}        		
        	}
            
        } catch (Exception e) {
            // Any exception, including a bad file or a short read, returns null; the finally block
            // closes the file on both paths.
            e.printStackTrace();
            return null;
        } finally {
            Debug.closeQuietly(segyFile);
        }
        
        return traces;
    }

    private boolean saveSegy(String segyFileName, float[][] traces) {
    	// The output uses the cube's receiver and time grid, not the model grid, since the traces
    	// were sampled on that grid.
    	SaveModelAsSegy save = new SaveModelAsSegy(frame, view.getStatusBar(), segyFileName, traces,
    			view.segydoc.xMin, view.segydoc.zMin, view.segydoc.dx, view.segydoc.dz, view.doc.iunit, 1, 1);
    	boolean ok = save.runSaveSegy();
    	return ok;
    }
    
    /**
     * Best effort: the log records the model file and the source cube, and write errors are
     * ignored.
     */
    private void saveLogFile(String logFileName, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(logFileName);
			PrintWriter writer = new PrintWriter(out);

			writer.println("Velocity_Model_File  "+view.doc.fileName);
			writer.println("Vdcube_Segy_File  "+view.segydoc.segyFileName);
			writer.flush();
			writer.close();
			out.close();
		} catch (Exception e) {
		}
    }
    
	/**
	 * Gives each column one constant velocity taken from the time layer's point at that column;
	 * without a layer every value stays 0.
	 */
	public float[][] getGradientModel(){
    	int nx=view.doc.nx;
    	int nz=view.doc.nz;
    	float[][] traces=new float[nx][nz];
    	
    	Line line=view.layerdoc.timeLayer;
		if (line != null) {
			for (int ix=0; ix<nx; ix++) {
				Point p = line.getViewPoint(ix);								
				for (int iz=0; iz<nz; iz++) {
					traces[ix][iz]=p.v;
				}				
			}
		}		
		
		return traces;
    }
}
