/*
 * Keeps articles (MyNews) in a local SQLite table, one column per field, through one shared helper
 * built on the application context. saveNews writes a row, and because nId is UNIQUE and inserts
 * replace on conflict, saving the same nId again overwrites it. getAllNews reads every row back in
 * _id order, and deleteOld removes rows by objectId.
 */
package web.com.smallweb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.javabean.MyNews;

/**
 * The local store of articles (MyNews), one row per nId.
 */
public class DbMyNews extends SQLiteOpenHelper {

    private static final String DB_NAME = "mynews.db";
    /**
     * There is one schema version and onUpgrade does nothing, so a change to CREATE_TABLE needs a
     * higher version and an upgrade step, or installed copies keep the old table.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "mynews";
    /**
     * nId is UNIQUE, which is what lets saveNews replace a row instead of adding a duplicate;
     * objectId has no constraint.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "nId TEXT UNIQUE, "
            + "objectId TEXT, "
            + "userId TEXT, "
            + "type TEXT, "
            + "webDemoId TEXT, "
            + "webDemoUrl TEXT, "
            + "title TEXT, "
            + "editHtml TEXT, "
            + "author TEXT, "
            + "time TEXT, "
            + "url TEXT)";

    private static DbMyNews dbMyNews;

    /**
     * Builds the helper once and hands out the same one afterwards; it holds the application
     * context, not the caller's, so no screen is kept alive.
     */
    public static DbMyNews getInstance(Context context) {
        if (dbMyNews == null) {
            dbMyNews = new DbMyNews(context.getApplicationContext());
        }
        return dbMyNews;
    }

    private DbMyNews(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the article, or replaces the stored one with the same nId.
     */
    public void saveNews(MyNews myNews) {
        ContentValues values = new ContentValues();
        values.put("nId", myNews.getnId());
        values.put("objectId", myNews.getObjectId());
        values.put("userId", myNews.getUserId());
        values.put("type", myNews.getType());
        values.put("webDemoId", myNews.getWebDemoId());
        values.put("webDemoUrl", myNews.getWebDemoUrl());
        values.put("title", myNews.getTitle());
        values.put("editHtml", myNews.getEditHtml());
        values.put("author", myNews.getAuthor());
        values.put("time", myNews.getTime());
        values.put("url", myNews.getUrl());
        // CONFLICT_REPLACE deletes the row with the clashing nId and inserts a new one with a
        // larger _id, so a saved-again article moves to the end of getAllNews. Example: rows a
        // (_id 1) and b (_id 2); saving a again leaves b (2), a (3). A null nId never clashes, so
        // each such save adds a row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every saved article, in the order they were last saved.
     */
    public List<MyNews> getAllNews() {
        List<MyNews> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        // An empty table gives an empty list, never null.
        while (cursor.moveToNext()) {
            MyNews myNews = new MyNews();
            myNews.setnId(cursor.getString(cursor.getColumnIndex("nId")));
            myNews.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
            myNews.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            myNews.setType(cursor.getString(cursor.getColumnIndex("type")));
            myNews.setWebDemoId(cursor.getString(cursor.getColumnIndex("webDemoId")));
            myNews.setWebDemoUrl(cursor.getString(cursor.getColumnIndex("webDemoUrl")));
            myNews.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            myNews.setEditHtml(cursor.getString(cursor.getColumnIndex("editHtml")));
            myNews.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            myNews.setTime(cursor.getString(cursor.getColumnIndex("time")));
            myNews.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            list.add(myNews);
        }
        cursor.close();
        return list;
    }

    /**
     * Removes the article with this objectId.
     */
    public void deleteOld(String objectId) {
        // Every row with that objectId is removed; rows whose objectId is null never match an
        // equality test.
        getWritableDatabase().delete(TABLE, "objectId = ?", new String[]{objectId});
    }
}
