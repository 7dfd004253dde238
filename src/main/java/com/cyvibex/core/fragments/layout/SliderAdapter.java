/*
 * Supplies the pages of a slider to a ViewPager2, one page per JSON view, each bound through
 * SliderViewPageHolder with the slider's vertical position. The constructor stores the page data,
 * writes the slider width into every page and, when speed is positive, starts a timer that
 * advances a page every speed seconds. A page-change callback keeps the timer's current page in
 * step with swipes and cancels or restarts the timer around drags. The callback is unregistered
 * when the adapter leaves the pager.
 */
package com.cyvibex.core.fragments.layout;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvibex.core.fragments.AppFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SliderAdapter extends RecyclerView.Adapter {
    private final JSONArray mViews;
    private final String mVerticalPosition;
    private final double mSpeed;
    private final ViewPager2 mViewPager;
    private final AppFragment mAppFragment;
    private final LayoutAdapter.Listener mListener;
    private final JSONArray mStyles;
    /**
     * Page the timer advances from; set by the timer itself and by onPageSelected.
     */
    private int mCurrentPage = 0;
    private Runnable mAutoScrollRunnable;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;

    SliderAdapter(AppFragment appFragment, JSONArray styles, JSONObject slider, LayoutAdapter.Listener listener, ViewPager2 viewPager) {
        try {
            mStyles = styles;
            mViews = slider.optJSONArray("views");
            mVerticalPosition = slider.optString("verticalPosition", "t");
            // speed is the number of seconds between advances; 0 or less turns auto-scroll off.
            mSpeed = slider.optDouble("speed", 0);
            mViewPager = viewPager;
            mAppFragment = appFragment;
            mListener = listener;
            // Needs mSpeed and mViewPager assigned first, as they are by now.
            setupAutoScroll();
            // Keeps every page alive, so all of them stay bound while the slider exists. The limit
            // can't be 0, so a slider without pages asks for 1.
            viewPager.setOffscreenPageLimit(Math.max(1, mViews.length()));
            // A colour string Color.parseColor cannot read throws IllegalArgumentException, which
            // passes through the JSONException catch below.
            viewPager.setBackgroundColor(Color.parseColor(slider.optString("backgroundColor", "#FFFFFF")));
            int sliderWidth = slider.optInt("layoutParamsWidth", RecyclerView.LayoutParams.MATCH_PARENT);

            // The page objects are changed in place, so the slider JSON holds the new width too.
            for (int i = 0; i < mViews.length(); i++) {
                mViews.getJSONObject(i).put("layoutParamsWidth", sliderWidth);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void setupAutoScroll() {
        if (mSpeed > 0 && mViewPager != null) {
            mAutoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // A pager that took another adapter ends this one's timer.
                    if (mViewPager.getAdapter() != SliderAdapter.this) {
                        return;
                    }
                    if (getItemCount() > 0) {
                        // Wraps to the first page: with 3 pages, page 2 advances to 0.
                        mCurrentPage = (mCurrentPage + 1) % getItemCount();
                        mViewPager.setCurrentItem(mCurrentPage, true);
                    }
                    // Reposts itself, so a single run keeps the timer going until the adapter
                    // check above ends it; speed 2.5 gives 2500 ms.
                    mViewPager.postDelayed(this, (long) (mSpeed * 1000));
                }
            };

            mViewPager.postDelayed(mAutoScrollRunnable, (long) (mSpeed * 1000));
            mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // A page the person swipes to is where the next advance starts.
                    mCurrentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // Removing before posting keeps a single pending run; settling after a swipe
                    // or an automatic advance restarts the full delay.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        mViewPager.removeCallbacks(mAutoScrollRunnable);
                        mViewPager.postDelayed(mAutoScrollRunnable, (long) (mSpeed * 1000));
                    } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        // A drag cancels the timer until the pager settles again.
                        mViewPager.removeCallbacks(mAutoScrollRunnable);
                    }
                }
            };
            mViewPager.registerOnPageChangeCallback(mPageChangeCallback);
        }
    }

    /**
     * The pager takes another adapter when its holder is bound again: this one's page callback
     * goes, and its timer ends at its next run.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
    }

    @Override
    public int getItemCount() {
        return mViews.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SliderViewPageHolder pagerHolder = (SliderViewPageHolder) holder;
        JSONObject viewData = mViews.optJSONObject(position);
        pagerHolder.configure(viewData, mVerticalPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SliderViewPageHolder.getViewHolder(parent, mAppFragment, mStyles, mListener);
    }
}
