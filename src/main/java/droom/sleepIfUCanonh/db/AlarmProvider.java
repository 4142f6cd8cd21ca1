/*
 * Exposes the alarms and history tables as a content provider under the droom.sleepIfUCanonh
 * authority, dispatching each request by URI pattern: a bare table path or a table path with a
 * numeric row id. Every operation opens the database through the single AlarmDatabaseHelper made
 * in onCreate, so that helper's schema checks run on first access. Queries register the cursor for
 * change notification on the request URI, and writes notify the resolver afterwards so those
 * cursors refresh. Inserts accept only table URIs and updates only row URIs, while queries and
 * deletes accept both forms.
 */
package droom.sleepIfUCanonh.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AlarmProvider extends ContentProvider {

    /**
     * Content provider database helper class.
     */
    private AlarmDatabaseHelper dbHelper;

    /**
     * URI matcher used for recognizing URIs sent by applications.
     */
    private static final UriMatcher uriMatcher;

    // Codes that are used to recognize different types of URIs. These will be used
    // by the URI matcher's match() function.
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int HISTORY = 3;
    private static final int HISTORY_ID = 4;

    /**
     * Content uriMatcher initialization. <br/>
     * content://droom.sleepIfUCanonh/alarm/ matches to all the alarms in the set. <br/>
     * content://droom.sleepIfUCanonh/alarm/# matches to the corresponding alarm row with ID #.
     */
    static {
        // NO_MATCH makes any unregistered URI return -1, which each method rejects with an
        // exception; the # wildcard accepts only digits, so the id segment parses as a number.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("droom.sleepIfUCanonh", "alarm", ALARMS);
        uriMatcher.addURI("droom.sleepIfUCanonh", "alarm/#", ALARMS_ID);
        // history and history/# follow the same pattern as the alarm paths.
        uriMatcher.addURI("droom.sleepIfUCanonh", "history", HISTORY);
        uriMatcher.addURI("droom.sleepIfUCanonh", "history/#", HISTORY_ID);
    }


    @Override
    public boolean onCreate() {
        // Creates a new helper object. This method always returns quickly.
        // Notice that the database itself isn't created or opened
        // until SQLiteOpenHelper.getWritableDatabase is called
        dbHelper = new AlarmDatabaseHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The builder's WHERE fragment is ANDed with the caller's selection, so a row URI narrows
        // any selection to that one id.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case ALARMS:
                qb.setTables("alarms");
                break;
            case ALARMS_ID:
                qb.setTables("alarms");
                qb.appendWhere("_id=");
                // Segment 1 is the id after the table segment, e.g. 5 for .../alarm/5; it is
                // appended as raw text, which the digit-only # match limits to a number.
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case HISTORY:
                qb.setTables("history");
                break;
            case HISTORY_ID:
                qb.setTables("history");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // A writable handle is used even for reads, so the first query can also trigger the
        // helper's create or upgrade pass.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = qb.query(
                db,                 // The database to query
                projection,             // The columns to return from the query
                selection,              // The columns for the where clause
                selectionArgs,          // The values for the where clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        if (c != null) {
            // Tell the cursor what uri to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * MIME types use dir for table URIs and item for row URIs; unknown URIs throw instead of
     * returning null.
     */
    @Override
    public String getType(Uri uri) {
        String retType;

        switch (uriMatcher.match(uri)) {
            case ALARMS:
                retType = "vnd.sleepifucan.cursor.dir/alarms";
                break;
            case ALARMS_ID:
                retType = "vnd.sleepifucan.cursor.item/alarms";
                break;
            case HISTORY:
                retType = "vnd.sleepifucan.cursor.dir/history";
                break;
            case HISTORY_ID:
                retType = "vnd.sleepifucan.cursor.item/history";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return retType;
    }

    /**
     * Only row URIs are updatable, and the where and whereArgs parameters are not used; the row id
     * alone selects the row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case ALARMS_ID: {
                // count is the number of rows changed, 0 when no row has that id.
                count = db.update(
                        "alarms",
                        values,
                        "_id=" + Long.parseLong(uri.getPathSegments().get(1)),
                        null);
                break;
            }
            case HISTORY_ID: {
                count = db.update(
                        "history",
                        values,
                        "_id=" + Long.parseLong(uri.getPathSegments().get(1)),
                        null);
                break;
            }
            default: {
                // Table URIs land here and throw, so bulk updates have to go through each row URI.
                throw new UnsupportedOperationException(
                        "Cannot update URL: " + uri);
            }
        }

        // Notifies on the request URI even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only table URIs are accepted; the new row's URI, with its id, is both notified and returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri rowUri;

        if (uriMatcher.match(uri) == ALARMS){
            rowUri = dbHelper.insertAlarm(values);
            getContext().getContentResolver().notifyChange(rowUri, null);
        } else if (uriMatcher.match(uri) == HISTORY){
            rowUri = dbHelper.insertHistory(values);
            getContext().getContentResolver().notifyChange(rowUri, null);
        } else
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);

        return rowUri;
    }

    /**
     * Row URIs limit the delete to that id and may narrow it further with the caller's where;
     * table URIs pass the caller's where straight through.
     */
    @Override
    public int delete(Uri uri, String userWhere, String[] whereArgs) {

        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ALARMS_ID:
                String segment = uri.getPathSegments().get(1);
                long rowId = Long.parseLong(segment);
                String where = "_id=" + rowId;
                // Parentheses keep an OR in the caller's clause from escaping the id filter: id 3
                // with "enabled=0 OR vibrate=0" gives _id=3 AND (enabled=0 OR vibrate=0).
                if (!TextUtils.isEmpty(userWhere)) {
                    where = where + " AND (" + userWhere + ")";
                }
                count = db.delete("alarms", where, whereArgs);
                break;
            case HISTORY_ID:
                segment = uri.getPathSegments().get(1);
                rowId = Long.parseLong(segment);
                where = "_id=" + rowId;
                if (!TextUtils.isEmpty(userWhere)) {
                    where = where + " AND (" + userWhere + ")";
                }
                count = db.delete("history", where, whereArgs);
                break;
            case ALARMS:
                // A null userWhere removes every alarm row.
                count = db.delete("alarms", userWhere, whereArgs);
                break;
            case HISTORY:
                count = db.delete("history", userWhere, whereArgs);
                break;
            default: {
                throw new IllegalArgumentException(
                        "Cannot delete from URL: " + uri);
            }
        }
        // Notifies once on the request URI, not per deleted row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
