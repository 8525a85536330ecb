/*
 * Declares a native run entry point and a native error-message lookup, and relays progress counts
 * to one registered listener.
 */
package com.torvatec.tomoplus.timepicker;

public class project2d
{
	public native int run(String name, int shotid1, int shotid2, float vmin, float vmax, float vchange, String indir, String project, float atoffset2d,
			int pad2dflag, int ndec2d);

	public static native String getErrorMessage();

	/**
	 * With no listener set this does nothing. Otherwise it forwards who and total, then sleeps 1
	 * ms and ignores any exception from the sleep.
	 */
	public void iterationComplete(int who, int total)
	{
		if (iterationListener != null)
		{
			iterationListener.iterationComplete(who, total);

			try
			{
				Thread.sleep(1);
			}
			catch (Exception e)
			{
			}
		}
	}

	private IterationListener iterationListener;

	/**
	 * Replaces any earlier listener rather than adding a second.
	 */
	public void addIterationListener(IterationListener listener)
	{
		iterationListener = listener;
	}

	public interface IterationListener
	{
		public void iterationComplete(int who, int total);
	}
}
