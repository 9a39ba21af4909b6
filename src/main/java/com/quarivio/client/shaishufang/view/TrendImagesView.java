/*
 * Shows up to four image thumbnails in fixed slots from an inflated layout and opens a full pager
 * when one is tapped. onFinishInflate inflates the slot layout into this view and binds the six
 * ImageViews, so setImageList works only after the view has been inflated from XML. setImageList
 * makes every slot visible, and generateImageView then hides the slots the URL count does not use.
 * It also loads each URL into its slot with Glide and wires the slot's tap.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class TrendImagesView extends LinearLayout {
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.imageView2)
    ImageView imageView2;
    @BindView(R.id.imageView3)
    ImageView imageView3;
    @BindView(R.id.imageView4)
    ImageView imageView4;
    @BindView(R.id.imageView5)
    ImageView imageView5;
    @BindView(R.id.imageView6)
    ImageView imageView6;

    /**
     * The same list object passed to setImageList; it is sent to the pager on each tap.
     */
    private ArrayList<String> mUrlList;
    /**
     * The slots in use, in URL order; rebuilt on every generateImageView call.
     */
    private List<ImageView> mImageViews = new ArrayList<>();
    private Context mContext;

    public TrendImagesView(Context context) {
        this(context, null);
    }

    public TrendImagesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public TrendImagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with this view as the parent, so the slot layout's views become children of
        // this view before binding.
        View view = LayoutInflater.from(mContext).inflate(R.layout.trend_images_view, this);
        ButterKnife.bind(this, view);
    }

    public void setImageList(List<String> imageUrlList) {
        // The list must be an ArrayList, as the cast requires; it is kept rather than copied.
        mUrlList = (ArrayList<String>) imageUrlList;
        // Every slot is reset to visible, so a call with fewer URLs starts from a known state
        // before generateImageView hides the unused ones.
        this.setVisibility(VISIBLE);
        imageView1.setVisibility(VISIBLE);
        imageView2.setVisibility(VISIBLE);
        imageView3.setVisibility(VISIBLE);
        imageView4.setVisibility(VISIBLE);
        imageView5.setVisibility(VISIBLE);
        imageView6.setVisibility(VISIBLE);
        generateImageView();
    }

    private void generateImageView() {
        // Counts 1 to 4 choose which slots are shown. A count of 0 hides the whole view. Counts of
        // 5 or more leave mImageViews empty, so no images load.
        mImageViews.clear();
        switch (mUrlList.size()) {
            case 0:
                this.setVisibility(GONE);
                break;
            case 1:
                // mImageViews is cleared first, so each call fills slots only for its own count.
                mImageViews.add(imageView1);
                imageView2.setVisibility(GONE);
                imageView3.setVisibility(GONE);
                imageView4.setVisibility(GONE);
                imageView5.setVisibility(GONE);
                imageView6.setVisibility(GONE);
                break;
            case 2:
                imageView1.setVisibility(GONE);
                mImageViews.add(imageView2);
                mImageViews.add(imageView3);
                imageView4.setVisibility(GONE);
                imageView5.setVisibility(GONE);
                imageView6.setVisibility(GONE);
                break;
            case 3:
                imageView1.setVisibility(GONE);
                mImageViews.add(imageView2);
                mImageViews.add(imageView3);
                mImageViews.add(imageView4);
                imageView5.setVisibility(GONE);
                imageView6.setVisibility(GONE);
                break;
            case 4:
                imageView1.setVisibility(GONE);
                mImageViews.add(imageView2);
                mImageViews.add(imageView3);
                // With four URLs, slots 2, 3, 5 and 6 show, and slot 4 is hidden between them.
                imageView4.setVisibility(GONE);
                mImageViews.add(imageView5);
                mImageViews.add(imageView6);
                break;
            default:
                break;
        }
        // URL i goes into slot i of mImageViews; with 5 or more URLs that list is empty, so the
        // check skips every index.
        for (int i = 0; i < mUrlList.size(); i++) {
            if (i < mImageViews.size()) {
                // Glide shows the placeholder while loading, the error image on failure, and the
                // fallback image when the URL is null.
                Glide.with(mContext).load(mUrlList.get(i))
                        .placeholder(R.mipmap.img_placeholder)
                        .error(R.mipmap.img_loaderror)
                        .fallback(R.mipmap.img_loaderror)
                        .into(mImageViews.get(i));
                setOnclick(mImageViews.get(i), i);
            }
        }
    }

    private void setOnclick(ImageView imageView, final int position) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager gets the whole URL list and the tapped index; the list is read at tap
                // time, so it is the one from the latest setImageList call.
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("images", mUrlList);
                intent.putExtra("image_index", position);
                mContext.startActivity(intent);
            }
        });
    }
}
