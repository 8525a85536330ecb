package com.torvatec.gui.util;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AboutTorvaTec {
	
	private final static String COPYRIGHT = "Copyright \u00A9 YEAR Acme Corp";

	private final static String COPYRIGHT_CONT = "(All Rights Reserved)";

	private final static String WEB_ADDRESS = "Web - http://www.acme.example";

	private final static String EMAIL_ADDRESS = "EMail - support@acme.example";
	
	/**
	 * Displays the about dialog.
	 *
	 * @param parent  the parent component;
	 */
	public static void showAboutMe(Component parent, String applicationName, String versionNumber, String year) {
		// Passing a String array makes JOptionPane show each element on its own line, in index
		// order.
		final String[] msg = new String[5]; 
		msg[0]=applicationName + " Version " + versionNumber; 
		msg[1]=COPYRIGHT.replace("YEAR", year); 
		msg[2]=COPYRIGHT_CONT; 
		msg[3]=WEB_ADDRESS; 
		msg[4]=EMAIL_ADDRESS; 
		JOptionPane.showMessageDialog(
										parent,
										msg,
										applicationName, 
										JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void showAboutMe(Component parent, String applicationName, String versionNumber, String year, String buildate) {
		final String[] msg = new String[7];
		msg[0]=applicationName + " Version " + versionNumber;
		msg[1]=buildate;
		msg[2]=COPYRIGHT.replace("YEAR", year);
		msg[3]=COPYRIGHT_CONT;
		msg[4]=WEB_ADDRESS;
		msg[5]=EMAIL_ADDRESS;
		// Reads the Java 3D version from the SimpleUniverse properties. When that key is absent
		// the last line ends in NONE, for example JRE-<java.version>+J3D-NONE.
		Object j3d_tag=SimpleUniverse.getProperties().get("j3d.version");		
		msg[6]="JRE-" + System.getProperty("java.version") + "+J3D-" + ( (j3d_tag!=null) ? (j3d_tag.toString()):("NONE"));
		JOptionPane.showMessageDialog(
										parent,
										msg,
										applicationName, 
										JOptionPane.INFORMATION_MESSAGE);
	}

}
