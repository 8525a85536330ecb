/*
 * Converts a binary traveltime file into a set of project files named after the project path. The
 * input holds a shot count and a unit code, then for each shot a 28-byte header followed by
 * 28-byte receiver records. run() writes a placeholder project file and optionally loads shot
 * depths and grid rotation from a sibling ".u" text file. writeProject then streams every shot,
 * filling the shot and receiver lists and a flat trace file with 28 bytes per trace. Those lists
 * feed the receiver, shot and shot-depth files, traveltime copies with new ".u" files, a parameter
 * file and an information dialog, while the static stop flag can cancel the shot loop.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class BuildProjectFromTraveltime 
{    
    private final String SHOT_EXTENSION=".shot";
    private final String SHOT_DEPTH_EXTENSION=".shotd";
    private final String RECEIVER_EXTENSION=".rec";
    private final String TRACE_EXTENSION=".trace";
    /**
     * Checked once per shot in writeProject; setting it true closes both random-access files and
     * returns, leaving whatever outputs were already written. The constructor resets it.
     */
    public static volatile boolean stop;
    private String projectFileName,ttFileName;
    
    private RandomAccessFile ttFile,traceFile;
    private ArrayList<Shot> shotsV;
    private ArrayList<Receiver> receiversV;
    private byte []ttBuffer,traceBuffer;    
    /**
     * Defaults for rotation angle and shifts; readUniqShotDepth overwrites them when the ".u"
     * header has nine fields, and saveParm and write3DUniqFile write them back out.
     */
    private float angle=90,rotX=0,rotY=0;
    private Frame frame;
    private StatusListener listener=null;
    /**
     * Largest receiver count of any single shot, written into the ".u" header.
     */
    private int maxReceiver;
    /**
     * Range over every time value read, negative (unpicked) ones included.
     */
    private float minTime,maxTime;
    
    public void addStatusListener(StatusListener listener)
    {
        this.listener=listener;
    }
    
    public BuildProjectFromTraveltime(Frame frame,String projectFileName,String ttFileName)
    {
        this.frame=frame;
        this.projectFileName=projectFileName;
        this.ttFileName=ttFileName;    
        stop=false;
    }
    
    public void run()
    {    
        try
        {
            // The project file gets two "null" lines before anything else is built.
            PrintWriter projectFile= new PrintWriter( new BufferedWriter( new FileWriter(projectFileName)));
            projectFile.println("null");
            projectFile.println("null");
            projectFile.flush();
            projectFile.close();
            ttFile=new RandomAccessFile(ttFileName, "r");
            // An old trace file is removed first so stale bytes past the new end cannot remain.
            File file=new File(buildProjectFileName(TRACE_EXTENSION)); 
            if(file.exists())
                file.delete();
            traceFile=new RandomAccessFile(file,"rw");
            // Must run before writeProject, since it also sets angle, rotX and rotY used by the
            // files written later.
            TreeMap<Integer,Float> shotDepth=readUniqShotDepth();
            writeProject(shotDepth);
            if(listener!=null)listener.statusUpdate(0, "");
        }
        catch(Exception e)
        {
            // On any failure both random-access files are closed, the message is shown to the user
            // and the status bar is cleared.
            e.printStackTrace();
            Debug.closeQuietly(ttFile);
            Debug.closeQuietly(traceFile);
            String msg="Error To Build Project.\n"+e.getMessage();
            JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
            if(listener!=null)listener.statusUpdate(0, "");
        }
        System.gc();
    }
    
    private void writeProject(TreeMap<Integer,Float> shotDepthMap) throws Exception
    {
        String smg=" Building Geometry Database From Traveltime ";                    
        if(listener!=null)listener.statusUpdate(0, smg+"...");   
        int traceLength=1000;
        // Each buffer holds traceLength 28-byte records and is regrown per shot when a shot has
        // more receivers.
        ttBuffer=new byte[traceLength*28];
        traceBuffer=new byte[traceLength*28];
        shotsV=new ArrayList<Shot>(1000);
        receiversV=new ArrayList<Receiver>(1000);
        maxReceiver=0;         
        minTime=Float.POSITIVE_INFINITY;         
        maxTime=Float.NEGATIVE_INFINITY;
        HashMap<Integer,Integer> receiverTable=new HashMap<Integer,Integer>(100);
        int tssn=0;
        int ns=ttFile.readInt();
        int iunit=ttFile.readInt();
        // Progress fires about once per hundredth of the shots: with ns=250, nStep=3, so an update
        // is sent every third shot.
        int nStep=ns/100+1;
        int iStep=1;
        for(int is=0;is<ns;is++)
        {
            if(BuildProjectFromTraveltime.stop)
            {
                ttFile.close();
                traceFile.close();
                return;
            }
            if(iStep==nStep)
            {
                int k=is+1;
                if(listener!=null)listener.statusUpdate((1+is)/(float)ns, smg+"( "+k+" / "+ns+" ) ...");                    
                iStep=0;
            }
            iStep++;
            // Shot header layout: id at 0, receiver count at 4, x and y as doubles at 8 and 16, z
            // as a float at 24.
            ttFile.read(ttBuffer, 0, 28);
            int shotID=ByteUtil.getInt(ttBuffer, 0);
            int nr=ByteUtil.getInt(ttBuffer,4);
            float sx=(float)ByteUtil.getDouble(ttBuffer, 8);
            float sy=(float)ByteUtil.getDouble(ttBuffer, 16);
            float sz=ByteUtil.getFloat(ttBuffer, 24);
            Shot s=new Shot();
            s.shotID=shotID;
            // Traces are numbered consecutively across all shots, so a shot covers trace numbers
            // start..end and its records begin at start*28 bytes in the trace file; after shots of
            // 40 and 60 receivers the third shot starts at trace 100, byte offset 2800.
            s.start=tssn;
            s.end=s.start+nr-1;
            s.traceOffset=s.start*28L;
            s.x=sx;
            s.y=sy;
            s.z=sz;
            if(shotDepthMap!=null)
            {
                // A depth from the ".u" file is subtracted from the elevation, so z=100 with depth
                // 5 becomes 95; shots without an entry keep z unchanged.
                Float depth=shotDepthMap.get(shotID);
                if(depth!=null)
                {
                    s.z-=depth;
                    s.depth=depth;
                }
            }
            shotsV.add(s);
            if(maxReceiver<nr)
                maxReceiver=nr;
            // The buffers grow with 100 records to spare, so a following shot that is slightly
            // larger needs no new allocation.
            if(nr>traceLength)
            {
                traceLength=nr+100;
                ttBuffer=new byte[traceLength*28];
                traceBuffer=new byte[traceLength*28];
            }
            ttFile.read(ttBuffer, 0, nr*28);
            int npick=0;
            for(int ir=0;ir<nr;ir++)
            {
                int p=ir*28;
                int rid=ByteUtil.getInt(ttBuffer, p);
                float rx=(float)ByteUtil.getDouble(ttBuffer, p+4);
                float ry=(float)ByteUtil.getDouble(ttBuffer, p+12);
                float rz=ByteUtil.getFloat(ttBuffer, p+20);
                float time=ByteUtil.getFloat(ttBuffer, p+24);                
                // Receivers are deduplicated by id: the coordinates from the first appearance go
                // into the receiver list, while every trace record still keeps the coordinates
                // read with it.
                Integer rInteger=receiverTable.get(rid);
                if(rInteger==null)
                {
                    Receiver r=new Receiver(rid,rx,ry,rz);
                    receiversV.add(r);                    
                    receiverTable.put(rid, rid);
                }
                // Output record: trace number, shot id and receiver id as ints, then x, y, z and
                // time as 4-byte floats, so the input doubles are narrowed.
                int pt=ir*28;
                ByteUtil.putInt(tssn, traceBuffer, pt+0);
                ByteUtil.putInt(shotID, traceBuffer, pt+4);
                ByteUtil.putInt(rid, traceBuffer, pt+8);
                ByteUtil.putFloat(rx, traceBuffer, pt+12);
                ByteUtil.putFloat(ry, traceBuffer, pt+16);
                ByteUtil.putFloat(rz, traceBuffer, pt+20);
                ByteUtil.putFloat(time, traceBuffer, pt+24);
                if(minTime>time)minTime=time;
                if(maxTime<time)maxTime=time;
                // Only non-negative times count as picks.
                if(time>=0)npick++;
                tssn++;
            }
            s.pickCount=npick;
            traceFile.write(traceBuffer, 0, nr*28);
        }
        ttBuffer=null;
        receiverTable=null;
        ttFile.close();        
        // One scratch buffer sized for the larger of the receiver file (16-byte records) and the
        // shot file (36-byte records), each after a 20-byte header; the shot-depth file's
        // count*8+8 bytes fit within the shot size.
        int n1=receiversV.size()*16+20;
        int n2=shotsV.size()*36+20;
        int nn=Math.max(n1,n2);
        byte []bytebuf=new byte[nn];
        writeReceiverFile(bytebuf);
        writeShotFile(bytebuf);  
        writeShotDepthFile(bytebuf);
        bytebuf=null;
        // Order matters: the ".u" files written with the copies and showInformation read the shot
        // and receiver lists, which are cleared only afterwards.
        copyTraveltime(iunit);
        saveParm(iunit);
        // traceFile is still open here and is handed to the dialog; it is closed only after the
        // dialog constructor returns.
        showInformation(tssn,traceLength,iunit); 
        traceFile.close();
        shotsV=null;
        receiversV=null;
        traceBuffer=null;
        projectFileName=null;
        ttFileName=null;
    }
    
    /**
     * Header: count at 0, then minX, maxX, minY, maxY at bytes 4 to 16; records of id, x, y, z
     * start at byte 20. With no receivers the bounds written are the infinities they start from.
     */
    private void writeReceiverFile(byte []bytebuf) throws Exception
    {        
        float maxX=Float.NEGATIVE_INFINITY,maxY=Float.NEGATIVE_INFINITY,maxZ=Float.NEGATIVE_INFINITY;
        float minX=Float.POSITIVE_INFINITY,minY=Float.POSITIVE_INFINITY,minZ=Float.POSITIVE_INFINITY;
        int count=receiversV.size();        
        for(int i=0;i<count;i++)
        {
            Receiver r=receiversV.get(i);
            int p=20+i*16;
            ByteUtil.putInt(r.id, bytebuf, p+0);
            ByteUtil.putFloat(r.x, bytebuf, p+4);
            ByteUtil.putFloat(r.y, bytebuf, p+8);            
            ByteUtil.putFloat(r.z, bytebuf, p+12);
            if(minX>r.x)minX=r.x;
            if(maxX<r.x)maxX=r.x;
            if(minY>r.y)minY=r.y;
            if(maxY<r.y)maxY=r.y;
            if(minZ>r.z)minZ=r.z;
            if(maxZ<r.z)maxZ=r.z;
        }
        ByteUtil.putInt(count, bytebuf, 0);
        ByteUtil.putFloat(minX, bytebuf, 4);
        ByteUtil.putFloat(maxX, bytebuf, 8);
        ByteUtil.putFloat(minY, bytebuf, 12);
        ByteUtil.putFloat(maxY, bytebuf, 16);
        File file=new File(buildProjectFileName(RECEIVER_EXTENSION)); 
        if(file.exists())
            file.delete();
        RandomAccessFile receiverFile=new RandomAccessFile(file,"rw");
        receiverFile.write(bytebuf, 0, count*16+20);
        receiverFile.close();
    }
    
    /**
     * Uses the same 20-byte bounds header as the receiver file; each 36-byte shot record holds id,
     * first and last trace number, the 8-byte trace-file offset, x, y, z and pick count.
     */
    private void writeShotFile(byte []bytebuf) throws Exception
    {
        float maxX=Float.NEGATIVE_INFINITY,maxY=Float.NEGATIVE_INFINITY,maxZ=Float.NEGATIVE_INFINITY;
        float minX=Float.POSITIVE_INFINITY,minY=Float.POSITIVE_INFINITY,minZ=Float.POSITIVE_INFINITY;
        int count=shotsV.size();        
        for(int i=0;i<count;i++)
        {
            Shot s=shotsV.get(i);
            int p=20+i*36;
            ByteUtil.putInt(s.shotID, bytebuf, p+0);
            ByteUtil.putInt(s.start, bytebuf, p+4);
            ByteUtil.putInt(s.end, bytebuf, p+8);            
            ByteUtil.putLong(s.traceOffset, bytebuf, p+12);
            ByteUtil.putFloat(s.x, bytebuf, p+20);
            ByteUtil.putFloat(s.y, bytebuf, p+24);
            ByteUtil.putFloat(s.z, bytebuf, p+28);            
            ByteUtil.putInt(s.pickCount, bytebuf, p + 32);
            if(minX>s.x)minX=s.x;
            if(maxX<s.x)maxX=s.x;
            if(minY>s.y)minY=s.y;
            if(maxY<s.y)maxY=s.y;
            if(minZ>s.z)minZ=s.z;
            if(maxZ<s.z)maxZ=s.z;
        }
        ByteUtil.putInt(count, bytebuf, 0);
        ByteUtil.putFloat(minX, bytebuf, 4);
        ByteUtil.putFloat(maxX, bytebuf, 8);
        ByteUtil.putFloat(minY, bytebuf, 12);
        ByteUtil.putFloat(maxY, bytebuf, 16);
        File file=new File(buildProjectFileName(SHOT_EXTENSION)); 
        if(file.exists())
            file.delete();
        RandomAccessFile shotFile=new RandomAccessFile(file,"rw");
        shotFile.write(bytebuf, 0, count*36+20);
        shotFile.close();
    }    
    
    /**
     * Layout: an int 1, the shot count, then id and depth pairs of 8 bytes each, in the order
     * shots were read.
     */
    private void writeShotDepthFile(byte []bytebuf) throws Exception
    {
        int count=shotsV.size();
        ByteUtil.putInt(1, bytebuf, 0);
        ByteUtil.putInt(count, bytebuf, 4);
        for(int i=0;i<count;i++)
        {
            Shot s=shotsV.get(i);
            int p=8+i*8;
            ByteUtil.putInt(s.shotID, bytebuf, p+0);
            ByteUtil.putFloat(s.depth, bytebuf, p+4);
        }
        File file=new File(buildProjectFileName(SHOT_DEPTH_EXTENSION)); 
        if(file.exists())
            file.delete();
        RandomAccessFile shotdFile=new RandomAccessFile(file,"rw");
        shotdFile.write(bytebuf, 0, count*8+8);
        shotdFile.close();
    }
    
    /**
     * Replaces everything from the last dot of the project path with the given suffix, or appends
     * it if there is no dot, so "data/site.prj" with ".rec" gives "data/site.rec".
     */
    private String buildProjectFileName(String extension)
    {
        String fileName=null;
        int extensionIndex=projectFileName.lastIndexOf('.');
        if(extensionIndex==-1)
            fileName=projectFileName+extension;
        else
            fileName=projectFileName.substring(0,extensionIndex)+extension;
        return fileName;
    }    
    
    /**
     * Estimates spacing from at most the first 100 receivers: for each, the smallest non-zero
     * horizontal distance to the others is found, then these are averaged and rounded to two
     * decimals (24.996 becomes 25.0). Returns 0 for one receiver or none.
     */
    private float getReceiverSpacing()
    {
        int nr=receiversV.size();
        if(nr<=1)return 0;
        nr=Math.min(100,nr);
        float space=0;
        for(int i=0;i<nr;i++)
        {
            Receiver s1=receiversV.get(i);
            float dd=Float.POSITIVE_INFINITY;
            for(int j=0;j<nr;j++)
            {
                if(i!=j)
                {
                    Receiver s2=receiversV.get(j);
                     float d=(float)Math.sqrt((s1.x-s2.x)*(s1.x-s2.x)+(s1.y-s2.y)*(s1.y-s2.y));
                     if(d<dd&&d>0)dd=d;
                }
            }
            space+=dd;
        }
        return Math.round((space/nr)*100)/100f;
    }
    
     /**
      * Produces "_01.3dttb" and "_all.3dttb" copies next to the project, skipping a copy whose
      * path string equals the input path, and writes a matching ".u" file for each copy made.
      */
     private void copyTraveltime(int iunit) throws Exception
     {
         String outName=buildProjectFileName("_01.3dttb");
         if(!outName.equals(ttFileName))
         {
           File file=new File(outName);
           String msg=" Creating Traveltime File :  "+file.getName();
           copyTraveltime(outName,msg);
           write3DUniqFile(outName.replaceFirst(".3dttb",".u"),iunit);
         }
         outName=buildProjectFileName("_all.3dttb");
         if(!outName.equals(ttFileName))
         {
           File file=new File(outName);
           String msg=" Creating Traveltime File :  "+file.getName();
           copyTraveltime(outName,msg);
           write3DUniqFile(outName.replaceFirst(".3dttb",".u"),iunit);
         }
     }
     
    /**
     * Streams in 10 MB chunks; the input length is read before copying, so progress is bytes
     * copied over input size, with the running total shown in whole megabytes.
     */
    private void copyTraveltime(String outName,String msg) throws Exception
    {        
        File file=new File(ttFileName);
        long size=file.length();
        file=new File(outName);  
        if(file.exists())file.delete();                  
        FileInputStream input=new FileInputStream(ttFileName);                
        FileOutputStream output=null;
        try
        {
            output=new FileOutputStream(outName);
            int mm=10*1024*1024;
            byte []buf=new byte[mm];
            long total=0;
            for(;;)
            {
                int m=input.read(buf, 0, mm);
                if(m<=0)break;
                total+=m;
                if(listener!=null)listener.statusUpdate(total/(float)size);
                int p=(int)(total/(1024*1024));
                if(listener!=null)listener.statusUpdate(total/(float)size,msg+": "+p+"MB");
                output.write(buf,0,m);
            }
        }
        finally
        {
            // Both streams are closed even if a write fails; the output stream is still null if it
            // could not be opened.
            if(output!=null)output.close();
            input.close();
        }
        if(listener!=null)listener.statusUpdate(0);                       
    }
    
    /**
     * Plain-text key and value lines holding the unit code and the grid rotation and shifts.
     */
    private void saveParm(int iunit) throws Exception
    {
        String fileName=buildProjectFileName("_tt_parm.dat");
        PrintWriter projectFile=new PrintWriter(new BufferedWriter( new FileWriter(fileName)));
        projectFile.println("Unit  "+iunit);
        projectFile.println("Angle  "+angle);                
        projectFile.println("ShiftX  "+rotX);                
        projectFile.println("ShiftY  "+rotY);
        projectFile.flush();
        projectFile.close(); 
    }
    
    /**
     * The nine header fields match what readUniqShotDepth needs to restore the angle and shifts.
     * Each following line is a 90-character fixed-width row of 15-character columns: shots give
     * id, x, y, z, depth and trace count; receivers give id, x, y, z and 0. Progress counts shots
     * and receivers together.
     */
    private void write3DUniqFile(String fileName,int iunit) throws Exception
    {            
        if(listener!=null)listener.statusUpdate(0,"Writing Unique 3DTime File ...");
        int i,m;
        int length=90;
        char[] buffer=new char[length];
        int ns=shotsV.size();
        int nr=receiversV.size();
        int mm=ns+nr;
        PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
        writer.println(ns+"    "+nr+"    "+maxReceiver+"    "+iunit+"    "+minTime+"    "+maxTime+"    "+angle+"    "+rotX+"    "+rotY);   
                    
        int nstep=mm/100+1;
        int istep=0;
        for(i=0;i<ns;i++)
        {
            if(istep>=nstep&&listener!=null)
            {                
                listener.statusUpdate((1+i)/(float)mm);
                istep=0;
            }
            istep++;
            Shot s=shotsV.get(i);
            // Trace count from the inclusive range: start 100 and end 159 give 60.
            m=s.end-s.start+1;          
            clearBuffer(buffer);    
            addString(buffer,0,s.shotID);     
            addString(buffer,15,s.x);
            addString(buffer,30,s.y);
            addString(buffer,45,s.z);  
            addString(buffer,60,s.depth);            
            addString(buffer,75,m);
            writer.println(String.valueOf(buffer));                    
        }
        for(i=0;i<nr;i++)
        {
            if(istep>=nstep&&listener!=null)
            {     
                listener.statusUpdate((1+i+ns)/(float)mm);
                istep=0;
            }
            istep++;
            Receiver r=receiversV.get(i);
            clearBuffer(buffer);
            addString(buffer,0,r.id);   
            addString(buffer,15,r.x);
            addString(buffer,30,r.y);
            addString(buffer,45,r.z);  
            addString(buffer,60,0);                      
            writer.println(String.valueOf(buffer));                    
        }              
        writer.flush();
        writer.close();
        if(listener!=null)listener.statusUpdate(0,"");
    }
        
    private void clearBuffer(char []buffer)
    {
        Arrays.fill(buffer,' ');
    }
    
     /**
      * Writes the number left-aligned at offset, shifting non-negative values one column right so
      * their digits line up with those of negative values.
      */
     private void addString(char []buffer,int offset,int f)
    {
        String s=null;
        if(f==0)f=0;
        s=String.valueOf(f);
        int n=s.length();
        if(f>=0)offset+=1;
        for(int j=0;j<n;j++)
            buffer[j+offset]=s.charAt(j);
    }
    
    private void addString(char []buffer,int offset,float f)
    {
        String s=null;
        // -0.0f compares equal to 0, so this turns negative zero into "0.0" instead of "-0.0".
        if(f==0)f=0;
        s=String.valueOf(f);
        int n=s.length();
        if(f>=0)offset+=1;
        for(int j=0;j<n;j++)
            buffer[j+offset]=s.charAt(j);
    }  
    
    /**
     * Returns null when no ".u" file sits beside the input (same name with ".3dttb" replaced by
     * ".u"), in which case shot elevations are used as read. Only the first column (id) and fifth
     * (depth) of each shot line are used, and the receiver lines after them are not read.
     */
    private TreeMap<Integer,Float> readUniqShotDepth() throws Exception
    {
        String uniqFile=ttFileName.replaceFirst(".3dttb",".u");
        File file=new File(uniqFile);
        if(!file.exists())return null;
        if(listener!=null)listener.statusUpdate(0, " Loading unique shot ...");
        BufferedReader reader=new BufferedReader(new FileReader(uniqFile));
        try
        {
            String []line=reader.readLine().trim().split("\\s+");
            int nShots=Integer.parseInt(line[0]);
            // The second header field is parsed only to check that it is a number; anything else
            // throws.
            Integer.parseInt(line[1]);
            if(line.length==9)
            {
                angle=Float.parseFloat(line[6]);
                rotX=Float.parseFloat(line[7]);
                rotY=Float.parseFloat(line[8]);
            }
            TreeMap<Integer,Float> shotDepthMap=new TreeMap<Integer,Float>();
            int nstep=nShots/100+1;
            int istep=0;
            for(int i=0;i<nShots;i++)
            {
                if(istep==nstep)
                {
                    if(listener!=null)listener.statusUpdate((1+i)/(float)nShots);                    
                    istep=0;
                }
                istep++;
                line=reader.readLine().trim().split("\\s+");
                int sid=Integer.parseInt(line[0]);
                // If a shot id repeats, the last depth read wins.
                float d=Float.parseFloat(line[4]);
                shotDepthMap.put(sid, d);
            }
            return shotDepthMap;
        }
        finally
        {
            reader.close();
        }
    }
    
    /**
     * The suggested cell size is a tenth of the receiver spacing, capped at 2 when iunit is 1 and
     * at 6 when iunit is 2: spacing 25 gives 2.5, reduced to 2 for unit 1 but left at 2.5 for unit
     * 2.
     */
    private void showInformation(int numTraces,int traceLength,int iunit)
    {
        float receiverSpacing=getReceiverSpacing();
        float dr=receiverSpacing/10;
        if(iunit==1)
        {
            if(dr>2)dr=2;           
        }
        if(iunit==2)
        {
            if(dr>6)dr=6;           
        }
        new SegyInformationDialog(frame,shotsV,receiversV,traceBuffer,traceFile,numTraces,traceLength,receiverSpacing,dr,iunit,listener);               
    }
}
