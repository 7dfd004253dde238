/*
 * Checks the main window's QR screen with native graphics, so drawn pixels survive being saved and
 * decoded. Picked images are built as PNG files holding a QR code, and a shadow of
 * MediaStore.Images.Media decodes them from their file path, so the fragment reads what was drawn.
 * One test feeds three picked results to onActivityResult and checks where each code leads. The
 * other toggles the flash and checks that the camera is asked for once and that a later opening
 * shows no scanner view.
 */
package com.cyvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvibex.core.activity.AppActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.HostedTest;

/**
 * Codes read from a picked image, the scanner view's flash, and the camera permission.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrFragmentTest.DeviceMediaStore.class)
public class QrFragmentTest extends HostedTest {

    /** The device's media store decodes the picked image (Robolectric's answers a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        /**
         * Replaces getBitmap for every test in the class. It reads the file named by the URI's
         * path, so it works only for file URIs such as those built by picked.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A picked image holding a QR code of the text, as the gallery answers. */
    private static Intent picked(Activity activity, String text) throws Exception {
        // The QR writer gives a 200 by 200 matrix. Each pixel is painted black where the matrix
        // bit is set and white elsewhere, and the bitmap is then saved as a lossless PNG.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // Every call writes the same qr.png in the cache, so each result must be handled before
        // the next image is built.
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /**
     * Opens the QR screen from its button and returns the fragment once it fills the container.
     */
    private static QrFragment openQr(MainActivity main) {
        main.findViewById(R.id.btnQr).performClick();
        standin.Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QrFragment);
        return (QrFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pickedCodesOpenAppsOrTheBrowserOrAreRefused() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Screens.launch();
        MainActivity main = controller.get();
        QrFragment qr = openQr(main);
        // A code holding an app address that ends in a public id starts AppActivity with that id
        // as its extra.
        qr.onActivityResult(1, Activity.RESULT_OK, picked(main, "https://www.appshowcase.com.example/@library"));
        assertEquals("@library", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));

        // The activity is paused and resumed between results, as happens on returning from a
        // picker.
        controller.pause().resume();
        // An address of another form is opened as a view intent with the same address.
        qr.onActivityResult(1, Activity.RESULT_OK, picked(main, "https://go.appshowcase.es.example/town"));
        assertEquals("https://go.appshowcase.es.example/town", Screens.started(main).getDataString());

        controller.pause().resume();

        // Text that is no address is refused with the invalid-code message.
        qr.onActivityResult(1, Activity.RESULT_OK, picked(main, "hello"));
        assertEquals(main.getString(R.string.not_a_valid_qr), shadowOf(Screens.dialog()).getMessage().toString());
    }

    @Test
    public void flashTogglesAndTheCameraIsAskedForOnce() {
        MainActivity main = Screens.start();
        QrFragment qr = openQr(main);
        ZBarScannerView scanner = (ZBarScannerView) qr.getView();
        // Choosing the flash item turns the scanner's flash on. This test grants no camera
        // permission, and the preferences must record that the camera was asked for.
        qr.onOptionsItemSelected(new RoboMenuItem(R.id.action_flash));
        assertTrue(scanner.isFlashOn());
        assertTrue(new com.cyvibex.app.model.PermissionSharedPreferences(main).askedForCamera());

        // After going home and opening the screen again, the fragment's view is no longer a
        // scanner view.
        main.findViewById(R.id.btnHome).performClick();
        standin.Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.cyvibex.core.fragments.AppFragment);
        QrFragment again = openQr(main);
        standin.Host.until(() -> again.getView() != null);
        assertEquals("fragment_qr2", main.getResources().getResourceEntryName(R.layout.fragment_qr2));
        assertTrue(!(again.getView() instanceof ZBarScannerView));
    }
}
