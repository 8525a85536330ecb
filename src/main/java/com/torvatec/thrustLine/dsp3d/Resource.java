/*
 * Gathers static helpers for the 3D display. Icon getters each load one fixed GIF through
 * Preferences, and the class also holds shared cursor and texture-size values and small parsers
 * for color strings and .cmp color-map files. loadCMPColor and getColorTable read the same file
 * layout; the first builds AWT Color with 0–255 components and the second builds Color4f scaled to
 * 0–1. TWM and THM start at 2048, and Viewer.init overwrites them once its 3D canvas reports real
 * texture limits. The class keeps no instance state, and its constructor is private.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.Debug;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.vecmath.Color4f;

/**
 * It has several constants for mouse cursor.
 */
public class Resource {
    public static Icon logoIcon() {
        return Preferences.getResourceImageIcon("images/logo32n.gif");
    }

    public static Icon centerIcon() {
        return Preferences.getResourceImageIcon("images/center.gif");
    }

    public static Icon axisIcon() {
        return Preferences.getResourceImageIcon("images/axis.gif");
    }

    public static Icon zoominIcon() {
        return Preferences.getResourceImageIcon("images/zoomin.gif");
    }

    public static Icon zoomoutIcon() {
        return Preferences.getResourceImageIcon("images/zoomout.gif");
    }
    
    public static Icon vxIcon(){
    	return Preferences.getResourceImageIcon("images/vx.gif");
    }
    
    public static Icon xtIcon(){
    	return Preferences.getResourceImageIcon("images/xt.gif");
    }
    
    public static Icon vtIcon(){
    	return Preferences.getResourceImageIcon("images/vt.gif");
    }
    
    public static Icon selectIcon() {
        return Preferences.getResourceImageIcon("images/select.gif");
    }

    public static Icon pickIcon() {
        return Preferences.getResourceImageIcon("images/pick.gif");
    }

    public static Icon scaleupIcon() {
        return Preferences.getResourceImageIcon("images/scaleup.gif");
    }

    public static Icon scalednIcon() {
        return Preferences.getResourceImageIcon("images/scaledn.gif");
    }
    
    public static Icon forwardIcon() {
        return Preferences.getResourceImageIcon("images/forward24.gif");
    }

    public static Icon backIcon() {
        return Preferences.getResourceImageIcon("images/back24.gif");
    }
    
    public static Icon playIcon() {
        return Preferences.getResourceImageIcon("images/play24.gif");
    }

    public static Icon stopIcon() {
        return Preferences.getResourceImageIcon("images/stop24.gif");
    }
    
    public static Icon velocitypIcon() {
        return Preferences.getResourceImageIcon("images/velocityp.gif");
    }

    public static Icon seismicpIcon() {
        return Preferences.getResourceImageIcon("images/seismicp.gif");
    }

    public static Icon reverseIcon(){
        return Preferences.getResourceImageIcon("images/reverse.gif");
    }

    public static Icon colormIcon (){
        return Preferences.getResourceImageIcon("images/colormap.gif");
    }
    
    public static Icon infoIcon (){
        return Preferences.getResourceImageIcon("images/information.gif");
    }
    
    public static Icon reset (){
        return Preferences.getResourceImageIcon("images/undo24.gif");
    }
    
    /**
     * Maximum texture width and height. Viewer.init replaces these 2048 defaults with the
     * textureWidthMax and textureHeightMax reported by its Canvas3D, so code must read them after
     * a Viewer is built to see those values.
     */
    public static int TWM = 2048;
    public static int THM = 2048;
    public static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static Cursor defaultCursor = Cursor.getDefaultCursor();
    /**
     * Viewer switches the canvas to this crosshair while picking mode is on, and back to
     * defaultCursor when it is turned off.
     */
    public static Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    public static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    
    private Resource() {
    }

    
	//Code base for the jar package
	public static URL getCodeBase(){
			    
		    String dir = System.getProperty("user.dir");
		    String separator = System.getProperty("file.separator");
		    URL codebase = null;
		    
		    try {
		        if(dir.startsWith("/"))
		            dir = "/" + dir;
		        
		        String url = "file:/" + dir + separator;
		        codebase = new URL(url);

		    } catch(MalformedURLException ex) { Debug.printStackTrace(ex);}
		    
		return codebase;		
	}

	//Return a Buffered Image from a component
	public static BufferedImage getImage(Component comp){
		BufferedImage image;
		// createImage returns null for a component that is not displayable, so this works only
		// once the component is shown. The image takes the component's current size and gets a
		// single paint pass.
		image = (BufferedImage)comp.createImage(comp.getWidth(), comp.getHeight());
		comp.paint(image.getGraphics());
		return image;
	}	
	
	//String split
	public static String[] split(String src, String delimiter) {
		int length = delimiter.length();
		// Unlike String.split, the delimiter is matched literally and empty pieces are kept,
		// including a trailing one. With no occurrence of the delimiter, the whole source is the
		// only element.
		int lastIndex = src.lastIndexOf(delimiter);
		if (lastIndex < 0) return new String[] { src };
		int start = 0;
		int end = 0;
		String[] parts;
		ArrayList list = new ArrayList();
		
		// For "a,b,,c" split on ",", lastIndex is 4. Pieces "a" and "b" are cut at 1 and 3. The
		// match at 4 equals lastIndex, so "" and the tail "c" are added and the loop ends with
		// four parts. "a," gives "a" and "".
		while (true) {
			end = src.indexOf(delimiter, start);
			if(end == lastIndex){
				list.add(src.substring(start,end));
				start = end + length;
				list.add(src.substring(start));
				break;
			}
			
			list.add(src.substring(start, end));
			start = end + length;
		}
		
		// The raw list holds Objects, so each element is cast back to String into a typed array.
		Object[] obj = list.toArray();
		parts = new String[obj.length];
		for(int i = 0; i < parts.length; i++){
			parts[i] = (String)obj[i];
		}
			
		return parts;
	}
	
	// parse a string into Color[]. Separater must be !.
    public static Color[] parseColors(String str){
    	// Entries are separated by commas, and each entry's four components by '!', in red, green,
    	// blue, alpha order. "255!0!0!255,0!0!255!128" yields opaque red and half-transparent
    	// blue. A part that is not an integer 0–255, or an entry with fewer than four parts, makes
    	// this throw.
    	String[] cls = str.split(",");
    	Color[] ct = new Color[cls.length];    	
    	String[] values = null;
    	for(int i= 0; i < ct.length; i++){
    		values = cls[i].split("!");
			ct[i] = new Color(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]));    		
    	}
    	return ct;
    }
    
    public static Color4f parseColor4f(String str){
    	// Only the text between the first '(' and the first ')' is read, then split on commas into
    	// red, green, blue and alpha. "c(1,0.5,0,1)" gives Color4f(1, 0.5, 0, 1).
    	int start = str.indexOf('(');
    	int end   = str.indexOf(')');
    	
    	String[] subs = str.substring(start+1, end).split(",");
    	return new Color4f(Float.parseFloat(subs[0]), Float.parseFloat(subs[1]),
    			Float.parseFloat(subs[2]), Float.parseFloat(subs[3]));
    }
    public static Color[] loadCMPColor(String color_file){
		// Any name not ending in ".cmp" gets null before anything is opened.
		if(!color_file.endsWith(".cmp"))
			return null;		
		StreamTokenizer streamTokenizer = null;
		Reader reader = null;
		int numColors = 0;
		Color[] colorTable = null;

		try {

			// A file on disk takes precedence; otherwise the name is looked up on the system class
			// path. A missing resource makes InputStreamReader throw, and the catch prints the
			// name and returns null.
			if( new File(color_file).exists() ){
    			reader = new FileReader(color_file);
			}else{
				reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(color_file));
			}	
		} catch (Exception e) {
			System.out.println(color_file);
			return null;
		}
		streamTokenizer = new StreamTokenizer(reader);
		
	    try {
	    	// The first two tokens are skipped, and the third holds the color count. Four numeric
	    	// tokens per color then give red, green, blue and alpha, each 0–255. With a count of
	    	// 3, twelve more tokens are read and three colors returned.
	    	streamTokenizer.nextToken();
			streamTokenizer.nextToken();
			streamTokenizer.nextToken();
	    	numColors = (int)streamTokenizer.nval;
	    	colorTable = new Color[numColors];
	    	for(int i=0; i<numColors; i++) {
	    		streamTokenizer.nextToken(); int r = (int)streamTokenizer.nval;
	    		streamTokenizer.nextToken(); int g = (int)streamTokenizer.nval;
	    		streamTokenizer.nextToken(); int b = (int)streamTokenizer.nval;
	    		streamTokenizer.nextToken(); int a = (int)streamTokenizer.nval;
	    		colorTable[i] = new Color(r,g,b,a);
	    	}    	
    	}catch (IOException ex) {
            Debug.printStackTrace(ex);
    	    return null;
    	}finally {
    	    try { reader.close(); } catch (IOException e) {}
    	}
    	return colorTable;
    }
    
    
    public static Color4f[] getColorTable(String color_file){

		if(!color_file.endsWith(".cmp"))
			return null;			
		StreamTokenizer streamTokenizer = null;
		Reader reader = null;
		int numColors = 0;
		Color4f[] colorTable = null;

		try {
      
			if( new File(color_file).exists() ){
    			reader = new FileReader(color_file);
			}else{
				reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(color_file));
			}

		} catch (Exception e) {
			System.out.println(color_file);
			return null;
		}
		streamTokenizer = new StreamTokenizer(reader);
		
	    try {
	    	streamTokenizer.nextToken();
			streamTokenizer.nextToken();
			streamTokenizer.nextToken();	    	
	    	numColors = (int)streamTokenizer.nval;
	    	colorTable = new Color4f[numColors];
	    	for(int i=0; i<numColors; i++) {
	    		// Each component is divided by 255, so a file value of 255 becomes 1.0 and 128
	    		// about 0.502. The count and token layout match loadCMPColor.
	    		streamTokenizer.nextToken(); float r = (float)streamTokenizer.nval/255f;
	    		streamTokenizer.nextToken(); float g = (float)streamTokenizer.nval/255f;
	    		streamTokenizer.nextToken(); float b = (float)streamTokenizer.nval/255f;
	    		streamTokenizer.nextToken(); float a = (float)streamTokenizer.nval/255f;
	    		colorTable[i] = new Color4f(r,g,b,a);
	    	}    	
    	}catch (Exception e) {
    		Debug.printStackTrace(e);
    	    return null;
    	}finally {
    	    try { reader.close(); } catch (IOException e) {}
    	}
		return colorTable ;
    }
}
