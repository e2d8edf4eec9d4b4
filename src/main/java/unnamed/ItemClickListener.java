package unnamed;

import android.view.View;

/**
 * Row clicks of the folder, video and search lists.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
