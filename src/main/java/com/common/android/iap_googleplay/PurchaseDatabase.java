package com.common.android.iap_googleplay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SKUs bought on this device, kept in SQLite: state 1 owned, 0 not.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "purchased_items";

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /** Inserts the SKU or updates its state: 1 owned, 0 not. */
    public void updatePurchasedItem(String sku, int state) {
        mDb.execSQL("INSERT OR REPLACE INTO " + TABLE + " (sku, state) VALUES (?, ?)",
                new Object[]{sku, state});
    }

    /** A cursor whose column 0 is the SKU of each owned item; the caller closes it. */
    public Cursor queryAllPurchasedItems() {
        return mDb.rawQuery("SELECT sku FROM " + TABLE + " WHERE state = ?", new String[]{"1"});
    }

    public void close() {
        mDatabaseHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (sku TEXT PRIMARY KEY, state INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
