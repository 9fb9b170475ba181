package com.garmerex.lib.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper
{
	public static boolean hasPermission(Context context, String permission)
	{
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the permission; the answer comes to the fragment's onRequestPermissionsResult with the request code.
	 *
	 * @param rationale shown first when the user has turned the permission down before, or null
	 */
	@SuppressWarnings("deprecation")
	public static void doPermissionCheck(Fragment fragment, String permission, int requestCode, String rationale)
	{
		if (rationale != null && fragment.shouldShowRequestPermissionRationale(permission))
		{
			Toast.makeText(fragment.getActivity(), rationale, Toast.LENGTH_LONG).show();
		}

		fragment.requestPermissions(new String[]{permission}, requestCode);
	}
}
