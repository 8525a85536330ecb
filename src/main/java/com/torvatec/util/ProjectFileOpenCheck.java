/*
 * Opens a multi-project file, sorts its projects into passing and failing lists, and records the
 * user's decision in flag. A .prj file names the list file on its first line, while an .mline file
 * is the list itself; each listed name is resolved through FileNameManager and tested with
 * ProjectCheckDialog.fileOk. All of this runs inside the constructor: flag becomes 2 when the file
 * cannot be used, 1 when no project fails, and otherwise a modal list dialog sets 1 for Ok or 2
 * for Cancel. Callers read flag and the public lists after construction.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class is used to open a multi-project file(*.mline or project list .prj).
 * It will check projects and output healthy and failed projects.
 */
public class ProjectFileOpenCheck {

	/**
	 * Error messages and the list dialog are owned by frame when it is set, otherwise by dialog.
	 */
	private Frame frame;
	private JDialog dialog;

	// All file names, not check,include bad and good format.
	public ArrayList<String> allFileNames;
	/**
	 * Each name in allFileNames ends up in exactly one of these two lists, depending on fileOk.
	 */
	public ArrayList<String> okFileNames;
	public ArrayList<String> errFileNames;

	// User's choice
	public int flag;

	/**
	 * Constructor
	 * 
	 * @param frame Main windows
	 * @param dialog Status information dialog window
	 * @param fileName Project name with the suffix(.prj,.mline,seg.prj)
	 */
	public ProjectFileOpenCheck(Frame frame,JDialog dialog,String fileName) {
		this.frame = frame;
		this.dialog = dialog;
		
		// loadProjectName returns -1 on any error, otherwise the number of failing projects, so 0
		// means every project passed, including an empty list.
		int result = loadProjectName(fileName);
		if(result == -1) {
			flag = 2;
		}else if(result == 0) {
			flag = 1;
		}else {
			displayName();
		}
	}
	
	
	/* Load .prj,.mline or one segy-list, find out file(s) name(s) 
	 * and check them per unit.==>allFileNames,okFileNames,errFileNames
	 */
	private int loadProjectName(String fileName) {
		
		// The lists are recreated here, so they are never null after construction, even when
		// loading fails.
		allFileNames = new ArrayList<String>();
		okFileNames = new ArrayList<String>();
		errFileNames = new ArrayList<String>();
		
        BufferedReader reader = null;
        try {
        	String name1 = null;
        	// For a .prj file, the first line names the list file and the second line is read and
        	// discarded.
        	if(fileName.endsWith(".prj")) {
	        	reader = new BufferedReader(new FileReader(fileName));
	        	name1 = reader.readLine();
	        	reader.readLine();
	        	reader.close();
        	}else if(fileName.endsWith(".mline")) {
        		name1 = fileName;
        	}else {
        		String msg = "Wroning file name.\n" + fileName;
        		if(frame != null)
        			JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
        		else if(dialog != null)
        			JOptionPane.showMessageDialog(dialog,msg,"Error",JOptionPane.ERROR_MESSAGE);
        		return -1;
        	}
        	// The list file name is passed through FileNameManager together with the opened file's
        	// name before it is opened.
        	name1 = FileNameManager.getRightFileName(fileName, name1);
        	
        	reader = new BufferedReader(new FileReader(name1));
        	String line = reader.readLine();
        	// The list starts with a count n followed by n name lines; a non-numeric count throws
        	// and ends in the catch with -1.
        	int n = Integer.parseInt(line);
        	
        	for(int i = 0; i < n; i++) {
        		line = reader.readLine().trim();
        		
        		// Drop a leading number before the project name
        		char ch = line.charAt(0);
        		if(Character.isDigit(ch)) {
        			int p = line.indexOf(" ");
        			line = line.substring(p+1, line.length());
        			line = line.trim();
        		}        		
        		line = FileNameManager.getRightFileName_MultiSegy2(fileName, line);            	
        		
        		allFileNames.add(line);
        	}
        	
        	reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// reader may be null or already closed here, so it is closed without letting a second
			// error escape.
			com.torvatec.Debug.closeQuietly(reader);
			String msg = "Error to read file.\n" + fileName;
    		if(frame != null)
    			JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
    		else if(dialog != null)
    			JOptionPane.showMessageDialog(dialog,msg,"Error",JOptionPane.ERROR_MESSAGE);			
    		return -1;
		}
        
        // Check files
        ProjectCheckDialog confirm = new ProjectCheckDialog();
        int m = allFileNames.size();
        for(int i = 0; i < m; i++) {
        	String name = allFileNames.get(i);
        	if(confirm.fileOk(name))
        		okFileNames.add(name);
        	else 
        		errFileNames.add(name);
        }
		
		// For example, 5 listed names with 2 failing return 2, which makes the constructor show
		// the list dialog.
		return errFileNames.size();
	}	
	
	
	/**
	 * Display the checked project names. The OK file will be blue, failed be red.
	 */
	public void displayName() {
		if(frame != null) {
			DisplayProjectNameDialog d = new DisplayProjectNameDialog(frame);
			d.setSize(500,400);
			WindowUtil.show(frame,d);
		}else if(dialog != null) {
			DisplayProjectNameDialog d = new DisplayProjectNameDialog(dialog);
			d.setSize(500,400);
			WindowUtil.show(dialog,d);
		}
	}	
	
	// All project names, red unfinished, blue is finished.
	private class DisplayProjectNameDialog extends JDialog {
		
		public DisplayProjectNameDialog(Frame parent) {
			super(parent, true);
			this.setTitle("Project List");
			init();
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		public DisplayProjectNameDialog(JDialog dialog) {
			super(dialog,true);
			this.setTitle("Project List");
			init();
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		private void init() {
			Container contentPane = getContentPane(); 
			contentPane.setLayout(new BorderLayout());
			
			// 1st line
			JLabel textLabel = new JLabel("Project List (Blue - ok,  Red - unfinished)");
			contentPane.add(textLabel,BorderLayout.NORTH);
			
			// Content
			JPanel panel = new JPanel();
	        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS)); 
	        
	        // Failing projects are listed first in red, then passing ones in blue.
	        int m = errFileNames.size();
	        for(int i = 0; i < m; i++) {
	        	JLabel label = new JLabel(errFileNames.get(i));
	        	label.setForeground(Color.red);
	        	panel.add(label);
	        }
	        
	        m = okFileNames.size();
	        for(int i = 0; i < m; i++) {
	        	JLabel label = new JLabel(okFileNames.get(i));
	        	label.setForeground(Color.blue);
	        	panel.add(label);
	        	
	        }  
	          
	        JScrollPane namePane = new JScrollPane(panel,
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	        
	        contentPane.add(namePane,BorderLayout.CENTER);
	        
			// Bottom
			panel = new JPanel();
			panel.setLayout(new FlowLayout());
			contentPane.add(panel,BorderLayout.SOUTH);
			//ok
			JButton okBtn = new JButton("Ok");
			okBtn.setToolTipText("Load ok project");
			panel.add(okBtn);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			okBtn.addActionListener(l);
			// cancel
			JButton cancelBtn = new JButton("Cancel");
			panel.add(cancelBtn);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
			cancelBtn.addActionListener(l);			
		}
		
		private void ok() {
			// flag is written into the outer object, where the caller reads it after the dialog
			// closes.
			flag = 1;
			exit();
		}
		
		private void cancel() {
			flag = 2;
			exit();
		}
		
		public void exit() {
			this.setVisible(false);
			this.dispose();
		}
		
	}	
}
