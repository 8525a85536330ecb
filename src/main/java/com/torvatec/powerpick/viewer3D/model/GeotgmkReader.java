package com.torvatec.powerpick.viewer3D.model;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;

/**Cargador de archivos de marcadores.
 * ATT: es un lector no un builder->una instancia por archivo!
 */
public class GeotgmkReader implements GeotReader{
    /**El nombre del archivo.
     */
    private String _filename=null;
    /**Las coordenadas de cada uno de los marcadores.
     */
    private Point3f[] _data=null;
    /**El nombre de cada marcador.
     *ATT: el nombre es opcional; si falta se usan las coordenadas del marcador.
     */
    private String[] _markerName=null;
    /**El nombre completo del archivo (ruta o url.toString())
     */
    private String _path = null;
    
    
    /**Constructor para las subclases
     */
    protected GeotgmkReader(){ }
    /**Carga los marcadores desde una URL
     */
    public GeotgmkReader(URL url) {
        _path = url.toString();
        _filename = url.getFile();
        try {
            InputStreamReader rd = new InputStreamReader( url.openStream() );
            load( rd );
            rd.close();
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot read " + _path, ex);
        }     
    }

    /**
     * Stores name and path before loading, so they are set even if reading fails.
     */
    public GeotgmkReader(File file) {
        _path = file.getPath();
        _filename = file.getName();
        try {
            FileReader rd = new FileReader( file );
            load(rd);
            rd.close();
        } catch (IOException ex) {
            System.out.println(ex);
        } 
    }

    /**
     * Format: the first line holds the marker count, then one "x y z [name]" line per marker. Only
     * the first token after z is taken as the name.
     */
    private void load(Reader rd){
        try{
            LineNumberReader reader = new LineNumberReader(rd);
            StringTokenizer stokn=null;
            String  line = reader.readLine();
            //header
            int numPoint = Integer.parseInt(line);
            //inicia las matrices
            _data = new Point3f[numPoint];
            _markerName = new String[numPoint];
            for(int i=0; i<numPoint; i++){
                line = reader.readLine();
                //tokens
                stokn = new StringTokenizer(line);
                float x = Float.parseFloat( stokn.nextToken() );
                float y = Float.parseFloat( stokn.nextToken() );
                float z = Float.parseFloat( stokn.nextToken() );
                _data[i] = new Point3f(x,y,z);
                if( stokn.hasMoreTokens() )
                    _markerName[i] = stokn.nextToken();
                else
                    _markerName[i] = _data[i].toString();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            _data = null;
            _markerName = null;
        }
    }
    
    public Point3f[] getData(){ return _data; }
    public String[] getMarkerNames(){ return _markerName; }
    public String getPath(){ return _path; }
    public String getFileName(){ return _filename; }
}
