/*
 * Handles taps on a quiz item in a collection. It resolves the item's destination link to a page
 * descriptor and builds the quiz page from it. If the page's badge is missing or not yet earned,
 * the link is handled normally; if it is earned, a share screen is opened with the badge id and
 * the page source.
 */
package com.garmerex.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.hzd.Constants;
import com.garmerex.hzd.QuizShareActivity;
import com.garmerex.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CustomQuizCollectionItemViewHolder
        extends QuizCollectionItemViewHolder
        implements View.OnClickListener
{
    public CustomQuizCollectionItemViewHolder(View itemView)
    {
        super(itemView);
        // The holder receives the row's clicks itself; the inherited link field decides what a tap
        // does.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Items without a link do nothing when tapped.
        if(link == null) {
            return;
        }

        Context context = v.getContext();
        // The link is assumed to be a destination link; its destination URI is used to find the
        // page descriptor in the app.
        Uri identifier = Uri.parse(((DestinationLinkProperty)link).getDestination());
        PageDescriptor descriptor = UiSettings.getInstance().getApp().findPageDescriptor(identifier);

        try {
            // Any exception here is caught and recorded with the crash reporter. That includes a
            // null descriptor, a built page that is not a quiz page, or a failed build, and the
            // tap then has no visible effect.
            QuizPage page = (QuizPage) UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(descriptor.getSrc()));

            if(page==null) {
                return;
            }

            //check if it has been achieved
            BadgeProperty badge = BadgeManager.getInstance().getBadgeById(page.getBadgeId());
            // A quiz with no badge, or one not yet achieved, is opened through the normal link
            // handler rather than the share screen.
            if(badge == null || !badge.hasAchieved(context)) {
                //have not achieved
                UiSettings.getInstance().getLinkHandler().handleLink(context, link);
                return;
            }

            //start share activity
            Intent i = new Intent(context, QuizShareActivity.class);
            i.putExtra(Constants.BADGE_ID, badge.getId());
            // The share screen gets both the badge id and the page source so it can rebuild the
            // same quiz page.
            i.putExtra("quiz_page", descriptor.getSrc());
            context.startActivity(i);

        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Inflates the quiz collection item layout for this holder.
     */
    public static class Factory extends ViewHolderFactory
    {
        @Override
        public CustomQuizCollectionItemViewHolder createViewHolder(ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quiz_collection_item, parent, false);

            return new CustomQuizCollectionItemViewHolder(view);
        }
    }
}
