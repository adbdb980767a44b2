/*
 * Holds one match and carries it between components as a Parcelable. The Parcel constructor reads
 * the fields back in exactly the order writeToParcel writes them, so a new field must take the
 * same position in both. CREATOR is what the Android framework uses to rebuild instances and
 * arrays from a Parcel.
 */
package com.fendavel.foot.objet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One football match: teams, league (country code and league of the "country_league" key) and
 * kick-off date. writeToParcel and the Parcel constructor handle the same fields in the same order.
 */
public class FootEvenement implements Parcelable {

	public String libelle;
	public int homeTeamId;
	public int awayTeamId;
	public String country;
	public String league;
	public Date date;

	public FootEvenement(String libelle) {
		this.libelle = libelle;
	}

	protected FootEvenement(Parcel source) {
		libelle = source.readString();
		homeTeamId = source.readInt();
		awayTeamId = source.readInt();
		country = source.readString();
		league = source.readString();
		// Long.MIN_VALUE is the marker writeToParcel uses for a null date, so a Date at exactly
		// that time would also read back as null.
		long time = source.readLong();
		date = time == Long.MIN_VALUE ? null : new Date(time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(libelle);
		dest.writeInt(homeTeamId);
		dest.writeInt(awayTeamId);
		dest.writeString(country);
		dest.writeString(league);
		dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
	}

	public static final Parcelable.Creator<FootEvenement> CREATOR = new Parcelable.Creator<FootEvenement>() {
		@Override
		public FootEvenement createFromParcel(Parcel source) {
			return new FootEvenement(source);
		}

		@Override
		public FootEvenement[] newArray(int size) {
			return new FootEvenement[size];
		}
	};
}
