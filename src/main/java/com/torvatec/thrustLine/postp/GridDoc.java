/*
 * Loads a two-dimensional velocity model from a text file and answers lookups on it. loadData
 * reads a header line with the grid counts, spacing, origin and unit code. It then reads nz rows
 * of nx values each, which may wrap over several text lines, and stores them as grid[ix][iz].
 * While loading it reports progress to the optional Listener and tracks the minimum and maximum
 * over values above the air velocity. The lookup methods map coordinates to cells by truncation
 * and clamp to the edge cells, so they need a successful loadData first.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class GridDoc {

    /**
     * Receives loading progress as a fraction from 0 to 1; the two-argument form also carries a
     * status text and is sent with 0 when loading starts and when it succeeds.
     */
    public interface Listener {

        public void statusUpdate( float progress );
        
        public void statusUpdate( float progress, String message );
        
    }

    /**
     * Model grid size Nx & Nz
     */
    private int nx, nz;
    
    /**
     * Model grid spacing dX & dZ
     */
    private float dx, dz;
    
    /**
     * Origin of model
     */
    private float x0, z0;
    
    /**
     * Model grid
     */
    private float[][] grid;

    /**
     * Minimum & maximum velocity
     */
    private float minVelocity, maxVelocity;

    /**
     * Velocity of air
     */
    public float airVelocity;
    
    /**
     * Unit for velocity and dimension
     * 0: unknown (default), 1: meter/second/meter, 2: feet/second/feet
     * 3: kilometer/second/kilometer
     */
    private int iunit;

    /**
     * May be null; every callback is guarded, so loading then runs without progress reports.
     */
    private Listener listener;

    public GridDoc( Listener listener ) {
        this.listener = listener;
    }

    /**
     * Releases the grid and listener; getVelocity and getVelModel need another successful loadData
     * afterwards.
     */
    public void dispose() {
        grid = null;
        listener = null;
    }

    public float getDx() { return dx; }

    public float getDz() { return dz; }

    public float[][] getGrid() { return grid; }

    /** return minimum velocity in the model. */
    public float getMinVelocity() { return minVelocity; }

    /** return maximum velocity in the model. */
    public float getMaxVelocity() { return maxVelocity; }

    public int getNx() { return nx; }

    public int getNz() { return nz; }

    /**
     * Far edge of the last cell, e.g. x0 = 100, dx = 10 and nx = 50 give 600.
     */
    public float getXMax() { return x0 + dx * nx; }

    public float getXMin() { return x0; }

    public float getZMax() { return z0 + dz * nz; }

    public float getZMin() { return z0; }

    /** get unit
     * @return 1: meter/second/meter, 2: feet/second/feet
     */
    public int getUnit() { return iunit; }

    /**
     * Picks the cell holding the point by truncating the offset from the origin, e.g. x0 = 100, dx
     * = 10 and x = 125 give ix = 2; points outside the model take the nearest edge cell.
     */
    public float getVelocity( float x, float z ) {
        int ix = (int) ((x - x0) / dx);
        int iz = (int) ((z - z0) / dz);
        if( ix < 0 ) ix = 0;
        if( iz < 0 ) iz = 0;
        if( ix >= nx ) ix = nx - 1;
        if( iz >= nz ) iz = nz - 1;
        return grid[ix][iz];
    }

    /**
     * Copies the nz values of the column under x into a new array, with the same clamping as
     * getVelocity.
     */
    public float[] getVelModel( float x ) {
        float[] tvel = null;
        int ix = (int) ((x - x0) / dx);
        tvel = new float[nz];
        if( ix < 0 ) ix = 0;
        else if( ix >= nx ) ix = nx - 1;
        for( int iz = 0; iz < nz; iz++ ) {
            tvel[iz] = grid[ix][iz];
        }
        return tvel;
    }

    /**
     * Same column copy, chosen by column index and clamped to 0..nx-1.
     */
    public float[] getVelModel( int ix ) {
        float[] tvel = null;
        tvel = new float[nz];
        if( ix < 0 ) ix = 0;
        else if( ix >= nx ) ix = nx - 1;
        for( int iz = 0; iz < nz; iz++ ) {
            tvel[iz] = grid[ix][iz];
        }
        return tvel;
    }

    /**
     * Fills the caller's array instead of allocating one, so it must hold at least nz values.
     */
    public void getVelModel( float x, final float[] tvel ) {
        int ix = (int) ((x - x0) / dx);
        if( ix < 0 ) ix = 0;
        else if( ix >= nx ) ix = nx - 1;
        for( int iz = 0; iz < nz; iz++ ) {
            tvel[iz] = grid[ix][iz];
        }
    }

    public boolean loadData( String fileName ) {
        if( listener != null ) listener.statusUpdate( 0, " Wait, Loading Data" );

        try( BufferedReader br = new BufferedReader( new FileReader( fileName ) ) ) {
            String line = null;
            String str = null;
            StringTokenizer stk = null;
            int ncol = 0;

            // The header holds 6 tokens (nx nz dx x0 z0 unit) or 7 with dz after dx; with 6, dz
            // equals dx.
            line = br.readLine();
            stk = new StringTokenizer( line );
            ncol = stk.countTokens();

            nx = Integer.parseInt( stk.nextToken() );
            nz = Integer.parseInt( stk.nextToken() );
            dx = Float.parseFloat( stk.nextToken() );
            if( ncol == 7 ) {
                dz = Float.parseFloat( stk.nextToken() );
            }
            else { dz = dx; }
            x0 = Float.parseFloat( stk.nextToken() );
            z0 = Float.parseFloat( stk.nextToken() );
            iunit = Integer.parseInt( stk.nextToken() );
            // The air velocity follows the unit code, and any grid value at or below it is left
            // out of the min/max range.
            if( iunit == 0 ){ // Unknown
                // Set from the first grid value once it is read below.
            }
            else if( iunit == 1 ){ // Meters
                airVelocity = 340f;
            }
            else if( iunit == 2 ){ // Feet
                airVelocity = 1116f;
            }
            else if( iunit == 3 ){ // kilometers
                airVelocity = .34f;
            }
            grid = new float[nx][nz];
            // Starting at the infinities lets the first qualifying value set both bounds; if no
            // value qualifies they stay infinite.
            minVelocity = Float.POSITIVE_INFINITY;
            maxVelocity = Float.NEGATIVE_INFINITY;

            float v = 0f;
            // Each of the nz rows supplies nx values that may span several text lines; j counts
            // the values read so far in the row.
            for( int i = 0, j; i < nz; i++ ) {
                if( listener != null ) listener.statusUpdate( (1 + i) / (float) nz );
                j = 0;
                while( j < nx ) {
                    line = br.readLine();
                    stk = new StringTokenizer( line );
                    while( stk.hasMoreTokens() ) {
                        str = stk.nextToken();
                        v = Float.parseFloat( str );
                        grid[j++][i] = v;
                        // With an unknown unit the first value of the first row becomes the air
                        // velocity; j is already 1 here after the post-increment, and because that
                        // value is not strictly greater, it is itself left out of the bounds.
                        if( iunit == 0 && i == 0 && j == 1 ) airVelocity = v;

                        if( v > airVelocity ) {
                            if( minVelocity > v ) minVelocity = v;
                            if( maxVelocity < v ) maxVelocity = v;
                        }
                    }
                }
            }
        }
        catch( Exception ex ) {
            // On any read or parse error the grid is dropped, but header fields parsed before the
            // error keep their new values.
            grid = null;
            Debug.printStackTrace( ex );
            return false;
        }
        
        if( listener != null ) listener.statusUpdate( 0, " Finished" );
        return true;
    }

}
