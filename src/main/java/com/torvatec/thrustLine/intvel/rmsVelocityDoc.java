/*
 * Reads a grid of RMS velocities from a text file whose header gives nx, nz, dx, dz, x origin, z
 * origin and iunit, followed by nz rows of nx values each, stores it column-major in
 * velocity[ix][iz], and writes it back in the same layout. loadRMS has to succeed before any other
 * method is used, because those methods read velocity, nx, nz, dz and zMin. After a load it can
 * read a strand file through LayerModelDoc to build topoLine, which getTopoIndex turns into sample
 * indices. getINT and getINT2 convert each trace from RMS velocity in time to interval velocity on
 * an even depth grid, and getINT2 does this at strand times read by StrandLines. Progress is
 * reported to the single registered Listener.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.torvatec.thrustLine.rmsvel.LayerModelDoc;
import com.torvatec.util.Point;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class rmsVelocityDoc
{
    public String rmsName;
    /**
     * Indexed [ix][iz] with shape nx by nz, and set to null by dispose or by a failed load.
     */
    public float velocity[][];
    /**
     * Row 0 holds trace indices 0..nx and row 1 holds the matching times; only loadTopoLine fills
     * it, so it is null until a valid strand model has loaded.
     */
    public double[][] topoLine;   // x - distance, z - time, for top layer
    public float topoLineVelocity; // velocity of top layer
    public float xMin, xMax;
    public float zMin, zMax;
    public float dx, dz;
    /**
     * iunit is only carried through: it is read from the header, a zero is replaced by 1, and it
     * is written back by the save task.
     */
    public int nx, nz, iunit;
    public float traceInterval;
    public float traceMinX;
    public float minVelocity, maxVelocity; // min/max velocity
    public float minColorVelocity, maxColorVelocity;

    /**
     * Only one listener is kept, and AddListener replaces any earlier one.
     */
    private Listener listener;

    public void AddListener(Listener listener)
    {
        this.listener=listener;
    }

    public void dispose()
    {
        // Only the grid is released; header fields and topoLine keep their values.
        velocity=null;
    }

    public boolean loadRMS(String fileName, java.awt.Frame frame)
    {
        if(fileName==null) return false;
        java.io.File file=new java.io.File(fileName);
        // These checks fail before rmsName or any header field is changed.
        if(!file.exists() || !file.canRead() || file.isDirectory()) {
            JOptionPane.showMessageDialog(frame, "Error: Wrong File "+fileName,
                                                "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        rmsName=fileName;
        if(listener!=null) listener.statusUpdate(0, " Wait, Loading Data");
        java.io.BufferedReader reader=null;
        try {
            reader=new java.io.BufferedReader(new java.io.FileReader(file));
            String line=null, stringValue=null;
            java.util.StringTokenizer tokenizer=null;

            // An empty file or a header with fewer than seven tokens throws inside the try and is
            // reported like any other load failure.
            line=reader.readLine();
            tokenizer=new java.util.StringTokenizer(line);
            float f1, f2, f3;
            nx=Integer.parseInt(tokenizer.nextToken());
            nz=Integer.parseInt(tokenizer.nextToken());
            f1=Float.parseFloat(tokenizer.nextToken()); // dx
            f2=Float.parseFloat(tokenizer.nextToken()); // dz
            f3=Float.parseFloat(tokenizer.nextToken()); // xmin
            zMin=Float.parseFloat(tokenizer.nextToken());
            iunit=Integer.parseInt(tokenizer.nextToken());
            
            if(iunit==0) iunit=1;

            traceInterval=f1; dz=f2;
            traceMinX=f3;
            dx=traceInterval;
            // xMax lies one interval past the last trace, e.g. nx=100, dx=12.5, xmin=0 gives 1250
            // while the last trace sits at 1237.5.
            xMin=traceMinX; xMax=traceMinX+traceInterval*nx;
            zMax=zMin+dz*nz;

            velocity=new float[nx][nz];
            minVelocity=Float.POSITIVE_INFINITY;
            maxVelocity=Float.NEGATIVE_INFINITY;
            float v; int ix;

            // Each row iz has to supply exactly nx values, broken across lines in any way, and the
            // next row starts on a fresh line; too many tokens on a row's last line overflow ix
            // and fail the load.
            for(int iz=0; iz<nz; iz++) {
                if(listener!=null) listener.statusUpdate((iz+1)/(float)nz);
                ix=0;
                while(ix<nx) {
                    line=reader.readLine();
                    tokenizer=new java.util.StringTokenizer(line);

                    while(tokenizer.hasMoreTokens()) {
                        v=Float.parseFloat(tokenizer.nextToken());
                        velocity[ix++][iz]=v;
                        if(minVelocity>v) minVelocity=v;
                        if(maxVelocity<v) maxVelocity=v;
                    }
                }
            }
            reader.close();
        } catch(Exception e) {
            // On failure velocity and rmsName are cleared, but nx, nz and the other header fields
            // keep whatever was already parsed.
            if(reader!=null) try { reader.close(); } catch(java.io.IOException ce) {}
            velocity=null;
            rmsName=null;
            JOptionPane.showMessageDialog(frame, "Error: To Load RSM Velocity\n"+e.toString(),
                                                "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minColorVelocity=minVelocity;
        maxColorVelocity=maxVelocity;
        // The topo model is optional, and loading continues with topoLine unchanged when no strand
        // file name is returned.
        String strandsName=FileNameManager.getLastProcessBaseFileName("_rmsvel_strand", ".line");
        if(strandsName!=null) loadTopoLine(strandsName);
        if(listener!=null) listener.statusUpdate(0, " Finished");
        return true;
    }
    
    public void saveRMS(java.awt.Frame frame, String filename)
    {
        // run() is called directly, so the save, including its 100 ms sleep, runs on the caller's
        // thread and returns only when it is done.
        new SaveTask(frame,filename).run();
    }
    
    class SaveTask extends Thread
    {
        java.awt.Frame frame;
        String filename;
        
        public SaveTask(java.awt.Frame frame, String filename)
        {
            super();
            this.frame=frame;
            this.filename=filename;
        }

        public void run()
        {
            if(listener!=null) listener.statusUpdate(0, " Wait, Saving Data ...");

            java.io.FileOutputStream fout = null;
            try {
                sleep(100);
                fout = new java.io.FileOutputStream(filename);
                java.io.PrintWriter pout = new java.io.PrintWriter(fout);
                // The header order matches what loadRMS parses: nx, nz, dx, dz, xmin, zmin, iunit.
                pout.println ( nx+"  "+nz+"  "+traceInterval+"  "+dz+"  "+traceMinX+"  "+zMin+"  "+iunit);
                int k;
                for (int iz=0; iz<nz; iz++)
                {
                    if(listener!=null) listener.statusUpdate((iz+1)/(float)nz);
                    k=0;
                    for (int ix=0; ix<nx; ix++)
                    {
                        pout.print ( "  "+velocity[ix][iz] );
                        k++;
                        // Values are written six per line, and a partial line is closed after each
                        // row, so every iz row starts on its own line as loadRMS expects; nx=14
                        // gives lines of 6, 6 and 2.
                        if(k==6)
                        {
                            k=0;
                            pout.println ( " " );
                        }
                    }
                    if(k>0) pout.println(" ");
                }
                pout.flush();
                // PrintWriter does not throw on write errors, so checkError is the only way a
                // failed write reaches the catch block.
                if(pout.checkError()) throw new java.io.IOException("Error writing "+filename);
                pout.close(); fout.close();
                if(listener!=null) listener.statusUpdate(0, " Finished");
            } catch (Exception e) {
                if(fout!=null) try { fout.close(); } catch(java.io.IOException ce) {}
                javax.swing.JOptionPane.showMessageDialog(frame, "Error: To Save Velocity Model\n"+e,
                                                    "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////
    public void loadTopoLine(String fileName)
    {
        LayerModelDoc strandDoc = new LayerModelDoc();
        strandDoc.loadStrands(null, fileName);
        
        int nLine = strandDoc.getLayerCount();
        // at least 2 line: topo and one more
        if ( nLine < 2 ) return;
        
        // the top two lines must have the same velocity
        float velocity1 = strandDoc.getVelocity(0);
        float velocity2 = strandDoc.getVelocity(1);
        
        // The topo layer and the one beneath it count as one model only when their velocities
        // agree within 0.1.
        if ( Math.abs(velocity1 - velocity2) > 0.1f ) // they are different
        {
            return;
        }
        
        // this is a valid model
        int i;
        topoLine = new double[2][];
        topoLine[0] = new double[nx+1];
        topoLine[1] = new double[nx+1];
        
        // Layer 1's view points are sampled by trace index 0..nx-1, so that layer needs at least
        // nx view points.
        com.torvatec.thrustLine.rmsvel.Line line = strandDoc.getLayer(1);
        topoLineVelocity = velocity2;
        
        for ( i=0; i<nx; i++)
        {
            Point p = line.getViewPoint(i);
            topoLine[0][i] = i;
            topoLine[1][i] = p.y;
        }
        // The extra point at index nx repeats the last time, so the line reaches one trace past
        // the grid.
        topoLine[0][nx] = nx;
        topoLine[1][nx] = topoLine[1][nx-1];
        
        strandDoc.dispose();
    }
    
    public int[][] getTopoIndex(  float dixDZ )
    {
        int i;
        int[][] index = new int[2][nx];
        for ( i=0; i<nx; i++)
        {
            // Row 0 divides the topo time by dz without subtracting zMin, e.g. 0.2/0.004 = 50; row
            // 1 is the depth t*v/2 in dixDZ steps, e.g. 0.2*2000/2/10 = 20.
            index[0][i] = (int)Math.round(topoLine[1][i]/dz) ;
            index[1][i] = (int)Math.round(topoLine[1][i]*topoLineVelocity/dixDZ/2.0);
        }
        return index;
    }

    public float getVelocity(float x, float z)    // for InfoPanel
    {
        // Truncation picks the cell at or before the point, and out-of-range indices are clamped,
        // so points off the grid return edge values.
        int ix=(int)((x-xMin)/dx);
        int iz=(int)((z-zMin)/dz);
        if(ix<0) ix=0;
        else if(ix>=nx) ix=nx-1;
        if(iz<0) iz=0;
        else if(iz>=nz) iz=nz-1;
        return velocity[ix][iz];
    }

    public float[][] getINT(float dz0, int nz0, float topoT, float reVel,
                            float vmin, float vmax)
    { // dz0 in depth (not in time)     
        if(listener!=null) listener.statusUpdate(0, " Wait, RMS Velocity -> Interval Velocity");
        float rms[]=new float[nz];
        float vint[]=new float[nz0];
        float intVelocity[][]=new float[nx][nz0];
        for(int ix=0; ix<nx; ix++) {
            if(listener!=null) listener.statusUpdate((ix+1)/(float)nx);
            for(int iz=0; iz<nz; iz++) rms[iz]=velocity[ix][iz];
            // Each trace is converted on its own; the rms and vint buffers are reused and copied
            // out after each call.
            t2z_vrms2int2(rms, nz, dz, vint, nz0, dz0, vmin, vmax, topoT, reVel);
            
            for(int iz0=0; iz0<nz0; iz0++) intVelocity[ix][iz0]=vint[iz0];
        }
        if(listener!=null) listener.statusUpdate(0, " Finished");
        return intVelocity;
    }

    public float[][] getINT2(float dz0, int nz0, float tao, float reVel,
                                String strandName) throws Exception
    {
        if(listener!=null) listener.statusUpdate(0, " Wait, RMS Velocity -> Interval Velocity");
        if ( strandName==null ) throw new Exception( "Can not find strand file : "+strandName);
        java.io.File file = new java.io.File(strandName);
        if ( !file.exists() ) throw new Exception( "Can not find strand file : "+strandName);
        
        StrandLines strands = new StrandLines(strandName);
        
        
        float rms[]=new float[nz];
        float vint[]=new float[nz];
        float[] t = new float[nz];
        float[] depth = new float[nz];
        
        // These are the times of the RMS samples, starting at zMin.
        for ( int iz=0; iz<nz; iz++) t[iz] = zMin+dz*iz;
        
        float intVelocity[][]=new float[nx][nz0];
        for(int ix=0; ix<nx; ix++) {
            if(listener!=null) listener.statusUpdate((ix+1)/(float)nx);
            for(int iz=0; iz<nz; iz++) rms[iz]=velocity[ix][iz];
            
            // t, time for strands in this ix position.
            float[] lt = strands.getTimesAt(ix);
            
            // convert to interval velocities
            convert2(rms, vint, t, nz, tao, reVel, lt);

            
            // convert interval velocities to depth
            float t1, z1, t2, z2;
            // Two-way time integration: each step adds vint*dt/2 and the first sample sits at
            // depth 0; vint=2000 over dt=0.004 adds 4 depth units.
            t1 = zMin; z1 = 0;
            for ( int iz=0; iz<nz; iz++ )
            {
                t2 = t[iz];
                z2 = z1 + vint[iz]*(t2-t1)*0.5f;
                depth[iz] = z2;
                t1 = t2; z1 = z2;
            }
            
            // interpolate from interval velocities on depth to
            //  interval velocities on equal depth increments
            int iz;
            float z;
            for ( int iz0=0; iz0<nz0; iz0++ )
            {
                z = 0 + dz0*iz0;
                // Depths above the first sample or below the last take the end velocities, and
                // depths in between are interpolated linearly between the bracketing samples.
                if ( z < depth[0] )
                {
                    intVelocity[ix][iz0] = vint[0];
                } else
                if ( z > depth[nz-1] )
                {
                    intVelocity[ix][iz0] = vint[nz-1];
                } else
                {
                    for ( iz=0; iz<nz-1; iz++ )
                    {
                        if ( z >= depth[iz] && z <= depth[iz+1] )
                        {
                            // E.g. depth[iz]=100, depth[iz+1]=120, vint 2000 and 2400, z=105 gives
                            // 2000+5*400/20 = 2100.
                            intVelocity[ix][iz0] = vint[iz] + (z-depth[iz])*(vint[iz+1]-vint[iz])
                                                            /(depth[iz+1]-depth[iz]);
                            break;
                        }
                    }
                }
            }
        }
        if(listener!=null) listener.statusUpdate(0, " Finished");
        return intVelocity;
    }

    /**
     * Applies Dix differencing with times measured from tao: samples before tao get reVel, the
     * sample at tao keeps its RMS value, and each later sample gets sqrt((tn*rn^2 -
     * tk*rk^2)/(tn-tk)).
     */
    private void convert(float[] rms, float[] vint, float[] t, int np, float tao, float reVel)
    {
        
        int i, k;
        int itao=0;
        // When tao is above t[0] but no sample reaches tao, itao stays 0 and the conversion starts
        // at the first sample.
        if (tao>t[0])
        {
            for (i=0; i<np; i++)
            {
                if ( t[i] >= tao)
                {
                    itao = i;
                    break;
                }
            }
        }
        
        for (i=0; i<itao; i++)
        {
            vint[i] = reVel;
        }

        vint[itao] = rms[itao];
            
        for (int n=itao+1; n<np; n++)
        {
            k = n-1;
            final double tn = t[n] - tao;
            final double tk = t[k] - tao;
            final double rn = rms[n];
            final double rk = rms[k];
            // E.g. tk=1, rk=2000, tn=2, rn=2100 gives 8.82e6-4e6 = 4.82e6, so vint is about 2195;
            // a non-positive value repeats the previous velocity.
            final double temp = tn*rn*rn - tk*rk*rk;
            if (temp <= 0.0)
            {
                vint[n] = vint[n-1];
            }
            else
            {
                vint[n] = (float)Math.sqrt(temp/(tn-tk));
            }
        }
    }
    
    private void convert2(float[] rms, float[] vint, float[] t, int np, float tao, float reVel,
                                                float[] lt)
    {
        // RMS is resampled at the strand times, converted at that coarser level, and the strand
        // velocities are then spread back to every sample time.
        int lnp = lt.length;
        float[] lrms = new float[lnp];
        float[] lvint = new float[lnp];
        
        int i,j, idx;
        for (i=0; i<lnp; i++)
        {
            // interp clamps outside the sample range, so strand times beyond the trace take its
            // first or last RMS value.
            lrms[i] = interp(t, rms, lt[i]);
        }
        convert(lrms, lvint, lt, lnp, tao, reVel);
        // now we have to interpolate to all the points x: t[i] --> vint[i]
        //      lt[j] --> lvint[j]
        for (i=0; i<np; i++)
        {
            if ( t[i] < tao )
                vint[i] = reVel;
            else
            {
                // When no interval matches because the sample lies below the last strand, idx ends
                // at lnp-2 and the sample takes lvint[lnp-1]; with lt={0.5,1.0,1.5}, t=1.2 and
                // t=2.0 both take lvint[2], and t=0.3 takes lvint[0].
                idx = 0;
                // t[i] belongs to which interval (lt[j],lt[j+1]) ?
                //  index: j+1
                for (j=0; j<lnp-1; j++)
                {
                    idx = j;
                    if ( t[i]>lt[j] && t[i]<=lt[j+1] )
                    {
                        break;
                    }
                }
                if ( t[i]<=lt[0] ) idx = -1;
                // A sample in (lt[j], lt[j+1]] takes the interval velocity ending at strand j+1.
                // With a single strand, samples below it keep that strand's velocity.
                vint[i] = lvint[Math.min(idx+1, lnp-1)];
            }
        }
    }

    /**
     * get value y for a given x, from scattered points (x,y)
     * @param lx x values
     * @param lt y values
     * @param x given x value
     * @return interpolated y
     */
    private float interp(float[] lx, float[] lt, float x)
    {
        // lx must be ascending; with lx={0,10}, lt={1,3} and x=2.5, a=0.25 gives 1.5.
        int np = lx.length;
        if ( x<= lx[0]) return lt[0];
        if ( x>= lx[np-1]) return lt[np-1];
        
        int i, idx;
        idx = 0;
        for (i=0; i<np-1; i++)
        {
            if ( x>=lx[i] && x<=lx[i+1] )
            {
                idx = i;
                break;
            }
        }
        
        
        float a = (x-lx[idx])/(lx[idx+1]-lx[idx]);
        return (1.f-a)*lt[idx] + a*lt[idx+1];
    }
    
    /**
     * Sample times here count from zero (it*dt), not from zMin; squared interval velocities are
     * clipped to [vmin^2, vmax^2], and each layer's thickness is accumulated and used to fill
     * depth cells.
     */
    private void t2z_vrms2int2(float[] vrms,int nt,float dt,
            float[] vint,int nz,float dz,
            float vmin,float vmax, float topoT, float reVel)
    {
        float rdt=1.f/dt;
        float rdz=1.f/dz;


        double ddt = dt;
        double vmin2 = (double)vmin*(double)vmin;
        double vmax2 = (double)vmax*(double)vmax;
        final int nz1=nz-1;

        // A topo time past the trace or before zero fills the whole output with the last or first
        // RMS value.
        int itopoT =(int)(topoT*rdt);
        if ( itopoT>=nt )
        {
            for(int iz=0; iz<nz; iz++) vint[iz]=vrms[nt-1];
            return;
        }else
        if ( itopoT<0 )
        {
            for(int iz=0; iz<nz; iz++) vint[iz]=vrms[0];
            return;
        }
        
        double t1=topoT, t2;
        double v1=vrms[itopoT], v2;
        double v2t1=v1*v1*t1, v2t2;
        
        int it1=itopoT;
        float ddz, z1, z2;
        int iz1, iz2;
        
        // for top of water areas
        z1=(float)(0.5*t1*reVel);
        iz1=(int)(z1*rdz);
        for(int iz=0; iz<=Math.min(iz1, nz1); iz++) vint[iz]=reVel;

        double a;
        for(int it=itopoT+1; it<nt; it++) {
            t2=it*ddt; // time at grid-pointer
            v2=vrms[it];
            v2t2=v2*v2*t2;
            
            // This is the squared Dix interval velocity between the last accepted sample and this
            // one.
            a=(v2t2-v2t1)/(t2-t1);
            if(a<vmin2) v2=vmin;
            else if(a>vmax2) v2=vmax;
            else v2=Math.sqrt(a);
            ddz=0.5f*(float)((t2-t1)*v2);
            // A layer thinner than one cell is skipped without moving t1, so the next sample
            // differences over the longer span and thin layers merge.
            if(ddz<dz) continue; // dropped
            
            z2=z1+ddz;
            // z2 is rounded to the nearest cell, and cells iz1+1..iz2 take this layer's velocity.
            iz2=(int)(z2*rdz+0.5f);
            for(int iz=iz1+1; iz<=Math.min(iz2, nz1); iz++) vint[iz]=(float)v2;
            
            t1=t2;
            v1=v2;
            v2t1=v2t2;
            z1=z2;
            iz1=iz2;
        }
        // Cells below the last accepted layer keep its velocity, or the RMS value at the topo time
        // if no layer was accepted.
        for(int iz=iz1+1; iz<nz; iz++) vint[iz]=(float)v1;
    }
    
    
    //////////////////////////////////////////////
    private class StrandLines
    {
        private int nLines;
        private float[][] lx;
        private float[][] lt;
        
        StrandLines(String fileName) throws Exception
        {
            java.io.FileReader fr = new java.io.FileReader(fileName);
            java.io.BufferedReader br = new java.io.BufferedReader(fr);
            try {
            
            // Format: the first line gives a skipped token and the strand count; each strand has a
            // label line, a node header with its count, that many "x t" lines, and a view header
            // whose lines are skipped.
            String line = br.readLine();
            StringTokenizer stk = new StringTokenizer(line);
            stk.nextToken();
            nLines = Integer.parseInt(stk.nextToken());
            
            lx = new float[nLines][];
            lt = new float[nLines][];
            
            int viewPoints,nPoints;
            for ( int i=0; i<nLines; i++ ) // skip each view
            {
                line = br.readLine(); // label
                line = br.readLine(); // strand node
                stk = new StringTokenizer(line);
                stk.nextToken();
                nPoints = Integer.parseInt(stk.nextToken());
                lx[i] = new float[nPoints];
                lt[i] = new float[nPoints];
                for ( int j=0; j<nPoints; j++ ) 
                {
                    line=br.readLine();
                    stk = new StringTokenizer(line);
                    lx[i][j] = Float.parseFloat(stk.nextToken());
                    lt[i][j] = Float.parseFloat(stk.nextToken());
                }
                
                line = br.readLine(); // view node
                stk = new StringTokenizer(line);
                stk.nextToken();
                viewPoints = Integer.parseInt(stk.nextToken());
                for ( int j=0; j<viewPoints; j++ ) line = br.readLine();
            }
            
            } finally {
            br.close();
            fr.close();
            }
        }
        
        int getNumLines()
        {
            return nLines;
        }
        
        /**
         * Returns one time per strand, interpolated at x and clamped to each strand's end times.
         */
        float[] getTimesAt(float x)
        {
            float[] t = new float[nLines];
            float[] xx, tt;
            
            for ( int i=0; i<nLines; i++ )
            {
                xx = lx[i];
                tt = lt[i];
                t[i] = interp(xx, tt, x);
            }
            return t;
        }

        /**
         * get value y for a given x, from scattered points (x,y)
         * @param lx x values
         * @param lt y values
         * @param x given x value
         * @return interpolated y
         */
        private float interp(float[] lx, float[] lt, float x)
        {
            int np = lx.length;
            if ( x<= lx[0]) return lt[0];
            if ( x>= lx[np-1]) return lt[np-1];

            int i, idx;
            idx = 0;
            for (i=0; i<np-1; i++)
            {
                if ( x>=lx[i] && x<=lx[i+1] )
                {
                    idx = i;
                    break;
                }
            }


            float a = (x-lx[idx])/(lx[idx+1]-lx[idx]);
            return (1.f-a)*lt[idx] + a*lt[idx+1];
        }
    }
    
    //////////////////////////////////////////////
    
    public interface Listener
    {
        /**
         * Percentages are fractions from 0 to 1, and the message form is sent with 0 at the start
         * and end of each task.
         */
        public void statusUpdate(float percentage);
        public void statusUpdate(float percentage, String message);
    }
}
