/*
 * Keeps one shared MsgLog reference, replaced by each setAppLog call, alongside instance and
 * static write methods taking a message and an optional Throwable.
 */
package com.torvatec.util;

public class MsgLog
{
	static private MsgLog appLog;

	public MsgLog()
	{
	}
	
	public MsgLog(String fileName) throws Exception
	{
	
	}

	public void close()
	{

	}

	/** 응용 프로그램 전체에서 사용할 로그 객체를 세팅한다.*/
	public static void setAppLog(MsgLog lg)
	{
		appLog = lg;
	}

	public static void appWrite(String msg)
	{
	}

	public void write(String msg)
	{

	}

	public static void appWrite(String msg, Throwable t)
	{
	}

	public void write(String msg, Throwable t)
	{

	}
}
