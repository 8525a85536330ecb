/*
 * Checks the license through native routines and stops the whole application when a check fails.
 * Each check returns an int code where zero means success; for any other code, the native error
 * text is read, logged through MsgLog.appWrite and thrown, and the shared catch block shows it in
 * a dialog and exits with status 1. Because these methods are declared native, the matching native
 * library must be loaded before they are called.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;

import javax.swing.JOptionPane;

public class LicenseMgr {

    public final static int DEMO_KEY = 0;
    public final static int HASP_KEY = 1;
    /**
     * No setter is shown, so only the HASP branch of validateLicense runs unless this default is
     * changed.
     */
    private static int key = HASP_KEY;
    public static int getKey() {
      return key;
    }

    public LicenseMgr() throws Exception {}
    public native static String getErrorMessage();

    public static void validateLicense(){
        // This is a case-sensitive prefix test, so a name starting with "Window" still goes
        // through the check.
        if(FileNameManager.osName.startsWith("window")) return;
        				
        final String context = "Failed to read the license key.";
        try {
            if(key==HASP_KEY) {
                int returnCode = LicenseMgr.isHaspOK();
                if(returnCode!=0) {
                    // HaspStatus is not okay.
                    String haspErrorMsg = LicenseMgr.getErrorMessage();
                    int idx = haspErrorMsg.indexOf("For further information");
                    // Trims the native text at the "For further information" marker. Because the
                    // test is idx>0, a message that starts with the marker is kept whole.
                    if(idx>0) haspErrorMsg = haspErrorMsg.substring(0,idx);
                    String msg = context+"\n"+haspErrorMsg;

                    MsgLog.appWrite(msg);
                    throw new Exception(msg);
                }
            } else if(key == DEMO_KEY) {
                int returnCode = LicenseMgr.isDemoOK();
                if(returnCode!=0) {
                    // demo license is not okay.
                    String demoErrorMsg = LicenseMgr.getErrorMessage();
                    String msg = context+"\n"+demoErrorMsg;

                    MsgLog.appWrite(msg);
                    throw new Exception(msg);
                }
            }
        } catch (Exception ex) {
            // Passing the exception object shows its toString, so the dialog text starts with the
            // exception class name. Any other exception raised in the try block also ends here and
            // exits.
            JOptionPane.showMessageDialog(null, ex, "Error",JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    /**
     * Selects one of three native checks by exact feature name. Any other name, including null,
     * throws and exits. Unlike validateLicense, there is no operating-system bypass here.
     */
    public static void validateJTipsLicense(String app){

        final String context = "Failed to read the license key.";
        try {
            String errmsg = null;
            // Each accepted name overwrites this -1, so this value is never tested.
            int returnCode = -1;

            if("jtipsWellLog".equals(app)) {
                returnCode = isJTIPSok();
            }
            else if("jtipsBlockedLog".equals(app)) {
                returnCode = isJTIPSBlockedLogok();
            }
            else if("jtipsThinBed".equals(app)) {
                returnCode = isJTIPSThinBedok();
            }
            else throw new Exception(app+" is not a valid license feature.");

            if(returnCode!=0) {

                errmsg =LicenseMgr.getErrorMessage();
                int idx = errmsg.indexOf("For further information");
                if(idx>0) errmsg = errmsg.substring(0,idx);

                String msg = context+"\n"+errmsg;
                MsgLog.appWrite(msg);
                throw new Exception(msg);

            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex, "Error",JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    private native static int isJTIPSok();
    private native static int isJTIPSBlockedLogok();
    private native static int isJTIPSThinBedok();
    private native static int isHaspOK();
    private native static int isDemoOK();
}
