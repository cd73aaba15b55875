/*
 * Converts a post's HTML into a Spanned by acting as the SAX content handler of a TagSoup parser.
 * convert first rewrites the forum's image marks and newlines into HTML, then parses the result.
 * Each element callback appends text or places spans on one shared SpannableStringBuilder. Styled
 * elements put a zero-width Mark where they open, and the matching close turns that Mark into the
 * real span over the text between them. Block elements start on a new line, runs of white space
 * collapse, and every tag is also passed to the optional tag handler.
 */
package com.ixtania.founqforum.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

/**
 * Turns a post's HTML (with the forum's [img]url[/img] marks) into styled text: line breaks,
 * bold, italic, underline, font colours, links and images. Images come from the image getter's
 * loadImage; every tag also goes to the tag handler, opening and closing.
 */
class HtmlToSpannedConverter implements ContentHandler {
    /**
     * A null source is stored as an empty string, so convert never meets null.
     */
    private final String source;
    private final HtmlTextView.HtmlImageGetter imageGetter;
    private final HtmlParser.TagHandler tagHandler;
    /**
     * The parser passed in gets this object as its content handler inside convert.
     */
    private final Parser reader;
    /**
     * convert appends into this one builder and returns it, so one converter instance serves one
     * conversion.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    HtmlToSpannedConverter(String source, HtmlTextView.HtmlImageGetter imageGetter, HtmlParser.TagHandler tagHandler, Parser reader) {
        this.source = source == null ? "" : source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = reader;
    }

    public Spanned convert() {
        // Newlines become br tags before parsing because characters() would otherwise collapse
        // them into spaces. For example, [img]a.png[/img] becomes an img tag with src a.png.
        String html = source.replace("[img]", "<img src=\"").replace("[/img]", "\">").replace("\n", "<br>");
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(html)));
        } catch (IOException | SAXException e) {
            // Parser errors are rethrown unchecked, so callers of convert get a RuntimeException
            // and no partial text.
            throw new RuntimeException(e);
        }
        // The builder itself is returned, with its spans, as the Spanned result.
        return builder;
    }

    /**
     * A Mark records where an element opened and which span to apply when it closes. Its span may
     * be null, as for p or div, so every open still has a mark for its close to remove.
     */
    private static class Mark {
        final Object span;

        Mark(Object span) {
            this.span = span;
        }
    }

    private void start(Object span) {
        int len = builder.length();
        // A zero-length mark-mark span stays at its position while text is appended after it, so
        // it keeps pointing at where the element began.
        builder.setSpan(new Mark(span), len, len, Spannable.SPAN_MARK_MARK);
    }

    private void end() {
        // All open marks are looked up, and the last one returned is used. That is how each close
        // is matched to the most recently opened element.
        Mark[] marks = builder.getSpans(0, builder.length(), Mark.class);
        // A close tag with no open mark does nothing.
        if (marks.length == 0) {
            return;
        }
        Mark mark = marks[marks.length - 1];
        int where = builder.getSpanStart(mark);
        builder.removeSpan(mark);
        // An element that enclosed no text gets no span, and a mark with a null span is simply
        // dropped. For example, an empty b element leaves no span at all.
        if (where != builder.length() && mark.span != null) {
            builder.setSpan(mark.span, where, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void startImage(Attributes attributes) {
        String src = attributes.getValue("src");
        // An img with no src adds nothing to the text.
        if (src == null) {
            return;
        }
        // The getter is told whether the image's class attribute is exactly "official".
        Drawable drawable = imageGetter.loadImage(src, "official".equals(attributes.getValue("class")));
        int len = builder.length();
        // The object replacement character U+FFFC is one character of placeholder text that the
        // image span covers.
        builder.append("\uFFFC");
        builder.setSpan(new CenteredImageSpan(drawable, src), len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static boolean isBlock(String tag) {
        // The pattern must match the whole tag, so h1 to h6 count as blocks but hr and h7 do not.
        return tag.equals("p") || tag.equals("div") || tag.matches("h[1-6]");
    }

    private void newLine() {
        int len = builder.length();
        // A newline is added only after some text that does not already end in one, so nested or
        // back-to-back blocks make no blank lines, and nothing is added at the very start.
        if (len > 0 && builder.charAt(len - 1) != '\n') {
            builder.append('\n');
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase(Locale.getDefault());
        if (tag.equals("br")) {
            // Unlike newLine, br always appends, so two br tags in a row give two line breaks.
            builder.append('\n');
        } else if (isBlock(tag)) {
            newLine();
            // Only headings are bold; p and div still open a mark with a null span so that their
            // close stays paired.
            start(tag.startsWith("h") ? new StyleSpan(Typeface.BOLD) : null);
        } else if (tag.equals("b") || tag.equals("strong")) {
            start(new StyleSpan(Typeface.BOLD));
        } else if (tag.equals("i") || tag.equals("em")) {
            start(new StyleSpan(Typeface.ITALIC));
        } else if (tag.equals("u")) {
            start(new UnderlineSpan());
        } else if (tag.equals("font") || tag.equals("span")) {
            Object span = null;
            String color = attributes.getValue("color");
            if (color != null) {
                try {
                    // Color.parseColor accepts forms such as #ff0000; a value it cannot read
                    // throws IllegalArgumentException, and the text then stays uncoloured with a
                    // null span.
                    span = new ForegroundColorSpan(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    span = null;
                }
            }
            start(span);
        } else if (tag.equals("a")) {
            String href = attributes.getValue("href");
            // An a without href still opens a mark, so its close removes that mark instead of one
            // that belongs to an outer element.
            start(href == null ? null : new URLSpan(href));
        } else if (tag.equals("img")) {
            startImage(attributes);
        }
        // The tag handler runs after the built-in handling, so it sees the builder with this tag's
        // text or mark already in place.
        if (tagHandler != null) {
            tagHandler.onTag(true, tag, builder, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.getDefault());
        // The span is closed before the trailing newline, so that newline stays outside the
        // block's style.
        if (isBlock(tag)) {
            end();
            newLine();
        } else if (tag.equals("b") || tag.equals("strong") || tag.equals("i") || tag.equals("em")
                || tag.equals("u") || tag.equals("font") || tag.equals("span") || tag.equals("a")) {
            end();
        }
        if (tagHandler != null) {
            // On a close the handler gets null attributes.
            tagHandler.onTag(false, tag, builder, null);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Runs of white space collapse to one space, as a browser shows them.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = ch[start + i];
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                int len = sb.length();
                // The previous character is looked up in the pending text first and then in the
                // builder; an empty builder counts as a newline. For example, "  a  b" at the
                // start of a post comes out as "a b".
                char prev = len > 0 ? sb.charAt(len - 1)
                        : (builder.length() > 0 ? builder.charAt(builder.length() - 1) : '\n');
                if (prev != ' ' && prev != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        builder.append(sb);
    }

    /**
     * The remaining ContentHandler callbacks are left empty because the conversion needs only
     * element and text events.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
