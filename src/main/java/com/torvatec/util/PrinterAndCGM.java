/*
 * Sends one to three plots either to a print preview window or to a CGM file. Each public printer
 * variant sets every plot's export bounds to their current value, wraps several plots in one
 * cgPlotBoxContainer, and hands a cgPrinter to the private printer method. That method configures
 * the page and opens the preview. The cgm variants gather plots the same way and pass either a
 * single plot or the container to the private cgm method, which asks for a file name and streams
 * the encoded output.
 */
package com.torvatec.util;

import com.torvatec.gui.util.TomoFileDialog;
import com.quavilio.jcarnac2d.util.gui.print.cgPrintPreview;
import com.quavilio.jcarnac2d.view.cgCarnacPageFormat;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPlotBoxContainer;
import com.quavilio.jcarnac2d.view.cgPrinter;
import com.quavilio.jgeo.seismic.cgm.CGMSeismicEncoder;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;

public class  PrinterAndCGM {

      public PrinterAndCGM(){
      }

      public void printer(cgPlot plot){

         // Sets the export bounds to the value the plot already reports, so printing uses the
         // current bounds.
         plot.setExportBounds(plot.getExportBounds());

         cgPrinter printer= new cgPrinter(plot);
         printer(printer);
      }

      public void printer(cgPlot plot1, cgPlot plot2){

          plot1.setExportBounds(plot1.getExportBounds());
          plot2.setExportBounds(plot2.getExportBounds());

          cgPlotBoxContainer plotBox = new cgPlotBoxContainer(0);
          plotBox.add(plot1);
          plotBox.add(plot2);

          plotBox.setExportBounds(plotBox.getExportBounds());

          cgPrinter printer= new cgPrinter(plotBox);
          printer(printer);
     }

      public void printer(cgPlot plot1, cgPlot plot2, cgPlot plot3){

          plot1.setExportBounds(plot1.getExportBounds());
          if (plot2 != null) plot2.setExportBounds(plot2.getExportBounds());
          if (plot3 != null) plot3.setExportBounds(plot3.getExportBounds());

          cgPlotBoxContainer plotBox = new cgPlotBoxContainer(0);
          plotBox.add(plot1);
          // The second and third plots are optional: each is added only when it is non-null and
          // its limits are wider than 10.
          if (plot2 != null && plot2.getLimits().getWidth() > 10 )plotBox.add(plot2);
          if (plot3 != null && plot3.getLimits().getWidth() > 10 )plotBox.add(plot3);
          plotBox.setExportBounds(plotBox.getExportBounds());


          cgPrinter printer= new cgPrinter(plotBox);
          printer(printer);
     }


      private void printer(cgPrinter printer){

          // The numeric fit, page and orientation modes are passed to the plotting classes as
          // given.
          printer.setFitMode(1);
	  printer.setPageMode(0);
          cgCarnacPageFormat pageFormat =new cgCarnacPageFormat();
          pageFormat.setOrientation(2);

          cgPrintPreview preview = new  cgPrintPreview(printer,
                                                       pageFormat,
                                                       "Print");

          // The icon is looked up relative to the working directory.
          ImageIcon iconImage = new ImageIcon("images" + File.separator + "print.gif");
	  if (iconImage != null)
	        preview.setIconImage(iconImage.getImage());

          preview.setSize(280, 280);
          preview.setVisible(true);

       }


     public void cgm(cgPlot plot){
        cgPlotBoxContainer plotBox = null;
        // A null container means the single plot is exported.
        cgm(plot, plotBox);

     }

   public void cgm(cgPlot plot1, cgPlot plot2){

          cgPlotBoxContainer plotBox = new cgPlotBoxContainer(0);
          plotBox.add(plot1);
          plotBox.add(plot2);
          cgm(null, plotBox);
    }

     public void cgm(cgPlot plot1, cgPlot plot2, cgPlot plot3){

          cgPlotBoxContainer plotBox = new cgPlotBoxContainer(0);
          plotBox.add(plot1);
          if (plot2 != null && plot2.getLimits().getWidth() > 10 )plotBox.add(plot2);
          if (plot3 != null && plot3.getLimits().getWidth() > 10 )plotBox.add(plot3);
          cgm(null, plotBox);
    }

    private void cgm(cgPlot plot, cgPlotBoxContainer plotBox){
	 CGMSeismicEncoder encoder;
	 BufferedOutputStream bos = null;
	 String name = getFileName();
         // A cancelled or empty file choice writes nothing.
         if (name == null || name.length() == 0) return;

           try{
                 // creating output stream for cgEncoder
                 bos  = new BufferedOutputStream(new FileOutputStream(name));
                 encoder = new CGMSeismicEncoder(bos);
                 encoder.setAbstractCGM(true);

                 // A single plot takes precedence over the container; with both null the file is
                 // created but nothing is encoded.
                 if (plot != null ){
                     plot.exportToCGM(encoder);
                 }
                 else if (plotBox != null){
                     plotBox.exportToCGM(encoder);
                 }
                 bos.flush();
                 bos.close();
             }

             catch (Exception ex){
                 // Errors are printed rather than thrown, and closeQuietly in the finally block
                 // closes the stream even when encoding fails.
                 System.err.println("Cannot perform output to file: " +
                     name);
                 ex.printStackTrace();
             }//end catch
             finally{
                 com.torvatec.Debug.closeQuietly(bos);
             }

       }


    private String getFileName(){
	 // The file dialog is parented to a new Frame that is never shown.
	 Frame frame = new Frame();
	 TomoFileDialog fileDialog = new TomoFileDialog(frame,
                "Output to CGM file", FileDialog.SAVE, "*.cgm");
	 String name = fileDialog.getFileName();
	 return name;
     }
}
