/*
 * Keeps the application's file naming, project status and window layout state, almost all of it in
 * static fields shared by every caller. The constructor picks 2D or 3D mode by probing for a class
 * and sets the machine file path. It then creates the project directory and reads recentfile.txt
 * and windowParameters.txt from projectPath; the window parameter methods depend on that last
 * load, since windowParmList starts null. Numbered outputs follow a "base_NN.ext" pattern:
 * getNewFileName picks the number after the highest existing one, getLastFileName returns the
 * highest existing one, and getNextFileName and getNThFileName step within a series. Per-stage
 * completion flags are instance fields saved to and read from a ".flag" file named after the
 * project.
 */
package com.torvatec;

import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * File properties.
 */
public class FileNameManager {

    /**
     * Set only by the constructor, so it stays false until an instance has been built.
     */
    public static boolean is3D = false;
    public static Frame frame;
    /**
     * Default path only; the constructor replaces it with a path under a mode-specific
     * subdirectory.
     */
    public static String MachineFile = System.getProperty("user.home") + "/.torvatec/machines.txt";
    public static String ProjectPRAM = ".parm";
    public static String baseAvailableMachineFileName = System.getProperty("user.home") + "/.torvatec/AvailableMachines.txt";

    /**
     * Relative to the working directory; the constructor replaces it when the PDFReader system
     * property is set.
     */
    public static String PDFReader = System.getProperty("user.dir")
            + "/../xpdf-3.02/xpdf";	// xpdf

    public static final String DOC = "Thrust3D_";
    public static final String DOC2D = "ThrustLine_";

    /**
     * Persisted in recentfile.txt under the "StaticsSetting=" key by the save methods and restored
     * by loadRecentFile.
     */
    private static File staticsSettingFile;

    /**
     * The static initializer below runs getOSName at class load, and this default survives when
     * the platform name matches none of its cases.
     */
    public static String osName = "window";
    static { getOSName(); }
    /**
     * Base for the one-argument naming helpers; while it is null they return null and the flag
     * save and read methods do nothing.
     */
    public static String projectName = null;
    /**
     * File names are built by plain concatenation, such as projectPath + "recentfile.txt", so this
     * must end with a separator.
     */
    public static String projectPath = System.getProperty("user.home") + "/.torvatec/";
    /**
     * TomoWorkingDir is the only one of these written to recentfile.txt, as a "TomoWorkingDir="
     * line.
     */
    public static String segyName, travelTimeName, segyMapName, rmsTimeName, TomoWorkingDir;
    public static String surveyMapName = null;
    /**
     * One flag per processing stage, each written as a "Tag  0|1" line. gridmodelOK uses the tag
     * "ViewModel" and wdatumOK uses "PREP". dataOK is reset by initParameters but is neither
     * written nor read.
     */
    public boolean dataOK, geomOK, timepickOK, traveltimeOK, tomographyOK, gridmodelOK,
            staticsOK, wdatumOK, vtcubeOK, rmvelOK, pstmOK, demigOK, intvelOK, psdmOK,
            updateOK, postpOK, delivOK;
    public static boolean isOpenProject = false;
    /**
     * Flat list of triples: key, then two points. Window entries hold java.awt.Point values (x,y
     * then width,height); keys ending in "Scale" hold Point2D.Double values. The list is null
     * until loadWindowParameters runs in the constructor.
     */
    private static ArrayList<Object> windowParmList;
    /**
     * Components registered by the setWindowParmeters methods and removed by disposeWindow.
     */
    private static Vector<Component> compList = new Vector<Component>();

    /**
     * Steps run in this order: mode detection, machine file path, PDF reader override, then the
     * directory creation and both loads that depend on projectPath.
     */
    public FileNameManager(Frame frame, String appPath) {
        try {
            // Only whether this class can be loaded matters; any failure, including a missing
            // class, selects 2D mode.
            Class.forName("com.torvatec.Thrust3DApp");
            is3D = true;
        } catch (Exception e) {
            is3D = false;
        }
        // The machine file moves to a per-mode subdirectory of the user's home directory.
        MachineFile = System.getProperty("user.home") + (is3D ? "/.torvatec/thrust3d/machines.txt" : "/.torvatec/thrustline/machines.txt");
        // A -DPDFReader setting on the command line takes precedence over the default path.
        String pdf = System.getProperty("PDFReader");
        if (pdf != null) {
            PDFReader = pdf;
        }
        FileNameManager.frame = frame;
        // appPath replaces the default projectPath, so the file loads below read from the
        // application's chosen directory.
        projectPath = appPath;
        checkPath();
        loadRecentFile();
        // Must run before any window parameter method, because it allocates windowParmList even
        // when the file is absent.
        loadWindowParameters();
    }

    /**
     * Clears all seventeen stage flags; readParameters calls this when no usable flag file exists.
     */
    public void initParameters() {
        dataOK = false;
        geomOK = false;
        timepickOK = false;
        traveltimeOK = false;
        tomographyOK = false;
        gridmodelOK = false;
        staticsOK = false;
        wdatumOK = false;
        vtcubeOK = false;
        rmvelOK = false;
        pstmOK = false;
        demigOK = false;
        intvelOK = false;
        psdmOK = false;
        updateOK = false;
        postpOK = false;
        delivOK = false;
    }

    /**
     * Matches substrings of the lower-cased os.name property in a fixed order. For example,
     * "Windows 10" gives "window" and "Linux" gives "linux". An unmatched name leaves osName
     * unchanged and returns it.
     */
    public static String getOSName () {
        String osname = System.getProperty("os.name").toLowerCase();
        if(osname.indexOf("window") >= 0) {
            osName = "window";
        } else if(osname.indexOf("linux") >= 0) {
            osName = "linux";
        } else if(osname.indexOf("unix") >= 0) {
            osName = "unix";
        } else if(osname.indexOf("sunos") >= 0) {
            osName = "sunos";
        }
        return osName;
    }

    /**
     * Create a file name by a base file name and an extension.
     *
     * @param EXTENSION
     * @return
     */
    public static String getFileName(String EXTENSION) {
        // Uses the current projectName as the base, so it returns null while no project is set.
        return getFileName(projectName, EXTENSION);
    }

    /**
     * Create a file name by a base file name and an extension.
     *
     * @param baseName
     * @param EXTENSION
     * @return
     */
    public static String getFileName(String baseName, String EXTENSION) {
        // Either argument being null yields null rather than an exception.
        if (baseName == null || EXTENSION == null) {
            return null;
        }
        // Replaces the text from the last dot onward. For example, "/data/line1.sgy" with ".tt"
        // gives "/data/line1.tt".
        int p = baseName.lastIndexOf('.');
        // A result of -1 (no dot) or 0 (a leading dot, as in ".parm") keeps the whole name and
        // appends the extension.
        if (p < 1) {
            p = baseName.length();
        }
        String name = baseName.substring(0, p) + EXTENSION;
        return name;
    }

    /**
     * Create a new file name by a base file name, a separator and an extension.
     *
     * @param baseName
     * @param separate
     * @param EXTENSION
     * @return
     */
    public static String getFileName(String baseName, String separate, String EXTENSION) {
        if (baseName == null || separate == null || EXTENSION == null) {
            return null;
        }
        // Keeps everything up to and including the last occurrence of the separator, then appends
        // EXTENSION. For example, "run_03.mdl" with "_" and "04.mdl" gives "run_04.mdl".
        int p = baseName.lastIndexOf(separate) + 1;
        // When the separator is absent, lastIndexOf gives -1, so p is 0 and the whole name is kept
        // with EXTENSION appended.
        if (p < 1) {
            p = baseName.length();
        }
        String name = baseName.substring(0, p) + EXTENSION;
        return name;
    }

    /**
     * Create a new file name by a base file name and an extension. The numbers
     * start at '_01'.
     *
     * @param EXTENSION
     * @return
     */
    public static String getNewFileName(String EXTENSION) {
        return getNewFileName(projectName, EXTENSION);
    }

    /**
     * Create a new file name by a base file name and an extension. The numbers
     * start at '_01'.
     *
     * @param baseName
     * @param EXTENSION
     * @return
     */
    public static String getNewFileName(String baseName, String EXTENSION) {
        if (baseName == null || EXTENSION == null) {
            return null;
        }
        // Every number from 1 to 999 is checked without stopping at gaps, so index ends one past
        // the highest existing file. For example, with _01 and _03 present the result is _04, and
        // with none present it is _01.
        int index = 1;
        String number = null;
        for (int i = 1; i < 1000; i++) {
            if (i < 10) {
                number = "_0" + i;
            } else {
                number = "_" + i;
            }
            // getFileName strips the base's extension first. For example, base "/p/line1.sgy" with
            // ".tt" probes "/p/line1_01.tt", "/p/line1_02.tt" and so on.
            String name = getFileName(baseName, number + EXTENSION);
            File file = new File(name);
            if (file.exists()) {
                index = i + 1;
            }
        }
        // Numbers below 10 get a leading zero; 10 and above are written as-is, and if _999 exists
        // the result is _1000.
        if (index < 10) {
            number = "_0" + index;
        } else {
            number = "_" + index;
        }
        String lastName = getFileName(baseName, number + EXTENSION);
        return lastName;
    }

    /**
     * Get a last file name by a base file name and an extension.
     *
     * @param EXTENSION
     * @return
     */
    public static String getLastFileName(String EXTENSION) {
        return getLastFileName(projectName, EXTENSION);
    }

    /**
     * Get a last file name by a base file name and an extension.
     *
     * @param baseName
     * @param EXTENSION
     * @return
     */
    public static String getLastFileName(String baseName, String EXTENSION) {
        if (baseName == null || EXTENSION == null) {
            return null;
        }
        String number = null;
        String lastName = null;
        // Probes the same _01 to _999 series as getNewFileName and keeps the highest existing
        // name, or null when none exists. For example, with _02 and _05 present it returns the _05
        // name.
        for (int i = 1; i < 1000; i++) {
            if (i < 10) {
                number = "_0" + i;
            } else {
                number = "_" + i;
            }
            String name = getFileName(baseName, number + EXTENSION);
            File file = new File(name);
            if (file.exists()) {
                lastName = name;
            }
        }

        return lastName;
    }

    /**
     * Get a last travel time file name.
     *
     * @return
     */
    public static String getCurrentTravelTimeFileName() {
        return getLastFileName(".tt");
    }

    /**
     * Get a current initial grid model file name.
     *
     * @return
     */
    public static String getCurrentInitGridModelFileName() {
        return getLastFileName("_init.mdl");
    }

    /**
     * Create a new tomography grid model file name.
     *
     * @return
     */
    public static String getTomoGridModelFileName() {
        // Returns the next unused number in the "_tomo.mdl" series, whereas
        // getCurrentTomoGridModelFileName returns the highest existing one.
        return getNewFileName("_tomo.mdl");
    }

    /**
     * Get a current tomography grid model file name.
     *
     * @return
     */
    public static String getCurrentTomoGridModelFileName() {
        return getLastFileName("_tomo.mdl");
    }

    /**
     * Get a last tomography grid model file name.
     *
     * @return
     */
    public static String getLastTomoGridModelFileName() {
        return getCurrentTomoGridModelFileName();
    }

    /**
     * Get a tomography grid model file by iteration number.
     * @param baseName
     * @param i
     * @return
     */
    public static File getTomoGridModelFile(String baseName, int i) {
        // This series has no underscore: the two-digit iteration number follows the base without
        // its extension. For example, "/p/run_tomo.mdl" with 3 gives "/p/run_tomo03.mdl". The
        // result is null when that file is missing.
        if (baseName == null) {
            return null;
        }
        int p = baseName.lastIndexOf('.');
        if (p < 1) {
            p = baseName.length();
        }
        String firstname = baseName.substring(0, p);
        String name = null;
        if (i < 10) {
            name = firstname + "0" + i + ".mdl";
        } else {
            name = firstname + i + ".mdl";
        }
        File file = new File(name);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Swaps the project name's extension for processName, then finds the highest-numbered file in
     * that series. For example, project "/p/line.parm" with "_pstm" and ".sgy" searches
     * "/p/line_pstm_NN.sgy".
     */
    public static String getLastProcessBaseFileName(String processName, String EXTENSION) {
        String baseName = getFileName(processName);
        String name = getLastFileName(baseName, EXTENSION);
        return name;
    }

    /**
     * Same as above, but with an explicit base name instead of projectName.
     */
    public static String getLastProcessBaseFileName(String baseName0, String processName, String EXTENSION) {
        String baseName = getFileName(baseName0, processName);
        String name = getLastFileName(baseName, EXTENSION);
        return name;
    }

    /**
     * Counterpart of getLastProcessBaseFileName that returns the next unused number in the same
     * series.
     */
    public static String getNewProcessBaseFileName(String processName, String EXTENSION) {
        String baseName = getFileName(processName);
        String name = getNewFileName(baseName, EXTENSION);
        return name;
    }

    public static String getNewProcessBaseFileName(String baseName0, String processName, String EXTENSION) {
        String baseName = getFileName(baseName0, processName);
        String name = getNewFileName(baseName, EXTENSION);
        return name;
    }

    /**
     * Get a file name by adding an index to current file name.
     *
     * @param name
     * @param index
     * @return
     */
    public static String getNextFileName(String name, int index) {
        // Parses the digits between the last underscore and the last dot, adds index, re-pads and
        // returns the name only if that file exists. For example, "/p/run_03.mdl" with 1 gives
        // "/p/run_04.mdl", and with -1 gives "/p/run_02.mdl". An index of 0 returns null at once.
        if (name == null || index == 0) {
            return null;
        } else {
            String newName = null;
            // Adding 1 keeps the underscore in baseName; a result below 1 means there is no
            // underscore at all.
            int underscore = name.lastIndexOf('_') + 1;
            if (underscore < 1) {
                return null;
            }
            int dot = name.lastIndexOf('.');
            if (dot < 1) {
                return null;
            }
            int end = name.length();
            String baseName = name.substring(0, underscore);
            String number = name.substring(underscore, dot);
            String EXTENSION = name.substring(dot, end);
            int m = 0;
            // A non-numeric part between the underscore and the dot ends the lookup with null.
            try {
                m = Integer.parseInt(number);
            } catch (Exception e) {
                return null;
            }
            m += index;
            // Stepping below zero yields null, so walking backward from _00 stops there.
            if (m < 0) {
                return null;
            }
            // Padding matches the naming series: single digits get a leading zero and 100 and
            // above are written unpadded.
            if (m < 10) {
                number = "0" + m;
            } else {
                number = "" + m;
            }
            newName = baseName + number + EXTENSION;
            File file = new File(newName);
            if (!file.exists()) {
                return null;
            } else {
                return newName;
            }
        }
    }

    /**
     * Get a file name by a index.
     *
     * @param name
     * @param index
     * @return
     */
    public static String getNThFileName(String name, int index) {
        // Unlike getNextFileName, the existing number is discarded and index is used directly. For
        // example, "/p/run_07.mdl" with 2 gives "/p/run_02.mdl" if that file exists. An index of 0
        // gives "_00"; any negative index returns null.
        if (name == null || index == -1) {
            return null;
        } else {
            String newName = null;
            int underscore = name.lastIndexOf('_') + 1;
            if (underscore < 1) {
                return null;
            }
            int dot = name.lastIndexOf('.');
            if (dot < 1) {
                return null;
            }
            int end = name.length();
            String baseName = name.substring(0, underscore);
            String number = name.substring(underscore, dot);
            String EXTENSION = name.substring(dot, end);
            int m = index;
            if (m < 0) {
                return null;
            }
            if (m < 10) {
                number = "0" + m;
            } else {
                number = "" + m;
            }
            newName = baseName + number + EXTENSION;
            File file = new File(newName);
            if (!file.exists()) {
                return null;
            } else {
                return newName;
            }
        }
    }

    /**
     * Save project flag, for save paramters.
     */
    public void saveProjectFlag() {
        // Writes to projectName with its extension replaced by ".flag"; for example "/p/line.parm"
        // gives "/p/line.flag".
        if (projectName == null) {
            return;
        }
        String name = getFileName(".flag");
        if (name == null) {
            return;
        }
        // An existing read-only flag file is left untouched and nothing is saved.
        if (new File(name).exists() && !new File(name).canWrite()) {
            return;
        }
        try {
            FileOutputStream stream = new FileOutputStream(name);
            PrintWriter writer = new PrintWriter(stream);
            // The header line matches none of the tags that readParameters checks, so it is
            // skipped on reading.
            writer.println("Project: " + projectName);
            // Each flag is written as 1 for true and 0 for false, in a fixed tag order that
            // readParameters does not depend on.
            int flag = 0;
            if (geomOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("Geometry  " + flag);
            if (timepickOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("TimePick  " + flag);
            if (traveltimeOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("TravelTime  " + flag);

            if (tomographyOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("Tomography  " + flag);
            if (gridmodelOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            // The tag name differs from the field: "ViewModel" carries gridmodelOK, and
            // readParameters maps it back the same way.
            writer.println("ViewModel  " + flag);
            if (staticsOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("Statics  " + flag);
            if (wdatumOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            // "PREP" carries wdatumOK in both this method and readParameters.
            writer.println("PREP  " + flag);
            if (vtcubeOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("VTCUBE  " + flag);
            if (rmvelOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("RMVEL  " + flag);
            if (pstmOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("PSTM  " + flag);
            if (demigOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("DEMIG  " + flag);
            if (intvelOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("INTVEL  " + flag);
            if (psdmOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("PSDM  " + flag);
            if (updateOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("UPDATE  " + flag);
            if (postpOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("POSTP  " + flag);
            if (delivOK) {
                flag = 1;
            } else {
                flag = 0;
            }
            writer.println("DELIV  " + flag);
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Read parameter flags from a project flag file.
     * @throws Exception
     */
    public void readParameters() throws Exception {
        // Returns without changing any flag when there is no project.
        if (projectName == null) {
            return;
        }
        String name = getFileName(".flag");
        if (name == null) {
            return;
        }
        File file = new File(name);
        // Only a missing, unreadable or directory path resets the flags. With a readable file, any
        // flag whose tag is absent keeps its current value.
        if (!file.exists() || !file.canRead() || file.isDirectory()) {
            initParameters();
            return;
        }

        // Opened outside the try, so a failure to open propagates through the throws clause
        // instead of being swallowed.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;


        try {
            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                // A blank line makes nextToken throw; the catch below swallows it, and the lines
                // after it are not read.
                String tag = tokenizer.nextToken();
                // Tags are matched case-insensitively, but values must be exactly "0" or "1". Any
                // other value leaves that flag as it was.
                if (tag.compareToIgnoreCase("Geometry") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        geomOK = false;
                    } else if (value.compareTo("1") == 0) {
                        geomOK = true;
                    }
                } else if (tag.compareToIgnoreCase("TimePick") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        timepickOK = false;
                    } else if (value.compareTo("1") == 0) {
                        timepickOK = true;
                    }
                } else if (tag.compareToIgnoreCase("TravelTime") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        traveltimeOK = false;
                    } else if (value.compareTo("1") == 0) {
                        traveltimeOK = true;
                    }
                } else if (tag.compareToIgnoreCase("Tomography") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        tomographyOK = false;
                    } else if (value.compareTo("1") == 0) {
                        tomographyOK = true;
                    }
                } else if (tag.compareToIgnoreCase("ViewModel") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        gridmodelOK = false;
                    } else if (value.compareTo("1") == 0) {
                        gridmodelOK = true;
                    }
                } else if (tag.compareToIgnoreCase("Statics") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        staticsOK = false;
                    } else if (value.compareTo("1") == 0) {
                        staticsOK = true;
                    }
                } else if (tag.compareToIgnoreCase("PREP") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        wdatumOK = false;
                    } else if (value.compareTo("1") == 0) {
                        wdatumOK = true;
                    }
                } else if (tag.compareToIgnoreCase("VTCUBE") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        vtcubeOK = false;
                    } else if (value.compareTo("1") == 0) {
                        vtcubeOK = true;
                    }
                } else if (tag.compareToIgnoreCase("RMVEL") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        rmvelOK = false;
                    } else if (value.compareTo("1") == 0) {
                        rmvelOK = true;
                    }
                } else if (tag.compareToIgnoreCase("PSTM") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        pstmOK = false;
                    } else if (value.compareTo("1") == 0) {
                        pstmOK = true;
                    }
                } else if (tag.compareToIgnoreCase("DEMIG") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        demigOK = false;
                    } else if (value.compareTo("1") == 0) {
                        demigOK = true;
                    }
                } else if (tag.compareToIgnoreCase("INTVEL") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        intvelOK = false;
                    } else if (value.compareTo("1") == 0) {
                        intvelOK = true;
                    }
                } else if (tag.compareToIgnoreCase("PSDM") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        psdmOK = false;
                    } else if (value.compareTo("1") == 0) {
                        psdmOK = true;
                    }
                } else if (tag.compareToIgnoreCase("UPDATE") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        updateOK = false;
                    } else if (value.compareTo("1") == 0) {
                        updateOK = true;
                    }
                } else if (tag.compareToIgnoreCase("POSTP") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        postpOK = false;
                    } else if (value.compareTo("1") == 0) {
                        postpOK = true;
                    }
                } else if (tag.compareToIgnoreCase("DELIV") == 0) {
                    String value = tokenizer.nextToken();
                    if (value.compareTo("0") == 0) {
                        delivOK = false;
                    } else if (value.compareTo("1") == 0) {
                        delivOK = true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Creates projectPath and any missing parents, so the later saves to that directory can create
     * their files; the result of mkdirs is not checked.
     */
    private void checkPath() {
        String name = projectPath;
        File file = new File(name);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Load recent file name.
     */
    public static void loadRecentFile() {
        // checkFile returns false for a missing file and deletes an existing one it cannot both
        // read and write, so loading is skipped in either case.
        String name = projectPath + "recentfile.txt";
        if (!checkFile(name)) {
            return;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(name));
            // The first line is a directory for the file dialog and is used only when it names an
            // existing directory. An empty file gives null here, and the resulting exception from
            // new File is swallowed, so nothing loads.
            String line = reader.readLine();
            File file = new File(line);
            if (file.isDirectory()) {
                TomoFileDialog.directory = line;
            }
            line = reader.readLine();
            // The remaining lines are optional "key=value" settings
            while (line != null && line.indexOf("=") > 0) {
                if (line.trim().startsWith("StaticsSetting=")) {
                    // The value is the text after the first "=", trimmed; for example
                    // "StaticsSetting= /p/s.cfg" gives "/p/s.cfg".
                    staticsSettingFile = new File(line.substring(line.indexOf("=") + 1).trim());
                } else if (line.trim().startsWith("TomoWorkingDir=")) {
                    TomoWorkingDir = line.substring(line.indexOf("=") + 1).trim();
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Save recent file name.
     */
    public static void saveRecentFile() {
        // Rewrites the whole file in the layout loadRecentFile expects: the directory line first,
        // then the optional key=value lines.
        String name = projectPath + "recentfile.txt";
        try {
            FileOutputStream stream = new FileOutputStream(name);
            PrintWriter writer = new PrintWriter(stream);
            File file = new File(projectPath);
            // projectPath ends with a separator, which File drops, so this records the directory
            // above the project directory. For example, "/home/u/.torvatec/" records "/home/u".
            writer.println(file.getParent());
            if (staticsSettingFile != null) {
                writer.println("StaticsSetting=" + staticsSettingFile.getAbsolutePath());
            }
            if (TomoWorkingDir != null) {
                writer.println("TomoWorkingDir=" + TomoWorkingDir);
            }
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Save recent file name.
     *
     * @param fileName
     */
    public static void saveRecentFile(String fileName) {
        // Records the parent directory of the given file instead of the project directory; for
        // example "/data/line1.sgy" records "/data".
        String name = projectPath + "recentfile.txt";
        try {
            FileOutputStream stream = new FileOutputStream(name);
            PrintWriter writer = new PrintWriter(stream);
            File file = new File(fileName);
            writer.println(file.getParent());
            if (staticsSettingFile != null) {
                writer.println("StaticsSetting=" + staticsSettingFile.getAbsolutePath());
            }
            if (TomoWorkingDir != null) {
                writer.println("TomoWorkingDir=" + TomoWorkingDir);
            }
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
        }

    }

    /**
     * Returns true only for an existing file that is both readable and writable. An existing file
     * lacking either permission is deleted before false is returned, so the next save recreates
     * it.
     */
    private static boolean checkFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        if (!file.canWrite() || !file.canRead()) {
            file.delete();
            return false;
        }
        return true;
    }

    /**
     * Checking the right file name.
     *
     * @param fileName
     * @return
     */
    public static String getRightFileName(String fileName) {
        // Relocates a stored path into the project's directory when it no longer exists. For
        // example, project "/new/p/line.parm" with missing "/old/p/line.sgy" gives
        // "/new/p/line.sgy" if that exists, otherwise null. With no project, the name is returned
        // unchanged.
        if (projectName == null) {
            return fileName;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            // If the project name has no separator, projectSep is -1 and only the bare file name
            // remains, resolved against the working directory.
            int projectSep = projectName.lastIndexOf(File.separator);
            int fileSep = fileName.lastIndexOf(File.separator);
            // The file name's own separator is tried first, then a backslash, then a slash, so
            // paths written on either kind of system can be split.
            if (fileSep == -1) {
                fileSep = fileName.lastIndexOf('\\');
                if (fileSep == -1) {
                    fileSep = fileName.lastIndexOf('/');
                }
            }
            // A name with no separator of any kind cannot be relocated and gives null.
            if (fileSep == -1) {
                return null;
            }
            int fileLength = fileName.length();
            fileName = projectName.substring(0, projectSep + 1) + fileName.substring(fileSep + 1, fileLength);
            file = new File(fileName);
            if (!file.exists()) {
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Checking the right file name.
     * @param projectName
     * @param fileName
     * @return
     */
    public static String getRightFileName(String projectName, String fileName) {
        // Same relocation as the one-argument version, but it uses the given project name instead
        // of the static field and has no null-project shortcut.
        File file = new File(fileName);
        if (!file.exists()) {
            int projectSep = projectName.lastIndexOf(File.separator);
            int fileSep = fileName.lastIndexOf(File.separator);
            if (fileSep == -1) {
                fileSep = fileName.lastIndexOf('\\');
                if (fileSep == -1) {
                    fileSep = fileName.lastIndexOf('/');
                }
            }
            if (fileSep == -1) {
                return null;
            }
            int fileLength = fileName.length();
            fileName = projectName.substring(0, projectSep + 1) + fileName.substring(fileSep + 1, fileLength);
            file = new File(fileName);
            if (!file.exists()) {
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Checking the right multi-segy file name, keeping the last directory level.
     *
     * @param fileName
     * @return
     */
    public static String getRightFileName_MultiSegy(String fileName) {
        // Like getRightFileName, but it keeps the last directory level with the file name. For
        // example, "/old/p/segy/a.sgy" under project "/new/p/line.parm" becomes
        // "/new/p/segy/a.sgy". Only the platform separator is recognised here.
        if (projectName == null) {
            return fileName;
        }
        File file = new File(fileName);
        if (file.exists()) {
            return fileName;
        }
        int projectSep = projectName.lastIndexOf(File.separator);
        int fileSep = fileName.lastIndexOf(File.separator);

        if (fileSep == -1) {
            return null;
        } else {
            // Searching from one before the last separator finds the one before it. If the last
            // separator is at index 0, the search starts at -1 and gives -1.
            fileSep = fileName.lastIndexOf(File.separator, fileSep - 1);
        }
        if (fileSep == -1) {
            return null;
        }
        int fileLength = fileName.length();
        fileName = projectName.substring(0, projectSep + 1) + fileName.substring(fileSep + 1, fileLength);
        file = new File(fileName);
        if (!file.exists()) {
            fileName = null;
        }
        return fileName;
    }

    /**
     * Same two-level relocation under baseName's directory, but a name that cannot be split is
     * returned unchanged. The relocated name is returned without checking that it exists.
     */
    public static String getRightFileName_MultiSegy2(String baseName, String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return fileName;
        }
        int baseSep = baseName.lastIndexOf(File.separator);
        int fileSep = fileName.lastIndexOf(File.separator);
        if (fileSep == -1) {
            return fileName;
        } else {
            fileSep = fileName.lastIndexOf(File.separator, fileSep - 1);
        }
        if (fileSep == -1) {
            return fileName;
        }
        int fileLength = fileName.length();
        fileName = baseName.substring(0, baseSep + 1) + fileName.substring(fileSep + 1, fileLength);
        return fileName;
    }

    /**
     * Returns the shared vector itself, so callers see and can change the live registration list.
     */
    public static Vector getComponentList() {
        return compList;
    }

    /**
     * Dispose window and components.
     * @param component
     */
    public static void disposeWindow(Component component) {
        // Only removes the component from compList; the component itself is not changed.
        compList.remove(component);
    }

    /**
     * Set windows size and location.
     * @param component
     * @param key
     * @return
     */
    public static boolean setWindowParmeters(Component component, String key) {
        // Registers the component once; replacing it at its own index keeps its position. The key
        // must name a window entry, because its two values are cast to Point.
        if (compList.contains(component)) {
            compList.set(compList.indexOf(component), component);
        } else {
            compList.add(component);
        }
        int size = windowParmList.size();
        for (int i = 0; i < size; i += 3) {
            String name = (String) windowParmList.get(i);
            if (key.compareToIgnoreCase(name) == 0) {
                Point pxy = (Point) windowParmList.get(i + 1);
                Point pwh = (Point) windowParmList.get(i + 2);
                // A saved width or height of zero means no usable size, so false tells the caller
                // to size the window itself.
                if (pwh.x == 0 || pwh.y == 0) {
                    return false;
                }
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension dimension = toolkit.getScreenSize();
                int w = (int) dimension.getWidth();
                int h = (int) dimension.getHeight();

                // Clamps the stored Points in place: a negative origin becomes 0 and a size larger
                // than the screen becomes the screen size. For example, a saved -20,5 at 2500x900
                // on a 1920x1080 screen gives bounds 0,5,1920,900.
                if (pxy.x < 0) {
                    pxy.x = 0;
                }
                if (pxy.y < 0) {
                    pxy.y = 0;
                }
                if (pwh.x > w) {
                    pwh.x = w;
                }
                if (pwh.y > h) {
                    pwh.y = h;
                }
                // The component is made visible only when a saved entry is applied; on false the
                // caller is left to show it.
                component.setBounds(pxy.x, pxy.y, pwh.x, pwh.y);
                component.setVisible(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the component without a duplicate check, even when key is null. Only the saved
     * location is applied; the component keeps its current size.
     */
    public static boolean setWindowParmeters2(Component component, String key) {
        compList.add(component);
        int size = windowParmList.size();
        if (key == null) {
            return false;
        }
        for (int i = 0; i < size; i += 3) {
            String name = (String) windowParmList.get(i);
            if (name != null && key.compareToIgnoreCase(name) == 0) {
                Point pxy = (Point) windowParmList.get(i + 1);

                if (pxy.x < 0) {
                    pxy.x = 0;
                }
                if (pxy.y < 0) {
                    pxy.y = 0;
                }
                component.setLocation(pxy.x, pxy.y);
                component.setVisible(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the list on each call. The file holds a header line, then lines like "<key> x y w
     * h".
     */
    private void loadWindowParameters() {
        windowParmList = new ArrayList<Object>();
        String fileName = projectPath + "windowParameters.txt";
        if (!checkFile(fileName)) {
            return;
        }
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            // skip the header line
            line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                int p1 = line.indexOf("<");
                int p2 = line.indexOf(">");
                int p3 = line.length();
                // Lines lacking either angle bracket are skipped.
                if (p1 == -1 || p2 == -1 || p3 == 0) {
                    continue;
                }
                String key = line.substring(p1 + 1, p2).trim();
                String data = line.substring(p2 + 1, p3);
                StringTokenizer tokenizer = new StringTokenizer(data);
                // A line with fewer than four numbers throws here, which ends loading. Entries
                // read so far are kept, and none is half-added because the key is added only after
                // all four numbers parse.
                float x = Float.parseFloat(tokenizer.nextToken());
                float y = Float.parseFloat(tokenizer.nextToken());
                float w = Float.parseFloat(tokenizer.nextToken());
                float h = Float.parseFloat(tokenizer.nextToken());
                windowParmList.add(key);
                // Scale entries keep fractional values; window entries are truncated to int, so
                // "10.7" becomes 10.
                if (key.endsWith("Scale")) {
                    windowParmList.add(new Point2D.Double(x, y));
                    windowParmList.add(new Point2D.Double(w, h));
                } else {
                    windowParmList.add(new Point((int) x, (int) y));
                    windowParmList.add(new Point((int) w, (int) h));
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved window size and location.
     * @param component
     * @param key
     */
    public static void savedWindowParmeters(Component component, String key) {
        // Snapshots the current bounds. An existing entry is updated in place, and the file is
        // rewritten only when a value differs; a new key is appended and then written.
        int x = component.getX();
        int y = component.getY();
        int w = component.getWidth();
        int h = component.getHeight();

        int size = windowParmList.size();
        for (int i = 0; i < size; i += 3) {
            String name = (String) windowParmList.get(i);
            if (key.compareToIgnoreCase(name) == 0) {
                Point pxy = (Point) windowParmList.get(i + 1);
                Point pwh = (Point) windowParmList.get(i + 2);
                if (pxy.x == x && pxy.y == y && pwh.x == w && pwh.y == h) {
                    return;
                }
                pxy.x = x;
                pxy.y = y;
                pwh.x = w;
                pwh.y = h;
                savedWindowParmeters();
                return;
            }
        }

        windowParmList.add(key);
        windowParmList.add(new Point(x, y));
        windowParmList.add(new Point(w, h));
        savedWindowParmeters();
    }

    /**
     * Saved scale values.
     * @param x
     * @param y
     * @param z
     * @param key
     */
    public static void savedWindowParmeters(float x, float y, float z, String key) {
        // Stores x and y in the first point and z as the x of the second point with a y of 0. The
        // file is rewritten on every call, even when the values are unchanged.
        int size = windowParmList.size();
        for (int i = 0; i < size; i += 3) {
            String name = (String) windowParmList.get(i);
            if (key.compareToIgnoreCase(name) == 0) {
                Point2D pxy = (Point2D) windowParmList.get(i + 1);
                Point2D pwh = (Point2D) windowParmList.get(i + 2);
                pxy.setLocation(x, y);
                pwh.setLocation(z, 0);
                savedWindowParmeters();
                return;
            }
        }
        windowParmList.add(key);
        windowParmList.add(new Point2D.Double(x, y));
        windowParmList.add(new Point2D.Double(z, 0));
        savedWindowParmeters();
    }

    /**
     * Writes the whole list in the layout loadWindowParameters reads: the header line, then one
     * "<key>  a  b  c  d" line per triple.
     */
    private static void savedWindowParmeters() {
        String fileName = projectPath + "windowParameters.txt";
        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            writer.println("Frame/Dialog Location and Size");
            int size = windowParmList.size();
            for (int i = 0; i < size; i += 3) {
                String key = (String) windowParmList.get(i);
                // The type of the stored point decides the format: Point entries print as
                // integers, and Point2D.Double entries print as decimals such as "1.0", which the
                // loader reads back as floats.
                if (windowParmList.get(i + 1) instanceof Point) {
                    Point pxy = (Point) windowParmList.get(i + 1);
                    Point pwh = (Point) windowParmList.get(i + 2);
                    writer.println("<" + key + ">  " + pxy.x + "  " + pxy.y + "  " + pwh.x + "  " + pwh.y);
                } else {
                    Point2D pxy = (Point2D) windowParmList.get(i + 1);
                    Point2D pwh = (Point2D) windowParmList.get(i + 2);
                    writer.println("<" + key + ">  " + pxy.getX() + "  " + pxy.getY() + "  " + pwh.getX() + "  " + pwh.getY());
                }
            }
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first point's x and y and the second point's x, which matches how the scale save
     * stores x, y and z. For example, values saved as (2, 3, 4) come back as {2, 3, 4}. The cast
     * also accepts window entries, since Point extends Point2D.
     */
    public static float[] getWindowParmeters(String key) {
        int size = windowParmList.size();
        for (int i = 0; i < size; i += 3) {
            String name = (String) windowParmList.get(i);
            if (key.compareToIgnoreCase(name) == 0) {
                Point2D pxy = (Point2D) windowParmList.get(i + 1);
                Point2D pwh = (Point2D) windowParmList.get(i + 2);
                return new float[]{(float) pxy.getX(), (float) pxy.getY(), (float) pwh.getX()};
            }
        }
        // With no matching key, every component defaults to 1.
        return new float[]{1, 1, 1};
    }

    public static String getProjectDir() {
        return projectPath;
    }

    public static File getLastStaticsSettingFile() {
        return staticsSettingFile;
    }

    /**
     * Held only in memory until one of the saveRecentFile methods writes it out.
     */
    public static void setLastStaticsSettingFile(File file) {
        staticsSettingFile = file;
    }

    /**
     * Overwrites help.sh in the user's home directory with two lines: a cd to the home directory,
     * then the command text exactly as given, which the shell interprets.
     */
    public static void openHelpFile(String command) throws IOException{
        String openhelp = System.getProperty("user.home") + File.separator + "help.sh";
        FileOutputStream scriptStream = new FileOutputStream(openhelp);
        PrintWriter scriptWriter = new PrintWriter(scriptStream);
        
        scriptWriter.println("cd " + System.getProperty("user.home"));
        scriptWriter.println(command);
        scriptWriter.close();
        scriptStream.close();
        
        Runtime rt = Runtime.getRuntime();
        // Runtime.exec returns without waiting for the process to finish. The script is then
        // started through sh, which needs only read permission on it.
        rt.exec("chmod 755 " + openhelp);
        openhelp = "sh " + openhelp;
        rt.exec(openhelp);        
    }
    
}
