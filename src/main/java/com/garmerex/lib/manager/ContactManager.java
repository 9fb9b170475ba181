package com.garmerex.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Looks up contacts in the phone's contacts provider. A contact is known to the app by its internal id, the id of the
 * phone entry that was picked.
 */
public class ContactManager
{
	@Getter @AllArgsConstructor
	public static class Contact
	{
		private String name;
		private String contactId;
		private String internalId;
	}

	private static final String[] PROJECTION = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME};

	private static ContactManager instance;

	private final Map<String, Contact> cache = new HashMap<>();

	public static synchronized ContactManager getInstance()
	{
		if (instance == null)
		{
			instance = new ContactManager();
		}

		return instance;
	}

	public Contact getContactFromId(Context context, String id)
	{
		return getContactFromId(context, id, true);
	}

	/**
	 * @param useCache true to answer from the contacts looked up before, false to ask the provider again
	 * @return the contact with the internal id, or null when there is none
	 */
	public Contact getContactFromId(Context context, String id, boolean useCache)
	{
		synchronized (cache)
		{
			if (useCache && cache.containsKey(id))
			{
				return cache.get(id);
			}
		}

		Contact contact = query(context, Phone.CONTENT_URI, Phone._ID + " = ?", new String[]{id});
		synchronized (cache)
		{
			cache.put(id, contact);
		}

		return contact;
	}

	/**
	 * @param uri the phone entry uri a contact pick returns
	 */
	public Contact getContactFromUri(Context context, Uri uri)
	{
		return query(context, uri, null, null);
	}

	private Contact query(Context context, Uri uri, String selection, String[] args)
	{
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, args, null);
		if (cursor == null)
		{
			return null;
		}

		try
		{
			if (!cursor.moveToFirst())
			{
				return null;
			}

			return new Contact(cursor.getString(2), cursor.getString(1), cursor.getString(0));
		}
		finally
		{
			cursor.close();
		}
	}
}
