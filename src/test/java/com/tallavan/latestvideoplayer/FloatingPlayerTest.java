/*
 * Robolectric tests for the popup player. Each test plays a list in VideoPlayActivity, chooses the
 * popup from its menu, and starts FloatingService with the service intent that produced. It then
 * drives the overlay's views and player. popupIntent must run before popup, since the service is
 * built from the intent popupIntent returns. The tests check the overlay window, tap and drag
 * handling, the play, pause, seek and size controls, switching videos, and what closing or going
 * back stores in the watch history.
 */
package com.tallavan.latestvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.tallavan.latestvideoplayer.Custom_Widget.FloatingService;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;

import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {

    @Before
    public void allowOverlays() {
        // Every test adds an overlay window, which needs the draw-over-other-apps permission
        // granted first.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void clearReturnFlag() {
        // The flag is static on FloatingService, so a test that sets it with the back button would
        // otherwise leak it into the next test.
        FloatingService.returnToActivity = false;
    }

    /** Plays the list's item for ms, then picks the popup player from the player's menu. */
    static Intent popupIntent(Intent list, long ms) throws Exception {
        ActivityController<VideoPlayActivity> controller = PlayerTest.play(list);
        VideoPlayActivity player = controller.get();
        TestHost.run(ms);
        PlayerTest.menu(player, R.id.action_others);
        // The activity goes through pause, stop and destroy first; the popup request is then read
        // as the next service the application started.
        controller.pause().stop().destroy();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static FloatingService popup(Intent intent) throws Exception {
        // startCommand(0, 1) delivers the intent with start id 1;
        // anotherVideoReleasesThePlayerBeforeIt starts again with id 2.
        FloatingService service = Robolectric.buildService(FloatingService.class, intent).create().startCommand(0, 1).get();
        TestHost.settle(service.player);
        TestHost.run(300);
        return service;
    }

    @Test
    public void overlayPlaysFromThePositionAndMovesWhenDragged() throws Exception {
        File two = PlayerTest.put("clip_two");
        Intent intent = popupIntent(PlayerTest.fromList(0, two), 1200);
        // The test treats this extra as the point playback reached in the activity and expects the
        // popup to be past it 500 ms later.
        long from = intent.getLongExtra("video_duration", 0);
        FloatingService service = popup(intent);
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(service.floatingView));
        assertEquals("clip_two.mp4", service.nameText.getText().toString());
        assertTrue(service.player.getPlayWhenReady());
        TestHost.run(500);
        assertTrue(service.player.getCurrentPosition() > from);

        View root = service.floatingView.findViewById(R.id.root_container);
        // Controls start hidden, and each tap on the root toggles them.
        assertEquals(View.GONE, service.controlLayout.getVisibility());
        PlayerTest.tap(root);
        assertEquals(View.VISIBLE, service.controlLayout.getVisibility());
        PlayerTest.tap(root);
        assertEquals(View.GONE, service.controlLayout.getVisibility());

        int x = service.layoutParams.x, y = service.layoutParams.y;
        // Dragging from (60, 60) to (100, 90) moves 40 across and 30 down, and the window position
        // must shift by the same amounts.
        PlayerTest.touch(root, MotionEvent.ACTION_DOWN, 60, 60);
        PlayerTest.touch(root, MotionEvent.ACTION_MOVE, 100, 90);
        PlayerTest.touch(root, MotionEvent.ACTION_UP, 100, 90);
        assertEquals(x + 40, service.layoutParams.x);
        assertEquals(y + 30, service.layoutParams.y);
    }

    @Test
    public void playPauseSeekAndSize() throws Exception {
        FloatingService service = popup(popupIntent(PlayerTest.fromList(0, PlayerTest.put("clip_two")), 0));
        TestHost.run(1500);
        // For clip_two the seek bar's maximum is 4000, and after 1500 ms of playing it must have
        // reached at least 1000.
        assertEquals(4000, service.seekBar.getMax());
        assertTrue(service.seekBar.getProgress() >= 1000);

        service.pauseButton.performClick();
        assertFalse(service.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, service.playButton.getVisibility());
        assertEquals(View.GONE, service.pauseButton.getVisibility());
        service.playButton.performClick();
        assertTrue(service.player.getPlayWhenReady());
        assertEquals(View.GONE, service.playButton.getVisibility());

        // Calls the listener directly with fromUser true, as a thumb drag would, so the service
        // seeks. The position is rounded down to 100 ms, e.g. 3040 counts as 3000.
        shadowOf(service.seekBar).getOnSeekBarChangeListener().onProgressChanged(service.seekBar, 3000, true);
        TestHost.idle();
        assertEquals(3000, service.player.getCurrentPosition() / 100 * 100);

        // The size button alternates between full width with the volume row shown and a 240 dp
        // window. That width is converted to pixels by the density, e.g. 480 px at density 2.
        service.screenSizeButton.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, service.layoutParams.width);
        assertEquals(View.VISIBLE, service.volumeLayout.getVisibility());
        service.screenSizeButton.performClick();
        assertEquals((int) (240 * service.getResources().getDisplayMetrics().density), service.layoutParams.width);
        assertEquals(View.GONE, service.volumeLayout.getVisibility());
    }

    @Test
    public void anotherVideoReleasesThePlayerBeforeIt() throws Exception {
        FloatingService service = popup(popupIntent(PlayerTest.fromList(0, PlayerTest.put("clip_two")), 0));
        SimpleExoPlayer first = service.player;
        // A second start while the popup runs must leave the first player idle and play the new
        // list's video.
        service.onStartCommand(popupIntent(PlayerTest.fromList(0, PlayerTest.put("clip_one")), 0), 0, 2);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals("clip_one.mp4", service.nameText.getText().toString());
        assertTrue(service.player.getPlayWhenReady());
    }

    @Test
    public void closeStoresTheHistoryAndStops() throws Exception {
        File two = PlayerTest.put("clip_two");
        Intent intent = popupIntent(PlayerTest.fromList(0, two), 1200);
        FloatingService service = popup(intent);
        TestHost.run(1000);
        long at = service.player.getCurrentPosition();
        service.closeButton.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        ArrayList<VideoItem> rows = PlayerTest.history();
        assertEquals(1, rows.size());
        assertEquals(two.getPath(), rows.get(0).getPath());
        assertEquals(at, rows.get(0).getPosition());
        // Progress is whole seconds times 25, e.g. a position of 2300 ms gives 2 * 25 = 50.
        assertEquals(at / 1000 * 25, rows.get(0).getProgress());

        // Playing the same video again and closing must update its single history row, not add a
        // second.
        service = popup(intent);
        at = service.player.getCurrentPosition();
        service.closeButton.performClick();
        rows = PlayerTest.history();
        assertEquals(1, rows.size());
        assertEquals(at, rows.get(0).getPosition());
        assertEquals(at / 1000 * 25, rows.get(0).getProgress());
    }

    @Test
    public void backReopensThePlayerAtTheStoredPosition() throws Exception {
        File one = PlayerTest.put("clip_one"), two = PlayerTest.put("clip_two");
        // two not last, as in PlayerTest.withoutExtrasTheLastSessionGoesOn
        FloatingService service = popup(popupIntent(PlayerTest.fromList(1, one, two, one), 1000));
        TestHost.run(1000);
        long at = service.player.getCurrentPosition();
        service.backButton.performClick();
        // Back sets the static flag, stops the service and stores the position for the playing
        // entry, the second of three.
        assertTrue(FloatingService.returnToActivity);
        assertTrue(shadowOf(service).isStoppedBySelf());
        VideoItem row = PlayerTest.history().get(0);
        assertEquals(two.getPath(), row.getPath());
        assertEquals(at, row.getPosition());

        // The player is reopened with FROM popUp and the list index. In resume mode it starts at
        // that index, no earlier than the stored position.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("popUp", back.getStringExtra("FROM"));
        assertEquals(1, back.getIntExtra("video_position_service", -1));
        PlayerTest.prefs().setResumeMode("resume");
        VideoPlayActivity player = PlayerTest.play(back).get();
        assertEquals(1, player.player.getCurrentWindowIndex());
        assertTrue(player.player.getCurrentPosition() >= row.getPosition());
    }
}
