/*
 * Writes the project's _cmp.idx file. It starts with a 100-byte header, followed by one 12-byte
 * record per trace holding its 1-based midpoint cell number, sequence number and file index.
 * buildData calls setData per project, patches the trace total at offset 0, closes the file and
 * sorts it with SortIndexFile, passing nx*ny. When geomType is not 0, receiver positions are first
 * rotated about a point read from the UI. On failure the partial file is deleted and -1 is
 * returned.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Build cmp index file.
 *
 */
public class BuildCmpIndexFile{
    private GeometryMapApp app;
    
    private long totalNumberOfTraces;
    
    /**
     * Create an object.
     */
    public BuildCmpIndexFile(GeometryMapApp app){
        this.app = app;
    }
    
    /**
     * Build cmp data.
     * @return Number of gathers.
     */
    public int buildData(){
        app.statusBar.setText("Wait, saving cmp data ...");
        
        // Cell counts are one less than the boundary arrays, so 11 boundaries give 10 cells.
        int nx = app.doc.xcell1.length-1;
        int ny = app.doc.ycell1.length-1;
        
        String fileName = FileNameManager.getFileName(app.doc.projectName, "_cmp.idx");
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
                        app.doc.geomType, nx, ny);
            }
            else{
                int nf = app.doc.multiProjects.size();
                for(int i=0; i<nf; i++){
                    app.statusBar.setProgressValue((1+i)/(float)nf);
                    String name = app.doc.multiProjects.get(i);
                    setData(raFile, name, i, byteBuf, outBuf, 
                            app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, 
                            app.doc.geomType, nx, ny);
                } //i
            }
            //total number of traces
            raFile.seek(0);
            // The total is known only after all records are written, so it is patched over the
            // start of the header.
            raFile.writeLong(totalNumberOfTraces);
            
            raFile.close();
            
            //sort
            nGather = sortData(fileName, nx*ny);
        }catch(Exception e){
            try{ if(raFile != null) raFile.close(); }catch(Exception ex){}
            file = new File(fileName);
            if(file.exists()) file.delete();

            e.printStackTrace();
            JOptionPane.showMessageDialog(app, 
                    "Error to build CMP index file.\n"+e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            app.statusBar.setText("");
            app.statusBar.setProgressValue(0);
            
            return -1;
        }
        
        app.statusBar.setText(" Finished");
        app.statusBar.setProgressValue(0);
        
        return nGather;
    }
    
    /**
     * Reads each shot's 28-byte trace headers and appends one 12-byte record per trace at raFile's
     * current position.
     */
    private void setData(RandomAccessFile raFile, String name, int ifile, 
            byte[] byteBuf, byte[] outBuf, 
            float xmin, float ymin, float dx, float dy, int geomType, int nx, int ny) throws Exception{
        String traceFileName = FileNameManager.getFileName(name, ".trace");
        RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
        try{
        
        ArrayList<GeometryShotData> shotList = app.doc.shotList;
        
        float sx=0, sy=0, rx=0, ry=0;
        
        //rotation parameters
        float a0 = Float.parseFloat(app.buttons.angleTextField.getText());
        float rotX = Float.parseFloat(app.buttons.x0TextField.getText());
        float rotY = Float.parseFloat(app.buttons.y0TextField.getText());
        double angle = Math.PI*(90d-a0)/180d;
        float sin = (float)Math.sin(angle);
        float cos = (float)Math.cos(angle);
        
        int ns = shotList.size();
        for(int i=0; i<ns; i++){
            if(ifile == -1) app.statusBar.setProgressValue((1+i)/(float)ns);
            
            GeometryShotData s = shotList.get(i);
            if(s.ifile != ifile) continue;
            
            int traceCount = s.end-s.start+1;
            // The long multiply keeps the byte offset from overflowing for large trace numbers.
            traceFile.seek(s.start*28L);
            traceFile.read(byteBuf, 0, traceCount*28);
            for(int j=0; j<traceCount; j++){
                int p = j*28;
                int seqNum = ByteUtil.getInt(byteBuf, p + 0);
                float rx0 = ByteUtil.getFloat(byteBuf, p + 12);
                float ry0 = ByteUtil.getFloat(byteBuf, p + 16);
                // Both branches read receiver coordinates from header bytes 12 and 16. When
                // geomType is not 0, they are rotated and the shot's xx, yy pair is used.
                if(geomType == 0){
                    sx = s.x;
                    sy = s.y;
                    rx = rx0;
                    ry = ry0;
                }
                else{
                    sx = s.xx;
                    sy = s.yy;
                    //get rotated location
                    rx = ((rx0-rotX)*cos + (ry0-rotY)*sin);
                    ry = ((ry0-rotY)*cos - (rx0-rotX)*sin);
                }
                //midpoint cell
                float x = (sx+rx)/2f;
                float y = (sy+ry)/2f;
                // The cast truncates, e.g. x = xmin + 2.5*dx gives 2; the clamps below keep ix
                // within 0..nx-1 and iy within 0..ny-1.
                int ix = (int) ((x-xmin)/dx);
                int iy = (int) ((y-ymin)/dy);
                
                if(ix<0) ix=0;
                if(iy<0) iy=0;
                if(ix>=nx) ix=nx-1;
                if(iy>=ny) iy=ny-1;
                // Cells count from 1 in row-major order, so icmp runs from 1 to nx*ny; ix=2, iy=1,
                // nx=10 give 13.
                int icmp = ix + iy*nx + 1;
                //write data: gather id, sequence number, file index
                p = j*12;
                // Records restart at the buffer's start for each shot and go out in one write
                // after the loop.
                ByteUtil.putInt(icmp, outBuf, p+0);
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
        
        app.statusBar.setText("Wait, sorting cmp index ...");
        
        SortIndexFile sort = new SortIndexFile(app.statusBar, fileName, (int)totalNumberOfTraces);
        int n = sort.run(maxGather);
        
        return n;
    }
    
}
