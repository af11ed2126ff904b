/*
 * Table hooks for SQLite schema creation and version upgrades, given the open database.
 */
package com.cydalin.core.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDbTable {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
