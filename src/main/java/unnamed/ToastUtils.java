/*
 * Static helpers show short toasts, show snackbars anchored to a view, show and hide the soft
 * keyboard, and search the external files dirs for a mounted removable volume. scanFile is the one
 * instance method.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Toasts, snackbars, the soft keyboard, media scans and the SD-card check.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(Context context, View view, String message) {
        // Snackbar.make finds a suitable parent by walking up from the given view.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * True when a removable storage volume is mounted.
     */
    public static boolean isSdCardAvailable(Context context) {
        // getExternalFilesDirs can return null entries for volumes that are not available, hence
        // the null check before each test.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the media store that the file at path was added, changed or removed.
     */
    public void scanFile(String path, Context context) {
        // Null MIME types let the scanner go by the file extension, and the null callback means no
        // completion is reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
