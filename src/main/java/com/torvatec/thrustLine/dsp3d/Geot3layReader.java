/*
 * Loads a regular grid of layer values, either from arrays passed in or from a text file, and
 * exposes its size, spacing, origin and values through the getters. The file holds a header line
 * "nx ny dx dy" followed by nx*ny numbers spread over any number of whitespace-separated lines.
 * Origins are zero for file input, and NaN is reported as the null value.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.Debug;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Reader;

public class Geot3layReader implements GeotReader {

    protected String _filename=null;

    private float _n=Float.NaN;
    String  _path=null;
    
    private int _nx=0;
    private int _ny=0;
    
    private float _originX=0;
    private float _originY=0;
    
    private float _dx=0;
    float _dy=0;
    
    private float[] _data=null;
    
    /**
     * Keeps the array reference as given and applies no scaling, unlike file input, which
     * multiplies dy by 1000.
     */
    public Geot3layReader(int nx,int ny,float originx,float originy,float dx,float dy,float[] data){
    	this._nx=nx;
    	this._ny=ny;
    	this._originX=originx;
    	this._originY=originy;
    	this._dx=dx;
    	this._dy=dy;
    	this._data=data;
    }
    public Geot3layReader(String path) {

        File f = new File(path);

        _path = f.getPath();

        _filename = f.getName();

        try {
            FileReader fr = new FileReader(f);

            this.readData(fr);

            fr.close();

        }
        catch (Exception ex) {
            // Read errors are only printed; the reader is still built, with whatever fields were
            // set before the failure.
            Debug.printStackTrace(ex);
        }
    }

    // Header line: nx ny dx dy; then nx*ny values.
    private void readData(Reader fs) {
        try {
            LineNumberReader r=new LineNumberReader(fs);

            // Trimming first keeps leading spaces from producing an empty first field when
            // splitting.
            String line=r.readLine().trim();

            String[] parts=line.split("\\s+");
            
            _nx=Integer.parseInt(parts[0]);
            _ny=Integer.parseInt(parts[1]);
            
            _dx=Float.parseFloat(parts[2]);
            // For example, a header "3 2 25 0.5" gives nx 3, ny 2, dx 25, dy 500 and six values to
            // read.
            _dy=Float.parseFloat(parts[3])*1000;
            
            _originX=0;
            _originY=0;
            
            int total=_nx*_ny;
            
            this._data=new float[total];
            
            int pointer=0;
            // Values are stored in file order, however they are split across lines.
            while(pointer<total){
            	line=r.readLine().trim();
                parts=line.split("\\s+");
                
                for(int i=0;i<parts.length;i++){
                	_data[pointer]=Float.parseFloat(parts[i]);
                	pointer++;
                }
            }
        }
        catch (Exception ex) {
           Debug.printStackTrace(ex);
        }
    }

    public String getFileName() {
        return _filename;
    }

    public String getPath() {
        return _path;
    }

    public float getNullValue() {
        return _n;
    }

    public float[] getLayerData(){
    	return _data;
    }
    
    public float getLayerOriginX(){
    	return _originX;
    }
    
    public float getLayerOriginY(){
    	return _originY;
    }
    
    public int getLayerNx(){
    	return _nx;
    }
    
    public int getLayerNy(){
    	return _ny;
    }
    
    public float getLayerDx(){
    	return _dx;
    }
    
    public float getLayerDy(){
    	return _dy;
    }
}
