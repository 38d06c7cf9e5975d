/*
 * Drives the stylesheet, source and output editors of a frame built from a fresh controller,
 * checking text, selection, caret, clipboard and popup menus after each simulated action. Typed
 * text goes through replaceSelection on the event thread, so the document's own insert handling
 * runs once per character, while keys are handed straight to the text area's key listeners. Each
 * test builds its own frame in build and disposes it afterwards, and the two fields point at that
 * frame and its stylesheet text area.
 */
package com.alrevan.jsimplex.ui;

import static com.alrevan.jsimplex.controller.TestSupport.answer;
import static com.alrevan.jsimplex.controller.TestSupport.frame;
import static com.alrevan.jsimplex.controller.TestSupport.freshController;
import static com.alrevan.jsimplex.ui.EditorTest.release;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static resources.ResourceAnchor.text;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editing aids of the frame's editors: completion, tag closing, indent, attribute menu,
 * undo, clipboard, find, escaping and the preview tabs.
 */
class EditorPanelTest {

    SimpleTransformFrame f;

    /**
     * The stylesheet editor's text area, the target of type and press.
     */
    JTextArea xsl;

    @BeforeEach
    void build() throws Exception {
        f = frame(freshController());
        xsl = f._edStyleSheet._txa;
    }

    @AfterEach
    void dispose() {
        f.dispose();
    }

    /** Types the text one key at a time, on the event thread as a user would. */
    void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            SwingUtilities.invokeAndWait(() -> xsl.replaceSelection(String.valueOf(c)));
        }
    }

    /**
     * Runs pressNow on the event thread and waits, so listeners see the press in order with the
     * typed characters.
     */
    void press(int keyCode, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> pressNow(keyCode, modifiers));
    }

    /** Hands a key press to the editor's listeners on the calling thread. */
    void pressNow(int keyCode, int modifiers) {
        // A KEY_PRESSED event with no key character, so listeners can only react to the key code
        // and modifiers.
        KeyEvent event = new KeyEvent(xsl, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : xsl.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }

    static Object clipboard() throws Exception {
        // Reads the system clipboard as a string; getData throws if it holds no text.
        return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void completesTheConfiguredTagNamesAndClosesTheTag() throws Exception {
        // Typing the prefix completes it to the first matching tag name, "<xsl:template", with the
        // added "mplate" selected so that further typing would replace it.
        type("<xsl:te");
        assertEquals("<xsl:template", xsl.getText());
        assertEquals("mplate", xsl.getSelectedText());
        // Down moves to the next matching keyword and Up moves back, each replacing the selected
        // completion.
        press(KeyEvent.VK_DOWN, 0);
        assertEquals("<xsl:text", xsl.getText());
        press(KeyEvent.VK_UP, 0);
        assertEquals("<xsl:template", xsl.getText());
        // Enter accepts the completion and drops the selection.
        press(KeyEvent.VK_ENTER, 0);
        assertNull(xsl.getSelectedText());

        // Typing the closing ">" inserts the matching end tag after the caret, so the caret stays
        // at 24, the length of the opening tag, between the two tags.
        type(" match=\"/\">");
        assertEquals("<xsl:template match=\"/\"></xsl:template>", xsl.getText());
        assertEquals("<xsl:template match=\"/\">".length(), xsl.getCaretPosition());

        // The newline after "\t<a>" copies that line's tab indent, so the end tag inserted for <a>
        // ends up on the new, indented line.
        type("\n\t<a>\n");
        assertEquals("<xsl:template match=\"/\">\n\t<a>\n\t</a></xsl:template>", xsl.getText());
    }

    @Test
    void ctrlSpaceAfterATagOffersItsAttributes() throws Exception {
        // A popup menu can only be shown for a component on screen, so the frame is made visible
        // first.
        f.setVisible(true);
        type("<xsl:value-of");
        // the space and Ctrl+Space come together, before the caret has settled at its new place
        SwingUtilities.invokeAndWait(() -> {
            xsl.replaceSelection(" ");
            pressNow(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        });
        // The open popup is read back as the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        List<String> attributes = new ArrayList<>();
        for (int i = 0; i < menu.getComponentCount(); i++) {
            attributes.add(((JMenuItem) menu.getComponent(i)).getText());
        }
        // Menu order is not part of the check, so the names are sorted before comparing.
        attributes.sort(null);
        assertEquals(List.of("disable-output-escaping", "select"), attributes);

        for (int i = 0; i < menu.getComponentCount(); i++) {
            JMenuItem item = (JMenuItem) menu.getComponent(i);
            if ("select".equals(item.getText())) {
                SwingUtilities.invokeAndWait(item::doClick);
            }
        }
        menu.setVisible(false);
        // Choosing an attribute adds name="" and a space, and the caret at length - 2 lands
        // between the two quotes, ready for the value.
        assertEquals("<xsl:value-of select=\"\" ", xsl.getText());
        assertEquals(xsl.getText().length() - 2, xsl.getCaretPosition());
    }

    @Test
    void popupEditsAndUndoRedoKeys() throws Exception {
        XMLEditorPanel panel = f._edStyleSheet;
        panel.setText("<a/>");
        // Clearing the undo history after setText leaves the paste as the only undoable edit, so
        // one Ctrl+Z brings back "<a/>".
        panel.resetUndoManager();
        panel.actionPerformed(new ActionEvent(panel, 0, "selectAll"));
        panel.actionPerformed(new ActionEvent(panel, 0, "copy"));
        assertEquals("<a/>", clipboard());
        // Position 4 is the end of "<a/>", so the paste appends a copy.
        xsl.setCaretPosition(4);
        panel.actionPerformed(new ActionEvent(panel, 0, "paste"));
        assertEquals("<a/><a/>", panel.getText());

        release(panel, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("<a/>", panel.getText());
        // Ctrl+Shift+Z redoes the paste.
        release(panel, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("<a/><a/>", panel.getText());

        panel.actionPerformed(new ActionEvent(panel, 0, "selectAll"));
        panel.actionPerformed(new ActionEvent(panel, 0, "cut"));
        assertEquals("", panel.getText());
    }

    static Consumer<JOptionPane> typed(String text) {
        // Answers a prompt by putting the text into the PromptPanel's combo editor and choosing
        // the first option button.
        return pane -> {
            ((PromptPanel) pane.getMessage())._cmbInput.getEditor().setItem(text);
            pane.setValue(pane.getOptions()[0]);
        };
    }

    @Test
    void findSelectsTheNextMatchAndFindAgainRepeatsIt() throws Exception {
        XMLEditorPanel panel = f._edSource;
        panel.setText("<a>b</a><a>b</a>");
        panel.setCaretPosition(0);
        // In "<a>b</a><a>b</a>" the letter a sits at 1, 6, 9 and 14 and b at 3 and 11; from caret
        // 0 the first match is 1, then F3 finds 6 and Ctrl+Shift+F finds 9, both repeating the
        // last search.
        answer(() -> release(panel, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), typed("a"));
        assertEquals(1, panel._txa.getSelectionStart());
        assertEquals("a", panel._txa.getSelectedText());
        release(panel, KeyEvent.VK_F3, 0);
        assertEquals(6, panel._txa.getSelectionStart());
        release(panel, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals(9, panel._txa.getSelectionStart());

        // A new search starts from the current selection, so "b" finds 11 rather than 3, and "a"
        // then finds 14.
        answer(() -> panel.actionPerformed(new ActionEvent(panel, 0, "find")), typed("b"));
        assertEquals(11, panel._txa.getSelectionStart());
        answer(() -> panel.actionPerformed(new ActionEvent(panel, 0, "find")), typed("a"));
        assertEquals(14, panel._txa.getSelectionStart());
        // The history keeps each search term once, so searching "a" a second time adds no entry.
        assertEquals("a", panel._panelFind._modelInput.getElementAt(0));
        assertEquals("b", panel._panelFind._modelInput.getElementAt(1));
        assertEquals(2, panel._panelFind._modelInput.getSize());
    }

    @Test
    void ctrlShiftXTogglesTheSelectionBetweenEscapedAndPlainText() {
        XMLEditorPanel panel = f._edSource;
        panel.setText("x <a href=\"y\"> word");
        // Offsets 2 to 14 cover exactly `<a href="y">`, so only the tag is escaped, and the
        // escaped text stays selected.
        panel._txa.select(2, 14);
        release(panel, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("x &lt;a href=&quot;y&quot;&gt; word", panel.getText());
        assertEquals("&lt;a href=&quot;y&quot;&gt;", panel._txa.getSelectedText());
        // Pressing again on the escaped selection turns the entities back into the original
        // characters.
        release(panel, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("x <a href=\"y\"> word", panel.getText());

        // Offsets 15 to 19 select "word", which has nothing to escape or unescape, so the text is
        // unchanged.
        panel._txa.select(15, 19);
        release(panel, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("x <a href=\"y\"> word", panel.getText());
    }

    @Test
    void previewAndTreeTabsFollowTheTextAndTheTreeCopiesPathsAndValues() throws Exception {
        XMLEditorPanel panel = f._edOutput;
        panel.setText("<html><body><p class=\"c\">Hi</p></body></html>");
        // HTML output gets three tabs: the text, a rendered preview titled by label.html3.2, and
        // the tree at index 2.
        assertEquals(3, panel._tp.getTabCount());
        assertEquals(text("label.html3.2"), panel._tp.getTitleAt(1));
        panel._tp.setSelectedIndex(2);

        TreeModel model = panel._treePreview.getModel();
        Object document = model.getRoot();
        Object html = model.getChild(document, 0);
        Object p = model.getChild(model.getChild(html, 0), 0);
        // The path runs document, html, body, p, and copyPath puts it on the clipboard as
        // "./html/body/p".
        panel._treePreview.setSelectionPath(new TreePath(new Object[] { document, html, model.getChild(html, 0), p }));
        panel.actionPerformed(new ActionEvent(panel, 0, "tree.copyPath"));
        assertEquals("./html/body/p", clipboard());
        // The first child of p in the tree is its class attribute, and copyValue copies it as
        // name=value.
        panel._treePreview.setSelectionPath(new TreePath(new Object[] { document, html, model.getChild(html, 0), p,
                model.getChild(p, 0) }));
        panel.actionPerformed(new ActionEvent(panel, 0, "tree.copyValue"));
        assertEquals("class=c", clipboard());

        panel.setText("plain");
        // Text that is not markup leaves only the text tab, while an XML declaration brings back a
        // second tab titled by label.xml.
        assertEquals(1, panel._tp.getTabCount());
        panel.setText("<?xml version=\"1.0\"?><r/>");
        assertEquals(text("label.xml"), panel._tp.getTitleAt(1));
    }
}
