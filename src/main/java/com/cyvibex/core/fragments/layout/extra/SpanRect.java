package com.cyvibex.core.fragments.layout.extra;

/**
 * Holds four edge sizes that start at 0; width and height add up the opposite edges.
 */
public class SpanRect {
    public int bottom = 0;
    public int left = 0;
    public int right = 0;
    public int top = 0;

    public int height() {
        return top + bottom;
    }

    public int width() {
        return left + right;
    }
}
