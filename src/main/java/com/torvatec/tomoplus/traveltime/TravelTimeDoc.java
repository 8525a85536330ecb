/*
 * Loads a 2D seismic travel-time dataset from a text file into a binary cache file with the
 * ".tt_b" extension. It then serves shots, offsets, receiver geometry and histograms from that
 * cache through a RandomAccessFile that stays open for the document's lifetime. The cache starts
 * with a 40-byte header of eight float bounds plus the shot count and unit; each shot follows as a
 * 16-byte header and 20-byte receiver records holding ID, x, z, time in milliseconds and
 * source-receiver offset. The constructor validates the text, builds or reuses the cache, then
 * collects unique receivers; later reads depend on the in-memory shots array this fills. Removal
 * polygons in removeLineSet drive the two save methods, which rewrite both the text file and the
 * cache without the enclosed picks, and progress goes to an optional DocListener.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.torvatec.util.StreamReader;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class TravelTimeDoc {

  /**
   * Every read method seeks within this file, so it must stay open until dispose.
   */
  private RandomAccessFile travelTimeFile;
  private String travelTimeFileName;

  /**
   * Bounds over all source and receiver x and z coordinates, filled by createTTB or
   * readParameters; init starts them at opposite infinities.
   */
  public float xMax;
  public float xMin;
  public float zMax;
  public float zMin;

  /**
   * Travel-time range in milliseconds; init sets both to 0 rather than to infinities, so a range
   * built by createTTB always includes 0.
   */
  public float tMax;
  public float tMin;
  /**
   * Range of source-to-receiver offsets, used by readAllShotOffset to size its histogram cells.
   */
  public float dMax;
  public float dMin;

  public DistanceUnit distanceUnit;

  /**
   * Shot index, 0-based, used by the no-argument readShot and readShotOffset.
   */
  public int currentShot;
  public int previousShot;

  /**
   * One entry per shot with ID, receiver count and source position; the receiver records stay in
   * the cache file and are read on demand.
   */
  private shotdata shots[];
  /**
   * Filled by readOnePointShot with one time per shot.
   */
  public shotdata tError[];

  /**
   * Unique receivers by ID, built by loadGeometry; set to null if that load fails.
   */
  public recdata receivers[] = null;

  /**
   * Cells per axis in the readAllShotOffset histogram.
   */
  public int numCell = 200;
  /**
   * Set by setModelSize as {{xmin, xmax}, {zmin, zmax}}.
   */
  public float modelSize[][] = null;


  /**
   * Removal polygons, each a Vector of Point; in saveRemovedSinglePoorTravelTime the first point's
   * ishot selects the shot index a polygon applies to.
   */
  public Vector removeLineSet;
  DocListener listener;

  /**
   * Leaves removeLineSet null, so inPolygon and both save methods need it assigned before use on
   * such an instance.
   */
  public TravelTimeDoc() {

  }

  /**
   * Order matters: the listener is set first so check, open and loadGeometry can report progress,
   * and loadGeometry reads the shots array that open fills. removeLineSet is created only after
   * loading succeeds.
   */
  public TravelTimeDoc(String fileName, DocListener l) throws Exception {
    listener = l;

    check(fileName);
    init();
    open(fileName);
    loadGeometry(travelTimeFile);

    removeLineSet = new Vector();

  }

  public void addDocListener(DocListener l) {
    listener = l;
  }

  /**
   * Close failures are ignored so the remaining references are still cleared.
   */
  public void dispose() {
    if (travelTimeFile != null) {
      try {
        travelTimeFile.close();
      } catch (Exception e) {
      }
    }

    travelTimeFile = null;
    distanceUnit = null;
    shots = null;
    tError = null;
    removeLineSet = null;
    listener = null;

  }

  /**
   * Opposite infinities let the first compared value replace each bound; tError is cleared because
   * it belongs to an earlier load.
   */
  private void init() {
    xMin = Float.POSITIVE_INFINITY;
    xMax = Float.NEGATIVE_INFINITY;
    zMin = Float.POSITIVE_INFINITY;
    zMax = Float.NEGATIVE_INFINITY;
    dMin = Float.POSITIVE_INFINITY;
    dMax = Float.NEGATIVE_INFINITY;
    tMin = 0;
    tMax = 0;

    tError = null;
  }

  public DistanceUnit getDistanceUnit() {
    return distanceUnit;
  }

  public int getUnit() {
    return distanceUnit.getValue();
  }

  public float getDMax() {
    return dMax;
  }

  public float getDMin() {
    return dMin;
  }

  public float getXMin() {
    return xMin;
  }

  public float getXMax() {
    return xMax;
  }

  public float getZMin() {
    return zMin;
  }

  public float getZMax() {
    return zMax;
  }

  public float getTMax() {
    return tMax;
  }

  public float getTMin() {
    return tMin;
  }

  public shotdata[] getShots() {
    return shots;
  }

  public shotdata getShots(int i) {
    return shots[i];
  }

  public int getNumOfShots() {
    return shots.length;
  }

  /**
   * Rejects files whose first two ints, read in binary through StreamReader, give a non-positive
   * shot count or a zero unit, then rereads the start as text. The fourth line is the first
   * receiver line, which in 2D holds ID, x, z and time, so more than four tokens marks the file as
   * not 2D. A file with fewer than four lines gives a null line and the tokenizer throws.
   */
  private void check(String filename) throws Exception {
    if (listener != null) {
      listener.upDateProgressBar("Checking file type ...");
    }

    FileInputStream stream = new FileInputStream(filename);
    int ns = StreamReader.readInt(stream);
    int iunit = StreamReader.readInt(stream);
    stream.close();

    if (ns <= 0) {
      throw new Exception("Number of Shot is zero");
    }
    if (iunit == 0) {
      throw new Exception("Distance Unit is zero");
    }

    BufferedReader reader = new BufferedReader(new FileReader(filename));
    String line = null;
    line = reader.readLine();
    line = reader.readLine();
    line = reader.readLine();
    line = reader.readLine();
    StringTokenizer stk = new StringTokenizer(line);
    reader.close();

    if (stk.countTokens() > 4) {
      throw new Exception("Not A 2D TravelTime Data.");
    }

  }

  /**
   * The name must contain a dot; everything after the last one is replaced with ".tt_b" to name
   * the cache. A cache older than the text is rebuilt from it; otherwise its header and shot list
   * are read and picks come from the matching ".pck" file, so picks are loaded only on this reuse
   * path.
   */
  synchronized void open(String filename) throws Exception {
    travelTimeFileName = filename;

    int p = filename.lastIndexOf('.');
    String binaryFileName = filename.substring(0, p) + ".tt_b";

    File file1 = new File(filename);
    File file2 = new File(binaryFileName);

    if (file2.exists()) {

      long time1 = file1.lastModified();
      long time2 = file2.lastModified();

      travelTimeFile = new RandomAccessFile(binaryFileName, "rw");

      if (time1 > time2) {
        createTTB(filename, travelTimeFile);
      } else {
        // load parameters
        readParameters(travelTimeFile);
        // load picked velocity
        p = filename.lastIndexOf('.');
        String amFile = filename.substring(0, p) + ".pck";
        openPickedVelocityFile(amFile);
      }

    } else {
      // No cache exists yet, so it is created and filled from the text.
      travelTimeFile = new RandomAccessFile(binaryFileName, "rw");
      createTTB(filename, travelTimeFile);
    }

  }

  /**
   * Rewrites the text file and its cache, dropping each receiver whose offset and time lie inside
   * any removal polygon and each shot left with none. Records come from the currently open cache,
   * so the document must already be loaded; the x, z and offset bounds are copied unchanged while
   * the time bounds are recomputed from the survivors. Errors are shown in a dialog rather than
   * thrown.
   */
  public void saveRemovedPoorTravelTime(String filename) {
    if (listener != null) {
      listener.upDateProgressBar("Saving Data ...");
    }

    int p = filename.lastIndexOf('.');
    String filename_b = filename.substring(0, p) + ".tt_b";
    Debug.printMessage("Saving file : " + filename_b);
    try {
      File file = new File(filename_b);
      if (file.exists()) {
        // Deleting first makes the RandomAccessFile below start from an empty file instead of
        // overwriting a longer one in place.
        file.delete();
      }
      file = null;

      PrintWriter writer = new PrintWriter(new FileOutputStream(filename));
      RandomAccessFile rmFile = new RandomAccessFile(filename_b, "rw");
      try {

      int ns = shots.length;
      int iunit = distanceUnit.getValue();
      // The header carries the original shot count; it is corrected below if any shot is dropped.
      writer.println(ns + " " + iunit);

      rmFile.writeFloat(xMin);
      rmFile.writeFloat(xMax);
      rmFile.writeFloat(zMin);
      rmFile.writeFloat(zMax);
      rmFile.writeFloat(dMin);
      rmFile.writeFloat(dMax);
      rmFile.writeFloat(tMin);
      rmFile.writeFloat(tMax);

      float timeMin = Float.POSITIVE_INFINITY;
      float timeMax = Float.NEGATIVE_INFINITY;

      rmFile.writeInt(ns);
      rmFile.writeInt(iunit);

      // Progress is reported every pStep shots; for 250 shots pStep is 250 / 100 + 1 = 3, so
      // updates come at shots 0, 3, 6 and so on, and below 100 shots every shot reports.
      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.01f);
      }

      int ns0 = ns;
      for (int i = 0; i < ns; i++) {

        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((float) (i + 1) / ns);
          }
        }

        shotdata shot = readShot(travelTimeFile, i);

        int np = shot.recCount;

        int nr = 0;
        for (int j = 0; j < np; j++) {
          float d = shot.receivers[j].d;
          float t = shot.receivers[j].recTime;

          // A point inside a polygon is nulled so the write loop skips it; nr counts the
          // survivors.
          if (inPolygon(d, t)) {
            shot.receivers[j] = null;
          } else {
            nr++;
          }
        }

        // A shot with no surviving receiver is written to neither file and lowers the final count
        // ns0.
        if (nr == 0) {
          ns0--;
          continue;
        }

        int shotID = shot.shotID;
        float sx = shot.sx;
        float sz = shot.sz;

        writer.println(shotID + " " + nr);
        writer.println(sx + " " + sz);
        rmFile.writeInt(shotID);
        rmFile.writeInt(nr);
        rmFile.writeFloat(sx);
        rmFile.writeFloat(sz);
        for (int j = 0; j < np; j++) {
          if (shot.receivers[j] == null) {
            continue;
          }
          int rid = shot.receivers[j].recID;
          float rx = shot.receivers[j].recX;
          float rz = shot.receivers[j].recZ;
          float time = shot.receivers[j].recTime;
          float d = shot.receivers[j].d;
          // Cache times are milliseconds while the text file holds seconds, so 125.0 ms is written
          // as 0.125.
          float asciiTime = time / 1000;
          writer.println(rid + " " + rx + " " + rz + " " + asciiTime);
          rmFile.writeInt(rid);
          rmFile.writeFloat(rx);
          rmFile.writeFloat(rz);
          rmFile.writeFloat(time);
          rmFile.writeFloat(d);

          if (timeMin > time) {
            timeMin = time;
          }

          if (timeMax < time) {
            timeMax = time;
          }
        }
      }

      // Offset 24 is the seventh header float, tMin, so this replaces the copied time bounds with
      // those of the kept records; if none were kept they stay at positive and negative infinity.
      rmFile.seek(24);
      rmFile.writeFloat(timeMin);
      rmFile.writeFloat(timeMax);

      if (ns != ns0) {
        // Offset 32 is the shot-count int that follows the eight header floats.
        rmFile.seek(32);
        rmFile.writeInt(ns0);
      }

      writer.flush();
      writer.close();
      rmFile.close();

      // The text header was already written with the original count, so the text is copied to a
      // temporary name with a corrected first line, and that copy then replaces the original file.
      if (ns != ns0) {
        String newFileName = filename + "0";
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        writer = new PrintWriter(new FileOutputStream(newFileName));
        String line = reader.readLine();
        writer.println(ns0 + " " + iunit);
        while (true) {
          line = reader.readLine();
          if (line == null) {
            break;
          }
          writer.println(line);
        }
        writer.flush();
        writer.close();
        reader.close();

        File file1 = new File(filename);
        file1.delete();

        File file2 = new File(newFileName);
        file2.renameTo(file1);

      }
      } finally {
        // Closing again here releases both files when an exception skips the normal close above.
        writer.close();
        rmFile.close();
      }

    } catch (Exception e) {
      JOptionPane.showMessageDialog(null,
          "Error: To save project in doc.saveRemovedTravelTime\n" + e, "Error",
          JOptionPane.ERROR_MESSAGE);
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }
  }

  /**
   * Applies each removal polygon only to the shot whose index matches the polygon's first point,
   * testing receivers in the coordinate space of the current view, and rewrites both files. Unlike
   * saveRemovedPoorTravelTime, no shot is dropped even when emptied, and all header bounds, time
   * included, are copied unchanged.
   */
  public void saveRemovedSinglePoorTravelTime(String filename) {
    if (listener != null) {
      listener.upDateProgressBar("Saving Data ...");
    }

    int p = filename.lastIndexOf('.');
    String filename_b = filename.substring(0, p) + ".tt_b";

    try {
      File file = new File(filename_b);
      if (file.exists()) {
        file.delete();
      }
      file = null;

      PrintWriter writer = new PrintWriter(new FileOutputStream(filename));
      RandomAccessFile rmFile = new RandomAccessFile(filename_b, "rw");
      try {

      int ns = shots.length;
      int iunit = distanceUnit.getValue();
      writer.println(ns + " " + iunit);

      rmFile.writeFloat(xMin);
      rmFile.writeFloat(xMax);
      rmFile.writeFloat(zMin);
      rmFile.writeFloat(zMax);
      rmFile.writeFloat(dMin);
      rmFile.writeFloat(dMax);
      rmFile.writeFloat(tMin);
      rmFile.writeFloat(tMax);

      rmFile.writeInt(ns);
      rmFile.writeInt(iunit);

      int pStep = ns / 100 + 1;

      int npicker = removeLineSet.size();

      for (int i = 0; i < ns; i++) {

        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((1.0f + i) / ns);
          }
        }

        shotdata shot = readShot(travelTimeFile, i);

        for (int j = 0; j < npicker; j++) {

          Vector points = (Vector) removeLineSet.get(j);
          com.torvatec.util.Point pp = (com.torvatec.util.Point) points.get(0);
          // ishot is compared with the 0-based loop index, not with the shot ID.
          if (i == pp.ishot) {
            removeReceiver(shot, points);
          }
        }

        int shotID = shot.shotID;
        // removeReceiver has already compacted the array, so recCount is the surviving count and
        // the loop sees no gaps.
        int nr = shot.recCount;
        float sx = shot.sx;
        float sz = shot.sz;

        writer.println(shotID + " " + nr);
        writer.println(sx + " " + sz);

        rmFile.writeInt(shotID);
        rmFile.writeInt(nr);
        rmFile.writeFloat(sx);
        rmFile.writeFloat(sz);

        for (int j = 0; j < nr; j++) {
          if (shot.receivers[j] == null) {
            continue;
          }

          int rid = shot.receivers[j].recID;
          float rx = shot.receivers[j].recX;
          float rz = shot.receivers[j].recZ;
          float time = shot.receivers[j].recTime;
          float d = shot.receivers[j].d;
          float asciiTime = time / 1000;
          writer.println(rid + " " + rx + " " + rz + " " + asciiTime);

          rmFile.writeInt(rid);
          rmFile.writeFloat(rx);
          rmFile.writeFloat(rz);
          rmFile.writeFloat(time);
          rmFile.writeFloat(d);
        }
      }

      writer.flush();
      } finally {
        writer.close();
        rmFile.close();
      }

    } catch (Exception e) {
      JOptionPane.showMessageDialog(null,
          "Error: To save project in doc.saveRemovedTravelTime\n" + e, "Error",
          JOptionPane.ERROR_MESSAGE);
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }
  }

  /**
   * Nulls every receiver inside the polygon, then compacts the survivors in their original order
   * into a new array of the reduced length. The tested x is the offset in single-offset view and
   * the receiver x in single-shot view, with time as y in both. For example, 10 receivers with 3
   * inside leave recCount at 7 and a 7-element array.
   */
  private void removeReceiver(shotdata shot, Vector points) {
    int nr = shot.recCount;

    int n = 0;
    float rx = 0f;

    for (int j = 0; j < nr; j++) {
      if (shot.receivers[j] == null) {
        n++;
        continue;
      }

      if (ViewType.type == ViewType.SINGLE_OFFSET) {
        rx = shot.receivers[j].d;
      } else if (ViewType.type == ViewType.SINGLE_SHOT) {
        rx = shot.receivers[j].recX;
      }
      float rz = shot.receivers[j].recTime;

      boolean flag = inPolygon(rx, rz, points);

      if (flag) {
        shot.receivers[j] = null;
        n++;
      }
    }

    // n counts slots that were already null as well as new removals, so recCount afterwards equals
    // the number of non-null slots.
    shot.recCount -= n;
    recdata receivers2[] = new recdata[shot.recCount];
    n = 0;
    for (int j = 0; j < nr; j++) {
      if (shot.receivers[j] != null) {
        receivers2[n++] = shot.receivers[j];
      }
    }

    shot.receivers = receivers2;
  }

  /**
   * Reads picks from a binary stream of records, each a 1-based shot index, an unused shot ID, a
   * point count and that many distance and time float pairs. A missing, unreadable or directory
   * path leaves all picks untouched, and a value that fails to read clears that shot's picks. An
   * index outside the shot range throws and ends loading through the outer catch, keeping shots
   * already filled.
   */
  private void openPickedVelocityFile(String filename) {

    File file = new File(filename);
    if (!file.exists() || !file.canRead() || file.isDirectory()) {
      return;
    }

    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    try {
      FileInputStream stream = new FileInputStream(filename);
      try {

      // Stops once four or fewer bytes remain, too few for another record header.
      while (stream.available() > 4) {

        int ishot = StreamReader.readInt(stream);
        // shot ID, not used
        StreamReader.readInt(stream);
        int np = StreamReader.readInt(stream);
        shots[ishot - 1].pointCount = np;

        shots[ishot - 1].distance = new float[np];
        shots[ishot - 1].time = new float[np];

        boolean goodData = true;

        for (int i = 0; i < np; i++) {
          try {
            shots[ishot - 1].distance[i] = StreamReader.readFloat(stream);
          } catch (Exception e) {
            goodData = false;
          }
          try {
            // Times are read in seconds and held in milliseconds, matching the cache.
            shots[ishot - 1].time[i] = StreamReader.readFloat(stream) * 1000;
          } catch (Exception e) {
            goodData = false;
          }
        }
        if (!goodData) {
          shots[ishot - 1].pointCount = 0;
          shots[ishot - 1].distance = null;
          shots[ishot - 1].time = null;
        }
      }
      } finally {
        stream.close();
      }
    } catch (java.lang.Exception e) {
      Debug.printStackTrace(e);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }

  }

  /**
   * Reads the 40-byte header into the bounds, shot count and unit, then walks the shot headers to
   * build the shots array without loading receiver records. Each shot occupies 16 + 20 × nr bytes,
   * so a shot with 48 receivers moves the position on by 976 bytes. The long literals keep this
   * offset arithmetic from overflowing int.
   */
  public void readParameters(RandomAccessFile rmFile) throws Exception {
    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    byte buffer[] = new byte[40];
    rmFile.readFully(buffer, 0, 40);

    xMin = ByteUtil.getFloat(buffer, 0);
    xMax = ByteUtil.getFloat(buffer, 4);
    zMin = ByteUtil.getFloat(buffer, 8);
    zMax = ByteUtil.getFloat(buffer, 12);
    dMin = ByteUtil.getFloat(buffer, 16);
    dMax = ByteUtil.getFloat(buffer, 20);
    tMin = ByteUtil.getFloat(buffer, 24);
    tMax = ByteUtil.getFloat(buffer, 28);

    int ns = ByteUtil.getInt(buffer, 32);
    int unitVal = ByteUtil.getInt(buffer, 36);
    distanceUnit = new DistanceUnit(unitVal);

    shots = new shotdata[ns];

    long m = 40;
    int pStep = ns / 100 + 1;

    if (listener != null) {
      listener.upDateProgressBar(0.01f);
    }

    for (int i = 0; i < ns; i++) {
      if (listener != null) {
        if (i % pStep == 0) {
          listener.upDateProgressBar((float) (i + 1) / ns);
        }
      }
      rmFile.seek(m);
      // Only the 16-byte shot header is read; the receiver records are passed over by the seek to
      // the next m.
      rmFile.read(buffer, 0, 16);

      int shotID = ByteUtil.getInt(buffer, 0);
      int receiverCount = ByteUtil.getInt(buffer, 4);
      float sx = ByteUtil.getFloat(buffer, 8);
      float sz = ByteUtil.getFloat(buffer, 12);
      shots[i] = new shotdata(shotID, receiverCount, sx, 0, sz);

      m += 16L + receiverCount * 20L;
    }

    buffer = null;

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }
  }

  public shotdata readShot() {
    return readShot(travelTimeFile, currentShot);
  }

  public shotdata readShot(int is) {
    return readShot(travelTimeFile, is);
  }

  /**
   * Rescans from the header on each call, hopping over earlier shots by their receiver counts,
   * then decodes the requested shot's records. For index 2 with earlier shots of 10 and 5
   * receivers, reading starts at 40 + (16 + 200) + (16 + 100) = 372. An index at or past the shot
   * count finds no match and returns a shotdata with no receivers; an IO error returns null.
   */
  public shotdata readShot(RandomAccessFile rmFile, int is) {

    shotdata shot = new shotdata();
    try {
      long m = 0;
      byte buffer[] = new byte[40];
      rmFile.seek(m);
      rmFile.read(buffer, 0, 40);

      int ns = ByteUtil.getInt(buffer, 32);
      shot.iunit = ByteUtil.getInt(buffer, 36);

      m = 40;
      for (int i = 0; i < ns; i++) {
        if (i != is) {
          // Skips the shot ID to reach the count, then the remaining 12 header bytes and nr
          // records of 20 bytes.
          m += 4;
          rmFile.seek(m);
          int nr = rmFile.readInt();
          m += 3 * 4L + nr * 5 * 4L;
          continue;
        } else {
          rmFile.seek(m);
          rmFile.read(buffer, 0, 16);

          shot.shotID = ByteUtil.getInt(buffer, 0);
          int nr = shot.recCount = ByteUtil.getInt(buffer, 4);
          shot.sx = ByteUtil.getFloat(buffer, 8);
          shot.sz = ByteUtil.getFloat(buffer, 12);

          shot.receivers = new recdata[nr];

          buffer = new byte[nr * 20];
          rmFile.read(buffer);
          for (int j = 0; j < nr; j++) {
            shot.receivers[j] = new recdata();

            shot.receivers[j].recID = ByteUtil.getInt(buffer, j * 20);
            shot.receivers[j].recX = ByteUtil.getFloat(buffer, j * 20 + 4);
            shot.receivers[j].recZ = ByteUtil.getFloat(buffer, j * 20 + 8);
            shot.receivers[j].recTime = ByteUtil.getFloat(buffer, j * 20 + 12);
            shot.receivers[j].d = ByteUtil.getFloat(buffer, j * 20 + 16);
          }
          break;
        }
      }
      buffer = null;

      return shot;

    } catch (Exception e) {
      shot = null;
    }

    return shot;
  }

  public float[][][] readAllShotOffset() {
    return readAllShotOffset(travelTimeFile);
  }

  /**
   * Builds a numCell × numCell histogram over offset and time in which each cell holds the count,
   * last offset and last time that fell into it. Receiver counts come from the in-memory shots
   * array, so readParameters or createTTB must have run. With dMin 0, dMax 1000 and 200 cells, dx
   * is 5; an offset of 1000 gives ix 200, clamped to 199 so the maximum lands in the last cell.
   * Any error returns null.
   */
  public float[][][] readAllShotOffset(RandomAccessFile rmFile) {

    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    float[][][] cell = new float[numCell][numCell][3];

    float dx = (dMax - dMin) / numCell;
    float dt = (tMax - tMin) / numCell;

    try {
      long m = 40;

      rmFile.seek(m);

      int ns = shots.length;
      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.01f);
      }

      for (int i = 0; i < ns; i++) {
        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((float) (i + 1) / ns);
          }
        }

        // m points at the next shot header because each record adds 20 below, so adding 16 skips
        // that header.
        m += 4 * 4;
        rmFile.seek(m);

        int nr = shots[i].recCount;

        byte buffer[] = new byte[nr * 20];
        rmFile.read(buffer);

        for (int j = 0; j < nr; j++) {
          float t = ByteUtil.getFloat(buffer, j * 20 + 12);
          float d = ByteUtil.getFloat(buffer, j * 20 + 16);

          int ix = (int) ((d - dMin) / dx);
          int it = (int) ((t - tMin) / dt);

          if (ix >= numCell) {
            ix = numCell - 1;
          }
          if (it >= numCell) {
            it = numCell - 1;
          }

          // Slots 1 and 2 are overwritten each time, keeping only the last sample per cell.
          cell[ix][it][0]++;
          cell[ix][it][1] = d;
          cell[ix][it][2] = t;

          m += 5 * 4;
        }

        buffer = null;
      }

    } catch (Exception e) {
      Debug.printStackTrace(e);
      cell = null;
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }

    return cell;
  }

  public Point[] readShotOffset() {
    return readShotOffset(travelTimeFile, currentShot);
  }

  public Point[] readShotOffset(int is) {
    return readShotOffset(travelTimeFile, is);
  }

  /**
   * Returns the offset and time pairs of shot is as Points, skipping earlier shots by their
   * in-memory receiver counts; an index out of range or an IO error yields null.
   */
  public Point[] readShotOffset(RandomAccessFile rmFile, int is) {
    Point points[] = null;

    try {
      long m = 40;

      rmFile.seek(m);

      int ns = shots.length;
      for (int i = 0; i < ns; i++) {
        m += 4 * 4;
        rmFile.seek(m);
        int nr = shots[i].recCount;

        if (i == is) {
          points = new Point[nr];
          byte buffer[] = new byte[nr * 20];
          rmFile.read(buffer);
          for (int j = 0; j < nr; j++) {
            float t = ByteUtil.getFloat(buffer, j * 20 + 12);
            float d = ByteUtil.getFloat(buffer, j * 20 + 16);
            points[j] = new Point(d, t);
            m += 5 * 4;
          }
          buffer = null;
          break;
        }
        m += nr * 5 * 4L;
      }

    } catch (Exception e) {
      points = null;
    }

    return points;
  }

  /**
   * Parses the text file and writes the cache in one pass, then goes back to fill in the bounds.
   * The text holds a "count unit" line, then per shot an "ID count" line, an "sx sz" line and
   * count lines of "ID x z time", with time in seconds stored as milliseconds. The offset is the
   * straight-line source-receiver distance, so a source at (0, 0) and receiver at (30, 40) store
   * 50. On failure the cache file is closed and the exception rethrown.
   */
  private void createTTB(String filename, RandomAccessFile rmFile) throws
      Exception {
    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    init();

    byte buffer[] = new byte[40];
    // Placeholder bounds keep the header at its full 40 bytes so shot data starts at offset 40;
    // they are replaced after the scan.
    ByteUtil.putFloat(xMin, buffer, 0);
    ByteUtil.putFloat(xMax, buffer, 4);
    ByteUtil.putFloat(zMin, buffer, 8);
    ByteUtil.putFloat(zMax, buffer, 12);
    ByteUtil.putFloat(dMin, buffer, 16);
    ByteUtil.putFloat(dMax, buffer, 20);
    ByteUtil.putFloat(tMin, buffer, 24);
    ByteUtil.putFloat(tMax, buffer, 28);

    BufferedReader reader = new BufferedReader(new FileReader(filename));
    try {
    String line = reader.readLine();
    StringTokenizer stk = new StringTokenizer(line);
    int ns = Integer.parseInt(stk.nextToken());
    ByteUtil.putInt(ns, buffer, 32);
    int unitVal = Integer.parseInt(stk.nextToken());
    ByteUtil.putInt(unitVal, buffer, 36);
    rmFile.seek(0);
    rmFile.write(buffer, 0, 40);

    distanceUnit = new DistanceUnit(unitVal);

    shots = new shotdata[ns];

    int pStep = ns / 100 + 1;

    if (listener != null) {
      listener.upDateProgressBar(0.01f);
    }

    for (int i = 0; i < ns; i++) {
      if (listener != null) {
        if (i % pStep == 0) {
          listener.upDateProgressBar((float) (i + 1) / ns);
        }
      }

      line = reader.readLine();
      stk = new StringTokenizer(line);
      int shotID = Integer.parseInt(stk.nextToken());
      ByteUtil.putInt(shotID, buffer, 0);
      int receiverCount = Integer.parseInt(stk.nextToken());
      ByteUtil.putInt(receiverCount, buffer, 4);

      line = reader.readLine();
      stk = new StringTokenizer(line);
      float sx = Float.parseFloat(stk.nextToken());
      ByteUtil.putFloat(sx, buffer, 8);
      float sz = Float.parseFloat(stk.nextToken());
      ByteUtil.putFloat(sz, buffer, 12);
      rmFile.write(buffer, 0, 16);

      shots[i] = new shotdata(shotID, receiverCount, sx, 0, sz);

      if (xMin > sx) {
        xMin = sx;
      }

      if (xMax < sx) {
        xMax = sx;
      }

      if (zMin > sz) {
        zMin = sz;
      }

      if (zMax < sz) {
        zMax = sz;
      }

      for (int j = 0; j < receiverCount; j++) {
        line = reader.readLine();
        stk = new StringTokenizer(line);
        int receiverID = Integer.parseInt(stk.nextToken());
        ByteUtil.putInt(receiverID, buffer, 0);
        float rx = Float.parseFloat(stk.nextToken());
        ByteUtil.putFloat(rx, buffer, 4);
        float rz = Float.parseFloat(stk.nextToken());
        ByteUtil.putFloat(rz, buffer, 8);
        float time = Float.parseFloat(stk.nextToken()) * 1000;
        ByteUtil.putFloat(time, buffer, 12);

        if (xMin > rx) {
          xMin = rx;
        }

        if (xMax < rx) {
          xMax = rx;
        }

        if (zMin > rz) {
          zMin = rz;
        }

        if (zMax < rz) {
          zMax = rz;
        }

        float dr = rx - sx;
        float dz = rz - sz;
        float d = (float) Math.sqrt(dr * dr + dz * dz);
        ByteUtil.putFloat(d, buffer, 16);
        rmFile.write(buffer, 0, 20);

        if (dMin > d) {
          dMin = d;
        }

        if (dMax < d) {
          dMax = d;
        }

        if (tMin > time) {
          tMin = time;
        }

        if (tMax < time) {
          tMax = time;
        }
      }
    }

    // Bytes 32 to 39 of the buffer still hold the shot count and unit, since later writes reused
    // only its first 20 bytes, so writing all 40 bytes keeps them intact.
    rmFile.seek(0);
    ByteUtil.putFloat(xMin, buffer, 0);
    ByteUtil.putFloat(xMax, buffer, 4);
    ByteUtil.putFloat(zMin, buffer, 8);
    ByteUtil.putFloat(zMax, buffer, 12);
    ByteUtil.putFloat(dMin, buffer, 16);
    ByteUtil.putFloat(dMax, buffer, 20);
    ByteUtil.putFloat(tMin, buffer, 24);
    ByteUtil.putFloat(tMax, buffer, 28);

    rmFile.write(buffer, 0, 40);
    buffer = null;
    } catch (Exception e) {
      rmFile.close();
      throw e;
    } finally {
      reader.close();
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }
  }

  /**
   * Extends the document's x and z bounds with every source and receiver position in a companion
   * file named after the document with "_all.tt" in place of its extension, falling back to the
   * project's "_all.tt" name, and stores the result in modelSize. If neither file exists,
   * modelSize is left unchanged; a parse error sets it to null.
   */
  void setModelSize() {
    int p = travelTimeFileName.lastIndexOf('.');
    // A name with no dot, or only a leading one, is used whole as the base.
    if (p < 1) {
      p = travelTimeFileName.length();
    }

    String filename = travelTimeFileName.substring(0, p) + "_all.tt";
    File file = new File(filename);
    if (!file.exists()) {
      if (FileNameManager.projectName != null) {
        filename = FileNameManager.getFileName("_all.tt");
      }
      file = new File(filename);
      if (!file.exists()) {
        return;
      }
    }

    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    float xmin = xMin;
    float xmax = xMax;
    float zmin = zMin;
    float zmax = zMax;

    Debug.printMessage("Loading " + filename);
    try {
      BufferedReader reader = new BufferedReader(new FileReader(filename));

      String line = reader.readLine();
      StringTokenizer stk = new StringTokenizer(line);
      int ns = Integer.parseInt(stk.nextToken());

      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.01f);
      }

      for (int i = 0; i < ns; i++) {
        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((float) (i + 1) / ns);
          }
        }

        line = reader.readLine();
        stk = new StringTokenizer(line);
        // skip shot ID
        stk.nextToken();
        int receiverCount = Integer.parseInt(stk.nextToken());

        line = reader.readLine();
        stk = new StringTokenizer(line);
        float sx = Float.parseFloat(stk.nextToken());
        float sz = Float.parseFloat(stk.nextToken());

        if (xmin > sx) {
          xmin = sx;
        }

        if (xmax < sx) {
          xmax = sx;
        }

        if (zmin > sz) {
          zmin = sz;
        }

        if (zmax < sz) {
          zmax = sz;
        }

        for (int j = 0; j < receiverCount; j++) {
          line = reader.readLine();
          stk = new StringTokenizer(line);
          // skip receiver ID
          stk.nextToken();
          float rx = Float.parseFloat(stk.nextToken());
          float rz = Float.parseFloat(stk.nextToken());

          if (xmin > rx) {
            xmin = rx;
          }

          if (xmax < rx) {
            xmax = rx;
          }

          if (zmin > rz) {
            zmin = rz;
          }

          if (zmax < rz) {
            zmax = rz;
          }
        }
      }

      reader.close();

      modelSize = new float[2][2];

      modelSize[0][0] = xmin;
      modelSize[0][1] = xmax;
      modelSize[1][0] = zmin;
      modelSize[1][1] = zmax;

    } catch (Exception e) {
      modelSize = null;
      Debug.printStackTrace(e);
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }

  }

  /**
   * Writes one text line per shot that has picks and reports in a dialog how many were saved, or
   * the error that stopped saving.
   */
  public void savePickedData(String filename, Frame frame) {
    if (listener != null) {
      listener.upDateProgressBar("Saving Data ...");
    }

    int ns = getNumOfShots();

    int m = 0;
    try {

      PrintWriter writer = new PrintWriter(new FileOutputStream(filename));

      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.01f);
      }

      for (int i = 0; i < ns; i++) {
        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar( (float) (i + 1) / ns);
          }
        }

        // Only shots with picks are written. The first column is the 1-based shot index.
        if (shots[i].pointCount > 0) {
          m++;
          StringBuffer buffer = new StringBuffer();
          buffer.append("" + (i + 1) + "  " + shots[i].shotID + "  " +
              shots[i].pointCount);
          for (int j = 0; j < shots[i].pointCount; j++) {
            // Picks are held in milliseconds and written in seconds.
            float t = shots[i].time[j] / 1000;
            buffer.append(" " + shots[i].distance[j] + "  " +
                t);
          }

          writer.println(buffer.toString());
        }

      }
      writer.close();

      String msg = m + " picked shots have been saved.";
      JOptionPane.showMessageDialog(frame,
                                    msg, "Info",
                                    JOptionPane.INFORMATION_MESSAGE);

    } catch (Exception e) {
      String msg = " Error: To save picked shots." + "\n" + e;
      JOptionPane.showMessageDialog(frame,
                                    msg, "Info",
                                    JOptionPane.ERROR_MESSAGE);
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }

  }

  /**
   * True when the point lies in any removal polygon; the scan stops at the first match.
   */
  public boolean inPolygon(float x, float y) {
    boolean flag = false;
    int nLine = removeLineSet.size();
    for (int i = 0; i < nLine; i++) {
      Vector line = (Vector) removeLineSet.get(i);
      if (inPolygon(x, y, line)) {
        flag = true;
        break;
      }
    }

    return flag;

  }

  /**
   * Even-odd test that counts polygon edges crossing a ray from the point toward +x, giving inside
   * when the count is odd. A vertex level with the point counts only when its neighbours lie on
   * opposite sides in y, so a ray grazing a peak or valley is not counted. For the square (0,0),
   * (10,0), (10,10), (0,10) and point (5,5), only the edge at x 10 lies right of 5, so count is 1
   * and the point is inside.
   */
  private boolean inPolygon(float x, float y, Vector line) {
    int pointCount = line.size();

    int count = 0;

    for (int j = 0; j < pointCount; j++) {
      int k = j + 1;
      int k0 = j - 1;

      if (k == pointCount) {
        k = 0;
      }
      if (k0 < 0) {
        k0 = pointCount - 1;
      }

      com.torvatec.util.Point aPoint0, aPoint1, aPoint2;
      aPoint0 = (com.torvatec.util.Point) line.get(k0);
      aPoint1 = (com.torvatec.util.Point) line.get(j);
      aPoint2 = (com.torvatec.util.Point) line.get(k);

      float y0 = aPoint0.y;
      float x1 = aPoint1.x;
      float y1 = aPoint1.y;
      float x2 = aPoint2.x;
      float y2 = aPoint2.y;

      if (y == y1) {
        if ( (x < x1) &&
            (((y1 > y2) && (y1 < y0)) ||
             ((y1 < y2) && (y1 > y0)))) {
          count++;
        }
      }

      if (((y > y1) && (y < y2)) || ((y < y1) && (y > y2))) {
        // x where the edge from point j to point k meets the horizontal line through y.
        float x0 = x1 + (x2 - x1) * (y - y1) / (y2 - y1);

        if (x < x0) {
          count++;
        }
      }
    }

    // Integer division drops the odd remainder, so e differs from count exactly when count is odd.
    int e = (count / 2) * 2;
    if (e != count) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads a text file in the travel-time layout but takes exactly one receiver line per shot,
   * keeping the source position and the time in milliseconds on each entry. The receiver x range
   * and the time range are stored on the first entry only, the time range in the minRecZ and
   * maxRecZ fields. A missing file returns null without touching tError; an empty shot list or a
   * parse error is caught, returns null and stores that null in tError.
   */
  public shotdata[] readOnePointShot(String filename) {
    shotdata[] points = null;

    File recFile = new File(filename);
    if (!recFile.exists()) {
      return points;
    }

    float xmin = +Float.POSITIVE_INFINITY;
    float xmax = -Float.POSITIVE_INFINITY;
    float zmin = +Float.POSITIVE_INFINITY;
    float zmax = -Float.POSITIVE_INFINITY;

    if (listener != null) {
      listener.upDateProgressBar("Loading Reciprocity Data ...");
    }

    try {
      BufferedReader reader = new BufferedReader(new FileReader(recFile));
      String line = reader.readLine();
      StringTokenizer stk = new StringTokenizer(line);
      int ns = Integer.parseInt(stk.nextToken());

      int iunit = Integer.parseInt(stk.nextToken());
      points = new shotdata[ns];

      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.01f);
      }

      for (int i = 0; i < ns; i++) {
        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((float) (i + 1) / ns);
          }
        }

        line = reader.readLine();
        stk = new StringTokenizer(line);
        int shotID = Integer.parseInt(stk.nextToken());
        int receiverCount = Integer.parseInt(stk.nextToken());

        line = reader.readLine();
        stk = new StringTokenizer(line);
        float sx = Float.parseFloat(stk.nextToken());
        float sz = Float.parseFloat(stk.nextToken());

        line = reader.readLine();
        stk = new StringTokenizer(line);
        int receiverID = Integer.parseInt(stk.nextToken());
        float rx = Float.parseFloat(stk.nextToken());
        float rz = Float.parseFloat(stk.nextToken());

        float time = Float.parseFloat(stk.nextToken()) * 1000;

        if (xmin > rx) {
          xmin = rx;
        }

        if (xmax < rx) {
          xmax = rx;
        }

        if (zmin > time) {
          zmin = time;
        }

        if (zmax < time) {
          zmax = time;
        }

        points[i] = new shotdata();
        points[i].shotID = shotID;
        points[i].iunit = iunit;
        points[i].sx = sx;
        points[i].sz = sz;
        points[i].rt = time;

      }
      reader.close();

      points[0].minRecX = xmin;
      points[0].maxRecX = xmax;
      points[0].minRecZ = zmin;
      points[0].maxRecZ = zmax;

    } catch (Exception e) {
      Debug.printStackTrace(e);
      points = null;
    }

    if (listener != null) {
      listener.upDateProgressBar(0.0f);
    }

    if (listener != null) {
      listener.upDateProgressBar(" ");
    }

    tError = points;

    return points;
  }

  /**
   * Scans every receiver record in file order and keeps the first coordinates seen for each
   * receiver ID, giving the unique receiver list. Reads run sequentially from offset 40 with no
   * seek between shots. The array order follows HashMap iteration, not ID or file order, and any
   * error sets receivers to null.
   */
  private void loadGeometry(RandomAccessFile rmFile) {

    if (listener != null) {
      listener.upDateProgressBar("Loading Data ...");
    }

    HashMap rmap = new HashMap(100);

    try {
      long m = 40;

      rmFile.seek(m);

      int ns = shots.length;
      int pStep = ns / 100 + 1;

      if (listener != null) {
        listener.upDateProgressBar(0.10f);
      }

      byte buffer[] = new byte[20];
      for (int i = 0; i < ns; i++) {
        if (listener != null) {
          if (i % pStep == 0) {
            listener.upDateProgressBar((float) (i + 1) / ns);
          }
        }

        rmFile.read(buffer, 0, 16);
        int nr = ByteUtil.getInt(buffer, 4);

        // Reallocated to at least 16 bytes so the same buffer can take the next shot header as
        // well as this shot's records.
        buffer = new byte[Math.max(16, nr * 20)];
        rmFile.read(buffer, 0, nr * 20);

        for (int j = 0; j < nr; j++) {

          int rid = ByteUtil.getInt(buffer, j * 20);
          float rx = ByteUtil.getFloat(buffer, j * 20 + 4);
          float rz = ByteUtil.getFloat(buffer, j * 20 + 8);

          if (!rmap.containsKey(new Integer(rid))) {

            recdata data = new recdata();
            data.recID = rid;
            data.recX = rx;
            data.recZ = rz;
            rmap.put(rid, data);
          }
        }
      }
      receivers = (recdata[]) rmap.values().toArray(new recdata[0]);
      Debug.printMessage("Unique Receivers by ID are " + receivers.length +
                         " Loading is finished.");
      buffer = null;
      rmap.clear();

    } catch (Exception e) {
      receivers = null;
    }

    if (listener != null) {
      listener.upDateProgressBar("Finished ");
    }

  }

  public String getCurrentFile() {
    return travelTimeFileName;
  }

  /**
   * Maps the listener's current shot ID to its index in shots; an unknown ID returns 0, the same
   * as the first shot. Requires a listener.
   */
  public int getDisplayID() {
    int sid = listener.getShotViewID();
    int seg = 0;
    for (int i = 0; i < getNumOfShots(); i++) {
      if (getShots(i).shotID == sid) {
        seg = i;
        break;
      }
    }
    return seg;
  }

  /**
   * The float form reports the fraction done and the text form a status message; getShotViewID
   * gives the shot ID currently shown.
   */
  public interface DocListener {
    public void upDateProgressBar(float p);

    public void upDateProgressBar(String msg);

    public int getShotViewID();
  }

}
