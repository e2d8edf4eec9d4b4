/*
 * Provider whose get returns a new, empty HashMap on every call, so callers never share a map.
 */
package unnamed;

import dagger.internal.Preconditions;

import java.util.HashMap;

import javax.inject.Provider;

public final class MapProvider implements Provider {
    @Override
    public final Object get() {
        HashMap hashMap = new HashMap();
        Preconditions.checkNotNull(hashMap, "Cannot return null from a non-@Nullable @Provides method");
        return hashMap;
    }
}
