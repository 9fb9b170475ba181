/*
 * Hosts the app's pages under a toolbar and navigation drawer. onCreate restores the selected tab,
 * installs a drawer fragment that reports tab choices back here, and builds the tabbed page set
 * from the app vector to open the saved tab. onTabSelected swaps the fragment in the holder, sets
 * the title through a delayed path, and stores the tab index. onCreateOptionsMenu reads that index
 * to decide which menu to show. A new intent recreates the activity, and the saved tab index
 * carries across.
 */
package com.garmerex.hzd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmerex.hzd.fragment.NavigationDrawerFragment;
import com.garmerex.hzd.toolkit.ToolkitActivity;
import com.garmerex.lib.helper.MessagingHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;

/**
 * This activity will host most pages, content and fragments within this application.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.OnTabSelectedListener {

    /**
     * Bundle key under which selectedTab survives recreation, written in onSaveInstanceState and
     * read in onCreate.
     */
    private static final String EXTRA_SELECTED_TAB = "tab";

    private DrawerLayout drawer;
    private Toolbar toolbar;

    private NavigationDrawerFragment fragment;
    private Fragment currentFragment;
    /**
     * Index into the tabbed page list. It starts at 0 on a fresh launch.
     */
    private int selectedTab = 0;

    public int getSelectedTab(){
        return selectedTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECTED_TAB)){
            this.selectedTab = savedInstanceState.getInt(EXTRA_SELECTED_TAB);
        }
        // Ui setup
        drawer = findViewById(R.id.drawer_layout);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        showDrawerToggle();
        // The drawer fragment receives the launching intent's extras as its arguments. This way a
        // new intent, applied before recreate, reaches it.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) Fragment.instantiate(this, NavigationDrawerFragment.class.getName(), getIntent().getExtras());
        drawerFragment.setOnTabSelectedListener(this);

        // Replacing drops the drawer restored after recreation, which has no tab listener.
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation, drawerFragment).disallowAddToBackStack().commit();

        // Build the viewgroup and page
        String vector = UiSettings.getInstance().getApp().getVector();
        // With an empty vector no page set is built and no tab fragment is opened.
        if(!TextUtils.isEmpty(vector)){
            TabbedPageCollection tabbedPages = UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(vector));
            // The pages are turned into an array and indexed by selectedTab. The restored index
            // must therefore be smaller than the number of pages.
            if(tabbedPages != null){
                // Tap the default tab
                onTabSelected(selectedTab, (TabbedPageDescriptor)tabbedPages.getPages().toArray()[selectedTab]);
            }
        }

        // Get permissions for notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Notification permission is a runtime permission only from API 33. Earlier versions
            // skip the request.
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.POST_NOTIFICATIONS }, 1233);
            }
        }

        MessagingHelper.storeToken(this);
    }

    private void internalSetTitle(final String title){
        // Posted through the toolbar's handler with a 10 ms delay. It calls the superclass
        // setTitle directly because this class's own setTitle ignores every call.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.super.setTitle(title);
            }
        }, 10);
    }

    /**
     * Calls from fragments or the framework leave the title unchanged. Only internalSetTitle can
     * change it.
     */
    @Override
    public void setTitle(CharSequence s) {
        // Purposefully left blank
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();

        // Clearing first stops items from an earlier tab remaining when the menu is rebuilt. Only
        // tab index 1 gets menu_main; every other tab shows an empty menu.
        menu.clear();

        if(getSelectedTab() == 1){
            menuInflater.inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_toolkit){
            startActivity(new Intent(this, ToolkitActivity.class));
            return true;
        }
        // Items other than the toolkit entry return false without reaching the superclass handler.
        return false;
    }

    @Override
    public void onTabSelected(int selectedTab, TabbedPageDescriptor descriptor) {
        // This first invalidation still sees the old selectedTab. The later call, after the field
        // is updated, is what shows the menu for the new tab.
        supportInvalidateOptionsMenu();
        drawer.closeDrawers();
        FragmentIntent fragmentIntent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageDescriptor(descriptor);
        if(fragmentIntent != null){
            // Fragments are always given a Bundle, even an empty one, so they never receive null
            // arguments.
            if(fragmentIntent.getArguments() == null){
                fragmentIntent.setArguments(new Bundle());
            }
            Fragment fragmentItem = Fragment.instantiate(this, fragmentIntent.getFragment().getName(), fragmentIntent.getArguments());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_holder, fragmentItem);
            transaction.commit();
            internalSetTitle(UiSettings.getInstance().getTextProcessor().process(descriptor.getTabBarItem().getTitle()));
        }
        // The index is stored even when no fragment intent exists for the descriptor, leaving the
        // previous fragment on screen.
        this.selectedTab = selectedTab;
        // Invalidate to ensure we see the correct menu
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent rebuilds the whole activity, from the new intent. onSaveInstanceState
        // carries selectedTab across.
        setIntent(intent);
        // Calling setIntent before recreate makes the rebuilt activity, and its drawer fragment's
        // arguments, use the new intent.
        recreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_SELECTED_TAB, selectedTab);
    }

    public void showDrawerToggle(){
        // The same string serves as both the open and close description.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_play_desc, R.string.open_play_desc){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // While the drawer slides, the soft keyboard of any focused view is closed so it
                // does not sit over the drawer.
                if(getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }
            }
        };
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }
}
