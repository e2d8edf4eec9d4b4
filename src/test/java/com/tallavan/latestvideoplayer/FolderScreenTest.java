/*
 * Robolectric tests for the folder screen, VideoList. Each test puts three videos into Movies and
 * opens that folder from the main screen. It then drives rows, the options sheet, select mode and
 * dialogs, and checks files on disk, stored preferences, the adapter and the intents started. The
 * SD-card tests mark the storage as a removable volume and register SdCardDocuments. Renames,
 * hides and deletes made without a granted tree then wait for the hint and the tree picker, and
 * run through that provider. Most helpers end with TestHost.idle before the next step.
 */
package com.tallavan.latestvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.MyAppActivity.AppMainActivity;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoList;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import unnamed.HistoryDatabase;
import unnamed.PlayerPreferences;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    /**
     * Set by openFolder, which every test calls first, so each test gets its own fresh files.
     */
    static AppMainActivity main;
    static File one, two, three;

    /** FileProvider keeps each authority's roots for the process; every test has a new storage folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static map reached by reflection; if the field's name differs,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Three videos in Movies (rows: clip_one, clip_three, clip_two), clip_two watched to 40 %, opened from the main screen. */
    static VideoList openFolder() throws Exception {
        one = TestHost.putVideo("clip_one", "Movies", "clip_one.mp4");
        two = TestHost.putVideo("clip_two", "Movies", "clip_two.mp4");
        three = TestHost.putVideo("clip_three", "Movies", "clip_three.mp4");
        // This history row gives clip_two the progress 40 that its row's bar must show.
        new HistoryDatabase(RuntimeEnvironment.getApplication()).insertHistory(two.getAbsolutePath(), 1600, 40);
        main = TestHost.startMain();
        ((RecyclerView) main.findViewById(R.id.rv_main)).getChildAt(0).findViewById(R.id.cv_roe_main).performClick();
        // The tap on the first main-screen row started VideoList; that intent is built into a real
        // activity.
        return open(VideoList.class, shadowOf(main).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before the idle.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    static View row(RecyclerView rows, int position) {
        TestHost.idle();
        // The row must be laid out: findViewHolderForAdapterPosition returns null for a position
        // with no bound holder, and this line would then throw.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row's "more" and the sheet's option with that label. */
    static void option(AppCompatActivity activity, View row, int label) {
        row.findViewById(R.id.img_row_more_videoList).performClick();
        TestHost.idle();
        // The sheet is found by its fragment tag. Its options are matched by label text, and every
        // child with that text is clicked.
        ViewGroup options = activity.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list").getView().findViewById(R.id.ll_options_sheet);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
                options.getChildAt(i).performClick();
            }
        }
        TestHost.idle();
    }

    /** Taps a button that opens a popup menu and chooses an item the way the app's handler gets it. */
    static void menu(Activity activity, View button, int item) {
        button.performClick();
        // The handler is called directly with the found item, so the activity must implement
        // OnMenuItemClickListener.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((PopupMenu.OnMenuItemClickListener) activity).onMenuItemClick(popup.getMenu().findItem(item));
        TestHost.idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    static Intent delivered(Intent intent) {
        // Writing the intent to a parcel and reading it back sends the video list through
        // VideoItem's Parcelable code. The read must start from position 0, where the write began.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    static ArrayList<String> paths(ArrayList<VideoItem> videos) {
        ArrayList<String> paths = new ArrayList<>();
        for (VideoItem video : videos) {
            paths.add(video.getPath());
        }
        return paths;
    }

    /** The text field of the rename dialog. */
    static EditText typed() {
        // The rename field is the first child of the dialog's custom panel.
        return (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    static File hidden(File file) {
        // e.g. /x/Movies/clip_three.mp4 becomes /x/Movies/.clip_three.mp4.
        return new File(file.getParent(), "." + file.getName());
    }

    static void assertShared(Intent share, File... files) {
        // Expects one content uri per file, in the given order, under the app's provider
        // authority, each path ending in /Movies/ and the file name.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(files.length, uris.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals("content", uris.get(i).getScheme());
            assertEquals("com.tallavan.latestvideoplayer.provider", uris.get(i).getAuthority());
            assertTrue(uris.get(i).getPath().endsWith("/Movies/" + files[i].getName()));
        }
    }

    @Test
    public void listsTheFolderAndTogglesListAndGridKeepingTheChoice() throws Exception {
        VideoList list = openFolder();
        assertEquals("Movies", list.toolbarTitleText.getText().toString());
        assertEquals(3, list.videoAdapter.getItemCount());
        // Rows are sorted by name, so clip_three comes before clip_two. The last column is the
        // bar's progress, 40 only for clip_two.
        String[][] expected = {{"clip_one.mp4", "0:03", "9.9 KB", "0"}, {"clip_three.mp4", "0:02", "7.6 KB", "0"}, {"clip_two.mp4", "0:04", "12.1 KB", "40"}};
        for (int i = 0; i < 3; i++) {
            View row = row(list.recyclerView, i);
            assertEquals(expected[i][0], text(row, R.id.tv_row_video_name));
            assertEquals(expected[i][1], text(row, R.id.tv_row_video_duration));
            assertEquals(expected[i][2], text(row, R.id.tv_row_video_size));
            assertEquals(expected[i][3], String.valueOf(((ProgressBar) row.findViewById(R.id.pb_row_video_progress)).getProgress()));
        }

        // Grid mode must set view type 4 and a GridLayoutManager. Reopening with the same intent
        // must keep it, which shows the choice is stored.
        list.viewToggleButton.performClick();
        assertEquals(4, list.videoAdapter.getItemViewType(0));
        assertTrue(list.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        VideoList again = open(VideoList.class, list.getIntent());
        assertEquals(4, again.videoAdapter.getItemViewType(0));
        assertTrue(again.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        again.viewToggleButton.performClick();
        assertEquals(1, again.videoAdapter.getItemViewType(0));
        assertFalse(again.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, new PlayerPreferences(again).getViewMode());
    }

    @Test
    public void tappingAVideoOpensThePlayerOnItWithTheFolderList() throws Exception {
        VideoList list = openFolder();
        // Row 1 is clip_three. The player gets the whole folder list and that index, read back
        // after a parcel round trip.
        row(list.recyclerView, 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        Intent received = delivered(intent);
        assertEquals("videoList", received.getStringExtra("FROM"));
        assertEquals(1, received.getIntExtra("video_position", -1));
        ArrayList<VideoItem> videos = received.getParcelableArrayListExtra("video_list");
        assertEquals(3, videos.size());
        assertEquals(three.getAbsolutePath(), videos.get(1).getUrl());
    }

    @Test
    public void rowOptionsShowPropertiesShareRenameAndHide() throws Exception {
        VideoList list = openFolder();
        option(list, row(list.recyclerView, 0), R.string.opt_properties);
        View props = dialog().findViewById(R.id.ll_propDialog_video);
        assertEquals("clip_one.mp4", text(props, R.id.tv_propDialog_valueName));
        assertEquals(one.getAbsolutePath(), text(props, R.id.tv_propDialog_valueLocation));
        assertEquals(DateFormat.getDateInstance().format(new Date(one.lastModified())), text(props, R.id.tv_propDialog_valueDate));
        assertEquals(Formatter.formatFileSize(list, one.length()), text(props, R.id.tv_propDialog_valueSize));

        option(list, row(list.recyclerView, 0), R.string.opt_share);
        assertShared(shadowOf(list).getNextStartedActivity(), one);

        option(list, row(list.recyclerView, 0), R.string.opt_rename);
        EditText name = typed();
        // The field holds the name without its extension, and the extension is kept on the new
        // name.
        assertEquals("clip_one", name.getText().toString());
        name.setText("holiday");
        ok();
        TestHost.run(1100);
        File renamed = new File(one.getParent(), "holiday.mp4");
        assertTrue(renamed.exists() && !one.exists());
        // After the wait the rows are clip_three, clip_two, holiday.mp4, so the renamed file sits
        // at position 2.
        assertEquals("holiday.mp4", text(row(list.recyclerView, 2), R.id.tv_row_video_name));

        // Row 0 is now clip_three. Hiding gives it a leading dot and stores the hidden path among
        // the private videos; after the wait its row is gone.
        option(list, row(list.recyclerView, 0), R.string.opt_hide);
        ok();
        assertTrue(hidden(three).exists() && !three.exists());
        assertEquals("[" + hidden(three).getPath() + "]", paths(new PlayerPreferences(list).getPrivateVideos()).toString());
        TestHost.run(1100);
        assertEquals(2, list.videoAdapter.getItemCount());
        assertEquals("clip_two.mp4", text(row(list.recyclerView, 0), R.id.tv_row_video_name));
    }

    @Test
    public void afterARowHideTheTappedVideoPlays() throws Exception {
        VideoList list = openFolder();
        option(list, row(list.recyclerView, 0), R.string.opt_hide);
        ok();
        TestHost.run(1100);
        // After clip_one is hidden the rows are clip_three and clip_two. The index sent must point
        // at clip_two in the list sent.
        row(list.recyclerView, 1).performClick();
        Intent received = delivered(shadowOf(list).getNextStartedActivity());
        ArrayList<VideoItem> videos = received.getParcelableArrayListExtra("video_list");
        assertEquals(two.getAbsolutePath(), videos.get(received.getIntExtra("video_position", -1)).getUrl());
    }

    static void tick(RecyclerView rows, int position) {
        // The box shows only in select mode, and its tap goes to the activity, not to the
        // adapter's listener.
        View box = row(rows, position).findViewById(R.id.cb_row_videoList);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
    }

    @Test
    public void selectModeTicksVideosForPropertiesShareDeleteAndHide() throws Exception {
        VideoList list = openFolder();
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        assertEquals(View.VISIBLE, list.actionModeLayout.getVisibility());
        tick(list.recyclerView, 0);
        menu(list, list.actionMoreButton, R.id.action_list_action_properties);
        // With only clip_one ticked the properties dialog shows the single-file layout. Ticking
        // clip_three too switches it to the multi-file layout, with count 2 and the summed size.
        assertEquals("clip_one.mp4", text(dialog().findViewById(R.id.ll_propDialog_video), R.id.tv_propDialog_valueName));
        tick(list.recyclerView, 1);
        menu(list, list.actionMoreButton, R.id.action_list_action_properties);
        View several = dialog().findViewById(R.id.ll_proDiaMul_layout);
        assertEquals(View.VISIBLE, several.getVisibility());
        assertEquals("2", text(several, R.id.tv_propDialMultiValueContain));
        assertEquals(Formatter.formatFileSize(list, one.length() + three.length()), text(several, R.id.tv_propDialMultiValueSize));
        menu(list, list.actionMoreButton, R.id.action_list_action_share);
        assertShared(shadowOf(list).getNextStartedActivity(), one, three);

        // Delete removes both ticked files, leaves clip_two's row and ends select mode.
        list.actionDeleteButton.performClick();
        ok();
        assertFalse(one.exists() || three.exists());
        assertEquals(1, list.videoAdapter.getItemCount());
        assertEquals(View.GONE, list.actionModeLayout.getVisibility());

        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        // The new selection holds only row 0, now clip_two.
        tick(list.recyclerView, 0);
        list.hideMultipleButton.performClick();
        ok();
        assertTrue(hidden(two).exists() && !two.exists());
        assertEquals("[" + hidden(two).getPath() + "]", paths(new PlayerPreferences(list).getPrivateVideos()).toString());
        TestHost.run(1100);
        assertEquals(0, list.videoAdapter.getItemCount());
    }

    @Test
    public void aCancelledRowHideLeavesTheHideButtonToTheTickedVideos() throws Exception {
        VideoList list = openFolder();
        // Row 2 is clip_two. Its cancelled hide must not stay pending, so the hide button then
        // hides only the ticked clip_three.
        option(list, row(list.recyclerView, 2), R.string.opt_hide);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        tick(list.recyclerView, 1);
        list.hideMultipleButton.performClick();
        ok();
        assertTrue(one.exists() && two.exists() && hidden(three).exists());
    }

    @Test
    public void onTheSdCardWithoutAGrantTheHintAndPickerResumeRenameAndHide() throws Exception {
        sdCard();
        VideoList list = openFolder();
        option(list, row(list.recyclerView, 0), R.string.opt_rename);
        typed().setText("holiday");
        ok();
        // Without a granted tree the rename only sets the flag and leaves the file. Picking the
        // tree persists the grant, stores the tree uri and finishes the rename.
        assertTrue(list.awaitingRenamePermission && one.exists());
        pickTree(list);
        assertFalse(list.awaitingRenamePermission);
        assertTrue(list.getContentResolver().getPersistedUriPermissions().get(0).isReadPermission());
        assertEquals(SdCardDocuments.TREE.toString(), new PlayerPreferences(list).getSdCardUri());
        assertTrue(new File(one.getParent(), "holiday.mp4").exists() && !one.exists());
        TestHost.run(1100);

        // Flags 3 are read and write together; releasing the grant makes the next hide ask for the
        // tree again.
        list.getContentResolver().releasePersistableUriPermission(SdCardDocuments.TREE, 3);
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        // After the rename the rows are clip_three, clip_two, holiday.mp4, so row 0 is clip_three.
        tick(list.recyclerView, 0);
        list.hideMultipleButton.performClick();
        ok();
        assertTrue(list.awaitingHidePermission && three.exists());
        pickTree(list);
        assertFalse(list.awaitingHidePermission);
        assertTrue(hidden(three).exists() && !three.exists());
        assertEquals("[" + hidden(three).getPath() + "]", paths(new PlayerPreferences(list).getPrivateVideos()).toString());
        // Two rows remain without a further wait once the hide has gone through the provider.
        assertEquals(2, list.videoAdapter.getItemCount());
    }

    @Test
    public void onTheSdCardADeleteAfterThePickerDropsItsRow() throws Exception {
        sdCard();
        VideoList list = openFolder();
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        // Row 1 is clip_three.
        tick(list.recyclerView, 1);
        // File.delete can't fail here: begin where deleteVideoFile goes when it does, and end as deleteSelected does.
        list.deleteViaSdCard(three.getPath());
        list.resetActionMode();
        pickTree(list);
        assertFalse(three.exists());
        assertEquals(2, list.videoAdapter.getItemCount());
        // The picker result runs the waiting delete, drops clip_three's row and leaves the
        // selection empty.
        assertEquals(0, list.selectedItems.size());
    }

    @Test
    public void onTheSdCardEachFileThatWaitsForThePickerKeepsItsRowAndIsDeletedAfterIt() throws Exception {
        sdCard();
        VideoList list = openFolder();
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        tick(list.recyclerView, 0);
        tick(list.recyclerView, 1);
        tick(list.recyclerView, 2);
        // As deleteSelected goes when File.delete fails for clip_one and clip_three only.
        list.deleteViaSdCard(one.getPath());
        list.deleteVideoFile(two.getPath());
        list.deleteViaSdCard(three.getPath());
        list.resetActionMode();
        // Only clip_two's row goes at once, because its file was deleted directly. The two waiting
        // files keep their rows and share one hint dialog. After the pick both are deleted and no
        // rows remain.
        assertEquals(2, list.videoAdapter.getItemCount());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        pickTree(list);
        assertFalse(one.exists() || two.exists() || three.exists());
        assertEquals(0, list.videoAdapter.getItemCount());
    }

    @Test
    public void onTheSdCardACancelledPickerEndsItsDeleteAndTheNextPickRenames() throws Exception {
        sdCard();
        VideoList list = openFolder();
        menu(list, list.toolbarMoreButton, R.id.action_list_select);
        tick(list.recyclerView, 0);
        list.deleteViaSdCard(one.getPath());
        list.resetActionMode();
        // Cancelling the picker drops the waiting delete of clip_one. The tree picked later for
        // renaming clip_three must not delete clip_one.
        dialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, list.selectedItems.size());
        // Row 1 is clip_three.
        option(list, row(list.recyclerView, 1), R.string.opt_rename);
        typed().setText("holiday");
        ok();
        pickTree(list);
        assertTrue(one.exists() && new File(three.getParent(), "holiday.mp4").exists());
    }

    @Test
    public void onTheSdCardAVideoOverTwoGigabytesIsHidden() throws Exception {
        sdCard();
        VideoList first = openFolder();
        try (RandomAccessFile file = new RandomAccessFile(three, "rw")) {
            // 3,000,000,000 bytes is above Integer.MAX_VALUE, 2,147,483,647. The screen is then
            // reopened so its rows read the new length.
            file.setLength(3_000_000_000L);
        }
        VideoList list = open(VideoList.class, first.getIntent());
        // Row 1 is clip_three, the enlarged file.
        option(list, row(list.recyclerView, 1), R.string.opt_hide);
        ok();
        pickTree(list);
        assertTrue(hidden(three).exists() && !three.exists());
    }

    /** The test storage's volume is a mounted removable one, and its document tree answers. */
    static void sdCard() {
        // Every external files directory is marked removable and mounted, so the screen sees its
        // storage as an SD card.
        for (File dir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageRemovable(dir, true);
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
        // Registers the provider under the external storage documents authority, so the tree uri
        // the picker returns resolves to it.
        Robolectric.setupContentProvider(SdCardDocuments.class, SdCardDocuments.TREE.getAuthority());
    }

    /** Says yes in the SD-card hint and picks the card's tree in the picker it opens. */
    static void pickTree(Activity activity) {
        dialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The hint's yes must open the tree picker; the test then answers RESULT_OK with TREE as
        // the data uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(SdCardDocuments.TREE));
        TestHost.idle();
    }

    /**
     * Stand-in for the external-storage documents provider of an SD card: tree "SD:" is the volume
     * root the app walks down from (the first two segments of the storage folder's path); it lists,
     * names and renames the files there.
     */
    public static class SdCardDocuments extends ContentProvider {
        /**
         * Document id SD: is the root, and child ids append the path below it.
         */
        static final Uri TREE = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "SD:");

        static File file(String id) {
            // e.g. for a storage path /a/b/c the root is /a/b. Id SD:Movies/x.mp4 drops its
            // three-character prefix and maps to /a/b/Movies/x.mp4.
            String[] parts = Environment.getExternalStorageDirectory().getAbsolutePath().split("/");
            return new File("/" + parts[1] + "/" + parts[2], id.substring(3));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = DocumentsContract.getDocumentId(uri);
            // A uri ending in children lists the document's directory, one row per file; any other
            // uri gives one row for the document itself.
            boolean children = uri.getLastPathSegment().equals("children");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : children ? file(id).listFiles() : new File[]{file(id)}) {
                // Children of the root get no slash, e.g. SD: and Movies give SD:Movies; deeper
                // ids get one, e.g. SD:Movies/clip_one.mp4.
                String fileId = children ? (id.length() > 3 ? id + "/" : id) + file.getName() : id;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Only the id and display name columns are filled; every other requested
                    // column is null.
                    row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? fileId
                            : projection[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? file.getName() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** DocumentsContract.renameDocument and deleteDocument come here. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            File file = file(DocumentsContract.getDocumentId((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI)));
            // Any method other than android:deleteDocument is handled as a rename to the display
            // name in extras. A failed delete or rename throws, so the caller's call fails instead
            // of returning normally.
            if (method.equals("android:deleteDocument") ? !delete(file)
                    : !file.renameTo(new File(file.getParent(), extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)))) {
                throw new IllegalStateException(method + " " + file);
            }
            return new Bundle();
        }

        static boolean delete(File file) {
            // Children are deleted first, since File.delete fails on a directory that is not
            // empty.
            for (File child : file.isDirectory() ? file.listFiles() : new File[0]) {
                delete(child);
            }
            return file.delete();
        }

        /**
         * Only query and call do work here; the remaining overrides return fixed values.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
