/*
 * Loops the raw resource named alert through one MediaPlayer, which exists only while sounding, so
 * its presence is the playing state. togglePlay either stops and releases it or creates and starts
 * it, then tells each listener the new state. The listener list is copied first, so a listener can
 * remove itself during the callback.
 */
package com.garmerex.util.disastertoolkit;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the app's alert sound (raw/alert) in a loop
 */
public class Alarm
{
	public interface Listener
	{
		void onAlarmStateChanged(boolean playing);
	}

	private final Context context;
	private final List<Listener> listeners = new ArrayList<>();
	private MediaPlayer player;

	Alarm(Context context)
	{
		this.context = context;
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public boolean isPlaying()
	{
		return player != null;
	}

	public void togglePlay()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		else
		{
			player = MediaPlayer.create(context, context.getResources().getIdentifier("alert", "raw", context.getPackageName()));
			// MediaPlayer.create returns null when it cannot make a player. The alarm then stays
			// off, and listeners are told false.
			if (player != null)
			{
				player.setLooping(true);
				player.start();
			}
		}

		for (Listener listener : new ArrayList<>(listeners))
		{
			listener.onAlarmStateChanged(isPlaying());
		}
	}
}
