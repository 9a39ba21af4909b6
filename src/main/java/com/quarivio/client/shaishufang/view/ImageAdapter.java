/*
 * Keeps one prebuilt ImageView per gallery position. The views are created up front and replaced
 * by index as covers arrive, and getView hands out those same views rather than building or
 * reusing rows. Each view holds a single bitmap: the cover with a fading mirrored copy of its
 * lower half beneath it.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Covers of a GalleryFlow, each drawn above its mirror image. A book without a cover shows its
 * name on a plain card.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {
    private static final int COVER_WIDTH = 200;
    private static final int COVER_HEIGHT = 280;
    private final Context context;
    /**
     * Sized once by the constructor; its length is the item count.
     */
    private final ImageView[] images;

    public ImageAdapter(Context context, int count) {
        this.context = context;
        this.images = new ImageView[count];
    }

    /**
     * Fills every position with a blank card until its cover arrives.
     */
    public void createReflectedImages() {
        for (int i = 0; i < images.length; i++) {
            createReflectedImages(i, null, true, "");
        }
    }

    /**
     * Sets the cover at the index; returns false for an index outside the gallery.
     */
    public boolean createReflectedImages(int index, Bitmap cover, boolean noCover, String name) {
        if (index < 0 || index >= images.length) {
            return false;
        }
        // A null bitmap is treated like noCover, so a cover that failed to load still gets a 200
        // by 280 card with the name centred.
        if (noCover || cover == null) {
            cover = Bitmap.createBitmap(COVER_WIDTH, COVER_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cover);
            canvas.drawColor(Color.rgb(0xE0, 0xDA, 0xCC));
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTextSize(22);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name == null ? "" : name, COVER_WIDTH / 2f, COVER_HEIGHT / 2f, text);
        }
        int width = cover.getWidth();
        int height = cover.getHeight();
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        // Only the bottom half is mirrored: for a 280-pixel cover that is rows 140 to 279, flipped
        // vertically.
        Bitmap reflection = Bitmap.createBitmap(cover, 0, height / 2, width, height / 2, flip, false);
        // The result is one and a half times the cover's height: the cover and then the 140-pixel
        // mirror of a 280-pixel cover, 420 in all.
        Bitmap result = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(cover, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height, null);
        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the mirror's pixels scaled by the gradient's alpha, so the mirror fades
        // from 0x70 at its top to fully clear at the bottom.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), fade);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(result);
        // The view box is fixed at 200 by 420 whatever the bitmap's size, and FIT_CENTER scales
        // other bitmaps into it.
        imageView.setLayoutParams(new Gallery.LayoutParams(COVER_WIDTH, COVER_HEIGHT * 3 / 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        images[index] = imageView;
        return true;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return images[position];
    }
}
