/*
 * Robolectric tests drive the private-videos screen, ListPrivate, through its UI. They hide two
 * videos from the folder screen, open the private screen from the main activity, and check its
 * rows, the list and grid toggle, playback intents, unlock and delete from the row sheet and from
 * select mode, and SD-card flows that wait on a tree picker. Shared helpers and the video files
 * come in statically from FolderScreenTest. Each test checks results against the files on disk,
 * the private list stored in PlayerPreferences and the adapter. Most tests start from
 * hideTwoAndOpenPrivate, so the stored list holds two entries, with clip_one at row 0 and
 * clip_three at row 1.
 */
package com.tallavan.latestvideoplayer;

import static com.tallavan.latestvideoplayer.FolderScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tallavan.latestvideoplayer.MyAppActivity.ListPrivate;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoList;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import unnamed.PlayerPreferences;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class PrivateScreenTest {

    /** Hides clip_one and clip_three from the folder screen (rows .clip_one.mp4, .clip_three.mp4), then opens the private screen. */
    static ListPrivate hideTwoAndOpenPrivate() throws Exception {
        VideoList folder = openFolder();
        menu(folder, folder.toolbarMoreButton, R.id.action_list_select);
        tick(folder.recyclerView, 0);
        tick(folder.recyclerView, 1);
        folder.hideMultipleButton.performClick();
        ok();
        // openPrivate clicks through the shared main activity, which
        // theToggleWorksWithNothingHidden has to set itself before calling it.
        return openPrivate();
    }

    /**
     * Each call builds a fresh ListPrivate from the intent that main started, which lets tests
     * reopen the screen to check that a choice was saved.
     */
    static ListPrivate openPrivate() {
        main.findViewById(R.id.img_tbMainPrivateFolder).performClick();
        return open(ListPrivate.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Renders the stored private list as the list form of its paths, for example "[" + path + "]"
     * for one entry and "[]" for none, so tests compare whole strings.
     */
    static String stored(ListPrivate screen) {
        return paths(new PlayerPreferences(screen).getPrivateVideos()).toString();
    }

    @Test
    public void listsTheHiddenVideosAndTogglesListAndGridKeepingTheChoice() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        assertEquals(screen.getString(R.string.private_video), screen.titleText.getText().toString());
        assertEquals(2, screen.adapter.getItemCount());
        assertEquals(".clip_one.mp4", text(row(screen.recyclerView, 0), R.id.tv_row_video_name));
        assertEquals(".clip_three.mp4", text(row(screen.recyclerView, 1), R.id.tv_row_video_name));
        // View type 1 is the list row and 4 the grid cell, as the toggle below shows; the screen
        // starts in list mode with a layout manager that is not a GridLayoutManager.
        assertEquals(1, screen.adapter.getItemViewType(0));
        assertFalse(screen.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // The view type changes at once. The reopened screen proves the grid choice was saved, and
        // toggling back to list stores layout mode 0.
        screen.viewToggleButton.performClick();
        assertEquals(4, screen.adapter.getItemViewType(0));
        ListPrivate again = openPrivate();
        assertEquals(4, again.adapter.getItemViewType(0));
        assertTrue(again.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        again.viewToggleButton.performClick();
        assertEquals(1, again.adapter.getItemViewType(1));
        assertEquals(0, new PlayerPreferences(again).getLayoutMode());
    }

    @Test
    public void tappingAHiddenVideoPlaysItWithThePrivateList() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        // Row 1 is clip_three, so the player should get position 1 together with the whole
        // two-item private list, with the "FROM" extra set to "private_list".
        row(screen.recyclerView, 1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        Intent received = delivered(intent);
        assertEquals("private_list", received.getStringExtra("FROM"));
        assertEquals(1, received.getIntExtra("video_position_private", -1));
        ArrayList<VideoItem> videos = received.getParcelableArrayListExtra("video_list_private");
        assertEquals(2, videos.size());
        assertEquals(hidden(three).getPath(), videos.get(1).getUrl());
    }

    @Test
    public void unlockFromTheRowSheetRenamesTheFileBack() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        ok();
        // The rename and the stored list change before the adapter does; the row count is checked
        // only after TestHost.run(1100).
        assertTrue(one.exists() && !hidden(one).exists());
        assertEquals("[" + hidden(three).getPath() + "]", stored(screen));
        TestHost.run(1100);
        assertEquals(1, screen.adapter.getItemCount());
        assertEquals(".clip_three.mp4", text(row(screen.recyclerView, 0), R.id.tv_row_video_name));
    }

    @Test
    public void afterAnUnlockTheTappedRowPlaysAndADeleteKeepsTheUnlockedVideoOut() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        ok();
        TestHost.run(1100);
        // After the unlock, row 0 is clip_three. The position sent must index clip_three in the
        // list sent, so the list and the position stay in step after a row is removed.
        row(screen.recyclerView, 0).performClick();
        Intent received = delivered(shadowOf(screen).getNextStartedActivity());
        ArrayList<VideoItem> videos = received.getParcelableArrayListExtra("video_list_private");
        assertEquals(hidden(three).getPath(), videos.get(received.getIntExtra("video_position_private", -1)).getUrl());

        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 0);
        screen.actionDeleteButton.performClick();
        ok();
        // Deleting the remaining hidden row must not bring clip_one back: it stays under its
        // visible name on disk, and the stored list ends empty.
        assertTrue(one.exists() && !hidden(three).exists());
        assertEquals("[]", stored(screen));
    }

    @Test
    public void closingSelectModeDropsItsTicks() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 0);
        // Closing select mode should drop the tick on row 0. The reopened mode shows the zero-item
        // count, and a delete after ticking only row 1 removes clip_three alone.
        screen.actionCloseButton.performClick();
        menu(screen, screen.moreButton, R.id.action_list_select);
        assertEquals(screen.getString(R.string.zero_item), screen.selectedCountText.getText().toString());
        tick(screen.recyclerView, 1);
        screen.actionDeleteButton.performClick();
        ok();
        assertTrue(hidden(one).exists() && !hidden(three).exists());
    }

    @Test
    public void theToggleWorksWithNothingHidden() {
        // Nothing is hidden here, so the toggle runs on an empty list; from the default mode it
        // stores layout mode 1.
        main = TestHost.startMain();
        ListPrivate screen = openPrivate();
        screen.viewToggleButton.performClick();
        assertEquals(1, new PlayerPreferences(screen).getLayoutMode());
    }

    @Test
    public void selectModeDeletesAndUnlocksTheTickedRows() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        menu(screen, screen.moreButton, R.id.action_list_select);
        assertEquals(View.VISIBLE, screen.actionModeBar.getVisibility());
        tick(screen.recyclerView, 0);
        screen.actionDeleteButton.performClick();
        ok();
        // A delete in select mode removes the file outright, so neither the hidden nor the visible
        // name exists afterwards.
        assertFalse(hidden(one).exists() || one.exists());
        assertEquals("[" + hidden(three).getPath() + "]", stored(screen));
        assertEquals(1, screen.adapter.getItemCount());

        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 0);
        // On the private screen, the hide-multiple button unlocks: clip_three is renamed back to
        // its visible name and the stored list empties.
        screen.hideMultipleButton.performClick();
        ok();
        assertTrue(three.exists() && !hidden(three).exists());
        assertEquals("[]", stored(screen));
        TestHost.run(1100);
        // As with the row-sheet unlock, the adapter only drops the row after TestHost.run(1100).
        assertEquals(0, screen.adapter.getItemCount());
    }

    @Test
    public void aCancelledRowUnlockLeavesTheUnlockButtonToTheTickedRows() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        // Cancelling through unlockDialog's negative button must forget the pending row. The later
        // unlock then acts only on ticked row 1, and clip_one stays hidden.
        screen.unlockDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 1);
        screen.hideMultipleButton.performClick();
        ok();
        assertTrue(hidden(one).exists() && three.exists());
    }

    @Test
    public void deleteFromTheRowSheetDeletesThatRowAlone() throws Exception {
        ListPrivate screen = hideTwoAndOpenPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_delete);
        ok();
        assertTrue(!hidden(one).exists() && hidden(three).exists());
        assertEquals("[" + hidden(three).getPath() + "]", stored(screen));
        // Unlike an unlock, the row-sheet delete updates the adapter count without waiting on
        // TestHost.run.
        assertEquals(1, screen.adapter.getItemCount());
    }

    @Test
    public void onTheSdCardADeleteAfterThePickerDropsItsRowAndStoredEntry() throws Exception {
        hideTwoAndOpenPrivate();
        sdCard();
        // The screen is reopened after sdCard(), so the flows below start from a fresh
        // ListPrivate.
        ListPrivate screen = openPrivate();
        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 1);
        // File.delete can't fail here: begin where deleteVideo goes when it does, and end as deleteSelected does.
        screen.pendingPosition = 0;
        screen.requestSdcardDelete(hidden(three).getPath(), 0);
        screen.exitActionMode();
        // clip_three is deleted only once the tree picker returns, leaving clip_one as the single
        // stored entry and row.
        pickTree(screen);
        assertFalse(hidden(three).exists());
        assertEquals("[" + hidden(one).getPath() + "]", stored(screen));
        assertEquals(1, screen.adapter.getItemCount());
    }

    @Test
    public void onTheSdCardWithoutAGrantTheHintAndPickerResumeTheUnlock() throws Exception {
        hideTwoAndOpenPrivate();
        sdCard();
        ListPrivate screen = openPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        ok();
        // Without a grant, the confirmed unlock leaves clip_one hidden and sets the static
        // awaitingSdcardForUnlock flag. The picker result clears that flag, persists read
        // permission on the tree, saves the tree URI in PlayerPreferences and then finishes the
        // rename.
        assertTrue(ListPrivate.awaitingSdcardForUnlock && hidden(one).exists());
        pickTree(screen);
        assertFalse(ListPrivate.awaitingSdcardForUnlock);
        assertTrue(screen.getContentResolver().getPersistedUriPermissions().get(0).isReadPermission());
        assertEquals(SdCardDocuments.TREE.toString(), new PlayerPreferences(screen).getSdCardUri());
        assertTrue(one.exists() && !hidden(one).exists());
        assertEquals("[" + hidden(three).getPath() + "]", stored(screen));
        assertEquals(1, screen.adapter.getItemCount());
    }

    @Test
    public void onTheSdCardADeleteOfTwoAsksOnceAndDeletesBothAfterThePicker() throws Exception {
        hideTwoAndOpenPrivate();
        sdCard();
        ListPrivate screen = openPrivate();
        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 0);
        tick(screen.recyclerView, 1);
        // The dialog count is taken before the two requests, so the check below proves that two
        // pending deletes show a single hint dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        // File.delete can't fail here: begin where deleteVideo goes for each file when it does.
        screen.requestSdcardDelete(hidden(one).getPath(), 0);
        screen.requestSdcardDelete(hidden(three).getPath(), 1);
        screen.exitActionMode();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        pickTree(screen);
        // One picker result is enough to delete both files and empty the stored list.
        assertFalse(hidden(one).exists() || hidden(three).exists());
        assertEquals("[]", stored(screen));
    }

    @Test
    public void onTheSdCardACancelledDeleteHintLeavesALaterUnlockToItsRow() throws Exception {
        hideTwoAndOpenPrivate();
        sdCard();
        ListPrivate screen = openPrivate();
        menu(screen, screen.moreButton, R.id.action_list_select);
        tick(screen.recyclerView, 1);
        screen.requestSdcardDelete(hidden(three).getPath(), 0);
        screen.exitActionMode();
        // Cancelling the hint must discard the pending clip_three delete. The later unlock of row
        // 0 then completes after the picker, and clip_three stays hidden and stored.
        dialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        ok();
        pickTree(screen);
        assertTrue(one.exists() && hidden(three).exists());
        assertEquals("[" + hidden(three).getPath() + "]", stored(screen));
    }

    @Test
    public void onTheSdCardAVideoAtTheCardsRootUnlocks() throws Exception {
        hideTwoAndOpenPrivate();
        sdCard();
        File atRoot = SdCardDocuments.file("SD:/.clip_one.mp4");
        // clip_one is moved to the card's root and its stored entry is repointed at the new path.
        // The unlock must then rename a file whose parent is the root itself.
        assertTrue(hidden(one).renameTo(atRoot));
        PlayerPreferences preferences = new PlayerPreferences(main);
        ArrayList<VideoItem> videos = preferences.getPrivateVideos();
        videos.get(0).setPath(atRoot.getPath());
        preferences.setPrivateVideos(videos);
        ListPrivate screen = openPrivate();
        option(screen, row(screen.recyclerView, 0), R.string.opt_unlock);
        ok();
        pickTree(screen);
        assertTrue(new File(atRoot.getParent(), "clip_one.mp4").exists());
    }
}
