/*
 * Converts a small Markdown subset to styled text by applying each regex rule to the text in list
 * order, then parsing the resulting HTML into a SpannableString.
 */
package com.cyvibex.core.components;

import android.text.Html;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Markdown {
    private String mText;
    /**
     * Order matters. For "**a**", running the single-star rule first would match the empty text
     * between the first two stars and give "<i></i>a<i></i>", so triple, then double, then single
     * stars are tried. Newlines become <br> first because HTML parsing would otherwise fold them
     * into spaces.
     */
    private List<Definition> mDefinitions = new ArrayList<Definition>() {{
        add( new Definition("\\n", "<br>\r\n") );
        add( new Definition("(\\`)(.*?)\\1", "<tt>$2</tt>") );
        add( new Definition("(\\*{3})(.*?)\\1", "<b><i>$2</i></b>") );
        add( new Definition("(\\*\\*)(.*?)\\1", "<b>$2</b>") );
        add( new Definition("(\\*)(.*?)\\1", "<i>$2</i>") );
        add( new Definition("(_)(.*?)\\1", "<u>$2</u>") );
    }};
    private SpannableString mSpan;

    private void parse( Definition definition ) {
        Pattern urlPattern = Pattern.compile(
                definition.getPattern(),
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = urlPattern.matcher(mText);
        mText = matcher.replaceAll( definition.getPatternReplacement() );
    }

    public Markdown(String text) {
        mText = text;
    }

    /**
     * Definitions added after the first getSpannable call are never applied, because that call
     * caches its result.
     */
    public void addDefinition( Definition newDefinition ) {
        mDefinitions.add(newDefinition);
    }

    /**
     * The rules run on the first call only; later calls return the same result.
     */
    public SpannableString getSpannable() {
        if (mSpan != null)
            return mSpan;
        for( Definition definition : mDefinitions )
            parse( definition );

        mSpan = new SpannableString(Html.fromHtml( mText ));
        return mSpan;
    }

    private class Definition {
        private String pattern;
        private String patternReplacement;

        public Definition( String definitionPattern, String definitionReplacement ) {
            pattern = definitionPattern;
            patternReplacement = definitionReplacement;
        }

        public String getPattern() {
            return pattern;
        }

        public String getPatternReplacement() {
            return patternReplacement;
        }
    }
}
