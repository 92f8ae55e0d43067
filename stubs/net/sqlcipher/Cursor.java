/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which is served only with Android native
 * libraries that don't load on the JVM: the members the code calls, handing on to
 * android.database. The database is not encrypted; see SQLiteDatabase.
 */
package net.sqlcipher;

/**
 * A query result, as android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
