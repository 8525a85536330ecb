/*
 * Loads shot and receiver y values from a text file and answers lookups by id. The first line
 * holds the shot count; each shot line gives id, receiver count, an ignored token and y, followed
 * by that many receiver lines of id, an ignored token and y. Lookups scan linearly, take the first
 * matching id and return 0 when nothing matches.
 */
package com.torvatec.tomoplus.timepicker;

import java.io.RandomAccessFile;
import java.util.StringTokenizer;

class All3Dtt
{
	private int ns = 0;
	private int [] sid;
	private float [] sy;
	private int [][] rid;
	private float [][] ry;
	public All3Dtt(String fileName) throws Exception
	{
		RandomAccessFile raf = new RandomAccessFile(fileName,"r");		
		try
		{
		String line = raf.readLine();
		StringTokenizer stk = new StringTokenizer(line);
		ns = Integer.parseInt(stk.nextToken());
		sid = new int[ns];
		sy  = new float[ns];
		rid = new int[ns][];
		ry  = new float[ns][];
		for(int is=0; is<ns; is++)
		{
			line = raf.readLine();
			stk = new StringTokenizer(line);
			sid[is]=Integer.parseInt(stk.nextToken());
			int nr=Integer.parseInt(stk.nextToken());	
			stk.nextToken();
			sy[is]=Float.parseFloat(stk.nextToken());
			
			rid[is]=new int[nr];
			ry[is]=new float[nr];
			for(int j=0; j<nr; j++)
			{
				line = raf.readLine();
				stk = new StringTokenizer(line);
				rid[is][j]=Integer.parseInt(stk.nextToken());
				stk.nextToken();
				ry[is][j] = Float.parseFloat(stk.nextToken());
			}		
		}
		}
		finally
		{
			// The file is closed even when parsing fails, for example on a missing line or token.
			raf.close();
		}
	}
	float getShotY(int s)
	{
		float v=0;
		for(int i=0; i<ns; i++)
		{
			if(s==sid[i])
			{
				return sy[i];
			}		
		}
		return v;
	}
	float getReceiverY(int s, int r)
	{
		float v=0;
		
		for(int i=0; i<ns; i++)
		{
			if(s==sid[i])
			{
				int nr=rid[i].length;
				for(int j=0; j<nr; j++)
				{
					if(r==rid[i][j])
					 {
						return ry[i][j];
					 }
				}
			}
		}
		return v;
	}
}
