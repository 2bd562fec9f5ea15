package de.zalberel.android.screens.poi;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.zalberel.android.R;
import de.zalberel.android.data.DataManager;
import de.zalberel.android.models.Image;

import java.util.List;

/**
 * One page per POI image. Images load through DataManager, so offline copies are used when
 * offline data is active.
 */
public class PoiImagePageAdapter extends PagerAdapter implements View.OnClickListener {

    private final Context mContext;
    private final List<Image> mImages;
    private final ImageClickListener mImageClickListener;

    /**
     * images may be null, which gives no pages. imageClickListener may be null.
     */
    public PoiImagePageAdapter(Context context, List<Image> images, ImageClickListener imageClickListener) {
        mContext = context;
        mImages = images;
        mImageClickListener = imageClickListener;
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without a listener the page stays unclickable, so touches reach the views around it.
        if (mImageClickListener != null) {
            imageView.setOnClickListener(this);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Image image = mImages.get(position);
        if (image != null && image.url != null && image.url.length() > 0) {
            DataManager.getInstance(mContext)
                    .loadImage(image.url)
                    .placeholder(R.drawable.img_category_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        DataManager.getInstance(mContext).cancelImageLoad(imageView);
        container.removeView(imageView);
    }

    @Override
    public void onClick(View v) {
        mImageClickListener.onImageClicked();
    }

    public interface ImageClickListener {
        void onImageClicked();
    }
}
