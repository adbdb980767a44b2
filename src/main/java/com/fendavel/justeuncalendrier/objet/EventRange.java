/*
 * Immutable value for one day range, drawn as a vertical band. The constructor sets the two
 * bounds, the column and the colour once, stores them as given without any check, and the getters
 * only read them back.
 */
package com.fendavel.justeuncalendrier.objet;

/**
 * Plage de jours (dates aaaammjj, mois de 1 à 12, bornes incluses) tracée en bande verticale
 * de la couleur donnée, dans la colonne donnée (0 = la première à gauche des bandes des types perso).
 */
public class EventRange {

    private final int startDate;
    private final int endDate;
    private final int column;
    private final int color;

    public EventRange(int startDate, int endDate, int column, int color) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.column = column;
        this.color = color;
    }

    public int getStartDate() {
        return startDate;
    }

    public int getEndDate() {
        return endDate;
    }

    public int getColumn() {
        return column;
    }

    public int getColor() {
        return color;
    }
}
