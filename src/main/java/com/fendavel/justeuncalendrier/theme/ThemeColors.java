/*
 * Holds a theme's fifteen colours as public final ints: seven backgrounds, seven matching text
 * colours, and bgApp for the area behind the months. The constructor takes its arguments in field
 * order: backgrounds first, then texts, then bgApp. Every argument is an int, so swapping two of
 * them still compiles and only shows up as wrong colours on screen.
 */
package com.fendavel.justeuncalendrier.theme;

/** Couleurs d'un thème : fonds et textes des cellules, du mois, de l'entête et de l'application. */
public class ThemeColors {

    public final int bgToday, bgDay, bgFerie, bgWeekend1, bgWeekend2, bgMonth, bgHeader;
    public final int textToday, textDay, textFerie, textWeekend1, textWeekend2, textMonth, textHeader;
    public final int bgApp;

    public ThemeColors(int bgToday, int bgDay, int bgFerie, int bgWeekend1, int bgWeekend2, int bgMonth, int bgHeader,
                       int textToday, int textDay, int textFerie, int textWeekend1, int textWeekend2, int textMonth, int textHeader,
                       int bgApp) {
        this.bgToday = bgToday;
        this.bgDay = bgDay;
        this.bgFerie = bgFerie;
        this.bgWeekend1 = bgWeekend1;
        this.bgWeekend2 = bgWeekend2;
        this.bgMonth = bgMonth;
        this.bgHeader = bgHeader;
        this.textToday = textToday;
        this.textDay = textDay;
        this.textFerie = textFerie;
        this.textWeekend1 = textWeekend1;
        this.textWeekend2 = textWeekend2;
        this.textMonth = textMonth;
        this.textHeader = textHeader;
        this.bgApp = bgApp;
    }
}
