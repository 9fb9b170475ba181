/*
 * Shows a contact's name and loads its picture through the image loader into a row's image view.
 */
package com.garmerex.view.holder;

import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.lib.manager.ContactManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactViewHolder extends ViewHolder<ContactManager.Contact>
{
    private ImageView mImage;
    private TextView mName;

    /**
     * Both child views are looked up once here so populateView does not search the tree on every
     * bind.
     */
    public ContactViewHolder(View v)
    {
        super(v);

        mImage = (ImageView) v.findViewById(R.id.image);

        mName = (TextView) v.findViewById(R.id.name);
    }

    @Override
    public void populateView(ContactManager.Contact item)
    {
        mName.setText(item.getName());
        // The image key is the phone data content URI with the contact id appended as its last
        // path segment.
        ImageLoader.getInstance().displayImage(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, item.getContactId()).toString(),
                mImage, MainApplication.getImageOptions());
    }
}
