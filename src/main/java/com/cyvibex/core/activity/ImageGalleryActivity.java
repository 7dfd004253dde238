/*
 * Shows the image URLs from the IMAGE_LIST extra in a swipeable gallery pager, opening at the page
 * given by SELECTED_IMAGE_INDEX.
 */
package com.cyvibex.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cyvibex.core.R;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImageGalleryActivity extends Activity {
    public static final String IMAGE_LIST = "IMAGE_LIST";
    public static final String SELECTED_IMAGE_INDEX = "SELECTED_IMAGE_INDEX";

    private GalleryViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        ArrayList<String> imageUrlList = getIntent().getStringArrayListExtra(IMAGE_LIST);
        UrlPagerAdapter imageAdapter = new UrlPagerAdapter(this, imageUrlList);

        mViewPager = findViewById(R.id.image_gallery);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(imageAdapter);
        // A missing index opens the first image. The page is selected after setAdapter, so the
        // pager already has pages to choose from.
        int touchedImageIndex = getIntent().getIntExtra(SELECTED_IMAGE_INDEX, 0);
        mViewPager.setCurrentItem(touchedImageIndex);
    }
}
