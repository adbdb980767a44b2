package com.fendavel.justeuncalendrier.common;

import com.fendavel.justeuncalendrier.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Constantes liées aux signes du zodiaque, indexées par date de début
 * du signe au format mois * 100 + jour.
 */
public class CalendrierConstantes {

    // cette map associe des codes aux signes zodiacaux
    public static final Map<Integer, String> zodiacCodes = new HashMap<Integer, String>() {{
        // The key is the sign's start date as month * 100 + day, with months counted from 1: 321
        // is March 21 and 1222 is December 22. This differs from HolidayMoonCache, whose day keys
        // count months from 0.
        put(321, "u");
        put(421, "c");
        put(522, "o");
        put(622, "s");
        put(723, "m");
        put(823, "a");
        put(923, "k");
        put(1021, "e");
        put(1123, "g");
        put(1222, "q");
        put(121, "w");
        put(220, "i");
    }};


    // cette map associe un id de libelle a chaque signe zodiacal
    public static final Map<Integer, Integer> zodiacNameIds = new HashMap<Integer, Integer>() {{
        // The keys must stay identical to those of zodiacCodes, so a start date found in one map
        // also resolves in the other.
        put(321, R.string.zodiac_belier);
        put(421, R.string.zodiac_taureau);
        put(522, R.string.zodiac_gemeaux);
        put(622, R.string.zodiac_cancer);
        put(723, R.string.zodiac_lion);
        put(823, R.string.zodiac_vierge);
        put(923, R.string.zodiac_balance);
        put(1021, R.string.zodiac_scorpion);
        put(1123, R.string.zodiac_sagittaire);
        put(1222, R.string.zodiac_capricorne);
        put(121, R.string.zodiac_verseau);
        put(220, R.string.zodiac_poisson);
    }};


}
