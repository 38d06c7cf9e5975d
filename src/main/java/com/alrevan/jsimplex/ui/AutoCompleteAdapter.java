/*
 * Handles the completion keys for a text component whose document offers a keyword suggestion as a
 * selected range. The constructor hands the keyword list to the document, registers with it and
 * listens for keys. insertString marks the suggested span as the selection. Enter, Up and Down act
 * only while a non-empty selection exists, so with no suggestion shown they pass through
 * untouched.
 */
package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.util.SortedVector;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.text.JTextComponent;

/**
 * AutoCompleteAdapter handles the completion keys (Enter, Up, Down) of a text
 * component using an AutoCompleteDocument.
 */
public class AutoCompleteAdapter implements KeyListener {
  protected JTextComponent _tc;
  protected AutoCompleteDocument _doc;
  protected SortedVector _keywords;

  public AutoCompleteAdapter(JTextComponent target, AutoCompleteDocument doc,
      Vector keywords) {
    _tc = target;
    _doc = doc;
    _doc.setKeywords(keywords);
    _doc.addAdapter(this);
    _tc.addKeyListener(this);
  }

  public void insertString(int start, int end) {
    _tc.setSelectionStart(start);
    _tc.setSelectionEnd(end);
  }

  public void keyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
      String s = _tc.getSelectedText();
      if (s != null && s.length() > 0) {
        // Accepts the suggestion by collapsing the selection to its end. Consuming the event keeps
        // Enter from reaching other handlers.
        _tc.setSelectionStart(_tc.getSelectionEnd());
        evt.consume();
      }
    } else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
      String s = _tc.getSelectedText();
      if (s != null && s.length() > 0) {
        try {
          // The event is consumed only when the document reports that it switched keywords;
          // otherwise the arrow key moves the caret as usual.
          if (_doc.nextKeyword(_tc.getSelectionEnd())) {
            evt.consume();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
      String s = _tc.getSelectedText();
      if (s != null && s.length() > 0) {
        try {
          if (_doc.previousKeyword(_tc.getSelectionEnd())) {
            evt.consume();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void keyReleased(KeyEvent evt) {
  }

  public void keyTyped(KeyEvent evt) {
  }
}
