/*
 * Reads a regular 2-D grid from a text file. The header holds nx, nz, dx, an optional dz, x0, z0
 * and a unit code; it is followed by nz rows of nx values spread over any number of lines. Values
 * are stored as grid[ix][iz] while the minimum and maximum are tracked. Lookups use the cell at or
 * below the point, clamped to the edges. Progress goes to an optional StatusBar, and a failed load
 * leaves the grid null with no error reported to the caller.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class GridDoc
{
  private int nx, nz;
  private int iunit;
  private float dx, dz;
  private float x0, z0;
  private float[][] grid;
  private float minVelocity, maxVelocity;
  private StatusBar statusBar;

  public GridDoc(String fileName, StatusBar statusBar)
  {
    this.statusBar = statusBar;
    // The load result is ignored; after a failure getGrid returns null and the sizes may be zero
    // or partly read.
    loadData(fileName);
    if (statusBar != null)
      statusBar.setText(" ");
    if (statusBar != null)
      statusBar.setProgressValue(0);
  }

  public void dispose()
  {
    grid = null;
  }

  public float getDx()
  {
    return this.dx;
  }

  public float getDz()
  {
    return this.dz;
  }

  public float[][] getGrid()
  {
    return this.grid;
  }

  public float getMinVelocity()
  {
    return minVelocity;
  }

  public float getMaxVelocity()
  {
    return maxVelocity;
  }

  public int getNx()
  {
    return this.nx;
  }

  public int getNz()
  {
    return this.nz;
  }

  public int getUnit()
  {
    return this.iunit;
  }

  public float getXMax()
  {
    // This is the far edge of the last cell: x0=0, dx=10 and nx=5 give 50, one step past the last
    // sample.
    return x0 + dx * nx;
  }

  public float getXMin()
  {
    return x0;
  }

  public float getZMax()
  {
    return z0 + dz * nz;
  }

  public float getZMin()
  {
    return z0;
  }

  public float getVelocity(float x, float z)
  {
    // The index truncates toward zero: x0=0, dx=10, x=25 gives cell 2. Points outside the grid are
    // clamped to the nearest edge cell.
    int ix = (int) ((x - x0) / dx);
    int iz = (int) ((z - z0) / dz);
    if (ix < 0) ix = 0;
    if (iz < 0) iz = 0;
    if (ix >= nx) ix = nx - 1;
    if (iz >= nz) iz = nz - 1;
    return grid[ix][iz];
  }

  private boolean loadData(String fileName)
  {
    File file = new File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory()) return false;

    if (statusBar != null)
      statusBar.setText(" Wait, Loading Data ...");

    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(file));
      String line = null;
      String str = null;
      StringTokenizer tokenizer = null;

      line = reader.readLine();
      tokenizer = new StringTokenizer(line);
      int m = tokenizer.countTokens();
      nx = Integer.parseInt(tokenizer.nextToken());
      nz = Integer.parseInt(tokenizer.nextToken());
      dx = Float.parseFloat(tokenizer.nextToken());
      // Exactly seven tokens means dz is given; any other count takes the fourth token as x0 and
      // reuses dx for dz.
      if (m == 7)
        dz = Float.parseFloat(tokenizer.nextToken());
      else
        dz = dx;
      x0 = Float.parseFloat(tokenizer.nextToken());
      z0 = Float.parseFloat(tokenizer.nextToken());
      iunit = Integer.parseInt(tokenizer.nextToken());
      grid = new float[nx][nz];
      // Starting at the infinities lets the first value set both limits.
      minVelocity = Float.POSITIVE_INFINITY;
      maxVelocity = Float.NEGATIVE_INFINITY;

      for (int iz = 0; iz < nz; iz++)
      {
        if (statusBar != null)
          statusBar.setProgressValue((1.0f + iz) / nz);
        // ix moves forward per token, so a row may span several lines, and blank lines are
        // skipped. A line with values past the row's end throws, and so does end of file, and
        // either failure drops the grid.
        for (int ix = 0; ix < nx;)
        {
          line = reader.readLine();
          tokenizer = new StringTokenizer(line);
          while (tokenizer.hasMoreTokens())
          {
            float v = Float.parseFloat(tokenizer.nextToken().trim());
            grid[ix++][iz] = v;
            if (minVelocity > v) minVelocity = v;
            if (maxVelocity < v) maxVelocity = v;
          }
        }
      }
      reader.close();
      return true;
    } catch (Exception e)
    {
      // Any parse, index or read error lands here, so the grid is never left half-filled.
      grid = null;
      try { if (reader != null) reader.close(); } catch (Exception e2) {}
      Debug.printStackTrace(e);
    }
    return false;
  }
}
