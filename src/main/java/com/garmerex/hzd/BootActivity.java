/*
 * Runs at launch to make sure a registered user exists before moving on to the main screens.
 * onCreate wires the retry and Wi-Fi buttons, then may run a developer login before
 * performContentChecks, which updates and migrates content and calls loadUser. loadUser either
 * goes straight to startNext or asks UserManager to create a user. In that case the flow continues
 * only when a UserSetEvent reaches onUserSet through the bus. startNext runs the one-time feed
 * migration, then opens MainActivity or the signup flow and finishes this activity.
 */
package com.garmerex.hzd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.LocationSettingFeed;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.hzd.signup.SignupStartActivity;
import com.garmerex.lib.event.UserSetEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.DeviceUtils;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Splash/home activity, this is used as the launcher activity and is to ensure that the user has
 * registered correctly and that external libraries are configured. It is also required for
 * update management
 */
public class BootActivity extends Activity {

    private Button retry;
    private ProgressBar progress;
    private Button settings;
    /**
     * Container holding the retry and Wi-Fi settings buttons. It is shown only when user creation
     * comes back without a usable user.
     */
    private View intenetAccessView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any loading starts so that onUserSet can receive the UserSetEvent that
        // follows createUser. It is unregistered in onDestroy.
        BusHelper.getInstance().register(this);
        setContentView(R.layout.boot_view);
        // Localise the boot activity
        LocalisationHelper.localise(this);

        progress = findViewById(R.id.progress);
        intenetAccessView = findViewById(R.id.internet_connectivity_container);
        retry = findViewById(R.id.retry);
        settings = findViewById(R.id.wifi_settings);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the whole user check, not just the failed request.
                loadUser();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // A developer login is only needed when developer mode is on and the stored token is no
        // longer valid. Otherwise content checks run at once.
        if(DeveloperHelper.isInDeveloperMode(this) && !DeveloperHelper.isDeveloperTokenValid(this)) {
            DeveloperHelper.login(this, new DeveloperHelper.SimpleCallback() {
                @Override
                public void callback(Context context) {
                    // The callback may arrive after the user has left this screen. The checks run
                    // only while the activity still exists and is not finishing.
                    if(context != null && !((Activity) context).isFinishing()){
                        performContentChecks();
                    }
                }
            });
        } else {
            performContentChecks();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.getInstance().unregister(this);
    }

    protected void performContentChecks(){
        ContentSettings.getInstance().getUpdateManager().checkForUpdatesToLocalContent();
        // When migrate reports true, the application objects are initialised again before the user
        // is loaded.
        if (ContentSettings.getInstance().getMigrationManager().migrate()) {
            // Content was migrated, init everything again
            ((MainApplication)getApplication()).initAll();
        }
        loadUser();
    }

    private void loadUser() {
        // Resets the screen to the loading state, which also hides the connectivity container
        // after a failed retry.
        progress.setVisibility(View.VISIBLE);
        intenetAccessView.setVisibility(View.GONE);
        if(AlertSettings.getInstance().getUserManager().getUser() == null){
            createAndCheckInitialAccount();
        } else {
            startNext();
        }
    }

    /**
     * Builds a new user holding one device described by model, app id and Android id. Nothing here
     * waits for a reply; the result is handled in onUserSet.
     */
    private void createAndCheckInitialAccount(){
        // Creates an initial user and tries to create it to check availabilty
        Device device = new Device();
        device.setName(Build.MODEL);
        device.setSystem(ContentSettings.getInstance().getAppId());
        String android_id = DeviceUtils.getAndroidId(this);
        device.setIdentifier(android_id);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The push token falls back to an empty string when no "$push_id" preference has been
        // stored yet.
        device.setToken(sharedPreferences.getString("$push_id",""));
        User user = new User();
        user.getDevices().add(device);
        UserManager.getInstance().createUser(user);
    }

    @Subscribe
    public void onUserSet(UserSetEvent event){
        progress.setVisibility(View.GONE);
        // A missing user or an empty id is treated as a failed request. The progress bar stays
        // hidden and the retry and settings controls appear instead.
        if(event.getUser() == null || TextUtils.isEmpty(event.getUser().getId())){
            intenetAccessView.setVisibility(View.VISIBLE);
        } else {
            UserManager.getInstance().setUser(event.getUser());
            UserManager.getInstance().save();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The user id is also written to default preferences under "user_id", separately from
            // UserManager.save.
            sharedPreferences.edit().putString("user_id", event.getUser().getId()).apply();
            // completed_startup is set only on an HTTP 200 response. With any other code the user
            // is still saved, but startNext then routes to signup.
            if(event.getConnectionInfo().responseCode == HttpURLConnection.HTTP_OK) {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("completed_startup", true)
                        .apply();
            }
            startNext();
        }
    }

    private void startNext(){
        if(doMigrationChecks()){
            Intent next = new Intent(this, MainActivity.class);
            // MainActivity is opened only when startup was completed and the stored user has a
            // non-empty id. Any missing piece sends the user to SignupStartActivity.
            if( !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("completed_startup", false)
             || UserManager.getInstance().getUser() == null
             || TextUtils.isEmpty(UserManager.getInstance().getUser().getId())
                    ){
                next = new Intent(this, SignupStartActivity.class);
            }
            startActivity(next);
            // Finishing removes the boot screen from the back stack, so Back from the next screen
            // does not return here.
            finish();
        }
    }

    /**
     * Returns true in every branch shown, so startNext always continues after these checks.
     */
    private boolean doMigrationChecks(){
        boolean proceed = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A device without completed_startup gets the migration_1.3.1 flag at once. Because of
        // that, the feed migration never runs for fresh installs, only for existing users who lack
        // the flag.
        if(!preferences.getBoolean("completed_startup", false)){
            // We have just installed this instalation or something is wrong.
            preferences.edit().putBoolean("migration_1.3.1", true).apply();
        } else if( !preferences.contains("migration_1.3.1")
                && UserManager.getInstance().getUser() != null
                && !TextUtils.isEmpty(UserManager.getInstance().getUser().getId())) {
            performMigration();
        }
        return proceed;
    }

    private void performMigration(){
        // Walks every location setting of the stored user and skips null entries at both levels.
        for(MonitoredLocation location : AlertSettings.getInstance().getUserManager().getUser().getLocations()){
            if(location == null){
                continue;
            }
            for(MonitoredLocationSetting setting : location.getSettings()){
                if(setting == null){
                    continue;
                }
                 List<LocationSettingFeed> newFeed = MonitoredLocationHelper.createDefaultFeedsForEvent(setting.getEvent());
                 // Default feeds for the setting's event are added only when the setting has no
                 // feeds. A setting with even one existing feed keeps its own list unchanged.
                 if(setting.getFeeds().size() == 0){
                     // Only add if there are no feeds, we dont want to mess up our users
                     setting.getFeeds().addAll(newFeed);
                 }
            }
        }
        UserManager.getInstance().save();
        UserManager.getInstance().syncLocations();
        // Setting the flag last means a failure before this point leaves the flag unset, so the
        // migration runs again on the next launch.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("migration_1.3.1", true).apply();
    }
}
