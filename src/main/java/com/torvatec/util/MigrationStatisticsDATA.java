/*
 * Mutable record holding one shot's or one node's timing statistics.
 */
package com.torvatec.util;

class MigrationStatisticsDATA
{
	int id;
	int runID = -1;
	String name = null;
	int time = 0;
	int number = 0;
	float ftime = 0.0f;
	float rtime = 0.0f;
}
