/*
 * Supplies contact photos to the image loader by taking a contact id from the URI, resolving it
 * through ContactManager and passing the matching contacts-provider URI to the base class's photo
 * lookup.
 */
package com.garmerex.lib.helper;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garmerex.lib.manager.ContactManager;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;

import java.io.InputStream;

public class ContactSchemeHandler extends SchemeHandler
{

	@Override
	public InputStream getStreamForPath(Context context, String uri, Object extra, int viewWidth, int viewHeight)
	{
		if(TextUtils.isEmpty(uri)) return null;

		uri = uri.substring(uri.indexOf("//") + 2);

		ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(context, uri, false);
		if(contact == null) return null;

		// The contact id must parse as a long, or parseLong throws NumberFormatException.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));

		return getContactPhotoStream(context, contactUri);
	}
}
