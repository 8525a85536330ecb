/*
 * Contract for a named display with axis labels that processes a prepPlot.
 */
package com.torvatec.prep;

public interface PrepDisplay {

	String getDisplayName();

	String getXLabel();

	String getYLabel();

	boolean isReplaced();

	void process(prepPlot plot);
	
}
