/*
 * Supplies the ParcelFileDescriptor hooks that AssetLoader declares: opening an asset by path,
 * closing it, and naming the data class it yields.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AssetFileLoader extends AssetLoader<ParcelFileDescriptor> {
    public AssetFileLoader(AssetManager assetManager, String path) {
        super(assetManager, path);
    }

    @Override
    public void close(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
        parcelFileDescriptor.close();
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(AssetManager assetManager, String path) throws IOException {
        // AssetManager.openFd works only on assets stored uncompressed; compressed assets make it
        // throw an IOException.
        return assetManager.openFd(path).getParcelFileDescriptor();
    }
}
