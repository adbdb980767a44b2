package com.fendavel.justeuncalendrier.evenementperso;

import android.graphics.Color;

import com.fendavel.common.AppUtils;

/**
 * Represents a template describing the visual style used to render an information type.
 */
public class PersoType {
    private Integer typeId;
    /** Label shown to the user. */
    private String libelle;
    private Integer styleModelId;
    private String text;
    private String symbolColor;
    private String color;
    private String backgroundColor;
    private String symbolBackgroundColor;
    private String textColor;
    private String symbol;
    /**
     * 100 * category + sub-category. getCategoryId and getSubId split it back correctly only while
     * the sub part stays within 0..99; for example, 250 gives 2 and 50.
     */
    private Integer code;
    private String symbolFont;
    private boolean visible;
    private Integer year;
    private boolean model;
    private boolean showAge;
    private boolean showTimeRemaining;
    private boolean alignRight;
    private boolean notifyInAdvance;
    private boolean notifySameDay;
    private String calendarCode;

    /**
     * Defaults: visible and model are true and the other flags false. Code, colors, texts and ids
     * start null.
     */
    public PersoType(Integer typeId ) {
        visible = true;
        model = true;
        alignRight = false;
        notifyInAdvance = false;
        notifySameDay = false;
        showAge = false;
        showTimeRemaining = false;
        this.typeId = typeId;
    }

    /**
     * Indicates whether the label shows the years elapsed since the year.
     *
     * @return {@code true} when the age is shown
     */
    public boolean isShowAge() {
        return showAge;
    }

    /**
     * Indicates whether the label shows the days remaining.
     *
     * @return {@code true} when the days remaining are shown
     */
    public boolean isShowTimeRemaining() {
        return showTimeRemaining;
    }

    /**
     * Defines the hexadecimal background color (e.g. #FFAAAAAA).
     *
     * @param backgroundColor information color
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Defines the identifier of this information type.
     *
     * @param id identifier
     */
    public void setTypeId(Integer id) {
        this.typeId = id;
    }


    /**
     * Returns the color as an integer value when defined.
     *
     * @return background information color as an integer, zero when undefined
     */
    public int getBackgroundColorValue() {
        // Any parse failure yields 0. A parsed "#00000000" also yields 0, so fully transparent
        // black reads as undefined.
        try {
            return Color.parseColor(backgroundColor);
        }
        catch (Exception e) {        }
        return 0;
    }

    /**
     * Defines the label shown to the user.
     *
     * @param libelle textual label
     */
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * Returns the color as an integer value when defined.
     *
     * @return color as an integer, zero when undefined
     */
    public int getColorValue() {
        // Same 0 fallback as the background value. setColor(String) stores text unchecked, so a
        // bad value only shows up here.
        try {
            return Color.parseColor(color);
        }
        catch (Exception e) {        }
        return 0;
    }

    /**
     * Defines the code of the information, in the format 100*category + sub-category.
     *
     * @param code code of the information
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Returns the identifier of the information type.
     *
     * @return identifier of the information type
     */
    public Integer getTypeId() {
        return typeId;
    }


    /**
     * Defines the font key of the symbol.
     *
     * @param symbolFont font key
     */
    public void setSymbolFont(String symbolFont) {
        this.symbolFont = symbolFont;
    }

    /**
     * Defines the short text shown with the label.
     *
     * @param text textual label
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the label.
     *
     * @return label
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Returns the category part of the code.
     *
     * @return category (code / 100), zero when no code is defined
     */
    public Integer getCategoryId() {
        // A null code reports category 0, the same as any code from 0 to 99.
        if (code==null) {
            return 0;
        }
        return code / 100; // e.g. 102 --> 1
    }

    /**
     * Returns the information code.
     *
     * @return the information code
     */
    public Integer getCode() {
        return code;
    }


    /**
     * Returns the symbol shown on screen.
     *
     * @return symbol shown on screen
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the hexadecimal symbol background color (e.g. #FFAAAAAA).
     *
     * @return information color
     */
    public String getSymbolBackgroundColor() {
        return symbolBackgroundColor;
    }


    /**
     * Returns the color as an integer value when defined.
     *
     * @return symbol background color as an integer, zero when undefined
     */
    public int getSymbolBackgroundColorValue() {
        try {
            return Color.parseColor(symbolBackgroundColor);
        }
        catch (Exception e) {        }
        return 0;
    }


    /**
     * Returns the hexadecimal symbol color.
     *
     * @return symbol color
     */
    public String getSymbolColor() {
        return symbolColor;
    }


    /**
     * Returns the font key of the symbol.
     *
     * @return font key
     */
    public String getSymbolFont() {
        return symbolFont;
    }


    /**
     * Returns the short text shown with the label.
     *
     * @return short text
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the hexadecimal color (e.g. #FFAAAAAA).
     *
     * @return information color
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * Returns the color as an integer value when defined.
     *
     * @return color as an integer, zero when undefined
     */
    public int getTextColorValue() {
        try {
            return Color.parseColor(textColor);
        }
        catch (Exception e) {        }
        return 0;
    }

    /**
     * Indicates whether the information type is visible.
     * @return {@code true} when the information type selection must be shown
     */
    public boolean isVisible() {
        // Together with isModel, this decides whether the type list activity shows this type.
        return visible;
    }

    /**
     * Indicates whether the label is aligned to the right.
     *
     * @return {@code true} when the label is aligned to the right
     */
    public boolean isAlignRight() {
        return alignRight;
    }


    /**
     * Indicates whether the code is above 101.
     *
     * @return {@code true} when a code greater than 101 is defined
     */
    public boolean hasSubCode() {
        // Compares the whole code, not the sub part: 100 and 101 give false, while 102 and 200
        // give true.
        if (code!=null && code>101) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether the type is a model.
     *
     * @return {@code true} when the type is a model
     */
    public boolean isModel() {
        return model;
    }

    /**
     * Indicates whether a notification comes in advance.
     *
     * @return {@code true} when a notification comes in advance
     */
    public boolean isNotifyInAdvance() {
        return notifyInAdvance;
    }

    /**
     * Indicates whether a notification comes on the day itself.
     *
     * @return {@code true} when a notification comes on the day itself
     */
    public boolean isNotifySameDay() {
        return notifySameDay;
    }

    /**
     * Sets the primary color of the information type.
     *
     * @param color information color expressed as an ARGB integer
     */
    public void setColor(int color) {
        // Stores the hex text from AppUtils. If the conversion throws, the color is cleared to
        // null rather than kept.
        try {
            this.color = AppUtils.toHexColor(color);
        }
        catch (Exception e) {
            this.color = null;
        }
    }


    /**
     * Returns the hexadecimal color (e.g. #FFAAAAAA).
     *
     * @return information color
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Defines whether the type is a model.
     *
     * @param model a boolean, `true` when the type is a model
     */
    public void setModel(boolean model) {
        this.model = model;
    }

    /**
     * Returns the hexadecimal color (e.g. #FFAAAAAA).
     *
     * @return information color
     */
    public String getColor() {
        return color;
    }

    public void setSymbol(String value) {
        this.symbol=value;
    }

    public void setSymbolBackgroundColor(String symbolBackgroundColor) {
        this.symbolBackgroundColor = symbolBackgroundColor;
    }

    public void setSymbolColor(String symbolColor) {
        this.symbolColor = symbolColor;
    }


    public Integer getStyleModelId() {
        return styleModelId;
    }

    /**
     * Returns the subcategory code of the information type.
     *
     * @return subcategory code of the information type
     */
    public Integer getSubId() {
        // A null code reports sub-category 0, like any exact multiple of 100.
        if (code==null) {
            return 0;
        }
        return code % 100; // e.g., 102 --> subcategory=02
 }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Stored as given, without parsing. By contrast, setColor(int) converts from an ARGB value.
     */
    public void setColor(String value) {
        this.color = value;
    }

    /**
     * Defines the identifier of the model whose style this type uses.
     * @param idModeleForStyle identifier
     */
    public void setStyleModelId(Integer idModeleForStyle) {
        this.styleModelId = idModeleForStyle;
    }


    /**
     * Defines the subcategory part of the code.
     *
     * @param id subcategory
     */
    public void setSubId(Integer id) {
        // A null code counts as 0, so setSubId(5) on a new type yields code 5 in category 0. The
        // id is not range-checked: setSubId(150) on code 200 yields 350, which then reads as
        // category 3.
        if (code==null) {
            code = 0;
        }
        if (id==null) {
            code = 100*(code / 100); // e.g. 103 --> 100
        }
        else {
            code = 100*(code / 100) + id; // e.g. 103 --> 01 --> 101
        }
    }

    /**
     * Defines the category part of the code.
     *
     * @param id category
     */
    public void setCategoryId(Integer id) {
        // A null code counts as 0, so setCategoryId(4) on a new type yields 400. The sub part is
        // kept as is.
        if (code==null) {
            code = 0;
        }
        if (id==null) {
            code = code % 100; // e.g. 103 --> 03
        }
        else {
            code = code % 100 + id*100; // e.g. 303 --> 02 --> 203
        }
    }

    /**
     * Defines whether the label shows the years elapsed since the year.
     *
     * @param showAge {@code true} to show the age
     */
    public void setShowAge(boolean showAge) {
        this.showAge = showAge;
    }

    /**
     * Defines whether the label shows the days remaining.
     *
     * @param showTimeRemaining {@code true} to show the days remaining
     */
    public void setShowTimeRemaining(boolean showTimeRemaining) {
        this.showTimeRemaining = showTimeRemaining;
    }

    /**
     * Defines whether the information type is visible.
     * @param visible {@code true} when the information type selection must be shown
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Defines whether the label is aligned to the right.
     * @param alignRight {@code true} when the label is aligned to the right
     */
    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    /**
     * Defines the code of the downloaded calendar this type comes from.
     * @param value calendar code
     */
    public void setCalendarCode(String value) {
        this.calendarCode=value;
    }

    /**
     * Returns the code of the downloaded calendar this type comes from.
     *
     * @return calendar code.
     */
    public String getCalendarCode() {
        return calendarCode;
    }

    /**
     * Defines the year.
     * @param year year
     */
    public void setYear(Integer year) {
        this.year= year;
    }

    /**
     * Returns the year.
     *
     * @return year.
     */
    public  Integer getYear() {
        return year;
    }

    /**
     * Defines whether a notification comes in advance.
     * @param notifyInAdvance Boolean indicating if a notification comes in advance
     */
    public void setNotifyInAdvance(boolean notifyInAdvance) {
        this.notifyInAdvance = notifyInAdvance;
    }

    /**
     * Defines whether a notification comes on the day itself.
     * @param notifySameDay Boolean indicating if a notification comes on the day itself
     */
    public void setNotifySameDay(boolean notifySameDay) {
        this.notifySameDay = notifySameDay;
    }
}
