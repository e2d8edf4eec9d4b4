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
        JSONObject jSONObject = (JSONObject) obj;
        if (jSONObject.optBoolean("isSuccessful", false)) {
            String string = jSONObject.getString("appSettingsJson");
            AppSettingsHolder.getInstance().getStore().saveJson(string);
        }
        return Tasks.forResult(null);
    }
}
