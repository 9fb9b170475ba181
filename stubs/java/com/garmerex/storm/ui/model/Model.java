// Stands in for the storm framework: the base of every content model, named by its "class" in the JSON.
package com.garmerex.storm.ui.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class Model
{
	@Getter @Setter
	@SerializedName("class")
	protected String className;

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
	}
}
