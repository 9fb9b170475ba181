/*
 * Hosts the plan editor: it shows one plan fragment under an up-enabled action bar, and both the
 * up arrow and a done item leave the screen. When it is destroyed and the preference flag is
 * absent, it asks for a low-accuracy location and reverse-geocodes it. For a US address whose
 * postal code contains digits, it sends a completed-plan analytics action and stores the flag,
 * which stops the lookup from running on later destroys.
 */
package com.garmerex.hzd.toolkit;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.preference.PreferenceManager;

import com.garmerex.hzd.R;
import com.garmerex.hzd.toolkit.fragment.MakePlanFragment;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.debug.Debug;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

public class MakePlanActivity extends AppCompatActivity
{
	private static final String FRAGMENT_TAG = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_holder);
		this.setTitle(LocalisationHelper.localise("_TOOLKIT_PLAN_TITLE"));

		if (this.getSupportActionBar() != null)
		{
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			if (this.getSupportActionBar().getTitle() != null)
			{
				// The page-open event is sent only when a support action bar exists and its title
				// is not null.
				AnalyticsHelper.onPageOpened(this, this.getSupportActionBar().getTitle().toString(), "n/a");
			}
		}

		// After recreation the manager still holds the tagged fragment, so it is added only when
		// that tag is absent, which avoids a second copy. The framework manager is used because
		// MakePlanFragment extends android.app.Fragment.
		if (this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null)
		{
			this.getFragmentManager().beginTransaction().replace(R.id.fragment_holder, new MakePlanFragment(), FRAGMENT_TAG).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The fragment replaces the home indicator with a done icon, so both ids mean the user is
		// finished.
		if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.done_item)
		{
			// If navigating up throws, the activity just finishes instead; in both cases the item
			// is reported as handled.
			try
			{
				NavUtils.navigateUpFromSameTask(this);
			}
			catch (Exception e)
			{
				this.finish();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy, so the lookup and its callbacks continue after the screen is
		// gone.
		sendLocationGa();
	}

	private void sendLocationGa()
	{
		/*
		Sends the "completed" plan event once, only when the user's location geocodes to a US
		address with a numeric postal code.
		 */
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

		// The flag is written only after the action is sent, so every destroy before a qualifying
		// address repeats the lookup.
		if (!p.contains("make_plan_ga_event"))
		{
			Bearing.with(this)
					.locate()
					.fallback(1, 10000)
					.accuracy(Accuracy.LOW)
					.cache(true, 86400000)
					.listen(new LocationListener()
					{
						@Override
						public void onFailure()
						{
							super.onFailure();
						}

						@Override
						public void onUpdate(Location location)
						{
							if (location != null)
							{
								Bearing.with(MakePlanActivity.this)
										.geocode(location)
										.listen(new GeocodingTask.Listener()
										{
											@Override
											public void onSuccess(List<Address> addressList)
											{
												try
												{
													if (addressList != null && addressList.size() > 0)
													{
														// Calling equalsIgnoreCase on the literal also
														// handles a null country code, which simply fails
														// the test.
														if ("US".equalsIgnoreCase(addressList.get(0).getCountryCode()) && !TextUtils.isEmpty(addressList.get(0).getPostalCode()))
														{
															// Non-digits are stripped and the rest is parsed
															// only as a check. For example, "94105-1234" becomes
															// 941051234 and passes, while a code with no digits
															// leaves an empty string whose parse throws, so the
															// catch below skips the send.
															Long.parseLong(addressList.get(0).getPostalCode().replaceAll("[^0-9]", ""));
															AnalyticsHelper.sendAction("makeAPlan", "Completed");
															p.edit().putBoolean("make_plan_ga_event", true).apply();
														}
													}
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}

												MakePlanActivity.this.finish();
											}

											@Override
											public void onFailure()
											{
												Debug.out("failed");
											}
										})
										.start();
							}
						}
					})
					.start();
		}
	}
}
