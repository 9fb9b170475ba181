/*
 * Supplies three tutorial pages to a pager, in the order feed, places, people, and creates a new
 * fragment each time one is requested.
 */
package com.garmerex.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmerex.hzd.signup.fragment.TutorialFeedFragment;
import com.garmerex.hzd.signup.fragment.TutorialPeopleFragment;
import com.garmerex.hzd.signup.fragment.TutorialPlacesFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new TutorialFeedFragment();
            case 1:
                return new TutorialPlacesFragment();
            case 2:
                return new TutorialPeopleFragment();
            default:
                break;
        }

        // Any position outside 0 to 2 also gets the people page, though getCount keeps the pager
        // within that range.
        return new TutorialPeopleFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based: position 0 is titled "OBJECT 1".
        return "OBJECT " + (position + 1);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
