package unnamed;

import java.util.HashMap;

public final class MapProvider implements Provider {
    @Override
    public final Object get() {
        HashMap hashMap = new HashMap();
        Preconditions.checkNotNull(hashMap, "Cannot return null from a non-@Nullable @Provides method");
        return (HashMap) hashMap;
    }
}
