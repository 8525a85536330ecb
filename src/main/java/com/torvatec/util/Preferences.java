/*
 * Loads key-value preferences from pref.txt on the class path into one shared Properties instance
 * and offers static lookups built on it: trimmed string values, icons and images found by key or
 * path, and color tables read from .cmp files. The constructor first works out a home directory
 * into dirName, then deletes any pref.txt already there and loads the class path copy. getValue
 * creates the shared instance lazily on first use, and the image loaders call it to turn a bare
 * name into a path.
 */
package com.torvatec.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 *  loads the torvatec preference properties file, and provides
 *  access routines to obtain values loaded from the file.
 *
 */

public class  Preferences extends Properties {
    /**
     * When this is empty the constructor derives the directory itself; any other value is used
     * directly as dirName.
     */
    public static String PREF_HOME = "";
    public static String dirName;
    private static Preferences preferences;
    private static boolean iswindow;


    public Preferences() throws Exception {
	String fileName, msg;
	InputStream stream;

        if ( PREF_HOME == "" ) {
            // see if this is windows
            String osname = System.getProperty("os.name").toLowerCase();
            if ( osname.indexOf("window") >= 0 ) {
               iswindow = true;
               dirName = System.getProperty("user.dir");
            }
            else {
                iswindow = false;
                // Outside Windows the directory comes from the class path: it is cut before the
                // first "jars", then at the last separator, and starts after a first colon if
                // there is one; for /opt/app/jars/a.jar this gives /opt/app.
                String path = System.getProperty("java.class.path");
                int end = path.indexOf("jars");
                if ( end == -1 ) {
                    end = path.length();
                }
                path = path.substring(0,end);
                end = path.lastIndexOf(File.separator);
                if ( end == -1 ) {
                    end = path.length();
                }
                int start = path.indexOf(':');
                if ( start == -1 ){
                    start = 0;
                }
                else start++;
                dirName = path.substring(start,end);
            }
        }
        else {
            iswindow = false;
            dirName = PREF_HOME;
        }


       fileName = "pref.txt";
       File f1 = new File(dirName, fileName);

       try {
		/* remove an old preference file */
		if (f1.exists()){
		   try { f1.delete();
		   }catch (Exception de){
                      JOptionPane.showMessageDialog(null,
			"There is old version file in the same directory. \nPlease remove the file: "
			+f1.getPath());
		   }
	       }

	    // The file is read from the class path, not from dirName, and a null stream makes load
	    // throw, which is reported below as an open error.
	    stream = ClassLoader.getSystemResourceAsStream(fileName);
	    try {
		load(stream);
	    } finally {
		if (stream != null) stream.close();
	    }
	}
	catch (Exception e) {
	    msg = "Error opening system preference file\n" +
		fileName + "\n" + e;
	    MsgLog.appWrite( msg );
	    // The failure is both logged and rethrown, so getValue turns it into a null result.
	    throw new Exception( msg );
	}
    }



    public static void load() throws Exception {
	preferences = new Preferences();
    }

    public static String getValue(String key) {

	// Loads lazily on the first lookup; if loading fails, each call retries it and returns null.
	if (preferences == null) {
	    try {
		load();
	    }
	    catch (Exception e) {
                    com.torvatec.Debug.printMessage(e.getMessage());
		    return null;
	    }
	}
	String path = preferences.getProperty(key.trim());
       // Both key and value are trimmed; a missing key gives null.
       return path == null ? path : path.trim();
    }

    public static ImageIcon getResourceImageIcon(String iconfile) {
    	if ( iconfile != null ) {
    		String icon = null;
    		// A name without a slash is treated as a preference key whose value is the image path;
    		// a name with a slash is already a path.
    		if ( iconfile.indexOf("/") < 0 ) {
    			icon = getValue(iconfile);
    		}
    		else {
    			icon = iconfile;
    		}
    		try {
    			if ( icon == null ) {
    				return null;
    			}

    			// Class path resources take precedence, with the plain file system as the
    			// fallback.
    			URL url = ClassLoader.getSystemResource(icon);
    			if( url == null ) {
    				url = new File(icon).toURL() ;
    			}
    			return new ImageIcon(url);
    		}
    		catch( Exception e ) {
    			StringBuffer sb = new StringBuffer("Cannot load image file = ");
    			sb.append(iconfile);
    			sb.append("\n");
    			sb.append("Contact support@software.example");
    			JOptionPane.showMessageDialog(null, sb.toString());
    		}
    	}
    	return null;
    }

    public static BufferedImage getResourceBufferImage(String iconfile) {

        BufferedImage bImage = null;

	    if ( iconfile != null ) {
           if (iconfile.indexOf("/") < 0) iconfile =  getValue(iconfile);
	     try {
	         URL url = ClassLoader.getSystemResource(iconfile);
                 if( url == null ) url = new File(iconfile).toURL() ;
                 bImage = ImageIO.read(url);

	     } catch( Exception e ) {
	         JOptionPane.showMessageDialog(null, "Cannot load icon file = " + iconfile);
	     }
	 }
	 return bImage;
     }

  public static Color[] loadCMPColor(String color_file){
        Color[] colorTable = null;
        int numColors = 0;
	int r, g, b, a;
        StreamTokenizer bfr = null;
        Reader fr = null;

        // Only names ending in .cmp are read; anything else returns null at once.
        if (!(color_file.endsWith(".cmp"))) {
           return null;
        }

        try{
            // A file on disk wins over a class path resource of the same name.
            if (new File(color_file).exists()){
                fr = new FileReader(color_file);
            }
            else{
                fr =  new InputStreamReader(
                     ClassLoader.getSystemResourceAsStream(color_file));
            }
        }
        catch (Exception e) {
             JOptionPane.showMessageDialog(null,
          "Could not find color map file : " + color_file,
          "Error", JOptionPane.ERROR_MESSAGE);
             return null;
         }

         try {
             bfr = new StreamTokenizer(fr);
             /* -- read */
             bfr.nextToken();
             bfr.nextToken();
             bfr.nextToken();
             numColors = (int) bfr.nval;
             colorTable  = new Color[numColors];
             /* -- create color table */
             for (int i = 0; i < numColors; i++) {
                 bfr.nextToken();
                 r = (int) bfr.nval;
                 bfr.nextToken();
                 g = (int) bfr.nval;
                 bfr.nextToken();
                 b = (int) bfr.nval;
                 bfr.nextToken();
                 a = (int) bfr.nval;
                 colorTable[i] = new Color(r, g, b, a);
             }
          fr.close();
          // Clearing fr tells the finally block that the reader is already closed.
          fr = null;
         }catch(IOException e) {
               com.torvatec.Debug.printMessage("IOException " + e.getMessage());
               return null;
	   } finally {
	       if (fr != null) {
                       try {
                           fr.close();
                       } catch (IOException dist) { }
		    }
          }

        return colorTable;
    }

     public static String getPrefHome(){
		return PREF_HOME;
     }

    public static String getUserHome(){
		return dirName;
     }
}
