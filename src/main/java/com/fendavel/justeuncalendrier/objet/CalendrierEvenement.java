/*
 * Carries one calendar event (reference, id, title, description, colour, start and end dates,
 * all-day flag, notes) and lets Android pass it between components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, one slot at a time. CREATOR
 * is what Android calls to rebuild instances from a Parcel.
 */
package com.fendavel.justeuncalendrier.objet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CalendrierEvenement implements Parcelable {
    private String reference;
    private String eventId;
    private String description;
    private String title;
    private int color;

    private Date startDate;
    private Date endDate;

    private String notes;

    private boolean allDay = false;

    /**
     * The argument order is not the field order: title comes before description here.
     */
    public CalendrierEvenement(String reference, String eventId, String title, String description, int color, Date startDate, Date endDate, boolean allDay) {
        this.eventId = eventId;
        this.title = title;
        this.description = description;
        this.color = color;
        this.startDate = startDate;
        this.endDate = endDate;
        this.reference = reference;
        // notes is not a constructor argument and stays null until setNotes is called.
        setAllDay(allDay);
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getColor() {
        return color;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getDescription() {
        return description;
    }

    public String getEventId() {
        return eventId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getReference() {
        return reference;
    }

    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CalendrierEvenement(Parcel) slot for slot,
        // including both description slots; a new field has to be added at the same place in both.
        dest.writeString(reference);
        dest.writeString(eventId);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(color);
        // A null date is written as 0 and read back as null, so a date at exactly epoch
        // millisecond 0 also comes back null.
        if (startDate!=null) dest.writeLong(startDate.getTime());
        else dest.writeLong(0);
        if (endDate!=null) dest.writeLong(endDate.getTime());
        else dest.writeLong(0);
        // Written as the text "true" or "false"; on reading, Boolean.valueOf gives false for
        // anything else, null included.
        dest.writeString(String.valueOf(allDay));
        dest.writeString(notes);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel instances.
     */
    public static final Parcelable.Creator<CalendrierEvenement> CREATOR = new Parcelable.Creator<CalendrierEvenement>() {
        @Override
        public CalendrierEvenement createFromParcel(Parcel source) {
            return new CalendrierEvenement(source);
        }

        @Override
        public CalendrierEvenement[] newArray(int size) {
            return new CalendrierEvenement[size];
        }
    };

    public CalendrierEvenement(Parcel source) {
        reference = source.readString();
        eventId = source.readString();
        description = source.readString();
        title = source.readString();
        description = source.readString();
        color = source.readInt();
        long startDateLg = source.readLong();
        if (startDateLg != 0) startDate = new Date(startDateLg);
        long endDateLg = source.readLong();
        if (endDateLg != 0) endDate = new Date(endDateLg);
        allDay = Boolean.valueOf(source.readString());
        notes = source.readString();
    }
}
