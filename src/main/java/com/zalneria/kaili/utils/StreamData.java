/*
 * Process-wide static settings shared across the app: server and login values, XML file names and
 * paths, and a time in milliseconds with a minutes-and-seconds formatter.
 */
package com.zalneria.kaili.utils;

import com.zalneria.entity.PlayNode;

public class StreamData {

	public static PlayNode modifiNode;
	public static String ServerAddress="platform.example:8300";
	/**
	 * An absolute path with the directory written into it; the bare file name is kept separately
	 * in ConfigXmlFileName.
	 */
	public static  String ConfigXmlname="//data//data//com.HkstreamNat//ConfigXml.xml";
	public static  String NodelistXmlname="//data//data//com.HkstreamNat//NodelistXml.xml";
	public static  String NodelistXmlFileName="NodelistXml.xml";
	public static  String ConfigXmlFileName="ConfigXml.xml";
	public static  String Caption="";
	
	public static  String CustomName="";
	public static  int   CustomID=0;
	public static  String UserName="";
	public static  int   Port=8300;
	
  public static  String Version="";
	public static  String Password="";
	public static  String imsi="";
	public static boolean isRemenber = false;
	public static String Devicetype="";
	public static  int FileTime=0;
	public static boolean isService=false;
	
	public static String GetFileTimeFormatstring()
	{
		// FileTime is in milliseconds: 125000 gives 2 minutes and 5 remaining seconds, returned as
		// "2:5" with no zero padding.
		int FileMinute=FileTime/(1000*60);
		int FileSecond=(FileTime%(1000*60))/1000;
	   
		return FileMinute+":"+FileSecond;
	}
	
	
}
