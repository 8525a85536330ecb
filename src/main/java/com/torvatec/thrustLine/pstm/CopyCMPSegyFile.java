/*
 * Writes a copy of a SEG-Y file in which every trace header gets its X and Y taken from a
 * caller-chosen header field and written into four fixed slots. Each header also gets 1-based
 * trace numbers in two slots and one caller-given elevation in two slots. The 3600-byte file
 * header is copied unchanged. Traces are then streamed through one buffer in batches of up to
 * 2000, with progress sent to the status bar once per batch. Trace length and both scale factors
 * come from the first trace header, and every trace is treated as that length.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;

public class CopyCMPSegyFile {
	public CopyCMPSegyFile()
	{
		
	}
	
	public void run(String inSegyFileName, String outSegyFileName, int cmpXOffset0, int cmpXOffset2, int cmpYOffset0, int cmpYOffset2,float elevation, StatusBar _statusBar) throws Exception
	{
		File file = new File(outSegyFileName);
        // RandomAccessFile in rw mode does not truncate, so deleting first keeps bytes of an
        // older, longer file from surviving past the new end.
        if (file.exists()) {
            file.delete();
        }
        RandomAccessFile inSegyFile = new RandomAccessFile(inSegyFileName, "r");
        RandomAccessFile outSegyFile = null;
        try {
        outSegyFile = new RandomAccessFile(outSegyFileName, "rw");

        // This is offset 114 of the first trace header. Samples are taken as 4 bytes each, so 1000
        // samples give 240 + 4000 = 4240 bytes per trace.
        inSegyFile.seek(3714);
        int nSamples = inSegyFile.readUnsignedShort();
        int nSampleLength = 240 + nSamples * 4;

        // 读取道数
        long length = inSegyFile.length();
        // A trailing partial trace is ignored. With less than one full trace the loop below never
        // runs, and only the file header is written.
        int totalNumberOfTraces = (int) ((length - 3600) / nSampleLength);

        int numberOfTracesPerBatch = 2000;
        if (numberOfTracesPerBatch > totalNumberOfTraces) {
            numberOfTracesPerBatch = totalNumberOfTraces;
        }

        // At least 3600 bytes, so the file header fits even when the batch is tiny.
        int bufferSize = Math.max(3600, numberOfTracesPerBatch * nSampleLength);
        byte[] segyBuffer = new byte[bufferSize];

        //读取高程生成因子
        inSegyFile.seek(3668);
        float eleScaler = (float) inSegyFile.readShort();
        // Scaler rule: 0 means 1, a negative -n means multiply by n, and a positive n means
        // multiply by 1/n. For example, elevation 12.34 with scaler -100 becomes round(1234.0) =
        // 1234.
        if (eleScaler == 0) {
            eleScaler = 1f;
        } else if (eleScaler < 0) {
            eleScaler = -eleScaler;
        } else {
            eleScaler = 1 / eleScaler;
        }

        int elevationInt = Math.round(elevation * eleScaler);

        inSegyFile.seek(3670);
        // The same rule applies to coordinates, but only when they are read as floats below.
        float locScaler = (float) inSegyFile.readShort();
        if (locScaler == 0) {
            locScaler = 1f;
        } else if (locScaler < 0) {
            locScaler = -locScaler;
        } else {
            locScaler = 1 / locScaler;
        }

        boolean ok = false;
        //读文件头3600个字节
        inSegyFile.seek(0);
        inSegyFile.read(segyBuffer, 0, 3600);
        outSegyFile.write(segyBuffer, 0, 3600);

        int x = 0, y = 0;
        // tssn advances once per trace inside the inner loop, so the outer loop has no update
        // step.
        for (int tssn = 0; tssn < totalNumberOfTraces;) {
            _statusBar.setText("Copy CMP coordinate:  " + tssn + " / " + totalNumberOfTraces);
            _statusBar.setProgressValue((float) (tssn + 1) / totalNumberOfTraces);
            // The last batch still requests a full buffer, but only bufferIndex traces are
            // processed and written. With 4500 traces the batches are 2000, 2000 and 500.
            inSegyFile.read(segyBuffer, 0, bufferSize);
            int bufferIndex = numberOfTracesPerBatch;
            if (totalNumberOfTraces - tssn < numberOfTracesPerBatch) {
                bufferIndex = totalNumberOfTraces - tssn;
            }
            
            for (int it = 0; it < bufferIndex; it++) {
                int traceStart = it * nSampleLength;
                // The width argument picks the read: 4 reads an int, 2 reads a short, and anything
                // else reads a float scaled by locScaler and truncated toward zero.
                if (cmpXOffset2 == 4) {
                    x = ByteUtil.getInt(segyBuffer, traceStart + cmpXOffset0);
                } else if (cmpXOffset2 == 2) {
                    x = ByteUtil.getShort(segyBuffer, traceStart + cmpXOffset0);
                } else {
                    x = (int) (locScaler * ByteUtil.getFloat(segyBuffer, traceStart + cmpXOffset0));
                }

                ByteUtil.putInt(x, segyBuffer, traceStart + 72);
                ByteUtil.putInt(x, segyBuffer, traceStart + 80);

                if (cmpYOffset2 == 4) {
                    y = ByteUtil.getInt(segyBuffer, traceStart + cmpYOffset0);
                } else if (cmpYOffset2 == 2) {
                    y = ByteUtil.getShort(segyBuffer, traceStart + cmpYOffset0);
                } else {
                    y = (int) (locScaler * ByteUtil.getFloat(segyBuffer, traceStart + cmpYOffset0));
                }

                ByteUtil.putInt(y, segyBuffer, traceStart + 76);
                ByteUtil.putInt(y, segyBuffer, traceStart + 84);

                tssn++;

                //set trace numbers
                ByteUtil.putInt(tssn, segyBuffer, traceStart + 8);
                ByteUtil.putInt(tssn, segyBuffer, traceStart + 12);

                //set elevation
                ByteUtil.putInt(elevationInt, segyBuffer, traceStart + 52);
                ByteUtil.putInt(elevationInt, segyBuffer, traceStart + 56);

                if (x != 0) {
                    ok = true;
                }
            }

            // ok is never reset, so this throws only when no trace up to the end of this batch has
            // a nonzero X. The output then holds the header and the batches already written.
            if (!ok) {
                inSegyFile.close();
                outSegyFile.close();
                segyBuffer = null;

                throw new Exception("CMP x coordinate is empty.");
            }

            outSegyFile.write(segyBuffer, 0, bufferIndex * nSampleLength);

        }

        _statusBar.setText(" ");
        _statusBar.setProgressValue(0);
        } finally {
            inSegyFile.close();
            if (outSegyFile != null) {
                outSegyFile.close();
            }
        }
	}
}
