// Working replacement for the image compressor library image.compress.core, which no registry
// serves: the callbacks of one compression, called on the main thread.
package image.compress.core;

import java.io.File;

public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
