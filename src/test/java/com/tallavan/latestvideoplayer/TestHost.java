package com.tallavan.latestvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.tallavan.latestvideoplayer.MyAppActivity.AppMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import media.MediaStoreProvider;

/**
 * The host's part for the tests: test videos on the emulated storage, the media-store stand-in,
 * the storage permission granted and reported, and the main screen started.
 */
public class TestHost {
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Copies a test video (clip_one, clip_two or clip_three) to folder/name under external storage.
     */
    public static File putVideo(String clip, String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = TestHost.class.getResourceAsStream("/videos/" + clip + ".mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Movies holds clip_one.mp4 and clip_two.mp4, Clips holds clip_three.mp4.
     */
    public static void putStandardVideos() throws Exception {
        putVideo("clip_one", "Movies", "clip_one.mp4");
        putVideo("clip_two", "Movies", "clip_two.mp4");
        putVideo("clip_three", "Clips", "clip_three.mp4");
    }

    public static AppMainActivity startMain() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0});
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the fake clock run until the player has left buffering (ready, ended or failed) and,
     * when ready, knows the item's duration, which a playlist may report after the ready state: its
     * loading runs on real threads, so how many steps that takes depends on the machine.
     */
    public static void settle(Player player) throws InterruptedException {
        for (int i = 0; i < 1000 && player != null && (player.getPlaybackState() == Player.STATE_BUFFERING
                || player.getPlaybackState() == Player.STATE_READY && player.getDuration() == C.TIME_UNSET); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Lets the fake clock run for ms milliseconds in small steps, so that posted work and the
     * player's loop both advance.
     */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }
}
