/*
 * Implements AppComponent by keeping the five modules given to its constructor in public final
 * fields. Each field is set once, and none is checked for null or built here.
 */
package unnamed;

public final class ComponentImpl implements AppComponent {
    public final AppModule appModule;
    public final ActivityModule activityModule;
    public final NetworkModule networkModule;
    public final StorageModule storageModule;
    public final AnalyticsModule analyticsModule;

    public ComponentImpl(AppModule appModule, ActivityModule activityModule, NetworkModule networkModule, StorageModule storageModule, AnalyticsModule analyticsModule) {
        this.appModule = appModule;
        this.activityModule = activityModule;
        this.networkModule = networkModule;
        this.storageModule = storageModule;
        this.analyticsModule = analyticsModule;
    }
}
