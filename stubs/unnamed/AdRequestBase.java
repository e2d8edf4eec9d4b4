// Stand-in for an ad SDK's request base: it only takes the request's arguments; no ad is ever requested.
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class AdRequestBase {
    public AdRequestBase(Context context, String adUnitId, Bundle adExtras, Bundle requestExtras, boolean forceSync, Location location, int gender, int size, String impressionId, String sessionId) {
    }
}
