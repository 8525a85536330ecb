/*
 * Sets up one shared logger whose name and log directory under the user's home depend on
 * FileNameManager.is3D, writing to runtime.log there at all levels with parent handlers turned
 * off. printStackTrace and printMessage write through that logger and also echo to the console
 * only when the system property app.debug parses as true. closeQuietly sends close failures
 * through printStackTrace. The logger's name carries the version that showVersion reads from the
 * system classpath.
 */
package com.torvatec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Debug
{
	private static final boolean debug = Boolean.parseBoolean(System.getProperty("app.debug"));
	public static final Logger logger =  Logger.getLogger( (FileNameManager.is3D ? "Thrust3D-"+showVersion() : "ThrustLine-"+showVersion()) );
	
	static {
		try {
			// The directory is created first because FileHandler does not create missing parent
			// directories and throws IOException instead.
			File file = new File(System.getProperty("user.home") + ( FileNameManager.is3D ? "/.torvatec/thrust3d" : "/.torvatec/thrustline"));
			if( !file.exists() ){//need to create
				file.mkdirs();
			}
			logger.setUseParentHandlers(false);
			logger.addHandler( new FileHandler( System.getProperty("user.home") + ( FileNameManager.is3D ? "/.torvatec/thrust3d/runtime.log" : "/.torvatec/thrustline/runtime.log") ) );
			logger.setLevel(Level.ALL);
			logger.info(new Date().toString());
		} catch( IOException ex ){
			logger.severe( ex.getMessage() );
		}
	}
		
	//Given an exception this will print the stack trace.
	//and get it ready for use by the message dialog
	public static String printStackTrace(Exception e){

		if(debug)e.printStackTrace();
		String mes = "";
		try{
			
			if( logger == null ) return mes;
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			// The full trace text is both logged and returned; if anything in this block throws,
			// the empty starting value is returned instead.
			mes = sw.toString();
			logger.severe(mes);
			pw.close();
		} catch( Exception ex ){
        	//do nothing
		}
		return mes;
	}


	/**
	 * Closes c when there is one. A failure to close is only logged, as printStackTrace does.
	 */
	public static void closeQuietly(java.io.Closeable c){
		if(c == null) return;
		try{
			c.close();
		} catch( Exception e ){
			printStackTrace(e);
		}
	}

	public static void printMessage(String s){
		if( logger != null ) 
			logger.info(s);
		if(debug)System.out.println(s);
	}

	private static String showVersion() {
		// The version is the second line of version.txt read through the system class loader; a
		// missing resource, fewer than two lines or a read error give an empty string.
		final InputStream stream = ClassLoader.getSystemResourceAsStream("version.txt");
		String version = "";
		if (stream == null)
			return version;
		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(isr);
		String line;
	    try {
	    	// first line is skipped
	    	line = reader.readLine();
	    	if (line == null) {
	    		reader.close();
	    	}
	    	//version
	        line = reader.readLine();
	        if (line != null) {
	        	version = line;
	        }
	    	reader.close();
		} catch (IOException e) {
			return version;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return version;
	}
}
