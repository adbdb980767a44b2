package com.fendavel.justeuncalendrier;

/**
 * Attribute arrays of the custom preferences, backed by the declare-styleable entries of
 * res/values/attrs.xml. PreferenceSlider: 0 sliderDefault, 1 autoText, 2 maxValue, 3 minValue,
 * 4 step, 5 prefix, 6 unitPlural, 7 unit. PreferenceThemeDetail: 0 bgKey, 1 textKey.
 * ColorCheckboxPreference: 0 defaultColor.
 */
public class StyleAttrs {
    public static final int[] PreferenceSlider = R.styleable.PreferenceSlider;
    public static final int[] PreferenceThemeDetail = R.styleable.PreferenceThemeDetail;
    public static final int[] ColorCheckboxPreference = R.styleable.ColorCheckboxPreference;
}
