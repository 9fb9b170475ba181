/*
 * Callbacks signalled when loading starts and when it finishes.
 */
package com.garmerex.lib.event;

public interface OnProgressChangedListener
{
	void onLoadingStarted();
	void onLoadingFinished();
}
