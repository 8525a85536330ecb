/*
 * Reads and writes the document's set of lines as whitespace-separated text files, reporting
 * progress through doc.statusUpdate and showing failures in a dialog. loadLines parses the full
 * layout that saveLines writes: a count line, then for each line a header row and four counted
 * point blocks (master, real, view, master-H). After an optional grid check, loadLines replaces
 * doc.lineSet as a whole. loadLines2 reads a shorter layout into a new list and leaves doc alone.
 * saveLine1 and saveLines2 write that shorter layout: a count, then for each line a header and
 * three counted blocks of four-token rows.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/////////////////////////////////////////////////////////////////////////////////////////////

public class LayerDoc_File{

  /**
   * Shared document: the savers read it through getLayerCount/getLayer, loadLines replaces its
   * lineSet, and checkLines reads its xMin and dx.
   */
  private LayerDoc doc;
  /**
   * Set only at the end of a successful loadLines; the save methods do not change it.
   */
  public  String   fileName;

  //==========================================================================================
  public LayerDoc_File(LayerDoc doc){
    this.doc=doc;
  }

  //==========================================================================================
  public boolean loadLines(String fileName, Frame frame, boolean check){
    // A null name or a missing, unreadable or directory path returns false at once, with no dialog
    // and no status message.
    if (fileName==null) return false;
    
    File file = new File(fileName);
    if (!(file.exists() && file.canRead() && !file.isDirectory())) return false;

    doc.statusUpdate(0.0f,"Wait, Loading Data ...");
    BufferedReader buffReader=null;
    String line = null;
    StringTokenizer tokenizer = null;
    Line Layer=null;
    float  v;
    float  x, y, z, d;
    int    i, j, np, nLayer, id;
    
    ArrayList<Line> lineSet = new ArrayList<Line>();
    try{
        buffReader = new BufferedReader(new FileReader(file));
        
        // The first token is a label and is skipped; the second is the count, so "nLines  3" gives
        // 3. A missing line or token makes parsing throw, and the catch below handles it.
        line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
        tokenizer.nextToken();  nLayer = Integer.parseInt(tokenizer.nextToken());
        
        for(i=0;i<nLayer;i++){
          // Progress is (i+1)/nLayer, so 4 lines report 0.25, 0.5, 0.75 and 1.0. A count of 0
          // skips the loop, so no division by zero happens.
          doc.statusUpdate((1.0f+i)/nLayer);
          Layer= new Line();
          line=buffReader.readLine();
          tokenizer = new StringTokenizer(line);
          // Skips the "LineN" label; the nine integers that follow must keep the order saveLines
          // writes them in.
          tokenizer.nextToken();
          Layer.id         = Integer.parseInt(tokenizer.nextToken());
          Layer.lineType   = Integer.parseInt(tokenizer.nextToken());
          Layer.overlap    = Integer.parseInt(tokenizer.nextToken());
          Layer.cutByTopLine    = Integer.parseInt(tokenizer.nextToken());
          Layer.cutByBottomLine = Integer.parseInt(tokenizer.nextToken());
          Layer.leftFaultID  = Integer.parseInt(tokenizer.nextToken());
          Layer.rightFaultID = Integer.parseInt(tokenizer.nextToken());
          Layer.topLineID    = Integer.parseInt(tokenizer.nextToken());
          Layer.bottomLineID = Integer.parseInt(tokenizer.nextToken());
          
          // Each block is a label and a count, then that many rows of x y z v d id. Labels are
          // ignored, so only the order of the blocks matters.
          line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
          tokenizer.nextToken(); np= Integer.parseInt(tokenizer.nextToken());
          for(j=0;j<np;j++){
              line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
              x = Float.parseFloat(tokenizer.nextToken());
              y = Float.parseFloat(tokenizer.nextToken());
              z = Float.parseFloat(tokenizer.nextToken());
              v = Float.parseFloat(tokenizer.nextToken());
              d = Float.parseFloat(tokenizer.nextToken());
              id= Integer.parseInt(tokenizer.nextToken());
              Layer.addMasterPoint(x,y,z, v,d,id);
          }
          
          // The second block holds the real points, which checkLines later reads.
          line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
          tokenizer.nextToken(); np= Integer.parseInt(tokenizer.nextToken());
          for(j=0;j<np;j++){
              line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
              x = Float.parseFloat(tokenizer.nextToken());
              y = Float.parseFloat(tokenizer.nextToken());
              z = Float.parseFloat(tokenizer.nextToken());
              v = Float.parseFloat(tokenizer.nextToken());
              d = Float.parseFloat(tokenizer.nextToken());
              id= Integer.parseInt(tokenizer.nextToken());
              Layer.addRealPoint(x,y,z, v,d,id);
          }

          line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
          tokenizer.nextToken(); np= Integer.parseInt(tokenizer.nextToken());
          for(j=0;j<np;j++){
              line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
              x = Float.parseFloat(tokenizer.nextToken());
              y = Float.parseFloat(tokenizer.nextToken());
              z = Float.parseFloat(tokenizer.nextToken());
              v = Float.parseFloat(tokenizer.nextToken());
              d = Float.parseFloat(tokenizer.nextToken());
              id= Integer.parseInt(tokenizer.nextToken());
              Layer.addViewPoint(x,y,z, v,d,id);
          }

          // The fourth block, which saveLines labels Data_Points, goes into addMasterPointH.
          line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
          tokenizer.nextToken(); np= Integer.parseInt(tokenizer.nextToken());
          for(j=0;j<np;j++){
              line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
              x = Float.parseFloat(tokenizer.nextToken());
              y = Float.parseFloat(tokenizer.nextToken());
              z = Float.parseFloat(tokenizer.nextToken());
              v = Float.parseFloat(tokenizer.nextToken());
              d = Float.parseFloat(tokenizer.nextToken());
              id= Integer.parseInt(tokenizer.nextToken());
              Layer.addMasterPointH(x,y,z, v,d,id);
          }
          
          lineSet.add(Layer);
        }
        // The reader is closed before the check, so the file is no longer held while the warning
        // dialog is shown.
        buffReader.close();

        // If the check fails, the document keeps its previous line set; checkLines has already
        // shown its own warning.
        if(check){ if(!checkLines(lineSet, frame)){ doc.statusUpdate(0.0f,""); return false;} }
        
        // The new list replaces the old one only after every line has parsed. The set now matches
        // the file, so it is marked clean.
        doc.lineSet   = lineSet;
        doc.lineDirty = false;

        this.fileName=fileName;
    }catch(Exception e){
      // Any parse failure ends here, such as a bad number or a short row. The document is
      // untouched because the assignment above was never reached.
      try{ if(buffReader!=null) buffReader.close(); }catch(Exception ex){}
      Debug.printStackTrace(e);
      String err = "Error: To load line file. \n"+fileName+"\n"+e.getMessage();
      JOptionPane.showMessageDialog(frame,err,"Error",JOptionPane.ERROR_MESSAGE);
      doc.statusUpdate(0.0f,""); return false;
    }
    // Clears the status text and resets progress on the success path.
    doc.statusUpdate(0.0f,""); return true;
  }

  //==========================================================================================
  public boolean saveLines(String fileName , Frame frame){
    // Unlike loadLines, this does not check the target path first; an open failure goes to the
    // catch.
    doc.statusUpdate(0.0f,"Wait, Saving Data ...");
    FileOutputStream fos=null;
    try{
        fos = new FileOutputStream(fileName);
        PrintWriter pw = new PrintWriter(fos);
        
        Line line;
        int j, np;
        int nLayer = doc.getLayerCount();
        
        // loadLines skips the "nLines" label and reads only the count after it.
        pw.println("nLines  "+nLayer);
        // The 1-based loop gives labels Line1..LineN and a last progress of exactly 1.0;
        // getLayer(i-1) maps back to the 0-based index.
        for(int i=1; i<=nLayer; i++){
           doc.statusUpdate((float)i/nLayer);
           line = doc.getLayer(i-1);
           // The token order must match the parse order in loadLines; changing one side requires
           // changing the other.
           pw.println("Line"+i+"    "+line.id+"    "+line.lineType+"    "+line.overlap+"    "+line.cutByTopLine+"    "+line.cutByBottomLine+"    "+line.leftFaultID+"    "+line.rightFaultID+"    "+line.topLineID+"    "+line.bottomLineID);

           np= line.getMasterPointCount();
           pw.println("Master_Points  "+np);
           for(j=0; j<np;j++){
              Point p = line.getMasterPoint(j);
              // Rows are six values separated by two spaces; loadLines reads them back as x y z v
              // d id.
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.v+"  "+p.d+"  "+p.id);
           }

           np= line.getRealPointCount();
           pw.println("Real_Points  "+np);
           for(j=0; j<np;j++){
              Point p = line.getRealPoint(j);
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.v+"  "+p.d+"  "+p.id);
           }

           np= line.getViewPointCount();
           pw.println("View_Points  "+np);
           for(j=0; j<np;j++){
              Point p = line.getViewPoint(j);
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.v+"  "+p.d+"  "+p.id);
           }

           np= line.getMasterPointHCount();
           // The label differs from the method name, but loadLines reads this fourth block into
           // the master-H points by position.
           pw.println("Data_Points  "+np);
           for(j=0; j<np;j++){
              Point p = line.getMasterPointH(j);
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.v+"  "+p.d+"  "+p.id);
           }

        }
        
        // PrintWriter hides write errors, so checkError is the only sign of a failed write; it is
        // turned into an exception for the shared handler.
        pw.flush(); pw.close(); fos.close(); 
        if(pw.checkError()) throw new IOException("Could not write "+fileName);
    }catch(Exception e){
      // Closing the stream again on the error path is harmless, since closing an already closed
      // FileOutputStream has no effect.
      try{ if(fos!=null) fos.close(); }catch(Exception ex){}
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      doc.statusUpdate(0.0f,""); return false;
    }
    doc.statusUpdate(0.0f,""); return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  public ArrayList<Line> loadLines2(String fileName , Frame frame){
    // Unlike loadLines, there is no existence check; a missing file throws, and the method returns
    // null after a dialog.
    doc.statusUpdate(0.0f,"Wait, Loading Data ...");
    
    BufferedReader buffReader=null;
    String line = null;
    StringTokenizer tokenizer = null;
    Line Layer=null;
    float  x, y;
    int    i, j, np, nLayer=0;
    ArrayList<Line> lineSet = new ArrayList<Line>();
    
    try{
        buffReader = new BufferedReader(new FileReader(fileName));
        
        line=buffReader.readLine();      tokenizer = new StringTokenizer(line);
        // In this layout the count is the first token, with no label in front of it.
        nLayer = Integer.parseInt(tokenizer.nextToken());
        
        for(i=0;i<nLayer;i++){
          doc.statusUpdate((1.0f+i)/nLayer);
          Layer= new Line();
          
          // skip the line header
          line= buffReader.readLine();

          // The first block keeps only the first two tokens of each row as x and y; any further
          // tokens are ignored.
          line=buffReader.readLine();      tokenizer = new StringTokenizer(line);
          np= Integer.parseInt(tokenizer.nextToken());
          for(j=0; j<np; j++){
              line=buffReader.readLine(); tokenizer = new StringTokenizer(line);
              x = Float.parseFloat(tokenizer.nextToken());
              y = Float.parseFloat(tokenizer.nextToken());
              Layer.addMasterPoint(x, y);
          }

          // The second and third blocks are read and discarded only so the reader reaches the next
          // line's header.
          line=buffReader.readLine();      tokenizer = new StringTokenizer(line);
          np= Integer.parseInt(tokenizer.nextToken());
          for(j=0; j<np; j++){
              line=buffReader.readLine();
          }

          line=buffReader.readLine();      tokenizer = new StringTokenizer(line);
          np= Integer.parseInt(tokenizer.nextToken());
          for(j=0; j<np; j++){
              line=buffReader.readLine();
          }
          
          lineSet.add(Layer);
        }
        buffReader.close();
    }catch(Exception e){
      try{ if(buffReader!=null) buffReader.close(); }catch(Exception ex){}
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(frame,"Error: To load lines \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      // On error the result is null rather than a partial list, so callers must check for null.
      lineSet = null;
    }
    // The status is reset on both the success and the error path.
    doc.statusUpdate(0.0f,""); return lineSet;
  }

  //==========================================================================================
  public void saveLine1(Line line, String fileName, Frame frame){
      // Writes one line with no status updates; the method returns void, so callers see a failure
      // only through the dialog.
      FileOutputStream fos=null;
      try{
      fos = new FileOutputStream(fileName);
      PrintWriter pw = new PrintWriter(fos);

      Point p;
      int j, nmp, nrp, nvp;

      // The count is always 1, so loadLines2 reads exactly one line back.
      pw.println(1);

      // The header carries a fixed 1 in the first position and constant fields; only lineType
      // comes from the line.
      pw.println("1"+"  "+ line.lineType +"  0  0  0  -1  -1");
      nmp= line.getMasterPointCount();
      pw.println(nmp);
      for(j=0; j<nmp;j++){
         p = line.getMasterPoint(j);
         // A constant 0 fills the fourth column where saveLines2 writes the point id.
         pw.println(p.x+"  "+p.y+"  "+p.z+"   0");
      }
      nrp= line.getRealPointCount();
      pw.println(nrp);
      for(j=0; j<nrp;j++){
         p = line.getRealPoint(j);
         pw.println(p.x+"  "+p.y+"  "+p.z+"   0");
      }
      nvp= line.getViewPointCount();
      pw.println(nvp);
      for(j=0; j<nvp;j++){
         p = line.getViewPoint(j);
         pw.println(p.x+"  "+p.y+"  "+p.z+"   0");
      }
      pw.flush(); pw.close(); fos.close();
      // Same write-error check as in saveLines.
      if(pw.checkError()) throw new IOException("Could not write "+fileName);
      }catch(Exception e){
        try{ if(fos!=null) fos.close(); }catch(Exception ex){}
        JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
  }

  //==========================================================================================
  public void saveLines2(String fileName , Frame frame){
      int nLayer = doc.getLayerCount();
      // With no layers, any existing file is deleted so an old set is not left behind; no status
      // or dialog is shown.
      if(nLayer==0){ File file=new File(fileName);  if(file.exists()) file.delete(); return ;}
      
      doc.statusUpdate(0.0f,"Wait, Saving Data ...");
      Line line; int i,n=0;
      // A first pass counts the type-1 lines so the header matches the blocks written. For layer
      // types 1,2,1,3,1 it writes 3.
      for(i=0;i<nLayer;i++){ line= doc.getLayer(i); if(line.lineType==1) n++; }
      FileOutputStream fos=null;
      try{
        fos = new FileOutputStream(fileName);
        PrintWriter pw = new PrintWriter(fos);

        pw.println(n);
        Point p;
        int j, nmp, nrp, nvp;
        for(i=1; i<=nLayer; i++){
           // Progress runs over all layers, including the skipped ones.
           doc.statusUpdate((float)i/nLayer);
           line= doc.getLayer(i-1);
           if( line.lineType != 1 ) continue;
           // The header keeps the line's real id but writes type 1 and constant values for the
           // other fields.
           pw.println(line.id+"  "+1+"  "+0+"  "+0+"  "+0+"  -1  -1");
           nmp= line.getMasterPointCount();
           pw.println(nmp);
           for(j=0; j<nmp;j++){
              p = line.getMasterPoint(j);
              // Rows are x y z id, with no v or d; loadLines2 keeps only x and y.
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
           }
           nrp= line.getRealPointCount();
           pw.println(nrp);
           for(j=0; j<nrp;j++){
              p = line.getRealPoint(j);
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
           }
           nvp= line.getViewPointCount();
           pw.println(nvp);
           for(j=0; j<nvp;j++){
              p = line.getViewPoint(j);
              pw.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
           }
        }
        pw.flush(); pw.close(); fos.close();
        if(pw.checkError()) throw new IOException("Could not write "+fileName);
      }catch(Exception e){
        try{ if(fos!=null) fos.close(); }catch(Exception ex){}
        JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
      // Runs after an error too, so the status is always reset.
      doc.statusUpdate(0.0f,"");
  }

  //==========================================================================================
  private boolean checkLines(ArrayList<Line> lineSet, Frame frame){
      // The model's grid origin and spacing, which every checked line must match.
      float xmin = doc.xMin;
      float grid = doc.dx;

      boolean pass=true; String err=null;

      int    il, nLayer=lineSet.size();
      float  x,dx;
      Line   line;
      Point  p1,p2;

    for(il=0;il<nLayer;il++){
       line=lineSet.get(il);
       // Only types 1, 2 and 3 are checked; lines of any other type always pass.
       if(line.lineType ==1 || line.lineType ==2 || line.lineType ==3){
       // The first real point gives the start x, and the gap to the second gives the spacing.
       p1=line.getRealPoint(0); p2=line.getRealPoint(1);
       x=p1.x;  dx=p2.x-p1.x;

       // The tolerance is a thousandth of the grid. With grid 25 and xMin 100, a start of 100.02
       // passes and 100.03 fails.
       if( Math.abs(x-xmin) > grid/1000 ){ //layer mis-matches the model
           err = "Input Layers do not fit the model\n"+
                 "Layer x start from "+x+"\n"+
                 "Import Layers from \"Import Horizon File\"";
           // Stops at the first failing line, so only one warning is shown.
           pass=false; break;
       }

       // Type 3 lines are checked only for their start x, not their spacing.
       if( line.lineType !=3 && Math.abs(dx-grid) > grid/1000 ){ //layer mis-matches the model
           err = "Input Layers do not fit the model\n"+
                 "Layer grid dx is "+dx+"\n"+
                 "Import Layers from \"Import Horizon File\"";
           pass=false; break;
       }
       }
    }

    // A failure shows a warning here and returns false, so loadLines leaves the document
    // unchanged.
    if(pass==false){ JOptionPane.showMessageDialog(frame,err,"Warning",JOptionPane.WARNING_MESSAGE); return false; }
    return true;
  }

}//LayerDoc_File
