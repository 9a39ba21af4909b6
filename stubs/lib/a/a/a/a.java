// Working replacement for an image compressor that the first commit names only by shrunk names
// (a.a.a.*, a Luban-like API). It hands each call on to image.compress.core.ImageCompressor:
// a(Context) = with, a(int) = quality (gear), a(File) = load, a(b) = setCompressListener,
// a() = launch, b() = asObservable.
package a.a.a;

import android.content.Context;

import java.io.File;

import image.compress.core.CompressListener;
import image.compress.core.ImageCompressor;
import rx.Observable;

public class a {
    private final ImageCompressor compressor;

    a(ImageCompressor compressor) {
        this.compressor = compressor;
    }

    public static a a(Context context) {
        return new a(ImageCompressor.with(context));
    }

    public a a(int gear) {
        compressor.quality(gear);
        return this;
    }

    public a a(File file) {
        compressor.load(file);
        return this;
    }

    public a a(final b listener) {
        compressor.setCompressListener(new CompressListener() {
            @Override
            public void onStart() {
                listener.a();
            }

            @Override
            public void onSuccess(File file) {
                listener.a(file);
            }

            @Override
            public void onError(Throwable e) {
                listener.a(e);
            }
        });
        return this;
    }

    public void a() {
        compressor.launch();
    }

    public Observable<File> b() {
        return compressor.asObservable();
    }
}
