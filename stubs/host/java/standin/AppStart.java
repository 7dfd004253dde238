package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyvibex.app.MainActivity;
import com.cyvibex.app.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the manifest's launcher activity in its host, Robolectric, with the server
 * stand-in running, follows the splash to MainActivity and writes its screen to
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void server() {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ViewGroup content = main.findViewById(com.cyvibex.core.R.id.contentContainer);
        // On a first start the app asks for the language; the person picks the first one.
        Host.until(() -> content.getChildCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (content.getChildCount() == 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.until(() -> content.getChildCount() > 0);
        // The drawer opens by itself on a first start; the person closes it.
        ((DrawerLayout) main.findViewById(com.cyvibex.app.R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        Host.until(() -> true);
        System.out.println("Screen written to " + Host.screenshot(main.getWindow().getDecorView(), "main").getAbsolutePath());
    }
}
