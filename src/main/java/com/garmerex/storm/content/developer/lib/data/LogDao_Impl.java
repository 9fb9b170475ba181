/*
 * Room-style data access for LogEntry rows: append inserts one entry inside a transaction, and the
 * two queries return LiveData lists ordered by sequence, newest first, one of them filtered by a
 * substring. Each query prepares one pooled statement, and the invalidation tracker re-runs its
 * Callable whenever the LogEntry table changes, rebuilding the whole list from a fresh cursor. The
 * statement goes back to the pool only when that Callable is finalized.
 */
package com.garmerex.storm.content.developer.lib.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LogDao_Impl implements LogDao
{
	private final RoomDatabase db;

	/**
	 * Builds and binds the INSERT for each entry; the order in bind must match the column list in
	 * createQuery.
	 */
	private final EntityInsertionAdapter<LogEntry> __insertionAdapterOfLogEntry;

	public LogDao_Impl(RoomDatabase db)
	{
		this.db = db;
		this.__insertionAdapterOfLogEntry = new EntityInsertionAdapter<LogEntry>(db)
		{
			@Override
			public String createQuery()
			{
				// nullif sends a sequence of 0 to the database as NULL instead of 0; the other
				// five values are bound as given.
				return "INSERT OR ABORT INTO `LogEntry` (`sequence`,`priority`,`timestamp`,`timezone_id`,`message`,`code_location`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, LogEntry value)
			{
				stmt.bindLong(1, value.sequence);
				stmt.bindLong(2, value.priority);
				stmt.bindLong(3, value.timestamp);
				// Nullable text fields go through bindNull, so an entry with no timezone, message
				// or code location still inserts.
				if (value.timezoneId == null)
				{
					stmt.bindNull(4);
				}
				else
				{
					stmt.bindString(4, value.timezoneId);
				}
				if (value.message == null)
				{
					stmt.bindNull(5);
				}
				else
				{
					stmt.bindString(5, value.message);
				}
				if (value.codeLocation == null)
				{
					stmt.bindNull(6);
				}
				else
				{
					stmt.bindString(6, value.codeLocation);
				}
			}
		};
	}

	@Override
	public void append(LogEntry entry)
	{
		// The insert and its commit share one transaction; if insert throws,
		// setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
		// insert back.
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try
		{
			__insertionAdapterOfLogEntry.insert(entry);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public LiveData<List<LogEntry>> loadInReverseChronologicalOrder()
	{
		final String _sql = "SELECT * FROM LogEntry ORDER BY sequence DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// Observing the LogEntry table makes the LiveData re-run call after every change to it,
		// such as each append; the false flag means the query does not run inside a transaction.
		return db.getInvalidationTracker()
				 .createLiveData(new String[]{"LogEntry"}, false, new Callable<List<LogEntry>>()
				 {
					 @Override
					 public List<LogEntry> call() throws Exception
					 {
						 final Cursor _cursor = DBUtil.query(db, _statement, false, null);
						 try
						 {
							 // Column positions are looked up by name on each run, so the column
							 // order of SELECT * does not matter; a missing column throws.
							 final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
							 final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
							 final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
							 final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_id");
							 final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
							 final int _cursorIndexOfCodeLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "code_location");
							 final List<LogEntry> _result = new ArrayList<LogEntry>(_cursor.getCount());
							 while (_cursor.moveToNext())
							 {
								 final LogEntry _item;
								 _item = new LogEntry();
								 _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
								 _item.priority = _cursor.getInt(_cursorIndexOfPriority);
								 _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
								 _item.timezoneId = _cursor.getString(_cursorIndexOfTimezoneId);
								 _item.message = _cursor.getString(_cursorIndexOfMessage);
								 _item.codeLocation = _cursor.getString(_cursorIndexOfCodeLocation);
								 _result.add(_item);
							 }
							 return _result;
						 }
						 finally
						 {
							 _cursor.close();
						 }
					 }

					 // The same statement is reused on every re-run, so it is returned to the pool
					 // only when this Callable is garbage collected.
					 @Override
					 protected void finalize()
					 {
						 _statement.release();
					 }
				 });
	}

	@Override
	public LiveData<List<LogEntry>> filterByText(String text)
	{
		// Both placeholders take the same text, and LIKE with % on each side matches it anywhere,
		// e.g. 'net' matches the message 'network down' or any code location containing 'net'. A
		// null text makes both patterns NULL, so no row matches.
		final String _sql = "SELECT * FROM LogEntry WHERE message LIKE '%' || ? || '%' OR  code_location LIKE '%' || ? || '%'ORDER BY sequence DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		if (text == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, text);
		}
		_argIndex = 2;
		if (text == null)
		{
			_statement.bindNull(_argIndex);
		}
		else
		{
			_statement.bindString(_argIndex, text);
		}
		return db.getInvalidationTracker().createLiveData(new String[]{"LogEntry"}, false, new Callable<List<LogEntry>>()
		{
			@Override
			public List<LogEntry> call() throws Exception
			{
				final Cursor _cursor = DBUtil.query(db, _statement, false, null);
				try
				{
					final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
					final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
					final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
					final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_id");
					final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
					final int _cursorIndexOfCodeLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "code_location");
					final List<LogEntry> _result = new ArrayList<LogEntry>(_cursor.getCount());
					while (_cursor.moveToNext())
					{
						final LogEntry _item;
						_item = new LogEntry();
						_item.sequence = _cursor.getInt(_cursorIndexOfSequence);
						_item.priority = _cursor.getInt(_cursorIndexOfPriority);
						_item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
						_item.timezoneId = _cursor.getString(_cursorIndexOfTimezoneId);
						_item.message = _cursor.getString(_cursorIndexOfMessage);
						_item.codeLocation = _cursor.getString(_cursorIndexOfCodeLocation);
						_result.add(_item);
					}
					return _result;
				}
				finally
				{
					_cursor.close();
				}
			}

			@Override
			protected void finalize()
			{
				_statement.release();
			}
		});
	}
}
