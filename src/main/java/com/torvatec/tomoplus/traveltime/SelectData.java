/*
 * Copies a traveltime file while keeping only shots and receivers whose x and z coordinates fall
 * inside a given box. datsub first reads every shot block into parallel arrays, marking rejected
 * shots and receivers with -1. It then opens the output file and writes only the entries that are
 * not marked. A caller uses run, which reports through its return value whether the input ended
 * early; the same condition is described by getErrorMessage. Progress goes to the optional
 * StatusBar, with the first half of the bar for reading and the second half for writing.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Reads seismic tomo traveltime format (.tt) file, 
 * and squeezes shots and receivers outside the specified range.
 */ 
public  class SelectData 
{
    // The StatusBar used to report progress.
    private StatusBar progressBar;

    /**
     * Stays empty unless datsub finds a line missing, and run's return value depends on that; it
     * is never reset, so a reused instance keeps an earlier failure.
     */
    private String message="";

    public SelectData(StatusBar progress)
	{
		this.progressBar = progress;
	}
	
	public String getErrorMessage()
	{
		return message;
	}
		
	/**
	 * Returns 0 on success and 1 when the input ended early; number-format, token and I/O failures
	 * are not caught here and reach the caller as exceptions.
	 */
	public int run(String inputFileName,	float xmin, 
			float xmax, float zmin, float zmax,
			String OutputFileName) throws IOException 
	{
		datsub(inputFileName, xmin,xmax,zmin,zmax,OutputFileName);
		// a non-empty message means the input could not be read completely
		return message.length() == 0 ? 0 : 1;
	}


    public void setProgress(int iteration, int total, String message)
    {
        if(progressBar != null)
        {
            if ( message != null)
                progressBar.setText(message);
            if ( iteration < total )
                progressBar.setProgressValue(1.0f*iteration/total);
            else
            {
                progressBar.setProgressValue(0);
                progressBar.setText("");
            }

        }
    }

    public void iterationComplete(int is, int ns)
    {
        if (progressBar != null)
        {
            // Normalize the progress to the range 0 to 1.0.
            float totalProgress = ns;

            progressBar.setProgressValue(is/totalProgress);
        }

    }

    /**
     * Reads a header "ns iunit", then, for each shot, an "id count" line, an "sx sz" line and
     * count lines of "id x z time".
     */
    private void datsub(String inputFileName, 
			float xmin, float xmax, float zmin, float zmax, 
			String OutputFileName) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(inputFileName));
		try {
		String line = reader.readLine();
		if (line == null) {
			message = "Input file not valid traveltime file";
			return;
		}
		StringTokenizer st = new StringTokenizer(line);
		int ns      = Integer.parseInt(st.nextToken().trim());
		// iunit is not checked; it is copied unchanged into the output header.
		int iunit   = Integer.parseInt(st.nextToken().trim());
		//reads all shot/receiver data from input file
		int []isid   =  new int[ns];
		int []nr     =  new int[ns];
		int [][]irid     =  new int[ns][];
		float []sx       =  new float[ns];
		float []sz       =  new float[ns];
		float [][]rx       =  new float[ns][];
		float [][]rz       =  new float[ns][];
		float [][]dat      =  new float[ns][];
		// nns drops by one for each rejected shot, so the count written to the output header
		// matches the number of shot blocks that are written.
		int nns = ns; // # of shots after subset ;
		int []nrr      =  new int[ns];// # of receivers after subset for each shot;
		for (int is =0 ; is < ns ;is++) {
			line = reader.readLine();
			if (line == null) {
				message = "Input file not valid traveltime file";
				return;
			}			
			st = new StringTokenizer(line);
			isid[is] = Integer.parseInt(st.nextToken().trim());;
			nr[is] = Integer.parseInt(st.nextToken().trim());;
			line = reader.readLine();
			if (line == null) {
				message = "Input file not valid traveltime file";
				return;
			}
			st = new StringTokenizer(line);
			sx[is] = Float.parseFloat(st.nextToken().trim());;
			sz[is] = Float.parseFloat(st.nextToken().trim());;
			rx[is] = new float[nr[is]];
			rz[is] = new float[nr[is]];
			dat[is] = new float[nr[is]];
			irid[is] = new int[nr[is]];
			// A shot's receivers are read before its source position is tested, because the file
			// is sequential and a rejected shot's lines still have to be consumed.
			for( int ir = 0 ; ir < nr[is] ; ir++) {
				line = reader.readLine();
				if (line == null) {
					message = "Input file not valid traveltime file";
					return;
				}
				st = new StringTokenizer(line);
				irid[is][ir]  = Integer.parseInt(st.nextToken().trim());;
				rx[is][ir] = Float.parseFloat(st.nextToken().trim());;
				rz[is][ir] = Float.parseFloat(st.nextToken().trim());;
				dat[is][ir]= Float.parseFloat(st.nextToken().trim());;
			}
			// The bounds are inclusive: with xmin 0 and xmax 100, a shot at x=100 is kept and a
			// shot at x=100.5 is rejected.
			if (sx[is] < xmin || sx[is] > xmax || sz[is] < zmin || sz[is] > zmax){
				isid[is] = -1;
				nns--;
				// Skipping here leaves nrr at 0 and leaves its receivers unmarked; the write loop
				// never reaches them because the shot itself is skipped.
				continue;
			}
			int  nnr = nr[is];
			// Reading uses steps 0 to ns-1 out of 2*ns and writing uses ns to 2*ns-1, so with ns=4
			// shot 2 shows 0.25 while reading and 0.75 while writing; the reset branch for
			// iteration >= total is never reached.
			setProgress(is,ns+ns," Processing");
			for (  int ir = 0 ; ir < nr[is] ; ir++) {
				if (rx[is][ir] < xmin || rx[is][ir] > xmax ||
						rz[is][ir] < zmin || rz[is][ir] > zmax) {
					irid[is][ir] = -1;
					nnr--;
				}
			}
			nrr[is] = nnr;
			// A shot whose receivers all fall outside is dropped too, e.g. nr=3 with all three
			// outside gives nnr=0.
			if(nnr <= 0){
				isid[is] = -1;
				nns--;
			}		
		}

		//  writes the new file into outputfile
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(OutputFileName)));
		// The output file is only opened after all input has been parsed, so an input that ends
		// early returns before any output file is created.
		writer.println(nns+" "+iunit);
		for (int is = 0; is < ns ; is++) {
			setProgress(is+ns,ns+ns," Processing");
			// Any id not above zero is skipped, which is how the -1 markers set above remove shots
			// and receivers.
			if (isid[is] <= 0 ) continue;
			writer.println(isid[is]+" "+nrr[is]);
			writer.println(sx[is]+" "+sz[is]);
			for ( int ir = 0 ;ir < nr[is] ;ir++) {
				if ( irid[is][ir] <= 0 ) continue;
				writer.println(irid[is][ir] +" "+ rx[is][ir]+" "+rz[is][ir]+" "+dat[is][ir]);
			}
		}
		writer.flush();
		writer.close();
		} finally {
			// The reader is closed on every path, including the early returns and exceptions from
			// parsing.
			reader.close();
		}

	}

}
