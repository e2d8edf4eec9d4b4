/*
 * Builds the options sheet in code. onCreateView picks a key array and a matching label array by
 * the FROM argument, then adds a title row and one clickable row per key to the container in the
 * inflated layout. A tap dismisses the sheet and then calls the host activity with the key and the
 * position read from the arguments, so the host must implement Listener or the cast throws.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tallavan.latestvideoplayer.R;

/**
 * The options of one row, by the screen named in FROM: the main screen's folder (no FROM),
 * "video_list" or "private". A tapped option goes to the host activity's onOptionSelected with the
 * row's position.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * The option passed is one of the keys set in onCreateView, not the label text shown on the
     * row.
     */
    public interface Listener {
        void onOptionSelected(String option, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_options, container, false);
        LinearLayout options = view.findViewById(R.id.ll_options_sheet);
        Bundle arguments = getArguments();
        // Any FROM other than the two names checked below, including a missing one, falls to the
        // last branch.
        String from = arguments.getString("FROM", "");
        String[] keys;
        int[] labels;
        // keys and labels are parallel arrays: the row showing labels[i] reports keys[i], so both
        // must keep the same length and order.
        if (from.equals("video_list")) {
            keys = new String[]{"hide", "properties", "rename_video_list", "share_video"};
            labels = new int[]{R.string.opt_hide, R.string.opt_properties, R.string.opt_rename, R.string.opt_share};
        } else if (from.equals("private")) {
            keys = new String[]{"unlock_private", "delete_private", "properties_private"};
            labels = new int[]{R.string.opt_unlock, R.string.opt_delete, R.string.opt_properties};
        } else {
            keys = new String[]{"for_hide", "properties_main", "rename_main", "delete_main"};
            labels = new int[]{R.string.opt_hide, R.string.opt_properties, R.string.opt_rename, R.string.opt_delete};
        }
        // The main screen passes its position as "pos" and its title as "name_file", while the
        // other screens use "click_position" and "name"; a missing int key gives 0.
        final int position = arguments.getInt(from.isEmpty() ? "pos" : "click_position");
        // The title row comes first and gets no click listener.
        addRow(options, arguments.getString(from.isEmpty() ? "name_file" : "name"));
        for (int i = 0; i < keys.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own key.
            final String key = keys[i];
            addRow(options, getString(labels[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet closes before the activity acts, so any dialog the activity opens
                    // is not left under it.
                    dismiss();
                    ((Listener) getActivity()).onOptionSelected(key, position);
                }
            });
        }
        return view;
    }

    /**
     * Creates a plain text row with text size 16 and padding of 48 by 32 pixels, appends it to
     * options and returns it so the caller can attach a click handler.
     */
    private TextView addRow(LinearLayout options, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setPadding(48, 32, 48, 32);
        options.addView(row);
        return row;
    }
}
