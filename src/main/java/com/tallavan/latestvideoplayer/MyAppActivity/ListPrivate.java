/*
 * Shows the user's private videos and lets them be played, deleted or unlocked. The saved private
 * list from PlayerPreferences is merged with what VideoLoader finds, and the result is shown in a
 * RecyclerView as a list or a three-column grid. Row clicks, long presses, checkboxes, popup menus
 * and bottom-sheet options all call back into this activity, and they share the selectedVideos
 * list. Deletes first try File.delete, and unlocks rename a file by dropping the first character
 * of its name. Files on the SD card instead go through a document tree URI. When no tree
 * permission is held, the static awaiting flags and the kept selection carry the pending delete or
 * unlock until the tree picker returns.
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
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.Custom_Widget.FloatingService;
import com.tallavan.latestvideoplayer.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.BottomSheetFragment;
import unnamed.ItemClickListener;
import unnamed.PlayerPreferences;
import unnamed.SdCardHelper;
import unnamed.ToastUtils;
import unnamed.VideoAdapter;
import unnamed.VideoItem;
import unnamed.VideoLoader;

/**
 * The activity is its own listener for popup menu items, adapter row events and bottom-sheet
 * options, so each of those routes ends in a method of this class.
 */
public class ListPrivate extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener,
        ItemClickListener,
        BottomSheetFragment.Listener {

    /**
     * Counts checkbox ticks on its own, apart from selectedVideos.size(). onCheckboxClick raises
     * or lowers it, and exitActionMode sets it back to zero.
     */
    public int selectedCount =0;
    public String parentRoot;
    /**
     * Set by deleteVideo or deleteOnSdcard when a file is actually removed. saveDeleted reads it
     * and clears it, so a whole batch of deletes is written to preferences once.
     */
    public static boolean videoDeleted;
    public boolean actionMode = false;
    public ArrayList<String> hiddenNames;
    /**
     * Names reported by VideoLoader; loadPrivateVideos checks each saved entry's path against this
     * list.
     */
    public ArrayList<String> fileNames;
    /**
     * The private list as stored in PlayerPreferences. loadSavedVideos replaces it,
     * removeFromSaved trims it, and saveDeleted writes it back.
     */
    public ArrayList<VideoItem> savedVideos;
    /**
     * The rows handed to VideoAdapter; the view-type switches, deletes and unlocks all change
     * items in this list.
     */
    public ArrayList<VideoItem> videoList;
    public ToastUtils helper;
    public PlayerPreferences dataManager;
    /**
     * Filled once from videoList during loadPrivateVideos; getPositionInAll searches it by path.
     */
    public ArrayList<VideoItem> allVideos;
    /**
     * Output of unlockByStorage: items whose storage root matches sdcardRoot go here, and all
     * other items go into otherFolderVideos.
     */
    public ArrayList<VideoItem> sameFolderVideos;
    public ArrayList<VideoItem> otherFolderVideos;
    /**
     * The current selection for delete and unlock. It is kept across the SD-card picker round trip
     * so that onSdcardPicked can finish the job.
     */
    public ArrayList<VideoItem> selectedVideos;
    /**
     * Items that unlockInternal renamed during its current call; removeFromAdapterLater removes
     * them from the adapter after a delay.
     */
    public ArrayList<VideoItem> unlockedVideos;
    public int pendingPosition;
    public String pendingPath;
    /**
     * Target file of the most recent unlock rename. renameUnlocked and renameOnSdcard set it, and
     * unlockInternal passes its path to scanFile right after.
     */
    public File lockedFile;
    /**
     * The third "/"-separated segment of the first storage volume string. getStorageRoot results
     * are compared against it: "/storage/card/x" splits into "", "storage", "card", so index 2
     * gives "card". It stays null when no SD card is reported.
     */
    public String sdcardRoot;

    /**
     * Mark which operation waits for the tree picker. They are static, so they outlive this
     * activity instance. onSdcardPicked reads and clears them, and the hint dialog's cancel button
     * clears both.
     */
    public static boolean awaitingSdcardPick;
    public static boolean awaitingSdcardForUnlock;

    public AlertDialog sdcardDialog;
    public AlertDialog unlockDialog;

    /**
     * Set only by the bottom-sheet "unlock_private" option. unlockVideos clears it and unlocks
     * that single row, and the unlock dialog's cancel also clears it.
     */
    public static boolean pendingUnlock = false;

    public RecyclerView recyclerView;
    public VideoLoader videoLoader;
    public LinearLayoutManager linearLayoutManager;
    public VideoAdapter adapter;
    public SdCardHelper mediaChecker;
    public TextView titleText;
    public ImageView viewToggleButton, backButton, hideMultipleButton, moreButton;
    public ImageView actionCloseButton, actionDeleteButton, actionMoreButton;
    public TextView selectedCountText;
    public RelativeLayout toolbarLayout, actionModeBar;
    /**
     * 0 means list and 1 means grid. It is read from preferences in initData and used only by
     * setupRecyclerView; the toggle button writes preferences but not this field.
     */
    public int layoutMode;

    public ListPrivate() {
    }

    /**
     * Turns grid item type 4 into list type 1 in place. Other types, such as 2 and 3, are left as
     * they are.
     */
    public void setListViewType(){
        for (int i=0;i<videoList.size();i++){
            if (videoList.get(i).getViewType()==4) {
                videoList.get(i).setViewType(1);
            }
        }
    }
    /**
     * Reverse of setListViewType: list type 1 becomes grid type 4, and other types are untouched.
     */
    public void setGridViewType(){
        for (int i=0;i<videoList.size();i++){
            if (videoList.get(i).getViewType()==1) {
                videoList.get(i).setViewType(4);
            }
        }
    }

    public final void addToAllVideos(ArrayList<VideoItem> arrayList) {
        try{
            allVideos.addAll(arrayList);
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Must run after setupRecyclerView, because the toggle listener calls into the adapter field
     * as soon as it is clicked.
     */
    public final void setListeners() {
        try{
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleListMode returns true when the adapter has just switched to list mode.
                    // View types are converted before notifyDataSetChanged so that rows rebind
                    // with the matching layout, and the choice is saved through setLayoutMode.
                    if (adapter.toggleListMode()) {
                        setListViewType();
                        dataManager.setLayoutMode(0);
                        viewToggleButton.setImageResource(R.drawable.ic_view_list);
                        linearLayoutManager = new LinearLayoutManager(ListPrivate.this);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        setGridViewType();
                        dataManager.setLayoutMode(1);
                        viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(ListPrivate.this  , 3);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                int viewType = adapter.getItemViewType(i);
                                // With three spans per row, view types 2 and 3 fill the whole row
                                // and every other type takes one cell. For example, three type-4
                                // items share a row, while one type-2 item gets a row to itself.
                                return (viewType == 2 || viewType == 3) ? 3 : 1;
                            }
                        });
                        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                    adapter.notifyDataSetChanged();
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
                    // false means the current selection is deleted; the 0 is ignored in that case.
                    showDeleteDialog(false, 0);
                }
            });
            actionCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitActionMode();
                }
            });
            hideMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pendingUnlock is false on this route, so unlockVideos sends the whole
                    // selection to unlockByStorage and the 0 is not used.
                    showUnlockDialog(0);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Leaves selection mode and restores the normal toolbar. It is also called after every delete
     * and unlock dialog choice.
     */
    public void exitActionMode() {
        // A selection that waits for the SD-card picker is kept for onSdcardPicked.
        if (!awaitingSdcardPick && !awaitingSdcardForUnlock) {
            selectedVideos.clear();
        }
        updateSelectedCount(0);
        selectedCount =0;
        actionMode = false;
        toolbarLayout.setVisibility(View.VISIBLE);
        actionModeBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds videoList from the saved private entries, using loader data where a saved path
     * matches a loaded name. It needs savedVideos loaded first, which onCreate does through
     * loadSavedVideos.
     */
    public final void loadPrivateVideos(){
        videoList.clear();
        videoLoader = new VideoLoader(this);
        for(int i = 0; i< videoLoader.getVideos().size(); i++){
            // getVideos is called on every pass of the loop, and the casts show that it returns a
            // raw list.
            fileNames.add(((VideoItem) videoLoader.getVideos().get(i)).getName());
        }
        // When the loader found nothing, each saved entry is shown as it is, with name, path and
        // id text only and no size or duration.
        if(fileNames.isEmpty() && savedVideos != null && !savedVideos.isEmpty()){
            for(int i=0;i<savedVideos.size();i++){
                VideoItem item = new VideoItem();
                item.setName(savedVideos.get(i).getName());
                item.setPath(savedVideos.get(i).getPath());
                item.setIdText(String.valueOf(savedVideos.get(i).getId()));
                item.setViewType(1);
                videoList.add(item);
            }
        }else {
            if(savedVideos != null && !savedVideos.isEmpty()) {
                for (int i = 0; i < savedVideos.size(); i++) {
                    VideoItem item = null;
                    // An entry counts as matched when its saved path equals a loaded item's name.
                    // The loaded item then supplies size, name, id and duration, while path and id
                    // text still come from the saved entry.
                    if (fileNames.contains(savedVideos.get(i).getPath())) {
                        Iterator<VideoItem> iterator = videoLoader.getVideos().iterator();
                        while (iterator.hasNext()) {
                            VideoItem data = iterator.next();
                            if (data.getName() != null) {
                                if (data.getName().equals(savedVideos.get(i).getPath())) {
                                    item = new VideoItem();
                                    item.setSize(data.getSize());
                                    item.setName(data.getName());
                                    item.setId(data.getId());
                                    item.setDuration(data.getDuration());
                                    item.setPath(savedVideos.get(i).getPath());
                                    item.setIdText(String.valueOf(savedVideos.get(i).getId()));
                                    break;
                                }
                            }
                        }
                        // no loaded video matches this entry, so it is skipped
                        if (item == null) {
                            continue;
                        }
                    } else {
                        // A saved entry with no match among the loaded names is still listed, with
                        // duration and size set to 0.
                        item = new VideoItem();
                        item.setName(savedVideos.get(i).getName());
                        item.setDuration(0);
                        item.setPath(savedVideos.get(i).getPath());
                        item.setIdText(String.valueOf(savedVideos.get(i).getId()));
                        item.setSize(0);
                    }
                    item.setViewType(1);
                    videoList.add(item);
                }
            }
        }
        // allVideos is only appended to here, so it holds this first load for the rest of the
        // activity's life.
        addToAllVideos(videoList);

        for(int i = 0; i< videoList.size(); i++){
        }

        for(int i = 0; i< videoLoader.getVideos().size(); i++){
            if(hiddenNames.contains(((VideoItem) videoLoader.getVideos().get(i)).getName())){
            }
        }
    }

    /**
     * Deletes through the Storage Access Framework. The walk starts at the tree root and goes down
     * by path segments; str is the file path and i its index into selectedVideos.
     */
    public void deleteOnSdcard(Context context, Uri uri, String str, int i) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
        // For example, "/storage/card/Movies/a.mp4" splits into "", "storage", "card", "Movies",
        // "a.mp4". The walk then looks up "Movies" and then "a.mp4"; a segment that is not found
        // gives null, and nothing is deleted.
        String[] segments = new File(str).getPath().split("\\/");
        // segments before index 3 belong to the volume root the tree uri points to
        for (int i2 = 3; i2 < segments.length; i2++) {
            if (documentFile != null) {
                documentFile = documentFile.findFile(segments[i2]);
            }
        }
        // After a successful delete, the saved entry is removed and videoDeleted is set, so a
        // later saveDeleted persists the change and updates the adapter.
        if (documentFile != null && documentFile.delete()) {
            helper.scanFile(str, this);
            removeFromSaved(i);
            videoDeleted = true;
        }
    }

    /**
     * i is the file's index in selectedVideos, which removeFromSaved uses to find the path.
     * Directories are skipped, and a failed File.delete falls through to the SD-card route.
     */
    public final void deleteVideo(String str, int i) {
        try {
            File file = new File(str);
            if (file.isDirectory()) {
            } else if (file.delete()) {
                removeFromSaved(i);
                helper.scanFile(str, this);
                videoDeleted = true;
            } else {
                // The selection is kept for onSdcardPicked in case the user has to pick the tree
                // first.
                this.pendingPosition = i;
                requestSdcardDelete(str, i);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * When singleRow is false, position is ignored and the existing selection is deleted.
     */
    public void deleteSelected(boolean singleRow, int position){
        try{
            // For a single row the selection is replaced by that row alone.
            if(singleRow && selectedVideos!=null && savedVideos!=null && !savedVideos.isEmpty()) {
                selectedVideos.clear();
                selectedVideos.add(videoList.get(position));
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
            return;
        }
        // Each selected path is deleted with its selection index. saveDeleted then writes the
        // preferences once for the whole batch. Items that wait for the SD picker are finished
        // later in onSdcardPicked.
        if(selectedVideos!=null && !selectedVideos.isEmpty()){
            for(int i=0; i<selectedVideos.size(); i++){
                deleteVideo(selectedVideos.get(i).getPath(), i);
            }
            saveDeleted();
        }else{
            Toast.makeText(ListPrivate.this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        }
        // While a picker is awaited, exitActionMode keeps selectedVideos, so the waiting delete
        // still has its items.
        exitActionMode();
    }

    /**
     * Runs before exitActionMode in both callers, so selectedVideos still holds the deleted items
     * when they are removed from the adapter.
     */
    public final void saveDeleted() {
        if(videoDeleted){
            videoDeleted = false;
            dataManager.setPrivateVideos(savedVideos);
            adapter.removeItems(selectedVideos);
            ToastUtils.showSnackbar(ListPrivate.this, recyclerView, "Video is deleted");
        }
    }

    /**
     * With pendingUnlock set, the bottom-sheet row is appended to the selection and unlockSelected
     * chooses one route for all of it. Otherwise, unlockByStorage splits the selection by storage.
     */
    public void unlockVideos(int position) {
        if(pendingUnlock) {
            pendingUnlock = false;
            if (selectedVideos != null) {
                selectedVideos.add(videoList.get(position));
                unlockSelected(selectedVideos);
            }
            return;
        }
        unlockByStorage(selectedVideos);
    }


    /**
     * Called from onActivityResult after the picked tree has been checked and its permission
     * persisted. It resumes whichever operation set its awaiting flag.
     */
    public final void onSdcardPicked(Uri uri) {
        if (awaitingSdcardPick) {
            awaitingSdcardPick = false;
            for (int i = 0; i < selectedVideos.size(); i++) {
                // The files still there are those File.delete could not remove.
                if (new File(selectedVideos.get(i).getPath()).exists())
                    deleteOnSdcard(ListPrivate.this, uri, selectedVideos.get(i).getPath(), i);
            }
            // The delete ends here as deleteSelected ends a delete that went straight through.
            saveDeleted();
            exitActionMode();
        }
        else if (awaitingSdcardForUnlock) {
            awaitingSdcardForUnlock = false;
            // The unlock runs on the kept selection with the newly picked tree; no saved-URI
            // comparison is made on this route.
            unlockWithTreeUri(selectedVideos,uri);
        }
    }



    /**
     * Unlocks by File.renameTo. After each success, videoList is written to preferences,
     * savedVideos is reloaded and a delayed adapter removal is scheduled.
     */
    public final void unlockInternal(ArrayList<VideoItem> list){
        try{
            unlockedVideos.clear();
            for(int i=0; i<list.size(); i++){
                File file = new File(list.get(i).getPath());
                if(renameUnlocked(file)){
                    unlockedVideos.add(list.get(i));
                    helper.scanFile(lockedFile.getAbsolutePath(), ListPrivate.this);
                    videoList.remove(list.get(i));

                    // The stored private list becomes exactly the rows that are still shown.
                    dataManager.setPrivateVideos(videoList);
                    loadSavedVideos();
                    // The same unlockedVideos list is passed each time, so every delayed run, one
                    // second later, sees the list's contents at that moment.
                    removeFromAdapterLater(unlockedVideos);
                    ToastUtils.showSnackbar(this,recyclerView,"Video is unlock");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Handles a file that File.delete could not remove. If a tree permission is persisted, it
     * deletes through it; if not, it starts the picker flow and keeps the selection for
     * onSdcardPicked.
     */
    public final void requestSdcardDelete(String path, int pos){
        try{
            pendingPath = path;
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            int size = persistedUriPermissions.size();
            // With no persisted tree permission the user is asked to pick one, and the selection is
            // kept for when the pick returns.
            if (size <= 0) {
                awaitingSdcardForUnlock = false;
                awaitingSdcardPick = true;
                // One hint serves all the items of a delete; onSdcardPicked deletes each.
                if (sdcardDialog == null || !sdcardDialog.isShowing())
                    showSdcardHintDialog();
                return;
            }
            // Only when the first persisted permission equals the URI saved by
            // saveSdcardPermission is the file deleted through it; otherwise this item is left in
            // place.
            if (isSavedSdcardUri(persistedUriPermissions))
                deleteOnSdcard(ListPrivate.this, persistedUriPermissions.get(0).getUri(), pendingPath, pos);

        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    public final void setMoreButtonListener() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(view);
            }
        });
    }



    /**
     * Returns index 2 of the canonical parent path split on "/". For "/storage/card/Movies/a.mp4",
     * the parent "/storage/card/Movies" gives "card". On IOException, the parentRoot field keeps
     * the previous call's value, or null on the first call.
     */
    public String getStorageRoot(String str) {
        try {
            parentRoot = new File(str).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return parentRoot;
    }

    /**
     * Finds row i of videoList in allVideos by path, ignoring case. It returns that index, or 0
     * when the list is null, i is out of range or no path matches.
     */
    public int getPositionInAll(int i) {
        String path = (videoList == null || videoList.isEmpty() || i >= videoList.size()) ? "" : videoList.get(i).getPath();
        if (allVideos == null) {
            return 0;
        }
        int i2 = 0;
        while (i2 < allVideos.size()) {
            try {
                if (path.equalsIgnoreCase(allVideos.get(i2).getPath())) {
                    return i2;
                }
                i2++;
            } catch (Exception e2) {
                e2.printStackTrace();
                showErrorToast();
            }
        }
        return 0;
    }

    @Override
    public void onOptionSelected(String option, int i) {
        switch (option){
            case "delete_private":
                // true makes deleteSelected act on this row alone.
                showDeleteDialog(true, i);
                break;
            case "unlock_private":
                // The flag makes unlockVideos add this row to the selection.
                pendingUnlock = true;
                showUnlockDialog(i);
                break;
            case "properties_private":
                break;
        }
    }
    /**
     * Leaves sdcardRoot null when no SD card is reported, in which case unlockByStorage treats
     * every item as internal storage.
     */
    public void initSdcardRoot(){
        try{
            if(ToastUtils.isSdCardAvailable(this)){
                sdcardRoot = AppMainActivity.getStorageVolumes(ListPrivate.this)[0].split(Pattern.quote("/"))[2];
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Replaces the list reference rather than filling the old one.
     */
    public final void loadSavedVideos() {
        this.savedVideos = this.dataManager.getPrivateVideos();
    }

    /**
     * Must run before loadSavedVideos, loadPrivateVideos and setupRecyclerView, which use
     * dataManager, the lists and layoutMode.
     */
    public final void initData(){
        dataManager = new PlayerPreferences(this);
        hiddenNames =  new ArrayList<>();
        fileNames =  new ArrayList<>();
        videoList = new ArrayList<>();
        savedVideos = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        helper = new ToastUtils();
        new ArrayList<>();
        new ArrayList<>();
        sameFolderVideos = new ArrayList<>();
        otherFolderVideos = new ArrayList<>();
        mediaChecker = new SdCardHelper();
        unlockedVideos = new ArrayList<>();
        this.layoutMode = this.dataManager.getLayoutMode();
    }

    /**
     * Needs initViews first, because titleText is assigned there.
     */
    public final void initToolbar(){
        setSupportActionBar(findViewById(R.id.toolbar_videoListPrivate));
        titleText.setText(R.string.private_video);
    }

    /**
     * allVideos is created here, not in initData, so it exists before loadPrivateVideos appends to
     * it.
     */
    public final void initViews(){
        recyclerView = findViewById(R.id.rv_PrivateVideoList);
        viewToggleButton = findViewById(R.id.img_toolbar);
        titleText = findViewById(R.id.tv_toolbar);
        moreButton = findViewById(R.id.img_toolbarList_more);
        toolbarLayout = findViewById(R.id.rl_toolBarVideoList);
        actionModeBar = findViewById(R.id.rl_toolBarVideoList_actionMode);
        actionCloseButton = findViewById(R.id.img_toolBarVideoList_actionClose);
        actionDeleteButton = findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton =  findViewById(R.id.img_tbVideoList_actionMore);
        backButton = findViewById(R.id.img_tbList_back);
        selectedCountText = findViewById(R.id.tv_tbSelected);
        allVideos = new ArrayList<>();
        hideMultipleButton = findViewById(R.id.img_tbVideoList_hideMultiple);
    }


    @Override
    public void onItemLongClick(View view, int i){
        startActionMode();
    }

    /**
     * Looks for FloatingService among the running services that ActivityManager reports. A
     * SecurityException is treated as not running.
     */
    public final boolean isFloatingServiceRunning(Context context) {
        try {
            for (ActivityManager.RunningServiceInfo next : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (FloatingService.class.getName().equals(next.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (SecurityException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Expects a non-empty list; the caller checks the size first. Only the first persisted
     * permission is compared with the stored URI string.
     */
    public boolean isSavedSdcardUri(List<UriPermission> list) {
        return list.get(0).getUri().toString().equals(this.dataManager.getSdCardUri());
    }

    /**
     * OK unlocks and then leaves action mode; when a picker is awaited, exitActionMode keeps the
     * selection. Cancel clears pendingUnlock so that a later multi-select unlock is not treated as
     * a single row.
     */
    public void showUnlockDialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListPrivate.this);
        builder.setTitle(R.string.unLock);
        builder.setMessage(R.string.unlock_des);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                unlockVideos(i);
                exitActionMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                pendingUnlock = false;
                unlockDialog.dismiss();
                exitActionMode();
            }
        });
        unlockDialog = builder.create();
        unlockDialog.show();
    }

    /**
     * The third VideoAdapter argument is true for list mode and false for grid, matching the
     * getLayoutMode() == 0 test in renameOnSdcard. The item view cache equals the row count.
     */
    public final void setupRecyclerView() {
        ArrayList<VideoItem> arrayList;
        // A layoutMode other than 0 or 1 leaves the view without an adapter.
        if (layoutMode == 0 && (arrayList = videoList) != null) {
            adapter = new VideoAdapter(videoList, ListPrivate.this, true);
            linearLayoutManager = new LinearLayoutManager(ListPrivate.this);
            this.recyclerView.setItemViewCacheSize(videoList.size());
            this.recyclerView.setLayoutManager(this.linearLayoutManager);
            this.recyclerView.setAdapter(this.adapter);
            adapter.setItemClickListener(ListPrivate.this);
        } else if (layoutMode == 1) {
            ArrayList<VideoItem> arrayList2 = videoList;
            if (arrayList2 != null) {
                adapter = new VideoAdapter(videoList, ListPrivate.this,false);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(ListPrivate.this, 3);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        int viewType = adapter.getItemViewType(i);
                        return (viewType == 2 || viewType == 3) ? 3 : 1;
                    }
                });
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                this.recyclerView.setItemViewCacheSize(videoList.size());
                this.recyclerView.setLayoutManager(gridLayoutManager);
                this.recyclerView.setAdapter(this.adapter);
                adapter.setItemClickListener(ListPrivate.this);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try{
            if(view.getId() == R.id.cv_row_videoList){
                if(isFloatingServiceRunning(ListPrivate.this)){
                    stopService(new Intent(ListPrivate.this, FloatingService.class));
                }
                exitActionMode();
                Intent intent = new Intent(ListPrivate.this, VideoPlayActivity.class);
                intent.putParcelableArrayListExtra("video_list_private", videoList);
                intent.putExtra("video_position_private", position);
                intent.putExtra("FROM", "private_list");
                startActivity(intent);
            }
            else if(view.getId() == R.id.img_row_more_videoList){
                Bundle b = new Bundle();
                BottomSheetFragment instance = new BottomSheetFragment();
                b.putString("FROM", "private");
                b.putString("name", videoList.get(position).getName());
                b.putInt("click_position", position);
                instance.setArguments(b);
                instance.show(getSupportFragmentManager(),"bottom_view_video_list");
            }
            else {
                view.getId();
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }

    }

    /**
     * Keeps selectedVideos and selectedCount in step for one checkbox change, then refreshes the
     * count text.
     */
    public void onCheckboxClick(View view, int position) {
        if(((CheckBox)view).isChecked()){
            selectedVideos.add(videoList.get(position));
            selectedCount++;
        }else{
            selectedVideos.remove(videoList.get(position));
            selectedCount--;
        }
        updateSelectedCount(selectedCount);
    }


    /**
     * The stored URI string is what isSavedSdcardUri later compares against before a delete
     * through the tree.
     */
    public final void saveSdcardPermission(Intent intent) {
        try {
            Uri data = intent.getData();
            this.dataManager.setSdCardUri(data.toString());
            // The flag value 3 is Intent.FLAG_GRANT_READ_URI_PERMISSION and
            // FLAG_GRANT_WRITE_URI_PERMISSION. Persisting it lets later calls find the uri through
            // getPersistedUriPermissions.
            getContentResolver().takePersistableUriPermission(data, 3);
        } catch (Exception e2) {
            e2.printStackTrace();
            showErrorToast();
        }
    }

    public void openDocumentTree() {
        // Request code 99 is the only one onActivityResult handles.
        startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 99);
    }

    /**
     * With an empty list, only a toast is shown and action mode is not entered.
     */
    public final void startActionMode() {
        if (videoList.isEmpty()) {
            ToastUtils.showToast(ListPrivate.this, "No Folder available");
            return;
        }
        actionMode = true;
        toolbarLayout.setVisibility(View.GONE);
        actionModeBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancel leaves action mode, which clears the selection unless a picker is awaited.
     */
    public void showDeleteDialog(boolean singleRow, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListPrivate.this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // singleRow and position are passed through, so a row delete acts only on that row.
                deleteSelected(singleRow, position);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                exitActionMode();
            }
        });
        builder.create().show();
    }
    public void showErrorToast() {

        ToastUtils.showToast(ListPrivate.this, "Some error occurs ");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99 && data != null) {
            try {
                Uri data2 = data.getData();
                if (data2 == null) {
                    return;
                }
                if (mediaChecker.isSdCardUri(data2)) {
                    saveSdcardPermission(data);
                    onSdcardPicked(data2);
                    return;
                }
                ToastUtils.showSnackbar(ListPrivate.this, recyclerView, "Please select SDCARD");
                openDocumentTree();
            } catch (Exception e2) {
                e2.printStackTrace();
                showErrorToast();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_private_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        initData();
        initSdcardRoot();
        initToolbar();
        loadSavedVideos();
        setMoreButtonListener();
        loadPrivateVideos();
        setupRecyclerView();
        setListeners();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_list_action_properties:
                break;
            case R.id.action_list_action_share:
                break;
            case R.id.action_list_select:
                startActionMode();
                break;
            default:
                return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Yes opens the tree picker and leaves the awaiting flags set for onSdcardPicked. Cancel drops
     * the waiting operation together with the selection.
     */
    public final void showSdcardHintDialog() {
        try {
            View inflate = getLayoutInflater().inflate(R.layout.hint_sdcard_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ListPrivate.this);
            builder.setView(inflate);
            ((TextView) inflate.findViewById(R.id.tv_sdcard_hint_yes)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openDocumentTree();
                    sdcardDialog.dismiss();
                }
            });
            ((TextView) inflate.findViewById(R.id.tv_sdcard_hint_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The delete or unlock that waited for the pick is dropped with its selection.
                    awaitingSdcardPick = false;
                    awaitingSdcardForUnlock = false;
                    selectedVideos.clear();
                    sdcardDialog.dismiss();
                    Toast.makeText(ListPrivate.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            });
            sdcardDialog = builder.create();
            sdcardDialog.show();
            sdcardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e2) {
            e2.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Unlocks one SD-card file by renaming its DocumentFile to the name without its first
     * character. It then saves videoList and rebuilds the adapter in the saved layout mode.
     */
    public final void renameOnSdcard( File file, DocumentFile documentFile, String path, int i, ArrayList<VideoItem> list) {
        try{
            String parent = file.getParent();
            lockedFile = new File(parent, "" + file.getName().substring(1));
            if (documentFile.renameTo(lockedFile.getName())) {
                helper.scanFile(lockedFile.getAbsolutePath(), ListPrivate.this);
                videoList.remove(list.get(i));
                dataManager.setPrivateVideos(videoList);
                loadSavedVideos();
                adapter = new VideoAdapter(videoList, ListPrivate.this,dataManager.getLayoutMode() == 0);
                recyclerView.setItemViewCacheSize(videoList.size());
                recyclerView.setAdapter(adapter);
                adapter.setItemClickListener(ListPrivate.this);
                adapter.notifyDataSetChanged();
                ToastUtils.showSnackbar(this,recyclerView,"Video is unlock");
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }

    }
    /**
     * Uses the first persisted permission as it is. Without one, it marks the unlock as waiting
     * and shows the hint dialog, and the selection is kept.
     */
    public final void unlockOnSdcard(ArrayList<VideoItem> list){
        try {
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            if (persistedUriPermissions.size() > 0) {
                unlockWithTreeUri(list, persistedUriPermissions.get(0).getUri());
                return;
            }
            awaitingSdcardPick = false;
            awaitingSdcardForUnlock = true;
            showSdcardHintDialog();
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Only the first item's storage root is checked, and the whole list then takes one route.
     */
    public final void unlockSelected(ArrayList<VideoItem> list) {
        if (list != null && !list.isEmpty()){
            File parentFile = new File(list.get(0).getPath()).getParentFile();
            File parentFolder;
            parentFolder = parentFile;
            // Only the first item decides whether the whole list goes through
            // the sdcard path.
            if (getStorageRoot(list.get(0).getPath()).equalsIgnoreCase(sdcardRoot)) {
                unlockOnSdcard(list);
            } else {
                unlockInternal(list);
            }
        }
    }

    /**
     * The anchor id picks the menu: the toolbar more button gets menu_list and the action-mode
     * more button gets menu_action. Both dispatch to onMenuItemClick.
     */
    public void showPopUp(final View view) {
        try{
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(ListPrivate.this, R.style.PopupMenu), view);
            popupMenu.setOnMenuItemClickListener(ListPrivate.this);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            if (view.getId() == R.id.img_toolbarList_more) {
                menuInflater.inflate(R.menu.menu_list, popupMenu.getMenu());
            } else if (view.getId() == R.id.img_tbVideoList_actionMore) {
                menuInflater.inflate(R.menu.menu_action, popupMenu.getMenu());
            }
            popupMenu.show();
        }catch (Exception e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Splits the list by storage root. Internal items are unlocked first, and SD-card items after;
     * those may wait for the picker.
     */
    public final void unlockByStorage(ArrayList<VideoItem> list) {
        sameFolderVideos.clear();
        otherFolderVideos.clear();
        for (int i = 0; i < list.size(); i++) {
            if (getStorageRoot(list.get(i).getPath()).equalsIgnoreCase(sdcardRoot)) {
                sameFolderVideos.add(list.get(i));
            } else {
                otherFolderVideos.add(list.get(i));
            }
        }
        if(otherFolderVideos!=null && !otherFolderVideos.isEmpty()){
            unlockInternal(otherFolderVideos);
        }
        if(sameFolderVideos!=null && !sameFolderVideos.isEmpty()){
            unlockOnSdcard(sameFolderVideos);
        }
    }

    /**
     * Starts a fresh DocumentFile from the tree root for each item and walks down by path segments
     * as deleteOnSdcard does. An id that fails Integer.parseInt throws NumberFormatException,
     * which stops the loop for all remaining items.
     */
    public final void unlockWithTreeUri( ArrayList<VideoItem> list, Uri uri){
        try{
            int i = 0;
            while (i < list.size()) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(ListPrivate.this, uri);
                File file  = new File(list.get(i).getPath());
                String substring = String.valueOf(list.get(i).getId());
                Integer.parseInt(substring);
                String[] segments = file.getPath().split("\\/");
                // segments before index 3 belong to the volume root the tree uri points to
                for (int i2 = 3; i2 < segments.length; i2++) {
                    if (documentFile != null) {
                        documentFile = documentFile.findFile(segments[i2]);
                    }
                }
                if (documentFile != null) {
                    renameOnSdcard(new File(list.get(i).getPath()), documentFile, list.get(i).getPath(), i , list);
                }
                i++;
            }
        } catch (NumberFormatException e){
            e.printStackTrace();
            showErrorToast();
        }
    }

    // drops the first character of the file name to make the file visible again
    public final boolean renameUnlocked(File file) {
        // For "/x/.clip.mp4", the target is "/x/clip.mp4" in the same folder. lockedFile is set
        // even if the rename fails.
        String parent = file.getParent();
        lockedFile = new File(parent,""+file.getName().substring(1));
        return file.renameTo(lockedFile);
    }

    /**
     * 0 shows a fixed string resource; any other count is formatted, so 2 gives "2  items
     * selected".
     */
    public void updateSelectedCount(int i) {
        if (i == 0) {
            this.selectedCountText.setText(R.string.zero_item);
            return;
        }
        this.selectedCountText.setText(MessageFormat.format("{0}  items selected", new Object[]{Integer.valueOf(i)}));
    }

    /**
     * i indexes selectedVideos. Every saved entry with the same path, ignoring case, is removed,
     * and continue skips the increment because removal shifts the next entry into index i2.
     */
    public final void removeFromSaved(int i) {
        int i2 = 0;
        while (i2 < savedVideos.size()) {
            try {
                if (savedVideos.get(i2).getPath().equalsIgnoreCase(selectedVideos.get(i).getPath())) {
                    savedVideos.remove(i2);
                    continue;
                }
                i2++;
            } catch (Exception e2) {
                e2.printStackTrace();
                showErrorToast();
                return;
            }
        }
    }

    /**
     * The Handler binds to the calling thread's looper. After 1000 ms it removes the given items
     * from the current adapter.
     */
    public void removeFromAdapterLater(final ArrayList<VideoItem> b) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                VideoAdapter listAdapter = adapter;
                String message = "run: " + String.valueOf(b);
                listAdapter.removeItems(b);
            }
        }, 1000);
    }
}
