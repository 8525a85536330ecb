/*
 * Loads a statics file on a background thread and shows it in the application's main panel. After
 * a short pause, the file is reopened into the shared document, and the panel's content is swapped
 * for the plot on the Swing event thread. Only then is the document handed to the plot.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.format.Statics2DFileType;
import com.torvatec.tomoplus.statics.StaticsDoc;
import com.torvatec.tomoplus.statics.StaticsPlot;
import com.torvatec.util.Debug;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TomoStatsTask extends Thread
{
	String fileName = null;
	StaticsDoc doc = null;
	StaticsPlot plot = null;
	delivApp delivaApp = null;

	public TomoStatsTask(String fileName, StaticsDoc doc, StaticsPlot plot,
		delivApp app)
	{
		this.fileName = fileName;
		this.doc = doc;
		this.plot = plot;
		this.delivaApp = app;
	}
	
	/** load the statics file and show it in the main panel. */
	public void run()
	{
		try 
		{
			sleep(100);
			runGridModel();
		}
		catch (Exception e)
		{
			Debug.printStackTrace(e);
		}
	}
	
	private void runGridModel()
	{
		try
		{
			if (fileName==null) return;

			Statics2DFileType staticsFileType = new Statics2DFileType(1); 
			File file = new File(fileName);
			
			doc.close();
			doc.open(file.getPath(), staticsFileType);

			// invokeAndWait blocks until the panel is rebuilt, so setDocument runs only after the
			// plot is in place; a failure here lands in the catch below and shows the error
			// dialog.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					delivaApp.mainPanel.removeAll();
					delivaApp.mainPanel.add(plot, BorderLayout.CENTER);
					delivaApp.invalidate();
					delivaApp.validate();
					delivaApp.repaint();
				}
			});
			
			plot.setDocument(doc);
		}
		catch (Exception e)
		{
			Debug.printStackTrace(e);
			String msg = "Error to open: " + fileName;
			JOptionPane.showMessageDialog(delivaApp, msg, "Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}

}
