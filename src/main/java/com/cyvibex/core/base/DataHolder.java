package com.cyvibex.core.base;

/**
 * Hands one object from an activity to the next one it starts.
 */
public class DataHolder {
    private static Object sData;

    public static void setData(Object data) {
        sData = data;
    }

    public static Object getData() {
        return sData;
    }
}
