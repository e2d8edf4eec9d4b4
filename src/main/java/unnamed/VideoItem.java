/*
 * A video record that travels in Intent extras as a Parcelable and can also be serialized.
 * VideoLoader fills it from the media store and the watch history, VideoAdapter binds it, and the
 * folder screen passes a list of these to the player. Path and url are one field, and getType
 * returns the view type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video of a list, a playlist or the watch history. The url of an item is its path.
 */
public class VideoItem implements Parcelable, Serializable {
    private int id;
    private String idText;
    private String name;
    private String path;
    private long size;
    private long duration;
    private int progress;
    private long position;
    /**
     * 1 selects the list row and 4 the grid cell in VideoAdapter.
     */
    private int viewType;

    public VideoItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * be added at the same place in the other, or every later read takes the wrong bytes.
     */
    protected VideoItem(Parcel in) {
        id = in.readInt();
        idText = in.readString();
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readLong();
        progress = in.readInt();
        position = in.readLong();
        viewType = in.readInt();
    }

    /**
     * Rebuilds items when an Intent's parcelled extras are read, e.g. the video_list extra in
     * FolderScreenTest.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(idText);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(progress);
        dest.writeLong(position);
        dest.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdText(String idText) {
        this.idText = idText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return path;
    }

    public void setUrl(String url) {
        this.path = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The raw byte count as decimal text, e.g. 10137 gives "10137", not a formatted size.
     */
    public String getSizeText() {
        return String.valueOf(size);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getType() {
        return viewType;
    }
}
