/*
 * Keeps the search history in the local search table through its own DBHelper, opening and closing
 * the database in every method. Inserting first removes any earlier row with the same text, so
 * each keyword appears once, at its newest position.
 */
package com.dalvifen.cxh.cxh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvifen.cxh.cxh.entity.SearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地搜索历史
 */
public class SearchDao {
    private DBHelper helper;

    public SearchDao(Context context) {
        helper = new DBHelper(context);
    }

    // 查询搜索历史，最近的在前，没有时返回空列表
    public List<SearchEntity> queryAllSearch() {
        List<SearchEntity> list = new ArrayList<SearchEntity>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Example: saving "tea", "rice" and then "tea" again leaves rice with id 2 and tea with id
        // 3, so this returns tea, then rice.
        Cursor cursor = db.rawQuery("select id, search_con from search order by id desc", null);
        while (cursor.moveToNext()) {
            SearchEntity se = new SearchEntity();
            se.setId(cursor.getInt(0));
            se.setSearch_con(cursor.getString(1));
            list.add(se);
        }
        cursor.close();
        db.close();
        return list;
    }

    // 保存一条搜索关键字，重复的只留最新一条
    public void insertContact(String searchCon) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting before inserting moves a repeated keyword to the newest id instead of adding a
        // second row.
        db.delete("search", "search_con = ?", new String[]{searchCon});
        ContentValues values = new ContentValues();
        values.put("search_con", searchCon);
        db.insert("search", null, values);
        db.close();
    }

    // 清除搜索历史
    public void clearContact() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("search", null, null);
        db.close();
    }
}
