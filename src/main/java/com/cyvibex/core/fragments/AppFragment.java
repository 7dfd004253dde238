/*
 * Loads an app by id from Server once the layout is measured, then shows its header image, title,
 * menu and content. Each content is placed as a fragment in contentContainer through the fragment
 * manager. mFirstContent decides whether the next content replaces the whole back stack or is
 * pushed onto it under its id. A back stack listener reads the top entry's name to resize the
 * header for the default content versus other contents. Before any content opens, a locale may
 * have to be picked and an RGPD dialog confirmed. When loading fails with a load error, a copy
 * from AppList is shown if one exists.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.koushikdutta.async.future.FutureCallback;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.cyvibex.core.R;
import com.cyvibex.core.helper.AppUI;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.widget.DialogProgress;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFragment extends BaseContentFragment {
    /**
     * Action of the local broadcast sent when a freshly loaded App arrives; the three extras below
     * carry its public id, its title and its main activity id.
     */
    public static final String APP_WILL_SHOW = "APP_WILL_SHOW";
    public static final String APP_WILL_SHOW_PUBLIC_ID = "APP_WILL_SHOW_PUBLIC_ID";
    public static final String APP_WILL_SHOW_TITLE = "APP_WILL_SHOW_TITLE";
    public static final String APP_WILL_SHOW_ACTIVITY = "APP_WILL_SHOW_ACTIVITY";

    private FrameLayout mLoadingFrame;
    private RelativeLayout mLayoutInfoContainer;
    private TextView mTextViewInfo;
    private KenBurnsView mImageViewInfoBackground;

    private Menu mMenu;

    private DialogProgress myProgressDialog;

    /**
     * Guard flags that keep a second locale selector or RGPD dialog from stacking on one already
     * shown; mShowingRGPD is also cleared in onPause.
     */
    private boolean mShowingLocaleSelector;
    private boolean mShowingRGPD;

    private MainActivityInterface mActivity;

    /**
     * Added in onResume and removed in onPause; on each change it reads the top entry's name,
     * which goToContent sets to the content id, and resizes the header for it; an empty stack does
     * nothing.
     */
    FragmentManager.OnBackStackChangedListener
            onBackStackListener = () -> {
                if (getFragmentManager()!=null && getFragmentManager().getBackStackEntryCount() > 0) {
                    String contentId = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName();
                    if(contentId != null)
                        checkDefaultId(contentId);
                }
            };

    /**
     * Content queued by nextContentToGo; onResume pops one entry, opens this content and clears
     * it.
     */
    private JSONObject mNextContentToGo = null;
    /**
     * Set only by newInstance; passed as the id to Server.getApp and AppList.getApp, and opened by
     * onResume as the content id when the back stack is empty.
     */
    private String mId = null;
    private App mApp = null;

    /**
     * Stay 0 until the first global layout pass measures the header image; they fill the format
     * specifiers of the image URL, and a URL without specifiers comes out unchanged.
     */
    private int mImageWidth = 0, mImageHeight = 0;

    /**
     * When true, the next goToContent clears the back stack and does not push its content; when
     * false, the content is pushed under its id.
     */
    private Boolean mFirstContent = true;

    /**
     * Receives the result of Server.getApp, for the first load and for each retry; it dismisses
     * the progress dialog before anything else.
     */
    private FutureCallback<App> serverCallback = new FutureCallback<App>() {
        @Override
        public void onCompleted(Exception e, App app) {
            dismissLoading();
            if(e != null) {
                AlertDialog.Builder alertDialogBuilder = null;
                // A load error offers a retry dialog; with a copy in AppList that copy is shown,
                // otherwise the info text becomes a tap-to-retry target.
                if(e.getMessage().equals(Server.SERVER_LOAD_APP_ERROR)) {
                    alertDialogBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_loading);
                    alertDialogBuilder.setPositiveButton(R.string.dialog_button_retry, (dialog, which) -> {
                        if(mId!=null) {
                            showLoading();
                            Server.getInstance().getApp(mId, getActivity(), serverCallback);
                        }
                    }).setNegativeButton(android.R.string.cancel, (dialog, which) -> getActivity().finish()).setCancelable(false);
                    mApp = AppList.getInstance().getApp(mId);
                    if(mApp!=null) {
                        mApp.configureTheme((MainActivityInterface) getActivity());
                        update();
                        goToContent(mId);
                        // Replaces the negative button set above, so with an offline copy,
                        // cancelling only closes the dialog and does not finish the activity.
                        alertDialogBuilder.setNegativeButton(R.string.dialog_browse_offline, (dialog, which)->{});
                    } else {
                        mTextViewInfo.setVisibility(View.VISIBLE);
                        mTextViewInfo.setText(R.string.dialog_button_retry);
                        mTextViewInfo.setOnClickListener(view -> {
                            showLoading();
                            Server.getInstance().getApp(mId, getActivity(), serverCallback);
                            // The listener is dropped after one tap, so further taps cannot start
                            // more requests.
                            mTextViewInfo.setOnClickListener(null);
                        });
                    }
                } else if(e.getMessage().equals(Server.SERVER_LOAD_APP_NOT_PARENT)) {
                    mTextViewInfo.setVisibility(View.VISIBLE);
                    mTextViewInfo.setText(R.string.dialog_app_not_parent);
                    alertDialogBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_app_not_parent_question);
                    alertDialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Server.SERVER_APP_URL+mId));
                        startActivity(i);
                    })
                            .setNegativeButton(android.R.string.no, (dialog, which)->{});
                } else if(e.getMessage().equals(Server.SERVER_LOAD_CONTENT_NOT_EXISTS)) {
                    mTextViewInfo.setVisibility(View.VISIBLE);
                    mTextViewInfo.setText(R.string.dialog_content_not_exists);
                    alertDialogBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_content_not_exists)
                            .setPositiveButton(android.R.string.ok, (dialog, which)->{});
                }

                // Messages that match none of the three known errors leave the builder null, so no
                // dialog is shown.
                if(alertDialogBuilder!=null)
                    alertDialogBuilder.show();

            } else {
                // Success with a null app is handled like the content-not-exists error.
                if(app == null) {
                    mTextViewInfo.setVisibility(View.VISIBLE);
                    mTextViewInfo.setText(R.string.dialog_content_not_exists);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_content_not_exists)
                            .setPositiveButton(android.R.string.ok, (dialog, which)->{})
                            .show();
                } else {
                    // The theme is configured, then receivers are told through the local
                    // broadcast, then the header is refreshed and mId is opened.
                    mApp = app;
                    mApp.configureTheme((MainActivityInterface) getActivity());
                    Intent messageIntent = new Intent(APP_WILL_SHOW);
                    messageIntent.putExtra(APP_WILL_SHOW_PUBLIC_ID, mApp.getPublicId());
                    messageIntent.putExtra(APP_WILL_SHOW_TITLE, mApp.getTitle());
                    messageIntent.putExtra(APP_WILL_SHOW_ACTIVITY, mApp.getMainActivity().getId());
                    LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(messageIntent);
                    update();
                    goToContent(mId);
                }
            }
        }
    };


    /**
     * Sizes the header for a content: full header_height on the app's default content unless the
     * header is hidden, otherwise the toolbar's height. In app-in-app mode, or when the app's
     * public id equals the cleared one in Config, the header is gone off the default content. The
     * toolbar is disabled on the default content when Config has no menu. The last branch, which
     * re-enables it, is reached only when mApp and mId are both null.
     */
    private void checkDefaultId(String contentId) {
        if(mApp == null && mId!=null) {
            AppList.getInstance().getApp(mId);
        } else {
            if(getActivity()!=null) {
                View toolbar = ((MainActivityInterface)getActivity()).getToolbar();
                if(mApp!=null) {
                    mLayoutInfoContainer.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLayoutInfoContainer.getLayoutParams();
                    if(!mApp.hiddenHeader() && contentId.equals(mApp.getDefaultContentId())) {
                        lp.height = getResources().getDimensionPixelSize(R.dimen.header_height);
                        if(!Config.getInstance().hasMenu()&& toolbar!=null)
                            toolbar.setEnabled(false);
                        // Stops the moving background image when the app does not animate its
                        // header.
                        if(!mApp.isHeaderAnimated())
                            mImageViewInfoBackground.pause();
                    } else {
                        // Reads the toolbar through mActivity, which onAttach sets only for a
                        // MainActivityInterface host.
                        lp.height = mActivity.getToolbar().getHeight();
                        if(Config.getInstance().appInApp()
                                || mApp.getPublicId().equals(Config.getInstance().getPublicIdCleared())) {
                            mLayoutInfoContainer.setVisibility(View.GONE);
                        }
                    }
                    mLayoutInfoContainer.setLayoutParams(lp);
                } else {
                    if(!Config.getInstance().hasMenu()&& toolbar!=null)
                        toolbar.setEnabled(true);
                }
            }
        }
    }

    /**
     * Returns the name of the top back stack entry, or "" when the stack is empty; onResume treats
     * "" as nothing to restore.
     */
    private String getLastContentId() {
        if(getFragmentManager().getBackStackEntryCount() > 0)
            return getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName();
        else
            return "";
    }

    public static AppFragment newInstance(String contentId) {
        AppFragment fragment = new AppFragment();
        // The id is kept in a field, not in the fragment's arguments.
        fragment.mId = contentId;

        return fragment;
    }

    /**
     * With an app, fills the header and calls invalidateOptionsMenu so onCreateOptionsMenu
     * inflates the app menu now that mApp is set. Without an app, the info text is shown empty.
     */
    private void update() {
        if(mApp!=null) {
            mTextViewInfo.setVisibility(View.GONE);

            updateTitle();

            // INVISIBLE keeps the image's space in the layout, unlike GONE.
            if(mApp.getImageUrl().isEmpty())
                mImageViewInfoBackground.setVisibility(View.INVISIBLE);
            else {
                mImageViewInfoBackground.setVisibility(View.VISIBLE);

                // The image is cached in memory and on disk, at the size measured in the first
                // layout pass.
                ImageLoader.getInstance().displayImage(
                        String.format( mApp.getImageUrl(),
                                mImageWidth,
                                mImageHeight
                        )
                        , mImageViewInfoBackground
                        , new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build());
            }
            mApp.getTheme().configureInfoView(mLayoutInfoContainer, mImageViewInfoBackground);

            getActivity().invalidateOptionsMenu();
        }  else {
            mTextViewInfo.setVisibility(View.VISIBLE);
            mTextViewInfo.setText("");
        }
    }

    /**
     * The title is the loading string until the app arrives, empty when the app hides it, and
     * otherwise the app's title; nothing happens without a MainActivityInterface host.
     */
    private void updateTitle() {
        if (mActivity != null) {

            String title = "";
            if (mApp == null) {
                title = getString(R.string.app_loading);
            } else if (mApp.hiddenTitleHeader()) {
                title = "";
            } else {
                title = mApp.getTitle();
            }
            mActivity.setTitle(title);
        }
    }

    /**
     * Lets content fragments run the header check with the id from their JSON; null does nothing,
     * and a missing id gives "" through optString.
     */
    public void checkDefaultContentId(JSONObject nextContent) {
        if(nextContent!=null) {
            checkDefaultId(nextContent.optString("id"));
        }
    }

    /**
     * Can be called repeatedly; clearing the field lets showLoading create a new dialog.
     */
    public void dismissLoading() {
        if(myProgressDialog!=null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    public App getApp() {
        return mApp;
    }

    /**
     * Turns an id into content JSON. For the first content of an app with locales, one locale
     * forces its contentId. With several, the contentId of the locale whose code matches the saved
     * selection wins, the last match if several match. For example, with locales en→10 and fr→20
     * and "fr" saved, content 20 opens. With no saved or matching locale, the selector opens over
     * the loading frame instead.
     */
    public void goToContent(String contentId) {
        if(mApp!=null) {
            boolean openSelector = false;
            if (mFirstContent && mApp.getLocales().length() > 0) {
                if (mApp.getLocales().length() == 1) {
                    contentId = ((JSONObject) mApp.getLocales().opt(0)).optString("contentId");
                } else if (mApp.getLocales().length() > 1) {
                    boolean found = false;
                    String selectedLocale = Config.getInstance().getSelectedLocale();
                    if (!selectedLocale.isEmpty()) {
                        for (int i = 0; i < mApp.getLocales().length(); i++) {
                            if (((JSONObject) mApp.getLocales().opt(i)).optString("code").equals(selectedLocale)) {
                                contentId = ((JSONObject) mApp.getLocales().opt(i)).optString("contentId");
                                found = true;
                            }
                        }
                    }
                    if(!found) openSelector = true;
                }
            }
            if (openSelector) {
                mLoadingFrame.setVisibility(View.VISIBLE);
                // The loading frame takes the app's logo average colour while the selector is
                // open.
                mLoadingFrame.setBackgroundColor(Color.parseColor(mApp.getLogoAverageColor()));
                selectLocale();
            }
            else
                goToContent(mApp.checkOwnContentId(contentId)?mApp.getContent(contentId, true):mApp.getDefaultContent());
        }
    }

    /**
     * Until RGPD is confirmed, the dialog is shown once and further calls are ignored; OK
     * confirms, saves the app and calls again with the same JSON. If the dialog is closed another
     * way, the flag stays set until onPause clears it.
     */
    public void goToContent(JSONObject contentJSON) {
        if(!mApp.hasConfirmedRGPD()) {
            if(!mShowingRGPD) {
                mShowingRGPD = true;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_rgpd_title)
                        .setMessage(R.string.dialog_rgpd_message)
                        .setNeutralButton(R.string.dialog_rgpd_read, (dialog, which) -> {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Server.SERVER_APP_URL + "/rgpd/" + mApp.getPublicId()));
                            startActivity(i);
                        })
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            mShowingRGPD = false;
                            mApp.confirmRGPD();
                            mApp.save();
                            goToContent(contentJSON);
                        })
                        .show();
            }
        } else {
            try {
                mLoadingFrame.setVisibility(View.GONE);

                // With no fragment manager, for example when detached, nothing is opened.
                if (getFragmentManager() == null) {
                    return;
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (contentJSON != null) {

                    // Show the default link or video content internally
                    if (contentJSON.optString("id").equals(mApp.getDefaultContentId()) &&
                            (contentJSON.optString("kind").equals("lk") || contentJSON.optString("kind").equals("vd"))) {

                        try {
                            JSONObject data = contentJSON.optJSONObject("data");
                            data.put("external", false);
                            contentJSON.put("data", data);
                        } catch (JSONException je) {

                        }
                    }

                    // Returning to the default content from two or more entries deep pops the
                    // whole stack instead of pushing it again. The root content, committed without
                    // a back stack entry, is shown again, and the flag is reset.
                    if(!mFirstContent && contentJSON.optString("id").equals(mApp.getDefaultContentId())
                            && getFragmentManager().getBackStackEntryCount() > 1 ) {
                        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mFirstContent = true;
                        return;
                    }

                    // A null fragment from the factory leaves the current content as it is, with
                    // the loading frame already hidden.
                    Fragment fragment = FragmentFactory.newInstance(contentJSON, this);
                    if (fragment == null)
                        return;

                    ft.replace(R.id.contentContainer, fragment, contentJSON.optString("id"));
                    if (mFirstContent) {
                        // The stack is emptied at once, before the commit, so the new fragment
                        // becomes the root and is not pushed; later contents are pushed under
                        // their id for the listener and getLastContentId.
                        while (getFragmentManager().getBackStackEntryCount() != 0) {
                            getFragmentManager().popBackStackImmediate();
                        }
                        mFirstContent = false;
                    } else
                        ft.addToBackStack(contentJSON.optString("id"));
                } else {
                    // Null content JSON is replaced without a tag or back stack entry and leaves
                    // mFirstContent unchanged.
                    Fragment fragment = FragmentFactory.newInstance(null, this);
                    if (fragment == null)
                        return;
                    ft.replace(R.id.contentContainer, fragment);
                }
                ft.commit();
            } catch (Exception e) {
            }
        }
    }

    public boolean isThisFirstContent() {
        return mFirstContent;
    }

    /**
     * Resolves the content now and opens it at the next onResume; it needs mApp to be loaded.
     */
    public void nextContentToGo(String contentId) {
        mNextContentToGo = mApp.getContent(contentId, true);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivityInterface)
            mActivity = (MainActivityInterface) activity;

        // For a new instance, mApp is still null here, so the title shows the loading string.
        updateTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared each time; the app menu is inflated only once mApp exists and is
        // kept in mMenu for AppUI.
        menu.clear();
        if(mApp!=null) {
            inflater.inflate(R.menu.app, menu);
            AppUI.configureMenu(menu, mApp);
            mMenu = menu;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_app, container, false);
        // Lets this fragment supply the options menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        mLoadingFrame = rootView.findViewById(R.id.loadingFrame);
        mLayoutInfoContainer = rootView.findViewById(R.id.layoutInfoContainer);
        mImageViewInfoBackground = rootView.findViewById(R.id.imageViewInfoBackground);
        mTextViewInfo = rootView.findViewById(R.id.textViewInfo);

        // Get header image width and height
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        // Runs once, on the first layout, so the header size is known before loading. It loads the
        // app only if none is loaded yet, updates the views, then removes itself.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImageWidth = mImageViewInfoBackground.getWidth();
                mImageHeight = mImageViewInfoBackground.getHeight();

                if(mId!=null && mApp==null) {
                    showLoading();
                    Server.getInstance().getApp(mId, getActivity(), serverCallback);
                }

                update();

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AppUI gets the item first, with the top content id; only items it does not handle reach
        // the home handling below.
        if(!AppUI.onOptionsItemSelected(getActivity(), mMenu, item, mApp, getLastContentId(), this)) {
            if (item.getItemId() == android.R.id.home) {
                // This pops once per entry of the manager that holds the contents. popBackStack is
                // asynchronous, so the count does not drop while the loop runs.
                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                    getFragmentManager().popBackStack();
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        } else
            return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Back stack changes while paused no longer touch the header; clearing mShowingRGPD lets
        // the dialog show again on resume.
        getFragmentManager().removeOnBackStackChangedListener(onBackStackListener);
        mShowingRGPD = false;
    }

    /**
     * The top id is read before any pop. A queued content pops the top entry and then opens the
     * queued content. Otherwise, an empty stack or a top named "-1" restarts from mId as first
     * content. A top whose tagged fragment still exists is left alone, and any other id is
     * reopened.
     */
    @Override
    public void onResume() {
        super.onResume();

        getFragmentManager().addOnBackStackChangedListener(onBackStackListener);

        String contentId = getLastContentId();
        if(mNextContentToGo!=null) {
            if (getFragmentManager() != null)
                getFragmentManager().popBackStack();
            goToContent(mNextContentToGo);
            mNextContentToGo = null;
        } else {
            if(contentId.isEmpty() || contentId.equals("-1")) {
                mFirstContent = true;
                contentId = mId;
            } else if(getFragmentManager().findFragmentByTag(contentId) != null)
                return;

            goToContent(contentId);
        }
    }

    /**
     * Styles the root view only when the app is already loaded and the host is attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mApp!=null && getActivity()!=null) {
            mApp.configureTheme((MainActivityInterface)getActivity());
            mApp.getTheme().configureRootView(view);
        }
    }

    /**
     * The dialog cannot be cancelled, so a locale must be picked. Picking the saved locale only
     * closes it. Picking another saves its code, marks the next content as first and opens that
     * locale's contentId, which the saved code now also selects.
     */
    public void selectLocale() {
        if(!mShowingLocaleSelector) {
            mShowingLocaleSelector = true;

            final JSONArray locales = mApp.getLocales();
            CharSequence[] charSequenceItems = new CharSequence[locales.length()];
            for (int i = 0; i < locales.length(); i++) {
                charSequenceItems[i] = ((JSONObject) locales.opt(i)).optString("name");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_language);
            builder.setItems(charSequenceItems, (dialog, item) -> {
                mShowingLocaleSelector = false;
                if (!Config.getInstance().getSelectedLocale().equals(((JSONObject) locales.opt(item)).optString("code"))) {
                    Config.getInstance().setSelectedLocale(((JSONObject) locales.opt(item)).optString("code"));
                    mFirstContent = true;
                    goToContent(((JSONObject) locales.opt(item)).optString("contentId"));
                }
            }).setCancelable(false);
            builder.show();
        }
    }

    /**
     * Creates the progress dialog only when none is showing, so repeated calls share one dialog.
     */
    public void showLoading() {
        if (myProgressDialog == null) {
            myProgressDialog = DialogProgress.show(getActivity());
        }
    }
}
