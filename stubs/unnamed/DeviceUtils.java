// Stand-in for the ad network's interstitial helper: ads are not rebuilt here, so no ad is ever
// loaded and showing one just reports done. isConnected is a real connectivity check.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {
    private static final DeviceUtils INSTANCE = new DeviceUtils();

    public interface AdListener {
        void onAdDone();
    }

    public static DeviceUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isAdLoaded(Context context) {
        return false;
    }

    public void showAd(Activity activity, AdListener listener) {
        listener.onAdDone();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
