/*
 * Test ContentProvider that answers any query with at most one row, and only when the selection
 * arguments include "7" (or, when there are no arguments, when the Uri's last path segment is
 * "7"). Each requested column gets "7" for the row id, "42" for the contact id and the same name
 * string for any other column. Inserts, updates and deletes change nothing.
 */
package com.garmerex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Arrays;

/**
 * The contacts provider of a device holding one phone entry: id 7, of contact 42, Ann Lee.
 */
public class Contacts extends ContentProvider
{
	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		// Without selection arguments the id is read from the end of the Uri, so both an
		// id-suffixed Uri and a "_id = ?" style query find the entry.
		if (Arrays.asList(args == null ? new String[]{uri.getLastPathSegment()} : args).contains("7"))
		{
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
			{
				// Columns are filled by name, so any projection order works, and every column that
				// is neither id gets the name.
				row[i] = projection[i].equals(Phone._ID) ? "7" : projection[i].equals(Phone.CONTACT_ID) ? "42" : "Ann Lee";
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override public boolean onCreate()
	{
		return true;
	}

	@Override public String getType(Uri uri)
	{
		return null;
	}

	@Override public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override public int delete(Uri uri, String selection, String[] args)
	{
		return 0;
	}

	@Override public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}
}
