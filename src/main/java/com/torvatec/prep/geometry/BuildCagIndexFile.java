/*
 * Writes the project's _cag.idx file. It starts with a 100-byte header from app.setHeader,
 * followed by one 12-byte record per trace: a gather id built from the midpoint cell and azimuth
 * sector, the trace's sequence number and its file index. buildData calls setData once for a
 * single project, or once per multiProjects entry. It then patches the trace total at offset 0 and
 * the sector count at offset 64, closes the file and returns the gather count from SortIndexFile.
 * On any exception the partial file is deleted, a dialog is shown and -1 is returned.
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
 * Build cag index file.
 *
 */
public class BuildCagIndexFile{
    private GeometryMapApp app;
    
    /**
     * Reset by buildData and incremented once per record by setData; sortData range-checks it
     * before the narrowing cast.
     */
    private long totalNumberOfTraces;
    
    /**
     * Create an object.
     */
    public BuildCagIndexFile(GeometryMapApp app){
        this.app = app;
    }
    
    /**
     * Build cag data.
     * @return Number of gathers.
     */
    public int buildData(){
        app.statusBar.setText("Wait, saving cag data ...");
        
        // Cell counts are one less than the boundary arrays, so 11 boundaries give 10 cells.
        int nx = app.doc.xcell1.length-1;
        int ny = app.doc.ycell1.length-1;
        
        String fileName = FileNameManager.getFileName(app.doc.projectName, "_cag.idx");
        File file = new File(fileName);
        // Mode "rw" does not truncate an existing file, so deleting first keeps stale bytes from a
        // longer earlier index out of the new one.
        if(file.exists()) file.delete();
        
        //28 bytes per trace header, 12 bytes per index record
        byte[] byteBuf = new byte[28*app.doc.maxChannel];
        // outBuf holds the 100-byte header first and records afterwards, hence the minimum of 100;
        // both buffers assume no shot has more than maxChannel traces.
        byte[] outBuf = new byte[Math.max(100, 12*app.doc.maxChannel)];
        
        totalNumberOfTraces = 0;
        int nGather = 0;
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
                        app.doc.geomType, nx, ny, app.parms.a1, app.parms.a2-app.parms.a1);
            }
            else{
                int nf = app.doc.multiProjects.size();
                for(int i=0; i<nf; i++){
                    app.statusBar.setProgressValue((1+i)/(float)nf);
                    String name = app.doc.multiProjects.get(i);
                    setData(raFile, name, i, byteBuf, outBuf, 
                            app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, 
                            app.doc.geomType, nx, ny, app.parms.a1, app.parms.a2-app.parms.a1);
                } //i
            }
            //total number of traces
            raFile.seek(0);
            // The total is known only after every record is written, so it is patched as an 8-byte
            // long over the start of the header.
            raFile.writeLong(totalNumberOfTraces);
            //angles
            int na = (int) Math.ceil(360/(app.parms.a2-app.parms.a1));
            // The sector count rounds up: a 45-degree span gives 8, and a 50-degree span gives
            // 7.2, which rounds up to 8.
            raFile.seek(64);
            raFile.writeInt(na);
            
            raFile.close();
            
            //sort
            nGather = sortData(fileName, 0);
        }catch(Exception e){
            if(raFile != null) try{ raFile.close(); }catch(Exception ex){}
            file = new File(fileName);
            if(file.exists()) file.delete();

            e.printStackTrace();
            JOptionPane.showMessageDialog(app, 
                    "Error to build CAG index file.\n"+e.getMessage(),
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
     * Reads the trace headers of every shot tagged with ifile and appends one 12-byte record per
     * trace. Records go at raFile's current position, just past the header or the previous
     * project's records.
     */
    private void setData(RandomAccessFile raFile, String name, int ifile, 
            byte[] byteBuf, byte[] outBuf, 
            float xmin, float ymin, float dx, float dy, int geomType, int nx, int ny, 
            float a1, float da) throws Exception{
        String traceFileName = FileNameManager.getFileName(name, ".trace");
        RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
        try{
        
        ArrayList<GeometryShotData> shotList = app.doc.shotList;
        HashMap<Integer, GeometryReceiverData> receiverMap = app.doc.receiverMap;
        
        float sx=0, sy=0, rx=0, ry=0;
        
        int ns = shotList.size();
        for(int i=0; i<ns; i++){
            if(ifile == -1) app.statusBar.setProgressValue((1+i)/(float)ns);
            
            GeometryShotData s = shotList.get(i);
            if(s.ifile != ifile) continue;
            
            int traceCount = s.end-s.start+1;
            // s.start is a trace number, and the long multiply keeps the byte offset from
            // overflowing; for example, trace 80,000,000 lies at byte 2,240,000,000.
            traceFile.seek(s.start*28L);
            traceFile.read(byteBuf, 0, traceCount*28);
            for(int j=0; j<traceCount; j++){
                int p = j*28;
                int seqNum = ByteUtil.getInt(byteBuf, p + 0);
                // When geomType is 0, receiver coordinates come from header bytes 12 and 16.
                // Otherwise the receiver id at byte 8 is looked up in receiverMap, and the shot's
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
                // Truncation plus clamping sends midpoints outside the grid to edge cells:
                // (x-xmin)/dx = -1.5 casts to -1 and is clamped to 0.
                int ix = (int) ((x-xmin)/dx);
                int iy = (int) ((y-ymin)/dy);
                
                if(ix<0) ix=0;
                if(iy<0) iy=0;
                if(ix>=nx) ix=nx-1;
                if(iy>=ny) iy=ny-1;
                
                // Cells count from 1 in row-major order, so ix=2, iy=1, nx=10 give 13.
                int icmp = ix + iy*nx + 1;
                //azimuth
                float a = app.doc.getAzimuth(sx, sy, rx, ry);
                // Azimuths below a1 are wrapped by 360, and sectors count from 1. With a1=30 and
                // da=45, a=10 becomes 370, so ia = (int)(340/45)+1 = 8.
                if(a<a1) a=a+360;
                int ia = (int) ((a-a1)/da) + 1;
                
                // The id is computed in long so overflow is caught before the cast; nx=10, ny=20,
                // ia=2, icmp=13 give 413.
                long id = (long)ia*nx*ny + icmp;
                if(id>Integer.MAX_VALUE){
                    traceFile.close();
                    raFile.close();
                    throw new Exception("ID is out of maximum integer.\n"+id);
                }
                //write data: gather id, sequence number, file index
                p = j*12;
                // Records restart at the buffer's start for each shot, overwriting the header
                // bytes, and go out in one write after the loop.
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
        
        app.statusBar.setText("Wait, sorting cag index ...");
        
        SortIndexFile sort = new SortIndexFile(app.statusBar, fileName, (int)totalNumberOfTraces);
        int n = sort.run(maxGather);
        
        return n;
    }
    
}
