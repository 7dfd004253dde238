package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Small replacement for TouchGallery's UrlPagerAdapter (the library is not served): one zoomable
 * image a page, loaded from its URL.
 */
public class UrlPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<String> mUrls;

    public UrlPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // TouchGallery's pages are UrlTouchImageView frames with a progress bar; each page here is
        // a bare ImageViewTouch.
        ImageViewTouch imageView = new ImageViewTouch(mContext, null);
        imageView.setTag(mUrls.get(position));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
