package com.fendavel.justeuncalendrier.common;

import android.content.res.Resources;
import android.util.SparseArray;

import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.objet.LabeledOption;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache singleton des jours de vacances scolaires par zone,
 * des jours de pleine/nouvelle lune et des événements par mois.
 */
public class HolidayMoonCache {

    // instance singleton
    private static HolidayMoonCache instance;

    /** Cache de tous les événements chargés en mémoire par yearMonth */
    private SparseArray<SparseArray<LabeledOption>> eventsByYearMonth =
            new SparseArray<>();

    // données de vacances par zone : clé = nom zone, valeur = ensemble des jours (annee * 10000 + mois * 100 + jour)
    private Map<String, Set<Integer>> zoneDays;

    // jours de pleine lune et nouvelle lune
    private Set<Integer> fullMoonDays;
    private Set<Integer> newMoonDays;


    /**
     * Construit le cache en chargeant les données de vacances et la liste
     * des jours de pleine/nouvelle lune depuis les ressources.
     */
    private HolidayMoonCache(Resources res) {
        zoneDays = new HashMap<>();

        // charger les 3 zones metropole
        String[] zoneA = res.getStringArray(R.array.zoneAVacances);
        String[] zoneB = res.getStringArray(R.array.zoneBVacances);
        String[] zoneC = res.getStringArray(R.array.zoneCVacances);
        parseZone("A", zoneA);
        parseZone("B", zoneB);
        parseZone("C", zoneC);

        // charger les autres zones
        parseZone("Corse", res.getStringArray(R.array.zoneCorseVacances));
        parseZone("Mayotte", res.getStringArray(R.array.zoneMayotteVacances));
        parseZone("SPEM", res.getStringArray(R.array.zoneSPEMVacances));
        parseZone("Guadeloupe", res.getStringArray(R.array.zoneGuadeloupeVacances));
        parseZone("NC", res.getStringArray(R.array.zoneNCVacances));
        parseZone("WEF", res.getStringArray(R.array.zoneWEFVacances));
        parseZone("Guyane", res.getStringArray(R.array.zoneGuyaneVacances));
        parseZone("PF", res.getStringArray(R.array.zonePFVacances));
        parseZone("Martinique", res.getStringArray(R.array.zoneMartiniqueVacances));
        parseZone("Reunion", res.getStringArray(R.array.zoneReunionVacances));

        // charger les jours de pleine et nouvelle lune dans les Set
        fullMoonDays = new HashSet<>();
        newMoonDays = new HashSet<>();
        // A single try covers both loops. A bad full moon token stops parsing before the new moons
        // are read, and whatever was already added stays in the sets. An empty resource string
        // splits into one empty token and throws, so the sets stay empty.
        try {
            String fullMoons = res.getString(R.string.moonfull);
            String newMoons = res.getString(R.string.moonnew);
            for (String m : fullMoons.split(";")) {
                fullMoonDays.add(Integer.valueOf(m));
            }
            for (String n : newMoons.split(";")) {
                newMoonDays.add(Integer.valueOf(n));
            }
        } catch (NumberFormatException e) {
            // garder les Set tels quels si parsing échoue
        }
    }


    /** Retourne l'instance singleton, la crée si nécessaire */
    public static HolidayMoonCache getInstance(Resources res) {
        // The Resources argument is used only on first creation. Later calls get the existing
        // instance, whatever they pass.
        if (instance == null) {
            instance = new HolidayMoonCache(res);
        }
        return instance;
    }


    /**
     * Retourne l'instance singleton si elle existe déjà, null sinon.
     */
    public static HolidayMoonCache peekInstance() {
        // This never creates the cache, so reset code can clear it without needing Resources.
        return instance;
    }


    /** Retourne l'ensemble des jours de nouvelle lune */
    public Set<Integer> getNewMoonDays() {
        return newMoonDays;
    }


    /** Réinitialise le cache des événements (conserve vacances et lune) */
    public void clearCache() {
        // Only the monthly events are dropped. Zone and moon days are loaded once and kept for the
        // life of the instance.
        eventsByYearMonth.clear();
    }


    /**
     * Parse un tableau de plages de dates de vacances pour une zone
     * et remplit le Set des jours correspondants.
     * Format d'entrée : {"jj/mm/yyyy;jj/mm/yyyy", ...}
     */
    private void parseZone(String zoneName, String[] periods) {
        Set<Integer> days = new HashSet<>();
        for (String period : periods) {
            // Each entry must hold two dates separated by ';'. A malformed entry throws out of the
            // constructor, because nothing here catches it.
            String[] dates = period.split(";");
            String[] debut = dates[0].split("/");
            String[] fin = dates[1].split("/");

            int finJour = Integer.parseInt(fin[0]);
            int finMois = Integer.parseInt(fin[1]) - 1; // Calendar mois indexé à partir de 0
            int finYear = Integer.parseInt(fin[2]);

            Calendar cal = new GregorianCalendar(
                    Integer.parseInt(debut[2]),
                    Integer.parseInt(debut[1]) - 1,
                    Integer.parseInt(debut[0]));

            // ajouter chaque jour de la plage au Set (200 jours au plus)
            for (int i = 0; i < 200; i++) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // The month here is Calendar's 0-based month, so 14 February 2025 becomes 2025 *
                // 10000 + 1 * 100 + 14 = 20250114. Lookups must build keys the same way.
                days.add(year * 10000 + month * 100 + day);
                // The end date is added before this test, so ranges include their last day.
                if (year == finYear && month == finMois && day == finJour) {
                    break;
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // The set is replaced, not merged, if the same zone name is parsed twice.
        zoneDays.put(zoneName, days);
    }


    /** Ajoute les événements chargés pour un yearMonth au cache */
    public void putMonthEvents(int yearMonth, SparseArray<LabeledOption> events) {
        // When the key already exists, the earlier events for that yearMonth are replaced.
        eventsByYearMonth.append(yearMonth, events);
    }


    /** Retourne les événements en cache pour un yearMonth, ou null si absents */
    public SparseArray<LabeledOption> getMonthEvents(int yearMonth) {
        // This is null both for a month never stored and after clearCache.
        return eventsByYearMonth.get(yearMonth);
    }


    /** Retourne l'ensemble des jours de pleine lune */
    public Set<Integer> getFullMoonDays() {
        // The live set is returned, not a copy, so changes by a caller change the cache.
        return fullMoonDays;
    }


}
