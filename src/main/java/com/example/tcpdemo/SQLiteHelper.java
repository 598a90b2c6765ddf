/*
 * Creates and versions a SQLite table named citys with an integer key and ip, name and mac text
 * columns, and offers a column rename on that table.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper{
    public static final String TB_NAME = "citys";
    public static final String DB_NAME = "hlk_device.db";
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS citys(" +
				"_id integer primary key," +
				"ip text," +
				"name text," +
				"mac text)";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored rows are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS citys");
		onCreate(db);
	}
	public void updateColumn(SQLiteDatabase db, String oldColumn,String newColumn,String typeColumn) {
	    // Errors from the ALTER statement are printed and swallowed, so the caller gets no sign
	    // that the rename failed.
	    try {
	        // 构建更新的语句
	        // SQLite renames a column with RENAME COLUMN and keeps its type
	        String updateString = "ALTER TABLE " + SQLiteHelper.TB_NAME + " RENAME COLUMN " + oldColumn + " TO "
		        + newColumn;
	        db.execSQL(updateString);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
