package com.meltavel.jiaoshi.sqlLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavel.jiaoshi.MyGlobal;

/**
 * Opens the app's one local database. One helper per application, shared by every SqlDatabse,
 * so worker-thread inserts and UI-thread reads use the same connection.
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static SqlHelper helper;
    private final Context appContext;

    private SqlHelper(Context appContext) {
        super(appContext, "jiaoshi.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized SqlHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helper.appContext != app) {
            helper = new SqlHelper(app);
        }
        return helper;
    }

    /**
     * Makes the tables that are missing and keeps the ones there; callers run it on a filled
     * database before adding a question bank.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MyGlobal.SQL_TABLE_Q + "(qid TEXT PRIMARY KEY, title TEXT,"
                + " type INTEGER, questionsTypeId TEXT, answer TEXT, fraction REAL, content TEXT, makeTime TEXT,"
                + " yesNum TEXT, errorNum TEXT, makeNum TEXT, weight TEXT, chapterId TEXT, sectionId TEXT,"
                + " spotId TEXT, analysis TEXT, answers TEXT, rand TEXT, year TEXT, image2 TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MyGlobal.SQL_TABLE_D + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " date TEXT NOT NULL UNIQUE, onlineTime INTEGER NOT NULL DEFAULT 0,"
                + " totalTopic INTEGER NOT NULL DEFAULT 0, correctTopic INTEGER NOT NULL DEFAULT 0,"
                + " totalTime INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MyGlobal.SQL_TABLE_C
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, qid INTEGER NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MyGlobal.SQL_TABLE_N
                + "(url TEXT PRIMARY KEY, content TEXT, time INTEGER)");
    }

    /**
     * Empties the question bank and the HTTP cache for a full reload; the daily statistics and
     * the wrong-question book are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MyGlobal.SQL_TABLE_Q);
        db.execSQL("DROP TABLE IF EXISTS " + MyGlobal.SQL_TABLE_N);
        onCreate(db);
    }
}
