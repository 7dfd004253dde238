package com.cyvibex.core.tools;

/**
 * Static colour helpers for theme and server colours. Colours are Android ARGB ints.
 */
public class Color {

    /**
     * A colour is bright when its perceived brightness, (299 R + 587 G + 114 B) / 1000, is at
     * least 128 of 255.
     */
    public static boolean isBrightColor(int color) {
        int brightness = (android.graphics.Color.red(color) * 299 + android.graphics.Color.green(color) * 587
                + android.graphics.Color.blue(color) * 114) / 1000;
        return brightness >= 128;
    }

    /**
     * Black text reads on a bright background and white on any other.
     */
    public static int contrastForColor(int color) {
        return isBrightColor(color) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    /**
     * Scales the HSV value by brightness and the saturation by saturation, then spreads the value
     * around its middle by contrast. The alpha is kept.
     */
    public static int change(int color, float brightness, float saturation, float contrast) {
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);
        hsv[1] = Math.max(0f, Math.min(1f, hsv[1] * saturation));
        float value = hsv[2] * brightness;
        hsv[2] = Math.max(0f, Math.min(1f, (value - 0.5f) * contrast + 0.5f));
        return android.graphics.Color.HSVToColor(android.graphics.Color.alpha(color), hsv);
    }

    /**
     * Replaces the alpha with alpha (0 to 1).
     */
    public static int adjustAlpha(int argb, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Hex without '#': RRGGBB for an opaque colour, otherwise AARRGGBB.
     */
    public static String hexColor(int argb) {
        if (android.graphics.Color.alpha(argb) == 255) {
            return String.format("%06X", argb & 0xFFFFFF);
        }
        return String.format("%08X", argb);
    }

    /**
     * Reads a server colour, "#RRGGBB" or "#RRGGBBAA" with the alpha last as on iOS; the '#' may
     * be left out. Anything else throws IllegalArgumentException.
     */
    public static int iOSAlphaColor(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        if (hex.length() == 8) {
            hex = hex.substring(6, 8) + hex.substring(0, 6);
        } else if (hex.length() != 6) {
            throw new IllegalArgumentException("Unknown color " + color);
        }
        return android.graphics.Color.parseColor("#" + hex);
    }
}
