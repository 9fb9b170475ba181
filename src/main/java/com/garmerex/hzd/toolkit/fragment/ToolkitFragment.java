package com.garmerex.hzd.toolkit.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.R;
import com.garmerex.hzd.toolkit.ImSafeActivity;
import com.garmerex.hzd.toolkit.MakePlanActivity;
import com.garmerex.hzd.whereami.WhereAmIActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.disastertoolkit.Alarm;
import com.garmerex.util.disastertoolkit.FlashLight;
import com.garmerex.util.disastertoolkit.ToolkitManager;

@Views.Injectable
public class ToolkitFragment extends Fragment implements FlashLight.Listener, Alarm.Listener
{
	@Views.InjectView(R.id.flashlight)
	private CompoundButton flashlightToggle;

	@Views.InjectView(R.id.strobe)
	private CompoundButton strobeToggle;

	@Views.InjectView(R.id.alarm)
	private CompoundButton alarmToggle;

	@Views.InjectView(R.id.make_plan_container)
	private View makePlanView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.toolkit_view, container, false);
		Views.inject(this, root);

		makePlanView.setVisibility(View.GONE);
		LocalisationHelper.localise(root);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		alarmToggle.setOnClickListener(v -> toggleAlarm());
		flashlightToggle.setOnClickListener(v -> toggleFlashlight());
		strobeToggle.setOnClickListener(v -> toggleStrobe());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Paired with the removals in onStop, so callbacks reach this fragment only while it is
		// started.
		ToolkitManager.getInstance().getAlarm().addListener(this);
		ToolkitManager.getInstance().getFlashLight().addListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		ToolkitManager.getInstance().getAlarm().removeListener(this);
		ToolkitManager.getInstance().getFlashLight().removeListener(this);
	}

	@Views.OnClick
	public void onImsafeContainerClick(ViewGroup container)
	{
		Intent intent = new Intent(this.getActivity(), ImSafeActivity.class);
		AnalyticsHelper.sendAction("toolkit", "I'm safe");
		startActivity(intent);
	}

	@Override
	public void onAlarmStateChanged(boolean playing)
	{
		alarmToggle.setChecked(playing);
	}

	@Override
	public void onFlashlightStateChanged(boolean strobe, boolean flash)
	{
		strobeToggle.setChecked(strobe);
		// The flashlight toggle is checked only for a steady light, so the two toggles are never
		// both checked. For example, strobe=true with flash=true checks only the strobe toggle.
		flashlightToggle.setChecked(!strobe && flash);
	}

	private void displayFlashlightAlert()
	{
		// A press on a CompoundButton flips its checked state before the click listener runs, so
		// both toggles are reset to unchecked before the error dialog appears.
		onFlashlightStateChanged(false, false);
		new AlertDialog.Builder(ToolkitFragment.this.getActivity())
				.setTitle(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_TITLE"))
				.setMessage(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_DESCRIPTION"))
				.setPositiveButton(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_CONFIRM"), null)
				.show();
	}

	private void toggleAlarm()
	{
		ToolkitManager.getInstance().getAlarm().togglePlay();
		// The state is read after toggling, so the event names the new state.
		if (ToolkitManager.getInstance().getAlarm().isPlaying())
		{
			AnalyticsHelper.sendAction("toolkit", "Alarm On");
		}
		else
		{
			AnalyticsHelper.sendAction("toolkit", "Alarm Off");
		}
	}

	private void toggleFlashlight()
	{
		if (!ToolkitManager.getInstance().getFlashLight().isAvailable())
		{
			displayFlashlightAlert();
			return;
		}

		// The strobe is turned off before the flash is toggled, and isOn afterwards decides which
		// event is sent.
		ToolkitManager.getInstance().getFlashLight().turnOffStrobe();
		ToolkitManager.getInstance().getFlashLight().toggleFlash();

		if (ToolkitManager.getInstance().getFlashLight().isOn())
		{
			AnalyticsHelper.sendAction("toolkit", "Flashlight On");
		}
		else
		{
			AnalyticsHelper.sendAction("toolkit", "Flashlight Off");
		}
	}

	private void toggleStrobe()
	{
		if (!ToolkitManager.getInstance().getFlashLight().isAvailable())
		{
			displayFlashlightAlert();
			return;
		}

		ToolkitManager.getInstance().getFlashLight().toggleStrobe();
		if (ToolkitManager.getInstance().getFlashLight().isStrobeOn())
		{
			AnalyticsHelper.sendAction("toolkit", "Strobe On");
		}
		else
		{
			AnalyticsHelper.sendAction("toolkit", "Strobe Off");
		}
	}

	@Views.OnClick
	public void onWhereamiContainerClick(View view)
	{
		startActivity(new Intent(getActivity(), WhereAmIActivity.class));
	}

	@Views.OnClick
	public void onFlashlightContainerClick(ViewGroup container)
	{
		toggleFlashlight();
	}

	@Views.OnClick
	public void onStrobeContainerClick(ViewGroup container)
	{
		toggleStrobe();
	}

	@Views.OnClick
	public void onAlarmContainerClick(ViewGroup container)
	{
		toggleAlarm();
	}

	@Views.OnClick
	public void onFirstAidContainerClick(ViewGroup container)
	{
		AnalyticsHelper.sendAction("toolkit", "Related First Aid");

		PackageManager packageManager = getContext().getPackageManager();

		// launched stays false if the component does not resolve or if starting it throws. The
		// exception thrown after a failed resolve reuses the same fallback path.
		boolean launched = false;
		try
		{
			String packageName = "com.garmerex.rca";

			Intent intent = new Intent();
			String activityName = packageName + ".activity.BootActivity";

			intent.setComponent(new ComponentName(packageName, activityName));

			// resolveActivity returns null when no installed activity matches the explicit
			// component.
			if (intent.resolveActivity(packageManager) == null)
			{
				throw new Exception();
			}

			getContext().startActivity(intent);
			launched = true;
		}
		catch (Exception ignored)
		{
		}

		/**
		 * RCA is not installed on the device, send them to the store.
		 */
		if (!launched)
		{
			try
			{
				// Opens the store's details page for the same package; if nothing can handle that
				// URI, the catch shows a toast.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + "com.garmerex.rca"));
				getContext().startActivity(intent);
			}
			catch (Exception ignored)
			{
				Toast.makeText(getContext(), "Could not launch application", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Take the user to the Make a Plan tool.
	 */
	@Views.OnClick
	public void onMakePlanContainerClick(ViewGroup container)
	{
		AnalyticsHelper.sendAction("makeAPlan", "Accessing");
		startActivity(new Intent(this.getActivity(), MakePlanActivity.class));
	}
}
