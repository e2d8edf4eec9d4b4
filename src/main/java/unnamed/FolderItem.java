package unnamed;

import java.util.Objects;

/**
 * A folder of videos: its name, path, number of videos and their total size. Folders are equal
 * by path.
 */
public class FolderItem {
    private String name;
    private String path;
    private int count;
    private long size;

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

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }

    public long getSize() {
        return size;
    }

    public void addSize(long bytes) {
        size += bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderItem && Objects.equals(path, ((FolderItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
