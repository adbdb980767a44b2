/*
 * Two calendar display modes; ActionBarMenuHelper switches back to NORMAL from its menu.
 */
package com.fendavel.common.enums;

/** Mode d'affichage du calendrier : normal, ou saisie des évènements perso d'un type. */
public enum CalendrierModeEnum {
    NORMAL,
    EVENEMENT_PERSO
}
