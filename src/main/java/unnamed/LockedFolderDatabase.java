/*
 * Opens a SQLite file with one table of locked folders, each row an auto id, a video id, a name
 * and a path. getAllFolders maps every row, in id order, to a LockedFolder, closing the cursor
 * when done. deleteFolder removes the row whose id equals the folder's id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The stored locked folders, one row each.
 */
public class LockedFolderDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "locked_folders";

    public LockedFolderDatabase(Context context) {
        super(context, "locked_folders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, name TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public ArrayList<LockedFolder> getAllFolders() {
        ArrayList<LockedFolder> folders = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                LockedFolder folder = new LockedFolder();
                folder.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                folder.setVideoId(cursor.getLong(cursor.getColumnIndexOrThrow("video_id")));
                folder.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                folder.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                folders.add(folder);
            }
        }
        return folders;
    }

    public void deleteFolder(LockedFolder folder) {
        // Matches on the row id only, so the folder must come from getAllFolders; other fields are
        // ignored.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(folder.getId())});
    }
}
