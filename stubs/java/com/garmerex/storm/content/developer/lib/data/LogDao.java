// Stands in for the storm framework: the developer log's data access (LogDao_Impl implements it).
package com.garmerex.storm.content.developer.lib.data;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface LogDao
{
	void append(LogEntry entry);

	LiveData<List<LogEntry>> loadInReverseChronologicalOrder();

	LiveData<List<LogEntry>> filterByText(String text);
}
