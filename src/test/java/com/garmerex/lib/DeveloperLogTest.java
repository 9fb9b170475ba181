package com.garmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
				found.add(entry.sequence + " " + entry.message + " " + entry.timezoneId);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return found.toString();
	}

	private static void append(LogDao dao, String message, String codeLocation)
	{
		LogEntry entry = new LogEntry();
		entry.message = message;
		entry.codeLocation = codeLocation;
		entry.timestamp = 1700000000000L;
		entry.timezoneId = codeLocation == null ? null : "Europe/London";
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

		assertEquals("[3 sync 100% Europe/London, 2 gps fix null, 1 boot Europe/London]", messages(dao.loadInReverseChronologicalOrder()));
		assertEquals("[3 sync 100% Europe/London]", messages(dao.filterByText("Worker")));
		assertEquals("[2 gps fix null]", messages(dao.filterByText("GPS")));
		assertEquals("[3 sync 100% Europe/London, 2 gps fix null, 1 boot Europe/London]", messages(dao.filterByText("")));
		assertEquals("[]", messages(dao.filterByText(null)));

		LiveData<List<LogEntry>> live = dao.loadInReverseChronologicalOrder();
		String before = messages(live);
		append(dao, "later", "X");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(before, live.getValue().get(0).message.equals("later") && live.getValue().size() == 4);
		db.close();
	}
}
