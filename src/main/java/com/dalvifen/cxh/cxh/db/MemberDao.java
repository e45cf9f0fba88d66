/*
 * Reads, adds and deletes rows of the local member table through its own DBHelper. Each method
 * opens the database, runs one query or change and closes it again, so calls can be made
 * independently in any order.
 */
package com.dalvifen.cxh.cxh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvifen.cxh.cxh.entity.MemberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地保存的登录账号，用于自动登录
 */
public class MemberDao {
    private DBHelper helper;

    public MemberDao(Context context) {
        helper = new DBHelper(context);
    }

    // 查询保存的账号
    public List<MemberEntity> queryAllMvo() {
        List<MemberEntity> list = new ArrayList<MemberEntity>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Returns every stored row with no ORDER BY, so several saved accounts all come back in no
        // set order.
        Cursor cursor = db.rawQuery("select memberId, account, password from member", null);
        while (cursor.moveToNext()) {
            MemberEntity mvo = new MemberEntity();
            // memberId is stored as text and parsed back to an int here.
            mvo.setMemberId(Integer.parseInt(cursor.getString(0)));
            mvo.setAccount(cursor.getString(1));
            mvo.setPassword(cursor.getString(2));
            list.add(mvo);
        }
        cursor.close();
        db.close();
        return list;
    }

    // 保存账号
    public void insertContact(String memberId, String account, String password) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("memberId", memberId);
        values.put("account", account);
        values.put("password", password);
        // Adds a row without removing earlier ones; clearContact is the only method here that
        // removes rows.
        db.insert("member", null, values);
        db.close();
    }

    // 清除保存的账号
    public void clearContact() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("member", null, null);
        db.close();
    }
}
