/*
 * Holds the settings for a tomographic velocity inversion run and moves them to and from a plain
 * text parameter file made of "Title : value" lines. The no-argument load() chooses which file to
 * read from the project's recent file names and reads it through load(String). It then replaces
 * the travel-time and initial-model names with newer recent ones, and gives a fresh output model
 * name when either of them changed. save writes the titles in a fixed order between <<Start>> and
 * <<End>> markers, and load(String) matches most of them. Fields are public and read or set
 * directly by callers; coordinates, angle, Misfit, iwell, variableGrid and parmsChanged are
 * neither saved nor loaded here.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.CurrentTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Vector;

class TomographyParms {
    // tomography parameters
    public String inTimeFileName;
    public int iterationCount;
    public float minVelocity;
    public float maxVelocity;
    public float smoothingRatio;
    public float leftVel;
    public float rightVel;
    public int location;
    public String inDepthFileName;
    public String outModelFileName;
    public String inModelFileName;

    public AnalysisType analysisType;
    public float xCoord;
    public float yCoord;
    public float angle;
    public String wellFileName;
    public String layerFileName;
    public Vector<Float> Misfit;

    public int iwell;
    /**
     * Set to 1 when the left edge-fixing line reads Yes and to 0 for any other value; save writes
     * Yes only for 1.
     */
    public int ifx1;
    public int ifx2;
    /**
     * 1 means the a priori constant and 2 means refinement. A line reading No leaves the value
     * unchanged, so a reused object keeps its earlier choice.
     */
    public int ipriori;
    public int idown;
    public float continuity1st;
    public float continuity2nd;
    public int maxMemory;
    public int cpuCount;
    public String tomoWorkingDirectory;
    public float minOffset;
    public float maxOffset;
    public int dx;
    public int dz;
    public float smoothing;
    public int variableGrid;
    /**
     * Set to 0 for "Soft Control", 1 for "Hard Control" and -1 for anything else read. save writes
     * Hard Control for every value other than 0 whenever wellFileName is set.
     */
    public int wellControlType;
    public int parmsChanged;

    /**
     * Only smoothing and continuity1st start at 1; every other number starts at zero and every
     * name at null until a load fills it. Misfit starts as an empty vector.
     */
    public TomographyParms() {
        super();
        smoothing = 1;
        continuity1st = 1;
        parmsChanged = 0;
        Misfit = new Vector<>();
    }

    /**
     * Returns the result of reading the parameter file. The travel-time and model overrides below
     * run even when that read failed or found no file.
     */
    public boolean load() {
        String s = null;
        String fileName = null;
        boolean ok = false;
        boolean newModelSelected = false;

        if (FileNameManager.projectName != null)
            fileName = FileNameManager.getLastFileName("_tomo.parm");

        // Used when no project is open or no earlier _tomo.parm name is known.
        if (fileName == null) fileName = FileNameManager.getCurrentTomoGridModelFileName();
        ok = load(fileName);
        //check travel file
        s = FileNameManager.getLastFileName(".tt");
        // The comparison ignores case, so a recent name that differs from the loaded one only in
        // letter case does not count as a new selection.
        if (s != null && !s.equalsIgnoreCase(inTimeFileName)) {
            newModelSelected = true;
            inTimeFileName = s;
        }
        s = FileNameManager.getLastFileName("_init.mdl");
        if (s != null && !s.equalsIgnoreCase(inModelFileName)) {
            inModelFileName = s;
            newModelSelected = true;
        }
        // The output name is regenerated only when an input changed. For example, a new recent .tt
        // name replaces inTimeFileName and sets a new _tomo.mdl name; otherwise the loaded output
        // name is kept.
        if (newModelSelected == true) outModelFileName = FileNameManager.getNewFileName("_tomo.mdl");
        return ok;
    }

    /**
     * Returns false for a null name or a missing file, and true once every line has been read.
     * Fields whose titles do not appear keep their current values.
     */
    public boolean load(String fileName) {
        if (fileName == null) return false;
        File file = new File(fileName);
        if (file.exists() == false) return false;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            String title = null;
            String value = null;

            while ((line = reader.readLine()) != null) {
                int n = line.length();
                int k = line.indexOf(':');
                // Skips empty lines, lines with no colon such as <<Start>> and <<End>>, and lines
                // that begin with a colon.
                if (n == 0 || k <= 0) continue;
                // Splits at the first colon only, so a value may hold more colons. For example,
                // "Working Directory : C:\work" gives the title "Working Directory" and the value
                // "C:\work".
                title = line.substring(0, k).trim();
                value = line.substring(k + 1, n).trim();
                // Titles are compared ignoring case, so the "WellFileName File Name" written by
                // save matches the check below. Each spelling, including "Velociy", must match the
                // text save writes.
                if (title.compareToIgnoreCase("Input Initial Velociy Model") == 0) {
                    // save writes a null name as the text "null" through string concatenation;
                    // skipping that text leaves the field as it was instead of storing "null" as a
                    // file name.
                    if (value.compareToIgnoreCase("null") != 0) {
                        inModelFileName = value;
                    }
                } else if (title.compareToIgnoreCase("Input Travel Time File") == 0) {
                    if (value.compareToIgnoreCase("null") != 0) {
                        inTimeFileName = value;
                    }
                } else if (title.compareToIgnoreCase("Output File Name") == 0) {
                    if (value.compareToIgnoreCase("null") != 0) {
                        outModelFileName = value;
                    }
                } else if (title.compareToIgnoreCase("wellFileName File Name") == 0) {
                    if (value.compareToIgnoreCase("null") != 0) {
                        wellFileName = value;
                    }
                } else if (title.compareToIgnoreCase("LayerFileName File Name") == 0) {
                    if (value.compareToIgnoreCase("null") != 0) {
                        layerFileName = value;
                    }
                } else if (title.compareToIgnoreCase("Number of Iterations") == 0) {
                    // A value such as "5.0" makes Integer.parseInt throw. That ends the whole read
                    // with false, and fields set by earlier lines stay set. save writes ints
                    // without a decimal part, so its own values parse.
                    iterationCount = Integer.parseInt(value);
                } else if (title.compareToIgnoreCase("Minimum Velocity") == 0) {
                    minVelocity = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Maximum Velocity") == 0) {
                    maxVelocity = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Smoothing Control") == 0) {
                    smoothing = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("X/Z Smoothing Ratio") == 0) {
                    smoothingRatio = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Left Velocity Extension Range") == 0) {
                    leftVel = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Right Velocity Extension Range") == 0) {
                    rightVel = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("1st-Order Continuity") == 0) {
                    continuity1st = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("2nd-Order Continuity") == 0) {
                    continuity2nd = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Inversion Grid Size (Multiple of DX) for DX") == 0) {
                    dx = Integer.parseInt(value);
                } else if (title.compareToIgnoreCase("Inversion Grid Size (Multiple of DX) for DZ") == 0) {
                    dz = Integer.parseInt(value);
                } else if (title.compareToIgnoreCase("Maximum Memory") == 0) {
                    maxMemory = Integer.parseInt(value);
                } else if (title.compareToIgnoreCase("CPUS") == 0) {
                    cpuCount = Integer.parseInt(value);
                } else if (title.compareToIgnoreCase("Fix Velocities Near Edges --- Left") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        ifx1 = 1;
                    } else {
                        ifx1 = 0;
                    }
                } else if (title.compareToIgnoreCase("Fix Velocities Near Edges --- Right") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        ifx2 = 1;
                    } else {
                        ifx2 = 0;
                    }
                } else if (title.compareToIgnoreCase("Fix Velocities Near Edges --- Right") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        ifx2 = 1;
                    } else {
                        ifx2 = 0;
                    }
                } else if (title.compareToIgnoreCase("Apply a Priori Constant") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        ipriori = 1;
                    }
                } else if (title.compareToIgnoreCase("Refine Velocity Solution") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        ipriori = 2;
                    }
                } else if (title.compareToIgnoreCase("Apply Well Control") == 0) {
                    if (value.compareToIgnoreCase("Soft Control") == 0) {
                        wellControlType = 0;
                    } else if (value.compareToIgnoreCase("Hard Control") == 0) {
                        wellControlType = 1;
                    } else {
                        wellControlType = -1;
                    }
                } else if (title.compareToIgnoreCase("Extend Refractor Velocity") == 0) {
                    if (value.compareToIgnoreCase("Yes") == 0) {
                        idown = 1;
                    } else {
                        idown = 0;
                    }
                } else if (title.compareToIgnoreCase("Working Directory") == 0) {
                    if (value.compareToIgnoreCase("null") != 0) {
                        tomoWorkingDirectory = value;
                    }
                } else if (title.compareToIgnoreCase("Minimum Offset") == 0) {
                    minOffset = Float.parseFloat(value);
                } else if (title.compareToIgnoreCase("Maximum Offset") == 0) {
                    // Unmatched titles are ignored, including "Apply Layer Control", which save
                    // writes.
                    maxOffset = Float.parseFloat(value);
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return false;
        } finally {
            Debug.closeQuietly(reader);
        }
        return true;
    }

    /**
     * A null name falls back to the project's _tomo.parm name, and the method returns without
     * writing if that is also null. Any exception raised while writing is caught here, and the
     * method returns nothing in either case.
     */
    public void save(String fileName) {
        if (fileName == null) fileName = FileNameManager.getFileName("_tomo.parm");
        if (fileName == null) return;
        CurrentTime time = new CurrentTime();
        time.getCurrentTime();
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            PrintWriter pw = new PrintWriter(out); // character to byte converter
            pw.println("<<Start>>");
            pw.println("Input Initial Velociy Model : " + inModelFileName);
            pw.println("Input Travel Time File : " + inTimeFileName);
            pw.println("Output File Name : " + outModelFileName);
            pw.println("WellFileName File Name : " + wellFileName);
            pw.println("LayerFileName File Name : " + layerFileName);
            pw.println("Number of Iterations : " + iterationCount);
            pw.println("Minimum Velocity : " + minVelocity);
            pw.println("Maximum Velocity : " + maxVelocity);
            pw.println("Smoothing Control : " + smoothing);
            pw.println("X/Z Smoothing Ratio : " + smoothingRatio);
            pw.println("Left Velocity Extension Range : " + leftVel);
            pw.println("Right Velocity Extension Range : " + rightVel);
            pw.println("1st-Order Continuity : " + continuity1st);
            pw.println("2nd-Order Continuity : " + continuity2nd);
            pw.println("Inversion Grid Size (Multiple of DX) for DX : " + dx);
            pw.println("Inversion Grid Size (Multiple of DX) for DZ : " + dz);

            String choice = "No";
            if (ifx1 == 1) {
                choice = "Yes";
            }
            pw.println("Fix Velocities Near Edges --- Left : " + choice);
            choice = "No";
            if (ifx2 == 1) {
                choice = "Yes";
            }
            pw.println("Fix Velocities Near Edges --- Right : " + choice);
            // ipriori is written as two Yes/No lines: 1 marks the first, 2 marks the second, and
            // any other value writes No on both.
            String choice1 = "No";
            String choice2 = "No";
            if (ipriori == 1) {
                choice1 = "Yes";
            } else if (ipriori == 2) {
                choice2 = "Yes";
            }
            pw.println("Apply a Priori Constant : " + choice1);
            pw.println("Refine Velocity Solution : " + choice2);
            choice = "No";
            // The well choice depends on wellFileName first. A null name writes "No" whatever the
            // type is, and a set name with type -1 writes "Hard Control".
            if (wellFileName != null) {
                if (wellControlType == 0) {
                    choice = "Soft Control";
                } else {
                    choice = "Hard Control";
                }
            }
            pw.println("Apply Well Control : " + choice);
            choice = "No";
            // Layer control is derived only from whether layerFileName is set.
            if (layerFileName != null) {
                choice = "Yes";
            }
            pw.println("Apply Layer Control : " + choice);
            choice = "No";
            if (idown == 1) {
                choice = "Yes";
            }
            pw.println("Extend Refractor Velocity : " + choice);
            pw.println("Maximum Memory : " + maxMemory);
            pw.println("CPUS : " + cpuCount);
            // These three lines have no space after the colon; load trims the value, so they read
            // back the same.
            pw.println("Working Directory :" + tomoWorkingDirectory);
            pw.println("Minimum Offset :" + minOffset);
            pw.println("Maximum Offset :" + maxOffset);
            pw.println("<<End>>");
            // The writer is flushed and closed before the underlying stream so that buffered text
            // reaches the file.
            pw.flush();
            pw.close();
            out.close();
        } catch (Exception e) {
        }
    }
}
