// Working replacement for an image compressor that the first commit names only by shrunk names
// (a.a.a.*, a Luban-like API): the listener, whose a(), a(File) and a(Throwable) are onStart,
// onSuccess and onError of image.compress.core.CompressListener.
package a.a.a;

import java.io.File;

public interface b {
    void a();

    void a(File file);

    void a(Throwable e);
}
