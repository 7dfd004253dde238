/*
 * Checks that Config, built from the application Context under Robolectric, reads the bundled
 * config.properties. It asserts the value each getter returns once the instance exists.
 */
package com.cyvibex.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.HostedTest;

/**
 * Config reads the bundled config.properties through a real Context.
 */
public class ConfigTest extends HostedTest {

    @Test
    public void readsTheBundledSettingsWithTheirDefaults() {
        // initInstance must run before the getters. They read the instance it builds from the
        // Context's bundled properties.
        Config config = Config.initInstance(RuntimeEnvironment.getApplication());

        assertEquals("@urnieta", config.getPublicId());
        // The cleared public id is the public id without its leading "@": "@urnieta" gives
        // "urnieta".
        assertEquals("urnieta", config.getPublicIdCleared());
        assertTrue(config.hasMenu());
        assertTrue(config.hasGi());
        assertFalse(config.appInApp());
        assertEquals(0, config.getDefaultMenuItemPosition());
        // The base colour is compared as a packed ARGB int. Because the string has no alpha,
        // parseColor makes it opaque: 0xFF0A6EB4.
        assertEquals(Color.parseColor("#0A6EB4"), config.getBaseColor());
        assertEquals(Config.MenuPosition.top, config.getMenuPosition());
        // No default content id is configured, so the getter yields null rather than an empty
        // string.
        assertNull(config.getDefaultContentId());
        assertFalse(config.hasAgent());
    }
}
