/*
 * Holds the mutable view state of one calendar: today's month and year, the month and year on
 * screen, the column layout, the loaded event and personal-data maps, the filter, the display mode
 * and a page navigator. The constructor gives every map an empty HashMap and then reads the dates
 * from the clock through resetToToday. Getters return the maps themselves and setters swap whole
 * references, so a caller's edits to a returned map change this state directly. setDisplayMode
 * tells the registered ModeListener only when the mode really changes, so the listener must be set
 * first to hear about a change.
 */
package com.fendavel.justeuncalendrier.objet;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.foot.objet.FootEventIndex;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarState {

    /**
     * As filled by resetToToday, this counts from 0 like Calendar.MONTH, so March is 2.
     */
    private int currentMonth;
    private int currentYear;
    private int columnCount;
    /**
     * resetToToday sets this equal to currentMonth; setShownMonth then moves it on its own and
     * leaves currentMonth on today.
     */
    private int shownMonth;
    private int columnWidth;
    private int shownYear;

    /**
     * Stays null until setLastVisibleYear is called, so a null here means no year has been
     * recorded.
     */
    private Integer lastVisibleYear;
    private boolean verticalMode = false;
    private boolean refreshNeeded = false;
    private PageNavigator pageNavigator;

    private Map<Integer, Map<Integer, Map<Integer, InformationPerso>>> persoInformations;
    private Map<Integer, Map<String, CalendrierEvenement>> eventsByMonth;
    private Map<Integer, List<EventRange>> dayEntries;

    private Map<Integer, PersoType> customFilters;
    private Map<Integer, List<String>> labelsByMonth;

    private PersoType customFilter;

    private boolean dataLoaded = false;
    private ModeListener modeListener;

    /**
     * setDisplayMode calls this with the new mode, and only when that mode differs from the
     * previous one.
     */
    public interface ModeListener {
        void onCalendarModeChanged(CalendrierModeEnum newMode);
    }

    public CalendrierModeEnum getDisplayMode() {
        return displayMode;
    }

    /**
     * Field initialisers run before the constructor body, so the mode is NORMAL from the start;
     * setDisplayMode turns null into NORMAL, so this is never null.
     */
    private CalendrierModeEnum displayMode = CalendrierModeEnum.NORMAL;

    public void applySelection(Set<Integer> selectTheseCategories) {

    }

    /**
     * Public; the constructor assigns a fresh FootEventIndex, so it is not null on a new state
     * unless a caller reassigns it.
     */
    public FootEventIndex footData;

    /**
     * A new state starts outside vertical mode, needs a refresh, and sits on today's month and year.
     */
    public CalendarState() {
        lastVisibleYear = null;
        // Maps start empty rather than null, so readers can iterate them before any data is
        // loaded.
        persoInformations = new HashMap<>();
        eventsByMonth = new HashMap<>();
        customFilters = new HashMap<>();
        dayEntries = new HashMap<>();
        labelsByMonth = new HashMap<>();
        verticalMode = false;
        footData = new FootEventIndex();
        refreshNeeded = true;
        // Runs last, so the four month and year fields come from the clock; it also sets
        // refreshNeeded again.
        resetToToday();
    }

    public int getShownYear() {
        return shownYear;
    }

    public void setEventsByMonth(Map<Integer, Map<String, CalendrierEvenement>> eventsByMonth) {
        this.eventsByMonth = eventsByMonth;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public Map<Integer, Map<String, CalendrierEvenement>> getEventsByMonth() {
        return eventsByMonth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public Map<Integer, PersoType> getCustomFilters() {
        return customFilters;
    }

    public Map<Integer, List<EventRange>> getDayEntries() {
        return dayEntries;
    }

    public Integer getLastVisibleYear() {
        return lastVisibleYear;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Builds a new loader bound to this state on each call; nothing is cached here.
     */
    public CalendarDataLoader getDataLoader() {
        return new CalendarDataLoader(this);
    }

    // sans navigateur enregistré, renvoie un navigateur vide non conservé
    public PageNavigator getPageNavigator() {
        // The fallback wraps neither a ViewPager nor a RecyclerView, so refreshAdapters and
        // goToPage on it do nothing.
        return pageNavigator == null ? new PageNavigator() : pageNavigator;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * Takes the current month and year and the shown month and year from one Calendar instance, then
     * flags a refresh. columnCount and columnWidth are left unchanged.
     */
    public void resetToToday() {
        refreshNeeded = true;
        // All four fields are read from one Calendar instance, so a month change between separate
        // reads cannot pair a new month with an old year.
        Calendar cal = Calendar.getInstance();
        currentMonth = cal.get(Calendar.MONTH);
        currentYear = cal.get(Calendar.YEAR);
        shownMonth = cal.get(Calendar.MONTH);
        shownYear = cal.get(Calendar.YEAR);
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public boolean isVerticalMode() {
        return verticalMode;
    }

    public void setShownYear(int shownYear) {
        this.shownYear = shownYear;
    }

    public void setShownMonth(int shownMonth) {
        this.shownMonth = shownMonth;
    }

    public int getShownMonth() {
        return shownMonth;
    }

    public void setCustomFilters(Map<Integer, PersoType> customFilters) {
        this.customFilters = customFilters;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    public Map<Integer, Map<Integer, Map<Integer, InformationPerso>>> getPersoInformations() {
        return persoInformations;
    }

    public void setDisplayMode(CalendrierModeEnum displayMode) {
        // Mapping null to NORMAL keeps displayMode non-null, which the equals call on the next
        // line relies on.
        if (displayMode == null) displayMode = CalendrierModeEnum.NORMAL;
        // The comparison runs before assignment: setting NORMAL while already NORMAL stores it
        // again but fires no callback.
        boolean modeChanged = !this.displayMode.equals(displayMode);
        this.displayMode = displayMode;
        // A listener registered after a change is not told about it; nothing is replayed.
        if (modeChanged && modeListener != null) {
            modeListener.onCalendarModeChanged(displayMode);
        }
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void setPersoInformations(Map<Integer, Map<Integer, Map<Integer, InformationPerso>>> persoInformations) {
        this.persoInformations = persoInformations;
    }

    public Map<Integer, List<String>> getLabelsByMonth() {
        return labelsByMonth;
    }

    public void setDayEntries(Map<Integer, List<EventRange>> dayEntries) {
        this.dayEntries = dayEntries;
    }

    public PersoType getCustomFilter() {
        return customFilter;
    }

    public void setVerticalMode(boolean verticalMode) {
        this.verticalMode = verticalMode;
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setCustomFilter(PersoType customFilter) {
        this.customFilter = customFilter;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setLabelsByMonth(Map<Integer, List<String>> labelsByMonth) {
        this.labelsByMonth = labelsByMonth;
    }

    /**
     * Replaces any earlier navigator, so a RecyclerView set before is no longer driven after this.
     */
    public void setPageNavigator(ViewPager pageNavigator) {
        this.pageNavigator = new PageNavigator(pageNavigator);
    }

    /**
     * Likewise, this drops any ViewPager set before.
     */
    public void setPageNavigator(RecyclerView pageNavigator) {
        this.pageNavigator = new PageNavigator(pageNavigator);
    }

    public void setLastVisibleYear(Integer lastVisibleYear) {
        this.lastVisibleYear = lastVisibleYear;
    }
}
