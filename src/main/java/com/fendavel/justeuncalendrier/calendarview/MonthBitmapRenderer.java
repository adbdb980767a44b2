/*
 * Draws one calendar month into a new bitmap, with one row per day stacked from the top.
 * renderMonth reads the display preferences for the app id, loads holiday data and the event,
 * personal-line and range maps from CalendarState, and then walks the days one by one. Each row
 * gets a background, separator lines, an event colour bar, the day number and weekday letter. In
 * foot mode it then draws team logos and league labels. Otherwise it draws a day name, personal
 * label pills, vertical colour bands, moon, zodiac and personal symbols, and finally a week number
 * or day of year. The caller's Paint and TextPaint are changed throughout, and the two static
 * bitmap caches last across calls.
 */
package com.fendavel.justeuncalendrier.calendarview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.foot.text.FootNames;
import com.fendavel.common.AppUtils;
import com.fendavel.common.FontHelper;
import com.fendavel.common.ui.RoundRectDrawer;
import com.fendavel.foot.objet.FootEvenement;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.CalendrierConstantes;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.download.CalendarDataParser;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.CalendrierEvenement;
import com.fendavel.justeuncalendrier.objet.EventRange;
import com.fendavel.justeuncalendrier.objet.LabeledOption;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceHelper;
import com.fendavel.justeuncalendrier.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Renders a single full month calendar into a Bitmap for the month view grid, one row per day.
 */
public class MonthBitmapRenderer {
    /**
     * Cache of scaled league flags keyed by country code, filled lazily and kept across calls.
     * Each flag keeps the size from the text size in use when it was first decoded.
     */
    public static Map<String, Bitmap> flagBitmaps = new HashMap<>();
    /**
     * Cache of team logos keyed by team id, scaled to the text size at first decode and reused by
     * later calls whatever their cell height.
     */
    public static Map<Integer, Bitmap> teamBitmaps = new HashMap<>();

    /**
     * Compares league codes ignoring case, then falls back to case-sensitive compareTo. Codes such
     * as "a1" and "A1" are therefore not equal and still get a stable order.
     */
    private static Comparator<String> caseInsensitiveOrder = new Comparator<String>() {
        public int compare(String s1, String s2) {
            int res = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
            return res == 0 ? s1.compareTo(s2) : res;
        }
    };

    /**
     * Text and shadow colours for the week number and day-of-year labels drawn at the right end of
     * a row.
     */
    private static int lightGrayColor = Color.parseColor("#eeeeee");
    private static int whiteColor = Color.parseColor("#ffffff");
    private static int darkGrayColor = Color.parseColor("#555555");

    /**
     * Renders the full month grid bitmap for the given month snapshot.
     *
     * <p>All event, holiday, moon phase, personal events, foot and preference-dependent layers are drawn
     * directly into the returned Bitmap.</p>
     */
    public static Bitmap renderMonth(
            Context context, int width, int height, int year, int month,
            boolean highlightCell, int indexHighlightCell,
            boolean highlightWeeks, boolean highlightCellToday,
            int appId, CalendarState calendarState,
            Paint paint, TextPaint textPaint) {

        Resources res = context.getResources();

        // available holidays
        Locale defaultLocale = CalendarUtils.getDefaultLocale();
        // Holidays and special days are shown by default only when the default locale is French or
        // France; the preference can override this either way.
        boolean localeFrenchCompatible = false;
        if ((defaultLocale.equals(Locale.FRENCH) || defaultLocale.equals(Locale.FRANCE)))
            localeFrenchCompatible = true;

        // Every preference below is read from the settings store of this app id.
        SharedPreferences settings = CalendarUtils.getSettingsPreferences(context, appId);
        boolean displayMoon = false;
        boolean displayZodiac = false;
        boolean displayZodiacText = false;
        boolean displayHoliday = false;
        boolean displaySpecialDays = false;
        // Foot mode follows the debug flag. When it is on, the moon, zodiac, holiday and
        // special-day flags stay false, and only the league set, the team set and the league flag
        // preference are read.
        boolean displayFoot = AppUtils.isDebug();
        Set<String> setLeagueCodes = null;
        Set<String> setTeamCodes = null;
        boolean flagDisplayLeague = false;

        if (displayFoot) {
            setLeagueCodes = settings.getStringSet("pref_foot_liste_ligue", new HashSet<String>());
            setTeamCodes = settings.getStringSet("pref_foot_liste_team", new HashSet<String>());
            flagDisplayLeague = settings.getBoolean("PREF_FOOT_AFF_LIGUE", true);

        } else {
            displayMoon = settings.getBoolean("PREF_DISPLAY_MOON", true);
            // Three-state zodiac preference: "true" draws only the symbol, "true_texte" also
            // appends the sign name to the day text, and any other value shows neither.
            String displayZodiacStr = PreferenceHelper.getStringOrDefault(settings, "PREF_DISPLAY_ZODIAC", "false");
            if ("true_texte".equals(displayZodiacStr) || "true".equals(displayZodiacStr))
                displayZodiac = true;
            displayZodiacText = "true_texte".equals(displayZodiacStr);
            displayHoliday = settings.getBoolean("PREF_DISPLAY_JOURS_FERIES", localeFrenchCompatible);
            displaySpecialDays = settings.getBoolean("PREF_DISPLAY_JOURS_SPECIAUX", localeFrenchCompatible);
        }

        boolean displayWeek = settings.getBoolean("PREF_DISPLAY_NUM_WEEK", true);
        boolean displayQuantieme = settings.getBoolean("PREF_DISPLAY_QUANTIEME", false);
        // Band width preference, turned into pixels later as linewidth / 2 * 10. The default 2
        // gives 10 px per band.
        float linewidth = settings.getFloat("pref_largeur_bande_verticale", 2);

        int themeId = settings.getInt("pref_theme_id", AppUtils.getDefaultTheme());
        ThemeColors themeColors = CalendarUtils.buildTheme(themeId, CalendarUtils.getDisplayPreferences(context, themeId));

        float scaleFactor = res.getDisplayMetrics().density;
        int cellHeightPx;
        // Cell height preference in dp, truncated to int. It is multiplied by the density, so 30
        // dp at density 2 gives 60 px.
        int pref_height_cellule_perso = (int) settings.getFloat("pref_height_cellule_perso", res.getInteger(R.integer.heightCelluleDefault));

        cellHeightPx = (int) (pref_height_cellule_perso * scaleFactor);

        // Font size in dp is 4 less than the cell height, so a 30 dp cell gets 26 dp text.
        float fontsize = pref_height_cellule_perso - 4;

        Calendar cal = new GregorianCalendar(year, month, 1);
        // With at least four days required in the first week, WEEK_OF_YEAR counts week 1 as the
        // first week with four or more days in the new year. The first day of the week still comes
        // from the locale.
        cal.setMinimalDaysInFirstWeek(4);
        final int nbJoursMois = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        int offsetNumJour = (int) (4 * scaleFactor);
        int offsetNomJour = (int) (26 * scaleFactor);
        int offsetCalendarEvent = (int) (44 * scaleFactor);

        // Large fonts move the weekday letter and the event text to the right. For example,
        // fontsize 26 at density 2 gives offsetNomJour 67 and offsetCalendarEvent 135.
        if (fontsize > 22) {
            offsetNomJour = (int) (fontsize * scaleFactor * 1.3f);
            offsetCalendarEvent = (int) (fontsize * 2 * scaleFactor * 1.3f);
        }

        // dates
        Calendar timeNow = new GregorianCalendar();
        // Midnight today. It is used for the today test and as the start point for the
        // days-remaining count.
        timeNow.set(Calendar.HOUR_OF_DAY, 0);
        timeNow.set(Calendar.MINUTE, 0);
        timeNow.set(Calendar.SECOND, 0);
        timeNow.set(Calendar.MILLISECOND, 0);

        Calendar timeCurrent = new GregorianCalendar();

        // Holiday options are keyed by fullDate, with the month counted from zero; the empty map
        // stands in foot mode.
        SparseArray<LabeledOption> holidayOptions = new SparseArray<LabeledOption>();
        SparseArray<LabeledOption> extraMap = new SparseArray<LabeledOption>();

        // available holidays
        if (!displayFoot) {
            // Holiday data and downloaded calendars are loaded only outside foot mode.
            holidayOptions = HolidayUtils.loadCalendarData(context, defaultLocale, year, appId);
            // colour calendars (type 2) as personal lines, parsed once per year and code
            CalendarDataParser.loadDownloadedCalendars(context, null, calendarState, year, appId);
        }

        // Weekday that starts a week for the locale; the week number is drawn only on rows with
        // this weekday.
        int premierJourSemaine = cal.getFirstDayOfWeek();

        // One rectangle reused by every drawColorBar call, so its fields are overwritten on each
        // use.
        final RectF r = new RectF();

        // Events are keyed by fullDate. Foot events are keyed by date and then by league code.
        Map<Integer, Map<String, CalendrierEvenement>> listeEvenement = calendarState.getEventsByMonth();
        Map<Integer, Map<String, List<FootEvenement>>> listeEvenementFoot = calendarState.footData.getEventsByDateAndCode();

        // modeles
        Map<Integer, Map<Integer, Map<Integer, InformationPerso>>> lignesCalendrierModele = calendarState.getPersoInformations();
        // Personal types keyed by type id. Lines whose type is missing from this map are skipped
        // in every pass.
        Map<Integer, PersoType> mapMaintenanceModele = calendarState.getCustomFilters();

        // Date ranges grouped by the month key cleMois; each range is matched against refFullDate.
        Map<Integer, List<EventRange>> listeCalendarEntrySpecifiques = calendarState.getDayEntries();

        // labels
        List<String> labelsDone = new ArrayList<>();
        // Type id to band column index, shared by all days of the month so that a type keeps the
        // same column on every row. nombreModeles holds the highest index given out.
        Map<Integer, Integer> labelColumns = new HashMap<>();

        List<Integer> listeColorsEvent = new ArrayList<>();
        List<String> listeLabels = new ArrayList<>();

        paint.setStyle(Paint.Style.FILL);
        // Rows are drawn from y = 0 in steps of cellHeightPx; any area below the last day stays
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);

        int yPos = 0; // Y-axis offset
        // Default day names, indexed by day number minus one; the array stays empty in foot mode.
        String[] loadNomsRhf = new String[0];

        if (!displayFoot)
            loadNomsRhf = HolidayUtils.getHolidayNames(res, settings, defaultLocale, month);

        // Month key with the month counted from one: March 2024 (month 2) gives 202403.
        int cleMois = year * 100 + month + 1;
        Map<Integer, Map<Integer, InformationPerso>> mapLignesMois = lignesCalendrierModele.get(cleMois);
        // An empty map lets the later per-day lookups simply return null.
        if (mapLignesMois == null) mapLignesMois = new HashMap<>();

        // -1 means no column is assigned yet, so the first assignment gets column 0.
        int nombreModeles = -1;

        Integer sac_id = null;
        Integer rescol_id = null;
        Integer rescol_ts_id = null;
        if (mapLignesMois != null) {
            // The labelled break leaves both loops once all three reserved types are found. Types
            // are recognised only by their calendar code matching the listed values.
            recherche:
            for (Map<Integer, InformationPerso> lignesJour : mapLignesMois.values()) {

                for (InformationPerso modele : lignesJour.values()) {
                    if (modele == null) continue;
                    PersoType persoType = mapMaintenanceModele.get(modele.getTypeId());
                    if (persoType == null) continue;

                    String calendarCode = persoType.getCalendarCode();
                    if (calendarCode == null) continue;
                    if ("12382592".equals(calendarCode)) sac_id = modele.getTypeId();
                    if ("42339332".equals(calendarCode) || "20586259".equals(calendarCode) || "93249651".equals(calendarCode))
                        rescol_id = modele.getTypeId();
                    if ("62176044".equals(calendarCode)) rescol_ts_id = modele.getTypeId();
                    if (sac_id != null && rescol_id != null && rescol_ts_id != null) break recherche;
                }

            }
            // Reserved types take the first columns in this fixed order. If all three are found,
            // the rescol_ts type gets 0, rescol gets 1 and sac gets 2; if only rescol and sac are
            // found, they get 0 and 1.
            if (rescol_ts_id != null) {
                nombreModeles++;
                labelColumns.put(rescol_ts_id, nombreModeles);
            }
            if (rescol_id != null) {
                nombreModeles++;
                labelColumns.put(rescol_id, nombreModeles);
            }
            if (sac_id != null) {
                nombreModeles++;
                labelColumns.put(sac_id, nombreModeles);
            }
        }
        // One iteration per day; cal moves forward one day at the end of each iteration.
        for (int i = 1; i <= nbJoursMois; i++) {

            // get day of the week
            int curDay = cal.get(Calendar.DAY_OF_WEEK);

            // date keys
            int fullDate = year * 10000 + month * 100 + cal.get(Calendar.DAY_OF_MONTH);
            // fullDate above counts the month from zero, so 14 March 2024 is 20240214; it keys
            // holidays and events. refDate counts it from one (314) and keys the zodiac tables.
            // refFullDate (20240314) keys personal lines, moon days and ranges.
            int refDate = (month + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
            int refFullDate = year * 10000 + refDate;

            // check holiday / special days
            LabeledOption todaysCouleur = holidayOptions.get(fullDate);
            // A holiday is an active option that is either selected on its own or covered by the
            // holiday preference. A special day is an inactive option, and it counts only while
            // special days are shown.
            boolean isHoliday = todaysCouleur != null && todaysCouleur.isActive() && (todaysCouleur.isSelected() || displayHoliday);
            boolean isSpecialDay = displaySpecialDays && todaysCouleur != null && !todaysCouleur.isActive();

            Map<String, CalendrierEvenement> jourEvenement = listeEvenement.get(fullDate);
            Map<String, List<FootEvenement>> jourEvenementFoot = listeEvenementFoot.get(fullDate);

            Map<Integer, InformationPerso> mapModeleJour = mapLignesMois.get(refFullDate);

            // Width of one personal symbol slot: 1.3 cells, so a 60 px cell gives 78 px.
            final int symbolStep = (int) (cellHeightPx * 1.3);

            // Band width in px, truncated: linewidth 2 gives 10, and linewidth 1.5 gives 7.
            final int largeurBande = (int) (linewidth / 2 * 10);

            // A full moon takes precedence, so a day listed as both full and new moon shows only
            // the full moon.
            boolean isPleineLune = displayMoon && HolidayMoonCache.peekInstance().getFullMoonDays().contains(refFullDate);
            boolean isNouvelleLune = displayMoon && ! isPleineLune && HolidayMoonCache.peekInstance().getNewMoonDays().contains(refFullDate);
            Collection<InformationPerso> values = null;
            if (mapModeleJour != null) values = mapModeleJour.values();
            // Both lists are reused for every day and so are emptied here first.
            listeColorsEvent.clear();
            listeLabels.clear();

            // Today is matched on the year, month and day fields, so the time of day does not
            // matter.
            boolean isAujourdhui = (cal.get(Calendar.YEAR) == timeNow.get(Calendar.YEAR)
                    && cal.get(Calendar.MONTH) == timeNow.get(Calendar.MONTH)
                    && cal.get(Calendar.DAY_OF_MONTH) == timeNow.get(Calendar.DAY_OF_MONTH));

            if (!displayFoot && jourEvenement != null) {
                int couleur;
                for (CalendrierEvenement calendrierEvenement : jourEvenement.values()) {
                    // evenement
                    couleur = Color.BLUE;
                    // A non-zero event colour is used as the band colour. Duplicate colours are
                    // skipped, so each distinct colour gets one band.
                    if (calendrierEvenement.getColor() != 0)
                        couleur = calendrierEvenement.getColor();
                    if (couleur != 0 && !listeColorsEvent.contains(couleur))
                        listeColorsEvent.add(couleur);
                }
            }

            // ----- back
            int couleurFond = themeColors.bgDay;
            // Background priority: today, then holiday, then Saturday, then Sunday, then a plain
            // day. The separator lines and the text colour below use the same order.
            if (isAujourdhui) couleurFond = themeColors.bgToday;
            else if (isHoliday) couleurFond = themeColors.bgFerie;
            else if (curDay == Calendar.SATURDAY) couleurFond = themeColors.bgWeekend1;
            else if (curDay == Calendar.SUNDAY) couleurFond = themeColors.bgWeekend2;
            paint.setColor(couleurFond);
            // indexHighlightCell is compared with the day number i, which starts at 1. The
            // highlighted row is filled red, while couleurFond keeps the theme colour used for
            // text contrast.
            if (highlightCell && i == indexHighlightCell) {
                paint.setColor(Color.RED);
                c.drawRect(0, yPos, width, yPos + cellHeightPx, paint);
            } else {
                c.drawRect(0, yPos, width, yPos + cellHeightPx, paint);
            }

            // ----- line
            if (isAujourdhui) paint.setColor(CalendarUtils.darken(themeColors.bgToday));
            else if (isHoliday) paint.setColor(CalendarUtils.darken(themeColors.bgFerie));
            else if (curDay == Calendar.SATURDAY) paint.setColor(CalendarUtils.darken(themeColors.bgWeekend1));
            else if (curDay == Calendar.SUNDAY) paint.setColor(CalendarUtils.darken(themeColors.bgWeekend2));
            else paint.setColor(CalendarUtils.darken(themeColors.bgDay));

            // Top and bottom separators in a darker shade of the row's theme background.
            c.drawLine(0, yPos, width, yPos, paint);
            c.drawLine(0, yPos + cellHeightPx, width, yPos + cellHeightPx, paint);

            // ----- event color bar
            if (jourEvenement != null)
                drawColorBar(paint, scaleFactor, offsetNumJour, offsetNomJour, yPos, 14, r, listeColorsEvent, c, cellHeightPx);

            // ----- text
            // number
            paint.setStyle(Paint.Style.FILL);
            // Theme text colour, used for the day name and league names. The day number and
            // weekday letter use the contrasting colour instead.
            int couleurPolice = themeColors.textDay;
            if (isAujourdhui) couleurPolice = themeColors.textToday; // highlight
            else if (isHoliday) couleurPolice = themeColors.textFerie; // holiday
            else if (curDay == Calendar.SATURDAY) couleurPolice = themeColors.textWeekend1;
            else if (curDay == Calendar.SUNDAY) couleurPolice = themeColors.textWeekend2;


            // Chosen against the theme background, not against the red highlight fill.
            int couleurContraste = CalendarUtils.getContrastingTextColor(couleurFond);

            paint.setColor(couleurContraste);
            float taillePolice = fontsize * scaleFactor;
            paint.setTextSize(taillePolice);
            // Baseline of the row's text: the row top plus the text size, truncated to whole
            // pixels.
            float yTexte = (int) (yPos + taillePolice);
            c.drawText(String.valueOf(i), offsetNumJour, yTexte, paint);

            // day
            c.drawText(CalendarUtils.getWeekdayLetter(context.getResources(), curDay), offsetNomJour, yTexte, paint);

            // Total width kept free on the right for the week number or day of year, the moon cell
            // and the personal symbols.
            int symbolsWidth;
            float labelLength = 0;
            int week = 0;
            int quantieme = 0;
            float quantiemeLength = 0;

            // week number on the first day of the week
            if (displayWeek && curDay == premierJourSemaine) {

                // Week number counted under the four-day rule set on cal above.
                week = cal.get(Calendar.WEEK_OF_YEAR);

                // Width kept for the week number: 10 dp for one digit, 20 dp for two. The same px
                // value is reserved on the right through symbolsWidth.
                labelLength = (week < 10 ? 10f : 20f) * scaleFactor;
                symbolsWidth = (int) labelLength;

            } else if (displayQuantieme) {

                // Day of year is shown only on rows without a week number. The reserved width is
                // 8, 16 or 20.8 dp for one, two or three digits, scaled by the density.
                quantieme = cal.get(Calendar.DAY_OF_YEAR);

                if (quantieme < 10) quantiemeLength = 10f * scaleFactor * 0.8f;
                else if (quantieme >= 100) quantiemeLength = 26 * scaleFactor * 0.8f;
                else quantiemeLength = 20f * scaleFactor * 0.8f;
                symbolsWidth = (int) quantiemeLength;

            } else symbolsWidth = 0;
            // Calcul de la place nécessaire aux carrés/bandes modèles

            if (isNouvelleLune || isPleineLune) symbolsWidth += cellHeightPx;

            // Foot rows: logos of the favourite teams are drawn first, then league flags and
            // names, each moving xText right from offsetCalendarEvent.
            if (displayFoot) {
                if (jourEvenementFoot != null && setLeagueCodes != null) {
                    int xText = offsetCalendarEvent;
                    if (jourEvenementFoot != null && setTeamCodes != null) {
                        Bitmap teamBitmap;
                        for (List<FootEvenement> listeFootEvenement : jourEvenementFoot.values()) {
                            if (listeFootEvenement != null) {
                                for (FootEvenement evenement : listeFootEvenement) {
                                    // A match counts when either team id is in the favourite set,
                                    // and then both of its logos are drawn.
                                    boolean isFavoriTeam = setTeamCodes.contains(String.valueOf(evenement.homeTeamId)) || setTeamCodes.contains(String.valueOf(evenement.awayTeamId));
                                    if (isFavoriTeam) {
                                        // team logo
                                        teamBitmap = teamBitmaps.get(evenement.homeTeamId);
                                        if (teamBitmap == null) {
                                            // Looks up a drawable named "m" followed by the team
                                            // id. A result of 0 means no resource exists, so
                                            // nothing is cached and the lookup runs again next
                                            // time.
                                            int idbloc = AppUtils.getDrawableId(context, "m" + evenement.homeTeamId);
                                            if (idbloc != 0) {
                                                teamBitmap = BitmapFactory.decodeResource(res, idbloc);
                                                // Square logo with a side equal to the text size in
                                                // pixels.
                                                teamBitmap = Bitmap.createScaledBitmap(teamBitmap, (int) taillePolice, (int) taillePolice, false);
                                                teamBitmaps.put(evenement.homeTeamId, teamBitmap);
                                            }
                                        }

                                        if (teamBitmap != null) {
                                            // The logo top sits 4 px below the top of the text
                                            // line.
                                            c.drawBitmap(teamBitmap, xText, yTexte - taillePolice + 4, paint);
                                            // The away logo starts 2 px inside the home logo's
                                            // right edge.
                                            xText += teamBitmap.getWidth() - 2;
                                        }

                                        // team logo
                                        teamBitmap = teamBitmaps.get(evenement.awayTeamId);
                                        if (teamBitmap == null) {
                                            int idbloc = AppUtils.getDrawableId(context, "m" + evenement.awayTeamId);
                                            if (idbloc != 0) {
                                                teamBitmap = BitmapFactory.decodeResource(res, idbloc);
                                                teamBitmap = Bitmap.createScaledBitmap(teamBitmap, (int) taillePolice, (int) taillePolice, false);
                                                teamBitmaps.put(evenement.awayTeamId, teamBitmap);
                                            }
                                        }

                                        if (teamBitmap != null) {
                                            c.drawBitmap(teamBitmap, xText, yTexte - taillePolice + 4, paint);

                                            xText += teamBitmap.getWidth();
                                        }
                                        // 6 px of space after each favourite match.
                                        xText += 6; // leave spaces
                                    }
                                }
                            }
                        }
                    }
                    if (flagDisplayLeague) {
                        // League codes are taken in sorted preference order, and only those with
                        // events on this day are drawn, so the order is the same on every row.
                        List<String> listeCodesLigue = new ArrayList<>(setLeagueCodes);
                        Collections.sort(listeCodesLigue, caseInsensitiveOrder);
                        Bitmap flagBitmap;
                        for (String ligueCode : listeCodesLigue) {
                            if (jourEvenementFoot.containsKey(ligueCode)) {
                                // Country code is the part of the league code before the first
                                // underscore, or the whole code if there is no underscore.
                                String countryCode = ligueCode.split("_")[0];
                                // league flag
                                flagBitmap = flagBitmaps.get(countryCode);
                                if (flagBitmap == null) {
                                    int idbloc = AppUtils.getDrawableId(context, "pays_" + countryCode);
                                    if (idbloc != 0) {
                                        flagBitmap = BitmapFactory.decodeResource(res, idbloc);
                                        // Flag width is 0.8 of the text size, with a 4:3 ratio: 40
                                        // px text gives a 32 x 24 flag.
                                        flagBitmap = Bitmap.createScaledBitmap(flagBitmap, (int) (taillePolice * 0.8), (int) (3 * taillePolice / 4 * 0.8), false);
                                        flagBitmaps.put(countryCode, flagBitmap);
                                    }
                                }

                                if (flagBitmap != null) {
                                    // The flag's bottom edge sits on the text baseline.
                                    c.drawBitmap(flagBitmap, xText, yTexte - 3 * taillePolice / 4 * 0.8f, paint);
                                    // Moves one text size to the right, whatever the flag's width.
                                    xText = (int) (xText + taillePolice);
                                }

                                // League name
                                String text = FootNames.leagueLabel(context, ligueCode, false, true);
                                paint.setColor(couleurPolice);
                                paint.setTextSize(taillePolice);
                                c.drawText(text, xText, yTexte, paint);
                                paint.setTextSize(taillePolice);
                                // Moves a fixed 40 px from the start of the league name; the
                                // name's width is not measured.
                                xText += 40; // leave spaces
                            }
                        }
                    }
                }
            } else {
                // nom/label de rhf
                boolean isRhfByDefaultName = false;
                // get corresponding label
                String nomRhf = null;
                // A default name exists only when the array covers this day. Only the part before
                // the first comma is kept.
                if (loadNomsRhf.length >= i) {
                    nomRhf = loadNomsRhf[i - 1];
                    // keep only the first name before a comma
                    nomRhf = nomRhf.substring(0, nomRhf.indexOf(',') != -1 ? nomRhf.indexOf(',') : nomRhf.length());
                    // Marks the name as a default, which the zodiac text below may replace.
                    isRhfByDefaultName = true;
                }
                // own label
                if (isHoliday && !TextUtils.isEmpty(todaysCouleur.getLabel())) {
                    // A holiday's own label replaces the default name.
                    nomRhf = todaysCouleur.getLabel();
                    isRhfByDefaultName = false;
                }

                // special label
                if (displaySpecialDays && isSpecialDay && todaysCouleur != null && !TextUtils.isEmpty(todaysCouleur.getLabel())) {
                    // Special-day label. A special day is inactive and a holiday is active, so at
                    // most one of these two labels applies.
                    nomRhf = todaysCouleur.getLabel();
                    isRhfByDefaultName = false;
                }

                // get events title
                if(TextUtils.isEmpty(nomRhf) && jourEvenement != null){
                    // Event titles are joined with ", " only when no name was chosen above; titles
                    // that are empty are skipped.
                    nomRhf = "";
                    for (CalendrierEvenement calendrierEvenement : jourEvenement.values()) {
                        if(!TextUtils.isEmpty(calendrierEvenement.getTitle())){
                            if (!TextUtils.isEmpty(nomRhf)) nomRhf += ", ";
                            nomRhf += calendrierEvenement.getTitle();
                            isRhfByDefaultName = false;
                        }
                    }
                }
                if (displayZodiacText) {
                    Integer zodiacResId = CalendrierConstantes.zodiacNameIds.get(refDate);
                    if (zodiacResId != null) {
                        // A default name is dropped in favour of the sign name; any other text
                        // keeps it, with the sign appended after ", ".
                        if (nomRhf == null || isRhfByDefaultName)
                            nomRhf = "";
                        if (!TextUtils.isEmpty(nomRhf))
                            nomRhf += ", ";
                        nomRhf += res.getString(zodiacResId);
                    }
                }

                // One personal label pill: its colours, main text, secondary count text and
                // whether it is aligned to the right.
                class EvenementLabel {
                    public int textcolor;
                    public int couleurFondPerso;
                    public String label;
                    public String nombreTimeLabel;
                    public boolean justificationDroite;
                }
                List<EvenementLabel> labels = new ArrayList<>();

                // Pass one builds the label pills, adds symbol widths to the reserve and gives
                // coloured types a band column.
                if (values != null && !values.isEmpty()) {
                    // pass one : text
                    for (InformationPerso ligneCalendrierModele : values) {
                        // Lines marked DELETING are skipped here and again in the band and symbol
                        // passes.
                        if (InformationPerso.Etat.DELETING.equals(ligneCalendrierModele.getState())) continue;

                        PersoType modeleMaintenance = mapMaintenanceModele.get(ligneCalendrierModele.getTypeId());
                        if (modeleMaintenance == null) continue;
                        // Colours, symbol and icon come from the parent type when one is set.
                        // Text, justification and year stay those of the type itself.
                        PersoType modele = resolveStyleModel(mapMaintenanceModele, modeleMaintenance);
                        // A pill is made only when the type itself has text, even if its style
                        // parent has some.
                        if (!TextUtils.isEmpty(modeleMaintenance.getText())) {
                            EvenementLabel label = new EvenementLabel();
                            label.textcolor = modele.getTextColorValue();
                            label.couleurFondPerso = modele.getBackgroundColorValue();
                            label.label = modeleMaintenance.getText();
                            label.justificationDroite = modeleMaintenance.isAlignRight();
                            // number of years since the reference year
                            if (modele.isShowAge() && modeleMaintenance.getYear() != null && modeleMaintenance.getYear() != 0) {
                                // Years elapsed since the type's year, e.g. 2024 -
                                // 1990 = 34. Zero or negative results are not shown.
                                int nombreTime = cal.get(Calendar.YEAR) - modeleMaintenance.getYear();
                                if (nombreTime > 0) {
                                    label.nombreTimeLabel = "" + (nombreTime); // show number of years
                                }
                            }
                            // show how many days remain
                            if (modele.isShowTimeRemaining()) {
                                // Only future days show a count. Today and past days give 0 or
                                // less and show nothing. Rounded, as a clock change makes the span
                                // an hour short of or past whole days.
                                long diff = Math.round((cal.getTimeInMillis() - timeNow.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
                                if (diff > 0) {
                                    // When both apply, the days-remaining text replaces the age. A
                                    // count of 1 uses the singular string.
                                    label.nombreTimeLabel = diff + context.getString(diff == 1 ? R.string.remain_day : R.string.remain_days);
                                }
                            }
                            // With no text colour on the style type, the text contrasts with its
                            // background colour if it has one, and is black otherwise.
                            if (modele.getTextColor() == null) {
                                if (modele.getBackgroundColor() != null) {
                                    // define contrasting text color
                                    label.textcolor = CalendarUtils.getContrastingTextColor(modele.getBackgroundColorValue());
                                } else {
                                    label.textcolor = Color.BLACK;
                                }
                            }
                            labels.add(label);
                        }

                        // Each personal symbol reserves one symbolStep (1.3 cells) of width on the
                        // right, the same step used when the symbols are drawn.
                        if (!TextUtils.isEmpty(modele.getSymbol()) && !TextUtils.isEmpty(modele.getSymbolFont()))
                            symbolsWidth += symbolStep;

                        // Coloured types get the next free column the first time they are seen
                        // this month, so column numbers depend on the order in which days and
                        // lines are met.
                        if (!TextUtils.isEmpty(modele.getColor())) {
                            // add a new column ?
                            final Integer nombreColonnesActuel = labelColumns.get(ligneCalendrierModele.getTypeId());
                            if (nombreColonnesActuel == null) {
                                nombreModeles++;
                                labelColumns.put(modeleMaintenance.getTypeId(), nombreModeles);
                            }
                        }
                    }

                }
                // Right reserve is the symbols plus one band and its 1 px gap per column. For
                // example, symbols 78, nombreModeles 1 and band 10 give 78 + 2 * 11 = 100 px.
                final int rightReserveWidth = symbolsWidth + (nombreModeles + 1) * (largeurBande + 1);

                // Left edge of the day name and pills: just past the weekday letter.
                int leftStartPerso = offsetCalendarEvent;
                int gap = (int) (1 * scaleFactor);

                // (1) first pass : we draw the text
                if (!TextUtils.isEmpty(nomRhf)) {
                    paint.setColor(couleurPolice);
                    paint.setTextSize(taillePolice);
                    // The name is drawn first, and the pills then start after its measured width
                    // plus two 1 dp gaps.
                    c.drawText(nomRhf, leftStartPerso + gap, yTexte, paint);
                    paint.setTextSize(taillePolice);
                    leftStartPerso += (int) paint.measureText(nomRhf) + gap * 2;
                }

                // pass two : rectangles and background
                if (!labels.isEmpty()) {
                    // mémorise la taille disponible
                    int sizeAvailable = (width - leftStartPerso) - rightReserveWidth;

                    // Average width per pill, using integer division. If it is zero or less, no
                    // pill is drawn on this row.
                    int labelWidth = sizeAvailable / (labels.size());
                    if (labelWidth > 0) {
                        // labels narrower than the average width keep their own width
                        int nombreEvenements = labels.size();
                        textPaint.setTextSize(taillePolice);
                        for (EvenementLabel label : labels) {
                            // pad the label with spaces
                            if (TextUtils.isEmpty(label.label)) {
                                // Padding changes the stored label, so every later measurement
                                // includes the spaces.
                                label.label = "    ";
                            } else {
                                label.label = " " + label.label + " ";
                            }
                            float labelLargeur = textPaint.measureText(label.label);
                            // Pills narrower than the average keep their own width and leave the
                            // shared pool; the rest split what remains minus their gaps. For
                            // example, 300 px for 3 pills averages 100; one 60 px pill leaves (240
                            // - 2) / 2 = 119 px each with a 2 px gap.
                            if (labelLargeur < labelWidth) {
                                nombreEvenements--;
                                sizeAvailable = (int) (sizeAvailable - labelLargeur);
                            }
                        }

                        // new size
                        if (nombreEvenements > 0) labelWidth = (sizeAvailable - (nombreEvenements - 1) * gap) / nombreEvenements;

                        // Vertical inset of 2 dp, split equally between top and bottom.
                        final float dimension = 2 * scaleFactor;

                        // Left-aligned pills move right from the day name; right-aligned ones move
                        // left from the row end, past the right reserve.
                        int leftStartLabel = leftStartPerso;
                        int rightStartLabel = width;

                        int leftStart;
                        for (EvenementLabel label : labels) {

                            // The count text is measured at 0.8 of the main size before the main
                            // size is chosen.
                            float textSizeSecondary = taillePolice * 0.8f;
                            textPaint.setTextSize(textSizeSecondary);
                            float secondLabelWidth = (TextUtils.isEmpty(label.nombreTimeLabel) ? 0 : textPaint.measureText(label.nombreTimeLabel));
                            // Labels longer than 12 characters, padding included, use 0.9 of the
                            // text size.
                            if (label.label.length() > 12)
                                textPaint.setTextSize(0.9f * taillePolice);
                            else
                                textPaint.setTextSize(taillePolice);
                            float measureText = textPaint.measureText(label.label);

                            // Pill width is the text plus the count, capped at labelWidth. The
                            // main text area and the count area are each capped the same way.
                            float totalWidth = Math.min(measureText + secondLabelWidth, labelWidth);
                            float largeurDate = Math.min(measureText, labelWidth);
                            float width2nd = Math.min(secondLabelWidth, labelWidth);

                            // Each width is at least 1 px, so the layout widths below stay
                            // positive.
                            if (totalWidth <= 0) totalWidth = 1;
                            if (largeurDate <= 0) largeurDate = 1;
                            if (width2nd <= 0) width2nd = 1;

                            // Calculate the X coordinates for positioning
                            if (label.justificationDroite) { // to the right
                                // The first right-aligned pill ends one gap plus the right reserve
                                // before the bitmap edge.
                                leftStart = (int) (rightStartLabel - totalWidth - gap - rightReserveWidth);
                            } else { // left justified
                                leftStart = leftStartLabel;
                            }

                            paint.setColor(label.couleurFondPerso);

                            // Rounded background with a 4 dp radius, inset by dimension / 2 at the
                            // top and the bottom.
                            RoundRectDrawer.drawRoundRect(c, leftStart, yPos + dimension / 2, leftStart + totalWidth, yPos + cellHeightPx - dimension / 2, 4 * scaleFactor, paint);

                            // Color.TRANSPARENT is 0, so a zero text colour means the colour
                            // contrasting with the pill background.
                            if (label.textcolor == Color.TRANSPARENT) {
                                // define a dynamic color
                                int couleurTexte = CalendarUtils.getContrastingTextColor(label.couleurFondPerso);
                                textPaint.setColor(couleurTexte);
                            } else {
                                textPaint.setColor(label.textcolor);
                            }

                            // Text is cut with an ellipsis to the pill width; if ellipsize returns
                            // null, "..." is drawn instead.
                            CharSequence texteReduit = TextUtils.ellipsize(label.label, textPaint, totalWidth, TextUtils.TruncateAt.END);
                            if (texteReduit == null) texteReduit = "...";
                            // Main text is centred in its own width; the count is placed just to
                            // its right.
                            StaticLayout texte = new StaticLayout(texteReduit, textPaint, (int) largeurDate, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                            c.save();
                            c.translate(leftStart, yPos + dimension / 2);
                            texte.draw(c);
                            c.restore();

                            if (!TextUtils.isEmpty(label.nombreTimeLabel)) {
                                textPaint.setTextSize(textSizeSecondary);
                                StaticLayout texteSurnom = new StaticLayout(label.nombreTimeLabel, textPaint, (int) width2nd, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                                c.save();
                                // The count is drawn 2.5 dp below the row top (dimension / 0.8), a
                                // little lower than the main text.
                                c.translate(leftStart + largeurDate, yPos + dimension / 0.8f);
                                texteSurnom.draw(c);
                                c.restore();

                            }

                            // Moves the cursor for the pill's side by the pill width plus one gap.
                            if (label.justificationDroite) { // to the right
                                rightStartLabel -= (totalWidth + gap);
                            } else {
                                leftStartLabel += (totalWidth + gap);
                            }
                        }
                    }
                }

                // (2) we draw vertical lines
                int symboleX = width - cellHeightPx;
                // One cell in from the right edge; the personal symbols start from here later on.
                final int symboleXDepart = symboleX;

                // Shift for the moon and zodiac: 2 px plus one band slot per range drawn on this
                // day. It applies only when a range or personal band is drawn.
                int rangeBandsWidth = 2;
                boolean tracageItemModele = false;
                if (listeCalendarEntrySpecifiques != null && listeCalendarEntrySpecifiques.get(cleMois) != null) {
                    for (EventRange calendarEntrySpecifique : listeCalendarEntrySpecifiques.get(cleMois)) {
                        if (calendarEntrySpecifique.getStartDate() <= refFullDate && calendarEntrySpecifique.getEndDate() >= refFullDate) {
                            // Range columns come after the type columns that exist so far. Column
                            // 0 with nombreModeles 1 gives band 2, which spans x = width - 33 to
                            // width - 23 for 10 px bands.
                            int numeroBande = calendarEntrySpecifique.getColumn() + nombreModeles + 1;
                            rangeBandsWidth += (largeurBande + 1);
                            tracageItemModele = true;
                            paint.setColor(calendarEntrySpecifique.getColor());
                            c.drawRect(width - numeroBande * (largeurBande + 1) - 1, yPos, width - numeroBande * (largeurBande + 1) - largeurBande - 1, yPos + cellHeightPx, paint);
                        }
                    }
                }

                if (values != null && !values.isEmpty()) {
                    // pass three :lines
                    // permet de récompter les labels si jamais certains d'entre eux sont en fait des lignes
                    for (InformationPerso ligneCalendrierModele : values) {
                        if (InformationPerso.Etat.DELETING.equals(ligneCalendrierModele.getState())) continue;

                        PersoType modeleMaintenance = mapMaintenanceModele.get(ligneCalendrierModele.getTypeId());
                        if (modeleMaintenance == null) continue;
                        PersoType modele = resolveStyleModel(mapMaintenanceModele, modeleMaintenance);
                        if (TextUtils.isEmpty(modele.getColor())) {
                            continue;
                        }
                        // Bande
                        Integer numeroBandeCouleur = labelColumns.get(ligneCalendrierModele.getTypeId());
                        if (numeroBandeCouleur == null) {
                            nombreModeles++;
                            numeroBandeCouleur = nombreModeles;
                            labelColumns.put(modeleMaintenance.getTypeId(), numeroBandeCouleur);
                        }
                        // remember the date
                        labelsDone.add("" + refFullDate);

                        paint.setColor(modele.getColorValue());

                        c.drawRect(width - numeroBandeCouleur * (largeurBande + 1) - 1, yPos, width - numeroBandeCouleur * (largeurBande + 1) - largeurBande - 1, yPos + cellHeightPx, paint);

                        tracageItemModele = true;
                    }
                }
                // complete number of items
                if (tracageItemModele) {
                    // Moves the moon and zodiac left past the range bands.
                    symboleX -= rangeBandsWidth;
                }

                // en plus des lignes, on a les MoonPhase
                int diametreLunes = cellHeightPx;
                // The moon is centred on symboleX with a radius of half a cell minus 2, drawn
                // filled and then outlined using resource colours; the symbols then move one cell
                // left.
                if (isPleineLune || isNouvelleLune) {
                    paint.setStyle(Paint.Style.FILL);

                    // full moon circle
                    if (isPleineLune) {
                        paint.setColor(Color.parseColor(context.getResources().getString(R.string.colorMoonFull)));
                        // draw circle
                        c.drawCircle(symboleX, yPos + (cellHeightPx / 2), cellHeightPx / 2 - 2, paint);
                        paint.setColor(Color.parseColor(context.getResources().getString(R.string.colorMoonFullBorder)));
                        paint.setStyle(Paint.Style.STROKE);
                        c.drawCircle(symboleX, yPos + (cellHeightPx / 2), cellHeightPx / 2 - 2, paint);

                        // new moon circle
                    } else if (isNouvelleLune) {
                        paint.setColor(Color.parseColor(context.getResources().getString(R.string.colorMoonNew)));
                        c.drawCircle(symboleX, yPos + (cellHeightPx / 2), cellHeightPx / 2 - 2, paint);
                        paint.setColor(Color.parseColor(context.getResources().getString(R.string.colorMoonNewBorder)));
                        paint.setStyle(Paint.Style.STROKE);
                        c.drawCircle(symboleX, yPos + (cellHeightPx / 2), cellHeightPx / 2 - 2, paint);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    symboleX -= diametreLunes;
                }
                // A failure while drawing the zodiac is logged, and the rest of the row is still
                // drawn.
                try {
                    if (displayZodiac) {
                        String zodiacChar = CalendrierConstantes.zodiacCodes.get(refDate);
                        if (zodiacChar != null) {
                            // sigle du zodiaque
                            int posHoroscope = symboleX + (int) (cellHeightPx - 1.5f * cellHeightPx);

                            paint.setStyle(Paint.Style.FILL);

                            // use the font
                            Typeface old_tf = paint.getTypeface();

                            Typeface tf = FontHelper.getTypeface(context, FontHelper.zodiacKey);
                            paint.setTypeface(tf);
                            paint.setColor(couleurContraste);
                            paint.setTextSize(1.5f * taillePolice);
                            paint.setStyle(Paint.Style.FILL);
                            c.drawText(zodiacChar, posHoroscope, yPos + (1.5f * cellHeightPx) / 2 + fontsize, paint);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setTypeface(old_tf);
                            symboleX = posHoroscope - (int) (1.5f * cellHeightPx);
                        }
                    }
                } catch (Exception e) {
                    Log.e("monthBitmap", "zodiac font display", e);
                }

                // personal symbols start half a cell left of the right edge cell
                symboleX = symboleXDepart - (int) (0.5 * cellHeightPx);

                // Symbols are drawn right to left, each one symbolStep further left, which is the
                // same step reserved in pass one.
                if (values != null && !values.isEmpty()) {
                    for (InformationPerso ligneCalendrierModele : values) {
                        if (InformationPerso.Etat.DELETING.equals(ligneCalendrierModele.getState())) continue;

                        PersoType modeleMaintenance = mapMaintenanceModele.get(ligneCalendrierModele.getTypeId());
                        if (modeleMaintenance == null) continue;
                        PersoType modele = resolveStyleModel(mapMaintenanceModele, modeleMaintenance);
                        // Image personnelle
                        if (!TextUtils.isEmpty(modele.getSymbol()) && !TextUtils.isEmpty(modele.getSymbolFont())) {

                            // Optional background behind the symbol, 2 dp wider than one cell on
                            // each side.
                            if(modele.getSymbolBackgroundColorValue() != 0){
                                paint.setColor(modele.getSymbolBackgroundColorValue());
                                final float bOffset = 2 * scaleFactor;
                                RoundRectDrawer.drawRoundRect(c, symboleX- bOffset, yPos, symboleX + cellHeightPx + bOffset, yPos + cellHeightPx, 4 * scaleFactor, paint);
                            }

                            // to use the font
                            Typeface old_tf = paint.getTypeface();

                            Typeface tf = FontHelper.getTypeface(context, modele.getSymbolFont());
                            paint.setTypeface(tf);

                            // An empty or unparsable colour string leaves 0, which falls back to
                            // black.
                            int couleurSymbole = 0;
                            try {

                                if (!TextUtils.isEmpty(modele.getSymbolColor()))
                                    couleurSymbole = Color.parseColor(modele.getSymbolColor());
                            } catch (Exception e) {
                                // pas défini
                            }
                            if (couleurSymbole != 0) paint.setColor(couleurSymbole);
                            else paint.setColor(Color.BLACK);
                            // Symbol size is 0.9 of the cell height, with its baseline 3 dp above
                            // the bottom of the row.
                            paint.setTextSize(cellHeightPx * 0.9f);
                            paint.setStyle(Paint.Style.FILL);
                            c.drawText(modele.getSymbol(), symboleX, yPos + cellHeightPx - 3 * scaleFactor, paint);
                            paint.setStyle(Paint.Style.FILL);

                            // remettre l'ancienne Police
                            paint.setTypeface(old_tf);
                            symboleX -= symbolStep;
                        }

                    }
                }
                paint.setStyle(Paint.Style.FILL);

                todaysCouleur = extraMap.get(refFullDate);
                if (todaysCouleur != null) {

                    final int symbolesWidth = (int) (width - 25 * scaleFactor);
                    int posY = yPos - cellHeightPx / 2;

                    List<Integer> shadeColors = Arrays.asList(new Integer[]{Color.argb(200, 0, 0, 0)});
                    drawColorBar(paint, scaleFactor, symbolesWidth, symbolesWidth, posY, 25, r, shadeColors, c, cellHeightPx);

                    paint.setColor(Color.WHITE);
                    paint.setTextSize(taillePolice * 0.7f);
                    paint.setStyle(Paint.Style.FILL);
                    c.drawText(String.valueOf(todaysCouleur.getLabel()), symbolesWidth + 5, posY + cellHeightPx / 2 + fontsize * 0.7f, paint);
                }
                paint.setStyle(Paint.Style.FILL);

            }

            // week number or day of year on the right
            if (labelLength != 0 && week != 0) {

                // Week number in light grey with a black glow, starting at the width reserved for
                // it from the right edge.
                paint.setColor(lightGrayColor);

                paint.setTextSize(taillePolice);
                paint.setShadowLayer(2, 0, 0, Color.BLACK);
                c.drawText(String.valueOf(week), (int) (width - labelLength), yTexte, paint);

            } else if (quantiemeLength != 0 && quantieme != 0) {

                // Day of year in white at 0.8 size, with a dark grey shadow offset by 1 px.
                paint.setColor(whiteColor);

                paint.setTextSize(taillePolice * 0.8f);
                paint.setShadowLayer(1, 1, 1, darkGrayColor);
                c.drawText(String.valueOf(quantieme), (int) (width - quantiemeLength), yTexte, paint);
            }
            // reset at end
            paint.setShadowLayer(0, 0, 0, couleurPolice);
            // The shadow was cleared just above, so only the week number and day-of-year labels
            // carry it.
            yPos += cellHeightPx;

            // next day
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Leaves the shared paint set to a transparent fill for the caller.
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        return bitmap;
    }

    /**
     * Returns the type that supplies colours, symbol and icon: the type named by a nonzero
     * styleModelId, one step only, or the type itself otherwise. For example, type 5 with
     * styleModelId 9 uses type 9. If 9 is missing, it logs the case and returns type 5.
     */
    private static PersoType resolveStyleModel(Map<Integer, PersoType> persoTypesById, PersoType persoType) {
        final PersoType modele;
        if (persoType.getStyleModelId() != null && persoType.getStyleModelId() != 0) {
            modele = persoTypesById.get(persoType.getStyleModelId());
        } else {
            modele = persoType;
        }
        if (modele == null) {
            Log.e("MODELE", "ModeleForStyle (modele " + persoType.getTypeId() + ", modeleForStyle=" + persoType.getStyleModelId() + " non trouvé");
            return persoType;
        }
        return modele;
    }

    /**
     * Draws a small box of equal coloured segments with rounded ends and a black outline. It is
     * used for the event colours beside the day number.
     */
    private static void drawColorBar(final Paint paint, float scaleFactor, int offsetNumJour, int offsetNomJour, int yPos, int extraWidthDp, final RectF r, List<Integer> listeColors, final Canvas c, int cellHeightPx) {
        final int colorCount = listeColors.size();
        if (colorCount > 0) {
            // the box takes 5/6 of the cell height
            float marge = ((float) cellHeightPx - (cellHeightPx - cellHeightPx / 6)) / 2.0f;
            r.top = (int) (yPos + marge);
            r.bottom = (int) (yPos + cellHeightPx - marge);
            // Right end of the box: offsetNomJour plus extraWidthDp dp. For example, 52 + 14 * 2 =
            // 80 px.
            float posX = offsetNomJour + extraWidthDp * scaleFactor;
            // on retire les deux pixels pour le rectangle noir
            float posStart = offsetNumJour - 2;
            // The bar runs from 2 px left of offsetNumJour to extraWidthDp dp past offsetNomJour, split
            // evenly in whole pixels. For example, 6..80 with 3 colours gives 24 px each.
            int largeurBande = (int) (posX - posStart) / colorCount;
            // The count starts at -1 and is raised before use, so the first segment has index 0.
            int count = -1;

            for (Integer couleur : listeColors) {
                count++;
                paint.setColor(couleur);

                // Segments start at offsetNumJour, not posStart; the last one is 2 px shorter.
                r.left = count * largeurBande + offsetNumJour;

                r.right = r.left + largeurBande;
                if (count + 1 == colorCount) r.right -= 2;
                clampRect(r);
                c.drawRect(r, paint);
                float bandRight = r.right;

                // A 2 px rounded cap covers the gap between posStart and the first segment.
                if (count == 0) {
                    r.left -= 2;
                    r.right = r.left + 2;
                    clampRect(r);
                    RoundRectDrawer.drawRoundRect(c, r, 2f, paint);
                }
                // A 4 px rounded cap is centred on the last segment's right edge.
                if (count + 1 == colorCount) {
                    r.left = bandRight - 2;
                    r.right = bandRight + 2;
                    clampRect(r);
                    RoundRectDrawer.drawRoundRect(c, r, 2f, paint);
                }

            }

            // trace le contour noir
            r.left = posStart;
            // The outline spans posStart to posX; the paint is left as STROKE, and renderMonth
            // sets FILL again before its text.
            r.right = posX;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            clampRect(r);
            RoundRectDrawer.drawRoundRect(c, r, 2f, paint);
        }
    }

    /**
     * Negative coordinates are pulled to 0, and the sides are ordered so top ≤ bottom and
     * left ≤ right.
     */
    private static void clampRect(RectF r) {
        if (r.left < 0) r.left = 0;
        if (r.right < 0) r.right = 0;
        if (r.bottom < 0) r.bottom = 0;
        if (r.top < 0) r.top = 0;
        // Ordering runs after clamping: left 5 and right -3 become 5 and 0, and then 0 and 5.
        if (r.top > r.bottom) {
            float temp = r.top;
            r.top = r.bottom;
            r.bottom = temp;
        }
        if (r.left > r.right) {
            float temp = r.left;
            r.left = r.right;
            r.right = temp;
        }
    }
}
