/*
 * Builds, for one year, a sparse map of labelled calendar dates: fixed French public holidays, the
 * movable feasts derived from an integer Easter calculation, Mother's and Father's Day, and, from
 * 2016 on, fixed equinox and solstice days. Each key packs a date into one int, so lookups need no
 * Calendar objects. The class also turns a 0-based month into the list of feast names stored in a
 * semicolon-separated string resource. It also refills a CalendarState with the school vacation
 * periods of each zone the user enabled, each in its chosen colour. The three static methods share
 * no state, and each call of applyVacationDisplay discards the state's previous day entries.
 */
package com.fendavel.justeuncalendrier.holidays;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;

import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.EventFiller;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.LabeledOption;
import com.fendavel.justeuncalendrier.settings.colorpreference.ColorCheckboxPreference;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Has no fields, so nothing carries over between calls.
 */
public class FrenchHolidays {
    // Keys are year * 10000 + (0-based month) * 100 + day of month.
    public static SparseArray<LabeledOption> buildHolidays(Resources pRes,
                                                           SparseArray<LabeledOption> pPreviousState, // not used
                                                           int pYear) {
        // A new array is built on every call. SparseArray.append only takes its fast path when the
        // key is larger than every key already present; the Easter-based keys added after 25
        // December are smaller, so they go through the normal sorted insert. A repeated key, such
        // as Ascension falling on 1 May, replaces the earlier label.
        final SparseArray<LabeledOption> result = new SparseArray<>();

        // With 0-based months, 401 is 1 May and 1125 is 25 December, while the resource names use
        // day-then-month order. The flag is true for these fixed days, Easter Monday, Ascension
        // and Pentecost Monday, and false for every other entry.
        result.append(pYear * 10000 + 1, new LabeledOption(pRes.getString(R.string.jour_ferie_0101),
                true));
        result.append(pYear * 10000 + 401, new LabeledOption(pRes.getString(R.string.jour_ferie_0105),
                true));
        result.append(pYear * 10000 + 408, new LabeledOption(pRes.getString(R.string.jour_ferie_0805),
                true));
        result.append(pYear * 10000 + 614, new LabeledOption(pRes.getString(R.string.jour_ferie_1407),
                true));
        result.append(pYear * 10000 + 715, new LabeledOption(pRes.getString(R.string.jour_ferie_1508),
                true));
        result.append(pYear * 10000 + 1001, new LabeledOption(pRes.getString(R.string.jour_ferie_0111),
                true));
        result.append(pYear * 10000 + 1011, new LabeledOption(pRes.getString(R.string.jour_ferie_1111),
                true));
        result.append(pYear * 10000 + 1125, new LabeledOption(pRes.getString(R.string.jour_ferie_2512),
                true));
        // Jours Fériés liés à Pâques
        final int a = pYear % 19; // Nombre d'or - 1
        final int b = pYear / 100;
        // Integer division throughout; the result c lies in 0..29.
        final int c = (b - (b / 4) - ((8 * b + 13) / 25) + (19 * a) + 15) % 30;
        // The correction is non-zero only when c is 28 or 29. For c = 29, 29/(c+1) is 0, so d =
        // 28. For c = 28, d becomes 27 when a <= 10, because (21-a)/11 is then 1; otherwise d
        // stays 28.
        final int d = c - (c / 28)
                * (1 - (29 / (c + 1)) * (c / 28)
                * ((21 - a) / 11));
        // e is Easter Sunday's offset from 28 March, counted in days, and may be negative.
        final int e = d
                - (((pYear / 4) + pYear + d + 2 - b + (b / 4)) % 7);
        // Worked for 2024: a=10, b=20, c=4, d=4, the mod-7 term is 1, so e=3. Then month = 3 +
        // 43/44 = 3 and day = 3 + 28 - 0 = 31, giving Sunday 31 March. For e >= 4, month becomes
        // 4, and month/4 removes 31 days.
        final int month = 3 + (e + 40) / 44;
        final int day = e + 28 - 31 * (month / 4);
        // Passing day + 1 makes this Easter Monday; the default lenient calendar turns 2024's day
        // 32 of March into 1 April.
        Calendar calPaques = new GregorianCalendar(pYear, month - 1, day + 1);
        // For 2024 the key is 20240000 + 3*100 + 1 = 20240401.
        result.append(pYear * 10000 + calPaques.get(Calendar.MONTH) * 100
                + calPaques.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.lundiPaques), true));
        // Each derived date works on a clone so calPaques stays on Easter Monday. Offsets count
        // from that Monday, not from Sunday: -1 is Easter Sunday, -8 Palm Sunday, -48 the Tuesday
        // 47 days before Easter, -47 Ash Wednesday, +38 Ascension Thursday, +49 Pentecost Monday.
        Calendar calVeillePaques = (Calendar) calPaques.clone();
        calVeillePaques.add(GregorianCalendar.DATE, -1);
        result.append(pYear * 10000 + calVeillePaques.get(Calendar.MONTH) * 100
                + calVeillePaques.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.paques), false));
        Calendar calRameaux = (Calendar) calPaques.clone();
        calRameaux.add(GregorianCalendar.DATE, -8);
        result.append(pYear * 10000 + calRameaux.get(Calendar.MONTH) * 100
                + calRameaux.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.rameaux), false));
        Calendar calMardiGras = (Calendar) calPaques.clone();
        calMardiGras.add(GregorianCalendar.DATE, -48);
        result.append(pYear * 10000 + calMardiGras.get(Calendar.MONTH) * 100
                + calMardiGras.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.jour_mardi_gras), false));
        Calendar calCendres = (Calendar) calPaques.clone();
        calCendres.add(GregorianCalendar.DATE, -47);
        result.append(pYear * 10000 + calCendres.get(Calendar.MONTH) * 100
                + calCendres.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.jour_careme), false));
        Calendar calAscension = (Calendar) calPaques.clone();
        calAscension.add(GregorianCalendar.DATE, 38);
        result.append(pYear * 10000 + calAscension.get(Calendar.MONTH) * 100
                + calAscension.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.ascension), true));
        Calendar calPentecote = (Calendar) calPaques.clone();
        calPentecote.add(GregorianCalendar.DATE, 49);
        result.append(pYear * 10000 + calPentecote.get(Calendar.MONTH) * 100
                + calPentecote.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.lundiPentecote), true));

        // Fete des mères : Dernier dimanche de Mai, une semaine plus tard s'il tombe à la Pentecôte
        final Calendar veillePentecote = (Calendar) calPentecote.clone();
        // One day before Pentecost Monday is Pentecost Sunday.
        veillePentecote.add(Calendar.DAY_OF_MONTH, -1);
        final Calendar maydate = new GregorianCalendar(pYear, Calendar.MAY, 31);
        // Starts at 31 May and steps back, at most six days, to the last Sunday of May.
        while (Calendar.SUNDAY != maydate.get(Calendar.DAY_OF_WEEK)) {
            maydate.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Both calendars lie in pYear, so comparing month*100 + day is enough to detect a clash.
        if ((veillePentecote.get(Calendar.MONTH) * 100 + veillePentecote.get(Calendar.DAY_OF_MONTH))
                == (maydate.get(Calendar.MONTH) * 100 + maydate.get(Calendar.DAY_OF_MONTH))) {
            // When the last Sunday of May is Pentecost Sunday, the date moves seven days later,
            // into June.
            maydate.add(Calendar.DAY_OF_MONTH, 7);
        }
        result.append(pYear * 10000 + maydate.get(Calendar.MONTH) * 100
                + maydate.get(Calendar.DATE), new LabeledOption(pRes.getString(
                R.string.feteDesMeres), false));

        // Fete des pères : Troisième dimanche de Juin
        final Calendar peredate = new GregorianCalendar(pYear, Calendar.JUNE, 15);
        // The days 15 to 21 June always hold exactly one Sunday, the third of the month, so the
        // loop stops there after at most six steps.
        while (Calendar.SUNDAY != peredate.get(Calendar.DAY_OF_WEEK)) {
            peredate.add(Calendar.DAY_OF_MONTH, 1);
        }
        result.append(pYear * 10000 + peredate.get(Calendar.MONTH) * 100
                + peredate.get(Calendar.DAY_OF_MONTH), new LabeledOption(pRes.getString(
                R.string.feteDesPeres), false));

        // dates des solstices et equinoxes
        if (pYear >= 2016) {
            // Month indexes 2, 5, 8 and 11 are March, June, September and December. Spring is
            // always 20 March; the other three dates use the per-year exceptions below. Years
            // before 2016 get no season entries at all.
            final int resquinoxePrintemps = pYear * 10000 + 2 * 100 + 20;
            final int resquinoxeAutomne;
            // Autumn falls on 23 September in the four listed years and on 22 September otherwise.
            if (pYear == 2018 || pYear == 2019 || pYear == 2022 || pYear == 2023) {
                resquinoxeAutomne = pYear * 10000 + 8 * 100 + 23;
            } else {
                resquinoxeAutomne = pYear * 10000 + 8 * 100 + 22;
            }
            final int resSolsticeEte;
            // Summer falls on 20 June in the listed years and on 21 June otherwise.
            if (pYear == 2016 || pYear == 2020 || pYear == 2024) {
                resSolsticeEte = pYear * 10000 + 5 * 100 + 20;
            } else {
                resSolsticeEte = pYear * 10000 + 5 * 100 + 21;
            }
            final int resSolsticeHiver;
            // Winter falls on 22 December in the listed years and on 21 December otherwise.
            if (pYear == 2019 || pYear == 2023) {
                resSolsticeHiver = pYear * 10000 + 11 * 100 + 22;
            } else {
                resSolsticeHiver = pYear * 10000 + 11 * 100 + 21;
            }
            result.append(resquinoxePrintemps, new LabeledOption(pRes.getString(R.string.printemps), false));
            result.append(resSolsticeEte, new LabeledOption(pRes.getString(R.string.ete), false));
            result.append(resquinoxeAutomne, new LabeledOption(pRes.getString(R.string.automne), false));
            result.append(resSolsticeHiver, new LabeledOption(pRes.getString(R.string.hiver), false));
        }
        return result;
    }

    /**
     * pMonth is 0-based (0 = January). String.split drops trailing empty strings, so a resource
     * ending in ';' returns no empty last element.
     */
    public static String[] getFeteNames(Resources pRes, int pMonth) {
        if (0 == pMonth) {
            return pRes.getString(R.string.fetes1).split(";");
        } else if (1 == pMonth) {
            return pRes.getString(R.string.fetes2).split(";");
        } else if (2 == pMonth) {
            return pRes.getString(R.string.fetes3).split(";");
        } else if (3 == pMonth) {
            return pRes.getString(R.string.fetes4).split(";");
        } else if (4 == pMonth) {
            return pRes.getString(R.string.fetes5).split(";");
        } else if (5 == pMonth) {
            return pRes.getString(R.string.fetes6).split(";");
        } else if (6 == pMonth) {
            return pRes.getString(R.string.fetes7).split(";");
        } else if (7 == pMonth) {
            return pRes.getString(R.string.fetes8).split(";");
        } else if (8 == pMonth) {
            return pRes.getString(R.string.fetes9).split(";");
        } else if (9 == pMonth) {
            return pRes.getString(R.string.fetes10).split(";");
        } else if (10 == pMonth) {
            return pRes.getString(R.string.fetes11).split(";");
        } else if (11 == pMonth) {
            return pRes.getString(R.string.fetes12).split(";");
        }
        // Any month outside 0..11 gets an empty array rather than null.
        return new String[0];
    }

    /**
     * Reads each zone's on/off switch and colour from preferences, then has EventFiller add that
     * zone's periods from its array resource into pCalendarState.
     */
    public static void applyVacationDisplay(final SharedPreferences sharedPreferences, Resources pRes, Locale pLocale, CalendarState pCalendarState) {
        sharedPreferences.getBoolean("migration_vacances_to_calendrier", false);
        // Replacing the map before any add means entries from a previous call, or from a zone that
        // has since been switched off, do not remain.
        pCalendarState.setDayEntries(new HashMap<>());

        // Vacances
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_C", HolidayUtils.isFrenchLocale(pLocale))) {
            // Zones C, B and A are on by default when HolidayUtils.isFrenchLocale(pLocale) returns
            // true. A colour the user stored under the key from colorKeyFor takes precedence over
            // the colour resource. Color.parseColor throws IllegalArgumentException if that
            // resource is not a valid colour string.
            EventFiller.addVacationPeriods(pRes, R.array.zoneCVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_C"), Color.parseColor(pRes.getString(R.string.colorVacancesZoneC))));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_B", HolidayUtils.isFrenchLocale(pLocale))) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneBVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_B"), Color.parseColor(pRes.getString(R.string.colorVacancesZoneB))));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_A", HolidayUtils.isFrenchLocale(pLocale))) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneAVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_A"), Color.parseColor(pRes.getString(R.string.colorVacancesZoneA))));
        }
        // Parsed once, outside the conditions, and shared as the default colour of every overseas
        // zone below, so these zones look alike until the user picks a colour.
        final int colorVacancesZoneAutre = Color.parseColor(pRes.getString(R.string.colorVacancesZoneAutre));
        // Unlike zones A to C, each zone from here on stays off unless its preference is set.
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_CORSE", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneCorseVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_CORSE"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_GUADELOUPE", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneGuadeloupeVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_GUADELOUPE"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_GUYANE", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneGuyaneVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_GUYANE"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_MARTINIQUE", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneMartiniqueVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_MARTINIQUE"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_MAYOTTE", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneMayotteVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_MAYOTTE"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_NC", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneNCVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_NC"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_PF", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zonePFVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_PF"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_REUNION", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneReunionVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_REUNION"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_SPEM", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneSPEMVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_SPEM"), colorVacancesZoneAutre));
        }
        if (sharedPreferences.getBoolean("PREF_DISPLAY_VACANCES_ZONE_WF", false)) {
            EventFiller.addVacationPeriods(pRes, R.array.zoneWEFVacances, pCalendarState, sharedPreferences.getInt(ColorCheckboxPreference.colorKeyFor("PREF_DISPLAY_VACANCES_ZONE_WF"), colorVacancesZoneAutre));
        }
    }
}
