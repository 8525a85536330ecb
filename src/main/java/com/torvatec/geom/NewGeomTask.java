/*
 * Creates a geometry-based project through NewGeomProject in one of two ways: started as a thread,
 * it reports to the application's status listener and, unless creation was stopped, opens the new
 * project on the event thread; called through the run method with arguments, it works in the
 * caller's thread and returns the NewGeomProject.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Create a new geometry-based project.
 */
 
public class NewGeomTask extends Thread
{
	private Frame frame;
	private GeomApp gapp;
	private String projectFileName;
	private String segyFileName, segyMapFileName;
	private int crogType, segyType;
	private int copyType;
	private int receiverType;

	public NewGeomTask(String projectFileName,
		String segyFileName, String segyMapFileName,
			int crogType, int segyType, int copyType, int receiverType,
				Frame parent, GeomApp gapp)
	{
		this.projectFileName = projectFileName;
		this.segyFileName = segyFileName;
		this.segyMapFileName = segyMapFileName;
		this.crogType = crogType;
		this.segyType = segyType;
		this.copyType = copyType;
		this.receiverType = receiverType;
		this.gapp = gapp;
		frame = parent;
	}

	/**
	 * Leaves all fields at their defaults, so only the argument form of run, which takes its
	 * inputs as parameters, has what it needs.
	 */
	NewGeomTask() {}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(100);
		}
		catch(Exception e) {}

		try
		{
			NewGeomProject np = new NewGeomProject();
			np.addStatusListener(gapp.getStatusListener());
			np.createNewProject(frame, projectFileName,
				segyFileName, segyMapFileName,
					crogType, segyType, copyType,
						receiverType);
			// The stop flag is read after createNewProject returns; opening is queued on the event
			// thread through invokeLater.
			if (!np.stop)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() { gapp.runOpenProject(projectFileName); }
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
				"Failed to create project.\n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Runs in the caller's thread with receiverType 0 and returns the project, or null after
	 * showing an error dialog.
	 */
	public NewGeomProject run(String projectFileName,
		String segyFileName, String segyMapFileName,
			int crogType, int segyType, int copyType,
				Frame parent, StatusListener statusUpdater)
	{
		try
		{
			NewGeomProject np = new NewGeomProject(false);
			np.addStatusListener(statusUpdater);
			np.createNewProject(parent, projectFileName,
				segyFileName, segyMapFileName,
					crogType, segyType, copyType,
						0);
			return np;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent,
				"Failed to create project.\n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		return null;
	}
}
