/*
 * Builds one project per SEGY file named in a list file and shows the progress in a modeless
 * dialog. The constructor lays out and shows the dialog, then starts a worker thread that reads
 * the list and creates a folder and project for each existing file through NewNoGeometryProject.
 * It then writes a numbered survey map and rewrites the project file to point at that map and at
 * the list. The shared run flag ties the worker to Cancel and to window close: closing during a
 * build only clears the flag, and the worker stops after the current file and closes the dialog
 * itself.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Create a multi-dataset project for multi-channel seismic data,
 * servers mainly as a job control center.
 */

public class MultiDatasetProject extends JDialog implements StatusListener
{
	/**
	 * Rows 0 and 1 show which file of the list is being built; rows 2 and 3 show progress within
	 * that file as reported through the StatusListener callbacks.
	 */
	private JLabel textLabel1, textLabel2;
	private JProgressBar progressBar1, progressBar2;
	private String projectName;
	private String segyListFileName;
	int ffid_offse, ffid_byte;
	int channel_offse, channel_byte;
	boolean copySegy;
	/**
	 * True only while buildProjects is looping; close clears it to ask the worker to stop.
	 */
	boolean run = false;

	public MultiDatasetProject(String projectName, String segyFileName,
		int ffid_offse, int ffid_byte,
		int channel_offse, int channel_byte,
		boolean copySegy, Frame parent)
	{
		super(parent, false);
		this.projectName = projectName;
		this.segyListFileName = segyFileName;
		this.ffid_offse = ffid_offse;
		this.ffid_byte = ffid_byte;
		this.channel_offse = channel_offse;
		this.channel_byte = channel_byte;
		this.copySegy = copySegy;

		setTitle("Build Multi-SEGY Project");
		init();
		pack();
		WindowUtil.show(parent, this);

		WindowListener l = new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e) { close(); }
		};
		addWindowListener(l);

		// Starts only after the dialog is shown and the close listener is attached, so a close
		// during the build goes through close().
		run();
	}

	private void close()
	{
		// During a build this only asks the worker to stop; the worker then calls close again with
		// run false, which hides and disposes the dialog.
		if (run)
		{
			run = false;
			return;
		}

		setVisible(false);
		dispose();
	}

	public void run()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try { Thread.sleep(100); } catch(Exception e) {}
				buildProjects();
			}
		}.start();
	}

	private void buildProjects()
	{
		ArrayList<String> list = getFileList();
		// A null list means the list was unreadable, had no usable entries, or was cancelled at
		// the missing-file warning; the dialog is then left open with nothing built.
		if (list == null) return;

		run = true;

		try
		{
			String mlineName = FileNameManager.getFileName(projectName, ".mline");

			for (int i=0; i<list.size(); i++)
			{
				//create project
				String segyFileName = list.get(i);
				File file = new File(segyFileName);
				// For project /data/survey.prj and file /data/line7.sgy at i=0 this yields folder
				// /data/survey_1_line7/ and project /data/survey_1_line7/line7.prj; a name without
				// .prj or .sgy makes substring throw, which the catch below reports.
				String projectPath = projectName.substring(0,
					projectName.indexOf(".prj"));
				String name = file.getName().substring(0,
					file.getName().indexOf(".sgy"));
				String projectFileName = projectPath + "_" +
					Integer.toString(i+1) + "_" + name + File.separator;
				file = new File(projectFileName);
				file.mkdir();
				projectFileName += name + ".prj";

				statusUpdate0(i+1, list.size(), segyFileName);
				// The entry is replaced by the project file name, so the survey map lists projects
				// rather than SEGY files.
				list.set(i, projectFileName);

				//build the project from the SEGY file
				if (segyFileName.endsWith(".sgy"))
				{
					NewNoGeometryProject np = new NewNoGeometryProject();
					np.addStatusListener(this);
					np.createNewProject(projectFileName, segyFileName,
						ffid_offse, ffid_byte, channel_offse, channel_byte,
						copySegy);
					np = null;
				}

				// Checked after each file, so a cancel takes effect only once the current file is
				// finished.
				if (!run) { close(); return; }
			}

			// save survey map and multi-project file
			saveSurveyMap(mlineName, list);
			saveProjectFile(mlineName);

			// Cleared before close so that close disposes the dialog instead of only clearing the
			// flag.
			run = false;
			close();
		}
		catch (Exception e)
		{
			Debug.printStackTrace(e);
			System.out.println("Failed to create project.");
			run = false;
			JOptionPane.showMessageDialog(this,
			"Failed to create project.\n" + e.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveSurveyMap(String fileName, ArrayList<String> projectList)
	{
		int n = projectList.size();

		try
		{
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println(n);

			for (int i=0; i<n; i++) writer.println((i+1) + "    " + projectList.get(i));

			writer.flush();
			writer.close();
			stream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
			"Failure to create surveyMap.\n" + e.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveProjectFile(String fileName)
	{
		try
		{
			// Overwrites the .prj file with two lines, the survey map name and the SEGY list name;
			// write errors are reported.
			FileOutputStream stream = new FileOutputStream(projectName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println(fileName);
			writer.println(segyListFileName);

			writer.flush();
			writer.close();
			stream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
			"Failure to create project file.\n" + e.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Integer percent of files started, e.g. k=1 and n=3 give 33; the bar reaches 100 when the
	 * last file begins.
	 */
	private void statusUpdate0(int k, int n, String fileName)
	{
		textLabel1.setText("SEGY File ( " + k + " / " + n + " ) :  " + fileName);
		progressBar1.setValue(100*k/n);
		repaint();
	}

	private ArrayList<String> getFileList()
	{
		try
		{
			ArrayList<String> list = new ArrayList<String>();

			File file = new File(projectName);
			String path = file.getParent() + File.separator;

			BufferedReader reader = new BufferedReader(
				new FileReader(segyListFileName));

			String line = null;
			String err = "";

			while ((line = reader.readLine()) != null)
			{
				line = line.trim();

				if (line.length() == 0) continue;

				// Names without a path separator are taken relative to the project file's folder,
				// e.g. line7.sgy with /data/survey.prj becomes /data/line7.sgy.
				if (!line.contains(File.separator)) line = path + line;

				file = new File(line);

				if (file.exists()) list.add(line);
				else err += line + "\n";
			}

			reader.close();

			// Each missing file adds its name and a newline, so any missing file brings up the
			// warning.
			if (err.length() > 1)
			{
				Object[] options = { "Continue", "Cancel" };

				err = "File does not exist:\n" + err;

				int reply = JOptionPane.showOptionDialog(this,
					err,
					"Warning", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null,
						options, options[0]);

				// Cancel and closing the warning without a choice both give a reply other than 0
				// and abort the whole build.
				if (reply != 0) return null;
			}

			// Also null when every line was blank, or every listed file was missing and the user
			// chose Continue.
			if (list.size() == 0) list = null;

			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			String err = "Failure to read list file.\n" + e.getMessage() + "\n" +
				segyListFileName;
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// All labels and bars share a 500 by 20 preferred size, stacked in one column with the
		// Cancel button last.
		Dimension d = new Dimension(500, 20);

		textLabel1 = new JLabel(" ");
		textLabel1.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(textLabel1, c);
		contentPane.add(textLabel1);

		progressBar1 = new JProgressBar();
		progressBar1.setMinimum(0);
		progressBar1.setMaximum(100);
		progressBar1.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(progressBar1, c);
		contentPane.add(progressBar1);

		textLabel2 = new JLabel(" ");
		textLabel2.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(textLabel2, c);
		contentPane.add(textLabel2);

		progressBar2 = new JProgressBar();
		progressBar2.setMinimum(0);
		progressBar2.setMaximum(100);
		progressBar2.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(progressBar2, c);
		contentPane.add(progressBar2);

		JButton cancelButton = new JButton("Cancel");
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(cancelButton, c);
		contentPane.add(cancelButton);
		ActionListener l = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Same path as closing the window, so Cancel during a build only requests a stop.
				close();
			}
		};
		cancelButton.addActionListener(l);
	}

	@Override
	public void statusBegin() {}

	@Override
	public void statusComplete() {}

	@Override
	public void statusUpdate(float percentComplete, String msg)
	{
		// percentComplete is a fraction, e.g. 0.25 shows 25 on the second bar.
		progressBar2.setValue((int) (100*percentComplete));
		textLabel2.setText(msg);
		repaint();
	}

	@Override
	public void statusUpdate(float percentComplete)
	{
		progressBar2.setValue((int) (100*percentComplete));
		repaint();
	}
}
