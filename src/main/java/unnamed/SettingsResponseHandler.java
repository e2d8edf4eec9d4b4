/*
 * Task continuation that reads a JSON reply and, when "isSuccessful" is true, saves its
 * "appSettingsJson" string through AppSettingsHolder's store. It completes with a null result.
 */
package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsResponseHandler implements SuccessContinuation {
    public static final SuccessContinuation INSTANCE = new SettingsResponseHandler();

    @Override
    public final Task then(Object obj) throws JSONException {
        JSONObject reply = (JSONObject) obj;
        // A missing flag counts as false, so nothing is saved.
        if (reply.optBoolean("isSuccessful", false)) {
            // getString throws JSONException when the key is absent, which makes the
            // continuation's task fail.
            AppSettingsHolder.getInstance().getStore().saveJson(reply.getString("appSettingsJson"));
        }
        return Tasks.forResult(null);
    }
}
