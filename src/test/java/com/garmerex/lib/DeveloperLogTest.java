/*
 * Checks the Room log DAO against an in-memory database. Three entries are appended through a
 * helper, and each LiveData query is observed on the main looper with its rows flattened into one
 * string for comparison. The query executor runs inline and main-thread queries are allowed, so
 * idling the looper is enough to deliver each result.
 */
package com.garmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.garmerex.AppTestCase;
import com.garmerex.storm.content.developer.lib.data.LogDao;
import com.garmerex.storm.content.developer.lib.data.LogDatabase;
import com.garmerex.storm.content.developer.lib.data.LogEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The developer log: LogDao_Impl through its Room database
 */
public class DeveloperLogTest extends AppTestCase
{
	private static String messages(LiveData<List<LogEntry>> live)
	{
		List<String> found = new ArrayList<>();
		live.observeForever(entries -> {
			found.clear();
			for (LogEntry entry : entries)
			{
				// Each row becomes sequence, message and timezone run together, e.g. "3sync
				// 100%Z"; a null timezone prints as "null".
				found.add(entry.sequence + entry.message + entry.timezoneId);
			}
		});
		// Idling delivers the LiveData value to the observer; without it, found would still be
		// empty when read.
		shadowOf(Looper.getMainLooper()).idle();
		return found.toString();
	}

	private static void append(LogDao dao, String message, String codeLocation)
	{
		LogEntry entry = new LogEntry();
		entry.message = message;
		entry.codeLocation = codeLocation;
		// A timezone is set only when a code location is given, so "gps fix" is expected back with
		// a null timezone.
		entry.timezoneId = codeLocation == null ? null : "Z";
		dao.append(entry);
	}

	@Test public void entriesAreListedNewestFirstAndFilteredByText()
	{
		LogDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LogDatabase.class)
			.allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
		LogDao dao = db.logDao();
		append(dao, "boot", "BootActivity:90");
		append(dao, "gps fix", null);
		append(dao, "sync 100%", "LocationWorker:310");

		assertEquals("[3sync 100%Z, 2gps fixnull, 1bootZ]", messages(dao.loadInReverseChronologicalOrder()));
		// Expected matching: "Worker" is found only in a code location, "GPS" finds the lowercase
		// message, the empty string matches all three and null matches none.
		assertEquals("[3sync 100%Z]", messages(dao.filterByText("Worker")));
		assertEquals("[2gps fixnull]", messages(dao.filterByText("GPS")));
		assertEquals("[3sync 100%Z, 2gps fixnull, 1bootZ]", messages(dao.filterByText("")));
		assertEquals("[]", messages(dao.filterByText(null)));

		LiveData<List<LogEntry>> live = dao.loadInReverseChronologicalOrder();
		// Observing keeps this LiveData active, so the later append re-runs its query and the new
		// entry shows first.
		messages(live);
		append(dao, "later", "X");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("later", live.getValue().get(0).message);
		db.close();
	}
}
