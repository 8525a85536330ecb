/*
 * Writes a SEG-Y file by sampling a grid model's velocities on a regular grid: traces run from
 * minX toward maxX and samples from outputTop toward outputBottom. writeFile loads the model and,
 * when a traverse file exists, reads it to map each trace's model distance to x and y. It then
 * checks that the cell-height interval fits a short. It writes a zero 3200-byte text header, then
 * the binary header from SEGYHeaderValues, then for each trace one 240-byte header plus getRows()
 * big-endian floats. getColumns and getRows set both the counts in the headers and the loop
 * bounds.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segyheaderviewer.SEGYMap;
import com.torvatec.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class SEGYRestore
{
    private String outputFileName;

    private String gridName;

    private float  outputTop;

    private float  outputBottom;

    private float  minX;

    private float  maxX;

    private float  dx;

    private float  dz;

    private String ttFile;

    public SEGYRestore(String gridName, String outputSegyName, float outputTop, float outputBottom,
                       float minX, float maxX, float outputTrace, float outputSampling, String ttFile)
    {
        this.gridName = gridName;
        this.outputFileName = outputSegyName;
        this.outputTop = outputTop;
        this.outputBottom = outputBottom;
        this.minX = minX;
        this.maxX = maxX;
        dx = outputTrace;
        dz = outputSampling;
        this.ttFile = ttFile;
    }

    /**
     * Progress on statusBar restarts for each phase. Errors from loading the model or reading the
     * traverse file are logged and rethrown; write errors propagate after the output file is
     * closed.
     */
    public void writeFile(StatusBar statusBar) throws Exception
    {
        LineTraverse lineTraverse = null;
        GridModelDoc doc = null;
        boolean restoreXY = false;

        try
        {
            // With no grid name, no output file is created.
            if (gridName == null)
            {
                return;
            }

            doc = new GridModelDoc(gridName);

            if (ttFile != null && new File(ttFile).exists())
            {
                restoreXY = true;
            }

            if (restoreXY)
            {
                Debug.printMessage("Read Line Traverse File=" + ttFile);

                BufferedReader br = new BufferedReader(new FileReader(ttFile));
                try
                {
                    // Expected layout: a count line, then that many lines of two
                    // whitespace-separated floats. If the file has fewer lines, readLine returns
                    // null and trim throws, which the catch below logs and rethrows; the reader is
                    // closed either way.
                    String line = br.readLine().trim();
                    int np = Integer.parseInt(line);
                    float[][] projectLine = new float[np][2];
                    for (int i = 0; i < np; i++)
                    {
                        line = br.readLine().trim();
                        StringTokenizer stk = new StringTokenizer(line);
                        projectLine[i][0] = Float.parseFloat(stk.nextToken());
                        projectLine[i][1] = Float.parseFloat(stk.nextToken());
                    }
                    lineTraverse = new LineTraverse(projectLine);
                }
                finally
                {
                    br.close();
                }
            }
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
            throw (e);
        }

        statusBar.setText("Extracting SEGY file ...");

        String message = "";

        String time = "*1000*1000";
        float tempdz = dz / 1000;
        int segyType = 0;

        if (segyType == 0)
        {
            tempdz = doc.getCellHeight() / 1000;
            time = "*1000";
        }

        // Cell height times 1000 must fit a short: a cell height of 40 gives 40000 and throws,
        // while 4 gives 4000 and passes. The output file is not opened before this check.
        float tempDZ = tempdz * 1000 * 1000;

        if (tempDZ > Short.MAX_VALUE)
        {
            message = "\nSample Interval " + tempdz + time
                    + " cannot put in 2 bytes trace header";
            throw new Exception(message);
        }

        // setLength(0) truncates an existing file so that no old bytes remain past the new end.
        RandomAccessFile outputFile = new RandomAccessFile(outputFileName, "rw");
        try
        {
        outputFile.setLength(0);
        for (int k = 0; k < 3200; k++)
        {
            statusBar.setProgressValue((1.0f + k) / 3200);
            outputFile.write(0);
        }

        // With -100, coordinates are written multiplied by 100 (see SEGYHeaderValues.init).
        int cScaler = -100; //coordinate scalar
        int eScaler = 1; //elevations scalar

        SEGYHeaderValues segyHeaderValues = null;

        if (segyType == 0)
        {
            segyHeaderValues = new SEGYHeaderValues(segyType, getColumns(), getRows(), dx, dz, doc
                    .getDistanceUnit().getValue(), minX, outputTop, -1, cScaler, eScaler);
            SEGYHeaderValues.Values[] globalValues = segyHeaderValues.getGlobalValues();

            // The 27 entries give 60 bytes, ending at position 3260.
            for (int k = 0; k < 27; k++)
            {
                statusBar.setProgressValue((1.0f + k) / 27);
                if (globalValues[k].type == SEGYMap.INT)
                {
                    outputFile.writeInt(globalValues[k].intValue);
                }
                else if (globalValues[k].type == SEGYMap.SHORT)
                {
                    outputFile.writeShort(globalValues[k].shortValue);
                }
            }

            // 3260 + 340 = 3600, the start of the first trace.
            for (int k = 0; k < 340; k++)
            {
                outputFile.write(0);
            }

            // SEGY format code -- 5 == IEEE as described in standard
            outputFile.seek(3225);
            // Position 3225, counted from zero, is the low byte of the big-endian short written
            // earlier at 1-based 3225, so the stored 1 becomes 5. The seek back to 3600 is needed
            // because this write leaves the pointer at 3226.
            outputFile.write(5);

            // Traces
            outputFile.seek(3600);

            int nn = getColumns() + 1;

            for (int i = 1; i < nn; i++)
            {
                statusBar.setProgressValue((1.0f + i) / (float) (nn));

                // Model distance of trace i, starting at minX: minX 100, dx 10 and i 3 give 120.
                // Without a traverse file, yy stays 0.
                float xx = i * dx - dx + minX;
                float yy = 0f;

                if (restoreXY)
                {
                    // line_to_geom leaves its result in xout and yout, which are read right after.
                    lineTraverse.line_to_geom(xx, yy);
                    xx = lineTraverse.xout;
                    yy = lineTraverse.yout;
                }

                if (segyHeaderValues == null)
                {
                    segyHeaderValues = new SEGYHeaderValues(segyType, getColumns(), getRows(), xx,
                            dz, doc.getDistanceUnit().getValue(), yy, outputTop, i, cScaler,
                            eScaler);
                }
                else
                {
                    segyHeaderValues.init(segyType, getColumns(), getRows(), xx, dz, doc
                            .getDistanceUnit().getValue(), yy, outputTop, i, cScaler, eScaler);
                }
                SEGYHeaderValues.Values[] traceValues = segyHeaderValues.getTraceValues();

                // Writes the 240 header bytes in array order.
                for (int j = 0; j < 101; j++)
                {
                    if (traceValues[j].type == SEGYMap.INT)
                    {
                        outputFile.writeInt(traceValues[j].intValue);
                    }
                    else if (traceValues[j].type == SEGYMap.SHORT)
                    {
                        outputFile.writeShort(traceValues[j].shortValue);
                    }
                }

                for (int m = 0; m < getRows(); m++)
                {
                    // Velocities are sampled at the model distance and depth, not at the mapped
                    // xx; sample m lies at outputTop + m*dz.
                    float value = doc.getVelocity(minX + (i - 1) * dx,outputTop + m * dz);
                    outputFile.writeFloat(value);
                }
            }

        }
        
        statusBar.setProgressValue(0);
        statusBar.setText(" Complete");
        segyHeaderValues = null;
        }
        finally
        {
            outputFile.close();
        }
    }

    /**
     * Ceiling of the span over dx, with a small tolerance so a quotient just above a whole number
     * is not rounded up. Span 100 with dx 30 gives 3.33 and so 4 columns; a quotient of 4.00003
     * gives 4.
     */
    private int getColumns()
    {
        float closF = (maxX - minX) / dx;
        int clos = (int) (closF);

        if (Math.abs(closF - clos) < 0.0001f)
        {
            return clos;
        }
        else
        {
            return clos + 1;
        }
    }

    /**
     * Same rounding as getColumns, applied to depth: top 0, bottom 100 and dz 30 give 4 samples,
     * at depths 0 to 90.
     */
    private int getRows()
    {
        float rowsF = (outputBottom - outputTop) / dz;
        int rows = (int) (rowsF);

        if (Math.abs(rowsF - rows) < 0.0001f)
        {
            return rows;
        }
        else
        {
            return rows + 1;
        }
    }
}
