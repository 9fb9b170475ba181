/*
 * Binds one alert to a row of the alert feed and fills in its header, footer, type, icon, date,
 * description and affected-area views. The view type is a bit set: the header and footer flags
 * choose which decorations show, and the bits left after removing them pick the date group label.
 * populate() runs in a fixed order. It first fills in a missing location, then works out expiry
 * from the expires timestamp, and that expiry then hides the icon, description details and contact
 * section. Every view is reset on each bind because recycled holders keep whatever an earlier row
 * left in them.
 */
package com.garmerex.view.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.controller.AlertFeedController;
import com.garmerex.controller.adapter.AlertFeedAdapter;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.ContactManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.util.AlertUtils;
import com.garmerex.lib.util.DateUtils;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Views.Injectable
public class AlertViewHolder extends RecyclerView.ViewHolder
{
    private String itemId;
    /**
     * Bit set given by the adapter: the header and footer flags, plus the bits of one date group.
     */
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    /**
     * Each annotated field is looked up by its id in Views.inject during the constructor, so none
     * may be used before construction ends.
     */
    @Views.InjectView(R.id.divider) private View divider;
    @Views.InjectView(R.id.header_divider) private View headerDivider;
    @Views.InjectView(R.id.header) private View header;
    @Views.InjectView(R.id.footer_fade) private View footerFade;

    @Views.InjectView(R.id.alert_over_container) private View alertOverContainer;
    @Views.InjectView(R.id.severity_indicator) private View severityIndicator;
    @Views.InjectView(R.id.severity) private TextView severityText;
    @Views.InjectView(R.id.agency) private TextView agencyText;

    @Views.InjectView(R.id.alert_type) private TextView alertType;
    @Views.InjectView(R.id.alert_icon) private ImageView alertIcon;
    @Views.InjectView(R.id.date) private TextView date;

    @Views.InjectView(R.id.description) private TextView description;

    @Views.InjectView(R.id.affected_area) private TextView affectedArea;
    @Views.InjectView(R.id.place_icon) private ImageView placeIcon;
    @Views.InjectView(R.id.person_icon) private ImageView personIcon;
    @Views.InjectView(R.id.person_overflow_icon) private ImageView personOverflowIcon;
    @Views.InjectView(R.id.person_overflow_count) private TextView personOverflowCount;
    @Views.InjectView(R.id.over_text) private TextView overText;
    @Views.InjectView(R.id.person_overflow) private View personOverflow;

    public AlertViewHolder(View itemView, int viewType)
    {
        super(itemView);
        this.viewType = viewType;

        // Injection must run after super() so the injected fields can be resolved against
        // itemView.
        Views.inject(this, itemView);
    }

    /**
     * Only a non-null alert with non-null timestamps can be bound, because getTimestamps() is
     * dereferenced without a check.
     */
    public void populate(Alert alert)
    {
        // When the alert has no location, or one with an empty identifier, the first monitored
        // location it affects is written back onto the alert itself. Later binds of the same alert
        // then skip this lookup. If nothing is affected, the location stays as it was.
        if (alert.getLocation() == null || alert.getLocation().getIdentifier().isEmpty())
        {
            List<MonitoredLocation> affectedLocations = MonitoredLocationHelper.findAffectedLocations(alert);

            if (!affectedLocations.isEmpty())
            {
                alert.setLocation(affectedLocations.get(0));
            }
        }

        alertIcon.setVisibility(View.GONE);
        date.setVisibility(View.GONE);

        // reset image
        ImageLoader.getInstance().cancelDisplayTask(personOverflowIcon);
        // A load still pending from this holder's previous row could otherwise finish later and
        // paint the wrong contact image.
        ImageLoader.getInstance().cancelDisplayTask(personIcon);

        boolean isExpired = false;

        Calendar now = Calendar.getInstance();

        // An alert counts as expired only if the expires value parses to a date strictly before
        // now; a missing or unparseable value leaves it live.
        if (alert.getTimestamps().getExpires() != null)
        {
            Date expiredDate = DateUtils.getDate(alert.getTimestamps().getExpires());

            if (expiredDate != null)
            {
                if (expiredDate.before(now.getTime()))
                {
                    isExpired = true;
                }
            }
        }

        // 0x20000 marks a header item, 0x40000 a footer item
        if ((getViewType() & AlertFeedAdapter.VIEW_TYPE_HEADER) == AlertFeedAdapter.VIEW_TYPE_HEADER)
        {
            headerDivider.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);

            // The header and footer flags are cleared so only the date-group bit remains for the
            // lookup; an unknown bit yields null and the header text is left unchanged.
            int type = getViewType() & ~AlertFeedAdapter.VIEW_TYPE_HEADER;
            type = type & ~AlertFeedAdapter.VIEW_TYPE_FOOTER;

            AlertFeedController.DateGroup dateGroup = AlertFeedController.DateGroup.getGroupByBit(type);

            if (dateGroup != null)
            {
                ((TextView)header).setText(LocalisationHelper.localise(dateGroup.getLabel()));
            }
        }
        else
        {
            header.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
        }

        // Footer rows show the fade in place of the divider, so exactly one of the two is visible.
        if ((getViewType() & AlertFeedAdapter.VIEW_TYPE_FOOTER) == AlertFeedAdapter.VIEW_TYPE_FOOTER)
        {
            footerFade.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }
        else
        {
            footerFade.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        // Colour and text are reset on each bind because the view may come from another row.
        alertType.setTextColor(Color.DKGRAY);
        alertType.setText(null);

        // When no event matches, or it has no name, alertType stays empty and then falls back to
        // the literal "Alert". The icon shows only for a live alert whose event has meta content.
        Event event = EventManager.getInstance().getEventForId(alert.getEvent());

        if (event != null)
        {
            alertType.setText(LocalisationHelper.localise(event.getName().getValue()));

            MetaManager.MetaEvent metaEvent = MetaManager.getInstance().getContentForEventId(event.getId());

            if (isExpired)
            {
                alertIcon.setVisibility(View.GONE);
            }
            else if (metaEvent != null)
            {
                ImageHelper.displayImage(alertIcon, metaEvent.getIcon());
                alertIcon.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(alertType.getText()))
        {
            alertType.setText("Alert");
        }

        // The updated time is shown only if it parses, and to strictly later than the created time
        // when that parses. Otherwise the created time is used.
        String date = alert.getTimestamps().getUpdated();
        Date updatedDate = date == null ? null : DateUtils.getDate(date);
        Date createdDate = alert.getTimestamps().getCreated() == null ? null : DateUtils.getDate(alert.getTimestamps().getCreated());

        // Example: created parses to 10:00 and updated to 10:05, so updated is shown with the
        // updated prefix. If updated is also 10:00, or it fails to parse, the created string is
        // used instead. If created itself is missing or unparseable and updated parses, updated
        // wins.
        if (updatedDate == null || createdDate != null && !updatedDate.after(createdDate))
        {
            date = alert.getTimestamps().getCreated();
        }

        // If both timestamps are null, the date view stays GONE from the reset above.
        if (date != null)
        {
            String formattedDate = DateUtils.getShortFormattedDateTime(this.date.getContext(), date);

            this.date.setVisibility(View.VISIBLE);

            String datePrefix;

            // The prefix is chosen by comparing strings, so an updated string equal to the created
            // one also counts as issued.
            if (date.equals(alert.getTimestamps().getCreated()))
            {
                datePrefix = LocalisationHelper.localise("_FEED_ALERT_DATE_ISSUED_PREFIX");
            }
            else
            {
                datePrefix = LocalisationHelper.localise("_FEED_ALERT_DATE_UPDATED_PREFIX");
            }

            this.date.setText(String.format("%s %s", datePrefix, formattedDate));
        }

        // Every optional detail view starts hidden, and only the branches below turn each one back
        // on.
        placeIcon.setVisibility(View.GONE);
        personIcon.setVisibility(View.GONE);
        personOverflow.setVisibility(View.GONE);
        affectedArea.setVisibility(View.GONE);
        severityIndicator.setVisibility(View.GONE);
        severityText.setVisibility(View.GONE);
        agencyText.setVisibility(View.GONE);

        if (isExpired)
        {
            ((ViewGroup)personOverflow.getParent()).setVisibility(View.GONE);
            description.setText(LocalisationHelper.localise("_FEED_ALERT_EXPIRED"));
        }
        else
        {
            ((ViewGroup)personOverflow.getParent()).setVisibility(View.VISIBLE);
            AlertUtils.populateDescription(alert, agencyText, severityText, description, severityIndicator);
        }

        // The affected-area line and icons appear only for a live alert whose location identifier
        // still resolves to a monitored location.
        if (!isExpired && alert.getLocation() != null)
        {
            MonitoredLocation monitoredLocation = MonitoredLocationHelper.getMonitoredLocation(alert.getLocation().getIdentifier());

            if (monitoredLocation != null)
            {
                String location = monitoredLocation.getIdentifier();

                // The contact ids notified for this location are read from the "contacts"
                // preferences under the location identifier, and an empty set is used when nothing
                // is stored.
                Set<String> notifiedContacts = itemView.getContext().getSharedPreferences(
                        "contacts", Context.MODE_MULTI_PROCESS).getStringSet(location, Collections.<String>emptySet());

                int count = notifiedContacts.size();

                String name = "";

                // Example: a tracked location with 3 contacts gives "you and 3 friends". An
                // untracked one whose first contact resolves gives "<that name> and 2 friends",
                // because the named contact is subtracted from the count.
                if (monitoredLocation.getOptions().isTracked())
                {
                    name = "you";
                }
                else if (!notifiedContacts.isEmpty())
                {
                    String contact = notifiedContacts.iterator().next();

                    ContactManager.Contact contactObj =
                            ContactManager.getInstance().getContactFromId(itemView.getContext(), contact);

                    if (contactObj != null)
                    {
                        name = contactObj.getName();
                        count--;
                    }
                }
                else
                {
                    name = "0 friends";
                }

                if (count > 0)
                {
                    name += String.format(" and %d %s", count, count == 1 ? "friend" : "friends");
                }

                affectedArea.setVisibility(View.VISIBLE);
                affectedArea.setText(Html.fromHtml(String.format("Affecting <b>%s</b> in <b>%s</b>", name, monitoredLocation.getName())));

                placeIcon.setVisibility(View.VISIBLE);

                // The place thumbnail is loaded only when a centre point can be computed from the
                // region; otherwise placeIcon is visible but gets no new image.
                LngLatAlt center = ShapeHelper.calculateCentrePoint(monitoredLocation.getRegion());

                if (center != null)
                {
                    UiSettings.getInstance().getImageLoader().displayImage(
                            FlickrServiceHelper.getUriForLocation(center.getLatitude(), center.getLongitude()), placeIcon);
                }

                populateContacts(notifiedContacts);
            }
        }
    }

    /**
     * Shows at most two contact images, and relies on the Set's iteration order for which ones.
     * With 3 ids, the first goes to personIcon and the second to the overflow icon, and the count
     * reads "+2".
     */
    private void populateContacts(Set<String> contacts)
    {
        Iterator<String> iterator = contacts.iterator();

        if (iterator.hasNext())
        {
            personIcon.setVisibility(View.VISIBLE);
            UiSettings.getInstance().getImageLoader().displayImage("contact://" + iterator.next(), personIcon,
                    MainApplication.getContactImageOptions());

            if (iterator.hasNext())
            {
                personOverflowCount.setText("+" + (contacts.size() - 1));
                personOverflow.setVisibility(View.VISIBLE);
                UiSettings.getInstance().getImageLoader().displayImage("contact://" + iterator.next(), personOverflowIcon,
                        MainApplication.getContactImageOptions());
            }
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener)
    {
        itemView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * The listener is also set on alertType so that taps landing on that text reach the same
     * handler as the rest of the row.
     */
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        itemView.setOnClickListener(onClickListener);

        if (alertType != null)
        {
            alertType.setOnClickListener(onClickListener);
        }
    }

}
