/*
 * Asks whether to add people to the location held by AddPeopleActivity, putting its name into the
 * localised title and description. Each time the activity is created it empties the shared
 * pending-contacts set, so picks from an earlier pass do not carry over. Yes moves on to the next
 * step, and No ends the add flow through finishAdd. On the first-location onboarding path, No also
 * sends an analytics event.
 */
package com.garmerex.hzd.location.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.R;
import com.garmerex.hzd.location.AddPeopleActivity;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.HashSet;

@Views.Injectable
public class AddPeopleQuestionFragment extends Fragment {
    @Views.InjectView(R.id.title) private TextView title;
    @Views.InjectView(R.id.description) private TextView description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_people_question_view, container, false);

        Views.inject(this, view);
        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_NAVIGATION_TITLE"));

        // Set the UI text to the location specific strings
        String name = ((AddPeopleActivity) getActivity()).getLocation().getName();
        // The title is built as localised prefix, space, the name, then "?". The description on
        // the next line ends with "." instead.
        title.setText(String.format("%s %s?", LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_TITLE"), name));
        description.setText(String.format("%s %s.", LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_DESCRIPTION"), name));

        // Clear any previously chosen contacts
        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, new HashSet<String>(0)).apply();
    }

    /**
     * Leads on to the contact-picking step with the pending set already emptied.
     */
    @Views.OnClick public void onYesClick(final View view) {
        ((AddPeopleActivity) getActivity()).next();
    }

    @Views.OnClick public void onNoClick(final View view) {
        // The event is sent only when the arguments carry the first-location key.
        if (getArguments() != null && getArguments().containsKey(AddFirstLocationFragment.KEY_IS_FIRST_LOCATION)) {
            AnalyticsHelper.sendAction("onboarding", "Don't add person");
        }

        ((AddPeopleActivity)getActivity()).finishAdd();
    }
}
