// Stand-in for Universal Image Loader's FailReason: why an image did not load (null cause: nothing found).
package com.nostra13.universalimageloader.core.assist;

public class FailReason
{
	private final Throwable cause;

	public FailReason(Throwable cause)
	{
		this.cause = cause;
	}

	public Throwable getCause()
	{
		return cause;
	}
}
