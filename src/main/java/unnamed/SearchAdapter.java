/*
 * Shows each VideoEntry in the list passed in using the video row layout and VideoAdapter's
 * holder, with the more button and check box hidden. Duration and size come from the entry and are
 * formatted by FormatUtils. A row tap reports its current adapter position to the listener set
 * through setListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.R;

import java.util.ArrayList;

/**
 * The main screen's search results: one video row per match.
 */
public class SearchAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private final ArrayList<VideoEntry> results;
    private ItemClickListener listener;

    public SearchAdapter(ArrayList<VideoEntry> results, Context context) {
        this.results = results;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.ViewHolder holder, int position) {
        VideoEntry video = results.get(position);
        holder.nameText.setText(video.getTitle());
        // The duration goes through a string only because formatDuration parses it back with
        // Long.parseLong; for example, 3725000 ms is 3725 s, giving "1:02:05".
        holder.durationText.setText(FormatUtils.formatDuration(String.valueOf(video.getDuration())));
        // The size is a string parsed as a long, so a null or non-numeric size throws
        // NumberFormatException while binding.
        holder.sizeText.setText(FormatUtils.formatSize(Long.parseLong(video.getSize()), false));
        // Hidden on every bind, so a reused holder never shows them.
        holder.moreButton.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener has to be set before the first tap, since it is called without a null
                // check.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
