package hooks;

import android.app.Activity;

/**
 * Stand-in for an unidentified library hook that the activities call first in onCreate: it does
 * nothing.
 */
public final class ActivityHooks {
    public static void attach(Activity activity) {
    }
}
