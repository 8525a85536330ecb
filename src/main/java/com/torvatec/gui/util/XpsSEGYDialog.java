/*
 * A non-modal dialog that collects an input SEG-Y file, an XPS text file and an output path, then
 * on OK starts a worker thread that copies the 3600-byte file header and stamps selected trace
 * headers with source and receiver line and point numbers taken from XPS records. XpsReader parses
 * each line beginning with "X" into an XpsData. doJobs walks the traces, tracks which ffids have
 * already ended, asks getData for the matching record and writes only the traces that match. Any
 * exception in the worker is shown in an error dialog, and progress goes to the status bar every
 * 1000 traces.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class XpsSEGYDialog extends JDialog
{	
	/**
	 * Parent for the error dialog shown from the worker thread.
	 */
	private Frame frame;
	
	private StatusBar statusBar;

	//input parameters;
	public InputPanelXPS input;
	
	private String inSegyName, inXpsName;
	private boolean outSeismicOnly = false;
	private String outSegyName;

	public XpsSEGYDialog(Frame frame)
	{
		super(frame, false); //non-modal
		setTitle("Import XPS to SEGY");
		this.frame = frame;
		init();
	}

	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(contentLayout);

		// input panel
		input = new InputPanelXPS();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(input, c);
		contentPane.add(input);

		// action panel
		ActionPanel action = new ActionPanel();

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		action.getOkButton().addActionListener(l);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		};
		action.getCancelButton().addActionListener(l);
		
		// statusbar
		statusBar = new StatusBar();
		
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		contentLayout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}
	
	private MegerTask task;

	private void ok()
	{
		// A click is ignored while an earlier import thread is still running; isComplete returns
		// true, so any other click starts a new task.
		if (task != null && task.isAlive()) return;
		if(!isComplete()) return;
		
		task = new MegerTask();
		task.start();
	}
	
	private void cancel()
	{
		setVisible(false);
		dispose();
	}
	
	private boolean isComplete()
	{
		return true;
	}
	
	/**
	 * Runs doJobs off the event thread; whatever it throws, including the blank-file-name
	 * exception from InputPanelXPS, ends up in an error dialog.
	 */
	private class MegerTask extends Thread
	{
		public void run()
		{
			try
			{
				doJobs();
			}
			catch(Exception e)
			{
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(frame, e.toString(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	//============== xps data  ================
	class XpsData
	{
		int ffid=0;
		int sline_num=0, spoint_num=0;
		int rline_num=0;
		int chan_min=0, chan_max=0, chan_inc=0;
		int first_rpoint_num=0;
		
		int rpoint_num;
		int uniq_sid, uniq_rid;
		
		/**
		 * Fields are fixed columns, so a line shorter than 79 characters throws
		 * StringIndexOutOfBoundsException, which XpsReader propagates after closing its reader.
		 */
		XpsData(String line)throws Exception
		{
			String text;
			text = line.substring(7,11).trim();
			ffid = Integer.parseInt(text);
			
			text = line.substring(13,29).trim();
			// Decimal source lines are scaled by 100: "1234.5" gives sline_num 123450 and uniq_sid
			// round(12345.0) = 12345, which the loop below cuts to 1234 and then multiplies to
			// 123400000.
			if(text.indexOf(".") > 0)
			{
				float f = Float.parseFloat(text);
				sline_num = Math.round(f*100);
				uniq_sid = Math.round(sline_num/10f);
			}
			else
			{
				// Without a dot, non-digit characters are stripped first, so "L1234" parses as
				// 1234.
				sline_num = Integer.parseInt(getNumText(text));
				uniq_sid = sline_num;
			}
			while(uniq_sid > 9999) uniq_sid /= 10;
			uniq_sid *= 100000;
			
			text = line.substring(29,38).trim();
			if(text.indexOf(".") > 0)
			{
				float f = Float.parseFloat(text);
				spoint_num = Math.round(f*100);
				// Continuing the example, point "567.0" gives spoint_num 56700 and adds 5670,
				// making uniq_sid 123405670; the modulo keeps the point part to five digits.
				uniq_sid += (Math.round(spoint_num/10f) % 100000);
			}
			else
			{
				spoint_num = Integer.parseInt(text);
				uniq_sid += (spoint_num % 100000);
			}
			
			text = line.substring(38,42).trim();
			chan_min = Integer.parseInt(text);

			text = line.substring(42,46).trim();
			chan_max = Integer.parseInt(text);
			
			// The increment is a single character column.
			text = line.substring(46,47).trim();
			chan_inc = Integer.parseInt(text);

			text = getNumText(line.substring(47,63).trim());
			rline_num = Integer.parseInt(text);
			
			text = line.substring(63,71).trim();
			first_rpoint_num = Integer.parseInt(text);
			
			// last field is only validated
			text = line.substring(71,79).trim();
			Integer.parseInt(text);
		}
		
		public String toString()
		{
			return "|ffid" + ffid + 
				"|sline=" + sline_num + "|spoint=" + spoint_num +
				"|rline" + rline_num + 
				"|chan_min" + chan_min +
				"|chan_max" + chan_max +
				"|chan_inc" + chan_inc +
				"|rline=" + rline_num + 
				"|1stRP" + first_rpoint_num +
				"|";
		}
	}
	/**
	 * Keeps only ASCII digits in order, e.g. "R12A3" becomes "123"; a string with no digits
	 * returns empty, and parseInt then throws NumberFormatException.
	 */
	private String getNumText(String text)
	{
		String str = "";
		char c0='0', c9='9';
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			if(c>=c0 && c<=c9)
			{
				str += c;
				continue;
			}
		}
		return str;
	}
	//============== xps data reader ============
	class XpsReader
	{
		int numData=0;
		XpsData[] xpsData = new XpsData[1000];
		
		XpsReader(String fileName)throws Exception
		{
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			
			String line = null;
			while((line=br.readLine()) != null)
			{
				line = line.trim();
				if(line.equals("")) continue;
				// After trimming, only lines beginning with "X" count as records; blank and other
				// lines are skipped.
				if(!line.startsWith("X")) continue;
				
				// Grows while at least two slots are still free: with length 1000 and numData 999,
				// the new array holds 1499.
				if(numData > xpsData.length-2)
				{
					XpsData[] newData = new XpsData[numData + 500];
					for(int i=0; i<xpsData.length; i++)
					{
						newData[i] = xpsData[i];
					}
					xpsData = newData;
				}
				try
				{
					xpsData[numData++] = new XpsData(line);
				}
				catch(Exception e)
				{
					br.close();
					throw e;
				}
			}
			
			br.close();
			fr.close();
		}
		
		/**
		 * Linear scan returning the first record whose ffid matches and whose channel range and
		 * step contain chan_num; it also writes rpoint_num and uniq_rid into that shared record,
		 * so a returned object reflects the latest call.
		 */
		XpsData getData(int ffid, int chan_num, boolean hasFFID)
		{
			int preFFID=0;
			// for an ffid seen before, skip records up to the end of its first block
			boolean ready = !hasFFID;
			for(int i=0; i<numData; i++)
			{
				if(!ready)
				{
					// Example with record ffids 5,5,7,5 and ffid 5: ready becomes true on the 7,
					// which is itself skipped, so the search resumes at the second block of 5.
					ready = preFFID == ffid && xpsData[i].ffid != preFFID;
					preFFID = xpsData[i].ffid;
					continue;
				}
				
				if(ffid != xpsData[i].ffid) continue;
				
				if((chan_num<xpsData[i].chan_min) ||
					chan_num>xpsData[i].chan_max) continue;
				int chmod;
				chmod = (chan_num - xpsData[i].chan_min) % xpsData[i].chan_inc;
				if(chmod != 0) continue;
				// Example: chan_min 1, chan_inc 2, first_rpoint_num 100 and channel 7 give (7-1)%2
				// = 0 and rpoint 100 + 3 = 103.
				xpsData[i].rpoint_num = xpsData[i].first_rpoint_num + 
					(chan_num-xpsData[i].chan_min)/xpsData[i].chan_inc;
				
				xpsData[i].uniq_rid = xpsData[i].rline_num*10000 +
					xpsData[i].rpoint_num%10000;
				
				return xpsData[i];
			}
			return null;
		}
	}
	//===========================================

	//===============================================
	private void doJobs()throws Exception
	{
		String inSegyFile = input.getInFile(); 
		String xpsFile = input.getXpsFile();	
		String outSegyFile = input.getOutFile();
		boolean outSeisOnly = input.getOutSeisOnly();
		
		//read xpsFile
		XpsReader xpsReader = new XpsReader(xpsFile);
		
		//open segy file
		RandomAccessFile inFile = new RandomAccessFile(inSegyFile, "r");
		RandomAccessFile outFile = null;
		try
		{
		File file = new File(outSegyFile);
		// RandomAccessFile in "rw" mode does not truncate, so an existing longer file is deleted
		// first to keep stale bytes out of the output.
		if(file.exists()) file.delete();
		outFile = new RandomAccessFile(outSegyFile, "rw");
	
		long flen = inFile.length();

		//get nSamples
		inFile.seek(0xe82);
		// Offset 0xe82 is 3600 + 114, inside the first trace header; every trace is then assumed
		// to hold that many 4-byte samples.
		int nSamples = inFile.readUnsignedShort();
		int traceLen = 240 + nSamples*4;
		// Integer division drops any trailing partial trace: with nSamples 1000, traceLen is 4240.
		int nTraces = (int) ((flen - 3600)/(long)traceLen);
		
		// One buffer serves both the 3600-byte file header and each trace.
		byte[] buf = new byte[Math.max(traceLen, 3600)];
		
		//write header
		inFile.seek(0L);
		inFile.read(buf, 0, 3600);
		outFile.write(buf, 0, 3600);
		
		//loop traces
		int seqNum = 0;
		int preFFID=0;
		
		int[] ffids = new int[10000];
		int ffidCount = 0;
		
		for(int i=0; i<nTraces; i++)
		{
			if(i/1000*1000 == i)
			{
				statusBar.setText("" + i + " of " + nTraces);
				statusBar.setProgressValue((float)i/nTraces);
			}
			
			
			inFile.read(buf, 0, traceLen);
			// The two-byte code at offset 28 keeps values 1 and 12 to 17; other traces are skipped
			// before ffid tracking, so they never enter ffids.
			if(outSeisOnly)
			{
				int tc = ByteUtil.getShort(buf, 28);
				boolean isSeis = 
					tc==1 || (tc>=12 && tc<=17);
				if(!isSeis) continue;
			}
			
			int ffid = ByteUtil.getInt(buf, 8);
			// preFFID is seeded only when the very first trace reaches this point.
			if(i==0) preFFID = ffid;
			
			int chan = ByteUtil.getInt(buf, 12);
			
			// When the ffid changes, the finished one is recorded; the list grows by half when
			// fewer than two slots are free.
			if(ffid != preFFID) 
			{
				//remember finished ffids
				if(ffidCount > ffids.length-2)
				{
					int[] t = new int[(int)(ffids.length*1.5f)];
					for(int j=0; j<ffids.length; j++)
					{
						t[j] = ffids[j];
					}
					ffids = t;
				}
				ffids[ffidCount++] = preFFID;
				preFFID = ffid;
			}
			
			// True when this ffid already appeared in an earlier, finished run of traces: trace
			// ffids 5,5,7,5 make the fourth trace true, so getData looks past the first XPS block
			// for 5.
			boolean hasFFID = false;
			for(int j=0; j<ffidCount; j++)
			{
				if(ffid == ffids[j])
				{
					hasFFID = true;
					break;
				}
			}
			
			//write header;
			XpsData xpsData = xpsReader.getData(ffid, chan, hasFFID);
			// Traces with no matching XPS record are left out of the output.
			if(xpsData != null)
			{
				// Six big-endian-style four-byte slots, bytes 180 to 203 of the trace header,
				// receive the XPS values.
				ByteUtil.putInt(xpsData.sline_num, buf, 180);
				ByteUtil.putInt(xpsData.spoint_num, buf, 184);
				
				ByteUtil.putInt(xpsData.uniq_sid, buf, 188);
				
				ByteUtil.putInt(xpsData.rline_num, buf, 192);
				ByteUtil.putInt(xpsData.rpoint_num, buf, 196);
				
				ByteUtil.putInt(xpsData.uniq_rid, buf, 200);	
				
				//write trace
				outFile.write(buf, 0, traceLen);
			}
		}
		
		//close files
		statusBar.setText("");
		// The status bar is reset only when the loop finishes without an exception.
		statusBar.setProgressValue(0);
		}
		finally
		{
			// Nested finally makes sure the output is closed even if closing the input throws.
			try
			{
				inFile.close();
			}
			finally
			{
				if(outFile != null) outFile.close();
			}
		}
		
		// Reached only when nothing was thrown; it runs on the worker thread.
		JOptionPane.showMessageDialog(this, "Import XPS to SEGY Finished!", 
			"Info", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * True when none of the first len samples is NaN.
	 */
	private static boolean isValidTrace(float[] trace, 
		int len)
	{
		for(int i=0; i<len; i++)
		{
			if(Float.isNaN(trace[i])) return false;
		}
		return true;
	}
	
	private void updateStatusBar(long i, long n)
	{
		// The division is done in double before narrowing to float.
		float f = (float)(i/(double)n);
		statusBar.setProgressValue(f);
	}
	
	private void updateStatusBar(String msg)
	{
		statusBar.setText(msg);	
	}

//============= inner class ====================

	class InputPanelXPS extends JPanel
	{
		FilePanel inFile, xpsFile, rpsFile, outFile;
		JRadioButton _allTraceBtn, _seisTraceBtn;
		
		public InputPanelXPS()
		{	
			init();
		}

		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			int row=0;
			//segy file
			inFile = new FilePanel("Input SEGY File",
				"Input SEGY File", FilePanel.LOAD,
				true, "*.sgy");	
			inFile.setColumns(30);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(inFile, c);
			add(inFile);			

			//xps file
			xpsFile = new FilePanel("Input XPS File Name",
				"Input SEGY File", FilePanel.LOAD,
				true);	
			xpsFile.setColumns(30);
			
			c.gridy = row++;
			c.insets = new Insets(10,0,0,0);
			layout.setConstraints(xpsFile, c);
			add(xpsFile);

			//allTraceBtn, and seisTraceBtn
			_allTraceBtn = new JRadioButton("Output All Traces");	
			// row is not advanced here, so both radio buttons share one row; the 150-pixel left
			// inset places the second beside the first.
			c.gridy = row;
			c.insets = new Insets(10,0,0,0);
			layout.setConstraints(_allTraceBtn, c);
			add(_allTraceBtn);
			
			_seisTraceBtn = new JRadioButton("Output Only Seismic Traces");
			c.gridy = row++;
			c.insets = new Insets(10,150,0,0);
			layout.setConstraints(_seisTraceBtn, c);
			add(_seisTraceBtn);
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(_allTraceBtn);
			bg.add(_seisTraceBtn);
			// Seismic-only output is the default, and the group allows only one of the two
			// choices.
			_seisTraceBtn.setSelected(true);
			
			//output segy file
			outFile = new FilePanel("Output SEGY File",
				"Output New SEGY File", FilePanel.SAVE,
				true, "*.sgy");	
			outFile.setColumns(30);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10,0,0,0);
			layout.setConstraints(outFile, c);
			add(outFile);		
		}
		
		public String getInFile()throws Exception
		{
			return getFileName(inFile);
		}
		
		public String getXpsFile()throws Exception
		{
			return getFileName(xpsFile);
		}
		
		public String getOutFile()throws Exception
		{
			return getFileName(outFile);
		}
		
		private String getFileName(FilePanel filePane)
			throws Exception
		{
			String fname = filePane.getFileName();
			// Null or blank names throw, which stops doJobs before any file is opened.
			if(fname == null || fname.trim().equals(""))
			{
				throw new Exception("Error: Input file name not specified!");
			}
			return fname;		
		}
		
		public boolean getOutSeisOnly()
		{
			// True means doJobs filters traces by their trace code.
			return _seisTraceBtn.isSelected();
		}
	}	
}
