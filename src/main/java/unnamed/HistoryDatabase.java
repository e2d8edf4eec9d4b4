/*
 * Wraps a SQLite file with one table in which each row has an auto id, a path, a position and a
 * progress value. Reads go through read, which builds a VideoItem from the cursor's current row.
 * Writes go through values, which fills ContentValues for the three data columns. updateProgress
 * matches rows by path and inserts when none matched, while updateHistory matches by the item's id
 * and never inserts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The watch history: one row per video path with the last position and the watched percent.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "history";

    public HistoryDatabase(Context context) {
        super(context, "video_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, position INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so the stored history is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public ArrayList<VideoItem> getAllVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // Rows come back sorted by id, which is insertion order for AUTOINCREMENT ids;
        // try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                videos.add(read(cursor));
            }
        }
        return videos;
    }

    /**
     * Returns an empty item, position and progress 0, when no row has this id.
     */
    public VideoItem getVideo(int id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : new VideoItem();
        }
    }

    public void updateProgress(String path, long position, int progress) {
        // update returns how many rows changed. If that is 0 the path has no row yet, so one is
        // inserted. If several rows share the path, all of them are updated.
        if (getWritableDatabase().update(TABLE, values(path, position, progress), "path = ?", new String[]{path}) == 0) {
            insertHistory(path, position, progress);
        }
    }

    public void updateHistory(VideoItem video) {
        // An id with no row changes nothing and adds nothing.
        getWritableDatabase().update(TABLE, values(video.getPath(), video.getPosition(), video.getProgress()), "id = ?", new String[]{String.valueOf(video.getId())});
    }

    public void insertHistory(String path, long position, int progress) {
        getWritableDatabase().insert(TABLE, null, values(path, position, progress));
    }

    private ContentValues values(String path, long position, int progress) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // The long position goes into an INTEGER column, which holds 64-bit values.
        values.put("position", position);
        values.put("progress", progress);
        return values;
    }

    private VideoItem read(Cursor cursor) {
        VideoItem video = new VideoItem();
        video.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        video.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        // The table keeps no separate name, so the full path is used as the name.
        video.setName(video.getPath());
        video.setPosition(cursor.getLong(cursor.getColumnIndexOrThrow("position")));
        video.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
        return video;
    }
}
