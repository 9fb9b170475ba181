/*
 * Lets the user search for a UK place by typing into a custom action bar field, then pick one
 * result and confirm it. Each edit goes through scheduleSearch, which clears the results and, for
 * terms over two characters, posts the shared timeRunnable 500 ms later. The runnable calls
 * searchTerm, which starts a geocoding task whose callbacks fill LocationResultsAdapter and then
 * call updateUiVisibility. Picking a result calls transitionToAcceptDialog, and the accept button
 * hands the chosen address to OnSearchEventListener. lastSearchTerm, searchClient and
 * showingAcceptDialog are the shared state, and the synchronized methods and the task callbacks
 * all lock the fragment itself.
 */
package com.garmerex.hzd.location.fragment;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.controller.adapter.LocationResultsAdapter;
import com.garmerex.controller.adapter.OnItemClickListener;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.ArrayList;
import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Fragment displaying search results
 */
@Views.Injectable
public class SearchLocationFragment extends Fragment implements OnItemClickListener
{
    private static final String RESPONSE_KEY = "fips_code";


    /**
     * Card showing the chosen address and its accept button; it is visible only while
     * showingAcceptDialog is true, as set in updateUiVisibility and transitionToAcceptDialog.
     */
    @Views.InjectView(R.id.top_search)
    private View locationCard;

    @Views.InjectView(R.id.accept)
    private TextView accept;

    @Views.InjectView(R.id.no_results)
    private View noResultsView;

    @Views.InjectView(R.id.no_results_text)
    private TextView noResultsTextView;

    @Views.InjectView(R.id.try_again)
    private TextView tryAgain;

    @Views.InjectView(R.id.results_list)
    private RecyclerView resultsListView;

    @Views.InjectView(R.id.location_name)
    private TextView locationNameView;

    @Views.InjectView(R.id.location_address)
    private TextView locationAddressView;

    @Views.InjectView(R.id.search_container)
    private View searchContainer;


    /**
     * Search icon in the action bar; it is INVISIBLE while a search runs, and the action button's
     * click handler checks that before clearing anything.
     */
    private ImageView search;

    private View actionView;

    /**
     * Progress indicator that takes the search icon's place while updateUiVisibility(true) is in
     * effect.
     */
    private View searchProgress;


    /**
     * The geocoding task in flight, if any; it is cancelled whenever a new term is scheduled or
     * searched, and when the fragment is destroyed.
     */
    private GeocodingTask searchClient;

    /** Adapter for the live results */
    private LocationResultsAdapter resultsAdapter;

    /** The last search term searched */
    private volatile String lastSearchTerm = "";

    /** The view for the search input */
    private TextView searchInput;

    private volatile long timeKeeper = System.currentTimeMillis();

    /** Time handler to make sure the user has stopped typing for a while */
    private Handler timeHandler = new Handler();

    /** The runnable that actually initiates the search */
    private PropertyRunnable timeRunnable = new PropertyRunnable()
    {
        @Override
        public void run()
        {
            // The handler was created along with the fragment, so this normally runs on the main
            // thread; otherwise the runnable reposts itself to the UI thread, because searchTerm
            // touches views.
            if(Thread.currentThread() == Looper.getMainLooper().getThread())
            {
                searchTerm(searchTerm);
            }
            else
            {
                getActivity().runOnUiThread(this);
            }
        }
    };

    /** The on search event listener */
    private OnSearchEventListener onSearchEventListener;

    /** If the accept dialog is showing */
    private boolean showingAcceptDialog;

    /** Cached address */
    private Address selectedAddress;

    /**
     * Set by the last search that got an answer: true after onFailure, false after onSuccess; it
     * picks the no-network or no-results text.
     */
    private boolean isBadNetworkConnection;

    private boolean isClickable;


    /**
     * The listener may stay null; every call made to it is guarded.
     */
    public void setOnSearchEventListener(OnSearchEventListener onSearchEventListener)
    {
        this.onSearchEventListener = onSearchEventListener;
    }

    public void setSelectedAddress(Address selectedAddress)
    {
        this.selectedAddress = selectedAddress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the view
        View contentView = inflater.inflate(R.layout.search_results_list_view, container, false);
        // Inject the view
        Views.inject(this, contentView);

        // Localise the content view
        LocalisationHelper.localise(contentView);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null)
        {
            lastSearchTerm = savedInstanceState.getString("term");
        }

        // Get the actionbar
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // Inflate the actionbar view
        View customActionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.search_actionbar, null);
        LocalisationHelper.localise(customActionBarView);

        // Add listeners to the actionbar components
        searchInput = (TextView)customActionBarView.findViewById(R.id.search_input);
        search = (ImageView)customActionBarView.findViewById(R.id.search);
        actionView = customActionBarView.findViewById(R.id.action);
        searchProgress = customActionBarView.findViewById(R.id.search_progress);


        // The adapter must exist before any search can be scheduled, because scheduleSearch and
        // updateUiVisibility both read it.
        resultsAdapter = new LocationResultsAdapter();
        resultsAdapter.setOnItemClickListener(this);

        resultsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsListView.setAdapter(resultsAdapter);

        actionView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The search icon is INVISIBLE during a search, so a tap on the action button only
                // clears the field when no search is in progress.
                if(search.getVisibility() == View.VISIBLE)
                {
                    // Clear the search
                    resetSearch();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Every keystroke reschedules the search; trimming means " Lon " and "Lon" search
                // the same text.
                scheduleSearch(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });
        // Long press and the selection action mode are both turned off; onCreateActionMode
        // returning false keeps the copy and paste menu from opening.
        searchInput.setLongClickable(false);
        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Unlike the text watcher, this passes the raw text, so the length check
                    // counts any spaces; only the runnable's term is trimmed.
                    scheduleSearch(((EditText)v).getText().toString());
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayShowCustomEnabled(true);


        tryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                // Clearing the field fires the text watcher, which cancels any search and empties
                // the results.
                resetSearch();
            }
        });

        // Starts in idle mode; with an empty term the no-results view stays hidden.
        updateUiVisibility(false);

        // A recreated screen (e.g. after rotation) has a new, empty input and result list, so
        // the saved term is searched again.
        if(savedInstanceState != null)
        {
            // The text watcher is already attached at this point, so this setText is what
            // schedules the repeat search.
            searchInput.setText(lastSearchTerm);
        }
    }

    @Override
    public void onDestroy()
    {
        // A search still waiting to fire or to be answered would reach a fragment with no
        // activity, so both are dropped with the screen.
        timeHandler.removeCallbacks(timeRunnable);
        if(searchClient != null)
        {
            searchClient.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("show_results", resultsListView.getVisibility() == View.VISIBLE);
        // Restored in onActivityCreated, where the term is searched again.
        outState.putString("term", lastSearchTerm);

        super.onSaveInstanceState(outState);
    }

    /**
     * Update UI visibility, based around search text
     *
     * @param isSearching If the UI is in 'searching' mode
     */
    private void updateUiVisibility(boolean isSearching)
    {
        if(isSearching)
        {
            // In searching mode the icon goes INVISIBLE rather than GONE, keeping its space so the
            // progress indicator swaps in at the same spot.
            searchContainer.setVisibility(View.GONE);
            search.setVisibility(View.INVISIBLE);
            searchProgress.setVisibility(View.VISIBLE);
        }
        else
        {
            searchContainer.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);

            // Every idle update notifies the listener again, so onLiveResultsBegan or
            // onLiveResultsEnded can arrive repeatedly for the same state.
            if(resultsAdapter.getItemCount() > 0)
            {
                if(this.onSearchEventListener != null)
                {
                    this.onSearchEventListener.onLiveResultsBegan();
                }

                resultsListView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
            }
            else
            {
                if(this.onSearchEventListener != null)
                {
                    this.onSearchEventListener.onLiveResultsEnded();
                }

                resultsListView.setVisibility(View.GONE);
                // The no-results view needs a term longer than two characters, the same threshold
                // scheduleSearch uses; for "Lo" it stays hidden because no search ran.
                noResultsView.setVisibility(lastSearchTerm.length() > 2 ? View.VISIBLE : View.GONE);


                // The card looked up in the host activity is hidden only when a real search has
                // come back empty.
                if(lastSearchTerm.length() > 2
                        && getActivity().findViewById(R.id.correct_card_container) != null)
                {
                    getActivity().findViewById(R.id.correct_card_container).setVisibility(View.GONE);
                }

                if(isBadNetworkConnection)
                {
                    noResultsTextView.setText(LocalisationHelper.localise("_SETUP_LOCATION_NO_NETWORK"));
                }
                else
                {
                    // For example, with lastSearchTerm "Lon" this gives the localised no-results
                    // text followed by 'Lon' in quotes.
                    noResultsTextView.setText(
                            String.format(
                                    "%s '%s'",
                                    LocalisationHelper.localise("_SETUP_LOCATION_NO_RESULTS"),
                                    lastSearchTerm
                            )
                    );
                }
            }

            // Card visibility follows showingAcceptDialog, which scheduleSearch and
            // transitionToSearchDialog clear before calling here.
            this.locationCard.setVisibility(this.showingAcceptDialog ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Schedule a search, where we'll wait until the user has stopped typing for a bit, then search
     *
     * @param searchTerm Term to search
     */
    private synchronized void scheduleSearch(String searchTerm)
    {
        // A new term closes the accept card and drops old results first, so nothing from the
        // previous search stays on screen.
        showingAcceptDialog = false;
        lastSearchTerm = searchTerm;
        resultsAdapter.clear();

        // Clear any event
        if(this.searchClient != null)
        {
            this.searchClient.cancel(true);
        }
        // timeRunnable is one shared instance, so removing it cancels the search still pending
        // from the previous keystroke; this is the debounce.
        timeHandler.removeCallbacks(timeRunnable);

        // Example: typing "L", "o", "n" quickly, the first two calls end here in idle mode; the
        // third shows progress and searches "Lon" 500 ms after the last key, unless another key
        // arrives first.
        if(searchTerm.length() > 2)
        {
            updateUiVisibility(true);
            // Re-apply change
            timeRunnable.searchTerm = searchTerm.trim();
            // The term is stored on the runnable just before posting, and run reads it when the
            // delay ends.
            timeHandler.postDelayed(timeRunnable, 500);
        }
        else
        {
            updateUiVisibility(false);
        }
    }

    /**
     * Actually perform the search
     *
     * @param term Term to search
     */
    private synchronized void searchTerm(final String term)
    {
        // Clear any event
        if(searchClient != null)
        {
            searchClient.cancel(true);
        }

        lastSearchTerm = term;

        updateUiVisibility(true);

        // " UK" is appended to the query and at most 10 addresses are requested; for example
        // "Leeds" is geocoded as "Leeds UK".
        searchClient = Bearing.with(getActivity()).geocode(this.lastSearchTerm + " UK").results(10).listen(new GeocodingTask.Listener()
        {
            @Override
            public void onSuccess(List<Address> addresses)
            {
                // This is the same lock the synchronized methods take, so the check and the
                // adapter update can't interleave with a new term being set.
                synchronized (SearchLocationFragment.this)
                {
                    // The response is applied only if its task wasn't cancelled and lastSearchTerm
                    // is still the same String object this search stored; any later scheduleSearch
                    // or searchTerm replaces it, and the reply is dropped.
                    if(!searchClient.isCancelled() && term == lastSearchTerm)
                    {
                        isBadNetworkConnection = false;

                        ArrayList<Address> clean = new ArrayList<>();
                        if(addresses != null)
                        {
                            for(Address address : addresses)
                            {
                                // Only addresses whose country code contains "GB" are kept; null
                                // entries, null codes and other countries are dropped, so a reply
                                // with none left shows the no-results view.
                                if (address != null && address.getCountryCode() != null && address.getCountryCode().contains("GB"))
                                {
                                    clean.add(address);
                                }
                            }
                        }

                        resultsAdapter.setItems(clean);
                        updateUiVisibility(false);
                        resultsAdapter.notifyDataSetChanged();

                        // Clicks on results are ignored until the first search response has
                        // arrived. Nothing sets this flag back to false.
                        isClickable = true;
                    }
                }
            }

            @Override
            public void onFailure()
            {
                synchronized (SearchLocationFragment.this)
                {
                    if(!searchClient.isCancelled() && term == lastSearchTerm)
                    {
                        // An empty list together with this flag makes updateUiVisibility show the
                        // no-network text instead of no-results.
                        isBadNetworkConnection = true;

                        resultsAdapter.clear();
                        updateUiVisibility(false);
                        resultsAdapter.notifyDataSetChanged();

                        isClickable = true;
                    }
                }
            }
        }).start();
    }

    @Override
    public void onItemClicked(int position, Object object)
    {
        // Position indexes the adapter's current items, and the selected address is cached before
        // the listener and the accept card see it.
        if(onSearchEventListener != null && isClickable)
        {
            selectedAddress = resultsAdapter.getItem(position);

            onSearchEventListener.onSearchItemClick(selectedAddress);
            transitionToAcceptDialog(selectedAddress);
        }
    }

    /**
     * Reset the search
     */
    private void resetSearch()
    {
        // Empty text goes through the text watcher to scheduleSearch, which empties the results
        // and returns to idle mode; the cast that follows requires the host to be a
        // SearchLocationActivity.
        searchInput.setText("");

        ((SearchLocationActivity)getActivity()).resetZoom(true, true);
    }

    /**
     * Handle the back-key press
     *
     * @return Boolean indicating if the event was consumed
     */
    public boolean handleBackPress()
    {
        // Back first closes the accept card, then clears any results on screen; returning false
        // lets the host handle back normally.
        if(showingAcceptDialog)
        {
            transitionToSearchDialog();
            return true;
        }
        else if(resultsAdapter.getItemCount() > 0)
        {
            resetSearch();
            return true;
        }

        return false;
    }

    /**
     * Transition to the accept dialog
     *
     * @param address Address
     */
    public void transitionToAcceptDialog(final Address address)
    {
        // The list and no-results view are hidden directly, without updateUiVisibility, so the
        // adapter keeps its items and transitionToSearchDialog can show them again.
        resultsListView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        locationCard.setVisibility(View.VISIBLE);


        MonitoredLocationHelper.handleAddressTextViews(locationNameView, locationAddressView, address);
        if(this.onSearchEventListener != null)
        {
            onSearchEventListener.onLiveResultsEnded();
        }
        searchContainer.setClickable(true);
        accept.setClickable(true);
        // The listener captures this address, so each transition replaces the accept action with
        // the newest address.
        accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(onSearchEventListener != null)
                {
                    onSearchEventListener.onAddressAccepted(address);
                }
            }
        });
        // Set last; updateUiVisibility and handleBackPress read this flag to decide whether the
        // card is open.
        showingAcceptDialog = true;
    }

    /**
     * Transition to the search dialog
     */
    public void transitionToSearchDialog()
    {
        showingAcceptDialog = false;
        // The adapter is untouched, so the earlier results list reappears if it still has items.
        updateUiVisibility(false);
    }


    /**
     * Lets the single posted runnable carry its term; scheduleSearch writes the field just before
     * posting.
     */
    private abstract class PropertyRunnable implements Runnable
    {
        public String searchTerm;
    }


    /**
     * Interface for search event listener
     */
    public interface OnSearchEventListener
    {
        /**
         * onLiveResultsBegan comes from idle updates that have results; onLiveResultsEnded comes
         * from idle updates with an empty list and from opening the accept card.
         */
        public void onLiveResultsBegan();
        public void onLiveResultsEnded();

        public void onSearchItemClick(Address address);

        public void onAddressAccepted(Address address);
    }
}
