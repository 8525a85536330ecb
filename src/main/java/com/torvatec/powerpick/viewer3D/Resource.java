/*
 * Static helpers for the 3D viewer: icon loading, shared cursors and texture size limits, a
 * write-permission check, a code-base URL built from the working directory, component snapshots,
 * literal string splitting, and parsing of color strings and ".cmp" color map files. Icons and
 * color maps are looked up both as system class-path resources and as files relative to the
 * working directory. The private constructor means only the static members are used.
 */
package com.torvatec.powerpick.viewer3D;

import com.torvatec.util.Debug;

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
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.vecmath.Color4f;

public class Resource 
{
	public static final String Version = "Version=2.0";

	/**
	 * Returns the image icon for Viewer3D
	 * 
	 * @param iconfile : resource file name
	 * @return : Image icon
	 */
	private static ImageIcon getImageIcon( String iconfile )
	{
		// The class path is tried first; if that fails, the name is used as a file path. If the
		// file URL cannot be formed, url stays null.
		URL url = ClassLoader.getSystemResource(iconfile);
		if(url == null){
			try{
				url = new File(iconfile).toURL();
			} catch(MalformedURLException e){
				e.printStackTrace();
			}
		}
		return new ImageIcon(url);
	}
	
	/**
	 * Each accessor builds a new ImageIcon on every call; nothing is cached.
	 */
	public static Icon logoIcon() {return getImageIcon("images/logo32n.gif");}
	public static Icon colormIcon() {return getImageIcon("images/colormap.gif");}
	public static Icon virtrotIcon() {return getImageIcon("images/virtrotat.gif");}
	public static Icon anglerotIcon() {return getImageIcon("images/angledrotat.gif");}
	public static Icon listIcon() {return getImageIcon("images/list.gif");}
	public static Icon axisIcon() {return getImageIcon("images/axis.gif");}
	public static Icon zoominIcon() {return getImageIcon("images/zoomin.gif");}
	public static Icon zoomoutIcon() {return getImageIcon("images/zoomout.gif");}
	public static Icon deleteIcon() {return getImageIcon("images/delete.gif");}
	public static Icon lightIcon() {return getImageIcon("images/light.gif");}
	public static Icon saveIcon() {return getImageIcon("images/save.gif");}
	public static Icon openIcon() {return getImageIcon("images/open.gif");}
	public static Icon speakIcon() {return getImageIcon("images/speaker.gif");}
	public static Icon lyIcon() {return getImageIcon("images/ly.gif");}
	public static Icon allIcon() {return getImageIcon("images/all.gif");}
	public static Icon offsetIcon() {return getImageIcon("images/offset.gif");}
	public static Icon othorgonalIcon() {return getImageIcon("images/parallel.gif");}
	public static Icon centerIcon() {return getImageIcon("images/center.gif");}
	public static Icon propertyIcon() {return getImageIcon("images/property.gif");}
	public static Icon dsagIcon() {return getImageIcon("images/dsag.gif");}
	public static Icon dsagoffIcon() {return getImageIcon("images/dsagoff.gif");}
	public static Icon commitIcon() {return getImageIcon("images/commit.gif");}


	/**
	 * Public, mutable static limits shared by every user of this class.
	 */
	public static int _textureWidthMax = 2048;
	public static int _textureHeightMax = 2048;
	
	public static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static Cursor defaultCursor = Cursor.getDefaultCursor();
	public static Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	public static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	private Resource() {}

	/**
	 * Walks up from f to the nearest path that exists, which may be f itself, and reports whether
	 * it is writable. For example, for an uncreated /a/b/c.txt where only /a exists, /a is
	 * checked. An unwritable path shows a dialog and returns false. If no ancestor exists, the
	 * result is false with no dialog.
	 */
	public static boolean checkPermition(File f) 
	{
		for (; f != null; f = f.getParentFile()) {
			if (f.exists()) {
				if (!f.canWrite()) {
					JOptionPane.showMessageDialog(null,
							"No write permission for " + f.getPath(),
							"Permission Check", JOptionPane.PLAIN_MESSAGE);
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	public static URL getCodeBase()
	{
		String directory = System.getProperty("user.dir");
		String separator = System.getProperty("file.separator");

		URL codebase = null;

		try 
		{
			if (directory.startsWith("/"))
				directory = "/" + directory;
			String urlString = "file:/" + directory + separator;

			codebase = new URL(urlString);
		} 
		catch (java.net.MalformedURLException exx) 
			{
				System.out.println("codebase URL error");
				System.out.println(exx.getMessage());
			}

		// Null when the URL could not be built.
		return codebase;
	}
	
	public static BufferedImage getImage(Component comp) 
	{
		// The component must be displayable with a nonzero size, since Component.createImage
		// returns null otherwise.
		BufferedImage bm = (BufferedImage) comp.createImage(comp.getWidth(), comp.getHeight());
		comp.paint(bm.getGraphics());
		return bm;
	}

	
	/**
	 * Splits on a literal separator, not a regex as String.split does, and keeps a trailing empty
	 * piece. E.g. split("a::b::c", "::") finds the last separator at index 4, adds "a", then "b"
	 * at that index, then the rest "c". With no separator, the result is a one-element array
	 * holding src.
	 */
	public static String[] split(String src, String sp)
	{
		int length = sp.length();
		int ls = src.lastIndexOf(sp);
		if (ls < 0) return new String[] { src };
		
		int start = 0;
		int end = 0;
		ArrayList list = new ArrayList();
		while(true){
			end = src.indexOf(sp, start);
			if(end == ls){
				list.add(src.substring(start,end));
				start = end + length;
				list.add(src.substring(start));
				break;
			}
			
			list.add(src.substring(start,end));
			start = end + length;
		}
		Object [] obj = list.toArray(); 
		String [] str = new String[obj.length];
		for(int i = 0; i < str.length; i++)
			str[i] = (String)obj[i];
		return str;
	}
	/**
	 * Commas separate colors, and "!" separates four integer components r, g, b, a in 0–255. E.g.
	 * "255!0!0!255,0!0!255!128" gives opaque red and half-transparent blue.
	 */
	public static Color[] passeColorTable(String str)
	{
		String[] cls = str.split(",");
		Color[] ct = new Color[cls.length];
		String[] values = null;
		for(int i = 0; i < ct.length; i++){
			values = cls[i].split("!");
			ct[i] = new Color(Integer.parseInt(values[0]),Integer.parseInt(values[1]),Integer.parseInt(values[2]),Integer.parseInt(values[3]));
		}
		return ct;
	}
	
	/**
	 * Reads four floats from the first parenthesized group, e.g. "(1.0,0.5,0.0,1.0)" gives
	 * Color4f(1, 0.5, 0, 1). Float.parseFloat ignores surrounding spaces.
	 */
	public static Color4f passeColor4f(String str)
	{
		int start = str.indexOf('(');
		int end = str.indexOf(')');
		String[] subs = str.substring(start+1,end).split(",");
		return new Color4f(Float.parseFloat(subs[0]),Float.parseFloat(subs[1]),Float.parseFloat(subs[2]),Float.parseFloat(subs[3]));
	}

	/**
	 * Returns an array of java.awt.Color given a color map file using awt.
	 * @param color_file Path or resource name of the color map file.
	 * @return An array of java.awt.Color.
	 */
	public static Color[] loadCMPColor(String color_file)
	{
		// Only names ending in ".cmp" are read; any other name returns null.
		if (!color_file.endsWith(".cmp"))
			return null;
		
		StreamTokenizer bfr = null;
		Reader fr = null;
		int numColors = 0;
		Color[] colorTable = null;

		try 
		{
			// An existing file path takes precedence over a system class-path resource of the same
			// name.
			if(new File(color_file).exists()){
				fr = new FileReader(color_file);
			} else {
				fr = new InputStreamReader(ClassLoader.getSystemResourceAsStream(color_file));
			}
		}
		catch (Exception e) 
		{
			System.out.println(color_file);
			return null;
		}
		finally
		{
			// The tokenizer is created only once a reader has opened.
			if (fr != null) bfr = new StreamTokenizer(fr);
		}
		
		// Read the file header; the third value is the number of colors.
		try
		{
			// StreamTokenizer parses numbers by default, so each nextToken leaves the value in
			// nval. After the three header tokens, each color takes four tokens r g b a, truncated
			// to int.
			bfr.nextToken();
			bfr.nextToken();
			bfr.nextToken();
			numColors = (int) bfr.nval;
			colorTable = new Color[numColors];
			
			for (int i=0; i < numColors; i++)
			{
				bfr.nextToken();
				int r = (int) bfr.nval;
				bfr.nextToken();
				int g = (int) bfr.nval;
				bfr.nextToken();
				int b = (int) bfr.nval;
				bfr.nextToken();
				int a = (int) bfr.nval;
				colorTable[i] = new Color(r, g, b, a);
			}
			return colorTable;
		}
        catch(IOException io_exception)
        {
            Debug.printMessage(io_exception.getMessage());
            return null;
        }
        finally
        {
            // The reader is closed on every path out of the parse, including success; a close
            // failure is ignored.
            try { fr.close(); } catch (IOException e) {}
        }
	}

	/**
	 * Returns an array of Color4f.
	 * @param color_file Path or resource name of the color map file.
	 * @return An array of Color4f.
	 */
	public static Color4f[] getColorTable(String color_file)
	{
		if (!color_file.endsWith(".cmp"))
			return null;
		
		StreamTokenizer bfr = null;
		Reader fr = null;
		int numColors = 0;
		Color4f[] colorTable = null;

		try 
		{
			if(new File(color_file).exists()){
				fr = new FileReader(color_file);
			} else {
				fr = new InputStreamReader(ClassLoader.getSystemResourceAsStream(color_file));
			}
		}
		catch (Exception e) 
		{
			System.out.println(color_file);
			return null;
		}
		finally
		{
			if (fr != null) bfr = new StreamTokenizer(fr);
		}
		
		// Read the file header; the third value is the number of colors.
		try
		{
			bfr.nextToken();
			bfr.nextToken();
			bfr.nextToken();
			numColors = (int) bfr.nval;
			colorTable = new Color4f[numColors];
			
			for (int i=0; i < numColors; i++)
			{
				bfr.nextToken();
				// Same file layout as loadCMPColor, but each component is divided by 255 into the
				// 0–1 range: 255 gives 1.0 and 128 gives about 0.502.
				float r = (float)bfr.nval / 255f;
				bfr.nextToken();
				float g = (float)bfr.nval / 255f;
				bfr.nextToken();
				float b = (float)bfr.nval / 255f;
				bfr.nextToken();
				float a = (float)bfr.nval / 255f;
				colorTable[i] = new Color4f(r, g, b, a);
			}
			return colorTable;
		}
        catch(IOException io_exception)
        {
            // Any read error yields null instead of a partial table.
            System.out.println("IOException ");
            return null;
        }
        finally
        {
            try { fr.close(); } catch (IOException e) {}
        }
	}
	
}
