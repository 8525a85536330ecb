package com.torvatec.geom;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class GeomDoc {
    public static final int ShotStatics=0x64,RecvStatics=0x68;
    public Frame frame;
    public StatusBar statusBar;
    public int is2d3d=2;// 2:2D File, 3:3D File
    public int hasCopy=0;
    public String projectFileName;
    public String databaseFileName;
    public String segyFileName;
    public String mapFileName;

    public DatabaseElementName elementName;
    public RandomAccessFile databaseFile;
    public RandomAccessFile segyFile;

    public GeomLineTraverseDoc lineTraverseDoc;

    public GeomHeaderData headerData;
    public GeomFieldData fieldData[];
    public GeomTraceData traceData[];
    public GeomUniqueData shotData[];
    public GeomUniqueData receiverData[];
    public HashMap<Integer, Integer> shotMap;
    public HashMap<Integer, Integer> fieldMap;
    public HashMap<Integer, Integer> receiverMap;
    private byte[] segyTracrs;
    private int dataFormat;
    private byte[] byteBuff;
    // The receiver array of a load that kept only every receiverStride-th receiver, memory being short.
    private GeomUniqueData sampledReceivers[];
    private int receiverStride;

    int fieldIndex;
    public int colIndex1, colIndex2;
    public int displayType;
    public int tableType;

    /** constructor */
    public GeomDoc() {
        statusBar = new StatusBar();
    }

    /** constructor */
    public GeomDoc(Frame frame, StatusBar statusBar, int is2d3d) {
        this.frame = frame;
        this.statusBar = statusBar;
        this.is2d3d = is2d3d;
        elementName = new DatabaseElementName();
    }

    public void dispose() {
        frame = null;
        statusBar = null;
        if (databaseFile != null) {
            try {
                databaseFile.close();
            } catch (Exception e) {
            }
            databaseFile = null;
        }

        if (segyFile != null) {
            try {
                segyFile.close();
            } catch (Exception e) {
            }
            segyFile = null;
        }

        projectFileName = null;

        databaseFileName = null;
        segyFileName = null;

        headerData = null;
        traceData = null;
        fieldData = null;
        shotData = null;
        receiverData = null;
        shotMap = null;
        receiverMap = null;
        byteBuff=null;
        segyTracrs=null;
    }

    public String open(String projectFileName) {

        String databaseFileName = FileNameManager.getFileName(projectFileName, ".gdb");

        File file = new File(databaseFileName);
        if (!file.exists()) {
            return "Error: The Geometry Database does not exist.";
        }

        String segyFileName = null;
        try {
            BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
            String segyName = stream.readLine();
            String mapName = stream.readLine();
            stream.close();

            segyFileName = getRightFileName(projectFileName, segyName);
            if (segyFileName == null) {
                System.out.println("Warning: The SEGY file does not exist.\n" + segyName);
            }

            mapFileName = getRightFileName(projectFileName, mapName);
        } catch (Exception e) {
            return "Error: Can not get SEGY file name.\n" + e.getMessage();
        }

        this.projectFileName = projectFileName;

        this.databaseFileName = databaseFileName;
        this.segyFileName = segyFileName;

        fieldIndex = 0;

        String err;

        err = loadDatabase();
        if (err == null && segyFileName != null) {
            err = openSegyData();
        }

        if (err == null && segyFileName != null) {
            err = readSegyData();
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
	if (err != null) {
	    return err;
	}


        return null;
    }

    private String getRightFileName(String projectFileName, String segyName) {
        if (!segyName.equalsIgnoreCase("null")) {
            int p = projectFileName.lastIndexOf(File.separator);
            String path = projectFileName.substring(0, p + 1);
            File file = new File(segyName);
            String name = path + file.getName();
            file = new File(name);
            if (file.exists()) {
                return name;
            }

            file = new File(segyName);
            if (file.exists()) {
                return segyName;
            }

        }

        return null;
    }

    public Shot[] getShots() {
        int ns = shotData.length;
        // get shots
        int m = 0;
        for (int i = 0; i < ns; i++) {
            if (shotData[i].kill == 0) {
                m++;
            }
        }
        Shot shots[] = new Shot[m];
        m = 0;
        for (int i = 0; i < ns; i++) {
            if (shotData[i].kill == 0) {
                shots[m] = new Shot();
                shots[m].shotID = shotData[i].id;
                shots[m].x = shotData[i].x;
                shots[m].y = shotData[i].y;
                shots[m].z = shotData[i].z;
                shots[m].depth = shotData[i].depth;
                m++;
            }
        }

        return shots;
    }

    public Receiver[] getReceivers() {
        int nr = receiverData.length;
        // get receivers
        int m = 0;
        for (int i = 0; i < nr; i++) {
            if (receiverData[i].kill == 0) {
                m++;
            }
        }
        Receiver receivers[] = new Receiver[m];
        m = 0;
        for (int i = 0; i < nr; i++) {
            if (receiverData[i].kill == 0) {
                receivers[m] = new Receiver();
                receivers[m].id = receiverData[i].id;
                receivers[m].x = receiverData[i].x;
                receivers[m].y = receiverData[i].y;
                receivers[m].z = receiverData[i].z;
                m++;
            }
        }

        return receivers;
    }

    public String loadDatabase(String projectFileName) {
        String databaseFileName = FileNameManager.getFileName(projectFileName, ".gdb");

        File file = new File(databaseFileName);
        if (!file.exists()) {
            return "Error: The Geometry Database does not exist.";
        }

        byteBuff = new byte[200];

        try {
            databaseFile = new RandomAccessFile(databaseFileName, "r");

            loadHeader();
            loadShots();
            loadReceivers();

            databaseFile.close();

        } catch (Exception e) {
            e.printStackTrace();
            return "Error to read database file.\n" + e.getMessage();
        }

        return null;
    }

    public String loadDatabase() {
        byteBuff = new byte[200];
        try {
            databaseFile = new RandomAccessFile(databaseFileName, "rw");

            loadHeader();
            loadField();
            loadTraces();
            loadShots();
            loadReceivers();

        } catch (Exception e) {
            e.printStackTrace();
            return "Error to read database file.\n" + e.getMessage();
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);

        return null;
    }

    private void loadHeader() throws Exception {
        statusBar.setText("Loading Database Header ...");
        statusBar.setProgressValue(100);

        headerData = new GeomHeaderData();
        databaseFile.read(byteBuff, 0, 200);
        headerData.getData(byteBuff);
    }

    private void loadField() throws Exception {
        statusBar.setText("Loading Field File ...");

        int nf = headerData.nFields;
        fieldData = new GeomFieldData[nf];

        long p = 200 + headerData.nTraces * 120L;
        databaseFile.seek(p);

        int nstep = nf / 100 + 1;
        int istep = 0;
        fieldMap = new HashMap<Integer, Integer>(10);
        for (int i = 0; i < nf; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((i + 1.0f) / nf);
                istep = 0;
            }
            istep++;

            databaseFile.read(byteBuff, 0, 12);
            fieldData[i] = new GeomFieldData();
            fieldData[i].getData(byteBuff);
            fieldMap.put(fieldData[i].id, i);
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }

    public void loadTraces() throws Exception {
        int start = fieldData[fieldIndex].start;
        int end = fieldData[fieldIndex].end;
        traceData = loadTraces(start, end);
    }

    public GeomTraceData[] loadTraces(int start, int end) throws Exception {
        return loadTraces(start, end, true);
    }
    public GeomTraceData[] loadTracesWithoutProgress(int start, int end) throws Exception {
        return loadTraces(start, end, false);
    }
    private GeomTraceData[] loadTraces(int start, int end, boolean progress) throws Exception{
        if(progress)statusBar.setText("Loading Data ...");

        int nt = end - start + 1;
        if(nt<0)return null;

        GeomTraceData tempTraceData[] = new GeomTraceData[nt];

        long p = 200 + start * 120L;
        databaseFile.seek(p);

        int nstep = nt / 100 + 1;
        int istep = 0;
        for (int i = 0; i < nt; i++) {
            if (istep == nstep && progress) {
                statusBar.setProgressValue((i + 1.0f) / nt);
                istep = 0;
            }
            istep++;
            databaseFile.read(byteBuff, 0, 120);
            tempTraceData[i] = new GeomTraceData();
            tempTraceData[i].getData(byteBuff,0);
        }

        if(progress){
            statusBar.setText(" ");
            statusBar.setProgressValue(0);
        }

        return tempTraceData;
    }

    public void saveTraces() throws Exception {
        Arrays.fill(byteBuff,(byte)0);

        int start = fieldData[fieldIndex].start;
        int end = fieldData[fieldIndex].end;

        int nt = end-start+1;
        
        long p=200+start*120L;
        databaseFile.seek(p);

         int nstep = nt / 100 + 1;

        int istep = 0;
        for (int i = 0; i < nt; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((i + 1.0f) / nt);
                istep = 0;
            }
            istep++;

            traceData[i].putData(byteBuff,0);
            databaseFile.write(byteBuff, 0, 120);
        }
        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }


    public void saveTraces2(GeomTraceData traces[], int start, int end) throws Exception {
        Arrays.fill(byteBuff,(byte)0);

        int nt = end-start+1;

        long p=200+start*120L;
        databaseFile.seek(p);

        for (int i = 0; i < nt; i++) {
            traces[i].putData(byteBuff,0);
            databaseFile.write(byteBuff, 0, 120);
        }
    }

    public GeomTraceData[] loadTraces2(int start, int end) throws Exception{
        int nt = end - start + 1;

        GeomTraceData tempTraceData[] = new GeomTraceData[nt];
        
        long p = 200 + start * 120L;
        databaseFile.seek(p);

        for (int i = 0; i < nt; i++) {
            databaseFile.read(byteBuff, 0, 120);
            tempTraceData[i] = new GeomTraceData();
            tempTraceData[i].getData(byteBuff, 0);
        }
        return tempTraceData;
    }

    private void loadShots() throws Exception {
        statusBar.setText("Loading Shots ...");

        int ns = headerData.nShots;
        shotData = new GeomUniqueData[ns];

        shotMap = new HashMap<Integer, Integer>(ns);

        long p = 200 + headerData.nTraces * 120L + headerData.nFields * 12L;
        databaseFile.seek(p);

        int nstep = ns / 100 + 1;
        int istep = 0;
        for (int i = 0; i < ns; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((i + 1.0f) / ns);
                istep = 0;
            }
            istep++;

            databaseFile.read(byteBuff, 0, 50);
            shotData[i] = new GeomUniqueData();
            shotData[i].getData(byteBuff);
            shotMap.put(shotData[i].id, i);

            if (shotData[i].kill != 0 && shotData[i].kill != 1) {
                shotData[i].kill = 0;
            }
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }

    private void loadReceivers() throws Exception {
        statusBar.setText("Loading Receivers ...");

        int nr = headerData.nReceivers;
        // rough estimate of how many receivers fit in free memory
        long avmem = Runtime.getRuntime().freeMemory() / (4 * 2);

        if (nr > avmem) {
            int m = 1000;
            String msg = "There are no enough memory for " + nr + " receivers.\n";
            msg += "It will load " + m + " only.\n";
            msg += "Warning: do not edit receiver.";
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);

            receiverData = new GeomUniqueData[m];

            receiverMap = new HashMap<Integer, Integer>(m);

            int k = nr / m;
            sampledReceivers = receiverData;
            receiverStride = k;
            int ii = 0;
            long p;
            long receiverBase = 200 + headerData.nTraces * 120L + headerData.nFields * 12L + headerData.nShots * 50L;

            int nstep = nr / 100 + 1;
            int istep = 0;
            for (int i = 0; i < nr; i += k) {
                if (istep == nstep) {
                    statusBar.setProgressValue((i + 1.0f) / nr);
                    istep = 0;
                }
                istep++;

                p = receiverBase + i * 50L;
                databaseFile.seek(p);
                databaseFile.read(byteBuff, 0, 50);
                receiverData[ii] = new GeomUniqueData();
                receiverData[ii].getData(byteBuff);
                receiverMap.put(receiverData[ii].id, ii);

                if (receiverData[ii].kill != 0 && receiverData[ii].kill != 1) {
                    receiverData[ii].kill = 0;
                }
                ii++;

                if (ii == m) {
                    break;
                }
            }

            statusBar.setText(" ");
            statusBar.setProgressValue(0);
            return;
        } // end if

        receiverData = new GeomUniqueData[nr];

        receiverMap = new HashMap<Integer, Integer>(nr);

        long p = 200 + headerData.nTraces * 120L + headerData.nFields * 12L + headerData.nShots * 50L;
        databaseFile.seek(p);

        int nstep = nr / 100 + 1;
        int istep = 0;
        for (int i = 0; i < nr; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((i + 1.0f) / nr);
                istep = 0;
            }
            istep++;

            databaseFile.read(byteBuff, 0, 50);

            receiverData[i] = new GeomUniqueData();
            receiverData[i].getData(byteBuff);
            receiverMap.put(receiverData[i].id, i);

            if (receiverData[i].kill != 0 && receiverData[i].kill != 1) {
                receiverData[i].kill = 0;
            }
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }

    private String openSegyData() {
        try {
            segyFile = new RandomAccessFile(segyFileName, "r");
            segyFile.seek(3224L);
            dataFormat = segyFile.readShort();

            segyTracrs = new byte[getMaxTraceOfField() * (240 + headerData.nSamples * 4)];
        } catch (Exception e) {
            e.printStackTrace();
            return "Error to read segy file.\n" + e.getMessage();
        }

        return null;
    }

    private String readSegyData() {
        if (segyFile == null) {
            return "";
        }

        int startIndex = getTraceStart();
        int endIndex = getTraceEnd();
        int nTrace = endIndex - startIndex + 1;

        int nb = 240 + headerData.nSamples * 4;

        try {
            long p = 3600L + (long) nb * startIndex;
            segyFile.seek(p);

            segyFile.read(segyTracrs, 0, nb * nTrace);

            if (dataFormat == 1) {
                ibmToIEEE(segyTracrs, nTrace, headerData.nSamples);
            }


        } catch (Exception e) {
            Debug.printStackTrace(e);
            return "Error to read segy file.\n" + e.getMessage();
        }

        return null;
    }

    private void ibmToIEEE(byte data[], int nt, int np) {
        ByteUtil byteUtil = new ByteUtil();
        for (int i = 0; i < nt; i++) {
            int p = (240 + np * 4) * i;
            for (int j = 0; j < np; j++) {
                int offset = p + 240 + 4 * j;
                float f = byteUtil.getFloat_ibm(data,offset);
                ByteUtil.putFloat(f, data,offset);
            }
        }
    }


    private boolean updataSegyTraces() {
        try {
            loadTraces();

            String err = readSegyData();
            if (err == null) {
                return true;
            } else {
                System.err.println(err);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean next(int step) {
        if (fieldIndex == headerData.nFields - 1) {
            return false;
        }

        fieldIndex += step;
        if (fieldIndex >= headerData.nFields) {
            fieldIndex = headerData.nFields - 1;
        }

        return updataSegyTraces();
    }

    public boolean previous(int step) {
        if (fieldIndex == 0) {
            return false;
        }

        fieldIndex -= step;
        if (fieldIndex < 0) {
            fieldIndex = 0;
        }

        return updataSegyTraces();
    }

    public boolean sequence(int i) {

        if (i == Integer.MAX_VALUE) {
            String err = "Error: The sequence number is not valid.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (i < 1 || i > headerData.nFields) {
            String err = "Error: The sequence number is out range.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        fieldIndex = i - 1;

        return updataSegyTraces();
    }

    public boolean shotID(int id) {
        if (id == Integer.MAX_VALUE) {
            String err = "Error: The ID is not valid.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int i = getFieldSequencefromID(id);
        if (i == -1) {
            String err = "Error: The ID does not exist.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        fieldIndex = i;

        return updataSegyTraces();
    }

    public int getTraceStart() {
        return fieldData[fieldIndex].start;
    }

    public int getTraceEnd() {
        return fieldData[fieldIndex].end;
    }

    public int getFieldCount() {
        if (headerData == null) {
            return 0;
        }
        return headerData.nFields;
    }

    public GeomFieldData getField(int i) {
        return fieldData[i];
    }

    public GeomTraceData getTrace(int i) {
        return traceData[i];
    }

    public int getMaxTraceOfField() {
        int max = 0;

        int n;
        for (int i = 0; i < headerData.nFields; i++) {
            n = fieldData[i].end - fieldData[i].start + 1;
            if (max < n) {
                max = n;
            }
        }
        return max;
    }

    public int getMaxTraceOfShot() {
        int max = 0;

        int n;
        int ns = shotData.length;
        for (int i = 0; i < ns; i++) {
            n = shotData[i].end - shotData[i].start + 1;
            if (max < n) {
                max = n;
            }
        }
        return max;
    }

    public int getFieldSequencefromID(int id) {
        for (int i = 0; i < headerData.nFields; i++) {
            if (id == fieldData[i].id) {
                return i;
            }
        }

        return -1;
    }

    public int getFieldIDfromSequence(int i) {
        return fieldData[i].id;

    }

    public int getHeaderSize() {
        return elementName.headerRowNames.length;
    }

    public int getShotCount() {
        if (shotData == null) {
            return 0;
        }

        return shotData.length;
    }

    public int getReceiverCount() {
        if (receiverData == null) {
            return 0;
        }

        return receiverData.length;
    }


    public int getTraceCount() {
        if (traceData == null) {
            return 0;
        }

        return traceData.length;
    }

    public byte[] getSegyTraces() {
        return segyTracrs;
    }

    public int getNumberSamples() {
        return headerData.nSamples;
    }

    public float getSampleRate() {
        return headerData.sampleInterval / 1000.0f;
    }

    public boolean getTransformedGeometryOK() {
        boolean ok1 = false;
        boolean ok2 = false;
        int nShots = getShotCount();
        int k = nShots / 10;
        if (k == 0) {
            k = 1;
        }
        for (int i = 0; i < nShots; i += k) {
            GeomUniqueData s = shotData[i];
            if (Math.abs(s.xx) > 0.1f || Math.abs(s.yy) > 0.1f) {
                ok1 = true;
                break;
            }
        }

        int nReceivers = getReceiverCount();
        k = nReceivers / 10;
        if (k == 0) {
            k = 1;
        }
        for (int i = 0; i < nReceivers; i += k) {
            GeomUniqueData r = receiverData[i];
            if (Math.abs(r.xx) > 0.1f || Math.abs(r.yy) > 0.1f) {
                ok2 = true;
                break;
            }
        }

        return ok1 || ok2;
    }

    public void saveUniqueShotReceiver() throws Exception {
        saveUniqueShotReceiver(databaseFile, statusBar);
    }

    public void saveUniqueShot() {

        try {
            saveUniqueShot(databaseFile, statusBar);
        } catch (Exception e) {
            String err = "Error to save shot.\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    public void saveUniqueReceiver() {

        try {
            saveUniqueReceiver(databaseFile, statusBar, 0);
        } catch (Exception e) {
            String err = "Error to save receiver.\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    public void saveUniqueShotReceiver(RandomAccessFile databaseFile, StatusBar statusBar) throws Exception {
        saveUniqueShot(databaseFile, statusBar);
        saveUniqueReceiver(databaseFile, statusBar, headerData.nShots);
    }

    public void saveUniqueReceiver(RandomAccessFile databaseFile, StatusBar statusBar, int m) throws Exception {
        statusBar.setText("Saving Unique Receiver ...");

        Arrays.fill(byteBuff, (byte) 0);
        GeomUniqueData r;
        ByteUtil.putFloat(Float.NaN, byteBuff, 40);

        int nr = headerData.nReceivers;

        long p = 200 + headerData.nTraces * 120L + headerData.nFields * 12L + headerData.nShots * 50L;
        databaseFile.seek(p);

        int nstep = (m + nr) / 100 + 1;
        int istep = 0;
        for (int i = 0; i < nr; i++) {
            if (istep >= nstep && statusBar != null) {
                statusBar.setProgressValue((i + 1.0f + m) / (m + nr));
                istep = 0;
            }
            istep++;

            if (i >= receiverData.length) {
                break;
            }
            r = receiverData[i];
            r.putData(byteBuff);
            // A sampled receiver goes back to the slot it was loaded from.
            databaseFile.seek(p + (receiverData == sampledReceivers ? i * receiverStride : i) * 50L);
            databaseFile.write(byteBuff, 0, 50);
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }

    public void saveUniqueShot(RandomAccessFile databaseFile, StatusBar statusBar) throws Exception {
        statusBar.setText("Saving Unique Shot ...");

        Arrays.fill(byteBuff, (byte) 0);
        GeomUniqueData s;
        ByteUtil.putFloat(Float.NaN, byteBuff, 40);

        int ns = headerData.nShots;

        long p = 200 + headerData.nTraces * 120L + headerData.nFields * 12L;
        databaseFile.seek(p);

        int nstep = ns / 100 + 1;
        int istep = 0;
        for (int i = 0; i < ns; i++) {
            if (istep == nstep && statusBar != null) {
                statusBar.setProgressValue((i + 1.0f) / ns);
                istep = 0;
            }
            istep++;

            s = shotData[i];
            s.putData(byteBuff);
            databaseFile.write(byteBuff, 0, 50);
        }

        statusBar.setText(" ");
        statusBar.setProgressValue(0);
    }

    public void copyFile(String inName, String outName) throws Exception {
        File file = new File(outName);
        if (file.exists()) {
            file.delete();
        }

        FileInputStream input = new FileInputStream(inName);
        FileOutputStream output = new FileOutputStream(outName);

        int mm = 1024 * 1024;
        byte[] buf = new byte[mm];
        while (true) {
            int m = input.read(buf, 0, mm);
            if (m <= 0) {
                break;
            }
            output.write(buf, 0, m);
        }
        input.close();
        output.close();
    }

    public float[][] getColumnData(int flag) {
        float columnData[][] = (float[][]) null;
        if (flag == 1 || flag == 2) {
        } else if (flag == 3) {
            GeomUniqueData data;
            int nSample = getShotCount();
            columnData = new float[nSample][2];
            for (int i = 0; i < nSample; i++) {
                data = shotData[i];
                float f1 = data.getFloatValueS(colIndex1,i);
                float f2 = data.getFloatValueS(colIndex2,i);
                columnData[i][0] = f1;
                columnData[i][1] = f2;
            }
        } else if (flag == 4) {
            GeomUniqueData data;
            int nSample = getReceiverCount();
            columnData = new float[nSample][2];
            for (int i = 0; i < nSample; i++) {
                data = receiverData[i];
                float f1 = data.getFloatValueR(colIndex1,i);
                float f2 = data.getFloatValueR(colIndex2,i);
                columnData[i][0] = f1;
                columnData[i][1] = f2;
            }
        } else if (flag == 5) {
            GeomTraceData data;
            int nSample = getTraceCount();
            columnData = new float[nSample][2];
            for (int i = 0; i < nSample; i++) {
                data = traceData[i];
                float f1 = data.getFloatValue(colIndex1,i);
                float f2 = data.getFloatValue(colIndex2,i);
                columnData[i][0] = f1;
                columnData[i][1] = f2;
            }
        }

        return columnData;
    }

    public String checkFFID(){
        int nf = fieldData.length;
        int ns = shotData.length;

        String err=null;

        if(nf!=ns){
            err="Number of FFIDs = "+nf+" and Number of Shots = "+ns;
        }

        int m = Math.min(nf,ns);
        GeomFieldData f;
        GeomUniqueData s;
        for(int i=0;i<m;i++){
            f=fieldData[i];
            s=shotData[i];
            if(f.start!=s.start||f.end!=s.end){
                if(err==null){
                    err="";
                }else{
                    err="\n"+err+"\n";
                }
                err+="FFID("+f.id+") traces starts from "+(f.start+1)+" to "+(f.end+1)+"\n";
                err+="Shot("+s.id+") traces starts from "+(s.start+1)+" to "+(s.end+1);
                break;
            }
        }

        return err;
    }

    public void saveLinetraversePoints(){
        lineTraverseDoc.saveLinetraversePoints();
    }


    private GeomUniqueData getShotFromID(int id){
        int ns = shotData.length;
        GeomUniqueData s;

        for(int i = 0;i<ns;i++){
            s=shotData[i];
            if(s.id==id){
                return s;
            }
        }

        return null;
    }

    public int getFFIDFromShotID(int sid){
        GeomUniqueData shot = getShotFromID(sid);
        if (shot == null) {
            return Integer.MAX_VALUE;
        }
        for (int i = 0; i < headerData.nFields; i++) {
            if (shot.start >= fieldData[i].start && shot.end <= fieldData[i].end) {
                return fieldData[i].id;
            }
        }

        return Integer.MAX_VALUE;
    }

    public int getFFIDFromShotID2(int sid){
        GeomUniqueData shot = getShotFromID(sid);
        if (shot == null) {
            return Integer.MAX_VALUE;
        }
        for (int i = 0; i < headerData.nFields; i++) {
            if ((fieldData[i].start >= shot.start && fieldData[i].start <= shot.end) ||
                    (fieldData[i].end >= shot.start && fieldData[i].end <= shot.end)) {
                return fieldData[i].id;
            }
        }

        return Integer.MAX_VALUE;
    }

    public float getShotLocationTime(float sx,float sy,float v,int isOriginalCoordinate){
        float index=0;

        float dd = Float.POSITIVE_INFINITY;
        int nt=traceData.length;

        float dx=0;
        float dy=0;
        float d;
        GeomTraceData trace;
        for(int i=0;i<nt;i++){
            trace=traceData[i];
            if(receiverMap!=null){
                Integer ir=receiverMap.get(trace.receiverID);
                if(ir!=null){
                    GeomUniqueData receiver=receiverData[ir.intValue()];

                    if(isOriginalCoordinate==1){
                        dx=sx-receiver.x;
                        dy=sy-receiver.y;
                    }else{
                        dx=sx-receiver.xx;
                        dy=sy-receiver.yy;
                    }

                    float dz=trace.shotZ+trace.shotDepth-trace.receiverZ;
                    d=(float)Math.sqrt(dx*dx+dy*dy+dz*dz);
                    trace.shottime=d/v;
                    if(dd>d){
                        dd=d;
                        index=i+1;
                    }

                }
            }
	}

        return index;
    }

    public boolean hasKilledShot() {
        int ns = shotData.length;
        for (int i = 0; i < ns; i++) {
            if (shotData[i].kill == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean hasKilledReceiver() {
        int ns = receiverData.length;
        for (int i = 0; i < ns; i++) {
            if (receiverData[i].kill == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean[] hasDeadReversedTrace(){
        boolean findDead=false;
        boolean findReverse=false;
        boolean ok[]=new boolean[2];
        
        try{
	    int totalNumberOfTraces=headerData.nTraces;
            if(totalNumberOfTraces>60000)totalNumberOfTraces=60000;

	    int numberOfTracesPerBatch=10000;
	    if(numberOfTracesPerBatch>totalNumberOfTraces)numberOfTracesPerBatch=totalNumberOfTraces;

	    int bufferIndex=numberOfTracesPerBatch;
	    byte buff[] = new byte[bufferIndex*120];
	    
	    databaseFile.seek(200);
            
	    int traceStart,flag;

	    int tssn=0;

	    while(tssn<totalNumberOfTraces){
		if(totalNumberOfTraces-tssn<numberOfTracesPerBatch)bufferIndex=totalNumberOfTraces-tssn;
		databaseFile.read(buff,0,bufferIndex*120);

		for(int it=0;it<bufferIndex;it++){
		    traceStart=it*120+12;
		    flag= ByteUtil.getInt(buff,traceStart);
		    if(flag==9)findReverse=true;
		    else if(flag!=1)findDead=true;
                    if(findDead&&findReverse){
			tssn=totalNumberOfTraces;
			break;
		    }
		    tssn++;
		}
	    }

	    buff=null;
	}catch(Exception e){
	    findDead=true;
	}

        ok[0]=findDead;
        ok[1]=findReverse;

	return ok;
    }
}
