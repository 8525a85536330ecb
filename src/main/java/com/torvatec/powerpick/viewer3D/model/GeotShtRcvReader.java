package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.Resource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;

/**Cargador de archivos de puntos de detonación y de receptores (.rcvT, .rcvZ).
 */
public class GeotShtRcvReader extends Geot3dttReader{
    /**Los nombres de archivo con extensión
     */
    private String _rcvfile = null;
    /**
     * The path is the full location (file path or url.toString()), while _rcvfile holds only the
     * name.
     */
    private String _rcvpath = null;
    /**Los nombres de archivo con extensión
     */ 
    private String _shtfile = null;
    private String _shtpath = null;
    /**Los identificadores de cada uno de los receptores
     */
    private int[] _rcvIDList = null;
    /**Los identificadores de cada uno de los puntos de detonación
     */
    private int[] _shtIDList = null;
    /**Las coordenadas de cada uno de los puntos de detonación
     */
    private Point3f[] _shtList = null;
    /**Las coordenadas de cada uno de los receptores
     */
    private Point3f[] _rcvList = null;
    private ActionListener _al=null;
    
    /**
     * Loads either kind of file as the first one. Any I/O error is only printed, and the reader is
     * left without data.
     */
    public GeotShtRcvReader(URL url) {
        try {
            InputStreamReader rd = new InputStreamReader( url.openStream() );
            loadFile( rd, url.getFile(), url.toString() );
            rd.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }     
    }
    
    public GeotShtRcvReader(File file){
        try {
            FileReader rd = new FileReader( file );
            loadFile( rd, file.getName(), file.getPath() );
            rd.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }     
    }

    /**
     * Adds the second file of the pair. setActionListener must be called first, because _al is
     * used without a null check. The listener is notified only if the file was loaded.
     */
    public boolean addShotOrRcv(URL url) {
        //revisa no ser clon y el tipo de archivo
        if( !testFile(url.getFile()) )
            return false;
        
        //lo agrega
        try {
            InputStreamReader rd = new InputStreamReader( url.openStream() );
            loadFile( rd, url.getFile(), url.toString() );
            rd.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }   
        //notifica al listener
        String filename = url.getFile();
        // The kind is decided by extension alone: .rcvT or .rcvZ means receivers, and anything
        // else counts as shots.
        if( ! (filename.endsWith(".rcvT") || filename.endsWith(".rcvZ"))){ 
            if( _shtfile == null )
                return false;
            _al.actionPerformed(new ActionEvent(this, 0, "addsht"));
        }else{
            if( _rcvfile == null )
                return false;
            _al.actionPerformed(new ActionEvent(this, 0, "addrcv"));
        }
        return true;
    }

    public boolean addShotOrRcv(File file) {
        //revisa no ser clon y el tipo de archivo
        if( !testFile( file.getName()) )
            return false;
        
        //lo agrega
        try {
            FileReader rd  = new FileReader( file );
            loadFile( rd, file.getName(), file.getPath() );
            rd.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }     
        //notifica al listener
        String filename = file.getName();
        if( ! (filename.endsWith(".rcvT") || filename.endsWith(".rcvZ"))){ 
            if( _shtfile == null )
                return false;
            _al.actionPerformed(new ActionEvent(this, 0, "addsht"));
        }else{
            if( _rcvfile == null )
                return false;
            _al.actionPerformed(new ActionEvent(this, 0, "addrcv"));
        }
        return true;
    }  
    
    /**
     * Accepts a name only while the slot for its kind is still free. It must share the loaded
     * name's first '.'-separated part, e.g. "line1.sht" and "line1.rcvT".
     */
    private boolean testFile(String name){
        //ya existe el archivo?
        if( (name.endsWith(".rcvT") || name.endsWith(".rcvZ")) ? _rcvfile != null : _shtfile != null )
            return false;
        
        //es el mismo archivo?
        String n=null;
        if( _rcvfile != null )
            n = _rcvfile;
        else
            n = _shtfile;
        if( n == null )
            return false;
        
        // Paths are reduced to bare names so that URL and file paths compare alike.
        name = new File(name).getName();
        n = new File(n).getName();
        
        //Es el mismo proyecto?
        String[] nm  = Resource.split( name, "." );
        String[] rcvshf = Resource.split( n,   "." );
        
        //compara los nombres sin extensión
        if( nm[0].equals(rcvshf[0]) )
            return true;
        else
            return false;
    }
    
    /**Carga los archivos shot, receiver
     */
    private void loadFile(Reader rd, String filename, String path){
        StringTokenizer stnizer=null;
        try {
            LineNumberReader lreader = new LineNumberReader(rd);
            ArrayList list = new ArrayList();
            //salta las lineas vacias o que empiezan con *
            String line = null;
            do{
                // The first data line found here stays in line and is the first one the for loop
                // handles.
                line  = lreader.readLine();
            }while( line != null && ((line = line.trim()).length()==0 || line.startsWith("*")) ) ;
            //leemos hasta EOD
            for(; line != null; line=lreader.readLine() ){
                line = line.trim();
                if( line.equalsIgnoreCase("EOD") )
                    break;
                if( line.length()==0 )
                    continue;
                list.add(line);
            }
            //inicia el vector de vertices
            int n = list.size();
            Point3f[] vert = new Point3f[n];
            //el ID es el número de secuencia
            int[] idlist = new int[n];
            //x y z coordinates
            for(int i=0; i<n; i++){
                // A line with fewer than three numbers throws an unchecked exception that the
                // handler below catches.
                stnizer = new StringTokenizer( (String) list.get(i) );
                float x = Float.parseFloat( stnizer.nextToken() );
                float y = Float.parseFloat( stnizer.nextToken() );
                float z = Float.parseFloat( stnizer.nextToken() );
                vert[i] = new Point3f(x,y,z);
                // IDs are sequence positions, so getReceiverPoint(id) and getShotPoint(id) index
                // the arrays directly.
                idlist[i]=i;
            } 
            //cierra el reader
            lreader.close();
            //lo guarda donde corresponda
            if( filename.endsWith(".rcvT") || filename.endsWith(".rcvZ")){
                _rcvList = vert;
                _rcvfile = filename;
                _rcvpath = path;
                _rcvIDList = idlist;
            }else{
                _shtList = vert;
                _shtfile = filename;
                _shtpath = path;
                _shtIDList = idlist;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            JOptionPane.showMessageDialog(null, "The File " + filename + " is invalid", 
            							      "Info", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    public void setActionListener(ActionListener al){  _al = al; }  
    
    public String getFileName(){
        if( _shtfile != null )
            return _shtfile;
        else
            return _rcvfile;
    }
    
    public String getPath(){ 
        if( _shtpath != null )
            return _shtpath;
        else
            return _rcvpath;
    }
    
    /**
     * The reference comparison picks whichever path getPath did not return.
     */
    public String getPath2(){ 
        if( getPath()==_shtpath )
            return _rcvpath;
        else
            return _shtpath;
    }
    
    public int[] getReceiverIDList(){  return _rcvIDList; }
    public Point3f getReceiverPoint(int recID){  return _rcvList[ recID ]; }
    public Point3f getShotPoint(int shotID){  return _shtList[ shotID ]; }    
    public int[] getAllShotIDList(){  return _shtIDList; }        
}
