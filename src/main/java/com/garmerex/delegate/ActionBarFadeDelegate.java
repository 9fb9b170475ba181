package com.garmerex.delegate;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.hzd.R;
import com.garmerex.view.ScrollableView;

/**
 * Delegate that attaches to a view that is scrollable via a scrollListener. This will listen
 * for the scroll of the view and fade the ActionBar in and out over it.
 */
public class ActionBarFadeDelegate {

    private ScrollableView view;
    private AppCompatActivity activity;

    /**
     * Creates an ActionBarFadeDelegate, attaching it to the given view. The ActionBar will
     * then synchronise with the scroll events of the view allowing to fade it in and out. Once
     * attached, the fade will occur.
     *
     * @param view The view this will attach to and listen to scroll events for
     * @param activity The activity for the ActionBar we will be controlling
     * @return The Delegate that is initialised and attached to the view/ActionBar
     */
    public static ActionBarFadeDelegate attach(ScrollableView view, AppCompatActivity activity){
        return new ActionBarFadeDelegate(view, activity);
    }

    private ActionBarFadeDelegate(ScrollableView view, final AppCompatActivity activity){
        int primaryColour = 0xFFDC241F;
        abDrawable = new ColorDrawable(primaryColour);
        // Start fully transparent so the bar is invisible until the view scrolls.
        abDrawable.setAlpha(0);
        activity.getSupportActionBar().setBackgroundDrawable(abDrawable);

        view.addScrollListener(new ScrollableView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                // Offsets under 3 px count as 0. With fadeThreshold 255, t = 51 gives 0.2 and
                // alpha 51, and any t of 255 or more is clamped to alpha 255.
                float tScalar = (float)((t < 3)?0:t) / fadeThreshold;
                float scaledAlpha = (255f * tScalar);
                abDrawable.setAlpha(Math.min(255, (int)scaledAlpha));
                // Because alpha is 255 * t / 255, any t of 3 or more gives at least 3, so the bar
                // gains elevation as soon as it starts to show.
                if(scaledAlpha >= 0.9f) {
                    activity.getSupportActionBar().setElevation(4);
                } else {
                    activity.getSupportActionBar().setElevation(0);
                }
                // Change the background of the statusbar, only works on lollipop and above
                Window window = activity.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // set, then clear the FLAG_TRANSLUCENT_STATUS flag:
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getAttributes().flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // finally change the color
                    int color = activity.getResources().getColor(R.color.primary_dark);
                    int red = Color.red(color);
                    int blue = Color.blue(color);
                    int green = Color.green(color);
                    // Uses the primary_dark RGB with the same alpha as the bar, so the status bar
                    // fades with it.
                    window.setStatusBarColor(Color.argb(Math.min(255, (int)scaledAlpha), red, green, blue));
                }
            }
        });
    }

    /**
     * Field initialisers run before the constructor body, so fadeThreshold is already 255 when the
     * listener first fires.
     */
    protected Drawable abDrawable;
    /**
     * Scroll offset in pixels at which the bar becomes fully opaque.
     */
    protected int fadeThreshold = 255;
}
