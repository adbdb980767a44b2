/*
 * Draws a calendar app widget that shows consecutive months side by side, and handles its
 * navigation taps. For each widget id, the first displayed year and month and the column count are
 * saved through CalendarUtils. handleNavigation shifts or resets those values, and every broadcast
 * then rebuilds the widget. The rebuild turns the host's size options into a pixel width and lets
 * applyCalendarLayout set the columns on the widget's CalendarState. It then binds each visible
 * column to CalendarWidgetService, whose factory reads the same stored start month back.
 */
package com.fendavel.justeuncalendrier.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.common.WidgetSizer;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceColorEnum;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;

import app.foot.FootDataLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarWidgetProvider extends AppWidgetProvider {
	/**
	 * Counts taps on the widget body. It is static because each broadcast may reach a fresh
	 * provider object. The first tap opens a 500 ms window, and the handler sets the count back to
	 * 0 when the window closes.
	 */
	static public int clickCount = 0;
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// Uses the bundle it was given rather than the manager's options, so the synthetic bundle
		// from applyResize drives the sizing.
		updateWidgetWithOptions(context, appWidgetManager, appWidgetId, newOptions);
	}
	
	/**
	 * Returns true for the now, left and right actions, even when the shift is skipped, and false
	 * for any other action.
	 */
	private boolean handleNavigation(Context context, int appWidgetId, String action) {
		boolean updated = true;
		
        if (action.contentEquals("com.fendavel.justeuncalendrier.widget.action.now")) {
            GregorianCalendar calendar= new GregorianCalendar();
            CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutYear", calendar.get(Calendar.YEAR));
    		CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutMonth", calendar.get(Calendar.MONTH));
        } else if (action.contentEquals("com.fendavel.justeuncalendrier.widget.action.left")
                   || action.contentEquals("com.fendavel.justeuncalendrier.widget.action.right")) {
        	int year=CalendarUtils.getWidgetValue(context, appWidgetId, "dateDebutYear");
    		int month=CalendarUtils.getWidgetValue(context, appWidgetId, "dateDebutMonth");
        	int nbMoisAffiches = CalendarUtils.getWidgetValue(context, appWidgetId, "nbMoisAffiches");

        	// A zero year or column count is treated as not yet laid out, so there is nothing to
        	// shift. A successful render saves both values.
        	if (year != 0 && nbMoisAffiches != 0) {            	
	            // GregorianCalendar.add rolls the year: month 0 shifted left becomes month 11 of
	            // the previous year. The view moves by one month, not by the column count.
	            GregorianCalendar dateDebut=new GregorianCalendar(year, month, 1);
	        	if (action.contentEquals("com.fendavel.justeuncalendrier.widget.action.left"))
	        		dateDebut.add(Calendar.MONTH, -1);
	        	else if (action.contentEquals("com.fendavel.justeuncalendrier.widget.action.right"))
	        		dateDebut.add(Calendar.MONTH, 1);
	        	CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutYear",dateDebut.get(Calendar.YEAR));
	    		CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutMonth",dateDebut.get(Calendar.MONTH));
        	}
        }
        else
        	updated = false;
        
        return updated;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This resize broadcast carries grid spans rather than size options. After conversion,
		// processing goes on below like any other broadcast.
		if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			applyResize(context, intent);	      
		}
		
		// Body taps arrive with no widget id. A second tap inside the 500 ms window opens the main
		// app.
		if (intent.getAction().equals("Click")) {
			CalendarWidgetProvider.clickCount++;
		    // Created on the thread running onReceive, so handleMessage runs on that thread's
		    // looper once the delay ends.
		    final Handler handler = new Handler() { 
		        @Override
		        public void handleMessage(Message msg) { 
		            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
		            // context.
		            if (CalendarWidgetProvider.clickCount > 1) {
						Intent openAppIntent = new Intent(context, JusteUnCalendrierActivity.class);
						openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(openAppIntent);
		            }

		            CalendarWidgetProvider.clickCount = 0;
		         }
		    };
		           
		    // Only the tap that opens the window starts the timer; later taps only raise the
		    // count.
		    if (CalendarWidgetProvider.clickCount == 1) {
		        new Thread(){
		            public void run() {
		                try {
		                    synchronized (this) { 
		                        // wait needs the monitor that the synchronized block holds. An
		                        // interrupt skips the message.
		                        wait(500);
		                    }
		                    handler.sendEmptyMessage(0); 
		                } catch (InterruptedException e) {}
		            }
		        }.start();
		    }
		}
		
    	// Every broadcast reaches this point, including Click and resize. Without the extra, the
    	// id falls back to 0.
    	int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    	
    	Log.d("WidgetCalendrier", "onReceive widgetId="+widgetId);
    	
    	// Navigation runs before the redraw so the new start month is what gets drawn. Its return
    	// value is not checked, so any action is followed by a rebuild.
    	this.handleNavigation(context, widgetId, intent.getAction());
    	updateWidget(context, AppWidgetManager.getInstance(context), widgetId);                
        
        // The base class then dispatches standard widget actions such as update or options change
        // to their callbacks, which can rebuild again.
        super.onReceive(context, intent);
    }
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The cache instance is obtained and discarded, so only the call's side effect matters
		// here.
		if (!AppUtils.isDebug()) {
			HolidayMoonCache.getInstance(context.getResources());
		}
		
		// Update each of the widgets with the remote adapter
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    	Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
    	updateWidgetWithOptions(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds the whole view for one widget in this order: layout and column count, then the start
     * month, then the labels and column adapters, and finally the click intents.
     */
    private static void updateWidgetWithOptions(Context context, AppWidgetManager appWidgetManager,
    		int appWidgetId, Bundle newOptions) {
    	RemoteViews widgetView = new RemoteViews(context.getPackageName(), 
        		R.layout.juste_un_calendrier_widget);
    	
    	GlobalDataApplication application = (GlobalDataApplication)context.getApplicationContext();    	    	
    	// WidgetViewsFactory asks the application for the state of the same widget id when it
    	// draws a column.
    	CalendarState etat = application.getCalendarState(appWidgetId);            	
    	
    	SharedPreferences settingsPreferences = CalendarUtils.getSettingsPreferences(context, appWidgetId);
    	
        if (AppUtils.isDebug()) {
        	FootDataLoader.loadEvents(context, etat, false);
        } else {
        	Locale locale = CalendarUtils.getDefaultLocale();
        	
        	HolidayUtils.applyHolidayDisplay(context.getResources(), settingsPreferences, locale, etat);
        	
        	HolidayMoonCache.getInstance(context.getResources());
        	
        	CalendarUtils.resetCalendarData(etat);
        }  
        
		int widthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		@SuppressWarnings("unused")
		int heightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		
		int minWidthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		@SuppressWarnings("unused")
		int minHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
        	widthDp = minWidthDp;
        
        // Landscape uses the maximum width option and any other orientation the minimum width.
        // Bundle.getInt returns 0 for a missing key, in which case 110 dp is used.
        if (widthDp == 0)
        	widthDp = 110;
		
        // Converts dp to pixels, rounding up: 110 dp at density 1.5 gives 165, and at density 1.33
        // gives 146.3, which becomes 147.
        int width=(int)Math.ceil(widthDp * context.getResources().getDisplayMetrics().density);
		CalendarUtils.applyCalendarLayout(context, width, etat, appWidgetId);        
                    
        // With no columns the method returns before updateAppWidget. The host keeps its previous
        // views, and nbMoisAffiches is not saved, so navigation stays disabled.
        if (etat.getColumnCount() == 0) {
        	Log.d("WidgetCalendrier", "getNbMoisAffiche=0, on return");
            return;
        }
        
    	CalendarUtils.saveWidgetValue(context, appWidgetId, "nbMoisAffiches", etat.getColumnCount());
        
		SharedPreferences preferences = CalendarUtils.getDisplayPreferences(context, settingsPreferences.getInt("pref_theme_id", AppUtils.getDefaultTheme()));        
    	int bgMonthPerso = CalendarUtils.getColorPreference(preferences, PreferenceColorEnum.BG_MONTH_WIDGET);
    	int texteMonthPerso = CalendarUtils.getColorPreference(preferences, PreferenceColorEnum.TEXT_MONTH_WIDGET);    	    
    	int bgHeaderPerso = CalendarUtils.getColorPreference(preferences, PreferenceColorEnum.BG_HEADER_WIDGET);
    	int  texteHeaderPerso = CalendarUtils.getColorPreference(preferences, PreferenceColorEnum.TEXT_HEADER_WIDGET);
    	int bgAppPerso = CalendarUtils.getColorPreference(preferences, PreferenceColorEnum.BG_APP_WIDGET);
    	
		int year=CalendarUtils.getWidgetValue(context, appWidgetId, "dateDebutYear");
		int month=CalendarUtils.getWidgetValue(context, appWidgetId, "dateDebutMonth");
		Calendar currentDatePremier;
		// No stored start month means the current month is used and saved, so navigation and the
		// column factories start from the same month.
		if (year != 0) {
    		currentDatePremier = new GregorianCalendar(year, month, 1);
		} else {
			currentDatePremier = new GregorianCalendar();
			year = currentDatePremier.get(Calendar.YEAR);
			month = currentDatePremier.get(Calendar.MONTH);    			
			
			CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutYear", year);
    		CalendarUtils.saveWidgetValue(context, appWidgetId, "dateDebutMonth", month);
		}
		
		// When getYearAfterMonths, given the start month and column count, returns a different
		// year, the label shows both years joined by " - ".
		String yearString=year+"";
		int yearAfter= CalendarUtils.getYearAfterMonths(month, year,  etat.getColumnCount());
    	if (yearAfter != year)
    		yearString+=" - "+yearAfter;
    	
    	widgetView.setTextViewText(R.id.widgetYear, yearString);
    	widgetView.setTextViewText(R.id.widgetYear2, yearString);
    	
    	widgetView.setTextColor(R.id.widgetYear, texteHeaderPerso);
    	widgetView.setTextColor(R.id.widgetYear2, texteHeaderPerso);
    	
    	// Any exception from these calls is swallowed, so the rest of the widget still renders.
    	try {
    		widgetView.setInt(R.id.widgetContent, "setBackgroundColor", bgAppPerso);
    		widgetView.setInt(R.id.widgetAllHeader, "setBackgroundColor", bgHeaderPerso);
    	} catch (Exception e) {
		}
                
    	WidgetSizer.resize(width, widgetView);
    	
        // The layout has twelve fixed column slots, found by name, and slots past the column count
        // are hidden. currentDatePremier advances one month per slot, so slot i shows the start
        // month plus i - 1.
        for (int i=1; i<=12; i++) {
        	int collId = context.getResources().getIdentifier("widgetInner" + i, "id", context.getPackageName());
        	
        	if (i <= etat.getColumnCount()) {                	
        		// WidgetViewsFactory reads the widget id, width and colonne extras. It derives its
        		// month from the stored start month plus colonne - 1, not from the year and month
        		// extras.
        		Intent adapter = new Intent(context, CalendarWidgetService.class);
        		
            	float density=context.getResources().getDisplayMetrics().density;
            	adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);                											
				adapter.putExtra("width", etat.getColumnWidth());
				
				float cellHeight = settingsPreferences.getFloat("pref_height_cellule_perso", context.getResources().getInteger(R.integer.heightCelluleDefault));
				
				// Cell height is truncated to whole units before scaling
				int hauteurCellule = Math.round((int) cellHeight * 31 * density);
				// For example, 1.8 at density 2.0 is truncated to 1, giving 1 times 31 times 2.0 =
				// 62.
				adapter.putExtra("height", hauteurCellule);
				
				int columnYear = currentDatePremier.get(Calendar.YEAR);
				int columnMonth = currentDatePremier.get(Calendar.MONTH);
				adapter.putExtra("year", columnYear);
				adapter.putExtra("month", columnMonth);
				adapter.putExtra("colonne", i);            
			
    			int listId = context.getResources().getIdentifier("widgetListe" + i, "id", context.getPackageName());
            	int headerId = context.getResources().getIdentifier("widgetHeader"+i, "id", context.getPackageName());

            	// Unique URI is generated to defeat caching
            	adapter.setData(Uri.fromParts("col" + i + columnMonth + new Date(), String.valueOf(appWidgetId), null));
            	widgetView.setRemoteAdapter(listId, adapter);
            	appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, listId);               
            	
            	// Affichage 
        		widgetView.setViewVisibility(collId, View.VISIBLE);
            	
            	String monthName = CalendarUtils.getMonthName(context.getResources(), columnMonth);            	
            	// A column width under 300 cuts the month name to its first three characters;
            	// shorter names stay whole.
            	if (etat.getColumnWidth() < 300 && monthName.length() >= 3)
            		monthName=monthName.substring(0, 3);
            	
            	widgetView.setTextViewText(headerId, monthName);
            	widgetView.setTextColor(headerId, texteMonthPerso);
            	
            	try {
            		widgetView.setInt(headerId, "setBackgroundColor", bgMonthPerso);
				}
            	catch(Exception e) {}                
            }
            else {
        		widgetView.setViewVisibility(collId, View.GONE);
            }

            currentDatePremier.add(Calendar.MONTH, 1);
        }
        
		// Click sur widgetLeft            
        Intent leftIntent =
            new Intent("com.fendavel.justeuncalendrier.widget.action.left", null, context, CalendarWidgetProvider.class);
        // The widget id serves as request code because extras take no part in PendingIntent
        // matching, so widgets do not overwrite each other. FLAG_UPDATE_CURRENT refreshes the
        // extras on each rebuild.
        leftIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingLeftIntent = PendingIntent.getBroadcast(context, appWidgetId , leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);        
        widgetView.setOnClickPendingIntent(R.id.widgetLeft, pendingLeftIntent);            

        // Click sur widgetRight
        Intent rightIntent =
            new Intent("com.fendavel.justeuncalendrier.widget.action.right", null, context, CalendarWidgetProvider.class);
        rightIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingRightIntent = PendingIntent.getBroadcast(context, appWidgetId , rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetRight, pendingRightIntent);
        
        // Click sur widgetNow
        Intent nowIntent =
                new Intent("com.fendavel.justeuncalendrier.widget.action.now", null, context, CalendarWidgetProvider.class);
        nowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingNowIntent = PendingIntent.getBroadcast(context, appWidgetId , nowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetNow, pendingNowIntent);
        
        // Settings
		Intent configActivity = new Intent(context, PreferencesActivity.class);
		configActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntentPrefs = PendingIntent.getActivity(context, appWidgetId, configActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.widgetIconSettings, pendingIntentPrefs);
		
        Intent onWidgetClickIntent;
    					
    	onWidgetClickIntent = new Intent(context, CalendarWidgetProvider.class);
    	onWidgetClickIntent.setAction("Click");
    	// Request code 0 and no widget id mean that every widget shares this one PendingIntent.
    	PendingIntent pendingActivity = PendingIntent
		    .getBroadcast(context, 0, onWidgetClickIntent, 0);
    	
    	widgetView.setOnClickPendingIntent(R.id.widgetContent, pendingActivity);
                
		SharedPreferences settings = context.getSharedPreferences("widget",
				Context.MODE_PRIVATE);
		settings.edit().putInt("clicks", 0).apply();
            
        // Tell the widget manager
    	appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    	appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }        
		
	 /**
	  * Converts grid spans to dp at 74 per cell, so 4 by 2 cells gives 296 by 148 dp. Minimum and
	  * maximum are set equal, so either orientation branch yields the same width.
	  */
	 private void applyResize(Context context, Intent intent) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int widgetID = intent.getIntExtra("widgetId", 0);
		int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
		int widgetSpanY = intent.getIntExtra("widgetspany", 0);
		
	    // Missing extras read as 0, so the resize is ignored unless the id and both spans are
	    // positive.
	    if (widgetID > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
	    	int widgetHeight = widgetSpanY * 74;
	    	int widgetWidth = widgetSpanX * 74;
	      
	    	Bundle options = new Bundle();
	    	options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widgetHeight);
	    	options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widgetWidth);
	    	options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, widgetHeight);
	    	options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widgetWidth);
	    	onAppWidgetOptionsChanged(context, manager, widgetID, options);
	    }
	}
	
	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onEnabled(Context context) {
	}
}
