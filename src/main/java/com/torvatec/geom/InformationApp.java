/*
 * Turns the document's shot and receiver tables into Shot and Receiver objects and hands them to
 * dialogs that show line information or list non-unique IDs. segyDataInformation checks that shots
 * and receivers exist, then calls runDataInformation on a new thread. runDataInformation first
 * refreshes the offset range from the project's .offset file, then copies header values and
 * positions into a SegyInformationDialog. shotUnique and receiverUnique leave out entries whose
 * kill flag is 1 and always use x and y, while runDataInformation picks x,y or xx,yy by dataType.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.PrintNonuniqueReceiverIDDialog;
import com.torvatec.tomoplus.timepicker.PrintNonuniqueShotIDDialog;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Shows line information and non-unique shot / receiver IDs.
 */
public class InformationApp
{
	private GeomDoc doc;
	private Frame frame;
	private StatusListener statusListener;
	private int dataType = 1; // 1 uses x,y; otherwise xx,yy

	public InformationApp(Frame frame, GeomDoc doc,
		int dataType, StatusListener statusListener)
	{
		this.frame = frame;
		this.doc = doc;
		this.dataType = dataType;
		this.statusListener = statusListener;
	}

	/** Display line information.
	 */
	public void segyDataInformation()
	{
		if ( doc.headerData.nShots == 0 ||
			 doc.headerData.nReceivers == 0 )
		{
			String err = "Warning:  No shot / receiver.";
			JOptionPane.showMessageDialog(frame,err,"Info",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The counts check above runs on the calling thread first, so an empty line gets a warning
		// and no thread is started.
		Thread w = ( new Thread()
		{
			public void run()
			{
				runDataInformation();
			}
		} );
		w.start();
	}

	private void runDataInformation()
	{
		this.runDataInformation(null);
	}
	
	/**
	 * @param traceFile if != null, use traceFile instead of doc.databaseFile.
	 */
	public void runDataInformation(RandomAccessFile traceFile)
	{
		float receiverSpacing = doc.headerData.receiverSpacing;
		float dr = 2;
		// Must run before the header values are copied into locals below, because it may overwrite
		// nOffsetMin and nOffsetMax.
		this.initOffset();

		int segy2d3dType = 2;

		RandomAccessFile databaseFile = doc.databaseFile;
		int totalNumberOfTraces = doc.headerData.nTraces;
		int numberOfTracesPerBatch = doc.getMaxTraceOfShot();
		int nOffset = doc.headerData.nOffsets;
		int nOffsetMin = doc.headerData.nOffsetMin;
		int nOffsetMax = doc.headerData.nOffsetMax;
		float dOffset = doc.headerData.offsetInterval;
		float minOffset = doc.headerData.minimumOffset;
		float maxOffset = doc.headerData.maximumOffset;
		
		// When a caller supplies a trace file, the document's database file is passed as null, so
		// the dialog receives only one of the two sources.
		if(traceFile!=null)
			databaseFile=null;

		// SEGY positions
		ArrayList<Shot> shotsV = new ArrayList<Shot>(1000);
		ArrayList<Receiver> receiverV = new ArrayList<Receiver>(1000);

		int ns = doc.getShotCount();
		for (int i = 0; i < ns; i++)
		{
			GeomUniqueData data = doc.shotData[i];
			Shot s = new Shot();
			s.shotID = data.id;
			s.end = data.end;
			s.start = data.start;
			// dataType 1 takes x,y and any other value takes xx,yy; z and depth are copied either
			// way.
			if (dataType == 1)
			{
				s.x = data.x;
				s.y = data.y;
			}
			else
			{
				s.x = data.xx;
				s.y = data.yy;
			}
			s.z = data.z;
			s.depth = data.depth;
			shotsV.add(s);
		}
		int nr = doc.getReceiverCount();
		for (int i = 0; i < nr; i++)
		{
			GeomUniqueData data = doc.receiverData[i];
			Receiver r = new Receiver();
			r.id = data.id;
			if (dataType == 1)
			{
				r.x = data.x;
				r.y = data.y;
			}
			else
			{
				r.x = data.xx;
				r.y = data.yy;
			}
			r.z = data.z;
			receiverV.add(r);
		}

		// Allows 120 bytes per trace for the largest shot's trace count; for example, a maximum of
		// 96 traces per shot gives 11520 bytes.
		byte[] traceBuffer = new byte[numberOfTracesPerBatch*120];

		SegyInformationDialog d = new SegyInformationDialog(frame,
			segy2d3dType,
			shotsV, receiverV, // x,y,z
			traceBuffer,
			traceFile,databaseFile,
			totalNumberOfTraces, numberOfTracesPerBatch,
			receiverSpacing, dr,
			nOffset, nOffsetMin, nOffsetMax,dOffset,minOffset,maxOffset,
			true, -1,
			this.statusListener);
		traceBuffer = null;
		shotsV = null;
		receiverV = null;
	}

	/** Display non-unique shot IDs of the shots not killed.
	 */
	public void shotUnique()
	{
		if (this.doc.headerData.nShots == 0)
		{
			String err = "Warning:  No shot.";
			JOptionPane.showMessageDialog(this.frame, err, "Info",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		float dr = 2;
		int ns = this.doc.getShotCount();
		ArrayList<Shot> shotsV = new ArrayList<Shot>(1000);

		for (int i = 0; i < ns; i++)
		{
			GeomUniqueData data = this.doc.shotData[i];
			// Only shots with kill equal to 1 are left out; every other kill value counts as live.
			if (data.kill != 1)
			{
				Shot s = new Shot();
				s.shotID = data.id;
				s.end = data.end;
				s.start = data.start;
				s.x = data.x;
				s.y = data.y;
				s.z = data.z;
				shotsV.add(s);
			}
		}

		// ns is reused as the live shot count, which can be smaller than getShotCount.
		ns = shotsV.size();
		Shot[] shots = new Shot[ns];
		for (int i = 0; i < ns; i++)
		{
			shots[i] = shotsV.get(i);
		}
		PrintNonuniqueShotIDDialog d = new PrintNonuniqueShotIDDialog(
			this.frame, shots, dr);
		d.pack();
		WindowUtil.show(this.frame, d);
	}

	/** Display non-unique receiver IDs of the receivers not killed.
	 */
	public void receiverUnique()
	{
		if (this.doc.headerData.nReceivers == 0)
		{
			String err = "Warning:  No receiver.";
			JOptionPane.showMessageDialog(this.frame, err, "Info",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		float dr = 2;
		// Live shots are collected here as well, because the receiver dialog receives their start,
		// end and positions together with the receivers.
		int ns = this.doc.getShotCount();
		ArrayList<Shot> shotsV = new ArrayList<Shot>(1000);

		for (int i = 0; i < ns; i++)
		{
			GeomUniqueData data = this.doc.shotData[i];
			if (data.kill != 1)
			{
				Shot s = new Shot();
				s.shotID = data.id;
				s.end = data.end;
				s.start = data.start;
				s.x = data.x;
				s.y = data.y;
				s.z = data.z;
				shotsV.add(s);
			}
		}

		ns = shotsV.size();
		Shot[] shots = new Shot[ns];
		for (int i = 0; i < ns; i++)
		{
			shots[i] = shotsV.get(i);
		}

		int nr = this.doc.getReceiverCount();
		ArrayList<Receiver> receiverV = new ArrayList<Receiver>(1000);

		for (int i = 0; i < nr; i++)
		{
			GeomUniqueData data = this.doc.receiverData[i];
			if (data.kill != 1)
			{
				Receiver r = new Receiver();
				r.id = data.id;
				r.x = data.x;
				r.y = data.y;
				r.z = data.z;
				// Killed receivers are filtered out just above, so i never holds 1 here.
				r.i = data.kill;
				receiverV.add(r);
			}
		}
		nr = receiverV.size();
		Receiver[] receivers = new Receiver[nr];
		for (int i = 0; i < nr; i++)
		{
			receivers[i] = receiverV.get(i);
		}

		// The receiver dialog gets the database file by name rather than as an open file, along
		// with the largest per-shot trace count.
		PrintNonuniqueReceiverIDDialog d = new PrintNonuniqueReceiverIDDialog(
			this.frame,
			shots, // start, end, x, y, z
			receivers, // id, x, y, z, i
			dr,
			null, this.doc.databaseFileName,
			this.doc.getMaxTraceOfShot());
		d.pack();
		WindowUtil.show(this.frame, d);
	}

	/** If the project's .offset file exists, read minimum and maximum offset numbers.
	 */
	private void initOffset()
	{
		// Reads and discards one int and three floats, then reads nOffsetMin and nOffsetMax as
		// big-endian ints at bytes 16 and 20. A missing file returns early, and any read error is
		// swallowed without reporting.
		try
		{
			File file = new File(FileNameManager.getFileName(
				this.doc.projectFileName, ".offset"));
			if (!file.exists())
				return;

			RandomAccessFile offsetFile = new RandomAccessFile(file, "r");
			offsetFile.readInt();
			offsetFile.readFloat();
			offsetFile.readFloat();
			offsetFile.readFloat();
			this.doc.headerData.nOffsetMin = offsetFile.readInt();
			this.doc.headerData.nOffsetMax = offsetFile.readInt();
			offsetFile.close();
		}
		catch (Exception ignore)
		{}
	}
}
