package com.torvatec;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Writes the build timestamp to buildinfo.prop and exits.
 */
public class BuildInfo {
	
	public BuildInfo() {
		Properties prop = new Properties();
		DateFormat dformat = DateFormat.getDateTimeInstance();
		prop.setProperty("ThrustLine", dformat.format(new Date()) );
		
		try {
			prop.store(new FileOutputStream("buildinfo.prop"), "ThrustLine Build Number");
		} catch (FileNotFoundException e) {
			System.exit(1);
		} catch (IOException e) {
			System.exit(1);
		} finally {
			// The finally block exits with status 0 when the file is written; a failure exits with
			// status 1 from the catch. Either way the constructor never returns to main.
			System.exit(0);
		}
	}

	public static void main(String[] args) {
		new BuildInfo();
	}
}
