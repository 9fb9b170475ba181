package com.garmerex.lib.manager;

import android.content.Context;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.lib.event.UserSetEvent;
import com.garmerex.lib.helper.BusHelper;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * Manager object for interacting with the user object
 */
public class UserManager extends com.garmerex.alerts.lib.manager.UserManager
{
    /**
     * File system path(s)
     */
    public static String USER_FILE;

    /**
     * Flag to indicate that the difference has been encountered
     */
    private boolean seenDifference = false;

    /**
     * Instantiate a new UserManager
     *
     * @param context Valid context instance
     */
    public UserManager(Context context) {
        super(context);

        // The path is static and reset by each construction, so the most recently constructed
        // manager sets it for all.
        USER_FILE = context.getFilesDir().getAbsoluteFile() + "/user";
    }

    /**
     * Get a singleton instance of the User Manager
     *
     * @return UserManager instance object
     */
    public static UserManager getInstance() {
        // The cast requires AlertSettings to have been given this subclass. Otherwise it throws
        // ClassCastException.
        return (UserManager)AlertSettings.getInstance().getUserManager();
    }

    /**
     * Initialise the manager by loading the saved user from file, if present.
     */
    public void initialise() {

        // Load existing user if it exists
        if (KryoManager.getInstance().fileExists(USER_FILE)) {
            // On a read failure the trace is printed and user keeps its previous value.
            try {
                user = KryoManager.getInstance().read(USER_FILE, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void save() {
        KryoManager.getInstance().write(USER_FILE, this.getUser());
    }

    public void createUser(User user) {
        // The user passed in is not stored here. Subscribers get the response content and
        // connection info through UserSetEvent.
        ApiManager.getInstance().createUser(user, new GsonResponseHandler<User>(this.getGson(), User.class) {
            @Override
            public void onFinish() {
                BusHelper.getInstance().post(new UserSetEvent(this.getContent(), this.getConnectionInfo()));
            }
        });
    }

    public void updateLocation(MonitoredLocation location) {
        // Only the first location with the same identifier is replaced. If none matches, nothing
        // is added, but the user is still saved, synced and the event posted.
        for (int i = 0, size = getUser().getLocations().size(); i < size; i++) {
            if (getUser().getLocations().get(i).getIdentifier().equals(location.getIdentifier())) {
                getUser().getLocations().set(i, location);
                break;
            }
        }
        save();
        syncLocations();
        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));
    }

}
