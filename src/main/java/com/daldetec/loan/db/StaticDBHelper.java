/*
 * Copies a bundled database file into the app's database path. It records the copied version in
 * SharedPreferences, keyed by the database name. The constructor decides whether to copy, and
 * subclasses supply the source stream and the error handling. openDatabase then opens the copied
 * file.
 */
package com.daldetec.loan.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StaticDBHelper {
    private String PREF_NAME = "DB_VERSION";
    private File mDBFile;

    public StaticDBHelper(Context context, String dbName, int dbVersion) {
        // getDatabasePath only computes the location; the file may not exist yet.
        mDBFile = context.getDatabasePath(dbName);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int local_version = pref.getInt(dbName, -1);

        // The copy runs in these cases: stored -1 (never copied), stored 1 against dbVersion 2, or
        // a file that was deleted. It is skipped only when the versions match and the file exists.
        if (local_version == -1 || local_version != dbVersion || !mDBFile.exists()) {
            try {
                copyDB(context);
                // The version is written only after a successful copy, so a failed copy is retried
                // the next time the helper is created.
                pref.edit().putInt(dbName, dbVersion).commit();
            } catch (IOException e) {
                createDatabaseError(e);
            }
        }
    }

    public SQLiteDatabase openDatabase() {
        // If the copy never succeeded, openOrCreateDatabase creates an empty database at this path
        // instead of failing.
        return SQLiteDatabase.openOrCreateDatabase(mDBFile, null);
    }

    /**
     * Accepts null and skips databases that are already closed, so it can be called more than
     * once.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    private void copyDB(Context context) throws IOException {
        // The databases directory may not exist on a fresh install, and FileOutputStream would
        // fail without it.
        if (!mDBFile.getParentFile().exists()) {
            mDBFile.getParentFile().mkdirs();
        }
        // The 8 KB buffer also sets the size of both buffered streams.
        byte[] buffer = new byte[8 * 1024];
        int len;
        InputStream is = createDatabaseInputStream(context);
        BufferedInputStream bis = new BufferedInputStream(is, buffer.length);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(mDBFile), buffer.length);
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } finally {
            // Streams are closed whether the copy succeeds or fails.
            bis.close();
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * This is invoked from the base constructor, before subclass field initializers run, so
     * implementations should rely only on the context argument.
     */
    abstract public InputStream createDatabaseInputStream(Context context);

    abstract public void createDatabaseError(Exception e);
}
