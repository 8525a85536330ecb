/*
 * Loads the native library when the class initialises, then exits with status 1 if the license
 * check throws.
 */
package com.torvatec;

import com.torvatec.util.LicenseMgr;

public class AVOTipsApp {
	static {
		System.loadLibrary("ThrustLineLibC");
	}
	
    public static void main(String[] args) {
    	try {
			LicenseMgr.validateJTipsLicense( "jtipsWellLog" );
		} catch (Exception e) {
			System.exit(1);
		}
    	System.out.println("Passed license check");
		
    }
}
