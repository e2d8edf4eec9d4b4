/*
 * A plain record of one video row from a media store query, filled field by field through setters.
 */
package unnamed;

/**
 * One row of the main screen's media store query.
 */
public class VideoDetail {
    private long id;
    private String displayName;
    private String title;
    private String dateAdded;
    private String duration;
    private String resolution;
    /**
     * The byte count; sizeText is its display form and is set separately, so the two agree only if
     * the caller sets both from the same value.
     */
    private long size;
    private String sizeText;
    private String path;
    private String mimeType;

    public void setId(long id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
