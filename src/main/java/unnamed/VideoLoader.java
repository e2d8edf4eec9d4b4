/*
 * Runs one media store query sorted by file path and turns each row into a record. The context
 * constructor does the whole load while the object is built and keeps the result for getVideos.
 * The empty constructor leaves that list empty, for callers that only need loadVideos.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the videos the media store lists: as VideoEntry rows with loadVideos, or, made with a
 * context, as VideoItem records with the watch progress that HistoryDatabase holds for each path.
 */
public class VideoLoader {
    private final ArrayList<VideoItem> videos = new ArrayList<>();

    public VideoLoader() {
    }

    public VideoLoader(Context context) {
        ArrayList<VideoEntry> entries = new ArrayList<>();
        loadVideos(context, entries);
        ArrayList<VideoItem> history = new HistoryDatabase(context).getAllVideos();
        for (VideoEntry entry : entries) {
            VideoItem video = new VideoItem();
            video.setId(Integer.parseInt(entry.getId()));
            // Both name and path get the full path; VideoAdapter shows only its last segment.
            video.setName(entry.getPath());
            video.setPath(entry.getPath());
            video.setSize(Long.parseLong(entry.getSize()));
            video.setDuration(entry.getDuration());
            // Every history row is checked, so if two rows share a path the later one's progress
            // wins; a path with no row keeps progress 0.
            for (VideoItem watched : history) {
                if (entry.getPath().equals(watched.getPath())) {
                    video.setProgress(watched.getProgress());
                }
            }
            videos.add(video);
        }
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void loadVideos(Context context, ArrayList<VideoEntry> list) {
        String[] projection = {"_id", "title", "_data", "_size", "duration"};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_data")) {
            while (cursor != null && cursor.moveToNext()) {
                VideoEntry entry = new VideoEntry();
                entry.setId(cursor.getString(0));
                entry.setTitle(cursor.getString(1));
                entry.setPath(cursor.getString(2));
                entry.setSize(cursor.getString(3));
                entry.setDuration(cursor.getLong(4));
                // e.g. /x/Movies/clip_one.mp4 gives the folder name Movies.
                entry.setFolderName(new File(entry.getPath()).getParentFile().getName());
                list.add(entry);
            }
        }
    }
}
