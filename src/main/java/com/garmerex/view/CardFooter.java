/*
 * List item with class name _CardFooter and no fields. DividerSpec returns one wherever a card
 * ends.
 */
package com.garmerex.view;

import android.os.Parcel;

import com.garmerex.storm.ui.model.list.ListItem;

public class CardFooter extends ListItem
{
    @Override
    public String getClassName()
    {
        return "_CardFooter";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
