/*
 * AdRequestBase subclass that adds no behaviour of its own and passes all ten constructor
 * arguments through unchanged. The class annotation marks its parameters as non-null by default.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TargetedAdRequest extends AdRequestBase {
    public TargetedAdRequest(Context context, String adUnitId, Bundle adExtras, Bundle requestExtras, boolean forceSync, Location location, int gender, int size, String impressionId, String sessionId) {
        super(context, adUnitId, adExtras, requestExtras, forceSync, location, gender, size, impressionId, sessionId);
    }
}
