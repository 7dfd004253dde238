/*
 * Adapts a JSON array of layout components to a RecyclerView. Each component's one-letter "kind"
 * picks a view type, the view type picks a holder factory, and binding passes the component object
 * to that holder's configure. The constructor fills in "layoutParamsWidth" with the screen width
 * in pixels wherever it is missing, writing into the same objects it keeps. Row, slider and group
 * holders receive the styles and the listener, and each map holder is reported to the listener
 * when it is created.
 */
package com.cyvibex.core.fragments.layout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.core.components.Map;
import com.cyvibex.core.fragments.AppFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutAdapter extends RecyclerView.Adapter {

    /**
     * Receives each Map when its holder is created, not on every bind.
     */
    public interface Listener {
        void addMap(Map map);
    }

    private JSONArray mComponents;

    private AppFragment mAppFragment;

    private Listener mListener;

    private JSONArray mStyles;

    /**
     * View type ids. getItemViewType and getViewHolder must agree on them so the casts in
     * configureViewHolder hold.
     */
    private static final int COMPONENT_SEPARATOR =0;
    private static final int COMPONENT_PHOTO =1;
    private static final int COMPONENT_TEXT =2;
    private static final int COMPONENT_BUTTONS =3;
    private static final int COMPONENT_MAP =4;
    private static final int COMPONENT_ROW =5;
    private static final int COMPONENT_SLIDER =6;
    private static final int COMPONENT_VIEW_GROUP =7;

    public LayoutAdapter(JSONArray components, JSONArray styles, AppFragment appFragment, Listener listener) {
        try {
            this.mComponents = new JSONArray();
            this.mAppFragment =appFragment;
            this.mListener=listener;
            this.mStyles=styles;

            for(int i = 0; i< components.length(); i++) {
                JSONObject component= components.optJSONObject(i);
                if (!component.has("layoutParamsWidth")) {
                    // Components without a width get the full display width in pixels, which the
                    // holders use for sizing.
                    component.put("layoutParamsWidth", appFragment.getResources().getDisplayMetrics().widthPixels);
                }
                this.mComponents.put(component);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the position is out of range or the entry is not an object.
     */
    private JSONObject getItem(int pos) {
        return mComponents.optJSONObject(pos);
    }

    /**
     * The cast matches the holder that getViewHolder created for the same view type; a type not
     * listed configures nothing.
     */
    protected void configureViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject item= getItem(position);
        switch (getItemViewType(position)) {
            case COMPONENT_SEPARATOR:
                ((SeparatorViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_PHOTO:
                ((PhotoViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_TEXT:
                ((TextViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_BUTTONS:
                ((ButtonsViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_MAP:
                ((MapViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_ROW:
                ((RowViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_SLIDER:
                ((SliderViewHolder) viewHolder).configure(item);
                break;
            case COMPONENT_VIEW_GROUP:
                ((ViewGroupHolder) viewHolder).configure(item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mComponents.length();
    }

    @Override
    public int getItemViewType(int position) {
        switch (getItem(position).optString("kind")) {
            case "b":
                return COMPONENT_BUTTONS;
            case "g":
                return COMPONENT_VIEW_GROUP;
            case "l":
                return COMPONENT_SLIDER;
            case "m":
                return COMPONENT_MAP;
            case "p":
                return COMPONENT_PHOTO;
            case "r":
                return COMPONENT_ROW;
            case "s":
                return COMPONENT_SEPARATOR;
            case "t":
                return COMPONENT_TEXT;
        }
        // The default adapter returns 0, so an unknown or missing kind is treated as a separator.
        return super.getItemViewType(position);
    }

    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case COMPONENT_SEPARATOR:
                return SeparatorViewHolder.getViewHolder(parent, mAppFragment);
            case COMPONENT_PHOTO:
                return PhotoViewHolder.getViewHolder(parent, mAppFragment);
            case COMPONENT_TEXT:
                return TextViewHolder.getViewHolder(parent, mAppFragment);
            case COMPONENT_BUTTONS:
                return ButtonsViewHolder.getViewHolder(parent, mAppFragment);
            case COMPONENT_MAP:
                // The map is reported here, once per created holder; rebinding the holder does not
                // report it again.
                MapViewHolder holder=MapViewHolder.getViewHolder(parent, mAppFragment);
                mListener.addMap(holder.getMap());
                return holder;
            case COMPONENT_ROW:
                return RowViewHolder.getViewHolder(parent, mAppFragment, mStyles, mListener);
            case COMPONENT_SLIDER:
                return SliderViewHolder.getViewHolder(parent, mAppFragment, mStyles, mListener);
            case COMPONENT_VIEW_GROUP:
                return ViewGroupHolder.getViewHolder(parent, mAppFragment, mStyles, mListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        configureViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return getViewHolder(viewGroup, i);
    }

    /**
     * Returning false lets RecyclerView discard a holder whose view it could not recycle, instead
     * of reusing it.
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return false;
    }
}
