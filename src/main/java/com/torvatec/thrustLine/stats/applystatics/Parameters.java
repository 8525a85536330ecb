/*
 * Holds the settings of one residual statics run and stores them as a text block between $STATS
 * and &STATS, in which each setting is a label line starting with # followed by one value line.
 * save writes every field in a fixed order, while load reads label and value pairs in any order
 * and matches labels exactly after trimming, so the label strings in both methods must stay
 * identical. InputPanel fills and reads the form-facing fields; the working directory, node list
 * file and CPU count pass through save and load only.
 */
package com.torvatec.thrustLine.stats.applystatics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;

public class Parameters {

  public JDialog dialog;
  public String inPrepSegyFileName, inStackSegyFileName, inVelocityFileName, inHorizonFileName, outStaticsFileName, outTraceFileName;
  /**
   * InputPanel.setParameters skips a datum equal to this starting value, leaving its field
   * unchanged; the other floats start at zero, which it also skips.
   */
  public float finalDatum = -9.8765434E08F;
  public float repVelocity, bpfLow1, bpfLow2, bpfHigh1, bpfHigh2, limit, timeShift;
  public int structureTerm;
  public int cpus;
  public String nodeListFile;
  public String workingDirectory;

  public Parameters(JDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Writes to fileName, replacing any existing contents, and returns true on success or false
   * after printing the stack trace of any exception. A null file name prints as the text null,
   * which load turns back into null through getRightFileName.
   */
  public boolean save(String fileName) {
    try {
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);

      writer.println("$STATS");
      writer.println("        <T>Reflection Residual Statics</T>");
      writer.println("        <H>Help</H>");

      // Blank separator lines are skipped by load, so only the label and value lines carry
      // meaning.
      writer.println(" ");
      writer.println("#Input SEGY File [B, sgy]");
      writer.println(inPrepSegyFileName);
      writer.println(" ");
      writer.println("#Input Pilot Stack File [B, sgy]");
      writer.println(inStackSegyFileName);
      writer.println(" ");
      writer.println("#Input Stacking Velocity File [B, mdl]");
      writer.println(inVelocityFileName);
      writer.println(" ");
      writer.println("#Input Correlation Window File [B, pline]");
      writer.println(inHorizonFileName);
      writer.println(" ");
      writer.println ("#Final Datum [F1]");
      writer.println (finalDatum);
      writer.println (" ");
      writer.println ("#Replacement Velocity [F1]");
      writer.println (repVelocity);
      writer.println (" ");
      writer.println ("#Bandpass Filter (Hz) [F4]");
      // The four corners share one line separated by spaces; load splits it with a StringTokenizer
      // and needs all four tokens.
      writer.println (bpfLow1 + "  " + bpfLow2 + "  " + bpfHigh1 + "  " + bpfHigh2);
      writer.println (" ");
      writer.println ("#Stretch Limit (%) [F1]");
      writer.println (limit);
      writer.println (" ");
      writer.println ("#Maximum Time Shift (ms) [F1]");
      writer.println (timeShift);
      writer.println (" ");
      writer.println ("#Structure Term [C]");
      writer.println (structureTerm);
      writer.println (" ");      
      writer.println("#Output Trace Statics File [B, 3dttb]");
      writer.println(outTraceFileName);
      writer.println (" ");
      writer.println("#Output Surface-Consistent Statics File [B, sts]");
      writer.println(outStaticsFileName);
      writer.println (" ");
      writer.println ("#Local Disk Directory [B]");  
      writer.println (workingDirectory);
      writer.println (" ");      
      writer.println ("#Node List File [B, txt]");
      writer.println (nodeListFile);
      writer.println (" ");
      writer.println ("#CPUs per Node [I1]");
      writer.println (cpus);
      writer.println (" ");
      writer.println("&STATS");
      writer.flush();
      writer.close();
      stream.close();
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns false without reading when the name is null or the path is missing, unreadable or a
   * directory. Fields keep their old values for labels the file lacks, and unknown labels are
   * ignored.
   */
  public boolean load(String fileName) {
    if (fileName == null) {
      return false;
    }
    File file = new File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory()) {
      return false;
    }
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line = null;
      // Each non-blank line other than the closing & line is taken as a label and the line after
      // it as its value. The header lines pair up harmlessly: $STATS takes the <T> line as its
      // value and the <H> line takes the blank line after it, neither matching any label.
      while ( (line = reader.readLine()) != null) {
        String name = line.trim();
        if (name.length() == 0) {
          continue;
        }
        if (name.startsWith("&")) {
          break;
        }
        // If a label is the file's last line, readLine returns null and trim throws, so load
        // returns false.
        String data = reader.readLine().trim();

        if (name.compareTo("#Input SEGY File [B, sgy]") == 0) {
          inPrepSegyFileName = getRightFileName(data);
        } 
        else if (name.compareTo("#Input Pilot Stack File [B, sgy]") == 0) {
            inStackSegyFileName = getRightFileName(data);
        }        
        else if (name.compareTo("#Input Stacking Velocity File [B, mdl]") == 0) {
          inVelocityFileName = getRightFileName(data);
        } 
        else if (name.compareTo("#Input Correlation Window File [B, pline]") == 0) {
            inHorizonFileName = getRightFileName(data);
        }
        else if (name.compareTo("#Final Datum [F1]") == 0) {
            finalDatum = Float.parseFloat(data);
        } 
        else if (name.compareTo("#Replacement Velocity [F1]") == 0) {
            repVelocity = Float.parseFloat(data);
        } 
        else if (name.compareTo("#Bandpass Filter (Hz) [F4]") == 0) {
            StringTokenizer tokenizer = new StringTokenizer(data);
            bpfLow1 = Float.parseFloat(tokenizer.nextToken());
            bpfLow2 = Float.parseFloat(tokenizer.nextToken());
            bpfHigh1 = Float.parseFloat(tokenizer.nextToken());
            bpfHigh2 = Float.parseFloat(tokenizer.nextToken());
        } 
        else if (name.compareTo("#Stretch Limit (%) [F1]") == 0) {
            limit = Float.parseFloat(data);
        } 
        else if (name.compareTo("#Maximum Time Shift (ms) [F1]") == 0) {
            timeShift = Float.parseFloat(data);
        }
        else if (name.compareTo("#Structure Term [C]") == 0) {
            structureTerm = Integer.parseInt(data);
        }        
        else if (name.compareTo("#Output Trace Statics File [B, 3dttb]") == 0) {
            outTraceFileName = getRightFileName(data);
        }
        else if (name.compareTo("#Output Surface-Consistent Statics File [B, sts]") == 0) {
            outStaticsFileName = getRightFileName(data);
        }
        else if (name.compareTo("#Local Disk Directory [B]") == 0) {
            workingDirectory = getRightFileName(data);
        } 
        else if (name.compareTo("#Node List File [B, txt]") == 0) {
            nodeListFile = getRightFileName(data);
        } 
        else if (name.compareTo("#CPUs per Node [I1]") == 0) {
            cpus = Integer.parseInt(data);
        } 
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (Exception ex) {
        }
      }
    }
    return true;
  }

  /**
   * Maps null or the text null in any letter case to null, undoing how save prints a missing name;
   * any other string, including an empty one, is returned unchanged.
   */
  private String getRightFileName(String fileName) {
    if (fileName == null)
      return null;
    else if (fileName.compareToIgnoreCase("null") == 0)
      return null;
    else
      return fileName;
  }
}
