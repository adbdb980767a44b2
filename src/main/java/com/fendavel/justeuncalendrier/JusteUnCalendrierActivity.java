/*
 * Main calendar screen. onCreate resets settings, takes the shared CalendarState from the
 * application object, lays out the month grid and then shows months either in a vertically
 * scrolling RecyclerView or in a horizontal ViewPager, both opened at position 5000, the month
 * stored as current. Scroll and page listeners write the visible month and year back into
 * CalendarState and refresh the options menu. The screen also themes its action bar, starts
 * downloads and first-launch setup, and restarts itself after results from other screens or a
 * switch back to normal mode.
 */
package com.fendavel.justeuncalendrier;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppConstants;
import com.fendavel.common.AppUtils;
import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.common.database.InformationPersoDao;
import com.fendavel.justeuncalendrier.calendarview.MonthBitmapRenderer;
import com.fendavel.justeuncalendrier.calendarview.widget.pager.MonthAdapter;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.menu.ActionBarMenuHelper;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoRegistry;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.download.DownloadCalendarPreferences;
import com.fendavel.justeuncalendrier.launch.AppLaunchHelper;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.theme.ThemeColors;
import com.fendavel.justeuncalendrier.objet.CalendarState.ModeListener;

import app.foot.FootDataLoader;
import app.foot.FootDownloader;
import app.foot.startup.FootStartupDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class JusteUnCalendrierActivity extends Activity implements ModeListener{

	/**
	 * Set only in horizontal mode; vertical mode uses the RecyclerView's own adapter.
	 */
	private PagerAdapter pagerAdapter;

	private List<Object> items = new ArrayList<Object>();

	/**
	 * Reads the state from the application on every call; the cast needs the application class to
	 * be GlobalDataApplication.
	 */
	public CalendarState getAppState() {
		return ((GlobalDataApplication) getApplicationContext()).getCalendarState(null);
	}
	
	/**
	 * A missing state counts as not being in personal-event mode.
	 */
	public boolean isEvenementPersoMode() {
		CalendarState calendarState = ((GlobalDataApplication)this.getApplicationContext()).getCalendarState(null);
		return calendarState == null ? false : CalendrierModeEnum.EVENEMENT_PERSO.equals(calendarState.getDisplayMode());
	}

	/**
	 * A missing state counts as normal mode.
	 */
	public boolean isNormalMode() {
		CalendarState calendarState = ((GlobalDataApplication)this.getApplicationContext()).getCalendarState(null);
		return calendarState == null ? true : CalendrierModeEnum.NORMAL.equals(calendarState.getDisplayMode());
	}
	
	/**
	 * Clears the calendar data, then relaunches this activity with its own intent; posting the
	 * relaunch lets the current callback finish first.
	 */
	public void restart() {
		
		CalendarState calendarState = ((GlobalDataApplication)this.getApplicationContext()).getCalendarState(null);
		CalendarUtils.resetCalendarData(calendarState);

		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	Intent intent = getIntent();
		    	// Transitions are turned off both around finish and around startActivity, and by
		    	// the intent flag, so the restart shows no animation.
		    	overridePendingTransition(0, 0);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    	finish();
		    	overridePendingTransition(0, 0);
		    	startActivity(intent);		        
		    }
		}, 1);				
	}
	
	/**
	 * Reads the theme id from settings, falling back to the default theme, and colours the pager
	 * background, header, year text and menu buttons; any failure, such as a missing custom view
	 * or pager, is swallowed and leaves the old colours.
	 */
	public void applyActionBarTheme() {
		
		Context context = this.getApplicationContext();

		// theme
		ActionBar actionBar = this.getActionBar();
		try {
			SharedPreferences settingsPrefs = CalendarUtils.getSettingsPreferences(context, Context.MODE_PRIVATE); 
			int themeId = settingsPrefs.getInt("pref_theme_id", AppUtils.getDefaultTheme());
			ThemeColors theme = CalendarUtils.buildTheme(themeId, CalendarUtils.getDisplayPreferences(context, themeId));
			getAppState().getPageNavigator().setPagerBackground(theme.bgApp);

			actionBar.getCustomView().setBackgroundColor(theme.bgHeader);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			TextView actionBarTextView = (TextView) actionBar.getCustomView().findViewById(R.id.menu_year);
			actionBarTextView.setTextColor(theme.textHeader);
			ActionBarMenuHelper.applyButtonColor(actionBar.getCustomView(), theme.textHeader);
		} catch(Exception e) {}		
		
	}	

	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, 
			Intent data) { 

		// Request 123456 saves the type when the other screen reports a creation and always
		// restarts.
		if (123456 == requestCode) {

			// enregistre le type si c'est une création
			if (data != null) {
				int typeId = data.getIntExtra("ID_INFO_PERSO_TYPE", 0);
				boolean isCreation = data.getBooleanExtra("IS_CREATION", false);

				if (typeId != 0 && items != null) {
					PersoType persoType = getAppState().getCustomFilters().get(typeId);
					if (isCreation) {
						InformationPersoRegistry.saveFromActivity(this, persoType);
					}
				}
			}
			
			restart();
		}
		else if (15515 == requestCode) {
			// enregistre le type si c'est une création, sans recréer l'écran
			if (data != null) {
				int typeId = data.getIntExtra("ID_INFO_PERSO_TYPE", 0);
				boolean isCreation = data.getBooleanExtra("IS_CREATION", false);					
				if (typeId != 0 && items != null) {
					PersoType persoType = getAppState().getCustomFilters().get(typeId);
					if (isCreation) {
						InformationPersoRegistry.saveFromActivity(this, persoType);
						return;
					}
				}
			}
			
			restart();			
		}
		else {
			// Every other request code restarts the screen.
			restart();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// Settings are reset before any layout so the grid below uses current preferences.
		CalendarUtils.resetSettings(this, false);

		// Loaded first; vertical mode replaces it with the list layout further down.
		super.setContentView(R.layout.viewpager);

		final CalendarState appState = ((GlobalDataApplication)this.getApplicationContext()).getCalendarState(null);
		appState.setModeListener(this);

		int todayYear = 0;
		int todayMonth = 0;
		// The shown month read here is stored below as the current month too, so position 5000
		// becomes the month that was shown before this creation, for example after a restart.
		if (appState != null) {
			todayMonth = appState.getShownMonth();
			todayYear = appState.getShownYear();		
		}

		Resources res = this.getResources();

		// The holiday and moon cache is loaded only outside debug builds.
		if (!AppUtils.isDebug()) {
			HolidayMoonCache.getInstance(res);
		}

		// Computes the grid layout for the screen width before any month is drawn.
		CalendarUtils.applyCalendarLayout(getApplicationContext(), res.getDisplayMetrics().widthPixels, appState, 0);

		if (appState != null) {
			appState.setCurrentMonth(todayMonth);
			appState.setCurrentYear(todayYear);
			appState.setShownMonth(todayMonth);
			appState.setShownYear(todayYear);
		}

		// internet		
		boolean isNetwork = AppUtils.isNetworkAvailable(this);
		Locale locale = CalendarUtils.getDefaultLocale();

		SharedPreferences settingsPrefs = CalendarUtils.getSettingsPreferences(getApplicationContext(), Context.MODE_PRIVATE);

		// Holiday display and the calendar data reset also run only outside debug builds.
		if (!AppUtils.isDebug()) {
			HolidayUtils.applyHolidayDisplay(getResources(), settingsPrefs, locale, appState);		

			CalendarUtils.resetCalendarData(appState);
		}
		// state loaded: the day cells may draw
		appState.setDataLoaded(true);
		// types d'informations perso enregistrés, avant ceux des calendriers téléchargés
		appState.getCustomFilters().putAll(InformationPersoDao.findTypes(this, null));
		
		// Vertical mode uses the RecyclerView; every position is one month from 5000.
		if (appState.isVerticalMode()) {
			// Replaces the pager layout set above with the list layout.
			super.setContentView(R.layout.listview_infinite_scroll);
			RecyclerView rv = (RecyclerView) super.findViewById(R.id.listViewInfiniteScroll);
			// One Calendar reused on every scroll event instead of a new one each time.
			final Calendar lastDate = new GregorianCalendar(appState.getCurrentYear(), appState.getCurrentMonth(), 1);
			final LinearLayoutManager layoutManager = 
					new LinearLayoutManager(this);			
			rv.setLayoutManager(layoutManager);
			rv.addOnScrollListener(new RecyclerView.OnScrollListener() 
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					// When no item counts as visible the method gives -1, so the completely
					// visible one is tried, and nothing changes if that is -1 too.
					int firstIndex = layoutManager.findFirstVisibleItemPosition();
					int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
					if (firstIndex == -1) {
						firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
					}
					if (firstIndex != -1) {
						// positions are offsets in months from position 5000
						lastDate.set(appState.getCurrentYear(), appState.getCurrentMonth(), 1);
						lastDate.add(GregorianCalendar.MONTH, firstIndex - 5000);		
						int yearInt = lastDate.get(GregorianCalendar.YEAR);
						int monthInt = lastDate.get(GregorianCalendar.MONTH);						
						// While scrolling, the shown month and year follow the first visible month, not the
						// real date.
						appState.setShownMonth(monthInt);
						appState.setShownYear(yearInt);
						
						if (lastVisibleIndex != -1) {
							lastDate.set(appState.getCurrentYear(), appState.getCurrentMonth(), 1);
							lastDate.add(GregorianCalendar.MONTH, lastVisibleIndex - 5000);
							int annee = lastDate.get(GregorianCalendar.YEAR);
							// The year of the last visible month, or null
							// when there is none.
							appState.setLastVisibleYear(annee);
						}
						else {
							appState.setLastVisibleYear(null);
						}
						// Rebuilds the menu so the year shown in it follows the scroll.
						JusteUnCalendrierActivity.this.invalidateOptionsMenu();
					}
				}				
			});
			rv.setAdapter(new MonthAdapter(JusteUnCalendrierActivity.this));
			
			// Scrolling to position 5000 puts the current month at the top.
			appState.setPageNavigator(rv);
			appState.getPageNavigator().goToPage(5000);
		}
		else {
			pagerAdapter = new MonthPagerAdapter(super.getFragmentManager(), getApplicationContext());

			final ViewPager viewPager = (ViewPager) super.findViewById(R.id.viewpager);

			// The pager keeps no saved state, so its position on recreation comes from
			// goToPage(5000) alone.
			viewPager.setSaveEnabled(false);

			viewPager.setAdapter(pagerAdapter);		

			appState.setPageNavigator(viewPager);
			appState.getPageNavigator().goToPage(5000);

			// Each selected page reports its month and year into the shared state, refreshes the
			// menu and logs the change.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {

					CalendarState appState2 = ((GlobalDataApplication)getApplicationContext()).getCalendarState(null);
					// The month comes from the fragment built for that position, not from the
					// position arithmetic.
					MonthFragment fragment = ((MonthPagerAdapter)viewPager.getAdapter()).getFragment(position);
					appState2.setShownMonth(fragment.getMonth());
					appState2.setShownYear(fragment.getYear());

					JusteUnCalendrierActivity.this.invalidateOptionsMenu();
					AnalyticsTracker.getInstance().trackScreen("month change");
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		
		// The action bar is set up before its colours are applied, since the theme code uses its
		// custom view.
		ActionBarMenuHelper.setupActionBar(this, this.getActionBar());
		applyActionBarTheme();

		AnalyticsTracker.getInstance(this);

		boolean isDebug = AppUtils.isDebug();

		// Football data downloads only in debug builds with a network.
		if (isDebug && isNetwork) {
			FootDownloader.downloadIfDue(getApplicationContext(), false);
		}				

		// Debug builds also broadcast the action that initialises alarms.
		if (isDebug) {
			sendBroadcast(new Intent("com.fendavel.action.INIT_ALARMS"));
		}

		// Downloaded calendars are refreshed on every creation; the network flag is passed on.
		DownloadCalendarPreferences.refreshDownloadedCalendars(getApplicationContext(), isNetwork);

		// enregistre le premier lancement
		boolean isFirstLaunch = settingsPrefs.getBoolean(AppConstants.firstLaunchPrefKey, true);
		if (isFirstLaunch) {
			// The flag is cleared at once, so later launches take the other branches even if the
			// setup below does not finish.
			settingsPrefs.edit().putBoolean(AppConstants.firstLaunchPrefKey, false).apply();

			// Debug builds preset the country and league sets before showing the football
			// first-launch dialog; other builds import calendars for the locale's country.
			if (AppUtils.isDebug()) {
				Set<String> paysStringSet = new HashSet<String>();
				paysStringSet.add("FR");
				settingsPrefs.edit().putStringSet("pref_foot_liste_pays", paysStringSet).apply();

				Set<String> ligueStringSet = new HashSet<String>();
				ligueStringSet.add("1");
				ligueStringSet.add("2");
				settingsPrefs.edit().putStringSet("pref_foot_liste_ligue", ligueStringSet).apply();

				FootStartupDialogs.showFirstLaunchDialog(this, isNetwork, appState);
			}
			else {
				AppLaunchHelper.autoImportForCountry(this, locale, isFirstLaunch);
			}
		}
		else if (AppUtils.isDebug() && FootStartupDialogs.checkDataDownloaded(this)) {

			FootDataLoader.loadEvents(getApplicationContext(), appState, false);

			boolean hasConfig = FootStartupDialogs.hasFootConfig(this);
			if (hasConfig) {
				FootStartupDialogs.showNextMatches(this);
			}			
		}

		// Runs on every creation, first launch or not.
		AppLaunchHelper appLaunchHelper = new AppLaunchHelper();
		appLaunchHelper.onAppLaunch(this, settingsPrefs, isNetwork);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper fills the menu from the activity's state; returning true shows it.
		ActionBarMenuHelper.refreshMenu(this);
		return true;
	}	

	@Override
	protected void onResume(){
		super.onResume();

		// Both bitmap caches are emptied on each resume so they are rebuilt afterwards.
		MonthBitmapRenderer.teamBitmaps = new HashMap<>();
		MonthBitmapRenderer.flagBitmaps = new HashMap<>();

		// Reapplied on resume so a theme changed elsewhere shows up.
		applyActionBarTheme();
	}

	@Override
	public void onCalendarModeChanged(CalendrierModeEnum mode) {

		ActionBarMenuHelper.setupActionBar(this, this.getActionBar());
		ActionBarMenuHelper.refreshMenu(this);

		applyActionBarTheme();

		if (this.isNormalMode()) {
			restart();
		}
		if (this.isEvenementPersoMode()) {
			Toast toast = Toast.makeText(this.getApplicationContext(), R.string.info_perso_toast_clic_to_add, Toast.LENGTH_LONG);
			toast.show();
		}		
	}

}
