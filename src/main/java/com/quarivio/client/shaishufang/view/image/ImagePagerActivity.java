/*
 * Reads the image list and options from the launching intent and fills a ViewPager with one
 * ImageView per image through ImageAdapter. A "current / total" text is kept in step with the
 * selected page. Each page is built only when the pager asks for it, loaded with Glide, and
 * removed again in destroyItem.
 */
package com.quarivio.client.shaishufang.view.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片浏览：逐页显示传入的图片（"images"：网址或本地路径，String[] 或 ArrayList），从"image_index"页开始；
 * "diskCache"为 false 时不写磁盘缓存。点击图片关闭。
 */
public class ImagePagerActivity extends BaseActivity {
    /**
     * Stays empty if "images" is missing or of another type, which gives a pager with no pages.
     */
    private List<String> images = new ArrayList<>();
    private boolean diskCache;
    private TextView indicatorTextView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // The intent must carry extras, because getExtras is dereferenced directly.
        Object extra = getIntent().getExtras().get("images");
        if (extra instanceof String[]) {
            // Arrays.asList wraps the array in a fixed-size list, which is only read here.
            images = Arrays.asList((String[]) extra);
        } else if (extra instanceof List) {
            // The cast is unchecked, so the elements are assumed to be Strings; a non-String
            // element fails only when its page loads.
            images = (List<String>) extra;
        }
        diskCache = getIntent().getBooleanExtra("diskCache", true);
        int index = getIntent().getIntExtra("image_index", 0);
        indicatorTextView = (TextView) findViewById(R.id.indicatorTextView);
        ViewPager viewPager = (ViewPager) findViewById(R.id.imageViewPager);
        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        viewPager.setCurrentItem(index);
        // Reads the page back from the pager instead of using index. When the start page is 0,
        // setCurrentItem changes nothing and fires no onPageSelected, so the indicator is set
        // here.
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Pages count from one: position 2 of 5 images gives the arguments 3 and 5.
        indicatorTextView.setText(getString(R.string.image_pager_indicator, position + 1, images.size()));
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any image closes the viewer.
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // RESULT stores the decoded, resized image on disk, while NONE, chosen when
            // "diskCache" is false, skips the disk cache. A failed load shows the error drawable.
            Glide.with(ImagePagerActivity.this)
                    .load(images.get(position))
                    .diskCacheStrategy(diskCache ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                    .error(R.drawable.image_pager_error)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so off-screen pages do not pile up
            // in the container.
            container.removeView((View) object);
        }
    }
}
