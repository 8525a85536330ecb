/*
 * Holds the settings of one migration run as public fields that other code reads and writes
 * directly. The constructors taking an app or a name only work out a default working directory. It
 * is the cluster local directory when one is set, and otherwise a folder under /tmp named from the
 * user, the project file's base name and a per-type suffix. copy duplicates every field into a new
 * instance built with the no-argument constructor, so no directory lookup runs for the copy.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;

import java.io.File;

public class psdmParms
{
	public String inSegyFileName;
	public String inVelocityFileName;
	public String timeModelFileName;
	public String outImageFileName;
	public String outImageFileName1;
	public String finalDatumFileName;
	public String inSegyMapName;
	public String inModelMapName;
	
	/**
	 * Field initialisers run in every constructor, so these defaults hold until a caller or copy
	 * sets them.
	 */
	public int nParallel = 2;
	public int cpuCount = 1;
	public float bpfLow, bpfHigh, tpLow, tpHigh;
	
	public int startShotID, endShotID, shotInterval;
	public float tmax, tmax2, dzvel=0;
	public float aperture;
	public int nOffset;
	
	public int velgradType = 1;                     //interval=1, gradient=2
	public float startVel, startGrad, endVel, endGrad, velInterval, gradInterval; 
	public int iLayer;
	public int waveType = 0;   //Straight Ray=0, Wave Equation=1
	public float repVelocity;
	
	public float elevation;
	
	public float dxr=0;   // final grid size
	
	public int shotNormalization = 1;    
	
	public int receiverSpacingType = 0;    //default is common channels
	public int makeCRPGather = 0;    //0:no .  1:yes
	public int angleGatherRate = 0;   
	
	public int demigFlag = 1;   //1:no. 2:yes
	
	public float maxoffset, muteAngle;
	
	public int waveEquationType = 0;
	
	/**
	 * Stays null with the no-argument constructor; the other constructors fill it and copy carries
	 * it over.
	 */
	public String workingDirectory = null;
	
	public psdmParms()
	{
	
	}
	
	public psdmParms(psdmApp app)
	{
		workingDirectory = SetWorkingDirectoryDialog.getClusterLocalDir();
		
		// A cluster directory is used as it is, with no type suffix appended.
		if(workingDirectory != null) return;
		
		String name = FileNameManager.projectName;
		if(name != null)
		{
			// nameStart is 0 when there is no separator. The last '.' marks the end, so the
			// extension is dropped. Without a '.' after the last separator the name is kept whole.
			int nameStart = name.lastIndexOf(File.separator) + 1;
			int nameEnd = name.lastIndexOf(".");
			if (nameEnd < nameStart) nameEnd = name.length();
			// Example with '/' as separator: projectName /home/u/proj/survey.prj gives nameStart
			// 13 and nameEnd 19, so name is survey. For /data/a.b/proj the last '.' sits before
			// nameStart, so the whole tail proj is kept.
			name = name.substring(nameStart, nameEnd);		
			String userName = System.getProperty("user.name");
			// For user u and type PSDM the result is /tmp/u/thrustline/survey/psdm, with no
			// trailing separator after the suffix.
			workingDirectory = File.separator + "tmp" + File.separator + userName + File.separator + "thrustline" + File.separator + name + File.separator;
		}
		else
		{
			String userName = System.getProperty("user.name");
			// Without a project the suffix goes straight under thrustline, as in
			// /tmp/u/thrustline/psdm.
			workingDirectory = File.separator + "tmp" + File.separator + userName + File.separator + "thrustline" + File.separator;
		}
		// A MIG_TYPE matching none of these leaves the path ending in the separator with no
		// suffix.
		if(app.MIG_TYPE == app.PSDM)
			workingDirectory += "psdm";
		else if(app.MIG_TYPE == app.PSTM)
			workingDirectory += "pstm";
		else if(app.MIG_TYPE == app.DE_MIG)
			workingDirectory += "demig";
		else if(app.MIG_TYPE == app.POSTDM)
			workingDirectory += "postdm";
		else if(app.MIG_TYPE == app.VTCUBE)
			workingDirectory += "vtcube";
		else if(app.MIG_TYPE == app.VDCUBE)
			workingDirectory += "vdcube";
	}
	
	/**
	 * Same rule as the app constructor, but the given string is appended as the suffix as it is,
	 * so passing pstm yields the path the app constructor gives for PSTM.
	 */
	public psdmParms(String app)
	{
		workingDirectory = SetWorkingDirectoryDialog.getClusterLocalDir();
		
		if(workingDirectory != null) return;
		
		String name = FileNameManager.projectName;
		if(name != null)
		{
			int nameStart = name.lastIndexOf(File.separator) + 1;
			int nameEnd = name.lastIndexOf(".");
			if (nameEnd < nameStart) nameEnd = name.length();
			name = name.substring(nameStart, nameEnd);		
			String userName = System.getProperty("user.name");
			workingDirectory = File.separator + "tmp" + File.separator + userName + File.separator + "thrustline" + File.separator + name + File.separator;
		}
		else
		{
			String userName = System.getProperty("user.name");
			workingDirectory = File.separator + "tmp" + File.separator + userName + File.separator + "thrustline" + File.separator;
		}
		workingDirectory += app;
	}
	
	/**
	 * Every field is assigned from this instance, and strings are shared as references, which
	 * Java's immutable strings allow. A field added to the class keeps its default in the copy
	 * unless it is also assigned here.
	 */
	public psdmParms copy()
	{
		psdmParms parms = new psdmParms();
		parms.inSegyFileName = inSegyFileName;
		parms.inVelocityFileName = inVelocityFileName;
		parms.timeModelFileName = timeModelFileName;
		parms.outImageFileName = outImageFileName;
		parms.outImageFileName1 = outImageFileName1;
		parms.finalDatumFileName = finalDatumFileName;
		parms.inSegyMapName = inSegyMapName;
		parms.inModelMapName = inModelMapName;
		
		parms.nParallel = nParallel;
		parms.cpuCount = cpuCount;
		parms.bpfLow = bpfLow;
		parms.bpfHigh = bpfHigh;
		parms.tpLow = tpLow;
		parms.tpHigh = tpHigh;
		
		parms.startShotID = startShotID;
		parms.endShotID = endShotID;
		parms.shotInterval = shotInterval;
		parms.tmax = tmax;
		parms.tmax2 = tmax2;
		parms.dzvel = dzvel;
		parms.aperture = aperture;
		parms.nOffset = nOffset;
		
		parms.velgradType = velgradType;
		parms.startVel = startVel;
		parms.startGrad = startGrad;
		parms.endVel = endVel;
		parms.endGrad = endGrad;
		parms.velInterval = velInterval;
		parms.gradInterval = gradInterval;
		parms.iLayer = iLayer;
		
		parms.waveType = waveType;
		parms.repVelocity = repVelocity;
		
		parms.elevation = elevation;
		
		parms.dxr = dxr;
		
		parms.shotNormalization = shotNormalization;
		parms.receiverSpacingType = receiverSpacingType;
		parms.makeCRPGather = makeCRPGather;
		parms.angleGatherRate = angleGatherRate;
		
		parms.demigFlag = demigFlag; 
		
		parms.maxoffset = maxoffset;
		parms.muteAngle = muteAngle; 
		
		parms.waveEquationType = waveEquationType;
		
		parms.workingDirectory = workingDirectory;
		
		return parms;
	}
}
