/*
 * Loads 3D marker points and their names from a text file or URL when constructed, and keeps the
 * path and file name for the GeotReader accessors. The first line gives the point count. Each
 * following line holds x, y and z separated by whitespace, plus an optional name token. Read or
 * parse errors are only printed: getData and getMarkerNames stay null if the count line failed, or
 * hold trailing null entries if a later line failed.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.Debug;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;

public class GeotgmkReader implements GeotReader{



    private String _filename = null;
    private Point3f[] _data = null;
    private String[] _markerName = null;
    private String _path = null;

    public GeotgmkReader(URL url) {
        _path = url.toString();
        // For a URL, the path is the full URL text and the file name is the URL's path and query
        // part, which can include directories.
        _filename = url.getFile();
        InputStreamReader rd;
        try {

            rd = new InputStreamReader(url.openStream());
            load(rd);
            rd.close();
        }
        catch (Exception e) {
            Debug.printStackTrace(e);
        }

    }

    public GeotgmkReader(File file){
        _path = file.getPath();
        _filename = file.getName();
        try {
            FileReader rd = new FileReader(file);
            load(rd);
            rd.close();
        }
        catch (IOException e) {
            Debug.printStackTrace(e);
        }
    }

    private void load(Reader rd){

        try{
            LineNumberReader reader = new LineNumberReader(rd);
            String line = null;
            StringTokenizer stokn = null;
            line = reader.readLine();
            int numPoint = Integer.parseInt(line);
            _data = new Point3f[numPoint];
            _markerName = new String[numPoint];
            for(int i = 0;i < numPoint;i++){
                line = reader.readLine();
                stokn = new StringTokenizer(line);
                float x = Float.parseFloat(stokn.nextToken());
                float y = Float.parseFloat(stokn.nextToken());
                float z = Float.parseFloat(stokn.nextToken());
                _data[i] = new Point3f(x,y,z);
                // Only the fourth token becomes a name, so names cannot contain spaces. Without it
                // the point's own text form, such as (1.0, 2.0, 3.0), is used instead.
                if(stokn.hasMoreTokens()){
                    _markerName[i] = stokn.nextToken();
                }else{
                    _markerName[i] = _data[i].toString();
                }
            }

        }catch(Exception e){
            Debug.printStackTrace(e);
        }

    }

    public Point3f[] getData(){
        return _data;
    }

    public String[] getMarkerNames(){
        return _markerName;
    }

    @Override
    public String getPath(){
        return _path;
    }

    @Override
    public String getFileName(){
        return _filename;
    }


}
