package com.fendavel.justeuncalendrier.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.error.ExceptionLogger;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoRegistry;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.CalendrierEvenement;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceColorEnum;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceHelper;
import com.fendavel.justeuncalendrier.theme.ThemeColors;
import com.fendavel.justeuncalendrier.theme.ThemeEnum;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CalendarUtils  {

	/** retourne les préférences de l'application dans l'index demandé */
	public static SharedPreferences getSettingsPreferences(Context ctx, int prefsIndex){
		return ctx.getSharedPreferences(PreferenceHelper.getPrefsName(prefsIndex), Context.MODE_PRIVATE);
	}


	/** retourne les préférences d'affichage (couleurs) de l'application dans l'index demandé */
	public static SharedPreferences getDisplayPreferences(Context ctx, int prefsIndex){
		return ctx.getSharedPreferences(PreferenceHelper.getThemePrefsName(prefsIndex), Context.MODE_PRIVATE);
	}
	
	/**Retourne 2015 pour (m=11,y=2014,nb=3) */
	public static int getYearAfterMonths(int month, int year, int nb){
		// The month is 0-based, and nb counts the start month. (11, 2014, 3) is December 2014 plus
		// 2 months, which is February 2015, so it returns 2015.
		Calendar cal = new GregorianCalendar(year, month, 1);
		cal.add(Calendar.MONTH, nb - 1);
		return cal.get(Calendar.YEAR);
	}

	/** retourne le nom du mois donné (0 à 11), avec une majuscule */
	public static String getMonthName(Resources res, int month){
		DateFormatSymbols dateSymbols = DateFormatSymbols.getInstance(Locale.getDefault());
		String[] months = dateSymbols.getMonths();
		// The resource names are used only when the locale does not give exactly 12 names. A month
		// outside 0 to 11 then returns "".
		if(months==null || months.length!=12 ){
			if (month == 0){return res.getString(R.string.mois_1);}
			if (month == 1){return res.getString(R.string.mois_2);}
			if (month == 2){return res.getString(R.string.mois_3);}
			if (month == 3){return res.getString(R.string.mois_4);}
			if (month == 4){return res.getString(R.string.mois_5);}
			if (month == 5){return res.getString(R.string.mois_6);}
			if (month == 6){return res.getString(R.string.mois_7);}
			if (month == 7){return res.getString(R.string.mois_8);}
			if (month == 8){return res.getString(R.string.mois_9);}
			if (month == 9){return res.getString(R.string.mois_10);}
			if (month == 10){return res.getString(R.string.mois_11);}
			if (month == 11){return res.getString(R.string.mois_12);}
			return "";			
		}
		return months[month].substring(0,1).toUpperCase()+months[month].substring(1);
	}

	/** retourne une lettre correspondant au jour de la semaine */
	public static String getWeekdayLetter(Resources res, int weekday) {

		// s'il y a des valeurs recuperables on les utilise
		Locale loc = Locale.getDefault();
		DateFormatSymbols dateSymbols = DateFormatSymbols.getInstance(loc);
		String[] shortWeekdays = dateSymbols.getShortWeekdays();
		// Weekday takes the Calendar constants, 1 (Sunday) to 7 (Saturday). getShortWeekdays has 8
		// entries with index 0 unused.
		if(shortWeekdays != null && shortWeekdays.length == 8){
			String day = shortWeekdays[weekday];
			if(day != null && day.length() > 0){
				// The right-to-left branch takes the last character and does not change its case.
				if(isRightToLeft(loc)){
					// la derniere lettre !
					return day.substring(day.length() - 1, day.length());
				}else{
					// la premiere lettre
					return day .substring(0, 1).toUpperCase() ;
				}
			}
		}

		// sinon on gere le jour manuellement
		if(weekday == 2){return res.getString(R.string.lettre_jour_1);}
		// The fallback maps Monday (2) to lettre_jour_1 and Sunday (1) to lettre_jour_7, so the
		// resources start on Monday. Any other value gives "".
		if(weekday == 3){return res.getString(R.string.lettre_jour_2);}
		if(weekday == 4){return res.getString(R.string.lettre_jour_3);}
		if(weekday == 5){return res.getString(R.string.lettre_jour_4);}
		if(weekday == 6){return res.getString(R.string.lettre_jour_5);}
		if(weekday == 7){return res.getString(R.string.lettre_jour_6);}
		if(weekday == 1){return res.getString(R.string.lettre_jour_7);}
		return "";
	} 

	/**
	 * Retourne une couleur noire ou blanche en fonction de la teinte donnee
	 * afin de faire apparaitre un texte par dessus ...
	 */
	public static int getContrastingTextColor(int color) {
		// si le fond est clair, on met du texte noir
		if( (Color.red(color) * 0.299
				+ Color.green(color) * 0.587 
				+ Color.blue(color) * 0.114)  > 179) {
			// This uses luma weights with a threshold of 179 out of 255. Yellow (255,255,0) gives
			// about 226 and gets black text; pure red gives about 76 and gets white.
			return Color.BLACK;
		}else{
			return Color.WHITE;
		}
	}
	/**
	 * retourne true si la locale donnée est typiquement de droite à gauche
	 */
	public static boolean isRightToLeft(Locale loc){
		boolean rtl = false;
		// Only the first character of the display name is tested, and the name is rendered in the
		// default locale.
		String pattern = loc.getDisplayName();
		if (pattern != null && !pattern.isEmpty()) {
			byte dir = Character.getDirectionality(pattern.charAt(0));
			if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
					|| dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
				rtl = true;
			}
		}
		return rtl;
	}
	
	
	/** retourne la liste des evenements prevus pour un jour spécifique */
	public static List<CalendrierEvenement> getEventsForDay(Context context, int year, int month, int day, 
	        CalendarState calendarState){
		
		// With no monthly map at all, the result is empty, even for custom info.
		if(calendarState.getEventsByMonth() == null){
			return new ArrayList<>();
		}
		
		// key uses the 0-based month and keyperso the 1-based one. For 5 March 2024 (month = 2),
		// key is 20240205 and keyperso is 20240305.
		int key = year * 10000 + month * 100 + day;
		int keyperso = year * 10000 + (month+1) * 100 + day;
		Map<String, CalendrierEvenement> mapEvenements = calendarState.getEventsByMonth().get(key);
		List<CalendrierEvenement> calendrierEvenements = new ArrayList<>();
		if(mapEvenements==null){
			mapEvenements = new HashMap<>();
			Log.d("EVT","aucun evenement pour "+key);
		}
		
		// In debug builds only the cached events are returned. The provider query and the custom
		// info are both skipped.
		if(AppUtils.isDebug()){
			// en debug, on affiche les evenements de suite, pas besoin de retrouver les evenements
			return new ArrayList<>(mapEvenements.values());
		}
		// The day runs from midnight to 23:59:59 in the default time zone. The Instances URI takes
		// these two millisecond values as its range.
		Calendar calendarStartDay = new GregorianCalendar(year, month, day);
		Calendar calendarEndDay = new GregorianCalendar(year, month, day, 23, 59, 59);

		// Recherche tous les événements depuis l'API
		if(PermissionUtils.hasPermission(context, "android.permission.READ_CALENDAR")){
			// on a des acces au calendrier

			if(!mapEvenements.isEmpty()){
				// The getEventId() values of the cached events are what get matched against
				// EVENT_ID. The Set drops duplicates, so the placeholder count matches the number
				// of distinct values.
				Set<String> ids = new HashSet<>();
				for (CalendrierEvenement evt : mapEvenements.values()) {
					ids.add(evt.getEventId());
				}
		
				Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
				ContentUris.appendId(builder, calendarStartDay.getTimeInMillis());
				ContentUris.appendId(builder, calendarEndDay.getTimeInMillis());
		
				// There is one '?' per value, comma separated: 3 values give "?,?,?". The values
				// are bound through selectionArgs, not written into the SQL.
				StringBuilder selectionBuilder = new StringBuilder(ids.size() * 2);
				for(int i = 0;i < ids.size(); i++){
					if(i > 0){
						selectionBuilder.append(",");
					}
					selectionBuilder.append("?");
				}
		
				String selection = Instances.EVENT_ID + " IN (" + selectionBuilder.toString() + ")";
				String[] selectionArgs = ids.toArray(new String[ids.size()]);
		
				ContentResolver cr = context.getContentResolver();
				Cursor cur1 = null;
				try {
					long queryStart = new Date().getTime();
					cur1 = cr.query(builder.build(), new String[]{Instances.EVENT_ID,
							Instances.TITLE,
							Instances.DESCRIPTION,
							Instances.BEGIN,
							Instances.END,
							Instances.EVENT_LOCATION,
							Instances.EVENT_COLOR,
							Instances.CALENDAR_COLOR,
							Instances.EVENT_TIMEZONE,
							Instances.EVENT_END_TIMEZONE,
							Instances.ALL_DAY,
							Instances.CALENDAR_DISPLAY_NAME
					}, selection, selectionArgs, Instances.BEGIN);
					Log.d("cal","Time to fetch calendar for "+ids.size()+" events = "+(new Date().getTime()-queryStart)+"ms");
					if (cur1 != null) {
						Log.d("cal","cur1.getCount="+cur1.getCount());
						while (cur1.moveToNext()) {
							String eventID = cur1.getString(cur1.getColumnIndex(Instances.EVENT_ID));
							String title = cur1.getString(cur1.getColumnIndex(Instances.TITLE));
							String description = cur1.getString(cur1.getColumnIndexOrThrow(Instances.DESCRIPTION));
				
							Integer color = 0;
							try{
								// A null or non-numeric EVENT_COLOR throws and leaves color at 0.
								// A parsed value equal to 16777216 also gives 0. Both cases fall
								// back to the calendar color below.
								color = Integer.parseInt(cur1.getString(cur1.getColumnIndex(Instances.EVENT_COLOR)))-16777216;
							}catch (Exception e) {
								// couleur d'evenement absente ou invalide
							}
							// The calendar color is used exactly as parsed, with no subtraction,
							// unlike the event color.
							if(color == 0){
								try{
									color = Integer.parseInt(cur1.getString(cur1.getColumnIndex(Instances.CALENDAR_COLOR)));
								}catch (Exception e) {
									// couleur de calendrier absente ou invalide
								}
							}
							String timeZone = cur1.getString(cur1.getColumnIndex(Instances.EVENT_TIMEZONE));
							String endTimeZone = cur1.getString(cur1.getColumnIndex(Instances.EVENT_END_TIMEZONE));
							String allday = cur1.getString(cur1.getColumnIndex(Instances.ALL_DAY));
							String calendarName = cur1.getString(cur1.getColumnIndex(Instances.CALENDAR_DISPLAY_NAME));
				
							// An unknown zone id gives GMT. The zone only affects calendar field
							// reads; the instant set below is the same.
							Calendar calendarBegin = new GregorianCalendar(TimeZone.getTimeZone(timeZone) );
							Calendar calendarEnd = new GregorianCalendar(TimeZone.getTimeZone(endTimeZone != null ? endTimeZone : timeZone));
							calendarBegin.setTimeInMillis(cur1.getLong(cur1.getColumnIndex(Instances.BEGIN)));
							calendarEnd.setTimeInMillis(cur1.getLong(cur1.getColumnIndex(Instances.END)));
							// Events ending before they start are dropped, but an end equal to the
							// start is kept.
							if(calendarEnd.getTime() == null || calendarEnd.getTime().before(calendarBegin.getTime())){
								// fin avant le debut : evenement ignore
				
							}else{
								CalendrierEvenement event = new CalendrierEvenement("event", eventID, title, description, 
										color, calendarBegin.getTime(), calendarEnd.getTime(), "1".equals(allday));
								event.setNotes(calendarName);
								calendrierEvenements.add(event);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ExceptionLogger.logException(context, e);
				} finally {
					if (cur1 != null) {
						cur1.close();
					}
				}
			}
			
		}

		// liste des info perso
        Collection<InformationPerso> informationPersos = InformationPersoRegistry.getEvents(calendarState, keyperso);
        if(informationPersos != null){
            Map<Integer, PersoType> persoTypes = calendarState.getCustomFilters();

            for (InformationPerso informationPerso : informationPersos) {
                PersoType persoType = persoTypes.get(informationPerso.getTypeId());
                // Entries whose type has no filter are skipped.
                if (persoType == null) {
                    continue;
                }

                // The end is set to the next midnight, an exclusive end that formatEventDates
                // undoes by subtracting one day for all-day events.
                Calendar tmpCalendar = new GregorianCalendar();
                tmpCalendar.setTime(calendarStartDay.getTime());
                tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);

                // Only types with no calendar code are turned into events.
                if(TextUtils.isEmpty(persoType.getCalendarCode())) {
                    calendrierEvenements.add(new CalendrierEvenement("info_perso", "" + persoType.getTypeId(), persoType.getLibelle(), "", persoType.getBackgroundColorValue(),
                            calendarStartDay.getTime(),
                            tmpCalendar.getTime(), true));
                }
            }
        }

		return calendrierEvenements;
	}
	
	/** réinitialiser les préférences */
	public static void resetSettings(Context context, boolean completelyReset){
		
		if(completelyReset){
			// Only the file at index 0 is cleared, the same file that setDefaultValues fills.
			CalendarUtils.getSettingsPreferences(context, 0).edit().clear().apply();
		}
		// With readAgain = completelyReset, true reapplies the defaults from R.xml.preferences.
		// False applies them only if they have never been applied before.
		PreferenceManager.setDefaultValues(context, PreferenceHelper.getPrefsName(0), Context.MODE_PRIVATE, R.xml.preferences, completelyReset);		
	}

	/** retourne un libelle precisant les dates de début et de fin d'un évènement */
	public static String formatEventDates(Context context, CalendrierEvenement event) {
		Date dateFin = event.getEndDate();
		Date dateDebut = event.getStartDate();
		if(dateDebut == null && dateFin == null){
			return "";
		}
		Calendar calendarDebut = new GregorianCalendar();
		calendarDebut.setTime(dateDebut);

		Calendar calendarFin = new GregorianCalendar();
		if(dateFin == null){
			// A missing end date is treated as equal to the start date.
			calendarFin.setTime(dateDebut);
		}else{
			calendarFin.setTime(dateFin);
		}

		DateFormat mediumDateFormat = android.text.format.DateFormat.getDateFormat(context);

		String dateDebutString = mediumDateFormat.format(dateDebut);
		// -1 jour pour avoir la date de fin reelle
		// si c'est une date unique il n'y aura pas de probleme ici
		if(event.isAllDay()){
			// All-day ends are exclusive. An event from 10 March to 11 March 00:00 shows as 10
			// March only and then returns "" below.
			calendarFin.add(Calendar.DAY_OF_MONTH, -1);
		}
		String dateFinString = mediumDateFormat.format(calendarFin.getTime());
		// The days are compared through their formatted short date strings, not through the
		// calendar fields.
		if (dateDebutString.equals(dateFinString)) {
			// 1 seul jour
			if(event.isAllDay()){
				return "";
			}else{
				// format heure uniquement
				return DateUtils.formatDateRange(context, calendarDebut.getTimeInMillis(), calendarFin.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_TIME);
			}
		} else {
			if(event.isAllDay()){
				// format date uniquement
				return DateUtils.formatDateRange(context, calendarDebut.getTimeInMillis(), calendarFin.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_DATE);
			}else{
				// format date + heure
				return DateUtils.formatDateRange(context, calendarDebut.getTimeInMillis(), calendarFin.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME);
			}

		}

	}


	/** réinitialise les données calendrier en mémoire (événements, info perso, filtres)
	 * ainsi que le cache des événements. */
	public static void resetCalendarData(CalendarState calendarState){
		// événements
		if(calendarState != null){
			// New empty collections are set rather than clearing the old ones, so anyone holding
			// the old references still sees the old data.
			calendarState.setEventsByMonth(new LinkedHashMap<>());
			// info perso
			calendarState.footData.eventsByDateAndCode = new HashMap<>();
			calendarState.applySelection(new HashSet<>());
			calendarState.setPersoInformations(new HashMap<>());
			// filtres
			calendarState.setCustomFilters(new HashMap<>());
			calendarState.setDataLoaded(false);
			calendarState.setLabelsByMonth(new HashMap<>());
		}

		// cache vacances/lune
		HolidayMoonCache holidayMoonCache = HolidayMoonCache.peekInstance();
		if(holidayMoonCache != null){
			holidayMoonCache.clearCache();
		}
	}


	/** réinitialise les données calendrier en mémoire à partir d'une activité.
	 * Récupère le CalendarState de l'app et appelle resetCalendarData. */
	public static void clearCalendarState(Activity activity){
		// The application must be a GlobalDataApplication, or this cast throws.
		CalendarState calendarState = ((GlobalDataApplication) activity.getApplicationContext()).getCalendarState(null);
		if(calendarState != null){
			resetCalendarData(calendarState);
		}
	}

	/** sauvegarde une valeur pour un widget, avec un appId et une clé spécifique
	 * @param widgetAppId identifiant du widget
	 * */
	public static void saveWidgetValue(Context context, int widgetAppId, String key, int value){
		// The key is prefixed with the widget id, and the value goes into that widget's own prefs
		// file. Id 3 with key "color" is stored as "widget3color", and a missing value reads as 0.
		getSettingsPreferences(context, widgetAppId).edit().putInt("widget"+widgetAppId+key, value).apply();
	}


	/** lit une valeur entière concernant le widget spécifique en fonction de l'identifiant
	 * @param widgetAppId identifiant du widget
	 * @param key identifiant de la valeur voulue
	 */
	public static Integer getWidgetValue(Context context, int widgetAppId, String key){
		return getSettingsPreferences(context, widgetAppId).getInt("widget"+widgetAppId+key, 0);
	}

	/** retourne une couleur à partir d'un identifiant (PreferenceEnum) en prenant la valeur par défaut
	 * de l'enum si la valeur pas encore disponibles dans les préférences
	 * @param prefs préférences utilisateurs
	 * @param pref identifiant de la couleur
	 */
	public static int getColorPreference(SharedPreferences prefs, PreferenceColorEnum pref){
		try{
			// getInt throws if the key holds a non-int value. The enum default is then used.
			return prefs.getInt(pref.getKey(), pref.getDefaultColor());
		}catch (Exception e){
			return pref.getDefaultColor();
		}
	}

	/** retourne une couleur à partir d'un identifiant (PreferenceEnum) en prenant la valeur par défaut en paramètre
	 * @param prefs préférences utilisateurs
	 * @param pref identifiant de la couleur
	 * @param defaultColor couleur par défaut si pas trouvé
	 */
	public static int getColorPreferenceOrDefault(SharedPreferences prefs, PreferenceColorEnum pref, int defaultColor){
		try{
			return prefs.getInt(pref.getKey(), defaultColor);
		}catch (Exception e){
			return defaultColor;
		}
	}

    /** assombri dans une couleur de 20% */
    public static int darken(int intColor){
        int alpha = Color.alpha(intColor);
        float[] hsv = new float[3];
        Color.colorToHSV(intColor, hsv);
        // assombrir de 20%
        if(hsv[2] >= 0.2f){
            hsv[2]-=0.2f;
        }
        return Color.HSVToColor(alpha, hsv);
    }

    /** applique les préférences utilisateur à l'affichage du calendrier
     */
    public static void applyCalendarLayout(Context context, int width, CalendarState calendarState, int appId) {
        SharedPreferences prefs = getSettingsPreferences(context, appId);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The column count is stored as a float and truncated. 0 means automatic.
        int nbColonnes = (int) prefs.getFloat("pref_nb_mois_perso", 0);
        boolean verticalMode = prefs.getBoolean("pref_is_mode_calendrier_vertical", false);
        calendarState.setVerticalMode(verticalMode);
        // In vertical mode there is one column using the full width.
        if(verticalMode) {
            calendarState.setColumnCount(1);
            calendarState.setColumnWidth(width);
        }else{
            // nombre de colonnes automatique en fonction de la largeur
            int divisor = nbColonnes;
            if(nbColonnes == 0){
                // trouver le nombre de colonnes
                int columnsThatFit = (int) (width / (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics) * 180));
                if(columnsThatFit <= 0){ columnsThatFit = 1;}
                divisor = columnsThatFit;
            }
            calendarState.setColumnCount(divisor);
            // Integer division drops leftover pixels: 1000 / 3 gives 333 per column.
            calendarState.setColumnWidth(width / divisor);
        }
    }


    /** construit le(s) theme(s) à afficher */
    public static ThemeColors buildTheme(int idTheme, SharedPreferences prefsDisplay) {
        ThemeColors theme;
            // theme parmi les themes predefinis ?
            ThemeEnum requestedTheme = ThemeEnum.getFromIdTheme(idTheme);
            // A predefined theme always wins. Preference colors are used only when the id matches
            // no ThemeEnum.
            if(requestedTheme != null) {
                theme = requestedTheme.getTheme();
            }else {
                // theme custom
                if(!AppUtils.isDebug()){
                    // couleurs des preferences, avec les valeurs par defaut de l'enum
                    theme = new ThemeColors(
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_TODAY), // bgToday
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_DAY), // bgDay
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_FERIE), // bgFerie
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_WEEKEND1), // bgWeekend1
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_WEEKEND2), // bgWeekend2
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_MONTH), // bgMonth
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_HEADER), // bgHeader
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_TODAY), // textToday
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_DAY), // textDay
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_FERIE), // textFerie
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_WEEKEND1), // textWeekend1
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_WEEKEND2), // textWeekend2
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_MONTH), // textMonth
                            getColorPreference(prefsDisplay, PreferenceColorEnum.TEXT_HEADER), // textHeader
                            getColorPreference(prefsDisplay, PreferenceColorEnum.BG_APP) //bgApp
                    );
                } else{
                    // partir du theme foot par defaut
                    ThemeColors defTheme = ThemeEnum.FOOT.getTheme();
                    // The arguments must follow the ThemeColors constructor order. Missing debug
                    // colors fall back to the FOOT theme, not to the enum defaults.
                    theme = new ThemeColors(
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_TODAY, defTheme.bgToday), // bgToday
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_DAY, defTheme.bgDay), // bgDay
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_FERIE, defTheme.bgFerie), // bgFerie
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_WEEKEND1, defTheme.bgWeekend1), // bgWeekend1
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_WEEKEND2, defTheme.bgWeekend2), // bgWeekend2
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_MONTH, defTheme.bgMonth), // bgMonth
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_HEADER, defTheme.bgHeader), // bgHeader
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_TODAY, defTheme.textToday), // textToday
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_DAY, defTheme.textDay), // textDay
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_FERIE, defTheme.textFerie), // textFerie
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_WEEKEND1, defTheme.textWeekend1), // textWeekend1
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_WEEKEND2, defTheme.textWeekend2), // textWeekend2
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_MONTH, defTheme.textMonth), // textMonth
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.TEXT_HEADER, defTheme.textHeader), // textHeader
                            getColorPreferenceOrDefault(prefsDisplay, PreferenceColorEnum.BG_APP, defTheme.bgApp) //bgApp
                    );
                }
            }
        return theme;
    }



    /** retourne la locale par défaut */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**  Conversion d'une chaine en couleur, 0 si vide ou invalide */
    public static int parseColorString(String colorStr) {
        // le '#' est ajouté s'il manque
        if (TextUtils.isEmpty(colorStr)) {
            // 0 is also the value of a parsed "#00000000", so callers cannot tell the two apart.
            return 0;
        }
        if (!colorStr.startsWith("#")) {
            // The '#' is added so "FF0000" parses as red.
            colorStr = "#" + colorStr;
        }
        try {
            // parseColor throws on an unknown format, and the method then returns 0.
            return Color.parseColor(colorStr);
        } catch (Exception ignored) {
        }

        return 0;
    }



}
