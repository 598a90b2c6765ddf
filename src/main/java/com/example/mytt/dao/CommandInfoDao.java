/*
 * Stores saved commands in a commands table inside the database that SQLiteHelper opens. The
 * constructor opens a writable connection and creates the table if it is missing, so an instance
 * is ready to use at once. Callers insert, list or delete through that one connection and then
 * call closeDb, as CreateCommandActivity does after each insert.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.tcpdemo.CommandInfoCache;
import com.example.tcpdemo.SQLiteHelper;

import java.util.ArrayList;

/**
 * 保存的指令，放在设备数据库的 commands 表里
 */
public class CommandInfoDao {
    private static final String TB_CMD = "commands";
    private SQLiteDatabase db;

    public CommandInfoDao(Context context) {
        db = new SQLiteHelper(context, SQLiteHelper.DB_NAME, null, 1).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CMD + "(" +
                "_id integer primary key autoincrement," +
                "name text," +
                "mac text," +
                "data text)");
    }

    /**
     * The command's id is not written; SQLite assigns _id, so the -1 that CreateCommandActivity
     * passes is never stored.
     */
    public void insertData(CommandInfoCache cmd) {
        ContentValues values = new ContentValues();
        values.put("name", cmd.getName());
        values.put("mac", cmd.getMac());
        values.put("data", cmd.getData());
        db.insert(TB_CMD, null, values);
    }

    /**
     * 按保存的顺序返回所有指令
     */
    public ArrayList<CommandInfoCache> featchDeviceByMac() {
        ArrayList<CommandInfoCache> cmds = new ArrayList<>();
        // Sorting by _id ascending puts the oldest command first.
        Cursor cursor = db.query(TB_CMD, new String[]{"_id", "name", "mac", "data"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            cmds.add(new CommandInfoCache(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return cmds;
    }

    public void deleteData(CommandInfoCache cmd) {
        // Rows are matched by the id read back from the table; an id with no row, such as -1,
        // deletes nothing.
        db.delete(TB_CMD, "_id=?", new String[]{String.valueOf(cmd.getId())});
    }

    public void closeDb() {
        db.close();
    }
}
