package com.cyvibex.core.model;

import X0.h_2;
import X0.k_2;

import java.util.Map;

public class LocalizedString {

    k_2 mLanguages;

    public LocalizedString(k_2 languages) {
        mLanguages = languages;
    }

    @Override
    public String toString() {

        // Uses only the device's language code, such as "es", without the region.
        String locale = java.util.Locale.getDefault().getLanguage();
        if (mLanguages.u(locale)) {
            return mLanguages.s(locale).h();
        }

        // Fall back to the first available language
        for (Map.Entry<String, h_2> entry : mLanguages.r()) {
            return entry.getValue().h();
        }

        return "";
    }
}
