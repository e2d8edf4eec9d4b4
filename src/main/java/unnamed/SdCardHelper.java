package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Tells an SD-card document tree from others, and cuts file extensions.
 */
public class SdCardHelper {

    /**
     * True for a tree of the external storage provider on a volume other than the primary one.
     */
    public boolean isSdCardUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority())
                && !DocumentsContract.getTreeDocumentId(uri).startsWith("primary");
    }

    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
