/*
 * Holds a machine name and an optional slot count, parsed from one text line. toString prints the
 * line back and shows the count only when it is enabled and positive. Ordering and matching use
 * the name alone.
 */
package com.torvatec.format;

public class MachineNode implements Comparable<MachineNode>
{
	private String name = null;
	private int maxNodes = -1;
	private boolean showMaxNode = false;
	
	public MachineNode(String line, boolean showNode)
	{
		showMaxNode = showNode;
		// The part of the second token after '=' becomes the count, so hostA max_slots=4 gives 4.
		// Any parse failure leaves -1.
		String[] tokens = line.trim().split("\\s+");
		setName(tokens[0]);
		try
		{
			tokens = tokens[1].split("=");
			setMaxNodes(Integer.parseInt(tokens[1]));
		}
		catch (Exception e){}
	}
	
	public void setMaxNodeVisible(boolean v)
	{
		showMaxNode = v;
	}
	
	public void setName(String machine)
	{
		name = machine;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setMaxNodes(int nodes)
	{
		maxNodes = nodes;
	}
	
	public int getMaxNodes()
	{
		return maxNodes;
	}
	 
	public String toString()
	{
		if (maxNodes > 0 && showMaxNode)
			return name + " max_slots=" + maxNodes;
		else
			return name;
	}

	public int compareTo(MachineNode node)
	{
		if (node == null) return 1;
		
		if (name == null) return -1;
		
		return name.compareTo(node.getName());
	}
}
