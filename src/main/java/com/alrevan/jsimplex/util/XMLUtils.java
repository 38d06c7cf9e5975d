package com.alrevan.jsimplex.util;

import java.util.Arrays;

/**
 * Turns text between XML character data, with the special characters written as entity
 * references, and plain text.
 */
public class XMLUtils {

    protected static final String[] CHARS = { "&", "<", ">", "\"", "'" };

    protected static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

    private XMLUtils() {
    }

    /**
     * True when the text holds one of the entity references that toXML writes.
     */
    public static boolean isXML(String text) {
        for (int i = 0; i < ENTITIES.length; i++) {
            if (text.indexOf(ENTITIES[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds a character that toXML escapes.
     */
    public static boolean isPlainText(String text) {
        for (int i = 0; i < CHARS.length; i++) {
            if (text.indexOf(CHARS[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes each special character as its entity reference.
     */
    public static String toXML(String text) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int found = Arrays.asList(CHARS).indexOf(String.valueOf(text.charAt(i)));
            buff.append(found == -1 ? String.valueOf(text.charAt(i)) : ENTITIES[found]);
        }
        return buff.toString();
    }

    /**
     * Turns the entity references back into their characters; &amp;amp; last, so that
     * &amp;amp;lt; gives &amp;lt;.
     */
    public static String toPlainText(String text) {
        for (int i = ENTITIES.length - 1; i >= 0; i--) {
            text = text.replace(ENTITIES[i], CHARS[i]);
        }
        return text;
    }
}
