/*
 * Indeterminate progress dialog whose show and dismiss overloads track a lock flag. show(Activity)
 * sets the flag. dismiss(Context) and dismiss(Activity) clear it before dismissing. A direct
 * dismiss() while the flag is set logs a warning.
 */
package com.garmerex.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.garmerex.storm.util.lib.debug.Debug;

/**
 * Indeterminate {@link ProgressDialog} that is not cancelled by touches outside of it
 * and tracks whether a lock is held whilst a certain task is running.
 */
public class UnRotatableProgressDialog extends ProgressDialog
{
    /**
     * True only between show(Activity) and a later dismiss(Context) or dismiss(Activity).
     * show(Context) with a non-activity context leaves it false.
     */
    private boolean isLocked = false;

    public UnRotatableProgressDialog(Context context)
    {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }

    public void show(Context context)
    {
        if(context instanceof Activity)
            show((Activity) context);
        else
            show();
    }

    public void show(Activity hostActivity)
    {
        show();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            hostActivity.getWindowManager().getDefaultDisplay().getRotation();
        }

        isLocked = true;
    }

    public void dismiss(Context context)
    {
        if(context instanceof Activity)
            dismiss((Activity) context);
        else
        {
            isLocked = false;
            dismiss();
        }
    }

    public void dismiss(Activity hostActivity)
    {
        try
        {
            isLocked = false;
            // An exception from dismiss, for example when the host window is already gone, is
            // logged together with the activity instead of being thrown. isLocked is already
            // cleared at that point.
            dismiss();
        }
        catch(Exception e)
        {
            Debug.out(hostActivity);
            Debug.out("hostActivity has probably been disposed of if you're reading this");
        }
    }


    @Override
    public void dismiss()
    {
        // This branch runs only when dismiss() is called directly after show(Activity), without
        // going through either overload.
        if(isLocked)
            Debug.out("Dismiss called whilst orientation is still locked!!");

        super.dismiss();
    }
}
