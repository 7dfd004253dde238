/*
 * Shows a PDF named in the content data. Once the view exists, it checks the storage permissions.
 * It then either opens a cached copy from the app's files directory, or downloads the file there
 * with Ion while updating a progress bar, and hands the finished file to the PDFView. mFile, mUrl
 * and mDownloadPdfTask are shared by the download callbacks, the viewer and the menu action that
 * opens mUrl in a browser. Each failure path shows a non-cancelable dialog whose OK button goes
 * back, and onDestroy cancels an unfinished download.
 */
package com.cyvibex.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.cyvibex.core.R;
import com.cyvibex.core.model.Server;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

public class PdfFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

    private PDFView mPdfView;

    /**
     * Set in downloadPDF and read again by the open-link menu item, so it holds whichever source
     * URL was last computed.
     */
    private String mUrl;
    /**
     * Cache location built from the files directory and getPdfName(); for example, a pdf value of
     * "guide" gives <filesDir>/guide.pdf.
     */
    private String mPath;
    /**
     * Download target; it is set to null when its path resolves outside the files directory, and
     * replaced by the file Ion returns on success.
     */
    private File mFile;
    /**
     * Kept in a field so the header check and onDestroy can cancel the running download.
     */
    private Future<File> mDownloadPdfTask = null;

    private ProgressBar mProgressBar;
    private TextView mTextViewProgress;

    /**
     * Below API 23 permissions are granted at install, so this returns true; from API 23 on, both
     * READ and WRITE external storage must be granted at runtime.
     */
    private boolean checkWritePermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ?
                true :
                getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Canonical paths resolve ".", ".." and symlinks, so a name such as "../x" ends up outside and
     * fails the prefix test; the trailing separator stops a sibling such as "files2" from
     * matching. An IOException counts as outside.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = getActivity().getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Does nothing when mFile is null or absent; the boolean result of delete is ignored.
     */
    private void deleteFile() {
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
    }

    private void downloadPDF() {
        // Download PDF
        if (getData().optBoolean("externalPdf")) {
            // Não usar resource apenas pdf
            mUrl = getData().optString("pdf");
        } else {
            mUrl = Server.SERVER_APP_URL + "resource/pdf/" + getData().optString("pdf");
        }
        // The name is the pdf value itself for server PDFs, or the hash code of the external URL,
        // so each URL maps to one cache file.
        mPath = getActivity().getFilesDir().getPath() + "/" + getPdfName() + ".pdf";

        mFile = new File(mPath);
        // Names that resolve outside getFilesDir() are rejected here, before anything is created
        // or written.
        if (!isInFilesDir(mFile)) {
            mFile = null;
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(R.string.dialog_error_loading)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            })
                    .setCancelable(false)
                    .show();
            return;
        }
        // A non-empty, readable file is taken as a finished earlier download and shown without
        // network access; an empty or unreadable one is deleted and fetched again.
        if (mFile.exists()) {
            if (mFile.length() > 0 && mFile.canRead()) {
                loadPDF();
                return;
            } else {
                deleteFile();
            }
        }

        try {
            // Creates the empty target that Ion will write into; if this throws (for example, the
            // directory is missing), the exception message is shown and the user goes back.
            mFile.createNewFile();
        } catch (Exception ex) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(ex.getMessage())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            })
                    .setCancelable(false)
                    .show();
            return;
        }

        // Ion streams the GET response into mFile; onHeaders, progress and the callback set below
        // fire as the transfer proceeds.
        mDownloadPdfTask = Ion.with(getActivity())
                .load("GET", mUrl)
                .onHeaders((response) -> {
                    // A response whose content-type lacks "pdf" (for example, an HTML error page)
                    // has its download cancelled, and the generic loading error is shown.
                    if (response == null || !response.getHeaders().get("content-type").contains("pdf")) {
                        mDownloadPdfTask.cancel();
                        // Show error Alert

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_error_title)
                                .setMessage(R.string.dialog_error_loading)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            dialog.dismiss();
                                            getActivity().onBackPressed();
                                        }
                                )
                                .setCancelable(false)
                                .show();
                    }
                })
                .progress((totalRead, fileSize) -> getActivity().runOnUiThread(() -> {
                    mProgressBar.setIndeterminate(false);
                    // The bar counts KiB; the cast applies before the division, so a
                    // 2,097,152-byte file gives max 2048, and 1,048,576 bytes read gives progress
                    // 1024.
                    mProgressBar.setMax((int) fileSize / 1024);
                    mProgressBar.setProgress((int) totalRead / 1024);

                    // Shows MiB with two decimals: 1,572,864 of 2,097,152 bytes prints "1.50 Mb /
                    // 2.00 Mb".
                    mTextViewProgress.setText(String.format("%.2f Mb / %.2f Mb", totalRead / 1024L / 1024.0F, fileSize / 1024L / 1024.0F));
                }))
                .write(mFile);
        // On success Ion supplies the written file. On error the partial file is deleted,
        // otherwise a later visit would find a non-empty file and show it as a cached copy.
        mDownloadPdfTask.setCallback((e, file) -> {
                    if (e == null) {
                        mFile = file;
                        loadPDF();
                    } else {
                        deleteFile();

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_error_title)
                                .setMessage(e.getMessage())
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            dialog.dismiss();
                                            getActivity().onBackPressed();
                                        }
                                )
                                .setCancelable(false)
                                .show();
                    }
                });
    }

    /**
     * External URLs become their hash code, which may start with "-" but contains no slashes;
     * server names are used as given and are left to isInFilesDir to vet.
     */
    private String getPdfName() {
        // Retorna o link com o hash do nome do PDF ou o PDF
        if (getData().optBoolean("externalPdf")) {
            return String.valueOf(getData().optString("pdf").hashCode());
        } else {
            return getData().optString("pdf");
        }
    }

    /**
     * Hides the progress views and opens mFile in the PDFView with annotations drawn; if load()
     * throws synchronously, the cache file is deleted so it is not reused.
     */
    private void loadPDF() {
        mProgressBar.setVisibility(View.GONE);
        mTextViewProgress.setVisibility(View.GONE);

        try {
            mPdfView.fromFile(mFile).enableAnnotationRendering(true)
                    .load();
        } catch (Exception ex) {
            deleteFile();
        }
    }

    /**
     * Passes the data and owner to configure; the rest of the class reads the "pdf" and
     * "externalPdf" keys through getData().
     */
    public static PdfFragment newInstance(JSONObject data, AppFragment appFragment) {
        PdfFragment f = new PdfFragment();
        f.configure(data, appFragment);

        return f;
    }

    @Override
    public void startPendingIntent(Activity activity) {

    }

    @Override
    public Boolean createNavigableFragment() {
        return true;
    }

    /**
     * Adds the open-in-browser action, which onOptionsItemSelected matches by
     * R.id.action_link_open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem actionLinkOpen = menu.add(Menu.NONE, R.id.action_link_open, Menu.NONE, getText(R.string.link_open));
        actionLinkOpen.setIcon(R.drawable.ic_menu_open_external);
        actionLinkOpen.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf, container, false);

        mPdfView = rootView.findViewById(R.id.pdfview);
        mProgressBar = rootView.findViewById(R.id.progressBarPdf);
        mTextViewProgress = rootView.findViewById(R.id.textViewProgress);
        // The bar stays indeterminate until the first progress callback supplies a file size.
        mProgressBar.setProgress(0);
        mProgressBar.setIndeterminate(true);
        mTextViewProgress.setText("");

        getAppFragment().getApp().getTheme().configurePdf(rootView, mTextViewProgress, mPdfView.getRootView());
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an unfinished download is cancelled; a completed one has nothing left to stop.
        if (mDownloadPdfTask != null && !mDownloadPdfTask.isDone()) {
            mDownloadPdfTask.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Hands mUrl to whichever app handles ACTION_VIEW for it, typically a browser.
        if (menuItem.getItemId() == R.id.action_link_open) {
            // Open link in browser
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both grants are required: index 0 is read and index 1 is write, matching the order
        // requested in onViewCreated. A result with fewer than two entries counts as denied.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            downloadPDF();
        } else {
            // Permission denied
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.dialog_error_pdf_permission))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();

                                // Solution is return to previous page
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }
                    )
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The download starts only when both storage permissions are already held.
        if (checkWritePermission()) {
            downloadPDF();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the system asks for a rationale for both permissions, the denial path runs
                // directly through onRequestPermissionsResult with two DENIED results, which shows
                // the error and goes back; otherwise the runtime request is made with request code
                // 1.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission denied
                    onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
    }
}
