// Stand-in for Android's MediaStore, the provider of authority "media": there is no device here,
// so it answers video queries from the real video files under the external storage folder, with
// the columns asked for. Hidden files (a leading dot) are left out, as the media scanner leaves them.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "_size", "duration", "date_added",
            "date_modified", "datetaken", "resolution", "mime_type", "bucket_display_name"};
    static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "mov", "avi");
    static final Map<String, Long> IDS = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<Object[]> rows = new ArrayList<>();
        for (File file : videos(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
            Map<String, Object> values = describe(file);
            if (uri.getPathSegments().size() > 3 && ContentUris.parseId(uri) != (Long) values.get("_id")) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = values.get(columns[i]);
            }
            rows.add(row);
        }
        sort(rows, columns, sortOrder);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    static List<File> videos(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return found;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                videos(file, found);
            } else if (VIDEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                found.add(file);
            }
        }
        return found;
    }

    static Map<String, Object> describe(File file) {
        String name = file.getName();
        String path = file.getAbsolutePath();
        synchronized (IDS) {
            if (!IDS.containsKey(path)) {
                IDS.put(path, (long) IDS.size() + 1);
            }
        }
        long[] mp4 = readMp4(file);
        Map<String, Object> values = new HashMap<>();
        values.put("_id", IDS.get(path));
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_size", file.length());
        values.put("duration", mp4[0]);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("resolution", mp4[1] > 0 ? mp4[1] + "x" + mp4[2] : null);
        values.put("mime_type", "video/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        values.put("bucket_display_name", file.getParentFile().getName());
        return values;
    }

    /**
     * Duration in ms (from the movie header) and the first video track's width and height, read
     * from the boxes of an MP4 file; zeros for other files.
     */
    static long[] readMp4(File file) {
        long[] result = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    static void readBoxes(RandomAccessFile in, long start, long end, long[] result) throws IOException {
        long offset = start;
        while (offset + 8 <= end) {
            in.seek(offset);
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
            if (size == 1) {
                size = in.readLong();
            } else if (size == 0) {
                size = end - offset;
            }
            if (size < 8) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, offset + 8, offset + size, result);
            } else if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                result[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("tkhd") && result[1] == 0) {
                in.seek(offset + size - 8);
                result[1] = in.readInt() >>> 16;
                result[2] = in.readInt() >>> 16;
            }
            offset += size;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void sort(List<Object[]> rows, String[] columns, String sortOrder) {
        if (sortOrder == null) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final int column = Arrays.asList(columns).indexOf(parts[0]);
        final int direction = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
        if (column < 0) {
            return;
        }
        // Only the first word of sortOrder is used as a column, and a null on either side counts
        // as equal; the platform provider takes a full SQL ORDER BY clause.
        rows.sort((a, b) -> a[column] == null || b[column] == null ? 0 : direction * ((Comparable) a[column]).compareTo(b[column]));
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and returns null, and delete and update below change nothing and return
        // 0, whereas the platform provider writes the rows and returns the new uri or the count.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
