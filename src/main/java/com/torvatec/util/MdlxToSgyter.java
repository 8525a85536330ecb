package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.FilePanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class MdlxToSgyter extends JDialog
{
	private FilePanel         inputFile = null;
	private FilePanel         outputFile = null;

	private JDialog           _f = null;
	private ActionPanel       actionPane = null;
	private JCheckBox         time = null;
	private JTextField        timeField;

	private StatusBar         statusBar = null;

	public MdlxToSgyter( Frame frame ){

		JDialog f = new JDialog( frame, "Convert mdlx to sgy" );
		f.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		Container ct  = f.getContentPane();
		ct.setLayout( new BorderLayout() );

		JPanel center = new JPanel();
		statusBar = new StatusBar();

		GridBagLayout       layout = new GridBagLayout();
		GridBagConstraints  c      = new GridBagConstraints();

		center.setLayout( layout );

		ct.add( center, BorderLayout.CENTER );
		ct.add( statusBar, BorderLayout.PAGE_END );

		int col = 0;
		int row = 0;

		//////////////////////////////////////////////////////
		// File input panel
		//////////////////////////////////////////////////////

		c.gridx  = col;
		c.gridy  = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 10, 10, 5, 10 );
		inputFile = new FilePanel( "Input MDLX File",
			"Input MDLX File", FilePanel.LOAD, true, ".mdlx" );
		inputFile.setColumns( 30 );
		layout.setConstraints(inputFile, c);
		center.add( inputFile );

		//////////////////////////////////////////////////////
		// setting the Datum of time 
		//////////////////////////////////////////////////////

		time = new JCheckBox("Final Datum :");
		c.gridx  = col;
		c.gridy  = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.NONE;
		c.insets = new Insets( 5, 10, 5, 10);
		layout.setConstraints( time, c );
		center.add( time );
		time.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent arg0 )
			{
				timeField.setEnabled(time.isSelected());
			}
		});

		timeField = new JTextField("0.0");
		timeField.setColumns( 6 );
		c.gridx  = col;
		c.gridy  = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.NONE;
		// The field shares the checkbox's grid cell, because row was not advanced. The 280 left
		// inset places it to the right of the checkbox.
		c.insets = new Insets( 5, 280, 5, 10 );
		layout.setConstraints( timeField, c );
		center.add( timeField );
		// It starts disabled to match the unchecked box.
		timeField.setEnabled(false);

		//////////////////////////////////////////////////////
		// File output panel
		//////////////////////////////////////////////////////

		outputFile = new FilePanel( "Output SEGY File",
			"Output SEGY File", FilePanel.SAVE, true, ".sgy" );
		outputFile.setColumns( 30 );
		c.gridy   = row++;
		c.insets  = new Insets( 5, 10, 5, 10 );
		c.fill    = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(outputFile, c);
		center.add(outputFile);

		//////////////////////////////////////////////////////
		// action panel
		//////////////////////////////////////////////////////

		actionPane = new ActionPanel("Apply", "Close", true);
		c.gridy  = row;
		c.insets = new Insets(10, 10, 8, 10);
		layout.setConstraints( actionPane, c);
		center.add( actionPane );

		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleok();
			}
		};
		actionPane.getOkButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_f.dispose();
			}
		};
		actionPane.getCancelButton().addActionListener(l);

		f.pack();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres an 800 by 800 area, not the packed dialog size. On a 1920x1080 screen the
		// top-left corner lands at (560, 140).
		Point pos   = new Point( (d.width-800)/2, (d.height-800)/2 );
		f.setLocation( pos );
		f.setResizable( false );
		f.setVisible( true );
		// The Close listener disposes _f, so _f must be set before that button can be clicked.
		_f = f;
	}

	private boolean isComplete() {
		String msg = "";
		if ( !inputFile.isComplete()){
			msg =  inputFile.getIncompleteReason();
			JOptionPane.showMessageDialog( _f, msg );
			return false;
		}

		if ( !outputFile.isComplete() ) {
			msg = outputFile.getIncompleteReason();
			JOptionPane.showMessageDialog( _f, msg );
			return false;
		}

		// The datum is parsed only when checked. writeout parses the same text again.
		if(time.isSelected()){
			try{
			    Float.parseFloat(timeField.getText().trim());
			}
			catch(NumberFormatException ne){
				JOptionPane.showMessageDialog( _f, "Datum is invalid number" );
				return false;
			}
		}

		return true;
	}

	private void handleok(){
		// Each click starts a new thread, and validation runs on that thread.
		Thread thr = new Thread(rnb);
		thr.start();
		thr = null;	
	}

	private Runnable rnb = new Runnable(){
		public void run()
		{
			if ( !isComplete() ) return;

			File in  = new File(inputFile.getFileName());
			File out = new File(outputFile.getFileName());
			writeout(in, out);
		}
	};

	private void writeout( File in, File out )
	{
		// The OK button stays disabled while this runs and is re-enabled in finally, even on
		// failure.
		actionPane.getOkButton().setEnabled(false);
		String errMsg = "Error: To save SEGY.\n";
		RandomAccessFile mr = null;
		RandomAccessFile sr = null;
		try {
			mr = new RandomAccessFile(in, "r");
			sr = new RandomAccessFile(out,"rw");

			//model head : 0
			int  nx, ny, nz;
			float dx, dy, dz, z0, x0, y0, min, max;

			// The header is 13 big-endian 4-byte values: one skipped int, nx, ny, nz, dx, dy, dz,
			// x0, y0, z0, one skipped float, min and max. Samples begin at byte 52.
			mr.readInt();
			nx = mr.readInt();
			ny = mr.readInt();
			nz = mr.readInt();
			dx = mr.readFloat();
			dy = mr.readFloat();
			dz = mr.readFloat();
			if(dz > 32){
				throw new Exception("The sample rate larger than 32!\n");
			}
			x0 = mr.readFloat();
			y0 = mr.readFloat();
			z0 = mr.readFloat();
			mr.readFloat();
			min = mr.readFloat();
			max = mr.readFloat();
			float[]  globalHeaders = {x0, y0, z0, dx, dy, dz, min, max};

			// The sample interval in microseconds, e.g. dz = 4 gives 4000. It is stored as a
			// short, so the dz > 32 check keeps it at or under 32000.
			int sinterval = (int)(dz*1000);

			// data must hold at least the 3600-byte file header. Later, its first 240 bytes are
			// reused for each trace header.
			int size = 3600;
			if(nz*4 > size)
				size = nz*4;

			byte[] data = new byte[size];
			ByteBuffer bf = ByteBuffer.wrap(data);
			// src holds one y line of nx traces with nz floats each. dst holds the same traces,
			// each preceded by a 240-byte header. With nx = 100 and nz = 500, src is 200000 bytes
			// and dst is 224000.
			byte[] src = new byte[nx * nz * 4];
			byte[] dst = new byte[nx * nz * 4 + 240 * nx];

			saveGlobalHeader(sr, data, nx*ny, nx, ny, nz,
				globalHeaders, sinterval, 5, 1);

			int shotId = 1, x, y, sq = 0;

			// Traces get the negated model origin unless Final Datum is checked. The global header
			// keeps the unnegated z0.
			z0 = -z0;
			if(time.isSelected()){
				z0 = Float.parseFloat(this.timeField.getText().trim());
			}

			for (y = 0 ; y < ny ; y++ ){
				// Progress reaches at most (ny-1)*100/ny and is then reset to 0.
				statusBar.setProgressValue( y*100 / ny );

				mr.readFully(src);
				for (x = 0; x < nx; x++ ){
					// sq counts from 1 across the whole file. It is used both as the sequence
					// number and as the receiver ID.
					sq++;
					saveTraceHeader( bf, sq, shotId, x0+x*dx,y0+y*dy, z0,
					sq, x0+x*dx, y0+y*dy, z0, nz, sinterval, 1);

					System.arraycopy(data,0,dst,x*(nz*4+240),240);
					// Samples are copied byte for byte, so the file's float byte order is kept
					// under format code 5.
					System.arraycopy(src,x*(nz*4),dst,x*(nz*4+240)+240,nz*4);
				}
				sr.write(dst);
			}

			statusBar.setText("The conversion is complete.");
			statusBar.setProgressValue(0);
			_f.dispose();
		}
		catch (Exception e){
			JOptionPane.showMessageDialog( this, errMsg
				+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}
		finally{
			actionPane.getOkButton().setEnabled(true);
			try{
				// Close failures are ignored.
				if (sr != null) sr.close();
				if (mr != null) mr.close();
			}
			catch(Exception ex){
		    }
		}
	}

	private void saveGlobalHeader( RandomAccessFile sr,
		byte[] data, int ntrace, int nXline, int nYline, int nsample,
		float[] globalHeaders, int sinterval, int type, int iunit )
		throws Exception
	{

	  // Global sgy file Header (3600 bytes)

	  ByteBuffer bf = ByteBuffer.wrap(data);

	  // 3300--3303 The number of Ylines.
	  bf.putInt(3300,nYline);

	  // 3308--3311 The number of Xlines in a block.
	  bf.putInt(3308,nXline);

	  // 3312--3315 The number of samples per trace.
	  bf.putInt(3312,nsample);

	  // 3304--3307 The number of auxiliary traces per ensemble
	  bf.putInt(3304,1);

	  // 3316--3319 The first inline number in a block.
	  float inLine0=0;
	  bf.putFloat(3316,inLine0);

	  // 3320--3323 The first Xline number in a block.
	  bf.putFloat(3320,globalHeaders[0]);

	  // 3324--3327 The depth or time of the first sample.
	  bf.putFloat(3324,globalHeaders[2]);

	  // 3328--3331 Line spacing between two neighboring inlines(N+1-N)
	  float lineSpace=1;
	  bf.putFloat(3328,lineSpace);

	  // 3332--3335 Xline spacing between two neighboring Xlines(N+1-N)
	  bf.putFloat(3332,globalHeaders[3]);

	  // 3336--3339 Z sample interval.
	  bf.putFloat(3336,globalHeaders[5]);

	  // 3340--3343 Y origin.
	  bf.putFloat(3340,globalHeaders[1]);

	  // 3344--3347 Yline spacing.
	  bf.putFloat(3344,globalHeaders[4]);

	  // 3348--3351 Z value min
	  bf.putFloat(3348,globalHeaders[6]);

	  // 3352--3355 Z value max
	  bf.putFloat(3352,globalHeaders[7]);

	  // 3212--3213 Number of data  traces per block.
	  bf.putShort(3212,(short)ntrace);
	  // The same short is also written to the following two bytes. The same applies to the
	  // interval and sample-count fields below.
	  bf.putShort(3214,(short)ntrace);

	  // 3216--3217 The sample interval of the data  in microseconds.
	  bf.putShort(3216,(short)sinterval);
	  bf.putShort(3218,(short)sinterval);

	  // 3220--3221 The number of samples per data trace for the block.(byte->short)
	  bf.putShort(3220,(short)nsample);
	  bf.putShort(3222,(short)nsample);

	  // 3224--3225 The data sample format code. (byte->short)
	  bf.putShort(3224,(short)type);

	  // 3226--3227 The number of auxiliary trace per ensemble.(byte->short)
	  bf.putShort(3226,(short)1);

	  // 3254--3255 Units
	  bf.putShort(3254,(short)iunit);

	  // write to the file
	  sr.write(data,0,3600);
	}

	private void saveTraceHeader(ByteBuffer bf, int sq,
		int shotID, float sx, float sy, float sz, int receiverID,
		float rx, float ry, float rz, int nsample,int sinterval,int iunit)
		throws Exception
	{
		// clear only resets the position. The absolute puts ignore it, and every trace rewrites
		// the same fields.
		bf.clear();

		// 000--003 Trace sequence number within line (used for sorting seismic data)
		bf.putInt(0,sq);

		// 004--007 Trace sequence number within reel (used for sorting seismic data)
		bf.putInt(4,sq);

		// 008--011  Field record number (shot number)
		bf.putInt(8,shotID);

		// 012--015 Trace number within the field record
		bf.putInt(12,receiverID);

		// Values are scaled by 10 and truncated, matching the -10 scalars below. For example,
		// 123.45 is stored as 1234 and read back as 123.4.
		int isx = (int)(sx*10);
		int isy = (int)(sy*10);
		int isz = (int)(sz*10);
		int irx = (int)(rx*10);
		int iry = (int)(ry*10);
		int irz = (int)(rz*10);

		// 072--075 Source coordinate -X
		bf.putInt(72,isx);

		// 076--079 Source coordinate - Y
		bf.putInt(76,isy);

		// 044--047 Surface elevation at source
		bf.putInt(44,isz);

		// 080--083 Group coordinate -X
		bf.putInt(80,irx);

		// 084--087 Group coordinate - Y
		bf.putInt(84,iry);

		// 040--043 Receiver group elevation
		bf.putInt(40,irz);

		// 048--051 Source Depth below surface
		bf.putInt(48,0);

		// 056--059 Source datum elevation
		bf.putInt(56,isz);

		// 052--055 Receiver datum elevation
		bf.putInt(52,irz);

		// 068--069 Scalar applied to the elevations
		bf.putShort(68,(short)-10);

		// 070--071 Scalar applied to the coordinates
		bf.putShort(70,(short)-10);

		// 114--115 # number of samples in this trace
		bf.putShort(114,(short)nsample);

		// 116--117 Sample interval (microseconds)
		bf.putShort(116,(short)sinterval);

		// 028--029 Trace identification code
		bf.putShort(28,(short)1);

		// 088--089 Coordinate units
		bf.putShort(88,(short)iunit);
	}

}
