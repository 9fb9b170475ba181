package com.garmerex.storm.content.developer.lib.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The developer log's database. Room's builder creates the {@link LogDatabase_Impl} beside it.
 */
@Database(entities = {LogEntry.class}, version = 1, exportSchema = false)
public abstract class LogDatabase extends RoomDatabase
{
	public abstract LogDao logDao();
}
