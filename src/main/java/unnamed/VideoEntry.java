/*
 * A plain record of one media store video that VideoLoader.loadVideos fills from a cursor row.
 */
package unnamed;

/**
 * A video as the media store lists it. Id and size are the store's text.
 */
public class VideoEntry {
    private String id;
    private String title;
    private String path;
    /**
     * The name of the file's parent directory, set by loadVideos.
     */
    private String folderName;
    /**
     * VideoLoader turns this text into a number with Long.parseLong, as it does the id with
     * Integer.parseInt.
     */
    private String size;
    private long duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
