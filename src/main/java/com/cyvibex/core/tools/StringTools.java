package com.cyvibex.core.tools;

import java.text.Normalizer;

public class StringTools {

    /**
     * Strips diacritics, so "Añorga-Txiki" becomes "Anorga-Txiki".
     */
    public static String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
