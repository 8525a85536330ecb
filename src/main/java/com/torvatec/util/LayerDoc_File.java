/*
 * Reads and writes a LayerDoc's lines as text: a count header, then per line a velocity, a
 * Master_Points count with x y rows, and a View_Points count with its rows. open() appends parsed
 * lines to doc.lineSet, clears the set on any read error, then records an undo set. save() writes
 * the same layout and clears lineDirty only on success. Labels are written as Line1, Line2 and so
 * on, but only the second token of each header row is read.
 */
package com.torvatec.util;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class LayerDoc_File
{
	LayerDoc doc;

    public LayerDoc_File(LayerDoc doc)
	{
		this.doc = doc;
	}
	
	public void open(String longFileName)
	{
		File lineFile = new File(longFileName);
		// A missing, unreadable or directory path returns before addUndoSet(), so nothing is
		// recorded.
		if (lineFile == null || !lineFile.exists() || !lineFile.canRead() ||
			lineFile.isDirectory())
			return;
		// The format of the line file:
        /*
		 * ---------- File Format ----------
		 * nLines int
		 * Line1 velocity
		 * Master_Points int
		 * float float ...
		 * View_Points int
		 * float float ...
		 * Line2 velocity ...
		 * ------------------------------------------------------------------
		 */
		BufferedReader bs = null;
		try
		{
			bs = new BufferedReader(new FileReader(lineFile));
			
			String line = null;
			String label = null;
			StringTokenizer st = null;
			
			line = bs.readLine(); // nLines
			st = new StringTokenizer(line);
			label = st.nextToken();
			// The first token is the label and is discarded; "nLines 2" gives two layers.
			int nLayer = Integer.parseInt(st.nextToken().trim());
			
			for (int iLayer = 0; iLayer < nLayer; iLayer ++)
			{
				line = bs.readLine(); // line1
				st = new StringTokenizer(line);
				label = st.nextToken(); // Line*
				float velocity = Float.parseFloat(st.nextToken().trim());
				Line layer = new Line();
				layer.velocity = velocity;
				
				line = bs.readLine(); // Master_Points
				st = new StringTokenizer(line);
				label = st.nextToken(); // Master_Points	
				int np = Integer.parseInt(st.nextToken().trim());
				for (int ip=0; ip<np; ip++)
				{
					// A row shorter than expected, or end of file where readLine returns null,
					// throws and lands in the catch below.
					line = bs.readLine();// x, y
					st = new StringTokenizer(line);
					float x = Float.parseFloat(st.nextToken().trim());
					float y = Float.parseFloat(st.nextToken().trim());
					layer.addMasterPoint(x, y);
				}
				
				line = bs.readLine(); // View_Points
				st = new StringTokenizer(line);
				label = st.nextToken(); // View_Points
				np = Integer.parseInt(st.nextToken().trim());
				for (int ip=0; ip<np; ip++)
				{
					line = bs.readLine();// x, y
					st = new StringTokenizer(line);
					float x = Float.parseFloat(st.nextToken().trim());
					float y = Float.parseFloat(st.nextToken().trim());
					layer.addViewPoint(x, y);
				}
				doc.lineSet.add(layer);
			}
			
			bs.close();
		}
		catch (Exception e)
		{
			// Clears every line in the set, not only those added by this read, so a failed open
			// leaves the document with no lines.
			doc.lineSet.clear();
			com.torvatec.Debug.closeQuietly(bs);
			System.err.println("Read data error: " + e);
		}
		
		// Runs after both a successful read and a failed one.
		doc.addUndoSet();
	}
	
	public void save(String fileName, Frame parentContainer)
	{
		int nLayer = doc.getLayerCount();
		// With no layers nothing is written, and any existing file keeps its content.
		if (nLayer == 0) return;
		try
		{
			FileOutputStream out = new FileOutputStream(fileName);
			PrintWriter locwriter = new PrintWriter(out);
			
			locwriter.println("nLines  " + nLayer);
			// Counts from 1 for the Line labels while reading layer i-1.
			for (int i=1; i<=nLayer; i++)
			{
				Line line = doc.getLayer(i-1);
				locwriter.println("Line" + i + "    " + line.velocity);
				int nmp = line.getMasterPointCount();
				locwriter.println("Master_Points  " + nmp);
				for (int ii=0; ii<nmp; ii++)
				{
					Point p = line.getMasterPoint(ii);
					locwriter.println(p.x + "  " + p.y);
				}
				int nvp = line.getViewPointCount();
				locwriter.println("View_Points  " + nvp);
				for (int ii=0; ii<nvp; ii++)
				{
					Point p = line.getViewPoint(ii);
					locwriter.println(p.x + "  " + p.y);
				}
			}
			locwriter.flush();
			locwriter.close();
			out.close();
			// PrintWriter hides write errors, so checkError() is needed to reach the error dialog
			// instead of marking the document saved.
			if (locwriter.checkError())
				throw new IOException("Could not write " + fileName);
			doc.lineDirty = false;
			
		} catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentContainer,
				"Error: To save lines \n" + e, 
				"Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}

}
