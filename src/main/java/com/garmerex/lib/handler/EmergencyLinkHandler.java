/*
 * Routes link taps so that an app link first runs its own click handling, and every link, app link
 * or not, then continues to the base handler.
 */
package com.garmerex.lib.handler;

import android.content.Context;

import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.view.AppLinkProperty;

public class EmergencyLinkHandler extends LinkHandler
{

	@Override
	public void handleLink(Context context, LinkProperty linkProperty)
	{
		if (linkProperty instanceof AppLinkProperty)
		{
			((AppLinkProperty)linkProperty).handleClick(context);
		}

		super.handleLink(context, linkProperty);
	}
}
