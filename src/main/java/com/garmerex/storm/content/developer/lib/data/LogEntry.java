/*
 * Room entity for one developer-log row: sequence is assigned on insert and orders the log, and
 * two fields map to snake_case columns.
 */
package com.garmerex.storm.content.developer.lib.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One line of the developer log
 */
@Entity
public class LogEntry
{
	@PrimaryKey(autoGenerate = true)
	public long sequence;

	public long priority;

	public long timestamp;

	@ColumnInfo(name = "timezone_id")
	public String timezoneId;

	public String message;

	@ColumnInfo(name = "code_location")
	public String codeLocation;
}
