// Stand-in for the ad network's banner loader: ads are not rebuilt here, so no banner ever loads
// and the container stays empty.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdLoader {

    public static void load(Context context, FrameLayout container, String adUnitId) {
    }
}
