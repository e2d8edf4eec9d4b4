/*
 * Shows VideoItem records in a RecyclerView as list rows or grid cells, choosing the layout from
 * each item's view type. Taps, long presses and "more" taps go to an ItemClickListener with the
 * holder's current position. Check box taps go straight to the hosting activity, which must be a
 * VideoList or a ListPrivate. That activity's actionMode field decides whether the boxes show.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.MyAppActivity.ListPrivate;
import com.tallavan.latestvideoplayer.MyAppActivity.VideoList;
import com.tallavan.latestvideoplayer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The video rows of the folder and private screens: list rows (view type 1) or grid cells (view
 * type 4) with file name, duration, size and watch progress. In action mode each row shows a
 * check box that selects the video.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * Held by reference, so removeItems and the constructor's view-type change also alter the
     * caller's list.
     */
    private final ArrayList<VideoItem> videos;
    private final Activity activity;
    /**
     * toggleListMode flips only this flag; the layout each row gets still comes from the items'
     * view types.
     */
    private boolean listMode;
    private ItemClickListener listener;

    public VideoAdapter(ArrayList<VideoItem> videos, Activity activity, boolean listMode) {
        this.videos = videos;
        this.activity = activity;
        this.listMode = listMode;
        // Only type 1 is changed: in list mode nothing happens, and a grid adapter shows type 1
        // items as type 4 cells.
        for (VideoItem video : videos) {
            if (!listMode && video.getViewType() == 1) {
                video.setViewType(4);
            }
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Switches between list and grid and returns true when the list is now chosen.
     */
    public boolean toggleListMode() {
        listMode = !listMode;
        return listMode;
    }

    /**
     * VideoItem does not override equals, so only these same instances are removed; the whole list
     * is then redrawn.
     */
    public void removeItems(ArrayList<VideoItem> removed) {
        videos.removeAll(removed);
        notifyDataSetChanged();
    }

    private boolean isActionMode() {
        // Any activity that is not a VideoList is cast to ListPrivate, so only these two can host
        // the adapter.
        return activity instanceof VideoList ? ((VideoList) activity).actionMode : ((ListPrivate) activity).actionMode;
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position).getViewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 4 gets the grid cell; every other type, 1 included, gets the list row.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 4 ? R.layout.grid_video : R.layout.row_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        // The name holds a full path (VideoLoader stores the path there), so only the last segment
        // shows, e.g. /x/Movies/clip_one.mp4 gives clip_one.mp4.
        holder.nameText.setText(new File(video.getName()).getName());
        holder.durationText.setText(FormatUtils.formatDuration(String.valueOf(video.getDuration())));
        holder.sizeText.setText(FormatUtils.formatSize(video.getSize(), false));
        holder.progressBar.setProgress(video.getProgress());
        holder.checkBox.setVisibility(isActionMode() ? View.VISIBLE : View.GONE);
        // Every bind clears the box, so a recycled view never carries the tick of the row it
        // showed before.
        holder.checkBox.setChecked(false);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so a tap after removeItems reports where the
                // row is now.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(view, holder.getAdapterPosition());
                return true;
            }
        });
        // The more button shares the row's listener, so the ItemClickListener tells the two apart
        // by the view it receives.
        holder.moreButton.setOnClickListener(click);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof VideoList) {
                    ((VideoList) activity).onItemCheckChanged(view, holder.getAdapterPosition());
                } else {
                    ((ListPrivate) activity).onCheckboxClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * One holder type serves both layouts, so each layout must carry all six ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, durationText, sizeText;
        final ProgressBar progressBar;
        final ImageView moreButton;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_row_video_name);
            durationText = view.findViewById(R.id.tv_row_video_duration);
            sizeText = view.findViewById(R.id.tv_row_video_size);
            progressBar = view.findViewById(R.id.pb_row_video_progress);
            moreButton = view.findViewById(R.id.img_row_more_videoList);
            checkBox = view.findViewById(R.id.cb_row_videoList);
        }
    }
}
