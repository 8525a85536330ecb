/*
 * Writes the layers of a LayerDoc to plain text files, one file per layer, and reports the outcome
 * in a message dialog. Each file holds the point count on its first line, then one "x    y" line
 * for each point.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

public class LayerDoc_File 
{
   LayerDoc  doc;
   
   public LayerDoc_File( LayerDoc doc )
   {
      this.doc = doc;
   }
   
   /**
    * With zero layers it returns without a message. A single layer is written to fileName as
    * given. With more layers, each goes to a name FileNameManager derives with suffix "_i.txt", so
    * three layers use "_1.txt", "_2.txt" and "_3.txt" for indices 0, 1 and 2. A failure stops the
    * loop, files already written stay on disk, and the exception message is shown.
    */
   public void save( String fileName, Frame frame )
   {
      int   nLayer = doc.getLayerCount();
      if ( nLayer == 0 )
      {
         return;
      }
      
      String      name;
      String      outName = "";
      
      try{
         if ( nLayer == 1 )
         {
            // There is only one layer
            save( fileName, 0 );
         }
         else
         {
            // There is more than one layer
            for ( int i=1; i<=nLayer; i++ )
            {
               name = FileNameManager.getFileName( fileName, 
                     "_" + i + ".txt" );
               save( name, i-1 );
               // Collects the written names for the success dialog; it stays empty in the
               // single-layer case.
               outName += name + "\n";
            }
         }

         JOptionPane.showMessageDialog( frame, 
               "Save Layer As Text File finished.\n" + outName, 
               "Info", JOptionPane.INFORMATION_MESSAGE );
      }
      catch( Exception e )
      {
         JOptionPane.showMessageDialog( frame, 
               "Error: To save lines \n" + e.getMessage(), 
               "Error", JOptionPane.ERROR_MESSAGE );
      }
      
   }

   /**
    * Writes layer layerIndex as a count line followed by one line per point, separated by four
    * spaces.
    */
   private void save( String fileName, int layerIndex ) throws Exception
   {
      FileOutputStream  stream = new FileOutputStream( fileName );
      PrintWriter writer = new PrintWriter( stream );
      
      Line  line = doc.getLayer( layerIndex );
      int   pointCount = line.getViewPointCount();

      writer.println( pointCount );

      Point   p = null;
      for ( int j=0; j<pointCount; j++ )
      {
         p = line.getViewPoint( j );
         writer.println( p.x + "    " + p.y );
      }

      writer.flush();
      writer.close();
      stream.close();
      // PrintWriter does not throw on write failures, so its error flag is checked and turned into
      // an IOException for the caller's error dialog.
      if ( writer.checkError() )
      {
         throw new IOException( "Could not write " + fileName );
      }
      
   }   
}
