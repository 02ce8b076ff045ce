/*
 * Keeps a SQLite table of compression records, each holding a source path, an output path and a
 * level. init must run before getDatabase, because the private constructor hands that static
 * context to SQLiteOpenHelper; App.onCreate calls it. Callers insert records and read back the
 * distinct output paths.
 */
package com.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CompressDbHelper extends SQLiteOpenHelper {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    private CompressDbHelper() {
        super(context, "video_compress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE compress_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_path TEXT, output_path TEXT, level INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase getDatabase() {
        // Each call builds a new helper and opens a writable database, so callers keep the
        // returned handle rather than calling this repeatedly.
        return new CompressDbHelper().getWritableDatabase();
    }

    public static void insert(SQLiteDatabase db, CompressRecord record) {
        ContentValues values = new ContentValues();
        values.put("source_path", record.sourcePath);
        values.put("output_path", record.outputPath);
        values.put("level", record.level);
        db.insert("compress_record", null, values);
    }

    public static List<String> queryOutputPaths(SQLiteDatabase db) {
        List<String> paths = new ArrayList<>();
        // DISTINCT lists an output path recorded twice only once. An empty table gives an empty
        // list, and the try block closes the cursor.
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT output_path FROM compress_record", null)) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        return paths;
    }
}
