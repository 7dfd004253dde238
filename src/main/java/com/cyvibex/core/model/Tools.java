/*
 * Small static helpers: string cleanup, view id generation and a recursive JSON merge that Theme
 * uses to lay an app's color scheme over a base palette. mergeJsonObjects changes its first
 * argument in place and returns that same object.
 */
package com.cyvibex.core.model;

import android.view.View;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Tools {

    public static String clearString(String string) {
        // Both null and the literal text "null" become an empty string, so callers can test with
        // isEmpty.
        if (string == null || string.equals("null")) {
            string = "";
        }
        return string;
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // Delegates to the platform, so the counter field above plays no part in the ids returned.
        return View.generateViewId();
    }

    public static JSONObject mergeJsonObjects(JSONObject jsonObject1, JSONObject jsonObject2) {
        // No copy is made: every put below writes into jsonObject1, which is also the return
        // value.
        JSONObject mergeJSON = jsonObject1;
        try {
            Iterator<String> iterator = jsonObject2.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                Object need2addObj = jsonObject2.get(key);
                // Only an object on both sides is merged; a non-object in jsonObject1 is replaced.
                if (need2addObj instanceof JSONObject && mergeJSON.optJSONObject(key) != null) {
                    need2addObj = mergeJsonObjects(mergeJSON.getJSONObject(key), (JSONObject) need2addObj);
                }
                mergeJSON.put(key, need2addObj);
            }
        } catch (Exception e) {
            // keep what has been merged so far
        }
        return mergeJSON;
    }
}
