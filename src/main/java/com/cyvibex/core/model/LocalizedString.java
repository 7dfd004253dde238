/*
 * Wraps a JSON object that maps language codes to text and returns the text for the device
 * language, else the first entry, else an empty string.
 */
package com.cyvibex.core.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class LocalizedString {

    JsonObject mLanguages;

    public LocalizedString(JsonObject languages) {
        mLanguages = languages;
    }

    @Override
    public String toString() {

        // A two-letter code such as "en"; a key like "en-US" would not match it.
        String locale = java.util.Locale.getDefault().getLanguage();
        if (mLanguages.has(locale)) {
            return mLanguages.get(locale).getAsString();
        }

        // Fall back to the first available language
        for (Map.Entry<String, JsonElement> entry : mLanguages.entrySet()) {
            // Returns on the first entry, in the object's insertion order; an empty object falls
            // through to "".
            return entry.getValue().getAsString();
        }

        return "";
    }
}
