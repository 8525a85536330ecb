package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Sort shot gather SEGY files by receiver coordinate
 */
public class SortDatabaseSegy 
{

	private GeomDoc doc;
	private StatusBar statusBar;
	private byte[] buffer;
	
	/**
	 * Sort database segy
	 * @param doc geometry document holding the SEGY and database files
	 * @param statusBar status bar for progress reporting
	 */
	public SortDatabaseSegy(GeomDoc doc, StatusBar statusBar)
	{
		this.doc = doc; 
		this.statusBar = statusBar;
	}


	public void doJobs(String outputSegyFileName, boolean ks, boolean kr, 
			boolean kt, boolean rv, boolean sort, int geoType, int xyType) 
			throws Exception
	{	
		File file = new File(outputSegyFileName);
		// The output is opened in "rw" mode, which does not truncate, so an older, longer file
		// would leave stale bytes at the end.
		if(file.exists())
			file.delete();
		
		/*
		 * sort arrays
		 */
		GeomUniqueData[] shotData = doc.shotData;
		if(sort)
			shotData = sortShots(shotData, geoType, xyType);
				
		saveSegy(shotData, outputSegyFileName, ks, kr, kt, rv, sort, geoType, xyType);
	  
		saveMapFile(outputSegyFileName);
	}
	

	
	// returns a copy of the shot array sorted by the selected coordinate.
	private GeomUniqueData[] sortShots(GeomUniqueData[] data, int geoType, int xyType)
	{
		statusBar.setText("Sorting shot ...");		
		statusBar.setProgressValue(50);
		
		 // Sorting copies, so doc.shotData keeps its original order.
		 int ns = data.length;
		 GeomUniqueData[] shotData = new GeomUniqueData[ns];
		 for(int i=0; i<ns; i++)
		 {
			 shotData[i] = data[i].copy();
		 }

		statusBar.setProgressValue(100);
		
		if(geoType==1)
	    {
	    	if(xyType==1)
	    		quicksort_x(shotData, 0, ns-1);
	    	else if(xyType==2)
	    		quicksort_y(shotData, 0, ns-1);
	    } else if (geoType==2)
	    {
	    	if(xyType==1)
	    		quicksort_xx(shotData, 0, ns-1);
	    	else if(xyType==2)
	    		quicksort_yy(shotData, 0, ns-1);
	    }
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		
		return shotData;
	}
	
	

	
	private void saveSegy(GeomUniqueData[] shotData, String outputSegyFileName, 
			boolean ks, boolean kr, boolean kt, boolean rv,
			boolean sort, int geoType, int xyType)
		throws Exception
	{
		statusBar.setText("Save SEGY ...");
		
		GeomUniqueData[] receiverData = doc.receiverData;
		HashMap<Integer, Integer> receiverMap = doc.receiverMap;
		
		/*
		 * segy buff
		 */
		int size = 240 + doc.headerData.nSamples*4;
		
		// At least 3600 bytes so the 3200-byte text header and 400-byte binary header fit before
		// any trace is read.
		byte[] inSegyByteBuff = new byte[Math.max(3600, doc.getMaxTraceOfShot()*size)];
		byte[] outSegyByteBuff = new byte[doc.getMaxTraceOfShot()*size];
		byte[] inGdbByteBuff = new byte[doc.getMaxTraceOfShot()*120];
		if(sort)
			buffer = new byte[size];
		
		/*
		 * in and out SEGY file
		 */
		RandomAccessFile inSegyFile = doc.segyFile;
		RandomAccessFile outSegyFile = new RandomAccessFile(outputSegyFileName, "rw");
		try {
		
		/*
		 * database file
		 */
		RandomAccessFile databaseFile = doc.databaseFile;
		
		long pf = 0;
		
		/*
		 * read segy header
		 */
		inSegyFile.seek(pf);
		inSegyFile.read(inSegyByteBuff, 0, 3600);
		outSegyFile.write(inSegyByteBuff, 0, 3600);
		
		/*
		 * byteUtil for reversing polarity
		 */
		int format = 5;
		ByteUtil byteUtil = null;
		
		if(rv)
		{
			// Byte 3224 is the data sample format code in the SEGY binary header; code 1 is IBM
			// float, and any other code is negated here as IEEE float.
			inSegyFile.seek(3224); //data-format
			format = inSegyFile.readShort();
			if(format==1)
				byteUtil = new ByteUtil();
		}
		
		/*
		 * write traces
		 */
		int seq = 1;
		int ns = shotData.length;
		// Progress is updated about every 1% of shots; for example, 250 shots give nstep=3.
		int nstep = ns/100 + 1;
		int istep = 0;
		
		//save SEGY file
		for(int is=0; is<ns; is++)
		{
			if(istep==nstep)
			{
				statusBar.setProgressValue(((float)(1+is))/ns);
				istep=0;	
			}
			istep++;
			
			GeomUniqueData shot = shotData[is];
			if(ks && shot.kill==1) continue;
			
			int nt = shot.end - shot.start + 1; 
			
			/*
			 * read inSegyFile
			 */
			pf = 3600L + (long)shot.start*size;
			inSegyFile.seek(pf);
			inSegyFile.read(inSegyByteBuff, 0, nt*size);
			
			// The database has a 200-byte header followed by one 120-byte record per trace, in the
			// same order as the traces.
			pf = 200L + shot.start*120L; 
			databaseFile.seek(pf);
			databaseFile.read(inGdbByteBuff, 0, nt*120);
			
			/*
			 * sort arrays, comparing receiver db, sort on fly.
			 */
			if(sort)
				sortTraces(receiverData, receiverMap, inGdbByteBuff, inSegyByteBuff, nt, size, geoType, xyType);
			
			/*
			 * save file
			 */
			int m = 0;
			for(int it=0; it<nt; it++)
			{
				int traceStart = it*120;
				
				if(kr)
				{
					// The receiver id is at offset 44 of the trace record; a receiver missing from
					// the map drops the trace as if killed.
					int rid = ByteUtil.getInt(inGdbByteBuff, traceStart+44);
					Integer index = receiverMap.get(rid);
					if(index==null) continue;
					GeomUniqueData receiver = receiverData[index];
					if(receiver.kill==1) continue;
				}
				
				if(kt)
				{
					int flag = ByteUtil.getInt(inGdbByteBuff, traceStart+12); //ID
					// Only traces whose ID flag is 9 or 1 are kept.
					if(flag!=9 && flag!=1) continue;
				}
				
				if(rv)
				{
					int flag = ByteUtil.getInt(inGdbByteBuff, traceStart+12); //ID
					if(flag==9)
					{
						int pp = it*size + 240;
						int np = doc.headerData.nSamples;
						for(int ip=0; ip<np; ip++)
						{
							if(format==1)
							{
								float f = -byteUtil.getFloat_ibm(inSegyByteBuff, pp+ip*4);
								ByteUtil.putFloat(toibm(f), inSegyByteBuff, pp+ip*4);
							}
							else
							{
								float f = -ByteUtil.getFloat(inSegyByteBuff, pp+ip*4);
								ByteUtil.putFloat(f, inSegyByteBuff, pp+ip*4);
							}
						}
					}
				}
				
				System.arraycopy(inSegyByteBuff, it*size, outSegyByteBuff, m*size, size);
				// Bytes 0 and 4 of the trace header are renumbered consecutively over the traces
				// actually written.
				ByteUtil.putInt(seq, outSegyByteBuff, m*size);
				ByteUtil.putInt(seq, outSegyByteBuff, m*size+4);
				m++;
				seq++;
			}
			
			outSegyFile.write(outSegyByteBuff, 0, m*size);
		}
		
		} finally {
			outSegyFile.close();
		}
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
	}
	
	
	private void saveMapFile(String outputSegyFileName)
		throws Exception
	{
		SEGYHeaderMap segyMap = null;
		if(doc.mapFileName==null)
		{
			segyMap = new SEGYHeaderMap();
		} else
		{
			segyMap = new SEGYHeaderMap(doc.mapFileName);
		}
		
		String newMapFileName = outputSegyFileName.replace(".sgy", ".map");
		if(newMapFileName.equals(outputSegyFileName))
			newMapFileName = outputSegyFileName.replaceFirst("\\.[^./\\\\]*$", "") + ".map";
		segyMap.saveHeaderMap(newMapFileName);
	}
	
	
	/*
	 * 1) read in receiver db, copy coordinate to trace db but not store them.
	 * 2) sort trace db, sort segy traces according db.
	 * 
	 */
	private void sortTraces(GeomUniqueData[] receiverData, 
			HashMap<Integer, Integer> receiverMap, 
			byte[] inGdbByteBuff,
			byte[] inSegyByteBuff,
			int nt,
			int segySile,
			int geoType, int xyType)
	{
		/*
		 * read databse, fill coordinate in trace db 
		 */
		for(int it=0; it<nt; it++)
		{
			int traceStart = it*120;
			
			int rid = ByteUtil.getInt(inGdbByteBuff, traceStart+44);
			Integer index = receiverMap.get(rid);
			if(index==null) 
			{
				continue;
			}
			
			GeomUniqueData receiver = receiverData[index];
			if(geoType==1)
			{
				if(xyType==1)
					ByteUtil.putFloat(receiver.x, inGdbByteBuff, traceStart+52);
				else if(xyType==2)
					ByteUtil.putFloat(receiver.y, inGdbByteBuff, traceStart+52);
			} else if(geoType==2)
			{
				if(xyType==1)
					ByteUtil.putFloat(receiver.xx, inGdbByteBuff, traceStart+52);
				else if(xyType==2)
					ByteUtil.putFloat(receiver.yy, inGdbByteBuff, traceStart+52);
			}
		}
		
		/*
		 * sort
		 */
		//sort trace db by the filled coordinate
		quicksort_bytes(inGdbByteBuff, inSegyByteBuff, segySile, 0, nt-1);
		
	}
	
	
	// sorts trace db records and segy traces in place by the coordinate at offset 52.
		private void quicksort_bytes(byte[] inGdbByteBuff, byte[] inSegyByteBuff, 
				int segySile, int lo, int hi)
		{
			int i=lo, j=hi;

			// Hoare partition around the middle record's key; the sort is not stable, so equal
			// coordinates may change order.
			float x=ByteUtil.getFloat(inGdbByteBuff, ((lo+hi)/2)*120+52);

			do {

				while(ByteUtil.getFloat(inGdbByteBuff, i*120+52)<x) i++; 
				while(ByteUtil.getFloat(inGdbByteBuff, j*120+52)>x) j--;

				if(i<=j)
				{
					/*
					 * sort trace db
					 */
					//copy data[i] to buffer
					System.arraycopy(inGdbByteBuff, i*120, buffer, 0, 120); 
					//copy data[j] to data[i]
					System.arraycopy(inGdbByteBuff, j*120, inGdbByteBuff, i*120, 120);
					// copy buffer to data[j]
					System.arraycopy(buffer, 0, inGdbByteBuff, j*120, 120);
					
					/*
					 * sort segy traces
					 */
					//copy data[i] to buffer
					System.arraycopy(inSegyByteBuff, i*segySile, buffer, 0, segySile); 
					//copy data[j] to data[i]
					System.arraycopy(inSegyByteBuff, j*segySile, inSegyByteBuff, i*segySile, segySile);
					// copy buffer to data[j]
					System.arraycopy(buffer, 0, inSegyByteBuff, j*segySile, segySile);
					
					i++; j--;
				}
			} while(i<=j);

			// Records and traces are swapped together so the two buffers stay aligned by index.
			if(lo<j) quicksort_bytes(inGdbByteBuff, inSegyByteBuff, segySile, lo, j);
			if(i<hi) quicksort_bytes(inGdbByteBuff, inSegyByteBuff, segySile, i, hi);

			return;
		}

	
	// sorts the array in place by X.
	private void quicksort_x(GeomUniqueData[] data, int lo, int hi)
	{
		int i=lo, j=hi;
		
		float x=data[(lo+hi)/2].x;

		do {

			while(data[i].x<x) i++; 
			while(data[j].x>x) j--;

			if(i<=j)
			{
				GeomUniqueData datai=data[i];
				GeomUniqueData dataj=data[j];
				data[i]=dataj;
				data[j]=datai;
				i++; j--;
			}
		} while(i<=j);

		if(lo<j) quicksort_x(data, lo, j);
		if(i<hi) quicksort_x(data, i, hi);

		return;
	}
	
	
	// sorts the array in place by Y.
	private void quicksort_y(GeomUniqueData[] data, int lo, int hi)
	{
		int i=lo, j=hi;
		
		float y=data[(lo+hi)/2].y;

		do {

			while(data[i].y<y) i++; 
			while(data[j].y>y) j--;

			if(i<=j)
			{
				GeomUniqueData datai=data[i];
				GeomUniqueData dataj=data[j];
				data[i]=dataj;
				data[j]=datai;
				i++; j--;
			}
		} while(i<=j);

		if(lo<j) quicksort_y(data, lo, j);
		if(i<hi) quicksort_y(data, i, hi);

		return;
	}
		
	
	// sorts the array in place by XX.
	private void quicksort_xx(GeomUniqueData[] data, int lo, int hi)
	{
		int i=lo, j=hi;
		
		float xx=data[(lo+hi)/2].xx;

		do {

			while(data[i].xx<xx) i++; 
			while(data[j].xx>xx) j--;

			if(i<=j)
			{
				GeomUniqueData datai=data[i];
				GeomUniqueData dataj=data[j];
				data[i]=dataj;
				data[j]=datai;
				i++; j--;
			}
		} while(i<=j);

		if(lo<j) quicksort_xx(data, lo, j);
		if(i<hi) quicksort_xx(data, i, hi);

		return;
	}
	
	
	// sorts the array in place by YY.
	private void quicksort_yy(GeomUniqueData[] data, int lo, int hi)
	{
		int i=lo, j=hi;
		
		float yy=data[(lo+hi)/2].yy;

		do {

			while(data[i].yy<yy) i++; 
			while(data[j].yy>yy) j--;

			if(i<=j)
			{
				GeomUniqueData datai=data[i];
				GeomUniqueData dataj=data[j];
				data[i]=dataj;
				data[j]=datai;
				i++; j--;
			}
		} while(i<=j);

		if(lo<j) quicksort_yy(data, lo, j);
		if(i<hi) quicksort_yy(data, i, hi);

		return;
	}
		

	/**
	 * The IBM bit pattern travels inside a float so that putFloat writes the bits as they are.
	 */
	private float toibm(float f)
	{
		int ival = Float.floatToIntBits(f);
		int oval = toibm_(ival);
		return Float.intBitsToFloat(oval);
	}

	// ibm float constant
	private int IFIRST               = 0x80000000;
	private int IZERO                = 0x00000000;
	private int IFBMAN               = 0x00800000;
	
	private int toibm_(int pinbuf)	
	{
		int	sign;
		int	exp;
		int	mod;
		int man = pinbuf;

		sign = man & IFIRST; 	/* get sign bit */
		man &= 0x7fffffff;	/* clear sign bit */

		if (man != IZERO) 
		{
			// Unbiasing by 126 rather than 127 gives exponent plus two. For 1.0f (0x3F800000):
			// exp=1, mod=1, exp=65, shift 3, giving 0x41100000, which is IBM 1.0.
			exp = (man >> 23) - 126;	/* exp = actual exp + 2 */
			mod = exp % 4;				/* mod(exp,4) */

			exp = exp/4 + 64;	/* exp div 4 + 64 */
			if (mod > 0) 
			{
				/* modify exp and mantisa */
				exp++ ;
				mod = 4 - mod;
			} 
			else mod = -mod;

			/* construct ibm floating point number */
			man = man & 0x7FFFFF;
			man |= IFBMAN;
			man = (man >> mod);
			// The IBM word is a 7-bit base-16 exponent biased by 64, the sign bit, and a 24-bit
			// fraction; a zero input is returned unchanged.
			man = (exp << 24) | sign | man;
		}
		
		return	man;
	}

}
