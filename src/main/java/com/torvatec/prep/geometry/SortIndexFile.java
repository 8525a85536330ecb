/*
 * Sorts fixed 12-byte records of three ints, stored from byte 100 of a file, by their first int.
 * It then writes an index of runs of equal first ints after them and stores the run count at byte
 * 8. run drives the steps in order. sortChunk loads every record into memory, sorts them and
 * writes them back in place. scanIndex appends one (id, start, end) entry per run, and
 * addAllGathers can rewrite that index to have an entry for each id from 1 to maxGather. chunkByte
 * is the I/O buffer shared by all three steps.
 */
package com.torvatec.prep.geometry;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

public class SortIndexFile
{
	private StatusBar statusBar;
	private String cmpfile;
	private int totalNumberOfTraces;
	
	private int dataLengthByte = 12;
	/**
	 * Column-wise copy of all records: row 0 is the sort key, and rows 1 and 2 travel with it.
	 */
	private int[][] data;
	
	/**
	 * Records per read or write, so the buffer holds 100000 × 12 = 1,200,000 bytes.
	 */
	private int max = 100000;			//number of trace to do one I/O
	private byte[] chunkByte;			//byte array for I/O
	
	//---------------------------------------------------------------------------------
	
	public SortIndexFile(StatusBar statusBar, String cmpfile, int totalNumberOfTraces)
	{
		this.statusBar = statusBar;
		this.cmpfile = cmpfile;
		this.totalNumberOfTraces = totalNumberOfTraces;
	}
	
	public int run(int maxGather) throws Exception
	{	
		int nGather;
		
		//store the three ints of each record for sorting
		data = new int[3][totalNumberOfTraces];
	
		max = 100000;
		chunkByte = new byte[max * dataLengthByte];
		RandomAccessFile rw = new RandomAccessFile(cmpfile, "rw");
		try
		{
		
		//sort
		sortChunk(rw, totalNumberOfTraces);
		
		//create gather index
		nGather = scanIndex(rw, totalNumberOfTraces);
		// Only padding can raise the count; a smaller maxGather leaves the scanned count in place.
		if(maxGather > nGather)
		{
			addAllGathers(rw, totalNumberOfTraces, nGather, maxGather);
			nGather = maxGather;
		}
		
		//close and reset variable
		rw.seek(8);
		// The header count is written whether or not padding took place.
		rw.writeInt(nGather);
		}
		finally
		{
			// Closing in finally releases the file even when a step throws.
			rw.close();
		}
		
		if(statusBar!=null)
		{
			statusBar.setText("");
			statusBar.setProgressValue(0);		
		}
		
		return nGather;
	}
	
	private void sortChunk(RandomAccessFile rw, int totalNumberOfTraces) throws Exception
	{
		int i, j;
		int bufferIndex;
		int p;
		
		// Records start after a 100-byte header.
		rw.seek(100);

		for(i=0; i<totalNumberOfTraces; )
		{
			if(statusBar!=null)
				statusBar.setProgressValue((float)(i+1)/(float)totalNumberOfTraces);

			bufferIndex = max;
			// The last chunk is shorter: 250000 records are read as 100000, 100000 and 50000.
			if(totalNumberOfTraces-i < max)
				bufferIndex = totalNumberOfTraces-i;

			rw.read(chunkByte, 0, bufferIndex * dataLengthByte);
			for(j=0; j<bufferIndex; j++)
			{
				p = j * dataLengthByte;
				
				data[0][i] = ByteUtil.getInt(chunkByte, p);
				data[1][i] = ByteUtil.getInt(chunkByte, p+4);
				data[2][i] = ByteUtil.getInt(chunkByte, p+8);
				
				i++;
			}
		}
		
		if(statusBar!=null)
			statusBar.setProgressValue(0);
			
		// The whole data set is sorted in one pass after everything is loaded, so memory grows
		// with the total record count.
		quicksort(data, 0, totalNumberOfTraces-1);
		
		// Sorted records overwrite the unsorted ones at the same offsets, so the record area keeps
		// its size.
		rw.seek(100);
		
		for(i=0; i<totalNumberOfTraces; )
		{
			if(statusBar!=null)
				statusBar.setProgressValue((float)(i+1)/(float)totalNumberOfTraces);		
			
			bufferIndex = max;
			if(totalNumberOfTraces-i < max)
				bufferIndex = totalNumberOfTraces-i;

			for(j=0; j<bufferIndex; j++)
			{
				p = j * dataLengthByte;
				
				ByteUtil.putInt(data[0][i], chunkByte, p);
				ByteUtil.putInt(data[1][i], chunkByte, p+4);
				ByteUtil.putInt(data[2][i], chunkByte, p+8);
				
				i++;
			}
			
			rw.write(chunkByte, 0, bufferIndex * dataLengthByte);
		}
	}

	//quicksort on the first field, carrying the other two along
	private void quicksort(int[][] data, int lo, int hi)
	{
		int i = lo;
		int j = hi;
		// The middle element is the pivot, and the inner scans stop at elements equal to it, which
		// keeps i and j within the range.
		int id = data[0][(lo+hi)/2];
		int tmp;
		
		while(true)
		{
		    while(data[0][i] < id)
		    	i++;
		    	
		    while(data[0][j] > id) 
		    	j--;
		    
		    if(i<=j)
		    {
		    	// All three rows are swapped together so each record stays whole; records with
		    	// equal keys may end up in any order.
		    	tmp = data[0][i]; 
		    	data[0][i] = data[0][j];
		    	data[0][j] = tmp;

		    	tmp = data[1][i]; 
		    	data[1][i] = data[1][j];
		    	data[1][j] = tmp;

		    	tmp = data[2][i]; 
		    	data[2][i] = data[2][j];
		    	data[2][j] = tmp;
			    
			    i++; 
			    j--;
			}
			
			if(i > j) 
				break;
		}
		
		if(lo < j) 
			quicksort(data, lo, j);
		
		if(i < hi) 
			quicksort(data, i, hi);
	}
	
	private int scanIndex(RandomAccessFile rw, int totalNumberOfTraces) throws Exception
	{
		int i, m, p;
		int start, id;
		int nGather = 0;
		int nstep, istep;

		// Index entries follow directly after the last record.
		rw.seek(100L + (long)totalNumberOfTraces * dataLengthByte);
		
		m = 0;
		id = data[0][0];
		start = 0;
		
		// About one progress update per 1% of records.
		nstep = totalNumberOfTraces/100 + 1;
		istep = 0;
		
		for(i=0; i<totalNumberOfTraces; i++)
		{
			if(istep == nstep)
			{
				if(statusBar!=null)
					statusBar.setProgressValue((float)(1+i)/(float)totalNumberOfTraces);

				istep = 0;
			}
			
			istep ++;
			
			// A key change closes the previous run; e.g. sorted keys 5,5,7,7,7 give entries
			// (5,0,1) and (7,2,4) and a count of 2, with inclusive end positions.
			if(id != data[0][i])
			{
				//write previous shot id
				p = m*12;
				ByteUtil.putInt(id,    chunkByte, p + 0);
				ByteUtil.putInt(start, chunkByte, p + 4);	//start
				ByteUtil.putInt(i - 1, chunkByte, p + 8);	//end
				m++;
				
				// The buffer is flushed when full, so the index length is not limited by its size.
				if(m==max)
				{
					rw.write(chunkByte, 0, m*12);
					m=0;
				}
				
				nGather++;	
				
				id = data[0][i];
				start = i;	
			}	
		}

		//write last id
		p = m*12;
		ByteUtil.putInt(id,   chunkByte, p + 0);
		ByteUtil.putInt(start,                  chunkByte, p + 4);	//start
		ByteUtil.putInt(totalNumberOfTraces - 1, chunkByte, p + 8);	//end
		m++;
		
		rw.write(chunkByte, 0, m*12);
		
		nGather++;
		
		return nGather;
	}
	
	private void addAllGathers(RandomAccessFile rw, int totalNumberOfTraces,
		int nGather, int maxGather) throws Exception
	{
		int i, j, index;
		int p, id;
		byte[] outByte;
		
		// chunkByte holds only max entries, so it is enlarged to read the whole index at once.
		if(nGather > max)
			chunkByte = new byte[nGather * dataLengthByte];
		
		rw.seek(100L + (long)totalNumberOfTraces * dataLengthByte);
		// The whole index is read into memory first, because the padded index is written over the
		// same region and grows past the old entries.
		rw.read(chunkByte, 0, nGather * dataLengthByte);
		
		rw.seek(100L + (long)totalNumberOfTraces * dataLengthByte);
		
		outByte = new byte[dataLengthByte];
		
		index = 1;
		
		for(i=0; i<nGather; i++)
		{
			p = i * dataLengthByte;
			id = ByteUtil.getInt(chunkByte, p);
			
			// Entries arrive in ascending id order from the sort, and each missing id below the
			// current one gets an empty entry with start 0 and end -1. Example: ids 2 and 5 with
			// maxGather 6 yield ids 1 to 6, with 1, 3, 4 and 6 empty.
			if(index < id)
			{
				for(j=index; j<id; j++)
				{
					ByteUtil.putInt(j, outByte, 0);
					ByteUtil.putInt(0, outByte, 4);
					ByteUtil.putInt(-1, outByte, 8);
					
					rw.write(outByte, 0, dataLengthByte);
					
					index ++;
				}
			}
			
			rw.write(chunkByte, p, dataLengthByte);
			
			index++;
		}

		// Ids after the last present one, up to and including maxGather, are filled as empty
		// entries.
		for(i=index; i<=maxGather; i++)
		{
			ByteUtil.putInt(i, outByte, 0);
			ByteUtil.putInt(0, outByte, 4);
			ByteUtil.putInt(-1, outByte, 8);
			
			rw.write(outByte, 0, dataLengthByte);	
		}
	}
}
