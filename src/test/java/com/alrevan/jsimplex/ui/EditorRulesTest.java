/*
 * Exercises the editor building blocks directly: the frame's recent-file lists,
 * AutoCompleteDocument keyword cycling, XMLDocument tag closing, IntegerField limits and
 * DomToTreeModelAdapter. The recent-list test needs a frame and real files in a temporary folder.
 * The other tests build their object alone and check its text or value after each step.
 */
package com.alrevan.jsimplex.ui;

import static com.alrevan.jsimplex.controller.TestSupport.frame;
import static com.alrevan.jsimplex.controller.TestSupport.freshController;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrevan.jsimplex.controller.SimpleTransform;

/**
 * The rules the editors rest on: recent lists, keyword cycling, tag closing, integer limits and
 * the tree's whitespace pruning.
 */
class EditorRulesTest {

    @TempDir
    File dir;

    @Test
    void recentListsKeepTheNewestFirstOnceAndUpToTheirSize() throws Exception {
        SimpleTransformFrame f = frame(freshController());
        // Real files are written because a path to a missing file is not taken into the list.
        String a = write(dir, "a.xml", "").getPath(), b = write(dir, "b.xml", "").getPath(), c = write(dir, "c.xml", "").getPath();
        f.setMRUListSize(2);
        f.addRecentXMLFile(a);
        f.addRecentXMLFile(b);
        // Adding a again moves it to the front instead of adding a duplicate, so a, b, a gives [a,
        // b].
        f.addRecentXMLFile(a);
        assertArrayEquals(new String[] { a, b }, f.getRecentXMLFiles());
        // c pushes b out of the two-entry list, giving [c, a], and the missing file's path is not
        // added.
        f.addRecentXMLFile(c);
        f.addRecentXMLFile(new File(dir, "missing.xml").getPath());
        assertArrayEquals(new String[] { c, a }, f.getRecentXMLFiles());
        // A size of zero keeps nothing.
        f.setMRUListSize(0);
        f.addRecentXSLTFile(a);
        assertEquals(0, f.getRecentXSLTFiles().length);
        f.dispose();
    }

    @Test
    void keywordsCycleOnlyFromAWholeKeywordAndStopAtTheEnds() throws Exception {
        AutoCompleteDocument doc = new AutoCompleteDocument();
        // The keywords are given out of order; the results below show gamma is last and beta is
        // just before it, so cycling does not follow the given order.
        doc.setKeywords(new Vector<>(java.util.List.of("gamma", "alpha", "beta")));
        doc.insertString(0, "gamma", null);
        // Nothing follows the whole keyword "gamma", so nextKeyword reports false, while
        // previousKeyword replaces the text with "beta".
        assertFalse(doc.nextKeyword(5));
        assertTrue(doc.previousKeyword(5));
        assertEquals("beta", doc.getText(0, doc.getLength()));
        doc.remove(0, doc.getLength());
        // With completion off, "al" is not extended to "alpha".
        doc.setAutoCompleteEnabled(false);
        doc.insertString(0, "al", null);
        assertEquals("al", doc.getText(0, doc.getLength()));
        doc.setAutoCompleteEnabled(true);
        // "al" is only a prefix, not a whole keyword, so cycling refuses even with completion back
        // on.
        assertFalse(doc.nextKeyword(2));
    }

    static String typedIntoXMLDocument(String before, boolean enabled) throws Exception {
        // Inserts the text before ">" as one edit and the ">" as a second, as if the user typed
        // the closing bracket, then returns the whole document.
        XMLDocument doc = new XMLDocument();
        doc.setAutoXMLCompleteEnabled(enabled);
        doc.insertString(0, before, null);
        doc.insertString(before.length(), ">", null);
        return doc.getText(0, doc.getLength());
    }

    @Test
    void aTypedGreaterThanClosesOnlyAnOpeningTag() throws Exception {
        assertEquals("<a href='x'></a>", typedIntoXMLDocument("<a href='x'", true));
        // Only an opening tag gets an end tag; a self-closing tag, a comment, an end tag, and any
        // tag typed with closing turned off stay as typed.
        assertEquals("<a/>", typedIntoXMLDocument("<a/", true));
        assertEquals("<!-- c -->", typedIntoXMLDocument("<!-- c --", true));
        assertEquals("<a></a>", typedIntoXMLDocument("<a></a", true));
        assertEquals("<a>", typedIntoXMLDocument("<a", false));
    }

    @Test
    void anIntegerFieldKeepsItsValueWithinItsLimits() {
        IntegerField field = new IntegerField("5", 1, 7);
        // Starting at 5, three steps up give 6, then 7, then stay at the maximum 7.
        field._btnUp.doClick();
        field._btnUp.doClick();
        field._btnUp.doClick();
        assertEquals(7, field.getValue());
        // A value above the limit goes to the minimum 1, not to the maximum.
        field.setValue(9);
        assertEquals(1, field.getValue());
        field._btnDown.doClick();
        assertEquals(1, field.getValue());
        // Non-numeric text is rejected, leaving the field empty, and adding a digit to "6" would
        // make a two-digit number above 7, so that edit is refused.
        field._txfNumber.setText("x");
        assertEquals("", field._txfNumber.getText());
        field._txfNumber.setText("6");
        field._txfNumber.replaceSelection("1");
        assertEquals("6", field._txfNumber.getText());

        // An initial value outside the limits leaves the field empty, while a negative value
        // inside them is kept.
        assertEquals("", new IntegerField("9", 1, 7)._txfNumber.getText());
        assertEquals(-3, new IntegerField("-3", -5, 5).getValue());
    }

    @Test
    void anIntegerFieldTakesATwoDigitMinimumKeyByKeyAndResetsAShortValueOnLeaving() throws Exception {
        // With a minimum of 10, a lone "1" must be accepted while typing so that "15" can be
        // reached.
        IntegerField field = new IntegerField("", 10, 99);
        SwingUtilities.invokeAndWait(() -> {
            field._txfNumber.replaceSelection("1");
            field._txfNumber.replaceSelection("5");
        });
        assertEquals(15, field.getValue());
        field._txfNumber.setText("1");
        // Leaving the field with a value below the minimum resets it to 10.
        field.focusLost(new FocusEvent(field._txfNumber, FocusEvent.FOCUS_LOST));
        assertEquals(10, field.getValue());
    }

    @Test
    void theTreeDropsWhitespaceOnlyTextAndShowsAnErrorWithoutADocument() {
        DomToTreeModelAdapter model = new DomToTreeModelAdapter();
        model.setDocument(SimpleTransform.getDomDocument("<a>\n  <b> x </b>\n</a>"));
        // Element nodes print as a path, here "/a".
        AdapterNode a = (AdapterNode) model.getChild(model.getRoot(), 0);
        assertEquals("/a", a.toString());
        // Whitespace-only text between tags is dropped, so a has only its child b, and b's text "
        // x " shows trimmed as "x".
        assertEquals(1, model.getChildCount(a));
        AdapterNode b = (AdapterNode) model.getChild(a, 0);
        assertEquals("x", model.getChild(b, 0).toString());

        // Without a document, the root is the error string itself and has no children.
        model.setDocument(null);
        assertEquals("Document is not well formed.", model.getRoot());
        assertTrue(model.isLeaf(model.getRoot()));
    }
}
