package com.quavilio.hue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Reads and writes color maps as plain text. Each map is a header line "name = count" followed by
 * count lines of "red green blue alpha" integers, and several maps may follow one another.
 */
public class ColormapFilePersistence implements ColormapPersistence
{
   private String _path;

   /**
    * Constructor.
    */
   public ColormapFilePersistence()
   {
      _path = "./.";
   }

   /**
    * Constructor.
    * @param path
    */
   public ColormapFilePersistence( String path )
   {
      _path = path;
   }

    /**
     * This function sets the path to be used the first time the user is prompted for a file.
     *
     * @param path a path name for where the file chooser should set its default location.
     */
    public void setFilePath( String path )
    {
        _path = path;
    } // end method

    /**
     * This method displays a file chooser and loads a color map from an external location.
     *
     * @param edit ColormapEditor
     * @return boolean
     */
    public boolean loadColormap( ColormapEditor edit )
    {
        // Create a file chooser
        JFileChooser fc = new JFileChooser( _path );
        // The filter only narrows what the dialog lists; any file the user picks is read.
        fc.addChoosableFileFilter( new SimpleFilter( "cmp", "CMP Files" ) );

        // Display open file dialog
        if( fc.showOpenDialog( edit ) == JFileChooser.APPROVE_OPTION )
        {
            // User has chosen to load a file
            // First, we must unset any existing color maps
            edit.removeAllColorArrays();

            // Existing maps are already cleared at this point, so a file that fails to load leaves
            // the editor with none.
            try
            {
                String name = null;
                int numColors = 0;
                int colorNum = 0;
                boolean settingHeader = true;
                int red, green, blue, alpha;
                Color[] newArray = null;

                // Load the file
                File inputFile = fc.getSelectedFile();
                LineNumberReader reader = new LineNumberReader( new FileReader( inputFile ) );
                try
                {

                // Read in the file
                String line;
                StringTokenizer tokens;
                while( ( line = reader.readLine() ) != null )
                {
                    // Every block starts with a header. The flag flips back once count colors have
                    // been read, so the next line must be the next map's header.
                    if( settingHeader )
                    {
                        // Trim whitespace and eliminate the "="
                        int eq = line.lastIndexOf( '=' );
                        // Text before the last "=" is the name and text after it the count. Surrounding
                        // spaces are trimmed, which matches the "name = count" form written by
                        // saveColormap.
                        name = line.substring( 0, eq ).trim();
                        numColors = Integer.parseInt( line.substring( eq + 1 ).trim() );
                        newArray = new Color[numColors];
                        settingHeader = ( numColors == 0 );
                    }
                    else
                    {
                        // Color lines split on whitespace. The Color constructor throws
                        // IllegalArgumentException for any value outside 0 to 255.
                        tokens = new StringTokenizer( line );
                        red = Integer.parseInt( tokens.nextToken().trim() );
                        green = Integer.parseInt( tokens.nextToken().trim() );
                        blue = Integer.parseInt( tokens.nextToken().trim() );
                        alpha = Integer.parseInt( tokens.nextToken().trim() );
                        newArray[colorNum++] = new Color( red, green, blue, alpha );
                        // A map is added only once its last color is read, so a block cut short by
                        // end of file is dropped.
                        if( colorNum >= numColors )
                        {
                            // Add this array to system
                            edit.addColorArray( name, newArray );
                            edit.notifyListeners( new ColormapEvent( edit, edit.getColorArray( name ), name,
                                    ColormapEvent.COLORARRAY_CHANGED ) );

                            settingHeader = true;
                            colorNum = 0;
                        }
                    }
                }

                }
                finally
                {
                    // Close the file
                    reader.close();
                }
                // True once the file is read to its end, even if it held no maps.
                return( true );
            }
            catch( IOException | RuntimeException ioe )
            {
                System.out.println( "ColorMap Editor: Error during color map loading" );
                return( false );
            }
        }
        else
        {
            // User has canceled the loading of the color map file
            // Don't notify anybody
            return( false );
        }
    } // end method

    /**
     * This function displays a file chooser and saves the color map to an external file.
     *
     * @param edit ColormapEditor
     * @return boolean
     */
    public boolean saveColormap( ColormapEditor edit )
    {
        // Create a file chooser
        JFileChooser fc = new JFileChooser( _path );
        fc.addChoosableFileFilter( new SimpleFilter( "cmp", "CMP Files" ) );

        // Display save file dialog
        if( fc.showSaveDialog( edit ) == JFileChooser.APPROVE_OPTION )
        {
            // User has chosen to save the file
            try
            {
                // Get the correct name
                File outputFile = fc.getSelectedFile();

                // Create output stream
                outputFile.createNewFile();
                // FileOutputStream truncates an existing file of that name before writing.
                PrintWriter writer = new PrintWriter( new FileOutputStream( outputFile ) );

                // Write the file
                for( int array = 0; array < edit.getNameArrays().size(); array++ )
                {
                    // Get the current name and array
                    String name = ( String ) edit.getNameArrays().get( array );
                    Color colors[] = edit.getColorArray( name );

                    // Write header
                    writer.println( name + " = " + colors.length );

                    // Write colors
                    for( int nameColor = 0; nameColor < colors.length; nameColor++ )
                    {
                        // Alpha is written too, so translucent colors keep it through a save and
                        // reload.
                        writer.println( colors[nameColor].getRed() + " " + colors[nameColor].getGreen() + " "
                                + colors[nameColor].getBlue() + " " + colors[nameColor].getAlpha() );
                    }
                }

                // Close the file
                writer.close();
                try
                {
                    // Runs after the file is written and closed. Only names not already ending in
                    // "cmp" get ".cmp" appended, so a name like "mapcmp" is kept as chosen.
                    if( !outputFile.getName().endsWith( "cmp" ) )
                    {
                        FilePermission per = new FilePermission( outputFile.getPath(), "write, delete" );
                        outputFile.renameTo( new File( outputFile.getPath() + ".cmp" ) );
                    }
                    return( true );
                }
                catch( Exception e )
                {
                }
                return( false );
            }
            catch( IOException ioe )
            {
                System.out.println( "ColorMap Editor: Error during color map saving" );
                return( false );
            }
        }
        else
        {
            // User has canceled the saving of the color map file
            return( false );
        }
    } // end method

    private class SimpleFilter extends javax.swing.filechooser.FileFilter
    {
        private String _description;
        private String _extension;

        public boolean accept( File f )
        {
            if( f == null )
            {
                return( false );
            }
            // Directories are always listed so the user can move between folders.
            if( f.isDirectory() )
            {
                return( true );
            }
            // The match ignores case because both the name and the stored extension are
            // lowercased.
            return f.getName().toLowerCase().endsWith( _extension );

        }

        public String getDescription()
        {
            return _description;
        }

        public SimpleFilter( String extension, String description )
        {
            _description = description;
            // Stored with its leading dot so "cmp" matches "a.cmp" but not "acmp".
            _extension = "." + extension.toLowerCase();
        }
    } // end class
}
