/*
 * Drives MainActivity under Robolectric until the app's home content shows, then feeds URLs to
 * LinkToContent.openContentFromUrl. A link to content of the current app opens a fragment tagged
 * with that content id. A link to another app starts AppActivity with that app's public id. The
 * other links, and null, return false and leave the loaded app in place.
 */
package com.cyvibex.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvibex.app.MainActivity;
import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.fragments.AppFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.HostedTest;

/**
 * App links found in web content open inside the app; other links are left to the caller.
 */
public class LinkToContentTest extends HostedTest {

    @Test
    public void routesOwnContentsOtherAppsAndForeignLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first start asks for the language in a dialog, and picking the first item lets loading
        // go on.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The container holds the AppFragment that links are resolved against.
        AppFragment app = (AppFragment) main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container);
        // Waits until the home content, tagged "urn-home", has been attached.
        Host.until(() -> app.getChildFragmentManager() != null && main.getSupportFragmentManager().findFragmentByTag("urn-home") != null);

        // The path "-urn-text" names content "urn-text" of this app. The call returns true and a
        // fragment with that tag appears.
        assertTrue(LinkToContent.openContentFromUrl("https://www.appshowcase.com.example/-urn-text", app));
        Host.until(() -> main.getSupportFragmentManager().findFragmentByTag("urn-text") != null);

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // A path ending in "@library" names another app. AppActivity is started with that public
        // id in the APP_PUBLIC_ID extra.
        assertTrue(LinkToContent.openContentFromUrl("https://appshowcase.es.example/eu/@library", app));
        Host.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent secondary = shadowOf(main).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), secondary.getComponent().getClassName());
        assertEquals("@library", secondary.getStringExtra(AppActivity.APP_PUBLIC_ID));

        // An outside host, a different subdomain and null all return false, and the fragment still
        // has its app afterwards.
        assertFalse(LinkToContent.openContentFromUrl("https://www.urnieta.example/", app));
        assertFalse(LinkToContent.openContentFromUrl("https://go.appshowcase.com.example/abc", app));
        assertFalse(LinkToContent.openContentFromUrl(null, app));
        assertNotNull(app.getApp());
    }
}
