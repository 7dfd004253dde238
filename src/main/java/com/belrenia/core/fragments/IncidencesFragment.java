/*
 * Lists the incidences held by the Incidences singleton and reloads them from the server on each
 * resume. onResume registers two local broadcast receivers and calls update(), which shows the
 * progress bar and starts an asynchronous fetch. The success receiver hides the progress bar,
 * toggles the empty-list button and refreshes the adapter. The error receiver shows the retry
 * button instead. onPause unregisters both receivers. Since the adapter reads the singleton
 * directly, notifyDataSetChanged is what makes loaded data visible. Long-pressing a row offers
 * deleting one or all incidences; tapping a row opens IncidenceDetailActivity with its position.
 */
package com.belrenia.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.devspark.robototextview.widget.RobotoButton;
import com.belrenia.core.R;
import com.belrenia.core.activities.IncidenceDetailActivity;
import com.belrenia.core.interfaces.BelreNiaActivityInterface;
import com.belrenia.core.model.Incidence;
import com.belrenia.core.model.Incidences;
import com.belrenia.core.model.Preferences;
import com.belrenia.core.model.Server;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A fragment representing a list of Incidences.
 * <p>
 * Activities containing this fragment MUST implement the {@link BelreNiaActivityInterface}
 * interface.
 */
public class IncidencesFragment extends Fragment {

    private ListView mListView;
    private ProgressBar mProgress;
    private RobotoButton mButtonNoIncidences;
    private Button mRetryButton;
    private BaseAdapter mIncidencesAdapter;
    /**
     * Set to the long-pressed row in onCreateContextMenu, read by the delete-one action and
     * cleared after a deletion.
     */
    private Incidence mSelectedIncidence;

    public IncidencesFragment() {
    }

    public static IncidencesFragment newInstance() {
        return new IncidencesFragment();
    }

    /**
     * Needs the views from onCreateView to exist. The result arrives only through the broadcasts
     * below, which are the only place the progress bar is hidden again.
     */
    private void update() {
        mProgress.setVisibility(View.VISIBLE);
        Server.getInstance().getIncidencesAsync();
    }

    private BroadcastReceiver mIncidencesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mProgress.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);

            // The "no incidences" button is shown only when the singleton's count is zero.
            mButtonNoIncidences.setVisibility(Incidences.getInstance().count() > 0 ? View.GONE : View.VISIBLE);

            mIncidencesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * On failure the list keeps whatever it showed before; only the retry button is added.
     */
    private BroadcastReceiver mIncidencesErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mProgress.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to BelreNiaActivityInterface. An activity that does not
        // implement it fails here with a ClassCastException.
        super.onAttach(activity);
        ((BelreNiaActivityInterface) activity).onFragmentAttached(getString(R.string.title_section_incidences));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 1 and 2 are the ones given to menu.add in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                // Only the stored identifier is removed from Preferences; the list changes after
                // update() reloads and the success broadcast refreshes the adapter.
                Preferences.getInstance().removeIncidenceIdentifier(mSelectedIncidence.getId());
                update();
                mSelectedIncidence = null;
                return true;
            case 2:
                // Deletion happens only on OK. The negative button does nothing, so
                // mSelectedIncidence stays set.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.incidences_delete_all_confirmation)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            Preferences.getInstance().removeAllIncidences();
                            update();
                            mSelectedIncidence = null;
                        })
                        .setNegativeButton(android.R.string.no, (dialog, id) -> {
                            // User cancelled the dialog
                        });

                // create the AlertDialog object and show it
                builder.show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view is registered for a context menu. The menu info's position indexes
        // the adapter, which is the same as an index into Incidences.
        if(v.getId() == mListView.getId()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            mSelectedIncidence = (Incidence)mIncidencesAdapter.getItem(info.position);

            menu.add(Menu.NONE, 1, 0, getString(R.string.incidences_delete_one));
            // "Delete all" is offered only when there are at least two rows; with a single row,
            // "delete one" already covers it.
            if(mIncidencesAdapter.getCount() > 1) {
                menu.add(Menu.NONE, 2, 0, getString(R.string.incidences_delete_all));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        inflater.inflate(R.menu.incidences, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_incidences, container, false);
        // Without this call, the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);

        ((Button)rootView.findViewById(R.id.buttonRetry)).setTextColor(Server.getInstance().getConfig().getMainColor());
        ((RobotoButton)rootView.findViewById(R.id.textViewNoIncidences)).setTextColor(Server.getInstance().getConfig().getMainColor());

        mListView = rootView.findViewById(R.id.listView);
        registerForContextMenu(mListView);
        mProgress = rootView.findViewById(R.id.progressBar);
        mRetryButton = rootView.findViewById(R.id.buttonRetry);
        // Retry hides itself and starts a new load. The progress bar then stays up until one of
        // the broadcasts arrives.
        mRetryButton.setOnClickListener(v -> {
            mRetryButton.setVisibility(View.GONE);
            update();
        });
        // Starts hidden; the update() in onResume shows it.
        mProgress.setVisibility(View.GONE);

        mButtonNoIncidences = rootView.findViewById(R.id.textViewNoIncidences);
        mButtonNoIncidences.setOnClickListener(v -> {
            // Like onAttach, this casts the host to BelreNiaActivityInterface. The null check
            // skips the call when the fragment has no activity.
            if(getActivity() != null) ((BelreNiaActivityInterface)getActivity()).createIncidence();
        });

        // Rows reuse views through a ViewHolder stored as the row's tag. A new row is inflated and
        // tagged only when convertView is null.
        mIncidencesAdapter = new BaseAdapter() {
            class ViewHolder {
                public View view;
                public TextView textViewType;
                public TextView textViewId;
                public TextView textViewState;
                public TextView textViewDate;
                public ImageView imageViewChanged;
            };

            @Override
            public int getCount() {
                return Incidences.getInstance().count();
            }
            @Override
            public Incidence getItem(int position) {
                return Incidences.getInstance().get(position);
            }
            @Override
            public long getItemId(int position) {
                // The row id is simply its position, which is also what the click listener passes
                // on.
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                ViewHolder holder = null;
                if(rowView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    rowView = inflater.inflate(R.layout.row_incidence, parent, false);

                    holder = new ViewHolder();
                    holder.view = rowView;
                    holder.textViewType = rowView.findViewById(R.id.textViewType);
                    holder.textViewId = rowView.findViewById(R.id.textViewId);
                    holder.textViewState = rowView.findViewById(R.id.textViewState);
                    holder.textViewDate = rowView.findViewById(R.id.textViewDate);
                    holder.imageViewChanged = rowView.findViewById(R.id.imageViewChanged);

                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder)rowView.getTag();
                }

                View view = holder.view;
                // Only the first row gets a top padding of description_height. Other rows are
                // reset to zero because a recycled view may have been the first row before.
                if(position == 0) view.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.description_height), 0, 0);
                else view.setPadding(0, 0, 0, 0);

                Incidence incidence = getItem(position);

                holder.textViewType.setText(incidence.getTypeName());
                holder.textViewId.setText(incidence.getNumber());
                holder.textViewState.setText(incidence.getState().getName());
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it cannot parse.
                holder.textViewState.setBackgroundColor(Color.parseColor(incidence.getState().getColor()));
                holder.textViewDate.setText(incidence.getDate());
                // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
                // whether changed or not.
                holder.imageViewChanged.setVisibility(incidence.changed() ? View.VISIBLE : View.INVISIBLE);

                return rowView;
            }
        };

        mListView.setAdapter(mIncidencesAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows whose position has no incidence are ignored. The detail activity gets the
            // position under "INCIDENCE", not an incidence id.
            if (Incidences.getInstance().get(position) != null) {
                Intent intent = new Intent(getActivity(), IncidenceDetailActivity.class);
                intent.putExtra("INCIDENCE", position);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        // Creating an incidence is delegated to the host; this cast, like onAttach, assumes the
        // host implements BelreNiaActivityInterface.
        if (item.getItemId() == R.id.action_send) {
            ((BelreNiaActivityInterface)getActivity()).createIncidence();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are active only between onResume and onPause, so broadcasts sent while paused
        // are missed. The update() on the next resume reloads the list anyway.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mIncidencesUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mIncidencesErrorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mIncidencesUpdateReceiver, new IntentFilter(Server.SERVER_DID_LOAD_INCIDENCES));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mIncidencesErrorReceiver, new IntentFilter(Server.SERVER_LOAD_INCIDENCES_ERROR));

        // Every resume, including returning from the detail screen, triggers a fresh server fetch.
        update();
    }
}
