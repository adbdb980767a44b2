/*
 * Lets the user browse a list of downloadable calendars, filter it by text and by country, and
 * import one for a widget, then downloads the data of each stored calendar code. onCreate reads
 * the widget id, builds the adapter and wires the views; edits to the search box and the country
 * spinner both lead to applyFilter. Confirming a list item records its code and calls
 * startDownloads. The download callbacks move the shared counters downloadedCount and
 * downloadTotal, shown in a status line. Status and error views are changed through runOnUiThread
 * so the callbacks can reach them.
 */
package com.fendavel.justeuncalendrier.download;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppUtils;
import com.fendavel.common.ErrorEnum;
import com.fendavel.common.ui.MultiSpinner;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CalendarDownloadActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, DownloadTask.DownloadListener, MultiSpinner.SelectionListener {
    
    /**
     * Shared list adapter: refreshList fills it, applyFilter filters it, and onItemClick reads its
     * items back by position.
     */
    CalendarSearchAdapter searchAdapter;
    /**
     * Size of the stored code set at the last startDownloads call; zero also blocks the completion
     * toast.
     */
    private int downloadTotal;
    /**
     * Successful downloads since the last startDownloads, which resets it to 0; only
     * showDownloadProgress(true) increments it.
     */
    private int downloadedCount;
    /**
     * Widget being configured, taken from the launching intent; it stays INVALID_APPWIDGET_ID when
     * no id was passed and is handed to markDownloaded on import.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText searchInput;
    MultiSpinner countrySpinner;

    /**
     * Hides any shown error, asks for the calendar list to be loaded into the adapter (forced only
     * from the reload menu action), then attaches the adapter and this click listener to the list
     * view.
     */
    private void refreshList(boolean forceDownload) {
        showError(null);
        DownloadCalendarPreferences.downloadCalendarList(searchAdapter, this, forceDownload);
        ListView lv = findViewById(R.id.download_calendar_search_list);
        lv.setAdapter(searchAdapter);
        lv.setOnItemClickListener(this);
    }

    private void applyFilter() {
        List<String> countries = countrySpinner.getListSelectedItems();
        String joinnedCountries = "";
        if(countries != null ) {
            joinnedCountries = TextUtils.join(";", countries);
        }
        String search = searchInput.getText().toString();
        String searchTerms = search + "@@SEP@@" + joinnedCountries;
        searchAdapter.getFilter().filter(searchTerms);
    }

    /**
     * Starts with an empty country list, which hides the spinner, and an unforced list load, then
     * re-filters after every text change and on each spinner selection.
     */
    private void setupListeners() {
        populateCountries(null);
        refreshList(false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                applyFilter();
            }
        };
        searchInput.addTextChangedListener(textWatcher);
        countrySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }

    /**
     * Menu action: reloads the list of calendars itself, forcing a download.
     */
    private void reloadCalendars() {
        refreshList(true);
    }

    /**
     * Menu action: forces a new data download for every stored code, not only the one just
     * imported.
     */
    private void reloadCalendarsData() {
        startDownloads(true, null);
    }

    /**
     * Refreshes the progress text without counting a success.
     */
    @Override
    public void onFinished() {
        showDownloadProgress(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        setContentView(R.layout.preferences_download_calendar);
        searchAdapter = new CalendarSearchAdapter(this);
        searchInput = findViewById(R.id.download_calendar_search_input);
        countrySpinner = findViewById(R.id.download_calendar_country_multiselect);
        // Must run after the adapter and both views are assigned, since setupListeners uses all
        // three.
        setupListeners();
        getSupportActionBar().setTitle(R.string.download_calendar_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_calendar_activity_menu, menu);
        return true;
    }

    /**
     * Builds the dialog text from the label, adds the detail on a second line when it is
     * non-empty, and falls back to a no-title string when the result is empty; OK imports the
     * item, Cancel does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        final CalendarItem calendarItem = searchAdapter.getItem(position);
        if(calendarItem != null) {
            String description = calendarItem.getLabel();
            if(!TextUtils.isEmpty(calendarItem.getDetail())) {
                description += "\n" + calendarItem.getDetail();
            }
            if(TextUtils.isEmpty(description)) {
                description = getString(R.string.popin_evenement_sans_titre);
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.download_calendar_select_cal_dialog_title)
                    .setIcon(R.drawable.ic_file_download_black_24dp)
                    .setMessage(description)
                    .setPositiveButton(R.string.download_calendar_ask_bt_ok, (dialog, which) -> importCalendar(calendarItem))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // nothing to do
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.download_calendar_action_reload:
                reloadCalendars();
                return true;
            case R.id.download_calendar_action_reload_calendars_data:
                reloadCalendarsData();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The count is raised before posting, then the UI thread writes "label : done/total". The
     * toast appears only for a success that brings the count up to a non-zero total, e.g. 3/3
     * after the third onSuccess; calls with false, such as onFinished, never show it.
     */
    private void showDownloadProgress(boolean success) {
        if(success) this.downloadedCount += 1;
        runOnUiThread(() -> {
            TextView tv = findViewById(R.id.item_dc_etat_download);
            if(tv != null) {
                if( this.downloadedCount >= this.downloadTotal && success && this.downloadTotal != 0) {
                    Toast.makeText(this, R.string.download_calendar_download_data_completed, Toast.LENGTH_LONG).show();
                }
                tv.setText(getString(R.string.download_calendar_activity_etat_downloading) + " : " + this.downloadedCount + "/" + this.downloadTotal);
                tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Null hides the error view; any other value shows its message resolved with the application
     * context.
     */
    public void showError(final ErrorEnum errorEnum) {
        runOnUiThread(() -> {
            TextView tv = findViewById(R.id.item_dc_error);
            if(tv == null) return;

            if(errorEnum == null) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(errorEnum.getMessage(getApplicationContext()));
            }
        });
    }

    /**
     * Writes into the same view as the download progress, so the next progress update replaces
     * this text.
     */
    public void showStatus(String status) {
        runOnUiThread(() -> {
            TextView tv = findViewById(R.id.item_dc_etat_download);
            if(tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(status);
            }
        });
    }

    /**
     * Items without a code get a toast and nothing more. The download is forced and the event
     * tracked only when markDownloaded reports the code as new, so choosing an already recorded
     * code again starts nothing.
     */
    private void importCalendar(CalendarItem calendarItem) {
        final String calCode = calendarItem.getCode();
        if(TextUtils.isEmpty(calCode)) {
            Toast.makeText(this, "Invalid code...", Toast.LENGTH_LONG).show();
            return;
        }
        boolean newCode = DownloadCalendarPreferences.markDownloaded(this, calCode, appWidgetId);
        if(newCode) {
            startDownloads(false, calCode);
            AnalyticsTracker.getInstance().trackEvent("calendrier", "import", calCode);
        }
    }

    /**
     * Reads the stored code set with INVALID_APPWIDGET_ID rather than appWidgetId, resets both
     * counters and starts one downloader per code. A code is forced when all are requested or when
     * it equals calendarCode; with an empty set and network the line shows 0/0, and without
     * network a toast replaces any download.
     */
    public void startDownloads(boolean redownloadAllCalendars, String calendarCode) {
        Set<String> calendarCodes = CalendarUtils.getSettingsPreferences(this, AppWidgetManager.INVALID_APPWIDGET_ID).getStringSet("DOWNLOADED_CAL_CODES", new HashSet<>());
        this.downloadTotal = calendarCodes.size();
        this.downloadedCount = 0;
        final boolean networkAvailable = AppUtils.isNetworkAvailable(this);
        if(networkAvailable) {
            showDownloadProgress(false);
        }
        if( this.downloadTotal == 0 ) {
            return; // nothing to do
        }
        if(!networkAvailable) {
            runOnUiThread( () -> Toast.makeText(this, R.string.download_calendar_no_internet, Toast.LENGTH_LONG).show() );
            return;
        }
        for(String code : calendarCodes) {
            downloadCalendar(code, networkAvailable, redownloadAllCalendars || (calendarCode != null && calendarCode.equals(code)));
        }
    }

    /**
     * Each code gets its own CalendarDataDownloader that reports back to this activity; the false
     * flag and forceDownload are passed straight to downloadIfNeeded.
     */
    private void downloadCalendar(String calendarCode, boolean networkAvailable, boolean forceDownload) {
        CalendarDownloader downloader = new CalendarDataDownloader();
        downloader.setCalendarCode(calendarCode);
        downloader.setListener(this);
        downloader.downloadIfNeeded(this, false, forceDownload, networkAvailable);
    }

    /**
     * Logs the payload and counts one success toward the progress total.
     */
    @Override
    public void onSuccess(String code, String json) {
        Log.d("DOWNLOAD", code + " : data=" + json);
        showDownloadProgress(true);
    }

    /**
     * Failures are only logged and not counted, so after any failure the count stays below the
     * total and no completion toast appears.
     */
    @Override
    public void onError(String code, final ErrorEnum errorEnum) {
        Log.d("DOWNLOAD", "error downloading " + code + ", " + errorEnum.getMessage(this));
    }

    @Override
    public void onSelectionChanged(boolean[] selected) {
        // nothing to do
    }

    /**
     * Keeps only the given codes that HolidayUtils names, sorts them by name with a locale-aware
     * Collator and preselects the default locale's country. A null or empty set, or one with no
     * named code, leaves the lists empty and hides the spinner.
     */
    private void populateCountries(Set<String> countryCodes) {
        Map<String, String> allCountries = HolidayUtils.getCountryNames();
        if(allCountries == null) {
            return;
        }
        List<String> countryNames = new ArrayList<>();
        List<String> countryCodesList = new ArrayList<>();
        List<String> selectedCodes = new ArrayList<>();
        if(countryCodes != null) {
            for (String code : countryCodes) {
                String name = allCountries.get(code);
                if (!TextUtils.isEmpty(name)) {
                    countryCodesList.add(code);
                    countryNames.add(name);
                }
            }
            // Keyed by name, so codes sharing a name keep only the last; keySet and values come
            // out in the same sorted order, which keeps names and codes aligned by index.
            TreeMap<String,String> countryNameMap = new TreeMap<>(Collator.getInstance());
            for(int i=0; i<countryCodesList.size(); i++){
                countryNameMap.put(countryNames.get(i), countryCodesList.get(i) );
            }
            countryNames = new ArrayList<>(countryNameMap.keySet());
            countryCodesList = new ArrayList<>(countryNameMap.values());

            Locale locale = CalendarUtils.getDefaultLocale();
            if(locale != null && locale.getCountry() != null) {
                selectedCodes.add(locale.getCountry());
            }
        }

        MultiSpinner spinner = findViewById(R.id.download_calendar_country_multiselect);
        if(countryCodesList.size() == 0) {
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
        }
        spinner.setItems(countryNames, countryCodesList, selectedCodes, getString(R.string.download_calendar_country_no_selected), getString(R.string.download_calendar_country_all_selected), this);
    }

    /**
     * Collects the distinct country codes over all given calendars, skipping null country lists;
     * null input acts like an empty collection and hides the spinner.
     */
    public void populateCountriesFromItems(Collection<CalendarItem> calendars) {
        Set<String> countries = new HashSet<>();
        if(calendars != null) {
            for (CalendarItem cal : calendars) {
                if(cal.getCountries() != null) {
                    countries.addAll(cal.getCountries());
                }
            }
        }
        populateCountries(countries);
    }
}
