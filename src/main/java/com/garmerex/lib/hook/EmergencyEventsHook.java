/*
 * Turns page openings and link taps into named analytics events sent through AnalyticsHelper. Page
 * and link titles pass through the UI text processor before being logged. onViewLinkedClicked
 * picks one event per kind of link: call, app rating, URL visit, video play, SMS or share.
 */
package com.garmerex.lib.hook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.SmsLinkProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;

import java.util.Locale;

import timber.log.Timber;

/**
 * Event Hooks, that send analytics events.
 */

public class EmergencyEventsHook extends EventHook {

	public static final String RATE_APP_URI = "http://share.example/rateapp";

	@Override
	public void onPageOpened(Context context, Fragment fragment, Page page) {
		String title = UiSettings.getInstance().getTextProcessor().process(page.getTitle());

		// Pages whose processed title is empty are not logged.
		if (title.isEmpty()) {
			return;
		}

		// The analytics page call needs an Activity, so any other context only produces an error
		// log.
		if (context instanceof Activity) {
			AnalyticsHelper.onPageOpened((Activity) context, title, page.getId());
		} else {
			Timber.e("An Activity object needs to be passed in the onPageOpened Event.");
		}
	}

	@Override
	public void onViewLinkedClicked(View view, Model model, LinkProperty link) {

		if (link instanceof DestinationLinkProperty &&
				TextUtils.isEmpty(((DestinationLinkProperty) link).getDestination())) {
			return;
		}

		Bundle params = new Bundle();

		if (link instanceof DestinationLinkProperty) {

			Uri uri = Uri.parse(((DestinationLinkProperty) link).getDestination());

			// Uri links are checked first, so a uri link to a video file is still logged as a
			// call, a rating or a URL visit, never as a video play.
			if (link instanceof UriLinkProperty) {

				String destination = ((UriLinkProperty) link).getDestination();

				// phone calls arrive as uri links with a tel:// destination
				if (destination.startsWith("tel://")) {

					destination = destination.replace("//", "");

					params.putString("number", fallBackValue(destination.split(":")[1]));

					AnalyticsHelper.sendEvent("call", params);

				} else {

					if (destination.equals(RATE_APP_URI)) {

						params.putString("page_id", fallBackValue(link.getId()));

						AnalyticsHelper.sendEvent("rateApp", params);
					} else {

						params.putString("internal", String.valueOf(false));
						params.putString("url", destination);

						AnalyticsHelper.sendEvent("visitURL", params);
					}
				}

			} else if (isVideo(uri) || isYoutubeVideo(uri)) {

				// local is true for a direct mp4 or m4v link and false for a YouTube link.
				params.putString("local", String.valueOf(isVideo(uri)));
				params.putString("name", fallBackValue(UiSettings.getInstance().getTextProcessor().process(link.getTitle())));
				params.putString("url", uri.toString());

				AnalyticsHelper.sendEvent("videoPlay", params);

			} else if (link instanceof ExternalLinkProperty || link instanceof InternalLinkProperty) {

				params.putString("internal", String.valueOf(link instanceof InternalLinkProperty));
				params.putString("url", uri.toString());

				AnalyticsHelper.sendEvent("visitURL", params);

			}

		} else if (link instanceof ShareLinkProperty) {

			if (link instanceof SmsLinkProperty) {
				SmsLinkProperty smsLink = (SmsLinkProperty) link;
				// Recipients are joined with a comma and a space, so recipients a and b give a, b.
				params.putString("recipients", TextUtils.join(", ", smsLink.getRecipients()));
				params.putString("body", UiSettings.getInstance().getTextProcessor().process(smsLink.getBody()));
				AnalyticsHelper.sendEvent("sms", params);
			} else {

				// Other share links report a completed share to an unknown destination, with the
				// processed link title stored under page_id.
				params.putString("complete", String.valueOf(true));
				params.putString("destination", "unknown");
				params.putString("page_id", fallBackValue(UiSettings.getInstance().getTextProcessor().process(link.getTitle())));

				AnalyticsHelper.sendEvent("shareApp", params);
			}

		}
	}

	/**
	 * A youtube.com host counts only with a v query parameter, and a youtu.be host only with at
	 * least one path segment. endsWith also accepts subdomains such as m.youtube.com.
	 */
	private boolean isYoutubeVideo(Uri uri) {
		return uri != null && uri.getHost() != null &&
				((uri.getHost().endsWith("youtube.com") && uri.getQueryParameter("v") != null) ||
						(uri.getHost().endsWith("youtu.be") && uri.getPathSegments().size() > 0));
	}

	/**
	 * Matches the end of the lowercased full URI string, so a query string after the extension
	 * prevents a match. A URI without a host never counts.
	 */
	private boolean isVideo(Uri uri) {
		return uri != null && uri.getHost() != null &&
				(uri.toString().toLowerCase(Locale.US).endsWith("mp4") ||
						uri.toString().toLowerCase(Locale.US).endsWith("m4v"));
	}

	/**
	 * Null and empty values are logged as unknown.
	 */
	private String fallBackValue(String value) {
		return value == null || value.isEmpty() ? "unknown" : value;
	}
}
