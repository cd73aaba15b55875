/*
 * Builds a TagSoup parser that uses one shared HTML schema, then hands the source, image getter,
 * tag handler and parser to HtmlToSpannedConverter and returns the Spanned it converts.
 */
package com.ixtania.founqforum.widget;

import android.text.Editable;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HtmlParser {
    public static Spanned parse(String source, HtmlTextView.HtmlImageGetter imageGetter, HtmlParser.TagHandler tagHandler) {
        Parser reader;
        reader = new Parser();
        try {
            // Both SAX exceptions are rethrown unchecked, so parse declares no checked exceptions.
            reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", HtmlParser.ParserHolder.parser);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return (new HtmlToSpannedConverter(source, imageGetter, tagHandler, reader)).convert();
    }

    /**
     * The nested holder is initialised the first time parse reads it, so one HTMLSchema is built
     * once and shared by later calls.
     */
    private static class ParserHolder {
        private static final HTMLSchema parser = new HTMLSchema();
    }

    /**
     * opening is true for a start tag and false for an end tag, and output is the text built up so
     * far.
     */
    public interface TagHandler {
        void onTag(boolean opening, String tag, Editable output, Attributes attributes);
    }
}
