/*
 * Collects the modules for an AppComponent and builds a ComponentImpl from them. The app and
 * activity modules must be set before build is called. Any network, storage or analytics module
 * still null at that point is created with its no-argument constructor.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ComponentBuilder {
    public ActivityModule activityModule;
    public AnalyticsModule analyticsModule;
    public AppModule appModule;
    public NetworkModule networkModule;
    public StorageModule storageModule;

    public ComponentBuilder() {
    }

    public final ComponentBuilder setActivityModule(ActivityModule activityModule) {
        // Null is rejected here, when it is set, rather than later in build.
        this.activityModule = Preconditions.checkNotNull(activityModule);
        return this;
    }

    public final ComponentBuilder setAppModule(AppModule appModule) {
        this.appModule = Preconditions.checkNotNull(appModule);
        return this;
    }

    public final AppComponent build() {
        // Throws IllegalStateException naming the module class if that module was never set.
        Preconditions.checkBuilderRequirement(this.appModule, AppModule.class);
        Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
        // These three fields are public, so a caller can preset them directly; otherwise defaults
        // fill them.
        if (this.networkModule == null) {
            this.networkModule = new NetworkModule();
        }
        if (this.storageModule == null) {
            this.storageModule = new StorageModule();
        }
        if (this.analyticsModule == null) {
            this.analyticsModule = new AnalyticsModule();
        }
        return new ComponentImpl(this.appModule, this.activityModule, this.networkModule, this.storageModule, this.analyticsModule);
    }
}
