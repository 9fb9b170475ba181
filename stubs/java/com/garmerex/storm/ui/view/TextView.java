// Stands in for the storm framework: a TextView that shows a content text, hidden when it is empty.
package com.garmerex.storm.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.property.TextProperty;

public class TextView extends android.widget.TextView
{
	public TextView(Context context)
	{
		super(context);
	}

	public TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void populate(TextProperty text)
	{
		String value = UiSettings.getInstance().getTextProcessor().process(text);
		setText(value);
		setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
	}
}
