package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for me.dm7's ZBarScannerView, a camera preview (a device; the real class loads native
 * libraries that this host lacks): a plain dark area that keeps the camera and flash state and
 * the handler that a scanned code would be handed to.
 */
public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mCameraOn;
    private boolean mFlash;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void startCamera() {
        mCameraOn = true;
    }

    public void stopCamera() {
        mCameraOn = false;
        mFlash = false;
    }

    public void toggleFlash() {
        mFlash = !mFlash;
    }

    public boolean isCameraOn() {
        return mCameraOn;
    }

    public boolean isFlashOn() {
        return mFlash;
    }
}
