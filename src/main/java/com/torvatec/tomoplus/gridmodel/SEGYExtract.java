/*
 * Exports a grid model as a SEG-Y file whose traces are velocity columns sampled on a regular x–z
 * grid. The constructor stores the output window and spacing, then calls init, which loads the
 * grid document and, when given, receiver positions from a text file (trace number and x) and a
 * binary file (trace number, x and y). Any read failure is held until writeFile. writeFile writes
 * a zeroed 3200-byte header and, for segyType 0, a binary header and one trace per output column.
 * Each trace's header position is interpolated between receivers, and its samples are grid
 * velocities.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segyheaderviewer.SEGYMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class SEGYExtract
{  
    private String outputFileName;
    /**
     * Only 0 is handled in writeFile: the sample interval then comes from the grid cell height,
     * and the binary and trace headers are written.
     */
    private int segyType = 0;
    private float timeInterval;
    private String gridName;
    private RandomAccessFile outputFile;
    private SEGYHeaderValues segyHeaderValues;
    private GridModelDoc doc;
    private int cScaler = 1;
    private int eScaler = 1;

    private float outputTop;
    private float outputBottom;
    private float minX;
    private float maxX;
    /**
     * Output spacing along x and in depth; getColumns and getRows derive the trace and sample
     * counts from these and the window bounds.
     */
    private float dx;
    private float dz;
    
    private String ttFile;
    private String tt3File;

    /**
     * Receiver trace numbers and x positions from ttFile, concatenated across all shots in file
     * order; ttx drives the column interpolation in writeFile.
     */
    private int[] ttTrace;
    private double[] ttx;
    /**
     * Read by the same index and weight found from ttx, so the two files are paired purely by
     * receiver order.
     */
    private int[] tt3Trace;
    private double[] tt3x;
    private double[] tt3y;
    private Exception initError;


    public SEGYExtract()
    {
        init();
    }

    public SEGYExtract(String gridName, String outputSegyName,
                            float outputTop, float outputBottom, 
                            float minX, float maxX, 
                            float outputTrace, float outputSampling,
                            String ttFile, String tt3File)
    {
        this.gridName = gridName;
        this.outputFileName = outputSegyName;
        this.outputTop = outputTop;
        this.outputBottom = outputBottom;
        this.minX = minX;
        this.maxX = maxX;
        this.dx = outputTrace;
        this.dz = outputSampling;
        this.ttFile = ttFile;
        this.tt3File = tt3File;
        // init must run after the fields are set, since it reads gridName and both file names.
        init();
    }

    public String getGridName()
    {
        return gridName;
    }

    /**
     * An exception while reading is kept and thrown by writeFile, so a grid or receiver file that
     * failed ends the export instead of writing traces without it.
     */
    public void init()
    {
        BufferedReader br = null;
        RandomAccessFile raf = null;
        try 
        {
            doc = new GridModelDoc(getGridName());
            
            // A null or blank name skips the file and leaves its arrays null; writeFile then uses
            // no receiver positions from it.
            if(ttFile != null && !ttFile.trim().equals(""))
            {
                // first pass: count the receivers in all shots
                br = new BufferedReader(new FileReader(ttFile));
                // Expected layout: a first line whose first token is the shot count, then per shot
                // a line with an id and a receiver count, one line not parsed, and one line per
                // receiver.
                String line = br.readLine();
                StringTokenizer stk = new StringTokenizer(line);
                int ns = Integer.parseInt(stk.nextToken());
                
                int count = 0;
                for(int i = 0; i < ns; i++)
                {
                    line = br.readLine();
                    stk = new StringTokenizer(line);
                    stk.nextToken();
                    int nr = Integer.parseInt(stk.nextToken());
                    
                    line = br.readLine();
                    for(int j = 0; j < nr; j++)
                    {
                        line = br.readLine();
                        count++;
                    }
                }
                br.close();
                
                // The first pass only counted lines, so the arrays are sized exactly to the total
                // number of receivers.
                ttTrace = new int[count];
                ttx = new double[count];
                
                // second pass: read receiver trace numbers and x positions
                br = new BufferedReader(new FileReader(ttFile));
                line = br.readLine();
                stk = new StringTokenizer(line);
                
                count = 0;
                for(int i = 0; i < ns; i++)
                {
                    line = br.readLine();
                    stk = new StringTokenizer(line);
                    // The shot id is parsed and discarded just to reach the receiver count token.
                    Integer.parseInt(stk.nextToken());
                    int nr = Integer.parseInt(stk.nextToken());
                    
                    line = br.readLine();
                    for(int j = 0; j < nr; j++)
                    {
                        line = br.readLine();
                        stk = new StringTokenizer(line);
                        
                        ttTrace[count] = Integer.parseInt(stk.nextToken());
                        ttx[count++] = Double.parseDouble(stk.nextToken());
                        
                        // The j > 0 guard limits the order check to receivers within one shot; a
                        // drop in x between shots is not reported.
                        if(j > 0 && ttx[count - 1] < ttx[count-2])
                        	System.out.println("tt rx not in increae =" + i + ", "+ j);
                    }
                }
            }
            
            if(tt3File != null && !tt3File.trim().equals(""))
            {
                raf = new RandomAccessFile(tt3File, "r");
                // Header is the shot count followed by an int that is not used. Each receiver
                // record is 28 bytes: int trace, double x, double y and two ints.
                int ns = raf.readInt();
                raf.readInt();
                
                // each shot: 8-byte id/count, 20-byte shot record, 28 bytes per receiver
                int count = 0;
                for(int i = 0; i < ns; i++)
                {
                	raf.readInt();
                	int nr = raf.readInt();
                	raf.skipBytes(20 + 28 * nr);
                	
                	count = count + nr;
                }
                tt3Trace = new int[count];
                tt3x = new double[count];
                tt3y = new double[count];
                
                // Returns to the first shot record, just past the two 4-byte header ints.
                raf.seek(8);
                count = 0;
                for(int i = 0; i < ns; i++)
                {
                	raf.readInt();
                	int nr = raf.readInt();                	
                	
                	raf.skipBytes(20);
                    for(int j = 0; j < nr; j++)
                    {
                        tt3Trace[count] = raf.readInt();
                        tt3x[count] = raf.readDouble();
                        tt3y[count++] = raf.readDouble();
                        raf.readInt();
                        raf.readInt();
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Arrays filled before the failure are kept but are never written out, because
            // writeFile throws this first.
            initError = e;
        }
        finally
        {
            Debug.closeQuietly(br);
            Debug.closeQuietly(raf);
        }
    }

    public void writeFile(StatusBar statusBar)
                   throws Exception
    {
        if(initError != null) throw initError;
        statusBar.setText("Extracting SEGY file ...");        

        String time = "*1000*1000";
        // tempDZ ends up as the interval in microseconds. Example for segyType 0: cell height 4
        // gives tempdz 0.004 and tempDZ 4000. Any cell height above 32.767 fails the signed
        // two-byte limit.
        float tempdz = timeInterval / 1000.0f;
        if(segyType == 0)
        {
            tempdz = this.getDz() / 1000;
            time = "*1000";
        }

        float tempDZ = tempdz * 1000 * 1000;
        if(tempDZ > 32767)
        {
            String msg = "\nSample Interval " + tempdz + time + " can't put in 2 bytes trace header";
            throw new Exception(msg);
        }
        
        outputFile = new RandomAccessFile(outputFileName, "rw");
        try
        {
        // Opening with "rw" keeps existing bytes, so truncating stops a longer older file from
        // leaving stale traces at the end.
        outputFile.setLength(0);

        // blank 3200-byte textual header
        for(int k = 0; k < 3200; k++)
        {
            statusBar.setProgressValue((1.0f + k)/3200.0f);
            outputFile.write(0); 	           	           
        }           
        
        if(segyType == 0)
        {
            segyHeaderValues = new SEGYHeaderValues(segyType, this.getColumns(),
                                                        this.getRows(), dx, dz, 
                                                        doc.getDistanceUnit().getValue(), 
                                                        minX, 
                                                        outputTop,
                                                        -1, cScaler, eScaler);
                                                        
            SEGYHeaderValues.Values[] globalValues = segyHeaderValues.getGlobalValues();
            // Each value is written big-endian, as 4 bytes for INT or 2 for SHORT; entries of any
            // other type are written as nothing.
            for(int k = 0; k < 27; k++)
            {
                statusBar.setProgressValue((1.0f + k)/27.0f);
                if(globalValues[k].type == SEGYMap.INT)
                    outputFile.writeInt(globalValues[k].intValue);
                else
                    if(globalValues[k].type == SEGYMap.SHORT)
                        outputFile.writeShort(globalValues[k].shortValue);
            }
                                                       
            for(int k = 0; k < 340; k++)
                outputFile.write(0);

            // sample format code 5 (IEEE float)
            outputFile.seek(3225);
            // Writes only the low byte of the two-byte big-endian field at offsets 3224–3225,
            // replacing whatever the global values placed there.
            outputFile.write(5);
            
            // Traces start at byte 3600 whatever length the binary header and padding produced.
            outputFile.seek(3600);

            int nn = this.getColumns()+1;

            for(int i = 1; i < nn; i++)
            {
            	statusBar.setProgressValue((1.0f + i)/nn);
                // Column i sits at minX + (i-1)*dx; with minX 0 and dx 10, trace 3 is at x = 20.
                float xx = i*dx - dx + minX;
                
                // locate the receiver interval containing xx and the interpolation weight
                float aa = 0.0f;
                int itrace1 = 0;
                if(ttx != null)
                {                    
                    // Left of the first receiver, the first interval is used with a negative
                    // weight, so positions are extrapolated.
                    if(xx < ttx[0])
                    {
                        itrace1 = 0;
                        aa = (float) (xx-ttx[0])/(float) (ttx[1] - ttx[0]);
                    }
                    else
                        if(xx > ttx[ttTrace.length-1])
                        {
                            // Right of the last receiver, the last interval is used with a weight
                            // above 1.
                            itrace1 = ttTrace.length-2;
                            aa = (float) (xx - ttx[ttTrace.length-2])/(float) (ttx[ttTrace.length-1]-ttx[ttTrace.length-2]);
                        }
                        else
                            for(int j = 0; j < ttTrace.length-1; j++)
                                if(xx >= ttx[j] && xx <= ttx[j+1])
                                {
                                    itrace1 = j;
                                    aa = (float) (xx-ttx[j])/(float) (ttx[j+1]-ttx[j]);
                                    break;
                                }                     
                }                        
               
                // Without tt3 data the header keeps the grid x and a y of 0. With it but no
                // ttFile, itrace1 and aa stay 0, so the first tt3 receiver's position is used for
                // every trace.
                double xx1 = xx;
                double yy1 = 0.0;
                if(tt3x != null)
                {
                    // Clamping keeps itrace1+1 inside the tt3 arrays when they hold fewer
                    // receivers than the text file.
                    if(itrace1>tt3x.length-2) itrace1 = tt3x.length - 2;
                    xx1 = tt3x[itrace1]*(1.0f - aa)+tt3x[itrace1+1]*aa;
                    yy1 = tt3y[itrace1]*(1.0f - aa)+tt3y[itrace1+1]*aa;
                }
                
                // The column number i is passed as the trace number, and the interpolated x and y
                // as the header coordinates.
                segyHeaderValues = new SEGYHeaderValues(segyType, this.getColumns(),
                                                this.getRows(), xx1, dz, 
                                                doc.getDistanceUnit().getValue(), yy1, 
                                                outputTop, 
                                                i, cScaler, eScaler);
                
                SEGYHeaderValues.Values[] traceValues = segyHeaderValues.getTraceValues();
                for(int j = 0; j < 101; j++)
                {
                    if(traceValues[j].type == SEGYMap.INT)
                        outputFile.writeInt(traceValues[j].intValue);
                    else
                        if(traceValues[j].type == SEGYMap.SHORT)
                            outputFile.writeShort(traceValues[j].shortValue);
                }

                for(int m = 0; m < this.getRows(); m++)
                {
                    
                    // Velocity is sampled at the grid column xx, not at the interpolated header x,
                    // at depth outputTop + m*dz.
                    float value = doc.getVelocity(xx, outputTop + m*dz);
                    outputFile.writeFloat(value);
                }
            }
        }
        statusBar.setProgressValue(0);
        statusBar.setText("");
        }
        finally
        {
            // Closes the file on success and on any write failure; an exception from the open
            // itself leaves nothing to close.
            outputFile.close();
        }
    }

    private int getColumns()
    {
        // Adding 1.5 before truncation includes both ends and rounds the count: minX 0, maxX 100,
        // dx 10 gives 11.5, so 11 traces.
        int cols =  (int) ((maxX - minX)/dx + 1.5f);
        return cols;
    }
    
    private int getRows()
    {
        int rows = (int) ((outputBottom - outputTop)/dz + 1.5f);
        return rows;
    }

    /**
     * Returns the grid cell height, not the output sample spacing dz; writeFile's sample-interval
     * check uses this value.
     */
    private float getDz()
    {
        return doc.getCellHeight();
    }
}
