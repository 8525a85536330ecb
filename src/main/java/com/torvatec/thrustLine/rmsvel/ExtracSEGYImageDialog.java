/*
 * Dialog that asks for a corridor percentage, copies the velocity grid, and on a worker thread
 * replaces each value with a sample read from the document's SEG-Y file, then saves the result
 * through SaveModelAsSegy. For each receiver, extracFromSGY reads nv traces of nt floats, one
 * trace per velocity step, into a single buffer. Each grid velocity v maps to the fractional trace
 * index (v-vmin)/dv. With a zero corridor the value is linearly interpolated between the two
 * nearest traces; otherwise the type field selects how a range of nearby traces is summed. If a
 * read fails, a message is shown and nothing is saved.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ExtracSEGYImageDialog extends JDialog
{
	private rmsvelApp app;
	private String fileName;
	private float[][] velocity;
	private JTextField corridorField; 
	private JButton okButton;
	/**
	 * Selects the corridor rule in extracFromSGY; it starts at 1 and is not assigned anywhere else
	 * in this class.
	 */
	private int type = 1; // extrac from segy type
	
	public ExtracSEGYImageDialog(Frame frame, rmsvelApp app,
			String fileName, float[][] velocity, int corridor)
	{
		// The false argument makes the dialog modeless.
		super(frame, false);

		setTitle("Extract SEGY Image");
		
		this.app = app;
		this.fileName = fileName;
		this.velocity = velocity;
		
		init();
		
		corridorField.setText(""+corridor);
		pack();
		WindowUtil.show(frame, this, 0.1f, 0.5f);
		
		// Closing the window behaves the same as pressing Cancel.
		WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                cancel();
            }
        };
        addWindowListener( l );
	}
	
	/**
	 * init dialog
	 */
	private void init()
	{
		Container contentPane = getContentPane();

        // Add Layout
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);
        
        // Add Input Panel
        JPanel input = initInputPanel();
        c.gridx = 0;	c.gridy = 0;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = c.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(input, c);
        contentPane.add(input);
                    
       // Buttons
        ActionPanel action = new ActionPanel();
        c.gridx = 0;	c.gridy = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = c.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(action, c);
        contentPane.add( action );
        // Kept as a field so that ok can disable it while an extraction runs.
        this.okButton = action.getOkButton();
        ActionListener l = new ActionListener() 
        {
        	public void actionPerformed( ActionEvent e )
        	{
        		ok();
        	}
        };
        action.getOkButton().addActionListener(l);

        l = new ActionListener()
        {
        	public void actionPerformed( ActionEvent e )
        	{
        		cancel();
        	}
        };
        action.getCancelButton().addActionListener(l);
	}
	
	/**
	 * Creates Input panel for view
	 * @return JPanel
	 */
	private JPanel initInputPanel()
	{
		JPanel inputP = new JPanel();
		
		inputP.setLayout(new java.awt.FlowLayout( FlowLayout.LEFT ));
		
		JLabel label = new JLabel( "Input Corridor (0-100%) : ");
		inputP.add( label );
		corridorField = new JTextField();
		corridorField.setColumns( 8 );
		inputP.add( corridorField );
		return inputP;
	}
	
	 /**
    * Reacts on the Cancel button
    */
	private void cancel()
	{
		setVisible(false);
		dispose();
	}
	
	 /**
    * Reacts on the Ok button
    */
	 private void ok()
	 {
		// Values outside 0..100 are rethrown so they reach the same error dialog as non-numeric
		// text, with the entered text as the message.
		int corridor = 0;
		try
		{
			String s = corridorField.getText();
			corridor = Integer.parseInt( s ) ;
			if(corridor < 0 || corridor > 100) throw new Exception(s);
		}catch( Exception e ){
			JOptionPane.showMessageDialog( this, "Input is not valid.\n"+e.getMessage(),
			                               "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		 
		app.corridor = corridor;

		// disable ok button while extracting
		okButton.setEnabled(false);
		// Extraction runs off the event thread, and the OK button stays disabled until it ends, so
		// a second press cannot start another extraction.
		Thread thread = new Thread() 
		{
			public void run()
			{
				extractSegyImage(velocity, fileName, app.corridor);
				okButton.setEnabled(true);
			}
		};
		
		thread.start();
	 } 
	 
	public void extractSegyImage(float[][] velocity, String name, int corridor)
	{
		 // Works on a copy so the caller's grid is left unchanged; extracFromSGY overwrites the
		 // copy value by value.
		 float[][] extrac = new float[velocity.length][velocity[0].length];
		 for(int i = 0; i< velocity.length; i++)
			 System.arraycopy(velocity[i], 0, extrac[i], 0, velocity[0].length);
		 
		 if(!extracFromSGY(app.view.doc, extrac, corridor)) return;
		 
		 String segyName = app.view.doc.getSEGYFileName();
		 int nx = app.view.doc.getReceiverCount();
		 int nt = app.view.doc.getNumSamples();
		 
		 SaveModelAsSegy task = new SaveModelAsSegy(JOptionPane.getFrameForComponent(app.view), app.view, 
				 	app.getStatusBar(),	name, extrac, segyName, nx, nt, corridor, this);
		 // run is called directly, so saving happens on this same worker thread after extraction.
		 task.run();
	}

	private boolean extracFromSGY(rmsvelDoc doc, float[][] extrac, int corridor)
	{
		StatusBar statusBar = app.getStatusBar();
		int nx = doc.getReceiverCount();
		int nt = doc.getNumSamples();
		int nv = doc.getShotCount();
		float dv = doc.getDV(); // increment of velocity in velocity image
		float vmin = doc.getMinVelocity();
		float vmax = doc.getMaxVelocity();
		// rv is the corridor taken as a percentage of the full velocity range; for example, vmin
		// 1500, vmax 4500 and a corridor of 10 give rv = 300.
		float rv = (vmax-vmin)*corridor/100.0f; // d velocity corridor
		RandomAccessFile fr = null;
		try
		{
			String fname = app.view.doc.getSEGYFileName();
			fr = new RandomAccessFile(fname, "r");
			// Each trace holds nt four-byte samples, and xslice stores one receiver's nv traces
			// back to back, so fb.get(j*nt+it) is sample it of velocity trace j. The ByteBuffer is
			// big-endian by default.
			int tracel = nt*4;
			byte[] xslice = new byte[nv*tracel];
			ByteBuffer byteBuffer = ByteBuffer.wrap(xslice);
			FloatBuffer fb = byteBuffer.asFloatBuffer();
			// The progress bar is updated about every nx/100+1 receivers, for example every 11
			// receivers when nx is 1000.
			int nstep = nx/100+1;
			int istep = 0;
			
			for(int ix = 0; ix < nx; ix++)
			{
				if(istep == nstep)
				{
					statusBar.setProgressValue((1.0f+ix)/nx);
					istep = 0;
				}
				istep++;
				for(int jv = 0; jv < nv; jv++)
				{
					long pos = 3600;
					// Traces are ordered with the velocity index outer and the receiver inner,
					// after a 3600-byte file header, and each trace carries a 240-byte header. For
					// example, with nx = 100, nt = 1000, jv = 2 and ix = 5, the data for trace 205
					// starts at 3600 + 205*4240 + 240 = 873040.
					long ps = pos+(jv*nx+ix)*(240L+tracel)+240; //segy

					fr.seek(ps); // trace data after the 240-byte trace header
					fr.read(xslice, jv*tracel, tracel);
				}
				// A corridor that gives rv below 0.1 is treated as zero. Then v = 1620 with vmin
				// 1500 and dv 50 gives dIndex 2.4, so the result is v1 + 0.4*(v2-v1); indices
				// below 0 use trace 0, and indices at or above nv-1 use the last trace.
				if(Math.abs(rv)<0.1f)
				{
					for(int it = 0; it < nt; it++)// time direction
					{
						int index = (int) ((extrac[ix][it]-vmin)/dv);
						if(index < 0)
						{
							index = 0;
							extrac[ix][it] = fb.get(index*nt+it);
						}
						else if(index >= nv-1)
						{
							index = nv-1;
							extrac[ix][it] = fb.get(index*nt+it);
						}
						else
						{
							float dIndex = (extrac[ix][it]-vmin)/dv;
							float v1 = fb.get(index*nt+it);
							float v2 = fb.get((index+1)*nt+it);
						 	extrac[ix][it] = v1+(dIndex-index)*(v2-v1);
						}
					}
				}
				else
				{
					// Sums the interpolated values of every trace whose index lies between v-rv
					// and v+rv, with both ends clamped to the valid range.
					if(type == 0) // +- corridor
					{
						for(int it = 0; it < nt; it++)// time direction
						{
							int index = (int) ((extrac[ix][it]-vmin)/dv);
							int index1 = (int) ((extrac[ix][it]-rv-vmin)/dv);
							int index2 = (int) ((extrac[ix][it]+rv-vmin)/dv);
							
							if(index < 0)
								index = 0;
							else if(index > nv-1)
								index = nv-1;
							
							if(index1 < 0)
								index1 = 0;
							else if(index1 > nv-1)
								index1 = nv-1;
							
							if(index2 < 0)
								index2 = 0;
							else if(index2 > nv-1)
								index2 = nv-1;
							
							float f = 0.0f;
							int m = 0;
							for(int i = index1; i <= index2; i++)
							{	
								float v = extrac[ix][it]+dv*(i-index);
								
								float dIndex = (v-vmin)/dv;
								float v1 = fb.get(i*nt+it);
								if(i < nv-1)
								{
									float v2 = fb.get((i+1)*nt+it);
								 	f+= v1+(dIndex-i)*(v2-v1);
								}
								else
								{
									f+= v1;
								}
								m++;
							}					
							extrac[ix][it] = f;
						}
					}
					else if(type == 1) // Gaussian weighted (1-corridor - 1+corridor)
					{
						// The window scales with the velocity itself, from vc*(1-c) to vc*(1+c). r
						// converts index offsets to units of that half width, so the weight
						// exp(-(k*r)^2/2) is about 0.61 at the window edge; for example, vc 3000,
						// c 10% and dv 50 give the window 2700..3300 and r = 1/6.
						for(int it = 0; it < nt; it++)// time direction
						{
							float vc = extrac[ix][it];
							float vl = vc*(1.0f-corridor/100.0f);
							float vr = vc*(1.0f+corridor/100.0f);
							float r = dv/(vc*corridor/100.0f);
							
							int index = (int) ((vc-vmin)/dv);
							int index1 = (int) ((vl-vmin)/dv);
							int index2 = (int) ((vr-vmin)/dv);
							
							if(index < 0)
								index = 0;
							else if(index > nv-1)
								index = nv-1;
							
							if(index1 < 0)
								index1 = 0;
							else if(index1 > nv-1)
								index1 = nv-1;
							
							if(index2 < 0)
								index2 = 0;
							else if(index2 > nv-1)
								index2 = nv-1;
							
							float f = 0.0f;
							for(int i = index1; i <= index2; i++)
							{		
								float v = vc+dv*(i-index);;
								
								float dIndex = (v-vmin)/dv;
								float v1 = fb.get(i*nt+it);
								
								// Each trace is weighted by a Gaussian centred on the trace
								// nearest vc before the two neighbours are interpolated.
								v1 *= Math.exp(-((i-index)*r)*((i-index)*r)/2.0f);
								if(i < nv-1)
								{
									float v2 = fb.get((i+1)*nt+it);
									v2 *= Math.exp(-((i+1-index)*r)*((i+1-index)*r)/2.0f);
								 	f+= v1+(dIndex-i)*(v2-v1);
								}
								else
								{
									f+= v1;
								}
							}
							
							extrac[ix][it] = f;
						}
					}
					else if(type == 2) // Gaussian weighted (+- corridor)
					{
						// Uses the same Gaussian weighting as type 1, but the window spans ±rv, a
						// fixed fraction of the whole velocity range.
						for(int it = 0; it < nt; it++)// time direction
						{
							float vc = extrac[ix][it];
							
							float r = dv/(vc*corridor/100.0f);
							
							int index = (int) ((vc-vmin)/dv);
							int index1 = (int) ((vc-rv-vmin)/dv);
							int index2 = (int) ((vc+rv-vmin)/dv);
							
							if(index < 0)
								index = 0;
							else if(index > nv-1)
								index = nv-1;
							
							if(index1 < 0)
								index1 = 0;
							else if(index1 > nv-1)
								index1 = nv-1;
							
							if(index2 < 0)
								index2 = 0;
							else if(index2 > nv-1)
								index2 = nv-1;
							
							float f = 0.0f;
							for(int i = index1; i <= index2; i++)
							{		
								float v = vc+dv*(i-index);;
								
								float dIndex = (v-vmin)/dv;
								float v1 = fb.get(i*nt+it);
								
								v1 *= Math.exp(-((i-index)*r)*((i-index)*r)/2.0f);
								if(i < nv-1)
								{
									float v2 = fb.get((i+1)*nt+it);
									v2 *= Math.exp(-((i+1-index)*r)*((i+1-index)*r)/2.0f);
								 	f+= v1+(dIndex-i)*(v2-v1);
								}
								else
								{
									f+= v1;
								}
							}
							
							extrac[ix][it] = f;
						}
					}
					
					else if(type == 3) // (1-corridor - 1+corridor)
					{
						// Uses the relative window of type 1 without weighting, summing the
						// interpolated values directly.
						for(int it = 0; it < nt; it++)// time direction
						{
							float vc = extrac[ix][it];
							
							float vl = vc*(1.0f-corridor/100.0f);
							float vr = vc*(1.0f+corridor/100.0f);
							
							int index = (int) ((vc-vmin)/dv);
							int index1 = (int) ((vl-vmin)/dv);
							int index2 = (int) ((vr-vmin)/dv);
							
							if(index < 0)
								index = 0;
							else if(index > nv-1)
								index = nv-1;
							
							if(index1 < 0)
								index1 = 0;
							else if(index1 > nv-1)
								index1 = nv-1;
							
							if(index2 < 0)
								index2 = 0;
							else if(index2 > nv-1)
								index2 = nv-1;
							
							float f = 0.0f;
							int m = 0;
							for(int i = index1; i <= index2; i++)
							{		
								float v = vc+dv*(i-index);;
								
								float dIndex = (v-vmin)/dv;
								float v1 = fb.get(i*nt+it);
								if(i < nv-1)
								{
									float v2 = fb.get((i+1)*nt+it);
								 	f+= v1+(dIndex-i)*(v2-v1);
								}
								else
								{
									f+= v1;
								}
								m++;
							}
							
							extrac[ix][it] = f;
						}
					
					}
				}
			}// each receiver
			
			statusBar.setProgressValue(0);
			return true;
		}
		catch(Exception e)
		{
			// On a read error the partly converted copy is not saved; the error is shown instead.
			e.printStackTrace();
			statusBar.setProgressValue(0);
			final String msg = "Error: To Extract SEGY Image.\n" + e.getMessage();
			// The dialog is posted to the event thread because this method runs on the worker
			// thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					JOptionPane.showMessageDialog(ExtracSEGYImageDialog.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
			});
			return false;
		}
		finally
		{
			// The file is closed on both success and error, and any failure while closing is
			// ignored.
			if(fr != null)
			{
				try
				{
					fr.close();
				}
				catch(IOException ce)
				{
				}
			}
		}
	}
	
	
}
