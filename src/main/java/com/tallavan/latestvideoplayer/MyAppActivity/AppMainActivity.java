/*
 * Runs the main screen of a video player. It lists the folders that hold videos and lets the user
 * open, search, rename, delete and hide them. Once read access is granted, onCreate or
 * onRequestPermissionsResult binds the views, creates the lists, fills videoItems through
 * VideoLoader and groups it by parent directory in buildFolderList. That grouping feeds the
 * FolderAdapter and the parallel folderNames and folderPaths lists that adapter positions index.
 * Changes to folders on the SD card volume go through a DocumentFile tree URI. Without a persisted
 * grant, a pending flag is set, the hint dialog opens the tree picker, and onActivityResult
 * resumes the action through handlePickedUri. Other folders are changed with java.io.File, then
 * scanned and rebuilt through refreshList and reloadAll.
 */
package com.tallavan.latestvideoplayer.MyAppActivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallavan.latestvideoplayer.Custom_Widget.FloatingService;
import com.tallavan.latestvideoplayer.R;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.AdUnitIds;
import unnamed.BottomSheetFragment;
import unnamed.DeviceUtils;
import unnamed.FolderAdapter;
import unnamed.FolderItem;
import unnamed.FormatUtils;
import unnamed.ItemClickListener;
import unnamed.LockedFolder;
import unnamed.LockedFolderDatabase;
import unnamed.PlayerPreferences;
import unnamed.SdCardHelper;
import unnamed.SearchAdapter;
import unnamed.SettingsFragment;
import unnamed.ToastUtils;
import unnamed.VideoDetail;
import unnamed.VideoEntry;
import unnamed.VideoLoader;

public class AppMainActivity extends AppCompatActivity implements ItemClickListener, BottomSheetFragment.Listener, PopupMenu.OnMenuItemClickListener {
    /**
     * Replaced by queryVideos with one VideoDetail per MediaStore row, newest first.
     */
    public List<VideoDetail> videoList = new ArrayList<>();
    public EditText searchInput;
    public RelativeLayout actionModeLayout;
    public ImageView privateFolderButton;
    public ImageView hideMultipleButton;
    public TextView selectedCountText;
    public RelativeLayout toolbarLayout;
    public ImageView actionMoreButton;
    public ImageView actionCloseButton;
    public ImageView actionDeleteButton;
    public RelativeLayout playerLayout;
    public TextView titleText;
    public TextView durationText;
    public ImageView thumbnailView;
    /**
     * folderNames and folderPaths are refilled together by reloadVideoFolders in buildFolderList
     * order. Index i in either list therefore refers to the same folder as adapter position i.
     */
    public ArrayList<String> folderNames;
    public ArrayList<String> folderPaths;
    /**
     * Despite the name, onItemCheckChanged stores folder paths here. hideSelected rewrites them to
     * last path segments, and resetActionMode empties the list.
     */
    public ArrayList<String> selectedNames;
    /**
     * Holds one count string per entry of folderNames, built by countFolderDuplicate.
     * enterActionMode treats an empty list as "no folders".
     */
    public ArrayList<String> folderCounters;
    /**
     * Every video VideoLoader found. It is the single source for folders, search results, hiding,
     * locked-folder sync and the last-played bar.
     */
    public ArrayList<VideoEntry> videoItems;
    /**
     * Videos of the single folder being hidden from the bottom sheet. hideFolderAt rebuilds it on
     * each call.
     */
    public ArrayList<VideoEntry> selectedVideos;
    /**
     * Videos of all folders chosen in selection mode. hideSelected collects them before sorting
     * them by volume.
     */
    public ArrayList<VideoEntry> checkedVideos;
    public boolean permissionGranted;
    /**
     * True while the selection toolbar is shown. It is set by enterActionMode and cleared by
     * resetActionMode.
     */
    public boolean actionMode = false;
    public String newName;
    /**
     * Kept in step with checkbox toggles and shown through updateSelectionText. resetActionMode
     * sets it back to 0.
     */
    public int selectedCount;
    /**
     * scanFile is called on it after every rename, delete or hide so the media index sees the
     * change.
     */
    public ToastUtils mediaScanner;
    /**
     * Counts permission results that arrive under a request code other than permissionRequestCode.
     * Only the first of them shows the snackbar.
     */
    public int permissionDenyCount = 0;
    /**
     * pendingDelete, pendingHide and pendingRenameOnSdCard record which SD card operation waits
     * for the tree picker. Each request sets its own flag and clears the other two.
     */
    public boolean pendingDelete;
    public String pendingPath;
    /**
     * SD card paths queued during one delete. onDeleteConfirmed clears the list at the start, and
     * handlePickedUri deletes each path once a tree is picked.
     */
    public ArrayList<String> pendingPaths = new ArrayList<>();
    /**
     * Kept in a field so the hint's own click handlers can dismiss it.
     */
    public AlertDialog sdCardDialog;
    public boolean pendingRenameOnSdCard;
    /**
     * renamePath and newName hold the rename that handlePickedUri repeats once SD card access is
     * granted.
     */
    public String renamePath;
    /**
     * Volume name of the first removable storage, taken as the third slash-separated segment of
     * its root. It stays null with no card, and equalsIgnoreCase(null) is false, so every path
     * then takes the internal-storage branch.
     */
    public String sdCardVolume;
    /**
     * getVolumeName returns this field. When resolving a path throws IOException, the caller gets
     * the value left by the previous call.
     */
    public String lastVolumeName;
    /**
     * Set by hideFolderAt to the parent directory of the last matching video. hideVideos uses it
     * to choose the storage route.
     */
    public String parentPath;
    /**
     * Dot-prefixed path produced by hideFile or hideFileViaDocument. It is read straight after the
     * rename to fill the LockedFolder record.
     */
    public String hiddenPath;
    public SdCardHelper sdCardHelper;
    public LockedFolderDatabase lockedFolderStore;
    public boolean pendingHide;
    /**
     * hideVideos and hideSelected fill this list with videos on the SD card volume.
     * handlePickedUri hides it later if access had to be requested first.
     */
    public ArrayList<VideoEntry> primaryStorageItems;
    /**
     * hideSelected fills this list with the selected videos that are not on the SD card volume.
     */
    public ArrayList<VideoEntry> externalStorageItems;
    /**
     * Replaced by prefs.getLockedFolders before each new hidden-file record is appended and saved
     * back.
     */
    public ArrayList<LockedFolder> lockedFolders;
    public ArrayList<VideoEntry> searchResults;
    public SearchAdapter searchAdapter;
    public boolean searchMode;
    /**
     * False until the first onResume. It lets onResume skip the refresh on the first call, and
     * exitSearchMode refresh the player bar only after that.
     */
    public boolean resumed;
    public RelativeLayout searchLayout;
    public ImageView searchBackButton;
    public ImageView searchCloseButton;
    /**
     * Target of the last rename. renameFile and resolveRenamedFile set it, and it is read
     * afterwards to scan the new path.
     */
    public File renamedFile;
    public RecyclerView searchRecycler;
    public FragmentManager fragmentManager;
    public ImageView openSearchButton;
    public RecyclerView mainRecycler;
    /**
     * Whether the last-played bar should be shown. exitSearchMode reads it to restore the bar.
     */
    public boolean hasCurrentVideo;
    public RelativeLayout containerLayout;
    public ImageView toolbarMenuButton;
    public SwipeRefreshLayout refreshLayout;
    public int permissionRequestCode = 100;
    public FolderAdapter videoAdapter;
    public PlayerPreferences prefs;
    /**
     * Shared by the main and search recyclers. setupRecycler and searchVideos each replace it with
     * a fresh instance, since a layout manager cannot serve two RecyclerViews.
     */
    public RecyclerView.LayoutManager layoutManager;
    public ProgressBar loadingBar;
    public DividerItemDecoration itemDecoration;
    /**
     * Holds the single-folder and multi-folder hide confirmations so their Cancel handlers can
     * dismiss them.
     */
    public AlertDialog dialog;

    /**
     * Static accessor that the anonymous ad listener in openSettings uses to reach
     * fragmentManager.
     */
    public static FragmentManager fragmentManagerOf(AppMainActivity appMainActivity) {
        return appMainActivity.fragmentManager;
    }

    public static void showErrorFor(AppMainActivity appMainActivity) {
        appMainActivity.showError();
    }

    /**
     * Scans the app-specific external directory on each volume and cuts its path at "/Android" to
     * get the volume root. For example, "/storage/ABCD-1234/Android/data/x/files" becomes
     * "/storage/ABCD-1234". A root is kept when the platform reports it removable on API 21 and
     * up, or when the SECONDARY_STORAGE variable contains it as a substring.
     */
    public static String[] getStorageVolumes(Context context) {
        String str = System.getenv("SECONDARY_STORAGE");
        ArrayList arrayList = new ArrayList();
        for (File file : context.getExternalFilesDirs(null)) {
            String path = file.getPath().split("/Android")[0];
            if ((Build.VERSION.SDK_INT >= 21 && Environment.isExternalStorageRemovable(file)) || (str != null && str.contains(path))) {
                arrayList.add(path);
            }
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    public final boolean hasReadPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares only the first persisted grant with the URI saved in prefs. An empty list throws on
     * get(0), so every caller checks the size first.
     */
    public boolean isPersistedUriMatch(List<UriPermission> list) {
        return list.get(0).getUri().toString().equals(this.prefs.getSdCardUri());
    }

    /**
     * The position is captured for hideFolderAt, and the dialog is stored in a field so the Cancel
     * handler can dismiss it. Any failure while building the dialog is only printed.
     */
    public final void showHideConfirm(final int i) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    AppMainActivity.this.hideFolderAt(i);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    AppMainActivity.this.dialog.dismiss();
                }
            });
            this.dialog = builder.create();
            this.dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * In the OK handler, hideSelected must run before resetActionMode, because resetActionMode
     * clears selectedNames, which hideSelected reads. Both buttons leave selection mode.
     */
    public void showMultipleHideConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lock_conform);
        builder.setMessage(R.string.lock_conform_desc);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppMainActivity.this.hideSelected();
                AppMainActivity.this.resetActionMode();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppMainActivity.this.dialog.dismiss();
                AppMainActivity.this.resetActionMode();
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Rebuilds the folder list and reads position i, so it relies on the same order as the
     * adapter. The multi-item section of the layout is hidden. The date is the folder's
     * File.lastModified, and the size is the sum buildFolderList collected.
     */
    public final void showProperties(int i) {
        FolderItem folder = buildFolderList().get(i);
        View view = getLayoutInflater().inflate(R.layout.dialog_properties, null);
        view.findViewById(R.id.ll_proDiaMul_layout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_propDialog_title)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_file_type)).setText(getString(R.string.videos_count, folder.getCount()));
        ((TextView) view.findViewById(R.id.tv_propDialog_valueName)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueLocation)).setText(folder.getPath());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueDate)).setText(FormatUtils.formatDate(new File(folder.getPath()).lastModified()));
        ((TextView) view.findViewById(R.id.tv_propDialog_valueSize)).setText(FormatUtils.formatSize(folder.getSize(), false));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * The EditText starts with the current folder name. Only the Rename button forwards the typed
     * text and position to onRenameConfirmed; Cancel just shows a toast.
     */
    public final void showRenameDialog(final int i, String name) {
        try {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            final EditText editText = new EditText(this);
            editText.setText(name);
            builder2.setView(editText);
            builder2.setTitle("Rename to");
            builder2.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    AppMainActivity.this.onRenameConfirmed(editText.getText().toString(), i);
                }
            });
            builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    Toast.makeText(AppMainActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            builder2.create().show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh is disabled so a swipe cannot rebuild the folder list under the search
     * results. searchMode also stops onResume from refreshing the player bar.
     */
    public void enterSearchMode() {
        try {
            this.searchMode = true;
            this.refreshLayout.setEnabled(false);
            this.searchInput.requestFocus();
            this.toolbarLayout.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
            this.playerLayout.setVisibility(View.GONE);
            ToastUtils.showKeyboard(this, this.searchInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each route adds SettingsFragment over rl_container_main with a back-stack entry. When the
     * settings ad flag is on and an ad is loaded, the fragment is added in the ad's completion
     * callback and the method returns at once. A failure on either direct route falls through to
     * the shared printStackTrace and showError at the end.
     */
    public final void openSettings() {
        Exception e;
        if (AdUnitIds.showSettingsAd) {
            if (DeviceUtils.isAdLoaded(this)) {
                DeviceUtils.getInstance().showAd(this, new DeviceUtils.AdListener() {
                    @Override
                    public void onAdDone() {
                        try {
                            SettingsFragment settingsFragment = new SettingsFragment();
                            FragmentTransaction fragmentTransaction = AppMainActivity.fragmentManagerOf(AppMainActivity.this).beginTransaction();
                            fragmentTransaction.add(R.id.rl_container_main, settingsFragment);
                            // The back-stack entry makes onBackPressed pop the settings screen
                            // instead of opening the exit page.
                            fragmentTransaction.addToBackStack("");
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppMainActivity.showErrorFor(AppMainActivity.this);
                        }
                    }
                });
                return;
            }
            try {
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.rl_container_main, settingsFragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                return;
            } catch (Exception e2) {
                e = e2;
            }
        } else {
            try {
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.rl_container_main, settingsFragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                return;
            } catch (Exception e3) {
                e = e3;
            }
        }
        e.printStackTrace();
        showError();
    }

    public void openFolder(int i) {
        try {
            Intent intent = new Intent(this, VideoList.class);
            // VideoList receives a "FROM" marker and the folder's display name as "mName".
            intent.putExtra("FROM", "main_page");
            String folderName = this.folderNames.get(i);
            // The folder name comes from a freshly built folder list, so position i must index the
            // same folder in both the adapter and buildFolderList.
            FolderItem folder = buildFolderList().get(i);
            intent.putExtra("mName", folder.getName());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all four lists before reloading so repeated refreshes do not append duplicates. The
     * folder lists are derived from videoItems right after loadVideos returns. The loading bar
     * shown here is hidden again by setupRecycler.
     */
    public void reloadVideoFolders() {
        try {
            this.videoItems.clear();
            this.folderNames.clear();
            this.folderPaths.clear();
            this.folderCounters.clear();
            this.loadingBar.setVisibility(View.VISIBLE);
            new VideoLoader().loadVideos(this, this.videoItems);
            for (FolderItem folder : buildFolderList()) {
                this.folderNames.add(folder.getName());
                this.folderPaths.add(folder.getPath());
            }
            // Adds one count string per folder name, keeping folderCounters aligned with
            // folderNames unless countFolderDuplicate returns early on an exception.
            Iterator<String> iterator = this.folderNames.iterator();
            while (iterator.hasNext()) {
                countFolderDuplicate(iterator.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches titles by case-insensitive substring. A query "TRIP" matches the title "Summer
     * trip", and an empty query matches every video, because contains("") is true. A new result
     * list and adapter are built on every call, the main list and player bar are hidden, and this
     * activity receives clicks on results.
     */
    public void searchVideos(String query) {
        this.searchResults = new ArrayList<>();
        try {
            Iterator<VideoEntry> iterator = this.videoItems.iterator();
            while (iterator.hasNext()) {
                VideoEntry video = iterator.next();
                if (video.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    this.searchResults.add(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.layoutManager = new LinearLayoutManager(this);
        this.searchAdapter = new SearchAdapter(this.searchResults, this);
        this.searchRecycler.setVisibility(View.VISIBLE);
        this.playerLayout.setVisibility(View.GONE);
        this.mainRecycler.setVisibility(View.GONE);
        this.searchRecycler.setAdapter(this.searchAdapter);
        this.searchRecycler.setLayoutManager(this.layoutManager);
        this.searchAdapter.setListener(this);
    }

    /**
     * Uses adapter position i to look up the folder path. Unchecking removes the first equal path
     * and decrements the counter, so the count follows the number of checkbox toggles.
     */
    public void onItemCheckChanged(View view, int i) {
        try {
            if (((CheckBox) view).isChecked()) {
                this.selectedNames.add(this.folderPaths.get(i));
                updateSelectionText(++this.selectedCount);
            } else {
                this.selectedNames.remove(this.folderPaths.get(i));
                updateSelectionText(--this.selectedCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void promptSdCardAccess() {
        showSdCardHint();
    }

    /**
     * Posted to the refresh layout's queue, so the reload runs on the main thread after the
     * current callback finishes. The spinner is switched on and off around one synchronous
     * reloadAll.
     */
    public void refreshList() {
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                AppMainActivity.this.refreshLayout.setRefreshing(true);
                AppMainActivity.this.reloadAll();
                AppMainActivity.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void bindContainerLayout() {
        this.containerLayout = (RelativeLayout) findViewById(R.id.rl_container_main);
    }

    /**
     * The swipe spinner is stopped first, and reloadAll then runs synchronously on the main
     * thread.
     */
    public final void setupRefreshListener() {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppMainActivity.this.refreshLayout.setRefreshing(false);
                AppMainActivity.this.reloadAll();
            }
        });
    }

    /**
     * The size check runs first so isPersistedUriMatch never calls get(0) on an empty list.
     */
    public final boolean hasSdCardPermission() {
        List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
        return persistedUriPermissions.size() > 0 && isPersistedUriMatch(persistedUriPermissions);
    }

    /**
     * The rename takes the document route only when the path's volume equals sdCardVolume. With no
     * card detected, the comparison with null is false and the plain File route is used.
     */
    public final void renameFolder(String path, String newName) {
        try {
            if (getVolumeName(path).equalsIgnoreCase(this.sdCardVolume)) {
                renameOnSdCard(path, newName);
            } else {
                renameOnInternal(path, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the data, builds a new adapter over it, then updates the player bar. The closing
     * notify goes to the adapter setupRecycler just created, and only when at least one folder
     * exists.
     */
    public void reloadAll() {
        this.mainRecycler.removeItemDecoration(this.itemDecoration);
        reloadVideoFolders();
        setupRecycler();
        updateCurrentVideo();
        try {
            if (this.folderNames != null && !this.folderNames.isEmpty()) {
                this.videoAdapter.notifyDataSetChanged();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the screen from selection mode to the normal toolbar. The adapter is notified so
     * every row is rebound after the selection is cleared.
     */
    public void resetActionMode() {
        this.selectedCount = 0;
        this.actionMode = false;
        this.selectedCountText.setText(R.string.zero_item);
        this.toolbarLayout.setVisibility(View.VISIBLE);
        this.actionModeLayout.setVisibility(View.GONE);
        this.selectedNames.clear();
        this.videoAdapter.notifyDataSetChanged();
    }

    /**
     * resolveRenamedFile computes the sibling target and stores it in renamedFile. Only its name
     * is passed to DocumentFile.renameTo. On success, the new path is scanned and a delayed
     * refresh is scheduled; on failure, nothing is shown.
     */
    public final void renameWithDocument(DocumentFile documentFile, String path, String newName) {
        try {
            if (documentFile.renameTo(resolveRenamedFile(documentFile, path, newName).getName())) {
                this.mediaScanner.scanFile(this.renamedFile.getAbsolutePath(), this);
                this.loadingBar.setVisibility(View.VISIBLE);
                refreshAfterRename();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes enterSearchMode and clears the query and results. The player bar comes back only when
     * hasCurrentVideo is set, and it is refreshed only after the first onResume has passed.
     */
    public void exitSearchMode() {
        this.searchMode = false;
        this.refreshLayout.setEnabled(true);
        this.searchInput.setText("");
        this.searchResults.clear();
        this.mainRecycler.setVisibility(View.VISIBLE);
        this.toolbarLayout.setVisibility(View.VISIBLE);
        this.searchLayout.setVisibility(View.GONE);
        this.searchRecycler.setVisibility(View.GONE);
        ToastUtils.hideKeyboard(this);
        if (this.hasCurrentVideo) {
            this.playerLayout.setVisibility(View.VISIBLE);
        }
        if (this.resumed) {
            updateCurrentVideo();
        }
    }

    /**
     * Path and name are saved before the permission check so handlePickedUri can repeat the rename
     * after the picker. Clearing the other flags makes this rename the only resumed operation.
     */
    public final void renameOnSdCard(String path, String newName) {
        try {
            this.renamePath = path;
            this.newName = newName;
            if (hasSdCardPermission()) {
                renameViaDocumentTree(Uri.parse(this.prefs.getSdCardUri()), path, newName);
            } else {
                this.pendingDelete = this.pendingHide = false;
                this.pendingRenameOnSdCard = true;
                promptSdCardAccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes stored locked folders whose path is no longer among the loaded videos.
    public final void syncLockedFolders() {
        // Each stored record's path is checked against the paths of the currently loaded videos.
        ArrayList<LockedFolder> storedFolders = this.lockedFolderStore.getAllFolders();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Iterator<VideoEntry> it = this.videoItems.iterator();
        while (it.hasNext()) {
            arrayList2.add(it.next().getPath());
        }
        Iterator<LockedFolder> it2 = storedFolders.iterator();
        while (it2.hasNext()) {
            arrayList.add(it2.next().getPath());
        }
        // One LockedFolder object is reused for every delete, with only its id set.
        // findLockedFolderId returns 0 when no record has the path.
        LockedFolder lockedFolder = new LockedFolder();
        int i = 0;
        while (i < arrayList.size()) {
            if (!arrayList2.contains(arrayList.get(i))) {
                lockedFolder.setId(findLockedFolderId(storedFolders, (String) arrayList.get(i)));
                this.lockedFolderStore.deleteFolder(lockedFolder);
            }
            i++;
        }
    }

    public final void renameViaDocumentTree(Uri uri, String path, String newName) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
            // Walk the document tree along the path segments below the volume root.
            String[] split = new File(path).getPath().split("\\/");
            // For "/storage/ABCD-1234/Movies/Trip", split gives "", "storage", "ABCD-1234",
            // "Movies" and "Trip". The walk starts at "Movies", so the picked tree is expected to
            // be the card's root. A missing segment makes findFile return null, and the rest of
            // the walk is skipped.
            for (int i = 3; i < split.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(split[i]);
                }
            }
            if (documentFile != null) {
                renameWithDocument(documentFile, path, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a single dot-prefixed directory at the root of primary external storage when it is
     * absent. mkdir does not create missing parents, and its result is not checked.
     */
    public final void createAppFolder() {
        File file = new File(Environment.getExternalStorageDirectory() + "/.MyVideoPlayer");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    public void onRenameConfirmed(String newName, int i) {
        try {
            String file = this.folderPaths.get(i);
            String name = new File(this.folderPaths.get(i)).getName();
            // Blank names and names equal to the current one, ignoring case, are dropped. For the
            // folder "Movies", typing "  " or "movies" does nothing.
            if (newName.trim().length() != 0 && !newName.equalsIgnoreCase(name)) {
                renameFolder(file, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Directories are descended into. Deletion, the media scan and an adapter refresh happen once
     * per plain file, with the adapter receiving the current selectedNames each time.
     */
    public final void deleteRecursive(File file) throws IOException {
        try {
            if (file.isDirectory()) {
                for (File file2 : file.listFiles()) {
                    deleteRecursive(file2);
                }
            } else if (file.delete()) {
                this.mediaScanner.scanFile(file.getAbsolutePath(), this);
                FolderAdapter folderAdapter = this.videoAdapter;
                folderAdapter.setSelectedPaths(this.selectedNames);
                folderAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the new path, shows the loading bar and schedules the delayed refresh only when
     * File.renameTo reports success. A failed rename leaves the screen unchanged.
     */
    public final void renameOnInternal(String path, String newName) {
        if (renameFile(path, newName)) {
            this.mediaScanner.scanFile(this.renamedFile.getAbsolutePath(), this);
            this.loadingBar.setVisibility(View.VISIBLE);
            refreshAfterRename();
        }
    }

    public void deleteViaDocumentTree(Context context, Uri uri, String path) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
            // Walks the tree the same way as renameViaDocumentTree. When the walk ends on null,
            // nothing is deleted and the adapter is not touched.
            String[] split = new File(path).getPath().split("\\/");
            for (int i = 3; i < split.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(split[i]);
                }
            }
            if (documentFile != null) {
                if (documentFile.delete()) {
                    Toast.makeText(this, this.selectedNames.size() + " Video Is Deleted", Toast.LENGTH_SHORT).show();
                    refreshList();
                }
                // Runs whenever the document was found, whether or not delete returned true.
                FolderAdapter folderAdapter = this.videoAdapter;
                folderAdapter.setSelectedPaths(this.selectedNames);
                folderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target is a sibling named newName in the same parent directory. It is assigned only when
     * the source exists.
     */
    public final boolean renameFile(String path, String newName) {
        File file = new File(path);
        if (file.exists()) {
            File file2 = new File(file.getParent(), newName);
            this.renamedFile = file2;
        }
        return file.renameTo(this.renamedFile);
    }

    /**
     * In "action" mode, every selected folder path is deleted in order. In "Bottom" mode, only the
     * folder at position i is deleted, and i is ignored in "action" mode. pendingPaths is cleared
     * first so only SD card paths from this confirmation get queued, and selection mode always
     * ends afterwards.
     */
    public void onDeleteConfirmed(String mode, int i) {
        try {
            this.pendingPaths.clear();
            if (mode.equalsIgnoreCase("action")) {
                if (this.selectedNames.isEmpty()) {
                    Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i2 = 0; i2 < this.selectedNames.size(); i2++) {
                        deleteFolder(this.selectedNames.get(i2));
                    }
                }
            } else if (mode.equalsIgnoreCase("Bottom")) {
                deleteFolder(this.folderPaths.get(i));
            }
            resetActionMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestStoragePermissions() {
        // Permissions are requested only when WRITE is not yet granted. Both
        // permissions go in one request under permissionRequestCode.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, this.permissionRequestCode);
        }
    }

    /**
     * SD card paths go to deleteWithSdCardPermission. Other paths are deleted file by file, then
     * refreshList posts a full reload for each folder deleted.
     */
    public final void deleteFolder(String path) {
        try {
            if (getVolumeName(path).equalsIgnoreCase(this.sdCardVolume)) {
                deleteWithSdCardPermission(path);
                return;
            }
            try {
                deleteRecursive(new File(path));
                refreshList();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The URI string is saved to prefs before the read and write permission is persisted.
     */
    public final void persistUriPermission(Intent intent) {
        try {
            Uri data = intent.getData();
            // The saved string is what isPersistedUriMatch and the resumed rename compare against
            // and parse later.
            this.prefs.setSdCardUri(data.toString());
            getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showDeleteDialogAt(int i) {
        showDeleteConfirm("Bottom", i);
    }

    /**
     * Clearing the text with the close button fires the search watcher. While the field has focus,
     * that runs searchVideos with "" and lists every video.
     */
    public void setupClickListeners() {
        try {
            this.openSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.enterSearchMode();
                }
            });
            this.searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.searchInput.setText("");
                }
            });
            this.searchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.exitSearchMode();
                }
            });
            setupSearchWatcher();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one FolderItem per video with count 1 and that video's size. The item is merged into
     * an earlier item when contains and indexOf find one equal to it under FolderItem's equals.
     * Folders keep the order in which their first video appears in videoItems. A size string that
     * is not numeric makes Long.parseLong throw out of this method.
     */
    public ArrayList<FolderItem> buildFolderList() {
        ArrayList<FolderItem> arrayList = new ArrayList<>();
        for (VideoEntry video : this.videoItems) {
            String absolutePath = new File(video.getPath()).getParent();
            String name = new File(absolutePath).getName();
            FolderItem folder = new FolderItem();
            folder.setName(name);
            System.out.print("Same  = " + absolutePath);
            folder.setPath(absolutePath);
            folder.incrementCount();
            folder.addSize(Long.parseLong(video.getSize()));
            if (absolutePath == folder.getPath()) {
                System.out.print("Same  = " + absolutePath);
            }
            if (arrayList.contains(folder)) {
                arrayList.get(arrayList.indexOf(folder)).incrementCount();
                arrayList.get(arrayList.indexOf(folder)).addSize(Long.parseLong(video.getSize()));
            } else {
                arrayList.add(folder);
            }
        }
        return arrayList;
    }

    /**
     * Searches only while the search field holds focus, so text changes made while another view is
     * focused do not start a search.
     */
    public final void setupSearchWatcher() {
        try {
            this.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (AppMainActivity.this.getCurrentFocus() == AppMainActivity.this.searchInput) {
                        AppMainActivity.this.searchVideos(editable.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the bottom sheet's option key, compared case-insensitively, with the row
     * position. Unknown keys are ignored.
     */
    @Override
    public void onOptionSelected(String option, int i) {
        try {
            if (option.equalsIgnoreCase("for_hide")) {
                showHideConfirm(i);
            } else if (option.equalsIgnoreCase("properties_main")) {
                showProperties(i);
            } else if (option.equalsIgnoreCase("rename_main")) {
                showRenameDialog(i, getFolderName(i));
            } else if (option.equalsIgnoreCase("delete_main")) {
                showDeleteDialogAt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<VideoDetail> queryVideos() {
        // Requests the listed MediaStore columns, newest "datetaken" first, and closes the cursor
        // once readVideos has copied every row.
        Cursor query = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "_id", "_data", "title", "date_added", "resolution", "duration", "_size", "mime_type"}, null, null, "datetaken DESC");
        this.videoList = readVideos(query);
        query.close();
        return videoList;
    }

    public void openDocumentTree() {
        try {
            // Request code 99 is the value onActivityResult checks to recognise the picker's
            // answer.
            startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resumes the operation that was waiting for SD card tree access. Each request clears the
    // others' flags, so one that was dropped at the hint or the picker does not run here.
    public final void handlePickedUri(Uri uri) {
        if (this.pendingHide) {
            this.pendingHide = false;
            // primaryStorageItems was filled with the SD card videos by hideVideos or hideSelected
            // before the hint was shown.
            hideItemsViaDocument(this.primaryStorageItems, uri);
        } else if (this.pendingDelete) {
            this.pendingDelete = false;
            for (String path : this.pendingPaths) {
                deleteViaDocumentTree(this, uri, path);
            }
        } else if (this.pendingRenameOnSdCard) {
            this.pendingRenameOnSdCard = false;
            // The URI is read back from prefs, where persistUriPermission stored it just before
            // this call.
            renameViaDocumentTree(Uri.parse(this.prefs.getSdCardUri()), this.renamePath, this.newName);
        }
    }

    /**
     * With no folder counts, the selection toolbar is not opened and a toast is shown instead.
     */
    public final void enterActionMode() {
        try {
            if (this.folderCounters.isEmpty()) {
                ToastUtils.showToast(this, "No Folder Available");
                return;
            }
            this.actionMode = true;
            this.actionModeLayout.setVisibility(View.VISIBLE);
            this.toolbarLayout.setVisibility(View.GONE);
            this.videoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    public final void deleteWithSdCardPermission(String path) {
        try {
            this.pendingPath = path;
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            // With no persisted grant, the path is kept in pendingPaths with the other folders of
            // this delete, and the delete resumes from handlePickedUri after the user picks the tree.
            if (persistedUriPermissions.size() <= 0) {
                this.pendingHide = this.pendingRenameOnSdCard = false;
                this.pendingDelete = true;
                this.pendingPaths.add(path);
                // The hint is shown only for the first queued path. Deleting three SD card folders
                // in one confirmation shows one dialog and queues all three paths.
                if (this.pendingPaths.size() == 1) {
                    showSdCardHint();
                }
            } else if (isPersistedUriMatch(persistedUriPermissions)) {
                deleteViaDocumentTree(this, persistedUriPermissions.get(0).getUri(), this.pendingPath);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * mode and i are forwarded unchanged to onDeleteConfirmed. Cancel ends selection mode without
     * deleting anything.
     */
    public void showDeleteConfirm(final String mode, final int i) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_dialog);
            builder.setMessage(R.string.delete_message);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    AppMainActivity.this.onDeleteConfirmed(mode, i);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    AppMainActivity.this.resetActionMode();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the third segment of the parent path, i.e. the storage volume name.
    public String getVolumeName(String path) {
        // For "/storage/ABCD-1234/Movies/a.mp4", the canonical parent "/storage/ABCD-1234/Movies"
        // splits to "", "storage", "ABCD-1234" and so on, giving "ABCD-1234". A path under
        // "/storage/emulated/0" gives "emulated".
        try {
            this.lastVolumeName = new File(path).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.lastVolumeName;
    }

    public final void showError() {
        ToastUtils.showToast(this, "Some error occur");
    }

    /**
     * Returns the id of the first record whose path equals str exactly, or 0 when none does.
     */
    public int findLockedFolderId(ArrayList<LockedFolder> arrayList, String str) {
        Iterator<LockedFolder> it = arrayList.iterator();
        while (it.hasNext()) {
            LockedFolder lockedFolder = it.next();
            if (lockedFolder.getPath().equals(str)) {
                return lockedFolder.getId();
            }
        }
        return 0;
    }

    /**
     * Binds loadingBar as well as showing it. It must run before reloadVideoFolders and
     * setupRecycler, which set the bar's visibility.
     */
    public final void showLoading() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_main);
        this.loadingBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemLongClick(View view, int i) {
        enterActionMode();
    }

    public final String getFolderName(int i) {
        return this.folderNames.get(i);
    }

    /**
     * The indefinite snackbar stays until the user taps OK, which requests the storage permissions
     * again.
     */
    public final void showPermissionSnackbar() {
        try {
            Snackbar snackbar = Snackbar.make(this.containerLayout, R.string.req_perm, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.requestStoragePermissions();
                }
            });
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first removable volume root, for example "/storage/ABCD-1234", and keeps its third
     * slash-separated segment. With no such volume, the index throws, the exception is printed,
     * and sdCardVolume keeps its previous value.
     */
    public void detectSdCardVolume() {
        try {
            if (ToastUtils.isSdCardAvailable(this)) {
                this.sdCardVolume = getStorageVolumes(this)[0].split(Pattern.quote("/"))[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Yes" opens the tree picker and closes the hint. "Cancel" closes it, leaves selection mode
     * and shows a "Failed" toast. The window background is made transparent so only the custom
     * layout is visible.
     */
    public final void showSdCardHint() {
        View inflate = getLayoutInflater().inflate(R.layout.hint_sdcard_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_sdcard_hint_yes);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainActivity.this.openDocumentTree();
                AppMainActivity.this.sdCardDialog.dismiss();
            }
        });
        ((TextView) inflate.findViewById(R.id.tv_sdcard_hint_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainActivity.this.sdCardDialog.dismiss();
                AppMainActivity.this.resetActionMode();
                Toast.makeText(AppMainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        this.sdCardDialog = builder.create();
        this.sdCardDialog.show();
        this.sdCardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * An empty saved path leaves the bar as it is. A video matches when its path contains the
     * saved path. The title is cut at the first dot, so "clip.part1.mp4" shows "clip". The
     * duration text shows saved position and duration as "position/duration".
     */
    public final void updateCurrentVideo() {
        if (!this.prefs.getLastVideoPath().equalsIgnoreCase("")) {
            this.hasCurrentVideo = true;
            String videoUrl = this.prefs.getLastVideoPath();
            Iterator<VideoEntry> it = this.videoItems.iterator();
            while (it.hasNext()) {
                VideoEntry videoDetail = it.next();
                if (videoDetail.getPath() != null && videoDetail.getPath().contains(videoUrl)) {
                    this.playerLayout.setVisibility(View.VISIBLE);
                    String name = new File(this.prefs.getLastVideoPath()).getName();
                    this.titleText.setText(name.contains(".") ? name.substring(0, name.indexOf(".")) : name);
                    Glide.with(this).load(this.prefs.getLastVideoPath()).into(this.thumbnailView);
                    this.durationText.setText(String.format("%s/%s",
                            this.prefs.getLastVideoPosition(),
                            this.prefs.getLastVideoDuration()));
                    return;
                }
                this.hasCurrentVideo = false;
                this.playerLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void setupPopupMenu() {
        this.toolbarMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainActivity.this.showPopMenu(view);
            }
        });
    }

    /**
     * Zero shows the zero_item string. Otherwise MessageFormat formats the number, so 3 gives "3
     * items selected" with two spaces, and 1000 gets a locale grouping separator.
     */
    public void updateSelectionText(int i) {
        if (i == 0) {
            try {
                this.selectedCountText.setText(R.string.zero_item);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        this.selectedCountText.setText(MessageFormat.format("{0}  items selected", i));
    }

    @Override
    public void onItemClick(View view, final int i) {
        try {
            // The "more" icon opens the options sheet with the position and the folder name at
            // that index.
            if (view.getId() == R.id.img_row_more) {
                BottomSheetFragment optionsSheet = new BottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", i);
                bundle.putString("name_file", this.folderNames.get(i));
                optionsSheet.setArguments(bundle);
                optionsSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            } else if (view.getId() == R.id.cv_roe_main) {
                // Every third folder opening may be preceded by an ad.
                if (i % 3 == 0) {
                    if (!AdUnitIds.showFolderAd) {
                        resetActionMode();
                    } else if (DeviceUtils.isAdLoaded(this)) {
                        DeviceUtils.getInstance().showAd(this, new DeviceUtils.AdListener() {
                            @Override
                            public void onAdDone() {
                                AppMainActivity.this.resetActionMode();
                                AppMainActivity.this.openFolder(i);
                            }
                        });
                        return;
                    } else {
                        resetActionMode();
                    }
                } else {
                    resetActionMode();
                }
                openFolder(i);
            } else if (view.getId() == R.id.cv_row_videoList) {
                // Clicks on search rows index searchResults, not the folder lists, and send the
                // video path to the player.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("FROM", "main_search");
                intent.putExtra("video_url_search", this.searchResults.get(i).getPath());
                startActivity(intent);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The adapter is given two separately built folder lists and this activity as its listener.
     * The loading bar is hidden once the recycler is wired.
     */
    public final void setupRecycler() {
        try {
            this.videoAdapter = new FolderAdapter(buildFolderList(), buildFolderList(), this);
            this.layoutManager = new LinearLayoutManager(this);
            this.mainRecycler.setLayoutManager(this.layoutManager);
            this.mainRecycler.setAdapter(this.videoAdapter);
            this.videoAdapter.setListener(this);
            this.loadingBar.setVisibility(View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Handler() binds to the calling thread's looper, here the main thread. The refresh, hiding
     * the bar and the snackbar run about one second after a successful rename.
     */
    public void refreshAfterRename() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppMainActivity.this.refreshList();
                    AppMainActivity.this.loadingBar.setVisibility(View.GONE);
                    AppMainActivity activity = AppMainActivity.this;
                    ToastUtils.showSnackbar(activity, activity.mainRecycler, "Folder is Renamed");
                }
            }, 1000L);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Computes the sibling of path named newName and stores it in renamedFile, which
     * renameWithDocument later scans.
     */
    public final File resolveRenamedFile(DocumentFile documentFile, String path, String newName) {
        File file = new File(path);
        File file2 = new File(file.getParent(), newName);
        this.renamedFile = file2;
        return file2;
    }

    /**
     * Counts videos whose folder name equals str, ignoring case, and appends that count as a
     * string. Three matches move i through 1, 2 and 3, adding "3". No match adds "". An exception
     * returns without adding anything.
     */
    public final void countFolderDuplicate(String str) {
        int i = 1;
        String str2 = "";
        for (int i2 = 0; i2 < this.videoItems.size(); i2++) {
            try {
                if (str.equalsIgnoreCase(this.videoItems.get(i2).getFolderName())) {
                    str2 = String.valueOf(i);
                    i++;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        this.folderCounters.add(str2);
    }

    /**
     * Copies each cursor row into a VideoDetail. date_added holds seconds, so it is multiplied by
     * 1000 before formatting. A duration that cannot be formatted is skipped and left unset, while
     * a non-numeric id, date or size throws out of the method.
     */
    public List<VideoDetail> readVideos(Cursor cursor) {
        ArrayList videos = new ArrayList();
        while (cursor.moveToNext()) {
            VideoDetail videoDetail = new VideoDetail();
            videoDetail.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
            videoDetail.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            videoDetail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            videoDetail.setDateAdded(FormatUtils.formatDate(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date_added"))) * 1000));
            try {
                videoDetail.setDuration(FormatUtils.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration"))));
            } catch (Exception e) {
            }
            videoDetail.setResolution(cursor.getString(cursor.getColumnIndexOrThrow("resolution")));
            videoDetail.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_size"))));
            videoDetail.setSizeText(FormatUtils.formatSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_size"))), false));
            videoDetail.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
            videoDetail.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
            videos.add(videoDetail);
        }
        return videos;
    }

    public final void setupListeners() {
        try {
            // Any running floating player service is stopped before the full player opens, so the
            // two do not play together.
            playerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isServiceRunning(AppMainActivity.this)) {
                        stopService(new Intent(AppMainActivity.this, FloatingService.class));
                    }
                    Intent intent = new Intent(AppMainActivity.this, VideoPlayActivity.class);
                    startActivity(intent);
                }
            });
            this.actionDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "action" mode deletes every selected folder, and the position 0 passed here
                    // is ignored in that mode.
                    AppMainActivity.this.showDeleteConfirm("action", 0);
                }
            });
            this.actionCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.resetActionMode();
                }
            });
            this.actionMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.showPopMenu(view);
                }
            });
            this.privateFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.startActivity(new Intent(AppMainActivity.this, ListPrivate.class));
                }
            });
            this.hideMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMainActivity.this.showMultipleHideConfirm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh DocumentFile is taken from the tree for each video, because the walk replaces the
     * reference segment by segment. An id that is not an integer stops the loop and leaves the
     * remaining videos unhidden.
     */
    public final void hideItemsViaDocument(ArrayList<VideoEntry> arrayList, Uri uri) {
        for (int i = 0; i < arrayList.size(); i++) {
            try {
                DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
                File file = new File(arrayList.get(i).getPath());
                int videoId = Integer.parseInt(arrayList.get(i).getId());
                String[] segments = file.getPath().split("\\/");
                for (int k = 3; k < segments.length; k++) {
                    if (documentFile != null) {
                        documentFile = documentFile.findFile(segments[k]);
                    }
                }
                if (documentFile != null) {
                    hideFileViaDocument(new File(arrayList.get(i).getPath()), documentFile, arrayList.get(i).getPath(), videoId);
                }
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used by openDocumentTree.
        if (resultCode == RESULT_OK && requestCode == 99 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                if (this.sdCardHelper.isSdCardUri(uri)) {
                    persistUriPermission(data);
                    handlePickedUri(uri);
                } else {
                    ToastUtils.showSnackbar(this, this.mainRecycler, "Please select SDCARD");
                    openDocumentTree();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 23 && requestCode == this.permissionRequestCode) {
            Settings.System.canWrite(this);
        }
    }

    /**
     * With no fragment on the back stack, the exit page starts instead of the activity finishing
     * directly; otherwise the top fragment, such as settings, is popped.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            startActivity(new Intent(this, AppExitPage.class));
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The screen is kept on for the whole time this activity is visible.
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // The container is bound before the permission check because the permission snackbar
            // is anchored to it.
            bindContainerLayout();
            if (hasReadPermission()) {
                // The order matters. showLoading binds the bar, and bindViews and initFields must
                // come before the listeners and the video load that use their views and lists.
                // syncLockedFolders needs videoItems filled, and detectSdCardVolume must run
                // before any volume comparison.
                createAppFolder();
                this.permissionGranted = true;
                showLoading();
                this.lockedFolderStore = new LockedFolderDatabase(this);
                this.resumed = false;
                setupToolbar();
                bindViews();
                initFields();
                setupPopupMenu();
                setupListeners();
                reloadVideoFolders();
                setupRecycler();
                updateCurrentVideo();
                syncLockedFolders();
                setupRefreshListener();
                detectSdCardVolume();
                setupClickListeners();
                queryVideos();
                return;
            }
            // Without read access, setup waits for onRequestPermissionsResult, which repeats it on
            // grant.
            this.permissionGranted = false;
            requestStoragePermissions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Properties and share are consumed with no action, selection mode and settings are
        // handled, and any other item is left unhandled by returning false.
        switch (item.getItemId()) {
            case R.id.action_list_action_properties:
            case R.id.action_list_action_share:
                break;
            case R.id.action_main_:
                enterActionMode();
                break;
            case R.id.action_main_settings:
                try {
                    openSettings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == this.permissionRequestCode) {
                // A rationale snackbar is shown for each permission the system says needs an
                // explanation, so two entries can queue two snackbars.
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showPermissionSnackbar();
                    }
                }
                // grantResults follows the request array: index 0 is WRITE, index 1 is READ. A
                // cancelled request with an empty array throws here and reaches the catch, which
                // shows the error toast.
                if (requestCode == this.permissionRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createAppFolder();
                }
                // A READ grant runs the same setup as onCreate, apart from queryVideos.
                if (requestCode == this.permissionRequestCode && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    createAppFolder();
                    this.permissionGranted = true;
                    showLoading();
                    this.lockedFolderStore = new LockedFolderDatabase(this);
                    this.resumed = false;
                    setupToolbar();
                    bindViews();
                    initFields();
                    setupPopupMenu();
                    setupListeners();
                    reloadVideoFolders();
                    setupRecycler();
                    updateCurrentVideo();
                    syncLockedFolders();
                    setupRefreshListener();
                    detectSdCardVolume();
                    setupClickListeners();
                    this.permissionGranted = true;
                }
                return;
            }
            // Results under any other request code are counted, and only the first of them shows
            // the snackbar.
            if (++this.permissionDenyCount == 1) {
                showPermissionSnackbar();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.some_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The first onResume follows onCreate, which has already filled the bar, so only later
            // resumes refresh it. Refreshes are skipped while searching or without permission.
            if (!this.resumed) {
                this.resumed = true;
            } else if (!this.searchMode && this.permissionGranted) {
                updateCurrentVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without any persisted grant, the hide is marked pending and handlePickedUri later hides
     * primaryStorageItems. Callers therefore put the same videos in that field first. A grant for
     * a different URI does nothing.
     */
    public final void hideItemsOnSdCard(ArrayList<VideoEntry> arrayList) {
        try {
            List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
            if (uriPermissions.size() <= 0) {
                this.pendingDelete = this.pendingRenameOnSdCard = false;
                this.pendingHide = true;
                showSdCardHint();
            } else if (isPersistedUriMatch(uriPermissions)) {
                hideItemsViaDocument(arrayList, uriPermissions.get(0).getUri());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Each video is renamed to a dot-prefixed name. On success, the original path is scanned, a
     * LockedFolder record is appended to the list stored in prefs, and a refresh is posted. A
     * non-numeric id stops the loop at that video.
     */
    public final void hideItemsInternal(ArrayList<VideoEntry> arrayList) {
        int i = 0;
        while (i < arrayList.size()) {
            try {
                int current = i;
                if (hideFile(new File(arrayList.get(i).getPath()))) {
                    this.mediaScanner.scanFile(arrayList.get(i).getPath(), this);
                    LockedFolder lockedFolder = new LockedFolder();
                    lockedFolder.setVideoId(Long.valueOf(arrayList.get(i).getId()));
                    lockedFolder.setPath(this.hiddenPath);
                    lockedFolder.setName(new File(this.hiddenPath).getName());
                    this.lockedFolders.clear();
                    this.lockedFolders = this.prefs.getLockedFolders();
                    this.lockedFolders.add(lockedFolder);
                    this.prefs.setLockedFolders(this.lockedFolders);
                    ToastUtils.showSnackbar(this, this.mainRecycler, "Folder is locked");
                    refreshList();
                }
                i = current + 1;
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
                return;
            }
        }
    }

    // Hides a file by renaming it with a leading dot.
    public boolean hideFile(File file) {
        File file2 = null;
        try {
            if (file.exists()) {
                // For "/x/Movies/a.mp4", the target is "/x/Movies/.a.mp4", and hiddenPath records
                // it for the caller. The method returns the result of File.renameTo.
                file2 = new File(file.getParent(), "." + file.getName());
                this.hiddenPath = file2.getPath();
            }
            try {
                return file.renameTo(file2);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    return file.renameTo(file2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    try {
                        return file.renameTo(file2);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        return file.renameTo(file2);
                    }
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            return file.renameTo(null);
        }
    }

    public final void hideFileViaDocument(File file, DocumentFile documentFile, String str, int i) {
        try {
            // The dot-prefixed path is stored in hiddenPath. Only its last segment, such as
            // ".a.mp4", is passed to DocumentFile.renameTo, which renames within the same
            // directory.
            String absolutePath = new File(file.getParent(), "." + file.getName()).getPath();
            this.hiddenPath = absolutePath;
            String str2 = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
            if (documentFile.renameTo(str2)) {
                this.mediaScanner.scanFile(str, this);
                LockedFolder lockedFolder = new LockedFolder();
                // The record keeps the numeric id passed in, together with the hidden path and
                // name, and is appended to the list stored in prefs.
                lockedFolder.setVideoId(i);
                lockedFolder.setPath(this.hiddenPath);
                lockedFolder.setName(new File(this.hiddenPath).getName());
                this.lockedFolders.clear();
                this.lockedFolders = this.prefs.getLockedFolders();
                this.lockedFolders.add(lockedFolder);
                this.prefs.setLockedFolders(this.lockedFolders);
                ToastUtils.showSnackbar(this, this.mainRecycler, "Folder is locked");
                refreshList();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void showPopMenu(View view) {
        // The toolbar button opens menu_main and any other anchor opens menu_action. Both menus
        // report clicks to onMenuItemClick here.
        PopupMenu menu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), view);
        menu.setOnMenuItemClickListener(this);
        menu.getMenuInflater()
                .inflate(view.getId() == R.id.img_toolbar_main
                        ? R.menu.menu_main
                        : R.menu.menu_action, menu.getMenu());
        menu.show();
    }

    public void hideFolderAt(int i) {
        try {
            this.selectedVideos.clear();
            String folderName = this.folderNames.get(i);
            // Collects every video whose folder name matches, ignoring case, including same-named
            // folders in different places. parentPath ends at the last match's directory, and an
            // empty name leaves the list empty.
            if (this.videoItems != null && !this.videoItems.isEmpty() && !folderName.isEmpty()) {
                int j = 0;
                for (int k = 0; k < this.videoItems.size(); k++) {
                    if (folderName.equalsIgnoreCase(this.videoItems.get(k).getFolderName())) {
                        this.selectedVideos.add(this.videoItems.get(k));
                        this.parentPath = String.valueOf(new File(this.videoItems.get(k).getPath()).getParentFile());
                    }
                }
                while (j < this.selectedVideos.size()) {
                    if (!new File(this.selectedVideos.get(j).getPath()).exists()) {
                        // Videos whose file no longer exists are dropped. Decrementing j before
                        // the increment re-checks the entry that shifted into the removed slot.
                        this.selectedVideos.remove(j);
                        j--;
                    }
                    j++;
                }
            }
            hideVideos(this.selectedVideos);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void hideVideos(ArrayList<VideoEntry> arrayList) {
        try {
            // The route is chosen once from parentPath, so every video in the list goes the same
            // way. The SD card route first copies the list into primaryStorageItems for a possible
            // resume.
            getVolumeName(this.parentPath);
            if (getVolumeName(this.parentPath).equalsIgnoreCase(this.sdCardVolume)) {
                if (!(arrayList == null || this.primaryStorageItems == null)) {
                    this.primaryStorageItems.clear();
                    this.primaryStorageItems.addAll(arrayList);
                }
                hideItemsOnSdCard(arrayList);
                return;
            }
            hideItemsInternal(arrayList);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void hideSelected() {
        try {
            this.checkedVideos.clear();
            int i = 0;
            int counter = 0;
            // This loop replaces each selected folder path with its last path segment. With
            // "/x/Movies" and "/y/Clips", the list ends up holding "Movies" and "Clips", which the
            // next loop compares with getFolderName.
            for (int j = 0; j < this.selectedNames.size(); j++) {
                counter++;
                ArrayList<String> arrayList = this.selectedNames;
                arrayList.add(arrayList.get(j).substring(this.selectedNames.get(j).lastIndexOf("/") + 1));
                this.selectedNames.remove(j);
                if (counter < this.selectedNames.size()) {
                    j--;
                }
            }
            for (int k = 0; k < this.videoItems.size(); k++) {
                if (this.selectedNames.contains(this.videoItems.get(k).getFolderName())) {
                    this.checkedVideos.add(this.videoItems.get(k));
                    String.valueOf(new File(this.videoItems.get(k).getPath()).getParentFile());
                }
            }
            if (!(this.externalStorageItems == null || this.primaryStorageItems == null)) {
                this.primaryStorageItems.clear();
                this.externalStorageItems.clear();
            }
            // Videos on the SD card volume go to primaryStorageItems and the rest to
            // externalStorageItems, so one selection can take both routes.
            while (i < this.checkedVideos.size()) {
                if (getVolumeName(this.checkedVideos.get(i).getPath()).equalsIgnoreCase(this.sdCardVolume)) {
                    this.primaryStorageItems.add(this.checkedVideos.get(i));
                } else {
                    this.externalStorageItems.add(this.checkedVideos.get(i));
                }
                i++;
            }
            if (!(this.primaryStorageItems == null || this.primaryStorageItems.isEmpty())) {
                hideItemsOnSdCard(this.primaryStorageItems);
            }
            if (this.externalStorageItems == null || this.externalStorageItems.isEmpty()) {
                return;
            }
            hideItemsInternal(this.externalStorageItems);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Creates every list, prefs and the fragment manager reference. It must run before anything
     * reads these fields. Calling it again discards earlier contents.
     */
    public final void initFields() {
        this.mediaScanner = new ToastUtils();
        this.videoItems = new ArrayList<>();
        this.folderNames = new ArrayList<>();
        this.folderPaths = new ArrayList<>();
        this.prefs = new PlayerPreferences(this);
        this.selectedNames = new ArrayList<>();
        this.selectedVideos = new ArrayList<>();
        this.searchResults = new ArrayList<>();
        this.checkedVideos = new ArrayList<>();
        this.primaryStorageItems = new ArrayList<>();
        this.externalStorageItems = new ArrayList<>();
        this.lockedFolders = new ArrayList<>();
        this.itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        this.sdCardHelper = new SdCardHelper();
        this.folderCounters = new ArrayList<>();
        this.fragmentManager = getSupportFragmentManager();
    }

    public final void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_main));
    }

    public final void bindViews() {
        this.mainRecycler = (RecyclerView) findViewById(R.id.rv_main);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        this.toolbarMenuButton = (ImageView) findViewById(R.id.img_toolbar_main);
        this.playerLayout = (RelativeLayout) findViewById(R.id.rl_player);
        this.titleText = (TextView) findViewById(R.id.tv_videoTitle_main);
        this.durationText = (TextView) findViewById(R.id.tv_duration_main);
        this.thumbnailView = (ImageView) findViewById(R.id.img_videoThumb_main);
        TextView noVideoText = (TextView) findViewById(R.id.tv_main_noVideo);
        this.actionModeLayout = (RelativeLayout) findViewById(R.id.rl_tbMain_actionMode);
        this.toolbarLayout = (RelativeLayout) findViewById(R.id.rl_tbMain);
        this.actionMoreButton = (ImageView) findViewById(R.id.img_tbMain_actionMore);
        this.actionCloseButton = (ImageView) findViewById(R.id.img_tbMainAction_Close);
        this.actionDeleteButton = (ImageView) findViewById(R.id.img_tbMain_actionDelete);
        this.selectedCountText = (TextView) findViewById(R.id.tv_tbMainSelected);
        this.openSearchButton = (ImageView) findViewById(R.id.img_tbMain_OpenSearch);
        this.searchBackButton = (ImageView) findViewById(R.id.img_tbMainSearch_back);
        this.searchCloseButton = (ImageView) findViewById(R.id.img_tbMainSearch_close);
        this.searchLayout = (RelativeLayout) findViewById(R.id.rl_tbMainSearch);
        this.searchInput = (EditText) findViewById(R.id.et_tbMainSearch);
        this.searchRecycler = (RecyclerView) findViewById(R.id.rv_search_main);
        this.privateFolderButton = (ImageView) findViewById(R.id.img_tbMainPrivateFolder);
        this.hideMultipleButton = (ImageView) findViewById(R.id.img_tbMain_hideMultiple);
    }

    /**
     * Compares the class names of running services with FloatingService and stops at the first
     * match.
     */
    public boolean isServiceRunning(Context context) {
        boolean running = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningServiceInfo> it = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext()) {
            if (FloatingService.class.getName().equals(it.next().service.getClassName())) {
                running = true;
                break;
            }
        }
        return running;
    }
}
