/*
 * Reads QR codes from the camera through ZBarScannerView, or from a gallery image the user picks,
 * and sends both to handleResult. handleResult uses Server to sort the contents: Play redirects
 * open in a viewer, valid app URLs are broadcast locally with the app id, and anything else shows
 * a dialog whose OK restarts the camera. mHandleResults lets one result through per scan until
 * startCamera or a dialog re-arms it. Camera permission is tracked in PermissionSharedPreferences:
 * onCreateView chooses between the scanner and a fallback layout, and onResume asks for permission
 * at most once.
 */
package com.cyvibex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.app.model.PermissionSharedPreferences;
import com.cyvibex.core.model.Server;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrFragment extends Fragment implements ZBarScannerView.ResultHandler {

    private static final int SELECT_PICTURE = 1;
    public static final  String VALID_QR_SCANNED = "VALID_QR_SCANNED";
    public static final String QR_SCANNED_ID = "QR_SCANNED_ID";
    private PermissionSharedPreferences mPreferences;
    /**
     * The gate that blocks repeat scan results; startCamera and the dialog OK buttons set it back
     * to true.
     */
    private Boolean mHandleResults = true;
    private ZBarScannerView mScannerView;
    @Override
    public void handleResult(Result rawResult) {
        // The scanner can deliver several results in a row, so only the first is handled. The Play
        // and broadcast branches do not re-arm it; the next onResume does, through startCamera.
        if (mHandleResults) {
            mHandleResults = false;
            if (rawResult != null) {
                if (Server.getInstance().isGooglePlayRedirect(rawResult.getContents())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rawResult.getContents())));
                }
                else if (Server.getInstance().isValidUrl(rawResult.getContents())) {
                    Intent intent = new Intent(VALID_QR_SCANNED);
                    intent.putExtra(QR_SCANNED_ID, Server.getInstance().getAppIdFromUrl(rawResult.getContents()));
                    // sendBroadcastSync runs every matching receiver before this call returns.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                }
                else {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.not_a_valid_qr).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mScannerView.startCamera();
                            mHandleResults = true;
                        }
                    }).show();
                }
            }
            else {
                // A null result comes from onActivityResult when the picked image could not be
                // read or held no code.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.qr_invalid_url).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mScannerView.startCamera();
                        mHandleResults = true;
                    }
                }).show();
            }

        }
    }

    private boolean checkCameraPermission() {
        // Below API 23, permissions are granted at install time, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mHandleResults = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                Result rawResult = null;
                try {
                    // The bitmap's ARGB pixels are copied into a zbar Image and converted to Y800
                    // before scanning.
                    Bitmap bMap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                    int [] pixels = new int[bMap.getWidth() * bMap.getHeight()];
                    bMap.getPixels(pixels, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
                    Image symbolImage = new Image(bMap.getWidth(), bMap.getHeight(), "RGB4");
                    symbolImage.setData(pixels);
                    ImageScanner imageScanner = new ImageScanner();
                    int result = imageScanner.scanImage(symbolImage.convert("Y800"));
                    // scanImage returns the number of symbols found. At 0, rawResult stays null
                    // and the invalid-URL dialog is shown.
                    if (result != 0){
                        SymbolSet syms = imageScanner.getResults();
                        rawResult = new Result();
                        // The first symbol with non-empty data wins. If every symbol is empty,
                        // rawResult is passed on with no contents set.
                        for (Symbol sym : syms) {
                            if (!TextUtils.isEmpty(sym.getData())) {
                                rawResult.setContents(sym.getData());
                                rawResult.setBarcodeFormat(BarcodeFormat.getFormatById(sym.getType()));
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                }
                // Any exception above is swallowed, so rawResult holds whatever was built before
                // the failure, null if it happened before any symbol was read.
                handleResult(rawResult);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.title_qr_reader);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.qr, menu);
        // The flash item is removed on devices without a flash, so onOptionsItemSelected never
        // sees it there.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            menu.removeItem(R.id.action_flash);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = new PermissionSharedPreferences(getActivity());
        View ret = null;
        // The scanner is shown unless permission is missing on API 23+ after it was already
        // requested. For example, on a first visit without a grant, askedForCamera is false, so
        // the scanner is built and onResume asks.
        if (!mPreferences.askedForCamera() || checkCameraPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 there is no runtime prompt, so the request counts as already made.
                mPreferences.setAskedForCamera(true);
            }
            setHasOptionsMenu(true);
            mScannerView = new ZBarScannerView(getActivity());
            mScannerView.setFormats(Arrays.asList(BarcodeFormat.QRCODE));
            mScannerView.setAutoFocus(true);
            ret = mScannerView;
        }
        else {
            // The fallback layout is used after a refused request. mScannerView stays null here,
            // which is why onPause checks it.
            ret = inflater.inflate(R.layout.fragment_qr2, container, false);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_flash) {
            mScannerView.toggleFlash();
            return true;
        }
        else if (item.getItemId() == R.id.action_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The picked image comes back in onActivityResult under SELECT_PICTURE.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_qr_image)), SELECT_PICTURE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the camera whatever the request code or grant results say.
        startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkCameraPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCamera();
        }
        else if (!mPreferences.askedForCamera()) {
            mPreferences.setAskedForCamera(true);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }
}
