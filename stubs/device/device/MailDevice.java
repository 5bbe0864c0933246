// Stand-in: the device's mail provider (authority "mail"), one SQLite table per path segment.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class MailDevice extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider for this test's application. */
    public static MailDevice install() {
        return Robolectric.setupContentProvider(MailDevice.class, "mail");
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) gives an in-memory database, so rows last only as long as
        // this provider instance, where the device's provider keeps its mail on storage.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE decryptAccounts (_id INTEGER PRIMARY KEY, _name TEXT, _desc TEXT,"
                + " _emailaddress TEXT, _protocol INTEGER, _defaultfolderId INTEGER, _trashfolderId INTEGER,"
                + " _sentfolderId INTEGER, _draftfolderId INTEGER, _outfolderId INTEGER,"
                + " _defaultaccount INTEGER, _colorIdx INTEGER, _del INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE mailboxs (_id INTEGER PRIMARY KEY, _decodename TEXT, _shortname TEXT,"
                + " _defaultfolder INTEGER, _account INTEGER, _serverid INTEGER, _parentid INTEGER,"
                + " _noselect INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, _flags INTEGER, _read INTEGER,"
                + " _account INTEGER, _mailboxId INTEGER, _del INTEGER DEFAULT -1, _internaldate INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
