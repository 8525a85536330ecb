/*
 * Reads a whitespace-separated text geometry file into a list of points, one per record. After the
 * header lines and the count line, it parses exactly that many record lines, taking the fifth
 * token as x and the seventh as z. An optional StatusListener gets progress fractions about every
 * hundredth record.
 */
package com.torvatec.segy;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.Point;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ShotReceiverReader {

	private StatusListener listener;

	public ShotReceiverReader(){
	}
	
	public ShotReceiverReader(StatusListener sl){
		this.listener = sl;
	}

	public List<Point> getShotReceiverGeometry(String fileName) throws Exception {
		
		ArrayList<Point> data = new ArrayList<Point>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
        // three header lines, then the line holding the record count
        String line = reader.readLine();
        line = reader.readLine();
        line = reader.readLine();
        line = reader.readLine();
        StringTokenizer stk = new StringTokenizer(line);
        // The first token is the record count; the second must parse as an integer, but its value
        // is discarded.
        int n = Integer.parseInt(stk.nextToken());
        Integer.parseInt(stk.nextToken());
        
        // Spaces updates so about 100 are sent, e.g. n=250 gives nStep=3; starting iStep at nStep
        // makes record 0 report.
        int nStep = n/100+1;
        int iStep = nStep;

		for (int i=0; i<n; i++) {

	    	if ( listener!=null && (iStep==nStep) ){
	    		listener.statusUpdate( (float)(i+1)/(float)n, null);
	    		iStep = 0;
	        }
	        iStep++;

            // If the file has fewer than n records, readLine returns null and the tokenizer
            // throws.
            line = reader.readLine();
            stk = new StringTokenizer(line);
            stk.nextToken();
            stk.nextToken();
            stk.nextToken();
            stk.nextToken();
            float x = Float.parseFloat(stk.nextToken());
            stk.nextToken();
            float z = Float.parseFloat(stk.nextToken());
            Point p = new Point (x,z);
            data.add(p);
		}

        } finally {
            reader.close();
        }
		
		return data;

	}

}
