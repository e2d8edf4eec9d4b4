/*
 * Exercises the video player activity under Robolectric, on clips that TestHost writes into a
 * Movies folder. Each test builds the activity from an intent shaped like one of the ways the
 * player is opened: the folder list, search, the private list, a VIEW intent, or no extras at all.
 * The test then waits through TestHost.settle and run until the player is prepared, and drives the
 * player with clicks, synthetic touch events and menu items. The checks read the player's state
 * and the activity's fields. They also read what outlives the activity, the history database and
 * PlayerPreferences, which the resume tests write in one activity and read in the next.
 * TestHost.run advances time in milliseconds, so delayed behaviour such as hiding the controls is
 * checked against fixed times.
 */
package com.tallavan.latestvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.tallavan.latestvideoplayer.Custom_Widget.FloatingService;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.HistoryDatabase;
import unnamed.PlayerPreferences;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Writes the named clip to Movies/<clip>.mp4 and returns that file.
     */
    static File put(String clip) throws Exception {
        return TestHost.putVideo(clip, "Movies", clip + ".mp4");
    }

    static Intent intent() {
        return new Intent(getApplication(), VideoPlayActivity.class);
    }

    /** What the folder screen starts for row index of these files. */
    static Intent fromList(int index, File... files) {
        ArrayList<VideoItem> list = new ArrayList<>();
        for (File file : files) {
            VideoItem item = new VideoItem();
            // The name is set to the full path too; the tests still expect a title such as
            // "clip_two", without folder or extension.
            item.setName(file.getPath());
            item.setPath(file.getPath());
            item.setViewType(1);
            list.add(item);
        }
        // The same extras the folder screen sends: the item list, the index to start at, and
        // "videoList" as the source.
        return intent().putParcelableArrayListExtra("video_list", list).putExtra("video_position", index).putExtra("FROM", "videoList");
    }

    /**
     * Builds and starts the activity, then waits for the player to settle plus 300 ms, so every
     * test begins with a prepared player.
     */
    static ActivityController<VideoPlayActivity> play(Intent intent) throws Exception {
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        TestHost.settle(controller.get().player);
        TestHost.run(300);
        return controller;
    }

    static void click(VideoPlayActivity p, int id) {
        p.findViewById(id).performClick();
        // Runs whatever the click posted before the caller checks the result.
        TestHost.idle();
    }

    static void menu(VideoPlayActivity p, int item) {
        click(p, R.id.img_more_player);
        // The popup is not tapped; its item is passed straight to the activity's onMenuItemClick.
        p.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        TestHost.idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0; each event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // Down and up at the same point (60, 60), read as a tap rather than a swipe.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_UP, 60, 60);
        TestHost.idle();
    }

    static void swipe(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // The first move covers a tenth of the distance, so the gesture starts with a short step
        // in its own direction before the jump to the end point.
        touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) / 10, y1 + (y2 - y1) / 10);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        TestHost.idle();
    }

    static PlayerPreferences prefs() {
        // A fresh instance each call, so it reads what the activity has stored so far.
        return new PlayerPreferences(getApplication());
    }

    static ArrayList<VideoItem> history() {
        return new HistoryDatabase(getApplication()).getAllVideos();
    }

    static int shown(VideoPlayActivity p, int id) {
        return p.findViewById(id).getVisibility();
    }

    @Test
    public void playsTheChosenItemAndFollowsIt() throws Exception {
        File one = put("clip_one"), two = put("clip_two"), three = put("clip_three");
        // Index 1 starts the three-item playlist on clip_two.
        VideoPlayActivity p = play(fromList(1, one, two, three)).get();
        assertEquals("clip_two", p.titleText.getText().toString());
        TestHost.run(1500);
        assertEquals(1, p.player.getCurrentWindowIndex());
        // The seek bar's max is the duration in ms; clip_two lasts 4000 ms, which the duration
        // text shows as "0:04".
        assertEquals(4000, p.progressSeekBar.getMax());
        assertTrue(p.progressSeekBar.getProgress() >= 900);
        // The position text is m:ss from the bar's progress, so progress 1234 would read "0:01".
        assertEquals("0:0" + p.progressSeekBar.getProgress() / 1000, p.positionText.getText().toString());
        assertEquals("0:04", p.durationText.getText().toString());

        // Pause and play swap which of the two buttons is visible, and set playWhenReady.
        click(p, R.id.imb_pause);
        assertFalse(p.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, shown(p, R.id.imb_play));
        assertEquals(View.GONE, shown(p, R.id.imb_pause));
        click(p, R.id.imb_play);
        assertTrue(p.player.getPlayWhenReady());
        assertEquals(View.GONE, shown(p, R.id.imb_play));

        // A change marked as from the user seeks the player; the position is cut down to whole 100
        // ms because playback keeps moving.
        shadowOf(p.progressSeekBar).getOnSeekBarChangeListener().onProgressChanged(p.progressSeekBar, 3000, true);
        TestHost.idle();
        assertEquals(3000, p.player.getCurrentPosition() / 100 * 100);

        // Next moves to index 2 and puts the item just left, clip_two, at the head of the history.
        click(p, R.id.imb_next);
        assertEquals(2, p.player.getCurrentWindowIndex());
        assertEquals(two.getPath(), history().get(0).getPath());
        // Next on the last item stays at index 2.
        click(p, R.id.imb_next);
        assertEquals(2, p.player.getCurrentWindowIndex());
        // Three presses of previous end at index 0 and go no lower.
        click(p, R.id.imb_prev);
        click(p, R.id.imb_prev);
        click(p, R.id.imb_prev);
        assertEquals(0, p.player.getCurrentWindowIndex());
    }

    @Test
    public void theSeekBarTakesTheDurationOnceItIsKnown() throws Exception {
        VideoPlayActivity p = play(fromList(0, put("clip_two"))).get();
        p.progressSeekBar.setMax(1); // what the ready callback sets while the duration is unknown
        // Within a second the activity replaces that placeholder max with the 4000 ms duration.
        TestHost.run(1000);
        assertEquals(4000, p.progressSeekBar.getMax());
    }

    @Test
    public void theTitleTheResumeDialogAndPreviousFollowTheItemThatPlays() throws Exception {
        File one = put("clip_one"), two = put("clip_two"), three = put("clip_three");
        // A history entry for clip_two at 1600 ms with progress 40 makes the player ask whether to
        // resume.
        new HistoryDatabase(getApplication()).updateProgress(two.getPath(), 1600, 40);
        VideoPlayActivity p = play(fromList(1, one, two, three)).get();
        View dialog = p.getSupportFragmentManager().findFragmentByTag("dialog_resume").getView();
        assertEquals("clip_two", ((TextView) dialog.findViewById(R.id.tv_title_resume_dialog)).getText().toString());
        assertEquals("clip_two", p.titleText.getText().toString());
        // Starting over closes the dialog; previous then moves to clip_one, and the title follows.
        dialog.findViewById(R.id.tv_start_resume_dialog).performClick();
        click(p, R.id.imb_prev);
        assertEquals("clip_one", p.titleText.getText().toString());
        // Steps 10 ms at a time, for at most 10 s, until playback moves past item 0 by itself.
        for (int i = 0; i < 1000 && p.player.getCurrentWindowIndex() == 0; i++) {
            TestHost.run(10); // until autoplay moves on
        }
        // The title follows the automatic move, and previous from there goes back to index 0.
        assertEquals("clip_two", p.titleText.getText().toString());
        click(p, R.id.imb_prev);
        assertEquals(0, p.player.getCurrentWindowIndex());
    }

    @Test
    public void aTapShowsTheControlsAndTheyHideAfterFourSeconds() throws Exception {
        VideoPlayActivity p = play(fromList(0, put("clip_long"))).get();
        // The controls are up after start: the first tap hides them and the second shows them.
        tap(p.playerView);
        assertEquals(View.GONE, shown(p, R.id.lv_player_control));
        tap(p.playerView);
        assertEquals(View.VISIBLE, shown(p, R.id.lv_player_control));
        assertEquals(View.VISIBLE, shown(p, R.id.lv_top));
        // Still up at 3.9 s and gone by 4.1 s, so they hide at about four seconds, together with
        // the top bar and the orientation button.
        TestHost.run(3900);
        assertEquals(View.VISIBLE, shown(p, R.id.lv_player_control));
        TestHost.run(200);
        assertEquals(View.GONE, shown(p, R.id.lv_player_control));
        assertEquals(View.GONE, shown(p, R.id.lv_top));
        assertEquals(View.GONE, shown(p, R.id.imb_orientation));
    }

    @Test
    public void swipesChangeBrightnessOnTheLeftVolumeOnTheRightAndSeekSideways() throws Exception {
        VideoPlayActivity p = play(fromList(0, put("clip_long"))).get();
        AudioManager audio = p.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Swipe points are placed in fractions of the activity's own screen size.
        float w = p.screenWidth, h = p.screenHeight;

        // An upward swipe on the left quarter raises the brightness above 0.4 and leaves the
        // volume alone.
        swipe(p.playerView, w / 4, h / 2, w / 4, h / 3);
        float brightness = p.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.4f);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same swipe on the right quarter raises the volume and leaves the brightness exactly
        // where it was.
        swipe(p.playerView, w * 3 / 4, h / 2, w * 3 / 4, h / 3);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertEquals(brightness, p.getWindow().getAttributes().screenBrightness, 0f);

        // Plays on for a second so the backward swipe below has room to return.
        TestHost.run(1000);
        long at = p.player.getCurrentPosition();
        // A horizontal swipe across 80 % of the width, from 0.1 to 0.9 of it, moves forward 7 s
        // within 100 ms; the reverse swipe brings the position back.
        swipe(p.playerView, w / 10, h / 2, w * 9 / 10, h / 2);
        assertEquals(at + 7000, p.player.getCurrentPosition(), 100);
        swipe(p.playerView, w * 9 / 10, h / 2, w / 10, h / 2);
        assertEquals(at, p.player.getCurrentPosition(), 100);
    }

    @Test
    public void afterTurningToLandscapeTheLeftHalfStillSetsTheBrightness() throws Exception {
        ActivityController<VideoPlayActivity> controller = play(fromList(0, put("clip_long")));
        VideoPlayActivity p = controller.get();
        AudioManager audio = p.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Asks for landscape, then applies landscape qualifiers and keeps the same activity
        // through configurationChange.
        click(p, R.id.imb_orientation);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // x is 40 % of the landscape width, left of the middle, so it must still count as the
        // brightness side after the width changes.
        float x = p.getResources().getDisplayMetrics().widthPixels * 0.4f, h = p.getResources().getDisplayMetrics().heightPixels;
        swipe(p.playerView, x, h / 2, x, h / 4);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(p.getWindow().getAttributes().screenBrightness > 0.4f);
    }

    @Test
    public void lockScaleOrientationAndVolumeButtons() throws Exception {
        ActivityController<VideoPlayActivity> controller = play(fromList(0, put("clip_one")));
        VideoPlayActivity p = controller.get();
        // Lock hides the controls and shows only unlock; a tap while locked does not bring the
        // controls back.
        click(p, R.id.btn_lock);
        assertEquals(View.GONE, shown(p, R.id.lv_player_control));
        assertEquals(View.VISIBLE, shown(p, R.id.btn_unlock));
        tap(p.playerView);
        assertEquals(View.GONE, shown(p, R.id.lv_player_control));
        click(p, R.id.btn_unlock);
        assertEquals(View.VISIBLE, shown(p, R.id.lv_player_control));
        assertEquals(View.GONE, shown(p, R.id.btn_unlock));

        // Five presses cycle Fill, Crop, Zoom, Fit and back to Fill, each with its resize mode:
        // Crop is fixed height and Fit is fixed width.
        String[] labels = {"Fill", "Crop", "Zoom", "Fit", "Fill"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int i = 0; i < labels.length; i++) {
            click(p, R.id.imb_full);
            assertEquals(labels[i], p.scaleText.getText().toString());
            assertEquals(modes[i], p.playerView.getResizeMode());
        }
        // The scale label is gone 1.1 s after the last press.
        TestHost.run(1100);
        assertEquals(View.GONE, p.scaleText.getVisibility());

        // The orientation button asks for landscape, and once the configuration is landscape it
        // asks for portrait.
        click(p, R.id.imb_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        click(p, R.id.imb_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());

        // The audio button toggles the volume region on and off.
        click(p, R.id.audio);
        assertEquals(View.VISIBLE, shown(p, R.id.region_volume));
        click(p, R.id.audio);
        assertEquals(View.GONE, shown(p, R.id.region_volume));
    }

    /**
     * A fixed phone-sized screen and native graphics give the views real pixels, so the screenshot
     * can be drawn and then decoded.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavesAJpegOfThePlayer() throws Exception {
        VideoPlayActivity p = play(fromList(0, put("clip_one"))).get();
        click(p, R.id.screenshort);
        // The shot is written to the Foldername folder under external storage, and exactly one
        // file is expected there.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Foldername").listFiles();
        assertEquals(1, shots.length);
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The image is as wide as the root layout, so the whole player is captured.
        assertEquals(p.rootLayout.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void backStoresProgressAndTheResumeModeDecidesWhereItStarts() throws Exception {
        File two = put("clip_two");
        ActivityController<VideoPlayActivity> first = play(fromList(0, two));
        TestHost.run(2300);
        long at = first.get().player.getCurrentPosition();
        // Back finishes the player, and the rest of the lifecycle runs so whatever is stored on
        // the way out is written before history is read.
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        VideoItem row = history().get(0);
        assertEquals(two.getPath(), row.getPath());
        // The stored position equals the one read just before back was pressed.
        assertEquals(at, row.getPosition());
        assertTrue(row.getProgress() >= 25 && row.getProgress() <= 50);

        // In resume mode playback starts at or after the stored position; in start mode it starts
        // under 0.5 s.
        prefs().setResumeMode("resume");
        assertTrue(play(fromList(0, two)).get().player.getCurrentPosition() >= row.getPosition());
        prefs().setResumeMode("start");
        assertTrue(play(fromList(0, two)).get().player.getCurrentPosition() < 500);
    }

    @Test
    public void askShowsTheResumeDialogUnlessTheVideoWasWatchedToTheEnd() throws Exception {
        File one = put("clip_one"), two = put("clip_two");
        // Progress 100 on clip_one lets it play at once with no dialog; clip_two at 50 gets the
        // dialog and waits paused.
        new HistoryDatabase(getApplication()).updateProgress(one.getPath(), 3000, 100);
        new HistoryDatabase(getApplication()).updateProgress(two.getPath(), 2000, 50);
        VideoPlayActivity p = play(fromList(0, one)).get();
        assertNull(p.getSupportFragmentManager().findFragmentByTag("dialog_resume"));
        assertTrue(p.player.getPlayWhenReady());

        p = play(fromList(0, two)).get();
        View dialog = p.getSupportFragmentManager().findFragmentByTag("dialog_resume").getView();
        assertEquals("clip_two", ((TextView) dialog.findViewById(R.id.tv_title_resume_dialog)).getText().toString());
        assertFalse(p.player.getPlayWhenReady());
        // Ticking the box before choosing resume saves "resume" as the mode; playback then
        // continues from 2000 ms and the dialog closes.
        dialog.findViewById(R.id.cb_resume_dialog).performClick();
        dialog.findViewById(R.id.tv_res_resume_dialog).performClick();
        TestHost.run(100);
        assertTrue(p.player.getPlayWhenReady());
        assertTrue(p.player.getCurrentPosition() >= 2000);
        assertEquals(View.VISIBLE, p.rootLayout.getVisibility());
        assertEquals("resume", prefs().getResumeMode());
        assertNull(p.getSupportFragmentManager().findFragmentByTag("dialog_resume"));

        // Back to asking: start plays from the beginning, and with the box unticked the mode stays
        // "Ask".
        prefs().setResumeMode("Ask");
        p = play(fromList(0, two)).get();
        p.getSupportFragmentManager().findFragmentByTag("dialog_resume").getView().findViewById(R.id.tv_start_resume_dialog).performClick();
        TestHost.run(100);
        assertTrue(p.player.getPlayWhenReady());
        assertTrue(p.player.getCurrentPosition() < 500);
        assertEquals("Ask", prefs().getResumeMode());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theResumeDialogIsWideEnoughToReadInFull() throws Exception {
        File two = put("clip_two");
        new HistoryDatabase(getApplication()).updateProgress(two.getPath(), 2000, 50);
        ViewGroup dialog = (ViewGroup) play(fromList(0, two)).get().getSupportFragmentManager().findFragmentByTag("dialog_resume").getView();
        // Child 3 is the row holding the two buttons; children 0 to 2 are texts.
        ViewGroup buttons = (ViewGroup) dialog.getChildAt(3);
        for (View text : new View[]{dialog.getChildAt(0), dialog.getChildAt(1), dialog.getChildAt(2), buttons.getChildAt(0), buttons.getChildAt(1)}) {
            // Each text and button fits on a single line at this screen width.
            assertEquals(1, ((TextView) text).getLineCount());
        }
    }

    @Test
    public void searchPrivateListAndViewIntentsPlayTheirFile() throws Exception {
        File one = put("clip_one");
        // From search, the player plays the path in video_url_search and starts at once.
        VideoPlayActivity p = play(intent().putExtra("FROM", "main_search").putExtra("video_url_search", one.getPath())).get();
        assertEquals("clip_one", p.titleText.getText().toString());
        assertEquals(one.getPath(), p.player.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertTrue(p.player.getPlayWhenReady());

        // A hidden file carries a leading dot, as hiding leaves it.
        File hidden = TestHost.putVideo("clip_two", "Movies", ".clip_two.mp4");
        Intent list = fromList(0, one, hidden, one); // hidden not last, as in withoutExtrasTheLastSessionGoesOn
        // The private list uses its own extra names; position 1 is the hidden file.
        p = play(intent().putExtra("FROM", "private_list").putExtra("video_position_private", 1)
                .putParcelableArrayListExtra("video_list_private", list.getParcelableArrayListExtra("video_list"))).get();
        // The title drops the leading dot as well as the extension.
        assertEquals("clip_two", p.titleText.getText().toString());
        assertEquals(1, p.player.getCurrentWindowIndex());

        // A VIEW intent with a file URI and a video MIME type plays that file directly.
        p = play(new Intent(Intent.ACTION_VIEW, null, getApplication(), VideoPlayActivity.class).setDataAndType(Uri.fromFile(one), "video/mp4")).get();
        assertEquals("clip_one", p.titleText.getText().toString());
        assertEquals(one.getPath(), p.player.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertTrue(p.player.getPlayWhenReady());
    }

    @Test
    public void withoutExtrasTheLastSessionGoesOn() throws Exception {
        // Not the last item: with no decoders here, a playlist's last item can end at once while its
        // duration is still unknown.
        ActivityController<VideoPlayActivity> first = play(fromList(1, put("clip_one"), put("clip_two"), put("clip_three")));
        // Plays 2.5 s into clip_two, and going back stores the position in the preferences.
        TestHost.run(2500);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        long last = prefs().getLastPosition();
        assertTrue(last >= 1000);
        prefs().setResumeMode("resume");
        // An intent with no extras reopens the stored playlist in resume mode, at the same item
        // and no earlier than the stored position.
        VideoPlayActivity p = play(intent()).get();
        assertEquals(1, p.player.getCurrentWindowIndex());
        assertEquals("clip_two", p.titleText.getText().toString());
        assertTrue(p.player.getCurrentPosition() >= last);
    }

    @Test
    public void popupPlayerAsksForTheOverlayThenStartsTheService() throws Exception {
        File one = put("clip_one");
        ActivityController<VideoPlayActivity> controller = play(fromList(0, one));
        VideoPlayActivity p = controller.get();
        TestHost.run(1200);
        // Without overlay permission, the menu item asks for it with request code 2084 and starts
        // no service yet.
        menu(p, R.id.action_others);
        ShadowActivity.IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(2084, asked.requestCode);
        assertNull(shadowOf(getApplication()).getNextStartedService());

        // Once drawing overlays is allowed, the next resume starts FloatingService with the file,
        // its duration and item index 0, and finishes the player.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        Intent service = shadowOf(getApplication()).getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        assertEquals(one.getPath(), service.getStringExtra("video_url"));
        assertTrue(service.getLongExtra("video_duration", 0) >= 1000);
        assertEquals(0, service.getIntExtra("v_position", -1));
        assertTrue(p.isFinishing());
    }

    @Test
    public void theSizeProbeIsReleasedAndTheTiltSensorLetGoAtTheEnd() throws Exception {
        File two = put("clip_two");
        // Gives the shadow media player a 4000 ms entry with no preparation delay for this file,
        // so the probe can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ArrayList<MediaPlayer> probes = new ArrayList<>();
        // Collects each MediaPlayer as it is created; the first one is the size probe.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> probes.add(mp));
        ActivityController<VideoPlayActivity> controller = play(fromList(0, two));
        MediaPlayer probe = probes.get(0);
        // what the framework delivers once the probe is prepared
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(probe, "mOnVideoSizeChangedListener")).onVideoSizeChanged(probe, 640, 360);
        // 640 by 360 is wider than tall and yields orientation 0; the probe ends up released, in
        // state END.
        assertEquals(0, controller.get().videoOrientation);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(probe).getState());

        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        // One sensor listener while the activity runs, and none after destroy.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void equalizerShowsOneBarPerBandOfThePlayersSession() throws Exception {
        VideoPlayActivity p = play(fromList(0, put("clip_one"))).get();
        // The audio item adds the equalizer fragment into the player's root layout.
        menu(p, R.id.action_audio);
        Fragment equalizer = p.getSupportFragmentManager().findFragmentById(R.id.rl_player_root);
        ViewGroup bars = (ViewGroup) equalizer.getView();
        assertEquals(p.rootLayout, bars.getParent());
        // Five children, the last of them a SeekBar.
        assertEquals(5, bars.getChildCount());
        assertTrue(bars.getChildAt(4) instanceof SeekBar);
        // The fragment gets the player's audio session id as its session_id argument.
        assertEquals(p.player.getAudioSessionId(), equalizer.getArguments().getInt("session_id"));
    }

    @Test
    public void aSourceThatCannotPlayShowsTheErrorAndOkCloses() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // A file of plain text bytes that the player cannot decode.
        Files.write(broken.toPath(), "not a video at all".getBytes());
        VideoPlayActivity p = play(fromList(0, broken)).get();
        TestHost.run(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Can't play this video", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK on the error dialog finishes the player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(p.isFinishing());
    }
}
