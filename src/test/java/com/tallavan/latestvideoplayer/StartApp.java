package com.tallavan.latestvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import media.MediaStoreProvider;

/**
 * The start. Android hosts this app; here Robolectric is the host, and this does the host's part:
 * the videos of the folder given as -Dvideos (default: the test videos) are put on the emulated
 * storage and served by the MediaStore stand-in, the storage permission is granted and reported
 * to the activity, and the manifest's launcher activity is started. It prints the folder rows the
 * main screen shows and saves the screen as -Dscreenshot (default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File videos = new File(System.getProperty("videos", "src/test/resources/videos")).getAbsoluteFile();
        copy(videos, new File(Environment.getExternalStorageDirectory(), videos.getName()));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(100, permissions, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = activity.findViewById(R.id.rv_main);
        // The app's own output before this has no line end: each row gets a line of its own.
        System.out.println();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(text(row, R.id.tv_folder_name) + " | " + text(row, R.id.tv_folder_count) + " | " + text(row, R.id.tv_folder_size));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
