/*
 * Binds one row component: a nested horizontal or vertical RecyclerView of cells, sized from a
 * named style, with an optional trailing chevron and a whole-row link. configure finds the style
 * whose name matches the row's styleId and works out the width left for cells after margin,
 * padding and chevron. It writes each cell's width into that cell's JSON and hands the cells to a
 * new LayoutAdapter sharing the same styles and listener. Once the row has been measured, a posted
 * task moves shorter cells down to align them. The holder is also the nested list's item touch
 * listener, so a touch on a linked row opens the link held in the list's tag.
 */
package com.cyvibex.core.fragments.layout;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.tools.Color;

import org.json.JSONArray;
import org.json.JSONObject;

class RowViewHolder extends BaseLayout implements RecyclerView.OnItemTouchListener {
    private final RecyclerView mView;
    private final ImageView mChevronView;
    private final LayoutAdapter.Listener mListener;
    /**
     * Shared style list, passed on to the nested adapter so cells can resolve their own styles.
     */
    private final JSONArray mStyles;

    private RowViewHolder(View itemView, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        super(itemView, appFragment);
        mView = itemView.findViewById(R.id.layoutRow);
        mChevronView = itemView.findViewById(R.id.layoutRowChevron);
        mStyles = styles;
        mListener = listener;
    }

    static RowViewHolder getViewHolder(ViewGroup parent, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_row, parent, false);
        return new RowViewHolder(view, appFragment, styles, listener);
    }

    public void configure(final JSONObject row) {
        try {
            JSONObject style = null;

            // Stops at the first style whose name equals styleId; a row with no matching style, or
            // with no style list, is left as its last bind set it.
            for (int i = 0; mStyles != null && i < mStyles.length() && style == null; i++) {
                if (row.optString("styleId").equals(mStyles.optJSONObject(i).optString("name"))) {
                    style = mStyles.optJSONObject(i);
                }
            }

            if (style != null) {
                int containerWidth = row.optInt("layoutParamsWidth");
                boolean horizontal = style.optString("orientation", "h").equals("h");
                SpanRect spanRect = getMargin(style);
                SpanRect padding = getPadding(style);
                // Example: layoutParamsWidth 360, margin 8 on each side, no padding, density 2 and
                // a reserved chevron leave 360 - 16 - 40 = 304 for cells.
                containerWidth -= spanRect.width();
                containerWidth -= padding.width();

                // "l" narrows only the last cell by the chevron width, "a" reserves no width at
                // all, and any other value, "d" by default, reserves it once for the whole row.
                String chevronOverlay = style.optString("chevronOverlay", "d");
                boolean chevronVisible = false;
                boolean chevronOverlayLast = chevronOverlay.equals("l");
                boolean chevronOverlayAll = chevronOverlay.equals("a");
                boolean chevronOverlayAny = chevronOverlayAll || chevronOverlayLast;

                // chevronHidden defaults to true when the row has no link. An overlay chevron
                // takes no width of its own, and the chevron is only shown, and only takes width,
                // in horizontal rows.
                if (!style.optBoolean("chevronHidden", !row.has("link"))) {
                    if (!chevronOverlayAny && horizontal) {
                        // 20 dp in whole pixels: 40 at density 2.
                        containerWidth -= (int) (20 * getResources().getDisplayMetrics().density);
                    }

                    chevronVisible = horizontal;
                }

                // cells must exist in the style and views must hold at least as many entries as
                // cells; otherwise the exception is caught below and printed, and the rest of this
                // bind does not run.
                JSONArray sizes = style.optJSONArray("cells");
                JSONArray positions = style.optJSONArray("cellsPosition");
                JSONArray views = row.optJSONArray("views");
                JSONArray newViews = new JSONArray();

                for (int i = 0; i < sizes.length(); i++) {
                    int newContainerWidth = containerWidth;

                    // Example: with "l" and 304 at density 2, the last cell's factor is applied to
                    // 264 while the others use 304.
                    if (chevronOverlayLast && sizes.length() - 1 == i) {
                        newContainerWidth -= (int) (20 * getResources().getDisplayMetrics().density);
                    }

                    // Horizontal rows split the width by each cell's factor, so 0.5 of 304 is 152;
                    // vertical rows give every cell the full width. The row's own view objects are
                    // changed in place.
                    double layoutParamsWidthFactor = horizontal ? sizes.optDouble(i) : 1;
                    JSONObject view = views.optJSONObject(i);
                    view.put("layoutParamsWidthFactor", layoutParamsWidthFactor);
                    view.put("layoutParamsWidth", (int) (newContainerWidth * layoutParamsWidthFactor));
                    view.put("layoutParamsRowCellPosition", "m");

                    newViews.put(view);
                }

                // A fresh adapter and layout manager are set on every bind, so nothing from the
                // previous row's cells carries over.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
                mView.setAdapter(new LayoutAdapter(newViews, mStyles, getAppFragment(), mListener));
                mView.setLayoutManager(linearLayoutManager);

                if (horizontal && positions != null) {
                    // Align shorter cells vertically once the row has been measured
                    mView.post(() -> {
                        int rowHeight = mView.getHeight();

                        // Only attached children are checked, by their index among children; the
                        // alignment is looked up by adapter position and defaults to "t", which
                        // leaves the margin as it is.
                        for (int i = 0; i < positions.length(); i++) {
                            View childView = mView.getChildAt(i);

                            if (childView != null) {
                                int childViewHeight = childView.getHeight();

                                if (rowHeight != childViewHeight) {
                                    String position = positions.optString(mView.getChildAdapterPosition(childView), "t");
                                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();

                                    if (position.equals("m")) {
                                        // Example: a 120 high row and an 80 high cell give a top
                                        // margin of 20 for "m" and 40 for "b".
                                        lp.topMargin = (rowHeight - childViewHeight) / 2;
                                    } else if (position.equals("b")) {
                                        lp.topMargin = (rowHeight - childViewHeight);
                                    }

                                    childView.setLayoutParams(lp);
                                }
                            }
                        }
                    });
                }

                if (horizontal && chevronVisible) {
                    int iconId = R.drawable.ic_row_link;
                    String link = row.optString("link");
                    // Checks run in the order call, browse, calendar and the first match wins; a
                    // link matching none keeps the plain link icon.
                    if (getAppFragment().getApp().linkWillCall(link)) {
                        iconId = R.drawable.ic_row_call;
                    } else if (getAppFragment().getApp().linkWillBrowse(link)) {
                        iconId = R.drawable.ic_row_external;
                    } else if (getAppFragment().getApp().linkWillAddCalendar(link)) {
                        iconId = R.drawable.ic_row_calendar_event;
                    }
                    mChevronView.setImageResource(iconId);

                    String chevronColor = style.optString("chevronColor");
                    // An explicit chevronColor tints the icon; otherwise the app theme styles it.
                    if (!chevronColor.isEmpty()) {
                        mChevronView.getDrawable().setColorFilter(Color.iOSAlphaColor(chevronColor), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        getAppFragment().getApp().getTheme().configureLayoutChevron(mChevronView);
                    }

                    mChevronView.setVisibility(View.VISIBLE);
                } else {
                    mChevronView.setVisibility(View.GONE);
                }

                // Removed first, so that a holder bound again keeps a single listener.
                mView.removeOnItemTouchListener(this);
                mView.addOnItemTouchListener(this);
                // The tag holds the link, or null when the row has none; onInterceptTouchEvent
                // reads it.
                mView.setTag(row.optString("link", null));
                // The margins below go on RelativeLayout params, so the cast requires the list's
                // parent to be a RelativeLayout.
                configurePadding(mView, style);
                ((RelativeLayout.LayoutParams) mView.getLayoutParams()).setMargins(spanRect.left, spanRect.top, spanRect.right, spanRect.bottom);

                if (style.has("backgroundColor")) {
                    mView.setBackgroundColor(Color.iOSAlphaColor(style.optString("backgroundColor")));
                } else {
                    mView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Rows without a link let every touch pass through to the cells.
        if (mView.getTag() == null) {
            return false;
        }
        // Navigation fires when the finger lifts; the event still goes to onTouchFeedback, whose
        // result decides whether the list intercepts the gesture.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            getAppFragment().goToContent((String) mView.getTag());
        }
        return onTouchFeedback(rv, e);
    }

    /**
     * Nothing to handle here; the row acts only in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
