/*
 * Supplies Room with the concrete LogDatabase. Its open helper creates the LogEntry table and
 * Room's master table stamped with the identity hash, drops the table on demand, and passes create
 * and open events on to the registered callbacks. The invalidation tracker watches LogEntry so the
 * LiveData queries refresh after writes. logDao lazily builds one LogDao_Impl that every caller
 * shares.
 */
package com.garmerex.storm.content.developer.lib.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What room-compiler would generate for {@link LogDatabase}: the schema of the LogEntry table, and the {@link LogDao}.
 */
public final class LogDatabase_Impl extends LogDatabase
{
	/**
	 * The same value is given as both the identity hash and the legacy hash, and it is written to
	 * the master table. RoomOpenHelper compares the stored hash on open, so changing this value
	 * makes existing databases fail validation.
	 */
	private static final String IDENTITY_HASH = "log_entry_1";

	private volatile LogDao logDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
	{
		// The delegate's version 1 must match the version declared on LogDatabase.
		RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1)
		{
			@Override
			protected void createAllTables(SupportSQLiteDatabase db)
			{
				// The columns mirror LogEntry's fields, including its two renamed columns, and
				// AUTOINCREMENT matches autoGenerate on sequence. This schema has to change
				// whenever the entity changes.
				db.execSQL("CREATE TABLE IF NOT EXISTS `LogEntry` (`sequence` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `priority` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timezone_id` TEXT, `message` TEXT, `code_location` TEXT)");
				db.execSQL(RoomMasterTable.CREATE_QUERY);
				db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
			}

			@Override
			protected void dropAllTables(SupportSQLiteDatabase db)
			{
				db.execSQL("DROP TABLE IF EXISTS `LogEntry`");
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase db)
			{
				if (mCallbacks != null)
				{
					for (RoomDatabase.Callback roomCallback : mCallbacks)
					{
						roomCallback.onCreate(db);
					}
				}
			}

			@Override
			protected void onOpen(SupportSQLiteDatabase db)
			{
				// Stores the opened database on the RoomDatabase and starts the invalidation
				// tracker on it before any user callback sees the database.
				mDatabase = db;
				internalInitInvalidationTracker(db);
				if (mCallbacks != null)
				{
					for (RoomDatabase.Callback roomCallback : mCallbacks)
					{
						roomCallback.onOpen(db);
					}
				}
			}
		}, IDENTITY_HASH, IDENTITY_HASH);

		return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
			.name(configuration.name)
			.callback(callback)
			.build());
	}

	@Override
	protected InvalidationTracker createInvalidationTracker()
	{
		// Only the LogEntry table is observed, so any write to it is what makes the DAO's LiveData
		// queries run again.
		return new InvalidationTracker(this, "LogEntry");
	}

	@Override
	public void clearAllTables()
	{
		// Throws if called on the main thread, and the delete runs inside a transaction so it only
		// commits if it completes.
		assertNotMainThread();
		beginTransaction();
		try
		{
			getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `LogEntry`");
			setTransactionSuccessful();
		}
		finally
		{
			endTransaction();
		}
	}

	@Override
	public LogDao logDao()
	{
		// Double-checked locking on the volatile field. The outer check skips the lock once the
		// DAO exists, and the inner one stops two threads from each building a DAO.
		if (logDao == null)
		{
			synchronized (this)
			{
				if (logDao == null)
				{
					logDao = new LogDao_Impl(this);
				}
			}
		}

		return logDao;
	}
}
