/*
 * Drives the torch of the first camera that reports a flash. The steady light flips a flag and the
 * torch together. The strobe is a Runnable on the main-thread handler that flips the torch and
 * reposts itself every 100 ms until turnOffStrobe removes it. Each change notifies a copy of the
 * listener list with the strobe state and the steady state.
 */
package com.garmerex.util.disastertoolkit;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the camera's flash on as a torch, steady or as a strobe
 */
public class FlashLight
{
	public interface Listener
	{
		void onFlashlightStateChanged(boolean strobe, boolean flash);
	}

	private static final long STROBE_INTERVAL_MS = 100;

	private final CameraManager cameraManager;
	private final List<Listener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null when no camera reports FLASH_INFO_AVAILABLE as true, or when the camera list
	 * cannot be read, and isAvailable reports this.
	 */
	private String cameraId;
	private boolean on;
	private boolean strobeOn;
	private boolean strobeLit;

	private final Runnable strobe = new Runnable()
	{
		@Override public void run()
		{
			strobeLit = !strobeLit;
			setTorch(strobeLit);
			// Reposting itself keeps the loop going: 100 ms lit, then 100 ms dark, which gives
			// five flashes a second.
			handler.postDelayed(this, STROBE_INTERVAL_MS);
		}
	};

	FlashLight(Context context)
	{
		cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
		try
		{
			for (String id : cameraManager.getCameraIdList())
			{
				if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
				{
					cameraId = id;
					break;
				}
			}
		}
		catch (CameraAccessException e)
		{
			e.printStackTrace();
		}
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public boolean isAvailable()
	{
		return cameraId != null;
	}

	public boolean isOn()
	{
		return on;
	}

	public boolean isStrobeOn()
	{
		return strobeOn;
	}

	public void toggleFlash()
	{
		on = !on;
		setTorch(on);
		notifyListeners();
	}

	public void toggleStrobe()
	{
		if (strobeOn)
		{
			turnOffStrobe();
			return;
		}

		// Starting the strobe clears the steady flag, so listeners hear strobe on and flash off.
		// strobeLit starts false, so the first run lights the torch.
		on = false;
		strobeOn = true;
		strobeLit = false;
		// Posted rather than run directly, so every flip, the first included, happens on the main
		// looper.
		handler.post(strobe);
		notifyListeners();
	}

	public void turnOffStrobe()
	{
		if (!strobeOn)
		{
			return;
		}

		strobeOn = false;
		// Removing the pending run stops the loop. The torch is then forced off, because the
		// strobe may have stopped while lit.
		handler.removeCallbacks(strobe);
		setTorch(false);
		notifyListeners();
	}

	private void setTorch(boolean lit)
	{
		try
		{
			cameraManager.setTorchMode(cameraId, lit);
		}
		catch (CameraAccessException e)
		{
			e.printStackTrace();
		}
	}

	private void notifyListeners()
	{
		for (Listener listener : new ArrayList<>(listeners))
		{
			listener.onFlashlightStateChanged(strobeOn, on);
		}
	}
}
