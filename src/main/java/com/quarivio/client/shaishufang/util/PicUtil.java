/*
 * Bitmap encoding and file helpers shared by image screens. Byte-size limits are met by
 * re-encoding as JPEG at falling quality, and thumbnails are first shrunk to a fixed long side. A
 * picked picture goes from a content: URI or path, through the media store's file path, into a
 * resized JPEG saved to the cache folder on external storage, where later readers load it by file
 * name. Avatars are cut to a circle from the centred square of a bitmap.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: bytes, WeChat thumbnails, the picture cache in the shaishufang folder of
 * external storage, round avatars and picked-image paths.
 */
public class PicUtil {
    /** WeChat refuses thumbnails of 32 KB and more. */
    private static final int WX_THUMB_LIMIT = 32 * 1024;
    /**
     * Longest side, in pixels, of a thumbnail sent to WeChat.
     */
    private static final int WX_THUMB_SIZE = 150;

    private static File cacheFile(String name) {
        // All cache names resolve under the shaishufang folder at the root of external storage.
        return new File(Environment.getExternalStorageDirectory() + "/shaishufang/" + name);
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and large pictures give large
        // arrays.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Encodes at quality 100, 90, … 10 and stops at the first result below limit. After ten tries
     * it returns the quality-10 bytes even if they are still at or above limit.
     */
    private static byte[] jpegUnder(Bitmap bmp, int limit) {
        int quality = 100;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length >= limit && quality > 0);
        return bytes;
    }

    public static byte[] bmpToWXByteArray(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // Shrinks only and never enlarges. For example, a 600×300 bitmap gives scale 150/600 =
        // 0.25 and a 150×75 thumbnail, while a 100×80 one keeps scale 1.
        float scale = Math.min(1f, (float) WX_THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
        // Each side is kept at least 1 px. A 3000×10 bitmap would otherwise scale its height to
        // 0.5, which truncates to 0.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                Math.max(1, (int) (bmp.getHeight() * scale)), true);
        return jpegUnder(thumb, WX_THUMB_LIMIT);
    }

    public static byte[] bmpToWXByteArrayUnder800k(Bitmap bmp) {
        // Quality is lowered but the bitmap is not scaled, so a very large bitmap can still end
        // above 800 KB.
        return jpegUnder(bmp, 800 * 1024);
    }

    /** Re-encodes the bitmap as JPEG until it is at most maxKb kilobytes. */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        // jpegUnder keeps going while the size is at or above its limit, so adding 1 lets exactly
        // maxKb KB pass. For maxKb 100, 102400 bytes is accepted.
        byte[] bytes = jpegUnder(image, maxKb * 1024 + 1);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Takes the centred square. A 200×100 bitmap gives size 100, left 50 and top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap loadBitmapFromView(View view, boolean whiteBackground) {
        // createBitmap rejects a zero width or height, which a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (whiteBackground) {
            // Without this, areas the view leaves undrawn stay transparent.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The screen width when width is true, else its height. */
    public static int getScreenWidth(Context context, boolean width) {
        return width ? DisplayUtil.getScreenWidth(context) : DisplayUtil.getScreenHeight(context);
    }

    public static boolean isNumeric(String str) {
        // Only ASCII digits, with at least one; null, empty, signed or decimal strings give false.
        return str != null && str.matches("\\d+");
    }

    /** A time in seconds since the epoch as "MM-dd HH:mm". */
    public static String getTimeStr(String seconds) {
        return TimeUtil.getPrivateMessageTime(seconds);
    }

    public static boolean saveBytesDataToCache(byte[] data, String name) {
        File file = cacheFile(name);
        // Creates the shaishufang folder when it is missing. An existing file of the same name is
        // overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            // Any write failure gives false, and a partly written file may stay behind.
            return false;
        }
    }

    public static byte[] loadBytesDataFromCache(String name) {
        File file = cacheFile(name);
        // A missing file, or a directory of that name, gives null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void cleanCache(String name) {
        cacheFile(name).delete();
    }

    /** Copies the picked picture into the cache as ORIGINAL_IMAGE.jpg, where CropActivity reads it. */
    public static boolean saveOriginalBmpData(Context context, String path) {
        // Resolve, then shrink, then save; each step's failure gives false.
        File src = getImageContentFromUri(context, path);
        if (src == null || !src.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            byte[] data = processingPitSize(readAll(in));
            // Each pick replaces the earlier ORIGINAL_IMAGE.jpg.
            return data != null && saveBytesDataToCache(data, "ORIGINAL_IMAGE.jpg");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The picture re-encoded as JPEG with its long side at most 1280 px, for the crop screen; null
     * when the bytes are no picture.
     */
    public static byte[] processingPitSize(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // For example, 4000×3000 gives scale 0.32 and 1280×960. Pictures whose long side is 1280
        // or less keep their size.
        if (side > 1280) {
            float scale = 1280f / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Small pictures are also re-encoded, so a PNG source comes out as JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The file behind a content: URI (or a plain path) given as text. */
    public static File getImageContentFromUri(Context context, String uri) {
        // uri must not be null. Any other text is taken as a file path.
        if (uri.startsWith("content:") || uri.startsWith("file:")) {
            String path = getImageAbsolutePath(context, Uri.parse(uri));
            // An unresolved URI becomes an empty path, so the caller's isFile check fails.
            return new File(path == null ? "" : path);
        }
        return new File(uri);
    }

    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // The DATA column holds the file path the media store keeps for the image.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (RuntimeException e) {
                return null;
            }
            return null;
        }
        // For file: and other schemes the URI's path part is used.
        return uri.getPath();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
