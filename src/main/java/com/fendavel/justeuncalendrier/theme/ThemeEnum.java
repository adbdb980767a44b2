/*
 * Defines a fixed set of color themes, each pairing an integer id with a ThemeColors built from
 * fifteen color ints. Ids are looked up through getFromIdTheme.
 */
package com.fendavel.justeuncalendrier.theme;

import android.graphics.Color;

public enum ThemeEnum {

    /**
     * Each constant passes its fifteen color ints positionally, so their order must match the
     * ThemeColors constructor.
     */
    WIDGET_TRANSPARENT(20, new ThemeColors(1996549632, 1997607185, 2012086272, 2004318071, 2007673514,
            1996488704, 1996488704, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
            Color.WHITE, Color.WHITE, Color.WHITE, 855638016)),

    BLEU(21, new ThemeColors(-13378253, -4935425, -4503553, -7833857, -10270209,
            -11184658, -13404161, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE,
            Color.WHITE, Color.WHITE, -13404161)),

    VERT(22, new ThemeColors(-1335552, -4915280, -16735689, -9896090, -14422231,
            -16735689, -16733153, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK,
            Color.WHITE, Color.WHITE, -16733153)),

    ROUGE(23, new ThemeColors(-526592, -19280, -5505001, -38810, -1105111,
            -6160329, -5504993, Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK,
            Color.WHITE, Color.WHITE, -5504993)),


    FOOT(50, new ThemeColors(-15941788, -4915280, -16735689, -9909146, -14430423,
            -16735689, -16733153, Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK,
            Color.BLACK, Color.WHITE, Color.WHITE, -16733153));

    /**
     * Ids 20–23 and 50 are all distinct, so each id selects at most one constant.
     */
    private int idTheme;
    private ThemeColors theme;

    ThemeEnum(int idTheme, ThemeColors colors) {
        this.idTheme = idTheme;
        this.theme = colors;
    }

    /**
     * Scans values() in declaration order and returns the first constant with a matching id. An
     * unknown id such as 24 yields null, so callers must check before calling getTheme().
     */
    public static ThemeEnum getFromIdTheme(int idTheme){
        for(ThemeEnum t : ThemeEnum.values()){
            if(t.getIdTheme() == idTheme){
                return t;
            }
        }
        return null;
    }

    public int getIdTheme() {
        return this.idTheme;
    }

    public ThemeColors getTheme() {
        return this.theme;
    }
}
