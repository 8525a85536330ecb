/*
 * Builds shot and receiver geometry tables from a traveltime listing and writes them as two
 * fixed-column text files for the project. run starts a worker thread that calls runTask. runTask
 * first parses the listing into parallel shot arrays and a list of receivers that are unique by
 * id, and only then writes the shot file and the receiver file, which both read the state that
 * loadData leaves in the fields. Each output row pairs the coordinates already known to the
 * document or the trace file, in the origin columns, with the coordinates read from the listing.
 * getShotReceiverGeometry reads such an output file back as X-Z points.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class BuildGeometryFromTraveltime {

    private Frame           frame;
    private TimePickerDoc   doc;
    private String          allttFileName;

    /**
     * Parallel arrays indexed by the shot's position in the listing, not by shot id; all four are
     * sized to the shot count from the first line.
     */
    private int[]           shotID;
    private float[]         shotX, shotY, shotZ;
    /**
     * Unit code from the listing's first line, copied unchanged into the count line of both output
     * files.
     */
    private int             iunit;
    /**
     * Receivers as Point objects, at most one per id; each keeps the coordinates and running line
     * position of the first line that named its id.
     */
    private ArrayList       receiverList;

    private Listener        listener;
    private StatusBar       statusBar;

    
    public BuildGeometryFromTraveltime() {
    }
    
    public BuildGeometryFromTraveltime( Frame frame,
                                        TimePickerDoc doc,
                                        String allttFileName) {
        this.frame = frame;
        this.doc = doc;
        this.allttFileName = allttFileName;
    }

    public void addListener( Listener l) {
        listener = l;
    }

    public void setStatusBar( StatusBar staBar) {
        statusBar = staBar;
    }

    public void dispose() {
        frame = null;
        doc = null;
        allttFileName = null;
        shotID = null;
        shotX = shotY = shotZ = null;
        receiverList = null;
        listener = null;
    }

    public interface Listener {
        public void statusUpdate( float percentComplete);
        public void statusUpdate( float percentComplete, String message);
    }

    /**
     * Returns at once, and the work and its dialogs happen on the new thread, so callers cannot
     * rely on the fields being filled right after this call.
     */
    public void run() {
        RunTask task = new RunTask();
        task.start();
    }
    
    class RunTask extends Thread {
        public void run() {
            // The info dialog appears only when loading and both writes succeed; a step that fails
            // inside its catch block has already shown its own error dialog.
            boolean ok = runTask();
            
            if( ok) {
                String msg = "Building all geometry file has been completed";
                JOptionPane.showMessageDialog( frame, msg, "Info", 
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    
    /**
     * Both writers run after a successful load even when the shot file fails, so a receiver file
     * can be written without a shot file. The status bar is cleared whatever the outcome, and the
     * result is true only if all three steps succeed.
     */
    public boolean runTask() {

        boolean loaded = loadData();

        boolean ok1 = false;
        boolean ok2 = false;

        if( loaded == true) {
            ok1 = saveShotData();
            ok2 = saveReceiverData();
        }
                
        if( statusBar != null) {
            statusBar.setText("");
            statusBar.setProgressValue(0);
        }
        
        return (ok1 && ok2);
    }


    /**
     * Expected layout: a first line "ns unit", then for each shot a line "id nr x y z" followed by
     * nr lines "id x y z" for its receivers. A missing line yields null, which StringTokenizer
     * rejects with an exception, and a bad number throws while parsing; both end in the catch
     * block, which shows an error dialog and returns false.
     */
    private boolean loadData() {

        if( statusBar != null) {
            statusBar.setText("Loading Data ...");
            statusBar.setProgressValue(0);
        }
        
        receiverList = new ArrayList(50);
        BufferedReader reader = null;
        
        try {    
            reader = new BufferedReader(
                                    new FileReader( allttFileName));
            String line = reader.readLine();
            StringTokenizer stk = new StringTokenizer( line);
            int ns = Integer.parseInt( stk.nextToken());
            iunit = Integer.parseInt( stk.nextToken());
            
            // The shot count must equal the document's, because saveShotData later looks up each
            // listed shot id in the document.
            if( ns != doc.getShotCount()) {
                reader.close();
                String msg = "Error: 3dtt file is not match\n" + allttFileName;
                JOptionPane.showMessageDialog( frame, msg, "Error", 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            shotID = new int[ns];
            shotX = new float[ns];
            shotY = new float[ns];
            shotZ = new float[ns];
            
            // Counts receiver lines across all shots, so it is a global position: with shots of 3
            // and 4 receivers, the second shot's first receiver gets 3.
            int seqTrace = 0;
            // Progress is posted on the first shot and then every nStep shots, about 100 updates
            // in all: ns = 250 gives nStep = 3, so updates fall at i = 0, 3, 6, and so on.
            int nStep = ns/100 + 1;
            int iStep = nStep;
            
            for( int i = 0; i < ns; ++i) {
                if( statusBar != null) {
                    if( iStep == nStep) {
                        statusBar.setProgressValue(((float)(i+1))/(float)(ns));
                        iStep = 0;
                    }
                    ++iStep;
                }
                
                line = reader.readLine();
                stk = new StringTokenizer( line);
                
                int sID = Integer.parseInt(stk.nextToken());
                int nr = Integer.parseInt(stk.nextToken());
                float sx = Float.parseFloat(stk.nextToken());
                float sy = Float.parseFloat(stk.nextToken());
                float sz = Float.parseFloat(stk.nextToken());
                
                shotID[i] = sID;
                shotX[i] = sx;
                shotY[i] = sy;
                shotZ[i] = sz;
                
                for( int j = 0; j < nr; ++j) {
                    line = reader.readLine();
                    stk = new StringTokenizer( line);
                    int rID = Integer.parseInt(stk.nextToken());
                    float rx = Float.parseFloat(stk.nextToken());
                    float ry = Float.parseFloat(stk.nextToken());
                    float rz = Float.parseFloat(stk.nextToken());
                    // The post-increment advances even when setReceiver drops a duplicate, so
                    // positions keep following line order.
                    setReceiver( seqTrace++, rx, ry, rz, rID);
                }
            }
            
            reader.close();

        } catch( Exception e) {
            Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly( reader);
            String msg = "Error: To load 3dtt file";
            JOptionPane.showMessageDialog( frame, msg, "Error", 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }
    
    /**
     * Linear scan by id, so loading is quadratic in the number of distinct receivers; a repeated
     * id keeps the first Point and ignores the later coordinates and position.
     */
    private void setReceiver( int seqTrace, float x, float y, float z, int id) {
        int size = receiverList.size();
        for( int i = 0; i < size; ++i) {
            Point p = (Point)receiverList.get( i);
            if( p.id == id) return;
        }
        Point p = new Point( x, y, z, id);
        p.itrace = seqTrace;
        receiverList.add( p);
    }
    
    /**
     * Returns false without a dialog when the document gives no file name.
     */
    private boolean saveShotData() {
        if( statusBar != null) {
            statusBar.setText("Saving Shot Data ...");
            statusBar.setProgressValue(0);
        }
        
        String fileName = doc.buildProjectFileName("_geom_shot.dat");

        if( fileName == null) return false;
        
        StringBuffer buffer = new StringBuffer();
        int ns = shotID.length;
        
        try {
            FileOutputStream stream = new FileOutputStream( fileName);
            PrintWriter writer = new PrintWriter( stream);
            // One buffer is reused for every line: each line clears it, and addString pads with
            // spaces up to a fixed column start (0, 15, 30 through 90) before appending.
            buffer.delete( 0, buffer.length());
            addString( buffer, 0, "ns");
            addString( buffer, 15, "unit");
            writer.println(buffer.toString());
            
            buffer.delete( 0, buffer.length());
            addString( buffer, 0, "id");
            addString( buffer, 15, "originX");
            addString( buffer, 30, "originY");
            addString( buffer, 45, "originZ");
            addString( buffer, 60, "X");
            addString( buffer, 75, "Y");
            addString( buffer, 90, "Z");
            writer.println(buffer.toString());
            
            // This overload clears the column-name text from the buffer before filling it with 100
            // dashes.
            addString( buffer, 100);
            writer.println(buffer.toString());
            
            buffer.delete( 0, buffer.length());
            // Counted in a separate pass because the count line comes before the rows; for
            // example, 10 listed shots with 2 unknown to the document give nw = 8 and 8 rows.
            int nw = 0;
            for( int i = 0; i < ns; ++i) if( doc.getShot( shotID[i]) != null) ++nw;
            addString( buffer, 0, nw);
            addString( buffer, 15, iunit);
            writer.println(buffer.toString());
            
            int nStep = ns/100 + 1;
            int iStep = nStep;
        
            for( int i = 0; i < ns; ++i) {
                if( statusBar != null) {
                    if( iStep == nStep) {
                        statusBar.setProgressValue(((float)(i+1))/(float)(ns));
                        iStep = 0;
                    }
                    ++iStep;
                }
            
                // Shots with no match in the document are left out, and the count line above
                // states only the shots written.
                Shot s = doc.getShot( shotID[i]);
                
                if( s != null) {
                    buffer.delete( 0, buffer.length());
                    addString( buffer, 0, shotID[i]);
                    // The origin columns come from the document's shot, and the X/Y/Z columns come
                    // from the listing.
                    addString( buffer, 15, s.x);
                    addString( buffer, 30, s.y);
                    addString( buffer, 45, s.z);
                    addString( buffer, 60, shotX[i]);
                    addString( buffer, 75, shotY[i]);
                    addString( buffer, 90, shotZ[i]);
                    writer.println(buffer.toString());
                }
            }
        
            writer.flush();
            writer.close();
            stream.close();
        } catch( Exception e) {
            Debug.printStackTrace(e);
            String msg = "Error: To save shot geometry";
            JOptionPane.showMessageDialog( frame, msg, "Error", 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }

    
    /**
     * Same layout as the shot file, but with one row per distinct receiver and origin columns
     * taken from the trace file; returns false without a dialog when the document gives no file
     * name.
     */
    private boolean saveReceiverData() {
        if( statusBar != null) {
            statusBar.setText(" Saving Receiver Data ...");
            statusBar.setProgressValue(0);
        }
        
        String fileName = doc.buildProjectFileName("_geom_receiver.dat");

        if( fileName == null) return false;
        
        StringBuffer buffer = new StringBuffer();
        int nr = receiverList.size();
        RandomAccessFile raf = null;
        FileOutputStream stream = null;
        
        try {
            Trace t = new Trace();
            // Opened read-only; the trace records in this file supply the origin receiver
            // coordinates.
            raf = new RandomAccessFile( doc.traceFileName, "r");
            stream = new FileOutputStream( fileName);
            PrintWriter writer = new PrintWriter( stream);
            buffer.delete( 0, buffer.length());
            addString( buffer, 0, "nr");
            addString( buffer, 15, "unit");
            writer.println(buffer.toString());

            buffer.delete( 0, buffer.length());
            addString( buffer, 0, "id");
            addString( buffer, 15, "originX");
            addString( buffer, 30, "originY");
            addString( buffer, 45, "originZ");
            addString( buffer, 60, "X");
            addString( buffer, 75, "Y");
            addString( buffer, 90, "Z");
            writer.println(buffer.toString());
            
            addString( buffer, 100);
            writer.println(buffer.toString());
            
            buffer.delete( 0, buffer.length());
            // The count is the number of distinct receivers, not the number of receiver lines in
            // the listing.
            addString( buffer, 0, nr);
            addString( buffer, 15, iunit);
            writer.println(buffer.toString());
            
            int nStep = nr/100 + 1;
            int iStep = nStep;
                                    
            for( int i = 0; i < nr; ++i) {
                if( statusBar != null) {
                    if( iStep == nStep) {
                        statusBar.setProgressValue(((float)(i+1))/(float)(nr));
                        iStep = 0;
                    }
                    ++iStep;
                }
                
                Point r = (Point)receiverList.get( i);
                // Reads the trace at the receiver's running position from loadData; only its recX,
                // recY and recZ are used.
                t.read( raf, r.itrace);
                buffer.delete( 0, buffer.length());
                addString( buffer, 0, r.id);
                addString( buffer, 15, t.recX);
                addString( buffer, 30, t.recY);
                addString( buffer, 45, t.recZ);
                addString( buffer, 60, r.x);
                addString( buffer, 75, r.y);
                addString( buffer, 90, r.z);
                writer.println(buffer.toString());
            }

            writer.flush();
            writer.close();
            stream.close();
            raf.close();
        } catch( Exception e) {
            Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly( stream);
            com.torvatec.Debug.closeQuietly( raf);
            String msg = "Error: To save receiver geometry";
            JOptionPane.showMessageDialog( frame, msg, "Error", 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
        
    }
 
    /**
     * Parses a file in the layout that saveShotData or saveReceiverData writes: three header lines
     * are skipped, then a count line, then n rows. Only the X and Z columns of each row go into a
     * Point, so every 3-D position becomes an X-Z pair. A missing or malformed line throws, and
     * the reader is closed in every case.
     */
    public ArrayList getShotReceiverGeometry( String fileName) throws Exception {
        ArrayList<Point> data = new ArrayList<Point>();

        BufferedReader reader = new BufferedReader( new FileReader( fileName));
        try {
        reader.readLine();
        reader.readLine();
        reader.readLine();
        
        String line = reader.readLine();
        StringTokenizer stk = new StringTokenizer( line);
        int n = Integer.parseInt( stk.nextToken());
        // The unit is parsed and discarded, but a non-integer token still throws
        // NumberFormatException.
        Integer.parseInt( stk.nextToken());
        
        int nStep = n/100 + 1;
        int iStep = nStep;
                
        for( int i = 0; i < n; ++i) {
            if( statusBar != null) {
                if( iStep == nStep) {
                    statusBar.setProgressValue(((float)(i+1))/(float)(n));
                    iStep = 0;
                }
                ++iStep;
            }
                
            line = reader.readLine();
            stk = new StringTokenizer( line);
            // skip id and origin X/Y/Z columns
            stk.nextToken();
            stk.nextToken();
            stk.nextToken();
            stk.nextToken();
            float x = Float.parseFloat(stk.nextToken());
            // Y column skipped.
            stk.nextToken();
            float z = Float.parseFloat(stk.nextToken());
            data.add( new Point( x, z));
        }

        } finally {
            reader.close();
        }
        return data;
    }
    
    private void addString( StringBuffer buffer, int offset, int value) {
        if( value == 0) value = 0;
        // When the buffer already reaches the offset, size is zero or negative and no spaces are
        // added.
        int size = offset - buffer.length();
        for( int j = 0; j < size; ++j) buffer.append(" ");
        buffer.append(value);
    }
    
    private void addString( StringBuffer buffer, int offset, float value) {
        // -0.0 compares equal to 0.0, so a negative zero is replaced and the column prints "0.0"
        // rather than "-0.0".
        if( value == 0.0) value = 0.f;
        int size = offset - buffer.length();
        for( int j = 0; j < size; ++j) buffer.append(" ");
        buffer.append(value);
    }
    
    private void addString( StringBuffer buffer, int offset, String text) {
        int size = offset - buffer.length();
        for( int j = 0; j < size; ++j) buffer.append(" ");
        buffer.append(text);
    }
    
    /**
     * Clears first, so the line holds exactly size dashes whatever the buffer held before.
     */
    private void addString( StringBuffer buffer, int size) {
        buffer.delete( 0, buffer.length());
        for( int j = 0; j < size; ++j) buffer.append("-");
    }
    
}
