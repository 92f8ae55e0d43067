/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which is served only with Android native
 * libraries that don't load on the JVM: the members the code calls, handing on to
 * android.database.sqlite. The password is taken and not used: the database is NOT encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * An open database, handing each call on to android.database.sqlite.SQLiteDatabase.
 */
public class SQLiteDatabase {

    /** As android.database.sqlite.SQLiteDatabase.CursorFactory; no factory is ever given. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The native ICU data of SQLCipher: nothing to set up on android.database.sqlite. */
    public static void setICURoot(String path) {
    }

    /** The native libraries of SQLCipher: none to load on android.database.sqlite. */
    public static void loadLibs(android.content.Context context) {
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return new CursorImpl(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorImpl(db.rawQuery(sql, selectionArgs));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    private static final class CursorImpl extends CursorWrapper implements Cursor {
        CursorImpl(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
