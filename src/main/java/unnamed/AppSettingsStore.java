/*
 * Keeps one string in a volatile field, so other threads see the latest save; it is null until the
 * first save.
 */
package unnamed;

public final class AppSettingsStore {
    private volatile String json;

    public void saveJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
