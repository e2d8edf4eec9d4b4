package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The file path behind a file or content Uri.
 */
public class UriUtils {

    /**
     * Returns null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
