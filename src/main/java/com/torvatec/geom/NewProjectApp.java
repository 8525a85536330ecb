/*
 * Turns the choices from project dialogs into project builds. buildProject reads a
 * NewProjectDialog, closes it, and starts either a 3D task (NewGeomTask with segy type 3) or a 2D
 * task (NewDocTask with segy type 2). buildProject2 starts a thread for a project without
 * geometry. The inner threads build the project with NewGeomProject or NewNoGeometryProject, send
 * progress to the app's status listener, and open the new project through GeomApp unless the build
 * was stopped. If an exception escapes, they show an error dialog. The no-geometry path also
 * reports counts of traces, FFIDs and channels.
 */
package com.torvatec.geom;

import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.tomoplus.timepicker.NewProjectDialog;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class NewProjectApp {

    private GeomApp app;

    private Frame frame;

    /**
     * Set once in the constructor; it decides between the 3D path and the 2D path in buildProject.
     */
    private boolean is3D = true;

    public NewProjectApp(GeomApp app, Frame frame, boolean is3d) {
        this.frame = frame;
        this.app = app;
        is3D = is3d;
    }


    /**
     * Returns without building, and leaves the dialog open, when projectFlag is non-zero, the
     * dialog was canceled, or either file name is null.
     */
    public void buildProject(NewProjectDialog d) {
        if (d.projectFlag != 0) {
            return;
        }

        if (!is3D) {
            buildProject2d(d);
            return;
        }

        if (d.getCanceled()) {
            return;
        }
        String projectFileName = d.getProjectFileName();
        if (projectFileName == null) {
            return;
        }
        String segyFileName = d.getSEGYFileName();
        if (segyFileName == null) {
            return;
        }
        String segyMapFileName = d.getSEGYMapFileName();
        int crogType = d.getCROG();
        // The SEGY type is fixed by the path taken: 3 here, 2 in buildProject2d.
        int segyType = 3;
        int copyType = d.getCopy();
        int receiverType = d.receiverType;

        // Every value is read from the dialog before it is closed.
        d.close();

        NewGeomTask task =
                new NewGeomTask(projectFileName, segyFileName, segyMapFileName, crogType, segyType, copyType, receiverType, frame, app);
        task.start();

    }

    /**
     * Makes the same checks as the 3D path, but also reads the header map and the elevation and
     * depth positions from the dialog.
     */
    private void buildProject2d(NewProjectDialog d3d) {
        NewProjectDialog d = d3d;
        if (d.getCanceled()) {
            return;
        }
        String projectFileName = d.getProjectFileName();
        if (projectFileName == null) {
            return;
        }
        String segyFileName = d.getSEGYFileName();
        if (segyFileName == null) {
            return;
        }
        String segyMapFileName = d.getSEGYMapFileName();
        SEGYHeaderMap segyMap = d.getSEGYMap();
        int crogType = d.getCROG();
        int segyType = 2;
        int copyType = d.getCopy();
        int receiverType = d.receiverType;

        d.close();

        // NewDocTask is a Thread, so start() returns at once and the project is built off the
        // calling thread.
        NewDocTask task =
                new NewDocTask(projectFileName, segyFileName, segyMapFileName, segyMap,
                        crogType, segyType, copyType,
                        d.elevationOffset,
                        d.elevationByte,
                        d.depthOffset,
                        d.depthByte,
                        receiverType);
        task.start();
    }


    private class NewDocTask extends Thread {

        private String projectFileName;
        private String segyFileName;
        private String segyMapFileName;

        private int crogType;
        private int segyType;
        private int copyType;
        private int receiverType;

        public NewDocTask (String projectFileName,
                           String segyFileName,
                           String segyMapFileName,
                           SEGYHeaderMap segyMap,
                           int crogType,
                           int segyType,
                           int copyType,
                           int vspElevationOffset,
                           int vspElevationByte,
                           int vspDepthOffset,
                           int vspDepthByte,
                           int receiverType) {
            this.projectFileName = projectFileName;
            this.segyFileName = segyFileName;
            this.segyMapFileName = segyMapFileName;
            this.crogType = crogType;
            this.segyType = segyType;
            this.copyType = copyType;
            this.receiverType = receiverType;

        }

        /**
         * Waits 100 ms before building. An interruption during the pause is ignored.
         */
        public void run() {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            try {
                NewGeomProject np = new NewGeomProject();
                np.addStatusListener(app.getStatusListener());
                np.createNewProject(frame,
                        projectFileName,
                        segyFileName,
                        segyMapFileName,
                        crogType,
                        segyType,
                        copyType,
                        receiverType);
                // The new project is opened only if the builder's stop flag is still false after
                // createNewProject returns.
                if (!np.stop) {
                    updateProject(projectFileName);
                }

            } catch (Exception e) {
                // The stack trace is printed and the exception's message is added to the error
                // dialog.
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame, "Failed to create project.\n"+e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

        }

    }

    /**
     * Starts a no-geometry build with the given header offsets and byte widths, and returns
     * without waiting for it.
     */
    public void buildProject2(String projectName, String segyName, int ffid_offse, int ffid_byte, int channel_offse, int channel_byte, boolean copySegy) {
        NewDocTask2 task = new NewDocTask2(projectName, segyName, ffid_offse, ffid_byte, channel_offse, channel_byte, copySegy);
        task.start();
    }



    private class NewDocTask2 extends Thread {

        String projectName;
        String segyName;
        int ffid_offse;
        int ffid_byte;
        int channel_offse;
        int channel_byte;
        boolean copySegy;

        public NewDocTask2(String projectName, String segyName, int ffid_offse, int ffid_byte, int channel_offse, int channel_byte, boolean copySegy) {
            this.projectName = projectName;
            this.segyName = segyName;
            this.ffid_offse = ffid_offse;
            this.ffid_byte = ffid_byte;
            this.channel_offse = channel_offse;
            this.channel_byte = channel_byte;
            this.copySegy = copySegy;
        }

        public void run() {

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            try {

                NewNoGeometryProject np = new NewNoGeometryProject();
                np.addStatusListener(app.getStatusListener());
                np.createNewProject(projectName, segyName, ffid_offse, ffid_byte, channel_offse, channel_byte, copySegy);
                // Here stop is read through the class rather than the instance. The summary is
                // shown whether or not the project was opened.
                if (!NewNoGeometryProject.stop) {
                    updateProject(projectName);
                }
                showMessage(np);
                np = null;
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame, "Failed to create project.\n"+e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    private void updateProject(String projectFileName) {
        app.runOpenProject(projectFileName);
    }

    /**
     * With duplication the summary shows the kept traces as total minus removed. For example, 1000
     * traces with 40 removed gives 960. Without duplication it shows only the total. Both forms
     * end with the FFID count and the minimum and maximum channels per FFID.
     */
    private void showMessage(NewNoGeometryProject np) {
        String msg = null;
        if (np.copySegy) {
            int m = np.totalNumberOfTraces - np.removedTraces;
            msg = "Original Number of Traces:    " + np.totalNumberOfTraces + "\n"
                    + "Removed Non-Seismic Traces:    " + np.removedTraces + "\n"
                    + "Total Number of Traces:    " + m + "\n";
        } else {
            msg = "Total Number of Traces:    " + np.totalNumberOfTraces + "\n";
        }
        msg = msg + "Number of FFIDs:    " + np.nFFID + "\n"
                + "Minimum Number of Channels per FFID:    " + np.minChannel + "\n"
                + "Maximum Number of Channels per FFID:    " + np.maxChannel;
        JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    }

}
