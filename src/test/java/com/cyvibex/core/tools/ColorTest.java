/*
 * Checks the app's own Color helpers. Server colour strings carry alpha as the last byte, while
 * ints use ARGB. The tests cover hex formatting, alpha scaling, the brightness test, the choice of
 * contrasting text colour, and that change() keeps alpha.
 */
package com.cyvibex.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.HostedTest;

/**
 * The colour rules the themes and layouts rest on.
 */
public class ColorTest extends HostedTest {

    @Test
    public void serverColoursCarryTheirAlphaLast() {
        // "#11223380" is read as RRGGBBAA and moved to ARGB 0x80112233. Without an alpha byte the
        // colour is opaque, and the "#" is optional.
        assertEquals(0x80112233, Color.iOSAlphaColor("#11223380"));
        assertEquals(0xFF112233, Color.iOSAlphaColor("#112233"));
        assertEquals(0xFF112233, Color.iOSAlphaColor("112233"));
        // An opaque colour is written with six digits and no alpha. Halving the alpha gives 0x80
        // here, and it is then written first, as "80112233".
        assertEquals("112233", Color.hexColor(0xFF112233));
        assertEquals("80112233", Color.hexColor(Color.adjustAlpha(0xFF112233, 0.5f)));
    }

    @Test
    public void brightColoursGetDarkTextAndChangeKeepsAlpha() {
        assertTrue(Color.isBrightColor(0xFFFFEB3B));
        assertFalse(Color.isBrightColor(0xFF0A6EB4));
        // Light grey gets black text and the dark blue base colour gets white text.
        assertEquals(android.graphics.Color.BLACK, Color.contrastForColor(0xFFDDDDDD));
        assertEquals(android.graphics.Color.WHITE, Color.contrastForColor(0xFF0A6EB4));
        // Whatever the three factors do to the colour, its top byte 0x80 survives, and this result
        // counts as bright.
        int pale = Color.change(0x800A6EB4, 1f, 0.2f, 4f);
        assertEquals(0x80, pale >>> 24);
        assertTrue(Color.isBrightColor(pale));
    }
}
