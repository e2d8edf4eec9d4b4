/*
 * Shows the videos of one folder picked on an earlier screen and lets the user play, select,
 * delete, hide, rename, share and inspect them. The intent's folder name drives reloadVideoList,
 * which filters the scanned entries into matchedEntries; loadVideos merges those with stored
 * records into videoItems, and setupRecycler binds videoItems to a new adapter. Selection lives in
 * selectedItems and selectedCount together with the action-mode toolbar. Files on the SD card
 * volume go through a persisted document-tree grant; when none exists, a hint dialog opens the
 * folder picker, and one of the awaiting flags carries the interrupted delete, hide or rename to
 * handlePickedUri.
 */
package com.tallavan.latestvideoplayer.MyAppActivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.Custom_Widget.FloatingService;
import com.tallavan.latestvideoplayer.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.BottomSheetFragment;
import unnamed.ItemClickListener;
import unnamed.PlayerPreferences;
import unnamed.SdCardHelper;
import unnamed.ToastUtils;
import unnamed.VideoAdapter;
import unnamed.VideoEntry;
import unnamed.VideoItem;
import unnamed.VideoLoader;

/**
 * All state sits in public fields shared by the methods below, and most lists are created only in
 * initFields, so any method that touches them depends on initViews having run first.
 */
public class VideoList extends AppCompatActivity implements ItemClickListener, BottomSheetFragment.Listener,
        PopupMenu.OnMenuItemClickListener {
    public TextView toolbarTitleText, propTitleText, selectedCountText;
    public ImageView viewToggleButton, actionCloseButton, actionDeleteButton, actionMoreButton, backButton, toolbarMoreButton,hideMultipleButton;
    /**
     * actionMode is true while the selection toolbar is shown. awaitingDeletePermission is true
     * from the SD hint shown for a delete until a pick or a cancel; while it is set,
     * resetActionMode keeps selectedItems.
     */
    public boolean actionMode = false, awaitingDeletePermission;
    public PlayerPreferences prefs;
    /**
     * Set by the bottom sheet's hide option so that onHideConfirmed hides only the tapped row
     * instead of the selection; both the confirm path and the cancel path clear it.
     */
    public boolean hideSingleRequested;
    /**
     * sdCardVolume is the volume segment of the first storage volume, which extractSdVolume
     * results are compared with; volumeName holds the last extractSdVolume result; renamedPath is
     * the dot-prefixed path from the latest hide.
     */
    public String sdCardVolume, volumeName, renamedPath;
    /**
     * Only one of these is served per pick: handlePickedUri checks delete first, then hide, then
     * rename.
     */
    public boolean awaitingHidePermission, awaitingRenamePermission;
    /**
     * Saved before the picker opens, so the rename can resume with the same path and name once
     * access is granted.
     */
    public String pendingRenamePath, pendingNewName;
    /**
     * viewMode is 0 for the list and 1 for the grid. selectedCount moves with each checkbox
     * change, and resetActionMode sets it back to 0.
     */
    public int viewMode, selectedCount = 0;
    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public VideoLoader videoRepository;
    /**
     * videoPaths collects the name field of each stored record and is used only for membership
     * tests. deletePaths is the buffer that collectDeletePaths refills for sharing.
     */
    public ArrayList<String> videoPaths,deletePaths;
    /**
     * videoItems are the rows shown and handed to the player; originalItems gathers the rows of
     * every loadVideos run; lockedItems mirrors the hidden-video list kept in prefs; pendingItems
     * are the items of the current hide.
     */
    public ArrayList<VideoItem> videoItems, selectedItems, lockedItems, originalItems, pendingItems;
    /**
     * allEntries holds every scanned entry, and matchedEntries holds the entries of this folder
     * whose files still exist.
     */
    public ArrayList<VideoEntry> matchedEntries, allEntries = new ArrayList<>();
    public LinearLayoutManager linearLayoutManager;
    public RelativeLayout toolbarLayout, actionModeLayout;
    public String pendingDeletePath;
    public VideoAdapter videoAdapter;
    public ToastUtils toastUtils;
    public SdCardHelper sdCardHelper;
    /**
     * Target of the latest rename. renameOnDisk or buildRenamedFile sets it, and the success paths
     * read it back for the media scan.
     */
    public File renamedFile;
    public String folderTitle;
    /**
     * One properties view, inflated once and reused by both property dialogs, so it must be
     * detached from its previous dialog before each reuse.
     */
    public View dialogView;
    public AlertDialog propertiesDialog, multiPropertiesDialog, sdCardHintDialog;
    public LinearLayout multipleProps, singleProps;
    public TextView valueNameText, valueLocationText, valueDateText, valueSizeText,fileTypeText;
    public TextView multiTitleText, multiCountText, multiSizeText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // The flag keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An exception during setup is logged, not rethrown, so the screen can open
        // half-initialised rather than crash.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // A long press only switches the toolbar and rebinds the rows; the pressed row is not
        // selected, because selection arrives through onItemCheckChanged.
        enterActionMode();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both popup menus, menu_list and menu_action, feed this handler; an id it does not know
        // returns false so the click is not consumed.
        switch (item.getItemId()) {
            case R.id.action_list_action_properties:
                showProperties();
                return true;
            case R.id.action_list_select:
                enterActionMode();
                return true;
            case R.id.action_list_action_share:
                shareSelected();
                return true;
            default:
                return false;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must run before setupFolderTitle and loadVideos, because both fill lists created here;
     * viewMode read here later picks the layout in setupRecycler.
     */
    public final void initFields(){

        prefs = new PlayerPreferences(this);
        videoPaths = new ArrayList<>();
        videoItems = new ArrayList<>();
        matchedEntries = new ArrayList<>();
        allEntries = new ArrayList<>();
        selectedItems = new ArrayList<>();
        toastUtils = new ToastUtils();
        lockedItems = new ArrayList<>();
        sdCardHelper = new SdCardHelper();
        deletePaths = new ArrayList<>();
        pendingItems = new ArrayList<>();
        viewMode = prefs.getViewMode();
        originalItems = new ArrayList<>();
        // Local list that no other code reads.
        ArrayList<VideoItem> selectedVideoList = new ArrayList<>();
    }
    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_videoList);
        setSupportActionBar(toolbar);
    }

    public final void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_videoList);
        viewToggleButton = (ImageView) findViewById(R.id.img_toolbar);
        toolbarTitleText = (TextView) findViewById(R.id.tv_toolbar);
        toolbarMoreButton = (ImageView) findViewById(R.id.img_toolbarList_more);
        toolbarLayout = (RelativeLayout) findViewById(R.id.rl_toolBarVideoList);
        actionModeLayout = (RelativeLayout) findViewById(R.id.rl_toolBarVideoList_actionMode);
        actionCloseButton = (ImageView) findViewById(R.id.img_toolBarVideoList_actionClose);
        actionDeleteButton = (ImageView) findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton = (ImageView) findViewById(R.id.img_tbVideoList_actionMore);
        backButton = (ImageView) findViewById(R.id.img_tbList_back);
        selectedCountText = (TextView) findViewById(R.id.tv_tbSelected);
        hideMultipleButton = (ImageView) findViewById(R.id.img_tbVideoList_hideMultiple);
        loadingBar = (ProgressBar) findViewById(R.id.pb_videoList);
        // Inflating the properties view here means each later dialog only fills text and attaches
        // the view.
        inflatePropertiesView();
    }

    public final void inflatePropertiesView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // A null parent leaves the view unattached, so either dialog can take it later.
        dialogView = layoutInflater.inflate(R.layout.dialog_properties, null);
        multipleProps = (LinearLayout) dialogView.findViewById(R.id.ll_proDiaMul_layout);
        singleProps = (LinearLayout) dialogView.findViewById(R.id.ll_propDialog_video);
        valueNameText = (TextView) dialogView.findViewById(R.id.tv_propDialog_valueName);
        valueLocationText = (TextView) dialogView.findViewById(R.id.tv_propDialog_valueLocation);
        valueDateText = (TextView) dialogView.findViewById(R.id.tv_propDialog_valueDate);
        valueSizeText = (TextView) dialogView.findViewById(R.id.tv_propDialog_valueSize);
        propTitleText = (TextView) dialogView.findViewById(R.id.tv_propDialog_title);
        fileTypeText = (TextView) dialogView.findViewById(R.id.tv_propDialog_file_type);
        multiTitleText = (TextView) dialogView.findViewById(R.id.tv_propDialogMultiple_title);
        multiCountText = (TextView) dialogView.findViewById(R.id.tv_propDialMultiValueContain);
        multiSizeText = (TextView) dialogView.findViewById(R.id.tv_propDialMultiValueSize);
    }

    public final void setupClickListeners() {
        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.LayoutManager layoutManager;
                // A true result switches to the list: rows of grid type 4 become type 1, and
                // viewMode 0 is stored so the next launch opens in the same layout.
                if (videoAdapter.toggleListMode()) {
                    setListViewType();
                    prefs.setViewMode(0);
                    viewToggleButton.setImageResource(R.drawable.ic_view_list);
                    linearLayoutManager = new LinearLayoutManager(VideoList.this);
                    layoutManager = linearLayoutManager;
                } else {
                    // The grid branch turns type 1 rows into type 4 and stores viewMode 1.
                    setGridViewType();
                    prefs.setViewMode(1);
                    viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                    GridLayoutManager manager = new GridLayoutManager(VideoList.this, 2);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Rows of view type 2 or 3 take a span of 3, and every other row takes
                            // a single column.
                            switch (videoAdapter.getItemViewType(position)) {
                                case 2:
                                case 3:
                                    return 3;
                                default:
                                    return 1;
                            }
                        }
                    });
                    manager.setOrientation(RecyclerView.VERTICAL);
                    layoutManager = manager;
                }
                // A new layout manager plus a full rebind are needed because the view types of the
                // rows changed just above.
                recyclerView.setLayoutManager(layoutManager);
                videoAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });

        actionDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        actionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetActionMode();
            }
        });

        hideMultipleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is ignored here, since hideSingleRequested is false on this path and
                // onHideConfirmed hides the whole selection.
                confirmHide(0);
            }
        });
    }

    public final void setupPopupButton() {
        toolbarMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });
    }

    /**
     * Proceeds only when extras exist and FROM equals "main_page", ignoring case; otherwise
     * folderTitle stays null, matchedEntries stays empty and loadVideos produces no rows.
     */
    public final void setupFolderTitle() {
        if (getIntent().getExtras() == null || !getIntent().getStringExtra("FROM").equalsIgnoreCase("main_page")) {
            return;
        } else {
            folderTitle = getIntent().getStringExtra("mName");
            toolbarTitleText.setText(folderTitle);
            // Fills matchedEntries, which loadVideos reads next in initViews.
            reloadVideoList();
        }
    }

    /**
     * The order matters: views are bound before setupFolderTitle writes the title, lists exist
     * before the folder scan fills them, videoItems is built before the adapter wraps it, and the
     * click listeners come last because the toggle uses videoAdapter.
     */
    public void initViews() {
        setupToolbar();
        bindViews();
        initFields();
        initSdCardVolume();
        setupPopupButton();
        setupFolderTitle();
        loadVideos();
        setupRecycler();
        setupClickListeners();
    }

    /**
     * Builds one row per matched entry, in matchedEntries order. A stored record whose name equals
     * the entry path supplies id, size and progress; for example an entry
     * "/storage/emulated/0/Movies/a.mp4" with such a record keeps its saved progress, while one
     * without gets size 0, progress 0 and id 0. Duration always comes from the scan, and every row
     * starts as view type 1.
     */
    public void loadVideos() {
        videoItems.clear();
        videoRepository = new VideoLoader(this);
        // videoPaths is appended to without being cleared, so after a reload it still holds
        // earlier names; that is harmless because it is only used with contains.
        for (int i = 0; i < videoRepository.getVideos().size(); i++) {
            videoPaths.add(((VideoItem) videoRepository.getVideos().get(i)).getName());
        }
        // With no stored records at all, rows carry only name, path and duration.
        if (videoPaths.isEmpty()) {
            for (int j = 0; j < matchedEntries.size(); j++) {
                VideoItem videoItem = new VideoItem();
                videoItem.setName(matchedEntries.get(j).getPath());
                videoItem.setDuration(matchedEntries.get(j).getDuration());
                videoItem.setPath(matchedEntries.get(j).getPath());
                videoItem.setViewType(1);
                videoItems.add(videoItem);
            }
        } else {
            for (int i = 0; i < matchedEntries.size(); i++) {
                if (videoPaths.contains(matchedEntries.get(i).getPath())) {
                    // Only the first stored record with the same name is used.
                    for (VideoItem video : (List<VideoItem>) videoRepository.getVideos()) {
                        String path = video.getName();
                        if (path != null && path.equals(matchedEntries.get(i).getPath())) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.setId(video.getId());
                            videoItem.setName(video.getName());
                            videoItem.setPath(video.getName());
                            videoItem.setSize(video.getSize());
                            videoItem.setProgress(video.getProgress());
                            videoItem.setDuration(matchedEntries.get(i).getDuration());
                            videoItem.setViewType(1);
                            videoItems.add(videoItem);
                            break;
                        }
                    }
                } else {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(matchedEntries.get(i).getPath());
                    videoItem.setSize(0L);
                    videoItem.setProgress(0);
                    videoItem.setPath(matchedEntries.get(i).getPath());
                    videoItem.setDuration(matchedEntries.get(i).getDuration());
                    videoItem.setId(0);
                    videoItem.setViewType(1);
                    videoItems.add(videoItem);
                }
            }
        }
        // originalItems is reset only in initFields, so each reload appends its rows after the
        // earlier ones.
        addToOriginal(videoItems);
    }



    public final void addToOriginal(ArrayList<VideoItem> addList) {
        originalItems.addAll(addList);
    }

    /**
     * Maps a videoItems position to the index of the first originalItems row whose path matches,
     * ignoring case. Example: videoItems[2] has path "/x/b.mp4" and originalItems[1] is b, so the
     * result is 1. An out-of-range position, an empty list or no match all give 0.
     */
    public int findItemIndex(int position) {
        String selectedPath = "";
        if (videoItems != null && !videoItems.isEmpty()) {
            if (position < videoItems.size()) {
                selectedPath = videoItems.get(position).getPath();
            }
        }
        if (originalItems != null) {
            for (int i = 0; i < originalItems.size(); i++) {
                if (selectedPath.equalsIgnoreCase(originalItems.get(i).getPath())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Hands the player the whole row list plus the start index, tagged with FROM "videoList".
     */
    public final void openPlayer(int videoPosition) {
        Intent videoActivity = new Intent(this, VideoPlayActivity.class);
        videoActivity.putParcelableArrayListExtra("video_list", videoItems);
        videoActivity.putExtra("video_position", videoPosition);
        videoActivity.putExtra("FROM", "videoList");
        startActivity(videoActivity);
    }

    /**
     * Matches the running services by FloatingService's class name. On newer Android versions
     * getRunningServices reports only the caller's own services, which is enough for this check.
     */
    public final boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only grid-type rows (4) are changed to list type (1); rows of any other type are left alone.
     */
    public void setListViewType() {
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getViewType() == 4) {
                videoItems.get(i).setViewType(1);
            }
        }
    }

    /**
     * The reverse of setListViewType: type 1 rows become type 4, and other types are left
     * unchanged.
     */
    public void setGridViewType() {
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getViewType() == 1) {
                videoItems.get(i).setViewType(4);
            }
        }
    }

    /**
     * Creates a fresh adapter over videoItems each time it is called, including after a rename and
     * after a document-tree hide. The third argument is true for the list; a viewMode other than 0
     * or 1 leaves videoAdapter untouched.
     */
    public void setupRecycler() {
        int i = this.viewMode;
        if (i == 1) {
            videoAdapter = new VideoAdapter(videoItems, this, false);
            GridLayoutManager layoutManager2 = new GridLayoutManager(this, 3);
            layoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (videoAdapter.getItemViewType(position)) {
                        case 2:
                        case 3:
                            return 3;
                        default:
                            return 1;
                    }
                }
            });
            layoutManager2.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager2);
        } else if (i == 0) {
            videoAdapter = new VideoAdapter(videoItems, this, true);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        // The cache size equals the row count, so every row's view stays bound once created
        // instead of being recycled.
        recyclerView.setItemViewCacheSize(videoItems.size());
        recyclerView.setAdapter(videoAdapter);
        // Each new adapter needs the listener registered again, or taps would stop arriving.
        videoAdapter.setItemClickListener(this);
    }

    /**
     * A row tap sends its position in videoItems, the list handed to the player.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (v.getId() == R.id.cv_row_videoList) {
            // The mapped index is not used below; the player gets the videoItems position.
            int originalPosition = findItemIndex(position);
            resetActionMode();
            // A running floating player is stopped before the full-screen player opens.
            if (isServiceRunning(this)) {
                stopService(new Intent(this, FloatingService.class));
            }
            openPlayer(position);
        } else if (v.getId() == R.id.img_row_more_videoList) {
            // The bottom sheet gets the row's name and position; its choice comes back through
            // onOptionSelected with the same position.
            Bundle bundle = new Bundle();
            BottomSheetFragment bottomSheet = new BottomSheetFragment();
            bundle.putString("FROM", "video_list");
            bundle.putString("name", videoItems.get(position).getName());
            bundle.putInt("click_position", position);
            bottomSheet.setArguments(bundle);
            bottomSheet.show(getSupportFragmentManager(), "bottom_view_video_list");
        } else if (v.getId() == R.id.img_toolbarList_more) {
            onToolbarMore();
        }
    }

    public final void onToolbarMore() {
    }

    /**
     * v must be the row's CheckBox. Checking adds the row and unchecking removes it, with the
     * counter moved in step; for example, checking two rows and unchecking one shows "1  items
     * selected".
     */
    public void onItemCheckChanged(View v, int position) {
        if (((CheckBox) v).isChecked()) {
            selectedItems.add(videoItems.get(position));
            selectedCount++;
        } else {
            selectedItems.remove(videoItems.get(position));
            selectedCount--;
        }
        updateSelectionText(selectedCount);
    }

    /**
     * Swaps the normal toolbar for the action toolbar and rebinds all rows; a failure is logged
     * and shown as a toast.
     */
    public final void enterActionMode() {
        try {
            actionMode = true;
            toolbarLayout.setVisibility(View.GONE);
            actionModeLayout.setVisibility(View.VISIBLE);
            videoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }

    }

    /**
     * This clears the selection and the counter together and restores the normal toolbar. It runs
     * after each delete, hide, cancel and row tap. A selection that waits for the SD-card picker to
     * delete it is kept for handlePickedUri.
     */
    public void resetActionMode() {
        if (!awaitingDeletePermission) {
            selectedItems.clear();
        }
        selectedCount = 0;
        actionMode = false;
        toolbarLayout.setVisibility(View.VISIBLE);
        actionModeLayout.setVisibility(View.GONE);
        videoAdapter.notifyDataSetChanged();
    }

    public void updateSelectionText(int count) {
        // Zero shows a string resource; any other count is formatted with two spaces, so 3 becomes
        // "3  items selected".
        if (count == 0) {
            selectedCountText.setText(R.string.zero_item);
        } else {
            selectedCountText.setText(MessageFormat.format("{0}  items selected", Integer.valueOf(count)));
        }
    }

    /**
     * Cancel ends action mode and clears the selection; Delete hands the selection to
     * deleteSelected.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetActionMode();
            }
        });
        builder.create().show();
    }

    /**
     * Each selected row's name field, which loadVideos fills with the full path, is passed to
     * deleteVideoFile. The final resetActionMode keeps the selection when a file is now waiting
     * for the SD-card picker.
     */
    public void deleteSelected() {
        if (selectedItems.isEmpty()) {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else {
            for (int j = 0; j < selectedItems.size(); j++) {
                deleteVideoFile(selectedItems.get(j).getName());
            }
        }
        resetActionMode();
    }

    /**
     * Tries a plain File.delete first. On success the path is media-scanned and its rows are
     * dropped from the adapter; on failure the file goes to the SD-card route. Missing files and
     * directories are skipped without a message.
     */
    public final void deleteVideoFile(String filePath) {
        File videoFile = null;
        try {
            videoFile = new File(filePath);
            if (videoFile.exists() && !videoFile.isDirectory()) {
                if (videoFile.delete()) {
                    toastUtils.scanFile(filePath , this);
                    videoAdapter.removeItems(rowsOf(filePath));
                } else {
                    deleteViaSdCard(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A delete which first needs the folder picker shows one hint for the whole selection, and
     * handlePickedUri resumes it for every selected file that is left. When grants exist but the
     * first one is not the stored SD card URI, nothing is deleted and no message is shown.
     */
    public final void deleteViaSdCard(String filePath) {
        // Overwritten by each failing file, so after the loop it holds the last one.
        pendingDeletePath = filePath;
        List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
        if (permission.size() <= 0) {
            if (!awaitingDeletePermission) {
                awaitingDeletePermission = true;
                showSdCardDialog();
            }
        } else if (isSdPermissionFor(permission)) {
            deleteViaDocumentTree(this, permission.get(0).getUri(), pendingDeletePath);
        }
    }

    /**
     * The rows of the file at path, which a delete drops from the list; the other selected files
     * may still wait for the SD-card picker or have failed.
     */
    public final ArrayList<VideoItem> rowsOf(String path) {
        ArrayList<VideoItem> rows = new ArrayList<>();
        for (VideoItem item : videoItems) {
            if (item.getPath().equals(path)) {
                rows.add(item);
            }
        }
        return rows;
    }

    public void deleteViaDocumentTree(Context context, Uri treeUri, String path) {
        DocumentFile videoDoc = DocumentFile.fromTreeUri(context, treeUri);
        // Walk down from the SD card root, skipping the "/storage/<volume>" part of the path.
        String[] parts = new File(path).getPath().split("\\/");
        // Example: "/storage/ABCD-1234/Movies/a.mp4" splits into "", "storage", "ABCD-1234",
        // "Movies", "a.mp4"; the walk starts at index 3, finds "Movies" under the tree root, then
        // "a.mp4". Any missing segment makes the document null, and nothing is deleted.
        for (int i = 3; i < parts.length; i++) {
            if (videoDoc != null) {
                videoDoc = videoDoc.findFile(parts[i]);
            }
        }
        if (videoDoc != null && videoDoc.delete()) {
            toastUtils.scanFile(path, this);
            videoAdapter.removeItems(rowsOf(path));
            ToastUtils.showSnackbar(this, recyclerView, selectedItems.size() + " video is Deleted");
        }
    }

    /**
     * No selection shows a snackbar; one item shows name, absolute path, date and size; two or
     * more show the count and the summed size. For example, files of 1,000,000 and 500,000 bytes
     * give "2" and 1,500,000 bytes formatted by Formatter.formatFileSize.
     */
    public final void showProperties() {
        try {
            if (selectedItems == null || selectedItems.isEmpty()) {
                ToastUtils.showSnackbar(this, recyclerView, "No Video Selected");
            } else if (selectedItems.size() < 2) {
                showPropertiesDialog(new String[]{
                        new File(selectedItems.get(0).getName()).getName(),
                        absolutePath(selectedItems.get(0).getPath()),
                        formatDate(selectedItems.get(0).getPath()),
                        formatSize(selectedItems.get(0).getPath())
                });
            } else {
                long totalSize = 0;
                for (int j = 0; j < selectedItems.size(); j++) {
                    // File.length returns 0 for a missing file, so such a file adds nothing to the
                    // total.
                    totalSize += new File(selectedItems.get(j).getPath()).length();
                }
                showMultiPropertiesDialog(new String[]{String.valueOf(selectedItems.size()), String.valueOf(Formatter.formatFileSize(this, totalSize))});
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }

    }

    public final String pathAt(int idx) {
        return videoItems.get(idx).getPath();
    }

    public final String absolutePath(String path) {
        return new File(path).getAbsolutePath();
    }

    /**
     * File.lastModified returns 0 for a missing file, which shows as the epoch date. The date uses
     * the default locale's medium style.
     */
    public final String formatDate(String path) {
        Date date = new Date(new File(path).lastModified());
        return DateFormat.getDateInstance().format(date);
    }

    public final String formatSize(String path) {
        return String.valueOf(Formatter.formatFileSize(this, new File(path).length()));
    }

    public final void showPropertiesDialog(String[] record) {
        try {
            fillPropertiesSingle(record);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A view can have only one parent, and attaching the reused view to a new dialog while
            // it is still inside the old one would throw IllegalStateException.
            if (dialogView.getParent() != null) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    propertiesDialog.dismiss();
                }
            });
            // Kept in a field so the OK handler can dismiss the same dialog.
            propertiesDialog = builder.create();
            propertiesDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }


    }

    /**
     * Same reuse rule as showPropertiesDialog, but without a try block, so exceptions reach the
     * caller.
     */
    public final void showMultiPropertiesDialog(String[] record) {
        fillPropertiesMulti(record);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                multiPropertiesDialog.dismiss();
            }
        });
        multiPropertiesDialog = builder.create();
        multiPropertiesDialog.show();
    }

    /**
     * record holds the file name (used as both title and name), the absolute path, the date and
     * the size, in that order, as built by showProperties and buildSingleProps.
     */
    public final void fillPropertiesSingle(String[] record) {
        singleProps.setVisibility(View.VISIBLE);
        multipleProps.setVisibility(View.GONE);
        fileTypeText.setText(R.string.file_type_prop);
        propTitleText.setText(record[0]);
        valueNameText.setText(record[0]);
        valueLocationText.setText(record[1]);
        valueDateText.setText(record[2]);
        valueSizeText.setText(record[3]);
    }

    /**
     * record holds the item count and the formatted total size.
     */
    public final void fillPropertiesMulti(String[] record) {
        singleProps.setVisibility(View.GONE);
        multipleProps.setVisibility(View.VISIBLE);
        multiTitleText.setText(R.string.prop_multi_dialog);
        multiCountText.setText(record[0]);
        multiSizeText.setText(record[1]);
    }

    public final void shareSelected() {
        try {
            // With nothing selected this yields an empty list, and a share intent with no streams
            // is still sent.
            ArrayList<String> selectedVideos = collectDeletePaths();
            if (selectedVideos != null) {
                shareVideos(selectedVideos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Returns the same deletePaths object on every call after clearing it, so a caller that keeps
     * an older result sees it change.
     */
    public final ArrayList<String> collectDeletePaths() {
        deletePaths.clear();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (int j = 0; j < selectedItems.size(); j++) {
                deletePaths.add(selectedItems.get(j).getPath());
            }
        }
        return deletePaths;
    }

    public final void shareVideos(ArrayList<String> videos) {
        Intent intent = new Intent();
        File videoFile = null;
        // The read grant lets the receiving app read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setType("video/*");
        ArrayList<Uri> uriVideos = new ArrayList<>();
        Iterator<String> it = videos.iterator();
        while (it.hasNext()) {
            videoFile = new File(it.next());
            // The authority must match a FileProvider declared in the manifest; getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, and both
            // share callers catch that and show a toast.
            uriVideos.add(FileProvider.getUriForFile(this, "com.tallavan.latestvideoplayer.provider", videoFile));
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriVideos);
        // Started without a chooser, so a missing receiver throws ActivityNotFoundException, which
        // the callers' catch blocks also handle.
        startActivity(intent);
    }

    public String extractSdVolume(String path) {
        try {
            // Takes segment 2 of the canonical parent path. "/storage/ABCD-1234/Movies/a.mp4" has
            // parent "/storage/ABCD-1234/Movies", so the result is "ABCD-1234", while an internal
            // path gives "emulated". On IOException the previous volumeName is returned.
            volumeName = (new File(path).getCanonicalFile().getParent().split(Pattern.quote("/")))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return volumeName;
    }

    /**
     * For a first volume entry such as "/storage/ABCD-1234" this keeps "ABCD-1234", which
     * hideItems and renameAny compare against. It stays null when ToastUtils.isSdCardAvailable returns
     * false.
     */
    public void initSdCardVolume() {
        if (ToastUtils.isSdCardAvailable(this)) {
            sdCardVolume = AppMainActivity.getStorageVolumes(this)[0].split(Pattern.quote("/"))[2];
        }
    }

    public void showPopUp(View v) {
        // The menu follows the anchor: menu_list for the toolbar button and menu_action for the
        // action-mode button; any other anchor gets an empty menu.
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        if (v.getId() == R.id.img_toolbarList_more) {
            inflater.inflate(R.menu.menu_list, popup.getMenu());
        } else if (v.getId() == R.id.img_tbVideoList_actionMore) {
            inflater.inflate(R.menu.menu_action, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Rebuilds matchedEntries from a new scan into allEntries: entries whose folder name matches
     * folderTitle, ignoring case, are kept, and then any whose file no longer exists are dropped.
     * A null folderTitle throws inside the try, leaving matchedEntries empty.
     */
    public void reloadVideoList() {
        allEntries.clear();
        matchedEntries.clear();
        new VideoLoader().loadVideos(this, allEntries);
        String debug = ":::   " + allEntries.size();
        if (!(allEntries == null || allEntries.isEmpty())) {
            try {
                if (!folderTitle.isEmpty()) {
                    for (int j = 0; j < allEntries.size(); j++) {
                        if (folderTitle.equalsIgnoreCase(allEntries.get(j).getFolderName())) {
                            matchedEntries.add(allEntries.get(j));
                        }
                    }
                    for (int i = 0; i < matchedEntries.size(); i++) {
                        if (!new File(matchedEntries.get(i).getPath()).exists()) {
                            // Stepping i back after a removal keeps the next entry from being
                            // skipped: with [a missing, b], removing index 0 moves b to index 0,
                            // and i returns to 0.
                            matchedEntries.remove(i);
                            i--;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs one second later on the looper of the calling thread, the UI thread here; it removes
     * the given rows from the adapter and hides the progress bar.
     */
    public void refreshAfterHide(final ArrayList<VideoItem> removedItems) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoAdapter.removeItems(removedItems);
                loadingBar.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    /**
     * Called only after a successful rename. After one second it rescans the folder, rebuilds the
     * rows and the adapter, and then reports the rename.
     */
    public void scheduleReload() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadVideoList();
                loadVideos();
                setupRecycler();
                videoAdapter.notifyDataSetChanged();
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showSnackbar(VideoList.this, recyclerView, "Video is Renamed");
            }
        }, 1000L);
    }

    /**
     * idx is used only when hideSingleRequested is set. OK runs the hide and then resetActionMode,
     * which clears selectedItems; that is why the SD-card hide path first copies the items into
     * pendingItems.
     */
    public void confirmHide(final int idx) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.lock_conform);
            dialog.setMessage(R.string.lock_conform_desc);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choice) {
                    onHideConfirmed(idx);
                    resetActionMode();
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the flag means the next hide acts on the selection again.
                    hideSingleRequested = false;
                    confirmDialog.dismiss();
                    resetActionMode();
                }
            });
            confirmDialog = dialog.create();
            confirmDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Held so the Cancel handler can dismiss the dialog it belongs to.
     */
    public AlertDialog confirmDialog;

    /**
     * For a single hide, selectedItems is emptied and refilled with the tapped row, so a
     * bottom-sheet hide of position 4 hides only videoItems[4] and drops any earlier selection.
     * Otherwise a non-empty selection is hidden as it is.
     */
    public void onHideConfirmed(int idx) {
        try {
            if (hideSingleRequested) {
                hideSingleRequested = false;
                ArrayList<VideoItem> single = selectedItems;
                if (single == null) {
                    return;
                }
                single.clear();
                selectedItems.add(videoItems.get(idx));
                hideItems(selectedItems);
                return;
            }
            ArrayList<VideoItem> multi = selectedItems;
            if (multi != null && !multi.isEmpty()) {
                hideItems(selectedItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The volume of the first item alone decides the route: when it equals sdCardVolume the whole
     * list goes through the document tree; otherwise each file is renamed in place with a leading
     * dot. A null sdCardVolume never matches, so every file takes the in-place route.
     */
    public final void hideItems(ArrayList<VideoItem> toHide) {
        File videoFile = null;
        pendingItems.clear();
        if (toHide == null || toHide.isEmpty()) {
            return;
        }
        // The path passed is the parent folder, and extractSdVolume takes its parent in turn, but
        // segment 2 is still the volume: "/storage/ABCD-1234/Movies" gives "ABCD-1234".
        if (extractSdVolume(String.valueOf(new File(toHide.get(0).getPath()).getParentFile())).equalsIgnoreCase(sdCardVolume)) {
            hideWithSdPermission(toHide);
            return;
        }
        for (int i = 0; i < toHide.size(); i++) {
            videoFile = new File(toHide.get(i).getPath());
            if (renameHidden(videoFile)) {
                pendingItems.add(toHide.get(i));
                toastUtils.scanFile(toHide.get(i).getPath(), this);
                VideoItem lockedItem = new VideoItem();
                lockedItem.setSize(Long.parseLong(toHide.get(i).getSizeText()));
                lockedItem.setPath(renamedPath);
                lockedItem.setName(new File(renamedPath).getName());
                // The stored hidden list is read, extended and written back for each file, so
                // every success is saved immediately.
                lockedItems.clear();
                lockedItems = prefs.getPrivateVideos();
                lockedItems.add(lockedItem);
                prefs.setPrivateVideos(lockedItems);
                loadingBar.setVisibility(View.VISIBLE);
                // Each success schedules a delayed refresh with the same pendingItems list, so
                // each run removes whatever that list holds by then.
                refreshAfterHide(pendingItems);
                ToastUtils.showSnackbar(this, recyclerView, "Videos is Locked, watch in at private folder");
            }
        }
    }



    /**
     * Adds a leading dot in the same folder: "/sdcard/Movies/a.mp4" becomes
     * "/sdcard/Movies/.a.mp4". renamedPath is updated only when the source exists.
     */
    public boolean renameHidden(File src) {
        File dest = null;
        if (src.exists()) {
            String parent = src.getParent();
            dest = new File(parent, "." + src.getName());
            renamedPath = dest.getPath();
        }
        return src.renameTo(dest);
    }

    /**
     * Each target starts its walk from a fresh tree root and descends from path segment 3, as in
     * deleteViaDocumentTree; a target whose document is not found is skipped.
     */
    public final void hideViaDocument(ArrayList<VideoItem> targets, Uri treeUri) {
        for (int i = 0; i < targets.size(); i++) {
            DocumentFile videoDoc = DocumentFile.fromTreeUri(this, treeUri);
            File videoFile = new File(targets.get(i).getPath());
            long size = targets.get(i).getSize();
            String[] parts = videoFile.getPath().split("\\/");
            for (int j = 3; j < parts.length; j++) {
                if (videoDoc != null) {
                    videoDoc = videoDoc.findFile(parts[j]);
                }
            }
            if (videoDoc != null) {
                pendingItems.addAll(targets);
                moveToPrivate(videoFile, videoDoc, targets.get(i).getPath(), size);
            }
        }
    }

    /**
     * DocumentFile.renameTo takes a display name rather than a path, so only the part after the
     * last slash of the dotted path is passed. On success the hidden item is saved and the list
     * and adapter are rebuilt from a new scan.
     */
    public final void moveToPrivate(File target, DocumentFile videoDoc, String originalPath, long fileSize) {
        String path = target.getParent();
        File renamedFile = null;
        renamedFile = new File(path, "." + target.getName());
        renamedPath = renamedFile.getPath();
        String name = renamedPath.substring(renamedPath.lastIndexOf("/") + 1);
        if (videoDoc.renameTo(name)) {
            toastUtils.scanFile(originalPath, this);
            VideoItem lockedItem = new VideoItem();
            lockedItem.setSize(fileSize);
            lockedItem.setPath(renamedPath);
            lockedItem.setName(new File(renamedPath).getName());
            lockedItems.clear();
            lockedItems = prefs.getPrivateVideos();
            lockedItems.add(lockedItem);
            prefs.setPrivateVideos(lockedItems);
            reloadVideoList();
            loadVideos();
            setupRecycler();
            videoAdapter.notifyDataSetChanged();
            // The snackbar is anchored on the action-mode counter view rather than the list.
            ToastUtils.showSnackbar(this, selectedCountText, "Video is locked");
        }
    }

    public final void hideWithSdPermission(final ArrayList<VideoItem> toHide) {
        List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
        // With no grant at all, the items are copied into pendingItems before the hint opens,
        // because the caller's resetActionMode clears selectedItems, the list passed in here.
        if (permission.size() <= 0) {
            awaitingHidePermission = true;
            pendingItems.addAll(toHide);
            showSdCardDialog();
        } else if (isSdPermissionFor(permission)) {
            hideViaDocument(toHide, permission.get(0).getUri());
        }
    }

    /**
     * The field is prefilled with the base name without its extension; the extension of the old
     * path is added back when the file is renamed.
     */
    public final void showRenameDialog(final int listPosition, final String currentName) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            input.setText(currentName);
            builder.setView(input);
            builder.setTitle("Rename to");
            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onRenameConfirmed(input.getText().toString(), listPosition);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(VideoList.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Takes the last path segment of the row's name field and passes it through
     * SdCardHelper.removeExtension.
     */
    public final String getBaseNameForRename(int idx) {
        return SdCardHelper.removeExtension(new File(videoItems.get(idx).getName()).getName());
    }

    /**
     * Fills the same four slots, in the same order, that showProperties builds for a single
     * selection, but for one row by index.
     */
    public final String[] buildSingleProps(int idx) {
        String[] data = new String[4];
        data[0] = new File(videoItems.get(idx).getName()).getName();
        data[1] = absolutePath(videoItems.get(idx).getPath());
        data[2] = formatDate(videoItems.get(idx).getPath());
        data[3] = formatSize(videoItems.get(idx).getPath());
        return data;
    }

    public void onRenameConfirmed(String value, int position) {
        try {
            String oldPath = videoItems.get(position).getPath();
            String oldName = videoItems.get(position).getName();
            // Empty or whitespace-only input returns without renaming.
            if (value.trim().length() == 0 || value.equalsIgnoreCase(oldName)) {
                return;
            }
            renameAny(oldPath, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void renameAny(String currentPath, String newName) {
        // The path's volume segment chooses the route: the SD card volume goes through the
        // document tree, and every other volume uses File.renameTo.
        if (extractSdVolume(currentPath).equalsIgnoreCase(sdCardVolume)) {
            renameFolderRequest(currentPath, newName);
        } else {
            renameFile(currentPath, newName);
        }
    }

    public final void renameFolderRequest(String oldPath, String newName) {
        pendingRenamePath = oldPath;
        pendingNewName = newName;
        // Without a matching grant the request waits for the picker; handlePickedUri later reads
        // the two pending fields saved above.
        if (!hasSdCardPermission()) {
            awaitingRenamePermission = true;
            showSdCardHint();
            return;
        }
        // The tree URI comes from prefs, the same string isSdPermissionFor just matched.
        Uri grantedUri = Uri.parse(prefs.getSdCardUri());
        renameOnSdCardTree(grantedUri, pendingRenamePath, pendingNewName);
    }

    /**
     * On success the new path is scanned, the progress bar is shown, and the delayed reload
     * refreshes the list.
     */
    public final void renameFile(String oldPath, String newName) {
        if (renameOnDisk(oldPath, newName)) {
            toastUtils.scanFile(renamedFile.getAbsolutePath(), this);
            loadingBar.setVisibility(View.VISIBLE);
            scheduleReload();
        }
    }

    public final boolean renameOnDisk(String oldPath, String newName) {
        // The extension is the text after the last dot of the whole path. For
        // "/storage/emulated/0/Movies/clip.mp4" and the name "holiday", the new file is
        // "holiday.mp4" in the same folder.
        String extension = oldPath.split("\\.")[oldPath.split("\\.").length - 1];
        String newFileName = newName + "." + extension;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            renamedFile = new File(oldFile.getParent(), newFileName);
        }
        return oldFile.renameTo(renamedFile);
    }

    /**
     * Finds the file under the granted tree with the same segment-3 walk used for deleting; if any
     * segment is not found, nothing happens.
     */
    public final void renameOnSdCardTree(Uri treeUri, String oldPath, String newName) {
        DocumentFile sourceDoc = DocumentFile.fromTreeUri(this, treeUri);
        String[] parts = new File(oldPath).getPath().split("\\/");
        for (int j = 3; j < parts.length; j++) {
            if (sourceDoc != null) {
                sourceDoc = sourceDoc.findFile(parts[j]);
            }
        }
        if (sourceDoc != null) {
            renameWithDocument(sourceDoc, oldPath, newName);
        }
    }

    public final void renameWithDocument(DocumentFile sourceDoc, String oldPath, String newName) {
        // buildRenamedFile also stores the result in the renamedFile field, so this.renamedFile
        // below names the same target.
        File renamedFile = buildRenamedFile(sourceDoc, oldPath, newName);
        if (sourceDoc.renameTo(renamedFile.getName())) {
            toastUtils.scanFile(this.renamedFile.getAbsolutePath(), this);
            loadingBar.setVisibility(View.VISIBLE);
            scheduleReload();
        }
    }

    public final File buildRenamedFile(DocumentFile sourceDoc, String oldPath, String newName) {
        // Same extension rule as renameOnDisk; the document argument is not read.
        String extension = oldPath.split("\\.")[oldPath.split("\\.").length - 1];
        String newFileName = newName + "." + extension;
        File oldFile = new File(oldPath);
        String parent = oldFile.getParent();
        renamedFile = new File(parent, newFileName);
        return renamedFile;
    }

    public final boolean hasSdCardPermission() {
        List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
        if (permission.size() > 0) {
            // Only the first persisted grant is checked against the stored URI.
            return isSdPermissionFor(permission);
        }
        return false;
    }

    public final void showSdCardHint() {
        showSdCardDialog();
    }

    public final void showSdCardDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.hint_sdcard_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
        builder.setView(dialogView);
        TextView yes = (TextView) dialogView.findViewById(R.id.tv_sdcard_hint_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger the cancel listener, so the awaiting flag stays set
                // until the picker returns.
                requestSdCardAccess();
                sdCardHintDialog.dismiss();
            }
        });
        TextView no = (TextView) dialogView.findViewById(R.id.tv_sdcard_hint_cancel);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel does trigger the listener below, which clears the pending request.
                sdCardHintDialog.cancel();
                Toast.makeText(VideoList.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // No, Back or a tap outside ends the request that waits for the pick.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSdCardRequest();
            }
        });
        sdCardHintDialog = builder.create();
        sdCardHintDialog.show();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        sdCardHintDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * A hint or picker closed without a pick ends the request that waits for it, and a delete's
     * selection, kept for the pick, goes with it.
     */
    public final void cancelSdCardRequest() {
        if (awaitingDeletePermission) {
            selectedItems.clear();
        }
        awaitingDeletePermission = awaitingHidePermission = awaitingRenamePermission = false;
    }

    public void requestSdCardAccess() {
        // 99 is the request code that onActivityResult matches.
        startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 99);
    }

    public boolean isSdPermissionFor(List<UriPermission> persistedUris) {
        // Only the first persisted grant is compared, and the caller must pass a non-empty list,
        // since get(0) throws on an empty one.
        return persistedUris.get(0).getUri().toString().equals(prefs.getSdCardUri());
    }

    /**
     * Flag 3 is Intent.FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, and
     * persisting it keeps read and write access to the tree across restarts. The stored string is
     * what isSdPermissionFor compares against later.
     */
    public final void persistUriPermission(Intent intentData) {
        Uri treeUri = intentData.getData();
        prefs.setSdCardUri(treeUri.toString());
        getContentResolver().takePersistableUriPermission(treeUri, 3);
    }

    public final void handlePickedUri(Uri uri) {
        if (awaitingDeletePermission) {
            // The flag is cleared before the loop, so the resetActionMode that follows clears the
            // selection this time instead of keeping it.
            awaitingDeletePermission = false;
            for (VideoItem item : selectedItems) {
                deleteViaDocumentTree(this, uri, item.getPath());
            }
            resetActionMode();
            return;
        }
        if (awaitingHidePermission) {
            awaitingHidePermission = false;
            // A copy is passed because hideViaDocument appends to pendingItems while it loops over
            // its targets.
            hideViaDocument(new ArrayList<>(pendingItems), uri);
            return;
        }
        if (awaitingRenamePermission) {
            awaitingRenamePermission = false;
            Uri grantedUri = Uri.parse(prefs.getSdCardUri());
            // Uses the URI that persistUriPermission has just stored, which is the tree that was
            // picked.
            renameOnSdCardTree(grantedUri, pendingRenamePath, pendingNewName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used by requestSdCardAccess. A
        // cancelled picker ends the pending delete, hide or rename; a missing tree leaves its
        // awaiting flag set, so it resumes after the next successful pick.
        if (resultCode == RESULT_OK && requestCode == 99 && data != null) {
            Uri tree = data.getData();
            if (tree != null) {
                if (sdCardHelper.isSdCardUri(tree)) {
                    persistUriPermission(data);
                    handlePickedUri(tree);
                    return;
                }
                // A tree outside the SD card reopens the picker and keeps the awaiting flag set.
                requestSdCardAccess();
                ToastUtils.showSnackbar(this, recyclerView, "please select SDCARD");
            }
        } else if (requestCode == 99 && resultCode != -1) {
            cancelSdCardRequest();
        }
    }

    @Override
    public void onOptionSelected(String action, int position) {
        try {
            // The action strings are compared ignoring case; an unknown action does nothing.
            // position is the click_position sent to the bottom sheet.
            if (action.equalsIgnoreCase("hide")) {
                hideSingleRequested = true;
                confirmHide(position);
            } else if (action.equalsIgnoreCase("properties")) {
                showPropertiesDialog(buildSingleProps(position));
            } else if (action.equalsIgnoreCase("rename_video_list")) {
                showRenameDialog(position, getBaseNameForRename(position));
            } else if (action.equalsIgnoreCase("share_video")) {
                shareSingle(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }
    }

    public final void shareSingle(int position) {
        // Shares one row through the same multiple-share intent used for a selection.
        ArrayList<String> shareList = new ArrayList<>();
        shareList.add(pathAt(position));
        shareVideos(shareList);
    }
}
