/*
 * Drives the settings screen as a user reaches it, through the main screen's toolbar popup menu,
 * and checks that each of its four rows stores a choice that a separate PlayerPreferences reads
 * back. Where the player acts on a choice at creation, player() builds a fresh VideoPlayActivity
 * after the choice is stored, and the test reads that activity's requested orientation or window
 * brightness. setUp's steps depend on their order and end with the list lookup once the fragment
 * is attached. Tests act through tap, which clicks a row and returns the dialog it opened, and
 * answer, which presses a dialog button and checks that the dialog closed.
 */
package com.tallavan.latestvideoplayer;

import static com.tallavan.latestvideoplayer.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallavan.latestvideoplayer.MyAppActivity.AppMainActivity;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import unnamed.PlayerPreferences;
import unnamed.SettingsFragment;

/**
 * Settings (issue 8), opened from the main screen's menu; each stored choice is read back through
 * the getters the player reads, and through the player where it acts on it at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppMainActivity main;
    ListView list;
    PlayerPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestHost.putStandardVideos();
        main = TestHost.startMain();
        // The click shows the popup, and getLatestPopupMenu on the next line only finds a menu
        // once one has been shown.
        main.findViewById(R.id.img_toolbar_main).performClick();
        main.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_main_settings));
        // Idling lets the fragment transaction run, so requireView below has a view to search.
        idle();
        list = settings().requireView().findViewById(R.id.lv_setting);
        prefs = new PlayerPreferences(main);
    }

    @Test
    public void menuPlacesTheFourSettingsOverTheMainScreenAndBackReturns() {
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Auto Play Next Video", list.getAdapter().getItem(3));
        // Cleared first so that the null check below shows the back button started no activity and
        // only removed the fragment.
        shadowOf(main).clearNextStartedActivities();
        settings().requireView().findViewById(R.id.img_back_settings).performClick();
        idle();
        assertNull(settings());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resumeChoicesStoreTheModeThePlayerFollows() {
        String[] modes = {"resume", "start", "Ask"};
        // The choices run 1, 2, 0 and index modes directly; each one differs from the one before,
        // so every step must overwrite what the last one stored.
        for (int choice : new int[]{1, 2, 0}) {
            ListView choices = tap(0).getListView();
            // The test checks only that the row label is not blank; the stored mode is what gets
            // compared.
            assertFalse(choices.getAdapter().getItem(choice).toString().trim().isEmpty());
            choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
            assertEquals(modes[choice], prefs.getResumeMode());
        }
    }

    @Test
    public void orientationIsStoredAndTheLandscapeChoiceTurnsTheScreenForAWideVideo() {
        tap(1).findViewById(R.id.tv_orDialog_landscape).performClick();
        assertEquals("landscape", prefs.getOrientation());
        VideoPlayActivity player = player();
        // Each check uses a new player built after the choice is stored, with videoOrientation set
        // by hand before applyAutoOrientation runs.
        player.videoOrientation = 0;
        player.applyAutoOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Reopening the dialog shows the stored choice in its current-setting label.
        AlertDialog dialog = tap(1);
        assertEquals(main.getString(R.string.land_ori), ((TextView) dialog.findViewById(R.id.tv_orDialog_current)).getText().toString());
        dialog.findViewById(R.id.tv_orDialog_automatic).performClick();
        assertEquals("automatic", prefs.getOrientation());
        player = player();
        player.videoOrientation = 0;
        player.applyAutoOrientation();
        assertTrue(player.autoRotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.getRequestedOrientation());
    }

    @Test
    public void rememberBrightnessYesRestoresTheLastSwipeBrightnessInThePlayer() {
        // The stored brightness is set before both answers, so only the remember flag differs
        // between the two players. With NO, the window keeps -1, the platform's no-override value;
        // with YES, it gets 0.5.
        prefs.setBrightness("100//27.5");
        answer(tap(2), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getRememberBrightness());
        assertEquals(-1f, player().getWindow().getAttributes().screenBrightness, 0.001f);

        AlertDialog dialog = tap(2);
        assertEquals("Current setting is NO", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getRememberBrightness());
        assertEquals(0.5f, player().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void autoPlayDialogStoresNoThenYes() {
        answer(tap(3), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.isAutoPlay());
        AlertDialog dialog = tap(3);
        assertEquals(main.getString(R.string.cur_set_n), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.isAutoPlay());
    }

    /**
     * Returns null once the fragment is gone from the container; a fragment of another type there
     * would fail the cast.
     */
    SettingsFragment settings() {
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.rl_container_main);
    }

    /**
     * No idle runs between the click and the lookup, so the row's dialog must be shown during the
     * click itself, or an earlier dialog would be returned.
     */
    AlertDialog tap(int item) {
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling before the check lets any work posted by the button run first.
        idle();
        assertFalse(dialog.isShowing());
    }

    /** The player as the main screen's search opens it, up to its onCreate. */
    VideoPlayActivity player() {
        // The path points at clip_one.mp4, which setUp placed under Movies.
        Intent intent = new Intent(main, VideoPlayActivity.class).putExtra("FROM", "main_search")
                .putExtra("video_url_search", new File(Environment.getExternalStorageDirectory(), "Movies/clip_one.mp4").getPath());
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).create().get();
    }
}
