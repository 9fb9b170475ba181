// Stand-in for the image loader fork's SchemeHandler: gives the stream for URIs of a registered scheme.
package com.nostra13.universalimageloader.core.download.handlers;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public abstract class SchemeHandler
{
	public abstract InputStream getStreamForPath(Context context, String uri, Object extra, int viewWidth, int viewHeight);

	protected InputStream getContactPhotoStream(Context context, Uri contactUri)
	{
		return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
	}
}
