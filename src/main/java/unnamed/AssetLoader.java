/*
 * Abstract base that pairs an AssetManager with an asset path. Subclasses name the type T they
 * produce, open it from a manager and path passed to openFileDescriptor, and close it again.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;

public abstract class AssetLoader<T> {
    public final AssetManager assetManager;
    public final String path;

    public AssetLoader(AssetManager assetManager, String path) {
        this.assetManager = assetManager;
        this.path = path;
    }

    public abstract void close(T data) throws IOException;

    public abstract Class<T> getDataClass();

    public abstract T openFileDescriptor(AssetManager assetManager, String path) throws IOException;
}
