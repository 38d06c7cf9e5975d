package com.alrevan.jsimplex.util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * OutputStream that appends what is written to it to a text pane, in a colour when one is given.
 */
public class ConsoleOutputStream extends ByteArrayOutputStream {

    protected JTextPane _pane;

    protected SimpleAttributeSet _attributes = new SimpleAttributeSet();

    public ConsoleOutputStream(JTextPane pane) {
        _pane = pane;
    }

    public ConsoleOutputStream(JTextPane pane, Color color) {
        this(pane);
        StyleConstants.setForeground(_attributes, color);
    }

    /**
     * Bytes are kept until a flush, so that a character of several bytes is appended whole.
     */
    public synchronized void flush() throws IOException {
        String text = toString();
        reset();
        try {
            _pane.getDocument().insertString(_pane.getDocument().getLength(), text, _attributes);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
