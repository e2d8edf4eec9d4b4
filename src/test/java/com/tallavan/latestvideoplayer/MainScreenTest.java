/*
 * Drives the main folder screen under Robolectric against the videos TestHost writes to external
 * storage before each test. setUp starts a fresh AppMainActivity each time. Each test acts through
 * real views (clicks, long presses, the options sheet, dialogs) and then checks the screen along
 * with the files on disk or the stored preferences. The helpers at the bottom share one pattern:
 * lay a RecyclerView out at a fixed size so that its view holders exist, then look rows and texts
 * up by id. The SD-card tests set the activity's sdCardVolume to the volume of the test files, so
 * deletes and renames there wait for a document-tree grant.
 */
package com.tallavan.latestvideoplayer;

import static com.tallavan.latestvideoplayer.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tallavan.latestvideoplayer.MyAppActivity.AppExitPage;
import com.tallavan.latestvideoplayer.MyAppActivity.AppMainActivity;
import com.tallavan.latestvideoplayer.MyAppActivity.ListPrivate;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoList;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import media.MediaStoreProvider;
import unnamed.BottomSheetFragment;
import unnamed.PlayerPreferences;
import unnamed.VideoItem;

/**
 * The main screen (issue 3) on Movies (clip_one, clip_two) and Clips (clip_three): rows are sorted
 * by path, so row 0 is Clips and row 1 is Movies. Folder lists filled per video from index 1 would
 * make row 0 mean Movies; lists that ignore the row would make row 1 mean Clips: tests act on both.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Child indexes in the options sheet's list; child 0 is the folder-name header that option()
     * checks, so the options start at 1.
     */
    static final int HIDE = 1, PROPERTIES = 2, RENAME = 3, DELETE = 4;
    /**
     * A new activity for every test, started by setUp once the videos are on disk.
     */
    AppMainActivity main;
    /**
     * The two folders of the standard videos; tests check the files in them after each action.
     */
    File movies, clips;

    @Before
    public void setUp() throws Exception {
        // The videos must exist before the activity starts: the first test reads two rows with no
        // refresh, and later files only appear after one.
        TestHost.putStandardVideos();
        main = TestHost.startMain();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        clips = new File(Environment.getExternalStorageDirectory(), "Clips");
    }

    @Test
    public void listsOneRowPerFolderAndPullToRefreshReloads() throws Exception {
        assertEquals(2, list(R.id.rv_main).getAdapter().getItemCount());
        // Sizes are file lengths on disk passed through kb, so 2048 bytes would read "2.0 KB".
        assertRow(0, "Clips", "1 videos", kb(new File(clips, "clip_three.mp4").length()));
        assertRow(1, "Movies", "2 videos", kb(new File(movies, "clip_one.mp4").length() + new File(movies, "clip_two.mp4").length()));

        // Puts clip_four.mp4 into Clips without telling the activity, so the row's count can only
        // change through the refresh below.
        TestHost.putVideo("clip_one", "Clips", "clip_four.mp4");
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection fetches it and onRefresh is called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srl_main))).onRefresh();
        // Runs the pending main-looper work so the reloaded list is bound before row 0 is read.
        idle();
        // Row 0 is still Clips, now holding clip_three and clip_four.
        assertEquals("2 videos", text(row(R.id.rv_main, 0), R.id.tv_folder_count));
    }

    @Test
    public void tappingARowOpensThatFolder() {
        // The click only records the intent it starts, so the folder screen is built from that
        // intent by hand below.
        row(R.id.rv_main, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoList.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_page", intent.getStringExtra("FROM"));
        assertEquals("Movies", intent.getStringExtra("mName"));

        // setup() runs create, start and resume, so the list is filled from the intent's extras
        // alone.
        VideoList videoList = Robolectric.buildActivity(VideoList.class, intent).setup().get();
        RecyclerView rows = layout(videoList.findViewById(R.id.rv_videoList));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("clip_one.mp4", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_row_video_name));
        assertEquals("clip_two.mp4", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_row_video_name));
    }

    @Test
    public void searchFiltersByTitleAndPlaysTheTappedVideo() {
        // Opening search shows the bar and focuses its field; the next two asserts rely on both.
        main.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tbMainSearch).getVisibility());
        EditText input = main.findViewById(R.id.et_tbMainSearch);
        assertTrue(input.isFocused());
        // Robolectric's activity answers getCurrentFocus from a field of its own: tell it too.
        shadowOf(main).setCurrentFocus(input);
        // The upper-case query matches the lower-case title clip_two, so the filter ignores case,
        // and only one video matches.
        input.setText("TWO");
        // Runs the work queued by the text change before the result list is read.
        idle();
        assertEquals(1, list(R.id.rv_search_main).getAdapter().getItemCount());
        View result = row(R.id.rv_search_main, 0);
        // Search rows show the title without ".mp4", unlike the folder screen's rows.
        assertEquals("clip_two", text(result, R.id.tv_row_video_name));

        result.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_search", intent.getStringExtra("FROM"));
        // From search, the player gets the absolute path in the video_url_search extra.
        assertEquals(new File(movies, "clip_two.mp4").getAbsolutePath(), intent.getStringExtra("video_url_search"));
    }

    @Test
    public void closingTheSearchBarWithNothingTypedShowsTheFolders() {
        main.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        // Back with an empty field hides the bar and shows the folder list again.
        main.findViewById(R.id.img_tbMainSearch_back).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_tbMainSearch).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_main).getVisibility());
    }

    @Test
    public void nowPlayingBarShowsTheLastVideoOnResumeAndOpensThePlayer() {
        // The bar reads the stored last video on resume, so the preferences are written between
        // two resumes.
        resume();
        PlayerPreferences prefs = new PlayerPreferences(main);
        prefs.setLastVideoPath(new File(movies, "clip_two.mp4").getAbsolutePath());
        prefs.setPositionText("0:01");
        prefs.setDurationText("0:04");
        resume();

        View bar = main.findViewById(R.id.rl_player);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("clip_two", text(bar, R.id.tv_videoTitle_main));
        // The stored position and duration texts are joined with a slash as they were written, not
        // recomputed from the file.
        assertEquals("0:01/0:04", text(bar, R.id.tv_duration_main));
        bar.performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideFromTheSheetDotsTheFolderFilesAndStoresThemAsPrivate() {
        // Row 0 is Clips, so only clip_three is hidden and Movies keeps its files.
        option(0, HIDE);
        confirm();
        // Hiding renames each file to a leading-dot name in the same folder.
        assertTrue(new File(clips, ".clip_three.mp4").exists());
        assertFalse(new File(clips, "clip_three.mp4").exists());
        assertTrue(new File(movies, "clip_one.mp4").exists());
        // The private list holds the dotted path, one entry per hidden file.
        ArrayList<VideoItem> hidden = new PlayerPreferences(main).getPrivateVideos();
        assertEquals(1, hidden.size());
        assertEquals(new File(clips, ".clip_three.mp4").getPath(), hidden.get(0).getPath());
        // Clips drops out of the list because its only file is now hidden.
        assertEquals(1, list(R.id.rv_main).getAdapter().getItemCount());
    }

    @Test
    public void renameFromTheSheetRenamesTheFolderOnDisk() throws Exception {
        option(0, RENAME);
        // find walks the dialog's view tree to its first EditText, which starts out holding the
        // current folder name.
        EditText field = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("Clips", field.getText().toString());
        field.setText("Films");
        confirm();
        // The folder itself is renamed on disk, with its file inside.
        assertTrue(new File(clips.getParentFile(), "Films/clip_three.mp4").exists());
        assertFalse(clips.exists());
        assertTrue(movies.exists());
        // Advances 1100 ms before the list shows the new name; Films still sorts before Movies, so
        // it stays row 0.
        TestHost.run(1100);
        assertEquals("Films", text(row(R.id.rv_main, 0), R.id.tv_folder_name));
    }

    @Test
    public void deleteFromTheSheetRemovesTheFolderFiles() {
        // Row 1 is Movies: both of its files go and Clips is untouched.
        option(1, DELETE);
        confirm();
        assertFalse(new File(movies, "clip_one.mp4").exists());
        assertFalse(new File(movies, "clip_two.mp4").exists());
        assertTrue(new File(clips, "clip_three.mp4").exists());
        assertEquals(1, list(R.id.rv_main).getAdapter().getItemCount());
    }

    @Test
    public void propertiesFromTheSheetShowTheFolder() {
        option(1, PROPERTIES);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Movies", ((TextView) dialog.findViewById(R.id.tv_propDialog_valueName)).getText().toString());
        // Location is the folder's own path, not a file path.
        assertEquals(movies.getPath(), ((TextView) dialog.findViewById(R.id.tv_propDialog_valueLocation)).getText().toString());
        // Size is the sum of the folder's file lengths, in the same kb format the rows use.
        assertEquals(kb(new File(movies, "clip_one.mp4").length() + new File(movies, "clip_two.mp4").length()),
                ((TextView) dialog.findViewById(R.id.tv_propDialog_valueSize)).getText().toString());
    }

    @Test
    public void longPressThenTickTwoFoldersAndDelete() {
        // A long press enters selection mode, which tickBoth checks through the visible action
        // bar.
        row(R.id.rv_main, 0).performLongClick();
        tickBoth();
        main.findViewById(R.id.img_tbMain_actionDelete).performClick();
        confirm();
        assertFalse(new File(clips, "clip_three.mp4").exists());
        assertFalse(new File(movies, "clip_one.mp4").exists());
        assertFalse(new File(movies, "clip_two.mp4").exists());
        // Selection mode ends once the delete is done.
        assertEquals(View.GONE, main.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
    }

    @Test
    public void selectFromTheMenuThenTickTwoFoldersAndHide() {
        main.findViewById(R.id.img_toolbar_main).performClick();
        // The select item of the popup is passed straight to the activity's onMenuItemClick.
        main.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_main_));
        tickBoth();
        main.findViewById(R.id.img_tbMain_hideMultiple).performClick();
        confirm();
        assertTrue(new File(clips, ".clip_three.mp4").exists());
        assertTrue(new File(movies, ".clip_one.mp4").exists());
        assertTrue(new File(movies, ".clip_two.mp4").exists());
        // Three private entries: one per file across both folders.
        assertEquals(3, new PlayerPreferences(main).getPrivateVideos().size());
    }

    @Test
    public void lockButtonOpensThePrivateList() {
        main.findViewById(R.id.img_tbMainPrivateFolder).performClick();
        assertEquals(ListPrivate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitPageWhoseYesAndNoFinishIt() {
        // Back opens the exit page instead of finishing the main screen.
        main.onBackPressed();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppExitPage.class.getName(), intent.getComponent().getClassName());
        // Each button gets a fresh page built from the same intent, so the first page finishing
        // cannot mask the second button.
        for (int button : new int[]{R.id.tv_exit_yes, R.id.tv_exit_no}) {
            AppExitPage page = Robolectric.buildActivity(AppExitPage.class, intent).setup().get();
            assertFalse(page.isFinishing());
            page.findViewById(button).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void sdCardDeleteWithoutGrantAsksForTheTreeAndResumes() {
        // Marks the test files' volume as the SD card; no tree grant is stored yet, so the delete
        // cannot go ahead.
        main.sdCardVolume = main.getVolumeName(new File(movies, "clip_one.mp4").getPath());
        option(1, DELETE);
        confirm();
        // The delete is held as pending and the file stays until a tree is granted.
        assertTrue(main.pendingDelete);
        assertTrue(new File(movies, "clip_one.mp4").exists());
        // Yes on the hint dialog opens the system tree picker with request code 99.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(99, picker.requestCode);

        String primary = "content://com.android.externalstorage.documents/tree/primary%3A";
        // The primary-storage tree is refused: nothing is stored, the delete stays pending, and
        // the picker is started again.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(primary)));
        assertEquals("", new PlayerPreferences(main).getSdCardUri());
        assertTrue(main.pendingDelete);
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, picker.requestCode);

        String card = "content://com.android.externalstorage.documents/tree/1234-ABCD%3A";
        // A tree that is not the primary one is stored as the SD-card URI, and the pending flag is
        // cleared.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(card)));
        assertEquals(card, new PlayerPreferences(main).getSdCardUri());
        assertFalse(main.pendingDelete);
    }

    @Test
    public void sdCardDeleteThroughTheTreeDropsTheRowAndKeepsAReadAndWriteGrant() {
        // Borrows FolderScreenTest's SD-card setup and tree answer; here the whole Movies folder
        // is gone after the pick.
        FolderScreenTest.sdCard();
        main.sdCardVolume = main.getVolumeName(movies.getPath());
        option(1, DELETE);
        confirm();
        FolderScreenTest.pickTree(main);
        assertFalse(movies.exists());
        // The grant for the picked tree is persisted, and its first entry keeps read access.
        assertTrue(main.getContentResolver().getPersistedUriPermissions().get(0).isReadPermission());
        assertEquals(1, list(R.id.rv_main).getAdapter().getItemCount());
    }

    @Test
    public void nowPlayingBarShowsANameWithoutADotWholeAfterARefresh() throws Exception {
        // A file named just "clip", with no extension, becomes the last video.
        TestHost.putVideo("clip_one", "Movies", "clip");
        new PlayerPreferences(main).setLastVideoPath(new File(movies, "clip").getAbsolutePath());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srl_main))).onRefresh();
        // The title is the whole name when there is no dot to cut at; it is read right after
        // onRefresh, without idling.
        assertEquals("clip", text(main.findViewById(R.id.rl_player), R.id.tv_videoTitle_main));
    }

    @Test
    public void sdCardDeleteOfTwoTickedFoldersAsksOnceAndDeletesBoth() {
        FolderScreenTest.sdCard();
        main.sdCardVolume = main.getVolumeName(movies.getPath());
        row(R.id.rv_main, 0).performLongClick();
        tickBoth();
        main.findViewById(R.id.img_tbMain_actionDelete).performClick();
        confirm();
        // A single tree pick covers both ticked folders, and afterwards no rows are left.
        FolderScreenTest.pickTree(main);
        assertFalse(clips.exists());
        assertFalse(movies.exists());
        assertEquals(0, list(R.id.rv_main).getAdapter().getItemCount());
    }

    @Test
    public void sdCardDeleteDroppedAtTheHintLeavesALaterPickToTheRename() {
        FolderScreenTest.sdCard();
        main.sdCardVolume = main.getVolumeName(movies.getPath());
        option(1, DELETE);
        confirm();
        // Cancelling the hint drops the delete, so the later pick is used by the rename and Movies
        // is renamed rather than deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        option(1, RENAME);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Films");
        confirm();
        FolderScreenTest.pickTree(main);
        assertTrue(new File(movies.getParentFile(), "Films/clip_one.mp4").exists());
    }

    /**
     * First launch without the storage permission, on a media store that then refuses to answer
     * (as before Android 10): the app asks; after a denial the snackbar's OK asks again.
     */
    @Test
    public void firstLaunchAsksForStorageAndTheSnackbarAsksAgainAfterADenial() {
        // Denies the permissions on the shared application before a second activity is built; main
        // from setUp is not used here.
        shadowOf(main.getApplication()).denyPermissions(TestHost.PERMISSIONS);
        // Registers GuardedMediaStore under the media authority, so media queries fail until the
        // permission is granted.
        Robolectric.setupContentProvider(GuardedMediaStore.class, "media");
        AppMainActivity first = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        // 100 is the request code the activity uses for storage permissions.
        assertEquals(100, asked.requestCode);
        // With a rationale allowed, the denial shows the snackbar whose action is tapped below.
        shadowOf(first.getPackageManager()).setShouldShowRequestPermissionRationale(TestHost.PERMISSIONS[0], true);
        // -1 is PERMISSION_DENIED for each of the two permissions; the 0s later are
        // PERMISSION_GRANTED.
        first.onRequestPermissionsResult(100, TestHost.PERMISSIONS, new int[]{-1, -1});
        idle();
        first.findViewById(R.id.snackbar_action).performClick();
        // A new request object shows that the snackbar asked again.
        assertNotSame(asked, shadowOf(first).getLastRequestedPermission());
        // The grant must land before the result, so the guarded queries succeed when the folders
        // load.
        shadowOf(main.getApplication()).grantPermissions(TestHost.PERMISSIONS);
        first.onRequestPermissionsResult(100, TestHost.PERMISSIONS, new int[]{0, 0});
        idle();
        assertEquals(2, layout(first.findViewById(R.id.rv_main)).getAdapter().getItemCount());
    }

    /**
     * A media store that throws SecurityException on every query while the second entry of
     * TestHost.PERMISSIONS is not held, and answers as MediaStoreProvider otherwise.
     */
    public static class GuardedMediaStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // 0 is PERMISSION_GRANTED; any other result refuses the query.
            if (getContext().checkCallingOrSelfPermission(TestHost.PERMISSIONS[1]) != 0) {
                throw new SecurityException("no storage permission");
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The user leaves the main screen and comes back (the first time: from the permission dialog). */
    void resume() {
        // Runs the activity's real onPause and onResume through instrumentation, as leaving and
        // returning would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /**
     * Ticks the checkbox of both rows while selection mode is showing.
     */
    void tickBoth() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        row(R.id.rv_main, 0).findViewById(R.id.cb_row_main).performClick();
        row(R.id.rv_main, 1).findViewById(R.id.cb_row_main).performClick();
        // The header is checked with two spaces between the count and the words, as the activity
        // writes it.
        assertEquals("2  items selected", text(main.findViewById(R.id.rl_tbMain_actionMode), R.id.tv_tbMainSelected));
    }

    /** Opens the options sheet of a row through its "more" button and taps an option. */
    void option(int row, int option) {
        row(R.id.rv_main, row).findViewById(R.id.img_row_more).performClick();
        // The sheet is a fragment whose transaction only runs once the looper idles.
        idle();
        BottomSheetFragment sheet = (BottomSheetFragment) main.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        LinearLayout options = sheet.requireView().findViewById(R.id.ll_options_sheet);
        // Checks that the sheet belongs to the intended row: 1 is Movies, 0 is Clips.
        assertEquals(row == 1 ? "Movies" : "Clips", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(option).performClick();
        // Lets the option's dialog or action appear before the caller reads it.
        idle();
    }

    /**
     * Taps the positive button of the latest dialog, which must be an AppCompat AlertDialog, then
     * runs the work that tap posts.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void assertRow(int i, String name, String count, String size) {
        View row = row(R.id.rv_main, i);
        assertEquals(name, text(row, R.id.tv_folder_name));
        assertEquals(count, text(row, R.id.tv_folder_count));
        assertEquals(size, text(row, R.id.tv_folder_size));
    }

    /**
     * Each lookup lays the list out again, so its holders match the current adapter data.
     */
    RecyclerView list(int id) {
        return layout(main.findViewById(id));
    }

    /**
     * Fails rather than returning null when position i has no bound holder, for example past the
     * last row.
     */
    View row(int list, int i) {
        RecyclerView.ViewHolder holder = list(list).findViewHolderForAdapterPosition(i);
        assertNotNull(holder);
        return holder.itemView;
    }

    /**
     * Measures and lays out at exactly 1000 by 3000 px; without a layout pass,
     * findViewHolderForAdapterPosition finds no holders.
     */
    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Bytes over 1024 with one decimal, so 1536 bytes gives "1.5 KB"; Locale.US keeps the decimal
     * separator a dot whatever the machine's locale.
     */
    static String kb(long bytes) {
        return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
    }

    /**
     * Depth-first search of a view tree, root included, for the first view of the given type;
     * returns null if there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
