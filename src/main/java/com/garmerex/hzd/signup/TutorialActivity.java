/*
 * Shows the onboarding tutorial as swipeable pages with a dot indicator, then moves on to
 * AddFirstPlaceActivity. The pager is backed by TutorialPagerAdapter, and each pager event is
 * forwarded to DrawablePageIndicator. onPageSelected also switches the next button between an
 * arrow and a localised label, and hides skip on the last page. Next on the last page or Skip at
 * any time both call next, which replaces this activity.
 */
package com.garmerex.hzd.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garmerex.controller.adapter.TutorialPagerAdapter;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.DrawablePageIndicator;

@Views.Injectable
public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	@Views.InjectView(R.id.view_pager)
	private ViewPager viewPager;
	@Views.InjectView(R.id.page_indicator_holder)
	private ViewGroup pageIndicatorHolder;
	@Views.InjectView(R.id.next_button)
	private TextView nextButton;
	@Views.InjectView(R.id.skip_button)
	private TextView skipButton;

	private TutorialPagerAdapter pagerAdapter;
	private DrawablePageIndicator pageIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_view);
		LocalisationHelper.localise(this);
		// Runs after setContentView so the layout's views exist when the annotated fields are
		// bound.
		Views.inject(this);

		pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		pageIndicator = new DrawablePageIndicator(pageIndicatorHolder, pagerAdapter, R.drawable.page_indicator_selected, R.drawable.page_indicator_unselected);

		// ViewPager does not report the initial page as selected, so this call sets the indicator,
		// the button label and skip visibility for page 0.
		onPageSelected(0);
	}

	@Views.OnClick(R.id.next_button)
	public void onNextButtonClick(View view) {
		// With four pages, item 3 calls next(); items 0 to 2 scroll smoothly to the following
		// page, and leaving item 0 also logs "Get started".
		if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
			next();
		} else {
			if (viewPager.getCurrentItem() == 0) {
				AnalyticsHelper.sendAction("onboarding", "Get started");
			}

			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		pageIndicator.onPageSelected(position);

		if (position == (pagerAdapter.getCount() - 1)) {
			nextButton.setText(LocalisationHelper.localise("_STARTUP_BUTTON_NEXT"));
			skipButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setText(">");
			skipButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pageIndicator.onPageScrollStateChanged(state);
	}

	@Views.OnClick(R.id.skip_button)
	public void onSkipButtonClick(View view) {
		AnalyticsHelper.sendAction("onboarding", "Skip");
		next();
	}

	/**
	 * finish() removes the tutorial, so Back from the add-place screen does not return here.
	 */
	private void next() {
		startActivity(new Intent(this, AddFirstPlaceActivity.class));
		finish();
	}
}
