// Stands in for the storm framework: follows a link of content.
package com.garmerex.storm.ui.lib.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.SmsLinkProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;

public class LinkHandler
{
	/**
	 * An internal link opens its page; external and URI links are viewed (a tel: link dials);
	 * SMS and share links start their intents. Other links are left to subclasses.
	 */
	public void handleLink(Context context, LinkProperty link)
	{
		Intent intent = null;

		if (link instanceof InternalLinkProperty)
		{
			intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(((InternalLinkProperty)link).getDestination()));
		}
		else if (link instanceof UriLinkProperty && ((UriLinkProperty)link).getDestination().startsWith("tel:"))
		{
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(((UriLinkProperty)link).getDestination().replace("//", "")));
		}
		else if (link instanceof ExternalLinkProperty || link instanceof UriLinkProperty)
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((com.garmerex.storm.ui.model.property.DestinationLinkProperty)link).getDestination()));
		}
		else if (link instanceof SmsLinkProperty)
		{
			SmsLinkProperty sms = (SmsLinkProperty)link;
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", sms.getRecipients())));
			intent.putExtra("sms_body", UiSettings.getInstance().getTextProcessor().process(sms.getBody()));
		}
		else if (link instanceof ShareLinkProperty)
		{
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, UiSettings.getInstance().getTextProcessor().process(((ShareLinkProperty)link).getBody()));
			intent = Intent.createChooser(share, UiSettings.getInstance().getTextProcessor().process(link.getTitle()));
		}

		if (intent != null)
		{
			context.startActivity(intent);
		}
	}
}
