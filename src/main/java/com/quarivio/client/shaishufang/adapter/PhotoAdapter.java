/*
 * Shows a list of photo paths as images, and on tap returns the chosen path to whatever started
 * the hosting activity, then closes it. setPhotos swaps the list without refreshing, so the new
 * photos show once the adapter is notified.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;

/**
 * The row of local photos of PhotoGalleryActivity. A tap hands the photo's URI back to the screen
 * that opened the gallery, as "path" with result code 10030.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Activity activity;
    /**
     * Starts empty; setPhotos must not pass null, because getItemCount reads the list directly.
     */
    private ArrayList<String> photos = new ArrayList<>();

    public PhotoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(activity).inflate(R.layout.item_gallery_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        final String path = photos.get(position);
        // The path string is handed to the image loader as the image's URI.
        ImageLoader.getInstance().displayImage(path, holder.photoView);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that the starting activity receives it in
                // onActivityResult.
                activity.setResult(10030, new Intent().putExtra("path", path));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;

        PhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.ivPhoto);
        }
    }
}
