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
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.cyvibex.core.model.AppList;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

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

    private static final String[] STATEFUL = {"com.cyvibex.core.model.CyvibexCore", "com.cyvibex.core.model.Config",
            "com.cyvibex.core.model.Server", "com.cyvibex.core.model.AppList", "com.cyvibex.core.model.CategoriesList",
            "com.cyvibex.core.model.ActivitiesList", "com.cyvibex.core.base.DataHolder", "com.belrenia.core.model.Server",
            "com.belrenia.core.model.Preferences", "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    /**
     * The host's part of a new process for the test's application: the app's static state of
     * the previous test (singletons holding the previous application, caches, the open database)
     * is dropped and the application's onCreate runs again.
     */
    public static void newProcess() throws Exception {
        if (AppList.getInstance() != null) OpenHelperManager.releaseHelper();
        for (String name : STATEFUL) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !field.getName().matches("s[A-Z].*|mInstance")) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Boolean) field.set(null, false);
                else if (!field.getType().isPrimitive() && !(value instanceof android.database.Cursor)) field.set(null, null);
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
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

    /** As until, drawing the view at each turn, which runs the scroll animations a screen shows. */
    public static void untilDrawn(View view, BooleanSupplier condition) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        until(() -> {
            view.draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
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
