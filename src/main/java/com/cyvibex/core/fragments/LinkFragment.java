/*
 * Shows a URL taken from the content's JSON data in a WebView, with back/forward buttons, a
 * progress bar, file uploads, downloads and handling for links and intent: URLs. newInstance
 * copies the flags and URL out of the data, and onCreateView wires the settings, clients and
 * listeners before loading mUrl. Navigation is shared between the two clients: onPageStarted shows
 * the button bar, onPageFinished updates the buttons and may hide the bar again through
 * hideControls. When the external flag is set, createNavigableFragment returns false and
 * startPendingIntent hands mUrl to an outside viewer instead. Both permission paths end in the
 * same denial dialog in onRequestPermissionsResult.
 */
package com.cyvibex.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvibex.core.R;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.WebViewFileChooser;
import com.cyvibex.core.tools.LinkToContent;

import org.json.JSONObject;

public class LinkFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

    /**
     * Created in onCreateView, so onPause and onResume rely on the view having been built first.
     */
    private WebView mWebView;
    private LinearLayout mLayoutButtons;
    private Button mButtonBack, mButtonForward;
    private ProgressBar mProgressBar;
    /**
     * Kept so the dialog buttons can proceed or cancel the load that raised the most recent SSL
     * error.
     */
    private SslErrorHandler mErrorHandler;
    private boolean mExternal, mHideControls, mHideOpenExternal, mEmulateSingleView;
    private String mUrl;
    private Activity mActivity;
    private App mApp;

    /**
     * Below API 23 storage permission is granted at install time, so the runtime check only runs
     * on newer systems.
     */
    private boolean checkWritePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the bar only while there is no back history, so once the user has followed a link the
     * controls stay until they return to the first page.
     */
    private void hideControls() {
        if (!mWebView.canGoBack() && mHideControls) {
            mLayoutButtons.setVisibility(View.GONE);
        }
    }

    /**
     * optBoolean yields false for any flag missing from the data, so every option is off unless
     * the JSON sets it.
     */
    public static LinkFragment newInstance(JSONObject data, AppFragment fragment) {
        LinkFragment content = new LinkFragment();
        content.configure(data, fragment);
        content.mActivity = fragment.getActivity();
        content.mHideControls = content.getData().optBoolean("hideControls");
        content.mExternal = content.getData().optBoolean("external");
        content.mHideOpenExternal = content.getData().optBoolean("hideOpenExternal");
        content.mEmulateSingleView = content.getData().optBoolean("emulateSingleView");
        content.mUrl = content.getData().optString("url");
        content.mApp = fragment.getApp();
        return content;
    }

    @Override
    public Boolean createNavigableFragment() {
        // External links get no in-app page of their own and are opened through startPendingIntent
        // instead.
        return !mExternal;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu item is added unless the data sets hideOpenExternal.
        if (!mHideOpenExternal) {
            menu.add(0, R.id.action_link_open, 0, getText(R.string.link_open)).setIcon(R.drawable.ic_menu_open_external).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        mWebView = view.findViewById(R.id.webView);
        mLayoutButtons = view.findViewById(R.id.layoutControls);
        mButtonBack = view.findViewById(R.id.buttonBack);
        mButtonForward = view.findViewById(R.id.buttonForward);
        mProgressBar = view.findViewById(R.id.progressBar);
        getAppFragment().getApp().getTheme().configureLinkButtons(mLayoutButtons, mApp);
        // Back calls hideControls, so returning to the first page can hide the bar when
        // hideControls is set; onPageFinished checks again once the page has loaded.
        mButtonBack.setOnClickListener(v -> {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                hideControls();
            }
        });
        mButtonForward.setOnClickListener(v -> {
            if (mWebView != null && mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });
        // Starts hidden; onPageStarted shows the bar for each load, and onPageFinished hides it
        // again while still on the first page.
        if (mHideControls) {
            mLayoutButtons.setVisibility(View.GONE);
        }
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        if (mEmulateSingleView) {
            // Suppress long-press and zoom so the page behaves like a native view
            mWebView.setOnLongClickListener(v -> true);
            mWebView.setLongClickable(false);
            mWebView.setHapticFeedbackEnabled(false);
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
        } else {
            // Zoom is only enabled when single-view emulation is off.
            settings.setBuiltInZoomControls(true);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100; in single-view mode the bar is never updated.
                if (!mEmulateSingleView) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title can arrive after the fragment is detached, so the subtitle is only set
                // while an activity is attached.
                if (getActivity() != null) {
                    ((MainActivityInterface) getActivity()).getToolbar().setSubtitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored on the shared WebViewFileChooser instance before the
                // picker starts, under FILECHOOSER_RESULTCODE.
                WebViewFileChooser.getInstance().mUploadMessage = filePathCallback;
                if (checkWritePermission()) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    mActivity.startActivityForResult(Intent.createChooser(i, ""), WebViewFileChooser.FILECHOOSER_RESULTCODE);
                    // true tells the WebView a chooser is open; the permission branch returns
                    // false instead.
                    return true;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // If a rationale should be shown, the request is skipped and the denial
                        // dialog is raised directly by calling onRequestPermissionsResult with
                        // PERMISSION_DENIED.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
                        }
                    }
                }
                return false;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mEmulateSingleView) {
                    // Once a page has loaded, each button is enabled only when history allows that
                    // move, and disabled buttons are dimmed to half opacity.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mButtonBack.setEnabled(view.canGoBack());
                    mButtonForward.setEnabled(view.canGoForward());
                    mButtonBack.setAlpha(mButtonBack.isEnabled() ? 1.0f : 0.5f);
                    mButtonForward.setAlpha(mButtonForward.isEnabled() ? 1.0f : 0.5f);
                    hideControls();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!mEmulateSingleView) {
                    // Shows the bar again for every load, even when hideControls is set;
                    // onPageFinished decides whether it stays.
                    mLayoutButtons.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                mErrorHandler = handler;
                // The dialog leaves the choice to the user: yes proceeds with the load, no cancels
                // it.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_ssl_error_title).setMessage(R.string.ssl_error_title).setPositiveButton(android.R.string.yes, (d, w) -> {
                    d.dismiss();
                    mErrorHandler.proceed();
                }).setNegativeButton(android.R.string.no, (d, w) -> {
                    mErrorHandler.cancel();
                }).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                try {
                    // intent: URLs are parsed as Android intents; all other URLs go to
                    // LinkToContent, and its return value decides whether the WebView still loads
                    // them itself.
                    if (uri.getScheme().equals("intent")) {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // A page may only open what a browser could: no named component or selector.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // If no activity resolves the intent, its browser_fallback_url extra is
                        // passed to LinkToContent instead.
                        if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            getAppFragment().startActivity(intent);
                            return true;
                        } else {
                            return LinkToContent.openContentFromUrl(intent.getStringExtra("browser_fallback_url"), getAppFragment());
                        }
                    } else {
                        return LinkToContent.openContentFromUrl(url, getAppFragment());
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(getActivity()).setMessage(e.getLocalizedMessage()).setPositiveButton(android.R.string.ok, (d, w) -> {
                        d.dismiss();
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }).setCancelable(false).show();
                    return true;
                }
            }
        });
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (checkWritePermission()) {
                // The file goes to the public Downloads folder, named from the URL, the
                // Content-Disposition header and the MIME type; the toast only appears if the
                // DownloadManager service was found and the request queued.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm != null) {
                    dm.enqueue(request);
                    Toast.makeText(mActivity, getText(R.string.link_downloading), Toast.LENGTH_LONG).show();
                }
            } else {
                // Same permission path as the file chooser: either a runtime request or a direct
                // jump to the denial dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
                    }
                }
            }
        });
        mWebView.loadUrl(mUrl);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_link_open) {
            // Opens the configured mUrl, not the page currently shown after navigation.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a first result that is not granted shows the dialog; an empty result array, as from
        // a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialog_error_pdf_permission)).setPositiveButton(android.R.string.ok, (d, w) -> {
                d.dismiss();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }).setCancelable(false).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // The menu is enabled on every resume so the open-external item is rebuilt for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void startPendingIntent(Activity activity) {
        // Counterpart of createNavigableFragment returning false: the URL is launched through the
        // app fragment rather than shown in the WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        getAppFragment().startActivity(intent);
    }
}
