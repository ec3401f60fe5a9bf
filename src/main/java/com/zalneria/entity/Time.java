package com.zalneria.entity;

/**
 * Broken-down date and time; minsecond holds milliseconds.
 */
public class Time {
			public Time(){
				
			}
	
  		   public short year; /*  year  */
			public short month; /* month */
			public int day; /* day of month */
			public int hour; /* hour */
			public int minute; /* minute */
			public int second; /* second */
			public int  minsecond; /* milisecond */
			

}
