// Stands in for the storm framework: which fragment shows a page, with its title and arguments.
package com.garmerex.storm.ui.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter @Setter
@AllArgsConstructor
public class FragmentIntent
{
	private Class<? extends Fragment> fragment;
	private String title;
	private Bundle arguments;

	public FragmentIntent(Class<? extends Fragment> fragment)
	{
		this.fragment = fragment;
	}
}
