/*
 * Deletes the files of a chosen project, after the user confirms their count and total size. The
 * project's base name selects every file in its directory that starts with that name plus a dot or
 * underscore, including the project file itself. The SEGY and map files listed in the project are
 * spared, and so are files of other projects whose names extend this one. deliv_plot.parm is added
 * if present.
 */
package com.torvatec.gui.util;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 *
 *  PRJFileList: Lists the files belonging to a project file and deletes them after confirmation
 */

public class PRJFileList {

	public PRJFileList(Frame frame)
	{
		init(frame);
	}

	private void init(Frame frame)
	{

		TomoFileDialog fileDialog;

		fileDialog = new TomoFileDialog(frame,"Project File ",FileDialog.LOAD,"*.prj");
		String projectName = fileDialog.getFileName();

		if(projectName == null || projectName.length()<1) return;

		String segyname = null;
		String mapname = null;
		// The first line names the SEGY file and the second the map file. Any read failure, such
		// as a missing line, is swallowed and keeps whichever names were already set.
		try(BufferedReader stream = new BufferedReader(new FileReader(projectName))){

			segyname = stream.readLine();
			mapname = stream.readLine();

			// A SEGY name containing "_torvatec_" after its first character is not protected.
			if(segyname.indexOf("_torvatec_")>0) segyname = null;

			if(mapname.equalsIgnoreCase("null")) mapname = null;

		}catch(Exception e){
		}

		// Only bare names are kept, so protected files are matched by name within the project
		// directory, wherever the project file says they live.
		if(segyname != null){
			File file = new File(segyname);
			segyname = file.getName();
		}

		if(mapname != null){
			File file = new File(mapname);
			mapname = file.getName();
		}

		File file = new File(projectName);
		projectName = file.getName();
		String pathname = file.getParent();
		String typename = file.getName();

		// Strips the extension; a name with no dot, or only a leading one, is used whole. For
		// example, survey.prj gives survey, which matches survey.* and survey_*.
		int p = typename.lastIndexOf('.');
		if(p<1) p= typename.length();

		typename = typename.substring(0,p);

		file = new File(pathname);
		String[] filename = file.list(new TomoFileFilter(typename));

		int size = filename.length;

		ArrayList list = new ArrayList();

		// prefixes of other project files sharing this name, whose files are kept
		for(int i=0;i<size;i++){
			if(filename[i].equalsIgnoreCase(projectName)
			|| !filename[i].endsWith(".prj")){
				continue;
			}

			// Example: deleting survey.prj next to survey_2.prj adds the prefixes survey_2. and
			// survey_2_, so survey_2.prj and its files are kept.
			p = filename[i].lastIndexOf('.');
			String name = filename[i].substring(0,p);
			list.add(name+".");
			list.add(name+"_");
		}
		int listSize = list.size();

		ArrayList files = new ArrayList();
		int numFiles = 0;
		long sumBytes = 0;

		for(int i=0;i<size;i++){

			if(segyname != null && segyname.equalsIgnoreCase(filename[i])){
				continue;
			}else if(mapname != null && mapname.equalsIgnoreCase(filename[i])){
				continue;
			}

			boolean isOtherProject = false;
			for(int j=0;j<listSize;j++){
				String name = (String)list.get(j);
				if(filename[i].startsWith(name)){
					isOtherProject = true;
					break;
				}
			}
			if(isOtherProject == true) continue;

			file = new File(pathname,filename[i]);
			files.add(file);
			++numFiles;
			sumBytes = sumBytes + file.length();
		}

		// deliv_plot.parm is added whenever it exists in the directory, whatever the project name.
		file = new File(pathname,"deliv_plot.parm");
		if(file.exists()){
			files.add(file);
			++numFiles;
			sumBytes = sumBytes + file.length();
		}


		// Integer division reports whole megabytes rounded down, so anything under 1 MB shows 0.
		sumBytes = sumBytes/1024/1024;

		String message = " Number of files : "+numFiles+"\n"+
				 " Total Bytes : "+sumBytes+"MB";

		String title = "Delete All Files";

		int r = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
		if(r != JOptionPane.YES_OPTION) return;

		for(int i=0;i<numFiles;i++){
			file = (File)files.get(i);
			file.delete();
		}

 	}

	class TomoFileFilter implements FilenameFilter {

		private String flt1,flt2;

		public TomoFileFilter(String flt)
		{
			flt1 = flt+".";
			flt2 = flt+"_";
		}

		public boolean accept(File dir,String fname)
		{
			if(! (fname.startsWith(flt1) || fname.startsWith(flt2)))
			{
				return false;
			}
			return true;
		}
	}

}
