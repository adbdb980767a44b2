/*
 * Builds the football match index held in the calendar state from a line-based text file. It reads
 * the downloaded copy in private storage when that can be opened, and otherwise the bundled raw
 * resource. The file is a series of sections: an underscore line, then a country;league header,
 * then match lines of home id;away id;yyyyMMddHHmm. Each match adds both team ids under its
 * country/league key and, unless only league info is requested, adds an event under a calendar day
 * key. A non-empty event map makes the method return at once, so events load only once per state.
 */
package app.foot;

import android.content.Context;
import android.util.Log;

import com.fendavel.foot.objet.FootEvenement;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.objet.CalendarState;

import app.foot.text.FootNames;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

public class FootDataLoader {

    /**
     * With onlyInfoLigues true, team ids are collected but no events are added, so the guard below
     * stays open and a later call reads the file again.
     */
    public static void loadEvents(Context mContext, CalendarState calendarState, boolean onlyInfoLigues) {
        if(!calendarState.footData.eventsByDateAndCode.isEmpty()) {
            return;
        }

        // The per-league team sets are rebuilt from scratch on every pass that gets past the
        // guard, including after an ids-only pass.
        calendarState.footData.getIdsByCode().clear();

        Long startTime = new Date().getTime();

        // File timestamps are parsed as UTC, but the day formatter below keeps the default time
        // zone, so the day key of a late-evening match depends on the device's zone.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        final SimpleDateFormat formatterYYYYMMDD = new SimpleDateFormat("yyyyMMdd");

        BufferedReader buffer = null;
        try {
            FileInputStream fis = mContext.openFileInput(FootConstants.dataFileName);
            InputStreamReader isr = new InputStreamReader(fis);
            buffer = new BufferedReader(isr);
        } catch (Exception e) {
        }

        // This branch is reached when the private data file is absent or can't be opened; the raw
        // resource data_init is then used instead.
        if (buffer == null) {
            try {
                InputStream inputStream =  mContext.getResources().openRawResource(R.raw.data_init);

                InputStreamReader inputreader = new InputStreamReader(inputStream);
                buffer = new BufferedReader(inputreader);
            } catch (Exception e) {
            }
        }

        if (buffer != null) {
            try {

                String line;

                String countryCode = null;
                boolean expectLeagueHeader = false;
                boolean readingMatches = false;
                String infoLigue = null;

                while ((line = buffer.readLine()) != null) {

                    // An underscore line opens a new section: the next line is treated as its
                    // header, and match reading pauses until that header is read.
                    if("_".equals(line)) { // marqueur séparateur
                        expectLeagueHeader = true;
                        readingMatches = false;
                        continue;
                    }

                    if(expectLeagueHeader) { // infos d'entete de ligue
                        String[] lineData = line.split(";");

                        // A header with fewer than two fields still turns on match reading, but
                        // the country and league of the previous section are kept.
                        if(lineData.length < 2) {
                            expectLeagueHeader = false;
                            readingMatches = true;
                            continue;
                        }

                        try {
                            countryCode = lineData[0];
                            infoLigue = lineData[1];

                        } catch (Exception e) {
                            Log.e("FOOT", "erreur traitement fichier data local (infoLigue)");
                        }

                        expectLeagueHeader = false;
                        readingMatches = true;
                        continue;

                    } else if(!readingMatches) { // autre ligne qu'un résultat match (probablement le début ou la fin du fichier)
                        // Lines before the first section marker are skipped, for example the START
                        // line that the download task requires at the beginning of the text.
                        continue;
                    }

                    try {
                        String[] lineData = line.split(";");

                        // Short lines, such as a trailing END, are skipped. A non-numeric field
                        // throws below and is caught by the outer catch, so only that line is
                        // lost.
                        if(lineData.length < 3) {
                            continue;
                        }

                        int idHomeTeam = Integer.parseInt(lineData[0]);
                        int idAwayTeam = Integer.parseInt(lineData[1]);
                        Long footMatchTimestamp = Long.parseLong(lineData[2]);

                        Date utilDate = null;
                        try {
                            // SimpleDateFormat is lenient by default, so out-of-range minutes or
                            // hours roll over instead of failing; only text it can't parse at all
                            // gives null and skips the line.
                            utilDate = formatter.parse("" + footMatchTimestamp);
                        } catch (ParseException ex) {
                        }

                        if(utilDate == null) {
                            continue;
                        }

                        // The label is made from the numeric team ids, not from team names.
                        String matchFootLibelle = idHomeTeam + " vs " + idAwayTeam;

                        FootEvenement footEvenement = new FootEvenement(matchFootLibelle);
                        footEvenement.homeTeamId = idHomeTeam;
                        footEvenement.awayTeamId = idAwayTeam;
                        footEvenement.country = countryCode;
                        footEvenement.league = infoLigue;
                        footEvenement.date = utilDate;

                        Integer cleCalendrier = null;
                        try {
                            // Taking 100 away from the yyyyMMdd integer changes only the MM
                            // digits, so MM 01 becomes 00 and MM 12 becomes 11, while the year and
                            // day stay the same.
                            String footCleCalendrierYYYYMMDD = formatterYYYYMMDD.format(utilDate);
                            cleCalendrier = Integer.parseInt(footCleCalendrierYYYYMMDD) - 100; // mois ramené en base 0 (MM - 1)
                        } catch (Exception ex) {
                        }

                        if(cleCalendrier == null) {
                            continue;
                        }

                        try {
                            // When a key is new, an empty set is stored under it before addId is
                            // called, so each key gathers the teams seen across every section with
                            // the same country and league.
                            String keyInfoLigue = FootNames.joinKey(countryCode, infoLigue);
                            if (!calendarState.footData.getIdsByCode().containsKey(keyInfoLigue)) {
                                calendarState.footData.getIdsByCode().put(keyInfoLigue, new HashSet<Integer>());
                            }

                            calendarState.footData.addId(keyInfoLigue, idHomeTeam);
                            calendarState.footData.addId(keyInfoLigue, idAwayTeam);

                            // Events are filed under both the day key and the league key, so one
                            // day can hold matches from several leagues.
                            if(!onlyInfoLigues) {
                                calendarState.footData.addEvent(cleCalendrier, keyInfoLigue, footEvenement);
                            }

                        } catch (Exception e) {
                            Log.e("FOOT", "erreur traitement fichier data local");
                        }

                    } catch (Exception e) {
                        Log.e("FOOT", "erreur traitement fichier data local");
                    }

                }

            } catch (Exception ex) {
                // A read failure here ends the whole load, and whatever was added before it stays
                // in the state.
                Log.e("FOOT", "erreur traitement fichier data local (2)", ex);

            } finally {
                // Closing the reader also closes the file or resource stream under it.
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }
        }

        // The count in this log comes from getEventsByMonth, not from the map checked by the guard
        // at the top.
        Log.d("FOOT", "map evenements foot (" + calendarState.getEventsByMonth().size() + " elements) construite en " + (new Date().getTime() - startTime) + "ms");
    }

}
