/*
 * Opens the local SQLite database cxh.db at schema version 1 and creates its two tables the first
 * time it is opened. The member table holds memberId, account and password as text, and the search
 * table holds an autoincrement id with the searched text.
 */
package com.dalvifen.cxh.cxh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 描述：本地数据库，保存登录账号（自动登录）和搜索历史
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cxh.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table member (memberId text, account text, password text)");
        // The autoincrement id gives each saved search a rising number, which SearchDao orders by
        // to list the newest first.
        db.execSQL("create table search (id integer primary key autoincrement, search_con text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
