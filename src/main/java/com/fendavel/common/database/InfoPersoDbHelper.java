/*
 * Creates and migrates the SQLite file that holds personal information types and their dated
 * entries, at schema version 12. onCreate builds the two base tables and their indexes, then runs
 * onUpgrade from version 0. A fresh install and an old install therefore reach the same columns
 * through one path.
 */
package com.fendavel.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoPersoDbHelper extends SQLiteOpenHelper {
	public InfoPersoDbHelper(Context context) {
		// Raising this version makes SQLiteOpenHelper call onUpgrade; the matching literal in
		// onCreate must change with it, along with a new guarded block.
		super(context, "database.db", null, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE INFORMATION_PERSO_TYPE (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "libelle TEXT,"
				+ "text TEXT,"
				+ "text_color TEXT,"
				+ "background_color TEXT,"
				+ "barre_verticale_color TEXT,"
				+ "picto TEXT,"
				+ "picto_color TEXT,"
				+ "picto_type TEXT,"
				+ "actif INTEGER DEFAULT 1 "
				+ ")");

		// Entries refer to a type through id_type and store their day as an integer column; this
		// table has no primary key.
		db.execSQL("CREATE TABLE INFORMATION_PERSO (id_type INTEGER,"
				+ "date_aaaammjj INTEGER "
				+ ")");

		db.execSQL("CREATE INDEX i_info_perso_aaaammjj ON INFORMATION_PERSO(date_aaaammjj);");
		db.execSQL("CREATE INDEX i_info_perso_type_id ON INFORMATION_PERSO(id_type);");


		// Passing 0 runs every guarded step below, which adds the later columns and indexes.
		onUpgrade(db, 0, 12);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative and run in ascending order, each one when the stored version
		// predates it, so an upgrade from 3 applies the blocks for 4 and above. No block exists
		// for 5 or 6. Columns added without a default read as NULL in existing rows.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN is_modele INTEGER DEFAULT 1");
			db.execSQL("CREATE INDEX i_info_perso_type_is_modele ON INFORMATION_PERSO_TYPE(is_modele);");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO ADD COLUMN id_type_parent INTEGER");
			db.execSQL("CREATE INDEX i_info_perso_type_id_parent ON INFORMATION_PERSO(id_type_parent);");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN mmjj INTEGER");
			db.execSQL("CREATE INDEX i_info_perso_type_mmjj ON INFORMATION_PERSO_TYPE(mmjj);");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN id_modele_for_style INTEGER");
			db.execSQL("CREATE INDEX i_info_perso_type_id_modele_style ON INFORMATION_PERSO_TYPE(id_modele_for_style);");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN picto_background_color TEXT");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN is_notif_jour_meme INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN is_notif_en_avance INTEGER DEFAULT 0");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN show_age INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN show_time_remain INTEGER DEFAULT 0");
		}
		if (oldVersion < 11) {
			db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN aaaa INTEGER");
		}
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE INFORMATION_PERSO_TYPE ADD COLUMN is_align_right INTEGER");
        }
	}
}
