/*
 * Classifies travel-time files as shot gathers or receiver gathers by comparing receiver depths
 * with the first gather's source depth. It converts between the two orderings by passing a
 * FileParms with the input and output names to Gather (fileType 0, text with x,z coordinates) or
 * Gatherm (fileType 1, text with x,y,z). The public fileType field is shared state that callers
 * must set before converting, because it selects both the classification test and the converter. A
 * conversion refuses to run, showing an error dialog on the stored frame, when the input already
 * has the target ordering. isGeometryOK separately checks the first and last receiver positions in
 * a stream-read file against the source depth.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.util.Debug;
import com.torvatec.util.StreamReader;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class CRGCSGConverter {
    private Frame frame;
    /**
     * Selects the file layout: 0 for text with x,z coordinates and 1 for text with x,y,z. The
     * constructor sets 0, and for any other value the convert methods run no converter but still
     * return true.
     */
    public int fileType;
    /**
     * Forwards progress to the registered listener; when no listener is set, the call does
     * nothing.
     */
    public void iterationComplete(int it,int niter) {
        if(iterationListener!=null) iterationListener.iterationComplete(it,niter);
    }
    /**
     * Only one listener is held, so addIterationListener replaces any earlier one rather than
     * adding to a list.
     */
    private IterationListener iterationListener;
    public void addIterationListener(IterationListener listener) {
        this.iterationListener=listener;
    }
    public CRGCSGConverter(Frame frame) {
        this.frame=frame;
        fileType=0;
    }
    /**
     * Reads only two lines: the first line's two integers are parsed and discarded, and the second
     * integer on the second line decides the result, which is true when it is at most 1 (for
     * example "7 1" gives true and "7 12" gives false). Any read or parse failure, including a
     * file with fewer than two lines, gives false.
     */
    public boolean isMisfitFile(String ttFileName) {
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(ttFileName));
            String line=reader.readLine();
            StringTokenizer tokenizer=new StringTokenizer(line);
            int ns=Integer.parseInt(tokenizer.nextToken().trim());
            int nr=Integer.parseInt(tokenizer.nextToken().trim());
            line=reader.readLine();
            tokenizer=new StringTokenizer(line);
            int layerNo=Integer.parseInt(tokenizer.nextToken().trim());
            nr=Integer.parseInt(tokenizer.nextToken().trim());
            if(nr>1) { reader.close(); return false; }
            reader.close();
            return true;
        }
        catch(Exception e) {
            Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly(reader);
            return false;
        }
    }
    /**
     * Delegates to getFileInfo with a scratch array, so the shot and receiver counts it fills are
     * discarded.
     */
    public boolean isCRGFile(String ttFileName) {
        int [] nsr=new int[2];
        return getFileInfo(ttFileName,nsr);
    }
    /**
     * Fills nsr while reading, so nsr[0] and nsr[1] may be set even when false is returned. The
     * result is true as soon as one receiver's z is more than 0.0001 below the source z on the
     * third line, and false if no receiver is or if the file cannot be read or parsed. For
     * example, with source z 10, a receiver at z 9.5 gives true and one at z 10 does not count.
     */
    public boolean getFileInfo(String ttFileName, int[] nsr) {
        //nsr[0]= number of shots
        //nsr[1]= number of receivers
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(ttFileName));
            String line=reader.readLine();
            StringTokenizer tokenizer=new StringTokenizer(line);
            nsr[0]=Integer.parseInt(tokenizer.nextToken().trim());
            int layerNo=Integer.parseInt(tokenizer.nextToken().trim());

            line=reader.readLine();
            tokenizer=new StringTokenizer(line);
            int refShotId=Integer.parseInt(tokenizer.nextToken().trim());
            // Only this count is used from the second line; its first token is parsed and ignored.
            nsr[1]=Integer.parseInt(tokenizer.nextToken().trim());
            
            float sz=0;
            line=reader.readLine();
            tokenizer=new StringTokenizer(line);
            float sx=Float.parseFloat(tokenizer.nextToken().trim());
            sz=Float.parseFloat(tokenizer.nextToken().trim());
            
            // Reads only the first gather's receiver lines and only their first three tokens,
            // stopping at the first receiver found below the source.
            for(int j=0;j<nsr[1];j++) {
                line=reader.readLine();
                tokenizer=new StringTokenizer(line);
                int I=Integer.parseInt(tokenizer.nextToken().trim());
                float x=Float.parseFloat(tokenizer.nextToken().trim());
                float tempz=Float.parseFloat(tokenizer.nextToken().trim());
                // The 0.0001 margin keeps receivers at the source depth, give or take float
                // rounding, from counting as below it.
                if(tempz+0.0001f<sz) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            return false;
        }
        catch(Exception e) {
            e.printStackTrace();
            com.torvatec.Debug.closeQuietly(reader);
        }
        return false;
    }
    //is common receiver gather
    public boolean isCRGFile3D(String ttFileName) {
        // With fileType 1 the text test replaces the binary header read below.
        if(fileType==1)
            return isCRGFile3Dm(ttFileName);
        RandomAccessFile reader=null;
        try {
            // RandomAccessFile reads big-endian values, and x and y are stored as doubles while z
            // is a float. Only the first receiver record is compared: the result is true unless
            // its z is more than 0.0001 below the source z.
            reader=new RandomAccessFile(ttFileName,"r");
            int ns=reader.readInt();//number of gathers
            int nr=reader.readInt();//number of booking list
            int layerNo=reader.readInt();//number of layers
            int sid=reader.readInt();
            float sx=(float)reader.readDouble();
            float sy=(float)reader.readDouble();
            float sz=reader.readFloat();
            int rid=reader.readInt();
            float rx=(float)reader.readDouble();
            float ry=(float)reader.readDouble();
            float rz=reader.readFloat();
            reader.close();
            if(rz+0.0001f<sz) return false;
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println("wrong tt file");
            com.torvatec.Debug.closeQuietly(reader);
            return false;

        }        
    }
    /**
     * Uses the same text layout as getFileInfo, with a y token after each x. Here a receiver more
     * than 0.0001 below the source makes the result false. True requires every receiver of the
     * first gather to have z no less than the source z minus 0.0001, and unreadable files give
     * false.
     */
    public boolean isCRGFile3Dm(String ttFileName) {
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(ttFileName));
            String line=reader.readLine();
            StringTokenizer tokenizer=new StringTokenizer(line);
            int ns=Integer.parseInt(tokenizer.nextToken().trim());
            int layerNo=Integer.parseInt(tokenizer.nextToken().trim());

            line=reader.readLine();
            tokenizer=new StringTokenizer(line);
            int refShotId=Integer.parseInt(tokenizer.nextToken().trim());
            int nr=Integer.parseInt(tokenizer.nextToken().trim());
            
            float sz=0;
            line=reader.readLine();
            tokenizer=new StringTokenizer(line);
            float sx=Float.parseFloat(tokenizer.nextToken().trim());
            float sy=Float.parseFloat(tokenizer.nextToken().trim());
            sz=Float.parseFloat(tokenizer.nextToken().trim());
            
            for(int j=0;j<nr;j++) {
                line=reader.readLine();
                tokenizer=new StringTokenizer(line);
                int I=Integer.parseInt(tokenizer.nextToken().trim());
                float x=Float.parseFloat(tokenizer.nextToken().trim());
                float y=Float.parseFloat(tokenizer.nextToken().trim());
                float tempz=Float.parseFloat(tokenizer.nextToken().trim());
                if(tempz+0.0001f<sz) {
                    reader.close();
                    return false;
                }
            }
            reader.close();
            return true;
        }
        catch(Exception e) {
            Debug.printStackTrace(e);
            com.torvatec.Debug.closeQuietly(reader);
            return false;
        }        
    }
    /**
     * The classification test must report a shot gather; otherwise an error dialog is shown on
     * frame and nothing is written. Any nonzero run status or any exception from the converter
     * yields false.
     */
    public boolean convertCSG2CRG(String csgFileName, String crgFileName){
        // fileType 1 takes the 3D text test, which reads each z after its y; otherwise the 2D one.
        if(fileType==1 ? isCRGFile3Dm(csgFileName) : isCRGFile(csgFileName)) {
            JOptionPane.showMessageDialog(frame,csgFileName+" is a Common-Receiver gather","Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        FileParms mparms=new FileParms();
        mparms.inputFileName=csgFileName;
        mparms.outputFileName=crgFileName;
        try {
            if(this.fileType==0) {
                Gather app=new Gather("Create Receiver-Gather Travel Times from Shot-Gather Travel Times");
                if(app.run(mparms)!=0) return false;
            }
            else if(this.fileType==1) {
                Gatherm app=new Gatherm("Create Receiver-Gather Travel Times from Shot-Gather Travel Times");
                if(app.run(mparms)!=0) return false;
            }
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Mirrors convertCSG2CRG: the input must test as a receiver gather, and the same converter
     * classes run with the names swapped, differing only in the title text.
     */
    public boolean convertCRG2CSG(String crgFileName, String csgFileName) {
        if(!(fileType==1 ? isCRGFile3Dm(crgFileName) : isCRGFile(crgFileName))) {
            JOptionPane.showMessageDialog(frame,crgFileName+" is a Common-Shot gather file","Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        FileParms mparms=new FileParms();
        mparms.inputFileName=crgFileName;
        mparms.outputFileName=csgFileName;
        try {
            if(this.fileType==0) {
                Gather app=new Gather("Create Shot-Gather Travel Times from Receiver-Gather Travel Times");
                if(app.run(mparms)!=0) return false;
            }
            else if(this.fileType==1) {
                Gatherm app=new Gatherm("Create Shot-Gather Travel Times from Receiver-Gather Travel Times");
                if(app.run(mparms)!=0) return false;
            }
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reads one gather through StreamReader: four header integers, source x, y when is3d, and z,
     * then nr records of id, x, optional y, z and time. Only the x and z of the first and last
     * receivers are kept. When nr is 1, the last slot keeps its initial 0.
     */
    public String isGeometryOK(String ttFileName, boolean is3d) {
        float sx=0,sy=0,sz=0;
        float[] rx0=new float[2];
        float[] rz0=new float[2];
        float dx,dz;
        FileInputStream stream=null;
        try {
            stream=new FileInputStream(ttFileName);
            int ns=StreamReader.readInt(stream);
            int layerNo=StreamReader.readInt(stream);
            int refShotId=StreamReader.readInt(stream);
            int nr=StreamReader.readInt(stream);
            sx=StreamReader.readFloat(stream);
            if(is3d) sy=StreamReader.readFloat(stream);            
            sz=StreamReader.readFloat(stream);
            int I;
            float x,y,z, time;
            for(int j=0;j<nr;j++) {
                I=StreamReader.readInt(stream);
                x=StreamReader.readFloat(stream);
                if(is3d) y=StreamReader.readFloat(stream);
                z=StreamReader.readFloat(stream);
                time=StreamReader.readFloat(stream);
                if(j==0) {
                    rx0[0]=x;
                    rz0[0]=z;
                }
                else if(j==nr-1) {
                    rx0[1]=x;
                    rz0[1]=z;
                }
            }
            stream.close();
        }        
        catch(Exception e) {
            e.printStackTrace();
            com.torvatec.Debug.closeQuietly(stream);
            return "Geometry File Error";
        }
        // The spread decides which check runs: more than three times as much x change as z change
        // counts as a line. For example, ends at (0,5) and (100,7) give dx 100 and dz 2, and 100 >
        // 6, so the line check runs; with source z 6, the first end's 5 < 6 returns the message.
        dx=Math.abs(rx0[0]-rx0[1]);
        dz=Math.abs(rz0[0]-rz0[1]);
        if(dx>dz*3) { //line
            if(rz0[0]<sz||rz0[1]<sz)
                return "receiver above surface";
        }
        else {
            // When the spread is not a line, the comparison is reversed: the message is returned
            // when either end's z exceeds the source z.
            if(rz0[0]>sz||rz0[1]>sz)
                return "receiver above surface";
        }
        // A null result means no problem was found; every failure is reported as a non-null
        // message.
        return null;
    }
    
    /**
     * This interface provides a mechanism for notifying listener that program is
     * still alive.
     */
    public interface IterationListener {
        /**
         * Receives the finished iteration index and the total count exactly as passed to
         * iterationComplete.
         */
        public void iterationComplete(int currentIteration,int totalIteration);
    }
}
