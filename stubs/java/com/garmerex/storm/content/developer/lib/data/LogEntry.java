// Stands in for the storm framework: one entry of the developer log (the table LogDao_Impl reads and writes).
package com.garmerex.storm.content.developer.lib.data;

public class LogEntry
{
	public long sequence;
	public long priority;
	public long timestamp;
	public String timezoneId;
	public String message;
	public String codeLocation;
}
