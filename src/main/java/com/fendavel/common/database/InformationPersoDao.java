/*
 * Reads and writes custom entry types (table INFORMATION_PERSO_TYPE) and their dated instances
 * (table INFORMATION_PERSO) in SQLite. Type rows are mapped to and from PersoType objects.
 * Instances are passed as maps keyed by the date_aaaammjj integer, and each value supplies the
 * type id. Every static method builds its own InfoPersoDbHelper, opens the database and closes it
 * before returning, so no connection is shared between calls. The instance and delete methods each
 * run in one transaction and log failures through ExceptionLogger instead of throwing, while
 * saveType lets exceptions reach the caller.
 */
package com.fendavel.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.fendavel.justeuncalendrier.error.ExceptionLogger;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoStats;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InformationPersoDao {
    /**
     * Builds a WHERE clause from the filter, queries the type table and maps each row to a
     * PersoType keyed by its _id. Opens and closes its own readable database on every call.
     */
    public static Map<Integer, PersoType> findTypes(Context pContext, InformationPersoFilter filter) {
        long dateDebutTemps = new Date().getTime();
        SQLiteOpenHelper helper = new InfoPersoDbHelper(pContext);
        String[] mColumns = new String[]{
                "_id",
                "libelle",
                "picto",
                "picto_type",
                "picto_color",
                "background_color",
                "picto_background_color",
                "text",
                "text_color",
                "barre_verticale_color",
                "actif",
                "is_align_right",
                "is_notif_en_avance",
                "is_notif_jour_meme",
                "show_age",
                "show_time_remain",
                "is_modele",
                "mmjj",
                "aaaa",
                "id_modele_for_style"
        };
        // A null filter becomes the default one, whose onlyModels is true, so findTypes(ctx, null)
        // returns model types only.
        if (filter == null)
            filter = new InformationPersoFilter();
        SQLiteDatabase mySQL = helper.getReadableDatabase();
        List<String> whereClauses = new ArrayList<>();
        // An empty or null id set adds no clause, so ids do not restrict the result. The ids are
        // written into the SQL text, not bound as arguments.
        if (filter.typeIds != null && !filter.typeIds.isEmpty()) {
            StringBuilder ids = new StringBuilder(filter.typeIds.size() * 2);
            Iterator<Integer> iterator = filter.typeIds.iterator();
            // Counts entries so that a comma goes before every id but the first. For example, {3,
            // 7} gives "_id IN(3,7)".
            int indice=-1;
            while (iterator.hasNext()) {
                indice++;
                if (indice>0)
                    ids.append(",");
                ids.append(iterator.next());
            }
            whereClauses.add("_id IN(" + ids.toString() + ")");
        }
        if (filter.onlyModels)
            whereClauses.add("is_modele=1");
        // The mmjj range applies only when both bounds are set; a single bound is ignored. The
        // bounds are inclusive and are concatenated into the SQL.
        if (filter.minMmjj != null && filter.maxMmjj != null) {
            whereClauses.add("mmjj>=" + filter.minMmjj);
            whereClauses.add("mmjj<=" + filter.maxMmjj);
        }

        // With no clauses, the join gives an empty selection and every row is returned. COLLATE
        // NOCASE applies only to the text column, so libelle keeps the default case-sensitive
        // ordering.
        Cursor cursor = mySQL.query("INFORMATION_PERSO_TYPE", mColumns
                , TextUtils.join(" AND ", whereClauses), null, null, null
                , "libelle,text COLLATE NOCASE ASC");
        // Column indices are resolved once, before the loop, instead of once per row.
        int idIndex = cursor.getColumnIndex("_id");
        int libelleIndex = cursor.getColumnIndex("libelle");
        int symbolIndex = cursor.getColumnIndex("picto");
        int symbolFontIndex = cursor.getColumnIndex("picto_type");
        int symbolColorIndex = cursor.getColumnIndex("picto_color");
        int backgroundColorIndex = cursor.getColumnIndex("background_color");
        int symbolBackgroundColorIndex = cursor.getColumnIndex("picto_background_color");
        int textIndex = cursor.getColumnIndex("text");
        int textColorIndex = cursor.getColumnIndex("text_color");
        int colorIndex = cursor.getColumnIndex("barre_verticale_color");
        int activeIndex = cursor.getColumnIndex("actif");
        int alignRightIndex = cursor.getColumnIndex("is_align_right");
        int notifyInAdvanceIndex = cursor.getColumnIndex("is_notif_en_avance");
        int notifySameDayIndex = cursor.getColumnIndex("is_notif_jour_meme");
        int showAgeIndex = cursor.getColumnIndex("show_age");
        int showTimeRemainingIndex = cursor.getColumnIndex("show_time_remain");
        int modelIndex = cursor.getColumnIndex("is_modele");
        int codeIndex = cursor.getColumnIndex("mmjj");
        int yearIndex = cursor.getColumnIndex("aaaa");
        int styleModelIdIndex = cursor.getColumnIndex("id_modele_for_style");

        // The HashMap is keyed by type id, so it does not keep the ORDER BY sequence of the query.
        Map<Integer, PersoType> result = new HashMap<>();

        try {
            while (cursor.moveToNext()) {
                int typeId = cursor.getInt(idIndex);
                PersoType type = new PersoType(typeId);
                type.setLibelle(cursor.getString(libelleIndex));
                type.setSymbol(cursor.getString(symbolIndex));
                type.setSymbolFont(cursor.getString(symbolFontIndex));
                type.setSymbolColor(cursor.getString(symbolColorIndex));
                type.setBackgroundColor(cursor.getString(backgroundColorIndex));
                type.setSymbolBackgroundColor(cursor.getString(symbolBackgroundColorIndex));
                type.setText(cursor.getString(textIndex));
                type.setTextColor(cursor.getString(textColorIndex));
                type.setColor(cursor.getString(colorIndex));
                // A NULL flag column leaves the PersoType default untouched. Only the stored value
                // 1 maps to true, and any other number maps to false.
                if (!cursor.isNull(activeIndex))
                    type.setVisible(cursor.getInt(activeIndex) == 1);
                if (!cursor.isNull(modelIndex))
                    type.setModel(cursor.getInt(modelIndex) == 1);
                if (!cursor.isNull(codeIndex))
                    type.setCode(cursor.getInt(codeIndex));
                if (!cursor.isNull(yearIndex))
                    type.setYear(cursor.getInt(yearIndex));
                type.setStyleModelId(cursor.getInt(styleModelIdIndex));
                if (!cursor.isNull(alignRightIndex))
                    type.setAlignRight(cursor.getInt(alignRightIndex) == 1);
                if (!cursor.isNull(notifyInAdvanceIndex))
                    type.setNotifyInAdvance(cursor.getInt(notifyInAdvanceIndex) == 1);
                if (!cursor.isNull(notifySameDayIndex))
                    type.setNotifySameDay(cursor.getInt(notifySameDayIndex) == 1);
                if (!cursor.isNull(showAgeIndex))
                    type.setShowAge(cursor.getInt(showAgeIndex) == 1);
                if (!cursor.isNull(showTimeRemainingIndex))
                    type.setShowTimeRemaining(cursor.getInt(showTimeRemainingIndex) == 1);
                result.put(type.getTypeId(), type);
            }
        } finally {
            // The cursor and the database are closed in finally even if mapping a row throws.
            cursor.close();
            mySQL.close();
        }
        // The elapsed time is measured from the timestamp taken when the method starts.
        Log.d("bdd", "recherche de " + result.size() + " info perso en bdd en " + (new Date().getTime() - dateDebutTemps) + " ms");
        return result;
    }

    /**
     * Looks up one type by id with onlyModels off, so both model and non-model types are found.
     * Returns null when no row has that id.
     */
    public static PersoType findType(Context pContext, Integer typeId) {
        InformationPersoFilter filter = new InformationPersoFilter();
        filter.typeIds = new HashSet<>();
        filter.typeIds.add(typeId);
        filter.onlyModels = false;
        Map<Integer,PersoType> types=  findTypes(pContext, filter);
        if (types==null || types.isEmpty())
            return null;
        return types.get(typeId);
    }

    /**
     * Retourne le nombre d'infos d'un type ainsi que leurs dates min et max
     */
    public static InformationPersoStats loadStats(Context pContext, Integer pFactId) {
        // A null id returns stats that were never filled.
        InformationPersoStats result = new InformationPersoStats();
        if (pFactId == null)
            return result;
        InfoPersoDbHelper mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        SQLiteDatabase mySQL = mInfoPersoDbHelper.getReadableDatabase();
        StringBuilder statement = new StringBuilder();
        // Three scalar subqueries in one SELECT always yield exactly one row. If the type has no
        // instances, COUNT is 0 and MIN and MAX are NULL.
        statement.append("SELECT (");
        statement.append("SELECT COUNT(*) FROM ").append("INFORMATION_PERSO").append(" WHERE ").append("id_type").append("=?");
        statement.append(") nb,(");
        statement.append("SELECT MIN(").append("date_aaaammjj").append(") FROM ").append("INFORMATION_PERSO").append(" WHERE ").append("id_type").append("=?");
        statement.append(") aaaammjjmin,(");
        statement.append("SELECT MAX(").append("date_aaaammjj").append(") FROM ").append("INFORMATION_PERSO").append(" WHERE ").append("id_type").append("=?");
        statement.append(") aaaammjjmax");
        // The same id is bound three times, once for each "?" in the subqueries, and is passed as
        // a string.
        Cursor cursor = mySQL.rawQuery(statement.toString(), new String[]{"" + pFactId, "" + pFactId, "" + pFactId});
        int nbIndex = cursor.getColumnIndex("nb");
        int minDateIndex = cursor.getColumnIndex("aaaammjjmin");
        int maxDateIndex = cursor.getColumnIndex("aaaammjjmax");
        try {
            // The loop body runs once, because the statement returns a single row.
            while (cursor.moveToNext()) {
                result.count = cursor.getInt(nbIndex);
                Integer minDate = cursor.getInt(minDateIndex);
                Integer maxDate = cursor.getInt(maxDateIndex);
                if (minDate != null) {
                    result.minDate = minDate;
                    result.maxDate = maxDate;
                }
            }
        } finally {
            cursor.close();
            mySQL.close();
        }
        return result;
    }

    /**
     * Inserts one INFORMATION_PERSO row per map entry. The key becomes date_aaaammjj and the value
     * supplies the type id and parent type id. Because the map is keyed by date, the call holds at
     * most one instance per date.
     */
    public static void insertInstances(Context pContext,  Map<Integer, InformationPerso> pInfoPersoList) {
        if (pInfoPersoList == null || pInfoPersoList.isEmpty())
            return;
        InfoPersoDbHelper mInfoPersoDbHelper;
        SQLiteDatabase mySQL;
        mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        mySQL = mInfoPersoDbHelper.getWritableDatabase();
        try {
            mySQL.beginTransaction();
            StringBuilder statement = new StringBuilder();
            statement.append("INSERT INTO ");
            statement.append("INFORMATION_PERSO");
            statement.append(" (");
            statement.append("id_type");
            statement.append(" ,");
            statement.append("date_aaaammjj");
            statement.append(" ,");
            statement.append("id_type_parent");
            statement.append(" ) VALUES (?, ?, ?)");
            // The INSERT is compiled once and reused for every entry, with fresh bindings each
            // time.
            SQLiteStatement sql = mySQL.compileStatement(statement.toString());
            for (Map.Entry<Integer, InformationPerso> unInfoPersoMap : pInfoPersoList.entrySet()) {
                // Each entry has its own try, so a failing entry is logged and skipped while the
                // remaining entries are still inserted.
                try {
                    InformationPerso unInfoPerso = unInfoPersoMap.getValue();
                    int aaaammjj = unInfoPersoMap.getKey();
                    sql.clearBindings(); // on reset la requete compilee
                    sql.bindLong(1, unInfoPerso.getTypeId()); //type
                    sql.bindLong(2, aaaammjj); // date
                    // A parent type id of null or 0 is stored as a NULL id_type_parent.
                    if (unInfoPerso.getParentTypeId() == null || unInfoPerso.getParentTypeId() == 0)
                        sql.bindNull(3);
                    else
                        sql.bindLong(3, unInfoPerso.getParentTypeId()); // modele

                    sql.executeInsert();
                } catch (Exception e) {
                    Log.w("InformationPerso", "save une InformationPerso", e);
                    ExceptionLogger.logException(pContext, e);
                }
            }
            // The transaction is committed even when some entries failed. Only an exception
            // outside the per-entry try skips this step, and endTransaction then rolls back
            // everything.
            mySQL.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("InformationPerso", "save InformationPerso", e);
            ExceptionLogger.logException(pContext, e);
        } finally {
            mySQL.endTransaction();
            mySQL.close();
        }
    }

    /**
     * Writes every PersoType field to the type table and returns the row id. A null type returns 0
     * and touches nothing.
     */
    public static long saveType(Context pContext, PersoType pType) {
        if (pType == null)
            return 0L;
        InfoPersoDbHelper mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        SQLiteDatabase mySQL = mInfoPersoDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0, matching the "== 1" reads in findTypes.
        values.put("actif", pType.isVisible() ? 1 : 0);
        values.put("background_color", pType.getBackgroundColor());
        values.put("picto_background_color", pType.getSymbolBackgroundColor());
        values.put("barre_verticale_color", pType.getColor());
        values.put("libelle", pType.getLibelle());
        values.put("picto", pType.getSymbol());
        values.put("picto_color", pType.getSymbolColor());
        values.put("picto_type", pType.getSymbolFont());
        values.put("text", pType.getText());
        values.put("text_color", pType.getTextColor());
        values.put("is_modele", pType.isModel() ? 1 : 0);
        values.put("id_modele_for_style", pType.getStyleModelId());
        values.put("mmjj", pType.getCode());
        values.put("aaaa", pType.getYear());
        values.put("is_align_right", pType.isAlignRight() ? 1 : 0);
        values.put("is_notif_en_avance", pType.isNotifyInAdvance() ? 1 : 0);
        values.put("is_notif_jour_meme", pType.isNotifySameDay() ? 1 : 0);
        values.put("show_age", pType.isShowAge() ? 1 : 0);
        values.put("show_time_remain", pType.isShowTimeRemaining() ? 1 : 0);
        long newId;
        try {
            // A null type id means a new row. The id from the insert is cast to int and stored
            // back on pType, so a later save of the same object updates that row instead of
            // inserting again.
            if (pType.getTypeId() == null) {
                newId = mySQL.insert("INFORMATION_PERSO_TYPE", null, values);
                pType.setTypeId((int) newId);
            } else {
                // The update matches on _id and returns the existing id whether or not a row
                // actually changed.
                mySQL.update("INFORMATION_PERSO_TYPE", values, "_id=?", new String[]{String.valueOf(pType.getTypeId())});
                newId = pType.getTypeId();
            }
        } finally {
            mySQL.close();
        }
        return newId;
    }

    /**
     * Deletes the row matching each entry's type id and date key. One try wraps the whole loop, so
     * any failure rolls back every deletion in the call.
     */
    public static void deleteInstances(Context pContext,  Map<Integer, InformationPerso> pInfoPersoList) {
        if (pInfoPersoList == null || pInfoPersoList.isEmpty())
            return;
        InfoPersoDbHelper mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        SQLiteDatabase mySQL = mInfoPersoDbHelper.getWritableDatabase();
        try {
            mySQL.beginTransaction();
            StringBuilder statement = new StringBuilder();
            statement.append("DELETE FROM ");
            statement.append("INFORMATION_PERSO");
            statement.append(" WHERE ");
            statement.append("id_type");
            statement.append("=?");
            statement.append(" AND ");
            statement.append("date_aaaammjj");
            statement.append("=?");
            SQLiteStatement sql = mySQL.compileStatement(statement.toString());
            for (Map.Entry<Integer, InformationPerso> unInfoPersoMap : pInfoPersoList.entrySet()) {
                InformationPerso unInfoPerso = unInfoPersoMap.getValue();
                int aaaammjj = unInfoPersoMap.getKey();
                sql.clearBindings(); // on reset la requete compilee
                sql.bindLong(1, unInfoPerso.getTypeId()); //type
                sql.bindLong(2, aaaammjj); // date
                sql.executeUpdateDelete();
            }
            mySQL.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("InformationPerso", "delete InformationPerso", e);
            ExceptionLogger.logException(pContext, e);
        } finally {
            mySQL.endTransaction();
            mySQL.close();
        }
    }

    /**
     * Deletes all instances of one type but keeps the type row itself. A typeId of 0 is treated as
     * no type, and the call does nothing.
     */
    public static void deleteInstancesOfType(Context pContext,  int typeId) {
        if (typeId == 0)
            return;
        InfoPersoDbHelper mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        SQLiteDatabase mySQL = mInfoPersoDbHelper.getWritableDatabase();
        try {
            mySQL.beginTransaction();
            StringBuilder statement = new StringBuilder();
            statement.append("DELETE FROM ");
            statement.append("INFORMATION_PERSO");
            statement.append(" WHERE ");
            statement.append("id_type");
            statement.append("=?");
            SQLiteStatement sql = mySQL.compileStatement(statement.toString());
            sql.bindLong(1, typeId); //type
            sql.executeUpdateDelete();
            mySQL.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("InformationPerso", "delete InformationPerso", e);
            ExceptionLogger.logException(pContext, e);
        } finally {
            mySQL.endTransaction();
            mySQL.close();
        }
    }

    /**
     * Removes the type's instances and then the type row in one transaction, so either both
     * deletions happen or neither does.
     */
    public static void deleteType(Context pContext, Integer pFactId) {
        if (pFactId == null)
            return;
        InfoPersoDbHelper mInfoPersoDbHelper;
        SQLiteDatabase mySQL;
        mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        mySQL = mInfoPersoDbHelper.getWritableDatabase();
        try {
            mySQL.beginTransaction();
            // Suppression des infos du type
            StringBuilder statement = new StringBuilder();
            statement.append("DELETE FROM ");
            statement.append("INFORMATION_PERSO");
            statement.append(" WHERE ");
            statement.append("id_type");
            statement.append("=?");
            SQLiteStatement sql = mySQL.compileStatement(statement.toString());
            sql.bindLong(1, pFactId);
            sql.executeUpdateDelete();
            // Suppression du type lui-même
            statement = new StringBuilder();
            statement.append("DELETE FROM ");
            statement.append("INFORMATION_PERSO_TYPE");
            statement.append(" WHERE ");
            statement.append("_id");
            statement.append("=?");
            sql = mySQL.compileStatement(statement.toString());
            sql.bindLong(1, pFactId);
            sql.executeUpdateDelete();
            mySQL.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("InformationPerso", "delete InformationPersoType", e);
            ExceptionLogger.logException(pContext, e);
        } finally {
            mySQL.endTransaction();
            mySQL.close();
        }
    }

    /**
     * Moves one instance from type pTypeIdFrom to pTypeIdTo. instanceId is matched against
     * date_aaaammjj, not against a row id. If any argument is null, nothing happens.
     */
    public static void replaceInstanceByType(Context pContext,  Integer instanceId, Integer pTypeIdFrom, Integer pTypeIdTo) {
        if (pTypeIdTo == null || pTypeIdFrom == null || instanceId == null)
            return;
        InfoPersoDbHelper mInfoPersoDbHelper;
        SQLiteDatabase mySQL;
        mInfoPersoDbHelper = new InfoPersoDbHelper(pContext);
        mySQL = mInfoPersoDbHelper.getWritableDatabase();
        try {
            mySQL.beginTransaction();
            // l'ancien type est conserve comme type parent
            StringBuilder statement = new StringBuilder();
            statement.append("UPDATE ");
            statement.append("INFORMATION_PERSO");
            statement.append(" SET ");
            statement.append("id_type_parent");
            statement.append("=");
            // SQLite evaluates the right-hand side of SET against the row before the update. With
            // from 4 and to 9, the row ends with id_type_parent 4 and id_type 9.
            statement.append("id_type");
            statement.append(", ");
            statement.append("id_type");
            statement.append("=?");
            statement.append(" WHERE ");
            statement.append("id_type");
            statement.append("=?");
            statement.append(" AND ");
            statement.append("date_aaaammjj");
            statement.append("=?");
            SQLiteStatement sql = mySQL.compileStatement(statement.toString());
            // The bind order follows the placeholders: the new type, then the old type, then the
            // date.
            sql.bindLong(1, pTypeIdTo);
            sql.bindLong(2, pTypeIdFrom);
            sql.bindLong(3, instanceId);
            sql.executeUpdateDelete();
            mySQL.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("InformationPerso", "replaceInstanceByType", e);
            ExceptionLogger.logException(pContext, e);
        } finally {
            mySQL.endTransaction();
            mySQL.close();
        }
    }

}
