/*
 * Saves the current psdmParms to a parameter file named after the SEG-Y file. The suffix is chosen
 * by the app's MIG_TYPE. getFileName picks the suffix, and saveParameters sends the same MIG_TYPE
 * to the matching ParameterDoc writer.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogFileDoc {
  private psdmApp app;
  private psdmParms parms;
  private String segyFileName;

  public LogFileDoc(psdmApp app, 
                    psdmParms parms, 
                    String segyFileName){
    this.app=app;
    this.parms=parms;
    this.segyFileName=segyFileName;
  }
  
  /**
   * Maps each migration type to its suffix. Example: PSDM turns the SEG-Y name into one carrying
   * "_psdm.parm" through FileNameManager.
   */
  private String getFileName(){
    String fileSuffix=null;
    if (app.MIG_TYPE==app.VTCUBE) fileSuffix="_vtcube.parm"; //vtcube
    else if (app.MIG_TYPE==app.VDCUBE)  fileSuffix="_vdcube.parm"; // vdcube
    else  if (app.MIG_TYPE==app.PSTM) fileSuffix="_pstm.parm"; //pstm
    else  if (app.MIG_TYPE==app.PSDM) fileSuffix="_psdm.parm"; //psdm
    else  if (app.MIG_TYPE==app.DEPTHM) fileSuffix="_postdm.parm"; //post-mig dm
    else  if (app.MIG_TYPE==app.DEMIG) fileSuffix="_demig.parm"; //demigration

    String fileName = FileNameManager.getFileName(segyFileName, fileSuffix);
    return fileName;
  }

  /**
   * Opening the FileOutputStream creates or truncates the target file before any writer runs. Any
   * failure is printed through Debug and not thrown, so callers can't tell whether the save
   * worked.
   */
  public void saveParameters(){
    String fileName = getFileName();
    try{
      ParameterDoc doc = new ParameterDoc(app);
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      if (app.MIG_TYPE==app.PSDM)
        doc.saveParameters_psdm(writer, parms);
      else if (app.MIG_TYPE==app.PSTM) 
        doc.saveParameters_pstm(writer, parms);
      else if (app.MIG_TYPE==app.VDCUBE) 
        doc.saveParameters_vdcube(writer, parms);
      else if (app.MIG_TYPE==app.VTCUBE) 
        doc.saveParameters_vtcube(writer, parms);
      else if (app.MIG_TYPE==app.DEMIG) 
        doc.saveParameters_demig(writer, parms);
      else if (app.MIG_TYPE==app.DEPTHM) 
        doc.saveParameters_postdm(writer, parms);
      // Flushes the buffered text before the writer and stream close, so the full parameter set
      // reaches the file.
      writer.flush();
      writer.close();
      stream.close();
    }
    catch(Exception e){
      Debug.printStackTrace(e);
    }
  }
}
