package com.garmerex.delegate;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Delegate that attaches to a view that is scrollable, and will listen to any scrolls
 */
public class ActionBarScrollDelegate {

    /**
     * Creates an ActionBarScrollDelegate, which will show/hide the ActionBar depending on scroll.
     *
     * @param listView List view to listen to
     * @param activity This is the activity which controls the ActionBar
     * @return The Delegate that is initialised and attached to the view/ActionBar
     */
    public static ActionBarScrollDelegate attach(RecyclerView listView, AppCompatActivity activity){
        return new ActionBarScrollDelegate(listView, activity);
    }

    private ActionBarScrollDelegate(RecyclerView listView, final AppCompatActivity activity){
        // setOnScrollListener holds a single listener and replaces any that was set earlier.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getSupportActionBar() returns null when the activity has no action bar.
                if(activity.getSupportActionBar() != null) {
                    // dy is the change for this event, not the total offset. Hiding needs one step
                    // larger than the bar plus 20 px (56 px bar: dy ≥ 76). Showing needs an upward
                    // step of 15 px. Smaller steps in between change nothing.
                    if (dy >= activity.getSupportActionBar().getHeight() + 20 && activity.getSupportActionBar().isShowing()) {
                        activity.getSupportActionBar().hide();
                    } else if (dy <= -15 && !activity.getSupportActionBar().isShowing()) {
                        activity.getSupportActionBar().show();
                    }
                }
            }
        });
    }
}
