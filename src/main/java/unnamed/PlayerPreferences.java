/*
 * Wraps one private SharedPreferences file. Each getter supplies its own default, and each setter
 * writes one key through apply, which saves asynchronously. Video lists are stored as JSON array
 * strings: putVideos writes one object with eight fields per VideoItem, and getVideos reads them
 * back with opt calls, so a missing field loads as 0 or null. Locked folders have no key of their
 * own; they are converted to and from the private video list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's stored settings and last-session state.
 */
public class PlayerPreferences {
    private final SharedPreferences prefs;

    public PlayerPreferences(Context context) {
        // Instances opened with the same name share the same stored data.
        prefs = context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE);
    }

    public String getResumeMode() {
        return prefs.getString("resume_mode", "Ask");
    }

    public void setResumeMode(String mode) {
        prefs.edit().putString("resume_mode", mode).apply();
    }

    public String getOrientation() {
        return prefs.getString("orientation", "automatic");
    }

    public void setOrientation(String orientation) {
        prefs.edit().putString("orientation", orientation).apply();
    }

    public boolean isAutoPlay() {
        // Auto play is on until it is turned off.
        return prefs.getBoolean("auto_play", true);
    }

    public void setAutoPlay(boolean autoPlay) {
        prefs.edit().putBoolean("auto_play", autoPlay).apply();
    }

    public boolean getRememberBrightness() {
        // Remembering brightness is off until it is turned on.
        return prefs.getBoolean("remember_brightness", false);
    }

    public void setRememberBrightness(boolean remember) {
        prefs.edit().putBoolean("remember_brightness", remember).apply();
    }

    public String getBrightness() {
        return prefs.getString("brightness", "");
    }

    public void setBrightness(String brightness) {
        prefs.edit().putString("brightness", brightness).apply();
    }

    public int getLastIndex() {
        return prefs.getInt("last_index", 0);
    }

    public void setLastIndex(int index) {
        prefs.edit().putInt("last_index", index).apply();
    }

    public long getLastPosition() {
        return prefs.getLong("last_position", 0);
    }

    public void setLastPosition(long position) {
        prefs.edit().putLong("last_position", position).apply();
    }

    public String getLastVideoPath() {
        return prefs.getString("last_video_path", "");
    }

    public void setLastVideoPath(String path) {
        prefs.edit().putString("last_video_path", path).apply();
    }

    /**
     * Reads the key that setPositionText writes, so the two method names differ but refer to one
     * stored string.
     */
    public String getLastVideoPosition() {
        return prefs.getString("position_text", "");
    }

    public void setPositionText(String text) {
        prefs.edit().putString("position_text", text).apply();
    }

    /**
     * Reads the key that setDurationText writes.
     */
    public String getLastVideoDuration() {
        return prefs.getString("duration_text", "");
    }

    public void setDurationText(String text) {
        prefs.edit().putString("duration_text", text).apply();
    }

    public void setFloatingActive(boolean active) {
        prefs.edit().putBoolean("floating_active", active).apply();
    }

    public String getSdCardUri() {
        // Stored as plain text; an empty string means nothing has been saved.
        return prefs.getString("sd_card_uri", "");
    }

    public void setSdCardUri(String uri) {
        prefs.edit().putString("sd_card_uri", uri).apply();
    }

    public int getViewMode() {
        // Both view and layout mode default to 0 when unset.
        return prefs.getInt("view_mode", 0);
    }

    public void setViewMode(int mode) {
        prefs.edit().putInt("view_mode", mode).apply();
    }

    public int getLayoutMode() {
        return prefs.getInt("layout_mode", 0);
    }

    public void setLayoutMode(int mode) {
        prefs.edit().putInt("layout_mode", mode).apply();
    }

    public ArrayList<VideoItem> getVideoList() {
        return getVideos("video_list");
    }

    public void setVideoList(ArrayList<VideoItem> videos) {
        putVideos("video_list", videos);
    }

    /**
     * The hidden videos: what the main and folder screens hide and the private screen lists.
     */
    public ArrayList<VideoItem> getPrivateVideos() {
        return getVideos("private_videos");
    }

    public void setPrivateVideos(ArrayList<VideoItem> videos) {
        putVideos("private_videos", videos);
    }

    public ArrayList<LockedFolder> getLockedFolders() {
        // Rebuilt from the private video list on each call, so edits to the returned list are
        // stored only through setLockedFolders. Only the video id, name and path are copied, so
        // each folder's row id stays 0.
        ArrayList<LockedFolder> folders = new ArrayList<>();
        for (VideoItem video : getPrivateVideos()) {
            LockedFolder folder = new LockedFolder();
            folder.setVideoId(video.getId());
            folder.setName(video.getName());
            folder.setPath(video.getPath());
            folders.add(folder);
        }
        return folders;
    }

    public void setLockedFolders(ArrayList<LockedFolder> folders) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        for (LockedFolder folder : folders) {
            VideoItem video = new VideoItem();
            // The long video id is narrowed to int, so values outside the int range do not survive
            // the round trip.
            video.setId((int) folder.getVideoId());
            video.setName(folder.getName());
            video.setPath(folder.getPath());
            videos.add(video);
        }
        // Replaces the whole private list: fields that LockedFolder lacks come from a fresh
        // VideoItem, so earlier size, duration, progress and position values are overwritten.
        setPrivateVideos(videos);
    }

    private ArrayList<VideoItem> getVideos(String key) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        try {
            // A missing key parses as "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VideoItem video = new VideoItem();
                // optInt and optLong give 0 for a missing field, and optString gives the null
                // fallback, so partial entries still load.
                video.setId(object.optInt("id"));
                video.setName(object.optString("name", null));
                video.setPath(object.optString("path", null));
                video.setSize(object.optLong("size"));
                video.setDuration(object.optLong("duration"));
                video.setProgress(object.optInt("progress"));
                video.setPosition(object.optLong("position"));
                video.setViewType(object.optInt("view_type"));
                videos.add(video);
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop, but the videos read before it are still returned;
            // an unparseable string gives an empty list.
            e.printStackTrace();
        }
        return videos;
    }

    private void putVideos(String key, ArrayList<VideoItem> videos) {
        JSONArray array = new JSONArray();
        try {
            for (VideoItem video : videos) {
                array.put(new JSONObject()
                        .put("id", video.getId())
                        .put("name", video.getName())
                        .put("path", video.getPath())
                        .put("size", video.getSize())
                        .put("duration", video.getDuration())
                        .put("progress", video.getProgress())
                        .put("position", video.getPosition())
                        .put("view_type", video.getViewType()));
            }
        } catch (JSONException e) {
            // If a put throws, the loop stops but the partial array is still saved below, so that
            // item and every later one are dropped.
            e.printStackTrace();
        }
        prefs.edit().putString(key, array.toString()).apply();
    }
}
