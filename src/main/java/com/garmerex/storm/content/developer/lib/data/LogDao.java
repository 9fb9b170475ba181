/*
 * Room access to the developer log: it appends entries and serves them newest first by sequence as
 * LiveData, either all of them or only those whose message or code location contains the given
 * text.
 */
package com.garmerex.storm.content.developer.lib.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LogDao
{
	@Insert
	void append(LogEntry entry);

	@Query("SELECT * FROM LogEntry ORDER BY sequence DESC")
	LiveData<List<LogEntry>> loadInReverseChronologicalOrder();

	@Query("SELECT * FROM LogEntry WHERE message LIKE '%' || :text || '%' OR  code_location LIKE '%' || :text || '%'ORDER BY sequence DESC")
	LiveData<List<LogEntry>> filterByText(String text);
}
