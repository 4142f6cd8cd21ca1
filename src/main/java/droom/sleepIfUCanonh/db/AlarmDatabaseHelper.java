/*
 * Owns the alarms.db SQLite file with two tables, alarms and history, and inserts rows for the
 * content provider. On creation and on every version upgrade it probes each table with SELECT
 * statements; a missing table or a failing column probe drops and recreates that table from
 * scratch, and a recreated alarms table is seeded with three disabled alarms. Tables that pass
 * every probe are left untouched, so existing rows survive an upgrade only when their columns
 * already match. The insert methods return a content URI with the new row id appended.
 */
package droom.sleepIfUCanonh.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version 24; raising it sends existing databases through onUpgrade, which reruns the
     * probe-and-rebuild in onCreate.
     */
    public AlarmDatabaseHelper(Context context) {
        // calls the super constructor, requesting the default cursor factory.
        super(context, "alarms.db", null, 24);
    }

    /**
     * Recreates the alarms and history tables when they are missing or lack an
     * expected column.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SELECT * fails with SQLException when the alarms table is absent, sending control to the
        // outer catch; the column probes sit in the inner try so a present table lacking one of
        // them goes to the inner catch instead.
        try {
            db.rawQuery("SELECT * FROM alarms", null).close();
            try {
                // Each probe cursor is closed at once; only whether the statement compiles
                // matters, not the rows it returns.
                db.rawQuery("SELECT ringtonemode FROM alarms", null).close();
                db.rawQuery("SELECT testflag FROM alarms", null).close();
                db.rawQuery("SELECT latitude FROM alarms", null).close();
                db.rawQuery("SELECT longitude FROM alarms", null).close();
                db.rawQuery("SELECT padding FROM alarms", null).close();
            } catch (SQLException e) {
                // Dropping discards every saved alarm; the rebuild below uses the same schema and
                // seeds as the outer catch.
                db.execSQL("DROP TABLE IF EXISTS alarms");
                db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,hour INTEGER, minutes "
                        + "INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate "
                        + "INTEGER, message TEXT, alert TEXT, turnoffmode INTEGER,photopath TEXT"
                        + ",testflag INTEGER,ringtonemode INTEGER,latitude REAL,longitude REAL,padding TEXT);");
                // Seed rows: 7:30 and 8:30 with daysofweek 31 (bits 0–4, Monday to Friday in
                // DaysOfWeek order), and 9:00 with 96 (bits 5 and 6, Saturday and Sunday); all
                // have enabled 0, vibrate 1 and an empty alert, which Alarm(Cursor) replaces with
                // the default alarm ringtone.
                db.execSQL("INSERT INTO alarms " +
                        "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                        + " message, alert, turnoffmode, photopath, testflag, "
                        + "ringtonemode, latitude, longitude, padding)" +
                        " VALUES " +
                        "(7, 30, 31, 0, 0, 1, '', '', 0, '', 0, 0, 0, 0, '');"
                );
                db.execSQL("INSERT INTO alarms " +
                        "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                        + " message, alert, turnoffmode, photopath, testflag, "
                        + "ringtonemode, latitude, longitude, padding)" +
                        " VALUES " +
                        "(8, 30, 31, 0, 0, 1, '', '', 0, '', 0, 0, 0, 0, '');"
                );
                db.execSQL("INSERT INTO alarms " +
                        "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                        + " message, alert, turnoffmode, photopath, testflag, "
                        + "ringtonemode, latitude, longitude, padding)" +
                        " VALUES " +
                        "(9, 00, 96, 0, 0, 1, '', '', 0, '', 0, 0, 0 ,0 ,'');"
                );
            }
        } catch (SQLException e) {
            // Reached when the alarms table is missing entirely; builds and seeds it exactly as
            // the inner catch does, so any schema or seed edit must be made in both places.
            db.execSQL("DROP TABLE IF EXISTS alarms");
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,hour INTEGER, minutes "
                    + "INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate "
                    + "INTEGER, message TEXT, alert TEXT, turnoffmode INTEGER,photopath TEXT,"
                    + "testflag INTEGER,ringtonemode INTEGER,latitude REAL,longitude REAL,padding TEXT);");
            db.execSQL("INSERT INTO alarms " +
                    "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                    + " message, alert, turnoffmode, photopath, testflag, "
                    + "ringtonemode, latitude, longitude, padding)" +
                    " VALUES " +
                    "(7, 30, 31, 0, 0, 1, '', '', 0, '', 0, 0, 0, 0, '');"
            );
            db.execSQL("INSERT INTO alarms " +
                    "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                    + " message, alert, turnoffmode, photopath, testflag, "
                    + "ringtonemode, latitude, longitude, padding)" +
                    " VALUES " +
                    "(8, 30, 31, 0, 0, 1, '', '', 0, '', 0, 0, 0, 0, '');"
            );
            db.execSQL("INSERT INTO alarms " +
                    "(hour, minutes, daysofweek, alarmtime, enabled, vibrate, "
                    + " message, alert, turnoffmode, photopath, testflag, "
                    + "ringtonemode, latitude, longitude, padding)" +
                    " VALUES " +
                    "(9, 00, 96, 0, 0, 1, '', '', 0, '', 0, 0, 0 ,0 ,'');"
            );
        }

        // History gets the same two-level probe but no seed rows, so a rebuild leaves it empty.
        try {
            db.rawQuery("SELECT * FROM history", null).close();
            try {
                db.rawQuery("SELECT sleephour FROM history", null).close();
                db.rawQuery("SELECT sleepminutes FROM history", null).close();
                db.rawQuery("SELECT wakehour FROM history", null).close();
                db.rawQuery("SELECT wakeminutes FROM history", null).close();
                db.rawQuery("SELECT wakedate FROM history", null).close();
                db.rawQuery("SELECT delaytime FROM history", null).close();
                db.rawQuery("SELECT label FROM history", null).close();
                db.rawQuery("SELECT weathertype FROM history", null).close();
                db.rawQuery("SELECT turnoffmode FROM history", null).close();
                db.rawQuery("SELECT turnoffvalue FROM history", null).close();
                db.rawQuery("SELECT videolist FROM history", null).close();
                db.rawQuery("SELECT padding FROM history", null).close();
            } catch (SQLException e) {
                // Drops all history rows before recreating the table with all twelve probed
                // columns.
                db.execSQL("DROP TABLE IF EXISTS history");
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,sleephour INTEGER, sleepminutes "
                        + "INTEGER, wakehour INTEGER, wakeminutes INTEGER, wakedate TEXT, delaytime "
                        + "INTEGER, label TEXT, weathertype INTEGER, turnoffmode INTEGER, turnoffvalue "
                        + "INTEGER, videolist TEXT, padding TEXT);");
            }
        } catch (SQLException e) {
            db.execSQL("DROP TABLE IF EXISTS history");
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,sleephour INTEGER, sleepminutes "
                    + "INTEGER, wakehour INTEGER, wakeminutes INTEGER, wakedate TEXT, delaytime "
                    + "INTEGER, label TEXT, weathertype INTEGER, turnoffmode INTEGER, turnoffvalue "
                    + "INTEGER, videolist TEXT, padding TEXT);");
        }


    }

    /**
     * No per-version migration: the same probes run whatever the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * message is the null-column hack, letting an empty ContentValues still insert a row; insert
     * returns -1 on failure, which becomes an SQLException.
     */
    Uri insertAlarm(ContentValues values) {

        SQLiteDatabase db = getWritableDatabase();
        long rowID = db.insert("alarms", Alarm.AlarmColumns.MESSAGE, values);

        if (rowID >= 0) {
            return ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, rowID);
        } else throw new SQLException("Failed to insert row");
    }

    /**
     * Same as insertAlarm but for history, with label as the null-column hack and the history
     * content URI as the base.
     */
    Uri insertHistory(ContentValues values) {

        SQLiteDatabase db = getWritableDatabase();
        long rowID = db.insert("history", "label", values);


        if (rowID >= 0) {
            return ContentUris.withAppendedId(HistoryRecord.HistoryColumns.contentUri, rowID);
        } else throw new SQLException("Failed to insert row");
    }
}
