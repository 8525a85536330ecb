/*
 * Keeps the chain of post-processing steps offered for the current data set, in static state
 * shared by all callers. sequence marks each step 1 to 20 as on or off, dialogFlag records which
 * steps the file kind allows, and type is the step currently shown. initParameters must run first:
 * it picks the allowed steps from fileType and fileType2, then overlays the flags saved last time.
 * The navigation methods walk sequence forward or back from type. saveParameters writes the flags
 * to a file chosen by the same two file kinds.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

class ProcessType
{
	/**
	 * Step codes are 1-based indexes into name, sequence and dialogFlag, so step k lives at
	 * element k-1. none (0) means no step, and only codes 1 to 20 have entries.
	 */
	public static final int none = 0;
	public static final int normal = 1;
	public static final int balance1 = 2;
	public static final int mute = 3;
	public static final int d2tconversion = 4;
	public static final int deconvolution = 5;
	public static final int tvsw = 6;
	public static final int wbpf = 7;
	public static final int fxdecon = 8;
	public static final int t2dconversion = 9;
	public static final int balance2 = 10;
	public static final int agc = 11;
	public static final int inside_mute = 12;
	public static final int outside_mute = 13;
	public static final int kill = 14;
	public static final int calculate_statics = 15;
	public static final int apply_statics = 16;
	public static final int d2tconversion2 = 17;
	public static final int wbpf2 = 18;
	public static final int t2dconversion2 = 19;
	public static final int stack = 20;

	public static final int auto_correlation = 100;

	/**
	 * Names start with a space, which loadParameters adds back before comparing. Several names
	 * repeat, such as " Balancing" for codes 2 and 10, so a name alone does not identify a step.
	 */
	private static String[] name = { " Original", " Balancing",
			" Outside Mute", " Z-T Conversion", " Deconvolution", " TVSW",
			" Filter", " FX-Decon", " T-Z Conversion", " Balancing", " AGC",
			" Inside Mute", " Outside Mute", " Kill Trace",
			" Calculate Statics", " Residual Statics", " Z-T Conversion",
			" Filter", " T-Z Conversion", " Stack"
	};

	/**
	 * Copy of the steps initParameters allows, kept while sequence is overlaid with saved flags;
	 * element 0 is never copied.
	 */
	public static int[] dialogFlag = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * 1 marks a step as on. initParameters overwrites this array, and saved flags may set allowed
	 * steps to 0.
	 */
	public static int[] sequence = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int size = sequence.length;
	public static int type;

	public static int fileType;
	public static int fileType2;

	public static String rsStackFile = null;
	public static float rsMinSlow = -8.0f;
	public static float rsMaxSlow = 8.0f;
	public static int rsAperture = 15;
	public static float rsMaxShift = 30.0f;

	public static
	String getName()
	{
		// type must be 1 to 20; with none (0) this would index -1.
		return name[type - 1];
	}

	public static
	String getName(int index)
	{
		return name[index - 1];
	}

	public static
	String getNextName()
	{
		return getNextName(type);
	}

	public static
	String getNextName(int t)
	{
		// Searches forward from t, then wraps to the start. With only steps 1 and 5 on,
		// getNextName(5) gives " Original". The string "null" is returned when no other step is
		// on.
		for (int i = t + 1; i <= size; i++)
		{
			if (sequence[i - 1] != 0)
				return name[i - 1];
		}

		for (int i = 1; i < t; i++)
		{
			if (sequence[i - 1] != 0)
				return name[i - 1];
		}
		return "null";
	}

	public static
	String getPreviousName()
	{
		return getPreviousName(type);
	}

	public static
	String getPreviousName(int t)
	{
		// Unlike getNextName, this does not wrap, and unlike getPreviousType it does not skip code
		// 15.
		for (int i = t - 1; i >= 1; i--)
		{
			if (sequence[i - 1] != 0)
				return name[i - 1];
		}

		return "null";
	}

	public static
	boolean setPreviousType()
	{
		int t = getPreviousType();
		if (t == none)
			return false;
		else
		{
			type = t;
			return true;
		}
	}

	public static
	int getPreviousType()
	{
		for (int i = type - 1; i >= 1; i--)
		{
			// Calculate Statics (15) is never a previous step, so going back from 16 lands on 14
			// or lower.
			if (sequence[i - 1] != 0 && i != calculate_statics)
				return i;
		}

		return none;
	}

	public static
	boolean setNextType()
	{
		int t = getNextType();
		if (t == none)
			return false;
		else
		{
			type = t;
			return true;
		}
	}

	public static
	int getNextType()
	{
		// Wraps like getNextName, so setNextType from the last step that is on moves to the first;
		// isFinished is the check for having reached the end.
		for (int i = type + 1; i <= size; i++)
		{
			if (sequence[i - 1] != 0)
				return i;
		}

		for (int i = 1; i < type; i++)
		{
			if (sequence[i - 1] != 0)
				return i;
		}

		return none;
	}

	public static
	boolean isFinished()
	{
		// Returns true when no step that is on follows type, even though getNextType would wrap.
		for (int i = type + 1; i <= size; i++)
		{
			if (sequence[i - 1] != 0)
				return false;
		}

		return true;
	}

	public static
	void initParameters(int ft, int ft2)
	{
		fileType = ft;
		fileType2 = ft2;
		type = normal;

		// A fileType2 of 1 is a stack file and splits fileType 1 or 2 from 3 or 4; other files set
		// only fileType 1 or 4. Any other combination leaves sequence as the previous call left
		// it.
		if (fileType2 == 1) //stack file
		{
			if (fileType == 1 || fileType == 2)
			{
				sequence[0] = 1;
				sequence[1] = 1;
				sequence[2] = 1;
				sequence[3] = 0;
				sequence[4] = 1;
				sequence[5] = 1;
				sequence[7] = 1;
				sequence[6] = 1;
				sequence[8] = 0;
				sequence[9] = 1;
				sequence[10] = 1;
				sequence[11] = 0;
				sequence[12] = 0;
				sequence[13] = 0;
				sequence[14] = 0;
				sequence[15] = 0;
				sequence[16] = 0;
				sequence[17] = 0;
				sequence[18] = 0;
				sequence[19] = 0;
			}
			else if (fileType == 3 || fileType == 4)
			{
				sequence[0] = 1;
				sequence[1] = 1;
				sequence[2] = 1;
				sequence[3] = 1;
				sequence[4] = 1;
				sequence[5] = 1;
				sequence[7] = 1;
				sequence[6] = 1;
				sequence[8] = 1;
				sequence[9] = 1;
				sequence[10] = 1;
				sequence[11] = 0;
				sequence[12] = 0;
				sequence[13] = 0;
				sequence[14] = 0;
				sequence[15] = 0;
				sequence[16] = 0;
				sequence[17] = 0;
				sequence[18] = 0;
				sequence[19] = 0;
			}
		}
		else
		{
			if (fileType == 1)
			{
				sequence[0] = 1;
				sequence[1] = 0;
				sequence[2] = 0;
				sequence[3] = 0;
				sequence[4] = 0;
				sequence[5] = 0;
				sequence[7] = 0;
				sequence[6] = 0;
				sequence[8] = 0;
				sequence[9] = 0;
				sequence[10] = 0;
				sequence[11] = 1;
				sequence[12] = 1;
				sequence[13] = 1;
				sequence[14] = 1;
				sequence[15] = 1;
				sequence[16] = 0;
				sequence[17] = 1;
				sequence[18] = 0;
				sequence[19] = 1;
			}
			else if (fileType == 4)
			{
				sequence[0] = 1;
				sequence[1] = 0;
				sequence[2] = 0;
				sequence[3] = 0;
				sequence[4] = 0;
				sequence[5] = 0;
				sequence[7] = 0;
				sequence[6] = 0;
				sequence[8] = 0;
				sequence[9] = 0;
				sequence[10] = 0;
				sequence[11] = 1;
				sequence[12] = 1;
				sequence[13] = 1;
				sequence[14] = 1;
				sequence[15] = 1;
				sequence[16] = 1;
				sequence[17] = 1;
				sequence[18] = 1;
				sequence[19] = 1;
			}
		}

		// The loop starts at 1, so element 0 of dialogFlag keeps its prior value.
		for (int i = 1; i < size; i++)
			dialogFlag[i] = sequence[i];

		// load the parameters that were last used
		int[] p = loadParameters();
		if (p != null)
		{
			// Saved flags can only switch off allowed steps, never turn on others. An allowed step
			// missing from the file reads as 0 and is switched off. Element 0 keeps its value.
			for (int i = 1; i < size; i++)
			{
				if (sequence[i] == 1)
					sequence[i] = p[i];
			}
		}
	}

	public static
	void saveParameters()
	{
		String filename = getFileName();
		if (filename == null)
			return;

		try
		{
			FileOutputStream out = new FileOutputStream(filename);
			PrintWriter pw = new PrintWriter(out);

			// Writes all 20 steps in code order as "name  :  flag"; this order is what lets
			// loadParameters map repeated names back.
			for (int i = 0; i < size; i++)
				pw.println(name[i] + "  :  " + sequence[i]);

			pw.flush();
			pw.close();
			out.close();
		}
		catch (Exception e)
		{
		}
	}

	private static
	int[] loadParameters()
	{
		String filename = getFileName();
		if (filename == null)
			return null;

		File file = new File(filename);
		if (file.exists() == false)
			return null;

		int[] p = new int[size];
		boolean[] hasRead = new boolean[size];
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(filename));
			String str;
			while ((str = br.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(str);
				int len = str.length();
				// Lines with no ':' or with ':' first are skipped; the key is the text before the
				// first ':'.
				int index = str.indexOf(':');
				if (len == 0 || index <= 0)
					continue;

				String s1 = " " + str.substring(0, index).trim();
				String s2 = str.substring(index + 1, len).trim();
				for (int i = 0; i < size; i++)
				{
					// hasRead sends the first " Balancing" line to code 2 and the second to code
					// 10, matching the order saveParameters writes.
					if (hasRead[i])
						continue;
					if (s1.compareToIgnoreCase(name[i]) == 0)
					{
						p[i] = Integer.parseInt(s2);
						hasRead[i] = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// A bad number discards every flag read, so initParameters keeps its file-kind
			// defaults.
			Debug.printStackTrace(e);
			p = null;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e2)
				{
				}
			}
		}
		return p;
	}

	private static
	String getFileName()
	{
		String filename = null;
		// Only fileType 1 and 4 use fileType2 to tell stack, CRP, CIP and CSG apart. Other
		// combinations give null, which makes saving and loading do nothing.
		if (fileType == 1)
		{
			if (fileType2 == 1)
				filename = FileNameManager
					.getFileName("_postp_pstm_stack_processFlag.parm");
			else if (fileType2 == 2)
				filename = FileNameManager
					.getFileName("_postp_pstm_crp_processFlag.parm");
			else if (fileType2 == 3)
				filename = FileNameManager
					.getFileName("_postp_pstm_cip_processFlag.parm");
			else if (fileType2 == 4)
				filename = FileNameManager
					.getFileName("_postp_pstm_csg_processFlag.parm");
		}
		else if (fileType == 2)
			filename = FileNameManager.getFileName(
				"_postp_demig_stack_processFlag.parm");
		else if (fileType == 3)
			filename = FileNameManager.getFileName(
				"_postp_postdm_stack_processFlag.parm");
		else if (fileType == 4)
		{
			if (fileType2 == 1)
				filename = FileNameManager.getFileName(
					"_postp_psdm_stack_processFlag.parm");
			else if (fileType2 == 2)
				filename = FileNameManager.getFileName(
					"_postp_psdm_crp_processFlag.parm");
			else if (fileType2 == 3)
				filename = FileNameManager.getFileName(
					"_postp_psdm_cip_processFlag.parm");
			else if (fileType2 == 4)
				filename = FileNameManager.getFileName(
					"_postp_psdm_csg_processFlag.parm");
		}

		return filename;
	}
}
