package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.koushikdutta.async.future.FutureCallback;

/**
 * The host's part for the start and the tests: the one server stand-in of this sandbox, pointed
 * to by the app's server settings before the app first reads them, the main looper run until
 * something holds (Ion answers on it), and screenshots.
 */
public final class Host {
    private static StandInServer sServer;

    /** Starts the stand-in once and sets the app's two server settings to it. */
    public static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start().configureApp();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /** Runs the main looper, also its delayed tasks, until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A callback that keeps what it was called with; await() runs the looper until it is. */
    public static final class Answer<T> implements FutureCallback<T> {
        public Exception error;
        public T result;
        private boolean mDone;

        @Override
        public void onCompleted(Exception e, T result) {
            error = e;
            this.result = result;
            mDone = true;
        }

        public Answer<T> await() {
            until(() -> mDone);
            return this;
        }
    }

    /** Draws the view into target/screens/name.png and returns the file. */
    public static File screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
