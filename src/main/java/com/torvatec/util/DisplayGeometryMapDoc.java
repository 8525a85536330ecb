/*
 * Gathers survey geometry and model statistics across a set of projects for a map display.
 * checkPicker copies trace ranges and pick counts from each project's picker data onto the given
 * shots and counts files, shots and traces. checkReceiver totals receivers, and the interval
 * methods estimate spacing. checkTomoModel finds each project's line and model files and records
 * the overall depth range and the finest cell sizes. Results are kept in package-visible fields
 * for callers to read after the checks run.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DisplayGeometryMapDoc {
  /**
   * Totals filled by checkPicker and checkReceiver, and reset at the start of each of those calls.
   */
  int nfile, nshot, nreceiver, ntrace, maxTrace;
  int nfile_picker, nshot_picker, ntrace_picker;
  /**
   * One entry per project as {project file, line file, model file}, where a missing file is null.
   * It is rebuilt by checkTomoModel.
   */
  Vector<String[]> modelNameList;

  public DisplayGeometryMapDoc() {
  }

  /**
   * The shotList entry at each index must belong to the project at the same index in nameV. On any
   * exception an error dialog is shown and false is returned, with the counters left part-filled.
   */
  public boolean checkPicker(Vector<String> nameV, ArrayList<Shot[]> shotList, JLabel textLabel, JDialog d) {
    nfile = 0;
    nshot = 0;
    ntrace = 0;
    maxTrace = 0;

    nfile_picker = 0;
    nshot_picker = 0;
    ntrace_picker = 0;
    nfile = nameV.size();
    TimePickerDoc doc = new TimePickerDoc();

    String shotFile = null;
    try {
      for (int ifile = 0; ifile < nfile; ifile++) {
        textLabel.setText("Check project " + (ifile + 1) + " / " + nfile);
        shotFile = FileNameManager.getFileName(nameV.get(ifile), ".shot");
        doc.projectFileName = nameV.get(ifile);
        // The project name must be set just above before the shots are loaded, because doc.shots
        // is read right after.
        doc.setShots();

        boolean fileok = false;
        Shot[] shots = shotList.get(ifile);
        int ns = shots.length;
        nshot += ns;
        for (int is = 0; is < ns; is++) {
          Shot s = shots[is];
          // Each given shot is matched to the picker's shot by ID, and its trace range and pick
          // count are copied over.
          Shot s2 = doc.shots[doc.getShotSequencefromID(s.shotID)];
          s.start = s2.start;
          s.end = s2.end;
          s.pickCount = s2.pickCount;

          // The range is inclusive, so start 10 and end 19 give 10 traces.
          int nr = s.end - s.start + 1;
          ntrace += nr;
          // A project counts as picked if at least one of its shots has any picks.
          if (s.pickCount > 0) {
            nshot_picker++;
            ntrace_picker += s.pickCount;
            fileok = true;
          }
          if (maxTrace < nr)
            maxTrace = nr;
        }
        if (fileok) {
          nfile_picker++;
        }
      }
    }
    catch (Exception e) {
      String err = "Error to read shot file:\n" + shotFile;
      JOptionPane.showMessageDialog(d, err, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    textLabel.setText(" ");
    return true;
  }

  public void checkReceiver(ArrayList<Receiver[]> receiverList) {
    nreceiver = 0;
    int m = receiverList.size();
    for (int i = 0; i < m; i++) {
      Receiver[] receivers = receiverList.get(i);
      int nr = receivers.length;
      nreceiver += nr;
    }
  }

  /**
   * Reads the SEG-Y file named on the first line of the project file and returns the big-endian
   * short stored at byte offset 3254. It returns 0 for a null name, a missing file or any read
   * error.
   */
  public int getProjectUnit(String projectFileName) {
    try {
      if (projectFileName == null)
        return 0;
      File file = new File(projectFileName);
      if (!file.exists())
        return 0;
      BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
      String segyFileName = stream.readLine();
      stream.close();
      segyFileName = segyFileName.trim();

      file = new File(segyFileName);
      if (!file.exists())
        return 0;

      RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
      int mUnit;
      try {
        segyFile.seek(3254L);
        mUnit = segyFile.readShort();
      }
      finally {
        segyFile.close();
      }
      return mUnit;
    }
    catch (Exception e) {
      return 0;
    }
  }

  //calculate average interval
  public float getShotInterval(Shot[] shots) {
    int ns = shots.length;
    if (ns <= 1)
      return 0;
    ns = Math.min(100, ns);
    float space = 0.f;
    for (int i = 0; i < ns; i++) {
      Shot s1 = shots[i];
      float dd = Float.POSITIVE_INFINITY;
      for (int j = 0; j < ns; j++) {
        if (i == j) {
          continue;
        }
        Shot s2 = shots[j];
        float d = (float) Math.sqrt( (s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
        if (d < dd && d > 0.0001f)
          dd = d;
      }
      space += dd;
    }
    space /= (float) ns;
    return space;
  }

  public float getReceiverInterval(Receiver[] receivers) {
    int nr = receivers.length;
    if (nr <= 1)
      return 0;
    // The cap of 100 keeps the pairwise search to at most 9900 distance checks.
    nr = Math.min(100, nr);
    float receiverSpace = 0.f;
    for (int i = 0; i < nr; i++) {
      Receiver s1 = receivers[i];
      float dd = Float.POSITIVE_INFINITY;
      for (int j = 0; j < nr; j++) {
        if (i == j) {
          continue;
        }
        Receiver s2 = receivers[j];
        float d = (float) Math.sqrt( (s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
        if (d < dd && d > 0.0001f)
          dd = d;
      }
      receiverSpace += dd;
    }
    receiverSpace /= (float) nr;
    return receiverSpace;
  }

  public String getLineTraverseName(String name) {
    String fileName = FileNameManager.getFileName(name, "_projectline.dat");
    File file = new File(fileName);
    if (!file.exists())
      fileName = null;
    return fileName;
  }

  /**
   * Prefers the "_tomo" model, then "_delay", then "_init", and returns null if none is found.
   */
  public String getTomoModelFileName(String projectName) {
    String name = FileNameManager.getLastFileName(projectName, "_tomo.mdl");
    if (name == null)
      name = FileNameManager.getLastFileName(projectName, "_delay.mdl");
    if (name == null)
      name = FileNameManager.getLastFileName(projectName, "_init.mdl");
    return name;
  }

  /**
   * Expects a count on the first line and then one "x y" pair per line. It returns null for a zero
   * count, an unusable file or any parse error, including an empty file where readLine gives null.
   */
  public float[][] loadProjectLine(String fileName) {
    if (fileName == null)
      return null;
    File file = new File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory())
      return null;

    float[][] projectLine = null;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line = reader.readLine().trim();
      int np = Integer.parseInt(line);
      if (np == 0) {
        reader.close();
        return null;
      }

      projectLine = new float[np][2];
      for (int i = 0; i < np; i++) {
        line = reader.readLine();
        StringTokenizer tokenizer = new StringTokenizer(line);
        projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
        projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
      }
      reader.close();
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
      if (reader != null) {
        try { reader.close(); } catch (Exception ex) {}
      }
      return null;
    }
    return projectLine;
  }

  /**
   * Overall model extents, where min and cell sizes start at +infinity and max at -infinity so the
   * first model sets them.
   */
  float modelMinZ, modelMaxZ, modelDX, modelDZ;

  /**
   * Adds a name entry for every project, but only projects with both a line file and a model file
   * affect the extents. It returns null on success, or an error message that stops the scan.
   */
  public String checkTomoModel(Vector<String> nameV) {
    modelNameList = new Vector<String[]> ();
    modelMinZ = Float.POSITIVE_INFINITY;
    modelMaxZ = Float.NEGATIVE_INFINITY;
    modelDX = Float.POSITIVE_INFINITY;
    modelDZ = Float.POSITIVE_INFINITY;
    try {
      int size = nameV.size();
      for (int i = 0; i < size; i++) {
        String pName = nameV.get(i);
        String lName = getLineTraverseName(pName);
        String mName = getTomoModelFileName(pName);
        String[] name = {
            pName, lName, mName};
        modelNameList.add(name);
        if (mName == null || lName == null)
          continue;

        BufferedReader reader = new BufferedReader(new FileReader(mName));
        String line = reader.readLine();
        reader.close();

        StringTokenizer tokenizer = new StringTokenizer(line);
        // The header is read as nx, nz and dx, then dz only when there are exactly 7 tokens
        // (otherwise dz = dx), then a skipped value and z0.
        int m = tokenizer.countTokens();

        Integer.parseInt(tokenizer.nextToken()); //nx
        int nz = Integer.parseInt(tokenizer.nextToken());
        float dx = Float.parseFloat(tokenizer.nextToken());
        float dz = dx;
        if (m == 7) {
          dz = Float.parseFloat(tokenizer.nextToken());
        }
        Float.parseFloat(tokenizer.nextToken());
        float z0 = Float.parseFloat(tokenizer.nextToken());

        if (modelMinZ > z0)
          modelMinZ = z0;
        // The model bottom is z0 + dz·nz; for example, z0 = -50, dz = 5 and nz = 40 give 150.
        if (modelMaxZ < z0 + dz * nz)
          modelMaxZ = z0 + dz * nz;
        if (modelDX > dx)
          modelDX = dx;
        if (modelDZ > dz)
          modelDZ = dz;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return "Error to read model file.\n" + e.getMessage();
    }
    return null;
  }

  public String getName(String name) {
    File file = new File(name);
    return file.getName();
  }

}
