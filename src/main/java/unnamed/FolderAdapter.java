/*
 * Binds each FolderItem in the list passed in to a row_folder row, reading action-mode state and
 * the selected paths from the AppMainActivity. Row taps, long presses and the more button go to
 * the ItemClickListener set through setListener. The check box goes straight to the activity's
 * onItemCheckChanged. Each of these passes the holder's adapter position at click time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavan.latestvideoplayer.MyAppActivity.AppMainActivity;
import com.tallavan.latestvideoplayer.R;

import java.util.ArrayList;

/**
 * The main screen's folder rows: name, number of videos and total size. In action mode each row
 * shows a check box that selects the folder.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so the owner's changes show once it notifies the adapter.
     */
    private final ArrayList<FolderItem> folders;
    private final AppMainActivity activity;
    /**
     * Starts as the activity's selectedNames list; a row is ticked when this list contains its
     * folder's path, so it has to hold paths.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Has to be set before the first tap, since the click handlers call it without a null check.
     */
    private ItemClickListener listener;

    public FolderAdapter(ArrayList<FolderItem> folders, ArrayList<FolderItem> allFolders, AppMainActivity activity) {
        this.folders = folders;
        this.activity = activity;
        this.selectedPaths = activity.selectedNames;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list the check boxes read; rows bound after this call use the new list.
     */
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FolderItem folder = folders.get(position);
        holder.nameText.setText(folder.getName());
        holder.countText.setText(activity.getString(R.string.videos_count, folder.getCount()));
        // Steps of 1024 since si is false: 5242880 bytes gives exponent 2 and 5242880 / 1048576,
        // shown as "5.0 MB".
        holder.sizeText.setText(FormatUtils.formatSize(folder.getSize(), false));
        // The box shows only while the activity's actionMode flag is set; rebinding is what
        // updates it after the flag changes.
        holder.checkBox.setVisibility(activity.actionMode ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused; without it a recycled row would keep
        // another folder's tick.
        holder.checkBox.setChecked(selectedPaths != null && selectedPaths.contains(folder.getPath()));
        // One listener is shared by the row and the more button, so both report the same
        // onItemClick.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time rather than the bound position, so the
                // index still fits after items move; it is NO_POSITION while a change is pending.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(view, holder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        holder.moreButton.setOnClickListener(click);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onItemCheckChanged(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, countText, sizeText;
        final ImageView moreButton;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_folder_name);
            countText = view.findViewById(R.id.tv_folder_count);
            sizeText = view.findViewById(R.id.tv_folder_size);
            moreButton = view.findViewById(R.id.img_row_more);
            checkBox = view.findViewById(R.id.cb_row_main);
        }
    }
}
