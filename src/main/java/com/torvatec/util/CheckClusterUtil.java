/*
 * Reports every cluster check as passed: checkCluster always returns true.
 */
package com.torvatec.util;

import java.awt.Component;

public class CheckClusterUtil {
	
	public static boolean checkCluster(String masterName, Component parent)
	{
		return true;
		
	}

}
