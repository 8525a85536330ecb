/*
 * Base for each flow step: it holds the step's display name, its type code, a link to the step
 * before it and its raw parameter lines, and leaves trace processing to subclasses.
 */
package com.torvatec.thrustLine.postprocess;

import java.util.ArrayList;

/**
 * 
 * Process data class
 * 
 */
public abstract class ProcessingData {

	String name;
	int ptype = ProcessType.none;
	ProcessingData previous;
	ArrayList paras = new ArrayList();

	public ProcessingData(String name, int type) {
		this.name = name;
		ptype = type;
	}
	
	/**
	 * This constructor leaves ptype at none, so getType reports none for steps built this way.
	 */
	public ProcessingData(String name, ProcessingData previous) {
		this.name = name;
		this.previous = previous;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return ptype;
	}

	public ProcessingData getParentProcess() {
		return previous;
	}

	public void setParentProcess(ProcessingData pdata) {
		previous = pdata;
	}

	/**
	 * An empty list is made on demand, so callers still get a list after setParameters was given
	 * null.
	 */
	public ArrayList getParameters() {
		if (paras == null)
			paras = new ArrayList();

		return paras;
	}

	public void setParameters(ArrayList alist) {
		this.paras = alist;
	}

	public abstract float[] process(float[] trace, ProcessingArgs args);
}
