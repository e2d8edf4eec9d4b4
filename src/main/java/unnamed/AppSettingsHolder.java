/*
 * Creates one instance when the class loads, and that instance's single AppSettingsStore is what
 * every getInstance().getStore() call returns.
 */
package unnamed;

public final class AppSettingsHolder {
    private static final AppSettingsHolder INSTANCE = new AppSettingsHolder();
    private final AppSettingsStore store = new AppSettingsStore();

    public static AppSettingsHolder getInstance() {
        return INSTANCE;
    }

    public AppSettingsStore getStore() {
        return store;
    }
}
