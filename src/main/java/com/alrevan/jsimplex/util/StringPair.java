package com.alrevan.jsimplex.util;

/**
 * A text to show together with the value it stands for.
 */
public class StringPair {

    protected String _text;

    protected String _alternate;

    public StringPair() {
    }

    public StringPair(String text, String alternate) {
        _text = text;
        _alternate = alternate;
    }

    public String getAlternate() {
        return _alternate;
    }

    public String toString() {
        return _text;
    }
}
