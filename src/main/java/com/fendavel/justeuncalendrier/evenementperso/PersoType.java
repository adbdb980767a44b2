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
    private Integer parentId;
    private String text;
    private String description;
    private String color;
    private String backgroundColor;
    private String strokeColor;
    private String textColor;
    private String symbol;
    /**
     * 100 * category + sub-category. getCategoryId and getSubId split it back correctly only while
     * the sub part stays within 0..99; for example, 250 gives 2 and 50.
     */
    private Integer code;
    private String icon;
    private boolean visible;
    private Integer sortOrder;
    private boolean active;
    private boolean locked;
    private boolean hidden;
    private boolean recurring;
    private boolean allDay;
    private boolean reminder;
    private String notes;

    /**
     * Defaults: visible and active are true and the other flags false. Code, colors, texts and ids
     * start null.
     */
    public PersoType(Integer typeId ) {
        visible = true;
        active = true;
        recurring = false;
        allDay = false;
        reminder = false;
        locked = false;
        hidden = false;
        this.typeId = typeId;
    }

    /**
     * Indicates whether this information type is locked.
     *
     * @return {@code true} when locked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Indicates whether this information type is hidden.
     *
     * @return {@code true} when hidden
     */
    public boolean isHidden() {
        return hidden;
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
     * Defines the icon.
     *
     * @param icon icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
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
     * Returns the hexadecimal stroke color (e.g. #FFAAAAAA).
     *
     * @return information color
     */
    public String getStrokeColor() {
        return strokeColor;
    }


    /**
     * Returns the color as an integer value when defined.
     *
     * @return stroke information color as an integer, zero when undefined
     */
    public int getStrokeColorValue() {
        try {
            return Color.parseColor(strokeColor);
        }
        catch (Exception e) {        }
        return 0;
    }


    /**
     * Returns the description.
     *
     * @return information description
     */
    public String getDescription() {
        return description;
    }


    /**
     * Returns the icon.
     *
     * @return icon
     */
    public String getIcon() {
        return icon;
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
        // Together with isActive, this decides whether the type list activity shows this type.
        return visible;
    }

    /**
     * Indicates whether the information is recurring.
     *
     * @return {@code true} when the information is recurring
     */
    public boolean isRecurring() {
        return recurring;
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
     * Indicates whether the information is enabled.
     *
     * @return {@code true} when the information is enabled
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Indicates whether this information type applies to the whole day.
     *
     * @return {@code true} when the information covers the entire day
     */
    public boolean isAllDay() {
        return allDay;
    }

    /**
     * Indicates whether the information is flagged as a reminder.
     *
     * @return {@code true} when the information is a reminder
     */
    public boolean isReminder() {
        return reminder;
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
     * Indicates whether the information is enabled.
     *
     * @param active a boolean, `true` when the information is enabled
     */
    public void setActive(boolean active) {
        this.active = active;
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

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public Integer getParentId() {
        return parentId;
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
     * Defines the identifier of the parent information type.
     * @param idParentInformation identifier
     */
    public void setParentId(Integer idParentInformation) {
        this.parentId = idParentInformation;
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
     * Defines whether the information type is locked.
     *
     * @param locked {@code true} to lock the information type
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Defines whether the information type is hidden.
     *
     * @param hidden {@code true} to hide the information type
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Defines whether the information type is visible.
     * @param visible {@code true} when the information type selection must be shown
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Defines whether the information is recurring.
     * @param recurring {@code true} when the information is recurring
     */
    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    /**
     * Defines the notes.
     * @param value notes
     */
    public void setNotes(String value) {
        this.notes=value;
    }

    /**
     * Returns the notes.
     *
     * @return notes.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Defines the sort order.
     * @param sortOrder sort order
     */
    public void setSortOrder(Integer sortOrder) {
        this.sortOrder= sortOrder;
    }

    /**
     * Returns the sort order.
     *
     * @return sort order.
     */
    public  Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * Defines whether the information applies to the whole day.
     * @param allDay Boolean indicating if the information is a full-day event
     */
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    /**
     * Defines whether the information is flagged as a reminder.
     * @param reminder Boolean indicating if the information is a reminder
     */
    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }
}
