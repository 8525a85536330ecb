/*
 * Writes the project's _cog.idx file. It starts with a 100-byte header, followed by one 12-byte
 * record per trace whose gather id combines the midpoint cell with an offset bin, plus the
 * sequence number and file index. setData tracks the lowest and highest offset bins across all
 * projects in minIndex and maxIndex, which buildData resets. buildData then writes their span as
 * the bin count at offset 76, after the trace total at offset 0. The file is then sorted with
 * SortIndexFile; on failure it is deleted and -1 is returned.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Build cog index file.
 *
 */
public class BuildCogIndexFile{
    private GeometryMapApp app;
    
    private long totalNumberOfTraces;
    /**
     * Both start at 0, so the bin range always includes 0: bins seen only from 2 to 5 give a count
     * of 6.
     */
    private int minIndex, maxIndex;
    
    /**
     * Create an object.
     */
    public BuildCogIndexFile(GeometryMapApp app){
        this.app = app;
    }
    
    /**
     * Build COG data.
     * @return Number of gathers.
     */
    public int buildData(){
        app.statusBar.setText("Wait, saving cog data ...");
        
        int nx = app.doc.xcell1.length-1;
        // Cell counts are one less than the boundary arrays.
        int ny = app.doc.ycell1.length-1;
        
        String fileName = FileNameManager.getFileName(app.doc.projectName, "_cog.idx");
        File file = new File(fileName);
        // Mode "rw" does not truncate an existing file, so deleting first keeps stale bytes from a
        // longer earlier index out of the new one.
        if(file.exists()) file.delete();
        
        //28 bytes per trace header, 12 bytes per index record
        byte[] byteBuf = new byte[28*app.doc.maxChannel];
        // outBuf holds the 100-byte header first and records afterwards, hence the minimum of 100.
        byte[] outBuf = new byte[Math.max(100, 12*app.doc.maxChannel)];
        
        totalNumberOfTraces = 0;
        int nGather = 0;
        minIndex = 0;
        maxIndex = 0;
        
        RandomAccessFile raFile = null;
        try{
            raFile = new RandomAccessFile(fileName, "rw");
            
            app.setHeader(outBuf);
            raFile.write(outBuf, 0, 100);
            // A single project uses file index -1, which selects shots whose ifile is -1 and turns
            // on per-shot progress in setData.
            if(app.doc.multiProjects == null){
                setData(raFile, app.doc.projectName, -1, byteBuf, outBuf, 
                        app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, 
                        app.doc.geomType, nx, ny, app.parms.o1, app.parms.o2-app.parms.o1);
            }
            else{
                int nf = app.doc.multiProjects.size();
                for(int i=0; i<nf; i++){
                    app.statusBar.setProgressValue((1+i)/(float)nf);
                    String name = app.doc.multiProjects.get(i);
                    setData(raFile, name, i, byteBuf, outBuf, 
                            app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, 
                            app.doc.geomType, nx, ny, app.parms.o1, app.parms.o2-app.parms.o1);
                } //i
            }
            //total number of traces
            raFile.seek(0);
            // The total is known only after all records are written, so it is patched over the
            // start of the header.
            raFile.writeLong(totalNumberOfTraces);
            //number of offsets
            int no = maxIndex-minIndex+1;
            // no counts the bins from minIndex to maxIndex inclusive, so -2 to 3 gives 6.
            raFile.seek(76);
            raFile.writeInt(no);
            
            raFile.close();
            
            //sort
            nGather = sortData(fileName, 0);
        }catch(Exception e){
            if(raFile != null) try{ raFile.close(); }catch(Exception ex){}
            file = new File(fileName);
            if(file.exists()) file.delete();

            e.printStackTrace();
            JOptionPane.showMessageDialog(app, 
                    "Error to build COG index file.\n"+e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            app.statusBar.setText("");
            app.statusBar.setProgressValue(0);
            
            return -1;
        }
        
        app.statusBar.setText("");
        app.statusBar.setProgressValue(0);
        
        return nGather;
    }
    
    /**
     * Reads each shot's 28-byte trace headers, appends one record per trace and widens minIndex
     * and maxIndex as bins are seen.
     */
    private void setData(RandomAccessFile raFile, String name, int ifile, 
            byte[] byteBuf, byte[] outBuf, 
            float x0, float y0, float dx, float dy, int geomType, int nx, int ny, 
            float o1, float d0) throws Exception{
        String traceFileName = FileNameManager.getFileName(name, ".trace");
        RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
        try{
        
        ArrayList<GeometryShotData> shotList = app.doc.shotList;
        HashMap<Integer, GeometryReceiverData> receiverMap = app.doc.receiverMap;
        
        float sx=0, sy=0, rx=0, ry=0;
        
        int ns = shotList.size();
        for(int i=0; i<ns; i++){
            if(ifile == -1) app.statusBar.setProgressValue((1+i)/(float) ns);
            
            GeometryShotData s = shotList.get(i);
            if(s.ifile != ifile) continue;
            
            int traceCount = s.end-s.start+1;
            // The long multiply keeps the byte offset from overflowing for large trace numbers.
            traceFile.seek(s.start*28L);
            traceFile.read(byteBuf, 0, traceCount*28);
            for(int j=0; j<traceCount; j++){
                int p = j*28;
                int seqNum = ByteUtil.getInt(byteBuf, p + 0);
                // When geomType is 0, receiver coordinates come from header bytes 12 and 16.
                // Otherwise the receiver id at byte 8 is looked up in receiverMap and the shot's
                // xx, yy pair is used.
                if(geomType == 0){
                    sx = s.x;
                    sy = s.y;
                    rx = ByteUtil.getFloat(byteBuf, p + 12);
                    ry = ByteUtil.getFloat(byteBuf, p + 16);
                }
                else{
                    sx = s.xx;
                    sy = s.yy;
                    //get receiver
                    int recID = ByteUtil.getInt(byteBuf, p+8);
                    // An id absent from the map leaves r null, and the resulting exception ends
                    // the build through buildData's handler.
                    GeometryReceiverData r = receiverMap.get(recID);
                    rx = r.xx;
                    ry = r.yy;
                }
                //midpoint cell
                float x = (sx+rx)/2f;
                float y = (sy+ry)/2f;
                // ix and iy are not clamped here, and the cast truncates toward zero, so (x-x0)/dx
                // = -0.5 gives 0 and -1.5 gives -1.
                int ix = (int) ((x-x0)/dx);
                int iy = (int) ((y-y0)/dy);
                int icmp = ix + iy*nx + 1;
                //offset index
                float d = (float) Math.sqrt((sx-rx)*(sx-rx)+(sy-ry)*(sy-ry));
                int io = (int) Math.floor((d-o1)/d0);
                if(minIndex>io) minIndex=io;
                if(maxIndex<io) maxIndex=io;
                
                // The id is computed in long, and only the upper limit is checked. io=-2 with
                // nx*ny=200 and icmp=13 yields -387, which is written as is.
                long id = (long)io*nx*ny + icmp;
                if(id>Integer.MAX_VALUE){
                    traceFile.close();
                    raFile.close();
                    throw new Exception("ID is out of maximum integer.\n"+id);
                }
                //write data: gather id, sequence number, file index
                p = j*12;
                // Records restart at the buffer's start for each shot and go out in one write
                // after the loop.
                ByteUtil.putInt((int)id, outBuf, p+0);
                ByteUtil.putInt(seqNum, outBuf, p+4);
                ByteUtil.putInt(ifile, outBuf, p+8);
                
                totalNumberOfTraces++;
            } //j
            raFile.write(outBuf, 0, traceCount*12);
        }//i
        }finally{
            traceFile.close();
        }
    }
    
    private int sortData(String fileName, int maxGather) throws Exception{
        // SortIndexFile takes an int count, so larger totals are rejected rather than truncated.
        if(totalNumberOfTraces>Integer.MAX_VALUE){
            throw new Exception("Number Of Traces is out of maximum integer.\n"
                    +totalNumberOfTraces);
        }
        
        app.statusBar.setText("Wait, sorting cog index ...");
        
        SortIndexFile sort = new SortIndexFile(app.statusBar, fileName, (int)totalNumberOfTraces);
        int n = sort.run(maxGather);
        
        return n;
    }
    
}
