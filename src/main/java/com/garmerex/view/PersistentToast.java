package com.garmerex.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.hzd.R;

/**
 * A non-touchable overlay in an activity's decor, at its bottom centre, with a label and an optional
 * spinner. currentInstance holds the toast last shown, so dismissAll can remove it.
 */
public class PersistentToast {

    private Context context;
    private String label;
    private boolean showSpinner;
    private View view;

    static private PersistentToast currentInstance;

    /**
     * Only an Activity is accepted, because show and dismiss cast the context to Activity to reach
     * its window, application and UI thread.
     */
    public static PersistentToast makeToast(Context context, String label, boolean showProgress) {

        if(!(context instanceof Activity) && !(context instanceof AppCompatActivity)) {
            throw new IllegalArgumentException("Context must be an activity");
        } else {
            return new PersistentToast(context, label, showProgress);
        }

    }

    public PersistentToast(Context context, String label, boolean progressSpinner) {
        this.context = context;
        this.label = label;
        this.showSpinner = progressSpinner;
    }

    private View getDecorView() {
        if(context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        } else if(context instanceof AppCompatActivity) {
            return ((AppCompatActivity) context).getWindow().getDecorView();
        }

        return null;
    }

    /**
     * Callable from any thread. Off the main thread it reposts itself and returns at once, before
     * anything is shown.
     */
    public PersistentToast show() {

        // If we're not on the main thread throw this back onto the UI thread and run again
        if(Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return this;
        }

        View rootView = getDecorView();

        if(rootView != null) {
            // If a view with R.id.persistent_toast_decor_id is already in the decor, it is updated
            // in place instead of a second one being added.
            View existingToast = rootView.findViewById(R.id.persistent_toast_decor_id);
            if(existingToast == null) {
                try {
                    view = LayoutInflater.from(context).inflate(R.layout.persistent_toast_view, (ViewGroup) rootView, false);
                    TextView labelTextView = view.findViewById(R.id.label);

                    labelTextView.setText(label);

                    view.findViewById(R.id.progress).setVisibility(showSpinner ? View.VISIBLE : View.GONE);

                    // The toast is not clickable, so touches pass through to the activity underneath.
                    // It keeps the display on while it is shown, and goes with the activity's window.
                    view.setKeepScreenOn(true);
                    ((ViewGroup) rootView).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

                    currentInstance = this;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                view = rootView.findViewById(R.id.persistent_toast_decor_id);
                TextView labelTextView = view.findViewById(R.id.label);

                labelTextView.setText(label);
                view.findViewById(R.id.progress).setVisibility(showSpinner ? View.VISIBLE : View.GONE);

                view.invalidate();
                view.requestLayout();

                currentInstance = this;
            }
        }

        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // When the host is destroyed the toast is dismissed and the callback unregisters itself.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if(activity == context) {
                    dismiss();
                    ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });

        return this;
    }

    /**
     * Removes the most recently shown toast from any thread. Does nothing when no toast is
     * current.
     */
    public static void dismissAll() {

        if(currentInstance != null && currentInstance.context != null) {

            // If we're not on the main thread throw this back onto the UI thread and run again
            if(Looper.myLooper() != Looper.getMainLooper()) {
                final PersistentToast toast = currentInstance;
                ((Activity)toast.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.dismiss();
                    }
                });
            } else {
                currentInstance.dismiss();
            }

        }


    }

    /**
     * Removes this toast's view from the decor and clears it, and the static reference when this
     * toast is the current one. Exceptions are logged, not thrown.
     */
    public PersistentToast dismiss() {

        // If we're not on the main thread throw this back onto the UI thread and run again
        if(Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return this;
        }

        try {
            ((ViewGroup) getDecorView()).removeView(view);
            view = null;

            if(currentInstance == this) {
                currentInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }
}
